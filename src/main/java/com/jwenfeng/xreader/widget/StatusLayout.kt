/*
 * A FrameLayout that switches between its inflated children and two state views it adds itself: a
 * centred spinner and a full-size error text. Only one of these groups is visible at a time.
 * setOnRetryClickListener attaches the retry action to the error text.
 */
package com.jwenfeng.xreader.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows either its content (the children from the layout), a loading spinner, or an error text
 * whose tap retries.
 */
class StatusLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val loadingView = ProgressBar(context)
    val errorView = TextView(context).apply {
        text = "加载失败，点击重试"
        gravity = Gravity.CENTER
    }

    /**
     * The state views are added after inflation, so they come after the layout's children and draw
     * on top of them. Starting with showContent hides them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        showContent()
    }

    fun showLoading() = show(loadingView)

    fun showContent() = show(null)

    fun showError() = show(errorView)

    fun setOnRetryClickListener(listener: OnClickListener) {
        errorView.setOnClickListener(listener)
    }

    // null shows the content children and hides both state views.
    private fun show(state: View?) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val isState = child === loadingView || child === errorView
            // For example, showError leaves only errorView visible, while showContent hides just
            // the two state views.
            child.visibility = if (child === state || (state == null && !isState)) View.VISIBLE else View.GONE
        }
    }
}
