/*
 * Lists the sign-ins for one activity, with a search by name. The base list activity builds its
 * view model and adapter through obtainViewModel and obtainAdapter. The view model is seeded with
 * the activity id from the "id" extra and an empty userName, so the first load is not narrowed by
 * name. Tapping the search text stores the edit box's content as userName and refreshes the list.
 * Tapping a row opens that member's info screen with their id and name.
 */
package com.sellalin.volunteer.ui.admin

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.adapter.SignList
import com.sellalin.volunteer.ui.admin.adapter.SignListAdapter
import com.sellalin.volunteer.ui.admin.model.SignListViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ui.list.BaseListActivity
import com.mx.draberex.ui.list.SimpleDividerItemDecoration
import com.uber.autodispose.AutoDispose
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.TimeUnit

class SignListActivity : BaseListActivity<SignList, SignListViewModel>() {
    companion object {
        fun start(context: Context, id: String) {
            AnkoInternals.internalStartActivity(
                context,
                SignListActivity::class.java,
                arrayOf("id" to id)
            )
        }

    }

    override fun initView() {
        super.initView()
        val textChanges = findViewById<EditText>(R.id.seekEt).textChanges()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui)
        textChanges
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
            }

        findViewById<TextView>(R.id.seekTv).setOnClickListener {
            // The raw text is stored as it stands, so searching with an empty box sets userName
            // back to the empty string it had in obtainViewModel.
            mViewModel.putParams("userName" to findViewById<EditText>(R.id.seekEt).text.toString())
            mViewModel.refreshData(true)
        }
    }

    override fun initRecyclerView() {
        super.initRecyclerView()
        val itemDecoration = SimpleDividerItemDecoration(this, RecyclerView.VERTICAL, true)
        val drawable = drawable(R.drawable.recycleview_divider)
        // drawable returns a nullable result, and the !! makes a missing divider resource throw
        // here instead of quietly adding no divider.
        itemDecoration.setDrawable(drawable!!)
        mRecyclerView.addItemDecoration(itemDecoration)
    }

    override fun obtainViewModel(): SignListViewModel {
        val viewModel = ViewModelProvider(this).get(SignListViewModel::class.java)
        // Both render calls attach this view model to the base activity's state handling before it
        // is returned, so they run ahead of any load the base class triggers with it.
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        viewModel.putParams("activityId" to intent.getStringExtra("id"))
        viewModel.putParams("userName" to "")
        return viewModel
    }

    override fun obtainAdapter(): BaseQuickAdapter<SignList, out BaseViewHolder> {
        val adapter = SignListAdapter()
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                baseQuickAdapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The position comes from this adapter's own click callback, so getItem reads from
                // the same list the tapped row was bound from.
                val item = adapter.getItem(position)
                MemInfoActivity.start(this@SignListActivity,item.userId,item.userName)
            }

        })
        return adapter
    }

    override fun getLayoutId(): Int = R.layout.activity_signlist

    override fun getToolbarTitle(): String = "签到列表"


}
