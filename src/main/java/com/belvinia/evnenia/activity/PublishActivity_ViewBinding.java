/*
 * Binds PublishActivity's views from its layout by id into fields of the target. Clicks on the
 * back, send, account, tag and image-check views are routed to target.clickAction.
 * Utils.findRequiredView throws when an id is absent, naming the quoted field and method in the
 * message, and castView checks the view's type. Every click goes through
 * DebouncingOnClickListener, which ignores a click that arrives before the previous one has been
 * handled. unbind is empty, so the fields and listeners stay set after it is called.
 */
package com.belvinia.evnenia.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.AutoLinefeedLayout;
import com.belvinia.evnenia.view.SPEditText;
import com.belvinia.evnenia.view.customfont.TextView;
import com.belvinia.evnenia.view.img.ImageBoxView;

public class PublishActivity_ViewBinding implements Unbinder {
    @UiThread
    public PublishActivity_ViewBinding(final PublishActivity target, View source) {
        // Bound as a plain View with no cast, so any view type at rl_main is accepted.
        target.mainView = Utils.findRequiredView(source, R.id.rl_main, "field 'mainView'");
        target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
        // A view that serves both a field and the click method is looked up once, cast, and then
        // given its listener. The description names both uses so that a missing id reports each of
        // them.
        View view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'clickAction'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAction(v);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.iv_send, "field 'ivSend' and method 'clickAction'");
        target.ivSend = Utils.castView(view2, R.id.iv_send, "field 'ivSend'", ImageView.class);
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAction(v);
            }
        });
        // Both text inputs are the custom SPEditText type, and the bind throws if the layout puts
        // a different class at either id.
        target.editText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'editText'", SPEditText.class);
        target.tvInputLimit = Utils.findRequiredViewAsType(source, R.id.tv_input_limit, "field 'tvInputLimit'", TextView.class);
        target.editSummary = Utils.findRequiredViewAsType(source, R.id.et_summary, "field 'editSummary'", SPEditText.class);
        target.linkLayout = Utils.findRequiredViewAsType(source, R.id.ll_link, "field 'linkLayout'", RelativeLayout.class);
        // The id and the field name differ here: btn_account fills btnSubject1, and on the next
        // binding btn_tag fills btnTopics.
        View view3 = Utils.findRequiredView(source, R.id.btn_account, "field 'btnSubject1' and method 'clickAction'");
        target.btnSubject1 = Utils.castView(view3, R.id.btn_account, "field 'btnSubject1'", TextView.class);
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAction(v);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.btn_tag, "field 'btnTopics' and method 'clickAction'");
        target.btnTopics = Utils.castView(view4, R.id.btn_tag, "field 'btnTopics'", TextView.class);
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAction(v);
            }
        });
        // The image area here is a FrameLayout holding an icon row, a count label, a selection
        // area and an ImageBoxView, all bound below.
        target.imgLayout = Utils.findRequiredViewAsType(source, R.id.fl_imgs_layout, "field 'imgLayout'", FrameLayout.class);
        target.iconLayout = Utils.findRequiredViewAsType(source, R.id.rl_icon, "field 'iconLayout'", RelativeLayout.class);
        target.typeLayout = Utils.findRequiredViewAsType(source, R.id.rl_type, "field 'typeLayout'", RelativeLayout.class);
        // The image-check view is both stored as iconCheck and wired to clickAction, so the target
        // can change its state from code.
        View view5 = Utils.findRequiredView(source, R.id.iv_img_check, "field 'iconCheck' and method 'clickAction'");
        target.iconCheck = Utils.castView(view5, R.id.iv_img_check, "field 'iconCheck'", ImageView.class);
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickAction(v);
            }
        });
        target.tvImgCount = Utils.findRequiredViewAsType(source, R.id.tv_img_count, "field 'tvImgCount'", TextView.class);
        target.imgSelectLayout = Utils.findRequiredViewAsType(source, R.id.fl_imgs_select_layout, "field 'imgSelectLayout'", RelativeLayout.class);
        target.imageBoxView = Utils.findRequiredViewAsType(source, R.id.img_box_view, "field 'imageBoxView'", ImageBoxView.class);
        target.tvTypeNotice = Utils.findRequiredViewAsType(source, R.id.tv_type_notice, "field 'tvTypeNotice'", TextView.class);
        // Last binding. Once the constructor returns, every listed field on the target is
        // non-null.
        target.autoLinefeedLayout = Utils.findRequiredViewAsType(source, R.id.auto_linefeed_layout, "field 'autoLinefeedLayout'", AutoLinefeedLayout.class);
    }

    /**
     * Does nothing: no field is cleared and no listener removed. CallSuper requires any subclass
     * override to call this method.
     */
    @Override
    @CallSuper
    public void unbind() {
    }
}
