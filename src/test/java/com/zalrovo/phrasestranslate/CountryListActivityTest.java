/*
 * Drives the launcher: country rows whose facts fold out, and the flipper between the country and
 * language lists by menu or fling. It also covers sharing a country, opening a language,
 * rebuilding on rotation, keeping the native language and tap count across starts, and parsing
 * country XML. The loadCountryData helper feeds any XML string to the private loader by faking the
 * Resources it reads from.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class CountryListActivityTest {

	/**
	 * The six table rows that fold out under a country when its expand button is pressed.
	 */
	private static final int[] FACT_ROWS = { R.id.TableRow03, R.id.TableRow04, R.id.TableRow05,
			R.id.TableRow06, R.id.TableRow07, R.id.TableRow08 };

	@Test
	public void expandButtonShowsTheFactsOfItsCountryAndHidesThemAgain() throws Exception {
		ListView countries = Screens.launch().findViewById(R.id.countries_ListView);
		Screens.row(countries, 0).findViewById(R.id.country_expand_Button).performClick();
		for (int id : FACT_ROWS) {
			assertEquals(View.VISIBLE, Screens.row(countries, 0).findViewById(id).getVisibility());
		}
		assertEquals("Paris", Screens.text(Screens.row(countries, 0), R.id.capital_TextView));
		// Only the tapped country unfolds, and row 1 keeps its facts hidden.
		assertEquals(View.GONE, Screens.row(countries, 1).findViewById(R.id.TableRow03).getVisibility());

		// A second click on the same button folds all six rows back.
		Screens.row(countries, 0).findViewById(R.id.country_expand_Button).performClick();
		for (int id : FACT_ROWS) {
			assertEquals(View.GONE, Screens.row(countries, 0).findViewById(id).getVisibility());
		}
	}

	@Test
	public void switchMenuItemShowsTheOtherListAndNamesTheOneItGoesTo() throws Exception {
		CountryListActivity launcher = Screens.launch();
		ViewFlipper flipper = launcher.findViewById(R.id.country_lang_ViewFlipper);
		// The menu item names the list it switches to, so it reads Languages while countries show.
		// The title counts the rows of the shown list.
		assertEquals("Languages", Screens.menuItem(launcher, R.id.switch_langs_MenuItem).getTitle());

		Screens.chooseMenuItem(launcher, R.id.switch_langs_MenuItem);
		assertEquals("Languages (24)", launcher.getTitle());
		assertEquals(R.id.languages_ListView, flipper.getCurrentView().getId());
		assertEquals("Arabic", Screens.text(Screens.row((ListView) flipper.getCurrentView(), 0),
				R.id.lang_list_item_name_TextView));
		assertEquals("Countries", Screens.menuItem(launcher, R.id.switch_langs_MenuItem).getTitle());

		Screens.chooseMenuItem(launcher, R.id.switch_langs_MenuItem);
		assertEquals("Countries (4)", launcher.getTitle());
		assertEquals(R.id.countries_ListView, flipper.getCurrentView().getId());
	}

	@Test
	public void flingsOfFiftyPixelsSwitchListsAndASecondOneTheSameWayStays() throws Exception {
		CountryListActivity launcher = Screens.launch();
		ViewFlipper flipper = launcher.findViewById(R.id.country_lang_ViewFlipper);
		// A move of 40 pixels left is under the 50 pixel minimum, so the countries stay.
		fling(launcher, 200, 160);
		assertEquals("Countries (4)", launcher.getTitle());

		// Exactly 50 passes, since only a distance below the minimum is dropped, so this left
		// fling shows languages.
		fling(launcher, 200, 150);
		assertEquals("Languages (24)", launcher.getTitle());
		assertEquals(R.id.languages_ListView, flipper.getCurrentView().getId());
		// A second left fling keeps languages, so the direction picks a list rather than toggling.
		fling(launcher, 200, 100);
		assertEquals(R.id.languages_ListView, flipper.getCurrentView().getId());

		// A right fling returns to countries, and a second one changes nothing.
		fling(launcher, 100, 200);
		assertEquals("Countries (4)", launcher.getTitle());
		assertEquals(R.id.countries_ListView, flipper.getCurrentView().getId());
		fling(launcher, 100, 200);
		assertEquals(R.id.countries_ListView, flipper.getCurrentView().getId());
	}

	@Test
	public void longPressSharesTheFactsOfTheCountry() throws Exception {
		CountryListActivity launcher = Screens.launch();
		// Row 1 is the United Kingdom. A long press shares its name and each labelled fact, plus a
		// line naming the app.
		Screens.row(launcher.findViewById(R.id.countries_ListView), 1).performLongClick();
		String text = Screens.sharedText(launcher);
		for (String fact : new String[] { "United Kingdom", "Capital: London", "Population: 68 million",
				"Area: 242,495 km²", "Currency: Pound sterling (GBP)", "Time Zone: UTC+0",
				"Calling Code: +44", "Via the Phrases Translate app" }) {
			assertTrue(fact, text.contains(fact));
		}
	}

	@Test
	public void tapOnACountryOrALanguageOpensTheCategoriesOfThatLanguage() throws Exception {
		CountryListActivity launcher = Screens.launch();
		Screens.tapRow(launcher.findViewById(R.id.countries_ListView), 0);
		assertOpensCategories(launcher, "French");

		Screens.chooseMenuItem(launcher, R.id.switch_langs_MenuItem);
		Screens.tapRow(launcher.findViewById(R.id.languages_ListView), 3);
		assertOpensCategories(launcher, "Danish");
	}

	@Test
	public void turningTheScreenRebuildsItWithANewAdViewAndTheAppGoesOn() throws Exception {
		// A controller rather than the activity, so the test can apply a configuration change.
		ActivityController<? extends Activity> launcher = Screens.launcher();
		View ad = ((ViewGroup) launcher.get().findViewById(R.id.adsBottom)).getChildAt(0);
		Configuration turned = new Configuration(launcher.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The activity is rebuilt, so the bar gets a fresh ad view, not the one shown before.
		launcher.configurationChange(turned);
		Screens.settle();
		assertEquals("Countries (4)", launcher.get().getTitle());
		ViewGroup adBar = launcher.get().findViewById(R.id.adsBottom);
		assertEquals(1, adBar.getChildCount());
		assertNotSame(ad, adBar.getChildAt(0));
	}

	@Test
	public void nativeLanguageAndClickCounterAreKeptForTheNextStart() throws Exception {
		ActivityController<? extends Activity> first = Screens.launcher();
		// The first launch shows the language dialog, and tapping row 8 picks German.
		AlertDialog dialog = Screens.latestDialog();
		shadowOf(dialog).clickOnItem(8);
		Screens.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("German selected as native language", ShadowToast.getTextOfLatestToast());
		CountryListActivity.clickCounter = 7;
		// Pausing and stopping writes both values to the askForRatingCounter preferences.
		first.pause().stop();
		SharedPreferences saved = first.get().getSharedPreferences("askForRatingCounter", 0);
		assertEquals(7, saved.getInt("clickCounter", 0));
		assertEquals("German", saved.getString("nativeLang", null));

		// a new process starts with the statics unset
		MenuDialogs.nativeLang = null;
		CountryListActivity.clickCounter = 0;
		// Cleared so that the toast checked next can only come from the new launch, which restores
		// both statics and leaves no language dialog showing.
		ShadowToast.reset();
		Screens.launch();
		assertEquals("German selected as native language", ShadowToast.getTextOfLatestToast());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}
		assertEquals("German", MenuDialogs.nativeLang);
		assertEquals(7, CountryListActivity.clickCounter);
	}

	@Test
	public void loadCountryDataKeepsCountriesWithAllSevenFactsAndThoseBeforeAParseError() throws Exception {
		CountryListActivity launcher = Screens.launch();
		String france = "<country name=\"France\"><language>French</language><capital>Paris</capital>"
				+ "<currency>Euro</currency><population>68</population><area>551</area>"
				+ "<timeZone>UTC+1</timeZone><callingCode>+33</callingCode></country>";
		// Atlantis lacks six facts and is dropped, while the complete France is kept.
		assertEquals("[France]", loadCountryData(launcher,
				"<countries>" + france + "<country name=\"Atlantis\"><language>Greek</language></country></countries>"));
		// The XML ends inside Broken, so parsing fails, yet France, read before the error, is
		// still returned.
		assertEquals("[France]", loadCountryData(launcher, "<countries>" + france + "<country name=\"Broken\"><capital>"));
	}

	private static String loadCountryData(CountryListActivity launcher, String xml) throws Exception {
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// A proxy passes every call on to the pull parser by reflection, so the loader may call
		// only XmlPullParser methods. Any other method fails inside Method.invoke.
		final XmlResourceParser data = (XmlResourceParser) Proxy.newProxyInstance(
				XmlResourceParser.class.getClassLoader(), new Class<?>[] { XmlResourceParser.class },
				(proxy, method, args) -> method.invoke(parser, args));
		Context context = new ContextWrapper(launcher) {
			@Override
			public Resources getResources() {
				Resources real = launcher.getResources();
				// Whatever resource id the loader asks for, it gets the parser over the XML
				// string.
				return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
					@Override
					public XmlResourceParser getXml(int id) {
						return data;
					}
				};
			}
		};
		// loadCountryData is private and takes a Context, so it is reached by reflection and given
		// the faked one.
		Method load = CountryListActivity.class.getDeclaredMethod("loadCountryData", Context.class);
		load.setAccessible(true);
		ArrayList<String> names = new ArrayList<>();
		for (Object country : (ArrayList<?>) load.invoke(launcher, context)) {
			names.add(((CountryHolder) country).getName());
		}
		return names.toString();
	}

	private static void assertOpensCategories(Activity from, String language) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(CategoryListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(language, intent.getStringExtra("langParam"));
	}

	private static void fling(Activity activity, float fromX, float toX) throws InterruptedException {
		long start = SystemClock.uptimeMillis();
		// DOWN, a midpoint MOVE and UP happen at the same height within 20 ms, so the gesture
		// detector sees a fast horizontal fling from fromX to toX.
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 200, 0));
		Screens.settle();
	}
}
