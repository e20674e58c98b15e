// Stand-in for the phone's Nokia UI API: the backlight is a device, so this does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
	/**
	 * This does nothing; on Nokia phones it sets the backlight.
	 */
	public static void setLights(int num, int level) {
	}
}
