/*
 * Shows one recommended poetry per day, lets the user step back and forth between days up to
 * today, and records likes and collects in a local database. Startup runs initView, which fixes
 * today's date, loads today's recommendation through MainPresenter and wires the click handlers.
 * The presenter answers through showPoetry or showError, and showPoetry fills the page and starts
 * two background queries that set the like and collect icons. Every RxJava subscription started
 * here is handed to the presenter with addDisposable, and the back key opens a confirmation dialog
 * instead of leaving directly.
 */
package com.jwenfeng.xreader.activity.main

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import android.view.View
import android.widget.Toast

import cn.sharesdk.onekeyshare.OnekeyShare

import com.common.app.util.ExitHelper
import com.google.android.flexbox.FlexboxLayoutManager
import com.jwenfeng.reader.http.RetrofitClient
import com.jwenfeng.reader.util.GlideApp
import com.jwenfeng.reader.util.loadImage
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.adapter.TagAdapter
import com.jwenfeng.xreader.activity.search.SearchActivity
import com.jwenfeng.xreader.activity.user.UserActivity
import com.jwenfeng.xreader.base.BaseActivity
import com.jwenfeng.xreader.bean.Poetry
import com.jwenfeng.xreader.util.DateFormatter
import com.jwenfeng.xreader.db.AppDatabase
import com.jwenfeng.xreader.db.entity.Collect
import com.jwenfeng.xreader.db.entity.Favorite

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), MainContract.MainView {

    // Passed to updateDay to pick a branch; the values are only compared, never added to a date.
    companion object {
        val TYPE_TODAY = 0
        val TYPE_PREVIOUS = -1
        val TYPE_NEXT = 1
    }

    // todayCalendar is the fixed reference for the date bounds, and selectedCalendar is the day on
    // screen, moved one day per arrow tap.
    private val todayCalendar = Calendar.getInstance()
    private val selectedCalendar = Calendar.getInstance()

    // Assigned in initData; showPoetry calls setData on it, so it must be set before any poetry
    // arrives.
    lateinit var tagAdapter: TagAdapter

    // The last poetry shown, or null after a failed load; the like and collect handlers read it to
    // decide whether a tap does anything.
    var poetry: Poetry? = null
        private set

    override fun provideContext(): MainActivity {
        return this;
    }

    override fun createPresenter(): MainPresenter {
        return MainPresenter()
    }

    // The synthetic main_ view properties only resolve after setContentView, so this must run
    // before any code that touches them.
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        tagAdapter = TagAdapter()
        main_tag_recycler_view.adapter = tagAdapter
        val flexboxLayoutManager = FlexboxLayoutManager(this)

        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.justifyContent = 2
        main_tag_recycler_view.layoutManager = flexboxLayoutManager
    }

    override fun initView() {
        // Captured once, so the date bounds in updateDay stay tied to the moment the screen
        // started, even if the device passes midnight.
        todayCalendar.timeInMillis = System.currentTimeMillis()
        updateDay(TYPE_TODAY)
        bindListeners()
    }

    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showError(message: String) {
        showToast(message)
    }

    // Each branch either moves selectedCalendar, shows the loading state and asks the presenter
    // for that day, or shows a toast and leaves the selection alone.
    private fun updateDay(type: Int) {
        when {
            type == TYPE_TODAY -> {
                // The today branch resets the selection to now and calls loadRecommend with no
                // timestamp, unlike the day-step branches.
                selectedCalendar.timeInMillis = System.currentTimeMillis()
                main_status_layout.showLoading()
                (presenter as MainPresenter).loadRecommend()
            }
            type == TYPE_PREVIOUS -> {
                // The lower bound is measured in days against the fixed todayCalendar, across
                // year ends too. With today at day 100, a step back is allowed while the selection
                // is at day 70 or later, so the earliest reachable day is 69.
                if (selectedCalendar.epochDay() < todayCalendar.epochDay() - 30) {
                    Toast.makeText(this, "暂不无法查询30天以后的推荐呢", Toast.LENGTH_SHORT).show()
                } else {
                    // Adding -1 to DAY_OF_MONTH rolls the month and year; from March 1 it lands on
                    // the last day of February.
                    selectedCalendar.add(Calendar.DAY_OF_MONTH, -1)
                    main_status_layout.showLoading()
                    (presenter as MainPresenter).loadRecommendForDay(selectedCalendar.timeInMillis)
                }
            }
            type == TYPE_NEXT -> {
                // The selection never moves past today. Once its day reaches today's, forward taps
                // only show the toast.
                if (selectedCalendar.epochDay() >= todayCalendar.epochDay()) {
                    Toast.makeText(this, "明天才有推荐哦", Toast.LENGTH_SHORT).show()
                } else {
                    selectedCalendar.add(Calendar.DAY_OF_MONTH, 1)
                    main_status_layout.showLoading()
                    (presenter as MainPresenter).loadRecommendForDay(selectedCalendar.timeInMillis)
                }
            }
        }

        // Runs on every path, so the label is rewritten even when a step is refused and the date
        // is unchanged.
        main_poetry_time.text = DateFormatter(selectedCalendar).toString()
    }

    // The local day number since 1970, so that days compare across year ends.
    private fun Calendar.epochDay() = (timeInMillis + get(Calendar.ZONE_OFFSET) + get(Calendar.DST_OFFSET)) / 86400000

    // The presenter's callback. A null poetry shows the error state with a retry and clears the
    // field, so like and collect taps do nothing until a poetry loads.
    override fun showPoetry(poetry: Poetry?) {
        if (poetry == null) {
            main_status_layout.showError()
            // Retry always reloads today, which also resets the selection even if the user had
            // stepped to an earlier day.
            main_status_layout.setOnRetryClickListener {
                updateDay(TYPE_TODAY)
            }
            this.poetry = null
            return
        }

        this.poetry = poetry
        main_status_layout.showContent()

        main_poetry_name.text = poetry.name
        // With no author, the anonymous label follows the dynasty and the author section is
        // hidden.
        if (poetry.author == null) {
            main_poetry_author_dysname.text = "${poetry.dynasty}・佚名"
            main_poetry_author_root.visibility = View.GONE
        } else {
            main_poetry_author_root.visibility = View.VISIBLE
            main_poetry_author_dysname.text = "${poetry.dynasty}・${poetry.author!!.name}"
            main_author_intro.text = poetry.author!!.intro
            if (!poetry.author!!.image.isNullOrEmpty()) {
                // The URL is the base URL plus "/image" plus the stored path; a path "/a.jpg"
                // gives base/image/a.jpg.
                main_author_image.loadImage("${RetrofitClient.baseUrl}/image${poetry.author!!.image}")
            } else {
                // Without a path the previous author's image, or its pending load, is cleared.
                GlideApp.with(this).clear(main_author_image)
            }
        }

        // The count comes from the poetry; the like handler later adds one to this text locally.
        main_tools_zan.text = poetry.star.toString()
        // Highlight the like button if this poetry was already liked
        val zanSubscriber = Observable.create { it: ObservableEmitter<List<Favorite>> ->
            val appDatabase = AppDatabase.getInstance(provideContext())
            // A missing database or DAO gives null, which is emitted as an empty list so the icon
            // falls back to the unselected one.
            val favoriteDao = appDatabase?.favoriteDao()
            val zan = if (appDatabase != null && favoriteDao != null) favoriteDao.queryByPoetryId(this@MainActivity.poetry!!.id) else null
            if (zan == null) {
                it.onNext(ArrayList())
                return@create
            }

            it.onNext(zan)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    if (t.size != 0) {
                        // Any non-empty list means the poetry is already liked, so the tinted icon
                        // is shown.
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_zan_select)
                        drawable.setTint(resources.getColor(R.color.colorAccent))
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set first or the icon would not show.
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        main_tools_zan.setCompoundDrawables(drawable, null, null, null)
                    } else {
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_zan)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        main_tools_zan.setCompoundDrawables(drawable, null, null, null)
                    }
                }

        // Show the collect state of this poetry
        val collectSubscriber = Observable.create { it: ObservableEmitter<List<Collect>> ->
            val appDatabase = AppDatabase.getInstance(provideContext())
            val collectDao = appDatabase?.collectDao()
            val collect = if (appDatabase != null && collectDao != null) collectDao.queryByPoetryId(this@MainActivity.poetry!!.id) else null
            if (collect == null) {
                it.onNext(ArrayList())
                return@create
            }

            it.onNext(collect)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { t ->
                    if (t.size != 0) {
                        // The text, icon and text colour are switched together, so the collected
                        // and uncollected looks never mix.
                        main_tools_collect.text = "已收藏"
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_collect_select)
                        drawable.setTint(resources.getColor(R.color.colorAccent))
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        main_tools_collect.setCompoundDrawables(drawable, null, null, null)
                        main_tools_collect.setTextColor(resources.getColor(R.color.colorAccent))
                    } else {
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_collect)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        main_tools_collect.setCompoundDrawables(drawable, null, null, null)
                        main_tools_collect.setTextColor(resources.getColor(R.color.sub_color))
                        main_tools_collect.text = "收藏"
                    }
                }

        // Handed to the presenter, which decides when these subscriptions are disposed.
        presenter.addDisposable(zanSubscriber)
        presenter.addDisposable(collectSubscriber)

        // Stored texts contain escaped line breaks
        main_poetry_content.text = poetry.content
                .replace("\\n\\\n", "\n", true)
                .replace("\\n", "\n", true)
        // Only an empty string hides the section; whitespace-only text still shows it.
        if (poetry.fanyi.isEmpty()) {
            main_poetry_translation_root.visibility = View.GONE
        } else {
            main_poetry_translation_root.visibility = View.VISIBLE
            main_poetry_translation.text = poetry.fanyi.replace("\\n", "\n", true)
        }

        if (poetry.shangxi.isEmpty()) {
            main_poetry_shangxi_root.visibility = View.GONE
        } else {
            main_poetry_shangxi_root.visibility = View.VISIBLE
            main_poetry_shangxi.text = poetry.shangxi.replace("\\n", "\n", true)
        }

        if (poetry.about.isEmpty()) {
            main_poetry_about_root.visibility = View.GONE
        } else {
            main_poetry_about_root.visibility = View.VISIBLE
            main_poetry_about.text = poetry.about.replace("\\n", "\n", true)
        }

        // Spaces are removed and the text is split on the full-width comma only, so "写景， 抒情" gives
        // two tags and an ASCII comma does not split.
        if (!poetry.tag.isBlank()) {
            val tags = poetry.tag.replace(" ", "").split("，")
            tagAdapter.setData(tags)
        } else {
            // A blank tag string still calls setData, so tags from the previous poetry are
            // cleared.
            tagAdapter.setData(ArrayList())
        }
    }

    // Called once from initView; the arrows call updateDay and the other handlers act on the
    // current poetry field.
    private fun bindListeners() {
        main_user.setOnClickListener {
            startActivity(Intent(this@MainActivity, UserActivity::class.java))
        }
        main_search.setOnClickListener {
            startActivity(Intent(this@MainActivity, SearchActivity::class.java))
        }
        main_choose_left.setOnClickListener {
            updateDay(TYPE_PREVIOUS)
        }
        main_choose_right.setOnClickListener {
            updateDay(TYPE_NEXT)
        }
        main_poetry_translation_iv.setOnClickListener {
            // Each arrow toggles its body; the down icon means expanded and the up icon means
            // collapsed.
            if (main_poetry_translation.visibility == View.GONE) {
                main_poetry_translation.visibility = View.VISIBLE
                main_poetry_translation_iv.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                main_poetry_translation.visibility = View.GONE
                main_poetry_translation_iv.setImageResource(R.mipmap.ic_arrow_up)
            }
        }
        main_poetry_shangxi_iv.setOnClickListener {
            if (main_poetry_shangxi.visibility == View.GONE) {
                main_poetry_shangxi.visibility = View.VISIBLE
                main_poetry_shangxi_iv.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                main_poetry_shangxi.visibility = View.GONE
                main_poetry_shangxi_iv.setImageResource(R.mipmap.ic_arrow_up)
            }
        }
        main_poetry_about_iv.setOnClickListener {
            if (main_poetry_about.visibility == View.GONE) {
                main_poetry_about.visibility = View.VISIBLE
                main_poetry_about_iv.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                main_poetry_about.visibility = View.GONE
                main_poetry_about_iv.setImageResource(R.mipmap.ic_arrow_up)
            }
        }

        main_tools_zan.setOnClickListener {
            // Taps with no poetry, or on a poetry whose id is 0, do nothing.
            if (poetry == null || poetry!!.id == 0L) return@setOnClickListener
            // The query and any insert run on the io thread, and only the UI update runs on the
            // main thread.
            val subscriber = Observable.create { it: ObservableEmitter<List<Favorite>> ->
                val appDatabase = AppDatabase.getInstance(provideContext())
                val favoriteDao = appDatabase?.favoriteDao()
                val beans = if (appDatabase != null && favoriteDao != null) favoriteDao.queryByPoetryId(poetry!!.id) else null
                if (beans == null) {
                    it.onNext(ArrayList())
                    return@create
                }

                // Store the like only once per poetry
                if (beans.size == 0) {
                    AppDatabase.getInstance(provideContext())?.favoriteDao()?.insert(Favorite(poetry!!.id))
                }

                // The emitted list is the one read before the insert, so an empty list tells the
                // main thread that this tap stored the like.
                it.onNext(beans)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t ->
                        if (t.size == 0) {
                            // Parses the digits set in showPoetry and writes back the number plus
                            // one.
                            main_tools_zan.text = (main_tools_zan.text.toString().toInt() + 1).toString()
                            val drawable = resources.getDrawable(R.mipmap.ic_tools_zan_select)
                            drawable.setTint(resources.getColor(R.color.colorAccent))
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            main_tools_zan.setCompoundDrawables(drawable, null, null, null)
                        }
                    }
            presenter.addDisposable(subscriber)
        }

        main_tools_collect.setOnClickListener {
            if (poetry == null || poetry!!.id == 0L) return@setOnClickListener
            // Same flow as the like handler: query, insert only when none exists, then emit the
            // list read before the insert.
            val subscriber = Observable.create { it: ObservableEmitter<List<Collect>> ->
                val appDatabase = AppDatabase.getInstance(provideContext())
                val collectDao = appDatabase?.collectDao()
                val collect = if (appDatabase != null && collectDao != null) collectDao.queryByPoetryId(poetry!!.id) else null
                if (collect == null) {
                    it.onNext(ArrayList())
                    return@create
                }

                // Store the collect only once per poetry
                if (collect.size == 0) {
                    // An authorId of 0 stores the anonymous label as the author name; otherwise
                    // the author's name is stored with the collect.
                    val c = Collect(poetry!!.id, poetry!!.name, poetry!!.dynasty, poetry!!.content, if (poetry?.authorId == 0L) "佚名" else poetry?.author?.name!!)
                    AppDatabase.getInstance(provideContext())?.collectDao()?.insert(c)
                }

                it.onNext(collect)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { t ->
                        if (t.size == 0) {
                            main_tools_collect.text = "已收藏"
                            val drawable = resources.getDrawable(R.mipmap.ic_tools_collect_select)
                            drawable.setTint(resources.getColor(R.color.colorAccent))
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            main_tools_collect.setCompoundDrawables(drawable, null, null, null)
                            main_tools_collect.setTextColor(resources.getColor(R.color.colorAccent))
                        }
                    }
            presenter.addDisposable(subscriber)
        }

        // Shares a fixed description of the app and its logo image, not the poetry on screen.
        main_tools_share.setOnClickListener {
            share("一诗", "一款专为诗词爱好者和学习诗词的朋友准备的，诗词翻译、赏析、创作背景助你更好掌握诗词的内涵，每日推荐让你去除选择直接学习，本地收藏让你喜爱不再错过。", "${RetrofitClient.baseUrl}/image/logo.png")
        }
    }

    // Configures a OnekeyShare panel and shows it on this activity; the title is also passed as
    // the site name.
    fun share(title: String, shareContent: String, imageUri: String) {
        val oks = OnekeyShare()
        oks.disableSSOWhenAuthorize()
        oks.setTitle(title)
        oks.setText(shareContent)
        oks.setImageUrl(imageUri)
        oks.setUrl("http://sj.qq.com/myapp/detail.htm?apkName=com.example.xreader")
        oks.setSite(title)
        oks.show(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true after opening the dialog, so the back key never finishes the activity
        // directly; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun showExitDialog() {
        val builder = AlertDialog.Builder(provideContext(), R.style.AppCompatAlertDialogStyle)
        builder.setMessage("确认退出么？")
        builder.setTitle("提示")
        // Confirming dismisses the dialog and leaves the exit to ExitHelper; cancelling only
        // dismisses it.
        builder.setPositiveButton("确定") { di, _ ->
            di.dismiss()
            ExitHelper.getInstance().exit(provideContext())
        }
        builder.setNegativeButton("取消") { di, _ ->
            di.dismiss()
        }
        builder.create().show()
    }
}
