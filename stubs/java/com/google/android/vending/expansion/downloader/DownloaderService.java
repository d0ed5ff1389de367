/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * The download service's base. Started, it checks the licence; Google Play's licensing server can't be had here,
 * and its stand-in refuses every check, so the state becomes STATE_FAILED_UNLICENSED and, with no address for the
 * file, nothing is downloaded. A client that registers is sent the state then, and on every change.
 */
public abstract class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient;

	private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE)
			{
				mClient = msg.replyTo;
				sendState();
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The licence check: the licensing server's stand-in refuses every app.
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
		return START_NOT_STICKY;
	}

	private void setState(int state)
	{
		mState = state;
		sendState();
	}

	private void sendState()
	{
		if (mClient != null)
		{
			try
			{
				mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}
}
