/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** What the activity tells the download service. */
public interface IDownloaderService
{
	void onClientUpdated(Messenger clientMessenger);
}
