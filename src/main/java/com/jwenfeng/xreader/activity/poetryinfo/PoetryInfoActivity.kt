/*
 * Shows one poetry record chosen by the integer "id" extra: initView builds the tag list, wires
 * the listeners, shows the loading state and asks the presenter to load that id, and showPoetry
 * then fills the page. The loaded Poetry is kept in a field that the local-database checks and the
 * click handlers read. Favorite and collect state lives in AppDatabase tables keyed by poetry id;
 * each query runs on the io scheduler and updates views on the main thread. Each subscription is
 * passed to the presenter through addDisposable.
 */
package com.jwenfeng.xreader.activity.poetryinfo

import android.os.Bundle
import android.view.View
import cn.sharesdk.onekeyshare.OnekeyShare
import com.google.android.flexbox.FlexboxLayoutManager
import com.jwenfeng.reader.http.RetrofitClient
import com.jwenfeng.reader.util.loadImage
import com.jwenfeng.xreader.R
import com.jwenfeng.xreader.adapter.TagAdapter
import com.jwenfeng.xreader.base.BaseActivity
import com.jwenfeng.xreader.bean.Poetry
import com.jwenfeng.xreader.db.AppDatabase
import com.jwenfeng.xreader.db.entity.Collect
import com.jwenfeng.xreader.db.entity.Favorite
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_poetry_info.*

class PoetryInfoActivity: BaseActivity(), PoetryInfoContract.PoetryInfoView {

    // The activity itself is the Context passed to AppDatabase.getInstance in every database query
    // below.
    override fun provideContext(): PoetryInfoActivity = this

    // initView and showPoetry cast the presenter back to PoetryInfoPresenter to call loadPoetry
    // and addDisposable, so this must stay that type.
    override fun createPresenter(): PoetryInfoPresenter = PoetryInfoPresenter()

