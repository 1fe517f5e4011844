package com.samsung.util;

/**
 * Controls the vibration functionality of the device.
 */
public class Vibration {
	/**
	 * Starts the vibration with the specified timeout and strength.
	 *
	 * @param duration
	 *            vibration duration in milliseconds.
	 * @param strength
	 *            vibration strength, if supported by the device, otherwise
	 *            ignored.
	 */
	public static native void startVibration(int duration, int strength);

	/**
	 * Stops the vibration.
	 */
	public static native void stopVibration();

	/**
	 * Determines whether this device supports vibration.
	 * 
	 * @return <code>true</code> if supported, and <code>false</code>
	 *         otherwise.
	 */
	public static native boolean isSupportedbyDevice();
	
	public Vibration() {
		System.out.println("Vibation constructor");
	}
	
	/**
	 * Determines whether this device supports vibration.
	 *
	 * @return <code>true</code> if supported, and <code>false</code>
	 *         otherwise.
	 */
	public static boolean isSupported() {
		return isSupportedbyDevice();
	}

	/**
	 * Starts vibration with the specified timeout and strength.
	 *
	 * @param nDuration
	 *            vibration duration in milliseconds.
	 * @param nStrength
	 *            vibration strength, if supported by the device, otherwise
	 *            ignored.
	 */
	public static void start(int nDuration, int nStrength) {
		System.out.println("start vibration" );
		startVibration( nDuration, nStrength);
	}

	/**
	 * Stops vibration on the device.
	 */
	public static void stop() {
		System.out.println("stop vibration" );
		stopVibration();
	}
}
