/*
 * Connects SectionActivity's view fields to views found by id under a given root, and wires six
 * clickable views to matching activity methods. The constructor finds each view with the Utils
 * lookups, which fail with the quoted field description when a required view is missing or has the
 * wrong type. Each clickable view is also kept in a field of this class so that unbind can detach
 * its listener. unbind clears every bound field on the activity and can run only once per binding.
 */
package com.belvinia.evnenia.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.section.SpannableFoldTextView;

public class SectionActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes this field the marker that the bindings were already
   * cleared.
   */
  private SectionActivity target;

  /**
   * These hold the clickable views themselves, because unbind nulls the activity's fields before
   * it removes the listeners.
   */
  private View searchView;

  private View backView;

  private View shareView;

  private View settingView;

  private View followView;

  private View publishView;

  @UiThread
  public SectionActivity_ViewBinding(SectionActivity target, View source) {
    this.target = target;

    target.statusView = Utils.findRequiredView(source, R.id.status_view, "field 'statusView'");
    target.searchLayout = Utils.findRequiredViewAsType(source, R.id.search_layout, "field 'searchLayout'", LinearLayout.class);
    // Reused for each clickable view: it is found, cast into the activity's field, saved in this
    // class's own field, and given a DebouncingOnClickListener that calls the named activity
    // method and drops rapid repeat clicks.
    View view;
    view = Utils.findRequiredView(source, R.id.txt_search, "field 'tvSearch' and method 'search'");
    target.tvSearch = Utils.castView(view, R.id.txt_search, "field 'tvSearch'", TextView.class);
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
    target.headLayout = Utils.findRequiredViewAsType(source, R.id.layout_topic_head, "field 'headLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'back'");
    target.imgBack = Utils.castView(view, R.id.img_back, "field 'imgBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_share, "field 'imgShare' and method 'share'");
    target.imgShare = Utils.castView(view, R.id.img_share, "field 'imgShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_setting, "field 'imgSetting' and method 'setting'");
    target.imgSetting = Utils.castView(view, R.id.img_setting, "field 'imgSetting'", ImageView.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setting();
      }
    });
    target.userinfoLayout = Utils.findRequiredViewAsType(source, R.id.layout_userinfo, "field 'userinfoLayout'", LinearLayout.class);
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.img_avatar, "field 'imgAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'tvName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.txt_count, "field 'tvCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_follow, "field 'tvFollow' and method 'doFollow'");
    target.tvFollow = Utils.castView(view, R.id.txt_follow, "field 'tvFollow'", TextView.class);
    followView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doFollow();
      }
    });
    // Each remaining field has no click handler, so it only needs a typed lookup.
    target.expandTextView = Utils.findRequiredViewAsType(source, R.id.expand_text_view, "field 'expandTextView'", SpannableFoldTextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", FrameLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The view under this id is bound as an ImageView, so SectionActivity's emptyLayout field must
    // accept an ImageView.
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.img_empty, "field 'emptyLayout'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.layout_publish, "field 'publishLayout' and method 'publish'");
    target.publishLayout = Utils.castView(view, R.id.layout_publish, "field 'publishLayout'", RelativeLayout.class);
    publishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.publish();
      }
    });
  }

  /**
   * The target is copied and the field nulled before anything else, so a second call reaches the
   * null check and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    SectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field the constructor assigned on the activity is nulled here, so the activity no
    // longer holds these views.
    target.statusView = null;
    target.searchLayout = null;
    target.tvSearch = null;
    target.headLayout = null;
    target.imgBack = null;
    target.imgShare = null;
    target.imgSetting = null;
    target.userinfoLayout = null;
    target.imgAvatar = null;
    target.tvName = null;
    target.tvCount = null;
    target.tvFollow = null;
    target.expandTextView = null;
    target.contentLayout = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyLayout = null;
    target.publishLayout = null;

    // The listeners are anonymous classes that capture the activity, so removing them keeps the
    // views from holding a reference to it after unbind.
    searchView.setOnClickListener(null);
    searchView = null;
    backView.setOnClickListener(null);
    backView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    followView.setOnClickListener(null);
    followView = null;
    publishView.setOnClickListener(null);
    publishView = null;
  }
}
