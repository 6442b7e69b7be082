/*
 * Shares web pages and view snapshots to WeChat through the Tencent open SDK, and has a helper
 * that downloads a URL to a local file. initWxConfig has to run before sharing, because it creates
 * and registers the shared api object. Until then, both share methods still build their messages,
 * but the null-safe sendReq call sends nothing. shareUrl loads its thumbnail on a new thread,
 * because Glide's submit().get() blocks. shareImg works on the calling thread and builds its
 * thumbnail through bmpToByteArray. Each request carries a buildTransaction tag and the caller's
 * scene value.
 */
package com.sellalin.volunteer.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL

object ShareHelper {

  private const val APP_ID = "YOUR_WECHAT_APP_ID"

  const val CHAT = 0
  const val CIRCLE = 1

  /**
   * Stays null until initWxConfig runs, so every sendReq before that is skipped.
   */
  private var api: IWXAPI? = null

  fun initWxConfig(context: Context) {
    api = WXAPIFactory.createWXAPI(context, APP_ID, true)
    api?.registerApp(APP_ID)
  }

  fun shareUrl(context: Context, url: String?, title: String?, desc: String?, img: String?, mTargetScene: Int) {
    val webPage = WXWebpageObject().apply { webpageUrl = url }
    val msg = WXMediaMessage(webPage).apply {
      this.title = title
      description = desc
    }

    Thread {
      if (img.isNullOrEmpty()) {
        msg.thumbData = ImageUtils.bitmap2Bytes(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
      } else {
        // Requests a 60x60 bitmap so the thumbnail data stays small; an image that fails to load
        // gives the launcher icon instead.
        val thumb = try {
          Glide.with(context).asBitmap().load(img).submit(60, 60).get()
        } catch (e: Exception) {
          BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        }
        msg.thumbData = ImageUtils.bitmap2Bytes(thumb)
      }

      val req = SendMessageToWX.Req().apply {
        transaction = buildTransaction("webpage")
        message = msg
        scene = mTargetScene
      }
      api?.sendReq(req)
    }.start()
  }

  fun shareImg(view: View?, mTargetScene: Int) {
    // Sends the whole view snapshot as the image. The 150x210 scaled copy is used only to build
    // the thumbnail.
    val bitmap = ImageUtils.view2Bitmap(view)
    val imgObj = WXImageObject(bitmap)
    val msg = WXMediaMessage().apply {
      mediaObject = imgObj
    }
    val newBmp = Bitmap.createScaledBitmap(bitmap, 150, 210, true)
    bitmap.recycle()
    msg.thumbData = bmpToByteArray(newBmp, true)

    val req = SendMessageToWX.Req().apply {
      transaction = buildTransaction("img")
      message = msg
      scene = mTargetScene
    }
    api?.sendReq(req)
  }


  /**
   * Joins the type prefix and the current epoch milliseconds, for example "img" followed by the
   * millisecond count. Two calls within the same millisecond get the same string.
   */
  fun buildTransaction(type: String): String {
    return type + System.currentTimeMillis()
  }

  /**
   * Bitmap转换Byte[]
   */
  private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    // Crops to a square whose side is the shorter edge, taken from the top-left corner. A 150x210
    // input gives a 150x150 region, which is drawn into an RGB_565 bitmap and JPEG-encoded at
    // quality 100.
    var width: Int
    var height: Int
    if (bmp.height > bmp.width) {
      width = bmp.width
      height = bmp.width
    } else {
      width = bmp.height
      height = bmp.height
    }

    val b = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
    val canvas = Canvas(b)
    // The first pass returns unless closing the stream throws, and only that case runs the loop
    // again.
    while (true) {
      canvas.drawBitmap(bmp,
        Rect(0, 0, width, height),
        Rect(0, 0, width, height), null)

      if (needRecycle) {
        bmp.recycle()
      }

      val output = ByteArrayOutputStream()
      b.compress(Bitmap.CompressFormat.JPEG, 100, output)
      b.recycle()
      val result = output.toByteArray()
      try {
        output.close()
        return result
      } catch (e: Exception) {
        // retry using the height as the square side
        width = bmp.height
        height = bmp.height
      }
    }
  }

  /**
   * get  https 网络 url 上的音频文件
   */
  private fun getNetUrlHttp(path: String): File {
    // Drops the query and keeps the last path segment as the file name, so "a/b/c.mp3?x=1" gives
    // the URL "a/b/c.mp3" and the name "c.mp3".
    val realPath = path.split("?").toTypedArray()[0]
    val split = realPath.split("/").toTypedArray()

    val fileName = "e:\\audio\\" + split[split.size - 1]
    val mAudioFileTemp = File(fileName)
    var fos: OutputStream? = null
    var inputStream: InputStream? = null
    try {
      if (!mAudioFileTemp.parentFile.exists()) {
        mAudioFileTemp.parentFile.mkdirs()
      }
      try {
        mAudioFileTemp.createNewFile()
      } catch (e: Exception) {
        e.printStackTrace()
      }

      // 读取音频文件
      val url = URL(realPath)
      inputStream = url.openStream()
      //文件输出流
      fos = FileOutputStream(mAudioFileTemp)
      // Copies in 8 KB chunks and writes only the len bytes that each read filled.
      val bytes = ByteArray(1024 * 8)
      while (true) {
        val len = inputStream!!.read(bytes, 0, bytes.size)
        if (len == -1) {
          break
        }
        fos.write(bytes, 0, len)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    } finally {
      try {
        if (fos != null) {
          fos.close()
        }
        if (inputStream != null) {
          inputStream.close()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    return mAudioFileTemp
  }

}
