/*
 * Shows a list of Link items inside a LinearLayout: LinkPresenter holds the data, and a
 * BaseLinkAdapter built with that presenter draws it. setData passes a new list to the presenter
 * and then asks the adapter to refresh its background.
 */
package com.belvinia.evnenia.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import callback.RequestCallback
import com.belvinia.evnenia.activity.adapter.BaseLinkAdapter
import com.belvinia.evnenia.activity.search.BaseResultAdapter
import com.belvinia.evnenia.databinding.ViewItemRecyclerviewBinding
import com.belvinia.evnenia.entity.Link
import com.belvinia.evnenia.mvp.presenter.LinkPresenter
import com.belvinia.evnenia.view.recyclerviewdivider.ScrollSpeedLinearLayoutManger

class ItemRecyclerView: LinearLayout {
    private lateinit var binding: ViewItemRecyclerviewBinding
    private var presenter: LinkPresenter? = null
    private var adapter: BaseResultAdapter? = null
    /**
     * This is initialised before either constructor body runs initView, so the presenter never
     * receives an uninitialised data source.
     */
    private var dataSource: RequestCallback = EmptyListener()
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // A null context throws here instead of being passed into the view setup.
        initView(context!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context!!)
    }

    private fun initView(context: Context) {
        binding = ViewItemRecyclerviewBinding.inflate(LayoutInflater.from(context), this, true)
        presenter = LinkPresenter(context, dataSource)
        val layoutManager = ScrollSpeedLinearLayoutManger(context)
        layoutManager.applyScrollSpeed()
        binding.recyclerView.layoutManager = layoutManager
        // The adapter gets the same presenter that setData fills, and the context must be an
        // Activity or this cast fails.
        adapter = BaseLinkAdapter(context as Activity, binding.recyclerView, presenter)
        adapter!!.removeFooter()
        binding.recyclerView.adapter = adapter
    }

    fun setData(data: ArrayList<Link>) {
        // If initView has not run, both calls do nothing because of the safe calls.
        presenter?.setLinks(data)
        adapter?.updateBackground()
    }
}
