/*
 * Builds one list row showing a recommended goods title with a delete icon. setDefaultValue must
 * run before createView, because createView reads the lateinit data. Tapping delete passes this
 * item to the event callback so the owner can remove it.
 */
package com.melrinix.marketing.ui.create.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellalin.volunteer.R
import com.sellalin.volunteer.app.CreateItem
import com.sellalin.volunteer.ui.merchant.model.RecommendGoods

class ItemDataUpShop(val event: (ItemDataUpShop) -> Unit) : CreateItem<RecommendGoods> {
    private lateinit var data: RecommendGoods
    private var createView: View? = null

    override fun createView(context: Context, parent: ViewGroup, position: Int): View {
        //创建item视图
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_dataupload_shop, parent,false)
        val shoptitle = view.findViewById<TextView>(R.id.shopTitleTv)
        val deletebtn = view.findViewById<ImageView>(R.id.deleteIv)

        shoptitle.text = data.title
        deletebtn.setOnClickListener {
            event(this)
        }

        // Stored so the view getter returns the last row inflated here; it stays null until
        // createView runs.
        createView = view
        return view
    }

    override val params: Map<String, Any> get() {
        return emptyMap()
    }

    override fun setDefaultValue(data: RecommendGoods) {
        this.data = data
    }

    override val value: RecommendGoods? get() {
        // Returns a fresh RecommendGoods copied field by field, not the stored instance.
        return RecommendGoods(data.goodsDesc, data.id, data.picture, data.shopId, data.title)
    }

    override val view: View? get() {
        return createView
    }

    override fun validation(): Boolean {
        return true
    }

    override fun release() {
    }
}
