/*
 * Drives the user's own phrase screen, reached from the France row and its first category, through
 * translating, saving, the context menu, removal, speech and a change of native language. Saved
 * pairs are checked in the "PhrasesPreferences" store. Its keys read "From <native> to
 * <foreign>*<text>" and its values hold the translation. Tests write entries into that store
 * before opening a screen, because the list is filled from it when the screen starts. Every
 * interaction goes through Screens, so background tasks have finished before an assertion runs.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPhrasesTest {

	/**
	 * The same preferences file the screens write, opened in private mode on the test application.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("PhrasesPreferences", Context.MODE_PRIVATE);
	}

	/** My French phrases, from the launcher's France row, with the translate form open. */
	private static PhrasesListActivity myFrenchPhrases() throws Exception {
		// Country 0 and category 0 open a PhrasesListActivity for the user's French phrases. The
		// add click shows the translate form the callers then fill.
		PhrasesListActivity mine = Screens.phrases(0, 0);
		Screens.click(mine.findViewById(R.id.add_phrase_Button));
		return mine;
	}

	private static EditText field(PhrasesListActivity mine, int id) {
		return mine.findViewById(id);
	}

	/**
	 * Sends only the key-down of Enter, then settles, so any translation or save it started is
	 * done before the caller reads the fields.
	 */
	private static void enter(View field) throws InterruptedException {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Screens.settle();
	}

	@Test
	public void addShowsTheFormAndTranslateOrEnterAsksTheTranslationService() throws Exception {
		PhrasesListActivity mine = myFrenchPhrases();
		assertEquals("My French phrases", mine.getTitle());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.translate_form_layout).getVisibility());
		// While the form is shown, the add button is taken out of the layout.
		assertEquals(View.GONE, mine.findViewById(R.id.add_phrase_Button).getVisibility());
		assertEquals("From English to French", ((TextView) mine.findViewById(R.id.from_lang_to_lang_TextView)).getText());

		field(mine, R.id.from_lang_EditText).setText("Hello");
		Screens.click(mine.findViewById(R.id.translate_Button));
		// The translation service answers with "[fr] " followed by the text, as the other tests
		// here also expect.
		assertEquals("[fr] Hello", field(mine, R.id.to_lang_EditText).getText().toString());
		field(mine, R.id.from_lang_EditText).setText("Good night");
		enter(field(mine, R.id.from_lang_EditText));
		assertEquals("[fr] Good night", field(mine, R.id.to_lang_EditText).getText().toString());
	}

	@Test
	public void translateEnterAndSaveForAllLanguagesAskTheServiceOffTheMainThread() throws Exception {
		// A CopyOnWriteArrayList is used because select is called on whichever thread opens a
		// connection, while the test thread reads the list afterwards.
		List<Thread> askedFrom = new CopyOnWriteArrayList<>();
		ProxySelector standIn = ProxySelector.getDefault();
		// Every URL connection asks the default ProxySelector, so this wrapper records the thread
		// of each request and still leaves the choice to the previous selector.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				askedFrom.add(Thread.currentThread());
				return standIn.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				standIn.connectFailed(uri, address, e);
			}
		});
		try {
			PhrasesListActivity mine = myFrenchPhrases();
			field(mine, R.id.from_lang_EditText).setText("Hello");
			Screens.click(mine.findViewById(R.id.translate_Button));
			enter(field(mine, R.id.from_lang_EditText));
			Screens.click(mine.findViewById(R.id.save_all_lang_Button));
			assertEquals("[fr] Hello", saved().getString("From English to French*Hello", null));
		} finally {
			// Restored in finally so a failing step does not leave the recording selector in place
			// for later tests in the same JVM.
			ProxySelector.setDefault(standIn);
		}
		// Non-empty proves the service was asked at all. The next line proves that no request was
		// made on the main looper's thread.
		assertFalse(askedFrom.isEmpty());
		assertFalse(askedFrom.contains(Looper.getMainLooper().getThread()));
	}

	@Test
	public void translateSkipsAnEmptyTextRefusesOneOverAHundredCharactersAndNeedsAConnection() throws Exception {
		PhrasesListActivity mine = myFrenchPhrases();
		EditText to = field(mine, R.id.to_lang_EditText);
		// With an empty text field nothing is translated, and the translation stays empty.
		Screens.click(mine.findViewById(R.id.translate_Button));
		assertEquals("", to.getText().toString());

		// One hundred "a"s. 101 characters are refused with a toast and leave the field empty,
		// while exactly 100 are translated.
		String hundred = String.join("", Collections.nCopies(100, "a"));
		field(mine, R.id.from_lang_EditText).setText(hundred + "a");
		Screens.click(mine.findViewById(R.id.translate_Button));
		assertEquals("Text exceeds 100 characters!", ShadowToast.getTextOfLatestToast());
		assertEquals("", to.getText().toString());
		field(mine, R.id.from_lang_EditText).setText(hundred);
		Screens.click(mine.findViewById(R.id.translate_Button));
		assertEquals("[fr] " + hundred, to.getText().toString());

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app finds no connection. A fresh screen is opened for
		// the offline case, and it shows a toast instead of a translation.
		shadowOf(network).setActiveNetworkInfo(null);
		PhrasesListActivity offline = myFrenchPhrases();
		field(offline, R.id.from_lang_EditText).setText("Hello");
		Screens.click(offline.findViewById(R.id.translate_Button));
		assertEquals("No data connection", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(offline, R.id.to_lang_EditText).getText().toString());
	}

	@Test
	public void saveOrEnterStoresBothDirectionsAndListsThePair() throws Exception {
		PhrasesListActivity mine = myFrenchPhrases();
		field(mine, R.id.from_lang_EditText).setText("Hello");
		field(mine, R.id.to_lang_EditText).setText("[fr] Hello");
		// Saving writes both directions: the forward key maps the text to its translation, and the
		// reverse key maps the translation back to the text.
		Screens.click(mine.findViewById(R.id.save_Button));
		assertEquals("[fr] Hello", saved().getString("From English to French*Hello", null));
		assertEquals("Hello", saved().getString("From French to English*[fr] Hello", null));
		ListView list = mine.findViewById(R.id.phrases_ListView);
		// The list shows only this direction's entries, so two stored keys give one row.
		assertEquals(Arrays.asList("Hello = [fr] Hello"), PhrasesListActivityTest.pairs(list));

		field(mine, R.id.from_lang_EditText).setText("Thanks");
		field(mine, R.id.to_lang_EditText).setText("Merci");
		// Enter in the translation field saves just as the save button does.
		enter(field(mine, R.id.to_lang_EditText));
		assertEquals("Merci", saved().getString("From English to French*Thanks", null));
		assertEquals(2, PhrasesListActivityTest.pairs(list).size());
	}

	@Test
	public void saveReplacesTheForwardTranslationButKeepsAStoredReverseOne() throws Exception {
		// Before saving, "Hi" already maps to "Coucou" and "Salut" already maps back to "Hey".
		// After the save the forward entry holds the new translation and the reverse entry keeps
		// "Hey".
		saved().edit().putString("From English to French*Hi", "Coucou")
				.putString("From French to English*Salut", "Hey").commit();
		PhrasesListActivity mine = myFrenchPhrases();
		field(mine, R.id.from_lang_EditText).setText("Hi");
		field(mine, R.id.to_lang_EditText).setText("Salut");
		Screens.click(mine.findViewById(R.id.save_Button));
		assertEquals("Salut", saved().getString("From English to French*Hi", null));
		assertEquals("Hey", saved().getString("From French to English*Salut", null));
	}

	@Test
	public void theListShowsOnlyThePairsOfItsOwnDirection() throws Exception {
		// The three keys differ in direction or in language, and only the "From English to French"
		// one is listed.
		saved().edit().putString("From English to French*Yes", "Oui")
				.putString("From French to English*Non", "No")
				.putString("From English to German*Yes", "Ja").commit();
		PhrasesListActivity mine = Screens.phrases(0, 0);
		assertEquals(Arrays.asList("Yes = Oui"), PhrasesListActivityTest.pairs(mine.findViewById(R.id.phrases_ListView)));
	}

	@Test
	public void saveForAllLanguagesTranslatesAndStoresTheTextForEachOfThem() throws Exception {
		PhrasesListActivity mine = myFrenchPhrases();
		field(mine, R.id.from_lang_EditText).setText("Hello");
		Screens.click(mine.findViewById(R.id.save_all_lang_Button));
		// After the save the form is cleared. The toast text is compared character for character
		// with the app's string.
		assertEquals("Finished succesfuly", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(mine, R.id.from_lang_EditText).getText().toString());
		assertEquals("", field(mine, R.id.to_lang_EditText).getText().toString());
		// A sorted copy, so the keys print in order if an assertion does not hold. One save gives
		// 24 entries, of which three are checked.
		Map<String, ?> all = new TreeMap<>(saved().getAll());
		assertEquals(24, all.size());
		assertEquals("[ar] Hello", all.get("From English to Arabic*Hello"));
		assertEquals("[fr] Hello", all.get("From English to French*Hello"));
		assertEquals("[vi] Hello", all.get("From English to Vietnamese*Hello"));
	}

	@Test
	public void contextMenuSharesEditsAndRemovesASavedPhrase() throws Exception {
		// The German entry shares the text "Yes" and must survive removal of the French one.
		saved().edit().putString("From English to French*Yes", "Oui")
				.putString("From English to German*Yes", "Ja").commit();
		PhrasesListActivity mine = Screens.phrases(0, 0);
		ListView list = mine.findViewById(R.id.phrases_ListView);

		// Context menu positions, as the assertions below show: 0 shares, 1 loads the pair into
		// the form, 2 removes the pair, 3 removes everything after a confirming dialog.
		chooseFromContextMenu(list, 0);
		assertTrue(Screens.sharedText(mine).startsWith("Yes\n - translated to French -\nOui"));
		chooseFromContextMenu(list, 1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.translate_form_layout).getVisibility());
		assertEquals("Yes", field(mine, R.id.from_lang_EditText).getText().toString());
		assertEquals("Oui", field(mine, R.id.to_lang_EditText).getText().toString());

		chooseFromContextMenu(list, 2);
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(saved().contains("From English to French*Yes"));
		// Removal deletes only this direction's key for the row.
		assertTrue(saved().contains("From English to German*Yes"));

		saved().edit().putString("From English to French*Yes", "Oui").commit();
		// A new screen is opened because the earlier removal emptied the previous list.
		mine = Screens.phrases(0, 0);
		chooseFromContextMenu(mine.findViewById(R.id.phrases_ListView), 3);
		Screens.click(Screens.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// The confirmed item 3 clears the whole store, including the German entry that item 2 left
		// alone.
		assertEquals(Collections.emptyMap(), saved().getAll());
	}

	private static void chooseFromContextMenu(ListView list, int item) throws InterruptedException {
		// Always long-presses the first row. The menu appears as an AlertDialog titled "Choose
		// action", and item chooses the action by position.
		Screens.row(list, 0).performLongClick();
		AlertDialog menu = Screens.latestDialog();
		assertEquals("Choose action", Screens.title(menu).toString());
		shadowOf(menu).clickOnItem(item);
		Screens.settle();
	}

	@Test
	public void removeAllEmptiesTheListAndForgetsItsPairsAfterYes() throws Exception {
		saved().edit().putString("From English to French*Yes", "Oui")
				.putString("From English to French*No", "Non")
				.putString("From French to English*Oui", "Yes").commit();
		PhrasesListActivity mine = Screens.phrases(0, 0);
		// On this screen the item with id switch_langs_MenuItem is titled "Remove all", and
		// choosing it asks for confirmation.
		assertEquals("Remove all", Screens.menuItem(mine, R.id.switch_langs_MenuItem).getTitle());
		Screens.chooseMenuItem(mine, R.id.switch_langs_MenuItem);
		Screens.click(Screens.latestDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Afterwards the list has no adapter at all. Only the reverse-direction entry remains in
		// the store.
		assertEquals(null, ((ListView) mine.findViewById(R.id.phrases_ListView)).getAdapter());
		assertEquals(Collections.singletonMap("From French to English*Oui", "Yes"), saved().getAll());
	}

	@Test
	public void aTranslationThatBeginsWithABracketIsSpokenWhole() throws Exception {
		// Sounds are written to the sound folder only while external storage reports mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		saved().edit().putString("From English to French*Hello", "(poli) Bonjour").commit();
		PhrasesListActivity mine = Screens.phrases(0, 0);
		Screens.tapRow(mine.findViewById(R.id.phrases_ListView), 0);
		// The file name is the screen's prefix plus the String hashCode of the translation.
		// Because the translation begins with a bracket, the whole text is spoken, "(poli)"
		// included.
		assertEquals("fr:(poli) Bonjour", Screens.spoken(new File(Screens.soundFolder(),
				"my_french_phrases_" + "(poli) Bonjour".hashCode() + ".mp3")));
	}

	@Test
	public void speakerButtonFetchesWebSpeechForTheTranslationField() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhrasesListActivity mine = myFrenchPhrases();
		field(mine, R.id.to_lang_EditText).setText("Bonjour");
		// The speaker button speaks whatever the translation field holds, here "Bonjour" in
		// French.
		Screens.click(mine.findViewById(R.id.translation_EditText_speaker_Button));
		assertEquals("fr:Bonjour", Screens.spoken(new File(Screens.soundFolder(),
				"my_french_phrases_" + "Bonjour".hashCode() + ".mp3")));
	}

	@Test
	public void changingTheNativeLanguageShowsThePairsFromTheNewOne() throws Exception {
		saved().edit().putString("From English to French*Yes", "Oui")
				.putString("From German to French*Ja", "Oui").commit();
		PhrasesListActivity mine = Screens.phrases(0, 0);
		Screens.chooseMenuItem(mine, R.id.change_lang_MenuItem);
		AlertDialog dialog = Screens.latestDialog();
		// Position 5 is checked as the current native language. Choosing position 8 and confirming
		// makes the native language German, as the new direction and the "Ja = Oui" row show.
		assertEquals(5, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(8);
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("My French phrases", mine.getTitle());
		assertEquals("From German to French", ((TextView) mine.findViewById(R.id.from_lang_to_lang_TextView)).getText());
		assertEquals(Arrays.asList("Ja = Oui"), PhrasesListActivityTest.pairs(mine.findViewById(R.id.phrases_ListView)));
	}
}
