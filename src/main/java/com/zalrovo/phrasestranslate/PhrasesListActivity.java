/*
 * Shows a list of phrases with their translations for one language and category, and speaks a
 * tapped translation from a cached MP3, from a recording downloaded from a speech web service, or
 * through the device TextToSpeech engine. For bundled categories the two columns come from paired
 * XML resources read in step. For the "My Phrases" category they come from a SharedPreferences
 * file whose keys carry a "From X to Y*" prefix, edited through a translate-and-save form. onStart
 * reads the speech preferences and creates the engine that onStop shuts down, and the click
 * handler depends on the flags it sets. AsyncTasks download sound, or save and remove personal
 * phrases across every language in MenuDialogs.langList.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implements OnInitListener so that every TextToSpeech instance built in onStart, onActivityResult
 * and the native-language dialog reports to onInit here, which sets the locale.
 */
public class PhrasesListActivity extends Activity implements OnInitListener {

	/**
	 * lang is the target language from the intent and is never reassigned; langFrom and langTo are
	 * the current direction, which switchLanguages swaps. title is the window title and, for
	 * bundled categories, also the XML resource name and sound-cache prefix: "French Greetings"
	 * maps to french_greetings.
	 */
	private String lang, cat, langFrom, langTo, title;
	/**
	 * Rows shown by the list. After every load, save or removal this is rebuilt and handed to a
	 * new PhrasesListAdapter rather than changed in place.
	 */
	private ArrayList<PhrasesHolder> phrases;
	/**
	 * Left-hand column for bundled categories, matched by index to the translation texts read in
	 * loadPhrasesData.
	 */
	private ArrayList<String> nativePhrases;
	private MediaPlayer mMp;
	/**
	 * Language code used for the TextToSpeech locale (first two characters only) and sent to the
	 * speech web service as its tl parameter.
	 */
	private String shortLang = "en";
	private EditText fromLangInput;
	private EditText toLangOutput;
	private Button addButton;
	private Button hideButton;
	private TextView fromLangToLang;
	// local settings
	private boolean tryLocalFirst = true;
	private ListView lv;

	// TTS part
	private TextToSpeech mTts;
	/**
	 * Request code for the voice-data check started from the click handler; onActivityResult acts
	 * only when this code comes back.
	 */
	private static final int MY_DATA_CHECK_CODE = 123;
	/**
	 * Holds "0", "1" or "2" from the preferences; onStart maps each value to tryLocalFirst and
	 * internetStatus, and any other value leaves both as they were.
	 */
	private String speechProviderListPreference;
	/**
	 * False sends every tap to the device engine. It is set only in onStart, so it reflects the
	 * connection when the activity last started, not the current one.
	 */
	private boolean internetStatus;
	/**
	 * When true and storage is present, downloads are saved under the same hash-based name the
	 * click handler checks, so later taps on that phrase play from the cache.
	 */
	private boolean storeSoundsCheckboxPreference;

	// my phrases category
	SharedPreferences phrasesPrefs;
	private Button saveAllLangButton;
	private Button saveButton;
	private Button translateButton;
	/**
	 * This button exists only in My Phrases mode, which is why the adapter checks cat before
	 * changing its visibility.
	 */
	private Button translationEditTextSpeakerButton;

