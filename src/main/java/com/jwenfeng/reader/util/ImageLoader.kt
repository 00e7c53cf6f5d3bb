/*
 * Adds image-loading extensions to ImageView. loadRequest builds a Glide request for a URL through
 * GlideApp. loadImage adds the launcher icon as both placeholder and error image, then shows the
 * result in the same view.
 */
package com.jwenfeng.reader.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.jwenfeng.xreader.R

fun ImageView.loadImage(url: String){
    this.loadRequest(url).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).into(this)
}
fun ImageView.loadRequest(url: String): GlideRequest<Drawable> {
    return GlideApp.with(context).load(url)
}
