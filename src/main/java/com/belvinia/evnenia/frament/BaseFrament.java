/*
 * Gives screen fragments a shared base: a loading dialog built once the host activity exists,
 * followed by the initData hook, and a lazy first load. ensureLoaded calls loadData only once, and
 * loadData posts a DelayedLoad that polls every 100 ms until the view has been laid out, then
 * calls the onFirstVisible hook. refresh, onUserVisible and the empty lifecycle overrides are
 * hooks or pass-throughs for subclasses.
 */
package com.belvinia.evnenia.frament;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.evnenia.activity.BaseActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.view.dialog.LoadingDialog;
import com.belvinia.evnenia.view.footer.FragmentCallback;

public class BaseFrament extends Fragment {

    /**
     * Null until onActivityCreated, which is why dismissDialog checks for null before cancelling.
     */
    protected LoadingDialog loadingDialog;

    /** The host screen's "loading more" footer for this page's list. */
    protected FragmentCallback footerView;

    public void setCallback(FragmentCallback footerView) {
        this.footerView = footerView;
    }

    /**
     * Resolves through the application context, so it does not need the fragment to be attached.
     */
    public String getText(int resId, Object... formatArgs) {
        return EvneNiaApp.getAppContext().getString(resId, formatArgs);
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    protected void initData(Bundle savedInstanceState) {}

    protected boolean checkPermission(int requestCode) {
        Context context = this.getActivity();
        if (context == null) {
            return false;
        }

        // The host must be a BaseActivity, or this cast throws ClassCastException. A detached
        // fragment has already returned false above.
        BaseActivity activity = (BaseActivity) context;
        return activity.handleSpecialCode(activity, requestCode);
    }

    public void onUserVisible() {

    }

    /**
     * Nothing in this class sets this back to true, so ensureLoaded triggers a load at most once
     * per instance.
     */
    private boolean firstVisible = true;

    protected void onFirstVisible() {
    }

    /** Reloads the page's data (refreshData). */
    public void refresh() {
        refreshData();
    }

    protected void refreshData() {
    }

    public void ensureLoaded() {
        if (firstVisible) {
            loadData();
            firstVisible = false;
        }
    }

    /**
     * The argument is passed on as the DelayedLoad attempt number, while every post waits 100 ms
     * on a new Handler bound to the calling thread's Looper.
     */
    private void delayLoadData(int delay) {
        Handler handler = new Handler();
        Runnable delayedLoad = new DelayedLoad(this, delay);
        handler.postDelayed(delayedLoad, 100);
    }

    public void loadData() {
        delayLoadData(0);
    }

    /**
     * Calls onFirstVisible once the view is laid out (its bottom above 0); otherwise checks again,
     * at most 5 more times.
     */
    static class DelayedLoad implements Runnable {
        private final BaseFrament fragment;
        private final int attempt;

        DelayedLoad(BaseFrament fragment, int attempt) {
            this.fragment = fragment;
            this.attempt = attempt;
        }

        @Override
        public void run() {
            View view = fragment.getView();
            if (view != null && view.getBottom() > 0) {
                fragment.onFirstVisible();
            } else if (attempt < 5) {
                // Attempts run from 0 to 5, so there are up to six checks about 100 ms apart. If
                // attempt 5 still finds no view or a bottom of 0, onFirstVisible is not called.
                fragment.delayLoadData(attempt + 1);
            }
        }
    }

    /**
     * Set once onActivityCreated has run, and nothing in this class clears it.
     */
    boolean created;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        // The dialog is built before initData so subclasses can show or cancel it from there.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(true);
        // The back key may cancel the dialog, but a touch outside it may not.
        loadingDialog.setCanceledOnTouchOutside(false);
        initData(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
