/*
 * The user screen's view, which adds nothing to what BaseView offers.
 */
package com.jwenfeng.xreader.activity.user

import com.jwenfeng.xreader.base.BaseView

interface UserView : BaseView
