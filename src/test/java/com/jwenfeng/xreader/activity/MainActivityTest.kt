/*
 * Runs MainActivity against the PoetryServer and a fresh database. It covers the day's poem and
 * its layout, the error state and retry, the day arrows and their limits, likes, sharing and the
 * exit dialog. Expected values are read from the server, so the checks follow whatever its files
 * hold.
 */
package com.jwenfeng.xreader.activity

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.StandIn
import com.jwenfeng.xreader.activity.main.MainActivity
import com.jwenfeng.xreader.await
import com.jwenfeng.xreader.inDatabase
import com.jwenfeng.xreader.newDatabase
import com.jwenfeng.xreader.settle
import com.jwenfeng.xreader.unhandledErrors
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        StandIn.start()
        newDatabase()
    }

    private fun open(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { activity.poetry != null }
        return activity
    }

    /**
     * Returns the label for the day daysBack days before now, in the form the screen shows. For
     * example, 1 gives yesterday's label.
     */
    private fun label(daysBack: Int): String {
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysBack) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.time)
    }

    @Test
    fun showsTodaysPoemFromTheServer() {
        val expected = StandIn.get("poetry/recommend").getAsJsonObject("data")
        val activity = open()
        assertEquals(expected.get("name").asString, activity.main_poetry_name.text.toString())
        val author = expected.get("author")
        // An author of JSON null is shown under the unknown-author label.
        val authorName = if (author.isJsonNull) "佚名" else author.asJsonObject.get("name").asString
        assertEquals(expected.get("dynasty").asString + "・" + authorName, activity.main_poetry_author_dysname.text.toString())
        // The server's texts hold a backslash and an n for each line break, and the screen must
        // show real newlines.
        assertEquals(expected.get("content").asString.replace("\\n", "\n"), activity.main_poetry_content.text.toString())
        for ((field, root) in listOf("fanyi" to activity.main_poetry_translation_root,
                "shangxi" to activity.main_poetry_shangxi_root, "about" to activity.main_poetry_about_root)) {
            // A section with empty text hides its whole block. The field name serves as the
            // assertion message.
            val empty = expected.get(field).asString.isEmpty()
            assertEquals(field, if (empty) View.GONE else View.VISIBLE, root.visibility)
        }
        // There is one tag item per piece between full-width commas, so three tags give three
        // items.
        assertEquals(expected.get("tag").asString.split("，").size, activity.main_tag_recycler_view.adapter!!.itemCount)
        assertEquals(label(0), activity.main_poetry_time.text.toString())
    }

    @Test
    fun failedLoadShowsErrorAndRetryReloadsToday() {
        StandIn.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        await { activity.main_status_layout.errorView.visibility == View.VISIBLE }
        // with no poem the tool buttons do nothing
        assertEquals(listOf<Throwable>(), unhandledErrors {
            activity.main_tools_zan.performClick()
            activity.main_tools_collect.performClick()
        })
        // The server is restarted before the error text is tapped, so the retry can succeed and
        // bring the content back.
        StandIn.start()
        activity.main_status_layout.errorView.performClick()
        await { activity.poetry != null }
        assertEquals(View.VISIBLE, activity.main_poetry_name.visibility)
        assertEquals(View.GONE, activity.main_status_layout.errorView.visibility)
    }

    @Test
    fun arrowsStepThroughDaysButNotPastToday() {
        val activity = open()
        val today = activity.poetry!!.name
        // Today is the newest day, so the right arrow only shows a toast and the date label does
        // not move.
        activity.main_choose_right.performClick()
        assertEquals("明天才有推荐哦", ShadowToast.getTextOfLatestToast())
        assertEquals(label(0), activity.main_poetry_time.text.toString())

        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.timeInMillis
        // The server picks the poem of the day that holds a given time, so a time taken yesterday
        // here yields the poem the screen asks for.
        val expected = StandIn.get("poetry/recommend/day?day=$yesterday").getAsJsonObject("data").get("name").asString
        activity.main_choose_left.performClick()
        assertEquals(label(1), activity.main_poetry_time.text.toString())
        await { activity.poetry!!.name != today }
        assertEquals(expected, activity.main_poetry_name.text.toString())
    }

    @Test
    fun arrowLimitsHoldAcrossNewYear() {
        val activity = open()
        val newYear = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse("2027-01-03 12:00")!!.time
        // Moves both the today and selected calendars by reflection to a day early in January, so
        // stepping back crosses into the prior year.
        for (name in listOf("todayCalendar", "selectedCalendar")) {
            (MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity) as Calendar).timeInMillis = newYear
        }
        // Thirty-one steps back reach the same day of the previous December, which is the furthest
        // allowed. The next step is refused with a toast and the label stays put.
        repeat(31) { activity.main_choose_left.performClick() }
        assertEquals("2026-12-03", activity.main_poetry_time.text.toString())
        activity.main_choose_left.performClick()
        assertEquals("暂不无法查询30天以后的推荐呢", ShadowToast.getTextOfLatestToast())
        assertEquals("2026-12-03", activity.main_poetry_time.text.toString())
        activity.main_choose_right.performClick()
        assertEquals("2026-12-04", activity.main_poetry_time.text.toString())
    }

    @Test
    fun likeIsStoredOnceAndCountedOnce() {
        val activity = open()
        val shown = activity.main_tools_zan.text.toString().toInt()
        activity.main_tools_zan.performClick()
        // The shown like count rises by one once the like is saved.
        await { activity.main_tools_zan.text.toString() == "${shown + 1}" }
        activity.main_tools_zan.performClick()
        settle()
        // A second tap stores no second like for this poem and leaves the count alone.
        assertEquals(1, inDatabase { it.favoriteDao().queryByPoetryId(activity.poetry!!.id) }.size)
        assertEquals("${shown + 1}", activity.main_tools_zan.text.toString())
    }

    @Test
    fun shareHandsTheAppTextToTheShareSheet() {
        val activity = open()
        activity.main_tools_share.performClick()
        // Sharing starts a chooser that wraps an ACTION_SEND intent carrying the app's text and a
        // logo image from the server.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("一款专为诗词爱好者和学习诗词的朋友准备的"))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("http://sj.qq.com/myapp/detail.htm?apkName=com.example.xreader"))
        // The image Uri is built from the xreader.api.base setting, so it follows the server in
        // use.
        assertEquals(System.getProperty("xreader.api.base") + "/image/logo.png", send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = open()
        // Back is sent straight to onKeyDown, which must open the confirm dialog instead of
        // leaving.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        var dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        assertEquals("确认退出么？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The negative button only closes the dialog. The positive button, tried next, finishes
        // the activity.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        await { !dialog.isShowing }
        assertFalse(activity.isFinishing)

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        await { activity.isFinishing }
    }
}
