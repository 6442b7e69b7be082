/*
 * Fetches map store data and passes each successful result to the UI through subjects that
 * observers read as plain observables. A shop list is loaded with filters gathered in params, and
 * a store detail is loaded with the current location. Collecting and cancelling a collect each
 * pass a server-returned number to their own subject. Observers must subscribe before a request is
 * made, because the subjects keep no earlier results.
 */
package com.sellalin.volunteer.ui.volunteer.store.model

import com.sellalin.volunteer.net.Api
import com.sellalin.volunteer.net.parseAyHttp
import com.sellalin.volunteer.util.LocationHelper
import com.mx.draberex.ext.toMain
import com.mx.draberex.net.MxHttpException
import com.mx.draberex.net.handlerErrorInfo
import com.mx.draberex.ui.BaseViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class MapStoreViewModel : BaseViewModel() {
      /**
       * PublishSubject replays nothing, so an emission made before a screen subscribes is lost;
       * hide() stops callers from pushing values.
       */
      private val ShopListSubject = PublishSubject.create<List<StoreBean>>()
      private val storeDetailSubject = PublishSubject.create<Pair<StoreBean,Boolean>>()
      private val cancleCollectSubject = PublishSubject.create<Int>()
      private val collectSubject = PublishSubject.create<Int>()

      /**
       * Entries build up across calls and are never cleared here, so earlier filters stay in every
       * later getShopList request.
       */
      val params = hashMapOf<String, String>()

      fun observeShopList(): Observable<List<StoreBean>> = ShopListSubject.hide()
      fun observeStoreDetail(): Observable<Pair<StoreBean,Boolean>> = storeDetailSubject.hide()

      fun observeStoreCancleCollect(): Observable<Int> = cancleCollectSubject.hide()

      fun observeStoreCollect(): Observable<Int> = collectSubject.hide()

      /**
       * A repeated key overwrites the earlier value, and a later pair in the same call wins.
       */
      fun putParams(vararg pairs: Pair<String, String>) = params.putAll(pairs)

      fun getStoreDetail(id: String,isShowAnim:Boolean) {
          // Without a location fix, both coordinates are sent as the text "null", since toString
          // on a null value gives that.
          Api.shopDetail(hashMapOf("id" to id,"latitude" to LocationHelper.locationInfo?.latitude.toString(),"longitude" to LocationHelper.locationInfo?.longitude.toString()))
              .flatMap {
                  // a successful response without data falls back to an empty bean
                  if (it.body()?.code == "200") {
                      // newInstance needs a no-argument constructor; any exception thrown here
                      // reaches the error callback.
                      Single.just(it.body()?.data ?: StoreBean::class.java.newInstance())
                  } else {
                      // A missing body or any code other than "200" becomes an error carrying the
                      // server message or the fixed fallback text.
                      Single.error<StoreBean>(MxHttpException(it.body()?.msg ?: "\u51fa\u9519\u4e86"))
                  }
              }
              .toMain()
              .`as`(AutoDispose.autoDisposable<StoreBean>(this))
              .subscribe({
                  // The flag is passed through unchanged so the observer can decide whether to
                  // animate.
                  storeDetailSubject.onNext(Pair(it, isShowAnim))
              }, {
                  showErrorDialog(it.handlerErrorInfo())
              })
      }

      fun getShopList() {
          Api.findShopList(params)
              .parseAyHttp()
              .toMain()
              .doOnSubscribe { showLoading() }
              .`as`(AutoDispose.autoDisposable<List<StoreBean>>(this))
              .subscribe({
                  // restoreView clears the loading state that showLoading set on subscribe before
                  // the list is emitted.
                  restoreView()
                  ShopListSubject.onNext(it)
              }, {
                  // List failures use the page error state, while the other requests show a
                  // dialog.
                  showError(it.handlerErrorInfo())
              })
      }

      fun collect(id: String) {
          Api.collect(id, "3")
              .flatMap {
                  if (it.body()?.code == "200") {
                      // A successful reply without data emits 0.
                      Single.just(it.body()?.data ?: 0)
                  } else {
                      Single.error<Int>(MxHttpException(it.body()?.msg ?: "\u51fa\u9519\u4e86"))
                  }
              }
              .toMain()
              .doOnSubscribe { showLoadingDialog() }
              .`as`(AutoDispose.autoDisposable<Int>(this))
              .subscribe({
                  // This closes the loading dialog opened in doOnSubscribe before observers react.
                  dismissDialog()
                  collectSubject.onNext(it)
              }, {
                  showErrorDialog(it.handlerErrorInfo())
              })
      }

      fun cancelCollect(id: String) {
          // This follows the same steps as collect and differs only in its API call and target
          // subject.
          Api.cancelCollect(id, "3").flatMap {
                  if (it.body()?.code == "200") {
                      Single.just(it.body()?.data ?: 0)
                  } else {
                      Single.error<Int>(MxHttpException(it.body()?.msg ?: "\u51fa\u9519\u4e86"))
                  }
              }
              .toMain()
              .doOnSubscribe { showLoadingDialog() }
              .`as`(AutoDispose.autoDisposable<Int>(this))
              .subscribe({
                  dismissDialog()
                  cancleCollectSubject.onNext(it)
              }, {
                  showErrorDialog(it.handlerErrorInfo())
              })
      }
  }
