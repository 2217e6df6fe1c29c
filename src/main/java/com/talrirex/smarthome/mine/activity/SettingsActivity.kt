/*
 * Hosts one page full-screen, picked by the page key in the launching Intent: the agreement or
 * privacy key opens an AgreementFragment for that page, and any other key opens a SettingFragment.
 * Callers build the Intent with createIntent, which stores the page under the same extra key that
 * onCreate reads back.
 */
package com.talrirex.smarthome.mine.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.talrirex.smarthome.baseui.activity.BaseActivity
import com.talrirex.smarthome.baseui.fragment.BaseFragment
import com.talrirex.smarthome.mine.fragment.AgreementFragment
import com.talrirex.smarthome.mine.fragment.SettingFragment

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentPage = intent.getStringExtra(bundleKeyPage)!!
        // Any key other than the two agreement keys, including the empty key MineFragment passes,
        // lands on the settings page.
        val fragment: BaseFragment = when(currentPage) {
            agreementPage-> {
                AgreementFragment.createFragment(AgreementFragment.agreementPage)
            }
            privacyPage -> {
                AgreementFragment.createFragment(AgreementFragment.privacyPage)
            }
            else -> {
                SettingFragment()
            }
        }
        showFragment(android.R.id.content, fragment)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        var bundleKeyPage = "bundle_key_page"
        var agreementPage = "agreement"
        var privacyPage = "privacy"

        private var currentPage: String = ""

        fun createIntent(context: Context, page : String) : Intent {
            val intent: Intent  = Intent(context, SettingsActivity::class.java)
            intent.putExtra(bundleKeyPage, page)
            return intent
        }
    }
}
