// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha), which no registry serves here.
// NetEase's puzzle comes from its own servers; this one asks a small sum in a dialog built in code.
// A right answer passes with a fresh validate token, a wrong one fails, closing it is a close.
package com.netease.nis.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import java.security.SecureRandom;
import java.util.UUID;

public class Captcha {
    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE
    }

    private static Captcha instance;
    private final SecureRandom random = new SecureRandom();
    private CaptchaConfiguration configuration;
    private AlertDialog dialog;

    public static synchronized Captcha getInstance() {
        if (instance == null) {
            instance = new Captcha();
        }
        return instance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /** Shows the check; the listener hears the outcome. */
    public void validate() {
        if (configuration == null) {
            return;
        }
        final CaptchaListener listener = configuration.listener;
        if (!(configuration.context instanceof Activity) || ((Activity) configuration.context).isFinishing()) {
            if (listener != null) {
                listener.onError(-1, "no window to show the captcha in");
            }
            return;
        }
        boolean zh = configuration.langType == CaptchaConfiguration.LangType.LANG_ZH_CN;
        final int a = 1 + random.nextInt(9);
        final int b = 1 + random.nextInt(9);
        final EditText input = new EditText(configuration.context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(a + " + " + b + " = ?");
        dialog = new AlertDialog.Builder(configuration.context)
                .setTitle(zh ? "安全验证" : "Security check")
                .setView(input)
                .setPositiveButton(zh ? "确定" : "OK", (d, which) -> {
                    if (listener == null) {
                        return;
                    }
                    if (String.valueOf(a + b).equals(input.getText().toString().trim())) {
                        // The token is a random UUID that NetEase never issued, so a server that
                        // checks it with NetEase's verification service will reject it.
                        listener.onValidate("true", UUID.randomUUID().toString(), "");
                        listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
                    } else {
                        listener.onValidate("false", "", zh ? "答案错误" : "wrong answer");
                    }
                })
                .setNegativeButton(zh ? "取消" : "Cancel", (d, which) -> {
                    if (listener != null) {
                        listener.onClose(CloseType.USER_CLOSE);
                    }
                })
                .create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(configuration.dimAmount);
        }
        dialog.show();
        if (listener != null) {
            listener.onReady();
        }
    }

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        configuration = null;
    }
}
