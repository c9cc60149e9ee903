package com.zalrovo.phrasestranslate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.android.internal.view.menu.MenuBuilder;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app's screens as the app itself does, and waits for their background tasks. */
final class Screens {

	/** The package's launch intent, as a launcher starts it, with its country loading done. */
	static CountryListActivity launch() throws Exception {
		return (CountryListActivity) launcher().get();
	}

	static ActivityController<? extends Activity> launcher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** The screen that from started last, through create, start and resume. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		return (T) start(shadowOf(from).getNextStartedActivity()).get();
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** The options menu as the window builds it: created, then prepared. */
	static MenuItem menuItem(Activity activity, int id) {
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu.findItem(id);
	}

	static void chooseMenuItem(Activity activity, int id) throws InterruptedException {
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem(activity, id));
		settle();
	}

	static View row(AdapterView<?> list, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tapRow(AdapterView<?> list, int position) throws InterruptedException {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		settle();
	}

	static void click(View view) throws InterruptedException {
		view.performClick();
		settle();
	}

	/** The text that the chooser started last by from hands on. */
	static String sharedText(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence title(AlertDialog dialog) {
		return ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle();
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
