/*
 * Sends one feedback entry through the API service from RetrofitClient. The request runs on an IO
 * thread, and the result is observed on the main thread and forwarded to the attached AdviceView.
 */
package com.jwenfeng.xreader.activity.advice

import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.reader.http.RetrofitClient
import com.jwenfeng.xreader.bean.Result
import com.jwenfeng.xreader.net.ApiSubscriber

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AdvicePresenter : BasePresenter<AdviceContract.AdviceView>() {

    fun submitAdvice(name: String, content: String) {
        // The view is nullable, so each callback is skipped when no view is attached at the moment
        // it runs.
        view?.showProgress()
        RetrofitClient.createApiService()
                .addAdvice(name, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : ApiSubscriber<Result<Any>>() {
                    override fun onFailure(msg: String) {
                        view?.onSubmitFailure()
                    }

                    override fun onSuccess(model: Result<Any>) {
                        view?.onSubmitSuccess()
                    }

                    // Hiding the indicator lives in onFinish, apart from the success and failure
                    // handlers, which only choose the outcome message.
                    override fun onFinish() {
                        view?.hideProgress()
                    }
                })
    }
}
