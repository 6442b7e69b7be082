/*
 * Shows a paged list of EventBean items filtered by a type string that comes in through the
 * constructor and is stored in the fragment arguments. The base list fragment gets its view model
 * and adapter from the two overrides. The view model receives the type as a request parameter. The
 * adapter needs two dictionaries fetched one after another. Tapping a row opens the event detail
 * screen, and tapping retroactiveTv calls complementSign for that row's activityId.
 */
package com.sellalin.volunteer.ui.volunteer.mine.fragment

import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.ui.volunteer.mine.model.EventBean
import com.sellalin.volunteer.ui.volunteer.mine.model.MyEventViewModel
import com.sellalin.volunteer.ui.volunteer.store.adapter.MyEventAdapter
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ui.list.BaseListFragment

class MyEventFragment(type: String = "") : BaseListFragment<EventBean, MyEventViewModel>() {

    init {
        // Kept in the arguments, which a re-created fragment gets back after the no-arg constructor.
        arguments = bundleOf("type" to type)
    }

    /**
     * Read from the arguments on each access rather than cached, so it is still correct after
     * re-creation; a missing key yields "".
     */
    val type: String get() = requireArguments().getString("type", "")

    override fun obtainViewModel(): MyEventViewModel {
        return ViewModelProvider(this).get(MyEventViewModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
            // An empty type is still stored under "type" as "", not left out.
            putParams("type" to type)
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<EventBean, out BaseViewHolder> {
        val adapter = MyEventAdapter()
        // Load the type dictionary first, then the status dictionary
        getDict(DictValue.THREEDAY.type, scopeProvider, {
            dicts ->
            getDict(DictValue.ONEDAY.type,scopeProvider,{
                status ->
                adapter.setDict(status,dicts)
                adapter.notifyDataSetChanged()
            })
        })
        adapter.setOnItemClickListener { _, view, position ->
            val event = adapter.getItem(position)
            // context!! throws if a click arrives while the fragment is detached.
            EventDetailActivity.start(context!!,event.activityId)
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            val event = adapter.getItem(position)
            // Only retroactiveTv is handled; clicks on any other child view do nothing.
            when(view.id){
                R.id.retroactiveTv->{
                    mViewModel.complementSign(event.activityId)
                }
            }
        }
        return adapter
    }

}
