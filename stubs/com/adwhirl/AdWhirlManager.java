/*
 * Stand-in for the AdWhirl ad service, which is not rebuilt here. Only the members that the app
 * calls.
 */
package com.adwhirl;

public class AdWhirlManager {

	public static void setConfigExpireTimeout(long timeout) {
	}
}
