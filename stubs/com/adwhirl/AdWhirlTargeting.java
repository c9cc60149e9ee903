/*
 * Stand-in for the AdWhirl ad service, which is not rebuilt here: it takes the targeting and
 * uses none of it. Only the members that the app calls.
 */
package com.adwhirl;

import java.util.Set;

public class AdWhirlTargeting {

	public enum Gender {
		MALE, FEMALE
	}

	public static void setAge(int age) {
	}

	public static void setGender(Gender gender) {
	}

	public static void setPostalCode(String postalCode) {
	}

	public static void setKeywordSet(Set<String> keywords) {
	}

	public static void setTestMode(boolean testMode) {
	}
}
