/*
 * Loads a single poem by its id from the HTTP API and delivers it to the detail view. The request
 * runs on an IO thread and the result is observed on the Android main thread. The subscription
 * goes straight to addDisposable without a local variable.
 */
package com.jwenfeng.xreader.activity.poetryinfo

import android.util.Log
import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.reader.http.RetrofitClient
import com.jwenfeng.xreader.bean.Poetry
import com.jwenfeng.xreader.bean.Result
import com.jwenfeng.xreader.net.ApiSubscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PoetryInfoPresenter: BasePresenter<PoetryInfoContract.PoetryInfoView>() {

    fun loadPoetry(id:Int){
        addDisposable(RetrofitClient.HttpManagerHolder.apiService.getPoetryById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiSubscriber<Result<Poetry>>() {
                    override fun onSuccess(model: Result<Poetry>) {
                        Log.d("MainViewModel",model.toString())
                        // Only code 0 passes the poem on. Other codes and request failures both
                        // give the view null.
                        if(model.code == 0) {
                            view!!.showPoetry(model.data)
                        }else
                            view!!.showPoetry(null)
                    }

                    override fun onFailure(msg: String) {
                        Log.d("MainViewModel",msg)
                        view!!.showPoetry(null)
                    }

                    override fun onFinish() {
                    }
                }))
    }
}
