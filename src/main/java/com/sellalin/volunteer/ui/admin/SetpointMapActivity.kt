/*
 * Lets the user pick an activity address either by panning a map under a fixed centre marker or
 * from a province/city/district picker, and returns the choice to the calling screen. Each time
 * the camera stops, the marker does a short jump and the map centre is reverse-geocoded. The
 * result fills the province, city and area fields, the address text and the marker's icon. The
 * picker is built from a bundled province.json into three parallel lists and overwrites the same
 * three fields. Tapping save packs these fields plus the current camera target into the result
 * intent and finishes.
 */
package com.sellalin.volunteer.ui.admin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.TranslateAnimation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.ui.volunteer.home.BaseMapActivity
import com.sellalin.volunteer.util.GetJsonDataUtil
import com.sellalin.volunteer.util.LocationResult
import com.google.gson.Gson
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px
import com.mx.draberex.utils.setViewVisible
import kotlinx.android.synthetic.main.activity_setpointmap.*

import org.json.JSONArray

class SetpointMapActivity: BaseMapActivity(), CustomListener,
    GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Marker pinned to a screen pixel position, so it stays in place while the map moves beneath
     * it; created once in updateScreenMarker.
     */
    var screenMarker: Marker? = null

    /**
     * Created in initView; until then every ?. lookup call sends nothing.
     */
    var geocodeSearch: GeocodeSearch? = null

    // 省
    var province: String = ""
    // 市
    var city: String = ""
    // 区县
    var area: String = ""

    /**
     * Rebuilt on every selectAddress call; customLayout's buttons act on whichever instance is
     * current.
     */
    private var pvOptions: OptionsPickerView<Any>? = null

    /**
     * Intent extra keys for the result delivered on save; callers read the values with these keys.
     */
    companion object {

        const val KEY_PROVINCE = "province_content"

        const val KEY_AREA = "area_content"

        const val KEY_CITY = "city_content"

        const val KEY_ADDRESS = "address_content"

        const val KEY_LAT = "lat_content"

        const val KEY_LON = "lon_content"

    }

    override fun getToolbarTitle() = "活动地址"

    override fun getLayoutId() = R.layout.activity_setpointmap

    override fun getMapId() = R.id.map

    override fun getMultiStateReplaceView(): View? = null

    override fun onLocation(locationResult: LocationResult) {
    }

    /**
     * Reverse-geocodes only when the camera stops, not during the drag, so one pan sends one
     * lookup.
     */
    override fun onMapFinish() {

        aMap!!.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {

                // The marker is not moved here because it is fixed by pixels; only its animation
                // and the address refresh run.
                startJumpAnimation()
                val query = RegeocodeQuery(LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude), 200.0f, GeocodeSearch.AMAP)
                geocodeSearch?.getFromLocationAsyn(query)

            }

            override fun onCameraChange(cameraPosition: CameraPosition) {
            }

        })

        // Places the centre marker at the initial camera target; its first call also sends a
        // lookup for that point.
        aMap?.cameraPosition?.target?.let { updateScreenMarker(it) }


    }

    /**
     * Runs for lookups started both from updateScreenMarker and from camera-stop events, and
     * overwrites any province, city or area chosen earlier in the picker.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
        // A failed lookup (a code other than 1000, success, or no address) is ignored.
        if (rCode != 1000 || result?.regeocodeAddress == null) return

        // A fresh view is inflated for each result because the marker icon is a bitmap rendered
        // from it, not a live view.
        val layout = View.inflate(this, R.layout.view_marker_setpoint_infowindow, null)
        val textView = layout.findViewById<TextView>(R.id.infoTextTv)

        province = result?.regeocodeAddress?.province!!
        city = result?.regeocodeAddress?.city!!
        area = result?.regeocodeAddress?.district!!
        pcaTv.text = "${province}${city}${area}"
        // Removes the joined province, city and district prefix, so a formatted address of
        // "A省B市C区D路1号" leaves "D路1号". This only works when the address starts with exactly that
        // text.
        textView.text = result?.regeocodeAddress?.formatAddress?.replace(pcaTv.text.toString(), "")
        addressTv.setText(textView.text.toString())
        // The info-window text is drawn into the marker's own icon rather than shown as a separate
        // info window.
        screenMarker?.setIcon(BitmapDescriptorFactory.fromView(layout))

    }

    override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

    }

    override fun onMapClick(latLng: LatLng?) {

    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        return true
    }

    override fun initData() {

    }

    /**
     * Builds the picker data before anything else, so the lists are full before pcaLayout can be
     * tapped.
     */
    override fun initView() {

        initJsonData(this)

        initToolbar {
            right1 {
                val saveTv = this as TextView
                saveTv.setTextColor(R.color.colorPrimary.color())
                saveTv.text = "保存"
                saveTv.textSize = 16f
                setViewVisible()
                setOnClickListener {
                    val intent = Intent().apply {
                        putExtra(KEY_PROVINCE, province)
                        // For these four city names the saved city becomes "<name>城区" instead of
                        // the geocoder's value; every other city passes through unchanged.
                        putExtra(KEY_CITY, if (city.contains("北京")) "北京城区" else if (city.contains("上海")) "上海城区" else if (city.contains("天津")) "天津城区" else if (city.contains("重庆")) "重庆城区" else city)
                        putExtra(KEY_AREA, area)
                        putExtra(KEY_ADDRESS, addressTv.text.toString())
                        // The coordinates are the camera target turned into strings, not the
                        // marker's stored position.
                        putExtra(KEY_LAT, "${aMap?.cameraPosition?.target?.latitude}")
                        putExtra(KEY_LON, "${aMap?.cameraPosition?.target?.longitude}")
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }

        geocodeSearch = GeocodeSearch(this)
        geocodeSearch?.setOnGeocodeSearchListener(this)

        // A picker choice changes only the text fields; the map and the coordinates saved later
        // are left untouched.
        pcaLayout.setOnClickListener {

            selectAddress()

        }

    }

    // ------------------------------------------------------------ 地址选择 ------------------------------------------------------------

    var options1Items: List<JsonBean> = ArrayList()
    /**
     * Indexed [province][city] and options3Items [province][city][district], in step with
     * options1Items; filled only by initJsonData.
     */
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()

    /**
     * The guards in the listener keep an empty province list from causing an index error. Example:
     * with no data, province, city and area all become "".
     */
    private fun selectAddress() {

        pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, options2, options3, v ->

                    //返回的分别是三个级别的选中位置
                    val tx = (if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else "")+
                            (if (options2Items.size > 0 && options2Items[options1].size > 0) options2Items[options1][options2] else "") +
                            (if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][options2].size > 0) options3Items[options1][options2][options3] else "")
                    // Shows the three chosen names joined with no separator, the same format the
                    // geocoder path writes.
                    pcaTv.text = tx

                    province = (if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else "")
                    city = if (options2Items.size > 0 && options2Items[options1].size > 0) options2Items[options1][options2] else ""
                    area = if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][options2].size > 0) options3Items[options1][options2][options3] else ""


                })
                .setContentTextSize(20)
                .setLineSpacingMultiplier(3F)
                .setDividerColor("#eeeeee".color())
                .setTextColorCenter("#000000".color())//设置选中项文字颜色
                .setTextColorOut("#cccccc".color())//设置没有被选中项文字的颜色
                    .setItemVisibleCount(4)
                    .setLayoutRes(R.layout.pickerview_custom_options, this)
                .build<Any>()

        pvOptions?.setPicker(options1Items, options2Items, options3Items)//三级选择器
        pvOptions?.show()
    }


    /**
     * Called by the picker builder with the custom layout from setLayoutRes.
     */
    override fun customLayout(v: View?) {
        val tvFinish = v?.findViewById<TextView>(R.id.tv_finish)
        val ivCancel = v?.findViewById<TextView>(R.id.iv_cancel)
        val optionspicker = v?.findViewById<LinearLayout>(R.id.optionspicker)
        val topBar = v?.findViewById<RelativeLayout>(R.id.topBar)
        tvFinish?.setOnClickListener(View.OnClickListener {

            // returnData makes the picker report the current wheel positions to the
            // OnOptionsSelectListener built in selectAddress, which updates the fields.
            pvOptions?.returnData()
            pvOptions?.dismiss()

        })

        ivCancel?.setOnClickListener(View.OnClickListener { pvOptions?.dismiss() })
        // Empty listeners make these views clickable, so taps on them are consumed and don't reach
        // the views underneath.
        optionspicker?.setOnClickListener { }
        topBar?.setOnClickListener { }

    }

    /**
     * The geocode lookup and marker creation run only on the first call; later calls just move the
     * existing marker to the point's screen pixels.
     */
    private fun updateScreenMarker(latLng: LatLng) {

        // marker

        if (screenMarker == null) {

            val query = RegeocodeQuery(LatLonPoint(latLng.latitude, latLng.longitude), 200.0f, GeocodeSearch.AMAP)
            geocodeSearch?.getFromLocationAsyn(query)

            aMap!!.addMarker(MarkerOptions()).also {

                screenMarker = it
                screenMarker?.showInfoWindow()

            }

        }

        // Turning the coordinate into a pixel position is what keeps the marker fixed on screen
        // instead of on the map.
        val screenPosition = aMap!!.projection.toScreenLocation(latLng)
        screenMarker!!.setPositionByPixels(screenPosition.x, screenPosition.y)

    }

    /**
     * Does nothing before the marker exists; lifts it along a screen-space path and brings it back
     * to where it started.
     */
    fun startJumpAnimation() {

        val marker = screenMarker

        if (marker != null) {
            //根据屏幕距离计算需要移动的目标点
            val latLng = marker!!.getPosition()
            val screenPosition = aMap!!.projection.toScreenLocation(latLng)
            // The offset is in screen pixels, so the jump height looks the same at any zoom level.
            screenPosition.y -= 150f.px
            // The interpolator gives a fraction of this offset. At 0.25 it is 0.375 and at 0.5 it
            // peaks at 0.5. At 0.75 it is about 0.067 and at 1 it is 0, so the animation ends back
            // on the marker's position.
            val target = aMap!!.projection.fromScreenLocation(screenPosition)
            //使用TranslateAnimation,填写一个需要移动的目标点
            val animation = TranslateAnimation(target)
            animation.setDuration(500)
            // Rises to half the distance at mid-time and falls back, like a jump under gravity.
            animation.setInterpolator { v ->
                if (v <= 0.5f) 0.5f - 2 * (0.5f - v) * (0.5f - v) else 0.5f - Math.sqrt(((v - 0.5f) * (1.5f - v)).toDouble()).toFloat()
            }
            //整个移动所需要的时间
            animation.setDuration(300)
            //设置动画
            marker.setAnimation(animation)
            //开始动画
            marker.startAnimation()
        }
    }

    /**
     * For each province i, options2Items[i] lists its city names and options3Items[i][c] lists the
     * districts of city c. Example: a province with two cities adds a two-name list and a list of
     * two district lists.
     */
    fun initJsonData(context: Context) {//解析数据

        /**
         * 关键逻辑在于循环体
         *
         * */
        val JsonData = GetJsonDataUtil().getJson(context, "province.json")//获取assets目录下的json文件数据
        val jsonBean = parseData(JsonData)//用Gson 转成实体

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean

        // Every province adds exactly one entry to both lists, which keeps all three lists the
        // same length for the picker.
        for (i in jsonBean.indices) {//遍历省份
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三级）

            for (c in 0 until jsonBean[i].cityList!!.size) {//遍历该省份的所有城市
                val cityName = jsonBean[i].cityList!![c].name!!
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表

                city_AreaList.addAll(jsonBean[i].cityList!![c].area!!)
                province_AreaList.add(city_AreaList)//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList)

            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList)
        }
    }

    /**
     * Each array element is re-serialised and mapped to JsonBean on its own. If the text is not a
     * JSON array, an empty list is returned.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            // The exception is only logged; the entries parsed so far are still returned, and this
            // can be an empty list.
            e.printStackTrace()
        }
        return detail
    }

}
