/*
 * Checks that the weldador activity's content view is a TextView reading "Hello World!".
 */
package com.weldador;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeldadorTest
{
	@Test
	public void showsHelloWorld()
	{
		ViewGroup content = Robolectric.buildActivity(weldador.class).setup().get().findViewById(android.R.id.content);
		assertEquals("Hello World!", ((TextView) content.getChildAt(0)).getText().toString());
	}
}
