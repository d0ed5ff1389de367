/*
 * Forwards connectivity changes to Cocos2dxActivity.NotifyConnectionChange, preferring the active
 * network, falling back to the mobile network, and passing null when neither applies.
 * getCurrentConnection does the same lookup for callers that poll instead of waiting for
 * broadcasts.
 */
package com.dorsafen.squidsodyssey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ConnectionChangeReceiver extends BroadcastReceiver{

	/**
	 * Returns the mobile network info as a fallback even when it is not connected, unlike
	 * onReceive, which checks isConnected first.
	 */
	public static NetworkInfo getCurrentConnection(Context context)
	{
		ConnectivityManager connectivity 	= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo 		activeConnection 	= connectivity.getActiveNetworkInfo();
		NetworkInfo 		mobileConnection    = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(activeConnection != null)
			return activeConnection;
		else if(mobileConnection != null)
			return mobileConnection;
		else
			return null;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connectivity         = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo         activeConnection     = connectivity.getActiveNetworkInfo();
		NetworkInfo         mobileConnection     = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if(activeConnection != null)
		{
			Cocos2dxActivity.NotifyConnectionChange(activeConnection);
		}
		else if((mobileConnection != null) && (mobileConnection.isConnected()))
		{
			Cocos2dxActivity.NotifyConnectionChange(mobileConnection);
		}
		else
		{
			// Reached when there is no active network and the mobile network is absent or
			// disconnected; null tells the listener there is no connection.
			Cocos2dxActivity.NotifyConnectionChange(null);
		}

	}
}
