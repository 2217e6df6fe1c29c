/*
 * Supplies a pager with one FragmentPage per entry of resourceIds, giving each page the title and
 * text at the same index plus the shared args bundle. The page count comes only from resourceIds.
 */
package com.talrirex.introview

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class AdapterPageSection(fm: FragmentManager,
	private val args: Bundle,
	private val titles: Array<String>?,
	private val texts: Array<String>?,
	private val resourceIds: IntArray?) : FragmentPagerAdapter(fm) {

	private fun getResourceId(index: Int): Int {
		return resourceIds!![index]
	}

	private fun getTitle(index: Int): String {
		// With three images and two titles, index 2 gets an empty title rather than an
		// out-of-range error.
		return if (titles != null && titles.size >= index + 1) titles[index] else ""
	}

	private fun getText(index: Int): String {
		return if (texts != null && texts.size >= index + 1) texts[index] else ""
	}

	override fun getCount(): Int {
		return if (resourceIds != null) resourceIds.size else 0
	}

	override fun getItem(position: Int): Fragment {
		return FragmentPage.newInstance(getResourceId(position), getTitle(position), getText(position), args)
	}
}
