/*
 * A form for publishing an activity. Tapping a row opens one of several inputs: the region picker,
 * site search, the image picker and cropper, the description editor, the time picker or a
 * dictionary picker. Each result is written into the shared reqAddActivity object and into its
 * label. A cropped image goes to PutViewModel together with its request code, and observeImg
 * routes the returned URL back by that code. The submit button checks the fields and calls
 * addActivity, and observePut then shows the success page. initJsonData must fill the region lists
 * before selectAddress runs, and pvOptions and pvTime are shared with customLayout so that the
 * custom picker buttons act on whichever picker is open.
 */
package com.sellalin.volunteer.ui.admin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.event.ActivityAdmin
import com.sellalin.volunteer.model.JsonBean
import com.sellalin.volunteer.ui.admin.model.PutViewModel
import com.sellalin.volunteer.ui.admin.model.ReqAddActivity
import com.sellalin.volunteer.ui.general.SiteSeekActivity
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.GetJsonDataUtil
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.showSuccessPage
import com.google.gson.Gson
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.uber.autodispose.AutoDispose
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Album
import java.io.File
import kotlinx.android.synthetic.main.activity_putactivity.*
import org.json.JSONArray

class PutActivity : BaseActivity(), CustomListener {
    /**
     * Each of these codes does two jobs: it is the request code passed to UCrop, and it is the tag
     * that observeImg uses to decide which picture field and image view receive the URL.
     */
    companion object {
        val MAINIMAGE = 111
        val ACTIVITYIMAGE = 222
        val LOGOIMAGE = 333
    }

    private lateinit var mViewModel: PutViewModel
    private var pvOptions: OptionsPickerView<Any>? = null
    private var pvTime: TimePickerView? = null
    override fun getLayoutId(): Int = R.layout.activity_putactivity

    /**
     * This single request object collects values from every callback until submit. Picker results,
     * site search and image URLs write into it directly, while the plain text inputs are copied in
     * only when the form is submitted.
     */
    private var reqAddActivity = ReqAddActivity()

    override fun getToolbarTitle(): String = "发布活动"
    override fun getMultiStateReplaceView(): View? = null

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(PutViewModel::class.java).apply {
            renderMultiState(this)
            renderDialogState(this)
        }
        initJsonData(this)
        cityLayout.setOnClickListener {
            selectAddress()
        }
        activityAddressLayout.setOnClickListener {
            // city is set only by the selectAddress callback, so site search cannot open until a
            // region has been picked, and it receives that city name.
            if (city.isEmpty()) {
                showToast("请先选择城市")
                return@setOnClickListener
            }
            SiteSeekActivity.start(this, city)
        }
        mainImgLayout.setOnClickListener {
            choiceImage(MAINIMAGE)
        }
        activityImgLayout.setOnClickListener {
            choiceImage(ACTIVITYIMAGE)
        }
        logoImgLayout.setOnClickListener {
            choiceImage(LOGOIMAGE)
        }
        startActivityTimeLayout.setOnClickListener {
            selectTime(startActivityTimeTv)
        }
        endActivityTimeLayout.setOnClickListener {
            selectTime(endActivityTimeTv)
        }
        activityDescLayout.setOnClickListener {
            UpdatePutActivity.start(this, activityDescTv.text.toString())
        }
        activityTypeLayout.setOnClickListener {
            // The dictionary is fetched on every tap. Labels are shown in their returned order,
            // which lets selectPopu turn the chosen position into a type code.
            getDict(DictValue.THREEDAY.type, getScopeProvider()) {
                selectPopu(activityTypeTv, it.map { dictProperty -> dictProperty.dictLabel })
            }
        }
        // The apply-type row gets its click listener only after the dictionary arrives, so earlier
        // taps do nothing. The default is the second label with code "2", which follows the
        // position+1 rule in selectPopu. Reading it[1] needs a list of at least two entries.
        getDict(DictValue.NINEDAY.type, getScopeProvider()) {
            applyTypeLayout.setOnClickListener { _ ->
                selectPopu(applyTypeTv, it.map { dictProperty -> dictProperty.dictLabel })
            }
            applyTypeTv.text = it[1].dictLabel
            reqAddActivity.applyType = "2"
        }

