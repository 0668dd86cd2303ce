/*
 * Wires the section publishing layout to SectionPublishActivity. The title and link edit boxes
 * report focus changes, while the content, survey, image, back and publish controls call activity
 * methods on click. The rich editor, survey view, limit text and image strip are stored as fields
 * for the activity to fill. All lookups happen in the constructor and fail at once when an id is
 * missing or has the wrong view type.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.section.SectionSurveyView;
import com.belvinia.evnenia.view.section.XCRichEditor;

public class SectionPublishActivity_ViewBinding implements Unbinder {
  @UiThread
  public SectionPublishActivity_ViewBinding(final SectionPublishActivity target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.sp_edit, "field 'titleEdit' and method 'editTitleFocus'");
    target.titleEdit = Utils.castView(view, R.id.sp_edit, "field 'titleEdit'", SPEditText.class);
    // Focus uses a plain listener, not a debounced one, so every gain and loss reaches
    // editTitleFocus with the new state.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.editTitleFocus(hasFocus);
      }
    });
    target.tvLimit = Utils.findRequiredViewAsType(source, R.id.tvLimit, "field 'tvLimit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.linkEdit, "field 'linkEdit' and method 'editLinkFocus'");
    target.linkEdit = Utils.castView(view, R.id.linkEdit, "field 'linkEdit'", SPEditText.class);
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.editLinkFocus(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_content, "field 'tvContent' and method 'addContent'");
    target.tvContent = Utils.castView(view, R.id.tv_content, "field 'tvContent'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addContent();
      }
    });
    // Stored only; the rich editor gets no listener here.
    target.richEditor = Utils.findRequiredViewAsType(source, R.id.editor, "field 'richEditor'", XCRichEditor.class);
    view = Utils.findRequiredView(source, R.id.tvSurvey, "field 'tvSurvey' and method 'addSurvey'");
    target.tvSurvey = Utils.castView(view, R.id.tvSurvey, "field 'tvSurvey'", TextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addSurvey();
      }
    });
    target.sectionSurveyView = Utils.findRequiredViewAsType(source, R.id.surveyView, "field 'sectionSurveyView'", SectionSurveyView.class);
    view = Utils.findRequiredView(source, R.id.imgSelect, "field 'imgSelect' and method 'selectImage'");
    target.imgSelect = Utils.castView(view, R.id.imgSelect, "field 'imgSelect'", ImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectImage();
      }
    });
    target.imgSelectLayout = Utils.findRequiredViewAsType(source, R.id.imgSelectLayout, "field 'imgSelectLayout'", LinearLayout.class);
    // Back and publish are looked up only to attach their click methods and are not kept as
    // fields.
    view = Utils.findRequiredView(source, R.id.imgCancle, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPublish, "method 'publish'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.publish();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
