/*
 * Shows an HTML page, held in the static articleHtml field, inside a web view under a title bar
 * whose left image closes the screen. onCreate inflates the layout and finds the views. It closes
 * at once when no HTML is set; otherwise it runs two script assets through javascript: URLs and
 * then loads the HTML as UTF-8 data. Pause and resume are reported to the analytics helper.
 */
package com.belvinia.evnenia.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.view.EvneniaWebView;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.HtmlTemplateLoader;

public class ReadModeDetailActivity extends BaseActivity {
    private TitleView titleView;
    private EvneniaWebView webView;
    private ViewGroup rootLayout2;
    /**
     * Static, so a caller sets it before starting this activity; a null or empty value makes
     * onCreate finish without loading anything.
     */
    public static String articleHtml;

    private void initViews(){
        rootLayout2 = (ViewGroup) findViewById(R.id.rootLayout2);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.getLeftImg().setOnClickListener(view -> {finish();});
        configureWebView();
    }

    private void configureWebView() {
        // A failed lookup or cast, or a NoSuchMethodError, is only printed, so view setup goes on
        // past this point.
        try {
            webView = (EvneniaWebView) findViewById(R.id.evnenia_webview);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.readmode_detail);
        initViews();
        // Checked after initViews, so the layout is inflated even when the screen closes right
        // away; the return keeps the asset reads and web view loads from running.
        if(TextUtils.isEmpty(articleHtml)){
            finish();
            return;
        }
        // Both scripts are read from assets and handed to the web view as javascript: URLs, in
        // this order, before loadData.
        String lib = HtmlTemplateLoader.getInstance().readAsset("html/safari-reader.js");
        webView.loadUrl("javascript:" + lib);
        String js = HtmlTemplateLoader.getInstance().readAsset("html/safari-reader-check.js");
        webView.loadUrl("javascript:" + js);
        webView.loadData(articleHtml, "text/html; charset=UTF-8", null);
    }    

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }    

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }
}
