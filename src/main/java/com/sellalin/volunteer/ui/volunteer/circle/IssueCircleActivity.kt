/*
 * Lets a volunteer compose and publish a circle post with text, a chosen activity, the current
 * location, and either up to nine images or one video. Picked media is held twice: mSelectImage
 * keeps the AlbumFile selection, and mImages keeps the UploadBean tiles the grid adapter shows, so
 * each add or remove updates both. Publishing checks the input, then either compresses images with
 * Luban or runs an ffmpeg command on the video, and hands the resulting files to the view model's
 * upload. The upload result triggers putCircle with location fields, and the put result closes the
 * screen. The activity list from getUserAvailableList feeds the options picker, which sets
 * circleEventBean for putCircle.
 */
package com.sellalin.volunteer.ui.volunteer.circle

import android.content.Context
import android.os.Environment
import android.view.View
import android.view.inputmethod.InputMethodManager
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
import com.sellalin.volunteer.R
import com.sellalin.volunteer.model.UploadBean
import com.sellalin.volunteer.ui.volunteer.circle.adapter.PutCircleImageAdapter
import com.sellalin.volunteer.ui.volunteer.circle.model.CircleEvent
import com.sellalin.volunteer.ui.volunteer.circle.model.PutCircleViewModel
import com.sellalin.volunteer.util.GridSpaceDecoration
import com.sellalin.volunteer.util.LocationHelper
import com.sellalin.volunteer.util.SimpleItemTouchHelperCallback
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ext.drawable
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.image.ImagePagerActivity
import com.uber.autodispose.autoDispose
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

import io.microshow.rxffmpeg.RxFFmpegCommandList
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_issuecircle.*

import org.jetbrains.anko.startActivity

import top.zibin.luban.Luban

/**
 * Implements CustomListener so that customLayout can wire the buttons of the options picker's
 * custom layout.
 */
class IssueCircleActivity : BaseActivity() ,CustomListener{
    private lateinit var mViewModel : PutCircleViewModel
    private lateinit var mAdapter: PutCircleImageAdapter

    /**
     * Tiles in display order; the adapter gets this same list, so changes here show once
     * notifyDataSetChanged runs.
     */
    private val mImages = ArrayList<UploadBean>()
    /**
     * Passed back to the image picker as its checked list; it is kept in step with the album files
     * carried by mImages.
     */
    val mSelectImage = ArrayList<AlbumFile>()

    /**
     * Set by the options picker; the upload subscriber reads it with !!, and the publish click
     * requires a non-empty nameTv first.
     */
    private var circleEventBean :CircleEvent? = null

    /**
     * Filled from observeSelectEvent; its indices match the names selectPopu shows.
     */
    private var circleEventlist = listOf<CircleEvent>()

    /**
     * Set in initView: 9 for image mode, 1 otherwise.
     */
    private var maxImageNum = 9
    /**
     * Subtracted from maxImageNum to give the image picker's selectable count.
     */
    private var oldSize = 0

    companion object {
        const val IMAGE = "img"
        const val VIDEO = "video"

        /**
         * Passes the extra "type"; the screen compares it with "img" (IMAGE), so any other value,
         * VIDEO included, means video mode.
         */
        fun start(context: Context,type:String) {
            context.startActivity<IssueCircleActivity>("type" to type)
        }
    }

    /**
     * Gives the base class the root view `layout` as the view its multi-state content replaces.
     */
    override fun getMultiStateReplaceView(): View {
        return layout
    }

