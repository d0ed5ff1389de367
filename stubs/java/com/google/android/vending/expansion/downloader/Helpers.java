/*
 * Stand-in for the expansion-file downloader library, which no registry serves here: a small working replacement
 * with only the members SquidsActivity calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers
{
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** Whether the app's OBB folder holds fileName with exactly fileSize bytes; a file of another size may be deleted. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(c.getObbDir(), fileName);
		if (file.exists())
		{
			if (file.length() == fileSize)
			{
				return true;
			}
			if (deleteFileOnMismatch)
			{
				file.delete();
			}
		}
		return false;
	}

	private static final int[] STATE_STRINGS = {
		R.string.state_unknown, R.string.state_idle, R.string.state_fetching_url, R.string.state_connecting,
		R.string.state_downloading, R.string.state_completed, R.string.state_paused_by_request,
		R.string.state_paused_wifi_disabled_need_cellular_permission, R.string.state_paused_need_cellular_permission,
		R.string.state_paused_roaming, R.string.state_paused_sdcard_unavailable, R.string.state_failed_unlicensed,
		R.string.state_failed_fetching_url, R.string.state_failed_canceled, R.string.state_failed };

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		return STATE_STRINGS[state > 0 && state < STATE_STRINGS.length ? state : 0];
	}
}
