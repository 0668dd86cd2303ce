/*
 * Gives typed access to the views of the brightness dialog layout: a progress bar and a text view
 * under a LinearLayout root. Both inflate overloads build the view tree and pass it to bind, which
 * either returns an instance holding every looked-up child or throws naming the first child it
 * could not find.
 */
package cn.jzvd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jzvd.R;

public final class JzDialogBrightnessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar brightnessProgressbar;

  @NonNull
  public final TextView tvBrightness;

  private JzDialogBrightnessBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar brightnessProgressbar, @NonNull TextView tvBrightness) {
    this.rootView = rootView;
    this.brightnessProgressbar = brightnessProgressbar;
    this.tvBrightness = tvBrightness;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JzDialogBrightnessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JzDialogBrightnessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens below, so
    // attachToParent true with a null parent ends in a NullPointerException.
    View root = inflater.inflate(R.layout.jz_dialog_brightness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JzDialogBrightnessBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // A failed lookup breaks out before the return with id still set to that lookup, so if the
    // progress bar is found but tv_brightness is not, the message below names tv_brightness.
    missingId: {
      id = R.id.brightness_progressbar;
      ProgressBar brightnessProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (brightnessProgressbar == null) {
        break missingId;
      }

      id = R.id.tv_brightness;
      TextView tvBrightness = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightness == null) {
        break missingId;
      }

      return new JzDialogBrightnessBinding((LinearLayout) rootView, brightnessProgressbar,
          tvBrightness);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
