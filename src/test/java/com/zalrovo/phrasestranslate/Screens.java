package com.zalrovo.phrasestranslate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's screens as the app itself does, and waits for their background tasks. */
final class Screens {

	/** The package's launch intent, as a launcher starts it, with its country loading done. */
	static CountryListActivity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return (CountryListActivity) start(context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName()));
	}

	/** The screen that from started last, through create, start and resume. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		return (T) start(shadowOf(from).getNextStartedActivity());
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Runs the main looper until no AsyncTask is left in the background. */
	static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getTaskCount() == pool.getCompletedTaskCount()) {
				shadowOf(Looper.getMainLooper()).idle();
				if (pool.getTaskCount() == pool.getCompletedTaskCount()) {
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("background tasks still running");
	}
}
