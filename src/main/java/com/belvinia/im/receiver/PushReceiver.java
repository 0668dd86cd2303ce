/*
 * Restarts the push service when system events arrive, and passes on the app's own message and
 * state broadcasts. Boot, connectivity change, user unlock, media mount and power plug or unplug
 * each check whether the service process is alive, and start IMPush only if it is not. The two
 * custom actions are the broadcasts that IMService sends. One carries message text in the
 * "intentData" extra; the other marks an invalid token and triggers invalidToken.
 */
package com.belvinia.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.belvinia.im.Constact;
import com.belvinia.im.IMPush;
import com.belvinia.im.service.Utils;

/**
 * 接受广播消息
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String TAG = "PushReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        Log.i(TAG,"action=" + action);
        // equalsIgnoreCase returns false for a null action, so an intent with no action falls
        // through to the custom-action checks.
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) || ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(action)
          || Intent.ACTION_USER_PRESENT.equalsIgnoreCase(action) || Intent.ACTION_MEDIA_MOUNTED.equalsIgnoreCase(action)
          || Intent.ACTION_POWER_CONNECTED.equalsIgnoreCase(action) || Intent.ACTION_POWER_DISCONNECTED.equalsIgnoreCase(action))
        {

            // The process name is the package name plus a fixed suffix from Constact, and it must
            // match how the service process is named.
            if (!Utils.isProessRunning(context,
              context.getPackageName() + Constact.PROGRESS_NAME_SERVICE))
            {
              IMPush.getInstance(context).start();
            }

        }
        else if("com.belvinia.im.receiver.msg".equals(action)){
        	String content = intent.getStringExtra("intentData");
        	// Missing or empty content is dropped, so receiveMsg only ever gets non-empty text.
        	if(content != null && !"".equals(content)){
        		receiveMsg(content, context);
        	}
        }
        else if("com.belvinia.im.state.change".equals(action)){
        	// Sent by IMService when the client reports state 52 or no token is stored.
        	invalidToken(context);
        }
    }

    /**
     * 收到消息
     * @param msg
     */
    public void receiveMsg(String msg,Context context){
    	
    }
    
    /**
     * token失效时调用
     * @param context
     */
    public void invalidToken(Context context){
    	
    }

}
