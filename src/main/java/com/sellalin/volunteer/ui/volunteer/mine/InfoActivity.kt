/*
 * Shows and edits the signed-in volunteer's basic profile. initData subscribes to the user stream
 * from AppHolder, copies each emission into the shared reqUser request, and fills the text views.
 * It also loads three dictionaries whose label and value lists feed the option pickers. Each edit
 * path writes one field into reqUser and sends the whole object through updateInfo: the birthday
 * time picker, the dictionary and region option pickers, and the email, address and unit screens
 * returning via onActivityResult. The avatar path runs album selection, then Luban compression,
 * then a square UCrop, and passes the cropped file to updateHead.
 */
package com.sellalin.volunteer.ui.volunteer.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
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
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.ui.volunteer.mine.model.InfoViewModel
import com.sellalin.volunteer.ui.volunteer.mine.model.ReqUser
import com.sellalin.volunteer.util.DateUtil
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.uber.autodispose.AutoDispose
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Album
import kotlinx.android.synthetic.main.activity_info.*
import java.io.File
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Implements CustomListener so that both picker kinds inflate their custom layouts through
 * customLayout, which wires the shared finish and cancel buttons.
 */
class InfoActivity : BaseActivity(),CustomListener{

    /**
     * One mutable request shared by every edit path. Because each update sends the whole object,
     * fields not being edited keep the values copied from the latest user emission.
     */
    private val reqUser = ReqUser()

    override fun initView() {
        // mViewModel is lateinit and assigned only here, so every picker callback and result
        // handler depends on initView having run first.
        mViewModel = ViewModelProvider(this).get(InfoViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)

        mViewModel.initJsonData(this)

        findViewById<RelativeLayout>(R.id.headLayout).setOnClickListener { choiceImage() }
        findViewById<RelativeLayout>(R.id.bobTimeLayout).setOnClickListener { selectBobTime() }
        findViewById<RelativeLayout>(R.id.emailLayout).setOnClickListener {
            // Passes the value currently shown so the edit screen can start from it; the reply
            // comes back in onActivityResult under REQ_UPDATE_EMAIL.
            val value = emailTv.text.toString()
            UpdateEmailActivity.start(this, value)
        }
        // Only the label list is passed; selectPopu maps the picked index back to a code through
        // listPolitics.second. Until the dictionary callback in initData has filled it, the list
        // is empty.
        findViewById<RelativeLayout>(R.id.politicsLayout).setOnClickListener { selectPopu(politicsTv, listPolitics.first) }
        findViewById<RelativeLayout>(R.id.areaLayout).setOnClickListener { selectAddress() }
        findViewById<RelativeLayout>(R.id.addressLayout).setOnClickListener {
            val value = addressTv.text.toString()
            UpdateAddressActivity.start(this, value)
        }
        findViewById<RelativeLayout>(R.id.jobLayout).setOnClickListener { selectPopu(jobTv, listJob.first) }
        findViewById<RelativeLayout>(R.id.unitLayout).setOnClickListener {
            val value = unitTv.text.toString()
            UpdateUnitActivity.start(this, value)
        }
        findViewById<RelativeLayout>(R.id.sydLayout).setOnClickListener { selectPopu(sydTv, listSyd.first) }
    }

    override fun getLayoutId(): Int = R.layout.activity_info

    override fun getToolbarTitle(): String = "基本信息"

    override fun getMultiStateReplaceView(): View? = null

