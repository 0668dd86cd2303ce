/*
 * Binds a layout made of a LinearLayout root and a loginButton child. There is no inflate method,
 * so callers must inflate the view themselves and then pass it to bind.
 */
package com.belvinia.evnenia.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.customfont.Button;

public final class LayoutUnloginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout container;

  private LayoutUnloginBinding(@NonNull LinearLayout rootView, @NonNull Button loginButton,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only loginButton is looked up. If it is absent, the labeled block is left and a
   * NullPointerException reports its resource name.
   */
  @NonNull
  public static LayoutUnloginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // container is the root itself, cast to LinearLayout, so container and getRoot return the
      // same object.
      LinearLayout container = (LinearLayout) rootView;

      return new LayoutUnloginBinding((LinearLayout) rootView, loginButton, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
