/*
 * Checks the download screen SquidsActivity shows when no expansion file is present. Each test
 * starts the activity first, which starts the download service and creates the client stub.
 * Messages sent through the stub's Messenger stand in for the service's updates. The tests then
 * check the progress text and bar, the hand-off of a finished file to the engine, the wifi dialog,
 * and the quit button.
 */
package com.dorsafen.squidsodyssey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DownloaderTest extends SquidsTestBase
{
	private SquidsActivity a;

	@Before
	public void startWithoutExpansionFile()
	{
		// restoreStatics has deleted the expansion file, so the activity takes the download path.
		a = start();
	}

	/** What the download service sends to the activity's stub. */
	private static void send(int what, int state, Object obj) throws Exception
	{
		((IStub) get("mDownloaderClientStub")).getMessenger().send(Message.obtain(null, what, state, 0, obj));
		idle();
	}

	private View quit()
	{
		return a.findViewById(R.id.buttonQuit);
	}

	@Test
	public void withoutExpansionFileTheServiceStartsAndTheDownloadScreenShows()
	{
		// Only the service was started; its progress has no effect here.
		assertEquals(SquidsDownloaderService.class.getName(),
				shadowOf(a.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.INVISIBLE, quit().getVisibility());
	}

	@Test
	public void unlicensedServiceShowsTheDownloadErrorAndQuit()
	{
		// The service is started before its binder is handed over, so its state is already
		// STATE_FAILED_UNLICENSED. It sends that state as soon as the activity registers.
		AppHost.runDownloaderService();
		assertEquals(Consts.download_error, info(a));
		assertEquals(View.VISIBLE, quit().getVisibility());
	}

	@Test
	public void progressShowsThePercentageAndMovesTheBar() throws Exception
	{
		DownloadProgressInfo progress = new DownloadProgressInfo();
		progress.mOverallTotal = 200;
		progress.mOverallProgress = 50;
		send(DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS, 0, progress);
		// 50 of 200 bytes gives 25, shown as "25%" and set as the bar's progress.
		assertEquals(Consts.download_update + " 25%", info(a));
		assertEquals(25, ((ProgressBar) a.findViewById(R.id.progressBar)).getProgress());
	}

	@Test
	public void completedDownloadHandsTheFileToTheEngine() throws Exception
	{
		// The file must exist before the completed state arrives, since the activity then passes
		// its path to the engine.
		File obb = AppHost.placeExpansionFile();
		send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, IDownloaderClient.STATE_COMPLETED, null);
		assertTrue(engineLog().contains("nativeSetPaths " + obb.getAbsolutePath() + "\n"));
		assertTrue(content(a) instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void cellularPermissionStateAsksForWifiAndCancelEndsTheActivity() throws Exception
	{
		send(DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
				IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Consts.no_wifi_download_title, shadowOf(dialog).getTitle());
		// Cancelling, not a button, is what ends the activity here.
		dialog.cancel();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void quitEndsTheActivity()
	{
		AppHost.runDownloaderService();
		// The quit button is only visible after the download error, so the service is run first; a
		// bare ACTION_DOWN is enough.
		quit().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(a.isFinishing());
	}
}
