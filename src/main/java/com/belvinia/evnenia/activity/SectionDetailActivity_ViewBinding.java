/*
 * Connects the section detail layout to SectionDetailActivity. It stores the title, avatar, name,
 * description and counter views in fields and sends clicks on the back, save, manager, banned,
 * delete, submit, avatar-change and name rows to the activity's methods. Every click listener is a
 * DebouncingOnClickListener, so a fast second tap does not run the method twice. All views are
 * looked up once, in the constructor, and a required id that the layout lacks throws at that
 * point, naming the field or method in the message.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;

public class SectionDetailActivity_ViewBinding implements Unbinder {
  @UiThread
  public SectionDetailActivity_ViewBinding(final SectionDetailActivity target, View source) {
    target.statusView = Utils.findRequiredView(source, R.id.statusView, "field 'statusView'");
    target.titleLayout = Utils.findRequiredViewAsType(source, R.id.titleLayout, "field 'titleLayout'", LinearLayout.class);
    // The title id comes from butterknife.R rather than the app's own R, so the layout must use
    // that id.
    target.tvTitle = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'tvTitle'", TextView.class);
    // One local view is reused for each view that needs both a field and a listener: it is found
    // once, cast into the field, and then given its listener.
    View view;
    view = Utils.findRequiredView(source, R.id.imgCancle, "field 'imgCancle' and method 'back'");
    target.imgCancle = Utils.castView(view, R.id.imgCancle, "field 'imgCancle'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSave, "field 'tvSave' and method 'upDate'");
    target.tvSave = Utils.castView(view, R.id.tvSave, "field 'tvSave'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.upDate();
      }
    });
    target.imgAvatar = Utils.findRequiredViewAsType(source, R.id.imgAvatar, "field 'imgAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    // The description field is a plain EditText bound from id edSubscribe.
    target.editSubscribe = Utils.findRequiredViewAsType(source, R.id.edSubscribe, "field 'editSubscribe'", EditText.class);
    target.tvManagerCount = Utils.findRequiredViewAsType(source, R.id.tvManagerCount, "field 'tvManagerCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.managerLayout, "field 'managerLayout' and method 'setManager'");
    target.managerLayout = Utils.castView(view, R.id.managerLayout, "field 'managerLayout'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setManager();
      }
    });
    target.tvBannedCount = Utils.findRequiredViewAsType(source, R.id.tvBannedCount, "field 'tvBannedCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bannedLayout, "field 'bannedLayout' and method 'setBanned'");
    target.bannedLayout = Utils.castView(view, R.id.bannedLayout, "field 'bannedLayout'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBanned();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleLayout, "field 'deleLayout' and method 'deleManager'");
    target.deleLayout = Utils.castView(view, R.id.deleLayout, "field 'deleLayout'", RelativeLayout.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleManager();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSubmit, "field 'tvSubmit' and method 'submit'");
    target.tvSubmit = Utils.castView(view, R.id.tvSubmit, "field 'tvSubmit'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
    // The avatar-change and name rows only get click listeners; the activity keeps no field for
    // them.
    view = Utils.findRequiredView(source, R.id.imgChange, "method 'setAvatar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.rlName, "method 'setTvName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setTvName();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
