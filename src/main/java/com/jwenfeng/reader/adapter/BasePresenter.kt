/*
 * Ties a presenter to one view and gathers its Rx subscriptions, so detachView can drop both at
 * once.
 */
package com.jwenfeng.reader.adapter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the attached view and the presenter's running work, which is disposed with the view.
 */
open class BasePresenter<V> {
    var view: V? = null
        private set
    private val disposables = CompositeDisposable()

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
        // Unlike dispose, clear leaves the container open, so work added after a later attachView
        // still runs.
        disposables.clear()
    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
}
