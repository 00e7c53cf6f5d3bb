/*
 * Fetches a recommended poem from the HTTP API and hands it to the main view, either the current
 * recommendation or the one for a given day. Each request runs on an IO thread and is observed on
 * the Android main thread, so the view is called on the UI thread. Both the success and failure
 * paths end in a single showPoetry call. It passes the data when the response code is 0 and null
 * otherwise. Each subscription is registered with addDisposable so the base presenter can keep
 * track of it.
 */
package com.jwenfeng.xreader.activity.main

import android.util.Log
import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.reader.http.RetrofitClient
import com.jwenfeng.xreader.bean.Poetry
import com.jwenfeng.xreader.bean.Result
import com.jwenfeng.xreader.net.ApiSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainPresenter:BasePresenter<MainContract.MainView>(){

    fun loadRecommend(){
        val disposable = RetrofitClient.HttpManagerHolder.apiService.recommend
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiSubscriber<Result<Poetry>>() {
                    override fun onSuccess(model: Result<Poetry>) {
                        Log.d("MainViewModel",model.toString())
                        // A code of 0 marks success. Any other code reaches the view as null, the
                        // same as a network failure, so the view cannot tell the two apart.
                        if(model.code == 0) {
                            view!!.showPoetry(model.data)
                        }else
                            view!!.showPoetry(null)
                    }

                    // The failure message is only logged. The view just gets null.
                    override fun onFailure(msg: String) {
                        Log.d("MainViewModel",msg)
                        view!!.showPoetry(null)
                    }

                    override fun onFinish() {
                    }
                })
        // Registering the disposable hands this request to the base presenter's bookkeeping.
        addDisposable(disposable)
    }

    /**
     * Same flow as loadRecommend, but the day value is passed to the API and nothing is logged.
     */
    fun loadRecommendForDay(day:Long){
        val disposable = RetrofitClient.HttpManagerHolder.apiService.getRecommendForDay(day)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiSubscriber<Result<Poetry>>() {
                    override fun onSuccess(model: Result<Poetry>) {
                        if(model.code == 0) {
                            view!!.showPoetry(model.data)
                        }else
                            view!!.showPoetry(null)
                    }

                    override fun onFailure(msg: String) {
                        view!!.showPoetry(null)
                    }

                    override fun onFinish() {
                    }
                })
        addDisposable(disposable)
    }
}
