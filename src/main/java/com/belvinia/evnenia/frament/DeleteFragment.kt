/*
 * Pages through a key's deleted links or deleted comments and lets the user recover single items.
 * requestPage sends a list request through SectionApi, and every result comes back to one
 * ResultCallback. That callback tells requests apart by integer code: dataType (0) for the link
 * list, typeB for the comment list, and typeA or typeC for recovering a link or a comment. The
 * page counter is raised before a load-more request and rolled back when a list request fails. The
 * empty view is recomputed after each first page and each recovery.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.belvinia.evnenia.R
import com.belvinia.evnenia.activity.adapter.GetMoreAdapter
import com.belvinia.evnenia.activity.adapter.SectionDeleAdapter
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.SectionApi
import com.belvinia.evnenia.databinding.FragmentDeleteBinding
import com.belvinia.evnenia.entity.Comment
import com.belvinia.evnenia.entity.Link
import toolkit.ToastUtils

class DeleteFragment : BaseFragment() {

    /**
     * Never reassigned, so the link-list request code stays 0 and cannot clash with typeA, typeB
     * or typeC.
     */
    var dataType = 0
        private set
    // mode 0 lists deleted links, any other mode deleted comments
    var mode = 0
        private set
    private var key: String? = null

    private var adapter: SectionDeleAdapter? = null
    private var _binding: FragmentDeleteBinding? = null

    /**
     * Lazy because requireContext() needs an attached fragment. It is first touched in onInitData,
     * where the callback is set.
     */
    val api by lazy { SectionApi(requireContext()) }
    val typeA = 1
    val typeB = 2
    val typeC = 3
    var page = 1
        private set

    private var callback: ResultCallback = object : ResultCallback {
        override fun onReturnFailResult(i: Int, response: ApiResponse?) {
            if (binding.swipeRefresh != null) {
                binding.swipeRefresh.finishRefresh()
            }
            adapter?.resetState()
            // Only a failed list request moves the page back, and only above page 1. If page 3
            // fails, page returns to 2 and the next load-more asks for 3 again. A failed recovery
            // leaves the page alone.
            if ((i == dataType || i == typeB) && page > 1) {
                page -= 1
            }
            if (!TextUtils.isEmpty(response?.message)) {
                ToastUtils.getInstance().showToast(requireContext(), response?.message)
            }
        }

        override fun onReturnSucceedResult(i: Int, response: ApiResponse?) {
            // A link page finishes the pull-to-refresh indicator only on page 1, whereas the
            // comment branch below finishes it on every page.
            if (i == dataType) {
                val list = response!!.list
                // The second argument replaces the list on page 1 and appends on later pages.
                adapter?.addItems(list as MutableList<Any>, page == 1)
                if (page == 1) {
                    updateEmptyView()
                    if (binding.swipeRefresh != null) {
                        binding.swipeRefresh.finishRefresh()
                    }
                } else {
                    adapter?.resetState()
                }
            } else if (i == typeB) {
                val list = response!!.list
                adapter?.addItems(list as MutableList<Any>, page == 1)
                if (binding.swipeRefresh != null) {
                    binding.swipeRefresh.finishRefresh()
                }
                if (page == 1) {
                    updateEmptyView()
                } else {
                    adapter?.resetState()
                }
            } else if (i == typeA || i == typeC) {
                // The recovered item is read back from the response, marked recoverable and
                // redrawn in place.
                val item = response!!.getSerializable("item")
                if (item is Link) {
                    item.setHas_recoverable(true)
                } else if (item is Comment) {
                    item.setHas_recoverable(true)
                }
                adapter?.refreshItem(item!!)
                updateEmptyView()
            }
        }
    }

    private var itemListener: SectionDeleAdapter.OnRecoverClickListener = object : SectionDeleAdapter.OnRecoverClickListener {
        override fun onRecover(item: Any) {
            if (mode == 0) {
                val link = item as Link
                api.recoverItem(
                    typeA, key, link.getId().toString(), "", item
                )

            } else {
                val comment = item as Comment
                val link: Link? = comment.link
                // A comment is recovered by its link id plus its own id, so a comment with no link
                // throws here.
                api.recoverItem(typeC, key, link!!.getId().toString(), comment.getId().toString(), item)
            }
        }
    }

    private val binding get() = _binding!!

    fun requestPage(isMore: Boolean) {
        if (isMore) {
            // Load-more advances the page before the request, and a refresh starts over at 1.
            page += 1
        } else {
            page = 1
        }
        if (mode == 0) {
            api.loadDeletedItems(dataType, key, page.toString())

        } else {
            api.loadDeletedItems(typeB, key, page.toString())
        }
    }

    fun updateEmptyView() {
        if (binding.container == null) {
            return
        }
        val ctxCollection = adapter?.getDataList()
        // The empty placeholder shows only when the adapter exists and holds no items.
        if (ctxCollection != null && ctxCollection.isEmpty()) {
            binding.container.visibility = View.VISIBLE
        } else {
            binding.container.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // mode and key come from the arguments that newInstance writes under param1 and
            // param2.
            mode = it.getInt("param1")
            key  = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentDeleteBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        api.setListener(callback)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        adapter = SectionDeleAdapter(
            requireContext(),
            binding.recyclerView,
            requireContext().resources.getColor(R.color.cgray)
        )
        binding.recyclerView.adapter = adapter
        binding.swipeRefresh.setOnRefreshListener { requestPage(false) }
        adapter?.setLoadMoreListener(GetMoreAdapter.OnLoadMoreListener { requestPage(true) })
        adapter?.setOnRecoverClickListener(itemListener)

        // Called last, so the listener, adapter, refresh handler and load-more handler are in
        // place before the first load.
        binding.swipeRefresh.startRefresh()
    }

    companion object {
        fun newInstance(key: String?, mode: Int): DeleteFragment = DeleteFragment().apply {
            arguments = Bundle().apply {
                putInt("param1", mode)
                putString("param2", key)
            }
        }
    }
}
