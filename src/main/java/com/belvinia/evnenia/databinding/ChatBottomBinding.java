/*
 * Binds an input area from a view tree the caller already owns: bind takes a view whose root is a
 * RelativeLayout and looks up nineteen required children by id in a fixed order. The root itself
 * is stored twice, as rootView and as bottomBar, so both names refer to the same object. The class
 * has no inflate method, and ChatBinding.bind is one caller, passing its chat_bottom view. The
 * first missing id stops the lookups and is reported by resource name in a NullPointerException.
 */
package com.belvinia.evnenia.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.EmojiViewPager;
import com.belvinia.evnenia.view.customfont.CTTextView;
import com.belvinia.evnenia.view.customfont.EmojiEditText;

public final class ChatBottomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CTTextView cancelText;

  /**
   * Same object as rootView, taken from the cast root rather than looked up, so it can never be
   * the view reported missing.
   */
  @NonNull
  public final RelativeLayout bottomBar;

  @NonNull
  public final ImageView voiceButton;

  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final FrameLayout moreContainer;

  /**
   * Typed as plain View, so any kind of view at chat_divider binds; callers that need a subtype
   * must cast it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final EmojiEditText inputEdit;

  @NonNull
  public final LinearLayout sendLayout;

  /**
   * Bound from the emoji_container id, so the field name and the id differ; renaming either one
   * means editing bind.
   */
  @NonNull
  public final EmojiViewPager emojiPager;

  @NonNull
  public final ImageView photoButton;

  @NonNull
  public final ImageView cameraButton;

  @NonNull
  public final LinearLayout recordLayout;

  /**
   * Bound from chat_input_reply.
   */
  @NonNull
  public final RelativeLayout replyBar;

  /**
   * Bound from chat_input_extra_panel.
   */
  @NonNull
  public final FrameLayout extraPanel;

  @NonNull
  public final LinearLayout quickLayout;

  @NonNull
  public final CTTextView sendText;

  @NonNull
  public final CTTextView micText;

  @NonNull
  public final CTTextView locationText;

  @NonNull
  public final CTTextView cancelRecordText;

  /**
   * Private, so only bind creates instances, after every lookup has returned non-null.
   */
  private ChatBottomBinding(@NonNull RelativeLayout rootView, @NonNull CTTextView cancelText,
      @NonNull RelativeLayout bottomBar, @NonNull ImageView voiceButton,
      @NonNull ImageView emojiButton, @NonNull ImageView addButton,
      @NonNull FrameLayout moreContainer, @NonNull View divider, @NonNull EmojiEditText inputEdit,
      @NonNull LinearLayout sendLayout, @NonNull EmojiViewPager emojiPager,
      @NonNull ImageView photoButton, @NonNull ImageView cameraButton,
      @NonNull LinearLayout recordLayout, @NonNull RelativeLayout replyBar,
      @NonNull FrameLayout extraPanel, @NonNull LinearLayout quickLayout,
      @NonNull CTTextView sendText, @NonNull CTTextView micText,
      @NonNull CTTextView locationText, @NonNull CTTextView cancelRecordText) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.bottomBar = bottomBar;
    this.voiceButton = voiceButton;
    this.emojiButton = emojiButton;
    this.addButton = addButton;
    this.moreContainer = moreContainer;
    this.divider = divider;
    this.inputEdit = inputEdit;
    this.sendLayout = sendLayout;
    this.emojiPager = emojiPager;
    this.photoButton = photoButton;
    this.cameraButton = cameraButton;
    this.recordLayout = recordLayout;
    this.replyBar = replyBar;
    this.extraPanel = extraPanel;
    this.quickLayout = quickLayout;
    this.sendText = sendText;
    this.micText = micText;
    this.locationText = locationText;
    this.cancelRecordText = cancelRecordText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Expects rootView to be a RelativeLayout, since it is cast twice, once for bottomBar and once
   * for rootView.
   */
  @NonNull
  public static ChatBottomBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Leaving this block by break skips the return, so the lines after it run only when a lookup
    // came back null.
    missingId: {
      id = R.id.cancel_text;
      CTTextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      // This cast runs after the cancel_text check, so a root of the wrong type that also lacks
      // cancel_text reports the missing id, while one that has cancel_text throws
      // ClassCastException here.
      RelativeLayout bottomBar = (RelativeLayout) rootView;

      id = R.id.voice_button;
      ImageView voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      // This is the bar's own emoji_button, a different id from ChatBinding's chat_emoji_button.
      id = R.id.emoji_button;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.add_button;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.more_container;
      FrameLayout moreContainer = ViewBindings.findChildViewById(rootView, id);
      if (moreContainer == null) {
        break missingId;
      }

      id = R.id.chat_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.chat_input_edit;
      EmojiEditText inputEdit = ViewBindings.findChildViewById(rootView, id);
      if (inputEdit == null) {
        break missingId;
      }

      id = R.id.send_layout;
      LinearLayout sendLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendLayout == null) {
        break missingId;
      }

      id = R.id.emoji_container;
      EmojiViewPager emojiPager = ViewBindings.findChildViewById(rootView, id);
      if (emojiPager == null) {
        break missingId;
      }

      id = R.id.photo_button;
      ImageView photoButton = ViewBindings.findChildViewById(rootView, id);
      if (photoButton == null) {
        break missingId;
      }

      id = R.id.camera_button;
      ImageView cameraButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraButton == null) {
        break missingId;
      }

      id = R.id.record_layout;
      LinearLayout recordLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordLayout == null) {
        break missingId;
      }

      id = R.id.chat_input_reply;
      RelativeLayout replyBar = ViewBindings.findChildViewById(rootView, id);
      if (replyBar == null) {
        break missingId;
      }

      id = R.id.chat_input_extra_panel;
      FrameLayout extraPanel = ViewBindings.findChildViewById(rootView, id);
      if (extraPanel == null) {
        break missingId;
      }

      id = R.id.quick_layout;
      LinearLayout quickLayout = ViewBindings.findChildViewById(rootView, id);
      if (quickLayout == null) {
        break missingId;
      }

      id = R.id.send_text;
      CTTextView sendText = ViewBindings.findChildViewById(rootView, id);
      if (sendText == null) {
        break missingId;
      }

      id = R.id.mic_text;
      CTTextView micText = ViewBindings.findChildViewById(rootView, id);
      if (micText == null) {
        break missingId;
      }

      id = R.id.location_text;
      CTTextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.cancel_record_text;
      CTTextView cancelRecordText = ViewBindings.findChildViewById(rootView, id);
      if (cancelRecordText == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and bottomBar hold the same reference.
      return new ChatBottomBinding((RelativeLayout) rootView, cancelText, bottomBar, voiceButton,
          emojiButton, addButton, moreContainer, divider, inputEdit, sendLayout, emojiPager,
          photoButton, cameraButton, recordLayout, replyBar, extraPanel, quickLayout, sendText,
          micText, locationText, cancelRecordText);
    }
    // Each id is assigned just before its lookup, so id names the view whose check failed; for
    // example, with send_layout absent, the seven earlier lookups passed and the message names
    // send_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
