/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/** The activity's side of its link with the download service: the service's messages reach the client here. */
public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;

	/** Starts the download service; the activity calls it only when the expansion file is missing. */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException
	{
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	/**
	 * A state message carries the state in arg1, a progress message a DownloadProgressInfo in obj; both reach the
	 * client on the main thread.
	 */
	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
	{
		return new IStub()
		{
			private boolean mBound = false;

			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (msg.what == MSG_ONDOWNLOADPROGRESS)
					{
						client.onDownloadProgress((DownloadProgressInfo) msg.obj);
					}
					else if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
					{
						client.onDownloadStateChanged(msg.arg1);
					}
				}
			});

			private final ServiceConnection mConnection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName name, IBinder service)
				{
					// As on Android, a service that hands no binder is not connected.
					if (service != null)
					{
						client.onServiceConnected(new Messenger(service));
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {}
			};

			@Override
			public void connect(Context c)
			{
				if (!mBound)
				{
					mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
				}
			}

			@Override
			public void disconnect(Context c)
			{
				if (mBound)
				{
					c.unbindService(mConnection);
					mBound = false;
				}
			}

			@Override
			public Messenger getMessenger()
			{
				return mMessenger;
			}
		};
	}
}
