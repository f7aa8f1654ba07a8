/*
 * Lays out one SKU row with image, name, summary, price, an optional count stepper and an optional
 * quantity label. Child views are looked up in onFinishInflate, so bind must come after inflation.
 * Count changes from the stepper are forwarded, together with the SKU id stored by the last bind,
 * to the callback set through setCountChangeListener.
 */
package com.jalrolor.app.smartlink.kt.integrator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalrolor.app.smartlink.R
import com.jalrolor.app.smartlink.widget.SkuItemCountView
import com.melritor.app.kit.widget.CachedAspectRatioImageView

open class SkuItemView : RelativeLayout {
    /**
     * Null when the layout has no SkuItemCountView, and then count changes are never reported.
     */
    private var countView: SkuItemCountView? = null
    private lateinit var imageView: CachedAspectRatioImageView
    private lateinit var nameView: TextView
    private lateinit var summeryView: TextView
    private lateinit var priceView: TextView
    private var quantityView: TextView? = null

    private var countChangeCallback: ((String, Int)->Unit)? = null
    /**
     * Replaced on each bind and sent with every count change.
     */
    private var skuId = ""

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Does nothing until a callback has been set.
     */
    private fun notifyCountChanged(view: SkuItemView, count: Int) {
        countChangeCallback?.let{
            it(view.skuId, count)
        }
    }

    fun bind(sku_id: String, sku_image: String, sku_name: String, sku_desc: String, sku_count: Int, sku_price: Float) {
        skuId = sku_id
        imageView.loadImage(sku_image)
        nameView.text = sku_name
        summeryView.text = sku_desc
        priceView.text = context.getString(R.string.item_price, sku_price)

        countView?.setCurrentCount(sku_count)
        // Example: a count of 3 shows "x3"; the label is skipped when the layout has no quantity
        // view.
        quantityView?.text = "x" + sku_count
    }

    fun getPriceView(): TextView {
        return priceView
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        (findViewById<View>(R.id.count_view) as? SkuItemCountView)?.apply {
            countView = this
            setCountChangeListener {
                notifyCountChanged(this@SkuItemView, it)
            }
        }
        imageView = findViewById(R.id.image)
        nameView = findViewById(R.id.name)
        summeryView = findViewById(R.id.summary)
        priceView = findViewById(R.id.price)
        quantityView = findViewById(R.id.quantity)
    }

    fun setCountChangeListener(callback: (String, Int)->Unit) {
        countChangeCallback = callback
    }
}
