/*
 * Receiver that, on any broadcast, runs StatisAgent's automatic send when auto-send is enabled and
 * otherwise only logs.
 */
package com.belvinia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.Logger;

public class AutoSendEnableReceiver extends BroadcastReceiver {
    private final String tag="AutoSendEnableReceiver";
    public AutoSendEnableReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action and extras are never read; the enabled flag alone decides.
        if(StatisAgent.isAutoSendEnabled()){
            Logger.log(tag, "调用自动发送");
            StatisAgent.getInstance().autoSend(context);
        }else{
            Logger.log(tag, "停止自动发送");
        }
    }
}
