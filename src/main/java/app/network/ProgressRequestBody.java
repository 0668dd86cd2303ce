package app.network;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps another request body and reports upload progress to the listener as bytes pass through the
 * sink. Content type and length are delegated unchanged.
 */
public class ProgressRequestBody extends RequestBody {

    //实际的待包装请求体
    private final RequestBody body;
    //进度回调接口
    private final DownloadListener listener;
    //包装完成的BufferedSink
    private BufferedSink bufferedSink;

    /**
     * 构造函数，赋值
     *
     * @param requestBody 待包装的请求体
     * @param listener    回调接口
     */
    public ProgressRequestBody(RequestBody requestBody, DownloadListener listener) {
        this.body = requestBody;
        this.listener = listener;
    }

    /**
     * 重写调用实际的请求体的contentType
     *
     * @return MediaType
     */
    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    /**
     * 重写调用实际的请求体的contentLength
     *
     * @return contentLength
     * @throws IOException 异常
     */
    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    /**
     * 重写写入
     *
     * @param sink BufferedSink
     * @throws IOException 异常
     */
    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The counting sink is built around the given sink on every call. The flush
        // afterwards pushes buffered bytes out before writeTo returns.
        //包装
        bufferedSink = Okio.buffer(wrapSink(sink));
        //写入
        body.writeTo(bufferedSink);
        //刷新
        bufferedSink.flush();
    }

    /**
     * 写入，回调进度接口
     *
     * @param sink Sink
     * @return Sink
     */
    private Sink wrapSink(Sink sink) {
        return new ForwardingSink(sink) {
            //当前写入字节数
            long bytesWritten = 0L;
            //总字节长度，避免多次调用contentLength()方法
            long contentLength = 0L;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                // Bytes are forwarded first, so progress is counted only after the delegate has
                // accepted them.
                super.write(source, byteCount);
                // The length is fetched on the first write and cached. Progress is reported only
                // when the length is known and greater than zero.
                if (bytesWritten == 0L) {
                    //获得contentLength的值，后续不再调用
                    contentLength = contentLength();
                }
                //增加当前写入的字节数
                bytesWritten += byteCount;
                if (listener != null && contentLength > 0) {
                    //回调
                    int progress = (int) (1.0f * bytesWritten / contentLength * 100);
                    listener.onProgress(progress);
                }
            }
        };
    }
}