    // The synthetic view properties used in initView and showPoetry come from this layout, so it
    // has to be set before they are touched.
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_poetry_info)
    }

    // Stays null until showPoetry receives a non-null record, so the favorite and collect buttons
    // do nothing before loading finishes or after a failed load.
    var poetry: Poetry? = null
    // Assigned in initView; showPoetry calls setData on it, so initView must run before any result
    // arrives.
    lateinit var adapter: TagAdapter

    override fun initView() {
        // Bundle.getInt returns 0 when the "id" extra is absent, so the load is then requested for
        // id 0.
        val id = intent.extras.getInt("id")
        // The title stays blank until showPoetry sets it to the poem name.
        actionbar_title.text = ""
        adapter = TagAdapter()
        poetry_info_tag_recycler_view.adapter = adapter
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.justifyContent = 2
        poetry_info_tag_recycler_view.layoutManager = flexboxLayoutManager
        initListeners()
        // The status layout shows loading until showPoetry switches it to content or, on a null
        // record, to error.
        poetry_info_status_layout.showLoading()
        (presenter as PoetryInfoPresenter).loadPoetry(id)
        actionbar_back.setOnClickListener { finish() }
    }

    // A null record only switches the status layout to error and leaves the poetry field
    // unchanged.
    override fun showPoetry(poetry: Poetry?) {
        if(poetry == null) {
            poetry_info_status_layout.showError()
            return
        }
        // Stored before the queries below are built, because their io-thread lambdas read this
        // field rather than the parameter.
        this@PoetryInfoActivity.poetry = poetry
        poetry_info_status_layout.showContent()
        actionbar_title.text = poetry.name
        poetry_info_poetry_name.text = poetry.name
        // With no author the line reads as dynasty plus the anonymous label and the whole author
        // block is hidden; otherwise the block is shown with name, intro and an optional image.
        if(poetry.author == null) {
            poetry_info_poetry_author_dysname.text = poetry.dynasty + "・" + "佚名"
            poetry_info_poetry_author_root.visibility = View.GONE
        } else {
            poetry_info_poetry_author_root.visibility = View.VISIBLE
            poetry_info_poetry_author_dysname.text = poetry.dynasty + "・" + poetry.author!!.name
            poetry_info_author_intro.text = poetry.author!!.intro
            if(!poetry.author!!.image.isNullOrEmpty()) {
                // The stored image path is appended after baseUrl and "/image" with no separator
                // added, so a path "/a.jpg" gives baseUrl/image/a.jpg.
                poetry_info_author_image.loadImage(RetrofitClient.baseUrl + "/image" + poetry.author!!.image)
            }
        }
        // The zan click handler later parses this text as an integer and adds one to it.
        poetry_info_tools_zan.text = poetry.star.toString()
        // A non-empty favorite list for this id means the poem is already favorited, so the icon
        // is tinted with the accent colour; an empty list, including a null DAO result, keeps the
        // plain icon.
        val zanSubscriber = Observable.create<List<Favorite>> {
            val queryByPoetryId = AppDatabase.getInstance(provideContext())?.favoriteDao()?.queryByPoetryId(this@PoetryInfoActivity.poetry!!.id)
            if (queryByPoetryId == null) {
                it.onNext(arrayListOf())
            } else {
                it.onNext(queryByPoetryId)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(it.size != 0) {
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_zan_select)
                        drawable.setTint(resources.getColor(R.color.colorAccent))
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        poetry_info_tools_zan.setCompoundDrawables(drawable, null, null, null)
                    } else {
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_zan)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        poetry_info_tools_zan.setCompoundDrawables(drawable, null, null, null)
                    }
                }
        // Same check against the collect table: a match shows the collected label, tinted icon and
        // accent text colour, otherwise the plain icon, sub colour and default label.
        val collectSubscriber = Observable.create<List<Collect>> {
            val queryByPoetryId = AppDatabase.getInstance(provideContext())?.collectDao()?.queryByPoetryId(this@PoetryInfoActivity.poetry!!.id)
            if (queryByPoetryId == null) {
                it.onNext(arrayListOf())
            } else {
                it.onNext(queryByPoetryId)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(it.size != 0) {
                        poetry_info_tools_collect.text = "已收藏"
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_collect_select)
                        drawable.setTint(resources.getColor(R.color.colorAccent))
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        poetry_info_tools_collect.setCompoundDrawables(drawable, null, null, null)
                        poetry_info_tools_collect.setTextColor(resources.getColor(R.color.colorAccent))
                    } else {
                        val drawable = resources.getDrawable(R.mipmap.ic_tools_collect)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        poetry_info_tools_collect.setCompoundDrawables(drawable, null, null, null)
                        poetry_info_tools_collect.setTextColor(resources.getColor(R.color.sub_color))
                        poetry_info_tools_collect.text = "收藏"
                    }
                }
        (presenter as PoetryInfoPresenter).addDisposable(zanSubscriber)
        (presenter as PoetryInfoPresenter).addDisposable(collectSubscriber)
        // The backslash-n, backslash, newline sequence is replaced first; replacing plain
        // backslash-n first would turn it into newline, backslash, newline. Example: "a\n\"
        // followed by a line break, then "b", becomes "a", a newline and "b". ignoreCase also
        // matches "\N".
        poetry_info_poetry_content.text = poetry.content.replace("\\n\\\n", "\n", true).replace("\\n", "\n", true)
        // An empty translation hides its whole section; the later shangxi and about blocks follow
        // the same rule.
        if(poetry.fanyi.isEmpty()) {
            poetry_info_poetry_translation_root.visibility = View.GONE
        } else {
            poetry_info_poetry_translation_root.visibility = View.VISIBLE
            poetry_info_poetry_translation.text = poetry.fanyi.replace("\\n", "\n", true)
        }
        if(poetry.shangxi.isEmpty()) {
            poetry_info_poetry_shangxi_root.visibility = View.GONE
        } else {
            poetry_info_poetry_shangxi_root.visibility = View.VISIBLE
            poetry_info_poetry_shangxi.text = poetry.shangxi.replace("\\n", "\n", true)
        }
        if(poetry.about.isEmpty()) {
            poetry_info_poetry_about_root.visibility = View.GONE
        } else {
            poetry_info_poetry_about_root.visibility = View.VISIBLE
            poetry_info_poetry_about.text = poetry.about.replace("\\n", "\n", true)
        }
        // Spaces are removed and the text is split on the full-width comma, so "a，b c" gives tags
        // "a" and "bc"; a blank tag string leaves the adapter unchanged.
        if(!poetry.tag.isBlank()) {
            val split = poetry.tag.replace(" ", "").split("，")
            adapter.setData(split)
        }
    }

    // Uses the base activity's loading indicator, which is separate from the page status layout.
    override fun showProgress() {
        showLoading()
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun showError(msg: String) {
        showToast(msg)
    }

    /**初始化监听器*/
    private fun initListeners() {
        // Each section title arrow toggles its body: when shown the arrow points down, when hidden
        // it points up.
        poetry_info_poetry_translation_iv.setOnClickListener {
            if(poetry_info_poetry_translation.visibility == View.GONE) {
                poetry_info_poetry_translation.visibility = View.VISIBLE
                poetry_info_poetry_translation_iv.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                poetry_info_poetry_translation.visibility = View.GONE
                poetry_info_poetry_translation_iv.setImageResource(R.mipmap.ic_arrow_up)
            }
        }
        poetry_info_poetry_shangxi_iv.setOnClickListener {
            if(poetry_info_poetry_shangxi.visibility == View.GONE) {
                poetry_info_poetry_shangxi.visibility = View.VISIBLE
                poetry_info_poetry_shangxi_iv.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                poetry_info_poetry_shangxi.visibility = View.GONE
                poetry_info_poetry_shangxi_iv.setImageResource(R.mipmap.ic_arrow_up)
            }
        }
        poetry_info_poetry_about_iv.setOnClickListener {
            if(poetry_info_poetry_about.visibility == View.GONE) {
                poetry_info_poetry_about.visibility = View.VISIBLE
                poetry_info_poetry_about_iv.setImageResource(R.mipmap.ic_arrow_down)
            } else {
                poetry_info_poetry_about.visibility = View.GONE
                poetry_info_poetry_about_iv.setImageResource(R.mipmap.ic_arrow_up)
            }
        }
        poetry_info_tools_zan.setOnClickListener {
            // No poetry, or a poetry with id 0, is not recorded as a favorite.
            if(poetry == null || poetry?.id == 0L) {
                return@setOnClickListener
            }
            // The query result is emitted from before the insert, so an empty list reaching the
            // subscriber means this click has just stored the favorite, while an existing favorite
            // emits a non-empty list and inserts nothing.
            val subscriber = Observable.create<List<Favorite>> {
                val queryByPoetryId = AppDatabase.getInstance(provideContext())?.favoriteDao()?.queryByPoetryId(poetry!!.id)
                if (queryByPoetryId == null) {
                    it.onNext(arrayListOf())
                } else if(queryByPoetryId.size == 0) {
                    AppDatabase.getInstance(provideContext())?.favoriteDao()?.insert(Favorite(poetry!!.id))
                    it.onNext(queryByPoetryId)
                } else {
                    it.onNext(queryByPoetryId)
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Only a newly added favorite bumps the count and tints the icon: a page
                        // showing 12 shows 13 after the first tap, and further taps leave it at
                        // 13.
                        if(it.size == 0) {
                            poetry_info_tools_zan.text = (poetry_info_tools_zan.text.toString().toInt() + 1).toString()
                            val drawable = resources.getDrawable(R.mipmap.ic_tools_zan_select)
                            drawable.setTint(resources.getColor(R.color.colorAccent))
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            poetry_info_tools_zan.setCompoundDrawables(drawable, null, null, null)
                        }
                    }
            (presenter as PoetryInfoPresenter).addDisposable(subscriber)
        }
        poetry_info_tools_collect.setOnClickListener {
            // No poetry, or a poetry with id 0, is not collected.
            if(poetry == null || poetry?.id == 0L) {
                return@setOnClickListener
            }
            val subscriber = Observable.create<List<Collect>> {
                val queryByPoetryId = AppDatabase.getInstance(provideContext())?.collectDao()?.queryByPoetryId(poetry!!.id)
                if(queryByPoetryId == null) {
                    it.onNext(arrayListOf())
                } else if(queryByPoetryId.size == 0) {
                    // The collect row copies id, name, dynasty and content, and uses the anonymous
                    // label as author when authorId is 0, otherwise the loaded author's name.
                    val collect = Collect(
                            poetry!!.id, poetry!!.name, poetry!!.dynasty, poetry!!.content,
                            if(poetry?.authorId == 0L) {
                                "佚名"
                            } else {
                                poetry?.author?.name!!
                            }
                    )
                    AppDatabase.getInstance(provideContext())?.collectDao()?.insert(collect)
                    it.onNext(queryByPoetryId)
                } else {
                    it.onNext(queryByPoetryId)
                }
            }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // As with the favorite, only an empty pre-insert list switches the button
                        // to the collected look; tapping an already collected poem changes
                        // nothing.
                        if(it.size == 0) {
                            poetry_info_tools_collect.text = "已收藏"
                            val drawable = resources.getDrawable(R.mipmap.ic_tools_collect_select)
                            drawable.setTint(resources.getColor(R.color.colorAccent))
                            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                            poetry_info_tools_collect.setCompoundDrawables(drawable, null, null, null)
                            poetry_info_tools_collect.setTextColor(resources.getColor(R.color.colorAccent))
                        }
                    }
            (presenter as PoetryInfoPresenter).addDisposable(subscriber)
        }
        // The share sends a fixed app title, description and a logo under baseUrl, not anything
        // from the poem on screen.
        poetry_info_tools_share.setOnClickListener {
            share("一诗", "一款专为诗词爱好者和学习诗词的朋友准备的，诗词翻译、赏析、创作背景助你更好掌握诗词的内涵，" +
                    "每日推荐让你去除选择直接学习，本地收藏让你喜爱不再错过。", "${RetrofitClient.baseUrl}/image/logo.png")
        }
    }

    // Builds a one-click share with the given title, text and image URL, using the title as site
    // name and a fixed app link, then shows the share UI over this activity.
    fun share(title: String, shareContent: String, imageUri: String) {
        val oks = OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        oks.setText(shareContent);
        //分享网络图片
        oks.setImageUrl(imageUri);
        // The link is fixed here and does not depend on any argument.
        oks.setUrl("http://sj.qq.com/myapp/detail.htm?apkName=com.example.xreader");
        // site是分享此内容的网站名称
        oks.setSite(title);
        // 启动分享GUI
        oks.show(this);
    }
}