	/* =====================================================================================
	 * LIFECYCLE
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the hardware volume keys adjust the music stream, which MediaPlayer uses by default
		// for the recordings played here.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.list_layout);

		// Get the language and the category from the intent extras
		Bundle extras = getIntent().getExtras();
		// Precondition: the starting intent carries langParam and catParam. cat decides the mode
		// here and again in onResume, the menus and the adapter.
		lang = extras.getString("langParam");
		cat = extras.getString("catParam");
		langFrom = MenuDialogs.nativeLang;
		langTo = lang;
		// shortLang is derived from lang once here; the native-language dialog and switchLanguages
		// derive it again when the shown side changes.
		shortLang = MenuDialogs.changeShortLang(lang);
		// Example: langTo "French" and cat "Greetings" give "French Greetings", which
		// loadPhrasesData lowercases and joins into the resource name french_greetings.
		title = langTo + " " + cat;

		lv = (ListView) findViewById(R.id.phrases_ListView);
		fromLangInput = (EditText) findViewById(R.id.from_lang_EditText);
		toLangOutput = (EditText) findViewById(R.id.to_lang_EditText);

		// My Phrases mode works on user-entered phrases stored in SharedPreferences with a
		// translate form; any other category is a read-only list from bundled XML.
		if (cat.equals("My Phrases")) {
			// add new sentences - special activity
			title = "My " + langTo + " phrases";
			fromLangToLang = (TextView) findViewById(R.id.from_lang_to_lang_TextView);
			// This label text doubles as the key prefix that getPersonalPhrasesFromSharedPrefs and
			// the removal paths rebuild keys from, so it must keep the form "From langFrom to
			// langTo".
			fromLangToLang.setText("From " + langFrom + " to " + langTo);
			// on Enter translate the phrase
			fromLangInput.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" button
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						// Enter translates only when internetStatus is true; offline the key press
						// does nothing visible, while the translate button shows a message.
						if (internetStatus) {
							// Input longer than 100 characters is refused with a toast at the top
							// of the screen before any request is made.
							if (fromLangInput.getText().toString().length() > 100) {
								Toast toast = Toast.makeText(
										PhrasesListActivity.this,
										"Text exceeds 100 characters!",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP, 0, 0);
								toast.show();
							} else if (!fromLangInput.getText().toString()
									.equals("")) {
								// translate
								try {
									// Language.valueOf on the upper-cased name, e.g. "French" to
									// FRENCH, selects the library constant. A name with no
									// constant throws IllegalArgumentException and, like errors
									// from translateOffMainThread, lands in the catch, leaving the
									// output field as it was.
									toLangOutput
											.setText(translateOffMainThread(
															fromLangInput
																	.getText()
																	.toString(),
															Language
																	.valueOf(langFrom
																			.toUpperCase(Locale.ENGLISH)),
															Language
																	.valueOf(langTo
																			.toUpperCase(Locale.ENGLISH))));
									// close the virtual keyboard
									InputMethodManager imm = (InputMethodManager) v
											.getContext()
											.getSystemService(
													Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(
											v.getWindowToken(), 0);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// Returning false still lets the EditText apply its own Enter handling
						// after the translation.
						return false;
					}
					return false;
				}
			});

			// on Enter save the phrase
			toLangOutput.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event on the "enter" button
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)
							&& !toLangOutput.getText().toString().equals("")
							&& !fromLangInput.getText().toString().equals("")) {
						// save the phrases
						if (editPersonalPhrases("From " + langFrom + " to "
								+ langTo + "*"
								+ fromLangInput.getText().toString(),
								toLangOutput.getText().toString(), true)) {
							// With replace set, editPersonalPhrases returns true for the forward
							// entry, so the list is reloaded from storage.
							phrases = getPersonalPhrasesFromSharedPrefs();
						}
						// The reverse pair is stored too, keyed by the translation, so it shows
						// when the direction is swapped. replace is false, so an existing reverse
						// entry keeps its value. Example: English "Hello" to French "Bonjour" also
						// stores From French to English*Bonjour = Hello if absent.
						editPersonalPhrases("From " + langTo + " to " + langFrom
								+ "*" + toLangOutput.getText().toString(),
								fromLangInput.getText().toString(), false);

						// A new adapter shows the reloaded list and, in its constructor, reapplies
						// the script typefaces to both input fields.
						lv.setAdapter(new PhrasesListAdapter(
								PhrasesListActivity.this, phrases));

						// close the virtual keyboard
						InputMethodManager imm = (InputMethodManager) v
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						return false;
					}
					return false;
				}
			});

			// speak editTranslation
			translationEditTextSpeakerButton = (Button) findViewById(R.id.translation_EditText_speaker_Button);
			translationEditTextSpeakerButton
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A new task per tap, because an AsyncTask instance runs only once. It
							// downloads and plays the output text through the web service without
							// checking internetStatus.
							speakInBackgroundTask speakTask = new speakInBackgroundTask();
							speakTask.execute(toLangOutput.getText().toString());
						}
					});

			// custom phrases
			phrasesPrefs = getSharedPreferences("PhrasesPreferences",
					Context.MODE_PRIVATE);
			// Initial list for the current direction; onResume reloads it again before the
			// activity is shown.
			phrases = getPersonalPhrasesFromSharedPrefs();

			// register the List for eventual Edit / Remove
			registerForContextMenu(lv);

			// Sets the referrer the translation library sends with its requests, before any of the
			// handlers below can call Translate.
			Translate
					.setHttpReferrer("http://phrases-translate.example/");

			addButton = (Button) findViewById(R.id.add_phrase_Button);
			addButton.setVisibility(View.VISIBLE);
			// Add reveals the translate form and hides itself; the hide button below reverses both
			// changes.
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.translate_form_layout).setVisibility(
							View.VISIBLE);
					v.setVisibility(View.GONE);
				}
			});

			hideButton = (Button) findViewById(R.id.hide_Button);
			hideButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.translate_form_layout).setVisibility(
							View.GONE);
					addButton.setVisibility(View.VISIBLE);
				}
			});

			// translate EditText
			translateButton = (Button) findViewById(R.id.translate_Button);
			translateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike Enter, the button reports a missing connection. It reads the flag set
					// in onStart rather than checking again.
					if (!internetStatus) {
						Toast.makeText(PhrasesListActivity.this,
								"No data connection", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (fromLangInput.getText().toString().length() > 100) {
						Toast toast = Toast.makeText(PhrasesListActivity.this,
								"Text exceeds 100 characters!",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, 0);
						toast.show();
					} else if (!fromLangInput.getText().toString().equals("")) {
						// translate
						try {
							toLangOutput
									.setText(translateOffMainThread(
													fromLangInput.getText()
															.toString(),
													Language
															.valueOf(langFrom
																	.toUpperCase(Locale.ENGLISH)),
													Language.valueOf(langTo
															.toUpperCase(Locale.ENGLISH))));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// save button
			saveButton = (Button) findViewById(R.id.save_Button);
			saveButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same two-way save as Enter in the output field, without closing the
					// keyboard. The fields keep their text, so saving again replaces the forward
					// entry with the edited translation.
					if (!toLangOutput.getText().toString().equals("")
							&& !fromLangInput.getText().toString().equals("")) {
						// save the phrases
						// -> phrases need the "From * to *" prefix
						// -> translations need the "From * to *" prefix too
						if (editPersonalPhrases("From " + langFrom + " to "
								+ langTo + "*"
								+ fromLangInput.getText().toString(),
								toLangOutput.getText().toString(), true)) {
							phrases = getPersonalPhrasesFromSharedPrefs();
						}
						editPersonalPhrases("From " + langTo + " to " + langFrom
								+ "*" + toLangOutput.getText().toString(),
								fromLangInput.getText().toString(), false);
						lv.setAdapter(new PhrasesListAdapter(
								PhrasesListActivity.this, phrases));
					}
				}
			});

			// save for all languages button
			saveAllLangButton = (Button) findViewById(R.id.save_all_lang_Button);
			saveAllLangButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Translates from MenuDialogs.nativeLang to lang, saves the pair for the
					// current direction, then hands the source text to SaveForAllLangsTask for
					// every language in the list.
					if (fromLangInput.getText().toString().length() > 100) {
						Toast toast = Toast.makeText(PhrasesListActivity.this,
								"Text exceeds 100 characters!",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, 0);
						toast.show();
					} else if (!fromLangInput.getText().toString().equals("")) {
						// translate
						try {
							toLangOutput
									.setText(translateOffMainThread(
													fromLangInput.getText()
															.toString(),
													Language
															.valueOf(MenuDialogs.nativeLang
																	.toUpperCase(Locale.ENGLISH)),
													Language.valueOf(lang
															.toUpperCase(Locale.ENGLISH))));
						} catch (Exception e) {
							e.printStackTrace();
						}
						// save the phrases
						// -> phrases need the "From * to *" prefix
						// -> translations need the "From * to *" prefix too
						if (editPersonalPhrases("From " + langFrom + " to "
								+ langTo + "*"
								+ fromLangInput.getText().toString(),
								toLangOutput.getText().toString(), true)) {
							phrases = getPersonalPhrasesFromSharedPrefs();
						}
						// translate and save for all languages in the background
						SaveForAllLangsTask translateAndSaveAllBackTask = new SaveForAllLangsTask();
						// execute takes the text now, so clearing both fields right after does not
						// change what the background task translates.
						translateAndSaveAllBackTask.execute(fromLangInput
								.getText().toString());

						fromLangInput.setText("");
						toLangOutput.setText("");
						lv.setAdapter(new PhrasesListAdapter(
								PhrasesListActivity.this, phrases));
					}
				}
			});
		} else {
			// get the phrases array list
			nativePhrases = loadNativePhrases(MenuDialogs.nativeLang, cat);
			// get the data for the Phrases list
			phrases = loadPhrasesData(title, nativePhrases);

			// In bundled categories a long press shares the row's sentence and translation as
			// plain text through the system chooser, reading both from the row's TextViews. My
			// Phrases offers sharing through its context menu instead.
			lv.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {

					Intent senderIntent = new Intent(Intent.ACTION_SEND); // Launch the sender App
					senderIntent.putExtra(Intent.EXTRA_SUBJECT, "Info from the "
							+ getString(R.string.app_name) + " App");
					senderIntent.putExtra(Intent.EXTRA_TEXT, ((TextView) view
							.findViewById(R.id.sentence_TextView)).getText()
							.toString()
							+ "\n - translated to "
							+ lang
							+ " -\n"
							+ ((TextView) view
									.findViewById(R.id.translation_TextView))
									.getText().toString()
							+ "\n\n\n\n\n\n\n\n\n\n"
							+ "- Via the "
							+ getString(R.string.app_name)
							+ " app -"
							+ "\n\n"
							+ "https://market.android.com/details?id="
							+ getPackageName());
					senderIntent.setType("text/plain");
					startActivity(Intent.createChooser(senderIntent, "Share"));
					// Returning true consumes the long press, so the list does not also fire the
					// click handler that would speak the row.
					return true;
				}
			});
		}

		// set the Title
		setTitle(title);

		// custom list adapter
		lv.setAdapter(new PhrasesListAdapter(PhrasesListActivity.this, phrases));
		// respond to clicks
		lv.setOnItemClickListener(new OnItemClickListener() {
			// Speaks the tapped translation. Order: a cached MP3 if option "0" allows it; else the
			// device engine when offline or for bg, lt, sl or th; else a download through
			// speakInBackgroundTask. Depends on mTts created in onStart.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// check locale supported
				int langChecker = mTts.isLanguageAvailable(new Locale(
						shortLang.substring(0, 2)));

				// The codes bg, lt, sl and th are refused only when the device engine also reports
				// missing data or no support for the locale; otherwise they fall through to the
				// device-engine branch below.
				if ((shortLang.equals("bg") || shortLang.equals("lt")
						|| shortLang.equals("sl") || shortLang.equals("th"))
						&& (langChecker == TextToSpeech.LANG_MISSING_DATA
						|| langChecker == TextToSpeech.LANG_NOT_SUPPORTED)) {
					Toast.makeText(getBaseContext(),
							"Language not supported. Please review your TTS Settings",
							Toast.LENGTH_SHORT).show();
				} else {

					// " /" and " ..." become sentence ends before speaking. Text from the first
					// "(" on is dropped together with the character before it, unless the text
					// begins with "(". For example, "Merci (formal)" gives "Merci".
					String concatSentence = ((TextView) view
							.findViewById(R.id.translation_TextView)).getText()
							.toString().replace(" /", ".")
							.replace(" ...", ".");
					if (concatSentence.indexOf("(") > 0) {
						concatSentence = concatSentence.substring(0,
								concatSentence.indexOf("(") - 1);
					}

					// check if the file is already cached
					File root = new File(Environment
							.getExternalStorageDirectory().toString() + "/"
							+ getText(R.string.app_name));
					// Creates the cache folder, named after the app, on external storage; mkdirs
					// simply returns false when it already exists.
					root.mkdirs();

					// Two cache names are tried: the cleaned text's hashCode, which is the name
					// speakInBackgroundTask saves under, and the row position. Example: title
					// "French Greetings" and row 3 give french_greetings_3.mp3.
					File soundFile = new File(root, title.replaceAll(" ", "_")
							.toLowerCase() + "_" + concatSentence.hashCode()
							+ ".mp3");
					File soundFile2 = new File(root, title.replaceAll(" ", "_")
							.toLowerCase() + "_" + position + ".mp3");

					// play the cached sound file if there is one
					if ((soundFile.exists() || soundFile2.exists())
							&& tryLocalFirst && Preferences.isSdPresent()) {
						try {
							FileInputStream fis;
							if (soundFile.exists()) {
								fis = new FileInputStream(soundFile);
							} else {
								fis = new FileInputStream(soundFile2);
							}
							// A new player per tap, also kept in mMp. The completion listener
							// releases it, so the player is freed when playback finishes.
							mMp = new MediaPlayer();
							mMp.setDataSource(fis.getFD());
							// MediaPlayer lets the caller close the descriptor once setDataSource
							// returns, so the stream is closed before prepare.
							fis.close();
							mMp.prepare();
							mMp.start();
							mMp.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									// release memory
									mp.release();
								}
							});
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						// user preference for TTS
						if (!internetStatus
								|| shortLang.equals("bg")
								|| shortLang.equals("lt")
								|| shortLang.equals("sl")
								|| shortLang.equals("th")) {
							try {
								// check Text-To-Speech engine is installed
								Intent checkIntent = new Intent();
								checkIntent
										.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
								// The voice-data check is launched on every tap in this branch.
								// Its result comes later to onActivityResult, while this tap goes
								// on with the current engine.
								startActivityForResult(checkIntent,
										MY_DATA_CHECK_CODE);

								// check eSpeak installed
								String espeakPkgName = "com.marvin.espeak";
								// getPackageGids throws NameNotFoundException when the package in
								// espeakPkgName is not installed, which skips speaking and goes to
								// the install prompt below.
								getPackageManager().getPackageGids(
										espeakPkgName);

								// Speaks only when the engine has the locale. QUEUE_FLUSH drops
								// anything still queued, so fast repeated taps do not pile up.
								if (langChecker != TextToSpeech.LANG_MISSING_DATA
										&& langChecker != TextToSpeech.LANG_NOT_SUPPORTED) {
									mTts.speak(concatSentence,
											TextToSpeech.QUEUE_FLUSH, null);
								} else {
									Toast.makeText(
											getBaseContext(),
											"Data connection inactive. Please review your TTS Settings",
											Toast.LENGTH_SHORT).show();
								}
							} catch (PackageManager.NameNotFoundException e) {
								Toast.makeText(getBaseContext(),
										"Please install marvin eSpeak from Market...",
										Toast.LENGTH_SHORT).show();
								// The store page is opened only if a connection was found in
								// onStart; offline only the toast is shown.
								if (internetStatus) {
									// open market page to install the voice data
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW)
											.setData(Uri
													.parse("market://details?id=com.marvin.espeak"));
									startActivity(goToMarket);
								}
							}
						} else {
							// fetch the spoken sentence from the web service and play it
							speakInBackgroundTask playSound = new speakInBackgroundTask();
							// Online path: fetch the recording for the cleaned text. When storing
							// is enabled, the task saves it under the hash name checked above, so
							// the next tap plays it from storage.
							playSound.execute(concatSentence);
						}
					}

					// RATE APP PROMPT
					CountryListActivity.clickCounter++;
					if (CountryListActivity.clickCounter == 100 || CountryListActivity.clickCounter == 1000) {
						MenuDialogs.openRatingDialog(PhrasesListActivity.this,
								CountryListActivity.clickCounter++);
					}
				}
			}
		});// LISTENER
	}// end on create

	@Override
	protected void onResume() {
		// Places ads in the adsBottom view each time the activity comes to the front.
		AdsHolder.putAdsHere(this, R.id.adsBottom);
		// Reloads personal phrases so that entries written while the activity was not in front,
		// such as by SaveForAllLangsTask, appear.
		if (cat.equals("My Phrases")) {
			phrases = getPersonalPhrasesFromSharedPrefs();
			lv.setAdapter(new PhrasesListAdapter(PhrasesListActivity.this,
					phrases));
		}
		super.onResume();
	}

	/**
	 * Runs each time the activity becomes visible. It creates a fresh TextToSpeech, whose onInit
	 * later sets the locale, and turns the speech-provider preference into tryLocalFirst and
	 * internetStatus. switchLanguages also calls it directly to rebuild the engine.
	 */
	@Override
	public void onStart() {
		/* TTS initialization */
		mTts = new TextToSpeech(this, this);
		/* GET PREFERENCES */
		getPrefs();
		// option 1: internet TTS + local backup
		if (speechProviderListPreference.equals("0")) {
			// check internet status
			tryLocalFirst = true;
			// Option "0": web speech with the local cache tried first.
			internetStatus = checkInternetStatus();
		}
		// option 2 - like 1 with no local sounds
		if (speechProviderListPreference.equals("1")) {
			// check internet status
			tryLocalFirst = false;
			// Option "1": web speech without reading the cache.
			internetStatus = checkInternetStatus();
		}
		// option 3 - Use the device TTS
		if (speechProviderListPreference.equals("2")) {
			// do not check internet status
			tryLocalFirst = false;
			// Option "2" forces internetStatus false, so the click handler always uses the device
			// engine and the translate button reports no connection.
			internetStatus = false;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Pairs with onStart: the engine is stopped and released each time the activity leaves the
		// screen.
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onStop();
	}

	/* onInitListener */
	@Override
	public void onInit(int status) {
		// Only after a successful init is the locale set, from the first two characters of
		// shortLang; a speech rate of 1.0 is normal speed.
		if (status == TextToSpeech.SUCCESS) {
			try {
				Locale loc = new Locale(shortLang.substring(0, 2));
				mTts.setLanguage(loc);
				mTts.setSpeechRate(1.0f);
			} catch (NullPointerException e) {
				Toast.makeText(this, "TTS error", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Inactive Engine Code
			Toast.makeText(this, "TTS module inactive", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_DATA_CHECK_CODE) {
			// On a passing check a new engine replaces mTts. setLanguage here uses the full
			// shortLang, and onInit sets the two-letter locale again once that engine is ready.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Instantiate the TTS engine now that we Know it is installed.
				// If the language is supported, set it here
				mTts = new TextToSpeech(this, this);
				Locale loc = new Locale(shortLang);
				mTts.setLanguage(loc);
				Log.i("Tourist Language",
						"TTS instance created for " + lang);
			} else {
				// Data has not been installed... Time to intent Android Market
				// to install the TTS APK.
				Toast.makeText(this, "Please install Pico TTS from Market",
						Toast.LENGTH_LONG).show();

				// The install screen is opened only when online; otherwise the toast alone tells
				// the user.
				if (internetStatus) {
					// open market page to install the voice data
					Intent installIntent = new Intent();
					installIntent
							.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			}
		}
	}

	/* =====================================================================================
	 * MENU
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.complex_menu, menu);
		// In My Phrases mode the switch-languages item is relabelled Remove all;
		// onOptionsItemSelected branches on cat the same way for that item id.
		if (cat.equals("My Phrases")) {
			MenuItem item = menu.findItem(R.id.switch_langs_MenuItem);
			item.setTitle("Remove all");
			item.setIcon(R.drawable.icon_menu_remove_all);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.switch_langs_MenuItem:
			if (cat.equals("My Phrases")) {
				// ask first
				new AlertDialog.Builder(this)
						.setTitle("Remove all")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								"Are you sure you want to remove all phrases in this list?")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Removes each listed entry by rebuilding its key from the
										// label prefix and the sentence. Only the current
										// direction is cleared and reverse entries remain. A null
										// adapter then empties the view.
										for (int i = 0; i < lv.getAdapter()
												.getCount(); i++) {
											editPersonalPhrases(fromLangToLang
													.getText().toString()
													+ "*"
													+ ((PhrasesHolder) lv
															.getAdapter()
															.getItem(i))
															.getSentence(), "",
													false);
										}
										lv.setAdapter(null);
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			} else {
				switchLanguages();
			}
			break;
		case R.id.change_lang_MenuItem:
			// setCancelable(false) means the dialog closes through OK. Each selection is applied
			// at once through changeNativeLang. The preselected row is nativeLang's index in
			// MenuDialogs.langList, so the array resource is expected to share that order.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.choose_native_language)
					.setSingleChoiceItems(R.array.select_language_items,
							MenuDialogs.langList.indexOf(MenuDialogs.nativeLang),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MenuDialogs.changeNativeLang(which);
								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									Toast.makeText(PhrasesListActivity.this,
											MenuDialogs.nativeLang + " selected as native language",
											Toast.LENGTH_SHORT).show();

									// load new phrases
									// native phrases
									if (cat.equals("My Phrases")) {
										// In My Phrases, a title containing lang means the foreign
										// side is shown, so the new native language becomes the
										// source; otherwise the native side is shown and the new
										// native language becomes the target.
										if (!title.contains(lang)) {
											title = "My "
													+ MenuDialogs.nativeLang
													+ " phrases";
											shortLang = MenuDialogs
													.changeShortLang("");
											langTo = MenuDialogs.nativeLang;
										} else {
											title = "My " + lang + " phrases";
											shortLang = MenuDialogs
													.changeShortLang(lang);
											langFrom = MenuDialogs.nativeLang;
										}
										fromLangToLang.setText("From "
												+ langFrom + " to " + langTo);
										phrases = getPersonalPhrasesFromSharedPrefs();
									} else {
										// Example: lang French, new native German, title "French
										// Greetings": the left column reloads from
										// german_greetings and the right column from
										// french_greetings.
										if (!title.contains(lang)) {
											title = MenuDialogs.nativeLang
													+ " " + cat;
											shortLang = MenuDialogs
													.changeShortLang("");
											nativePhrases = loadNativePhrases(
													lang, cat);
										} else {
											title = lang + " " + cat;
											shortLang = MenuDialogs
													.changeShortLang(lang);
											nativePhrases = loadNativePhrases(
													MenuDialogs.nativeLang, cat);
										}
										// check if empty
										if (nativePhrases.isEmpty()) {
											finish();
											return;
										}
										phrases = loadPhrasesData(title,
												nativePhrases);
									}
									// set Title again
									setTitle(title);
									// load array adapter
									lv.setAdapter(new PhrasesListAdapter(
											PhrasesListActivity.this, phrases));
									// start new tts instance
									mTts.shutdown();
									// The old engine was shut down just above; the new one lets
									// onInit apply the new shortLang.
									mTts = new TextToSpeech(
											PhrasesListActivity.this,
											PhrasesListActivity.this);
								}
							}).show();
			break;
		case R.id.rate_app_MenuItem:
			MenuDialogs.openRatingDialog(PhrasesListActivity.this, 0);
			break;
		case R.id.report_MenuItem:
			MenuDialogs.openFeedbackDialog(this, getTitle().toString());
			break;
		case R.id.help_MenuItem:
			MenuDialogs.openHelpDialog(this);
			break;
		case R.id.preferences_MenuItem:
			Intent settingsActivity = new Intent(getBaseContext(),
					Preferences.class);
			startActivity(settingsActivity);
			break;
		case R.id.contribute_MenuItem:
			MenuDialogs.openContributeDialog(this);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Choose action");
		// The ids repeat, so onContextItemSelected tells items apart by title; the strings here
		// and there must match exactly.
		menu.add(0, 0, 0, "Share translation");
		menu.add(0, 0, 0, "Edit translation");
		menu.add(0, 1, 1, "Remove from list");
		menu.add(0, 1, 1, "Remove from all languages");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();
		// pos indexes lv's current adapter, and every branch reads the item from it.
		final int pos = info.position;
		if (item.getTitle().equals("Share translation")) {
			Intent senderIntent = new Intent(Intent.ACTION_SEND); // Launch the sender App
			senderIntent.putExtra(Intent.EXTRA_SUBJECT, "Info from the "
					+ getString(R.string.app_name) + " App");
			senderIntent.putExtra(Intent.EXTRA_TEXT, ((PhrasesHolder) lv
					.getAdapter().getItem(pos)).getSentence()
					+ "\n - translated to "
					+ lang
					+ " -\n"
					+ ((PhrasesHolder) lv.getAdapter().getItem(
							pos)).getTranslatedSentence()
					+ "\n\n\n\n\n\n\n\n\n\n" + "- Via the "
					+ getString(R.string.app_name) + " app -" + "\n\n"
					+ "https://market.android.com/details?id="
					+ getPackageName());
			senderIntent.setType("text/plain");
			startActivity(Intent.createChooser(senderIntent, "Share"));
		} else if (item.getTitle().equals("Edit translation")) {
			// Edit loads the row into the form. Saving then overwrites the forward entry, since
			// Save uses replace = true; if the source text is changed, a new key is stored and the
			// old one stays.
			findViewById(R.id.translate_form_layout).setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
			// complete text fields
			fromLangInput.setText(((PhrasesHolder) lv.getAdapter().getItem(
					pos)).getSentence());
			toLangOutput.setText(((PhrasesHolder) lv.getAdapter().getItem(
					pos)).getTranslatedSentence());
		} else if (item.getTitle().equals("Remove from list")) {
			// Removes only the entry for the current direction, then reloads the list from
			// storage.
			editPersonalPhrases(fromLangToLang.getText().toString() + "*"
					+ ((PhrasesHolder) lv.getAdapter().getItem(pos))
							.getSentence(), "", false);
			phrases = getPersonalPhrasesFromSharedPrefs();
			lv.setAdapter(new PhrasesListAdapter(PhrasesListActivity.this,
					phrases));
		} else {
			// remove sentence and its translations
			new AlertDialog.Builder(this)
					.setTitle("Remove from all")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							"Are you sure you want to remove this sentence and all it's translations?")
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Removes the sentence from the current source language for
									// every target in MenuDialogs.langList. pos is final so this
									// listener can read it.
									RemoveFromAllLangsTask removeFromAllLangs = new RemoveFromAllLangsTask();
									removeFromAllLangs
											.execute(((PhrasesHolder) lv
													.getAdapter().getItem(
															pos))
													.getSentence());
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		}
		return true;
	}

	/**
	 * Swaps direction and reloads a bundled category. Example, native English and lang French:
	 * title "French Greetings" lacks English, so title becomes "English Greetings", the left
	 * column comes from french_greetings and the right from english_greetings. A second call
	 * restores the original.
	 */
	private void switchLanguages() {
		// switch langs
		String aux = langFrom;
		langFrom = langTo;
		langTo = aux;
		// load new phrases
		// native phrases
		if (!title.contains(MenuDialogs.nativeLang)) {
			title = MenuDialogs.nativeLang + " " + cat;
			shortLang = MenuDialogs.changeShortLang("");
			nativePhrases = loadNativePhrases(lang, cat);
		} else {
			title = lang + " " + cat;
			shortLang = MenuDialogs.changeShortLang(lang);
			nativePhrases = loadNativePhrases(MenuDialogs.nativeLang, cat);
		}
		// get the data for the Phrases list
		phrases = loadPhrasesData(title, nativePhrases);
		// set Title again
		setTitle(title);
		// load array adapter
		lv.setAdapter(new PhrasesListAdapter(PhrasesListActivity.this, phrases));
		// start new tts instance - SETUP TTS -- for non-English languages and
		// for device tts
		mTts.shutdown();
		// Calling onStart directly builds a new engine and re-reads the speech preference after
		// the old engine is shut down.
		onStart();
	}

	/* =====================================================================================
	 * TTS SETTINGS
	 */

	private void getPrefs() {
		// Get the xml/preferences.xml preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Defaults apply when the settings were never saved: store sounds on, provider "0".
		storeSoundsCheckboxPreference = prefs.getBoolean(
				"storeSoundsCheckboxPref", true);
		speechProviderListPreference = prefs.getString(
				"speechProviderListPref", "0");
	}

	/* =====================================================================================
	 * INTERNET STATUS
	 */

	public boolean checkInternetStatus() {
		// check device internet connection
		ConnectivityManager cm;
		NetworkInfo ni;
		boolean inetStatus = false;
		try {
			// getActiveNetworkInfo returns null when no network is active, so isConnected throws
			// and the catch reports the connection as inactive, with inetStatus still false.
			cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			ni = cm.getActiveNetworkInfo();
			inetStatus = ni.isConnected();
			Toast.makeText(getBaseContext(),
					"Data Connection " + (inetStatus ? "active" : "inactive"),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Offline users of these five languages get a hint to use a device voice.
			if (lang.equals("English") || lang.equals("French")
					|| lang.equals("Italian") || lang.equals("German")
					|| lang.equals("Spanish")) {
				Toast.makeText(
						getBaseContext(),
						"Data Connection inactive\nWe recommend using Pico TTS for "
								+ lang, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), "Data Connection inactive",
						Toast.LENGTH_LONG).show();
			}
			e.printStackTrace();
		}
		return inetStatus;
	}

	/* =====================================================================================
	 * PREF
	 */

	private ArrayList<PhrasesHolder> getPersonalPhrasesFromSharedPrefs() {
		// get all shared preferences based on the current pair of langs
		Map<String, String> map = (Map<String, String>) phrasesPrefs.getAll();
		// add them to an array list
		ArrayList<PhrasesHolder> phrasesFromPrefs = new ArrayList<PhrasesHolder>();
		// Needs fromLangToLang, so it is called only in My Phrases mode. Keys look like From
		// English to French*Hello; keys starting with the label are kept and split after the first
		// '*' into sentence and translation. Row order follows the map's iteration and is not
		// sorted.
		if (!map.isEmpty()) {
			for (Iterator<Map.Entry<String, String>> it = map.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, String> pairs = it.next();
				String key = pairs.getKey();
				if (key.startsWith(fromLangToLang.getText().toString())) {
					phrasesFromPrefs.add(new PhrasesHolder(key.substring(key
							.indexOf('*') + 1), pairs.getValue()));
				}
			}
			return phrasesFromPrefs;
		} else {
			return phrasesFromPrefs;
		}
	}

	/*
	 * return value true means edit was made return value false means was not edit
	 */
	private boolean editPersonalPhrases(String key, String value,
			Boolean replace) {
		// An empty value deletes the key and returns true even if the key was absent. Otherwise it
		// writes unless the key exists and replace is false, which returns false. commit applies
		// each change before returning, so a following getAll sees it.
		boolean storedPreference = phrasesPrefs.contains(key);
		// an empty value removes the stored phrase
		if (value.equals("")) {
			if (storedPreference) {
				SharedPreferences.Editor editor = phrasesPrefs.edit();
				editor.remove(key);
				Log.d("Tourist Language", "Removed " + key);
				editor.commit();
			}
		} else {
			// open the shared phrases preferences for editing
			SharedPreferences.Editor editor = phrasesPrefs.edit();
			// save new translation
			// 0-do nothing if record already exists->do not translate again
			if (storedPreference && !replace) {
				return false;
			}
			// 1-replace translation for modified phrase
			editor.remove(key);
			// 2-save new phrase
			editor.putString(key, value);
			Log.d("Tourist Language", "Added " + key);
			// commit changes
			editor.commit();
		}
		return true;
	}

	/* =====================================================================================
	 * DATA
	 */

	// get the arrays from XML
	private ArrayList<String> loadNativePhrases(String nativeLang, String cat) {
		ArrayList<String> phrases = new ArrayList<String>();
		// Example: English and Greetings give english_greetings. getIdentifier returns 0 for a
		// missing resource, getXml then throws, the empty catch swallows it, and an empty list is
		// returned.
		String filename = (nativeLang + "_" + cat).toLowerCase(Locale.ENGLISH).replaceAll(
				" ", "_");
		int id = getResources().getIdentifier(filename, "xml", getPackageName());
		// read the phrases from the XML resource
		try {
			XmlPullParser xpp = getResources().getXml(id);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Every text node becomes one phrase in document order; element names and
				// attributes are ignored.
				if (eventType == XmlPullParser.TEXT) {
					phrases.add(xpp.getText());
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return phrases;
	}

	// data for the listview
	private ArrayList<PhrasesHolder> loadPhrasesData(String topic,
			ArrayList<String> nativePhrases) {
		ArrayList<PhrasesHolder> phrasesList = new ArrayList<PhrasesHolder>();
		// topic is the title, e.g. "French Greetings" becomes french_greetings.
		String filename = topic.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_");
		int id = getResources().getIdentifier(filename, "xml", getPackageName());
		// read the translations from the XML resource
		try {
			XmlPullParser xpp = getResources().getXml(id);
			int counter = 0;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.TEXT) {
					// The n-th text node pairs with the n-th native phrase. If the translation
					// file has more texts than the native list, get throws, the catch ends the
					// loop, and the rows read so far are returned; surplus native phrases go
					// unused.
					phrasesList.add(new PhrasesHolder(
							nativePhrases.get(counter), xpp.getText()));
					counter++;
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
		}
		return phrasesList;
	}

	/* =====================================================================================
	 * EXTRA CLASSES
	 */

	// the listview adapter
	private class PhrasesListAdapter extends BaseAdapter {
		private ArrayList<PhrasesHolder> mPhrases;
		private LayoutInflater mInflater;

		/**
		 * Besides keeping the list, sets the Arabic, Hindi or Thai typeface on the two input
		 * fields from langFrom and langTo. A new adapter is built after each direction change, so
		 * the form's fonts follow it.
		 */
		public PhrasesListAdapter(Context context,
				ArrayList<PhrasesHolder> phrases) {
			mPhrases = phrases;
			mInflater = LayoutInflater.from(context);
			if (langFrom.equals("Arabic")) {
				fromLangInput.setTypeface(CountryListActivity.tfArabic);
			}
			if (langFrom.equals("Hindi")) {
				fromLangInput.setTypeface(CountryListActivity.tfHindi);
			}
			if (langFrom.equals("Thai")) {
				fromLangInput.setTypeface(CountryListActivity.tfThai);
			}
			if (langTo.equals("Arabic")) {
				toLangOutput.setTypeface(CountryListActivity.tfArabic);
			}
			if (langTo.equals("Hindi")) {
				toLangOutput.setTypeface(CountryListActivity.tfHindi);
			}
			if (langTo.equals("Thai")) {
				toLangOutput.setTypeface(CountryListActivity.tfThai);
			}
		}

		public int getCount() {
			return mPhrases.size();
		}

		public Object getItem(int position) {
			return mPhrases.get(position);
		}

		public long getItemId(int position) {
			// Position doubles as the id; rows have no stable identity across reloads.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag; typefaces are chosen
			// only at inflation, from the direction at that moment.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.phrases_list_item, null);
				holder = new ViewHolder();
				holder.sentence = (TextView) convertView
						.findViewById(R.id.sentence_TextView);
				// set typeface
				if (langFrom.equals("Arabic")) {
					holder.sentence.setTypeface(CountryListActivity.tfArabic);
				}
				if (langFrom.equals("Hindi")) {
					holder.sentence.setTypeface(CountryListActivity.tfHindi);
				}
				if (langFrom.equals("Thai")) {
					holder.sentence.setTypeface(CountryListActivity.tfThai);
				}

				holder.translatedSentence = (TextView) convertView
						.findViewById(R.id.translation_TextView);
				// set typeface
				if (langTo.equals("Arabic")) {
					holder.translatedSentence.setTypeface(CountryListActivity.tfArabic);
				}
				if (langTo.equals("Hindi")) {
					holder.translatedSentence.setTypeface(CountryListActivity.tfHindi);
				}
				if (langTo.equals("Thai")) {
					holder.translatedSentence.setTypeface(CountryListActivity.tfThai);
				}

				holder.speakerImage = (ImageView) convertView
						.findViewById(R.id.phrases_speaker_ImageView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.sentence.setText(mPhrases.get(position).getSentence());
			holder.translatedSentence.setText(mPhrases.get(position)
					.getTranslatedSentence());

			// hide the speaker for languages without speech support
			if (title.contains("Bulgarian") || title.contains("Lithuanian")
					|| title.contains("Slovenian") || title.contains("Thai")) {
				holder.speakerImage.setVisibility(View.GONE);
				if (cat.equals("My Phrases")) {
					translationEditTextSpeakerButton.setVisibility(View.GONE);
				}
			} else {
				holder.speakerImage.setVisibility(View.VISIBLE);
				if (cat.equals("My Phrases")) {
					translationEditTextSpeakerButton.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's three views in its tag so getView skips findViewById on reused rows.
	 */
	static class ViewHolder {
		TextView sentence;
		TextView translatedSentence;
		ImageView speakerImage;
	}

	/* =====================================================================================
	 * BACKGROUND TASKS
	 */

	/**
	 * Android refuses network calls on the main thread, so Translate.execute runs on a thread of
	 * its own while the caller waits for the translation.
	 */
	private static String translateOffMainThread(final String text, final Language from,
			final Language to) throws Exception {
		// get blocks the calling thread until the translation returns; every caller here is a UI
		// handler. A failure inside call is rethrown wrapped in ExecutionException.
		FutureTask<String> translation = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return Translate.execute(text, from, to);
			}
		});
		new Thread(translation).start();
		return translation.get();
	}

	/* Get the mp3 file and play it */
	protected class speakInBackgroundTask extends
			AsyncTask<String, Void, FileDescriptor> {
		// Each task has its own player and stream, so taps whose downloads overlap don't share one.
		private MediaPlayer player;
		/**
		 * Kept open from doInBackground to onPostExecute so the returned descriptor stays valid
		 * until the player has taken it.
		 */
		private FileInputStream fis;

		/**
		 * Fetches the recording of params[0] in shortLang, URL-encoding the text as UTF-8, and
		 * copies it to a file. Any failure is printed and null is returned.
		 */
		@Override
		protected FileDescriptor doInBackground(String... params) {
			Log.i("Tourist Language",
					"doInBackground() -- get the sound file from web service");
			FileDescriptor fd = null;
			try {
				// encode string
				URL url = new URL("http://translate.google.com/translate_tts?tl="
						+ shortLang + "&q=" + URLEncoder.encode(params[0], "UTF-8"));

				HttpURLConnection cn = (HttpURLConnection) url.openConnection();
				cn.setRequestMethod("GET");
				cn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				cn.setRequestProperty("User-Agent", "Mozilla/5.0");
				cn.connect();
				InputStream is = cn.getInputStream();
				if (is == null) {
					throw new RuntimeException("stream is null");
				}

				// The cache folder is created even when the recording goes to a temporary file.
				File root = new File(Environment.getExternalStorageDirectory()
						.toString() + "/" + getText(R.string.app_name));
				root.mkdirs();

				File soundFile;
				/* do not store the sound files on the phone/sd */
				if (!storeSoundsCheckboxPreference
						|| !Preferences.isSdPresent()) {
					// We want to use this file as TEMP so we create it in system
					// for processing
					soundFile = File.createTempFile("mediaplayertmp", "dat",
							getFilesDir());
				} else {
					// save sound file on phone/sd card
					soundFile = new File(root, title.replaceAll(" ", "_")
							.toLowerCase()
							+ "_"
							+ params[0].hashCode()
							+ ".mp3");
				}
				// The target is either a new temporary file in the app's files directory or the
				// cache name the click handler checks. The loop copies 128-byte chunks until read
				// returns -1 at the end of the stream.
				FileOutputStream out = new FileOutputStream(soundFile);
				byte[] buf = new byte[128];
				int numread = 0;
				while ((numread = is.read(buf)) > 0) {
					out.write(buf, 0, numread);
				}
				out.close();

				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// get the descriptor
				fis = new FileInputStream(soundFile);
				// The descriptor belongs to fis, which onPostExecute closes after handing it to
				// the player.
				fd = fis.getFD();
			} catch (Exception e) {
				System.out.println("Exception = " + e);
			}
			return fd;
		}

		@Override
		protected void onPreExecute() {
			Log.i("Tourist Language",
					"onPreExecute() -- prepare media player instance");
			// Runs on the UI thread before the download; the player is stored in the task and in
			// mMp.
			mMp = player = new MediaPlayer();

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(FileDescriptor result) {
			super.onPostExecute(result);
			Log.i("Tourist Language",
					"onPostExecute() -- got the file descriptor -- now speak");

			// try to play the file
			try {
				// Hands over the descriptor, then closes the stream. The completion listener
				// releases the player after playback, and each catch releases it on failure.
				player.setDataSource(result);
				fis.close();
				player.prepare();
				player.start();
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// release used resources
						mp.release();
					}
				});

			} catch (IllegalArgumentException e) {
				Log.e("Tourist Language",
						"Something went wrong on playing the sound file");
				e.printStackTrace();
				player.release();
			} catch (IllegalStateException e) {
				Log.e("Tourist Language",
						"Something went wrong on playing the sound file");
				e.printStackTrace();
				player.release();
			} catch (IOException e) {
				Log.e("Tourist Language",
						"Something went wrong on playing the sound file");
				e.printStackTrace();
				player.release();
			}
		}
	}

	protected class RemoveFromAllLangsTask extends
			AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i("Tourist Language",
					"doInBackground() -- remove from all languages");
			try {
				// Each key is built from the current source language, so only entries saved from
				// langFrom are removed; editPersonalPhrases ignores keys that are absent.
				for (String toLang : MenuDialogs.langList) {
					editPersonalPhrases("From " + langFrom + " to " + toLang
							+ "*" + params[0], "", false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			Log.i("Tourist Language", "onPreExecute() -- show Remove dialog");
			// The progress dialog appears on the UI thread before the loop starts and is hidden in
			// onPostExecute.
			dialog = new ProgressDialog(PhrasesListActivity.this);
			dialog.setMessage("Removing from all languages...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.i("Tourist Language",
					"onPostExecute() -- finihed translations -- hide progress dialog");
			// reload the remaining phrases
			phrases = getPersonalPhrasesFromSharedPrefs();
			lv.setAdapter(new PhrasesListAdapter(PhrasesListActivity.this,
					phrases));
			// finished removing - hide progress dialog
			dialog.hide();
			Toast.makeText(
					PhrasesListActivity.this,
					(result ? "Finished succesfuly"
							: "Some phrases couldn't be removed"),
					Toast.LENGTH_SHORT).show();
		}
	}

	protected class SaveForAllLangsTask extends
			AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected Boolean doInBackground(String... params) {
			Log.i("Tourist Language",
					"doInBackground() -- translate and save phrase for all languages");
			try {
				// One network translation per language in MenuDialogs.langList, in list order. The
				// first failure ends the loop and returns false, so later languages are not saved.
				// replace is false, so existing entries, including the one the button just saved,
				// keep their translations.
				for (String toLang : MenuDialogs.langList) {
					String translatedText = Translate.execute(params[0],
							Language.valueOf(langFrom.toUpperCase(Locale.ENGLISH)),
							Language.valueOf(toLang.toUpperCase(Locale.ENGLISH)));
					editPersonalPhrases("From " + langFrom + " to " + toLang
							+ "*" + params[0], translatedText, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			Log.i("Tourist Language", "onPreExecute() -- show Loading dialog");
			dialog = new ProgressDialog(PhrasesListActivity.this);
			dialog.setMessage("Translating for all languages...");
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Log.i("Tourist Language",
					"onPostExecute() -- finihed translations -- hide progress dialog");
			// finished translations - hide progress dialog
			dialog.hide();
			// The list is not reloaded here; the entry for the current direction was saved before
			// the task started.
			Toast.makeText(
					PhrasesListActivity.this,
					(result ? "Finished succesfuly"
							: "Some translations failed"), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
