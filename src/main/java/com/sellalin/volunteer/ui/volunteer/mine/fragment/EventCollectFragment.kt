/*
 * Shows a list of collected events in a BaseListFragment. The view model is created per fragment
 * and given the current coordinates as request parameters, and the list gets a drawable divider.
 * The adapter receives two dictionaries, loaded one after the other, before it redraws. Tapping a
 * row opens EventDetailActivity for that event's id.
 */
package com.sellalin.volunteer.ui.volunteer.mine.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.EventDetailActivity
import com.sellalin.volunteer.ui.volunteer.mine.model.EventCollectBean
import com.sellalin.volunteer.ui.volunteer.mine.model.EventCollectViewModel
import com.sellalin.volunteer.ui.volunteer.store.adapter.EventCollectAdapter
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.drawable
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration

class EventCollectFragment : BaseListFragment<EventCollectBean, EventCollectViewModel>() {

    override fun obtainViewModel(): EventCollectViewModel {
        val model = ViewModelProvider(this)[EventCollectViewModel::class.java]
        renderMultiState(model)
        renderDialogState(model)
        // With no location, the safe call gives null, and toString sends the text "null" for both
        // coordinates.
        model.putParams(
            "latitude" to LocationHelper.locationInfo?.latitude.toString(),
            "longitude" to LocationHelper.locationInfo?.longitude.toString()
        )
        return model
    }

    override fun obtainRecyclerView(): RecyclerView {
        val recyclerView = super.obtainRecyclerView()
        val dividerItemDecoration = SimpleDividerItemDecoration(context, LinearLayoutManager.VERTICAL, true)
        // !! throws if the divider drawable cannot be resolved.
        val drawable = drawable(R.drawable.recycleview_divider)!!
        dividerItemDecoration.setDrawable(drawable)
        recyclerView.addItemDecoration(dividerItemDecoration)
        return recyclerView
    }

    override fun obtainAdapter(): BaseQuickAdapter<EventCollectBean, out BaseViewHolder> {
        val adapter = EventCollectAdapter()
        // The ONEDAY lookup starts only after the THREEDAY one returns. Both lists reach setDict
        // together, and notifyDataSetChanged rebinds rows drawn before they arrived.
        getDict(DictValue.THREEDAY.type, scopeProvider) { typeDict ->
            getDict(DictValue.ONEDAY.type, scopeProvider) { statusDict ->
                adapter.setDict(typeDict, statusDict)
                adapter.notifyDataSetChanged()
            }
        }

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            // context!! throws if the fragment is detached when the row is tapped.
            EventDetailActivity.start(context!!, item.id)
        }

        return adapter
    }


}
