/*
 * Feeds a list widget with rows made from string resource ids and parallel icon resource ids. Each
 * row inflates one layout and fills in a title and an image.
 */
package app.search.suggest

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belvinia.evnenia.R

open class IconTextAdapter(
    private val context: Context,
    private val iconRes: IntArray,
    private val textRes: IntArray
) : BaseAdapter() {
    /**
     * The count comes from textRes, so iconRes must be at least as long.
     */
    override fun getCount(): Int {
        return textRes.size
    }

    override fun getItem(position: Int): Any {
        return textRes[position]
    }

    /**
     * Uses the string resource id itself as the row id.
     */
    override fun getItemId(position: Int): Long {
        return textRes[position].toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Inflates a fresh view on every call and ignores convertView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_share_view, parent, false)
        val textView: TextView = view.findViewById(R.id.title)!!
        val imageView: ImageView = view.findViewById(cn.jzvd.R.id.image)!!
        textView.setText(textRes[position])
        imageView.setImageResource(iconRes[position])
        return view
    }
}
