/*
 * Opens PoetryInfoActivity with poem ids from the PoetryServer's files and checks what it shows:
 * folding sections, the author image, the error state and leaving early. It also checks that likes
 * and collections read and write the fresh database. Ids 1, 3, 4 and 18 must exist on the server,
 * and 999 must not.
 */
package com.jwenfeng.xreader.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.StandIn
import com.jwenfeng.xreader.activity.poetryinfo.PoetryInfoActivity
import com.jwenfeng.xreader.await
import com.jwenfeng.xreader.db.entity.Favorite
import com.jwenfeng.xreader.inDatabase
import com.jwenfeng.xreader.newDatabase
import com.jwenfeng.xreader.settle
import com.jwenfeng.xreader.unhandledErrors
import kotlinx.android.synthetic.main.activity_poetry_info.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PoetryInfoActivityTest {
    @Before
    fun setUp() {
        StandIn.start()
        newDatabase()
    }

    private fun open(id: Int): PoetryInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PoetryInfoActivity::class.java).putExtra("id", id)
        return Robolectric.buildActivity(PoetryInfoActivity::class.java, intent).setup().get()
    }

    private fun shown(activity: PoetryInfoActivity): PoetryInfoActivity {
        await { activity.poetry != null }
        return activity
    }

    @Test
    fun showsThePoemAndFoldsItsSections() {
        val activity = shown(open(1))
        assertEquals("静夜思", activity.actionbar_title.text.toString())
        assertEquals("唐代・李白", activity.poetry_info_poetry_author_dysname.text.toString())
        assertEquals("床前明月光，疑是地上霜。\n举头望明月，低头思故乡。", activity.poetry_info_poetry_content.text.toString())
        assertEquals(View.VISIBLE, activity.poetry_info_poetry_author_root.visibility)
        assertEquals(3, activity.poetry_info_tag_recycler_view.adapter!!.itemCount)
        // The author's image comes from the stand-in that the setting names, not the launcher icon.
        val image = activity.poetry_info_author_image
        // Waits until a decoded bitmap has replaced the launcher icon.
        await { image.drawable is BitmapDrawable && shadowOf(image.drawable).createdFromResId != R.mipmap.ic_launcher }
        val shown = (image.drawable as BitmapDrawable).bitmap
        // Compares the middle of the shown bitmap with pixel 32,32 of the same file on disk, which
        // shows the picture came from the server and not from a resource.
        assertEquals(BitmapFactory.decodeFile("../stubs/server/image/libai.png").getPixel(32, 32), shown.getPixel(shown.width / 2, shown.height / 2))

        // Tapping the arrow hides the translation and flips the icon; a second tap shows the
        // translation again.
        activity.poetry_info_poetry_translation_iv.performClick()
        assertEquals(View.GONE, activity.poetry_info_poetry_translation.visibility)
        assertEquals(R.mipmap.ic_arrow_up, shadowOf(activity.poetry_info_poetry_translation_iv.drawable).createdFromResId)
        activity.poetry_info_poetry_translation_iv.performClick()
        assertEquals(View.VISIBLE, activity.poetry_info_poetry_translation.visibility)
    }

    @Test
    fun poemWithoutAuthorOrSectionsHidesThem() {
        // Poem 18 has no author, so its line uses the unknown-author label and the author block is
        // hidden. Its translation block is hidden too, while its appreciation block stays visible.
        val activity = shown(open(18))
        assertEquals("南北朝・佚名", activity.poetry_info_poetry_author_dysname.text.toString())
        assertEquals(View.GONE, activity.poetry_info_poetry_author_root.visibility)
        assertEquals(View.GONE, activity.poetry_info_poetry_translation_root.visibility)
        assertEquals(View.VISIBLE, activity.poetry_info_poetry_shangxi_root.visibility)
    }

    @Test
    fun unknownPoemShowsTheErrorState() {
        val activity = open(999)
        await { activity.poetry_info_status_layout.errorView.visibility == View.VISIBLE }
        // The title stays empty, and the tool buttons must not raise RxJava errors that no one
        // received.
        assertEquals("", activity.actionbar_title.text.toString())
        assertEquals(listOf<Throwable>(), unhandledErrors {
            activity.poetry_info_tools_zan.performClick()
            activity.poetry_info_tools_collect.performClick()
        })
    }

    @Test
    fun leavingBeforeThePoemArrivesIsSafe() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PoetryInfoActivity::class.java).putExtra("id", 1)
        // Only create runs, so the request is still in flight when destroy detaches the presenter
        // and disposes its work.
        val controller = Robolectric.buildActivity(PoetryInfoActivity::class.java, intent).create()
        Thread.sleep(300)
        controller.destroy()
        settle()
        // The disposed work never hands the poem to the destroyed screen.
        assertNull(controller.get().poetry)
    }

    @Test
    fun likedPoemShowsTheLikedIcon() {
        // Poem 3 is liked before either screen opens, so it shows the selected icon while poem 4
        // keeps the plain one.
        inDatabase { it.favoriteDao().insert(Favorite(3)) }
        val liked = shown(open(3))
        val notLiked = shown(open(4))
        // The icons arrive later than the poem, so the test waits until both buttons have one.
        await { liked.poetry_info_tools_zan.compoundDrawables[0] != null && notLiked.poetry_info_tools_zan.compoundDrawables[0] != null }
        assertEquals(R.mipmap.ic_tools_zan_select, shadowOf(liked.poetry_info_tools_zan.compoundDrawables[0]).createdFromResId)
        assertEquals(R.mipmap.ic_tools_zan, shadowOf(notLiked.poetry_info_tools_zan.compoundDrawables[0]).createdFromResId)
    }

    @Test
    fun collectStoresThePoemOnce() {
        val activity = shown(open(18))
        activity.poetry_info_tools_collect.performClick()
        await { activity.poetry_info_tools_collect.text.toString() == "已收藏" }
        // A second tap must not store the poem twice.
        activity.poetry_info_tools_collect.performClick()
        settle()
        val stored = inDatabase { it.collectDao().queryPage(0, 10) }
        assertEquals(1, stored.size)
        // The stored row keeps the unknown-author label as its author name.
        assertEquals("佚名", stored[0].authorName)
        assertEquals("敕勒歌", stored[0].name)

        // A new screen for the same poem reads the stored collection and shows the collected text.
        val again = shown(open(18))
        await { again.poetry_info_tools_collect.text.toString() == "已收藏" }
    }
}
