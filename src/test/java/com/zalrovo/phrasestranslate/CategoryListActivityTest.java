/*
 * Drives the categories screen and the menu shared by all screens: which categories a language
 * gets, where a row leads, and what each menu dialog shows and starts. Screens.categories(0) opens
 * French, as its title and the extras it sends show. Because MenuDialogs.nativeLang is static, a
 * choice made on one screen is where the next screen's dialog starts checked.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	@Test
	public void categoriesOfALanguageShowWithTheirIconsAndOpenTheirListOrGrid() throws Exception {
		CategoryListActivity categories = Screens.categories(0);
		ListView list = categories.findViewById(R.id.categories_ListView);
		assertEquals("Useful French phrases", categories.getTitle());
		// A language with the full set has 16 rows. Row 0 is My Phrases with the info icon, and
		// row 5 is Greetings.
		assertEquals(16, list.getAdapter().getCount());
		assertEquals("My Phrases", title(list, 0));
		assertEquals(R.drawable.icon_info, icon(list, 0));
		assertEquals("Greetings", title(list, 5));
		assertEquals(R.drawable.icon_greetings, icon(list, 5));

		// Row 2, Numbers, opens the grid screen, and row 5, Greetings, opens the list screen. Both
		// pass the language and the category title as extras.
		Screens.tapRow(list, 2);
		assertOpens(categories, PhrasesGridActivity.class, "Numbers");
		Screens.tapRow(list, 5);
		assertOpens(categories, PhrasesListActivity.class, "Greetings");
	}

	@Test
	public void anAsianLanguageOnEitherSideGivesTheReducedSetOfSeven() throws Exception {
		// An Asian language on either side cuts the list to 7 rows, with Numbers moving to row 1.
		ListView chinese = Screens.categories(3).findViewById(R.id.categories_ListView);
		assertEquals(7, chinese.getAdapter().getCount());
		assertEquals("Numbers", title(chinese, 1));

		CountryListActivity launcher = Screens.launch();
		// Set before the tap, so the categories screen opened next already sees Thai as native and
		// shows 7 rows for French.
		MenuDialogs.nativeLang = "Thai";
		Screens.tapRow(launcher.findViewById(R.id.countries_ListView), 0);
		CategoryListActivity french = Screens.next(launcher);
		assertEquals(7, ((ListView) french.findViewById(R.id.categories_ListView)).getAdapter().getCount());
	}

	@Test
	public void changeLanguageDialogIsCheckedAtTheNativeLanguageOnEveryScreen() throws Exception {
		CountryListActivity launcher = Screens.launch();
		Screens.chooseMenuItem(launcher, R.id.change_lang_MenuItem);
		// The dialog starts checked at row 5, and tapping row 8 makes German native.
		chooseLanguage(5, 8);
		assertEquals("German", MenuDialogs.nativeLang);

		Screens.tapRow(launcher.findViewById(R.id.countries_ListView), 0);
		CategoryListActivity categories = Screens.next(launcher);
		ListView list = categories.findViewById(R.id.categories_ListView);
		assertEquals(16, list.getAdapter().getCount());
		Screens.chooseMenuItem(categories, R.id.change_lang_MenuItem);
		// The dialog opens at 8 because German is still native. Picking Japanese at 12 shrinks
		// this same list from 16 to 7 rows without reopening the screen.
		chooseLanguage(8, 12);
		assertEquals("Japanese selected as native language", ShadowToast.getTextOfLatestToast());
		assertEquals(7, list.getAdapter().getCount());

		// In the 7-row set, row 1 is Numbers, so this opens the grid.
		Screens.tapRow(list, 1);
		PhrasesGridActivity grid = Screens.next(categories);
		Screens.chooseMenuItem(grid, R.id.change_lang_MenuItem);
		chooseLanguage(12, 5);
		assertEquals("English", MenuDialogs.nativeLang);
	}

	/** Checks the open language dialog is checked at checked, taps tapped and OK. */
	private static void chooseLanguage(int checked, int tapped) throws Exception {
		// Takes the most recent dialog, so it must be called right after the menu item that opens
		// it.
		AlertDialog dialog = Screens.latestDialog();
		assertEquals("Choose your native language", Screens.title(dialog).toString());
		assertEquals(checked, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(tapped);
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// nativeLang is read after OK, so this checks that the toast names the language just
		// tapped.
		assertEquals(MenuDialogs.nativeLang + " selected as native language", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void speechProviderChosenInPreferencesIsWhatAPhraseTapFollows() throws Exception {
		CategoryListActivity categories = Screens.categories(0);
		Screens.chooseMenuItem(categories, R.id.preferences_MenuItem);
		Preferences preferences = Screens.next(categories);
		// Defaults come from the preference XML: provider 0 of three, and storing sounds on.
		ListPreference provider = (ListPreference) preferences.findPreference("speechProviderListPref");
		assertEquals("0", provider.getValue());
		assertEquals(3, provider.getEntries().length);
		assertEquals(Arrays.asList("0", "1", "2"), Arrays.asList(provider.getEntryValues()));
		assertEquals(true, ((CheckBoxPreference) preferences.findPreference("storeSoundsCheckboxPref")).isChecked());
		// With provider 2, tapping the first Greetings phrase starts the text-to-speech data
		// check.
		provider.setValue("2");

		Screens.tapRow(categories.findViewById(R.id.categories_ListView), 5);
		PhrasesListActivity greetings = Screens.next(categories);
		Screens.tapRow(greetings.findViewById(R.id.phrases_ListView), 0);
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA,
				shadowOf(greetings).getNextStartedActivity().getAction());
	}

	@Test
	public void rateMenuItemAsksAndYesOpensTheMarketPage() throws Exception {
		CategoryListActivity categories = Screens.categories(0);
		Screens.chooseMenuItem(categories, R.id.rate_app_MenuItem);
		AlertDialog dialog = Screens.latestDialog();
		assertEquals(categories.getString(R.string.rating_text), shadowOf(dialog).getMessage().toString());
		// Yes starts a view intent on the store page of this app's package. No only dismisses the
		// dialog and starts nothing.
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent market = shadowOf(categories).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.zalrovo.phrasestranslate"), market.getData());

		Screens.chooseMenuItem(categories, R.id.rate_app_MenuItem);
		Screens.click(Screens.latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(Screens.latestDialog().isShowing());
		assertEquals(null, shadowOf(categories).getNextStartedActivity());
	}

	@Test
	public void reportMenuItemSendsTheTypedTextWithTheScreenTitle() throws Exception {
		CategoryListActivity categories = Screens.categories(0);
		Screens.chooseMenuItem(categories, R.id.report_MenuItem);
		AlertDialog dialog = Screens.latestDialog();
		assertEquals(categories.getString(R.string.feedback_text), shadowOf(dialog).getMessage().toString());
		((EditText) dialog.findViewById(R.id.feedback_EditText)).setText("Merci is misspelt");
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// The started intent is the chooser, so the send intent is read from its EXTRA_INTENT.
		Intent send = shadowOf(categories).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Merci is misspelt", send.getStringExtra(Intent.EXTRA_TEXT));
		// The subject is the title of the screen whose menu was used.
		assertEquals("Useful French phrases", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void helpAndContributeMenuItemsShowTheirTexts() throws Exception {
		CategoryListActivity categories = Screens.categories(0);
		Screens.chooseMenuItem(categories, R.id.help_MenuItem);
		assertEquals(categories.getString(R.string.help_text),
				shadowOf(Screens.latestDialog()).getMessage().toString());
		// Both dialogs come from the menu shared by every screen, so help is checked on categories
		// and contribute on the launcher.
		CountryListActivity launcher = Screens.launch();
		Screens.chooseMenuItem(launcher, R.id.contribute_MenuItem);
		assertEquals(categories.getString(R.string.contribute_text),
				shadowOf(Screens.latestDialog()).getMessage().toString());
	}

	@Test
	public void changeShortLangGivesTheCodeOfTheLanguageOrElseOfTheNativeOne() throws Exception {
		Screens.launch();
		MenuDialogs.nativeLang = "German";
		// With German as native, known names give their own code, while an empty or unknown name
		// gives German's code, de.
		assertEquals("fr", MenuDialogs.changeShortLang("French"));
		assertEquals("vi", MenuDialogs.changeShortLang("Vietnamese"));
		assertEquals("de", MenuDialogs.changeShortLang(""));
		assertEquals("de", MenuDialogs.changeShortLang("Klingon"));
	}

	private static void assertOpens(CategoryListActivity from, Class<?> screen, String category) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals("French", intent.getStringExtra("langParam"));
		assertEquals(category, intent.getStringExtra("catParam"));
	}

	private static String title(ListView list, int position) {
		return Screens.text(Screens.row(list, position), R.id.category_title_TextView);
	}

	private static int icon(ListView list, int position) {
		View row = Screens.row(list, position);
		// The bitmap records the resource it was decoded from, which identifies the icon the row
		// shows.
		return shadowOf(((BitmapDrawable) ((ImageView) row.findViewById(R.id.category_ImageView)).getDrawable())
				.getBitmap()).getCreatedFromResId();
	}
}
