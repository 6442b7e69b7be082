/*
 * Shows the user's organizations in a list screen driven by the base list activity, which takes
 * the view model and adapter supplied here. Tapping a row opens that organization's detail screen.
 * Tapping the exit control asks for confirmation and then sends an exit request. When the view
 * model's exit stream emits, the list reloads from the first page. A dictionary is fetched
 * separately and handed to the adapter when it arrives.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.OrganDetailActivity
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.ui.volunteer.mine.adapter.MyOrginAdapter
import com.sellalin.volunteer.ui.volunteer.mine.model.MyOrginViewModel
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.showTipDialog
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListActivity
import com.uber.autodispose.AutoDispose

class MyOrginActivity : BaseListActivity<OrginBean, MyOrginViewModel>() {
    override fun obtainViewModel(): MyOrginViewModel {
        // The model is handed to renderMultiState and renderDialogState before it is returned, so
        // the screen's state views and dialogs follow it.
        val model = ViewModelProvider(this).get(MyOrginViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        return model
    }

    override fun getToolbarTitle(): String? =
        "我的组织"

    override fun obtainAdapter(): BaseQuickAdapter<OrginBean, out BaseViewHolder> {
        val orginAdapter = MyOrginAdapter()
        // The dictionary arrives asynchronously and is bound to scopeProvider, so rows drawn
        // before it arrives are redrawn by notifyDataSetChanged.
        getDict(DictValue.TWODAY.type, scopeProvider) {
            orginAdapter.setDict(it)
            orginAdapter.notifyDataSetChanged()
        }
        orginAdapter.setOnItemClickListener { _, _, position ->
            val item = orginAdapter.getItem(position)
            OrganDetailActivity.start(this@MyOrginActivity,item.id)
        }
        orginAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item  = orginAdapter.getItem(position)
            when(view.id){
                R.id.exitTv ->{
                    // The exit request is sent only when the user confirms. The list is not
                    // changed here; the observer in initData refreshes it once the exit result is
                    // emitted.
                    this@MyOrginActivity.showTipDialog("确定退出组织吗？", okEvent = {mViewModel.exitOrgin(item.id)})
                }
            }
        }
        return orginAdapter
    }
    override fun initData() {
        super.initData()
        // Results are delivered on the main thread and disposed with scopeProvider. Each emission
        // calls refreshData(true), so a successful exit drops that organization from the reloaded
        // list.
        mViewModel.observeExitOrgin().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.refreshData(true)
            }
    }
}
