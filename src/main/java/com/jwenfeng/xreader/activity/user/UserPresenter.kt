/*
 * Presenter for the user screen that adds nothing to BasePresenter.
 */
package com.jwenfeng.xreader.activity.user

import com.jwenfeng.reader.adapter.BasePresenter

class UserPresenter : BasePresenter<UserView>()
