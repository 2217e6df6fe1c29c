package com.talrirex.smarthome.mall

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebView
import com.talrirex.smarthome.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Mall tab's page: MainActivity holds MallFragment as a page of its tabs and, when the tab is
 * chosen by a logged-in user, calls loadMarketPage(); its back key goes to handleBackPress().
 */
@RunWith(RobolectricTestRunner::class)
class MallJobsTest {

    @Test
    fun theMallTabLoadsTheShopPageAndBackGoesBackInsideThePage() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val mall = MallFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mall).commitNow()
        mall.loadMarketPage()
        val web = mall.requireView().findViewById<WebView>(R.id.marketWebView)
        assertEquals("file:///android_asset/devices/index.html#/shopping", shadowOf(web).lastLoadedUrl)

        // The page starts loading (the progress bar shows) and finishes (it hides; the action bar
        // hides on the local index page and shows on any other page).
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        assertEquals(View.VISIBLE, mall.requireView().findViewById<View>(R.id.mallProgressBar).visibility)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertEquals(View.GONE, mall.requireView().findViewById<View>(R.id.mallProgressBar).visibility)
        assertEquals(View.GONE, mall.requireView().findViewById<View>(R.id.webViewActionBar).visibility)

        // A product page opened inside the shop (the WebView's history holds both pages): back
        // returns to the shop, then there is nothing left to go back to and MainActivity may finish.
        shadowOf(web).pushEntryToHistory("file:///android_asset/devices/index.html#/shopping")
        shadowOf(web).pushEntryToHistory("https://shop.example/item/1")
        shadowOf(web).webViewClient.onPageFinished(web, "https://shop.example/item/1")
        assertEquals(View.VISIBLE, mall.requireView().findViewById<View>(R.id.webViewActionBar).visibility)
        assertFalse(mall.handleBackPress())
        assertEquals("file:///android_asset/devices/index.html#/shopping", web.copyBackForwardList().currentItem!!.url)
        assertTrue(mall.handleBackPress())
    }
}
