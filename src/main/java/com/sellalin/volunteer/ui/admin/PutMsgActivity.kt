/*
 * Screen for writing and publishing a notice, either for one activity or for the organisation,
 * chosen by the "type" extra. The toolbar save button checks the title, status-bar text and body,
 * then calls the view model. initData wires the view model's streams: an activity list enables the
 * picker row, and a publish result posts a bus event and closes the screen. selectPopu builds the
 * options picker, and customLayout binds its custom buttons. initSelectImg and selectImage share
 * mImages, mSelectImage and oldSize to keep the image grid and the gallery selection in step.
 */
package com.sellalin.volunteer.ui.admin

import android.content.Context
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
import com.sellalin.volunteer.R
import com.sellalin.volunteer.event.PutMsg
import com.sellalin.volunteer.model.UploadBean
import com.sellalin.volunteer.ui.admin.adapter.PutMsgImageAdapter
import com.sellalin.volunteer.ui.admin.model.EventMsg
import com.sellalin.volunteer.ui.admin.model.PutMsgViewModel
import com.sellalin.volunteer.util.GridSpaceDecoration
import com.sellalin.volunteer.util.SimpleItemTouchHelperCallback
import com.jakewharton.rxbinding3.widget.textChanges
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.ext.RxSchedulers
import com.mx.draberex.ext.color
import com.mx.draberex.ext.px
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.mxit.mxui.album.buildGifFilter
import com.mxit.mxui.album.buildSizeFilter
import com.mxit.mxui.image.ImagePagerActivity
import com.uber.autodispose.AutoDispose
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import kotlinx.android.synthetic.main.activity_putmsg.*
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class PutMsgActivity : BaseActivity(), CustomListener {

	private lateinit var putMsgViewModel: PutMsgViewModel
	/**
	 * Entries shown in the image grid. Gallery picks are added with type 1; removing a type 2
	 * entry lowers oldSize.
	 */
	private val mImages = ArrayList<UploadBean>()
	/**
	 * Gallery files currently chosen. They are handed back to the picker as its checked list and
	 * used to skip duplicates.
	 */
	private val mSelectImage = ArrayList<AlbumFile>()
	private val maxImageNum = 9
	private var pvOptions: OptionsPickerView<Any>? = null
	/**
	 * Filled by the picker; while empty, saving an activity notice is refused.
	 */
	var activityId = ""


	override fun getLayoutId(): Int {
		return R.layout.activity_putmsg
	}

	override fun getMultiStateReplaceView(): View? {
		return null
	}

	override fun initView() {
		putMsgViewModel = ViewModelProvider(this).get(PutMsgViewModel::class.java).also {
			renderMultiState(it)
			renderDialogState(it)
		}
		val type = intent.getStringExtra("type")
		initToolbar {
			right1 {
				(this as TextView).apply {
					setTextColor(color(R.color.colorPrimary))
					text = "保存"
					textSize = 16f
				}
				this.setViewVisible()
				// Checks run in the order title, content, body, then activity; the first empty one
				// shows a toast and stops the save.
				this.setOnClickListener {
					val title = titleEt.text.toString()
					if (title.isEmpty()) {
						showToast("请输入标题")
						return@setOnClickListener
					}
					val content = informEt.text.toString()
					if (content.isEmpty()) {
						showToast("请输入状态栏通知内容")
						return@setOnClickListener
					}
					val desc=descEt.text.toString()
					if(desc.isEmpty()){
						showToast("请输入内容")
						return@setOnClickListener
					}
					// Any other type, including MSG_ORG or a missing extra, publishes an
					// organisation notice.
					if(type==MSG_EVENT){
						if(activityId.isEmpty()){
							showToast("请选择活动")
							return@setOnClickListener
						}
						putMsgViewModel.addActivityNotice(activityId,desc,title,content)
					}else{
						putMsgViewModel.addOrgNotice(desc,title,content)
					}
				}
			}
		}
		// Only activity notices load the activity list and show the selector row.
		if(type==MSG_EVENT){
			putMsgViewModel.getCurrentOrgAllActivity()
			applyTypeLayout.setViewVisible()

		}
		// The 300 ms debounce updates the counter only after typing pauses. The limit of 10 is
		// only displayed, not enforced here.
		titleEt.textChanges().skipInitialValue().debounce(300, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.ui)
			.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
			titleNumTv.text = "${it.length}/10"
		}
		descEt.textChanges().skipInitialValue().debounce(300, TimeUnit.MILLISECONDS).observeOn(RxSchedulers.ui)
			.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
			descNumTv.text = "${it.length}/50"
		}
	}

	override fun initData() {
		// Each emitted list rebinds the row's click so the picker shows the latest list; the row
		// does nothing before the first emission.
		putMsgViewModel.observeEvent().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
			applyTypeLayout.setOnClickListener { _ ->
				selectPopu(eventTv, it)
			}
		}
		// After a successful publish, posts PutMsg on the global bus so listeners can react, then
		// closes.
		putMsgViewModel.observePut().toMain().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
			MxGlobal.bus.post(PutMsg())
			showToast("发布成功")
			finish()
		}
	}


	/**
	 * Builds a new picker on every call. options1 indexes list, which matches the mapped name
	 * order, so the chosen name goes to textView and its id to activityId.
	 */
	fun selectPopu(textView: TextView, list: List<EventMsg>) {
		pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
			textView.text = list[options1].activityName
			activityId=list[options1].id
		}).setContentTextSize(20)
			.setLineSpacingMultiplier(3f)
			.setDividerColor(color("#eeeeee"))
			.setTextColorCenter(color("#000000"))
			.setTextColorOut(color("#cccccc"))
			.setItemVisibleCount(4)
			.setLayoutRes(R.layout.pickerview_custom_options, this)
			.build()
		pvOptions?.setPicker(list.map { it.activityName })
		pvOptions?.show()
	}

	/**
	 * The picker calls this with its inflated custom layout. Finish calls returnData, which runs
	 * the select listener, then dismisses the picker.
	 */
	override fun customLayout(v: View?) {
		val tvFinish = v?.findViewById<TextView>(R.id.tv_finish)
		val ivCancel = v?.findViewById<TextView>(R.id.iv_cancel)
		val pickLL = v?.findViewById<LinearLayout>(R.id.optionspicker)
		val topBar = v?.findViewById<RelativeLayout>(R.id.topBar)
		tvFinish?.setOnClickListener {
			pvOptions?.returnData()
			pvOptions?.dismiss()
		}
		ivCancel?.setOnClickListener { pvOptions?.dismiss() }
		// Empty handlers make taps on the panel and top bar stop at those views.
		pickLL?.setOnClickListener { }
		topBar?.setOnClickListener { }
	}


	private fun initSelectImg() {
		// The adapter callbacks cover, in order, add, delete, a second action that does nothing,
		// and preview.
		mAdapter = PutMsgImageAdapter(
			this,
			mImages,
			true,
			true,
			{ selectImage() },
			{ t, i, id ->
				val removedImage = mImages.removeAt(i)
				if (removedImage.type == 2) {
					oldSize--
				}
				removedImage.albumFile?.let {
					mSelectImage.remove(it)
				}
				// The add tile is hidden once 9 gallery files are selected.
				mAdapter.setShowAddView(mSelectImage.size != maxImageNum)
				mAdapter.notifyDataSetChanged()

			},
			{ t, i, id ->

			},
			{ t, i, id ->
				val list = ArrayList<String>()
				mImages.forEach {
					list.add(it.albumFile?.path!!)
				}

				// Opens the pager at the tapped position i over every image path.
				ImagePagerActivity.startActivity(this, list, i)
			}

		)

		// Four columns with a 2 dp gap between cells.
		recycler_view.addItemDecoration(GridSpaceDecoration(4, px(1f + 1f)))
		recycler_view.layoutManager = GridLayoutManager(this, 4)
		recycler_view.adapter = mAdapter
		recycler_view.isNestedScrollingEnabled = false

		// Attaches a touch helper driven by the adapter to the grid.
		val callback = SimpleItemTouchHelperCallback(mAdapter)
		val touchHelper = ItemTouchHelper(callback)
		touchHelper.attachToRecyclerView(recycler_view)
	}

	/**
	 * Lowers the gallery limit; for example, with oldSize 3 the picker allows 9 - 3 = 6 picks.
	 */
	private var oldSize = 0

	private fun selectImage() {
		Album.image(this)
			.multipleChoice()
			.camera(true)
			.selectCount(maxImageNum - oldSize)
			.checkedList(mSelectImage)
			.filterSize(buildSizeFilter())
			.filterMimeType(buildGifFilter())
			.onResult(Action<ArrayList<AlbumFile>> { result ->
				val newImages: MutableList<UploadBean> =
					ArrayList()
				// The picker returns already-checked files again, so those are skipped and only
				// new files become type 1 entries.
				for (item in result) {
					if (mSelectImage.contains(item)) {
						continue
					}
					mSelectImage.add(item)
					val bean = UploadBean(1)
					bean.albumFile = item
					mImages.add(bean)
					newImages.add(bean)
				}

				mAdapter.setShowAddView(mSelectImage.size != maxImageNum)
				mAdapter.notifyDataSetChanged()

			}).start()
	}


	override fun getToolbarTitle(): String {
		return "发布通知"
	}

	private lateinit var mAdapter: PutMsgImageAdapter


	companion object {
		fun start(context: Context,type:String) {
			// Passes type as the "type" extra that initView reads.
			context.startActivity<PutMsgActivity>("type" to type)
		}

		const val MSG_EVENT = "msg_event"
		const val MSG_ORG = "msg_org"
	}
}
