/*
 * Declares the callback through which the main screen receives a poem, or null.
 */
package com.jwenfeng.xreader.activity.main

import com.jwenfeng.xreader.base.BaseView
import com.jwenfeng.xreader.bean.Poetry

interface MainContract {
    interface MainView:BaseView {
        fun showPoetry(result: Poetry?)
    }
}
