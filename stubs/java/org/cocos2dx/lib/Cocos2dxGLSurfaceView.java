/*
 * Stand-in for cocos2d-x's GL surface view, which is not rebuilt here: a plain View in which the engine would draw.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View
{
	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
	}

	public void onPause() {}
	public void onResume() {}
	public void onStop() {}
	public void onDestroy() {}
}
