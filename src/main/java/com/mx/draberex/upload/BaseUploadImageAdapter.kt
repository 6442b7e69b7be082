/*
 * Drives a RecyclerView list of upload pictures, followed by an add tile while showAdd is set, and
 * keeps each picture's upload state and progress in a weakly keyed map. setUpdatePercent draws
 * progress straight onto the view linked at the last bind. setState rebinds a row only when its
 * state really changes. Binding chooses its branch by holder class and wires the add, remove,
 * retry and click callbacks, while subclasses supply layouts, image loading and percent drawing.
 */
package com.mx.draberex.upload

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import java.util.WeakHashMap

/**
 * The JVM name on the showAdd setter stops it from clashing with the setShowAdd function below,
 * which has the same JVM signature. Pictures come before the add tile, so a picture's index in
 * pictures is also its adapter position.
 */
abstract class BaseUploadImageAdapter(protected val context: Context,
                                      protected val pictures: ArrayList<out PostItem>,
                                      @set:JvmName("showAddValue") protected var showAdd: Boolean,
                                      protected var showRemove: Boolean,
                                      protected val addCallback: () -> Unit,
                                      protected val removeCallback: (item: PostItem, position: Int, state: Int) -> Unit,
                                      protected val retryCallback: (item: PostItem, position: Int, state: Int) -> Unit,
                                      protected val itemClickCallback: ((item: PostItem, position: Int, state: Int) -> Unit)? = null): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * getOrPut creates statuses when first needed. Being a WeakHashMap, it drops an entry once its
     * PostItem key is no longer referenced elsewhere, and lookups go by the key's equals and
     * hashCode.
     */
    private val statusMap = WeakHashMap<PostItem, UploadCompanionStatus>()

    /**
     * Nothing is notified, so only the linked view changes and the retry and percent visibility
     * stays as last bound. Because the state is now UPLOADING, a later setState(item, UPLOADING)
     * finds no change and does not rebind.
     */
    open fun setUpdatePercent(item: PostItem, percent: Double) {
        val status = statusMap.getOrPut(item) { UploadCompanionStatus() }
        status.state = UploadItemState.UPLOADING
        status.percent = percent

        // percentView is null until the item is bound in a NewViewHolder, and again after another
        // item takes that view, so progress is then only stored.
        status.percentView?.run { showPercent(this, percent) }
    }

    open fun setState(item: PostItem, state: Int) {
        val status = statusMap.getOrPut(item) { UploadCompanionStatus()}
        if (status.state != state) {
            status.state = state
            // Example: with three pictures and the item at index 1, row 1 is rebound. An item that
            // is not in pictures keeps its new state, but nothing is redrawn.
            val indexPosition = pictures.indexOf(item)
            if (indexPosition >= 0) {
                notifyItemChanged(indexPosition)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with three pictures and showAdd set, the count is 4 and position 3 maps to ADD.
        // Without the add tile, no position reaches this branch.
        return if (position >= pictures.size) UploadItemType.ADD else pictures[position].getType()
    }

    override fun getItemCount(): Int {
        return if (showAdd) {
            pictures.size + 1
        } else {
            pictures.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Unknown view types fall back to the new-picture holder.
        return when (viewType) {
            UploadItemType.NEW -> onCreateNewViewHolder(inflater, parent, viewType)
            UploadItemType.OLD -> onCreateOldViewHolder(inflater, parent, viewType)
            UploadItemType.ADD -> onCreateAddViewHolder(inflater, parent, viewType)
            else -> onCreateNewViewHolder(inflater, parent, viewType)
        }
    }

    abstract fun onCreateNewViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): NewViewHolder

    abstract fun onCreateOldViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): OldViewHolder

    abstract fun onCreateAddViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): AddViewHolder

    internal fun getStatus(item: PostItem): UploadCompanionStatus {
        return statusMap.getOrPut(item) { UploadCompanionStatus() }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Listeners capture the position at bind time, while the state passed to the callbacks is
        // read at click time.
        when (holder) {
            is AddViewHolder -> {
                holder.itemView.setOnClickListener { addCallback.invoke() }
            }
            is OldViewHolder -> {
                val item: PostItem = pictures[position]

                holder.removeView.visibility = if (showRemove) View.VISIBLE else View.GONE
                holder.removeView.setOnClickListener {
                    removeCallback.invoke(item, position, getStatus(item).state)
                }

                itemClickCallback?.run {
                    holder.itemView.setOnClickListener {
                        itemClickCallback.invoke(item, position, getStatus(item).state)
                    }
                }

                displayImage(item, holder.imageView)
            }

            is NewViewHolder -> {
                val item: PostItem = pictures[position]

                holder.removeView.visibility = if (showRemove) View.VISIBLE else View.GONE

                val status: UploadCompanionStatus = getStatus(item)
                // Links the view so setUpdatePercent can update progress without notifying the
                // adapter; the item this holder showed before lets go of it.
                statusMap.values.filter { it.percentView === holder.percentView }.forEach { it.percentView = null }
                status.percentView = holder.percentView

                // A zero percent only hides retry, and a non-zero one such as 0.35 only shows the
                // percent view. The other view therefore keeps whatever visibility the holder had
                // from its previous bind. FAILED and all other states set both views.
                when {
                    status.state == UploadItemState.UPLOADING -> when {
                        status.percent == 0.0 -> {
                            holder.retryView.visibility = View.GONE
                        }
                        else -> {
                            holder.percentView.visibility = View.VISIBLE
                        }
                    }
                    status.state == UploadItemState.FAILED -> {
                        holder.retryView.visibility = View.VISIBLE
                        holder.percentView.visibility = View.GONE
                    }
                    else -> {
                        holder.retryView.visibility = View.GONE
                        holder.percentView.visibility = View.GONE
                    }
                }

                holder.removeView.setOnClickListener {
                    removeCallback.invoke(item, position, getStatus(item).state)
                }

                holder.retryView.setOnClickListener {
                    retryCallback.invoke(item, position, getStatus(item).state)
                }

                displayImage(item, holder.imageView)

                itemClickCallback?.run {
                    holder.itemView.setOnClickListener {
                        itemClickCallback.invoke(item, position, getStatus(item).state)
                    }
                }

                // Runs last, so a subclass's changes win over the base binding.
                holder.onBind(position, item)
            }
        }
    }

    /** The subclasses switch the add tile with this; the caller notifies the change. */
    protected fun setShowAdd(show: Boolean) {
        showAdd = show
    }

    abstract fun displayImage(item: PostItem, imageView: ImageView)

    /**
     * Gets the view linked to the item at its last bind and is called on every progress report.
     */
    abstract fun showPercent(percentView: View, percent: Double)

    abstract class NewViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun getImageView(): ImageView
        abstract fun getRetryView(): View
        // This must return the same View on every call, because unlinking compares stored views by
        // identity.
        abstract fun getPercentView(): View
        abstract fun getRemoveView(): View

        abstract fun onBind(position: Int, item: PostItem)
    }

    /**
     * Old pictures have no retry or progress views, so only the image, remove and click handling
     * are bound.
     */
    abstract class OldViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        abstract fun getImageView(): ImageView
        abstract fun getRemoveView(): View
    }

    /**
     * The tile needs no views: binding only makes it call addCallback.
     */
    abstract class AddViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}

// The holders declare getter functions (getImageView() …); the binding above reads them as
// properties.
private val BaseUploadImageAdapter.NewViewHolder.imageView: ImageView get() = getImageView()
private val BaseUploadImageAdapter.NewViewHolder.retryView: View get() = getRetryView()
private val BaseUploadImageAdapter.NewViewHolder.percentView: View get() = getPercentView()
private val BaseUploadImageAdapter.NewViewHolder.removeView: View get() = getRemoveView()
private val BaseUploadImageAdapter.OldViewHolder.imageView: ImageView get() = getImageView()
private val BaseUploadImageAdapter.OldViewHolder.removeView: View get() = getRemoveView()
