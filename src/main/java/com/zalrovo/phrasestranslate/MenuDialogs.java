/*
 * Keeps the native language in static fields that every screen reads and changes, and builds the
 * AlertDialogs behind the shared menu items. changeShortLang maps a language name to its code by
 * matching positions in langList and shortlangArray, so both must be filled, in the same order,
 * before use.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

/**
 * The native language shared by all screens, and the dialogs of their menus.
 */
public class MenuDialogs {

	// filled by CountryListActivity from its preferences and the two language arrays
	public static String nativeLang;
	/**
	 * Language names, index-aligned with shortlangArray and with the items of the dialog's choice
	 * list, because a tapped index is looked up here.
	 */
	public static List<String> langList;
	public static String[] shortlangArray;

	public static void changeNativeLang(int index) {
		nativeLang = langList.get(index);
	}

	/**
	 * Returns the code of lang, in the same place of shortlangArray as lang in langList. "" or a
	 * name not in the list gives the native language's code.
	 */
	public static String changeShortLang(String lang) {
		int index = langList.indexOf(lang);
		if (index == -1) {
			// With German as native, "Klingon" misses, so German's position is used and its code
			// is returned.
			index = langList.indexOf(nativeLang);
		}
		return shortlangArray[index];
	}

	public static void openChooseLanguageDialog(final Activity act) {
		// Not cancelable and with no cancel button, so the dialog closes only through OK. The
		// initial check is at the current native language's position.
		new AlertDialog.Builder(act)
				.setCancelable(false)
				.setTitle(R.string.choose_native_language)
				.setSingleChoiceItems(R.array.select_language_items,
						langList.indexOf(nativeLang),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int index) {
								// Each tap takes effect at once, before OK, so the toast after OK
								// names the last language tapped.
								changeNativeLang(index);
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Toast.makeText(act,
										nativeLang + " selected as native language",
										Toast.LENGTH_SHORT).show();
							}
						}).show();
	}

	/**
	 * The menu passes 0 as clickCounter, the automatic prompt the phrase-tap count.
	 */
	public static void openRatingDialog(final Activity act, int clickCounter) {
		// Yes opens the store page named by this app's package, and No only closes the dialog.
		new AlertDialog.Builder(act)
				.setTitle(R.string.menu_rate_app)
				.setMessage(R.string.rating_text)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								act.startActivity(new Intent(Intent.ACTION_VIEW, Uri
										.parse("market://details?id="
												+ act.getPackageName())));
							}
						})
				.setNegativeButton(R.string.no, null).show();
	}

	public static void openFeedbackDialog(final Activity act, final String title) {
		final View layout = act.getLayoutInflater().inflate(
				R.layout.feedback_dialog, null);
		new AlertDialog.Builder(act)
				.setTitle(R.string.menu_report)
				.setMessage(R.string.feedback_text)
				.setView(layout)
				.setPositiveButton(R.string.send,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Read when Send is pressed, not when the dialog opens, so it
								// carries what was typed.
								String text = ((EditText) layout
										.findViewById(R.id.feedback_EditText))
										.getText().toString();
								Intent sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
								sendIntent.putExtra(Intent.EXTRA_TEXT, text);
								sendIntent.setType("text/plain");
								// The chooser lets the user pick the sending app, and the subject
								// is the caller's title.
								act.startActivity(Intent.createChooser(sendIntent,
										"Send"));
							}
						})
				.setNegativeButton(R.string.cancel, null).show();
	}

	public static void openHelpDialog(Activity act) {
		openTextDialog(act, R.string.menu_help, R.string.help_text);
	}

	public static void openContributeDialog(Activity act) {
		openTextDialog(act, R.string.menu_contribute, R.string.contribute_text);
	}

	private static void openTextDialog(Activity act, int title, int text) {
		new AlertDialog.Builder(act).setTitle(title).setMessage(text)
				.setPositiveButton(R.string.ok, null).show();
	}
}
