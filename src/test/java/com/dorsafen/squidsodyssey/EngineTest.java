/*
 * Checks how SquidsActivity talks to the game engine, read back from the log tag "engine". The
 * tests cover handing over an expansion file, connectivity broadcasts while started and after
 * stop, and pausing sound on focus loss. They also cover back-key state and one application value.
 * Tests needing the game view place the expansion file before start.
 */
package com.dorsafen.squidsodyssey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class EngineTest extends SquidsTestBase
{
	@Test
	public void expansionFileIsHandedToTheEngineAndTheGameViewShows() throws Exception
	{
		File obb = AppHost.placeExpansionFile();
		SquidsActivity a = start();
		assertTrue(engineLog().contains("nativeSetPaths " + obb.getAbsolutePath() + "\n"));
		assertTrue(content(a) instanceof Cocos2dxGLSurfaceView);
		// With the file present, no download service is started.
		assertNull(shadowOf(a.getApplication()).getNextStartedService());
	}

	@Test
	public void connectivityBroadcastReachesTheEngineWhileStarted()
	{
		// setup() takes the activity through create, start and resume, so its connectivity
		// receiver is registered.
		ActivityController<SquidsActivity> c = Robolectric.buildActivity(SquidsActivity.class).setup();
		ShadowLog.clear();
		c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// Type 0 is ConnectivityManager.TYPE_MOBILE, reported connected.
		assertEquals("NotifyConnectionChange type 0 connected=true\n", engineLog());
		// After pause and stop, the same broadcast reaches the engine no more.
		c.pause().stop();
		ShadowLog.clear();
		c.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("", engineLog());
	}

	@Test
	public void disconnectedMobileNetworkIsReportedAsNone()
	{
		SquidsActivity a = start();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(ConnectivityManager.class);
		// With no active network and mobile disconnected, the activity reports "none".
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		ShadowLog.clear();
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("NotifyConnectionChange none\n", engineLog());
	}

	@Test
	public void losingFocusPausesTheSoundAndRegainingItResumesIt()
	{
		SquidsActivity a = start();
		ShadowLog.clear();
		a.onWindowFocusChanged(false);
		a.onWindowFocusChanged(true);
		// Focus loss pauses the sound and focus gain resumes it, in that order.
		assertEquals("nativePauseSound\nnativeResumeSound\n", engineLog());
	}

	@Test
	public void backKeyStateIsTrueWhileHeld() throws Exception
	{
		// The expansion file lets the game view start, so the back key reaches the game rather
		// than the download screen.
		AppHost.placeExpansionFile();
		SquidsActivity a = start();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(SquidsActivity.GetBackKeyState());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(SquidsActivity.GetBackKeyState());
		// The back key is only recorded for the engine; it does not finish the activity.
		assertFalse(a.isFinishing());
	}

	@Test
	public void isKoreanAnswersZero()
	{
		assertEquals(0, start().protectedGetApplicationValueForKey("isKorean"));
	}
}
