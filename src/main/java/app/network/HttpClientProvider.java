/*
 * Holds one lazily created OkHttp builder that every request in NetService builds its client from.
 * getInstance creates it under the class lock on first use. getBuilder returns the same mutable
 * builder every time, so timeout changes made by any caller carry into all later builds.
 */
package app.network;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import app.logging.Logger;

public class HttpClientProvider {
    private static HttpClientProvider instance;

    private OkHttpClient.Builder builder = null;

    private HttpClientProvider() {
        builder = new OkHttpClient.Builder();

        //定义系统设置。通过builder来设置连接策略，有其他的策略需求也可继续在后边添加
        builder.connectTimeout(10, TimeUnit.SECONDS);//设置连接超时时间
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(20, TimeUnit.SECONDS);

        //设置失败重试为true
        builder.retryOnConnectionFailure(true);
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        //禁用代理
        try {
            // NO_PROXY makes connections go direct, ignoring any system proxy setting.
            builder.proxy(Proxy.NO_PROXY);
        } catch (Exception e) {
            Logger.logException("CustomOkHttpClient", e);
        }

        // Only HTTP/1.1 is listed, so the built clients never negotiate HTTP/2.
        List<Protocol> protocols = new ArrayList<>();
        protocols.add(Protocol.HTTP_1_1);
        builder.protocols(protocols);
    }

    /**
     * 获取唯一实例
     *
     * @return HttpClientProvider实例
     */
    public synchronized static HttpClientProvider getInstance() {
        if (instance == null) {
            instance = new HttpClientProvider();
        }
        return instance;
    }

    public OkHttpClient.Builder getBuilder() {
        return builder;
    }
}
