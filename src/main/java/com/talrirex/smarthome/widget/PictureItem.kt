/*
 * Shows one picture slot: an add-picture hint whose bracketed part is drawn smaller, an image
 * loaded with Glide, and a delete icon that is visible only while an image is set. Taps on the
 * delete icon and on the whole item go to the PictureActionListener registered through this
 * class's own overload of setOnClickListener.
 */
package com.talrirex.smarthome.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrirex.smarthome.R

class PictureItem : FrameLayout {
    private lateinit var addPicTips: TextView
    private lateinit var image: ImageView
    private lateinit var imgDelete: ImageView
    private var listener: PictureActionListener? = null

    /**
     * Nothing here assigns it, so reading it before a caller sets it throws.
     */
    lateinit var path: String

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    private fun initView(context: Context) {
        var view = LayoutInflater.from(context).inflate(R.layout.pic_item, this, true)
        addPicTips = view.findViewById(R.id.tv_add_pic_tips)
        // The hint text must contain "(", because indexOf returns -1 otherwise and setSpan rejects
        // a negative start.
        val tips = addPicTips.text.toString()
        val spannable = SpannableString(tips)
        // Shrink the text from the opening parenthesis to the end
        spannable.setSpan(AbsoluteSizeSpan(10, true), tips.indexOf("("), tips.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        addPicTips.text = spannable
        image = view.findViewById(R.id.image)
        imgDelete = view.findViewById(R.id.img_delete)
        imgDelete.setOnClickListener {
            listener?.onDeleteClick()
        }
        // The listener is read at click time, so it can be registered after construction. Until
        // then, taps do nothing.
        setOnClickListener {
            listener?.onItemClick()
        }
    }

    fun clearImage() {
        imgDelete.visibility = View.GONE
        Glide.with(context).load(0).into(image)
    }

    fun setImage(url: String) {
        Glide.with(context).load(url).into(image)
        imgDelete.visibility = View.VISIBLE
    }

    fun setOnClickListener(listener: PictureActionListener) {
        this.listener = listener
    }

    interface PictureActionListener {
        fun onDeleteClick()
        fun onItemClick()
    }
}