    override fun initData() {
        AppHolder.observeUserInfo()
            .toMain()
            .doOnNext {
                // Runs before the subscribe block for the same emission, so reqUser is filled
                // before any picker or edit screen can send it. Note that nickName is taken from
                // realName.
                reqUser.run {
                    address = it.address
                    birthday = it.birthday
                    city = it.city
                    company = it.company
                    district = it.district
                    educational = it.educational
                    email = it.email
                    job = it.job
                    nickName = it.realName
                    phoneNumber = it.phoneNumber
                    political = it.political
                    province = it.province
                    sex = it.sex
                }
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { response ->
                Glide.with(this)
                    .load(response.avatar)
                    .error(R.drawable.img_placeholder_square)
                    .placeholder(R.drawable.img_placeholder_square)
                    .into(headIv)
                // The codes are mapped to fixed labels: sex "0" or "1", and cardType "0" to "2".
                // For example, cardType "1" shows the Hong Kong identity card label, and any other
                // code, including null, shows the unknown label.
                nameTv.text = response.realName
                sexTv.text = when (response.sex) {
                    "0" -> "男"
                    "1" -> "女"
                    else -> "未知"
                }
                idCardTypeTv.text = when (response.cardType) {
                    "0" -> "居民身份证"
                    "1" -> "香港居民身份证"
                    "2" -> "澳门居民身份证"
                    else -> "未知"
                }
                idCardNumTv.text = response.idCard
                bobTimeTv.text = response.birthday
                volunteerNumTv.text = response.volunteerNo
                registerTimeTv.text = response.createTime
                emailTv.text = response.email
                // Each dictionary callback does two things: it shows the label whose value equals
                // the user's code, and it builds parallel label and value lists. For example, if
                // the entry at index 2 has a value equal to response.political, politicsTv shows
                // its label, and picking index 2 later sends that value.
                getDict(DictValue.FOURDAY.type, scopeProvider){ list ->
                    for (bean in list){
                        if(bean.dictValue == response.political){
                            politicsTv.text = bean.dictLabel
                        }
                        listPolitics.first.add(bean.dictLabel)
                        listPolitics.second.add(bean.dictValue)
                    }
                }
                // Joins province, city and district with spaces, whereas selectAddress writes its
                // own selection back with no separator.
                areaTv.text = "${response.province} ${response.city} ${response.district}"
                addressTv.text = response.address
                getDict(DictValue.FIVEDAY.type, scopeProvider){ list ->
                    for (bean in list){
                        if(bean.dictValue == response.job){
                            jobTv.text = bean.dictLabel
                        }
                        listJob.first.add(bean.dictLabel)
                        listJob.second.add(bean.dictValue)
                    }
                }
                unitTv.text = response.company
                getDict(DictValue.SIXDAY.type, scopeProvider){ list ->
                    for (bean in list){
                        if(bean.dictValue == response.educational){
                            sydTv.text = bean.dictLabel
                        }
                        listSyd.first.add(bean.dictLabel)
                        listSyd.second.add(bean.dictValue)
                    }
                }
            }
    }

    private lateinit var mViewModel: InfoViewModel

    private var pvTime: TimePickerView? = null
    //时间选择器
    private fun selectBobTime() {
        //时间选择器

        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            //选中事件回调
            bobTimeTv.text = DateUtil.getDateText(date, DateUtil.YMD_BREAK)
            // Reads back the formatted text so the stored birthday uses the same
            // DateUtil.YMD_BREAK format as the one on screen.
            reqUser.birthday = bobTimeTv.text.toString()
            mViewModel.updateInfo(reqUser)
        })
            .setContentTextSize(20)//设置滚轮文字大小
            .setLineSpacingMultiplier(3.0f)//设置两横线之间的间隔倍数
            .setDividerColor(color("#eeeeee"))//设置分割线的颜色
            .setTextColorCenter(color("#000000"))//设置被选中条目的文字颜色
            .setTextColorOut(color("#cccccc"))//设置选项的文字颜色
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_time, this).build()
        // A new picker is built on every tap and replaces the pvTime reference that the finish and
        // cancel buttons in customLayout act on.
        pvTime?.show()
    }

    //三级选择器
    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * Shared by the three dictionary fields. The view id of tv selects which reqUser field and
     * which value list receive the choice, and list holds the labels shown on the single wheel.
     */
    private fun selectPopu(tv: TextView, list: List<String>) {
        //条件选择器
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            tv.text = list[options1]
            // Every index whose label equals the picked label has its value sent. With distinct
            // labels that index is just options1; for example, picking index 1 on the education
            // wheel sends listSyd.second[1].
            when(tv.id){
                R.id.sydTv -> {
                    for (i in list.indices){
                        if(list[i] == list[options1]){
                            reqUser.educational = listSyd.second[i]
                            mViewModel.updateInfo(reqUser)
                        }
                    }
                }
                R.id.politicsTv -> {
                    for (i in list.indices){
                        if(list[i] == list[options1]){
                            reqUser.political = listPolitics.second[i]
                            mViewModel.updateInfo(reqUser)
                        }
                    }
                }
                R.id.jobTv -> {
                    for (i in list.indices){
                        if(list[i] == list[options1]){
                            reqUser.job = listJob.second[i]
                            mViewModel.updateInfo(reqUser)
                        }
                    }
                }
            }
        })
            .setContentTextSize(20)//设置滚轮文字大小
            .setLineSpacingMultiplier(3.0f)//设置两横线之间的间隔倍数
            .setDividerColor(color("#eeeeee"))//设置分割线的颜色
            .setTextColorCenter(color("#000000"))//设置被选中条目的文字颜色
            .setTextColorOut(color("#cccccc"))//设置选项的文字颜色
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build()
        // With one list, setPicker shows a single wheel, and options1 in the callback is the index
        // into that list.
        pvOptions?.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Each pair keeps labels in first and the matching dictionary values in second, filled by
     * initData. Index i of one list must stay aligned with index i of the other.
     */
    internal var listPolitics: Pair<ArrayList<String>, ArrayList<String>> = Pair(ArrayList<String>(), ArrayList<String>())
    internal var listJob: Pair<ArrayList<String>, ArrayList<String>> = Pair(ArrayList<String>(), ArrayList<String>())
    internal var listSyd: Pair<ArrayList<String>, ArrayList<String>> = Pair(ArrayList<String>(), ArrayList<String>())

    private fun selectAddress() {
        //条件选择器
        val options1Items = mViewModel.options1Items
        // These lists are nested by index: options2Items[p] holds the cities of province p, and
        // options3Items[p][c] holds the districts of city c within it.
        val options2Items = mViewModel.options2Items
        val options3Items = mViewModel.options3Items

        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            //返回的分别是三个级别的选中位置
            var tx = ""
            // A level whose list is empty falls back to an empty string, so that level adds
            // nothing to the text shown or stored.
            val opt1tx = if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else ""

            val opt2tx = if (options2Items.size > 0
                && options2Items[options1].size > 0
            )
                options2Items[options1][options2]
            else
                ""

            val opt3tx = if (options2Items.size > 0
                && options3Items[options1].size > 0
                && options3Items[options1][options2].size > 0
            )
                options3Items[options1][options2][options3]
            else
                ""

            // The three parts are concatenated without a separator for display; for example,
            // province "A", city "B" and district "C" show "ABC". Each part is still stored in its
            // own reqUser field.
            tx = opt1tx + opt2tx + opt3tx
            areaTv.text = tx
            reqUser.province = opt1tx
            reqUser.city = opt2tx
            reqUser.district = opt3tx
            mViewModel.updateInfo(reqUser)
        })
            .setContentTextSize(20)//设置滚轮文字大小
            .setLineSpacingMultiplier(3.0f)//设置两横线之间的间隔倍数
            .setDividerColor(color("#eeeeee"))//设置分割线的颜色
            .setTextColorCenter(color("#000000"))//设置被选中条目的文字颜色
            .setTextColorOut(color("#cccccc"))//设置选项的文字颜色
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build()

        // Gives three linked wheels: the second shows the cities of the selected province, and the
        // third shows the districts of the selected province and city.
        pvOptions?.setPicker(options1Items, options2Items, options3Items)
        pvOptions?.show()
    }

    /**
     * The same custom layout serves both the time picker and the options picker. Finish hands back
     * the selection of the picker showing only (a picker built earlier keeps its reference); cancel
     * dismisses both.
     */
    override fun customLayout(v: View?) {
        val tvFinish = v?.findViewById<TextView>(R.id.tv_finish)
        val iv_cancel = v?.findViewById<TextView>(R.id.iv_cancel)
        val optionsPicker = v?.findViewById<LinearLayout>(R.id.optionspicker)
        val topBar = v?.findViewById<RelativeLayout>(R.id.topBar)
        tvFinish?.setOnClickListener {
            // returnData fires the select listener set in the builder, which is where the view and
            // reqUser are updated and the request is sent; dismissing without it discards the
            // selection.
            if (pvOptions?.isShowing == true) pvOptions?.returnData()
            pvOptions?.dismiss()
            if (pvTime?.isShowing == true) pvTime?.returnData()
            pvTime?.dismiss()
        }
        iv_cancel?.setOnClickListener {
            pvOptions?.dismiss()
            pvTime?.dismiss()
        }
        // Setting a listener makes these views clickable, so taps on the wheel area and the top
        // bar are consumed there.
        optionsPicker?.setOnClickListener { }
        topBar?.setOnClickListener { }
    }

    /**
     * Each edit branch acts only on RESULT_OK with a non-null string extra. A cancelled screen or
     * a missing extra leaves both the view and reqUser unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result keys differ in case, e.g. "UNIT_content".
        if (requestCode == UpdateEmailActivity.REQ_UPDATE_EMAIL) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val emailContent = data.getStringExtra("email_content")
                    if (emailContent != null) {
                        emailTv.text = emailContent
                        reqUser.email = emailContent
                        mViewModel.updateInfo(reqUser)
                    }
                }
            }
        }else if(requestCode == UpdateAddressActivity.REQ_UPDATE_ADDRESS){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val address = data.getStringExtra("address_content")
                    if (address != null) {
                        addressTv.text = address
                        reqUser.address = address
                        mViewModel.updateInfo(reqUser)
                    }
                }
            }
        }else if(requestCode == UpdateUnitActivity.REQ_UPDATE_UNIT){
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val unit = data.getStringExtra("UNIT_content")
                    if (unit != null) {
                        unitTv.text = unit
                        reqUser.company = unit
                        mViewModel.updateInfo(reqUser)
                    }
                }
            }
        }
        // The crop check stands outside the edit if/else chain and runs whenever the request code
        // equals UCrop.REQUEST_CROP, the code used by startCrop.
        if (requestCode == UCrop.REQUEST_CROP){
            if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtils.showShort("裁剪失败")
            } else if (resultCode == Activity.RESULT_OK) {
                // Shows the cropped image at once from its local uri, then turns the uri into a
                // File for updateHead.
                UCrop.getOutput(data!!)?.let {
                    Glide.with(this)
                        .load(it)
                        .into(headIv)
                    val file = UriUtils.uri2File(it)
                    mViewModel.updateHead(file)
                }
            }
        }

    }


    /**
     * Allows a single choice, with the camera enabled; the size and GIF filters come from
     * buildSizeFilter and buildGifFilter.
     */
    private fun choiceImage(){
        Album.image(this) // Image selection.
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult {
                // Only the first chosen image is used, and an empty result starts nothing.
                it.getOrNull(0)?.let { result ->
                    val uri = Uri.fromFile(File(result.path))
                    startCrop(uri)
                }
            } // When the user is finished selecting content.
            .start()
    }

    /**
     * Compresses before cropping. With ignoreBy(200), Luban leaves images of about 200 KB or less
     * uncompressed and writes the rest into the external storage root.
     */
    private fun startCrop(uri:Uri){
        Luban
            .with(this)
            .load(uri)
            .ignoreBy(200)
            .setTargetDir(Environment.getExternalStorageDirectory().path)
            .setCompressListener(object : OnCompressListener {
                override fun onStart() { // 压缩开始前调用，可以在方法内启动 loading UI
                }

                override fun onSuccess(compresdFile: File) { // 压缩成功后调用，返回压缩后的图片文件
                    // Crops the compressed file to a 1:1 square at the uri given by
                    // CropUtil.getDestUri; start(this@InfoActivity) routes the result back to
                    // onActivityResult.
                    UCrop.of(Uri.fromFile(compresdFile), CropUtil.getDestUri(this@InfoActivity))
                        .withAspectRatio(1f, 1f)
                        .withOptions(CropUtil.getDefaultOption(this@InfoActivity))
                        .start(this@InfoActivity)
                }

                // On a compression failure no crop starts; a toast says so.
                override fun onError(e: Throwable) { // 当压缩过程出现问题时调用
                    showToast("图片压缩失败")
                }
            }).launch()
    }
}
