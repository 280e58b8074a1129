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
     * Does no work for any broadcast it receives.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
}
