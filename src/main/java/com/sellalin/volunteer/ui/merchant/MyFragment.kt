/*
 * Shows the merchant's own store profile and links to the settings, help and edit-info screens.
 * initView sizes the status-bar spacer and wires those three click targets. initData requests the
 * store info, turns a non-"200" response into an error, and switches to the main thread. It then
 * shows loading and ties the subscription to the fragment's scope. On success initInfo fills the
 * views and the goods strip; on failure it shows the error. onResume asks AppHolder to refresh
 * user info on every resume.
 */
package com.sellalin.volunteer.ui.merchant

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.merchant.model.StoreInfo
import com.sellalin.volunteer.ui.volunteer.mine.HelpActivity
import com.sellalin.volunteer.ui.volunteer.mine.SettingActivity
import com.sellalin.volunteer.ui.volunteer.store.adapter.StoreGoodsAdapter
import com.gyf.immersionbar.ImmersionBar
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseFragment
import com.uber.autodispose.AutoDispose
import io.reactivex.Single
import kotlinx.android.synthetic.main.fragment_my.*

class MyFragment : BaseFragment() {
    // Created once with the fragment; each initInfo call replaces its list rather than making a
    // new adapter.
    val storeGoodsAdapter = StoreGoodsAdapter()


    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun getMultiStateReplaceView(): View {
        return scroll_view
    }

    override fun initView(parentView: View) {
        // Pushes content below the status bar by giving the spacer exactly the status bar's
        // height.
        fake_status_bar.layoutParams.height =
            ImmersionBar.getStatusBarHeight(requireActivity())


        settingLayout.setOnClickListener {
            startActivity(Intent(activity!!, SettingActivity::class.java))
        }
        helpLayout.setOnClickListener {
            startActivity(Intent(activity!!, HelpActivity::class.java))
        }
        editTv.setOnClickListener {
            startActivity(Intent(activity!!, EditInfoActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        AppHolder.refreshUserInfo()
    }

    override fun initData() {
        Api.getInfo()
            // unwrap the response body: code "200" yields the data, anything else an error
            .flatMap {
                if (it.body()?.code == "200") {
                    // A "200" with null data still succeeds, using an empty StoreInfo built by
                    // reflection. If that construction throws, the exception reaches the error
                    // callback.
                    val storeInfo = it.body()?.data ?: StoreInfo::class.java.newInstance()
                    Single.just(storeInfo)
                } else Single.error(MxHttpException(it.body()?.msg ?: "出错了"))
            }
            .toMain()
            .doOnSubscribe {
                showLoading()
            }
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({
                restoreView()
                initInfo(it)
            }, {
                // Receives network failures, the MxHttpException from non-"200" codes and any
                // exception thrown inside flatMap.
                showError(it.handlerErrorInfo())
            })
    }

    private fun initInfo(storeInfo: StoreInfo) {
        Glide.with(this)
            .load(storeInfo.shopLogo)
            .error(R.drawable.img_placeholder_square)
            .placeholder(R.drawable.img_placeholder_square)
            .into(headIv)

        nameTv.text=storeInfo.shopName
        rsv_rating.setRating(storeInfo.score.toFloat())
        // For example, a consumption of 50 displays as "人均:¥50/人".
        gdpTv.text="人均:¥${storeInfo.consumption}/人"
        timeTv.text="营业时间："+storeInfo.openTime
        addressTv.text="门店地址："+storeInfo.shopLocation
        introduceTv.text=storeInfo.description

        goodsRecycler.layoutManager=
            LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
        goodsRecycler.adapter=storeGoodsAdapter
        // Only each recommended good's picture reaches the adapter, so the strip shows images
        // alone.
        storeGoodsAdapter.setNewInstance(storeInfo.recommendGoodsList.map { it.picture }.toMutableList())

    }


}
