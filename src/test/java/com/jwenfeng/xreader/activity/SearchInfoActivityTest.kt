/*
 * Robolectric tests of the search results screen, opened through an intent that carries a keywords
 * extra. One test pages through the matches by pulling on the pull-to-refresh layout, refreshes
 * back to page one and opens a poem. The other stops StandIn and checks the error toast, the empty
 * list and the shortened title.
 */
package com.jwenfeng.xreader.activity

import android.content.Intent
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.StandIn
import com.jwenfeng.xreader.activity.poetryinfo.PoetryInfoActivity
import com.jwenfeng.xreader.activity.searchinfo.SearchInfoActivity
import com.jwenfeng.xreader.await
import com.jwenfeng.xreader.db.entity.Collect
import com.jwenfeng.xreader.pull
import com.jwenfeng.xreader.scrollToEnd
import com.jwenfeng.xreader.settle
import kotlinx.android.synthetic.main.activity_search_info.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchInfoActivityTest {
    /**
     * Passes the keyword as the keywords extra, the same extra SearchActivityTest expects the
     * search screen to send.
     */
    private fun open(keywords: String): SearchInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity::class.java).putExtra("keywords", keywords)
        return Robolectric.buildActivity(SearchInfoActivity::class.java, intent).setup().get()
    }

    @Test
    fun pagesThroughTheMatchesAndOpensOne() {
        StandIn.start()
        val activity = open("唐诗")
        assertEquals("搜索结果：唐诗", activity.actionbar_title.text.toString())
        // The first page holds 15 matches, with 静夜思 by 李白 first.
        await { activity.adapter.itemCount == 15 }
        assertEquals("静夜思", (activity.adapter.dataList[0] as Collect).name)
        assertEquals("李白", (activity.adapter.dataList[0] as Collect).authorName)

        // Scrolling to the end comes first because a pull up only loads more when the content can
        // no longer scroll down. The pull of 300 is well past the layout's 50dp threshold.
        scrollToEnd(activity.search_info_recycler_view)
        pull(activity.search_info_pull_to_refresh, -300f)
        // Page 2 adds two matches, giving 15 + 2 = 17.
        await { activity.adapter.itemCount == 17 }
        // the last page turns load more off
        scrollToEnd(activity.search_info_recycler_view)
        pull(activity.search_info_pull_to_refresh, -300f)
        settle()
        // The page stays at 2 and the count at 17, so the third pull up asked for nothing.
        assertEquals(2, activity.page)
        assertEquals(17, activity.adapter.itemCount)

        // Back at the top, a pull down refreshes: the list drops back to the first 15 matches and
        // the page resets to 1.
        activity.search_info_recycler_view.scrollToPosition(0)
        settle()
        pull(activity.search_info_pull_to_refresh, 300f)
        await { activity.adapter.itemCount == 15 }
        assertEquals(1, activity.page)

        // The click goes to collect_item_content inside the row, not to the row itself. The first
        // match opens the poem with id 1.
        activity.search_info_recycler_view.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.collect_item_content).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PoetryInfoActivity::class.java.name, opened.component!!.className)
        assertEquals(1, opened.getIntExtra("id", 0))
    }

    @Test
    fun failingServerToastsAndTitleKeepsFourCharacters() {
        StandIn.stop()
        val activity = open("九月九日忆山东")
        // The title keeps only the first four characters of the keyword, so 九月九日忆山东 shows as 九月九日.
        assertEquals("搜索结果：九月九日", activity.actionbar_title.text.toString())
        await { ShadowToast.getTextOfLatestToast() == "网络异常，请稍后再试" }
        assertEquals(0, activity.adapter.itemCount)
    }
}
