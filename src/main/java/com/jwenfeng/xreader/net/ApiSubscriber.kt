/*
 * A base observer for API calls that maps Rx events onto three callbacks, so callers handle one
 * answer, one failure and one final step.
 */
package com.jwenfeng.xreader.net

import io.reactivex.observers.DisposableObserver

/**
 * Turns a request's events into onSuccess for each answer, or onFailure with a message when the
 * request fails; onFinish follows either.
 */
abstract class ApiSubscriber<T> : DisposableObserver<T>() {
    abstract fun onSuccess(model: T)

    abstract fun onFailure(msg: String)

    abstract fun onFinish()

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onError(e: Throwable) {
        // A Throwable may carry no message, so its toString is shown instead.
        onFailure(e.message ?: e.toString())
        onFinish()
    }

    override fun onComplete() {
        onFinish()
    }
}
