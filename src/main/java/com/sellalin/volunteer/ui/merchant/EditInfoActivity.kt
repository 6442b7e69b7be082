/*
 * Runs a form for editing a store's info: it loads the current store, lets the user change its
 * fields, logo, publicity pictures and recommended goods, and submits the result through
 * EditInfoViewModel. initView sets up the view model, the picture grid and the click handlers, and
 * starts the store load. initData then subscribes to the view model's streams, and these drive the
 * rest: loaded info fills the form, uploads fill in URLs, and a successful save closes the screen.
 * All edits meet in reqInfo. mImages, mSelectImage and oldSize stay in step to track which grid
 * pictures are already on the server and which are new picks. initData uses mViewModel and
 * mAdapter, which initView creates, so it must run after initView.
 */
package com.sellalin.volunteer.ui.merchant

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.melrinix.marketing.ui.create.item.ItemDataUpShop
import com.sellalin.volunteer.R
import com.sellalin.volunteer.enum_.DictValue
import com.sellalin.volunteer.model.UploadBean
import com.sellalin.volunteer.ui.general.SiteSeekActivity
import com.sellalin.volunteer.ui.merchant.adapter.PublicityImageAdapter
import com.sellalin.volunteer.ui.merchant.model.EditInfo
import com.sellalin.volunteer.ui.merchant.model.EditInfoViewModel
import com.sellalin.volunteer.ui.merchant.model.RecommendGoods
import com.sellalin.volunteer.util.GridSpaceDecoration
import com.sellalin.volunteer.util.SimpleItemTouchHelperCallback
import com.sellalin.volunteer.util.getDict
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.crop.CropUtil
import com.mxit.mxui.image.ImagePagerActivity
import com.uber.autodispose.AutoDispose
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import kotlinx.android.synthetic.main.activity_editinfo.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

/**
 * Implements CustomListener so that both option pickers, built with pickerview_custom_options and
 * this activity as listener, get their buttons wired in customLayout.
 */
class EditInfoActivity : BaseActivity(), CustomListener {

    private lateinit var mViewModel: EditInfoViewModel

    /**
     * Holds the most recently built picker, either shop type or region; customLayout's buttons act
     * on whichever one this currently refers to.
     */
    private var pvOptions: OptionsPickerView<Any>? = null

    /**
     * Backs the picture grid and is shared with mAdapter. Entries of type 2 are server pictures
     * that carry netUrl; entries of type 1 are new album picks that carry albumFile.
     */
    val mImages = arrayListOf<UploadBean>()
    private lateinit var mAdapter: PublicityImageAdapter
    /**
     * Counts the type 2 pictures in mImages. It is decremented on delete and limits new picks to
     * maxImageNum minus this count.
     */
    var oldSize = 0

    /**
     * Album files picked but not yet uploaded. Each has a matching type 1 entry in mImages, since
     * both lists gain and lose it together.
     */
    private val mSelectImage = arrayListOf<AlbumFile>()
    private val maxImageNum = 9
    /**
     * Request object that the pickers and activity results edit in place; it is replaced as a
     * whole when the store info arrives.
     */
    var reqInfo = EditInfo()

