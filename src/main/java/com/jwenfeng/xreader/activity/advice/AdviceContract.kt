/*
 * Declares the two outcome callbacks AdvicePresenter uses to report a finished feedback submission
 * to its screen.
 */
package com.jwenfeng.xreader.activity.advice

import com.jwenfeng.xreader.base.BaseView

interface AdviceContract {
    interface AdviceView : BaseView {

        fun onSubmitSuccess()

        fun onSubmitFailure()
    }
}
