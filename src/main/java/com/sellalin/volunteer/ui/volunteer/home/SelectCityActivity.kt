/*
 * Lets the user pick a city, either the one found by location lookup or one from a list built from
 * the bundled province.json asset, and returns it to the launching fragment as an activity result.
 * initData parses the asset, groups cities by the first letter of their pinyin, puts a header row
 * before each group and records each header's list position. initView connects the side index bar
 * to those positions. Location results come through LocationHelper's event stream and update the
 * header view. Tapping a city or the located name ends the activity through postResult.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.ui.volunteer.home.model.CommonCity
import com.sellalin.volunteer.util.GetJsonDataUtil
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.LocationResult
import com.sellalin.volunteer.util.PermissionUtil
import com.sellalin.volunteer.util.SideIndexBar
import com.github.stuxuhai.jpinyin.PinyinFormat
import com.github.stuxuhai.jpinyin.PinyinHelper
import com.google.gson.Gson
import com.quarania.calistar.ui.home.adapter.SelectCityAdapter
import com.quarania.calistar.ui.home.adapter.SelectCityState
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseFragment
import com.mx.draberex.utils.setViewVisible
import com.uber.autodispose.AutoDispose

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_select_city.*

import org.json.JSONArray

class SelectCityActivity : BaseActivity() {
    companion object {
        const val REQ_SELECT_CITY = 123
        const val KEY_SELECT_CITY_NAME = "cityName"
        const val KEY_SELECT_CITY_PORT = "portId"


        /**
         * Launches for result with REQ_SELECT_CITY; the caller reads KEY_SELECT_CITY_NAME and
         * KEY_SELECT_CITY_PORT from the returned intent.
         */
        fun start(context: BaseFragment) {
            context.startActivityForResult(
                Intent(context.requireContext(), SelectCityActivity::class.java),
                REQ_SELECT_CITY
            )
        }
    }

    private var locationCity = ""
    /**
     * Only ever set to an empty string, so tapping the located city returns an empty port id.
     */
    private var locationPortId = ""

    /**
     * Holds the flat row list, the ordered index letters and the letter-to-row map, all filled by
     * initData.
     */
    private val selectCityState = SelectCityState()
    private val mAdapter = SelectCityAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_select_city
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun initView() {
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = mAdapter
        sideBar.setOverlayTextView(tv_index)
        sideBar.setOnIndexChangedListener(object : SideIndexBar.OnIndexTouchedChangedListener {
            override fun onIndexChanged(index: String?, position: Int) {
                val letterPosition = findLetterPosition(index!!)
                // Letters with no entry in indexPosition come back as -1 and cause no scroll.
                if (letterPosition != -1) {
                    // Skip the location header placed above the list
                    linearLayoutManager.scrollToPositionWithOffset(
                        letterPosition + 1, 0
                    )
                }
            }
        })

        mAdapter.setOnItemClickListener { _, view, position ->
            val item = mAdapter.getItem(position)
            // Letter header rows are labels only and return nothing.
            if (item.isHeader) return@setOnItemClickListener
            postResult(item.name, item.portId)
        }

        getLocation()

        initHeader()
    }

    private fun initHeader() {
        val view = layoutInflater.inflate(R.layout.header_location_city, null)
        val tvCity = view.findViewById<TextView>(R.id.tv_location_city)
        val btnLocation = view.findViewById<TextView>(R.id.btn_location)

        tvCity.setOnClickListener {
            // The returned name comes from AppHolder.appCityLocation rather than locationCity, and
            // nothing happens until that value is non-empty.
            if (AppHolder.appCityLocation.isNotEmpty()) {
                postResult(AppHolder.appCityLocation, locationPortId)
            }
        }

        btnLocation.setOnClickListener {
            getLocation()
        }

        // The subscription is bound to scopeProvider through AutoDispose; failed results leave the
        // header text unchanged.
        LocationHelper.locationEvent.toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(Consumer<LocationResult> {
                if (it.success) {
                    tvCity.text = AppHolder.appCityLocation
                    locationCity = it.city ?: ""
                    locationPortId = ""
                }
            })

        // Adding this as the adapter header shifts every list row down by one, which the side bar
        // scroll makes up for.
        mAdapter.setHeaderView(view)

    }

    private fun getLocation() {
        // The location lookup runs only from the permission callback.
        PermissionUtil.requestLocation(this, {
            LocationHelper.getLocation()
        })
    }

    private fun postResult(name: String, portId: String) {
        val intent = Intent()
        intent.putExtra(KEY_SELECT_CITY_NAME, name)
        intent.putExtra(KEY_SELECT_CITY_PORT, portId)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun initData() {
        val json = GetJsonDataUtil().getJson(this, "province.json")//获取assets目录下的json文件数据
        val options = parseData(json)//用Gson 转成实体
        val cities = ArrayList<CommonCity>()
        options.forEach { p ->
            p.cityList.forEach { c ->
                var firstLetter = PinyinHelper.convertToPinyinString(
                    c.name,
                    " ",
                    PinyinFormat.WITHOUT_TONE
                )
                // Only the first character of the pinyin is kept; for example, "bei jing" gives
                // "b".
                firstLetter = firstLetter.substring(0, 1)
                cities.add(CommonCity("", c.name, "", firstLetter))
            }
        }

        // sortedBy is stable, so cities sharing a letter keep their order from the asset.
        val sorted = cities.sortedBy { it.firstLetter }
        sorted.forEachIndexed { index, city ->
            val firstLetter = city.firstLetter
            // Here indexPosition only marks that a letter has been seen, storing the city's index
            // in the sorted list; the next loop overwrites it with the real row index.
            if (selectCityState.indexPosition.containsKey(firstLetter)) {
                selectCityState.items.add(city)
            } else {
                selectCityState.letterItems.add(firstLetter)
                selectCityState.items.add(CommonCity.createHeader(firstLetter))
                selectCityState.items.add(city)
                selectCityState.indexPosition[firstLetter] = index
            }
        }
        // For example, sorted cities [a1, a2, b1] become rows [A, a1, a2, B, b1]; the first pass
        // stored b as 2, and this pass sets a to 0 and b to 3.
        selectCityState.items.forEachIndexed { index, city ->
            if (city.isHeader) {
                selectCityState.indexPosition[city.firstLetter] = index
            }
        }

        mAdapter.setList(selectCityState.items)
        // The side bar is shown only once its letters are ready.
        sideBar.setViewVisible()
        sideBar.setIndexItems(selectCityState.letterItems)

    }


    override fun getToolbarTitle(): String {
        return "选择城市"
    }

    override fun onRelease() {
        super.onRelease()
        LocationHelper.release()
    }

    override fun onDestroy() {
        super.onDestroy()
        LocationHelper.destory()
    }

    private fun findLetterPosition(letter: String): Int {
        // Returns -1 as the sentinel for a letter with no group.
        return selectCityState.indexPosition[letter] ?: -1
    }

    /**
     * Each array element is converted to a JsonBean by Gson. Malformed JSON or an element that
     * fails to convert ends the loop, and only the entries parsed before it are returned, so the
     * list may be empty.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }
}
