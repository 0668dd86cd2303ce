/*
 * Gives typed access to twenty-two views of a layout whose root is a LinearLayout, several typed
 * with the app's own custom view classes. The inflate overloads inflate the layout, optionally
 * attach it, and pass the root to bind. bind finds twenty-one of the views by id in declaration
 * order, stopping with a NullPointerException that names the first id with no match; the remaining
 * field is the root itself. Only when every lookup succeeds does the private constructor store the
 * references.
 */
package com.belvinia.evnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.img.ImageBoxView;

public final class ActivityPublishBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoLinefeedLayout add;

  @NonNull
  public final LinearLayout addways;

  @NonNull
  public final CTTextView back;

  @NonNull
  public final CTTextView btnPublish;

  @NonNull
  public final SPEditText etContent;

  @NonNull
  public final SPEditText etTitle;

  @NonNull
  public final RelativeLayout flToobar;

  @NonNull
  public final ImageBoxView imageBox;

  @NonNull
  public final ImageView ivAddImg;

  @NonNull
  public final FrameLayout linearLayout1;

  @NonNull
  public final RelativeLayout linkInput;

  @NonNull
  public final ImageView linkPublish;

  @NonNull
  public final RelativeLayout linkShow;

  /**
   * Not a separate child view: bind passes the root for both this field and rootView, so it is the
   * same object getRoot returns.
   */
  @NonNull
  public final LinearLayout llFeelingTitle;

  @NonNull
  public final NestedScrollView nestedScrollView3;

  @NonNull
  public final RecyclerView publishLinkAdapter;

  @NonNull
  public final ImageView publisShift;

  @NonNull
  public final CTTextView sendSelectTab;

  @NonNull
  public final CTTextView setTitleTopyic;

  @NonNull
  public final CTTextView tvUrlPreImage;

  @NonNull
  public final CTTextView tvUrlPreTitle;

  @NonNull
  public final RelativeLayout urlPreview;

  /**
   * Only bind calls this, once every looked-up view is known to be non-null.
   */
  private ActivityPublishBinding(@NonNull LinearLayout rootView,
      @NonNull AutoLinefeedLayout add, @NonNull LinearLayout addways, @NonNull CTTextView back,
      @NonNull CTTextView btnPublish, @NonNull SPEditText etContent, @NonNull SPEditText etTitle,
      @NonNull RelativeLayout flToobar, @NonNull ImageBoxView imageBox, @NonNull ImageView ivAddImg,
      @NonNull FrameLayout linearLayout1, @NonNull RelativeLayout linkInput,
      @NonNull ImageView linkPublish, @NonNull RelativeLayout linkShow,
      @NonNull LinearLayout llFeelingTitle, @NonNull NestedScrollView nestedScrollView3,
      @NonNull RecyclerView publishLinkAdapter, @NonNull ImageView publisShift,
      @NonNull CTTextView sendSelectTab, @NonNull CTTextView setTitleTopyic,
      @NonNull CTTextView tvUrlPreImage, @NonNull CTTextView tvUrlPreTitle,
      @NonNull RelativeLayout urlPreview) {
    this.rootView = rootView;
    this.add = add;
    this.addways = addways;
    this.back = back;
    this.btnPublish = btnPublish;
    this.etContent = etContent;
    this.etTitle = etTitle;
    this.flToobar = flToobar;
    this.imageBox = imageBox;
    this.ivAddImg = ivAddImg;
    this.linearLayout1 = linearLayout1;
    this.linkInput = linkInput;
    this.linkPublish = linkPublish;
    this.linkShow = linkShow;
    this.llFeelingTitle = llFeelingTitle;
    this.nestedScrollView3 = nestedScrollView3;
    this.publishLinkAdapter = publishLinkAdapter;
    this.publisShift = publisShift;
    this.sendSelectTab = sendSelectTab;
    this.setTitleTopyic = setTitleTopyic;
    this.tvUrlPreImage = tvUrlPreImage;
    this.tvUrlPreTitle = tvUrlPreTitle;
    this.urlPreview = urlPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root is left unattached and gets no container layout params.
   */
  @NonNull
  public static ActivityPublishBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPublishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so LayoutInflater returns the inflated root rather than the parent; a
    // non-null parent still shapes its layout params, and addView below needs that parent whenever
    // attachToParent is true.
    View root = inflater.inflate(2131558451, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first null ends the search, so when several views are absent only the earliest in this
   * order is reported.
   */
  @NonNull
  public static ActivityPublishBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = 2131361883;
      AutoLinefeedLayout add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = 2131361918;
      LinearLayout addways = ViewBindings.findChildViewById(rootView, id);
      if (addways == null) {
        break missingId;
      }

      id = 2131361977;
      CTTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = 2131361980;
      CTTextView btnPublish = ViewBindings.findChildViewById(rootView, id);
      if (btnPublish == null) {
        break missingId;
      }

      id = 2131362088;
      SPEditText etContent = ViewBindings.findChildViewById(rootView, id);
      if (etContent == null) {
        break missingId;
      }

      id = 2131362106;
      SPEditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = 2131362219;
      RelativeLayout flToobar = ViewBindings.findChildViewById(rootView, id);
      if (flToobar == null) {
        break missingId;
      }

      id = 2131362229;
      ImageBoxView imageBox = ViewBindings.findChildViewById(rootView, id);
      if (imageBox == null) {
        break missingId;
      }

      id = 2131362239;
      ImageView ivAddImg = ViewBindings.findChildViewById(rootView, id);
      if (ivAddImg == null) {
        break missingId;
      }

      id = 2131362247;
      FrameLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      // For example, if linkInput is not found, id is 2131362261 at the break, the lookups from
      // linkPublish onward never run, and the message names that resource.
      id = 2131362261;
      RelativeLayout linkInput = ViewBindings.findChildViewById(rootView, id);
      if (linkInput == null) {
        break missingId;
      }

      id = 2131362383;
      ImageView linkPublish = ViewBindings.findChildViewById(rootView, id);
      if (linkPublish == null) {
        break missingId;
      }

      id = 2131362399;
      RelativeLayout linkShow = ViewBindings.findChildViewById(rootView, id);
      if (linkShow == null) {
        break missingId;
      }

      // No id is set and no lookup runs for this field, so it can never be the one reported
      // missing; the cast throws ClassCastException here, before the remaining lookups, if the
      // root is not a LinearLayout.
      LinearLayout llFeelingTitle = (LinearLayout) rootView;

      id = 2131362447;
      NestedScrollView nestedScrollView3 = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView3 == null) {
        break missingId;
      }

      id = 2131362513;
      RecyclerView publishLinkAdapter = ViewBindings.findChildViewById(rootView, id);
      if (publishLinkAdapter == null) {
        break missingId;
      }

      id = 2131362530;
      ImageView publisShift = ViewBindings.findChildViewById(rootView, id);
      if (publisShift == null) {
        break missingId;
      }

      // This id is the title constant of the imported androidx.media R class instead of a literal,
      // so the view matched is whichever descendant carries that library id.
      id = R.id.title;
      CTTextView sendSelectTab = ViewBindings.findChildViewById(rootView, id);
      if (sendSelectTab == null) {
        break missingId;
      }

      id = 2131362748;
      CTTextView setTitleTopyic = ViewBindings.findChildViewById(rootView, id);
      if (setTitleTopyic == null) {
        break missingId;
      }

      id = 2131362752;
      CTTextView tvUrlPreImage = ViewBindings.findChildViewById(rootView, id);
      if (tvUrlPreImage == null) {
        break missingId;
      }

      id = 2131362821;
      CTTextView tvUrlPreTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUrlPreTitle == null) {
        break missingId;
      }

      id = 2131362834;
      RelativeLayout urlPreview = ViewBindings.findChildViewById(rootView, id);
      if (urlPreview == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups succeed; the first argument and llFeelingTitle
      // are the same root object.
      return new ActivityPublishBinding((LinearLayout) rootView, add, addways, back, btnPublish,
          etContent, etTitle, flToobar, imageBox, ivAddImg, linearLayout1, linkInput, linkPublish,
          linkShow, llFeelingTitle, nestedScrollView3, publishLinkAdapter, publisShift, sendSelectTab,
          setTitleTopyic, tvUrlPreImage, tvUrlPreTitle, urlPreview);
    }
    // Turns the failing id into its resource name so the exception says which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
