/*
 * Declares the callback through which the poem detail screen receives a poem, or null.
 */
package com.jwenfeng.xreader.activity.poetryinfo

import com.jwenfeng.xreader.base.BaseView
import com.jwenfeng.xreader.bean.Poetry

interface PoetryInfoContract {
    interface PoetryInfoView :BaseView {
        fun showPoetry(poetry: Poetry?)
    }
}
