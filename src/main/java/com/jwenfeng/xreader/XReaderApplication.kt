/*
 * At process start, initialises Bugly with the app id kept in the string resources.
 */
package com.jwenfeng.xreader

import android.app.Application
import com.tencent.bugly.Bugly

/**
 * Starts Bugly, whose Beta answers the update check on the user page.
 */
class XReaderApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Bugly.init(this, getString(R.string.bugly_app_id), false)
    }
}
