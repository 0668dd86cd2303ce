/*
 * Binds the SectionsFragment's layout to its fields: four views are looked up by id and stored on
 * the fragment, and two buttons get click listeners that call back into it. The bound views and
 * listeners stay attached until unbind() clears them. unbind() may run only once per binding.
 */
package com.belvinia.evnenia.frament;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.view.CTSwipeRefreshLayout;

public class SectionsFragment_ViewBinding implements Unbinder {
    private SectionsFragment target;

    /**
     * Kept so unbind() can detach this button's click listener; view2131296936 has the same role
     * for the tv_go_follow view.
     */
    private View view2131296347;
    private View view2131296936;

    @UiThread
    public SectionsFragment_ViewBinding(final SectionsFragment target, View source) {
        this.target = target;

        // A missing id or a view of the wrong class makes the lookup throw an exception that names
        // the field, so the fragment's layout must contain all six ids used here.
        target.unLoginLayout = Utils.findRequiredViewAsType(source, R.id.unLoginLayout, "field 'unLoginLayout'", LinearLayout.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.emptyLayout, "field 'emptyLayout'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", CTSwipeRefreshLayout.class);
        view2131296347 = Utils.findRequiredView(source, R.id.btnLogin, "method 'login'");
        view2131296347.setOnClickListener(new LoginClickListener(this, target));
        view2131296936 = Utils.findRequiredView(source, R.id.tv_go_follow, "method 'goFollow'");
        view2131296936.setOnClickListener(new GoFollowClickListener(this, target));
    }

    @Override
    @CallSuper
    public void unbind() {
        SectionsFragment target = this.target;
        // The target is nulled on the first call, so a second unbind() fails here instead of
        // silently clearing views twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.unLoginLayout = null;
        target.emptyLayout = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;

        view2131296347.setOnClickListener(null);
        view2131296347 = null;
        view2131296936.setOnClickListener(null);
        view2131296936 = null;
    }
}
