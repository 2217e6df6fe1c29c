/*
 * Shows a fixed list of prebuilt views as the pages of a ViewPager. Each page object is the View
 * itself, so isViewFromObject compares by identity. setViews must be called before the pager asks
 * for getCount, because mViews is lateinit. Page state is not saved or restored.
 */
package com.talrirex.smarthome.device.adapter

import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

class DevicesPageAdapter: PagerAdapter() {

    private lateinit var mViews: List<View>

    fun setViews( Views: List<View>) {
        this.mViews = Views
    }

    override fun instantiateItem(container: View, position: Int): Any {
        return attachPage(container, position)
    }

    /**
     * A View can have only one parent, so any ViewGroup still holding this page is emptied first.
     * That removes every child of the old parent, not just this page.
     */
    fun attachPage(container: View, position: Int): View {
        val viewgroup = mViews[position].parent as? ViewGroup

        viewgroup?.removeAllViews()

        val vp = container as ViewPager
        vp.addView(mViews[position])
        return mViews[position]
    }

    /**
     * Errors such as a failed cast or an out-of-range position are printed and otherwise ignored.
     */
    override fun destroyItem(container: View, position: Int, `object`: Any) {
        try {
            val vp = container as ViewPager
            vp.removeView(mViews.get(position))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun finishUpdate(container: View) {

    }

    override fun getCount(): Int {
        return mViews.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    override fun saveState(): Parcelable? {
        return null
    }

    override fun startUpdate(container: View) {

    }
}
