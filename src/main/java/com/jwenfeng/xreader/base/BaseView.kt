/*
 * The callbacks a presenter uses to show progress and errors on any screen.
 */
package com.jwenfeng.xreader.base

/**
 * What every screen offers its presenter.
 */
interface BaseView {
    fun showProgress()

    fun hideProgress()

    fun showError(msg: String)
}
