/*
 * Binds the chat screen layout: inflate builds the view tree from R.layout.chat, and bind looks up
 * eleven required children by id, wrapping the chat_bottom subtree in its own ChatBottomBinding.
 * Callers then reach views through the public final fields, while getRoot returns the FrameLayout
 * at the top. Lookups run in a fixed order and stop at the first absent view, which is reported by
 * its resource name in a NullPointerException, so a layout that drops an id fails at bind time
 * rather than later.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;
import com.belvinia.evnenia.view.customfont.CTTextView;

public final class ChatBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CTSwipeRefreshLayout swipeRefresh;

  /**
   * Nested binding built inside bind from the chat_bottom view; its own fields reach the views of
   * that subtree.
   */
  @NonNull
  public final ChatBottomBinding chatBottom;

  @NonNull
  public final RelativeLayout chatContainer;

  /**
   * Looked up as chat_emoji_button, a different id from the emoji_button held inside chatBottom.
   */
  @NonNull
  public final ImageView emojiButton;

  @NonNull
  public final LinearLayout networkTipLayout;

  @NonNull
  public final ImageView attachButton;

  @NonNull
  public final CTTextView titleText;

  @NonNull
  public final RecyclerView messageList;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final CTTextView statusText;

  /**
   * Private, so instances come only from bind, which passes a field only after its lookup returned
   * non-null.
   */
  private ChatBinding(@NonNull FrameLayout rootView, @NonNull CTSwipeRefreshLayout swipeRefresh,
      @NonNull ChatBottomBinding chatBottom, @NonNull RelativeLayout chatContainer,
      @NonNull ImageView emojiButton, @NonNull LinearLayout networkTipLayout,
      @NonNull ImageView attachButton, @NonNull CTTextView titleText,
      @NonNull RecyclerView messageList, @NonNull LinearLayout loadingLayout,
      @NonNull LinearLayout emptyLayout, @NonNull CTTextView statusText) {
    this.rootView = rootView;
    this.swipeRefresh = swipeRefresh;
    this.chatBottom = chatBottom;
    this.chatContainer = chatContainer;
    this.emojiButton = emojiButton;
    this.networkTipLayout = networkTipLayout;
    this.attachButton = attachButton;
    this.titleText = titleText;
    this.messageList = messageList;
    this.loadingLayout = loadingLayout;
    this.emptyLayout = emptyLayout;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates unattached and adds the view by hand, so bind receives the layout's own root
    // rather than the parent; with attachToParent true and a null parent, parent.addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any null lookup breaks out of this labeled block, and only a full pass reaches the return
    // inside it, so the code after the block runs only on failure.
    missingId: {
      id = R.id.swipe_refresh;
      CTSwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.chat_bottom;
      // Found as a plain View and handed to ChatBottomBinding.bind, which throws its own
      // NullPointerException naming an inner id, such as send_text, if one of its children is
      // absent.
      View chatBottom = ViewBindings.findChildViewById(rootView, id);
      if (chatBottom == null) {
        break missingId;
      }
      ChatBottomBinding binding_chatBottom = ChatBottomBinding.bind(chatBottom);

      id = R.id.chat_container;
      RelativeLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      id = R.id.chat_emoji_button;
      ImageView emojiButton = ViewBindings.findChildViewById(rootView, id);
      if (emojiButton == null) {
        break missingId;
      }

      id = R.id.network_tip_layout;
      LinearLayout networkTipLayout = ViewBindings.findChildViewById(rootView, id);
      if (networkTipLayout == null) {
        break missingId;
      }

      id = R.id.attach_button;
      ImageView attachButton = ViewBindings.findChildViewById(rootView, id);
      if (attachButton == null) {
        break missingId;
      }

      id = R.id.chat_title_text;
      CTTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.message_list;
      RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.loading_layout;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.empty_layout;
      LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyLayout == null) {
        break missingId;
      }

      id = R.id.status_text;
      CTTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast to FrameLayout here, so a view with another root type throws
      // ClassCastException even when every child was found.
      return new ChatBinding((FrameLayout) rootView, swipeRefresh, binding_chatBottom,
          chatContainer, emojiButton, networkTipLayout, attachButton, titleText, messageList,
          loadingLayout, emptyLayout, statusText);
    }
    // id still holds the one whose lookup failed: if loading_layout is absent, the seven lookups
    // before it passed, the message names R.id.loading_layout, and the later ids are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
