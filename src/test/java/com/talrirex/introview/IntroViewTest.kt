/*
 * Inflates activity_guide in a Robolectric FragmentActivity and gives its IntroView two titles,
 * one text and three images. It then reads the title and text view of each attached page in child
 * order. The adapter count follows the images, and each missing title or text is expected to read
 * as an empty string.
 */
package com.talrirex.introview

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.talrirex.smarthome.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The guide's pager as activity_guide declares it: one page an image, each with the title and
 * text of its index, an empty title or text where the arrays are shorter than the images.
 */
@RunWith(RobolectricTestRunner::class)
class IntroViewTest {

    @Test
    fun pagesFollowTheImagesAndMissingTitlesStayEmpty() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val root = LayoutInflater.from(activity).inflate(R.layout.activity_guide, null) as ViewGroup
        activity.setContentView(root)
        val intro = root.findViewById<IntroView>(R.id.introView)
        // A limit of two keeps all three pages attached, so childCount reaches the third page as
        // well.
        intro.offscreenPageLimit = 2
        intro.setupPages(activity.supportFragmentManager, arrayOf("one", "two"), arrayOf("first"),
                R.mipmap.img_splash1, R.mipmap.img_splash2, R.mipmap.img_splash3)
        // Fragment transactions for the pages run on the main looper, so it is idled before the
        // children are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, intro.adapter!!.count)
        val titles = (0 until intro.childCount).map {
            intro.getChildAt(it).findViewById<TextView>(com.ihsanbal.introview.R.id.page_title).text.toString()
        }
        val texts = (0 until intro.childCount).map {
            intro.getChildAt(it).findViewById<TextView>(com.ihsanbal.introview.R.id.page_text).text.toString()
        }
        assertEquals(listOf("one", "two", ""), titles)
        assertEquals(listOf("first", "", ""), texts)
    }
}
