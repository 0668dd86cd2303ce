/*
 * Shows the wallet's account records as a list that can be pulled to refresh and extended by
 * loading more at the end. initViews wires the RecyclerView, scroll listener, refresh listener and
 * load-more listener, all of which call billsApi at run time. onCreate then creates billsApi, and
 * its callback merges each result into the shared messages list, which the adapter reads directly.
 * onFirstFocus shows the list as loadBills leaves it and starts the refresh spinner, and onStop
 * hands the list back to saveBills.
 */
package com.belvinia.evnenia.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvinia.evnenia.activity.adapter.BillsAdapter
import com.belvinia.evnenia.api.ApiResponse
import com.belvinia.evnenia.api.BillsApi
import com.belvinia.evnenia.api.ResultCallback
import com.belvinia.evnenia.api.UserApi
import com.belvinia.evnenia.databinding.BillsBinding
import com.belvinia.evnenia.entity.NoticeMessage
import com.belvinia.evnenia.util.AnalyticsUtils
import com.belvinia.evnenia.util.manager.ToastUtils

//交易明细
class BillsActivity : BaseActivity() {
    private lateinit var binding: BillsBinding
    //recyclerView适配器
    private var adapter: BillsAdapter? = null
    /** RecyclerView的layout**/
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Request type tags are passed to loadAccountDetails and come back as requestType in the
     * callback, which picks the refresh or load-more branch.
     */
    private val refreshType = 1   //下拉刷新
    private val loadMoreType = 2  //上拉更多
    //数据源
    private var messages = ArrayList<NoticeMessage>()

    private var billsApi: BillsApi? = null

    private fun initViews() {
        name = "钱包明细"
        binding.titleView.setLeftImagClick { finish() }
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.recycler.layoutManager = layoutManager
        binding.recycler.setHasFixedSize(true)
        //为容器设置adapter
        adapter = BillsAdapter(activity, messages, binding.recycler, name)
        binding.recycler.adapter = adapter
        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //非滚动状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter!!.updateHasMore(false)
                } else {
                    adapter!!.updateHasMore(true)
                }
            }
        })
        //设置下拉刷新监听器
        binding.swipeRefresh.setOnRefreshListener {
            // The empty-list summary is hidden here and re-shown by showSummaryIfEmpty only if the
            // refreshed list is still empty.
            binding.summary.visibility = View.GONE
            billsApi?.loadAccountDetails(refreshType, 0, false)
        }
        //加载更多
        adapter!!.setLoadMoreListener {
            // Load more is skipped on an empty list, because the cursor is the createTime of the
            // last item.
            if (messages.size > 0) {
                val sinceId = messages[messages.size - 1].createTime
                billsApi?.loadAccountDetails(loadMoreType, sinceId, true)
            }
        }
    }

    //通知adapter更新
    private fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    override fun onFirstFocus() {
        //首次启动时加载数据
        this.billsApi?.loadBills(messages)
        notifyAdapterChanged()
        binding.swipeRefresh.startRefresh()
        super.onFirstFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= BillsBinding.inflate(layoutInflater)
        setContentView(binding.root )
        initViews()
        // billsApi is assigned after initViews, which is safe because the listeners only read it
        // through ?. when they fire.
        billsApi=BillsApi(this).apply {
            setListener(object :ResultCallback{
                override fun onReturnSucceedResult(requestType: Int, result: ApiResponse) {
                    if (requestType == refreshType) {
                        // Refresh replaces the list: clearing first makes the insert at index 0 a
                        // plain fill. A result list that is not an ArrayList leaves it empty.
                        messages.clear()
                        val now =
                            result.list as? ArrayList<NoticeMessage>
                        if (now != null) {
                            messages.addAll(0, now)
                        }
                        showSummaryIfEmpty()
                        binding.swipeRefresh.stopRefresh()
                        notifyAdapterChanged()
                        adapter!!.resetState()
                    } else if (requestType == loadMoreType) {
                        val now = result.list as ArrayList<NoticeMessage>
                        for (i in now.indices) {
                            val message = now[i]
                            // Items are appended only if not already present, judged by
                            // NoticeMessage equality, so overlapping pages add no duplicates.
                            if (!messages.contains(message)) {
                                messages.add(message)
                            }
                        }
                        adapter!!.resetState()
                        notifyAdapterChanged()
                        showSummaryIfEmpty()
                    }
                }

                override fun onReturnFailResult(requestType: Int, result: ApiResponse) {
                    // result.total is used as the status code. The message is toasted only when
                    // handleSpecialCode does not take it.
                    if (!this@BillsActivity.handleSpecialCode(this@BillsActivity, result.total)) {
                        ToastUtils.showToastText(this@BillsActivity, result.message)
                    }
                    if (requestType == refreshType) {
                        binding.swipeRefresh.stopRefresh()
                        showSummaryIfEmpty()
                    } else if (requestType == loadMoreType) {
                        showSummaryIfEmpty()
                        adapter!!.resetState()
                    }
                    //未授权时退出登录
                    if (result.total == 401) {
                        UserApi.logout(this@BillsActivity)
                    }
                }

                private fun showSummaryIfEmpty() {
                    // This only ever shows the summary. Hiding it again happens only when a
                    // pull-to-refresh starts.
                    if (messages.size <= 0) {
                        binding.summary.visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    override fun onPause() {
        super.onPause()
        AnalyticsUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsUtils.onActivityResume(this)
    }

    override fun onStop() {
        // The current list is saved with the value 25 each time the screen stops.
        billsApi?.saveBills(messages, 25)
        super.onStop()
    }
}
