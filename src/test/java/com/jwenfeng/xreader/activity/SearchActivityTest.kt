/*
 * Robolectric tests of the search screen. Each test starts from the database newDatabase gives,
 * then drives the screen through its keyword field or its history list. It then checks which
 * activity was started and which Search rows are stored. Checks on stored rows poll with await
 * until the expected rows appear, and settle runs before a check that something did not happen.
 */
package com.jwenfeng.xreader.activity

import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.activity.search.SearchActivity
import com.jwenfeng.xreader.activity.searchinfo.SearchInfoActivity
import com.jwenfeng.xreader.await
import com.jwenfeng.xreader.db.entity.Search
import com.jwenfeng.xreader.inDatabase
import com.jwenfeng.xreader.newDatabase
import com.jwenfeng.xreader.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Before
    fun setUp() {
        newDatabase()
    }

    /**
     * Puts text in the search field and fires the keyboard's search action on it, the way pressing
     * search on the keyboard would. The field is made the current focus first.
     */
    private fun search(activity: SearchActivity, text: String) {
        val field = activity.findViewById<EditText>(R.id.search_search)
        shadowOf(activity).setCurrentFocus(field)
        field.setText(text)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchActionSavesTheKeywordOnceAndOpensItsResults() {
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search(activity, "李白")
        // The results screen is checked straight away, while the saved keyword is polled for
        // below.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(SearchInfoActivity::class.java.name, opened.component!!.className)
        assertEquals("李白", opened.getStringExtra("keywords"))
        await { inDatabase { it.searchDao().queryAll() }.size == 1 }
        val first = inDatabase { it.searchDao().queryAll() }[0].time

        // The pause gives the second save a larger time than the first. The await below needs that
        // larger time to tell that the one row was updated rather than a second row added.
        Thread.sleep(5)
        search(activity, "李白")
        assertEquals("李白", shadowOf(activity).nextStartedActivity.getStringExtra("keywords"))
        await { inDatabase { it.searchDao().queryAll() }.let { it.size == 1 && it[0].time > first } }

        // An empty keyword starts nothing and saves nothing: there is no started activity and
        // still only one row.
        search(activity, "")
        settle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, inDatabase { it.searchDao().queryAll() }.size)
    }

    @Test
    fun historyShowsNewestFirstAndATagOpensItsResults() {
        // Rows are inserted with times 1, 3 and 2, out of order. The expected 杜甫, 长江, 春天 therefore
        // shows that the history is sorted newest time first, not by insertion.
        inDatabase {
            it.searchDao().insert(Search(null, "春天", 1))
            it.searchDao().insert(Search(null, "杜甫", 3))
            it.searchDao().insert(Search(null, "长江", 2))
        }
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.search_recycler_view)
        // Waits until the adapter holds all three rows and the list has three laid-out children.
        // The height check then shows the rows really got a size.
        await { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertEquals(listOf("杜甫", "长江", "春天"), activity.adapter.dataList.map { (it as Search).keywords })
        assertTrue(list.getChildAt(0).height > 0)

        // Position 1 in the newest-first order is 长江, so clicking it must open the results for 长江.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("长江", shadowOf(activity).nextStartedActivity.getStringExtra("keywords"))
    }
}
