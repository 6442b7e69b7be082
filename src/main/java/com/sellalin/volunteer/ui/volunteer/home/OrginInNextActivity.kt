/*
 * Runs an organization sign-up form and submits it through OrginInViewModel. Logo and certificate
 * images go from the album picker to a uCrop crop and then to an upload, and the upload's result
 * stream stores the returned URL in logo or certUrl. Dropdown fields share one options picker fed
 * by dictionary lists. Region and detailed address come from a three-level picker and from
 * SiteSeekActivity results. Submit checks every field, maps picked labels back to dictionary
 * values and calls organizationAdd, and the success stream subscribed in initData then shows a
 * success page.
 */
package com.sellalin.volunteer.ui.volunteer.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.model.DictBean
import com.sellalin.volunteer.ui.general.SiteSeekActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import com.sellalin.volunteer.ui.volunteer.home.model.OrginInViewModel
import com.sellalin.volunteer.ui.volunteer.home.model.ReqOrginIn
import com.sellalin.volunteer.util.getDict
import com.sellalin.volunteer.util.showSuccessPage
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Album
import kotlinx.android.synthetic.main.activity_orgininnext.*
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Implements CustomListener so that it can pass itself to setLayoutRes, which lets it wire the
 * buttons inside the custom picker layout.
 */
class OrginInNextActivity : BaseActivity(), CustomListener {
    private lateinit var mViewModel: OrginInViewModel
    /**
     * Holds the only picker. Each call to selectPopu or selectAddress replaces it, so the buttons
     * wired in customLayout always act on the picker built most recently.
     */
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Starts empty and is filled later by the getDict callback. Until then the picker has no rows
     * and submit maps this field to an empty value.
     */
    private var listRegister_state: List<DictBean> = emptyList()
    private var listOrg_type: List<DictBean> = emptyList()
    /**
     * selectAddress sets province, city and district, and a SiteSeekActivity result sets them
     * again, so whichever ran last supplies the values sent on submit.
     */
    private var province: String = ""
    private var city: String = ""
    private var district: String = ""
    private var address: String = ""
    /**
     * These two stay empty until the upload result stream delivers a URL, and submit checks them
     * before any text field.
     */
    private var logo: String = ""
    private var certUrl: String = ""
    private var lat: String = ""
    private var lon: String = ""

    /**
     * The picker library calls this with its inflated custom layout. The view can be null, so
     * every lookup and listener is null-safe. returnData must come before dismiss because it fires
     * the OnOptionsSelectListener that writes the picked value.
     */
    override fun customLayout(v: View?) {
        val submitBtn = v?.findViewById<TextView>(R.id.tv_finish)
        val cancelBtn = v?.findViewById<TextView>(R.id.iv_cancel)
        val ll_content = v?.findViewById<LinearLayout>(R.id.optionspicker)
        val topBar = v?.findViewById<RelativeLayout>(R.id.topBar)
        //确定
        submitBtn?.setOnClickListener {
            //确定数据保存
            pvOptions?.returnData()
            //关闭视图
            pvOptions?.dismiss()
        }
        //取消
        cancelBtn?.setOnClickListener {
            //dialog消失
            pvOptions?.dismiss()
        }
        ll_content?.setOnClickListener {
            //拦截点击，不做处理
        }
        topBar?.setOnClickListener {
            //拦截点击，不做处理
        }
    }

    /**
     * These request codes are also passed to updateImg, and the upload result returns them as its
     * code: BUSINESSIMAGE sets certUrl and LOGOIMAGE sets logo.
     */
    companion object {
        val BUSINESSIMAGE: Int = 111
        val LOGOIMAGE: Int = 333
    }

