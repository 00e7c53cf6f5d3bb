/*
 * Emits the number of rows in the collection table once, run by CollectPresenter.loadTotal on an
 * IO thread.
 */
package com.jwenfeng.xreader.activity.collect

import android.content.Context

import com.jwenfeng.xreader.db.AppDatabase

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CountSubscribe(private val context: Context) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val count = AppDatabase.getInstance(context)?.collectDao()?.count()
        // A missing database or DAO yields 0, which the presenter treats as an empty collection.
        if (count == null) {
            emitter.onNext(0)
        } else {
            emitter.onNext(count)
        }
    }
}
