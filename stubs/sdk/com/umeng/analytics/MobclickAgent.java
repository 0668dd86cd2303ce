// Stand-in for Umeng analytics (com.umeng.umsdk:asms/analytics), which no registry serves here:
// keeps the page collection mode the app sets.
package com.umeng.analytics;

public class MobclickAgent {
    private static PageMode pageMode = PageMode.AUTO;

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
