/*
 * Runs the first registration page, which collects a name, a gender, a residential area, an ID
 * type and an ID number. Tapping next checks them in that order and stores them in a
 * RegisterViewModel shared with the host activity, then calls its lastStep. Gender, ID type and
 * address are each chosen from a picker dialog built on demand. All three pickers share the
 * pvOptions field, which the finish and cancel buttons set up in customLayout act on. The address
 * picker reads the three-level lists that initJsonData loads and leaves its choice in the
 * province, city and district fields, which the next button sends.
 */
package com.sellalin.volunteer.ui.login.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.WebConstants
import com.sellalin.volunteer.ui.login.model.RegisterViewModel
import com.sellalin.volunteer.ui.web.SimpleWebActivity
import com.sellalin.volunteer.util.IDCardUtil
import com.sellalin.volunteer.widget.CustomEditText
import com.sellalin.volunteer.widget.WrapContentHeightViewPager
import com.mx.draberex.ext.color
import com.mx.draberex.ui.BaseFragment

/**
 * The pager reference is used only to register this page's root view for position 0.
 * CustomListener lets the pickers' custom layout call back into customLayout.
 */
class RegisterSelectFragment(private val viewPage:WrapContentHeightViewPager) : BaseFragment(),CustomListener {
    /**
     * Order matters: index 0 becomes sex "0" and any other choice becomes "1".
     */
    private val listGender= listOf("男","女")//性别
    /**
     * Index 0 is shown by default in initData, so the ID-type check normally passes without
     * opening the picker.
     */
    private val listIdCard= listOf("居民身份证","香港居民身份证","澳门居民身份证")//证件
    private lateinit var mViewModel:RegisterViewModel
    override fun getMultiStateReplaceView(): View? {
        return null
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_register_select
    }
    override fun initView(parentView: View) {
        viewPage.setObjectForPosition(parentView,0)
        // Scoped to the activity, so parameters put here stay in one model that other pages of the
        // same activity can read.
        mViewModel= ViewModelProvider(requireActivity()).get(RegisterViewModel::class.java)
        // Loads the province, city and district lists before selectAddress reads them. It throws
        // if the fragment is not attached.
        mViewModel.initJsonData(context!!)
        requireView().findViewById<TextView>(R.id.nextBtn).setOnClickListener {
            //1姓名
            val name=requireView().findViewById<CustomEditText>(R.id.nameEt).text.toString()
            // Each check shows its own toast and returns, so only the first missing field is
            // reported.
            if(name.isEmpty()){
                showToast("请输入姓名")
                return@setOnClickListener
            }
            //2性别
            val gender=requireView().findViewById<TextView>(R.id.genderTv).text.toString()
            if(gender.isEmpty()){
                showToast("请选择你的性别")
                return@setOnClickListener
            }
            //3地址
            val address=requireView().findViewById<TextView>(R.id.cityTv).text.toString()
            if(address.isEmpty()){
                showToast("请选择居住区域")
                return@setOnClickListener
            }
            //4证件类型
            val idcardType=requireView().findViewById<TextView>(R.id.idCardTv).text.toString()
            if(idcardType.isEmpty()){
                showToast("请选择证件类型")
                return@setOnClickListener
            }
            //5证件号
            val numCard=requireView().findViewById<EditText>(R.id.idCardNumEt).text.toString()
            // The number is validated the same way whatever ID type is selected. The error text is
            // shown only when validation fails.
            val result = IDCardUtil.validateIDNum(numCard)
            if (!result.isLegal) {
                showToast(result.error!!)
                return@setOnClickListener
            }else{
                // The replacement order in cardType is required because the two longer names end
                // with the generic one. For example, "香港居民身份证" becomes "1", but replacing "居民身份证"
                // first would leave "香港0".
                mViewModel.putParams(
                    "realName" to name,
                    "sex" to if(gender == "男") "0" else "1",
                    "cardType" to idcardType.replace("香港居民身份证","1").replace("澳门居民身份证","2").replace("居民身份证","0"),
                    "idCard" to numCard,
                    "province" to province,
                    "city" to city,
                    "district" to district
                )
                // Reached only after every check passed and the parameters were stored.
                mViewModel.lastStep()
            }
        }
        //性别选择
        requireView().findViewById<TextView>(R.id.genderTv).setOnClickListener {
            // Closes the soft keyboard opened by the text fields before the picker dialog appears.
            hideSoftKeyBoard(requireContext(),it)
            selectGender()
        }
        //证件选择
        requireView().findViewById<TextView>(R.id.idCardTv).setOnClickListener {
            hideSoftKeyBoard(requireContext(),it)
            selectIdCard()
        }

        //用户协议
        requireView().findViewById<TextView>(R.id.userAgreementTv).setOnClickListener {
            SimpleWebActivity.start(context!!, WebConstants.protocalRegister)
        }
        requireView().findViewById<TextView>(R.id.cityTv).setOnClickListener {
            selectAddress()
        }
    }


