/*
 * Base fragment that inflates a layout given by id, runs initView2 and then initData2 once the
 * view exists, and caches child lookups until the view is destroyed. A loading overlay is added to
 * the root of the fragment's view and toggled by showLoading and hideLoading. Subclasses opt into
 * EventBus through isEventBusEnabled, which onCreate reads to register and onDestroy reads to
 * unregister, so it must return the same value both times. BaseActivity.onBackPressed reads
 * isBackHandled.
 */
package com.talrirex.smarthome.baseui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.talrirex.smarthome.baseui.R
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment() : Fragment(), View.OnClickListener {
    private val tag: String = "BaseFragment"

    /**
     * The property initializers run before this body, so layoutId is first -1 and then the given
     * id.
     */
    constructor(layoutId: Int) : this() {
        this.layoutId = layoutId
    }

    /**
     * -1 means no layout id, and onCreateView then falls back to the default Fragment behaviour.
     */
    private var layoutId: Int = -1
    private var loadingView: View? = null
    /**
     * view cache
     */
    private var viewCache: HashMap<Int, View?>? = null

    protected abstract fun initView2()

    protected abstract fun initData2()

    /**
     * show loadingview
     */
    protected fun showLoading() {

        // Inflated once and reused. It is attached to the root of the fragment's view, so call
        // this only while the fragment has a view, otherwise the cast of null throws.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(activity).inflate(R.layout.fragment_loading,
                    null)
        }

        loadingView?.let {
            if (it.isAttachedToWindow) {
                it.visibility = View.VISIBLE
            } else {
                if (!it.isAttachedToWindow) {
                    (view?.rootView as ViewGroup).addView(it,
                            ViewGroup.LayoutParams(ViewGroup.LayoutParams
                                    .MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT))
                }
            }
        }
    }

    /**
     * hide loadingview
     */
    protected fun hideLoading() {
        loadingView?.let {

            // Only hides the overlay; it stays attached, so the next showLoading just makes it
            // visible again.
            if (it.isShown) {
                it.visibility = View.GONE
            }
        }
    }

    /**
     * The fragment's root view, as the support library's later Fragment.requireView; throws when
     * there is none (before onCreateView or after onDestroyView).
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    protected fun showToast(str: String) {
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show()
    }

    /**
     * findViewById
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A cached null counts as a miss and is looked up again. With no view or an unknown id,
        // the method returns null without caching. onDestroyView clears the entries so a recreated
        // view is never served stale children.
        var view = viewCache!![id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    /**
     * pop the activity's back stack
     */
    protected fun popBackStack() {
        activity?.supportFragmentManager?.popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isEventBusEnabled()) {
            try {
                // Exceptions from registration, such as for a class with no subscriber methods,
                // are printed and swallowed, so creation continues.
                EventBus.getDefault().register(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    open fun isEventBusEnabled() = false

    /**
     * back press
     */
    open fun isBackHandled() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return if (layoutId != -1) {
            inflater.inflate(layoutId, container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isEventBusEnabled()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * clear View Cache
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView2()
        initData2()
    }

    override fun onStart() {
        super.onStart()
    }
}
