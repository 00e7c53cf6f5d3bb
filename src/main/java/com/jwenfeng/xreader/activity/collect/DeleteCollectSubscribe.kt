/*
 * Deletes one Collect row through the collection DAO, then emits 0. The presenter reacts only to
 * the arrival of that value, not its content.
 */
package com.jwenfeng.xreader.activity.collect

import android.content.Context

import com.jwenfeng.xreader.db.AppDatabase
import com.jwenfeng.xreader.db.entity.Collect

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DeleteCollectSubscribe(private val context: Context, val collect: Collect) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        AppDatabase.getInstance(context)?.collectDao()?.delete(collect)
        // Emitted even when the database lookup returns null and nothing was deleted.
        emitter.onNext(0)
    }
}
