// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha), which no registry serves here:
// the callbacks of one captcha check.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    /** result is "true" when passed; validate is the token to send to the server, empty when not passed. */
    void onValidate(String result, String validate, String message);

    void onError(int code, String message);

    void onClose(Captcha.CloseType closeType);
}
