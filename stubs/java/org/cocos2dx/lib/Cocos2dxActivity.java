/*
 * Stand-in for cocos2d-x's Cocos2dxActivity and the game's native library behind it, which are not rebuilt here.
 * It keeps the members the project calls; each native entry point logs its call under the tag "engine", so that a
 * run shows what reached the engine. nativeUncrypt does the real work, as decrypter writes its output back.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import java.util.Locale;

public class Cocos2dxActivity extends Activity
{
	private static final String TAG = "engine";

	public static Cocos2dxActivity context;
	public static boolean mAlreadyInit = false;
	public static boolean mViewAlreadyInit = false;
	public static boolean exitAsked = false;
	public static boolean myKeyBackPressed = false;
	public static String mApplicationName;
	public static int screenWidth;
	public static int screenHeight;

	public void setView(View view)
	{
		setContentView(view);
	}

	public static String getCurrentLanguage()
	{
		return Locale.getDefault().getLanguage();
	}

	public void setPackageName(String packageName)
	{
		Log.i(TAG, "setPackageName " + packageName);
	}

	public void terminateProcess()
	{
		finish();
	}

	public void showMessageBox(String title, String message)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).show();
	}

	public int protectedGetApplicationValueForKey(String key)
	{
		return 0;
	}

	public void protectedPreRendering() {}
	public void protectedPreNativeOnPause() {}
	public void protectedPostNativeOnPause() {}
	public void protectedPreNativeOnResume() {}
	public void protectedPostNativeOnResume() {}

	public static void nativeSetSavePath(String path)
	{
		Log.i(TAG, "nativeSetSavePath " + path);
	}

	public static void nativeSetMediaPath(String path)
	{
		Log.i(TAG, "nativeSetMediaPath " + path);
	}

	public static void nativeSetPaths(String apkPath)
	{
		Log.i(TAG, "nativeSetPaths " + apkPath);
	}

	public static void nativePauseSound()
	{
		Log.i(TAG, "nativePauseSound");
	}

	public static void nativeResumeSound()
	{
		Log.i(TAG, "nativeResumeSound");
	}

	public static void nativeSendMessage1(String type, String name, int value)
	{
		Log.i(TAG, "nativeSendMessage1 " + type + " " + name + " " + value);
	}

	public static void NotifyConnectionChange(NetworkInfo info)
	{
		Log.i(TAG, "NotifyConnectionChange " + (info == null ? "none" : "type " + info.getType() + " connected=" + info.isConnected()));
	}

	/**
	 * Undoes the archives' chained XOR over one block: in[0] is the byte before the block, and each byte of out is
	 * the byte of in after it, XORed with the byte before that and the key byte of its position in the file (cpt).
	 */
	public static void nativeUncrypt(byte[] in, byte[] out, int length, int cpt)
	{
		byte[] key = "Squids11".getBytes();
		for (int j = length - 1; j > 0; j--)
		{
			out[j - 1] = (byte) (in[j] ^ in[j - 1] ^ key[cpt & 7]);
			cpt--;
		}
	}
}
