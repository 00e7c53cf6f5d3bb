/*
 * Drives StartupActivity on a paused main looper. It checks that the activity waits three seconds,
 * then opens MainActivity and finishes, and that the screen it opens loads today's poem.
 */
package com.jwenfeng.xreader

import android.os.Looper
import com.jwenfeng.xreader.activity.StartupActivity
import com.jwenfeng.xreader.activity.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupActivityTest {
    @Test
    fun opensMainScreenAfterThreeSecondsAndFinishes() {
        StandIn.start()
        newDatabase()
        val activity = Robolectric.buildActivity(StartupActivity::class.java).setup().get()
        // At 2900 ms the delay has not run yet, so nothing has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Another 200 ms takes the clock to 3100 ms, past the three-second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)

        // The main screen it opens shows today's poem from the stand-in.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        await { main.poetry != null }
        // The shown name must match the one the server sends for today's poem, read directly over
        // HTTP.
        assertEquals(StandIn.get("poetry/recommend").getAsJsonObject("data").get("name").asString, main.main_poetry_name.text.toString())
    }
}
