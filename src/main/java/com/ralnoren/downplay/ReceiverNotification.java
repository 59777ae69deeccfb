/*
 * Receives broadcasts, typically from the player notification's buttons, and hands the integer
 * "ACTION" extra to the current player. Any failure is silently ignored.
 */
package com.ralnoren.downplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belnoro.core.PlaybackManager;

public class ReceiverNotification extends BroadcastReceiver
{
	public static RemoteViews notificationViews;
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		try
		{
			// An intent without extras makes getExtras() null, and that exception is swallowed. A
			// missing key yields 0.
			int actionId=intent.getExtras().getInt("ACTION");			
			PlaybackManager.getInstance().getPlayer().handleAction(actionId);
		}catch(Exception e)
		{
			
		}
	}
}
