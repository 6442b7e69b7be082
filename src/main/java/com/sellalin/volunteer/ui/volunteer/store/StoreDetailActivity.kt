/*
 * Shows one store's details. The activity reads a store id from its launching intent, asks the
 * view model to load that store, and fills the screen each time the view model emits a StoreBean.
 * Collect and cancel-collect results also arrive as streams. A result of 1 triggers a fresh detail
 * load, so the favourite icon and its click handler are rebuilt from the new bean rather than
 * toggled in place. Every subscription is switched to the main thread and tied to the activity's
 * scope provider.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.store

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.ui.volunteer.store.adapter.StoreFoodAdapter
import com.sellalin.volunteer.ui.volunteer.store.adapter.StoreGoodsAdapter
import com.sellalin.volunteer.ui.volunteer.store.model.StoreBean
import com.sellalin.volunteer.ui.volunteer.store.model.StoreDetailViewModel
import com.sellalin.volunteer.util.getNoMoreThanTwoDigits
import com.sellalin.volunteer.widget.HeadZoomScrollView
import com.mx.draberex.ext.toMain
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewVisible
import com.uber.autodispose.autoDisposable

import org.jetbrains.anko.startActivity

class StoreDetailActivity : BaseActivity() {
    private lateinit var mViewModel: StoreDetailViewModel

    /**
     * Both adapters are created once and reused, and each call to initInfo reattaches them and
     * replaces their data.
     */
    val storeGoodsAdapter = StoreGoodsAdapter()
    val storeFoodAdapter = StoreFoodAdapter()

    override fun initView() {
        // The view model must exist before the render calls and subscriptions below, since each of
        // them uses it.
        mViewModel = ViewModelProvider(this)[StoreDetailViewModel::class.java]
        renderMultiState(mViewModel)
        renderDialogState(mViewModel)
        // This is null if the activity was started without the "id" extra, and it is passed on
        // unchanged.
        val id = intent.getStringExtra("id")
        // The first load passes false, while the reloads after a successful collect or cancel pass
        // true.
        mViewModel.getStoreDetail(false,id)
        // Each emitted bean re-runs initInfo, so every view and click listener is reset from the
        // latest data.
        mViewModel.observeStoreDetail().toMain().autoDisposable(this.scopeProvider).subscribe { storeBean -> initInfo(storeBean) }
        findViewById<ImageView>(R.id.backIv).setOnClickListener {
            finish()
        }

        mViewModel.observeStoreCollect().toMain().autoDisposable(this.scopeProvider).subscribe {
            // Any value other than 1 counts as failure and leaves the screen as it was.
            if(it!=1) showToast("收藏失败")
            else{
                mViewModel.getStoreDetail(true,id)
            }
        }

        mViewModel.observeStoreCancleCollect().toMain().autoDisposable(this.scopeProvider).subscribe {
            if(it!=1) showToast("取消收藏失败")
            else{
                mViewModel.getStoreDetail(true,id)
            }
        }
    }

    private fun initInfo(storeBean: StoreBean) {
        Glide.with(this).load(storeBean.shopLogo)
            .error(R.drawable.img_placeholder_large)
                .placeholder(R.drawable.img_placeholder_large)
                .into(findViewById(R.id.topIv))
        storeBean.apply {
            findViewById<TextView>(R.id.nameTv).text = shopName
            findViewById<TextView>(R.id.discountTv).text = "折扣："+discount+"折"
            findViewById<TextView>(R.id.peopleTv).text = "¥$consumption/人"
            findViewById<RecyclerView>(R.id.goodsRecycler).layoutManager = LinearLayoutManager(this@StoreDetailActivity, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.goodsRecycler).adapter = storeGoodsAdapter
            findViewById<RecyclerView>(R.id.foodRecycler).layoutManager = LinearLayoutManager(this@StoreDetailActivity, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.foodRecycler).adapter = storeFoodAdapter
            // For example, "a.jpg,b.jpg" gives two goods items. When shopPicture is null, the
            // goods adapter keeps its previous list.
            shopPicture?.split(",")?.toMutableList()?.let { storeGoodsAdapter.setNewInstance(it) }
            // The list is copied into a new ArrayList before it is handed to the adapter.
            storeFoodAdapter.setNewInstance(ArrayList(recommendGoodsList))
            // Only "0" is shown as open, and any other value, including null, shows the closed
            // text.
            findViewById<TextView>(R.id.openTv).text = if (status == "0") "营业中" else "休息中"
            findViewById<TextView>(R.id.timeTv).text = openTime
            findViewById<TextView>(R.id.addressTv).text = shopLocation
            findViewById<TextView>(R.id.distanceTv).text = "距您"+distance.toDouble().getNoMoreThanTwoDigits()+"公里"
            // Inside apply, collect and id resolve to the bean's own properties, not the
            // activity's.
            findViewById<ImageView>(R.id.collectIv).setImageResource(if(collect=="1") R.drawable.ic_home_eventdetail_collect_light else R.drawable.ic_home_eventdetail_collect)
            findViewById<ImageView>(R.id.collectIv).setOnClickListener {
                // This reads the collect value of the bean that built this listener. A successful
                // change reloads the detail and replaces the listener, so the next click sees the
                // new value.
                if(collect=="1"){
                    mViewModel.cancelCollect(id)
                }else{
                    mViewModel.collect(id)
                }
            }
            // The buy layout is only made visible here and is never hidden in this method.
            if(mbStatus=="2") findViewById<ConstraintLayout>(R.id.buyLayout).setViewVisible()

            findViewById<TextView>(R.id.payTv).setOnClickListener {
                OrderActivity.start(this@StoreDetailActivity,shopName,id,discount)
            }

            findViewById<TextView>(R.id.tellTv).setOnClickListener {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                val intent= Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phoneNumber}"))
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }

    companion object {
        /**
         * This supplies the "id" extra that initView reads.
         */
        fun start(context: Context, id: String) {
            context.startActivity<StoreDetailActivity>("id" to id)
        }
    }

    override fun getMultiStateReplaceView(): View = findViewById<HeadZoomScrollView>(R.id.scroll_view)

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_storedetail
    }

    override fun getToolbarTitle(): String? {
        return null
    }
}
