/*
 * Backs a grid of images picked for upload by filling in the hooks of BaseUploadImageAdapter. It
 * builds three kinds of cells from two layouts, loads each picture with Glide into a rounded,
 * center-cropped view, and shows upload progress as a percentage. Old and new holders share one
 * layout, but only the new holder exposes the retry button and the progress text, so only the
 * cells it builds can show upload state. It also implements ItemTouchHelperAdapter, so a drag
 * swaps entries in the shared pictures list and tells the adapter to move the matching cell.
 */
package com.sellalin.volunteer.ui.admin.adapter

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

class PutMsgImageAdapter(
        context: Context,

        pictures: ArrayList<UploadBean>,

        showAdd: Boolean,  //布尔值，是否显示“添加”按钮

        showRemove: Boolean,  //布尔值，是否显示“移除”按钮

        addCallback: () -> Unit,  //点击添加后要执行的方法

        removeCallback: (postItem: PostItem, resultCount: Int, maxImages: Int) -> Unit,
        // 点击“移除”按钮后要执行的方法

        retryCallback: (postItem: PostItem, resultCount: Int, maxImages: Int) -> Unit,  //这里的方法是点击已选处于上传失败状态图片的方法

        itemClickCallback: ((postItem: PostItem, resultCount: Int, maxImages: Int) -> Unit)? = null

                             //点击图片中的方法
    ) : BaseUploadImageAdapter(context, pictures, showAdd, showRemove, addCallback,removeCallback, retryCallback, itemClickCallback),ItemTouchHelperAdapter{

    /**
     * Built once per adapter and applied as the default options for every displayImage load; the
     * corner radius of 12 is in pixels.
     */
    private val options = RequestOptions.bitmapTransform(
        RoundedCorners(
            12
        )
    ).centerCrop()

    /**
     * Public entry for showing or hiding the add cell; it only forwards to the base class setter.
     */
    fun setShowAddView(isShowAdd:Boolean) {
        setShowAdd(isShowAdd)
    }

    /**
     * 显示上传进度
     * @param view
     * @param percent
     */
    override fun showPercent(view: View, percent: Double) {
        // Zero or a negative value hides the label instead of showing 0.00%. The percent is read
        // as a fraction, so 0.4567 is shown as 45.67%.
        if(percent>0){
            // The view must be a TextView, as the one NewViewHolder returns from getPercentView
            // is; any other view type would throw a ClassCastException here.
            val progress = view as TextView
            // Locale.CHINA keeps a dot as the decimal separator whatever the device locale is.
            progress.text = String.format(Locale.CHINA,"%.2f%%",percent * 100)
            view.setViewVisible()
        }else{
            view.setViewGone()
        }
    }


    /**
     * 创建已经上传的viewHolder
     * @param inflater
     * @param parent
     */
    override fun onCreateOldViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): OldViewHolder {
        // Shares the uploading layout with new items; this holder simply never looks up the retry
        // button or the progress text.
        val itemView = inflater.inflate(R.layout.item_upload_image_uploading, parent, false)
        return OldViewHolder(itemView)

    }

    /**
     * 未上传的viewHolder
     * @param inflater
     * @param parent
     * @param viewType
     * @return
     */
    override fun onCreateNewViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): NewViewHolder {
        val itemView = inflater.inflate(R.layout.item_upload_image_uploading, parent, false)
        return NewViewHolder(itemView)
    }

    /**
     * 初始化添加的ViewHolder
     * @param inflater
     * @param parent
     */
    override fun onCreateAddViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): AddViewHolder {
        val itemView = inflater.inflate(R.layout.item_upload_image_add, parent, false)
        return AddViewHolder(itemView)
    }

    /**
     * If the load fails, the square placeholder is left in the view.
     */
    override fun displayImage(postItem: PostItem, imageView: ImageView) {
        Glide.with(context).applyDefaultRequestOptions(options).load(postItem.imgUrl)
            .error(R.drawable.img_placeholder_square)
            .into(imageView)
    }

    override fun onItemDismiss(position: Int) {
    }

    /**
     * Swapping at each reported step keeps the list and the cells in the same order; for example,
     * a drag from 2 to 3 exchanges those two entries before the cells are moved.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        Collections.swap(pictures, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition)
    }


    /**
     * 声明一个addViewHolder
     * @param itemView
     */
    class AddViewHolder : BaseUploadImageAdapter.AddViewHolder {

        constructor(itemView: View) : super(itemView)

    }

    class OldViewHolder : BaseUploadImageAdapter.OldViewHolder {

        private val remove: ImageView
        private val image: ImageView

        constructor(itemView: View) : super(itemView) {
            remove = itemView.findViewById(R.id.btn_remove)
            image = itemView.findViewById(R.id.iv_cover)
        }

        override fun getRemoveView(): View {
            return remove
        }

        override fun getImageView(): ImageView {
            return image
        }

    }

    /**
     * Holds all four views of the uploading layout, so these cells can show the remove, retry and
     * progress controls.
     */
    class NewViewHolder : BaseUploadImageAdapter.NewViewHolder {

        private val remove: ImageView
        private val retry: TextView
        private val image: ImageView
        private val percent: TextView

        constructor(itemView: View) : super(itemView) {
            remove = itemView.findViewById(R.id.btn_remove)
            retry = itemView.findViewById(R.id.btn_retry)
            image = itemView.findViewById(R.id.iv_cover)
            percent = itemView.findViewById(R.id.tv_progress)
        }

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

}
