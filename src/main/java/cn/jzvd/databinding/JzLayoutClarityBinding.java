/*
 * Wraps the clarity layout, whose root LinearLayout is itself the only bound view, so bind
 * performs no child lookups and cannot report a missing id.
 */
package cn.jzvd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.jzvd.R;

public final class JzLayoutClarityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout videoQualityWrapperArea;

  private JzLayoutClarityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout videoQualityWrapperArea) {
    this.rootView = rootView;
    this.videoQualityWrapperArea = videoQualityWrapperArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JzLayoutClarityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JzLayoutClarityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.jz_layout_clarity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JzLayoutClarityBinding bind(@NonNull View rootView) {
    // Guards the bind entry even though the parameter is marked non-null; a null root fails here
    // with the name rootView instead of at the casts below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // videoQualityWrapperArea and rootView end up as the same object, and a root of another type
    // throws ClassCastException.
    LinearLayout videoQualityWrapperArea = (LinearLayout) rootView;

    return new JzLayoutClarityBinding((LinearLayout) rootView, videoQualityWrapperArea);
  }
}
