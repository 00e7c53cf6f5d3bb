package com.jwenfeng.xreader.activity.collect

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout
import com.jwenfeng.library.pulltorefresh.a_2
import com.jwenfeng.reader.util.OnItemClickListener
import com.jwenfeng.reader.util.RecyclerDivider
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.adapter.PoetryAdapter
import com.jwenfeng.xreader.activity.poetryinfo.PoetryInfoActivity
import com.jwenfeng.xreader.base.BaseActivity
import com.jwenfeng.xreader.db.entity.Collect
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import com.yanzhenjie.recyclerview.swipe.f
import com.yanzhenjie.recyclerview.swipe.h
import com.yanzhenjie.recyclerview.swipe.i
import com.yanzhenjie.recyclerview.swipe.j

class CollectActivity : BaseActivity(), CollectContract.CollectView {
    /**
     * Pages are 1-based. total is the stored count, and totalPages is derived from it in
     * onTotalCount.
     */
    private val pageSize = 10
    private var currentPage = 1
    private var total = 0
    private var totalPages = 0

    override fun createPresenter(): CollectPresenter {
        return CollectPresenter()
    }

    override fun getActivity(): CollectActivity {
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
        val menuCreator = object : h {
            private val width = getActivity().resources.getDimensionPixelOffset(R.dimen.dp_80)
            private var height = ViewGroup.LayoutParams.MATCH_PARENT
            // Each row gets a single delete item on the right, 80dp wide and full height.
            override fun a(leftMenu: f?, rightMenu: f?, viewType: Int) {
                val deleteItem = i(getActivity())
                deleteItem
                        .a(R.color.red)
                        .a("删除")
                        .b(ViewGroup.LayoutParams.MATCH_PARENT)
                        .c(width)
                        .d(height)
                rightMenu?.a(deleteItem)
            }
        }
        // Removes the entry from storage through the presenter and drops it from the adapter list.
        // The list is redrawn only when the presenter reports onDataChanged.
        val mItemMenuClickListener = j { menuBridge ->
            menuBridge.d()
            val adapterPosition = menuBridge.a()
            val menuPosition = menuBridge.c()
            val direction = menuBridge.b()
            if (adapterPosition == -1 && direction == 0) {
                (presenter as CollectPresenter).deleteCollect(this, adapter.dataList[menuPosition])
                adapter.dataList.removeAt(menuPosition)
            }
        }

        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).setSwipeMenuCreator(menuCreator)
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).setSwipeMenuItemClickListener(mItemMenuClickListener)
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).layoutManager = LinearLayoutManager(getActivity())
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).addItemDecoration(RecyclerDivider(getActivity(), 1, 30, resources.getColor(R.color.divider)))
        adapter = PoetryAdapter()
        findViewById<SwipeMenuRecyclerView>(R.id.collect_recycler_view).adapter = adapter
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).a()
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).setRefreshListener(object : a_2 {
            // Advances the page before requesting it, so currentPage always names the last page
            // asked for.
            override fun b() {
                currentPage++
                (presenter as CollectPresenter).loadPage(getActivity(), currentPage, pageSize)
            }

            // Restarts at page 1. While no total is known, the count is loaded first, and
            // onTotalCount then requests page 1.
            override fun a() {
                currentPage = 1
                if (total != 0)
                    (presenter as CollectPresenter).loadPage(getActivity(), currentPage, pageSize)
                else
                    (presenter as CollectPresenter).loadTotal(getActivity())
            }


        })
        adapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(type: Int, any: Any, position: Int) {
                when (type) {
                    0 -> {
                        val bundle = Bundle()
                        // Type 0 opens the poem detail screen, passing poetryId as an Int under
                        // "id".
                        bundle.putInt("id", adapter.dataList[position].poetryId.toInt())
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
            // Rounds up: 25 items at 10 per page give 3 pages, while 20 items give 2.
            totalPages = if (total % pageSize == 0) total / pageSize else total / pageSize + 1
        currentPage = 1
        (presenter as CollectPresenter).loadPage(getActivity(), currentPage, pageSize)
    }

    override fun onRefreshed(list: MutableList<Collect>) {
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).a(0)
        // Page 1 replaces the whole list. Later pages append through onMoreLoaded.
        adapter.setData(list)
        updateLoadState()
    }

    override fun onMoreLoaded(list: MutableList<Collect>) {
        adapter.addData(list)
        updateLoadState()
    }

    override fun onEmpty() {
        // Zeroing both counts makes the next refresh fetch the count again and turns off loading
        // more.
        total = 0
        totalPages = 0
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).a(2)
        updateLoadState()
    }

    private fun updateLoadState() {
        // Loading more stays enabled only while pages remain beyond currentPage. With totalPages
        // at 0 it is always off.
        if (currentPage >= totalPages)
            findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).setCanLoadMore(false)
        else
            findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).setCanLoadMore(true)
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).c()
        findViewById<PullToRefreshLayout>(R.id.collect_pull_to_refresh).b()
    }

    override fun onDataChanged() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Assigned in initView. Reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PoetryAdapter
}
