/*
 * On a live UserActivity, checks that loadImage shows the launcher icon when a load fails, and
 * that a later load into another view leaves that icon in place.
 */
package com.jwenfeng.xreader

import android.view.ViewGroup
import android.widget.ImageView
import com.jwenfeng.reader.util.loadImage
import com.jwenfeng.xreader.activity.user.UserActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private fun view(activity: UserActivity) = ImageView(activity).apply { layoutParams = ViewGroup.LayoutParams(60, 60) }

    private fun shownResource(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun launcherIconShowsWhileLoadingAndOnError() {
        StandIn.start()
        val activity = Robolectric.buildActivity(UserActivity::class.java).setup().get()
        val missing = view(activity)
        // This path is expected to fail, so only the launcher icon may show.
        missing.loadImage(System.getProperty("xreader.api.base") + "image/none.png")
        assertEquals(R.mipmap.ic_launcher, shownResource(missing))

        val found = view(activity)
        found.loadImage(System.getProperty("xreader.api.base") + "image/libai.png")
        // Waits until the served image replaces the icon in the second view. It then settles, so
        // any late callback of the failed load has run before the first view is checked again.
        await { found.drawable != null && shownResource(found) != R.mipmap.ic_launcher }
        settle()
        assertEquals(R.mipmap.ic_launcher, shownResource(missing))
    }
}
