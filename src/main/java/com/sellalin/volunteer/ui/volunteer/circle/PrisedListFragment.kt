/*
 * Lists the users who praised a circle post. It reads from the CircleDetailViewModel shared with
 * the host activity. Each detail it emits replaces the list contents.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.circle.adapter.PrisedListAdapter
import com.sellalin.volunteer.ui.volunteer.circle.model.CircleDetailViewModel
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.fragment_prisedlist.*

class PrisedListFragment : BaseFragment() {
    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_prisedlist
    }

    override fun initView(parentView: View) {
        // Using the activity as owner gives the same view model instance the activity and the
        // comment list use.
        val model = ViewModelProvider(activity!!).get(CircleDetailViewModel::class.java)
        renderMultiState(model)
        renderDialogState(model)
        val adapter = PrisedListAdapter()
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        model.observeCircleDetail()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { bean ->adapter.setNewInstance(ArrayList(bean.prisedList)) }
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

}
