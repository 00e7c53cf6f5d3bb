// Part of the stand-in for the maker's pull-to-refresh library (see PullToRefreshLayout).
package com.jwenfeng.library.pulltorefresh

interface PullToRefreshListener {
    fun refresh()

    fun loadMore()
}
