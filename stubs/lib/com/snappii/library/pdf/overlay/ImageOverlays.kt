// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): the image
// overlays. The value is the image's URI: "drawable://<resource id>", an http(s) URL (loaded off
// the main thread), a content or file URI, or a file path; null shows no image. The description
// is a caption under the image. Clicks on an image overlay go to the binder; a static image
// overlay takes none.
package com.snappii.library.pdf.overlay

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.snappii.library.pdf.setVisible
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

open class ImagePdfOverlay : PdfOverlay<String>() {
    override val clickable = true
    private var shownUri: String? = null

    var description = ""
        set(value) {
            field = value
            refresh()
        }

    override fun createView(context: Context): View = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        addView(ImageView(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        addView(TextView(context).apply {
            gravity = Gravity.CENTER
            setSingleLine()
        })
    }

    override fun show(view: View) {
        val layout = view as LinearLayout
        val caption = layout.getChildAt(1) as TextView
        caption.text = description
        caption.setVisible(description.isNotEmpty())
        if (shownUri != value) {
            shownUri = value
            load(layout.getChildAt(0) as ImageView, value)
        }
    }

    private fun load(image: ImageView, uri: String?) {
        image.setImageDrawable(null)
        when {
            uri == null -> {}
            uri.startsWith("drawable://") -> image.setImageResource(uri.removePrefix("drawable://").toInt())
            uri.startsWith("http") -> thread {
                val bitmap = runCatching { URL(uri).openStream().use(BitmapFactory::decodeStream) }.getOrNull()
                image.post { if (shownUri == uri) image.setImageBitmap(bitmap) }
            }
            else -> {
                val source = if (uri.contains("://")) Uri.parse(uri) else Uri.fromFile(File(uri))
                image.setImageBitmap(runCatching {
                    image.context.contentResolver.openInputStream(source)!!.use(BitmapFactory::decodeStream)
                }.getOrNull())
            }
        }
    }
}

class StaticImagePdfOverlay : ImagePdfOverlay() {
    override val clickable = false
}
