/*
 * Template activity whose onCreate sets the layout from getLayoutId and then calls initViews,
 * initData and initListeners in that order, so views exist before data or listeners touch them.
 * The toolbar's home button is treated as Back.
 */
package com.talrirex.smarthome.baseui.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

abstract class BaseToolbarActivity : AppCompatActivity() {


    abstract fun getLayoutId(): Int

    abstract fun initViews()

    abstract fun initData()

    abstract fun initListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
        initData()
        initListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
