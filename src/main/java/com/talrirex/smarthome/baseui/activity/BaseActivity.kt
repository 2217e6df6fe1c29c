/*
 * Base activity that stacks fragments in a container, hides the soft keyboard when a touch lands
 * outside the focused EditText, and routes Back to the fragment on top. showFragment,
 * showContentFragment and pushContentFragment each record their container in containerId, and
 * onBackPressed later looks up the top fragment there. replaceContentFragment leaves containerId
 * unchanged. dispatchTouchEvent checks every ACTION_DOWN before normal dispatch, and onCreate
 * passes the colorWhite resource to StatusBarUtil.setStatusBarColor.
 */
package com.talrirex.smarthome.baseui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.talrirex.smarthome.baseui.R
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.common.utils.StatusBarUtil

abstract class BaseActivity : AppCompatActivity() {
    private val tag: String = "BaseActivity"
    /**
     * Zero until a fragment is shown; findFragmentById(0) then finds nothing, so Back falls
     * through to the default handling.
     */
    private var containerId: Int = 0

    protected fun getContainerId(): Int = containerId

    /**
     * hide the virtual keyboard when click outside
     */
    private fun hideKeyboard(windowToken: IBinder?) {
        if (windowToken != null) {
            val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window. The strict comparisons count the edge pixels as outside: with left
     * 100 and width 200, x = 300 is outside, while x = 150 is inside when y also fits. Any other
     * view, or none, gives false.
     */
    private fun isTouchOutsideEditText(view: View?, ev: MotionEvent): Boolean {
        var canHideKeyboard = false

        if (view != null && view is EditText) {
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)

            val left = location[0]
            val top = location[1]
            val bottom = top + view.height
            val right = left + view.width

            if (!(ev.x > left && ev.x < right && ev.y > top && ev.y < bottom)) {
                // click outside EditText
                canHideKeyboard = true
            }
        }

        return canHideKeyboard
    }

    @SuppressLint("ResourceType")
    fun showFragment(@IdRes containerId: Int, fragment: Fragment, tag: String?, anim: Boolean) {
        this.containerId = containerId
        val ft = supportFragmentManager.beginTransaction()
        val tFragment = supportFragmentManager.findFragmentById(containerId)
        // An existing fragment is hidden rather than removed, so it keeps its state and reappears
        // when this back-stack entry is popped. An empty container just gets a replace, and
        // animations are set only in the hide branch.
        if (tFragment != null) {

            if (anim) {
                ft.setCustomAnimations(R.animator.fragment_slide_right_in,
                        R.animator.fragment_slide_left_out,
                        R.animator.fragment_slide_left_in, R.animator.fragment_slide_right_out)
            }
            ft.hide(tFragment)
            ft.add(containerId, fragment, tag)
        } else {
            ft.replace(containerId, fragment, tag)
        }
        // Each call adds one back-stack entry, and onBackPressed counts these entries.
        ft.addToBackStack(null)
        ft.commit()
    }

    fun showFragment(@IdRes containerId: Int, fragment: BaseFragment) {
        showFragment(containerId, fragment, null, true)
    }


    /**
     * Adds no back-stack entry, so Back cannot return to the replaced fragment.
     */
    private fun replaceFragment(@IdRes containerId: Int, fragment: BaseFragment) {
        val ts = supportFragmentManager.beginTransaction()
        ts.replace(containerId, fragment)
        ts.commit()
    }

    fun showContentFragment(fragment: Fragment) {
        containerId = android.R.id.content

        val ft = supportFragmentManager.beginTransaction()
        val tFragment = supportFragmentManager.findFragmentById(containerId)

        // Unlike showFragment, the old fragment is removed, so its view is rebuilt when the entry
        // is popped. Only enter and exit animations are set here.
        if (tFragment != null) {
            ft.setCustomAnimations(R.animator.fragment_slide_right_in,
                    R.animator.fragment_slide_left_out)
            ft.remove(tFragment)
            ft.add(containerId, fragment, null)
        } else {
            ft.replace(containerId, fragment, null)
        }

        ft.addToBackStack(null)
        ft.commit()
    }

    fun pushContentFragment(fragment: BaseFragment) {
        showFragment(android.R.id.content, fragment, null, true)
    }


    fun replaceContentFragment(fragment: BaseFragment) {
        replaceFragment(android.R.id.content, fragment)
    }

    /**
     * hide the virtual keyboard when click outside
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // Runs before super.dispatchTouchEvent, so the touch still reaches its target after
            // the keyboard hides. v is non-null whenever isTouchOutsideEditText returns true.
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v!!.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(containerId)
        if (fragment is BaseFragment) {
            if (!fragment.isBackHandled()) {
                // When the top fragment does not handle Back, a stack of one entry or fewer
                // finishes the activity instead of popping the last fragment and leaving the
                // container empty.
                if (supportFragmentManager.backStackEntryCount <= 1) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
                if (supportFragmentManager.backStackEntryCount <= 1) {
                    finish()
                } else {
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorWhite))
    }
}
