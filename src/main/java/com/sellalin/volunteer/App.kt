/*
 * Sets up the application process. attachBaseContext installs MultiDex, and onCreate publishes the
 * instance to the top-level INSTANCE before the base class runs. The main-process hook configures
 * RxJava errors, app data, toasts, the album picker, dialogs, sharing, crash reporting and FFmpeg
 * logging, while the image loader is set up in the all-process hook. initRetrofit builds one
 * OkHttp client and a Retrofit instance on top of it, and stores both in the supplied config.
 */
package com.sellalin.volunteer

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.multidex.MultiDex
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.net.ErrorInterceptor
import com.sellalin.volunteer.net.HeaderInterceptor
import com.sellalin.volunteer.net.LogInterceptor
import com.sellalin.volunteer.util.ShareHelper
import com.kongzue.dialog.util.DialogSettings
import com.mx.draberex.app.BaseApp
import com.mx.draberex.app.MxGlobal
import com.mx.draberex.app.RetrofitConfig
import com.mxit.mxui.album.MxuiAlbumLoader
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.QueueProcessingType
import com.nostra13.universalimageloader.core.download.BaseImageDownloader
import com.tencent.bugly.crashreport.CrashReport
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumConfig
import io.microshow.rxffmpeg.RxFFmpegInvoke
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

lateinit var INSTANCE: Application

class App : BaseApp() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        // Assigned before super.onCreate so INSTANCE is already set while the base class's
        // onCreate runs; any read of this lateinit before this line throws.
        INSTANCE = this
        super.onCreate()
    }

    override fun initOnMainProcess() {
        //rx异常捕捉
        RxJavaPlugins.setErrorHandler { it.printStackTrace() }

        AppHolder.initData()

        ToastUtils.getDefaultMaker().setBgColor(ColorUtils.getColor(R.color.colorPrimary)).setTextColor(Color.WHITE)
        //相册框架
        Album.initialize(AlbumConfig.newBuilder(this).setAlbumLoader(MxuiAlbumLoader()).build())

        DialogSettings.style = DialogSettings.STYLE.STYLE_KONGZUE
        DialogSettings.systemDialogStyle = R.style.KongDialogTheme

        ShareHelper.initWxConfig(this)
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)

        RxFFmpegInvoke.getInstance().setDebug(false)
    }

    override fun initOnAllProcess() {

        //UIL初始化
        val options = DisplayImageOptions.Builder().cacheInMemory(false)
            .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .showImageOnLoading(R.drawable.img_placeholder_square)
            .showImageOnFail(R.drawable.img_placeholder_square)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .resetViewBeforeLoading(true)
            .build()

        // Decoded images are capped at 480x800 in memory, with a 2 MiB (2*1024*1024 bytes)
        // frequency-limited memory cache and a 50 MiB disk cache using MD5 file names; three
        // download threads run, and the newest requests are served first (LIFO).
        val config = ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800)
            .threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheFileNameGenerator(Md5FileNameGenerator())
            .memoryCache(UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
            .diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
            .defaultDisplayImageOptions(options)
            .imageDownloader(BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5s), readTimeout (30s)
            .writeDebugLogs()
            .build()

        ImageLoader.getInstance().init(config)

    }

    /**
     * Reads the base URL from the app.base.url system property, falling back to the built-in
     * default; the Retrofit build below needs it set first.
     */
    override fun initRetrofit(retrofitConfig: RetrofitConfig) {
        //默认base url

        retrofitConfig.baseUrl = System.getProperty("app.base.url", "http://203.0.113.10:12580/")
        // Connect, read and write timeouts are all 60 seconds, and the interceptors run in the
        // order added: headers, errors, then logging.
        retrofitConfig.okHttpClient = (
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(HeaderInterceptor())
                .addInterceptor(ErrorInterceptor())
                .addInterceptor(LogInterceptor(false))
                .build()
        )

        // Reuses the client just built so its interceptors apply to every call; Gson converts
        // bodies, and calls subscribe on the io scheduler.
        retrofitConfig.retrofit = (
            Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(retrofitConfig.okHttpClient)
                .baseUrl(retrofitConfig.baseUrl)
                .build()
        )
    }

    override fun initMxGlobal(mxGlobal: MxGlobal) {
    }
}
