/*
 * Fills in the layout and display hooks of the library's upload image adapter for a grid of
 * picture tiles. Each hook inflates a view holder for one tile kind: an add tile, or an "old" or
 * "new" uploading tile. Images are loaded with Glide using one shared rounded-corner option set.
 * Upload progress is written as a percentage or hidden. As an ItemTouchHelperAdapter it reorders
 * the pictures list when a tile is dragged.
 */
package com.sellalin.volunteer.ui.merchant.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.UploadBean
import com.sellalin.volunteer.util.ItemTouchHelperAdapter
import com.mx.draberex.upload.BaseUploadImageAdapter
import com.mx.draberex.upload.PostItem
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import java.util.Collections
import java.util.Locale

class PublicityImageAdapter(
    context: Context,
    pictures: ArrayList<UploadBean>,
    showAdd: Boolean,
    showRemove: Boolean,
    addCallback: () -> Unit,
    removeCallback: (PostItem, Int, Int) -> Unit,
    retryCallback: (PostItem, Int, Int) -> Unit,
    itemClickCallback: ((PostItem, Int, Int) -> Unit)? = null
) : BaseUploadImageAdapter(
    context, pictures, showAdd, showRemove, addCallback,
    removeCallback, retryCallback, itemClickCallback
), ItemTouchHelperAdapter {
    /**
     * Public wrapper so callers can toggle the add tile through the base adapter's setShowAdd.
     */
    fun setShowAddView(isShowAdd: Boolean) {
        setShowAdd(isShowAdd)
    }

    /**
     * percent is a fraction: 0.4567 is shown as "45.67%", while 0 or a negative value hides the
     * view; Locale.CHINA keeps the decimal point a dot, and the cast relies on the percent view
     * being the TextView that NewViewHolder returns.
     */
    override fun showPercent(view: View, percent: Double) {
        if (percent > 0) {
            (view as TextView).text = String.format(Locale.CHINA, "%.2f%%", percent * 100)
            setViewVisible(view)
        } else {
            setViewGone(view)
        }
    }

    override fun onCreateAddViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): AddViewHolder {
        return AddViewHolder(
            inflater.inflate(
                R.layout.item_upload_image_add,
                parent, false
            )
        )
    }

    /**
     * Old and new tiles inflate the same uploading layout; they differ only in which child views
     * their holders hand to the base adapter.
     */
    override fun onCreateOldViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ):
        OldViewHolder {
        return OldViewHolder(
            inflater.inflate(
                R.layout.item_upload_image_uploading,
                parent, false
            )
        )
    }

    override fun onCreateNewViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): NewViewHolder {
        return NewViewHolder(
            inflater.inflate(
                R.layout.item_upload_image_uploading,
                parent, false
            )
        )
    }

    /**
     * Loads the item's imgUrl with the shared options and falls back to the square placeholder if
     * loading fails.
     */
    override fun displayImage(postItem: PostItem, imageView: ImageView) {
        Glide.with(context).applyDefaultRequestOptions(options).load(postItem.imgUrl)
            .error(R.drawable.img_placeholder_square)
            .into(imageView)
    }

    /**
     * The same two positions are swapped in pictures and then reported as moved, so the data order
     * and the on-screen order stay in step without rebinding the rows.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(pictures, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemDismiss(position: Int) {
    }

    class AddViewHolder(view: View) : BaseUploadImageAdapter.AddViewHolder(view)

    /**
     * Exposes the remove, retry, cover image and progress views of the uploading layout; onBind
     * adds nothing beyond what the base adapter does.
     */
    class NewViewHolder(view: View) : BaseUploadImageAdapter.NewViewHolder(view) {
        private val remove: ImageView = view.findViewById(R.id.btn_remove)
        private val retry: TextView = view.findViewById(R.id.btn_retry)
        private val image: ImageView = view.findViewById(R.id.iv_cover)
        private val percent: TextView = view.findViewById(R.id.tv_progress)
        override fun getRemoveView(): View {
            return remove
        }

        override fun getImageView(): ImageView {
            return image
        }

        override fun getRetryView(): View {
            return retry
        }

        override fun getPercentView(): View {
            return percent
        }

        override fun onBind(position: Int, postItem: PostItem) {
        }
    }

    /**
     * Exposes only the remove button and cover image, so these tiles have no retry or progress
     * view.
     */
    class OldViewHolder(view: View) : BaseUploadImageAdapter.OldViewHolder(view) {
        private val remove: ImageView = view.findViewById(R.id.btn_remove)
        private val image: ImageView = view.findViewById(R.id.iv_cover)

        override fun getRemoveView(): View {
            return remove
        }

        override fun getImageView(): ImageView {
            return image
        }
    }

    /**
     * A single RequestOptions with 12-pixel rounded corners and center crop, reused by every
     * displayImage call.
     */
    private val options =
        RequestOptions.bitmapTransform(RoundedCorners(12)).centerCrop()
}
