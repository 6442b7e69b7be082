/*
 * A screen for editing an organization's profile: it loads the existing record through
 * EditOrginViewModel, fills the form, and lets the user change images, dictionary-backed choices,
 * region, address and description before validating and submitting. All form state lives in the
 * mutable reqEditOrg, which is replaced when the org info arrives, patched by pickers, activity
 * results and upload results, and filled from the text fields just before put. Images flow through
 * choiceImage, then startCrop, then onActivityResult, then updateImg, and observeImg routes each
 * uploaded URL back by its request code. Both pickers share pvOptions, whose buttons customLayout
 * wires up.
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
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.admin.model.EditOrginViewModel
import com.sellalin.volunteer.ui.admin.model.ReqEditOrg
import com.sellalin.volunteer.ui.general.SiteSeekActivity
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.uber.autodispose.AutoDispose
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import java.io.File
import kotlinx.android.synthetic.main.activity_editorgin.*
import org.jetbrains.anko.startActivity

class EditOrginActivity : BaseActivity(),CustomListener {

    /**
     * The picker most recently built by selectPopu or selectAddress; customLayout's finish and
     * cancel buttons act on whatever this holds, so each new picker is assigned here before show.
     */
    private var pvOptions: OptionsPickerView<Any>?=null
    /**
     * Request body for put. It is replaced wholesale when observeOrgInfo emits, so any choice made
     * before that result arrives is overwritten.
     */
    var reqEditOrg = ReqEditOrg()

    private lateinit var mViewModel: EditOrginViewModel

    companion object {
        /**
         * These request codes travel through the whole image flow: passed to UCrop, returned in
         * onActivityResult, handed to updateImg, and matched against it.code in observeImg to
         * choose the field and ImageView.
         */
        private val MAINIMAGE = 111//主图
        private val LOGOIMAGE = 333//logo
        /**
         * The "id" extra is read twice: once to load the record in initView and again to set orgId
         * on commit.
         */
        fun start(context: Context, id:String) {
            context.startActivity<EditOrginActivity>("id" to id )
        }
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(EditOrginViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)

        // Runs before any click handler is set, so the region lists that selectAddress reads from
        // mViewModel are requested before the region picker can be opened.
        mViewModel.initJsonData(this)
        val id = intent.getStringExtra("id")
        mViewModel.getOrgInfo(id)

        logoIv.setOnClickListener {
            choiceImage(LOGOIMAGE)
        }
        mainPictureIv.setOnClickListener {
            choiceImage(MAINIMAGE)
        }

        registrationStatusTv.setOnClickListener {
            // The dictionary is fetched on every tap and only its labels are shown; the listener
            // in selectPopu stores a value derived from the picked index, not the entry's
            // dictValue.
            getDict(DictValue.EIGHTAYS.type, scopeProvider){
                selectPopu(registrationStatusTv, it.map { it.dictLabel })
            }
        }

        orgTypeTv.setOnClickListener {
            getDict(DictValue.TWODAY.type, scopeProvider){
                selectPopu(orgTypeTv, it.map { it.dictLabel })
            }
        }

        regionTv.setOnClickListener {
            selectAddress()
        }

        orgDescTv.setOnClickListener {
            UpdateIntroduceActivity.start(this, orgDescTv.text.toString())
        }

        allowAuditTv.setOnClickListener {
            // The first entry maps to allowAudit "1" and the second to "0" in selectPopu.
            selectPopu(allowAuditTv, listOf("是","否"))
        }

        addressEt.setOnClickListener {
            // SiteSeekActivity needs a city, which comes from the region picker, the loaded
            // record, or an earlier address result.
            if (reqEditOrg.city.isNullOrEmpty()){
                showToast("请选择城市")
                return@setOnClickListener
            }
            SiteSeekActivity.start(this, reqEditOrg.city)
        }

        // Checks run in order and the first failure shows a toast and stops. Images, status, type,
        // region and description are read from reqEditOrg rather than the views, and the text
        // fields are copied in only after every check passes.
        btn_commit.setOnClickListener {
            if (reqEditOrg.orgLogo.isEmpty()){
                showToast("请选择组织logo")
                return@setOnClickListener
            }

            if (reqEditOrg.mainPicture.isEmpty()){
                showToast("请选择组织主图")
                return@setOnClickListener
            }

            val orgName = nameEt.text.toString()
            if (orgName.isEmpty()){
                showToast("请输入组织名称")
                return@setOnClickListener
            }
            if (reqEditOrg.registrationStatus.isEmpty()){
                showToast("请选择登记状态")
                return@setOnClickListener
            }
            if (reqEditOrg.orgType.isEmpty()){
                showToast("请选择组织类型")
                return@setOnClickListener
            }
            val contactPeople = contactPeopleEt.text.toString()
            if (contactPeople.isEmpty()){
                showToast("请输入联系人")
                return@setOnClickListener
            }
            val contactIdcard = contactIdcardEt.text.toString()
            if (contactIdcard.isEmpty()){
                showToast("请输入联系人身份证号")
                return@setOnClickListener
            }
            val contactPhone = contactPhoneEt.text.toString()
            if (contactPhone.isEmpty()){
                showToast("请输入联系人手机号")
                return@setOnClickListener
            }
            val email = emailEt.text.toString()
            if (email.isEmpty()){
                showToast("请输入联系人邮箱")
                return@setOnClickListener
            }
            // All three region parts are required; selectAddress can store "" for a level whose
            // list is empty, which stops the submit here.
            if (reqEditOrg.province.isEmpty() || reqEditOrg.city.isEmpty() || reqEditOrg.district.isEmpty()){
                showToast("请选择所在地区")
                return@setOnClickListener
            }
            val orgLocation = addressEt.text.toString()
            if (orgLocation.isEmpty()){
                showToast("请输入详细地址")
                return@setOnClickListener
            }
            if (reqEditOrg.orgDesc.isEmpty()){
                showToast("请输入组织介绍")
                return@setOnClickListener
            }

            reqEditOrg.orgName = orgName
            reqEditOrg.contactPeople = contactPeople
            reqEditOrg.contactIdcard = contactIdcard
            reqEditOrg.contactPhone = contactPhone
            reqEditOrg.email = email
            reqEditOrg.orgLocation = orgLocation
            reqEditOrg.orgId = intent.getStringExtra("id")

            // On success observePut shows a toast and closes the screen.
            mViewModel.put(reqEditOrg)
        }


    }

    override fun initData() {
        mViewModel.observeImg()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // Codes other than the two image codes are ignored.
                when(it.code){
                    MAINIMAGE ->{
                        reqEditOrg.mainPicture = it.url
                        Glide.with(this).load(it.url).error(R.drawable.img_placeholder_square).placeholder(R.drawable.img_placeholder_square).into(mainPictureIv)
                    }
                    LOGOIMAGE ->{
                        reqEditOrg.orgLogo = it.url
                        Glide.with(this).load(it.url).error(R.drawable.img_placeholder_square).placeholder(R.drawable.img_placeholder_square).into(logoIv)
                    }
                }
            }

        mViewModel.observePut()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                showToast("提交成功")
                finish()
            }

        mViewModel.observeOrgInfo()
            .toMain()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // The received object becomes the new form state, so later edits patch this
                // instance.
                reqEditOrg = it

                Glide.with(this).load(reqEditOrg.orgLogo).into(logoIv)
                Glide.with(this).load(reqEditOrg.mainPicture).into(mainPictureIv)
                nameEt.setText(reqEditOrg.orgName)

                // Labels are resolved asynchronously by matching dictValue; if nothing matches,
                // the view keeps its current text.
                getDict(DictValue.EIGHTAYS.type, scopeProvider){
                    it.forEach {
                        if (it.dictValue == reqEditOrg.registrationStatus){
                            registrationStatusTv.setText(it.dictLabel)
                        }
                    }
                }

                getDict(DictValue.TWODAY.type, scopeProvider){
                    it.forEach {
                        if (it.dictValue == reqEditOrg.orgType){
                            orgTypeTv.setText(it.dictLabel)
                        }
                    }
                }

                contactPeopleEt.setText(reqEditOrg.contactPeople)
                contactIdcardEt.setText(reqEditOrg.contactIdcard)
                contactPhoneEt.setText(reqEditOrg.contactPhone)
                emailEt.setText(reqEditOrg.email)

                // The parts are joined with no separator, as in selectAddress.
                regionTv.setText(reqEditOrg.province+reqEditOrg.city+reqEditOrg.district)
                addressEt.setText(reqEditOrg.orgLocation)
                orgDescTv.setText(reqEditOrg.orgDesc)
                // Only exactly "1" shows the first option; any other value, null included, shows
                // the second.
                if (reqEditOrg.allowAudit == "1"){
                    allowAuditTv.setText("是")
                }else{
                    allowAuditTv.setText("否")
                }


            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            MAINIMAGE,
            LOGOIMAGE -> {
                // Result codes other than error and OK, such as a cancelled crop, are ignored.
                when (resultCode) {
                    UCrop.RESULT_ERROR -> ToastUtils.showShort("裁剪失败")
                    // UCrop.getOutput gives the cropped image's Uri, which is turned into a File
                    // and uploaded with the same request code so observeImg can route the URL.
                    Activity.RESULT_OK -> UCrop.getOutput(data!!)?.let {
                        val file = UriUtils.uri2File(it)
                        mViewModel.updateImg(file, requestCode)
                    }
                }
            }
            // The description is stored in reqEditOrg as well as the view, because the commit
            // check reads reqEditOrg.orgDesc.
            UpdateIntroduceActivity.REQ_UPDATE_INTRODUCE -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    with(this) {
                        val introduceContent = data.getStringExtra("introduce_content")
                        if (introduceContent != null) {
                            orgDescTv.text = introduceContent
                            reqEditOrg.orgDesc = introduceContent
                        }
                    }
                }
            }
            // Region parts and coordinates go into reqEditOrg, while the combined text goes into
            // addressEt, which commit later reads as orgLocation.
            SiteSeekActivity.SELECTADDRESS -> {
                if (resultCode == Activity.RESULT_OK) {
                    val province = data?.getStringExtra("province_content")
                    val city = data?.getStringExtra("city_content")
                    val area = data?.getStringExtra("area_content")
                    val address = data?.getStringExtra("address_content")
                    val lat = data?.getStringExtra("lat_content")
                    val lon = data?.getStringExtra("lon_content")

                    reqEditOrg.province = province.toString()
                    reqEditOrg.city = city.toString()
                    reqEditOrg.district = area.toString()

                    reqEditOrg.latitude = lat.toString()
                    reqEditOrg.longitude = lon.toString()
                    addressEt.text = province+city+area+address

                }
            }
        }
    }

    /**
     * Builds a fresh single-column picker for list each time. On selection the label is shown on
     * view, then the index is mapped to a request field by view id; other view ids only get the
     * text.
     */
    fun selectPopu(view: TextView, list:List<String>){
        pvOptions = OptionsPickerBuilder(this,

            OnOptionsSelectListener { options1, options2, options3, v ->

                view.setText(list.get(options1))

                when(view.id){
                    R.id.orgTypeTv ->{
                        // The index is stored plus one: the third entry (index 2) gives "3".
                        reqEditOrg.orgType = (options1+1).toString()
                    }
                    R.id.registrationStatusTv ->{
                        // The raw index is stored: the first entry gives "0".
                        reqEditOrg.registrationStatus = options1.toString()
                    }
                    R.id.allowAuditTv -> {
                        if (options1 == 0 ){
                            reqEditOrg.allowAudit = "1"
                        }else{
                            reqEditOrg.allowAudit = "0"
                        }
                    }
                }

            })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3.0f)
            .setDividerColor(color("#eeeeee"))
            .setTextColorCenter(color("#000000"))
            .setTextColorOut(color("#cccccc"))
            .setItemVisibleCount(4) //设置显示item数量
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
        pvOptions?.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Three-level region picker over the ViewModel's province, city and district lists, indexed by
     * the first level and then the second.
     */
    private fun selectAddress(){

        val options1Items = mViewModel.options1Items
        val options2Items = mViewModel.options2Items
        val options3Items = mViewModel.options3Items

        pvOptions = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, _ ->
                val opt1tx = if (options1Items.isNotEmpty()) options1Items[options1].getPickerViewText() else ""
                // Falls back to "" when there is no second level for the chosen province.
                val opt2tx = if (options2Items.size > 0 && options2Items[options1].size > 0) {
                    options2Items[options1][options2]
                } else {
                    ""
                }
                val opt3tx = if (options2Items.size > 0
                    && options3Items[options1].size > 0
                    && options3Items[options1][options2].size > 0
                ) {
                    options3Items[options1][options2][options3]
                } else {
                    ""
                }
                // Joined with no separator, e.g. "A" + "B" + "C" gives "ABC"; the same three parts
                // are stored separately below.
                val tx = opt1tx + opt2tx + opt3tx
                regionTv.text = tx

                reqEditOrg.province = opt1tx
                reqEditOrg.city = opt2tx
                reqEditOrg.district = opt3tx
            })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3.0f)
            .setDividerColor(color("#eeeeee"))
            .setTextColorCenter(color("#000000"))
            .setTextColorOut(color("#cccccc"))
            .setItemVisibleCount(4) //设置显示item数量
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
        pvOptions?.setPicker(options1Items, options2Items, options3Items)
        pvOptions?.show()

    }

    /**
     * Called by the picker library with its custom layout. Finish calls returnData, which delivers
     * the current selection to the OnOptionsSelectListener, then dismisses; cancel only dismisses.
     */
    override fun customLayout(v: View?) {
        val tvFinish = v?.findViewById<TextView>(R.id.tv_finish)
        val iv_Cancel = v?.findViewById<TextView>(R.id.iv_cancel)
        val llOptions = v?.findViewById<LinearLayout>(R.id.optionspicker)
        val topBar = v?.findViewById<RelativeLayout>(R.id.topBar)

        tvFinish?.setOnClickListener { view ->
            pvOptions?.returnData()
            pvOptions?.dismiss()
        }
        iv_Cancel?.setOnClickListener { view -> pvOptions?.dismiss() }

        // Empty listeners make the options area and top bar consume their own taps.
        llOptions?.setOnClickListener { }
        topBar?.setOnClickListener { }
    }



    /**
     * Opens a single-choice gallery with camera, filtered by size and MIME type, and passes the
     * chosen image to the crop step under the same code.
     */
    private fun choiceImage(code:Int){
        Album.image(this)
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult(Action<ArrayList<AlbumFile>> {
                // Only the first file is used; an empty result does nothing.
                it.getOrNull(0)?.let {
                    val imageUri = Uri.fromFile(File(it.path))
                    startCrop(imageUri,code)
                } })
            .start()
    }

    /**
     * Crops to a square at the destination given by CropUtil; code becomes the request code that
     * onActivityResult receives.
     */
    private fun startCrop(uri: Uri,code:Int) {
        UCrop.of(uri, CropUtil.getDestUri(this))
            .withAspectRatio(1f, 1f)
            .withOptions(CropUtil.getDefaultOption(this))
            .start(this,code)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_editorgin
    }

    /**
     * Returning null supplies no replacement view for the multi-state rendering set up in
     * initView.
     */
    override fun getMultiStateReplaceView(): View? {
        return null
    }

    override fun getToolbarTitle(): String {
        return "修改信息"
    }

}
