/*
 * Reads one page of Collect rows for CollectPresenter.loadPage and emits it once.
 */
package com.jwenfeng.xreader.activity.collect

import android.content.Context

import com.jwenfeng.xreader.db.AppDatabase
import com.jwenfeng.xreader.db.entity.Collect

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.util.ArrayList

class PageSubscribe(private val context: Context, val page: Int, val size: Int) : ObservableOnSubscribe<MutableList<Collect>> {
    override fun subscribe(emitter: ObservableEmitter<MutableList<Collect>>) {
        // Pages are 1-based, so the offset is (page - 1) * size. For example, page 3 with size 10
        // skips 20 rows and reads up to 10.
        val collectList = AppDatabase.getInstance(context)?.collectDao()?.queryPage((page - 1) * size, size)
        // A missing database or DAO gives an empty list, so the emitted value is never null.
        if (collectList == null) {
            emitter.onNext(ArrayList())
        } else {
            emitter.onNext(collectList)
        }
    }
}
