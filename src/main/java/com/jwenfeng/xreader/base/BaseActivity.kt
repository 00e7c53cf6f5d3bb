/*
 * A base screen that connects a presenter to itself in onCreate and breaks the link in onDestroy.
 * It also gives subclasses a shared loading dialog, toasts and a way to open another screen with
 * extras. Because of the order in onCreate, initData and initView may already use the presenter,
 * and any view callback the presenter makes reaches this activity.
 */
package com.jwenfeng.xreader.base

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.jwenfeng.reader.adapter.BasePresenter

/**
 * Creates the screen's presenter and attaches this screen as its view, then calls initData (which
 * sets the layout) and initView. The presenter is detached, and its work disposed, on destroy.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var presenter: BasePresenter<*>
        private set
    private var loading: ProgressDialog? = null

    abstract fun createPresenter(): BasePresenter<*>

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initView()

    open fun provideContext(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<BaseView>).attachView(this as BaseView)
        initData(savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        presenter.detachView()
        hideLoading()
        super.onDestroy()
    }

    fun showLoading() {
        // The dialog is built once and reused for every later showLoading.
        if (loading == null) {
            loading = ProgressDialog(this).apply { setMessage("加载中…") }
        }
        loading!!.show()
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun openActivity(cls: Class<*>, bundle: Bundle) {
        startActivity(Intent(this, cls).putExtras(bundle))
    }
}
