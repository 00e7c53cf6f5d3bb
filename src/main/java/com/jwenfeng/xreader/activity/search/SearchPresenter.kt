/*
 * Stores and reads search keywords in the local database, doing the work on an IO thread.
 * saveKeyword inserts a new keyword stamped with the current time, or refreshes the time of an
 * existing one, and then logs success on the main thread. loadHistory reads every saved entry and
 * passes the list to the view, using an empty list when the DAO returns null. Both subscriptions
 * are registered with addDisposable.
 */
package com.jwenfeng.xreader.activity.search

import android.content.Context
import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.xreader.util.Logger
import com.jwenfeng.xreader.db.AppDatabase
import com.jwenfeng.xreader.db.entity.Search
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SearchPresenter : BasePresenter<SearchContract.SearchView>() {

    fun saveKeyword(context: Context, keywords: String) {

        val disposable = Observable.create(KeywordSaver(context, keywords))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(AddSuccessConsumer)
        addDisposable(disposable)
    }

    class KeywordSaver(private val context: Context, private val keywords: String) : ObservableOnSubscribe<Int> {
        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<Int>) {
            val appDatabase = AppDatabase.getInstance(context)
            val searchDao = appDatabase?.searchDao()
            // Looking the keyword up first keeps one row per keyword. Searching "唐代" twice updates
            // that row's time instead of adding a second row.
            var search = searchDao?.queryByKeywords(keywords)
            if (search == null) {
                search = Search(id = null, keywords = keywords
                        , time = System.currentTimeMillis())
                // If getInstance or searchDao gives null, nothing is written here, yet 0 is still
                // emitted below and success is logged.
                searchDao?.insert(search)
            } else {
                search.time = System.currentTimeMillis()
                searchDao?.update(search)
            }
            emitter.onNext(0)
        }
    }

    /**
     * A single shared consumer that only logs. The emitted value is always 0 and carries no
     * information.
     */
    object AddSuccessConsumer : Consumer<Int> {
        @Throws(Exception::class)
        override fun accept(o: Int) {
            onAdded(o)
        }

        fun onAdded(i: Int) {
            Logger.debug("添加成功")
        }
    }

    fun loadHistory(context: Context){
        val disposable = Observable.create(HistoryLoader(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The safe call drops the result if no view is attached when the query
                    // finishes.
                    view?.showHistory(it)
                }
        addDisposable(disposable)
    }

    class HistoryLoader(private val context: Context) : ObservableOnSubscribe<List<Search>> {
        @Throws(Exception::class)
        override fun subscribe(emitter: ObservableEmitter<List<Search>>) {
            val searchDao = AppDatabase.getInstance(context)?.searchDao()
            val searchList = searchDao?.queryAll()
            // A null result from the DAO becomes an empty ArrayList, so the view receives a list
            // rather than nothing.
            if(searchList!= null)
                emitter.onNext(searchList)
            else{
                emitter.onNext(ArrayList<Search>())
            }
        }
    }
}
