/*
 * A dialog that shows one person's lecture record: number, name, origin, a count, hours, sex and
 * an avatar. A long press on the root layout renders that layout to a bitmap, saves it as a PNG to
 * the album and reports the result through the passed BaseActivity's toast.
 */
package com.sellalin.volunteer.util.dialog

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.Glide
import com.sellalin.volunteer.R
import com.mx.draberex.ui.BaseActivity
import com.mx.draberex.ui.BaseDialog
import com.mxit.mxui.roundview.RCImageView

//讲座人物信息弹窗，长按可保存为图片
class LecDialog(
    @get:JvmName("getActivity_2") val activity: BaseActivity,
    val number: String?,
    val name: String?,
    val orgin: String?,
    val next: String?,
    val time: String?,
    val date: String?,
    val sex: String?,
    val headerUrl: String?
) : BaseDialog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_create_lec, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.numberTv).text = number
        requireView().findViewById<TextView>(R.id.nameTv).text = name
        requireView().findViewById<TextView>(R.id.orginTv).text = orgin
        // orEmpty turns a null value into a bare unit, so "3" becomes "3次" and null becomes "次";
        // the next line works the same way.
        requireView().findViewById<TextView>(R.id.nextTv).text = next.orEmpty() + "次"
        requireView().findViewById<TextView>(R.id.timeTv).text = time.orEmpty() + "小时"
        // Sex arrives as a code: "0" and "1" map to the two labels, while null or any other value
        // falls to "未知".
        requireView().findViewById<TextView>(R.id.sexTv).text = when (sex) {
            "0" -> "男"
            "1" -> "女"
            else -> "未知"
        }
        Glide.with(requireContext())
            .load(headerUrl)   //图片url地址
            .error(R.drawable.img_placeholder_square)             //图片加载失败显示
            .placeholder(R.drawable.img_placeholder_square)            //图片加载中显示图片
            .into(requireView().findViewById<RCImageView>(R.id.headerIv))
        // view2Bitmap draws the layout as it looks at the moment of the press. save2Album returns
        // null on failure, which picks the toast text. Returning true consumes the long press.
        requireView().findViewById<LinearLayout>(R.id.layout).setOnLongClickListener {
            val saved = ImageUtils.save2Album(ImageUtils.view2Bitmap(it), Bitmap.CompressFormat.PNG)
            activity.showToast(if (saved != null) "图片保存成功" else "图片保存失败")
            true
        }
    }
}
