/*
 * Runs the app's HTTP calls over the shared OkHttp builder from HttpClientProvider and turns each
 * outcome into a BaseResult. doGet, doPost, doPostXml and uploadFile call synchronously and check
 * connectivity first. They map exceptions and non-200 statuses to negative codes through
 * handleError and getErrorMessage, then parse a 200 body with parseJson or, for doPostXml,
 * parseXml. downloadFile and fetchBody hand back raw bytes instead. downloadFile, fetchBody and
 * uploadFile change timeouts on the shared builder, and those timeouts stay in force for every
 * later call that builds a client from it.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.activity.EvneNiaApp;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.logging.Logger;

public abstract class NetService {

    private static final String TAG = "NetService";

    /**
     * user-Agent设置 const
     */
    public static final String USER_AGENT = "newsapp/4.2.7/channel_exampleAppCommonProdEnvNewsapp ("
            + System.getProperty("http.agent") + ")";

    /**
     * 错误处理
     */
    private static void handleError(Exception e, int errCode, BaseResult result) {
        // The message prefers the localized text for errCode and falls back to the exception's
        // toString when getErrorMessage returns null, as it does for -65535.
        Logger.logException("NetService", e);
        // 状态 2 表示失败
        result.setStatus(2);
        result.setCode(errCode);
        String errMsg = getErrorMessage(errCode);
        if (!TextUtils.isEmpty(errMsg)) {
            result.setMessage(errMsg);
        } else {
            result.setMessage(e.toString());
        }
    }

    /**
     * Downloads url asynchronously into filePath/fileName, overwriting any existing file. The
     * listener is called from OkHttp's callback thread, not the main thread. The parent directory
     * must already exist, otherwise opening the output stream throws and onFailure is reported.
     */
    public static void downloadFile(Context context, String url, String filePath, String fileName, final DownloadListener listener) {
        File file = new File(filePath, fileName);

        OkHttpClient.Builder builder = HttpClientProvider.getInstance().getBuilder();
        // Connect 15 s and read 60 s here replace the provider's 10 s and 20 s defaults.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        Request request = new Request.Builder()
                .url(url)
                .build();

        builder.build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, e.toString());
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any status outside 2xx, including 404, reports onFailure before the file is
                // opened, so no file is created.
                if (!response.isSuccessful()) {
                    response.close();
                    listener.onFailure();
                    return;
                }
                //读取缓冲区
                byte[] buf = new byte[2048];
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    // contentLength is -1 when the server sends no length. In that case no
                    // progress is reported, but the copy still runs to the end and onComplete
                    // still fires.
                    long total = response.body().contentLength();
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        sum += len;
                        fos.write(buf, 0, len);
                        final long finalSum = sum;

                        //回调下载进度
                        if (total > 0) {
                            // Progress is the whole percent of bytes copied so far: 1024 of 4096
                            // bytes gives 1024*100/4096 = 25. Multiplying before dividing keeps
                            // small fractions from truncating to 0, and the long math avoids
                            // overflow on large files.
                            int progress = (int) (finalSum * 100 / total);
                            listener.onProgress(progress);
                        }
                    }
                    //结束
                    fos.flush();
                    // onComplete runs only after the whole stream was copied and flushed. A read
                    // or write error goes to onFailure instead, and both streams are closed in
                    // finally either way.
                    listener.onComplete();
                } catch (IOException e) {
                    Log.e(TAG, e.toString());
                    listener.onFailure();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });
    }


    /**
     * 发送get请求，返回响应体
     */
    public static ResponseBody fetchBody(Context context, String url) {
        // Synchronous GET that hands the open body to the caller, who must close it. A 200 returns
        // the body, a 404 throws ServerFileNotFoundException, and any other status throws
        // RuntimeException. If execute itself fails, the error is logged and null is returned.
        ResponseBody body = null;
        OkHttpClient.Builder builder = HttpClientProvider.getInstance().getBuilder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);

        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response;

        Call call = builder.build().newCall(request);

        try {
            response = call.execute();
            body = response.body();
        } catch (Exception e) {
            Logger.logException(TAG, e);
            return null;
        }

        int status = response.code();

        switch (status) {
            case HttpStatus.SC_OK:
                break;

            case HttpStatus.SC_NOT_FOUND:
                // The response is closed before throwing so its connection is released; only the
                // 200 path leaves the body open.
                response.close();
                throw new ServerFileNotFoundException("ServerNotFile");

            default:
                response.close();
                throw new RuntimeException("request url failed");
        }


        return body;
    }


    /**
     * HttpGet请求类
     */
    public static JsonResult doGet(Context context, String url, List params) {

        // Builds a GET with params as a query string. Without a network it returns at once with
        // status 2 and code -65534, and no request is sent.
        JsonResult result = new JsonResult();

        if (!NetUtils.isNetworkAvailable(context)) {
            // -65534 表示网络不可用
            result.setStatus(2);
            result.setCode(-65534);
            result.setMessage(context.getString(R.string.network_unavailable));
            return result;
        }

        // version and deviceId are appended to the caller's own list, so passing the same list to
        // a second call sends them twice.
        if (null != params) {
            DeviceInfo deviceInfo = DeviceInfo.Instance;
            params.add(new BasicNameValuePair("version", deviceInfo.getAppVersion()));
            params.add(new BasicNameValuePair("deviceId", deviceInfo.getOaid()));

            // After the two additions the list is never empty, so a non-null params always opens a
            // query with '?'. A null params leaves url untouched.
            if (params.size() > 0) {
                url += "?";
            }

            // i counts list positions, including pairs skipped below for a blank name or value, so
            // '&' is chosen by position rather than by pairs written. For example, [q=x,
            // version=1, deviceId=d] yields base?q=x&version=1&deviceId=d. Only values are
            // URL-encoded as UTF-8; names go in as given.
            int i = 0;
            for (Object param : params) {
                // Every element must be a NameValuePair, or the cast throws ClassCastException out
                // of doGet, since only the encoding exception is caught.
                NameValuePair pair = (NameValuePair) param;
                try {


                    String paramName = pair.getName();
                    String paramValue = pair.getValue();
                    if ((StringUtils.isNotBlank(paramName) && StringUtils.isNotBlank(paramValue))) {
                        if (i < params.size() - 1) {
                            url = url + paramName + "="
                                    + URLEncoder.encode(paramValue, "UTF-8") + "&";
                        } else {
                            url = url + paramName + "="
                                    + URLEncoder.encode(paramValue, "UTF-8");
                        }
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                i++;
            }
        }


        OkHttpClient.Builder builder = HttpClientProvider.getInstance().getBuilder();
        OkHttpClient client = builder.build();

        // 创建一个Request
        Request request = new Request.Builder()
                .url(url)
                .header("user-Agent", USER_AGENT)
                .build();

        Response response;

        Call call = client.newCall(request);

        try {
            response = call.execute();
        } catch (Exception e) {
            // Exceptions are mapped by type in this order. Any other type, such as a plain
            // IOException, keeps the generic -65535.
            int code = -65535; // 其他网络错误
            if (e instanceof ConnectTimeoutException) {
                code = -65533; // 连接超时
            } else if (e instanceof SocketTimeoutException) {
                code = -65532; // 读取超时
            } else if (e instanceof UnknownHostException) {
                code = -65529; // 未知主机
            }
            handleError(e, code, result);
            return result;
        }

        int status = response.code();

        // Only 200 counts as success, so other 2xx codes such as 204 also fail. 404 maps to
        // -65530, any status of 500 or above maps to -65531, and anything else keeps its HTTP
        // status as the code (403 stays 403). The message is the HTTP reason phrase.
        switch (status) {
            case HttpStatus.SC_OK:
                break;
            default:
                result.setStatus(2);
                if (status == HttpStatus.SC_NOT_FOUND) {
                    result.setCode(-65530); // 地址不存在
                } else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    result.setCode(-65531); // 服务器错误
                } else {
                    result.setCode(status);
                }

                result.setMessage(response.message());
                response.close();
                return result;
        }

        Logger.logTagged(TAG, "get_url=" + url);
        // parseJson consumes the body and sets status 1 or 2 from the JSON code field.
        parseJson(response, result);

        return result;
    }


    /**
     * HttpPost请求类
     */
    public static JsonResult doPost(Context context, String url, List params) {

        // Sends params as a URL-encoded form body. A missing network gives the same -65534 result
        // as doGet.
        JsonResult result = new JsonResult();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.setStatus(2);
            result.setCode(-65534);
            result.setMessage(context.getString(R.string.network_unavailable));
            return result;
        }

        FormBody.Builder paramBuilder = new FormBody.Builder();
        // version and deviceId are added to the caller's list only when the list is non-empty and
        // the url does not contain the device insert path. A null or empty list therefore posts an
        // empty form without them.
        if (params != null && params.size() > 0) {
            if (!url.contains("api/device/mi/insert.json")) {
                DeviceInfo deviceInfo = DeviceInfo.Instance;
                params.add(new BasicNameValuePair("version", deviceInfo.getAppVersion()));
                params.add(new BasicNameValuePair("deviceId", deviceInfo.getOaid()));
            }
        }
        // Unlike doGet, a null value is sent as an empty string, and only a blank name drops the
        // pair.
        for (Object param : params != null ? params : Collections.emptyList()) {
            NameValuePair pair = (NameValuePair) param;
            String paramName = pair.getName();
            String paramValue = pair.getValue();// 参数值

            if (StringUtils.isNotBlank(paramName)) {
                paramBuilder.add(paramName, paramValue != null ? paramValue : "");
            }
        }

        RequestBody body = paramBuilder.build();


        OkHttpClient.Builder builder = HttpClientProvider.getInstance().getBuilder();
        OkHttpClient client = builder.build();

        // 创建一个Request
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .header("user-Agent", USER_AGENT)
                .build();

        Response response;

        Call call = client.newCall(request);

        try {
            response = call.execute();
        } catch (Exception e) {
            // The exception and status mapping here and below matches doGet.
            int code = -65535;
            if (e instanceof ConnectTimeoutException) {
                code = -65533;
            } else if (e instanceof SocketTimeoutException) {
                code = -65532;
            } else if (e instanceof UnknownHostException) {
                code = -65529;
            }
            handleError(e, code, result);
            return result;
        }

        int status = response.code();


        switch (status) {
            case HttpStatus.SC_OK:
                break;
            default:
                result.setStatus(2);
                if (status == HttpStatus.SC_NOT_FOUND) {
                    result.setCode(-65530);
                } else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    result.setCode(-65531);
                } else {
                    result.setCode(status);
                }
                result.setMessage(response.message());
                response.close();
                return result;
        }


        parseJson(response, result);

        return result;
    }


    /**
     * HttpPost请求类 处理明细
     */
    public static XmlResult doPostXml(Context context, String url, List params) {

        // Posts a form like doPost but expects an XML reply. A 200 response is handed to parseXml,
        // which can return with the response stream still open.
        XmlResult result = new XmlResult();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.setStatus(2);
            result.setCode(-65534);
            result.setMessage(context.getString(R.string.network_unavailable));
            return result;
        }

        FormBody.Builder paramBuilder = new FormBody.Builder();

        // Device pairs go into the caller's list whenever it is non-empty; there is no url
        // exception as in doPost.
        if (params != null && params.size() > 0) {
            DeviceInfo deviceInfo = DeviceInfo.Instance;
            params.add(new BasicNameValuePair("version", deviceInfo.getAppVersion()));
            params.add(new BasicNameValuePair("deviceId", deviceInfo.getOaid()));
        }


        for (Object param : params != null ? params : Collections.emptyList()) {
            NameValuePair pair = (NameValuePair) param;
            String paramName = pair.getName();
            String paramValue = pair.getValue();// 参数值
            // Pairs with a blank name or a blank value are left out of the form.
            if ((StringUtils.isNotBlank(paramName) && StringUtils.isNotBlank(paramValue))) {

                paramBuilder.add(paramName, paramValue);
            }
        }

        RequestBody body = paramBuilder.build();

        OkHttpClient.Builder builder = HttpClientProvider.getInstance().getBuilder();
        // The request built from this client carries no user-Agent header, unlike doGet and
        // doPost.
        OkHttpClient client = builder.build();

        // 创建一个Request
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response;

        Call call = client.newCall(request);

        try {
            response = call.execute();
        } catch (Exception e) {
            int code = -65535;
            if (e instanceof ConnectTimeoutException) {
                code = -65533;
            } else if (e instanceof SocketTimeoutException) {
                code = -65532;
            } else if (e instanceof UnknownHostException) {
                code = -65529;
            }

            handleError(e, code, result);
            return result;
        }

        int status = response.code();

        switch (status) {
            case HttpStatus.SC_OK:
                break;
            default:
                result.setStatus(2);
                if (status == HttpStatus.SC_NOT_FOUND) {
                    result.setCode(-65530);
                } else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    result.setCode(-65531);
                } else {
                    result.setCode(status);
                }

                result.setMessage(response.message());
                response.close();
                return result;
        }


        // On a 200 code, parseXml returns without closing the response, leaving the stream to the
        // parser held in the result.
        parseXml(response, result);

        return result;
    }


    /**
     * 获取错误信息字符串
     */
    public static String getErrorMessage(int errCode) {
        // Each of -65534, -65533, -65532, -65530 and -65529 maps to a string resource. Any other
        // code, such as -65531, -65535 or a server-supplied code, yields null so callers fall back
        // to their own message. The lookup uses the application context, so no caller Context is
        // needed.
        int strId = 0;
        switch (errCode) {
            case -65534:
                strId = R.string.error_network_unavailable;
                break;
            case -65533:
                strId = R.string.error_server_unreachable;
                break;
            case -65532:
                strId = R.string.error_server_busy;
                break;
            case -65530:
                strId = R.string.error_request_timeout;
                break;
            case -65529:
                strId = R.string.error_unknown;
            default:
                break;
        }
        // A strId of 0 means no mapping was found, since Android resource ids are never 0.
        if (strId == 0) {
            return null;
        } else {
            return EvneNiaApp.getAppContext().getString(strId);
        }
    }

    /**
     * 解析json数据
     */
    private static JsonResult parseJson(Response response, JsonResult result) {
        try {
            // string() reads the whole body into memory and closes it, so the response needs no
            // separate close afterwards.
            String jsonStr = response.body().string();

            Logger.logMessage("jsonStr:   " + jsonStr);
            // A top-level array is wrapped so it parses as an object: "[1,2]" becomes
            // {array:[1,2]}, and callers read it under the key array. Android's JSONObject accepts
            // the unquoted key.
            if (jsonStr.startsWith("[") && jsonStr.endsWith("]")) {
                jsonStr = "{array:" + jsonStr + "}";
            }
            JSONObject json = new JSONObject(jsonStr);
            // A missing or null code, or a code of 99999, 200 or 1, counts as success and keeps
            // the whole object. optInt yields 0 for a non-numeric code, so such a code takes the
            // failure branch, where getInt throws and control lands in the JSONException handler.
            if (json.isNull("code") || json.optInt("code") == 99999 || json.optInt("code") == 200 || json.optInt("code") == 1) {
                // 状态 1 表示成功
                result.setStatus(1);
                result.setJson(json);
            } else {
                result.setStatus(2);
                result.setCode(json.getInt("code"));
                // The message comes from the first non-null of msg, message, info and description.
                // When none is present, the localized text for the code is used; if that is null
                // too, the message keeps its empty default.
                if (!json.isNull("msg")) {
                    result.setMessage(json.getString("msg"));
                    Logger.logTagged(TAG, "net-failInfo=" + json.getString("msg"));
                } else if (!json.isNull("message")) {
                    result.setMessage(json.getString("message"));
                    Logger.logTagged(TAG, "net-failInfo=" + json.getString("message"));
                } else if (!json.isNull("info")) {
                    result.setMessage(json.getString("info"));
                    Logger.logTagged(TAG, "net-failInfo=" + json.getString("info"));
                } else if (!json.isNull("description")) {
                    result.setMessage(json.getString("description"));
                    Logger.logTagged(TAG, "net-failDescription=" + json.getString("description"));
                } else {
                    String errMsg = getErrorMessage(json.getInt("code"));
                    if (!TextUtils.isEmpty(errMsg)) {
                        result.setMessage(errMsg);
                    }
                }
            }
        } catch (JSONException e) {
            // Unparseable text, or a failure code that is not an int, ends here with status 2,
            // code -65535 and the data-parse message.
            result.setMessage(EvneNiaApp.appContext.getResources().getString(R.string.error_data_parse));
            result.setStatus(2);
            result.setCode(-65535);
        } catch (Exception e) {
            // Other exceptions, such as an IOException while reading the body, go through
            // handleError with -65535.
            handleError(e, -65535, result);
        }
        return result;
    }

    /**
     * 解析xml数据
     */
    private static XmlResult parseXml(Response response, XmlResult result) {
        InputStream is = null;
        try {
            is = response.body().byteStream();
            XmlPullParser parser = XmlPullParserFactory.newInstance()
                    .newPullParser();
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();

            // A code of 200 returns at once with status 1 and the live parser, positioned just
            // past the code element. Any other code sets status 2 and scanning continues until a
            // message element sets the message, closes the response and returns. If neither
            // element appears, the status stays at its default 0. A message element seen before
            // any code also returns with status 0.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("code".equalsIgnoreCase(parser.getName())) {
                            // A non-numeric code throws NumberFormatException, which the catch
                            // below turns into status 2 with -65535.
                            int code = Integer.parseInt(parser.nextText());
                            if (code == 200) {
                                result.setStatus(1);
                                result.setParser(parser);
                                return result;
                            } else {
                                result.setStatus(2);
                                result.setCode(code);
                                Logger.logTagged(TAG, "net-failCode=" + code);
                            }
                        } else if ("message".equalsIgnoreCase(parser.getName())) {
                            String message = parser.nextText();
                            result.setMessage(message);
                            Logger.logTagged(TAG, "net-failInfo=" + message);
                            response.close();
                            return result;
                        }
                        break;
                }
                eventType = parser.next();
            }
            response.close();
        } catch (Exception e) {
            // The stream is closed here on error; on success the returned parser still reads
            // from it.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {
                    // 忽略关闭异常
                }
            }
            handleError(e, -65535, result);
        }
        return result;
    }

    /**
     * Posts params and an optional file as multipart form data, reporting upload progress through
     * ProgressRequestBody. Only onProgress is ever called, and a null listener simply gets none;
     * success or failure comes back in the returned JsonResult. params must not be null, because
     * it is iterated without a check.
     */
    public static JsonResult uploadFile(Context context, String url, List params, NameValuePair file, final DownloadListener listener) {

        JsonResult result = new JsonResult();

        if (!NetUtils.isNetworkAvailable(context)) {
            result.setStatus(2);
            result.setCode(-65534);
            result.setMessage(context.getString(R.string.network_unavailable));
            return result;
        }

        MultipartBody.Builder paramBuilder = new MultipartBody.Builder();


        // POST 方法
        String paramName;
        String paramValue;
        Iterator pasItr = params.iterator();
        while (pasItr.hasNext()) {
            NameValuePair nvp = (NameValuePair) pasItr.next();
            paramName = nvp.getName();
            paramValue = nvp.getValue();

            // Pairs with a blank name or value are dropped. Only version is then added, as its own
            // part, and the caller's list itself is left unchanged.
            if (StringUtils.isNotBlank(paramName) && StringUtils.isNotBlank(paramValue)) {

                paramBuilder.addFormDataPart(paramName, paramValue);
            }
        }
        paramBuilder.setType(MultipartBody.FORM);

        DeviceInfo deviceInfo = DeviceInfo.Instance;
        paramBuilder.addFormDataPart("version", deviceInfo.getAppVersion());

        // The file pair's name is the form field and its value is a local path. The part's file
        // name is the path's last segment, and the part is sent with no media type.
        if (null != file) {
            File f = new File(file.getValue());
            paramBuilder.addFormDataPart(file.getName(), f.getName(), RequestBody.create(null, f));
        }

        ProgressRequestBody progressRequestBody = new ProgressRequestBody(paramBuilder.build(), listener);

        Request request = new Request.Builder()
                .url(url)
                .post(progressRequestBody)
                .build();

        OkHttpClient.Builder builder = HttpClientProvider.getInstance().getBuilder();

        // Connect 15 s with write and read at 180 s gives large uploads time; these values remain
        // on the shared builder afterwards.
        builder.connectTimeout(15, TimeUnit.SECONDS);//设置连接超时时间
        builder.writeTimeout(180, TimeUnit.SECONDS);
        builder.readTimeout(180, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        Call call = client.newCall(request);

        Response response;

        try {
            response = call.execute();
        } catch (Exception e) {
            int code = -65535;
            if (e instanceof ConnectTimeoutException) {
                code = -65533;
            } else if (e instanceof SocketTimeoutException) {
                code = -65532;
            } else if (e instanceof UnknownHostException) {
                code = -65529;
            }
            handleError(e, code, result);
            return result;
        }

        int status = response.code();

        switch (status) {
            case HttpStatus.SC_OK:
                break;
            default:
                result.setStatus(2);
                if (status == HttpStatus.SC_NOT_FOUND) {
                    result.setCode(-65530);
                } else if (status >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                    result.setCode(-65531);
                } else {
                    result.setCode(status);
                }
                result.setMessage(response.message());
                response.close();
                return result;
        }

        Logger.logMessage("url:   " + url);

        parseJson(response, result);

        return result;
    }

}
