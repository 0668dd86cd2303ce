/*
 * Keeps the IM client connected in a sticky started service and relays its events as broadcasts
 * limited to this package. Each start command cancels and restarts a ten-minute timer that
 * relaunches IMDaemonService when its process is gone. It then registers the message and state
 * handlers once and sets the stored token. Incoming message text goes out under the "msg" action,
 * and state 52 (token invalid) goes out under the "state.change" action. A missing token takes
 * that same state-52 path.
 */
package com.belvinia.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvinia.im.Constact;
import com.belvinia.im.IMClient;
import com.belvinia.im.Message;
import com.belvinia.im.MessageHander;
import com.belvinia.im.StateHander;
import com.belvinia.im.Token;

import java.util.Timer;
import java.util.TimerTask;

public class IMService extends Service
{

    private MessageHander messageHander;

    private IMClient imClient;

    /**
     * Ensures the handlers are added to the shared client only once, even though onStartCommand
     * can run many times; closeServer also checks it before closing.
     */
    private boolean isInitClient;

    private StateHander stateHander;

    /**
     * Replaced on each connServer call and cancelled in onDestroy.
     */
    private Timer daemonTimer;

    public IMService()
    {
        imClient = IMClient.getInstance();
    }

    private void initImClient()
    {
        if (!isInitClient)
        {
            if (messageHander == null) {
                messageHander = new MessageHander() {

                    @Override
                    public void handle(Message message) {
                        // Null, empty or all-whitespace content is not broadcast.
                        if (message != null && message.getContent() != null && message.getContent().trim().length() > 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.belvinia.im.receiver.msg");
                            // setPackage keeps the broadcast inside this app.
                            intent.setPackage(getPackageName());
                            intent.putExtra("intentData", message.getContent());
                            sendBroadcast(intent);
                        }
                    }
                };
            }
            if (stateHander == null) {
                stateHander = new StateHander() {

                    @Override
                    public void stateChage(int state) {
                        // 52: token失效
                        if (state == 52) {
                            Intent intent = new Intent();
                            intent.setAction("com.belvinia.im.state.change");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                    }

                };
            }
         
            // Registered under the key "default".
            imClient.addMessageHander("default", messageHander);
            imClient.addStateHander(stateHander);

            isInitClient = true;
        }
    }

    /**
     * 
     * 启动守护进程
     */
    private void initService(){

        // Cancelling the old timer stops repeated start commands from piling up parallel timers.
        if (daemonTimer != null) {
            daemonTimer.cancel();
        }
        daemonTimer = new Timer();
        // Runs at once, then every 10 * 60 * 1000 = 600000 ms, i.e. ten minutes.
        daemonTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                if (!Utils.isProessRunning(getApplicationContext(), Constact.PROGRESS_NAME_DAEMON_SERVICE)) {

                    getApplicationContext().startService(
                            new Intent(getApplicationContext(), IMDaemonService.class));
                }

            }
        }, 0, 10 * 60 * 1000);

    }

    public void closeServer()
    {
        if (this.isInitClient)
        {
            imClient.close();
        }
    }

    public void connServer()
    {
        // initImClient must run before the token check, because the else branch calls stateHander,
        // which is null until initImClient creates it.
        initService();
        initImClient();
        String token = Token.getIMToken(getApplicationContext());
        if (token != null && token.trim().length() > 0){
            imClient.setToken(token);
        }
        else{
            // Raises the token-invalid state by hand, so the receiver's invalidToken runs just as
            // when the server reports state 52.
            stateHander.stateChage(52);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means clients cannot bind; the service is used only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy()
    {
        closeServer();
        if (daemonTimer != null) {
            daemonTimer.cancel();
            daemonTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        connServer();
        // START_STICKY asks the system to recreate the service after killing it, possibly with a
        // null intent, which connServer never reads.
        return Service.START_STICKY;
    }

}
