/*
 * Shows a searchable, filterable list of organizations driven by request params held in
 * OrginListViewModel. A successful location event writes city and coordinates, clears the other
 * filters, requests districts and reloads the list. Each district result rebuilds the SpecView
 * filter from the first district group, the TWODAY dictionary and two fixed sort orders. Filter
 * picks and debounced search text each store one param and call refreshData(true). Subscriptions
 * are tied to scopeProvider through AutoDispose.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.adapter.OrginListAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.OrginBean
import com.sellalin.volunteer.ui.volunteer.home.model.OrginListViewModel
import com.sellalin.volunteer.ui.volunteer.home.model.SelectSpecModel
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.widget.SpecView
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.toMain
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ui.list.BaseListActivity
import com.uber.autodispose.AutoDispose
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

class OrginListActivity : BaseListActivity<OrginBean, OrginListViewModel>() {
    /**
     * A reload happens only when the base class passes true, and it uses refreshData(false), as
     * location updates do.
     */
    override fun doIfRetry(retry: Boolean): () -> Unit = {
        if (retry) mViewModel.refreshData(false)
    }

    override fun initView() {
        super.initView()
        mViewModel.observeDistrict()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Stays empty when no district group arrives, so the district column then has no
                // "全部" entry either.
                var districtList = arrayListOf<String>()
                if (!it.districts.isEmpty()) {
                    // Only the sub-districts of the first top-level group are listed.
                    districtList = it.districts[0].districts.map {
                        it.name
                    } as ArrayList<String>
                    // "全部" is the "all" entry that clears the filter
                    districtList.add(0, "全部")
                }
                getDict(DictValue.TWODAY.type, scopeProvider) { listDict ->
                    var list = listDict.map {
                        it.dictLabel
                    } as ArrayList<String>
                    list.add(0, "全部")
                    // The old views are cleared before re-initialising because this block runs
                    // again on each district emission.
                    findViewById<SpecView>(R.id.specView).removeAllViews()
                    findViewById<SpecView>(R.id.specView).initSPecModel(
                        SelectSpecModel(
                            districtList, list,
                            arrayListOf<String>("创建时间排序", "距离远近排序")
                        ),
                        {
                            // Picking "全部" stores an empty district, so no district filter is
                            // sent.
                            mViewModel.putParams("district" to (if (it == "全部") "" else it))
                            mViewModel.refreshData(true)

                        },
                        { name ->
                            listDict.forEach { bean ->
                                if (bean.dictLabel == name) {
                                    mViewModel.putParams("orgType" to bean.dictValue)
                                } else if (name == "全部") {
                                    mViewModel.putParams("orgType" to "")
                                }
                            }

                            mViewModel.refreshData(true)


                        },
                        {
                            // "创建时间排序" maps to "1", and any other label (only "距离远近排序" is offered)
                            // maps to "2".
                            mViewModel.putParams("orderType" to if (it == "创建时间排序") "1" else "2")
                            mViewModel.refreshData(true)
                        })
                }



            }

        // Finishing removes this list from the back stack, so pressing back on the map screen does
        // not return here.
        findViewById<TextView>(R.id.mapTv).setOnClickListener {
            startActivity<OrginMapActivity>()
            finish()
        }
        LocationHelper.locationEvent
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                if (it.success) {
                    // District, distance, orgName and orgType are reset to empty, so a new
                    // location drops earlier filters, though the search box text stays on screen.
                    mViewModel.putParams(
                        "city" to it.city,
                        "district" to "",
                        "distance" to "",
                        "latitude" to it.latitude.toString(),
                        "longitude" to it.longitude.toString(),
                        "orgName" to "",
                        "orgType" to ""
                    )
                    // Feeds the district stream observed above, which rebuilds the filter row.
                    mViewModel.getDistrict(it.city)
                    mViewModel.refreshData(false)
                }

            }
        // skipInitialValue avoids a reload on subscription. The 300 ms debounce turns quick typing
        // of "abc" into one request with "abc", and observeOn returns to the UI thread afterwards.
        findViewById<EditText>(R.id.seekEt).textChanges()
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                mViewModel.putParams("orgName" to it.toString())
                mViewModel.refreshData(true)
            }
    }

    override fun obtainViewModel(): OrginListViewModel {
        val viewModel = ViewModelProvider(this).get(OrginListViewModel::class.java)
        // The base class's state rendering is attached before the view model is handed back.
        renderMultiState(viewModel)
        renderDialogState(viewModel)
        return viewModel
    }
    override fun getToolbarTitle(): String? = null
    override fun obtainAdapter(): BaseQuickAdapter<OrginBean, out BaseViewHolder> {
        val adapter = OrginListAdapter()
        // The adapter is returned before the dictionary arrives, so notifyDataSetChanged redraws
        // the rows once the labels are set.
        getDict(DictValue.TWODAY.type, scopeProvider) {
            adapter.setDict(it)
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener { _, _, i ->
            val item = adapter.getItem(i)
            OrganDetailActivity.start(this, item.id)
        }
        return adapter
    }

    /**
     * Nothing loads here; in this class the first list request comes from a successful location
     * event.
     */
    override fun initData() {

    }

    override fun getLayoutId(): Int = R.layout.activity_orginlist

}
