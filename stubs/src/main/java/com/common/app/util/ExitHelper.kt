// Stand-in for the maker's ExitHelper, which no registry serves: exit closes the activities of
// the caller's task.
package com.common.app.util

import android.app.Activity
import android.content.Context

class ExitHelper private constructor() {
    companion object {
        private val instance = ExitHelper()

        fun getInstance(): ExitHelper = instance
    }

    fun exit(context: Context) {
        (context as? Activity)?.finishAffinity()
    }
}
