/*
 * Helpers that launch the app from its launch intent and follow each started intent into a fully
 * set-up Robolectric activity. After every click, tap or menu choice they call settle, so the main
 * looper and all background AsyncTasks have finished. launcher must run first in a test, because
 * it installs the counting AsyncTask executor and the MediaPlayer info provider the other helpers
 * depend on. The remaining helpers read results back: shared text, MP3 tag frames, player state
 * and dialogs.
 */
package com.zalrovo.phrasestranslate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app's screens as the app itself does, and waits for their background tasks. */
final class Screens {

	// AsyncTasks run one after another on a background thread, as by default, and are counted
	private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
	/**
	 * Tasks handed over but not yet finished; settle waits for zero. It is raised on the
	 * submitting thread before queuing, so a task is counted before settle can see zero.
	 */
	private static final AtomicInteger running = new AtomicInteger();

	/** The package's launch intent, as a launcher starts it, with its country loading done. */
	static CountryListActivity launch() throws Exception {
		return (CountryListActivity) launcher().get();
	}

	static ActivityController<? extends Activity> launcher() throws Exception {
		// Every AsyncTask goes to BACKGROUND instead of the main looper, so background work really
		// runs on another thread, one task at a time.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			running.incrementAndGet();
			BACKGROUND.execute(() -> {
				try {
					task.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		// the host's media player plays any sound as one second long
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		// start loads the class named by the intent's component and builds it as an activity.
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** The launcher, then the category screen that a tap on its row-th country opens. */
	static CategoryListActivity categories(int country) throws Exception {
		CountryListActivity launcher = launch();
		tapRow(launcher.findViewById(R.id.countries_ListView), country);
		return next(launcher);
	}

	/** The category screen of the row-th country, then the phrase screen of its row-th category. */
	static <T extends Activity> T phrases(int country, int category) throws Exception {
		CategoryListActivity categories = categories(country);
		tapRow(categories.findViewById(R.id.categories_ListView), category);
		return next(categories);
	}

	/** The screen that from started last, through create, start and resume. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from) throws Exception {
		return (T) start(shadowOf(from).getNextStartedActivity()).get();
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity through create, start and resume. settle then waits for any
		// tasks those steps began.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		settle();
		return controller;
	}

	/** Runs the main looper until no AsyncTask is left in the background. */
	static void settle() throws InterruptedException {
		// Up to 1000 rounds of 10 ms sleeps, about ten seconds, before it gives up. Idling runs
		// main-thread posts such as onPostExecute, and the count is checked again after a second
		// idle because such a post can start another task.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (running.get() == 0) {
				shadowOf(Looper.getMainLooper()).idle();
				if (running.get() == 0) {
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("background tasks still running");
	}

	/** The options menu as the window builds it: created, then prepared. */
	static MenuItem menuItem(Activity activity, int id) {
		// A new MenuBuilder on every call, so the titles are those onPrepareOptionsMenu sets at
		// that moment, such as "Remove all".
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
		// Advances the main looper by one second first so pending layout has run. The child index
		// is the position minus the first visible one, so an off-screen position gives null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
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
		// The started intent is a chooser wrapping the send intent in EXTRA_INTENT; the shared
		// text is in that inner intent's EXTRA_TEXT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The app's folder on the external storage, where stored sounds are kept. */
	static File soundFolder() {
		return new File(Environment.getExternalStorageDirectory(), "Phrases Translate");
	}

	/** "language:text" as the web speech stand-in tagged the MP3: its TLAN, then its TIT2 frame. */
	static String spoken(File sound) throws IOException {
		byte[] mp3 = Files.readAllBytes(sound.toPath());
		return frame(mp3, "TLAN") + ":" + frame(mp3, "TIT2");
	}

	private static String frame(byte[] mp3, String id) {
		// ISO-8859-1 maps each byte to one char, so the string index equals the byte offset of the
		// frame ID.
		int at = new String(mp3, StandardCharsets.ISO_8859_1).indexOf(id);
		// The four bytes after the ID hold 7 bits each, so bytes 0,0,1,2 give 1·128+2 = 130. The
		// text starts after the ID (4), size (4), flags (2) and encoding byte (1), and size-1
		// leaves out that encoding byte.
		int size = mp3[at + 4] << 21 | mp3[at + 5] << 14 | mp3[at + 6] << 7 | mp3[at + 7];
		return new String(mp3, at + 11, size - 1, StandardCharsets.UTF_8);
	}

	static void setSpeechProvider(String provider, boolean storeSounds) {
		// Writes the app's default preferences, which the speech code reads: provider "0", "1" or
		// "2", and whether fetched sounds are kept.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("speechProviderListPref", provider)
				.putBoolean("storeSoundsCheckboxPref", storeSounds).commit();
	}

	static ShadowMediaPlayer.State playerState(Activity screen) {
		// mMp is the screen's current player, read by reflection; a later tap replaces it.
		MediaPlayer player = ReflectionHelpers.getField(screen, "mMp");
		return shadowOf(player).getState();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence title(AlertDialog dialog) {
		return ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle();
	}
}
