/*
 * Makes getPackageGids throw NameNotFoundException for a package that is not installed, as a
 * device does, and return an empty gid array for one that is.
 */
package com.zalrovo.phrasestranslate;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** Robolectric's getPackageGids answers for any package; a device's throws for one not installed. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class PackageGidsShadow extends ShadowApplicationPackageManager {

	@Implementation
	@Override
	protected int[] getPackageGids(String packageName) throws NameNotFoundException {
		// Called only for its exception; its result is not used.
		getPackageInfo(packageName, 0);
		return new int[0];
	}
}
