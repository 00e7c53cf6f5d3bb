package com.jwenfeng.xreader.activity.searchinfo

import com.jwenfeng.xreader.base.BaseView
import com.jwenfeng.xreader.db.entity.Collect

interface SearchInfoContract {
    interface SearchInfoView : BaseView {
        /**
         * The presenter calls showResults when the server reports page 1, and appendResults for
         * later pages.
         */
        fun appendResults(totalPage: Int, contents: MutableList<Collect>)
        fun showResults(totalPage: Int, contents: MutableList<Collect>)
        fun finishRefresh()
    }
}