    override fun initView() {
        // The view model must be assigned here before initData subscribes to it. initJsonData
        // loads the region lists that selectAddress reads.
        mViewModel = ViewModelProvider(this).get(OrginInViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)
        mViewModel.initJsonData(this)
        // Both dictionary fetches run asynchronously under scopeProvider, and each callback
        // replaces its whole list.
        getDict(
            DictValue.EIGHTAYS.type,
            scopeProvider
        ) { t ->
            listRegister_state = t
        }
        getDict(DictValue.TWODAY.type, scopeProvider) { t -> listOrg_type = t }
        // Checks the fields in a fixed order. The first empty one shows its toast and stops the
        // submit. Only emptiness is checked, never format.
        submitTv.setOnClickListener {
            if (logo.isEmpty()) {
                showToast("请上传logo")
                return@setOnClickListener
            }
            if (certUrl.isEmpty()) {
                showToast("请上传组织登记证书/营业执照")
                return@setOnClickListener
            }
            val orginNmae = orginNmaeEt.text.toString()
            if (orginNmae.isEmpty()) {
                showToast("请输入你的组织名称")
                return@setOnClickListener
            }
            val registerState = registerStateTv.text.toString()
            if (registerState.isEmpty()) {
                showToast("请选择登记状态")
                return@setOnClickListener
            }
            val orginType = orginTypeTv.text.toString()
            if (orginType.isEmpty()) {
                showToast("请选择组织类型")
                return@setOnClickListener
            }
            val allowAudit = allowAuditTv.text.toString()
            if (allowAudit.isEmpty()) {
                showToast("请选择是否需要审核组织")
                return@setOnClickListener
            }
            val name = nameET.text.toString()
            if (name.isEmpty()) {
                showToast("请输入你的姓名")
                return@setOnClickListener
            }
            val idCardStr = idCardEt.text.toString()
            if (idCardStr.isEmpty()) {
                showToast("请输入你的身份证号码")
                return@setOnClickListener
            }

            val phoneStr = phoneEt.text.toString()
            if (phoneStr.isEmpty()) {
                showToast("请输入你的手机号码")
                return@setOnClickListener
            }
            val emailStr = emailEt.text.toString()
            if (emailStr.isEmpty()) {
                showToast("请输入你的邮箱")
                return@setOnClickListener
            }
            // addressTv holds the region chosen in selectAddress, while addressDetailTv holds the
            // SiteSeekActivity result, so both steps must have run.
            val addressStr = addressTv.text.toString()
            if (addressStr.isEmpty()) {
                showToast("请选择所在省份")
                return@setOnClickListener
            }

            val addressDetailStr = addressDetailTv.text.toString()
            if (addressDetailStr.isEmpty()) {
                showToast("请选择详细地址")
                return@setOnClickListener
            }
            val orginIntroduce = orginIntroduceTv.text.toString()
            if (orginIntroduce.isEmpty()) {
                showToast("请输入组织介绍")
                return@setOnClickListener
            }
            val causeStr = causeTv.text.toString()
            if (causeStr.isEmpty()) {
                showToast("请输入申请原因")
                return@setOnClickListener
            }
            // Reverse-maps each shown label to its dictionary value. If no label matches, an empty
            // string is sent. If several entries match, the last one wins because forEach keeps
            // scanning.
            var registerStateVal = ""
            var orginTypeVal = ""
            listOrg_type.forEach {
                if (it.dictLabel == orginTypeTv.text) {
                    orginTypeVal = it.dictValue
                }
            }
            listRegister_state.forEach {
                if (it.dictLabel == registerStateTv.text) {
                    registerStateVal = it.dictValue
                }
            }


            // The location fields come from the activity's fields, not from the text views.
            // orgLocation uses address, which only a SiteSeekActivity result sets. The audit
            // choice "是" becomes "1" and "否" becomes "0".
            mViewModel.organizationAdd(
                ReqOrginIn(
                    city = city,
                    contactIdcard = idCardStr,
                    contactPerson = name,
                    contactPhone = phoneStr,
                    district = district,
                    email = emailStr,
                    latitude = lat,
                    orgLocation = address,
                    orgLogo = logo,
                    certUrl = certUrl,
                    longitude = lon,
                    orgDesc = orginIntroduce,
                    orgName = orginNmae,
                    orgType = orginTypeVal,
                    province = province,
                    reason = causeStr,
                    registrationStatus = registerStateVal,
                    allowAudit = allowAudit.replace(
                        "是",
                        "1"
                    ).replace("否", "0")
                )
            )


        }
        // Each dropdown shows only the labels. The values are looked up again on submit.
        registerStateTv.setOnClickListener {
            selectPopu(registerStateTv, listRegister_state.map { it.dictLabel })
        }
        orginTypeTv.setOnClickListener {
            selectPopu(orginTypeTv, listOrg_type.map { it.dictLabel })
        }
        allowAuditTv.setOnClickListener {
            selectPopu(allowAuditTv, listOf("是", "否"))
        }
        addressTv.setOnClickListener {
            selectAddress()
        }
        addressDetailTv.setOnClickListener {
            // The site search is scoped to a city, so a region must be picked first, either by
            // selectAddress or by an earlier search result.
            if (city.isEmpty()) {
                showToast("请先选择区域")
                return@setOnClickListener
            } else {
                SiteSeekActivity.start(this, city)
            }
        }
        // Passes the current text so the editor opens with it. The edited text returns through
        // onActivityResult under REQ_UPDATE_ORG.
        orginIntroduceTv.setOnClickListener {
            UpdateOrgIntroduceActivity.start(this, orginIntroduceTv.text.toString())
        }
        causeTv.setOnClickListener {
            UpdateCauseActivity.start(this, causeTv.text.toString())
        }
        // The request code travels through the crop result and the upload, and it decides which
        // image slot gets filled.
        logoIv.setOnClickListener {
            choiceImage(
                LOGOIMAGE
            )
        }
        businessIv.setOnClickListener {
            choiceImage(
                BUSINESSIMAGE
            )
        }
    }

