/*
 * Robolectric tests of the user screen's rows. The tap helper clicks a row by id and returns the
 * next activity the screen started. The two store rows depend on whether any app resolves a market
 * link, which the tests control through the shadow package manager.
 */
package com.jwenfeng.xreader.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.view.View
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.activity.advice.AdviceActivity
import com.jwenfeng.xreader.activity.collect.CollectActivity
import com.jwenfeng.xreader.activity.user.UserActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserActivityTest {
    /**
     * Built anew for each test, as JUnit creates a new instance of the class for every test
     * method.
     */
    private val activity = Robolectric.buildActivity(UserActivity::class.java).setup().get()

    private fun tap(id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun rowsOpenWhatTheyName() {
        assertEquals(CollectActivity::class.java.name, tap(R.id.user_collect)!!.component!!.className)
        assertEquals(AdviceActivity::class.java.name, tap(R.id.user_advice)!!.component!!.className)

        // Registers an activity for the market details link so the store rows have something to
        // start. checkActivities(true) makes starting an intent that nothing resolves fail,
        // instead of being recorded.
        val market = Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.jwenfeng.xreader"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Details" }
        })
        shadowOf(activity.application).checkActivities(true)
        // Both store rows must open the same details link for the app's package.
        for (row in listOf(R.id.user_good, R.id.user_bad)) {
            assertEquals("market://details?id=com.jwenfeng.xreader", tap(row)!!.dataString)
        }
    }

    @Test
    fun storeRowsToastWithoutAStoreApp() {
        // With no store registered, starting the market link fails, and the screen answers with
        // this toast.
        shadowOf(activity.application).checkActivities(true)
        tap(R.id.user_good)
        assertEquals("您的手机还没有安装任何安装安装应用市场", ShadowToast.getTextOfLatestToast())
    }
}