    override fun initView() {
        mViewModel =
            ViewModelProvider(this).get(PutCircleViewModel::class.java).also {
                renderMultiState(it)
                renderDialogState(it)
            }
        // A missing extra or any value other than "img" allows only one file.
        maxImageNum = if (intent.getStringExtra("type") == "img") 9 else 1

        initToolbar {
            right1 {
                (this as TextView).run {
                    setTextColor(R.color.white.color())
                    background = R.drawable.shape_blue_20.drawable()
                    text = "发布"
                    textSize = 13f
                    setViewVisible(this)
                    // Checks run in order: text, then media, then activity name; the first failure
                    // shows a toast and nothing is uploaded.
                    click(scopeProvider) {
                        if (contentEt.text.toString().isEmpty().not()){
                            if (mSelectImage.isEmpty()){
                                showToast(if (intent.getStringExtra("type") == "img") "请上传图片" else "请上传视频")
                            }else{
                                if (nameTv.text.toString().isEmpty()){
                                    showToast("请选择活动")
                                }else {
                                    if (intent.getStringExtra("type") == "img"){
                                        // Only tiles that carry an album file are compressed; the
                                        // compressed list goes straight to upload.
                                        compressFile(mImages.mapNotNull { it.albumFile }.map {
                                            File(it.path)
                                        }) {
                                            mViewModel.upload(it)
                                        }
                                    }else{
                                        showLoadingDialog("开始压缩视频")
                                        // The ffmpeg command runs on a separate thread, so its
                                        // callbacks switch back with runOnUiThread before touching
                                        // dialogs or the view model.
                                        Thread(Runnable {
                                            // Only the first selected file is processed.
                                            RxFFmpegInvoke.getInstance().runCommand(getBoxblur(mSelectImage[0].path),
                                                object : RxFFmpegInvoke.IFFmpegListener{
                                                    override fun onCancel() {

                                                    }

                                                    override fun onFinish() {
                                                        runOnUiThread {
                                                            dismissDialog()
                                                            // Uploads the file at the external storage root, the
                                                            // same path getBoxblur gives ffmpeg as output.
                                                            mViewModel.upload(listOf(File("${Environment.getExternalStorageDirectory().path}/result.mp4")))
                                                        }

                                                    }

                                                    override fun onProgress(progress: Int, progressTime: Long) {
                                                    }

                                                    override fun onError(message: String?) {
                                                        runOnUiThread {
                                                            dismissDialog()
                                                            showToast("视频压缩失败")
                                                        }
                                                    }
                                                })
                                        }).start()
                                    }
                                }
                            }
                        }else{
                            showToast("请输入内容")
                        }
                    }
                }
            }
        }
        // Requests the activity list that observeSelectEvent later stores in circleEventlist.
        mViewModel.getUserAvailableList()
        // Delayed by 200 ms so the field can take focus before the soft keyboard is requested.
        contentEt.postDelayed({
            contentEt.requestFocus()
            val manager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            manager.showSoftInput(contentEt, 0)
        }, 200)
        //图片选择器
        mAdapter = PutCircleImageAdapter(
            this,
            mImages,
            true,
            true,
            {
                // The add tile opens the picker that matches the screen's mode.
                if (intent.getStringExtra("type") == "img")
                selectImage()
                else
                    selectVideo()
            },
            { _, positon, _ ->
                val itemData =  mImages.removeAt(positon)
                // Decrementing oldSize raises maxImageNum - oldSize, the count later passed to the
                // image picker.
                if (itemData.type == 2){
                    oldSize--
                }
                itemData.albumFile?.let {
                    mSelectImage.remove(it)
                }
                // The add tile shows whenever the selection size differs from the limit; with a
                // limit of 9, removing one of 9 files shows it again.
                mAdapter.apply {
                    setShowAddView(mSelectImage.size != maxImageNum)
                    notifyDataSetChanged()
                }
            },
            { _, _, _ ->  },
            { _, pos, _ ->
                ImagePagerActivity.startActivity(this, mImages.map {
                    // The preview opens at the tapped position; !! expects every tile to carry an
                    // album file.
                    it.albumFile?.path!!
                }as ArrayList<String>, pos)
            })

        //图片选择器
        recycler_view.addItemDecoration(
            GridSpaceDecoration(
                4,
                2f.px()
            )
        )
        // Four columns, matching the span given to GridSpaceDecoration.
        val gridLayoutManager = GridLayoutManager(this, 4)
        recycler_view.layoutManager = gridLayoutManager
        recycler_view.adapter = mAdapter
        recycler_view.isNestedScrollingEnabled = false
        // Touch gestures on the grid are passed to the adapter through this callback.
        val callback = SimpleItemTouchHelperCallback(mAdapter)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recycler_view)
    }

    override fun initData() {

        // Location is read here only to fill the address text; it is read again when the upload
        // result arrives.
        val locationInfo = LocationHelper.getLocationInfo()
        locationInfo?.apply {
            if (this.success){
                // Joins city, area, street and number with no separators; this text is later sent
                // as location.
                addressTv.text = "$city$area$street$streetNum "
            }
        }
        // Each upload result is a list whose URLs are joined with commas into imagesUrl or
        // videoUrl, depending on mode.
        mViewModel.observeUpload().toMain()
            .autoDispose(scopeProvider)
            .subscribe { list ->
                val locationInfo = LocationHelper.getLocationInfo()
                // Without a successful location fix nothing is posted and no message is shown.
                if (locationInfo != null && locationInfo.success) {
                    // Example: two uploaded images with URLs a and b give imagesUrl "a,b",
                    // videoUrl "" and type "1"; in video mode the URLs go to videoUrl and type is
                    // "2".
                    mViewModel.putCircle(hashMapOf(
                        "activityId" to circleEventBean?.activityId!!,
                        "activityName" to circleEventBean?.activityName!!,
                        "city" to locationInfo.city,
                        "imagesUrl" to if (intent.getStringExtra("type") == "img") list.map { it.url }.joinToString(",") else "",
                        "latitude" to locationInfo.latitude.toString(),
                        "location" to addressTv.text.toString(),
                        "longitude" to locationInfo.longitude.toString(),
                        "text" to contentEt.text.toString(),
                        "type" to if (intent.getStringExtra("type") == "img") "1" else "2",
                        "videoUrl" to if (intent.getStringExtra("type") == "video") list.map { it.url }.joinToString(",") else "",
                    ))
                }
            }

        // A successful put shows a toast and closes the screen.
        mViewModel.observeCirclePut().toMain()
            .autoDispose(scopeProvider)
            .subscribe {
                showToast("发布成功")
                finish()
            }
        mViewModel.observeSelectEvent().toMain()
            .autoDispose(scopeProvider)
            .subscribe {
                circleEventlist = it
            }
        nameTv.setOnClickListener {
            // Shows whatever list has arrived so far; before observeSelectEvent emits, the picker
            // opens empty.
            selectPopu(circleEventlist.map { it.activityName })
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_issuecircle
    }

    override fun getToolbarTitle(): String {
        return "发志愿秀"
    }

    private fun selectImage() {
        // Allows maxImageNum - oldSize picks, for example 9 - 0 = 9, and starts with mSelectImage
        // already checked.
        Album.image(this)
            .multipleChoice()
            .camera(true)
            .selectCount(maxImageNum - oldSize)
            .checkedList(mSelectImage)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult { result ->
                // The result is the whole selection: files unchecked in the picker leave the
                // selection and their tiles (tiles without an album file stay).
                mSelectImage.retainAll(result)
                mImages.removeAll { it.albumFile != null && it.albumFile !in mSelectImage }
                // Files already held are skipped; each new file gets a type 1 tile appended at the
                // end.
                for (albumFile in result) {
                    if (mSelectImage.contains(albumFile)) {
                        continue
                    }
                    mSelectImage.add(albumFile)
                    val item = UploadBean(1)
                    item.albumFile = albumFile
                    mImages.add(item)
                }
                mAdapter.apply {
                    setShowAddView(mSelectImage.size != this@IssueCircleActivity.maxImageNum)
                    notifyDataSetChanged()
                }
            }
            .start()
    }
    private fun selectVideo() {
        // Single choice with no checked list; each new file is appended to both lists, and with a
        // limit of 1 the add tile hides once a video is held.
        Album.video(this)
            .singleChoice()
            .camera(true)
            .filterSize(buildSizeFilter())
            .filterMimeType(buildGifFilter())
            .onResult { result ->
                val selectItems = mutableListOf<UploadBean>()
                for (albumFile in result) {
                    if (mSelectImage.contains(albumFile)) {
                        continue
                    }
                    mSelectImage.add(albumFile)
                    val item = UploadBean(1)
                    item.albumFile = albumFile
                    mImages.add(item)
                    selectItems.add(item)
                }
                mAdapter.apply {
                    setShowAddView(mSelectImage.size != this@IssueCircleActivity.maxImageNum)
                    notifyDataSetChanged()
                }
            }
            .start()
    }

    /**
     * Luban's ignoreBy(1024) leaves files of 1024 KB or less uncompressed; the map loads the files
     * parameter, which is the same list just emitted.
     */
    internal fun compressFile(files: List<File>?,event:(List<File>)->Unit) {
        // Flowable.just emits the list once. Compression runs on the io scheduler, and the
        // callback runs on the main thread, disposed with the activity scope. A failed compression
        // shows a toast and uploads nothing.
        Flowable.just(files)
            .observeOn(Schedulers.io())
            .map {
                //同步方法直接返回压缩后的文件
                Luban.with(this).load(files).ignoreBy(1024).get()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this.scopeProvider)
            .subscribe({
                //返回压缩后的文件List
                event(it)
            }, {
                showToast("图片压缩失败")
            })
    }

    /**
     * Kept so that customLayout's buttons can commit or dismiss the picker that is open.
     */
    private var pvOptions : OptionsPickerView<Any>? = null
    /**
     * Rebuilt on each open; choosing index i sets both the shown name and circleEventBean from
     * circleEventlist[i], so list must follow circleEventlist's order.
     */
    private fun selectPopu(list: List<String>) {
        pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, option2, options3, v ->
                nameTv.text = list[options1]
                circleEventBean = circleEventlist[options1]
            })
            .setContentTextSize(20).setLineSpacingMultiplier(3f)
            .setDividerColor("#eeeeee".color())
            .setTextColorCenter("#000000".color())//设置选中项的颜色
            .setTextColorOut("#cccccc".color())
            .setItemVisibleCount(4)
            .setLayoutRes(R.layout.pickerview_custom_options,this)//设置自定义布局文件
            .build()

        pvOptions?.setPicker(list)
        pvOptions?.show()
    }

    /**
     * Receives the custom layout's root. Finish calls returnData, which passes the wheel's
     * selection to the select listener, then dismisses; Cancel only dismisses. The empty listeners
     * on the content and top bar take taps there.
     */
    override fun customLayout(v: View?) {
        val tvFinish :TextView? = v?.findViewById(R.id.tv_finish)
        val ivCancel :TextView? = v?.findViewById(R.id.iv_cancel)
        val optionspicker :LinearLayout? = v?.findViewById(R.id.optionspicker)
        val topBar :RelativeLayout? = v?.findViewById(R.id.topBar)
        tvFinish?.setOnClickListener {
            pvOptions?.returnData();
            pvOptions?.dismiss();
        }
        ivCancel?.setOnClickListener {
            pvOptions?.dismiss();
        }
        optionspicker?.setOnClickListener {  }
        topBar?.setOnClickListener {  }
    }

    /**
     * Stops any ffmpeg command still running when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxFFmpegInvoke.getInstance().exit()
    }

    /**
     * Builds the arguments: read the input, apply a box blur of radius 5 once, use the superfast
     * preset, and write result.mp4 at the external storage root, where onFinish expects it.
     */
    fun getBoxblur(input: String): Array<String>{
        val cmdlist = RxFFmpegCommandList()
        cmdlist.append("-i")
        cmdlist.append(input)
        cmdlist.append("-vf")
        cmdlist.append("boxblur=5:1")
        cmdlist.append("-preset")
        cmdlist.append("superfast")
        cmdlist.append("${Environment.getExternalStorageDirectory().path}/result.mp4")
        return cmdlist.build()
    }
}
