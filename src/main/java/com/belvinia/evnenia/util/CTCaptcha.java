package com.belvinia.evnenia.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.JavascriptInterface;

import com.belvinia.evnenia.databinding.DialogCaptchaWebviewBinding;

import app.config.LinkConfig;

/**
 * The captcha check run before a code is sent: a dialog whose WebView shows the captcha page of
 * the web site (captcha.html). The page reports through the "captcha" JavaScript bridge: a passed
 * check gives a ticket and a random string, which the server checks with the code request.
 * Closing the dialog without a pass counts as cancelled.
 */
public class CTCaptcha extends Dialog {

    public interface CaptchaCallback {
        void onVerified(String ticket, String randStr);

        void onCancelled();
    }

    private final DialogCaptchaWebviewBinding binding;
    private CaptchaCallback callback;
    private boolean verified;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public CTCaptcha(Context context) {
        super(context);
        binding = DialogCaptchaWebviewBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.addJavascriptInterface(new Bridge(), "captcha");
        setOnDismissListener(dialog -> {
            if (!verified && callback != null) {
                callback.onCancelled();
            }
        });
    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        verified = false;
        binding.webView.loadUrl(LinkConfig.getWebBaseUrl() + "captcha.html?captchaId=" + LinkConfig.CAPTCHA_ID);
        super.show();
    }

    /** Called by the page's script, off the main thread: results are handed over to it. */
    private class Bridge {
        @JavascriptInterface
        public void onVerified(final String ticket, final String randStr) {
            binding.webView.post(() -> {
                verified = true;
                dismiss();
                if (callback != null) {
                    callback.onVerified(ticket, randStr);
                }
            });
        }

        @JavascriptInterface
        public void onClose() {
            binding.webView.post(CTCaptcha.this::dismiss);
        }
    }
}
