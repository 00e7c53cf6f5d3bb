/*
 * Writes debug lines to the Android log under one fixed tag.
 */
package com.jwenfeng.xreader.util

import android.util.Log

object Logger {
    fun debug(msg: String) {
        Log.d("XReader", msg)
    }
}
