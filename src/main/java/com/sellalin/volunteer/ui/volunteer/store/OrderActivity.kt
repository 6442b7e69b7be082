/*
 * Lets the user enter a spend amount at a shop, shows the discounted total with an optional points
 * deduction, and places the order. initView fetches the user's reward points into deduction. It
 * then wires the points checkbox, the amount field and the confirm button. The checkbox and amount
 * handlers recompute the total from the entered text, discount and deduction and write it into
 * amountTv. The confirm button reads that total back: zero goes to the free-order call and
 * anything else creates an order and opens payment, both after a location fix.
 */
@file:Suppress("DEPRECATION_ERROR")
package com.sellalin.volunteer.ui.volunteer.store

import android.content.Context
import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.sellalin.volunteer.R
import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.ui.volunteer.store.model.Integral
import com.sellalin.volunteer.ui.volunteer.store.model.OrderStatus
import com.sellalin.volunteer.util.PermissionUtil
import com.jakewharton.rxbinding3.widget.textChanges
import com.valrivel.driver.util.location.LocationListener
import com.valrivel.driver.util.location.LocationUtils
import com.mx.draberex.ext.click
import com.mx.draberex.ext.color
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.utils.setViewGone
import com.mx.draberex.utils.setViewVisible
import com.uber.autodispose.autoDisposable
import io.reactivex.Single
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_order.*
import org.jetbrains.anko.startActivity

/**
 *描述:订单页面
 **/
class OrderActivity : BaseActivity() {
    /**
     * Money value of the user's points from the reward call; it stays 0.0 until that call
     * succeeds, so ticking the box before then takes nothing off.
     */
    var deduction = 0.0
    /**
     * Discount in tenths as passed to start; amounts are multiplied by discount / 10, so 8.5 turns
     * 100 into 85.00 and 10 leaves the amount unchanged.
     */
    var discount = 0.0
    /**
     * Reads the same "shopNmae" extra key that start writes, so the two must change together.
     */
    override fun getToolbarTitle(): String? = intent.getStringExtra("shopNmae")

