/*
 * Declares the callback through which the search screen receives its saved keyword history.
 */
package com.jwenfeng.xreader.activity.search

import com.jwenfeng.xreader.base.BaseView
import com.jwenfeng.xreader.db.entity.Search

interface SearchContract {
    interface SearchView :BaseView {

        fun showHistory(list: List<Search>)
    }
}
