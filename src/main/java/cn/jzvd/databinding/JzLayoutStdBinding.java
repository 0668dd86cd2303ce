/*
 * Maps the standard player layout, a RelativeLayout root with controls, progress bars, labels and
 * a surface container, onto typed public fields. Inflation and binding follow one path: inflate
 * creates the tree, optionally attaches it, and bind resolves every child by id before the private
 * constructor stores them. Binding is all-or-nothing: a single missing child stops the search and
 * throws, so no instance is returned with a null field.
 */
package cn.jzvd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.jzvd.R;
import cn.jzvd.view.SpacingTextView;

public final class JzLayoutStdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView backTiny;

  @NonNull
  public final ImageView batteryLevel;

  @NonNull
  public final LinearLayout batteryTimeLayout;

  @NonNull
  public final ProgressBar bottomProgress;

  @NonNull
  public final SeekBar bottomSeekProgress;

  @NonNull
  public final TextView clarity;

  @NonNull
  public final TextView current;

  @NonNull
  public final ImageView fullscreen;

  @NonNull
  public final ImageView imgShare;

  /**
   * Same object as rootView; bind takes it from the root cast rather than from an id lookup.
   */
  @NonNull
  public final RelativeLayout jzLayout;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final ImageView orientation;

  @NonNull
  public final TextView replayText;

  @NonNull
  public final TextView retryBtn;

  @NonNull
  public final LinearLayout retryLayout;

  @NonNull
  public final ImageView start;

  @NonNull
  public final LinearLayout startLayout;

  @NonNull
  public final FrameLayout surfaceContainer;

  @NonNull
  public final ImageView thumb;

  /**
   * Declared with the custom SpacingTextView type, so the layout must use that class at the title
   * id or bind throws ClassCastException.
   */
  @NonNull
  public final SpacingTextView title;

  @NonNull
  public final TextView total;

  @NonNull
  public final TextView tvDruation;

  @NonNull
  public final TextView videoCurrentTime;

  /**
   * Private, so bind is the only way in; the argument order matches the field order and is easy to
   * shift by one when a view is added or removed, since many neighbouring parameters share a type.
   */
  private JzLayoutStdBinding(@NonNull RelativeLayout rootView, @NonNull ImageView back,
      @NonNull ImageView backTiny, @NonNull ImageView batteryLevel,
      @NonNull LinearLayout batteryTimeLayout, @NonNull ProgressBar bottomProgress,
      @NonNull SeekBar bottomSeekProgress, @NonNull TextView clarity, @NonNull TextView current,
      @NonNull ImageView fullscreen, @NonNull ImageView imgShare,
      @NonNull RelativeLayout jzLayout, @NonNull LinearLayout layoutBottom,
      @NonNull LinearLayout layoutTop, @NonNull ProgressBar loading,
      @NonNull ImageView orientation, @NonNull TextView replayText, @NonNull TextView retryBtn,
      @NonNull LinearLayout retryLayout, @NonNull ImageView start,
      @NonNull LinearLayout startLayout, @NonNull FrameLayout surfaceContainer,
      @NonNull ImageView thumb, @NonNull SpacingTextView title, @NonNull TextView total,
      @NonNull TextView tvDruation, @NonNull TextView videoCurrentTime) {
    this.rootView = rootView;
    this.back = back;
    this.backTiny = backTiny;
    this.batteryLevel = batteryLevel;
    this.batteryTimeLayout = batteryTimeLayout;
    this.bottomProgress = bottomProgress;
    this.bottomSeekProgress = bottomSeekProgress;
    this.clarity = clarity;
    this.current = current;
    this.fullscreen = fullscreen;
    this.imgShare = imgShare;
    this.jzLayout = jzLayout;
    this.layoutBottom = layoutBottom;
    this.layoutTop = layoutTop;
    this.loading = loading;
    this.orientation = orientation;
    this.replayText = replayText;
    this.retryBtn = retryBtn;
    this.retryLayout = retryLayout;
    this.start = start;
    this.startLayout = startLayout;
    this.surfaceContainer = surfaceContainer;
    this.thumb = thumb;
    this.title = title;
    this.total = total;
    this.tvDruation = tvDruation;
    this.videoCurrentTime = videoCurrentTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout held in jzLayout; under the ViewBinding contract this is the
    // view to place in a hierarchy or set as content.
    return rootView;
  }

  @NonNull
  public static JzLayoutStdBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, and the result stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JzLayoutStdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for layout params but never attached by the inflater, so
    // bind receives the RelativeLayout itself whichever way attachToParent is set.
    View root = inflater.inflate(R.layout.jz_layout_std, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; the one-argument inflate never reaches this branch.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JzLayoutStdBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Twenty-five id lookups run in field-name order, not layout order, and stop at the first
    // null, leaving id set to it. If back and back_tiny are found but battery_level is absent, id
    // equals R.id.battery_level at the break, and none of the later twenty-two lookups happen.
    missingId: {
      id = R.id.back;
      // Each typed local comes from a generic lookup, so a child that has the right id but a
      // different view class throws ClassCastException at its assignment, before any later id is
      // checked.
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.back_tiny;
      ImageView backTiny = ViewBindings.findChildViewById(rootView, id);
      if (backTiny == null) {
        break missingId;
      }

      id = R.id.battery_level;
      ImageView batteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevel == null) {
        break missingId;
      }

      id = R.id.battery_time_layout;
      LinearLayout batteryTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryTimeLayout == null) {
        break missingId;
      }

      id = R.id.bottom_progress;
      ProgressBar bottomProgress = ViewBindings.findChildViewById(rootView, id);
      if (bottomProgress == null) {
        break missingId;
      }

      id = R.id.bottom_seek_progress;
      SeekBar bottomSeekProgress = ViewBindings.findChildViewById(rootView, id);
      if (bottomSeekProgress == null) {
        break missingId;
      }

      id = R.id.clarity;
      TextView clarity = ViewBindings.findChildViewById(rootView, id);
      if (clarity == null) {
        break missingId;
      }

      id = R.id.current;
      TextView current = ViewBindings.findChildViewById(rootView, id);
      if (current == null) {
        break missingId;
      }

      id = R.id.fullscreen;
      ImageView fullscreen = ViewBindings.findChildViewById(rootView, id);
      if (fullscreen == null) {
        break missingId;
      }

      id = R.id.imgShare;
      ImageView imgShare = ViewBindings.findChildViewById(rootView, id);
      if (imgShare == null) {
        break missingId;
      }

      // Unlike its neighbours this step cannot break out; it only casts the root, and a
      // non-RelativeLayout root throws ClassCastException here, after the first ten lookups have
      // already succeeded.
      RelativeLayout jzLayout = (RelativeLayout) rootView;

      id = R.id.layout_bottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.orientation;
      ImageView orientation = ViewBindings.findChildViewById(rootView, id);
      if (orientation == null) {
        break missingId;
      }

      id = R.id.replay_text;
      TextView replayText = ViewBindings.findChildViewById(rootView, id);
      if (replayText == null) {
        break missingId;
      }

      id = R.id.retry_btn;
      TextView retryBtn = ViewBindings.findChildViewById(rootView, id);
      if (retryBtn == null) {
        break missingId;
      }

      id = R.id.retry_layout;
      LinearLayout retryLayout = ViewBindings.findChildViewById(rootView, id);
      if (retryLayout == null) {
        break missingId;
      }

      id = R.id.start;
      ImageView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.start_layout;
      LinearLayout startLayout = ViewBindings.findChildViewById(rootView, id);
      if (startLayout == null) {
        break missingId;
      }

      id = R.id.surface_container;
      FrameLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      id = R.id.thumb;
      ImageView thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.title;
      SpacingTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.tvDruation;
      TextView tvDruation = ViewBindings.findChildViewById(rootView, id);
      if (tvDruation == null) {
        break missingId;
      }

      id = R.id.video_current_time;
      TextView videoCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (videoCurrentTime == null) {
        break missingId;
      }

      // rootView is cast again for the root field and jzLayout is the same object, so both refer
      // to one RelativeLayout.
      return new JzLayoutStdBinding((RelativeLayout) rootView, back, backTiny, batteryLevel,
          batteryTimeLayout, bottomProgress, bottomSeekProgress, clarity, current, fullscreen,
          imgShare, jzLayout, layoutBottom, layoutTop, loading, orientation, replayText, retryBtn,
          retryLayout, start, startLayout, surfaceContainer, thumb, title, total, tvDruation,
          videoCurrentTime);
    }
    // Reached only by a break; getResourceName turns the stored integer id into its
    // package-qualified name for the message, such as one ending in id/surface_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
