/*
 * Shows the startup layout, then after a three-second delay opens MainActivity and finishes
 * itself, so Back from the main screen does not return here.
 */
package com.jwenfeng.xreader.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity

import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.activity.main.MainActivity

class StartupActivity : AppCompatActivity() {
    /**
     * Created with the no-argument constructor during construction on the main thread, so the
     * delayed launch runs on the main looper.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_startup)
        handler.postDelayed({
            val intent = Intent(this@StartupActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
        },3000)
    }

    // Leaving the splash early, with Back, drops the pending switch to the main screen.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
