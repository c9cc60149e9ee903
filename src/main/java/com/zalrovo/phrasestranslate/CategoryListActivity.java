/*
 * Lists the phrase categories for the language named by the "langParam" extra and opens the phrase
 * screen for the tapped category. onCreate reads the language and wires the click handler.
 * onResume places the shared ad banner and picks the category set, so a native language changed on
 * another screen shows up on return. The shorter built-in set replaces the resource array when the
 * target language or MenuDialogs.nativeLang is Chinese, Hindi, Japanese, Korean or Thai, and the
 * language dialog in the options menu applies that same rule at once.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class CategoryListActivity extends Activity {

	private ListView lv;
	private String title;
	private String[] categoryArray;
	/**
	 * Used instead of categoryArray for the five languages checked in onResume and in the language
	 * dialog.
	 */
	private String[] asianCategoryArray = {// TODO: get String array from R
											"My Phrases",
											"Numbers", "Dates",
											"Telling Time", "Greetings",
											"Small Talk", "Special Ocasions" };
	private String lang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.categories_layout);

		// getExtras() must return a bundle here, so the starting intent has to carry extras.
		lang = getIntent().getExtras().getString("langParam");
		title = "Useful " + lang + " phrases";
		setTitle(title);

		categoryArray = getResources().getStringArray(R.array.categories);

		lv = (ListView) findViewById(R.id.categories_ListView);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The category comes from the row's displayed text rather than an array index, so
				// it matches whichever set the adapter currently holds.
				String cat = ((TextView) view
						.findViewById(R.id.category_title_TextView)).getText()
						.toString();

				Intent categoryToPhrasesIntent = new Intent(view.getContext(),
						PhrasesListActivity.class);

				// Only these two names switch to the grid screen; every other category, including
				// "My Phrases", opens the list screen.
				if (cat.equals("Alphabet") || cat.equals("Numbers")) {
					categoryToPhrasesIntent = new Intent(view.getContext(),
							PhrasesGridActivity.class);
				}

				categoryToPhrasesIntent.putExtra("langParam", lang);
				categoryToPhrasesIntent.putExtra("catParam", cat);

				startActivity(categoryToPhrasesIntent);
			}
		});

	}

	@Override
	protected void onResume() {
		AdsHolder.putAdsHere(this, R.id.adsBottom);

		// Asian languages only get a reduced set of categories
		if (MenuDialogs.nativeLang != null
				&& lang != null
				&& (lang.equals("Chinese") || lang.equals("Hindi")
						|| lang.equals("Japanese") || lang.equals("Korean")
						|| lang.equals("Thai")
						|| MenuDialogs.nativeLang.equals("Chinese")
						|| MenuDialogs.nativeLang.equals("Hindi")
						|| MenuDialogs.nativeLang.equals("Japanese")
						|| MenuDialogs.nativeLang.equals("Korean")
						|| MenuDialogs.nativeLang.equals("Thai"))) {
			lv.setAdapter(new CategoryListAdapter(this, asianCategoryArray));
		} else {
			// Also reached when nativeLang or lang is null, because the null checks come first and
			// short-circuit the rest of the condition.
			lv.setAdapter(new CategoryListAdapter(this, categoryArray));
		}

		((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.simple_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

		case R.id.change_lang_MenuItem:
			// The dialog cannot be dismissed by back or an outside touch, so it closes only
			// through OK. The preselected row is langList.indexOf(nativeLang), which is -1 (no row
			// checked) when the current language is not in the list.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.choose_native_language)
					.setSingleChoiceItems(R.array.select_language_items,
							MenuDialogs.langList
									.indexOf(MenuDialogs.nativeLang),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int index) {
									// Each tap changes the native language immediately, before OK
									// is pressed.
									MenuDialogs.changeNativeLang(index);

								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// Repeats the rule from onResume so the list changes without
									// leaving the screen.
									if (lang.equals("Chinese")
											|| lang.equals("Hindi")
											|| lang.equals("Japanese")
											|| lang.equals("Korean")
											|| lang.equals("Thai")
											|| MenuDialogs.nativeLang.equals("Chinese")
											|| MenuDialogs.nativeLang.equals("Hindi")
											|| MenuDialogs.nativeLang.equals("Japanese")
											|| MenuDialogs.nativeLang.equals("Korean")
											|| MenuDialogs.nativeLang.equals("Thai")) {
										lv.setAdapter(new CategoryListAdapter(
												CategoryListActivity.this,
												asianCategoryArray));
									} else {
										lv.setAdapter(new CategoryListAdapter(
												CategoryListActivity.this,
												categoryArray));
									}

									Toast.makeText(CategoryListActivity.this,
											MenuDialogs.nativeLang + " selected as native language",
											Toast.LENGTH_SHORT).show();

								}
							}).show();

			break;

		case R.id.rate_app_MenuItem:
			MenuDialogs.openRatingDialog(this, 0);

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
		}

		// Returns true for every item, including ids not matched above.
		return true;
	}

	/**
	 * Serves one row per category name; getItem and getItemId both just return the position.
	 */
	private class CategoryListAdapter extends BaseAdapter {
		private String[] mCategories;
		private Bitmap mIcon;
		private LayoutInflater mInflater;
		private Context mContext;

		public CategoryListAdapter(Context context, String[] categories) {
			mContext = context;
			mCategories = categories;

			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mCategories.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A row is inflated only when no recycled view is passed in; the ViewHolder stored as
			// the tag saves repeated findViewById calls on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_list_item,
						null);

				holder = new ViewHolder();
				holder.categoryImage = (ImageView) convertView
						.findViewById(R.id.category_ImageView);
				holder.categoryTitle = (TextView) convertView
						.findViewById(R.id.category_title_TextView);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			holder.categoryTitle.setText(mCategories[position]);

			// icon drawable is named after the category, e.g. "icon_small_talk"
			String filename = "icon_"
					+ holder.categoryTitle.getText().toString().toLowerCase(Locale.ENGLISH)
							.replaceAll(" ", "_");

			// For "Telling Time" the lookup name is "icon_telling_time"; getIdentifier returns 0
			// when no drawable has that name.
			int id = mContext.getResources().getIdentifier(filename,
					"drawable", mContext.getPackageName());

			// A zero id falls back to icon_info. The bitmap is decoded anew on every call, and
			// mIcon is overwritten each time.
			if (id != 0)
				mIcon = BitmapFactory.decodeResource(mContext.getResources(), id);
			else
				mIcon = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.icon_info);

			holder.categoryImage.setImageBitmap(mIcon);

			return convertView;
		}

	}

	private static class ViewHolder {
		private ImageView categoryImage;
		private TextView categoryTitle;
	}

}
