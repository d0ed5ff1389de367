/*
 * Compile-time boolean switches; the last two copy the generated build settings, so they follow
 * the build type and flavor.
 */
package com.dorsafen.squidsodyssey;

public final class ConditionalCompile {
	public static final boolean IS_KOREAN = false;
	public static final boolean IS_GOGGLE_PLAY_APP = false;
	public static final boolean HAS_IN_APP = false;

	public static final boolean USE_EXPANSION_PACK = BuildConfig.USE_EXPANSION_PACK;
	public static final boolean DEBUG = BuildConfig.DEBUG;
}
