/*
 * Sends GET and form POST requests to the hosts that ClusterInfo lists for a ServiceURL's service
 * type, and Gson-parses the first 2xx body into the caller's type. get and post hand off to
 * cycleHttpGet or cycleHttpPost. Those fetch a shuffled host list through getHosts, build each
 * host's URL with ServiceURL.generateUrl, and call httpGet or httpPost until one returns a body.
 * When the first pass fails, they reload the host lists through Master.initServer and make one
 * more pass. Each call tags its request with a fresh rid, which is also kept in a static queue of
 * recent rids shared by every instance.
 */
package com.belvinia.im.base;

import java.util.UUID;
import com.google.gson.Gson;
import com.belvinia.im.config.CommonProperties;
import com.belvinia.im.config.ServiceURL;
import com.belvinia.im.log.LogUtils;
import com.belvinia.im.log.LogUtils.LogFun;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base for service clients. It looks up the hosts for a ServiceURL's service type in ClusterInfo,
 * tries them in turn, and Gson-parses the first 2xx body it gets back. All instances share one
 * static OkHttpClient.
 */
public class BasicClient {
    protected static final String                 TAG                      = "com.belvinia.client.BasicClient";
    protected static final Gson                   gson                     = new Gson();
    /**
     * One client serves every instance, so settings made on it, such as the connect timeout below,
     * apply to all requests from any BasicClient or subclass.
     */
    protected static final OkHttpClient           CLIENT                   = new OkHttpClient();
    protected static final MediaType              MEDIA_TYPE_FORM          = MediaType
                                                                               .parse("application/x-www-form-urlencoded");

    /**
     * Cap on the rid queue; addQueue drops the oldest rids beyond this count.
     */
    private static final int                      CONCURRENT_LINKED_QUEUE_MAX_LEN = 20;
    protected static ConcurrentLinkedQueue        concurrentLinkedQueue           = new ConcurrentLinkedQueue<String>();
    protected static final Map<String, String>    PROS                     = CommonProperties.getInstance().getConfigs();

    public BasicClient(){
        if(CLIENT!=null) {
            // Runs on each construction, so every new instance sets the shared client's connect
            // timeout to 15 seconds again.
            CLIENT.setConnectTimeout(15, TimeUnit.SECONDS);
            System.out.println("BasicClient setConnectTimeout 15s");
        }
    }

    /**
     * Keeps the 20 most recent rids. With 20 queued, offering a 21st makes the size 21 and the
     * loop polls once, removing the oldest. Other threads may offer at the same time, so the loop
     * rechecks the size rather than polling a fixed number of times.
     */
    private void addQueue(String rid) {
        concurrentLinkedQueue.offer(rid);
        while(concurrentLinkedQueue.size() > CONCURRENT_LINKED_QUEUE_MAX_LEN){
            concurrentLinkedQueue.poll();
        }
    }

    private <T> T cycleHttpGet(ServiceURL urlConfig, Type respType, Object... requestParams)
            throws IOException {
        // One rid per call, so every host and every retry of this request carries the same rid.
        String rid = generateUUID();
        String append_msg = "rid=" + rid + "&api_version=" + "1.0.0";
        addQueue(rid);
        int serviceType = urlConfig.getServiceType();
        List<RunningServer> hosts = getHosts(serviceType);

        int i = 1;
        // Two passes, i = 1 and i = 2. A null or empty host list skips straight to the reload step
        // on the first pass.
        for (; i < 3; i++) {
            if (hosts == null || hosts.size() <= 0) {

            } else {
                for (RunningServer host : hosts) {
                    String fullFormatUrl =urlConfig.generateUrl(host.getHost(), host.getPort().toString(),requestParams);

                    String appendFormat = "";
                    if(fullFormatUrl.indexOf("?") >= 0) {
                        appendFormat = "&" + append_msg;
                    } else {
                        appendFormat = "?" + append_msg;
                    }

                    fullFormatUrl = fullFormatUrl + appendFormat;
                    LogUtils.writeLog(TAG, "cycleHttpGet:fullFormatUrl=" + fullFormatUrl);
                    String body = null;
                    try {
                        long ms = System.currentTimeMillis();
                        body = httpGet(fullFormatUrl);
                        ms = System.currentTimeMillis() - ms;
                        System.out.println("ok-http end ms="+ms);
                    } catch (IOException e) {
                        LogUtils.writeLog(TAG, "cycleHttpGet", e);
                    }

                    if (body != null) {
                        // The first non-null body ends the call. A parse failure here is not
                        // caught by this loop, so no other host is tried.
                        return parseT(body, respType);
                    }
                }
            }
            // Runs only after the first pass. It reloads the hosts and, if none come back, throws
            // at once instead of making the second pass. After the second pass nothing is reloaded
            // and the loop falls through to the final exception.
            if (i == 1) {
                // 刷新服务列表
                reloadClusterInfo();
                hosts = getHosts(serviceType);
                if (hosts == null || hosts.size() == 0) {
                    LogUtils.writeLog(TAG, hosts + " is null", LogFun.INFO);
                    throw new IOException("host init error");
                }
            }
        }
        throw new IOException("ok-http request error");
    }

