// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha), which no registry serves here:
// the settings a captcha is started with.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    public enum LangType {
        LANG_ZH_CN, LANG_EN
    }

    final Context context;
    /**
     * captchaId and debug are kept, but nothing here reads them; the NetEase SDK uses the id to
     * load the captcha set up under it.
     */
    final String captchaId;
    final CaptchaListener listener;
    final LangType langType;
    final boolean debug;
    final float dimAmount;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.captchaId = builder.captchaId;
        this.listener = builder.listener;
        this.langType = builder.langType;
        this.debug = builder.debug;
        this.dimAmount = builder.dimAmount;
    }

    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;
        private LangType langType = LangType.LANG_ZH_CN;
        private boolean debug;
        private float dimAmount = 0.5f;

        public Builder captchaId(String id) {
            this.captchaId = id;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder languageType(LangType type) {
            this.langType = type;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Where the dialog stands; the stand-in always centres it. */
        public Builder position(int left, int top, int width, int height) {
            return this;
        }

        public Builder backgroundDimAmount(float amount) {
            this.dimAmount = amount;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
