/*
 * Wraps an audio clip for native playback. A constructor either copies a byte range into a private
 * buffer or asks native code to load a named file. play hands that buffer and the file name to
 * native code, while pause, resume and stop only log and delegate.
 */
package com.samsung.util;

public class AudioClip {
 public AudioClip() {
		 System.out.println("AudioClip");
	}

	private String szFileName;

	private int nAudioType;

	public static boolean isSupported() {
		return isSupportedbyDevice();
	}

	/**
	 * Copies nLen bytes from nOffset into a fresh buffer. szFileName stays null, so the logs and
	 * stopAudioClip receive null.
	 */
	public AudioClip(int iAudioType, byte[] aData, int nOffset, int nLen) {
		System.out.println("AudioClip: Type=" + iAudioType + " buf=" + aData
				+ " length=" + nLen);
		aBuffer = new byte[nLen];
		nAudioType = iAudioType;
		System.arraycopy(aData, nOffset, aBuffer, 0, nLen);
		nLength = nLen;
	}

	public AudioClip(int iAudioType, String file) {
		// Rejects an empty name before any field is set. A null file fails here with
		// NullPointerException.
		if (file.length() == 0)
			throw new IllegalArgumentException("file name can't be empty");
		nAudioType = iAudioType;
		szFileName = file;
		System.out.println("AudioClip: Type=" + iAudioType + " String=" + file);
		aBuffer = loadAudioClip(file);
	}

	public void pause() {
		System.out.println("pause: " + szFileName);
		pauseAudioClip();
	}

	public void play(int iBgrd, int iVolume) {
		System.out.println("play: " + szFileName);
		System.out.println("loop=" + iBgrd + " volume=" + iVolume);
		playAudioClip(aBuffer, iBgrd, iVolume, szFileName);
	}

	public void resume() {
		System.out.println("resume: " + szFileName);
		resumeAudioClip();
	}

	public void stop() {
		System.out.println("stop: " + szFileName);
		stopAudioClip(szFileName);
	}

	private static native boolean isSupportedbyDevice();

	private native void stopAudioClip(String fName);

	private native void pauseAudioClip();

	private native void resumeAudioClip();

	private native void playAudioClip(byte[] buffer, int bgrd,
			int volume, String fName);

	private native byte[] loadAudioClip(String path);

	private int nLength;

	private byte aBuffer[];
}
