/*
 * Starts the launcher from the package's launch intent and reads each laid-out country row as
 * "name - language". It prints the title and rows, then draws the window's decor view into a
 * bitmap saved as a PNG. The assertions come last, so the printout and picture exist even when one
 * of them fails. They check the count in the title, the four rows in order and that the newest
 * dialog asks for the native language.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher screen as a launcher starts it, printed and drawn to target/launcher.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void launcherListsTheCountriesAndAsksForTheNativeLanguage() throws Exception {
		CountryListActivity launcher = Screens.launch();
		ListView countries = launcher.findViewById(R.id.countries_ListView);
		StringBuilder rows = new StringBuilder();
		// getChildCount counts only the row views the ListView has laid out, not all adapter
		// items.
		for (int i = 0; i < countries.getChildCount(); i++) {
			View row = countries.getChildAt(i);
			rows.append(Screens.text(row, R.id.country_name_TextView)).append(" - ")
					.append(Screens.text(row, R.id.language_TextView)).append('\n');
		}
		System.out.println(launcher.getTitle() + "\n" + rows);

		View window = launcher.getWindow().getDecorView();
		// The picture takes the decor view's laid-out size, so it shows the screen as it stands
		// after Screens.launch has settled.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/launcher.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		assertEquals("Countries (4)", launcher.getTitle().toString());
		assertEquals("France - French\nUnited Kingdom - English\nUnited States - English\nChina - Chinese\n",
				rows.toString());
		assertEquals(launcher.getString(R.string.choose_native_language),
				Screens.title(Screens.latestDialog()).toString());
	}
}
