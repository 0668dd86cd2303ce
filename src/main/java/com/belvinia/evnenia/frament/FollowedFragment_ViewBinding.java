/*
 * Connects FollowedFragment to its layout with ButterKnife helpers. The constructor looks up four
 * required views by id and stores them in the target's fields. It also attaches debounced click
 * listeners that call the target's login and goFollow methods. unbind releases the target and sets
 * those fields to null.
 */
package com.belvinia.evnenia.frament;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public class FollowedFragment_ViewBinding implements Unbinder {
    private FollowedFragment target;

    @UiThread
    public FollowedFragment_ViewBinding(final FollowedFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the id is missing or the view has a different type,
        // and the quoted text names the field in that error.
        target.unLoginLayout = Utils.findRequiredViewAsType(source, R.id.un_login_layout, "field 'unLoginLayout'", LinearLayout.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View v) {
                target.login();
            }
        });
        view = Utils.findRequiredView(source, R.id.title_last, "method 'goFollow'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void a(View v) {
                target.goFollow();
            }
        });
    }

    @Override
    public void unbind() {
        FollowedFragment target = this.target;
        // A second call to unbind finds target already null and returns. Only the four view fields
        // are cleared; the click listeners stay on their views.
        if (target == null) return;
        this.target = null;
        target.unLoginLayout = null;
        target.emptyLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
