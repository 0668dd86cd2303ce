package com.belvinia.evnenia.http;

import app.network.HttpClientProvider;
import app.network.NetService;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

/**
 * Plain HTTP downloads for the offline cache.
 */
public class HttpHelper {

    /**
     * GETs url and gives its body as an entity to read (and consume); null when the request fails
     * or the answer is not HTTP 200.
     */
    public static HttpEntity getEntity(String url) {
        try {
            Request request = new Request.Builder().url(url).header("user-Agent", NetService.USER_AGENT).build();
            Response response = HttpClientProvider.getInstance().getBuilder().build().newCall(request).execute();
            ResponseBody body = response.body();
            if (response.code() != 200 || body == null) {
                response.close();
                return null;
            }
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(body.byteStream());
            entity.setContentLength(body.contentLength());
            return entity;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
