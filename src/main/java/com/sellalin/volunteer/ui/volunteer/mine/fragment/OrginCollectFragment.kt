/*
 * Shows a paged list of OrginCollectBean items, sending the device coordinates to the view model
 * as request parameters. The base list fragment builds the screen from the three overrides: the
 * view model, the base RecyclerView with a divider decoration added, and an adapter. The adapter
 * receives its TWODAY dictionary asynchronously and redraws once it arrives. Tapping a row opens
 * the organization detail screen for that row's id.
 */
package com.sellalin.volunteer.ui.volunteer.mine.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.OrganDetailActivity
import com.sellalin.volunteer.ui.volunteer.mine.adapter.OrginCollectAdapter
import com.sellalin.volunteer.ui.volunteer.mine.model.OrginCollectBean
import com.sellalin.volunteer.ui.volunteer.mine.model.OrginCollectViewModel
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.drawable
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration

class OrginCollectFragment : BaseListFragment<OrginCollectBean, OrginCollectViewModel>() {


    override fun obtainViewModel(): OrginCollectViewModel {
        return ViewModelProvider(this).get(OrginCollectViewModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
            // Each coordinate calls getLocationInfo separately. When it returns null, the string
            // template turns the missing value into the text "null", so both keys are always sent.
            putParams(
                "latitude" to "${LocationHelper.getLocationInfo()?.latitude}",
                "longitude" to "${LocationHelper.getLocationInfo()?.longitude}"
            )
        }
    }

    override fun obtainRecyclerView(): RecyclerView {
        // The decoration is added to the RecyclerView the base class created, keeping its existing
        // setup.
        return super.obtainRecyclerView().apply {
            addItemDecoration(SimpleDividerItemDecoration(this@OrginCollectFragment.context, LinearLayoutManager.VERTICAL,true).apply {
                // drawable(...)!! throws if the resource resolves to null, so the decoration never
                // gets a null divider.
                drawable = drawable(R.drawable.recycleview_divider_10)!!
            })
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<OrginCollectBean, out BaseViewHolder> {
        val adapter = OrginCollectAdapter()
        // The callback runs after the adapter has been returned, so notifyDataSetChanged rebinds
        // rows already shown without the dictionary.
        getDict(DictValue.TWODAY.type, scopeProvider, { dicts ->
            adapter.setDict(dicts)
            adapter.notifyDataSetChanged()
        })
        adapter.setOnItemClickListener { _, _, position ->
            val detail = adapter.getItem(position)
            // context!! throws if the click arrives after the fragment has been detached.
            OrganDetailActivity.start(context!!,detail.id)
        }
        return adapter
    }
}