        // This block uses the same pattern as apply type: the sign-type listener is attached only
        // after the dictionary loads, and the default is the second label with code "2".
        getDict(DictValue.TENDAY.type, getScopeProvider()) {
            signTypeLayout.setOnClickListener { _ ->
                selectPopu(signTypeTv, it.map { dictProperty -> dictProperty.dictLabel })
            }
            signTypeTv.text = it[1].dictLabel
            reqAddActivity.signType = "2"
        }

        // Checks run in the order shown, and the first empty value shows its toast and stops
        // submission. Address, time and type fields are checked only as label text, because their
        // request values were already stored by their own callbacks.
        putTv.click(getScopeProvider()) {
            val activityName = activityNameEt.text.toString()
            if (activityName.isEmpty()) {
                showToast("请输入活动标题")
                return@click
            }
            val code = activityCodeEt.text.toString()
            if (code.isEmpty()) {
                showToast("请输入签到码")
                return@click
            }
            val address = addressTv.text.toString()
            if (address.isEmpty()) {
                showToast("请选择活动地址")
                return@click
            }
            val startTime = startActivityTimeTv.text.toString()
            if (startTime.isEmpty()) {
                showToast("请选择开始时间")
                return@click
            }
            val endTime = endActivityTimeTv.text.toString()
            if (endTime.isEmpty()) {
                showToast("请选择结束时间")
                return@click
            }
            val num = activityNumEt.text.toString()
            if (num.isEmpty()) {
                showToast("请输入活动人数")
                return@click
            }
            val desc = activityDescTv.text.toString()
            if (desc.isEmpty()) {
                showToast("请输入活动详情")
                return@click
            }
            val type = activityTypeTv.text.toString()
            if (type.isEmpty()) {
                showToast("请选择活动类型")
                return@click
            }
            val apply = applyTypeTv.text.toString()
            if (apply.isEmpty()) {
                showToast("请选择报名类型")
                return@click
            }
            val sign = signTypeTv.text.toString()
            if (sign.isEmpty()) {
                showToast("请选择签到类型")
                return@click
            }
            val contactName = contactPersonEt.text.toString()
            if (contactName.isEmpty()) {
                showToast("请输入联络人姓名")
                return@click
            }
            val phone = contactPhoneEt.text.toString()
            if (phone.isEmpty()) {
                showToast("请输入联络人手机号")
                return@click
            }
            // Only picture and logo are required; mainPicture is not checked before submitting.
            if (reqAddActivity.picture.isNullOrEmpty()) {
                showToast("请上传活动图片")
                return@click
            }
            if (reqAddActivity.logo.isNullOrEmpty()) {
                showToast("请上传活动logo")
                return@click
            }
            reqAddActivity.activityName = activityName
            reqAddActivity.code = code
            reqAddActivity.contactPerson = contactName
            reqAddActivity.contactPhone = phone
            reqAddActivity.limitNumber = num
            mViewModel.addActivity(reqAddActivity)
        }
    }

    override fun initData() {
        // Each emitted item carries a code and a URL. The code picks the request field and the
        // view to load. The subscription is bound by AutoDispose to this screen's scope, and a
        // code outside these three is ignored.
        mViewModel.observeImg().toMain().`as`(AutoDispose.autoDisposable(getScopeProvider())).subscribe {
            when (it.code) {
                MAINIMAGE -> {
                    reqAddActivity.mainPicture = it.url
                    Glide.with(this)
                        .load(it.url)
                        .error(R.drawable.img_placeholder_square)
                        .placeholder(R.drawable.img_placeholder_square)
                        .into(mainImgIv)
                }
                ACTIVITYIMAGE -> {
                    reqAddActivity.picture = it.url
                    Glide.with(this)
                        .load(it.url)
                        .error(R.drawable.img_placeholder_square)
                        .placeholder(R.drawable.img_placeholder_square)
                        .into(activityImgIv)
                }
                LOGOIMAGE -> {
                    reqAddActivity.logo = it.url
                    Glide.with(this)
                        .load(it.url)
                        .error(R.drawable.img_placeholder_square)
                        .placeholder(R.drawable.img_placeholder_square)
                        .into(logoImgIv)
                }
            }
        }


        // A successful publish posts an ActivityAdmin event on the global bus. Both closing the
        // success page and pressing its button finish this screen.
        mViewModel.observePut().toMain().`as`(AutoDispose.autoDisposable(getScopeProvider())).subscribe {
            MxGlobal.bus.post(ActivityAdmin())
            showSuccessPage(content = "发布成功，等待审核", closeEvent = {
                finish()
            }, rightStr = "返回", rightEvent = {
                finish()
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // These request codes arrive from startCrop, because UCrop is started with the same
            // code that choiceImage received.
            MAINIMAGE, ACTIVITYIMAGE, LOGOIMAGE -> {
                if (resultCode == UCrop.RESULT_ERROR) {
                    ToastUtils.showShort("裁剪失败")
                    return
                }
                // On RESULT_OK the intent is assumed to be non-null. The cropped URI is turned
                // into a File and handed to the view model with its code, and the URL comes back
                // later through observeImg.
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = UCrop.getOutput(data!!)
                    resultUri?.let {
                        val file = UriUtils.uri2File(it)
                        mViewModel.updateImg(file, requestCode)
                    }
                }
            }
            // Each extra is force-unwrapped, so a missing key throws. The label shows the four
            // parts joined with no separator; for example, province "A", city "B", area "C" and
            // address "D" display as "ABCD".
            SiteSeekActivity.SELECTADDRESS -> {
                if (resultCode == Activity.RESULT_OK) {
                    val province = data?.getStringExtra("province_content")!!
                    val city = data?.getStringExtra("city_content")!!
                    val area = data?.getStringExtra("area_content")!!
                    val address = data?.getStringExtra("address_content")!!
                    val lat = data?.getStringExtra("lat_content")!!
                    val lon = data?.getStringExtra("lon_content")!!
                    reqAddActivity.province = province
                    reqAddActivity.city = city
                    reqAddActivity.district = area
                    reqAddActivity.activitySite = address
                    reqAddActivity.latitude = lat
                    reqAddActivity.longitude = lon
                    addressTv.text = "$province$city$area$address"
                }
            }
            // A null intent or a missing activity_content extra leaves the description unchanged.
            UpdatePutActivity.REQ_UPDATE_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getStringExtra("activity_content")?.let {
                        activityDescTv.text = it
                        reqAddActivity.activityDesc = it
                    }
                }
            }
        }
    }

    /**
     * Only one image can be chosen, and the camera is allowed. The size and GIF filters from
     * buildSizeFilter and buildGifFilter limit what can be picked. The first result's path becomes
     * a file URI, and the same code is passed on so the crop result can be routed.
     */
    private fun choiceImage(code: Int) {
        Album.image(this)
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult {
                it.getOrNull(0)?.run {
                    val sourceUri: Uri = Uri.fromFile(File(path))
                    startCrop(sourceUri, code)
                }
            }
            .start()
    }

    /**
     * The crop is fixed to a 1:1 ratio, with its output written to the destination URI from
     * CropUtil and its settings taken from CropUtil's default options. The result returns to
     * onActivityResult under the given request code.
     */
    private fun startCrop(sourceUri: Uri, code: Int) {
        UCrop.of(sourceUri, CropUtil.getDestUri(this))
            .withAspectRatio(1f, 1f)
            .withOptions(CropUtil.getDefaultOption(this))
            .start(this, code)

    }

    /**
     * The picker shows all six fields, from year to second. The formatted text becomes both the
     * label and the request value, and the view id decides whether it is stored as startTime or
     * endTime. Passing this to setLayoutRes makes customLayout wire the buttons.
     */
    private fun selectTime(textView: TextView) {
        TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
            textView.text = DateUtil.getDateText(date, DateUtil.YMDHMS_BREAK)
            when (textView.id) {
                R.id.startActivityTimeTv -> {
                    reqAddActivity.startTime = textView.text.toString()
                }
                R.id.endActivityTimeTv -> {
                    reqAddActivity.endTime = textView.text.toString()
                }
            }
        }).setContentTextSize(20)
            .setLineSpacingMultiplier(3f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .setLayoutRes(R.layout.pickerview_custom_time, this)
            .build().also {
                // The time picker is kept so the shared custom layout buttons can confirm or
                // dismiss it; an options picker left before is dropped so confirm cannot apply it.
                pvTime = it
                pvOptions = null
            }.show()
    }

    /**
     * The stored code is the 1-based position of the chosen label; for example, picking the third
     * label (options1 = 2) stores "3". The view id picks the request field, and a view outside the
     * three ids only gets its text changed.
     */
    fun selectPopu(textView: TextView, data: List<String>) {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            textView.text = data[options1]
            when (textView.id) {
                R.id.activityTypeTv -> {
                    reqAddActivity.activityType = (options1 + 1).toString()
                }
                R.id.applyTypeTv -> {
                    reqAddActivity.applyType = (options1 + 1).toString()
                }
                R.id.signTypeTv -> {
                    reqAddActivity.signType = (options1 + 1).toString()
                }
            }
        })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
            .also {
                pvOptions = it
                pvTime = null
            }
            .apply {
                setPicker(data)
            }.show()
    }

    /**
     * These values are set by selectAddress. Within this class only city is read, by the
     * site-search check.
     */
    var province = ""
    var city = ""
    var area = ""

    /**
     * The picker is fed with the three parallel lists built by initJsonData and uses the same
     * custom layout as the other pickers, which is why pvOptions is recorded and pvTime cleared.
     */
    private fun selectAddress() {
        OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx1 = if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else ""

            // The city level falls back to "" when the chosen province has no cities.
            val tx2 =
                if (options2Items.size > 0 && options2Items[options1].size > 0) options2Items[options1][option2] else ""

            // The area level falls back to "" when the chosen city has no areas.
            val tx3 =
                if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][option2].size > 0) options3Items[options1][option2][options3] else ""
            val tx = tx1 + tx2 + tx3
            // Picking a different region clears the site label, because the site found earlier
            // belonged to the old city. For example, going from "PC1D1" to "PC2D2" empties
            // addressTv, while picking the same region again keeps it.
            if (tx != cityTv.text) {
                addressTv.text = ""
            }
            cityTv.text = tx
            province = tx1
            city = tx2
            area = tx3
        })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
            .apply {
                pvOptions = this
                pvTime = null
                setPicker(options1Items, options2Items, options3Items)
                show()
            }
    }

    //自定义布局数据监听
    override fun customLayout(v: View?) {
        // This layout is shared by the time and options pickers. Both references are called, and a
        // null one is skipped; opening one picker drops the other.
        val tvSubmit = v?.findViewById<TextView>(R.id.tv_finish)
        val ivCancel = v?.findViewById<TextView>(R.id.iv_cancel)
        val llOptions = v?.findViewById<LinearLayout>(R.id.optionspicker)
        val rlTopBar = v?.findViewById<RelativeLayout>(R.id.topBar)
        // returnData sends the current selection to the listener of whichever picker is still
        // referenced, which then fills the label and the request.
        tvSubmit?.setOnClickListener {
            pvOptions?.returnData()
            pvOptions?.dismiss()
            pvTime?.returnData()
            pvTime?.dismiss()
        }
        ivCancel?.setOnClickListener {
            pvOptions?.dismiss()
            pvTime?.dismiss()
        }
        // Setting click listeners makes these areas clickable, so taps on them are consumed here
        // rather than passed to the views beneath.
        llOptions?.setOnClickListener {

        }
        rlTopBar?.setOnClickListener {

        }
    }

    /**
     * These are parallel lists: provinces, then city names indexed [province][city], then area
     * names indexed [province][city][area]. Positions line up so that picker indexes can be used
     * across all three levels.
     */
    var options1Items: List<JsonBean> = ArrayList()
    val options2Items = ArrayList<ArrayList<String>>()
    val options3Items = ArrayList<ArrayList<ArrayList<String>>>()
    /**
     * Each call appends to options2Items and options3Items without clearing them, so the method
     * relies on being called once, as initView does. A null cityList, city name or area list
     * throws because of the forced non-null operator.
     */
    fun initJsonData(context: Context) {//解析数据
        val jsonData = GetJsonDataUtil().getJson(context, "province.json")
        val jsonBean = parseData(jsonData)//用Gson 转成实体
        options1Items = jsonBean
        //遍历省份
        for (i in options1Items.indices) {
            val cityList = ArrayList<String>()//该省的城市列表（第二级）
            val province_AreaList = ArrayList<ArrayList<String>>()//该省的所有地区列表（第三极）
            //遍历该省份的所有城市
            for (c in 0..jsonBean[i].cityList?.size!! - 1) {
                val cityName = jsonBean[i].cityList?.get(c)?.name!!
                cityList.add(cityName)//添加城市
                val city_AreaList = ArrayList<String>()//该城市的所有地区列表
                city_AreaList.addAll(jsonBean[i].cityList?.get(c)?.area!!)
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
     * Any exception is printed and parsing stops there, returning the entries read so far. Text
     * that is not a JSON array gives an empty list, and an element that is not an object ends
     * parsing at that point.
     */
    private fun parseData(result: String): ArrayList<JsonBean> {//Gson 解析
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0..data.length() - 1) {
                val entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detail
    }
}
