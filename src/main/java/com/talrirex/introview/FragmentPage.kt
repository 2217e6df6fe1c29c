/*
 * newInstance packs the image resource, title and text on top of a copy of the IntroView's
 * attributes. onCreateView inflates the page layout and reads these values back into its image and
 * two text views.
 */
package com.talrirex.introview

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ihsanbal.introview.R

/**
 * One page of the IntroView: an image with a title and a text below it.
 */
class FragmentPage : Fragment() {

	companion object {
		private const val ARG_IMAGE = "arg_image"
		private const val ARG_TITLE = "arg_title"
		private const val ARG_TEXT = "arg_text"

		/**
		 * [args] carries the IntroView's attributes ("attr_scale_type": an ImageView.ScaleType
		 * ordinal, as android:scaleType numbers them).
		 */
		fun newInstance(resourceId: Int, title: String, text: String, args: Bundle): FragmentPage {
			// Bundle(args) copies the entries, so the caller's Bundle is left unchanged.
			val bundle = Bundle(args)
			bundle.putInt(ARG_IMAGE, resourceId)
			bundle.putString(ARG_TITLE, title)
			bundle.putString(ARG_TEXT, text)
			val page = FragmentPage()
			page.arguments = bundle
			return page
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.intro_page, container, false)
		// Without arguments, an empty Bundle gives image 0, scale type 0 and null texts.
		val args = arguments ?: Bundle()
		val image = view.findViewById<ImageView>(R.id.page_image)
		image.setImageResource(args.getInt(ARG_IMAGE))
		// The ordinal indexes ScaleType.values(): 0 gives MATRIX, and a number past the last value
		// throws.
		image.scaleType = ImageView.ScaleType.values()[args.getInt("attr_scale_type", 0)]
		view.findViewById<TextView>(R.id.page_title).text = args.getString(ARG_TITLE)
		view.findViewById<TextView>(R.id.page_text).text = args.getString(ARG_TEXT)
		return view
	}
}
