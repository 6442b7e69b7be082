/*
 * Member search screen built on the shared list activity: it supplies a MemberSeekModel, its
 * layout and a MemberSeekAdapter for ActivityBean rows. Its own initData is empty, and tapping an
 * item does nothing. The cancel text closes the screen.
 */
package com.sellalin.volunteer.ui.admin

import androidx.lifecycle.ViewModelProvider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.admin.adapter.MemberSeekAdapter
import com.sellalin.volunteer.ui.admin.model.MemberSeekModel
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.mx.draberex.ui.list.BaseListActivity

import kotlinx.android.synthetic.main.activity_memberseek.*

class MemberSeekActivity : BaseListActivity<ActivityBean, MemberSeekModel>() {
    override fun obtainViewModel(): MemberSeekModel {
        val viewModel = ViewModelProvider(this).get(MemberSeekModel::class.java)
        // Connects the model's page and dialog states to the base activity's rendering before the
        // model is returned.
        renderMultiState(viewModel)
        renderDialogState(viewModel)

        return viewModel
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_memberseek

    override fun initView() {
        super.initView()
        cancleTv.setOnClickListener {
            finish()
        }
    }

    override fun initData() {

    }

    override fun obtainAdapter(): BaseQuickAdapter<ActivityBean, out BaseViewHolder> {
        return MemberSeekAdapter().apply {
            this.setOnItemClickListener { _, _, _ ->

            }
            // Runs every time obtainAdapter is called, so mViewModel must already be set by then.
            mViewModel.restoreView()
        }
    }
}
