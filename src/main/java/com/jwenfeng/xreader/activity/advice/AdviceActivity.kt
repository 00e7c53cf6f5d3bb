/*
 * Feedback screen: it checks the form and passes a name and the text to AdvicePresenter. The
 * presenter reports back through the AdviceView methods, which show or hide the loading indicator,
 * toast the outcome, and close the screen after a successful send.
 */
package com.jwenfeng.xreader.activity.advice

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.base.BaseActivity

class AdviceActivity : BaseActivity(), AdviceContract.AdviceView {

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_advice)

        val title = findViewById<TextView>(R.id.actionbar_title)
        title.text = "意见反馈"
        findViewById<ImageView>(R.id.actionbar_back).setOnClickListener { finish() }

        setSubmitListener()
    }

    override fun initView() {

    }

    private fun setSubmitListener() {
        findViewById<TextView>(R.id.advice_submit).setOnClickListener {
            // Empty feedback text is rejected with a toast and nothing is sent. isNullOrEmpty only
            // tests for zero length, so text made only of spaces still passes.
            if (findViewById<EditText>(R.id.advice_content).text.isNullOrEmpty()) {
                showError("请填写您宝贵的意见")
                return@setOnClickListener
            }
            // A blank name field is sent as the fixed anonymous label instead of an empty string.
            val name: String = if (findViewById<EditText>(R.id.advice_name).text.isNullOrEmpty()) {
                "匿名"
            } else {
                findViewById<EditText>(R.id.advice_name).text.toString()
            }
            val content = findViewById<EditText>(R.id.advice_content).text.toString()
            (presenter as AdvicePresenter).submitAdvice(name, content)
        }
    }

    override fun createPresenter(): AdvicePresenter {
        return AdvicePresenter()
    }

    fun getActivity(): AdviceActivity {
        return this
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showError(message: String) {
        showToast(message)
    }

    /**
     * Success toasts the thanks message and closes the screen. Failure only toasts, leaving the
     * form filled so the user can send again.
     */
    override fun onSubmitSuccess() {
        showError("感谢你的意见")
        finish()
    }

    override fun onSubmitFailure() {
        showError("对不起，服务器开小差了，请稍后重试")
    }
}
