/*
 * Shows the links of one subject and area, which onCreate reads from the fragment arguments, and
 * lets the presenter load them in pages. onRefresh and onLoadMore both call presenter.loadArea
 * with the area info and differ only in the boolean argument. onDataLoaded updates the adapter and
 * the spinner according to the result code. The fragment joins the event bus in onInitView, leaves
 * it in onDestroyView, and refreshes from the top when a refresh event arrives.
 */
package com.belvinia.evnenia.frament

import android.os.Bundle
import android.os.Handler
import com.belvinia.evnenia.activity.adapter.BaseLinkAdapter
import com.belvinia.evnenia.entity.AreaInfo
import com.belvinia.evnenia.entity.Subject
import com.belvinia.evnenia.util.manager.MyEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import app.analytics.EventLogger

class SubjectLinksFragment : BaseLinkFragment() {

  private var subject: Subject? = null
  private var areaInfo: AreaInfo? = null

  /**
   * Takes the fragment as a parameter because it runs from the delayed callback posted in
   * onResume; it calls playVisibleVideo on the fragment's recycler view.
   */
  private fun restoreListState(fragment: SubjectLinksFragment) {
    fragment.playVisibleVideo(fragment.getBinding().recyclerView)
  }

  override fun onRequestError(code: Int, failCode: Int, msg: String) {
    super.onRequestError(code, failCode, msg)
  }

  override fun onLoadMore() {
    super.onLoadMore()
    // The second argument is false here and true in onRefresh, which is the only difference
    // between the two loads.
    presenter.loadArea(areaInfo, false)
  }

  override fun onRefresh() {
    super.onRefresh()
    presenter.loadArea(areaInfo, true)
  }

  override fun onDataLoaded(code: Int, size: Int) {
    super.onDataLoaded(code, size)
    if (getBinding().swipeRefresh == null)
      return
    when (code) {
      // Codes 0 and 11 update the background only when items arrived and always reset the adapter
      // state. Codes 1 and 10 update the background for any size and stop the spinner. Other codes
      // get only the base handling.
      0, 11 -> {
        if (size > 0) {
          getAdapter()?.updateBackground()
        }
        getAdapter()?.resetState()
      }
      1, 10 -> {
        if (size == 0) {
          getAdapter()?.updateBackground()
        } else if (size > 0) {
          getAdapter()?.updateBackground()
        }
        getBinding().swipeRefresh?.stopRefreshing()
      }
    }
  }

  override fun onViewReady() {
    super.onViewReady()
    getAdapter()?.setLoadMoreListener(loadMoreListener)
  }

  override fun onLazyLoad() {
    super.onLazyLoad()
    // Logs the source on every lazy load. The spinner is then started only when the presenter has
    // no links yet and both the binding and the adapter exist.
    EventLogger.logSource(presenter.sourceType)
    if (presenter == null || presenter.links.isNotEmpty()) {
      return
    }
    if (getBinding().swipeRefresh == null)
      return
    if (getAdapter() == null)
      return
    getBinding().swipeRefresh?.startRefreshing()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.apply {
      // The keys match those written by create; a missing key leaves the field null.
      subject = this.getSerializable("subject") as Subject?
      areaInfo = this.getSerializable("areaInfo") as AreaInfo?
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Unregisters only when registered, matching the guarded registration in onInitView.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  @Subscribe
  fun onEvent(event: MyEvent) {
    when (event.type) {
      // Acts only when the fragment is visible and has a layout manager: it restarts the refresh
      // with the list scrolled to the top.
      MyEvent.EventType.NEED_REFRESH_LINK_LIST -> if (!isHidden && getLayoutManager() != null) {
        getBinding().swipeRefresh?.stopRefreshing()
        getLayoutManager()?.scrollToPosition(0)
        getBinding().swipeRefresh?.startRefreshing()
      }
      else -> {}
    }
  }

  override fun onResume() {
    super.onResume()
    getAdapter()?.notifyDataSetChanged()
    // Clearing flag makes the delayed restore run once each time flag is set; the restore runs 200
    // ms after resume.
    if (flag) {
      flag = false
      val fragment = this
      Handler().postDelayed({ restoreListState(fragment) }, 200)
    }
  }

  override fun onInitView() {
    super.onInitView()
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
    // The subject and area reach the presenter before the adapter is built around that same
    // presenter.
    presenter.setSubject(subject, areaInfo)
    setAdapter(BaseLinkAdapter(activity, getBinding().recyclerView, presenter))
    getAdapter().apply { this?.setResults(presenter.links) }
    getBinding().recyclerView.adapter = getAdapter()
  }

  companion object {

    @JvmStatic
    fun create(subject: Subject, info: AreaInfo?): SubjectLinksFragment {
      val fragment = SubjectLinksFragment()
      val args = Bundle()
      args.putSerializable("subject", subject)
      args.putSerializable("areaInfo", info)
      fragment.arguments = args
      return fragment
    }
  }
}
