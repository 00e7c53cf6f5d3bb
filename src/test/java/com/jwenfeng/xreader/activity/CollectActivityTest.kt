/*
 * Checks the collection screen against a fresh Room database that the test fills. It covers paging
 * ten rows at a time with a pull-up, the empty state, deleting from the swipe menu, and opening a
 * poem by tapping its row.
 */
package com.jwenfeng.xreader.activity

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.activity.collect.CollectActivity
import com.jwenfeng.xreader.activity.poetryinfo.PoetryInfoActivity
import com.jwenfeng.xreader.await
import com.jwenfeng.xreader.db.entity.Collect
import com.jwenfeng.xreader.inDatabase
import com.jwenfeng.xreader.newDatabase
import com.jwenfeng.xreader.pull
import com.jwenfeng.xreader.scrollToEnd
import com.jwenfeng.xreader.settle
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CollectActivityTest {
    @Before
    fun setUp() {
        newDatabase()
    }

    /**
     * Rows get poetry ids from 101 upward in insert order. Their content holds a backslash-n pair,
     * as the server's texts do.
     */
    private fun store(count: Int) = inDatabase { db ->
        for (i in 1..count) db.collectDao().insert(Collect(100L + i, "诗$i", "唐代", "第一句\\n第二句", "作者$i"))
    }

    private fun open(): CollectActivity = Robolectric.buildActivity(CollectActivity::class.java).setup().get()

    private fun list(activity: CollectActivity) = activity.findViewById<RecyclerView>(R.id.collect_recycler_view)

    private fun poetryIds(activity: CollectActivity) = activity.adapter.dataList.map { (it as Collect).poetryId }

    @Test
    fun pagesTenAtATimeFromTheFirstStored() {
        store(12)
        val activity = open()
        await { activity.adapter.itemCount == 10 }
        assertEquals((101L..110L).toList(), poetryIds(activity))

        val layout = activity.findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh)
        scrollToEnd(list(activity))
        // Pulling up on a list scrolled to its end loads the next page. For example, 12 rows give
        // a full first page of 10 and a second page of 2.
        pull(layout, -300f)
        await { activity.adapter.itemCount == 12 }
        assertEquals((101L..112L).toList(), poetryIds(activity))
        // the last page turns load more off
        scrollToEnd(list(activity))
        pull(layout, -300f)
        settle()
        // Reads the private page counter by reflection. It stays at 2, so the pull after the short
        // last page loaded nothing more.
        assertEquals(2, CollectActivity::class.java.getDeclaredField("currentPage").apply { isAccessible = true }.get(activity))
    }

    @Test
    fun noCollectionShowsTheEmptyState() {
        val activity = open()
        // An empty result hides the list instead of showing zero rows.
        await { list(activity).visibility == View.GONE }
        assertEquals(0, activity.adapter.itemCount)
    }

    @Test
    fun deleteFromTheSwipeMenuRemovesTheRow() {
        store(3)
        val activity = open()
        await { activity.adapter.itemCount == 3 && list(activity).childCount == 3 }
        (list(activity) as SwipeMenuRecyclerView).smoothOpenRightMenu(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val row = list(activity).findViewHolderForAdapterPosition(1)!!.itemView
        row.computeScroll() // the frame that ends the menu's opening
        val delete = ArrayList<View>().also { row.findViewsWithText(it, "删除", View.FIND_VIEWS_WITH_TEXT) }.single()
        (delete.parent as View).performClick()
        await { inDatabase { it.collectDao().count() } == 2 }
        // Row 102 is gone from both the adapter and the stored page, and the order of the rest is
        // kept.
        assertEquals(listOf(101L, 103L), poetryIds(activity))
        assertEquals(listOf(101L, 103L), inDatabase { it.collectDao().queryPage(0, 10) }.map { it.poetryId })
    }

    @Test
    fun tapOpensThePoem() {
        store(2)
        val activity = open()
        await { list(activity).childCount == 2 }
        list(activity).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.collect_item_content).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PoetryInfoActivity::class.java.name, opened.component!!.className)
        // The second row holds poetry id 102, which the opened screen receives as its id extra.
        assertEquals(102, opened.getIntExtra("id", 0))
    }
}
