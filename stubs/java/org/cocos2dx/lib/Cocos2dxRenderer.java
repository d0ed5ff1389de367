/*
 * Stand-in for cocos2d-x's renderer, which is not rebuilt here: only the lock that the activity shares with it.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer
{
	public static final Object mState = new Object();
}
