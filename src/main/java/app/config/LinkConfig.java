package app.config;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Static endpoints and identifiers. The fields are public and not final, so any code can reassign
 * them at runtime.
 */
public abstract class LinkConfig {

    public static String APP_ID_ALPHA = "YOUR_APP_ID_ALPHA";

    public static String APP_ID_BETA = "YOUR_APP_ID_BETA";

    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";

    public static String CAPTCHA_ID = "YOUR_CAPTCHA_ID";
    public static String APP_KEY = "YOUR_APP_KEY";

    public static String NEWS_CHANNEL_NAME = "newsapp_news_online";

    public static String PRIVACY_URL = "https://www.newsapp.example/privacy.html";

    public static String SERVICE_URL = "https://www.newsapp.example/service.html";

    public static String REPORT_SITE_URL = "https://www.12377.cn/";


    /** Setting (system property) that points the API, web pages and IM master at one server, e.g. http://127.0.0.1:8080/. */
    public static final String SERVER_SETTING = "evnenia.server";

    /** An outside URL the network test checks; under the setting, the same host and path on the setting's server. */
    public static String getProbeUrl(String url) {
        String server = System.getProperty(SERVER_SETTING);
        return server == null ? url : server + "probe/" + url.replaceFirst("^https?://", "");
    }

    /** An outside host the network test looks up or pings; under the setting, the setting's host. */
    public static String getProbeHost(String host) {
        String server = System.getProperty(SERVER_SETTING);
        return server == null ? host : java.net.URI.create(server).getHost();
    }

    /** The push server; under the setting, the setting's host on the port after the setting's own. */
    public static java.net.InetSocketAddress getPushAddress(String host, int port) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null) {
            return new java.net.InetSocketAddress(host, port);
        }
        java.net.URI uri = java.net.URI.create(server);
        return new java.net.InetSocketAddress(uri.getHost(), uri.getPort() + 1);
    }

    public static String getInviteUrl(String code) {
        return getWebBaseUrl() + "invite?code=" + code;
    }

    /**
     * @return String
     */
    public static String getWebBaseUrl() {
        // The base ends with "/", so path segments are appended without a separator.
        return System.getProperty(SERVER_SETTING, "https://www.newsapp.example/");
    }

    /**
     * @return String
     */
    public static String getApiBaseUrl() {
        return System.getProperty(SERVER_SETTING, "https://api.newsapp.example/");
    }

    public static String getCommentShareUrl(@NonNull Context context, int commentId) {
        return getWebBaseUrl() + "comments/share?commentId=" + commentId;
    }

    public static String getTopicShareUrl(@NonNull Context context, String topicId) {
        return getWebBaseUrl() + "topic/share?topicId=" + topicId;
    }

    /**
     * 链接分享链接
     *
     * @param linkId 链接Id
     * @return {@link String} 链接
     */
    public static String getLinkShareUrl(@NonNull Context context, int linkId) {
        String baseUrl = getWebBaseUrl();
        return baseUrl + "link/shareLink.do" + "?link_id=" + linkId;
    }

    /**
     * 获取channelName
     *
     * @return {@link String}
     */
    public static String getNewsChannelName() {
        return NEWS_CHANNEL_NAME;
    }

}