    private <T> T cycleHttpPost(ServiceURL urlConfig, FormEncodingBuilder builder,
            Type respType, Object... requestParams) throws IOException {
        String rid = generateUUID();
        // rid and api_version go into the form body rather than the URL. They are added once, so
        // every attempt posts the same fields.
        builder.add("rid", rid);
        builder.add("api_version", "1.0.0");
        addQueue(rid);
        int serviceType = urlConfig.getServiceType();
        List<RunningServer> hosts = getHosts(serviceType);

        LogUtils.writeLog(TAG, "ok-http cycleHttpPost start urlConfig="+urlConfig.getUrl());

        int i = 1;
        for (; i < 3; i++) {
            if (hosts == null || hosts.size() <= 0) {

            } else {
                int count = 0;
                for (RunningServer host : hosts) {
                    String body = null;
                    String fullFormatUrl = urlConfig.generateUrl(host.getHost(), host.getPort()
                            .toString(), requestParams);
                    LogUtils.writeLog(TAG, "ok-http httpPost "  + "i次数=" +i + " hosts次数" + (count++) + " fullFormatUrl=" + fullFormatUrl);
                    try {
                        long ms = System.currentTimeMillis();
                        // httpPost builds a fresh RequestBody from the same builder on each
                        // attempt.
                        body = httpPost(fullFormatUrl, builder);
                        ms = System.currentTimeMillis() - ms;
                        System.out.println("ok-http end ms="+ms);
                    } catch (IOException e) {
                        LogUtils.writeLog(TAG, "ok-http httpPost =", e);
                    }

                    if (body != null) {
                        return parseT(body, respType);
                    }
                }
            }
            // Same reload rule as cycleHttpGet: refresh once after the first pass, and fail at
            // once if there are still no hosts.
            if (i == 1) {
                // 刷新服务列表
                reloadClusterInfo();
                hosts = getHosts(serviceType);
                if (hosts == null || hosts.size() == 0) {
                    LogUtils.writeLog(TAG, hosts + " is null", LogFun.INFO);
                    LogUtils.writeLog(TAG, "ok-http cycleHttpPost end urlConfig="+urlConfig.getUrl());
                    throw new IOException("host init error");
                }
            }
        }
        LogUtils.writeLog(TAG, "ok-http cycleHttpPost end urlConfig="+urlConfig.getUrl());
        throw new IOException("ok-http request error");
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    protected <T> T get(ServiceURL urlConfig, Type respType, Object... requestParams)
            throws IOException {
        // Only an explicit null array reaches this check; a call with no params passes an empty
        // array.
        if (requestParams == null) {
            throw new InvalidParameterException();
        }

        return cycleHttpGet(urlConfig, respType, requestParams);
    }

    /**
     * Maps numeric service types to ClusterInfo lists. Type 5, or any unlisted value, gives an
     * empty list, so the cycle methods reload once and then throw "host init error".
     */
    protected List<RunningServer> getHosts(int serviceType) {
        List<RunningServer> hosts = null;
        ClusterInfo  clusterInfo = ClusterInfo.getInstance();
        switch (serviceType) {
            case 0:
                hosts = clusterInfo.getUserHosts();
                break;
            case 1:
                hosts = clusterInfo.getMessageHosts();
                break;
            case 2:
                hosts = clusterInfo.getMessage_shortHosts();
                break;
            case 3:
                hosts = clusterInfo.getPayHosts();
                break;
            case 4:
                hosts = clusterInfo.getIos_pushHosts();
                break;
            case 6:
                hosts = clusterInfo.getRecommendHosts();
                break;
            case 7:
                hosts = clusterInfo.getEvnenia_dataHosts();
                break;

            default:
                hosts = new ArrayList<RunningServer>(0);
                break;
        }
        return hosts;
    }

    /**
     * Returns the body for a 2xx status. A non-2xx reply throws an IOException, so the host loop
     * moves on to the next host.
     */
    private static String successBody(Response response, String url) throws IOException {
        // Closing the body before throwing hands the connection back to the shared client.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("ok-http status " + response.code() + " url=" + url);
        }
        return response.body().string();
    }

    public String httpGet(String url) throws IOException {

        Request request = new Request.Builder().url(url).get().build();
        // Blocking call on the shared client. Connection errors propagate as IOException, just as
        // non-2xx statuses do through successBody.
        Response response = CLIENT.newCall(request).execute();
        return successBody(response, url);
    }

    public String httpPost(String url, FormEncodingBuilder builder) throws IOException {

        LogUtils.writeLog(TAG, "url = " + url);
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Response response = CLIENT.newCall(request).execute();
        return successBody(response, url);
    }

    /**
     * 通用解析
     */
    @SuppressWarnings("unchecked")
    public <T> T parseT(String result, Type type) {
        // On malformed JSON, Gson throws its unchecked JsonSyntaxException. That is not an
        // IOException, so it escapes the host loops in the cycle methods.
        LogUtils.writeLog(TAG, "result = " + result);
        return gson.fromJson(result, type);
    }

    protected <T> T post(ServiceURL urlConfig, FormEncodingBuilder builder, Type respType)
            throws IOException {

        // With no path params, the varargs become an empty array for generateUrl.
        return cycleHttpPost(urlConfig, builder, respType);
    }

    protected <T> T post(ServiceURL urlConfig, FormEncodingBuilder builder, Type respType,
            Object... requestParams) throws IOException {

        return cycleHttpPost(urlConfig, builder, respType, requestParams);
    }

    protected void reloadClusterInfo() {
        // Master.initServer is synchronized, so concurrent reloads from several clients run one at
        // a time.
        Master.initServer();
    }
}
