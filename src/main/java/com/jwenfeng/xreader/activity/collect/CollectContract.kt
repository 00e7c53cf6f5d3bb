/*
 * Callbacks CollectPresenter uses to hand the row count, page results, the empty state and delete
 * completion back to the collection screen.
 */
package com.jwenfeng.xreader.activity.collect

import com.jwenfeng.xreader.base.BaseView
import com.jwenfeng.xreader.db.entity.Collect

interface CollectContract {
    interface CollectView : BaseView {

        fun onRefreshed(list: MutableList<Collect>)

        fun onMoreLoaded(list: MutableList<Collect>)

        fun onTotalCount(count: Int)

        fun onEmpty()

        fun onDataChanged()
    }
}
