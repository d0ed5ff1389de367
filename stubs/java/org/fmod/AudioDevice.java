/*
 * Stand-in for FMOD's audio device, which is not rebuilt here: the engine plays its sound through it.
 */
package org.fmod;

public class AudioDevice
{
	public AudioDevice() {}
}
