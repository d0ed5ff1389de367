/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** The activity's end of its link with the download service. */
public interface IStub
{
	void connect(Context c);

	void disconnect(Context c);

	Messenger getMessenger();
}
