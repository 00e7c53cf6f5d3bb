/*
 * Registers the app's Glide module so Glide's annotation processor generates the GlideApp entry
 * point used for image loading.
 */
package com.jwenfeng.reader.util

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule: com.bumptech.glide.module.AppGlideModule()
