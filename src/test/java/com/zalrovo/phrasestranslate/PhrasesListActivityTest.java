/*
 * Opens French Greetings (category 5) and other phrase lists through Screens and checks how pairs
 * are shown, the direction switch and playback of stored sounds. It also covers fetching and
 * keeping speech, on-device speech with its checks, a Bulgarian phrase reached from the language
 * list, and the rating prompt. List sounds are named by the screen's prefix plus the hashCode of
 * the spoken text, so rows that speak the same text share one file. pairs and installESpeak are
 * also used by the other test classes.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageGidsShadow.class)
public class PhrasesListActivityTest {

	/**
	 * Row of Greetings on the French category screen.
	 */
	private static final int GREETINGS = 5;
	/** Where a French Greetings tap keeps the sound of "Bonjour". */
	private static File bonjour() {
		// Row 0 speaks "Bonjour", and row 1's "Bonjour (le matin)" is spoken as "Bonjour", so both
		// use this file.
		return new File(Screens.soundFolder(), "french_greetings_" + "Bonjour".hashCode() + ".mp3");
	}

	@Test
	public void listPairsEachNativePhraseWithItsTranslationAndLongPressSharesIt() throws Exception {
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		assertEquals("French Greetings", greetings.getTitle());
		ListView list = greetings.findViewById(R.id.phrases_ListView);
		assertEquals(Arrays.asList("Hello = Bonjour", "Good morning = Bonjour (le matin)", "Good evening = Bonsoir",
				"Goodbye = Au revoir", "How are you? = Comment allez-vous ?", "Thank you = Merci"), pairs(list));

		Screens.row(list, 2).performLongClick();
		// The shared text is the sentence, a " - translated to French -" line, then the
		// translation.
		assertTrue(Screens.sharedText(greetings).startsWith("Good evening\n - translated to French -\nBonsoir"));
	}

	@Test
	public void switchMenuItemTurnsTheDirectionRoundAndBack() throws Exception {
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		ListView list = greetings.findViewById(R.id.phrases_ListView);
		// Switching swaps sentence and translation in every row and renames the title. A second
		// switch restores both.
		Screens.chooseMenuItem(greetings, R.id.switch_langs_MenuItem);
		assertEquals("English Greetings", greetings.getTitle());
		assertEquals("Bonjour = Hello", pairs(list).get(0));
		assertEquals("Merci = Thank you", pairs(list).get(5));

		Screens.chooseMenuItem(greetings, R.id.switch_langs_MenuItem);
		assertEquals("French Greetings", greetings.getTitle());
		assertEquals("Hello = Bonjour", pairs(list).get(0));
	}

	@Test
	public void tapPlaysTheStoredSoundAndAsksTheServerNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		bonjour().getParentFile().mkdirs();
		Files.write(bonjour().toPath(), "stored".getBytes());
		// The file exists, so the tap plays it without fetching, and its content stays "stored".
		Screens.tapRow(greetings.findViewById(R.id.phrases_ListView), 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, Screens.playerState(greetings));
		assertEquals("stored", new String(Files.readAllBytes(bonjour().toPath())));
	}

	@Test
	public void tapWithNoStoredSoundFetchesTheCleanedSentenceKeepsAndPlaysIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		// Row 1's translation has a bracketed part. Only "Bonjour" is fetched, kept in bonjour()
		// and played.
		Screens.tapRow(greetings.findViewById(R.id.phrases_ListView), 1);
		assertEquals("fr:Bonjour", Screens.spoken(bonjour()));
		assertEquals(ShadowMediaPlayer.State.STARTED, Screens.playerState(greetings));
	}

	@Test
	public void webSpeechOnlyFetchesOverAStoredSoundAndStoreOffKeepsATempFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Provider "1" with storing on fetches even over an existing file and replaces its
		// content.
		Screens.setSpeechProvider("1", true);
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		bonjour().getParentFile().mkdirs();
		Files.write(bonjour().toPath(), "stored".getBytes());
		Screens.tapRow(greetings.findViewById(R.id.phrases_ListView), 0);
		assertEquals("fr:Bonjour", Screens.spoken(bonjour()));

		// Provider "0" with storing off writes nothing to the sound folder. The fetched sound goes
		// to a single file in the app's files directory whose name starts with "mediaplayertmp".
		Screens.setSpeechProvider("0", false);
		PhrasesListActivity smallTalk = Screens.phrases(0, 6);
		Screens.tapRow(smallTalk.findViewById(R.id.phrases_ListView), 1);
		assertFalse(new File(Screens.soundFolder(), "french_small_talk_" + "Je m'appelle.".hashCode() + ".mp3").exists());
		File[] temp = smallTalk.getFilesDir().listFiles((dir, name) -> name.startsWith("mediaplayertmp"));
		assertEquals(1, temp.length);
		assertEquals("fr:Je m'appelle.", Screens.spoken(temp[0]));
		assertEquals(ShadowMediaPlayer.State.STARTED, Screens.playerState(smallTalk));
	}

	@Test
	public void deviceSpeechChecksItsDataAndSpeaksOnlyWithESpeakAndTheLanguage() throws Exception {
		Screens.setSpeechProvider("2", true);
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		ListView list = greetings.findViewById(R.id.phrases_ListView);
		Screens.tapRow(list, 0);
		// The first tap with on-device speech starts the TTS data check activity.
		Intent check = shadowOf(greetings).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		assertEquals("Please install marvin eSpeak from Market...", ShadowToast.getTextOfLatestToast());
		// Without the engine package, only the toast appears, and no further activity is started.
		assertEquals(null, shadowOf(greetings).getNextStartedActivity());

		installESpeak();
		Screens.tapRow(list, 0);
		// With the package installed but French unavailable, the tap gives this toast instead of
		// speaking.
		assertEquals("Data connection inactive. Please review your TTS Settings", ShadowToast.getTextOfLatestToast());
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
		Screens.tapRow(list, 0);
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals("Bonjour", shadowOf(engine).getLastSpokenText());

		// Returning CHECK_VOICE_DATA_PASS to the screen makes it create a new TextToSpeech
		// instance.
		shadowOf(greetings).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertNotSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	@Test
	public void aBulgarianPhraseNeedsTheDeviceEngineAndOnlineOpensTheESpeakPage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Stored in advance so the user's Bulgarian list has one row to tap.
		context.getSharedPreferences("PhrasesPreferences", Context.MODE_PRIVATE).edit()
				.putString("From English to Bulgarian*Hello", "Zdravei").commit();
		CountryListActivity launcher = Screens.launch();
		// On the launcher, this menu item leads to the languages list. Its row 1 opens a category
		// screen whose first row shows the stored Bulgarian pair.
		Screens.chooseMenuItem(launcher, R.id.switch_langs_MenuItem);
		Screens.tapRow(launcher.findViewById(R.id.languages_ListView), 1);
		CategoryListActivity categories = Screens.next(launcher);
		Screens.tapRow(categories.findViewById(R.id.categories_ListView), 0);
		PhrasesListActivity bulgarian = Screens.next(categories);
		ListView list = bulgarian.findViewById(R.id.phrases_ListView);

		Screens.tapRow(list, 0);
		// With Bulgarian unavailable on the device, a toast is the only result and no activity
		// starts.
		assertEquals("Language not supported. Please review your TTS Settings", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(bulgarian).getNextStartedActivity());

		// Once "bg" is available, a tap starts the engine's store page first and then the data
		// check activity, in that order.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("bg"));
		Screens.tapRow(list, 0);
		assertEquals(Uri.parse("market://details?id=com.marvin.espeak"),
				shadowOf(bulgarian).getNextStartedActivity().getData());
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(bulgarian).getNextStartedActivity().getAction());
	}

	@Test
	public void theHundredthPhraseTapAsksForARating() throws Exception {
		PhrasesListActivity greetings = Screens.phrases(0, GREETINGS);
		// The shared counter at 99 makes this tap the hundredth.
		CountryListActivity.clickCounter = 99;
		Screens.tapRow(greetings.findViewById(R.id.phrases_ListView), 0);
		assertEquals(greetings.getString(R.string.rating_text),
				shadowOf(Screens.latestDialog()).getMessage().toString());
	}

	/**
	 * Registers the engine package so PackageGidsShadow's lookup for it succeeds.
	 */
	static void installESpeak() {
		PackageInfo eSpeak = new PackageInfo();
		eSpeak.packageName = "com.marvin.espeak";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(eSpeak);
	}

	/** "sentence = translation" for each row that the list's adapter gives. */
	static List<String> pairs(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> pairs = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are PhrasesHolder objects taken straight from the adapter, so rows off screen
			// are included.
			PhrasesHolder phrase = (PhrasesHolder) adapter.getItem(i);
			pairs.add(phrase.getSentence() + " = " + phrase.getTranslatedSentence());
		}
		return pairs;
	}
}