    override fun initView() {
        discount = intent.getStringExtra("discount").toDouble()
        discountTv.text = "${discount}折"
        // A response code other than "200" becomes an MxHttpException carrying the server message,
        // so it ends in the error dialog; a 200 with null data falls back to a fresh Integral,
        // which needs a no-argument constructor.
        Api.getUserReward().flatMap {
            if (it.body()?.code == "200") {
                Single.just(it.body()?.data ?: Integral::class.java.newInstance())
            } else {
                Single.error<Integral>(MxHttpException(it.body()?.msg ?: "出错了"))
            }
        }.toMain().run {
            doOnSubscribe {
                showLoadingDialog()
            }
        }.autoDisposable(scopeProvider)
            .subscribe({
                dismissDialog()
                deduction = it.money
                integralDescTv.text =
                    "可用积分：${it.rewardPoints}分，本次消费可抵${deduction}元"
                val derateStr = SpanUtils()
                    .append("微志愿app为您").setForegroundColor(color(R.color.black_99))
                    .append("减免${if (moneyEt.text.toString() > deduction.toString()) deduction else moneyEt.text.toString()}元")
                    .setForegroundColor(color("#E25652")).create()
                derateTv.text = derateStr
                // Resets the button label to the zero-amount state once the points are known.
                btn_affirm.text = "0元 确认买单"
            }, {
                showErrorDialog(it.handlerErrorInfo())
            })
        // Points can only be toggled once an amount (a number, so not a lone ".") has been entered.
        check_box.setOnCheckedChangeListener { _, isChecked ->
            if (moneyEt.text.toString().toDoubleOrNull() == null) {
                // Undoes the toggle the user just made, so the box keeps its previous state while
                // no amount is entered.
                check_box.isChecked = !isChecked
                showToast("请先输入金额")
                return@setOnCheckedChangeListener
            }
            val df = DecimalFormat("0.00")
            val money = moneyEt.text.toString().toDouble()
            // With 100 entered and discount 8.5, amount is 100 * 0.85 = 85.0.
            var amount: Number = if (moneyEt.text.toString().isEmpty()) 0 else money * (discount / 10)
            if (isChecked) {
                // The label is set from the difference before amount is clamped below; with 85.0
                // and deduction 20.0 it reads 65.00.
                btn_affirm.text = "${df.format(amount.toDouble() - deduction)}元 确认买单"
                amount = if (amount.toDouble() - deduction > 0) {
                    amount.toDouble() - deduction
                } else {
                    0.0
                }
                // Every write to amountTv uses a one-character ￥ prefix, which the substring(1)
                // reads in this file rely on to parse the total back.
                amountTv.text = "￥${df.format(amount)}"

                val derateStr = SpanUtils()
                    .append("微志愿app为您").setForegroundColor(color(R.color.black_99))
                    .append("减免${if (moneyEt.text.toString().toDouble() > deduction.toString().toDouble()) deduction else moneyEt.text.toString()}元")
                    .setForegroundColor(color("#E25652")).create()
                derateTv.text = derateStr
                derateTv.setViewVisible()
            } else {
                btn_affirm.text = "${df.format(amount)}元 确认买单"
                amountTv.text = "￥${df.format(amount)}"
                derateTv.setViewGone()
            }
            // Reads the total back from amountTv; a total of 0 or less swaps the label for the
            // free-order text, e.g. amount 15.0 with deduction 20.0 clamps to 0.00.
            if (amountTv.text.toString().substring(1).toDouble() <= 0) {
                btn_affirm.text = "免单"
            }
        }
        //生成订单按钮
        btn_affirm.click(scopeProvider) {
            if (moneyEt.text.toString().toDoubleOrNull() == null) {
                showToast("请输入金额")
                return@click
            }
            // The branch is chosen from the displayed total, so it reflects whatever the last
            // checkbox or text handler wrote.
            if (amountTv.text.toString().substring(1).toDouble() <= 0) {
                // Both requests run only after location delivers a fix; if locating fails, only a
                // toast is shown and nothing is sent.
                location {
                    // The raw entered text is sent as amount, not the discounted total, together
                    // with a 1/0 flag for whether points were ticked.
                    Api.freePayOrder(
                        hashMapOf(
                            "amount" to moneyEt.text.toString(),
                            "shopId" to intent.getStringExtra("shopId"),
                            "useScore" to if (check_box.isChecked) "1" else "0",
                            "latitude" to "${it.first}",
                            "longitude" to "${it.second}"
                        )
                    ).flatMap {
                        if (it.body()?.code == "200") {
                            Single.just(it.body()?.data ?: Any::class.java.newInstance())
                        } else {
                            Single.error<Any>(MxHttpException(it.body()?.msg ?: "出错了"))
                        }
                    }.toMain().run {
                        doOnSubscribe {
                            showLoadingDialog()
                        }
                    }.autoDisposable(scopeProvider)
                        .subscribe({
                            dismissDialog()
                            // Opens the success screen with fixed zero values, then finish closes
                            // this page.
                            PaySuccessActivity.start(
                                this,
                                "0.00", "0"
                            )
                            finish()
                        }, {
                            showErrorDialog(it.handlerErrorInfo())
                        })
                }
            } else {
                location {
                    Api.createOrder(
                        hashMapOf(
                            "amount" to moneyEt.text.toString(),
                            "shopId" to intent.getStringExtra("shopId"),
                            "useScore" to if (check_box.isChecked) "1" else "0",
                            "latitude" to "${it.first}",
                            "longitude" to "${it.second}"
                        )
                    ).flatMap {
                        if (it.body()?.code == "200") {
                            // A 200 with null data falls back to a new OrderStatus, which needs a
                            // no-argument constructor.
                            Single.just(it.body()?.data ?: OrderStatus::class.java.newInstance())
                        } else {
                            Single.error<OrderStatus>(MxHttpException(it.body()?.msg ?: "出错了"))
                        }
                    }.toMain().run {
                        doOnSubscribe {
                            showLoadingDialog()
                        }
                    }.autoDisposable(scopeProvider)
                        .subscribe({
                            dismissDialog()
                            // Passes the displayed total without its ￥ prefix and the orderId from
                            // the response.
                            PayActivity.start(
                                this,
                                intent.getStringExtra("shopNmae"),
                                amountTv.text.toString().substring(1),
                                it.orderId
                            )
                            finish()
                        }, {
                            showErrorDialog(it.handlerErrorInfo())
                        })
                }

            }
        }
        // Every edit recomputes the totals with the current checkbox state. Cleared text, or text
        // that is no number yet such as a lone ".", resets the button and both amount views to zero.
        moneyEt.textChanges().autoDisposable(scopeProvider)
            .subscribe {
                if (it.toString().toDoubleOrNull() != null) {
                    val df = DecimalFormat("0.00")
                    // balance is the amount saved by the discount: with 100 and 8.5 it is 100 - 85
                    // = 15, shown as -￥15.00 whether or not points are ticked.
                    val balance =
                        it.toString().toDouble() - it.toString().toDouble() * (discount / 10)
                    var amount = it.toString().toDouble() * (discount / 10)
                    // Mirrors the checkbox handler, so both paths give the same figures for the
                    // same text and checkbox state.
                    if (check_box.isChecked) {
                        btn_affirm.text = "${df.format(amount - deduction)}元 确认买单"
                        amount = if (amount - deduction > 0) {
                            amount - deduction
                        } else {
                            0.0
                        }
                        amountTv.text = "￥${df.format(amount)}"

                        val derateStr = SpanUtils()
                            .append("微志愿app为您").setForegroundColor(color(R.color.black_99))
                            .append("减免${if (moneyEt.text.toString().toDouble() > deduction.toString().toDouble()) deduction else moneyEt.text.toString()}元")
                            .setForegroundColor(color("#E25652")).create()
                        derateTv.text = derateStr
                    } else {
                        btn_affirm.text = "${df.format(amount)}元 确认买单"
                        amountTv.text = "￥${df.format(amount)}"
                    }
                    discountPriceTv.text =
                        "-￥${df.format(balance)}"
                } else {
                    btn_affirm.text = "0元 确认买单"
                    amountTv.text = "￥0"
                    discountPriceTv.text = "-￥0.00"
                }
                // Runs after either branch; the reset branch writes ￥0, which also ends in the
                // free-order label.
                if (amountTv.text.toString().substring(1).toDouble() <= 0) {
                    btn_affirm.text = "免单"
                }
            }
    }

    override fun getLayoutId(): Int = R.layout.activity_order

    override fun initData() {
    }

    /**
     * Asks for location permission through PermissionUtil and, once it is granted, starts a
     * location request. The callback receives latitude then longitude, matching how the order maps
     * read first and second. If LocationUtils.instance is null, the ?. skips the request and
     * locationResult never runs.
     */
    fun location(locationResult: (Pair<Double, Double>) -> Unit) {
        PermissionUtil.requestLocation(this, {
            LocationUtils.instance?.initLocation(this, object :
                LocationListener {

                override fun onPlaceListener(
                    isSucceed: Boolean,
                    place: String,
                    latitude: Double,
                    longitude: Double
                ) {
                    if (isSucceed) {
                        locationResult.invoke(Pair(latitude, longitude))
                    } else {
                        showToast("获取位置信息失败")
                    }
                }
            })
        })
    }

    companion object {
        fun start(context: Context, shopNmae: String, shopId: String, discount: String) {
            context.startActivity<OrderActivity>(
                "shopNmae" to shopNmae,
                "shopId" to shopId,
                "discount" to discount
            )
        }
    }

    override fun getMultiStateReplaceView(): View? = null
}
