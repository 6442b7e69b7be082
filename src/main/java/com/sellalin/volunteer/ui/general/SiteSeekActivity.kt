/*
 * Lets the user search for places by keyword within a city passed in by the caller, and returns
 * the chosen place to that caller. Each pause in typing sends one query, and its result list
 * replaces the adapter's rows. Tapping a row puts province, city, district, address and
 * coordinates into the result intent and closes the screen. Both subscriptions end with the
 * activity's scope through AutoDispose.
 */
package com.sellalin.volunteer.ui.general

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_siteseek.*
import org.jetbrains.anko.startActivityForResult
import java.util.concurrent.TimeUnit

class SiteSeekActivity : BaseActivity() {


    companion object {
        const val KEY_PROVINCE = "province_content"
        const val KEY_CITY = "city_content"
        const val KEY_AREA = "area_content"
        const val KEY_ADDRESS = "address_content"
        const val KEY_LAT = "lat_content"
        const val KEY_LON = "lon_content"
        /**
         * Request code passed by start; the caller matches it in onActivityResult to read the KEY_
         * extras.
         */
        const val SELECTADDRESS: Int = 444
        const val CITY = "msg_city"

        fun start(context: BaseActivity, city: String) {
            context.startActivityForResult<SiteSeekActivity>(SELECTADDRESS, CITY to city)
        }
    }

    val adapter = SiteSeekAdapter()


    override fun getLayoutId(): Int = R.layout.activity_siteseek

    override fun getMultiStateReplaceView(): View? = null

    override fun initData() {

    }

    override fun initView() {
        cancleTv.setOnClickListener {
            finish()
        }
        // skipInitialValue stops a query for the empty field on open, and the 300 ms debounce
        // means typing "abc" quickly sends one query, for "abc" only.
        seekEt.textChanges().skipInitialValue().debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(RxSchedulers.ui)
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                seekSite(it)
            }
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.setOnItemClickListener { _, view, position ->
            val bean = adapter.getItem(position)
            val data = Intent()
            data.putExtra(KEY_PROVINCE, bean.pname)
            // Municipalities are mapped to their urban-district name
            data.putExtra(
                KEY_CITY, when {
                    // seekSite strips the same suffix from the city extra, so a municipality city
                    // returned here and passed back into start is queried by its bare name.
                    bean.cityname.contains("北京") -> "北京城区"
                    bean.cityname.contains("上海") -> "上海城区"
                    bean.cityname.contains("天津") -> "天津城区"
                    bean.cityname.contains("重庆") -> "重庆城区"
                    else -> bean.cityname
                }
            )
            data.putExtra(KEY_AREA, bean.adname)
            data.putExtra(KEY_ADDRESS, bean.address)
            // location holds two comma-separated parts; the first is stored as longitude and the
            // second as latitude.
            data.putExtra(KEY_LON, bean.location.split(",")[0])
            data.putExtra(KEY_LAT, bean.location.split(",")[1])
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }


    override fun getToolbarTitle(): String? = null


    fun seekSite(text: CharSequence) {
        // The city extra has its suffix removed before being sent as the query's city.
        Api.seekSite(city = intent.getStringExtra(CITY).replace("城区",""), keywords = text.toString())
            .flatMap {
                if (it.isSuccessful)
                    // A successful response with no body becomes an empty result, which clears the
                    // list; a failed one becomes an error.
                    Single.just(it.body() ?: SiteBean("0", "", "", arrayListOf(), ""))
                else
                    Single.error(MxHttpException("出错了"))
            }
            .toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                // The empty error handler leaves the previous results on screen when a query
                // fails.
                adapter.setNewInstance(it.pois)
            }, {

            })
    }

}
