package com.dorsafen.squidsodyssey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: plays Android's part for one activity under Robolectric and prints what its screen shows.
 * -Dactivity names the activity (SquidsActivity by default); -Dobb=true places a main expansion file first.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(AppHost.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception
	{
		ShadowEnvironment.addExternalDir("sdcard");
		if (Boolean.getBoolean("obb"))
		{
			placeExpansionFile();
		}
		Activity activity = Robolectric.buildActivity(
				Class.forName(System.getProperty("activity", SquidsActivity.class.getName())).asSubclass(Activity.class))
				.setup().get();
		runDownloaderService();
		System.out.println("Screen of " + activity.getClass().getName() + ":");
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
		{
			System.out.println("  engine: " + item.msg);
		}
	}

	private static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		if (view instanceof TextView)
		{
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
		else
		{
			System.out.println("  " + view.getClass().getSimpleName());
		}
	}

	/** The main expansion file, named as Helpers names it, in the app's OBB folder. */
	static File expansionFile()
	{
		Application app = RuntimeEnvironment.getApplication();
		return new File(app.getObbDir(), Helpers.getExpansionAPKFileName(app, true,
				app.getResources().getInteger(R.integer.OBBversion)));
	}

	/** Places a main expansion file of OBBsize bytes. */
	static File placeExpansionFile() throws Exception
	{
		File file = expansionFile();
		file.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.OBBsize));
		raf.close();
		return file;
	}

	/**
	 * Android's part for the download service that the activity asked for: it is created and started with the
	 * intent it was started with, and its binder is handed to the connections bound to it.
	 */
	static void runDownloaderService()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent != null)
		{
			IBinder binder = Robolectric.buildService(SquidsDownloaderService.class, intent).create()
					.startCommand(0, 1).get().onBind(intent);
			for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections())
			{
				connection.onServiceConnected(intent.getComponent(), binder);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
