/*
 * Shows the comments of a circle post as a list and lets the user reply to or delete them. The
 * CircleDetailViewModel comes from the host activity, so this fragment receives the same detail
 * emissions as the activity and its sibling fragments. Each emitted detail replaces the whole list
 * and registers the item handlers again. A tap fills and opens the activity's input dialog, and a
 * long press asks to delete the comment, but only when the current user wrote the post.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.volunteer.circle.adapter.CommentListAdapter
import com.sellalin.volunteer.ui.volunteer.circle.model.CircleDetailViewModel
import com.sellalin.volunteer.util.showTipDialog
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.fragment_commentlist.*

class CommentListFragment : BaseFragment() {
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_commentlist
    }

    override fun initView(parentView: View) {
        // The view model is scoped to the activity, not the fragment, so its state is shared;
        // activity!! throws if the fragment is not attached.
        val model = ViewModelProvider(activity!!).get(CircleDetailViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        val adapter = CommentListAdapter()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        model.observeCircleDetail()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { bean ->
                adapter.setNewInstance(ArrayList(bean.commentList))
                // The handlers are registered inside the subscription so that they capture the
                // latest bean, keeping positions aligned with the commentList just passed to
                // setNewInstance.
                adapter.setOnItemClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
                    val comment = adapter.getItem(position)
                    // This cast throws ClassCastException if the fragment is hosted by any other
                    // activity.
                    val circleDetailActivity = activity as CircleDetailActivity
                    circleDetailActivity
                        .inputTextMsgDialog
                        ?.setText("回复" + comment.realName + " ")
                    // inputTextMsgDialog is nullable, so if it is null both the prefill and show
                    // are skipped without error.
                    circleDetailActivity.inputTextMsgDialog?.show()
                }
                // Only the author of the post may delete its comments
                if (AppHolder.userId == bean.userId)
                    // The delete passes the post id and the id of the comment at the same index in
                    // the captured bean; returning true consumes the long press.
                    adapter.setOnItemLongClickListener { _: BaseQuickAdapter<*, *>, _: View, position: Int ->
                        showTipDialog("确定删除评论吗", okEvent =
                        { model.actionDelete(bean.id, bean.commentList[position].id) })
                        return@setOnItemLongClickListener true
                    }
            }
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

}
