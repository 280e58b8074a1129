/*
 * Starts the push polling service once the device reports boot completed; any other broadcast
 * action is ignored.
 */
package com.cj.gov.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机启动broadcast receiver
 * 
 */
public class BootReceiver extends BroadcastReceiver {
	
    /**
     * 开机后启动推送服务
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
    		// Each start runs the service's onStart, which fetches the push list once.
    		context.startService(new Intent(context, MyService.class));
    	}
    }
    
}
