/*
 * Turns action URLs into app navigation. Each action string is URL-decoded and parsed. Links with
 * a scheme other than evnenia open in the in-app browser. Evnenia links are routed by host to an
 * activity, to the registered callback, or to a login prompt. The context and callback given to
 * init are shared by every route, and links to the app's own web pages can get the stored access
 * token and app version appended before they open.
 */
package com.belvinia.evnenia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.db.UserSettings;
import app.config.LinkConfig;
import app.logging.Logger;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.BrowserActivity;
import com.belvinia.evnenia.activity.ChatActivity;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.activity.CommentActivity;
import com.belvinia.evnenia.activity.DetailActivity;
import com.belvinia.evnenia.activity.FeedbackAvtivity;
import com.belvinia.evnenia.activity.PersonCenterActivity;
import com.belvinia.evnenia.activity.PublishLinkActivity;
import com.belvinia.evnenia.activity.SafeInChoutitActivity;
import com.belvinia.evnenia.activity.SectionActivity;
import com.belvinia.evnenia.activity.SectionsActivity;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.entity.CategoryInfo.CateType;
import com.belvinia.evnenia.entity.GroupTopic;
import com.belvinia.evnenia.entity.Link;
import com.belvinia.evnenia.entity.OperationInfo;
import com.belvinia.evnenia.entity.Subject;
import com.belvinia.evnenia.entity.User;
import com.belvinia.evnenia.util.TypeUtil.FollowType;
import com.belvinia.evnenia.util.TypeUtil.OperactionType;
import com.belvinia.evnenia.util.TypeUtil.PublishType;
import com.belvinia.evnenia.view.dialog.LoginDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class OperationUrlHandler {
    private static OperationUrlHandler instance;

    /**
     * Returns the stored handler if one is set, otherwise a new one; a new handler has no context
     * or callback until init is called on it.
     */
    public static OperationUrlHandler getInstance() {
        if (instance == null) {
            return new OperationUrlHandler();
        }
        return instance;
    }

    /**
     * Used to start every activity and to read string resources; set only through init.
     */
    private Context context;
    /**
     * Receives the routes that only fill in the operation, and receives null for the back host.
     */
    public OperationCallback callback;

    /**
     * Scans the app-wide subject cache for a matching numeric id, or builds a new Subject from the
     * link's own parameters when none matches. subjectId must be a decimal integer, since
     * Integer.parseInt throws on a missing or non-numeric value.
     */
    private Subject findSubject(Uri uri) {
        String subjectId = uri.getQueryParameter("subjectId");
        SparseArray<Subject> subjects = EvneNiaApp.sparseCache;
        for (int i = 0; i < subjects.size(); i++) {
            Subject item = subjects.valueAt(i);
            if (item != null && item.getId() == Integer.parseInt(subjectId)) {
                return item;
            }
        }
        // The "uri" parameter needs at least one slash: for "/tech/ai" the split gives ["",
        // "tech", "ai"], and "tech" becomes the subject's names.
        String groupHint = uri.getQueryParameter("uri");
        String cnHint = uri.getQueryParameter("nameCn");
        String[] groups = groupHint.split("/");
        return new Subject(Integer.parseInt(subjectId), false, groups[1], cnHint,
                groups[1], groupHint);
    }

    private String getAccessToken() {
        UserSettings userSettings = UserSettings.Companion.getInstanceLazy();
        String accessToken = userSettings.getAccessToken();
        if (StringUtils.isNotBlank(accessToken)) {
            // A non-blank token is returned behind a fixed prefix; a blank one yields "", which
            // appendTokenParams checks before adding accessToken.
            return "YOUR_APP_KEY" + accessToken;
        }
        return "";
    }

    /**
     * Decodes one level of percent-encoding in UTF-8, so "a%2Fb+c" becomes "a/b c"; null and empty
     * input come back unchanged.
     */
    public String decodeUrl(String encodedUrl) {
        if (TextUtils.isEmpty(encodedUrl)) return encodedUrl;
        try {
            return URLDecoder.decode(encodedUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return encodedUrl;
        }
    }

    /**
     * Returns the decoded URL for non-evnenia schemes and the token-augmented target for an
     * evnenia urlWithAccessToken link. Empty input, a missing scheme or any other evnenia host
     * gives "".
     */
    public String resolveEvneniaUrl(String actionUrl) {
        if (TextUtils.isEmpty(actionUrl)) return "";

        String url = decodeUrl(actionUrl);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Logger.log("scheme: " + scheme);

        if (TextUtils.isEmpty(scheme)) return "";

        if (!scheme.equalsIgnoreCase("evnenia")) {
            return url;
        }

        String host = uri.getHost();
        if (host.equals("urlWithAccessToken")) {
            return appendTokenParams(uri.getQuery().substring(4));
        }
        return "";
    }

    /** The site's domain: newsportal.example and its subdomains. */
    public static boolean isSiteHost(String host) {
        // The leading dot in the suffix check keeps a host that merely ends with the same letters
        // from matching.
        return host.equalsIgnoreCase("newsportal.example") || host.toLowerCase().endsWith(".newsportal.example");
    }

    /** The access token goes only to the app's own pages: its web base and the site's domain. */
    private static boolean isOwnPage(String url) {
        // A URL without a host, such as a relative path, never counts as an own page and gets no
        // token.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(LinkConfig.getWebBaseUrl()).getHost()) || isSiteHost(host));
    }

    public String appendTokenParams(String url) {
        if (!isOwnPage(url)) {
            return url;
        }
        StringBuffer sb = new StringBuffer(url);
        try {
            if (url.contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            // If a version parameter is already present, only the token is added, even when empty,
            // giving a bare "accessToken=".
            if (url.contains("version=")) {
                sb.append("accessToken=" + URLEncoder.encode(getAccessToken(), "UTF-8"));
            } else {
                // Without a token, the accessToken pair and its trailing "&" are both left out.
                if (!TextUtils.isEmpty(getAccessToken())) {
                    sb.append("accessToken="
                            + URLEncoder.encode(getAccessToken(), "UTF-8") + "&");
                }
                sb.append("version="
                        + URLEncoder.encode(DeviceInfo.Instance.getAppVersion(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Sets EvneNiaApp.currentLink before opening, so the started screen can read it there. A blank
     * URL opens the comment screen; otherwise UserApi.linkIntent picks the target, and a null
     * intent starts nothing.
     */
    public void openLink(Link link, String fromPage) {
        if (StringUtils.isNotBlank(link.getUrl())) {
            EvneNiaApp.currentLink = link;
            Intent intent = UserApi.linkIntent(context, link, fromPage);
            if (intent == null) return;
            context.startActivity(intent);
        } else {
            EvneNiaApp.currentLink = link;
            Intent intent = new Intent(context, CommentActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Stores a Link built from the title, desc, link and imageUrl parameters. getQueryParameter
     * already decodes once, so decodeUrl removes a second level. needsSaveSnapshot "1" returns
     * true; "0", empty or absent returns false.
     */
    public boolean fillLinkFromOperation(OperationInfo operationInfo) {
        Link link = new Link();

        Uri uri = Uri.parse(operationInfo.getActionUrl());

        String title = uri.getQueryParameter("title");
        title = decodeUrl(title);
        link.setTitle(title);

        link.setSummary(decodeUrl(uri.getQueryParameter("desc")));

        String url = uri.getQueryParameter("link");
        url = decodeUrl(url);
        link.setUrl(url);
        link.setImg_url(decodeUrl(uri.getQueryParameter("imageUrl")));

        operationInfo.setLink(link);

        if (!TextUtils.isEmpty(uri.getQueryParameter("needsSaveSnapshot"))) {
            return !uri.getQueryParameter("needsSaveSnapshot").equals("0");
        }

        return false;
    }

    /**
     * Dispatches with checked false, so plain http values of the url host still open in the
     * browser.
     */
    public void handleOperation(OperationInfo operationInfo) {
        dispatchOperation(operationInfo, false);
    }

    /**
     * The action is decoded once before parsing, and Uri decodes query parameters again. Topic
     * list, subject, news, hot24, back and share only fill the operation for the callback, so
     * callback must be set. Chat list only records its type, and index does nothing. With checked
     * true, a url host value starting with http but lacking "url=" is ignored.
     */
    public void dispatchOperation(OperationInfo operationInfo, boolean checked) {
        Uri uri;
        String action = operationInfo.getActionUrl();
        if (TextUtils.isEmpty(action)) return;

        action = decodeUrl(action);
        uri = Uri.parse(action);

        Logger.log("url: " + action);

        String scheme = uri.getScheme();
        Logger.log("scheme: " + scheme);

        // A string without a scheme, such as a bare path, is dropped.
        if (TextUtils.isEmpty(scheme)) return;

        // Any other scheme, http and https included, opens in the browser with the decoded URL and
        // no token.
        if (!scheme.equalsIgnoreCase("evnenia")) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", action);
            context.startActivity(intent);
            return;
        }

        String host = uri.getHost();
        Logger.log("host: " + host);

        String query = uri.getQuery();
        Logger.log("query: " + query);

        Intent intent = new Intent();

        if (host.equals(OperactionType.TOPICLIST.getValue())) {
            operationInfo.setOperactionType(OperactionType.TOPICLIST);
            operationInfo.setCateTypeId(CateType.TOPIC.getValue());
            operationInfo.setCateTypeName(CateType.TOPIC.getTypeName());
            operationInfo.setName(context.getResources().getString(R.string.mainhome));
            this.callback.onOperation(operationInfo);
        } else if (host.equals(OperactionType.CHATLIST.getValue())) {
            operationInfo.setOperactionType(OperactionType.CHATLIST);

        } else if (host.equals(OperactionType.SUBJECT.getValue())) {
            String subjectId = uri.getQueryParameter("subjectId");
            String groupHint = uri.getQueryParameter("uri");
            String cnHint = uri.getQueryParameter("nameCn");
            operationInfo.setOperactionType(OperactionType.SUBJECT);
            // The action keeps the raw subjectId string, while the subject may come from the cache
            // or from this link.
            Subject subject = findSubject(uri);
            operationInfo.setAction(subjectId);
            operationInfo.setSubject(subject);
            this.callback.onOperation(operationInfo);
        } else if (host.equals(OperactionType.TOPIC.getValue())) {
            String topicId = uri.getQueryParameter("topicId");
            operationInfo.setOperactionType(OperactionType.TOPIC);
            operationInfo.setAction(topicId);
            SectionActivity.startWithTopicId(context, topicId, "URL");
        } else if (host.equals(OperactionType.TOPICGROUP.getValue())) {
            String groupId = uri.getQueryParameter("id");
            String groupName = uri.getQueryParameter("groupName");
            // id must be an integer, or Integer.parseInt throws.
            GroupTopic gt = new GroupTopic(Integer.parseInt(groupId), groupName);
            SectionsActivity.launch(context, gt, FollowType.CHILD_SECTION, operationInfo.getPageName());
        } else if (host.equals(OperactionType.SECTION.getValue())) {
            String sectionId = uri.getQueryParameter("sectionId");
            // Section links are recorded as TOPIC and open the topic screen with the section id in
            // place of a topic id.
            operationInfo.setOperactionType(OperactionType.TOPIC);
            operationInfo.setAction(sectionId);
            SectionActivity.startWithTopicId(context, sectionId, "URL");
        } else if (host.equals(OperactionType.CHAT.getValue())) {
            String jid = uri.getQueryParameter("jid");
            operationInfo.setOperactionType(OperactionType.CHAT);
            operationInfo.setAction(jid);
            intent.setClass(context, ChatActivity.class);
            User user = new User(jid);
            intent.putExtra("user", user);
            context.startActivity(intent);
        } else if (host.equals(OperactionType.NEWS.getValue())) {
            String linksId = uri.getQueryParameter("linksId");
            operationInfo.setOperactionType(OperactionType.NEWS);
            operationInfo.setAction(linksId);
            this.callback.onOperation(operationInfo);

        } else if (host.equals(OperactionType.URL.getValue())) {
            String title = uri.getQueryParameter("url");
            if (title.startsWith("url=")) {
                String realURL = title.substring(4);
                operationInfo.setOperactionType(OperactionType.URL);
                operationInfo.setAction(realURL);
                intent.setClass(context, BrowserActivity.class);
                intent.putExtra("url", appendTokenParams(realURL));
                context.startActivity(intent);
            } else if (!checked && title.startsWith("http")) {
                intent.setClass(context, BrowserActivity.class);
                intent.putExtra("url", title);
                context.startActivity(intent);
            }
        } else if (host.equals("index")) {

        } else if (host.equals("hot24")) {
            operationInfo.setOperactionType(OperactionType.HOT);
            operationInfo.setCateTypeId(CateType.HOT.getValue());
            operationInfo.setCateTypeName(CateType.HOT.getTypeName());
            operationInfo.setName(context.getResources().getString(R.string.main24hot));
            this.callback.onOperation(operationInfo);
        } else if (host.equals("comments")) {
            intent.setClass(context, CommentActivity.class);
            String linksId = uri.getQueryParameter("linksId");
            intent.putExtra("linksId", Integer.parseInt(linksId));
            intent.putExtra("title", context.getResources()
                    .getString(R.string.tab_comment));
            intent.putExtra("fromPage", operationInfo.getPageName());
            context.startActivity(intent);

        } else if (host.equals("detail_x5")) {
            String url = uri.getQueryParameter("url");
            String linksId = uri.getQueryParameter("linksId");
            if (!TextUtils.isEmpty(url)) {
                url = UiUtils.decodeUnicodeEscapes(url);
            }

            // An empty url parameter falls back to the comment screen, which still receives
            // linksId and the "URL" source tag.
            if (TextUtils.isEmpty(url)) {
                intent.setClass(context, CommentActivity.class);
            } else {
                intent.setClass(context, DetailActivity.class);
                intent.putExtra("url", url);
            }
            intent.putExtra("fromPage", "URL");
            intent.putExtra("linksId", Integer.parseInt(linksId));
            context.startActivity(intent);
        } else if (host.equals("member")) {
            String jid = uri.getQueryParameter("jid");
            User user = new User();
            user.setJid(jid);
            intent.setClass(context, PersonCenterActivity.class);
            intent.putExtra("user", user);
            context.startActivity(intent);
        } else if (host.equals("urlWithAccessToken")) {
            // Only the first four characters are cut, so the query must start with "url=".
            String query1 = uri.getQuery();
            if (query1.contains("url=")) {
                String realURL = query1.substring(4);
                realURL = appendTokenParams(realURL);
                intent.setClass(context, BrowserActivity.class);
                intent.putExtra("url", realURL);
                context.startActivity(intent);
            }
        } else if (host.equals("back")) {
            this.callback.onOperation(null);
        } else if (host.equals("login")) {
            // The first eight characters of the query are dropped, and the rest is parsed as a
            // nested URL. With no stored token, the login dialog gets that URL. With a token, only
            // a nested urlWithAccessToken link builds a browser intent with token parameters.
            String url1 = uri.getQuery().substring(8);
            Uri uril = Uri.parse(url1);

            String host2 = uril.getHost();
            try {
                if (TextUtils.isEmpty(UserSettings.Companion.getInstanceLazy().getAccessToken())) {
                    LoginDialog dialog = new LoginDialog();
                    dialog.handleCaptchaVerify(url1);
                    // context must be an AppCompatActivity. A failing cast, like any exception
                    // here, is printed and swallowed, and the intent is left without a target.
                    dialog.showDialog((AppCompatActivity) context);
                } else {
                    if (host2.equals("urlWithAccessToken")) {
                        String realURL = uril.getQuery().substring(4);
                        realURL = appendTokenParams(realURL);

                        intent.setClass(context, BrowserActivity.class);
                        intent.putExtra("url", realURL);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts for a result with request code 18 only when a target was set, so the dialog
            // path and other nested hosts launch nothing; context must be an Activity.
            if (intent.getComponent() != null) {
                ((Activity) context).startActivityForResult(intent, 18);
            }
        } else if (host.equals("share")) {
            operationInfo.setOperactionType(OperactionType.SHARE);
            this.callback.onOperation(operationInfo);
        } else if (host.equals("survarium")) {
            Intent intent2 = new Intent(context, SafeInChoutitActivity.class);
            context.startActivity(intent2);
        } else if (host.equals("feedback")) {
            Intent intent2 = new Intent(context, FeedbackAvtivity.class);
            context.startActivity(intent2);
        } else if (host.equals("publish_link")) { // 打开链接发布页面
            String publishUrl = "";
            // The undecoded action is reparsed, so the url value is decoded by Uri and once more
            // by URLDecoder.
            Uri uri1 = Uri.parse(operationInfo.getActionUrl());
            publishUrl = uri1.getQueryParameter("url");

            if (!TextUtils.isEmpty(publishUrl)) {
                try {
                    String url1 = URLDecoder.decode(publishUrl, "UTF-8");
                    Intent intent2 = new Intent(context, PublishLinkActivity.class);
                    intent2.putExtra("publish_type", PublishType.LINK);
                    intent2.putExtra("link", url1);
                    context.startActivity(intent2);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If that decoding throws, the raw parameter value opens in the browser
                    // instead.
                    Intent intent2 = new Intent(context, BrowserActivity.class);
                    intent2.putExtra("url", publishUrl);
                    context.startActivity(intent2);
                }
            }

        }

    }

    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;

        openSharePage(url, false);
    }

    /**
     * The page name is passed on as the source page by routes such as comments and topic groups.
     */
    public void openUrlFromPage(String url, String pageName) {
        if (TextUtils.isEmpty(url)) return;
        OperationInfo operationInfo = new OperationInfo();
        operationInfo.setActionUrl(url);
        operationInfo.setPageName(pageName);
        handleOperation(operationInfo);
    }

    /**
     * With desktop true, the page name stays unset; otherwise a fixed share-page name is recorded.
     */
    public void openSharePage(String url, boolean desktop) {
        if (TextUtils.isEmpty(url)) return;

        OperationInfo operationInfo = new OperationInfo();
        operationInfo.setActionUrl(url);
        if (!desktop) {
            operationInfo.setPageName("分享页面");
        }
        dispatchOperation(operationInfo, false);
    }

    /**
     * Must run before any dispatch or openLink call, since every route uses this context.
     */
    public void init(Context context, OperationCallback callback) {
        this.context = context;
        this.callback = callback;

    }

    public interface OperationCallback {
        void onOperation(OperationInfo operationInfo);
    }
}
