// Stand-in for the maker's PDF library com.snappii.library.pdf (not available here): reads a
// page's size from the PDF file's text (its MediaBox, inherited through the page tree), without
// rendering (objects in compressed object streams are not read).
package com.snappii.library.pdf

import android.util.SizeF
import java.io.IOException
import java.io.InputStream
import kotlin.math.abs

internal object PdfPageSize {

    private val OBJECT = Regex("""(\d+)\s+\d+\s+obj\b(.*?)endobj""", RegexOption.DOT_MATCHES_ALL)
    private val REF = Regex("""(\d+)\s+\d+\s+R\b""")
    private val PAGES = Regex("""/Pages\s+(\d+)\s+\d+\s+R\b""")
    private val KIDS = Regex("""/Kids\s*\[([^\]]*)]""")
    private val NUMBER = """\s*(-?[\d.]+)"""
    private val MEDIA_BOX = Regex("""/MediaBox\s*\[$NUMBER$NUMBER$NUMBER$NUMBER\s*]""")
    private val CATALOG = Regex("""/Type\s*/Catalog\b""")

    /**
     * The width and height of page [index] (from 0), in PDF units.
     */
    fun read(input: InputStream, index: Int): SizeF {
        val text = String(input.use { it.readBytes() }, Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("Not a PDF file")
        val objects = HashMap<String, String>()
        OBJECT.findAll(text).forEach { objects[it.groupValues[1]] = it.groupValues[2] }
        val catalog = objects.values.firstOrNull { CATALOG.containsMatchIn(it) }
            ?: throw IOException("No catalog in the PDF file")
        val root = PAGES.find(catalog)?.groupValues?.get(1) ?: throw IOException("No pages in the PDF file")
        val boxes = ArrayList<List<Float>?>()
        collectPages(root, null, objects, boxes)
        val box = boxes.getOrNull(index) ?: throw IOException("No page $index with a MediaBox in the PDF file")
        return SizeF(abs(box[2] - box[0]), abs(box[3] - box[1]))
    }

    /**
     * Adds the MediaBox of each page under page tree node [id], in page order.
     */
    private fun collectPages(id: String, inherited: List<Float>?, objects: Map<String, String>,
                             boxes: MutableList<List<Float>?>) {
        val node = objects[id] ?: throw IOException("No object $id in the PDF file")
        val box = MEDIA_BOX.find(node)?.groupValues?.drop(1)?.map(String::toFloat) ?: inherited
        val kids = KIDS.find(node)
        if (kids == null) boxes.add(box)
        else REF.findAll(kids.groupValues[1]).forEach { collectPages(it.groupValues[1], box, objects, boxes) }
    }
}
