/*
 * Opens the French numbers and alphabet grids and the Chinese numbers grid through Screens. It
 * checks cell labels, sharing, playback of stored or fetched MP3 files, on-device speech and the
 * rating prompt. PackageGidsShadow is installed so the engine package lookup fails until
 * installESpeak registers the package. Grid sounds are named
 * "<language>_<category>_<position>.mp3" in the sound folder, by position, unlike list screens,
 * which use a hash of the text.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PackageGidsShadow.class)
public class PhrasesGridActivityTest {

	/**
	 * Rows on the French category screen: 1 opens the alphabet grid and 2 the numbers grid.
	 */
	private static final int ALPHABET = 1;
	private static final int NUMBERS = 2;

	@Test
	public void numbersAreLabelledWithTheirValueAndTheAlphabetWithItsLetters() throws Exception {
		PhrasesGridActivity numbers = Screens.phrases(0, NUMBERS);
		assertEquals("French Numbers", numbers.getTitle());
		List<String> cells = cells(numbers.findViewById(R.id.phrases_Gridview));
		// 31 cells: 0 to 21 one by one (indices 0–21), then the tens 30 to 90 (indices 22–28),
		// then 100 and 1000 (indices 29 and 30).
		assertEquals(31, cells.size());
		assertEquals(Arrays.asList("0 = zéro", "1 = un"), cells.subList(0, 2));
		assertEquals(Arrays.asList("20 = vingt", "21 = vingt et un", "30 = trente", "40 = quarante"),
				cells.subList(20, 24));
		assertEquals(Arrays.asList("90 = quatre-vingt-dix", "100 = cent", "1000 = mille"), cells.subList(28, 31));
		Screens.row(numbers.findViewById(R.id.phrases_Gridview), 5).performLongClick();
		// A long press on a cell shares "In French" followed by the cell's pair.
		assertTrue(Screens.sharedText(numbers).startsWith("In French\n 5 = cinq"));

		List<String> letters = cells(Screens.<PhrasesGridActivity>phrases(0, ALPHABET).findViewById(R.id.phrases_Gridview));
		assertEquals(26, letters.size());
		assertEquals("A a = a", letters.get(0));
		// An alphabet label gives the capital and the small letter, and the translation gives the
		// letter's name.
		assertEquals("Z z = zède", letters.get(25));
	}

	@Test
	public void tapPlaysTheStoredSoundOfItsPositionOrFetchesAndKeepsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhrasesGridActivity numbers = Screens.phrases(0, NUMBERS);
		GridView grid = numbers.findViewById(R.id.phrases_Gridview);
		// The file for position 4 is written in advance. The tap plays it, and the unchanged
		// "stored" content shows nothing was fetched over it.
		File four = new File(Screens.soundFolder(), "french_numbers_4.mp3");
		four.getParentFile().mkdirs();
		Files.write(four.toPath(), "stored".getBytes());
		Screens.tapRow(grid, 4);
		assertEquals(ShadowMediaPlayer.State.STARTED, Screens.playerState(numbers));
		assertEquals("stored", new String(Files.readAllBytes(four.toPath())));

		Screens.tapRow(grid, 5);
		// Position 5 has no file, so the sound is fetched, kept under the position's name and
		// played.
		assertEquals("fr:cinq", Screens.spoken(new File(Screens.soundFolder(), "french_numbers_5.mp3")));
		assertEquals(ShadowMediaPlayer.State.STARTED, Screens.playerState(numbers));
	}

	@Test
	public void twoQuickTapsEachPlayTheirOwnDownloadOnTheirOwnPlayer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PhrasesGridActivity numbers = Screens.phrases(0, NUMBERS);
		GridView grid = numbers.findViewById(R.id.phrases_Gridview);
		View six = Screens.row(grid, 6);
		View seven = Screens.row(grid, 7);
		// Two taps with no settle between them, so the second download starts while the first is
		// still running. first is the player mMp held after the first tap, and it must still reach
		// STARTED after the second tap replaces the field.
		grid.performItemClick(six, 6, 6);
		MediaPlayer first = ReflectionHelpers.getField(numbers, "mMp");
		grid.performItemClick(seven, 7, 7);
		Screens.settle();
		assertEquals("fr:sept", Screens.spoken(new File(Screens.soundFolder(), "french_numbers_7.mp3")));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, Screens.playerState(numbers));
	}

	@Test
	public void alphabetSpeaksTheLetterAndTextFromTheBracketOnIsDropped() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Screens.tapRow(Screens.<PhrasesGridActivity>phrases(0, ALPHABET).findViewById(R.id.phrases_Gridview), 1);
		// Tapping B speaks the letter "B" itself.
		assertEquals("fr:B", Screens.spoken(new File(Screens.soundFolder(), "french_alphabet_1.mp3")));

		// On the Chinese category screen, row 1 opens the numbers grid, and the cell for 1 speaks
		// "一" alone.
		PhrasesGridActivity chinese = Screens.phrases(3, 1);
		assertEquals("Chinese Numbers", chinese.getTitle());
		Screens.tapRow(chinese.findViewById(R.id.phrases_Gridview), 1);
		assertEquals("zh:一", Screens.spoken(new File(Screens.soundFolder(), "chinese_numbers_1.mp3")));
	}

	@Test
	public void deviceSpeechNeedsESpeakAndThenSpeaksTheCell() throws Exception {
		// Provider "2" selects on-device speech. With the engine package not installed, the tap
		// only gives a toast.
		Screens.setSpeechProvider("2", true);
		PhrasesGridActivity numbers = Screens.phrases(0, NUMBERS);
		GridView grid = numbers.findViewById(R.id.phrases_Gridview);
		Screens.tapRow(grid, 3);
		assertEquals("Please install marvin eSpeak from Market...", ShadowToast.getTextOfLatestToast());

		PhrasesListActivityTest.installESpeak();
		// Once the package is installed, French must also be reported available before the cell
		// text is spoken.
		ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
		Screens.tapRow(grid, 3);
		assertEquals("trois", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void theHundredthCellTapAsksForARating() throws Exception {
		PhrasesGridActivity numbers = Screens.phrases(0, NUMBERS);
		// clickCounter is the static counter the screens share. At 99, the next tap is the
		// hundredth and opens the rating dialog.
		CountryListActivity.clickCounter = 99;
		Screens.tapRow(numbers.findViewById(R.id.phrases_Gridview), 0);
		assertEquals(numbers.getString(R.string.rating_text),
				shadowOf(Screens.latestDialog()).getMessage().toString());
	}

	/** "label = word" for each cell that the grid's adapter gives. */
	private static List<String> cells(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with no recycled view builds every cell, so cells off screen are read too.
			View cell = adapter.getView(i, null, grid);
			cells.add(((TextView) cell.findViewById(R.id.sentence_TextView)).getText() + " = "
					+ ((TextView) cell.findViewById(R.id.translation_TextView)).getText());
		}
		return cells;
	}
}
