/*
 * Runs collection database work (count, page query, delete) on IO threads through the
 * ObservableOnSubscribe classes beside it. Each result is routed on the main thread to one
 * CollectView callback, and every subscription is registered through addDisposable.
 */
package com.jwenfeng.xreader.activity.collect

import android.content.Context

import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.xreader.db.entity.Collect

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CollectPresenter : BasePresenter<CollectContract.CollectView>() {

    fun loadTotal(ctx: Context) {
        addDisposable(Observable
                .create(CountSubscribe(ctx))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer ->
                    if (integer == 0)
                        // A count of 0, including the 0 that CountSubscribe emits when no database
                        // or DAO is available, is reported as empty instead of as a total.
                        view?.onEmpty()
                    else
                        view?.onTotalCount(integer)
                })
    }

    fun loadPage(ctx: Context, page: Int, size: Int) {
        addDisposable(Observable
                .create(PageSubscribe(ctx, page, size))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { list ->
                    if (list == null)
                        view?.onEmpty()
                    else if (page == 1)
                        // Page 1 replaces the shown list via onRefreshed, while any later page is
                        // appended via onMoreLoaded.
                        view?.onRefreshed(list)
                    else
                        view?.onMoreLoaded(list)
                })
    }

    fun deleteCollect(ctx: Context, collect: Collect) {
        addDisposable(Observable
                .create(DeleteCollectSubscribe(ctx, collect))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The emitted value is ignored, since only the delete finishing triggers the
                    // redraw.
                    view?.onDataChanged()
                })
    }
}