    override fun initData() {
        // Runs after initView, so the text view already exists.
        requireView().findViewById<TextView>(R.id.idCardTv).text=listIdCard[0]
    }


    //选择性别
    private fun selectGender(){
        // options1 is the row index into listGender; the other two indexes are unused for a
        // single-level picker.
        val pvGenderOptions = OptionsPickerBuilder(
            context,
            OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
                requireView().findViewById<TextView>(R.id.genderTv).text=listGender[options1]
            })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3.0f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
        // Storing the picker here lets the finish button in customLayout return this picker's
        // selection.
        pvOptions=pvGenderOptions
        pvGenderOptions?.setPicker(listGender)
        pvOptions?.show()
    }

    //选择证件
    private fun selectIdCard(){
        val pvIdCardOptions = OptionsPickerBuilder(
            context,
            OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
                requireView().findViewById<TextView>(R.id.idCardTv).text=listIdCard[options1]
            })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3.0f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
        // Replaces any earlier picker in the shared field, so finish and cancel act on the ID-type
        // picker from now on.
        pvOptions=pvIdCardOptions
        pvIdCardOptions?.setPicker(listIdCard)
        pvOptions?.show()
    }
    /**
     * 选择地址
     */
    private var province="" //省
    /**
     * These stay empty until an address is picked, but the cityTv check keeps the next step from
     * running before then.
     */
    private var city="" //市
    private var district="" //区
    private fun selectAddress(){
        //添加省市数据
        val options1Items=mViewModel.options1Items
        val options2Items=mViewModel.options2Items
        val options3Items=mViewModel.options3Items
        val pvOptions = OptionsPickerBuilder(
            context,
            OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
                //返回的分别是三个级别的选中位置
                //省份
                val proviceName =
                    if (options1Items.isNotEmpty())
                        // Each level falls back to an empty string when its list is empty, so a
                        // province without districts yields only province and city.
                        options1Items[options1].pickerViewText else ""

                //城市
                val cityName = if (options2Items.size > 0 &&
                    options2Items[options1].size > 0
                ) options2Items[options1][option2] else ""

                //县区
                val countyName = if (options2Items.size > 0 && options3Items[options1].size > 0 &&
                    options3Items[options1][option2].size > 0
                ) options3Items[options1][option2][options3] else ""

                // The names are joined without separators; for example, province "A", city "B" and
                // district "C" display as "ABC".
                requireView().findViewById<TextView>(R.id.cityTv).text="$proviceName$cityName$countyName"
                province=proviceName
                city=cityName
                district=countyName

            })
            .setContentTextSize(20)
            .setLineSpacingMultiplier(3.0f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options, this)
            .build<Any>()
        // The local val shadows the field, so "this." is needed to store the picker where
        // customLayout can reach it.
        this.pvOptions=pvOptions
        pvOptions?.setPicker(options1Items,options2Items,options3Items)
        this.pvOptions?.show()
    }

    private var pvOptions: OptionsPickerView<Any>? = null
    /**
     * The picker library calls this with the inflated custom layout when build runs with
     * setLayoutRes, so buttons are rewired for each new picker.
     */
    override fun customLayout(v: View?) {
        val tvFinish = v?.findViewById<TextView>(R.id.tv_finish)
        val ivCancel = v?.findViewById<TextView>(R.id.iv_cancel)
        val optionspicker=v?.findViewById<LinearLayout>(R.id.optionspicker)
        val topBarLayout=v?.findViewById<RelativeLayout>(R.id.topBar)
        tvFinish?.setOnClickListener {
            // returnData sends the current wheel positions to the OnOptionsSelectListener, which
            // fills the text view before the dialog closes.
            pvOptions?.returnData()
            pvOptions?.dismiss()
        }
        ivCancel?.setOnClickListener {
            // Dismisses without returning data, so the earlier text and fields stay unchanged.
            pvOptions?.dismiss()
        }
        //防止点击弹窗 消失
        optionspicker?.setOnClickListener {
        }
        topBarLayout?.setOnClickListener {
        }

    }

    //隐藏键盘
    fun hideSoftKeyBoard(context: Context,view: View){
        // A failure is only printed, and the picker still opens afterwards.
        try {
            val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.hideSoftInputFromWindow(view.windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS)
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
