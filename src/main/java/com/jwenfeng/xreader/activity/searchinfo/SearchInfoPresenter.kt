/*
 * Requests one page of poems matching a keyword, 15 per page, on the IO scheduler and handles the
 * reply on the main thread. Each returned Poetry becomes a Collect entity. The page number the
 * server reports decides whether the view replaces its list or appends to it. Every view call uses
 * ?., so nothing happens when no view is attached, and the subscription is registered through
 * addDisposable.
 */
package com.jwenfeng.xreader.activity.searchinfo

import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.reader.http.RetrofitClient
import com.jwenfeng.xreader.activity.searchinfo.SearchInfoContract.SearchInfoView
import com.jwenfeng.xreader.bean.Poetry
import com.jwenfeng.xreader.bean.ResultPage
import com.jwenfeng.xreader.db.entity.Collect
import com.jwenfeng.xreader.net.ApiSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SearchInfoPresenter : BasePresenter<SearchInfoView>() {

     fun search(keyWords: String, page: Int) {
        // Progress is shown before the request starts so that every callback below can hide it.
        view?.showProgress()
        val disposable = RetrofitClient.createApiService()
                .searchPoetryForPage(keyWords, page, 15)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiSubscriber<ResultPage<Poetry>>() {
                    override fun onSuccess(t: ResultPage<Poetry>) {
                        // The list starts empty, so a null or empty result still reaches the view,
                        // and a page-1 result with no hits clears the list.
                        val data = mutableListOf<Collect>()
                        if (t.list != null && !t.list.isEmpty()) {
                            for (i in 0 until t.list.size) {
                                val poetry = t.list[i]
                                // Fallback author name, used when the poem has no author or the
                                // author has no name.
                                var authName = "佚名"
                                if (poetry.author?.name != null) {
                                    authName = poetry.author.name
                                }
                                data.add(Collect(poetry.id, poetry.name, poetry.dynasty,
                                        poetry.content, authName))
                            }
                        }
                        // The branch follows the page the server reports, not the page argument,
                        // so a reply for page 1 always replaces the list.
                        if (t.current == 1) {
                            view?.showResults(t.totalPage, data)
                        } else {
                            view?.appendResults(t.totalPage, data)
                        }
                        view?.hideProgress()
                        view?.finishRefresh()
                    }

                    override fun onFailure(msg: String) {
                        // The same fixed message is shown for every failure, and progress and
                        // refresh indicators are then cleared so they do not keep spinning.
                        view?.showError("网络异常，请稍后再试")
                        view?.hideProgress()
                        view?.finishRefresh()
                    }

                    override fun onFinish() {
                        view?.hideProgress()
                        view?.finishRefresh()
                    }
                })
        // Registering the subscription lets the base presenter manage it along with its other
        // subscriptions.
        addDisposable(disposable)
    }
}
