/*
 * Shows a two-page screen: a list of countries parsed from an XML resource, and a list of language
 * names from a string array, with a view flipper moving between them by menu item or swipe.
 * LoadCountriesTask parses the country data off the UI thread. Its onPostExecute then installs the
 * CountryListAdapter, puts the country count in the title and, on first run, opens the native
 * language dialog. The activity title also records which page is visible: onSwipe,
 * onPrepareOptionsMenu and the menu handler all read its prefix to decide which way the next flip
 * goes. Picking a row on either page starts CategoryListActivity with a language string, and a
 * long press on a country shares its facts as plain text.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/**
 * Acts both as the gesture listener for its SimpleGestureFilter and as the listener on all four
 * slide animations; the animation callbacks at the end of the class do nothing.
 */
public class CountryListActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener, Animation.AnimationListener {
	private ViewFlipper vf;
	private ListView lvCountries;
	private ListView lvLanguages;
	/**
	 * Starts as an empty list in onCreate and is replaced by the parsed list in onPostExecute, so
	 * a flip back to countries before loading finishes shows Countries (0).
	 */
	private ArrayList<CountryHolder> countryList;
	private CountryListAdapter countryAdapter;
	private Animation slideLeftIn;
    private Animation slideLeftOut;		
    private Animation slideRightIn;
    private Animation slideRightOut;
    /**
     * Language names from the select_language_items array; the languages list adapter shows them,
     * and their count goes in the languages page title.
     */
    private String[] langArray;
    private SimpleGestureFilter detector;
    private SharedPreferences settings;
	/**
	 * Typefaces are created once in onCreate and kept static, so they hold a value only after this
	 * activity has been created.
	 */
	public static Typeface tfArabic;
	public static Typeface tfHindi;
	public static Typeface tfThai;
	/**
	 * Read from and saved to the preferences file under the key clickCounter; a stored value of 0,
	 * which is also the default when the key is absent, makes onCreate clear the app's external
	 * folder.
	 */
	public static int clickCounter;
	
    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  		// Hardware volume keys adjust the music stream while this screen is in front.
  		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.country_lang_flipper_layout);
        
        //fonts for arabic, hindi and thai text views
        tfArabic = Typeface.createFromAsset(getAssets(),"fonts/DejaVuSans.ttf");
        tfHindi = Typeface.createFromAsset(getAssets(),"fonts/MANGAL.TTF");
        tfThai = Typeface.createFromAsset(getAssets(),"fonts/garuda.ttf");
        
        // The filter only sees touches because dispatchTouchEvent forwards every event to it;
        // swipes it recognises come back through onSwipe.
        detector = new SimpleGestureFilter(this,this);
		detector.setSwipeMinDistance(50);
        
        initializeAnimations(this);
		
        // This one preferences file holds clickCounter, nativeLang and showNativeLang, which onStop
        // and onPostExecute write back.
        settings = getSharedPreferences("askForRatingCounter", Context.MODE_PRIVATE);
		clickCounter = settings.getInt("clickCounter", 0);
		// Falls back to English when no native language has been saved yet; onStop writes the
		// current value back.
		MenuDialogs.nativeLang = settings.getString("nativeLang", "English");
        
        //empty the app's folder on external storage on first start
        if(clickCounter == 0){
        if (Preferences.isSdPresent()){
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
        if (dir.isDirectory())
        {
            String[] children = dir.list();
            // Each entry directly inside the folder is deleted in turn; File.delete removes a
            // subfolder only if it is already empty, so nested content stays in place.
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
        }
        	}
        }
        
        // Instantiate members
        vf = (ViewFlipper) findViewById(R.id.country_lang_ViewFlipper);
        lvCountries = (ListView) findViewById(R.id.countries_ListView);
        lvLanguages = (ListView) findViewById(R.id.languages_ListView);
        countryList = new ArrayList<CountryHolder>();
        
        //load countries in background
        LoadCountriesTask countriesBackTask = new LoadCountriesTask();
        // The task runs asynchronously, so onCreate carries on and the country list has no adapter
        // until onPostExecute.
        countriesBackTask.execute();
        
        //set languages listview
        langArray = getResources().getStringArray(R.array.select_language_items);
        // Published through MenuDialogs' static fields together with the short-name array from
        // select_short_language_items.
        MenuDialogs.langList = Arrays.asList(langArray);
        MenuDialogs.shortlangArray = getResources().getStringArray(R.array.select_short_language_items);
        lvLanguages.setAdapter(new LanguageListAdapter(this, langArray));
        
        //listen to countries listview item click
        lvCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//reference to clicked language textview
				TextView tv = (TextView) view.findViewById(R.id.language_TextView);
				//get language clicked on
				String lang = tv.getText().toString();
				//intent to category list, putting language clicked on as parameter
				Intent countryToCategoryIntent = new Intent(view.getContext(), CategoryListActivity.class);
				// For a country row the extra is the text of its language field, not the country
				// name, so both lists pass CategoryListActivity a language under the same key,
				// langParam.
				countryToCategoryIntent.putExtra("langParam", lang);
				startActivity(countryToCategoryIntent);
			}
        });
       
        //listen to languages listview item click
        lvLanguages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//reference to clicked language textview
				TextView tv = (TextView) view.findViewById(R.id.lang_list_item_name_TextView);
				//get language clicked on
				String lang = tv.getText().toString();
				//intent to category list, putting language clicked on as parameter
				Intent countryToCategoryIntent = new Intent(view.getContext(), CategoryListActivity.class);
				countryToCategoryIntent.putExtra("langParam", lang);
				startActivity(countryToCategoryIntent);
			}
        });
        
      //share country info on long press on listItem
		lvCountries.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
	        	
	    		// The share text is read back from the row's views. getView fills them for every
	    		// row whether or not the detail rows are expanded, so a collapsed row still shares
	    		// all fields.
	    		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					   String subject = "Info from the " + getString(R.string.app_name) + " App";
					   String extraText = ((TextView)view.findViewById(R.id.country_name_TextView)).getText().toString()
					   +
					   "\n Capital: " +	((TextView)view.findViewById(R.id.capital_TextView)).getText().toString()
					   +
					   "\n Population: " + ((TextView)view.findViewById(R.id.population_TextView)).getText().toString()
					   +
					   "\n Area: " + ((TextView)view.findViewById(R.id.area_TextView)).getText().toString()
					   +
					   "\n Currency: " + ((TextView)view.findViewById(R.id.currency_TextView)).getText().toString()
					   +
					   "\n Time Zone: " + ((TextView)view.findViewById(R.id.time_zone_TextView)).getText().toString()
					   +
					   "\n Calling Code: " + ((TextView)view.findViewById(R.id.calling_code_TextView)).getText().toString()
					   +
					   "\n\n\n\n\n\n\n\n\n\n" + 
					   "- Via the " + getString(R.string.app_name) + " app -" + "\n\n" + 
					   "https://market.android.com/details?id=" + getPackageName();
		     
					   sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					   sharingIntent.putExtra(Intent.EXTRA_TEXT, extraText);
					   sharingIntent.setType("text/plain");
					   startActivity(Intent.createChooser(sharingIntent, "Share"));
	        	
	        	// Returning true marks the long press as handled, so no ordinary item click
	        	// follows it.
	        	return true;
				}
	        });
			  
		
    }
    
    @Override
    protected void onResume() 
    {
    	// Ads are placed into the adsBottom view each time the screen comes back to the
    	// foreground.
    	AdsHolder.putAdsHere(this, R.id.adsBottom);
    	
    	super.onResume();
    }
    
	@Override
	protected void onStop() {
    	//save to shared preferences only data that are not already permanently saved in app's files
		SharedPreferences.Editor edit = null;
		try {
			if (settings != null)
				edit = settings.edit();

			if (edit != null) {
				// showNativeLang is not written here; onPostExecute saves it when the language
				// dialog is first opened.
				edit.putInt("clickCounter", clickCounter);
				edit.putString("nativeLang", MenuDialogs.nativeLang);
				edit.commit(); // Undtig at kalde commit() til sidst..
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onStop();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Static ad state is cleared, and the process ends only when the screen is closed, not
		// when it is rebuilt for a configuration change such as turning the device.
		AdsHolder.clearStatics();
		if (isFinishing()) {
			System.runFinalizersOnExit(true);
			System.exit(0);
		}
	}
	
  //Menu setup-------------------------------------------------------------------------------------------------------------------------
 	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.complex_menu, menu);
		return true;
	}
	 
	// This method is called before the menu is shown
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // It is good practice to first locate the MenuItem using its id, 
	    MenuItem list_type_menu_item = menu.findItem(R.id.switch_langs_MenuItem);
	    // We need to get the current title of the action.
	    String title = getTitle().toString();
	    // Change the menu item title depending on the current value.
	    if(title.startsWith("Countries")){
	    	// While the countries page shows, the item offers the languages page, and the other
	    	// way round; onOptionsItemSelected decides the flip direction from this item title.
	    	list_type_menu_item.setTitle("Languages");
	    	list_type_menu_item.setIcon(R.drawable.icon_menu_languages);
	    }
	    else {
	    	list_type_menu_item.setTitle("Countries");
	    	list_type_menu_item.setIcon(R.drawable.icon_menu_map);
	    }

	    // Call super after the modifications
	    return super.onPrepareOptionsMenu(menu);
}
	 
	// This method is called when a menu item is clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent settingsActivity;
		// Every branch, and any id not listed, ends at return true, so the selection is always
		// reported as handled.
		switch(item.getItemId()) {
		case R.id.change_lang_MenuItem:
			MenuDialogs.openChooseLanguageDialog(this);
			break;
		case R.id.switch_langs_MenuItem:
            // onPrepareOptionsMenu names the item after the hidden page, so a title of Languages
            // means the countries page is showing and the flipper moves forward; any other title
            // moves it back.
            if(item.getTitle().equals("Languages")){
            	vf.setInAnimation(slideLeftIn);
    			vf.setOutAnimation(slideLeftOut);
                vf.showNext();
    			// The title carries the item count; for example, a language array of 40 entries
    			// gives Languages (40).
    			setTitle("Languages (" + langArray.length + ")");
            }
            else{
            	vf.setInAnimation(slideRightIn);
            	vf.setOutAnimation(slideRightOut);
            	vf.showPrevious();
            	setTitle("Countries" + " (" + countryList.size() + ")");
            }
			break;	

		case R.id.rate_app_MenuItem:
			MenuDialogs.openRatingDialog(this, 0);
			break;
		case R.id.report_MenuItem:
			MenuDialogs.openFeedbackDialog(this, this.getTitle().toString());
			break;
		case R.id.help_MenuItem:
			MenuDialogs.openHelpDialog(this);
			break;
		case R.id.preferences_MenuItem:
			settingsActivity = new Intent(getBaseContext(), Preferences.class);
	        startActivity(settingsActivity);
			break;
		case R.id.contribute_MenuItem:
			MenuDialogs.openContributeDialog(this);
			break;
		}
		return true;
	}
	
    @Override
	public void onSwipe(int direction) {
		// Each case first checks the title, so a swipe toward the page already showing returns
		// without flipping. Directions other than 3 and 4 match no case and are ignored.
		switch (direction) {

		// swipe toward the languages list
		case 3:
			
			if(getTitle().toString().startsWith("Languages")) return;
			vf.setInAnimation(slideLeftIn);
			vf.setOutAnimation(slideLeftOut);
            vf.showNext();
			setTitle("Languages" + " (" + langArray.length + ")");
			break;
		
		// swipe back to the countries list
		case 4:
			
		if(getTitle().toString().startsWith("Countries")) return;
			vf.setInAnimation(slideRightIn);
        	vf.setOutAnimation(slideRightOut);
			vf.showPrevious();
			setTitle("Countries" + " (" + countryList.size() + ")");
			break;
		}
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // The superclass dispatch runs first so list scrolling and clicks work as usual. The
        // detector then sees the same event, and returning true reports every event as consumed
        // whatever either of them did.
        super.dispatchTouchEvent(me);
        this.detector.onTouchEvent(me);
        return true;
    }
    
    /**
     * Loads the four slide animations from resources and attaches the given listener to each;
     * onCreate passes this activity.
     */
    private void initializeAnimations(Animation.AnimationListener mAnimationListener) {
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);		
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);		
        slideLeftIn.setAnimationListener(mAnimationListener);
        slideLeftOut.setAnimationListener(mAnimationListener);
        slideRightIn.setAnimationListener(mAnimationListener);
        slideRightOut.setAnimationListener(mAnimationListener);
	}
      
    /**
     * Walks the country_data XML resource with a pull parser and builds one CountryHolder per
     * country. A country start tag gives the name from its first attribute, and seven other tag
     * names give their text through nextText. nextText leaves the parser on the matching end tag,
     * so the following next() moves past it. Other tags are passed over.
     */
    private ArrayList<CountryHolder> loadCountryData(Context mContext){
 	   //initialize new list that will contain all CountryHolder objects to be returned
    	ArrayList<CountryHolder> countryList = new ArrayList<CountryHolder>();
 	   
 	   //variables representing country properties
 	   String country = "none"; 
        String language = "none";
        String capital = "none";
        String currency = "none";
        String population = "none";
        String area = "none";
        String timeZone = "none";
        String callingCode = "none";

        // Any exception from the parser ends the loop, and the countries built up to that point
        // are returned; a failure on the first event gives an empty list.
        try{
        	// Counts properties read since the last holder was added. The check below runs after
        	// every event, so a holder is built right after the eighth property: the country
        	// attribute plus seven child texts gives 1 + 7 = 8, and the count resets to 0.
        	int noOfProperties = 0;
 	      XmlPullParser xpp = mContext.getResources().getXml(R.xml.country_data);
 	      int eventType = xpp.getEventType();

 	      while(eventType != XmlPullParser.END_DOCUMENT){
 	    	  if(eventType == XmlPullParser.START_TAG){

 	    		  if(xpp.getName().equals("country")){
 	    			  country = xpp.getAttributeValue(0);
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("language")){
 	    			  language = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("capital")){
 	    			  capital = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("currency")){
 	    			  currency = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("population")){
 	    			  population = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("area")){
 	    			  area = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("timeZone")){
 	    			  timeZone = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    		  else if(xpp.getName().equals("callingCode")){
 	    			  callingCode = xpp.nextText();
 	    			  noOfProperties++;
 	    		  }
 	    	    }
 	    //once all eight properties of a country are read, insert a holder into the list
 	    if(noOfProperties == 8){
 	    	//put extracted strings into a CountryHolder object
 	    	CountryHolder countryItem = new CountryHolder(country, language, capital, currency, 
 	    			population, area, timeZone, callingCode);
 	    	//add item to list
 	    	countryList.add(countryItem);
 	        noOfProperties = 0;		    		  
 	         } 
 	      eventType = xpp.next();
 	      }   
               
 		  } catch (Exception e) {        
 		}

     return countryList;
	}
    
	/**
	 * Binds each CountryHolder to a row with a flag, name and language, plus six detail table
	 * rows. The expand button shows or hides those rows separately for each position.
	 */
	private class CountryListAdapter extends BaseAdapter {
	     private Context mContext;
	     private ArrayList<CountryHolder> mCountries;
	     /**
	      * One flag per country, all false at first so every row starts collapsed; its length is
	      * fixed by the size of the list given at construction.
	      */
	     private boolean[] mExpanded;
	     private LayoutInflater mInflater;
	 	 private Bitmap mIcon;

	     public CountryListAdapter(Context context, ArrayList<CountryHolder> countries) {
	         mContext = context;
	         mCountries = countries;
	         mInflater = LayoutInflater.from(context);
	         mExpanded = new boolean[countries.size()];
	     }
	      
	     public int getCount() {
	         return mCountries.size();
	     }

	     /**
	      * Returns the position itself rather than the holder; the click handlers in onCreate read
	      * the row views instead of calling this.
	      */
	     public Object getItem(int position) {
	         return position;
	     }
	     
	     public long getItemId(int position) {
	         return position;
	     }
	    
	     @Override
		public View getView(final int position, View convertView, ViewGroup parent) {

	         ViewHolder holder;
	         
	         // The click listener is replaced on every bind because recycled rows move between
	         // positions.
	         if (convertView == null) {
	             // Inflated without a parent; the list view attaches the returned view itself.
	             convertView = mInflater.inflate(R.layout.country_list_item, null);
	             holder = new ViewHolder();
	             holder.flagImage = (ImageView) convertView.findViewById(R.id.country_flag_ImageView);
	             holder.expandButton = (Button) convertView.findViewById(R.id.country_expand_Button);
	             holder.countryName = (TextView) convertView.findViewById(R.id.country_name_TextView);
	             holder.countryLanguage = (TextView) convertView.findViewById(R.id.language_TextView);
	             holder.countryCapital = (TextView) convertView.findViewById(R.id.capital_TextView);
	             holder.countryPopulation = (TextView) convertView.findViewById(R.id.population_TextView);
	             holder.countryArea = (TextView) convertView.findViewById(R.id.area_TextView);
	             holder.countryCurrency = (TextView) convertView.findViewById(R.id.currency_TextView);
	             holder.countryTimeZone = (TextView) convertView.findViewById(R.id.time_zone_TextView);
	             holder.countryCallingCode = (TextView) convertView.findViewById(R.id.calling_code_TextView);
	             holder.countryCapitalRow = (TableRow) convertView.findViewById(R.id.TableRow03);
	             holder.countryPopulationRow = (TableRow) convertView.findViewById(R.id.TableRow04);
	             holder.countryAreaRow = (TableRow) convertView.findViewById(R.id.TableRow05);
	             holder.countryCurrencyRow = (TableRow) convertView.findViewById(R.id.TableRow06);
	             holder.countryTimeZoneRow = (TableRow) convertView.findViewById(R.id.TableRow07);
	             holder.countryCallingCodeRow = (TableRow) convertView.findViewById(R.id.TableRow08);
	             convertView.setTag(holder);
	         } else {
	              // A recycled row reuses the holder stored in its tag, so the view lookups above
	              // run only once per inflated row.
	              holder = (ViewHolder) convertView.getTag();
	         }
	         
	         holder.countryName.setText(mCountries.get(position).getName());
	         holder.countryLanguage.setText(mCountries.get(position).getLanguage());
	         holder.countryCapital.setText(mCountries.get(position).getCapital());
	         holder.countryPopulation.setText(mCountries.get(position).getPopulation());
	         holder.countryArea.setText(mCountries.get(position).getArea());
	         holder.countryCurrency.setText(mCountries.get(position).getCurrency());
	         holder.countryTimeZone.setText(mCountries.get(position).getTimeZone());
	         holder.countryCallingCode.setText(mCountries.get(position).getCallingCode());
	         
	         // The flag resource name comes from the country name, for example "United Kingdom"
	         // gives "united_kingdom_flag" in any default locale.
	         String filename = holder.countryName.getText().toString().toLowerCase(Locale.ENGLISH).replaceAll(" ", "_") + "_flag";
	         
	         // getIdentifier returns 0 when no drawable has that name, and in that case the
	         // germany_flag drawable is shown instead.
	         int id = mContext.getResources().getIdentifier(filename, "drawable", mContext.getPackageName());
	         if (id != 0) {
	        	 mIcon = BitmapFactory.decodeResource(mContext.getResources(), id);
	         }
	         else{
	        	 mIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.germany_flag);
	         }
	         
	         holder.flagImage.setImageBitmap(mIcon);
	         
	      // Show expanded state of this row, as stored in the boolean array
	         setExpanded(mExpanded[position], holder.countryCapitalRow); 
	         setExpanded(mExpanded[position], holder.countryPopulationRow);
	         setExpanded(mExpanded[position], holder.countryAreaRow);
	         setExpanded(mExpanded[position], holder.countryCurrencyRow);
	         setExpanded(mExpanded[position], holder.countryTimeZoneRow);
	         setExpanded(mExpanded[position], holder.countryCallingCodeRow);

	         // Click listener for expand button click
	         holder.expandButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the position captured when this row was last bound, which the listener
					// replacement keeps current for recycled rows.
					toggle(position); 
				}
	         });
	         
	         return convertView;
	     }                   

	      // This method toggles the state of each row with respect to the indices of boolean array.
	      public void toggle(int position) {
	          // notifyDataSetChanged makes the list call getView again for its visible rows, which
	          // applies the new visibility through setExpanded.
	          mExpanded[position] = !mExpanded[position];
	          notifyDataSetChanged();
	      }
	       
	      private void setExpanded(boolean expanded, TableRow tablerow) {
	    	  // GONE rather than INVISIBLE takes the hidden rows out of the layout, so a collapsed
	    	  // item is only as tall as its remaining rows.
	    	  tablerow.setVisibility(expanded ? View.VISIBLE : View.GONE);
	      }       
	     
	}
	
	/**
	 * Both adapters use this holder: the country adapter fills every field except languageName,
	 * and the language adapter fills only languageName.
	 */
	private static class ViewHolder {
		private ImageView flagImage;
		private Button expandButton;
	    private TextView countryName;
	    private TextView countryLanguage;
	    private TextView countryCapital;
	    private TableRow countryCapitalRow;
	    private TextView countryPopulation;
	    private TableRow countryPopulationRow;
	    private TextView countryArea;
	    private TableRow countryAreaRow;
	    private TextView countryCurrency;
	    private TableRow countryCurrencyRow;
	    private TextView countryTimeZone;
	    private TableRow countryTimeZoneRow;
	    private TextView countryCallingCode;
	    private TableRow countryCallingCodeRow;
	    private TextView languageName;
	}

	/**
	 * Shows each string of the language array in its own row; the item click listener in onCreate
	 * reads the name back from that row's text view.
	 */
	private class LanguageListAdapter extends BaseAdapter {
	     private String[] mLanguages;
	     private LayoutInflater mInflater;

	     public LanguageListAdapter(Context context, String[] languages) {
	         mLanguages = languages;
	         mInflater = LayoutInflater.from(context);
	     }
	      
	     public int getCount() {
	         return mLanguages.length;
	     }

	     public Object getItem(int position) {
	         return position;
	     }
	     
	     public long getItemId(int position) {
	         return position;
	     }
	     
	     public View getView(int position, View convertView, ViewGroup parent) {

	         ViewHolder holder;

	         if (convertView == null) {
	             convertView = mInflater.inflate(R.layout.lang_list_item, null);
	             holder = new ViewHolder();

	             holder.languageName = (TextView) convertView.findViewById(R.id.lang_list_item_name_TextView);
	             convertView.setTag(holder);
	         } else {
	              holder = (ViewHolder) convertView.getTag();
	         }
	         
	         holder.languageName.setText(mLanguages[position]);

	         return convertView;
	     }                   
	     
	}

	//generic call: AsyncTask<PARAMETER_TYPE, PROGRESS_TYPE, RESULT_TYPE>
	//for this class: (Void, Void, ArrayList<CountryHolder>)
	//doInBackground method's signature: ResultType doInBackground(Params)
	//onProgressUpdate method's signature: void onProgressUpdate(Progress)
	//onPostExecute method's signature: void onPostExecute(Result)
	protected class LoadCountriesTask extends AsyncTask<Void, Void, ArrayList<CountryHolder>> {

	    /**
	     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, so it
	     * lasts for one run of the task.
	     */
	    private ProgressDialog dialog;

    	/**
    	 * Runs on a worker thread; loadCountryData only reads the XML resource through the
    	 * activity context and touches no views.
    	 */
    	protected ArrayList<CountryHolder> doInBackground(Void... voids) {

	        Log.i("Tourist Language", "doInBackground() -- load facts from text file");
	        //pass activity context to load the country data
	        return loadCountryData(CountryListActivity.this);
	    }
	    
	      /**
	       * Runs on the UI thread before doInBackground starts, so the dialog is already showing
	       * while parsing runs.
	       */
	      protected void onPreExecute(){

	        Log.i("Tourist Language", "onPreExecute() -- show Loading dialog");
	        //creating and displaying a loading dialog while the data is retrieved
	   		dialog = new ProgressDialog(CountryListActivity.this);
	        dialog.setMessage("Loading country data...");
	          
	        dialog.show();

	        super.onPreExecute();
	    }

	    //method executed after doInBackground() is done -- executes in UI Thread
	    protected void onPostExecute(ArrayList<CountryHolder> result) {
	        super.onPostExecute(result);

	        Log.i("Tourist Language", "onPostExecute() -- finihed loading facts -- hide Loading dialog");

	        //store result as the country list
	        countryList = result;
	        // Releases spare capacity in the list. The adapter takes this same list and sizes its
	        // expanded flags from it.
	        countryList.trimToSize();
	        countryAdapter = new CountryListAdapter(CountryListActivity.this, countryList);
	        lvCountries.setAdapter(countryAdapter);
	        // onPrepareOptionsMenu and onSwipe read this title to know the countries page is
	        // showing; for example, 3 parsed countries give Countries (3).
	        setTitle("Countries" + " (" + countryList.size() + ")");
	        
	        dialog.dismiss();
	        
			//if user has not yet selected native language, ask at the appstart
	        if(settings.getBoolean("showNativeLang", true)){
			MenuDialogs.openChooseLanguageDialog(CountryListActivity.this);
	    	SharedPreferences.Editor edit = null;
			try {

				if (settings != null)
					edit = settings.edit();

				if (edit != null) {
					edit.putBoolean("showNativeLang", false);
					edit.commit(); // Undtig at kalde commit() til sidst..
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
				}
			
				else{
					Toast.makeText(CountryListActivity.this, 
							MenuDialogs.nativeLang + " selected as native language", Toast.LENGTH_SHORT).show();
				}
			}
		}

	/**
	 * The three animation callbacks are required by Animation.AnimationListener and do nothing
	 * here.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

}
