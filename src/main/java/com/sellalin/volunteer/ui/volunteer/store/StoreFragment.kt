/*
 * Shows a searchable, filterable list of stores around the device's location, built on the base
 * list fragment with a StoreViewModel. The search box, the three SpecView filters and the location
 * fix each write into the view model's request params through putParams and then call refreshData,
 * so every reload uses the params merged so far. A successful location event sets city and
 * coordinates, clears the other filters and requests districts. Each district emission, together
 * with a dictionary lookup, rebuilds the SpecView.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.store

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.home.model.SelectSpecModel
import com.sellalin.volunteer.ui.volunteer.store.adapter.StoreListAdapter
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.ui.volunteer.store.model.StoreViewModel
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.PermissionUtil
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.widget.SpecView
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.toMain
import com.mx.draberex.state.multi.MultiState
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseViewModel
import com.mx.draberex.ui.list.BaseListFragment
import com.uber.autodispose.autoDisposable
import java.util.concurrent.TimeUnit

class StoreFragment :
    BaseListFragment<StoreBean, StoreViewModel>() {
    /**
     * Turns the view model's load states into loading, empty, error or content views. The error
     * and empty views get a retry action from doIfRetry.
     */
    override fun renderMultiState(viewModel: BaseViewModel) {
        viewModel.observeMultiViewState().toMain().autoDisposable(scopeProvider).subscribe {
            when (it) {
                is MultiState.LOADING -> showLoading(it.msg)
                is MultiState.LOAD_EMPTY -> showEmpty("该地区暂无店铺~", doIfRetry(it.retry))
                is MultiState.LOAD_ERROR -> showError(it.msg, doIfRetry(it.retry))
                is MultiState.NETWORK_ERROR -> showNetworkError(it.msg, doIfRetry(it.retry))
                MultiState.LOAD_SUCCESS -> restoreView()
                else -> Unit
            }
        }
    }

    /**
     * Returns a lambda instead of running it, so the refresh happens only when the retry view
     * invokes it, and only if the state allowed a retry.
     */
    override fun doIfRetry(retry: Boolean) = {
        if (retry) {
            mViewModel.refreshData(false)
        }
    }

    override fun initData() {

    }

    override fun initView(parentView: View) {
        super.initView(parentView)
        // Sizes the placeholder view to the status bar height so the layout starts below the
        // status bar.
        requireView().findViewById<View>(R.id.fake_status_bar).layoutParams.height =
            ImmersionBar.getStatusBarHeight(requireActivity())

        requireView().findViewById<TextView>(R.id.mapTv).setOnClickListener {
            startActivity(Intent(activity!!, StoreMapActivity::class.java))
        }

        /*******************监听搜索*******************/
        requireView().findViewById<EditText>(R.id.seekNameEt)
            .textChanges().skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui).autoDisposable(scopeProvider)
            .subscribe {
                // skipInitialValue keeps view setup from triggering a load, and the 300 ms
                // debounce means typing "abc" quickly gives one refresh for "abc".
                mViewModel.putParams("shopName" to it.toString())
                mViewModel.refreshData(true)
            }

        mViewModel.observeDistrict().toMain()
            .autoDisposable(scopeProvider).subscribe {

                // With an empty districts response the list stays empty, with no "全部" entry.
                var districtList = arrayListOf<String>()
                if (it.districts.isNotEmpty()) {
                    // Only the children of the first top-level district are offered as choices.
                    districtList = ArrayList(it.districts[0].districts.map { it.name })
                    districtList.add(0, "全部")
                }

                // Runs again on every district emission, which is why the SpecView is cleared
                // before it is set up again.
                getDict(DictValue.SEVENDAY.type, scopeProvider) { listDict ->
                    val list = ArrayList(listDict.map { it.dictLabel })
                    list.add(0, "全部")


                    /**
                     * 配置SpecView
                     */
                    requireView().findViewById<SpecView>(R.id.specView)
                        .removeAllViews()
                    requireView().findViewById<SpecView>(R.id.specView).initSPecModel(
                        SelectSpecModel(
                            districtList, list,
                            arrayListOf(
                                "创建时间排序",
                                "距离远近排序"
                            )
                        ), {
                            // "全部" is sent as an empty district.
                            mViewModel.putParams("district" to (if (it == "全部") "" else it))
                            mViewModel.refreshData(true)
                        }, {
                            // Checks every dictionary entry, so a label that matches sets that
                            // entry's value. "全部" writes an empty shopType. A label matching
                            // nothing leaves the previous shopType in place.
                            listDict.forEach { search ->
                                if (search.dictLabel == it) {
                                    mViewModel.putParams("shopType" to search.dictValue)
                                } else if (it == "全部") {
                                    mViewModel.putParams("shopType" to "")
                                }
                            }
                            mViewModel.refreshData(true)

                        }, {
                            // Any label other than the creation-time one sends "2".
                            mViewModel.putParams("orderType" to if (it == "创建时间排序") "1" else "2")
                            mViewModel.refreshData(true)
                        }
                    )

                }
            }

        // The location is requested only through the permission callback, and the result arrives
        // later on locationEvent.
        PermissionUtil.requestLocation(activity as BaseActivity, {
            LocationHelper.getLocation()
        })
        LocationHelper.locationEvent.toMain().autoDisposable(scopeProvider).subscribe {
            // A failed fix changes no params and does not reload.
            if (it.success) {
                // A new location starts a fresh query: the district, name, type and distance
                // filters are cleared along with the new city and coordinates.
                mViewModel.putParams(
                    "city" to it.city,
                    "district" to "",
                    "latitude" to it.latitude.toString(),
                    "longitude" to it.longitude.toString(),
                    "shopName" to "",
                    "shopType" to "",
                    "distance" to ""
                )
                mViewModel.getDistrict(it.city)
                mViewModel.refreshData(false)
            }
        }

    }

    /**
     * Subscribes to state rendering as soon as the view model is obtained, before initView runs.
     */
    override fun obtainViewModel(): StoreViewModel =
        ViewModelProvider(this).get(StoreViewModel::class.java).also {
            renderMultiState(it)
            renderDialogState(it)
        }

    override fun getLayoutId() = R.layout.fragment_store

    override fun obtainAdapter() = StoreListAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val item = getItem(position)
            // Opens the detail screen with the tapped store's id.
            StoreDetailActivity.start(context!!, item.id)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared LocationHelper when this fragment is destroyed.
        LocationHelper.destory()

    }

}
