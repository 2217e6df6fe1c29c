/*
 * Adapts a fragment array, supplied after construction, to a FragmentPagerAdapter. getCount
 * reports the array size, and getItem maps each page position onto the array, so setFragments must
 * run before pages are requested.
 */
package com.talrirex.smarthome

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.talrirex.smarthome.baseui.fragment.BaseFragment

class MainFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var fragments: Array<BaseFragment>? = null

    fun setFragments(fragments: Array<BaseFragment>) {
        this.fragments = fragments
    }

    override fun getItem(position: Int): Fragment {
        // The modulo wraps the position, so with 3 fragments position 4 returns index 1. The
        // double-bang throws NullPointerException if setFragments was never called.
        return fragments!![position % fragments!!.size]
    }

    override fun getCount(): Int {
        return if (fragments == null) 0 else fragments!!.size
    }

    companion object
}