    override fun getLayoutId() = R.layout.activity_editinfo
    override fun getMultiStateReplaceView(): View? = null
    override fun getToolbarTitle(): String = "修改信息"

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(EditInfoViewModel::class.java)
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)
        mViewModel.initJsonData(this)
        // The result is handled by the observeStoreInfo subscription in initData.
        mViewModel.getStoreInfo()
        initSelectImg()

        addShopLayout.setOnClickListener {
            EditInfoShopActivity.start(this)
        }
        shopTypeTv.setOnClickListener {
            // Loads the SEVENDAY dictionary each time the field is tapped and offers its labels;
            // selectPopu turns the picked index into shopType.
            getDict(DictValue.SEVENDAY.type, scopeProvider) {
                selectPopu(shopTypeTv, it.map { it.dictLabel })
            }
        }
        regionTv.setOnClickListener {
            selectAddress()
        }
        logoIv.setOnClickListener {
            choiceImage()
        }
        addressEt.setOnClickListener {
            // The address search is scoped to reqInfo.city. That city is set by the region picker,
            // by an earlier address result, or by the loaded store info.
            if (reqInfo.city.isNullOrEmpty()) {
                showToast("请先选择区域")
                return@setOnClickListener
            }
            SiteSeekActivity.start(this, reqInfo.city)
        }
        // Checks run in order, and the first failure shows its toast and stops. reqInfo is only
        // written once every check passes.
        btn_commit.setOnClickListener {
            val shopName = nameEt.text.toString()
            if (shopName.isEmpty()) {
                showToast("请输入商家名称")
                return@setOnClickListener
            }
            val shopType = shopTypeTv.text.toString()
            if (shopType.isEmpty()) {
                showToast("请选择商铺类型")
                return@setOnClickListener
            }
            val discount = discountEt.text.toString()
            if (discount.isEmpty()) {
                showToast("请输入店铺折扣")
                return@setOnClickListener
            }
            val region = regionTv.text.toString()
            if (region.isEmpty()) {
                showToast("请选择商家地址")
                return@setOnClickListener
            }
            val address = addressEt.text.toString()
            if (address.isEmpty()) {
                showToast("请输入详细地址")
                return@setOnClickListener
            }
            val shopTag = tagEt.text.toString()
            if (shopTag.isEmpty()) {
                showToast("请输入商铺标签")
                return@setOnClickListener
            }
            if (reqInfo.shopLogo.isEmpty()) {
                showToast("请选择商家logo")
                return@setOnClickListener
            }
            if (mImages.isEmpty()) {
                showToast("请选择宣传图片")
                return@setOnClickListener
            }
            if (layout_items.items.isEmpty()) {
                showToast("请添加推荐菜品")
                return@setOnClickListener
            }
            // Only the free-text fields are copied here. Province, city, district, shopType, logo
            // and coordinates were already written by the pickers and results.
            reqInfo.discount = discount
            val goods = arrayListOf<RecommendGoods>()
            for (item in layout_items.items) {
                // Every item in layout_items is created in this activity with a RecommendGoods
                // default value, so the cast matches.
                goods.add(item.value as RecommendGoods)
            }
            reqInfo.recommendGoodsList = goods
            reqInfo.shopLocation = address
            reqInfo.shopName = shopName
            reqInfo.shopTag = shopTag
            // With no new picks, mImages holds only type 2 entries, so their URLs are joined
            // directly; for example, server pictures a and b give "a,b".
            if (mSelectImage.isEmpty()) {
                val shopImage = mImages.map { it.netUrl }.joinToString(",")
                reqInfo.shopPicture = shopImage
                mViewModel.updateInfo(reqInfo)
            } else {
                // New pictures are uploaded first; the info is submitted once the upload result arrives
                mViewModel.updateImg(mSelectImage.map { File(it.path) })
            }
        }


    }

    /**
     * Builds a single-column picker over list and writes the chosen label into textView. For the
     * shop type it stores index + 1, so the third label (index 2) becomes shopType "3".
     */
    fun selectPopu(textView: TextView, list: List<String>) {
        pvOptions =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                textView.text = list[options1]
                if (textView.id == R.id.shopTypeTv) {
                    reqInfo.shopType = (options1 + 1).toString()
                }
            }).apply {
                setContentTextSize(20)
                setLineSpacingMultiplier(3F)
                setDividerColor(color("#eeeeee"))
                setTextColorCenter(color("#000000"))
                setTextColorOut(color("#cccccc"))
                setItemVisibleCount(4)
                // Passing the activity as CustomListener makes the picker call customLayout with
                // its inflated view.
                setLayoutRes(R.layout.pickerview_custom_options,this@EditInfoActivity)
            }.build()
        pvOptions?.setPicker(list)
        pvOptions?.show()
    }

    override fun initData() {
        // Every subscription in initData is delivered on the main thread through toMain and
        // disposed with scopeProvider. This one shows the uploaded logo and stores its URL, which
        // the commit check requires.
        mViewModel.observeLogo().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            Glide.with(this).load(it.url).into(logoIv)
            reqInfo.shopLogo = it.url
        }
        mViewModel.observePublicityImg().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe { list ->
                // The pictures keep the grid's order: kept server URLs in place, each new picture
                // as the upload URL of its file (the uploads come in mSelectImage's order).
                val shopImage = mImages.map { if (it.type == 2) it.netUrl else list[mSelectImage.indexOf(it.albumFile)].url }
                // Example: grid [server A, new f1, new f2], mSelectImage [f1, f2] and uploads [u1,
                // u2] give "A,u1,u2". The save is then sent with the joined list.
                reqInfo.shopPicture = shopImage.joinToString(",")
                mViewModel.updateInfo(reqInfo)
            }
        mViewModel.observeInfo().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // A successful save closes the screen.
                showToast("提交成功")
                finish()
            }
        mViewModel.observeStoreInfo().toMain().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                // From here on, commits send the server's object together with the user's edits.
                reqInfo = it
                // The type label is looked up asynchronously by matching each dictValue against
                // the stored shopType; if nothing matches, the field stays blank.
                getDict(DictValue.SEVENDAY.type, scopeProvider) {
                    it.forEach {
                        if (it.dictValue == reqInfo.shopType) {
                            shopTypeTv.text = it.dictLabel
                        }
                    }
                }
                nameEt.setText(reqInfo.shopName)
                discountEt.setText(reqInfo.discount)
                // The region label is simply the three names joined, with no separator.
                regionTv.text = reqInfo.province + reqInfo.city + reqInfo.district
                addressEt.setText(reqInfo.shopLocation)
                tagEt.setText(reqInfo.shopTag)

                Glide.with(this).load(it.shopLogo).into(logoIv)
                // split returns one empty element for an empty shopPicture; it is no picture.
                val pictureUrls = reqInfo.shopPicture.split(",").filter { it.isNotEmpty() }
                // Each server URL becomes a type 2 bean. Once the loop ends, oldSize equals the
                // number of non-empty URLs, for example 2 for "a,b".
                pictureUrls.forEach {
                    val result = UploadBean(2)
                    result.netUrl = it
                    mImages.add(result)
                    oldSize = pictureUrls.size
                    mAdapter.notifyDataSetChanged()
                }
                // Rebuilds each recommended good as a removable item whose callback deletes it
                // from layout_items.
                reqInfo.recommendGoodsList.forEach {
                    val item = ItemDataUpShop {
                        layout_items.removeItem(it)
                    }
                    item.setDefaultValue(RecommendGoods(it.goodsDesc,"",it.picture,it.shopId,it.title))
                    layout_items.addUpItem(item)
                }
            }
    }

    /**
     * Finish calls returnData, which reports the current selection to the picker's
     * OnOptionsSelectListener, and then dismisses. Cancel only dismisses. The body and top bar get
     * empty click handlers so that taps on them are consumed by those views.
     */
    override fun customLayout(v: View?) {
        v?.findViewById<TextView>(R.id.tv_finish)?.setOnClickListener {
            pvOptions?.returnData();
            pvOptions?.dismiss();
        }
        v?.findViewById<TextView>(R.id.iv_cancel)?.setOnClickListener {
            pvOptions?.dismiss();
        }
        v?.findViewById<LinearLayout>(R.id.optionspicker)?.setOnClickListener {}
        v?.findViewById<RelativeLayout>(R.id.topBar)?.setOnClickListener {}
    }

    /**
     * Three-level picker over the region lists the view model holds. When a level's list at the
     * chosen index is empty, that level falls back to "", so a province with no cities gives city
     * "" and district "".
     */
    private fun selectAddress() {
        val options1Items = mViewModel.options1Items
        val options2Items = mViewModel.options2Items
        val options3Items = mViewModel.options3Items
        pvOptions =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
                val province =
                    if (options1Items.isNotEmpty()) options1Items[options1].pickerViewText else ""
                val city =
                    if (options2Items.size > 0 && options2Items[options1].size > 0) options2Items[options1][option2] else ""
                val district =
                    if (options2Items.size > 0 && options3Items[options1].size > 0 && options3Items[options1][option2].size > 0) options3Items[options1][option2][options3] else ""
                regionTv.text = province + city + district
                reqInfo.province = province
                // Setting the city is what allows the detailed-address search to open.
                reqInfo.city = city
                reqInfo.district = district
            }).apply {
                setContentTextSize(20)
                setDividerColor(color("#eeeeee"))
                setTextColorCenter(color("#000000"))
                setTextColorOut(color("#cccccc"))
                setItemVisibleCount(4)
                setLineSpacingMultiplier(3F)
                setLayoutRes(R.layout.pickerview_custom_options,this@EditInfoActivity)
            }.build()
        pvOptions?.setPicker(options1Items, options2Items, options3Items)
        pvOptions?.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A good chosen in EditInfoShopActivity is added as a removable item, and its shopId is
        // taken from the loaded store's id.
        if (requestCode == EditInfoShopActivity.REQ_SHOP_LIST && resultCode == Activity.RESULT_OK && data != null) {
            val name = data.getStringExtra("name")
            val desc = data.getStringExtra("desc")
            val url = data.getStringExtra("url")
            val item = ItemDataUpShop {
                layout_items.removeItem(it)
            }
            item.setDefaultValue(RecommendGoods(desc,"",url, reqInfo.id!!,name))
            layout_items.addUpItem(item)
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtils.showShort("裁剪失败")
            } else if (resultCode == RESULT_OK) {
                val resultUri = UCrop.getOutput(data!!)
                if (resultUri != null) {
                    val file = UriUtils.uri2File(resultUri)
                    mViewModel.updateImg(file)
                }
            }
        } else if (requestCode == SiteSeekActivity.SELECTADDRESS && resultCode == Activity.RESULT_OK) {
            val newProvince = data?.getStringExtra("province_content")
            val newCity = data?.getStringExtra("city_content")
            val newArea = data?.getStringExtra("area_content")
            val address = data?.getStringExtra("address_content")
            val lat = data?.getStringExtra("lat_content")
            val lng = data?.getStringExtra("lon_content")
            reqInfo.province = newProvince.toString()
            reqInfo.city = newCity.toString()
            reqInfo.district = newArea.toString()
            reqInfo.latitude = lat.toString()
            reqInfo.longitude = lng.toString()
            addressEt.text = newProvince + newCity + newArea + address

        }
    }

    /**
     * The adapter shares mImages and takes callbacks for add, delete, an unused one, and preview.
     * The grid has 4 columns with 2px spacing and a drag helper built from the adapter.
     */
    private fun initSelectImg() {
        mAdapter = PublicityImageAdapter(this,
            mImages,
            true,
            true,
            {
                this@EditInfoActivity.selectImage()
            },
            { _, position, _ ->
                val result = mImages.removeAt(position)
                if (result.type == 2) {
                    oldSize--
                }
                val file = result.albumFile
                if (file != null) {
                    mSelectImage.remove(file)
                }
                mAdapter.setShowAddView(mSelectImage.size != maxImageNum)
                mAdapter.notifyDataSetChanged()
            },
            { _, _, _ ->

            },
            { _, position, _ ->
                val imageUrls = arrayListOf<String>()
                // The preview opens every grid picture by its imgUrl, starting at the tapped
                // position.
                mImages.forEach {
                    imageUrls.add(it.imgUrl)
                }
                ImagePagerActivity.startActivity(this, imageUrls, position)
            })
        recycler_view.addItemDecoration(GridSpaceDecoration(4, px(2F)))
        val layoutManager = GridLayoutManager(this, 4)
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = mAdapter
        recycler_view.isNestedScrollingEnabled = false
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(mAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recycler_view)
    }

    /**
     * Allows up to maxImageNum minus oldSize new picks; with 3 server pictures that is 6. Current
     * picks are pre-checked, and only files not already in mSelectImage are appended, so picking
     * the same file again adds no duplicate.
     */
    private fun selectImage() {
        Album.image(this)
            .multipleChoice()
            .camera(true)
            .selectCount(maxImageNum - oldSize)
            .checkedList(mSelectImage)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult(Action { result ->
                val newImages = arrayListOf<UploadBean>()
                result.forEach { file ->
                    if (mSelectImage.contains(file)) {
                        return@forEach
                    }
                    mSelectImage.add(file)
                    UploadBean(1).also {
                        it.albumFile = file
                        mImages.add(it)
                        newImages.add(it)
                    }
                }
                mAdapter.setShowAddView(mSelectImage.size != maxImageNum)
                mAdapter.notifyDataSetChanged()
            })
            .start()
    }

    /**
     * Single pick for the logo; the chosen file goes to startCrop.
     */
    private fun choiceImage() {
        Album.image(this)
            .singleChoice()
            .camera(true)
            .columnCount(2)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult(Action { result ->
                result.getOrNull(0)?.let {
                    val uri = Uri.fromFile(File(it.path))
                    startCrop(uri)
                }
            })
            .start()
    }

    /**
     * Compresses the image, then starts a 1:1 crop into CropUtil's destination. The result comes
     * back through onActivityResult as UCrop.REQUEST_CROP.
     */
    private fun startCrop(uri: Uri) {
        // Luban leaves images under 200 KB uncompressed. On a compression error no crop starts and
        // the user is told.
        Luban.with(this).load(uri).ignoreBy(200).setTargetDir(Environment.getExternalStorageDirectory().path).setCompressListener(object : OnCompressListener{
            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                UCrop.of(Uri.fromFile(file), CropUtil.getDestUri(this@EditInfoActivity)).withAspectRatio(1F, 1F)
                    .withOptions(CropUtil.getDefaultOption(this@EditInfoActivity)).start(this@EditInfoActivity)
            }

            override fun onError(e: Throwable) {
                ToastUtils.showShort("图片压缩失败")
            }

        }).launch()
    }
}
