/*
 * Shows a searchable list of events that the user narrows by district, activity type, sort order
 * and name. Each filter writes one key into the view model's params and then calls
 * refreshData(true). A successful location result seeds every param, loads the districts for that
 * city and does the first refresh. Each district list that arrives rebuilds the filter bar, and
 * the adapter fills in its own dictionary labels when they load.
 */
package com.sellalin.volunteer.ui.volunteer.home

import androidx.lifecycle.ViewModelProvider
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.adapter.EventListAdapter
import com.sellalin.volunteer.ui.volunteer.home.model.ActivityBean
import com.sellalin.volunteer.ui.volunteer.home.model.EventListViewModel
import com.sellalin.volunteer.ui.volunteer.home.model.SelectSpecModel
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.getDict
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.list.BaseListActivity
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_eventlist.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class EventListActivity : BaseListActivity<ActivityBean, EventListViewModel>() {
    override fun getLayoutId() = R.layout.activity_eventlist

    override fun getToolbarTitle(): String? {
        return null
    }

    override fun initView() {
        super.initView()
        // The "全部" entry is prepended only when districts came back, so an empty result leaves the
        // district filter with no options at all.
        mViewModel.observeDistrict().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            val districts = arrayListOf<String>()
            if (it.districts.isNotEmpty()){
                districts.addAll(it.districts[0].districts.map {
                    it.name
                })
                districts.add(0,"全部")
            }
            // Every district emission fetches the dictionary again, and removeAllViews clears the
            // old bar so repeated emissions don't stack filter bars.
            getDict(DictValue.THREEDAY.type, scopeProvider) { dictBeans ->
                val items = dictBeans.map {
                    it.dictLabel
                }.toMutableList()
                items.add(0, "全部")
                specView.removeAllViews()
                // district filter, activity type filter, sort order
                specView.initSPecModel(
                                SelectSpecModel(districts,items,arrayListOf("创建时间排序","距离远近排序")),
                                {
                                    // Picking "全部" sends an empty district instead of the label.
                                    mViewModel.putParams("district" to (if(it=="全部") "" else it))
                                    mViewModel.refreshData(true)
                                },{
                                    // With types A and B, picking B sets activityType to B's
                                    // dictValue; picking "全部" writes "" once per bean, and with no
                                    // beans writes nothing.
                                    dictBeans.forEach { dictBean ->
                                      if(dictBean.dictLabel==it){
                                          mViewModel.putParams("activityType" to dictBean.dictValue)
                                      }else if(it=="全部") {
                                          mViewModel.putParams("activityType" to "")
                                      }
                                    }
                                    mViewModel.refreshData(true)
                                },{
                                    // Any label other than the creation-time one maps to "2".
                                    mViewModel.putParams("orderType" to (if(it=="创建时间排序") "1" else "2"))
                                    mViewModel.refreshData(true)
                                }
                )
            }
        }
         mapTv.setOnClickListener {
            startActivity<EventMapActivity>()
            // Finishing here swaps this screen for the map instead of stacking both.
            finish()
        }
        // Only a successful fix resets name, type, distance and district to empty, then sends city
        // and coordinates as strings before fetching that city's districts.
        LocationHelper.getLocationEvent().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            if(it.success){
                mViewModel.putParams("activityName" to "","activityType" to "","city" to it.city,
                        "distance" to "","district" to "","latitude" to it.latitude.toString(),"longitude" to it.longitude.toString())
                mViewModel.getDistrict(it.city)
                mViewModel.refreshData(false)
            }
        }
        // skipInitialValue stops a refresh on subscribe, and the 300 ms debounce turns fast typing
        // such as "abc" into one refresh. observeOn brings the result back to the UI thread,
        // because debounce emits on RxJava's computation scheduler.
        seekEt.textChanges().skipInitialValue().debounce(300,TimeUnit.MILLISECONDS).observeOn(RxSchedulers.ui).`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { text ->
                    mViewModel.putParams("activityName" to text.toString())
                    mViewModel.refreshData(true)
                }
    }


    override fun initData() {

    }

    override fun obtainViewModel(): EventListViewModel {
      val viewModel = ViewModelProvider(this).get(EventListViewModel::class.java)
      renderMultiState(viewModel)
      renderDialogState(viewModel)
      return viewModel
    }

    override fun obtainAdapter(): BaseQuickAdapter<ActivityBean, out BaseViewHolder> {
        return EventListAdapter().apply {
            // The dictionary arrives after rows may already be bound, so notifyDataSetChanged
            // redraws them with it.
            getDict(DictValue.ONEDAY.type, scopeProvider){
                setDict(it)
                notifyDataSetChanged()
            }
            setOnItemClickListener { _, _, position ->
                EventDetailActivity.start(this@EventListActivity, getItem(position).id)
            }
        }
    }

    /**
     * The expression body is a lambda, so the retry check runs only when the returned function is
     * invoked.
     */
    override fun doIfRetry(retry: Boolean) = {
        if (retry) mViewModel.refreshData(false)
    }
}
