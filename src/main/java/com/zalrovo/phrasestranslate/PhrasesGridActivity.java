/*
 * Shows one language category as a two-column grid of phrase pairs and speaks the clicked entry
 * aloud. onCreate loads the pairs from an XML resource named after the title and builds the grid.
 * onStart reads the speech preferences and starts a TextToSpeech engine, and onStop shuts it down.
 * A click plays, in order of preference, a saved MP3, a download fetched by speakInBackgroundTask,
 * or the on-device engine. Saved files are named from the title and grid position, so a later
 * click on the same cell finds the file an earlier download stored.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts as its own TextToSpeech init listener, so onInit runs after each engine created in onStart
 * or onActivityResult is ready.
 */
public class PhrasesGridActivity extends Activity implements TextToSpeech.OnInitListener{

	/**
	 * Request code that ties the TTS data check started on click to its result in
	 * onActivityResult.
	 */
	private static final int MY_DATA_CHECK_CODE = 123;
	
	private String title;
	private String lang;
	/**
	 * Language code taken from lang; the first two characters become the TTS Locale, so it must be
	 * at least two characters long.
	 */
	private String shortLang = "en";
	private String cat;
	private String speechProviderListPreference;
	private boolean storeSoundsCheckboxPreference;
	/**
	 * True only when the last connectivity check found a connected network and the speech
	 * preference allows online use.
	 */
	private boolean internetStatus;
	/**
	 * When false, a click skips any saved MP3 and goes straight to download or the on-device
	 * engine.
	 */
	private boolean tryLocalFirst = true;
    private TextToSpeech mTts;
    private MediaPlayer mMp;
	private GridView gv;
	/**
	 * Labels for the number grid: the n-th text node of a Numbers XML resource is paired with
	 * numbers[n], so such a resource can hold at most 31 entries.
	 */
	private Integer[] numbers = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 
			13, 14, 15, 16, 17, 18, 19, 20, 21, 30, 40, 50, 60, 70, 80, 90, 100, 1000};
	private ArrayList<PhrasesHolder> phrases = new ArrayList<PhrasesHolder>();
	
		
    
	/**
	 * Reads the language and category from the launching Intent's extras. It fails if either is
	 * missing, because both are used without a null check.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.grid_layout);
		// Volume Control Stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Bundle extras = getIntent().getExtras();
		lang = extras.getString("langParam");
		cat = extras.getString("catParam");
		
		// Only the four codes bg, lt, sl and th are treated specially later: they are never
		// fetched online and need on-device engine support.
		shortLang =MenuDialogs.changeShortLang(lang);
		title = lang + " " + cat;
		setTitle(title);
		
		// The title doubles as the resource key; for example, "Greek Numbers" is looked up as xml
		// resource "greek_numbers".
		phrases = loadPhrasesData(title);

		gv = (GridView) findViewById(R.id.phrases_Gridview);
		gv.setAdapter(new SimpleGridAdapter(this , phrases));
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// Asked on every click, since the engine's support for the language decides both
				// the early exit below and whether the fallback speaks.
				int langChecker = mTts.isLanguageAvailable(new Locale(
						shortLang.substring(0,2)));

				// These languages have no online path, so without engine data nothing can be
				// spoken and the click ends here.
				if (shortLang.equals("bg") || shortLang.equals("lt") || shortLang.equals("sl") || 
						shortLang.equals("th")) {
					if (langChecker == TextToSpeech.LANG_MISSING_DATA
							|| langChecker == TextToSpeech.LANG_NOT_SUPPORTED) {
						Toast.makeText(getBaseContext(), "Language not supported. Please review your TTS Settings",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				String str = "";

				// Alphabet cells speak only the first character of the left column; other
				// categories speak the translation column.
				switch (cat) {
				case "Alphabet":
					str = ((TextView) v.findViewById(R.id.sentence_TextView)).getText().toString();
					str = str.substring(0, 1);
					break;
				default:
					str = ((TextView) v.findViewById(R.id.translation_TextView)).getText().toString();
					break;
				}
				// The text from "(" onward and the character before it are dropped, unless the text
				// begins with "(". For example, "Hello (formal)" becomes "Hello".
				if (str.indexOf("(") > 0)
				str = str.substring(0, str.indexOf("(") - 1);
				
				// Folder on external storage named after the app; mkdirs is called every time so
				// the lookup below and any download share an existing folder.
				File root = new File(Environment.getExternalStorageDirectory()
						.toString() + "/" + getText(R.string.app_name));
				root.mkdirs();
				// Same naming rule as the download task uses; for example, title "Greek Numbers"
				// at position 3 gives "greek_numbers_3.mp3".
				File mediaLocation = new File(root, title.replaceAll(" ", "_")
						.toLowerCase() + "_" + position + ".mp3");
				// A saved file is used only when preference "0" allows local playback and
				// Preferences reports external storage present.
				if (mediaLocation.exists() && tryLocalFirst
						&& Preferences.isSdPresent()) {
					try {
						FileInputStream fis = new FileInputStream(mediaLocation);
						mMp = new MediaPlayer();
						mMp.setDataSource(fis.getFD());
						// The stream can be closed once setDataSource has taken its descriptor;
						// the player keeps reading through that descriptor.
						fis.close();
						mMp.prepare();
						mMp.start();
						// Each player releases itself when playback ends, because mMp is
						// overwritten on the next click.
						mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else if (internetStatus && !shortLang.equals("bg") && !shortLang.equals("lt")
						&& !shortLang.equals("sl") && !shortLang.equals("th")) {
					// Online path for every language except the four handled by the engine; the
					// position is passed so the download can be saved under the cell's file name.
					speakInBackgroundTask myTask = new speakInBackgroundTask();
					myTask.execute(str, String.valueOf(position));
				}
				else {
				
						// Fallback for offline use, preference "2", or languages with no online
						// path. It starts the TTS data check, whose result arrives later in
						// onActivityResult.
						try {
							Intent checkIntent = new Intent();
							checkIntent
									.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
							startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

							// Used only as a presence test: getPackageGids throws
							// NameNotFoundException when the named package is not installed, which
							// jumps to the catch below.
							getPackageManager().getPackageGids("com.marvin.espeak");

							if (langChecker == TextToSpeech.LANG_MISSING_DATA
									|| langChecker == TextToSpeech.LANG_NOT_SUPPORTED) {
								Toast.makeText(getBaseContext(), "Data connection inactive. Please review your TTS Settings",
										Toast.LENGTH_SHORT).show();
							} else {
								mTts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
							}

						} catch (PackageManager.NameNotFoundException e) {
							Toast toast = Toast.makeText(getBaseContext(),
									"Please install marvin eSpeak from Market...",
									Toast.LENGTH_SHORT);
							toast.show();
							// The store link opens only when a connection was detected; offline,
							// only the toast is shown.
							if (internetStatus) {
							Intent marketLink = new Intent(Intent.ACTION_VIEW)
									.setData(Uri
											.parse("market://details?id=com.marvin.espeak"));
							startActivity(marketLink);
							}

						}

				}

				CountryListActivity.clickCounter++;
				// A rating prompt appears on the 100th and 1000th click. The post-increment passes
				// 100 or 1000 to the dialog and then moves the counter past it, so the prompt is
				// not repeated.
				if (CountryListActivity.clickCounter == 100
								|| CountryListActivity.clickCounter == 1000) {
					MenuDialogs.openRatingDialog(
							PhrasesGridActivity.this,
							CountryListActivity.clickCounter++);
				}

			}

		});
		// Long-press shares the cell as plain text, "sentence = translation", through the system
		// chooser.
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View v,
                    int position, long id) {
        		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Info from the " + getString(R.string.app_name) + " App");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "In " + lang + "\n " 
                		+ ((TextView) v.findViewById(R.id.sentence_TextView)).getText().toString()
                		+ " = " + ((TextView) v.findViewById(R.id.translation_TextView)).getText().toString()
                		+ "\n\n\n\n\n\n\n\n\n\n- Via the " + getString(R.string.app_name) + " app -" 
                		+ "\n\n" + "https://market.android.com/details?id=" + getPackageName());
                emailIntent.setType("text/plain");
                startActivity(Intent.createChooser(emailIntent, "Share"));
                // Returning true consumes the long press, so the item click handler does not also
                // run and play sound.
                return true;
            }
         });

		
	}

	
	protected void onResume() {
		
		// Hands this activity and the bottom container id to AdsHolder each time the screen
		// returns to the foreground.
		AdsHolder.putAdsHere(this, R.id.adsBottom);
	
		super.onResume();
	}
	
	public void onStart() {
		// A new engine is needed on every start because onStop shuts the previous one down; onInit
		// sets its language once it is ready.
		mTts = new TextToSpeech(this, this);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        storeSoundsCheckboxPreference = sharedPrefs.getBoolean("storeSoundsCheckboxPref", true);            
        speechProviderListPreference = sharedPrefs.getString("speechProviderListPref", "0");
        // Preference "0": try saved files first, then the network if connected.
        if (speechProviderListPreference.equals("0")) {
        	tryLocalFirst = true;
        	internetStatus = checkInternetStatus();
        }
        // Preference "1": skip saved files, use the network if connected.
        if (speechProviderListPreference.equals("1")) {
        	tryLocalFirst = false;
        	internetStatus = checkInternetStatus();
        }
        // Preference "2": no saved files and no network, so every click goes to the on-device
        // engine.
        if (speechProviderListPreference.equals("2")) {
        	tryLocalFirst = false;
        	internetStatus = false;
        }
        super.onStart();        
    }
	
	protected void onStop() {
		// Shutdown the TTS module
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
		super.onStop();
	}
	

	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Uses only the two-letter prefix of shortLang; on failure the engine stays without a
			// language and only a toast is shown.
			Locale loc = new Locale(shortLang.substring(0,2));
			mTts.setLanguage(loc);
			mTts.setSpeechRate(1.0f);
			}
	    else {
	        Toast.makeText(this, "TTS module inactive", Toast.LENGTH_SHORT).show();
	    } 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results of other request codes are ignored.
		if (requestCode == MY_DATA_CHECK_CODE) {
			// If TTS data exists the engine is recreated,
			// else the user is asked to install it

			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Replaces mTts with a fresh engine when voice data is present; onInit will set
				// its language again from the two-letter prefix.
				mTts = new TextToSpeech(this, this);
				Locale loc = new Locale(shortLang);
				mTts.setLanguage(loc);
				Log.i("Tourist Language", "TTS instance created for English");
			} else {
				Toast toast = Toast.makeText(this,
						"Please install Pico TTS from Market",
						Toast.LENGTH_LONG);
				toast.show();
				// The install screen opens only when a connection was detected; offline, only the
				// toast is shown.
				if (internetStatus) {
				Intent installIntent = new Intent();
				installIntent
						.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
				startActivity(installIntent);
				}

			}
		}

	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.simple_menu, menu);
        return true;
    }
    
	/**
	 * Each known item opens a settings screen or a dialog; true is returned for every item,
	 * including unknown ones.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
		case R.id.preferences_MenuItem:
			Intent appSettingsDialog = new Intent(getBaseContext(), Preferences.class);
            startActivity(appSettingsDialog);
			break;
		case R.id.change_lang_MenuItem:
            MenuDialogs.openChooseLanguageDialog(this);
			break;
		case R.id.rate_app_MenuItem:
	           MenuDialogs.openRatingDialog(this , 0);
			break;
		case R.id.contribute_MenuItem:
            MenuDialogs.openContributeDialog(this);
			break;
		case R.id.report_MenuItem:
            MenuDialogs.openFeedbackDialog(this,getTitle().toString());
			break;
		case R.id.help_MenuItem:
            MenuDialogs.openHelpDialog(this);
			break;
		default:
			break;
		}
	return true;
    }
	
	/**
	 * Starts as true, but any failure in the lookup below turns it into false, so errors count as
	 * offline. A toast reports the result either way.
	 */
	public boolean checkInternetStatus() {
		boolean status = true;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    // getActiveNetworkInfo returns null when there is no active network; the resulting
		    // exception is handled below as "inactive".
		    status = ni.isConnected();
		    Toast.makeText(getBaseContext(), "Data Connection " + (status ? "active" : "inactive"), Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) {
			// For these five languages the offline toast also suggests the on-device engine.
			if (lang.equals("English") || lang.equals("French") || lang.equals("Italian") || lang.equals("German") || lang.equals("Spanish"))
			Toast.makeText(getBaseContext(), "Data Connection inactive" + "\nWe recommend using Pico TTS for " + lang, Toast.LENGTH_LONG).show();
			else
			Toast.makeText(getBaseContext(), "Data Connection inactive", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			status = false;
		}

		return status;
	}
	
	/**
	 * Builds the grid data from the XML resource named after the topic. Any parse failure,
	 * including a missing resource whose id comes back as 0, is swallowed and leaves the list as
	 * far as it got, possibly empty.
	 */
	private ArrayList<PhrasesHolder> loadPhrasesData(String topic)
	{
		ArrayList<PhrasesHolder> phrasesList = new ArrayList<PhrasesHolder>();
		// For example, "Greek Alphabet" becomes "greek_alphabet"; the ENGLISH locale keeps
		// lower-casing independent of the device language.
		String filename = topic.toLowerCase(Locale.ENGLISH).replaceAll(" ", "_");
		int resID = getResources().getIdentifier(filename, "xml", this.getPackageName());

		// Number topics take the label from numbers[] and the text from the XML; all other topics
		// take both columns from the XML.
		if (topic.endsWith("Numbers")) {
		// Code to fetch phrases of numbers etc from XML file
		try{ 
			XmlPullParser xpp = getResources().getXml(resID);
			int eventType =xpp.getEventType();
			int countSentences = 0;
			while (eventType != XmlPullParser.END_DOCUMENT){
				if (eventType == XmlPullParser.TEXT){
					// An index past the end of numbers throws, and the empty catch then stops
					// parsing with the pairs already added.
					phrasesList.add(new PhrasesHolder(numbers[countSentences].toString(), xpp.getText()));
					countSentences++;
		        }
		        eventType = xpp.next();
			}
		} catch (Exception e) {       
		}  //phrases parsing loop	ends
		}else {
		// Each pair comes from a "letter" element's first attribute and the next text node. The
		// counter reaches 2 once both are seen, and only then is the pair added.
		try{ // Alphabet from XML file
			XmlPullParser xpp = getResources().getXml(resID);
			int eventType =xpp.getEventType();
			int countSentences = 0;
			String latRep = "\u0391 \u03b1";
			String phRep = "alpha";
			while (eventType != XmlPullParser.END_DOCUMENT){
				// Only the first attribute is read, so attribute order in the resource decides the
				// left column.
				if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("letter")) {
					latRep = xpp.getAttributeValue(0);
					countSentences++;
		        }
				if (eventType == XmlPullParser.TEXT) {
					phRep = xpp.getText();
					countSentences++;
		        }
	            // Resetting to 0 starts the next pair; a text node without a preceding letter tag
	            // also counts, pairing it with the previous attribute.
	            if (countSentences == 2) {
	            	phrasesList.add(new PhrasesHolder(latRep,phRep));
	            	countSentences = 0;
	            }
		        eventType = xpp.next();
			}
		} catch (Exception e) {
		}  //Alphabet parsing loop	ends
		}
		return phrasesList;
	}
    	
	/**
	 * Downloads speech for the clicked text, stores it and plays it. onPreExecute and
	 * onPostExecute run on the UI thread, and doInBackground runs on a worker thread in between.
	 */
	protected class speakInBackgroundTask extends AsyncTask <String, Void, FileDescriptor> { 
		// Each task has its own player and stream, so clicks whose downloads overlap don't share one.
		private MediaPlayer player;
		private FileInputStream fis;

		@Override
		protected FileDescriptor doInBackground(String... params) {
			//  Fetch the remote MP3 file from Google
			//  and store it in local storage			
			Log.i("Tourist Language",
					"doInBackground() -- get the sound file from web service");
			FileDescriptor fd;
			try {
				// params[0] is the text to speak, URL-encoded as UTF-8; params[1] is the grid
				// position used in the saved file name.
				final URL url = new URL("http://translate.google.com/translate_tts?tl="+shortLang+"&q="+URLEncoder.encode(params[0], "UTF-8"));
				final HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("Content-Type",
						"text/xml; charset=UTF-8");
				urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
				urlConnection.connect();

				//getting our response
				final InputStream is = urlConnection.getInputStream();

				// A null stream is turned into an exception so that the catch below returns a null
				// descriptor.
				if (is != null) {

					File root = new File(
							Environment.getExternalStorageDirectory()
									.toString()
									+ "/" + getText(R.string.app_name));
					root.mkdirs();
					// create a File object for the output file
					File mediaLocation;
					// When sounds are to be kept and storage is present, the file gets the name
					// the click handler looks for, so the next click on this cell plays it
					// locally.
					if (storeSoundsCheckboxPreference && Preferences.isSdPresent()) {
						mediaLocation = new File(root, title.replaceAll(" ",
								"_").toLowerCase()+"_"+params[1]+".mp3");
					} else {
					// Otherwise a temporary file in the app's private files directory holds the
					// download only for this playback.
					mediaLocation = File.createTempFile(
							"mediaplayertmp", "dat", getFilesDir());
					}
					// copy the response into the file
					FileOutputStream fos = new FileOutputStream(mediaLocation);
					// Copies in 128-byte chunks; read returns -1 at end of stream, which ends the
					// loop.
					byte[] buffer = new byte[128];
					int numread;
					while ((numread = is.read(buffer)) > 0) {
						fos.write(buffer, 0, numread);
					}
					fos.close();
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
					// The stream stays open until onPostExecute has handed its descriptor to the
					// player.
					fis = new FileInputStream(mediaLocation);
					fd = fis.getFD();
				} else {
					throw new RuntimeException("stream is null");
				}

			} catch (Exception e) {
				System.out.println("Exception = " + e);
				fd = null;
			}
			return fd;
		}

		
		protected void onPreExecute() {
			// Prepare the Media Player instance
			Log.i("Tourist Language",
					"onPreExecute() -- prepare media player instance");
			// Created here on the UI thread and also stored in mMp, the field the click handler
			// overwrites.
			mMp = player = new MediaPlayer();

			super.onPreExecute();
		}

		
		/**
		 * Receives the descriptor from doInBackground, which is null when the download failed.
		 */
		protected void onPostExecute(FileDescriptor result) {
			super.onPostExecute(result);
			Log.i("Tourist Language",
					"onPostExecute() -- got the file descriptor -- now speak");
			try {
				player.setDataSource(result);
				// Closed only after setDataSource has taken the descriptor, since closing it
				// earlier would invalidate that descriptor.
				fis.close();
				player.prepare();
				player.start();

				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			} catch (IllegalArgumentException e) {
				Log.e("Tourist Language",
						"Something went wrong on playing the sound file");
				e.printStackTrace();
				// On any playback error the player is released here, because the completion
				// listener will never fire.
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
	
	
	/**
	 * Caches a cell's two TextViews in the view's tag so recycled cells skip findViewById.
	 */
	private static class ViewHolder
    {          
		private TextView sentence;
		private TextView translatedSentence;
    }
	
	/**
	 * Adapts the phrase list to grid cells. The list is held by reference, so it must not change
	 * without the grid being refreshed.
	 */
	private class SimpleGridAdapter extends BaseAdapter
    {	
        private LayoutInflater mInflater;
        private ArrayList<PhrasesHolder> mPhrases;
        
        public SimpleGridAdapter(Context context, ArrayList<PhrasesHolder> phrases) 
        {
           mPhrases = phrases;
           mInflater = LayoutInflater.from(context);	
        }
        
        public int getCount() 
        {
        	return mPhrases.size();
        }
        
        public Object getItem(int position) 
        {
	        // Returns the position itself rather than the PhrasesHolder.
	        return position;
        }
        
        public long getItemId(int position) 
        {
	       return position;
        }
        
 
        /**
         * Inflates a cell and its holder only when no recycled view is offered, then fills both
         * columns from the pair at this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) 
        {
        	ViewHolder holder;
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.phrases_grid_item, null);
	        	holder = new ViewHolder();
	        	holder.sentence = (TextView) convertView.findViewById(R.id.sentence_TextView);
	        	holder.translatedSentence = (TextView) convertView.findViewById(R.id.translation_TextView);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        holder.sentence.setText(mPhrases.get(position).getSentence());
	        holder.translatedSentence.setText(mPhrases.get(position).getTranslatedSentence());

            // Special fonts are applied when either the native or the target language needs one.
            // If the title lacks the native language, the translation column gets the font;
            // otherwise the left column does. For example, native "English" with title "Arabic
            // Numbers" sets the Arabic font on the translation.
            if (MenuDialogs.nativeLang.equals("Arabic") || lang.equals("Arabic")){
            	if (!title.contains(MenuDialogs.nativeLang)){
            		holder.translatedSentence.setTypeface(CountryListActivity.tfArabic);
            	} else {
            		holder.sentence.setTypeface(CountryListActivity.tfArabic);
            	}
            }
            
            if (MenuDialogs.nativeLang.equals("Hindi") || lang.equals("Hindi")){
            	if (!title.contains(MenuDialogs.nativeLang)){
            		holder.translatedSentence.setTypeface(CountryListActivity.tfHindi);
            	} else {
            		holder.sentence.setTypeface(CountryListActivity.tfHindi);
            	}
            }
            
            if (MenuDialogs.nativeLang.equals("Thai") || lang.equals("Thai")){
            	if (!title.contains(MenuDialogs.nativeLang)){
            		holder.translatedSentence.setTypeface(CountryListActivity.tfThai);
            	} else {
            		holder.sentence.setTypeface(CountryListActivity.tfThai);
            	}
            }
	        return convertView;
         }
    }



	
}
