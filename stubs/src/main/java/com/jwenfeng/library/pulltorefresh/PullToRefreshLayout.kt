// Stand-in for the maker's pull-to-refresh library, which no registry serves, written from its
// callers: a pull down from the top refreshes, a pull up at the bottom loads more while that is
// allowed, and the layout shows either its content or an empty view.
package com.jwenfeng.library.pulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class PullToRefreshLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_EMPTY = 2
    }

    private var listener: PullToRefreshListener? = null
    private var canLoadMore = true
    private var refreshing = false
    private var loadingMore = false
    private var downY = 0f
    private val pullDistance = 50 * resources.displayMetrics.density
    private val emptyView = TextView(context).apply {
        text = "暂无数据"
        gravity = Gravity.CENTER
        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(emptyView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setRefreshListener(listener: PullToRefreshListener) {
        this.listener = listener
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.canLoadMore = canLoadMore
    }

    /** Starts a refresh once the current call has returned, so that a listener set next gets it. */
    fun autoRefresh() {
        post { refresh() }
    }

    fun finishRefresh() {
        refreshing = false
    }

    fun finishLoadMore() {
        loadingMore = false
    }

    fun showView(status: Int) {
        emptyView.visibility = if (status == STATUS_EMPTY) View.VISIBLE else View.GONE
        content()?.visibility = if (status == STATUS_EMPTY) View.GONE else View.VISIBLE
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> {
                val dy = ev.y - downY
                val content = content()
                if (dy > pullDistance && content?.canScrollVertically(-1) != true) {
                    refresh()
                } else if (dy < -pullDistance && canLoadMore && !refreshing && !loadingMore
                        && content?.canScrollVertically(1) != true) {
                    loadingMore = true
                    listener?.loadMore()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun refresh() {
        if (refreshing) return
        refreshing = true
        listener?.refresh()
    }

    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== emptyView }
}
