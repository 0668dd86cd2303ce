/*
 * Shows a full-screen grid of category names read from the category_array string resource, and
 * reports the tapped category to a CategorySelectListener. The string list goes to CategoryAdapter
 * for display, and a parallel list of CategoryInfo objects is built from the same array, so a grid
 * position is also an index into items. Tapping a cell stores its index, repaints the highlight,
 * hands the matching CategoryInfo to the listener and closes the popup. Every dismiss() also calls
 * listener.onDismiss().
 */
package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.belvinia.evnenia.R
import com.belvinia.evnenia.entity.CategoryInfo
import com.belvinia.evnenia.view.customfont.CTTextView

class CategoryPopupWindow(val mContext: Context, private val listener: CategorySelectListener?)
    : PopupWindow(mContext) {

    /**
     * Assigned in init before use.
     */
    private lateinit var gridView: GridView
    /**
     * Parallel to the adapter's strings, in the same order, so it can be indexed by grid position.
     */
    private val items = ArrayList<CategoryInfo>()
    private var categories: List<String>? = null
    /**
     * Position of the highlighted category. It is only set from a grid position or reset to 0, so
     * it stays inside items' range unless the array is empty.
     */
    private var selectedIndex = 0
    val adapter: CategoryAdapter by lazy { CategoryAdapter(mContext) }

    init {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_category, null)
        setContentView(contentView)
        gridView = contentView.findViewById(R.id.gridView)!!
        loadCategories()

        // The !! holds only because loadCategories() runs just before and always sets categories.
        adapter.setItems(categories!!)
        gridView.adapter = adapter
        gridView.setOnItemClickListener { _, _, position, _ ->
            selectedIndex = position
            refreshAdapter()
            // The listener receives the CategoryInfo rather than the display string, so for
            // position 0 it gets the app_name title.
            listener?.onCategorySelected(items[position])
            dismiss()
        }
        // Taps on the empty area of the full-screen layout close the popup, which also reaches
        // listener.onDismiss().
        contentView.findViewById<LinearLayout>(R.id.layoutEmpty)!!.setOnClickListener { dismiss() }
        animationStyle = R.style.CategoryPopupAnimation
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        isOutsideTouchable = true
        // A transparent background keeps the full-screen window see-through around the grid.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        update()
    }

    /**
     * Wraps each array entry in a CategoryInfo whose index is its position. Entry 0 is titled with
     * app_name instead of its own text; for example, ["All","News"] gives (app_name, 0) and
     * ("News", 1).
     */
    private fun loadCategories(){
        val arrays = mContext.resources.getStringArray(R.array.category_array)
        categories = arrays.toMutableList()
        var index = 0
        categories?.forEach {
            val item = CategoryInfo().apply {
                if(index == 0){
                    title = mContext.resources.getString(R.string.app_name)
                }else{
                    title = it
                }
                // The post-increment assigns the current value and then advances the counter for
                // the next entry.
                this.index = index ++
            }
            items.add(item)
        }
    }

    override fun dismiss() {
        super.dismiss()
        listener?.onDismiss()
    }


    fun getSelectedCategory(): CategoryInfo {
        return items[selectedIndex]
    }

    /**
     * Returns the highlight to entry 0 and notifies the listener, but does not dismiss the popup.
     */
    fun resetSelection(){
        selectedIndex = 0
        refreshAdapter()
        listener?.onCategorySelected(items[selectedIndex])
    }

    fun refreshAdapter(){
        adapter.setSelectedPosition(selectedIndex)
        adapter.notifyDataSetChanged()
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        super.showAsDropDown(anchor, xoff, yoff)
    }


    interface CategorySelectListener {
        fun onCategorySelected(category: CategoryInfo)
        fun onDismiss()
    }

    class CategoryAdapter(private val context: Context) : BaseAdapter() {
        private var items: List<String> = mutableListOf()
        private var selectedPosition = 0

        override fun getCount(): Int {
            // Gives 0 for an empty list and the list size otherwise.
            return items.takeIf { it.isNotEmpty() }?.size ?: 0
        }

        override fun getItem(position: Int): String {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        fun setItems(items: List<String>) {
            this.items = items
            notifyDataSetChanged()
        }

        fun setSelectedPosition(selectedPosition: Int) {
            this.selectedPosition = selectedPosition
            notifyDataSetChanged()
        }

        /**
         * Reuses convertView when the grid supplies one. The text colour is set on every call, so
         * a recycled cell never keeps the highlight colour from an earlier position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_category, null)
            }
            val title = view!!.findViewById<CTTextView>(R.id.title)!!
            val item_layout = view!!.findViewById<LinearLayout>(R.id.item_layout)
            val item = getItem(position)
            title.text = item
            if (selectedPosition == position) {
                title.setTextColor(context.resources.getColor(R.color.push_normal_text_color))
            } else {
                title.setTextColor(context.resources.getColor(R.color.info_text_color))
            }
            return view
        }

    }
}
