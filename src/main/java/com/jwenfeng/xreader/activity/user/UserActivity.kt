/*
 * Settings screen that sets all of its wiring in initData after setContentView; initView does
 * nothing. The back button closes the screen, and the collect and advice rows each start their own
 * activity. Both rating rows open this app's store page, and the version row asks Bugly's Beta to
 * check for an upgrade. Its UserPresenter adds nothing of its own.
 */
package com.jwenfeng.xreader.activity.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.jwenfeng.reader.adapter.BasePresenter
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.activity.advice.AdviceActivity
import com.jwenfeng.xreader.activity.collect.CollectActivity
import com.jwenfeng.xreader.base.BaseActivity
import com.tencent.bugly.beta.Beta
import kotlinx.android.synthetic.main.activity_user.*

class UserActivity : BaseActivity(), UserView {


    // Returns this activity through the activity property at the end of the class.
    override fun provideContext(): Context = activity

    override fun createPresenter(): BasePresenter<*> = UserPresenter()

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_user)
        actionbar_title.text = "个人设置"
        actionbar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        user_collect.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@UserActivity, CollectActivity::class.java))
            }
        })
        user_advice.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@UserActivity, AdviceActivity::class.java))
            }
        })
        user_good.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openMarket()
            }
        })
        user_bad.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openMarket()
            }
        })
        user_version.setOnClickListener(UpgradeClickListener)
    }

    private fun openMarket() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"));
            startActivity(intent);
        } catch (e: Exception) {
            showError("您的手机还没有安装任何安装安装应用市场")
        }
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showError(msg: String) {
        showToast(msg)
    }

    override fun initView() {

    }

    // A stateless singleton, so one shared instance serves as the version row's listener.
    private object UpgradeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            Beta.checkUpgrade()
        }
    }


    // Lets the anonymous listeners and provideContext refer to this activity.
    val activity: UserActivity
        get() = this
}
