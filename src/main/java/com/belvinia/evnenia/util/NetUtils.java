package com.belvinia.evnenia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belvinia.evnenia.activity.EvneNiaApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device's connection (whether there is one, Wi-Fi or mobile and of which generation) and the
 * probes of the network test screen: an HTTP GET, DNS lookups of its hosts and ping.
 */
public abstract class NetUtils {

    /** Hosts the network test looks up, by the number its result line starts with. */
    private static final String[] PROBE_HOSTS = {
            null, null, null, "svc.newsportal.example", "media.newsmirror.example", "www.baidu.com"
    };

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Images are not loaded while the device has no connection.
     */
    public static boolean isImageLoadingDisabled() {
        return !isNetworkAvailable(EvneNiaApp.getAppContext());
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" for another mobile network, or "NONE".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return info.getTypeName();
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    public static String getNetworkTypeName(Context context) {
        return getNetworkType(context);
    }

    /**
     * The body of a GET of the URL read in the charset, or null on any failure or non-200 reply.
     * Blocks; call it off the main thread.
     */
    public static String httpGet(String url, String charset) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString(charset);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * This device's own IPv4 address on its network.
     */
    public static String localIp(Context context) {
        return DeviceInfo.Instance.getLocalIp();
    }

    /**
     * The address in a reply such as {"cip": "1.2.3.4", …}; "" when there is none.
     */
    public static String parseIp(String json) {
        Matcher m = Pattern.compile("\"cip\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
        if (m.find()) {
            return m.group(1);
        }
        m = Pattern.compile("(\\d{1,3}(\\.\\d{1,3}){3})").matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : "";
    }

    /**
     * Looks up the probe host of the given number: "n-" followed by its addresses, or by the
     * failure. Blocks; call it off the main thread.
     */
    public static String probeHost(int n) {
        String host = n >= 0 && n < PROBE_HOSTS.length ? PROBE_HOSTS[n] : null;
        if (host == null) {
            return n + "-unknown host";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(app.config.LinkConfig.getProbeHost(host))) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(address.getHostAddress());
            }
            return n + "-" + sb;
        } catch (Exception e) {
            return n + "-" + e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    /**
     * Pings the host four times and returns ping's report: all of it with fullOutput, else only
     * its statistics lines. Blocks; call it off the main thread.
     */
    public static String ping(String host, boolean fullOutput) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "4", "-w", "10", host});
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                boolean statistics = false;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("statistics")) {
                        statistics = true;
                    }
                    if (fullOutput || statistics) {
                        sb.append(line).append("<br/>");
                    }
                }
            }
            process.waitFor();
            return sb.length() > 0 ? sb.toString() : "ping " + host + " failed";
        } catch (Exception e) {
            return "ping " + host + " failed: " + e.getMessage();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
