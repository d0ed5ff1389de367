/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

/** How far the download has gone, in bytes. */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;
}
