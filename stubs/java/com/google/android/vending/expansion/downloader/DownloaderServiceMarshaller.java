/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** The service's side of the link: what a client sends through the service's Messenger. */
public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_CLIENT_UPDATE = 20;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			@Override
			public void onClientUpdated(Messenger clientMessenger)
			{
				Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				msg.replyTo = clientMessenger;
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		};
	}
}
