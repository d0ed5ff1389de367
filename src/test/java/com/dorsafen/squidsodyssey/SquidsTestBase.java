/*
 * Base for the SquidsActivity tests under Robolectric. Before each test it puts back the
 * activity's and Cocos2dxActivity's static fields and re-adds external storage. It also deletes
 * the expansion file, so nothing carries over from earlier tests. The helpers start the activity,
 * drain the main looper, read the "engine" log tag, read a static field by name, and fetch the
 * progress text or the content view.
 */
package com.dorsafen.squidsodyssey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public abstract class SquidsTestBase
{
	/**
	 * Filled by the first test that runs; later tests reuse these first values.
	 */
	private static Map<Field, Object> firstStatics;

	/**
	 * The activity's static fields and the external storage outlive a test: each test starts from the fields' first
	 * values, with external storage and no expansion file.
	 */
	@Before
	public void restoreStatics() throws Exception
	{
		if (firstStatics == null)
		{
			firstStatics = new HashMap<>();
			// Only non-final statics are saved; final ones cannot be set back.
			for (Class<?> c : new Class<?>[] {SquidsActivity.class, Cocos2dxActivity.class})
				for (Field f : c.getDeclaredFields())
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()))
					{
						f.setAccessible(true);
						firstStatics.put(f, f.get(null));
					}
		}
		// Every test, the first included, sets each saved field back before starting.
		for (Map.Entry<Field, Object> e : firstStatics.entrySet())
			e.getKey().set(null, e.getValue());
		ShadowEnvironment.addExternalDir("sdcard");
		// Tests wanting the game view place the file again with AppHost.placeExpansionFile().
		AppHost.expansionFile().delete();
	}

	static SquidsActivity start()
	{
		return Robolectric.buildActivity(SquidsActivity.class).setup().get();
	}

	static void idle()
	{
		// Runs every task queued on the main looper, including posted billing callbacks and
		// downloader messages.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String engineLog()
	{
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			log.append(item.msg).append('\n');
		return log.toString();
	}

	static Object get(String staticField) throws Exception
	{
		Field f = SquidsActivity.class.getDeclaredField(staticField);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The download screen's progress text. */
	static String info(Activity a)
	{
		return ((TextView) a.findViewById(R.id.textInfoProgress)).getText().toString();
	}

	static View content(Activity a)
	{
		// The first child of the content frame is the view set by setContentView, such as the
		// game's GL view.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}
}
