/*
 * Shows a paged list of StoreCollectBean items and passes the current latitude and longitude to
 * the view model as parameters. The base list fragment calls the three overrides to get the view
 * model, a RecyclerView carrying the recycleview_divider decoration, and an adapter. The adapter
 * fills in its SEVENDAY dictionary when getDict answers and then refreshes. Tapping a row opens
 * the store detail screen with that row's id.
 */
package com.sellalin.volunteer.ui.volunteer.mine.fragment

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.mine.adapter.StoreCollectAdapter
import com.sellalin.volunteer.ui.volunteer.mine.model.StoreCollectBean
import com.sellalin.volunteer.ui.volunteer.mine.model.StoreCollectViewModel
import com.sellalin.volunteer.ui.volunteer.store.StoreDetailActivity
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.drawable
import com.mx.draberex.ui.list.BaseListFragment
import com.mx.draberex.ui.list.SimpleDividerItemDecoration

class StoreCollectFragment : BaseListFragment<StoreCollectBean, StoreCollectViewModel>() {


    override fun obtainViewModel(): StoreCollectViewModel {
        return ViewModelProvider(this).get(StoreCollectViewModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
            // Location is looked up once for each key. If no location is available, each value
            // becomes the string "null" rather than being left out.
            putParams(
                "latitude" to "${LocationHelper.getLocationInfo()?.latitude}",
                "longitude" to "${LocationHelper.getLocationInfo()?.longitude}"
            )
        }
    }

    override fun obtainRecyclerView(): RecyclerView {
        // The base RecyclerView is reused and only gains the divider decoration.
        return super.obtainRecyclerView().apply {
            addItemDecoration(SimpleDividerItemDecoration(this@StoreCollectFragment.context, LinearLayoutManager.VERTICAL,true).apply {
                // The !! makes a missing drawable fail here instead of leaving the decoration
                // without a divider.
                drawable = drawable(R.drawable.recycleview_divider)!!
            })
        }
    }

    override fun obtainAdapter(): BaseQuickAdapter<StoreCollectBean, out BaseViewHolder> {
       val adapter = StoreCollectAdapter()
        // Because getDict delivers its result through a callback, the adapter is returned before
        // the dictionary is set, and notifyDataSetChanged redraws the visible rows afterwards.
        getDict(DictValue.SEVENDAY.type, scopeProvider, { dicts ->
            adapter.setDict(dicts)
            adapter.notifyDataSetChanged()
        })
        adapter.setOnItemClickListener { _, _, position ->
            val detail = adapter.getItem(position)
            // context!! throws if the fragment is no longer attached when the row is tapped.
            StoreDetailActivity.start(context!!,detail.id)
        }
        return adapter
    }
}
