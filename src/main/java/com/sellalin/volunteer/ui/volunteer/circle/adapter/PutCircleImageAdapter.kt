/*
 * Adapts a list of UploadBean pictures for BaseUploadImageAdapter, which receives the list and the
 * add, remove, retry and item-click callbacks from the constructor and calls the hooks overridden
 * here. This subclass supplies the inflated layouts and view lookups for the add tile and the two
 * picture tile kinds. It also draws thumbnails through Glide with rounded corners and formats
 * upload progress. As an ItemTouchHelperAdapter, it reorders the pictures list when an item is
 * dragged.
 */
package com.sellalin.volunteer.ui.volunteer.circle.adapter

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

class PutCircleImageAdapter(
    context: Context, pictures: ArrayList<UploadBean>, showAdd: Boolean, showRemove: Boolean,
    addCallback: () -> Unit,//添加回调
    removeCallback: (postItem: PostItem, position: Int, itemViewType: Int) -> Unit,//删除回调
    retryCallback: (postItem: PostItem, position: Int, itemViewType: Int) -> Unit,//重新上传回调
    itemClickCallback: ((postItem: PostItem, position: Int, itemViewType: Int) -> Unit)? = null//条目点击回调
) :
    BaseUploadImageAdapter(
        context,
        pictures,
        showAdd,
        showRemove,
        addCallback,
        removeCallback,
        retryCallback,
        itemClickCallback
    ) ,ItemTouchHelperAdapter {

    /**
     * Shared by every displayImage call: a 12-pixel corner radius applied after a center crop.
     */
    private val options =
        RequestOptions.bitmapTransform(RoundedCorners(12)).centerCrop()

    /**
     * Public way to toggle the add tile; it forwards to the base class setter.
     */
    fun setShowAddView(isShowAdd: Boolean) {
        setShowAdd(isShowAdd)
    }

    override fun showPercent(view: View, percent: Double) {
        // percent is a fraction: 0.4567 becomes "45.67%" and 1.0 becomes "100.00%". Locale.CHINA
        // keeps a dot as the decimal separator whatever the device locale. Zero or negative values
        // hide the label, so no "0.00%" is ever shown. The cast holds because NewViewHolder
        // returns a TextView as its percent view.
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
        return AddViewHolder(inflater.inflate(R.layout.item_upload_image_add, parent, false))
    }

    override fun onCreateOldViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): OldViewHolder {
        // Old and new tiles share item_upload_image_uploading; only NewViewHolder also looks up
        // the retry button and progress text in it.
        return OldViewHolder(inflater.inflate(R.layout.item_upload_image_uploading, parent, false))
    }

    override fun onCreateNewViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): NewViewHolder {
        return NewViewHolder(inflater.inflate(R.layout.item_upload_image_uploading, parent, false))
    }

    class AddViewHolder(view: View) : BaseUploadImageAdapter.AddViewHolder(view)

    class OldViewHolder(view: View) : BaseUploadImageAdapter.OldViewHolder(view) {
        private val remove: ImageView = view.findViewById(R.id.btn_remove)
        private val image: ImageView = view.findViewById(R.id.iv_cover)
        override fun getRemoveView(): View = remove

        override fun getImageView(): ImageView = image
    }

    class NewViewHolder(view: View) : BaseUploadImageAdapter.NewViewHolder(view) {
        private val remove: ImageView = view.findViewById(R.id.btn_remove)
        private val retry: TextView = view.findViewById(R.id.btn_retry)
        private val image: ImageView = view.findViewById(R.id.iv_cover)
        private val percent: TextView = view.findViewById(R.id.tv_progress)
        override fun getRemoveView(): View = remove
        override fun getImageView(): ImageView = image
        override fun getRetryView(): View = retry
        override fun getPercentView(): View = percent
        override fun onBind(position: Int, postItem: PostItem) {}
    }

    override fun displayImage(postItem: PostItem, imageView: ImageView) {
        // The default options bring in the rounded, center-cropped transform. Unlike the list
        // adapters, this sets no placeholder, only an error image.
        Glide.with(context)
            .applyDefaultRequestOptions(options)
            .load(postItem.imgUrl)
            .error(R.drawable.img_placeholder_square)
            .into(imageView)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Swaps only the two entries: moving 0 to 1 on [A, B, C] gives [B, A, C], while 0 to 2
        // gives [C, B, A] rather than shifting B. The list changes before notifyItemMoved so the
        // adapter reads the new order.
        Collections.swap(pictures, fromPosition, toPosition)
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemDismiss(position: Int) {

    }

}
