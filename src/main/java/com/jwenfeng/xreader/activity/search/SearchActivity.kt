/*
 * Runs the search screen, which has a keyword field and a flexbox list of tags filled from saved
 * search history. Submitting a non-empty query from the keyboard saves it through the presenter
 * and opens the results screen, passing the text under the "keywords" key. Tapping a tag opens the
 * same screen with that tag's keywords. History is requested again in every onResume, and the
 * presenter answers through showHistory, which refills the tag adapter.
 */
package com.jwenfeng.xreader.activity.search

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayoutManager
import com.jwenfeng.reader.util.OnItemClickListener
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.adapter.SearchTagAdapter
import com.jwenfeng.xreader.activity.searchinfo.SearchInfoActivity
import com.jwenfeng.xreader.base.BaseActivity
import com.jwenfeng.xreader.db.entity.Search

class SearchActivity : BaseActivity(), SearchContract.SearchView {
    private val hotKeywords = listOf("先秦", "两汉", "魏晋", "南北朝", "隋代", "唐代", "五代", "宋代", "金朝", "元代", "明代", "写景", "咏物", "春天", "夏天",
            "秋天", "冬天", "写雨", "写雪", "写风", "写花", "梅花", "荷花", "菊花", "柳树", "月亮", "山水", "写山", "写水", "长江", "黄河", "儿童", "写鸟", "写马", "田园", "边塞",
            "地名", "抒情爱国", "离别", "送别思乡", "思念", "爱情", "励志哲理", "闺怨", "悼亡", "写人", "老师", "母亲", "友情", "战争", "读书")

    override fun createPresenter(): SearchPresenter = SearchPresenter()

    fun getActivityContext(): SearchActivity = this

    /**
     * Only sets the layout. The views that initView looks up by id live in this layout.
     */
    override fun initData(bundle: Bundle?) {
        setContentView(R.layout.activity_search)
    }

    lateinit var adapter: SearchTagAdapter
    override fun initView() {
        findViewById<TextView>(R.id.actionbar_title).text = "发现"
        findViewById<ImageView>(R.id.actionbar_back).setOnClickListener {
            finish()
        }
        // The adapter starts empty and is filled later when showHistory delivers the saved
        // keywords.
        adapter = SearchTagAdapter()
        val layoutManager = FlexboxLayoutManager(this)
        layoutManager.flexDirection = 0
        layoutManager.justifyContent = 2
        findViewById<RecyclerView>(R.id.search_recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.search_recycler_view).adapter = adapter

        // Only the keyboard's search action is handled and consumed. Returning false for any other
        // action leaves it to the default handling.
        findViewById<EditText>(R.id.search_search).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // An empty field skips both saving and navigation, but the keyboard below is still
                // hidden.
                if (!findViewById<EditText>(R.id.search_search).text.isNullOrEmpty()) {
                    (presenter as SearchPresenter).saveKeyword(getActivityContext(), findViewById<EditText>(R.id.search_search).text.toString())
                    val bundle = Bundle()
                    bundle.putString("keywords", findViewById<EditText>(R.id.search_search).text.toString())
                    openActivity(SearchInfoActivity::class.java, bundle)
                }
                val imm: InputMethodManager = findViewById<EditText>(R.id.search_search).getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val v = currentFocus
                imm.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        adapter.setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(type: Int, data: Any, position: Int) {
                // Only type 0 clicks are handled. The keywords are read from the adapter's list at
                // the clicked position, cast to Search, rather than from the data argument.
                if (type == 0) {
                    val bundle = Bundle()
                    bundle.putString("keywords", (adapter.dataList[position] as Search).keywords)
                    openActivity(SearchInfoActivity::class.java, bundle)
                    val imm: InputMethodManager = findViewById<EditText>(R.id.search_search).getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    val v = getActivityContext().currentFocus
                    imm.hideSoftInputFromWindow(v?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        })

    }

    /**
     * Reloading here refreshes the tag list every time the screen returns to the foreground, for
     * example after coming back from the results screen.
     */
    override fun onResume() {
        super.onResume()
        (presenter as SearchPresenter).loadHistory(getActivityContext());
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

    /**
     * Replaces the adapter's contents with the history list, which the presenter delivers on the
     * main thread.
     */
    override fun showHistory(result: List<Search>) {
        adapter.setData(result)
    }
}
