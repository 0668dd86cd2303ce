/*
 * Runs a step-by-step network diagnosis, writes its log into a text view, and then lets the user
 * share that log or send it as feedback. Tapping the circle while its status is 0 starts a strict
 * chain in which each step starts the next from its completion callback: a connectivity check, a
 * public IP lookup, three host probes on an Rx io thread, three pings in AsyncTasks, and then
 * three HTTP checks through UserApi. The HTTP results come back to this activity as ResultCallback
 * calls, with the STEP value as whichApi. Every log line goes through appendLog, which posts it to
 * a Handler so background steps never touch the view directly.
 */
package com.belvinia.evnenia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.belvinia.evnenia.R;
import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.FeedbackApi;
import com.belvinia.evnenia.api.ResultCallback;
import com.belvinia.evnenia.api.UserApi;
import com.belvinia.evnenia.util.AnalyticsUtils;
import com.belvinia.evnenia.util.DeviceInfo;
import com.belvinia.evnenia.util.NetUtils;
import com.belvinia.evnenia.util.manager.ToastUtils;
import com.belvinia.evnenia.view.MyCircularView;
import com.belvinia.evnenia.view.TitleView;
import com.belvinia.evnenia.view.customfont.Button;
import com.belvinia.evnenia.view.customfont.CTTextView;

import app.config.LinkConfig;

