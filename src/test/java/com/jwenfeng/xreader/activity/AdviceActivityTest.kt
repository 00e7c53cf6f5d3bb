/*
 * Drives the feedback screen by filling its two fields and tapping submit. It then checks the
 * toast, whether the screen closes, and what the PoetryServer recorded.
 */
package com.jwenfeng.xreader.activity

import android.widget.EditText
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.StandIn
import com.jwenfeng.xreader.activity.advice.AdviceActivity
import com.jwenfeng.xreader.await
import com.jwenfeng.xreader.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdviceActivityTest {
    private fun submit(name: String, content: String): AdviceActivity {
        val activity = Robolectric.buildActivity(AdviceActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.advice_name).setText(name)
        activity.findViewById<EditText>(R.id.advice_content).setText(content)
        activity.findViewById<android.view.View>(R.id.advice_submit).performClick()
        return activity
    }

    @Test
    fun sendsFeedbackWithAnonymousNameAndCloses() {
        val server = StandIn.start()
        // The server lives across tests, so entries are counted first and the new one is read at
        // that index.
        val sent = server.advice.size
        val activity = submit("", "希望多一些宋词")
        await { activity.isFinishing }
        assertEquals("感谢你的意见", ShadowToast.getTextOfLatestToast())
        // A blank name reaches the server as the anonymous label, and the content arrives
        // unchanged.
        assertEquals(listOf("匿名", "希望多一些宋词"), server.advice[sent].toList())
    }

    @Test
    fun emptyContentIsRefusedAndNothingSent() {
        val server = StandIn.start()
        val sent = server.advice.size
        val activity = submit("小明", "")
        settle()
        assertEquals("请填写您宝贵的意见", ShadowToast.getTextOfLatestToast())
        // Empty content is refused: nothing reaches the server and the screen stays open.
        assertEquals(sent, server.advice.size)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failingServerToastsAndStays() {
        // With the server stopped the request fails, which must show the error toast and keep the
        // screen open.
        StandIn.stop()
        val activity = submit("小明", "很好用")
        await { ShadowToast.getTextOfLatestToast() == "对不起，服务器开小差了，请稍后重试" }
        assertFalse(activity.isFinishing)
    }
}
