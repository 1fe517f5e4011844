package com.samsung.util;

	public class LCDLight
	{
		/**
		 * Turns on the back light of the LCD
		 * @param duration
		 * 	The period of time (in milliseconds) for which the back light is
		 * 	turned on.
		 */
		public static native void on(int duration);  

		/**
		 * Turns off the back light of the LCD
		 */
		public static native void off(); 
		
		/**
		 * Determines whether this device supports turning on the LCD backlight.
		 * @return
		 * 	<code>true</code> if turning on the backlight is supported. Otherwise, it is <code>false</code>
		 */
		public static native boolean isSupported();
	}
