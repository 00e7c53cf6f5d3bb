/*
 * Shows paged poem search results for a keyword taken from the launching intent's "keywords"
 * extra. Pull-to-refresh sets page back to 1 and asks SearchInfoPresenter for it, while load-more
 * raises page first and then requests that page. The presenter answers through showResults, which
 * replaces the list, or appendResults, which adds to it; both compare the activity's page with the
 * server's totalPage to turn further loading on or off. initView reaches layout views, so it
 * relies on initData having set the content view first.
 */
package com.jwenfeng.xreader.activity.searchinfo

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.jwenfeng.library.pulltorefresh.PullToRefreshListener
import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.reader.util.OnItemClickListener
import com.jwenfeng.reader.util.RecyclerDivider
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.activity.poetryinfo.PoetryInfoActivity
import com.jwenfeng.xreader.activity.searchinfo.SearchInfoContract.SearchInfoView
import com.jwenfeng.xreader.adapter.PoetryAdapter
import com.jwenfeng.xreader.base.BaseActivity
import com.jwenfeng.xreader.db.entity.Collect
import kotlinx.android.synthetic.main.activity_search_info.*

class SearchInfoActivity : BaseActivity(), SearchInfoView {
    // Returns this activity through the activity property at the end of the class.
    override fun provideContext(): Context = activity
    override fun createPresenter(): BasePresenter<*> = SearchInfoPresenter()
    // Read once in initView and sent unchanged with every page request; only this class can
    // reassign it.
    var keywords: String = ""
        private set
    lateinit var adapter: PoetryAdapter
    // One-based number of the page most recently requested; the refresh listener writes it, and
    // showResults and appendResults read it to decide whether more pages remain.
    var page = 1

    override fun initView() {
        keywords = intent.extras!!.getString("keywords")
        if (keywords == null) {
            showError("搜索关键词不能为空")
            finish()
        }
        // the title shows at most the first four characters of the keywords
        val name = if (keywords.length > 4) keywords.substring(0, 4) else keywords
        actionbar_title.text = "搜索结果：$name"
        adapter = PoetryAdapter()
        search_info_pull_to_refresh.autoRefresh()
        search_info_pull_to_refresh.setRefreshListener(object : PullToRefreshListener {
            override fun refresh() {
                page = 1
                (presenter as SearchInfoPresenter).search(keywords, page)
            }

            // The page is raised before the request, so appendResults compares totalPage with the
            // page that was just asked for.
            override fun loadMore() {
                page++
                (presenter as SearchInfoPresenter).search(keywords, page)
            }
        })
        search_info_recycler_view.layoutManager = LinearLayoutManager(activity)
        search_info_recycler_view.addItemDecoration(RecyclerDivider(activity, LinearLayoutManager.VERTICAL, 30, activity.resources.getColor(R.color.divider)))
        search_info_recycler_view.adapter = adapter
        adapter.setItemClickListener(object : OnItemClickListener {
            // Only clicks of type 0 open the detail screen; other types are ignored here.
            override fun onItemClick(type: Int, data: Any, position: Int) {
                if (type == 0) {
                    val bundle = Bundle()
                    // The row is cast to Collect, and its poetryId is narrowed to Int because the
                    // detail screen reads it back as an int extra named "id".
                    bundle.putInt("id", (adapter.dataList[position] as Collect).poetryId.toInt())
                    openActivity(PoetryInfoActivity::class.java, bundle)
                }
            }
        })
        actionbar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_search_info)
    }


    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showError(msg: String) {
        showToast(msg)
    }

    override fun showResults(totalPage: Int, contents: MutableList<Collect>) {
        adapter.setData(contents)
        // With totalPage 3, loading page 3 gives 3 >= 3 and disables load-more, while page 2 keeps
        // it enabled; a totalPage of 0 always disables it.
        if (page >= totalPage) {
            search_info_pull_to_refresh.setCanLoadMore(false)
        } else {
            search_info_pull_to_refresh.setCanLoadMore(true)
        }
    }

    override fun appendResults(totalPage: Int, contents: MutableList<Collect>) {
        adapter.addData(contents)
        if (page >= totalPage) {
            search_info_pull_to_refresh.setCanLoadMore(false)
        } else {
            search_info_pull_to_refresh.setCanLoadMore(true)
        }
    }

    // Both indicators are stopped because the presenter uses this one callback after refresh and
    // load-more requests alike.
    override fun finishRefresh() {
        search_info_pull_to_refresh.finishRefresh()
        search_info_pull_to_refresh.finishLoadMore()
    }

    val activity: SearchInfoActivity
        get() = this
}