    /**
     * Both streams are moved to the main thread and disposed with scopeProvider, so they stop
     * delivering once that scope ends.
     */
    override fun initData() {
        mViewModel.observeOrgin()
            .toMain()
            .`as`(AutoDispose.autoDisposable<Any>(scopeProvider))
            .subscribe {
                // Both buttons finish this screen, but only the close action also opens
                // MainVolunteerActivity.
                showSuccessPage(
                    content = "申请成功，等待审核",
                    rightStr = "返回首页",
                    rightEvent = { finish() },
                    closeEvent = {
                        finish()
                        startActivity<MainVolunteerActivity>()
                    }
                )


            }
        mViewModel.observeImg()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Any result code other than the two image codes is ignored, and no field or image
                // changes.
                if (it.code == BUSINESSIMAGE) {
                    certUrl = it.url
                    Glide.with(this)
                            .load(it.url)
                            .error(R.drawable.img_placeholder_square)
                            .placeholder(R.drawable.img_placeholder_square)
                            .into(businessIv)
                } else if (it.code == LOGOIMAGE) {
                    logo = it.url
                    Glide.with(this)
                            .load(it.url)
                            .error(R.drawable.img_placeholder_square)
                            .placeholder(R.drawable.img_placeholder_square)
                            .into(logoIv)
                }
            }

    }

    /**
     * Dispatches on the request code. Text editors and the site search act only on RESULT_OK, and
     * other result codes leave the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == UpdateOrgIntroduceActivity.REQ_UPDATE_ORG) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val orgintroduce = data.getStringExtra(UpdateOrgIntroduceActivity.KEY_ORG)
                    if (orgintroduce != null) {
                        orginIntroduceTv.text = orgintroduce
                    }
                }
            }
        } else if (requestCode == UpdateCauseActivity.REQ_UPDATE_CAUSE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val cause = data.getStringExtra(UpdateCauseActivity.KEY_CAUSE)
                    if (cause != null) {
                        causeTv.text = cause
                    }
                }
            }
        } else if (requestCode == BUSINESSIMAGE || requestCode == LOGOIMAGE) {
            // A crop error shows a toast. A cancelled crop matches neither branch and does
            // nothing.
            if (resultCode == UCrop.RESULT_ERROR) {
                //裁剪失败不用处理
                ToastUtils.showShort("裁剪失败")
            } else if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK this relies on uCrop returning an intent that carries the output
                // URI.
                val uri = UCrop.getOutput(data!!)
                uri?.let {
                    val file = UriUtils.uri2File(it)
                    // Converts the cropped URI to a file and uploads it tagged with requestCode,
                    // which later routes the URL to logo or certUrl.
                    mViewModel.updateImg(file, requestCode)
                }
            }
        } else if (requestCode == SiteSeekActivity.SELECTADDRESS && resultCode == Activity.RESULT_OK) {
            val province_content = data?.getStringExtra(SiteSeekActivity.KEY_PROVINCE)
            val city_content = data?.getStringExtra(SiteSeekActivity.KEY_CITY)
            val area_content = data?.getStringExtra(SiteSeekActivity.KEY_AREA)
            val address_content = data?.getStringExtra(SiteSeekActivity.KEY_ADDRESS)
            val lat_content = data?.getStringExtra(SiteSeekActivity.KEY_LAT)
            val lon_content = data?.getStringExtra(SiteSeekActivity.KEY_LON)
            province = province_content.toString()
            city = city_content.toString()
            district = area_content.toString()
            address = address_content.toString()
            lat = lat_content.toString()
            lon = lon_content.toString()
            addressDetailTv.text = province_content + city_content + area_content + address_content
        }
    }

    /**
     * Opens a single-choice album with the camera enabled, filtered by size and MIME type. The
     * first result is sent to the crop step with the same request code, and an empty result does
     * nothing.
     */
    private fun choiceImage(requestCode: Int) {
        Album.image(this)
                .singleChoice()
                .camera(true)
                .columnCount(2) // Set column count.
                .filterSize(buildSizeFilter())
                .filterMimeType(buildGifFilter())
                .onResult {
                    /**
                     * 结果回调
                     */
                    val result = it.getOrNull(0)
                    result?.let {
                        val file = Uri.fromFile(File(result.path))
                        startCrop(file, requestCode)
                    }
                }
                .start()
    }


    /**
     * Crops into the location from CropUtil.getDestUri, and the result comes back through
     * onActivityResult under requestCode.
     */
    private fun startCrop(uri: Uri, requestCode: Int) {
        UCrop.of(uri, CropUtil.getDestUri(this))
                .withOptions(CropUtil.getDefaultOption(this))
                .start(this, requestCode)
    }

    override fun getToolbarTitle(): String {
        return "组织入驻"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_orgininnext
    }

    override fun getMultiStateReplaceView(): View? {
        return null
    }

    /**
     * Builds a fresh picker over the given list. The chosen row is written into the tapped text
     * view, so the view's text is the selection that submit reads.
     */
    private fun selectPopu(selectTextview: TextView, list: List<String>) {
        //条件选择器
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            // An empty list (its dictionary not come yet) has no row at the index reported.
            selectTextview.text = list.getOrNull(options1) ?: return@OnOptionsSelectListener
            when (selectTextview.id) {
                R.id.registerStateTv -> {
                }
            }
        }).setContentTextSize(20)
                .setLineSpacingMultiplier(3f)//设置两横线之间的间隔倍数
                .setDividerColor("#eeeeee".color())
                .setTextColorCenter("#000000".color()) //设置选中项的颜色
                .setTextColorOut("#cccccc".color())
                .setItemVisibleCount(4)//设置每页显示的Item数量
                .setLayoutRes(R.layout.pickerview_custom_options, this)
                .build()
        pvOptions?.setPicker(list)//条件选择器
        pvOptions?.show()
    }

    /**
     * Reads the region lists that initJsonData filled. Picked indices (i, j, k) give province
     * options1Items[i].pickerViewText, city options2Items[i][j] and district
     * options3Items[i][j][k]. For example, indices 0, 1, 2 read options1Items[0],
     * options2Items[0][1] and options3Items[0][1][2].
     */
    private fun selectAddress() {


        val options1Items = mViewModel.options1Items
        val options2Items = mViewModel.options2Items
        val options3Items = mViewModel.options3Items
        //条件选择器
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, option3, v ->
            //返回的分别是三个级别的选中位置
            var province = if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else ""
            // Falls back to an empty string when no city list exists for the chosen province.
            var city = if ((options2Items.size > 0
                            && options2Items[options1].size > 0)
            ) options2Items[options1][options2]
            else ""

            // Falls back to an empty district when the chosen city has no district list.
            var address = if (options2Items.size > 0
                    && options3Items[options1].size > 0
                    && options3Items[options1][options2].size > 0) {
                options3Items[options1][options2][option3]
            } else {
                ""
            }

            // Joins the parts with no separators, so an empty level simply drops out of the shown
            // text.
            val addressFull = province + city + address

            // Uses this. because local variables shadow the fields. The local named address goes
            // into district, and the address field is left unchanged.
            this.province = province
            this.city = city
            this.district = address

            addressTv.text = addressFull
        }).setContentTextSize(20)
                .setLineSpacingMultiplier(3f)//设置两横线之间的间隔倍数
                .setDividerColor("#eeeeee".color())
                .setTextColorCenter("#000000".color()) //设置选中项的颜色
                .setTextColorOut("#cccccc".color())
                .setItemVisibleCount(4)//设置每页显示的Item数量
                .setLayoutRes(R.layout.pickerview_custom_options, this)
                .build()
        // Passes all three levels so that the second and third columns follow the row chosen in
        // the column before them.
        pvOptions?.setPicker(options1Items, options2Items, options3Items)//三级选择器
        pvOptions?.show()
    }


}