import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class NetWorkTestAvtivity extends BaseActivity implements ResultCallback{
    private TitleView titleView;

    private CTTextView statusText;

    private MyCircularView circularView;

    private Button feedbackButton;
    /**
     * Created in onCreate with this activity as its listener, so every checkUrlAvailable result
     * arrives in onReturnSucceedResult or onReturnFailResult below.
     */
    private UserApi userApi;

    /**
     * Passed as whichApi to checkUrlAvailable and switched on in the callbacks to tell which HTTP
     * check has just ended: 0 is the first URL, 1 the second and 2 the last.
     */
    private final int STEP_IMG=0;
    private final int STEP_BAIDU=1;
    private final int STEP_FINISH=2;
    /**
     * Assigned only in checkNetwork, so both stay null until a diagnosis has started; the message
     * handler writes to resultText and buildReport reads from it.
     */
    CTTextView resultText;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_test);
        userApi = new UserApi(this);
        // The listener is set before any check can run, because results are delivered only to it.
        userApi.setListener(this);
        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.Instance.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.Instance.onActivityResume(this);
    }

    private void bindViews(){
        titleView = (TitleView) this.findViewById(R.id.titleView);
        titleView.getLeftImg().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        statusText = (CTTextView) this.findViewById(R.id.tv_status);
        statusText.setText(getString(R.string.ada_status_network));
        circularView = (MyCircularView) this.findViewById(R.id.circle_view);
        circularView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status 0 starts the diagnosis; any other status shares the current report
                // instead.
                if(circularView.getStatus() == 0){
                    statusText.setText(getResources().getString(R.string.ada_status_processing));
                    circularView.startAnimation();
                    checkNetwork();
                }else{
                    shareReport();
                }
            }
        });
        feedbackButton = (Button) this.findViewById(R.id.btnFeedBack);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A separate FeedbackApi with its own FeedbackCallback keeps the feedback result
                // out of this activity's STEP switch, since the 0 passed below equals STEP_IMG.
                FeedbackApi feedbackApi = new FeedbackApi(NetWorkTestAvtivity.this);
                feedbackApi.setListener(new FeedbackCallback(NetWorkTestAvtivity.this));
                // The loading dialog shown here is dismissed by FeedbackCallback on either
                // outcome.
                NetWorkTestAvtivity.this.showLoadingDialog();
                // Sends whatever the log view currently holds, so the text is empty if no
                // diagnosis has run.
                feedbackApi.submitFeedback(0,((CTTextView) findViewById(R.id.tvLog)).getText().toString(),"diagnostics@feedback.example",null,"","");
            }
        });
    }

    private void shareReport() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        // The text is built by buildReport from the view's displayed text, so the HTML tags used
        // for display are not part of it.
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildReport());
        try {
            // Any exception from starting the chooser becomes a failure toast instead of
            // propagating.
            startActivity(Intent.createChooser(shareIntent, "系统分享"));
        } catch (Exception e) {
            ToastUtils.showActivityToast(this, R.string.share_toast_failed);
        }
    }

    private String buildReport() {
        String log = resultText.getText().toString();
        String deviceInfo = getString(R.string.network_device_info_head);
        // For example, head H, log L and end E give "H L E".
        return deviceInfo + " " + log + " " + getString(R.string.network_device_info_end);
    }

    @SuppressWarnings("deprecation")
    private void checkNetwork(){
        resultText = (CTTextView) findViewById(R.id.tvLog);
        webView= (WebView) findViewById(R.id.webView);
        StringBuilder startBuilder = new StringBuilder();
        // The "<br/>" tags become line breaks in messageHandler, so the whole builder ends up as
        // one multi-line log entry.
        startBuilder.append(DeviceInfo.Instance.getDeviceReport()).append("<br/>");
        startBuilder.append("[网络信息]").append("<br/>");
        //检查网络
        startBuilder.append("是否联网 : " + NetUtils.isNetworkAvailable(this));
        // Without a connection, the collected lines and a stop message are logged and the result
        // view is shown at once; no later step runs.
        if(!NetUtils.isNetworkAvailable(this)){
            appendLog(startBuilder.toString());
            appendLog("无法连接网络,诊断中断");
            resultText.setVisibility(View.VISIBLE);
            return;
        }

        startBuilder.append("<br/>").append("网络类型 : " + NetUtils.getNetworkType(this));
        appendLog(startBuilder.toString());
        // Starts the asynchronous chain, and this method returns before any request completes.
        fetchPublicIp();
    }

    private void fetchPublicIp() {
        AsyncTask<String,Void,String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                // Runs on an executor thread; the address actually contacted is decided by
                // LinkConfig.getProbeUrl.
                return NetUtils.httpGet(LinkConfig.getProbeUrl("http://pv.sohu.com/cityjson?ie=utf-8"),"UTF-8");
            }

            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                String ip = "";
                // TextUtils.isEmpty covers both null and "", so any empty answer falls back to the
                // device's local address instead of being parsed.
                if (TextUtils.isEmpty(json)) {
                    ip = NetUtils.localIp(NetWorkTestAvtivity.this);
                } else {
                    ip = NetUtils.parseIp(json);
                }
                appendLog("您的IP：" + ip);
                appendLog("<br/>[DNS查询检测]");
                // Runs in onPostExecute on the main thread, so host probing starts only after the
                // IP line has been queued.
                pingHosts();
            }
        };

        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // DNS lookups of the probe hosts; afterwards the ping checks start
    private void pingHosts() {
        Observable.<String>create(emitter -> {
            // The probes run one after another on an io thread. Each result begins with its number
            // and a hyphen so handleLine can pick the host; for example "4-xyz" logs the second
            // host and "Response:xyz".
            emitter.onNext(NetUtils.probeHost(3));
            emitter.onNext(NetUtils.probeHost(4));
            emitter.onNext(NetUtils.probeHost(5));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(String result) {
                handleLine(result);
            }

            public void handleLine(String item){
                // A string with any other prefix is dropped without a log line.
                if(item.startsWith("3-")){
                    appendLog("Host:".concat("svc.newsportal.example"));
                    appendLog("Response:" + item.substring(2));
                }else if(item.startsWith("4-")){
                    appendLog("Host:".concat("media.newsmirror.example"));
                    appendLog("Response:" + item.substring(2));
                }else if(item.startsWith("5-")){
                    appendLog("Host:".concat("www.baidu.com"));
                    appendLog("Response:" + item.substring(2));
                }
            }

            @Override
            public void onError(Throwable t) {
                // An error ends the probes early, but the chain still moves on to the pings, so a
                // failed lookup does not stop the diagnosis; unlike onComplete, this path skips
                // the blank separator.
                appendLog("[Ping检测]");
                pingApi();
            }

            @Override
            public void onComplete() {
                appendLog("");
                appendLog("[Ping检测]");
                pingApi();
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * Looper and handleMessage runs there even when appendLog is called from doInBackground.
     */
    Handler messageHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){
                String detail = (String)msg.obj;
                // Each entry gets a trailing "<br/>", so appendLog("") yields an empty line;
                // Html.fromHtml turns the tags inside an entry into line breaks.
                resultText.append(Html.fromHtml(detail + "<br/>"));
            }
            super.handleMessage(msg);
        }
    };

    void appendLog(String msg){
        // Messages are handled in the order they reach the queue, which keeps log lines in the
        // order of the appendLog calls.
        Message message = new Message();
        message.obj = msg;
        messageHandler.sendMessage(message);
    }

    private void pingApi(){

       new AsyncTask<Object,Void,String>(){

            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(Object... params) {
                // Logged from the background thread through the handler, so this line is queued
                // before the result that onPostExecute appends.
                appendLog("Ping "+"svc.newsportal.example");
                return NetUtils.ping(LinkConfig.getProbeHost("svc.newsportal.example"),false);
            }

            // Called from onPostExecute on the main thread; starting pingImg only here keeps the
            // pings strictly one after another.
            protected void handleResult(String detail) {
                appendLog(detail);
                appendLog("");
                pingImg();
                super.onPostExecute(detail);
            }

           @Override
           protected void onPostExecute(String s) {
               handleResult(s);
           }
       }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void pingBaidu(){
        new AsyncTask<Object,Void,String>(){

            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(Object... params) {
                // As in pingApi, this line is queued before the ping result.
                appendLog("Ping "+"baidu.com");
                return NetUtils.ping(LinkConfig.getProbeHost("baidu.com"),false);
            }

            protected void handleResult(String detail) {
                appendLog(detail);
                appendLog("");
                // After the last ping, the HTTP checks begin; the first one is tagged STEP_IMG.
                appendLog("[HTTP请求检测]");
                String url=LinkConfig.getProbeUrl("https://svc.newsportal.example");
                appendLog("Host:" + url);
                userApi.checkUrlAvailable(STEP_IMG,url);
                super.onPostExecute(detail);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void pingImg(){
        new AsyncTask<Object,Void,String>(){

            @SuppressWarnings("deprecation")
            @Override
            protected String doInBackground(Object... params) {
                appendLog("Ping "+"media.newsportal.example");
                return NetUtils.ping(LinkConfig.getProbeHost("media.newsportal.example"),false);
            }

            protected void handleResult(String detail) {
                appendLog(detail);
                appendLog("");
                // The order is pingApi, then pingImg, then pingBaidu, which starts the HTTP stage.
                pingBaidu();
                super.onPostExecute(detail);
            }

            @Override
            protected void onPostExecute(String s) {
                handleResult(s);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    // Each HTTP check starts the next one; the last one ends the diagnosis
    @Override
    public void onReturnSucceedResult(int whichApi, ApiResponse response) {
        // A success always logs a fixed 200 rather than a value from the response.
        switch (whichApi){
            case STEP_IMG:
                appendLog("StatusCode:" + 200);
                // Each step passes the next STEP value, so the checks run 0, 1, 2 whatever their
                // outcome.
                userApi.checkUrlAvailable(STEP_BAIDU,LinkConfig.getProbeUrl("https://media.newsportal.example"));
                appendLog("Host:" + LinkConfig.getProbeUrl("https://media.newsportal.example"));
                break;
            case STEP_BAIDU:
                appendLog("StatusCode:" + 200);
                userApi.checkUrlAvailable(STEP_FINISH,LinkConfig.getProbeUrl("https://www.baidu.com"));
                appendLog("Host:" + LinkConfig.getProbeUrl("https://www.baidu.com"));
                break;
            case STEP_FINISH:
                appendLog("StatusCode:" + 200);
                appendLog("");
                appendLog("网络诊断结束");
                // The diagnosis ends only here or in the matching failure branch, where the status
                // text, the log's visibility and the circle are updated.
                statusText.setText(getResources().getString(R.string.ada_status_finished));
                resultText.setVisibility(View.VISIBLE);
                circularView.showResult();
                break;
            // Any other whichApi value is ignored.
            default:
        }
    }

    @Override
    public void onReturnFailResult(int whichApi, ApiResponse response) {
        // A failure takes the same transitions as a success, so a failed URL does not stop the
        // chain; the status logged is response.getTotal().
        switch (whichApi) {
            case STEP_IMG:
                appendLog("StatusCode:" + response.getTotal());
                userApi.checkUrlAvailable(STEP_BAIDU,LinkConfig.getProbeUrl("https://media.newsportal.example"));
                appendLog("Host:" + LinkConfig.getProbeUrl("https://media.newsportal.example"));
                break;
            case STEP_BAIDU:
                appendLog("StatusCode:" + response.getTotal());
                userApi.checkUrlAvailable(STEP_FINISH,LinkConfig.getProbeUrl("https://www.baidu.com"));
                appendLog("Host:" + LinkConfig.getProbeUrl("https://www.baidu.com"));
                break;
            case STEP_FINISH:
                appendLog("StatusCode:" + response.getTotal());
                appendLog("");
                appendLog("网络诊断结束");
                statusText.setText(getResources().getString(R.string.ada_status_finished));
                resultText.setVisibility(View.VISIBLE);
                circularView.showResult();
                break;

            default:
        }
    }
}
