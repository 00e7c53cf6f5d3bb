/*
 * Lists the user's collected items from the local database in pages of ten, with pull-to-refresh,
 * load-more, swipe-to-delete and tap-to-open. When no total is known, a refresh first asks
 * CollectPresenter for the row count. onTotalCount then derives the page count and loads page 1,
 * and later pages arrive through onMoreLoaded. After each result, updateLoadState enables
 * load-more only while pages remain. A delete is sent to the presenter while its row is dropped
 * from the adapter list at once.
 */
package com.jwenfeng.xreader.activity.collect

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.PullToRefreshListener
import com.jwenfeng.reader.util.OnItemClickListener
import com.jwenfeng.reader.util.RecyclerDivider
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.adapter.PoetryAdapter
import com.jwenfeng.xreader.activity.poetryinfo.PoetryInfoActivity
import com.jwenfeng.xreader.base.BaseActivity
import com.jwenfeng.xreader.db.entity.Collect
import com.yanzhenjie.recyclerview.swipe.SwipeMenu
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

class CollectActivity : BaseActivity(), CollectContract.CollectView {
    private val pageSize = 10
    /**
     * 1-based page index: refresh and onTotalCount reset it to 1, and loadMore increments it.
     */
    private var currentPage = 1
    /**
     * Row count from the last count query. 0 means either not counted yet or empty, and it makes
     * the next refresh count again.
     */
    private var total = 0
    /**
     * Ceiling of total / pageSize. onTotalCount sets it only when total is nonzero, and onEmpty
     * resets it to 0.
     */
    private var totalPages = 0

    override fun createPresenter(): CollectPresenter {
        return CollectPresenter()
    }

    fun getActivity(): CollectActivity {
        return this
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_collect)

        val title = findViewById<TextView>(R.id.actionbar_title)
        title.text = "我的收藏"
        findViewById<ImageView>(R.id.actionbar_back).setOnClickListener { finish() }

    }

    override fun initView() {
        // 侧滑菜单
        val menuCreator = object : SwipeMenuCreator {
            // Button width comes from the dp_80 dimension, and the height fills the row.
            private val width = getActivity().resources.getDimensionPixelOffset(R.dimen.dp_80)
            private var height = ViewGroup.LayoutParams.MATCH_PARENT
            override fun onCreateMenu(leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, viewType: Int) {
                val deleteItem = SwipeMenuItem(getActivity())
                deleteItem
                        .setBackground(R.color.red)
                        .setText("删除")
                        .setTextColor(Color.WHITE)
                        .setWidth(width)
                        .setHeight(height)
                // Only the right menu receives an item; leftMenu stays empty.
                rightMenu?.addMenuItem(deleteItem)
            }
        }
        val mItemMenuClickListener = SwipeMenuItemClickListener { menuBridge ->
            menuBridge.closeMenu()
            val adapterPosition = menuBridge.adapterPosition
            val menuPosition = menuBridge.position
            val direction = menuBridge.direction
            // Direction -1 selects the right menu, whose only item, at position 0, is the delete
            // button built above. Any other combination does nothing.
            if (direction == -1 && menuPosition == 0) {
                (presenter as CollectPresenter).deleteCollect(this, adapter.dataList[adapterPosition] as Collect)
                // The row leaves dataList immediately, before the database delete finishes. The
                // screen is redrawn only when onDataChanged calls notifyDataSetChanged after the
                // delete completes.
                adapter.dataList.removeAt(adapterPosition)
            }
        }

        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).setSwipeMenuCreator(menuCreator)
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).setSwipeMenuItemClickListener(mItemMenuClickListener)
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).layoutManager = LinearLayoutManager(getActivity())
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).addItemDecoration(RecyclerDivider(getActivity(), LinearLayoutManager.VERTICAL, 30, resources.getColor(R.color.divider)))
        adapter = PoetryAdapter()
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).adapter = adapter
        // Triggers the first refresh. The listener that handles refreshes is attached just after
        // this call.
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).autoRefresh()
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).setRefreshListener(object : PullToRefreshListener {
            override fun loadMore() {
                // The page number is advanced before the request, so the first load-more asks for
                // page 2. It is offered only while updateLoadState allows it.
                currentPage++
                (presenter as CollectPresenter).loadPage(getActivity(), currentPage, pageSize)
            }

            override fun refresh() {
                currentPage = 1
                // With a known total the count is skipped and page 1 is reloaded. With total 0 the
                // count query runs first, and onTotalCount chains into page 1.
                if (total != 0)
                    (presenter as CollectPresenter).loadPage(getActivity(), currentPage, pageSize)
                else
                    (presenter as CollectPresenter).loadTotal(getActivity())
            }


        })
        adapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(type: Int, data: Any, position: Int) {
                // Only type 0 is handled. It opens PoetryInfoActivity with the row's poetryId,
                // narrowed to Int, under the key "id".
                when (type) {
                    0 -> {
                        val bundle = Bundle()
                        bundle.putInt("id", (adapter.dataList[position] as Collect).poetryId.toInt())
                        openActivity(PoetryInfoActivity::class.java, bundle)
                    }
                }
            }
        })
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showError(message: String) {
        showToast(message)
    }

    override fun onTotalCount(count: Int) {
        total = count
        if (total != 0)
            // Ceiling division, for example 23 rows give 23 / 10 = 2 plus 1 for the remainder, so
            // 3 pages, while 20 rows give exactly 2.
            totalPages = if (total % pageSize == 0) total / pageSize else total / pageSize + 1
        currentPage = 1
        (presenter as CollectPresenter).loadPage(getActivity(), currentPage, pageSize)
    }

    override fun onRefreshed(list: MutableList<Collect>) {
        // Switches back to the content view, since an earlier onEmpty may have shown the empty
        // view. Page 1 then replaces the whole list, whereas onMoreLoaded appends.
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).showView(PullToRefreshLayout.STATUS_CONTENT)
        adapter.setData(list)
        updateLoadState()
    }

    override fun onMoreLoaded(list: MutableList<Collect>) {
        adapter.addData(list)
        updateLoadState()
    }

    override fun onEmpty() {
        total = 0
        totalPages = 0
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).showView(PullToRefreshLayout.STATUS_EMPTY)
        // Stops the spinners. With currentPage 1 and totalPages 0, load-more is switched off.
        updateLoadState()
    }

    private fun updateLoadState() {
        // Load-more stays enabled only while currentPage < totalPages. For example, page 2 of 3
        // allows more, but page 3 of 3 does not.
        if (currentPage >= totalPages)
            findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).setCanLoadMore(false)
        else
            findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).setCanLoadMore(true)
        // Both indicators are finished because nothing records whether a refresh or a load-more
        // started the request.
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).finishRefresh()
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).finishLoadMore()
    }

    override fun onDataChanged() {
        // Runs after a database delete completes and redraws every row, which also reflects the
        // row already removed from dataList.
        adapter.notifyDataSetChanged()
    }

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PoetryAdapter
}
