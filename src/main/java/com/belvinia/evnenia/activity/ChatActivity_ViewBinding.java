/*
 * Connects ChatActivity to its chat screen layout. The constructor finds each required view under
 * the source root and stores it in a target field. For clickable views it also installs a
 * debounced listener that forwards the click to a target method. unbind later nulls every stored
 * field. The constructor has to run before the activity uses those fields, and unbind may run only
 * once after it.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.EmojiViewPager;
import com.belvinia.evnenia.view.customfont.EditText;
import com.belvinia.evnenia.view.customfont.TextView;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It is set once in the constructor and nulled by unbind so that a
   * repeated unbind can be detected.
   */
  private ChatActivity target;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target, View source) {
    this.target = target;
    // The nickname label is looked up by the title id from the library's own R class, not the
    // app's R, so the layout must give the view that id.
    target.tvNick = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'tvNick'", TextView.class);
    // Reused holder for each view that needs both a field and a click handler. The view is found
    // once, cast for the field, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_add_photo, "field 'tvAddPhoto' and method 'clickAddPhoto'");
    target.tvAddPhoto = Utils.castView(view, R.id.tv_add_photo, "field 'tvAddPhoto'", TextView.class);
    // A DebouncingOnClickListener drops a click that follows another too closely. A quick double
    // tap therefore reaches clickAddPhoto only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddPhoto();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_camera, "field 'tvAddCamera' and method 'clickAddCamera'");
    target.tvAddCamera = Utils.castView(view, R.id.tv_add_camera, "field 'tvAddCamera'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_location, "field 'tvAddLocation' and method 'clickAddLocation'");
    target.tvAddLocation = Utils.castView(view, R.id.tv_add_location, "field 'tvAddLocation'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAddLocation();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add, "field 'btnAdd' and method 'clickSendMessage'");
    target.btnAdd = Utils.castView(view, R.id.btn_add, "field 'btnAdd'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSendMessage();
      }
    });
    // btnVoice, btnEmoji and editText all call clickChangeInputType with the clicked view. That
    // method has to tell which control fired from the view it receives.
    view = Utils.findRequiredView(source, R.id.btn_voice, "field 'btnVoice' and method 'clickChangeInputType'");
    target.btnVoice = Utils.castView(view, R.id.btn_voice, "field 'btnVoice'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangeInputType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_emoji, "field 'btnEmoji' and method 'clickChangeInputType'");
    target.btnEmoji = Utils.castView(view, R.id.btn_emoji, "field 'btnEmoji'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangeInputType(p0);
      }
    });
    // These container and indicator lookups are required too, so every one of these ids must be
    // present under source or binding fails here.
    target.layoutContent = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'layoutContent'", ViewGroup.class);
    target.layoutAdd = Utils.findRequiredView(source, R.id.layout_add, "field 'layoutAdd'");
    target.layoutVoice = Utils.findRequiredView(source, R.id.layout_voice, "field 'layoutVoice'");
    target.layoutEdit = Utils.findRequiredView(source, R.id.layout_edit, "field 'layoutEdit'");
    target.layoutEmoji = Utils.findRequiredView(source, R.id.layout_emoji, "field 'layoutEmoji'");
    target.emojiIndicator = Utils.findRequiredViewAsType(source, R.id.emoji_indicator, "field 'emojiIndicator'", ViewGroup.class);
    // The emoji popup and its image and text children are required lookups as well, so all three
    // must be inside the bound layout.
    target.popupEmoji = Utils.findRequiredView(source, R.id.popup_emoji, "field 'popupEmoji'");
    target.popupIvEmoji = Utils.findRequiredViewAsType(source, R.id.iv_emoji, "field 'popupIvEmoji'", ImageView.class);
    target.popupTvEmoji = Utils.findRequiredViewAsType(source, R.id.tv_emoji, "field 'popupTvEmoji'", TextView.class);
    target.emojiPager = Utils.findRequiredViewAsType(source, R.id.emojiPager, "field 'emojiPager'", EmojiViewPager.class);
    // The edit text gets both a field and a click handler, and the handler sends it to the same
    // input-type switch as the voice and emoji buttons.
    view = Utils.findRequiredView(source, R.id.edit_text, "field 'editText' and method 'clickChangeInputType'");
    target.editText = Utils.castView(view, R.id.edit_text, "field 'editText'", EditText.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickChangeInputType(p0);
      }
    });
    target.tvVoiceTime = Utils.findRequiredViewAsType(source, R.id.tv_voice_time, "field 'tvVoiceTime'", TextView.class);
    target.tvVoiceTip = Utils.findRequiredViewAsType(source, R.id.tv_voice_tip, "field 'tvVoiceTip'", TextView.class);
    target.btnVoiceRecord = Utils.findRequiredView(source, R.id.btn_voice_record, "field 'btnVoiceRecord'");
    target.ivVoiceRecording = Utils.findRequiredViewAsType(source, R.id.iv_voice_recording, "field 'ivVoiceRecording'", ImageView.class);
    target.ivVoiceMic = Utils.findRequiredViewAsType(source, R.id.iv_voice_mic, "field 'ivVoiceMic'", ImageView.class);
    // The message list and its refresh wrapper are cast to RecyclerView and CTSwipeRefreshLayout,
    // so the layout must use those classes for these ids.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.ctSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.ct_swipe_refresh_layout, "field 'ctSwipeRefreshLayout'", CTSwipeRefreshLayout.class);
    // The back image gets a click handler but no field, which is why unbind has nothing to clear
    // for it.
    view = Utils.findRequiredView(source, R.id.tv_back_img, "method 'clickBackImg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener calls the constructor's target parameter directly, not this.target.
        target.clickBackImg();
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    // Throws on a repeated call, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNick = null;
    target.tvAddPhoto = null;
    target.tvAddCamera = null;
    target.tvAddLocation = null;
    target.btnAdd = null;
    target.btnVoice = null;
    target.btnEmoji = null;
    target.layoutContent = null;
    target.layoutAdd = null;
    target.layoutVoice = null;
    target.layoutEdit = null;
    target.layoutEmoji = null;
    target.emojiIndicator = null;
    target.popupEmoji = null;
    target.popupIvEmoji = null;
    target.popupTvEmoji = null;
    target.emojiPager = null;
    target.editText = null;
    target.tvVoiceTime = null;
    target.tvVoiceTip = null;
    target.btnVoiceRecord = null;
    target.ivVoiceRecording = null;
    target.ivVoiceMic = null;
    target.recyclerView = null;
    target.ctSwipeRefreshLayout = null;
  }

}
