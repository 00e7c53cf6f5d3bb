// Stand-in for ShareSDK's OnekeyShare, which no registry serves: it hands what is set to Android's
// own share sheet (ACTION_SEND through a chooser).
package cn.sharesdk.onekeyshare

import android.content.Context
import android.content.Intent
import android.net.Uri

class OnekeyShare {
    private var title: String? = null
    private var text: String? = null
    private var imageUrl: String? = null
    private var url: String? = null

    /** Single sign-on belongs to ShareSDK's own platforms; the share sheet has none. */
    fun disableSSOWhenAuthorize() {}

    fun setTitle(title: String) {
        this.title = title
    }

    fun setText(text: String) {
        this.text = text
    }

    fun setImageUrl(imageUrl: String) {
        this.imageUrl = imageUrl
    }

    fun setUrl(url: String) {
        this.url = url
    }

    /** The site's name; the share sheet shows the title instead. */
    fun setSite(site: String) {}

    fun show(context: Context) {
        val send = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, listOfNotNull(text, url).joinToString("\n"))
        imageUrl?.let { send.putExtra(Intent.EXTRA_STREAM, Uri.parse(it)) }
        context.startActivity(Intent.createChooser(send, title))
    }
}
