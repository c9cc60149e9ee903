/*
 * Shows promotional web pages in a full-screen WebView and decides when an interstitial page
 * should appear. onCreate picks the page from the launching intent's extras; page script can ask
 * through the "Android" bridge whether a package is installed, and links are routed by host to the
 * store, to an installed app, to closing, or to an outside viewer. Each loadInterstitials
 * construction bumps the shared static COUNT, the weighted list is fetched once into the static
 * interstitials array, and once COUNT passes COUNT_LIMIT one entry not yet installed is drawn and
 * this activity is relaunched showing it.
 */
package com.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(4)
public class AdsPromote extends Activity {
	public static String DOMAIN = "https://adserver.example";
	private static String BASE_URL = "/promo/index.html";
	private static String INTERTITIAL_URL = "/promo/interstitial.php";
	private static String INTERTITIAL_IDS = "/promo/interstitials2.json";
	/**
	 * Stays null until one fetch fully parses, so every task keeps retrying the download until
	 * then.
	 */
	private static Interstitial[] interstitials = null;
	/**
	 * Default threshold, replaced by the server's "count" value after a successful fetch.
	 */
	private static int COUNT_LIMIT = 10;
	private static int COUNT = 0;
	private static String HOST = "google.com";

	WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		webview = new WebView(this);
		setContentView(webview);
		webview.setWebViewClient(new MyWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);

		webview.addJavascriptInterface(new JavaScriptInterface(), "Android");

		int x = getWindowManager().getDefaultDisplay().getWidth(), y = getWindowManager()
				.getDefaultDisplay().getHeight();
		// Fits a page laid out about 1028 pixels wide to the shorter screen side, e.g. 720 gives
		// 72000 / 1028 = 70 percent after integer division.
		webview.setInitialScale(Math.min(x, y) * 100 / 1028);
		webview.clearCache(true);

		String openURL= DOMAIN + BASE_URL;
		// Only the extras set by loadInterstitials.onPostExecute switch to the interstitial page,
		// passing this app's package and the chosen id.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("interstitial", false)) {
			openURL = DOMAIN + INTERTITIAL_URL + "?namespace=" + getPackageName();
			if (getIntent().getExtras().containsKey("specific"))
				openURL += "&specific=" + getIntent().getExtras().getString("specific");
		}
		webview.loadUrl(openURL);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public String isinstalled(String namespace) {
			PackageManager pm = getPackageManager();
			boolean installed = false;
			try {
				pm.getPackageInfo(namespace, PackageManager.GET_ACTIVITIES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			// Page script receives the strings "installed" or "notinstalled" rather than a
			// boolean.
			return installed ? "installed" : "notinstalled";
		}
		@JavascriptInterface
		public String namespace() {
			return getApplicationContext().getPackageName();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			String applicationId;
			Intent i;
			String host = Uri.parse(url).getHost();
			// Returning false lets the WebView load this host itself instead of leaving the
			// activity.
			if (HOST.equals(host)) return false;
			else if ("play.google.com".equals(host)) {
				i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Restricting the intent to the store package keeps the link from opening in a
				// browser.
				i.setPackage("com.android.vending");
				i.addFlags(
					Intent.FLAG_ACTIVITY_NO_HISTORY |
					Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
				);
				startActivity(i);
				view.stopLoading();
				finish();
				return true;
			}
			else if ("start.app".equals(host)) {
				applicationId = Uri.parse(url).getQueryParameter("id");
				// When the id has no launch intent, control falls through to the generic view
				// intent below.
				i = getPackageManager().getLaunchIntentForPackage(applicationId);
				if (i != null) {
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					startActivity(i);
					view.stopLoading();
					finish();
					return true;
				}
			}
			else if ("close.ads".equals(host)) {
				finish();
				return true;
			}
			// Anything else is handed to whichever app can view the URL
			i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(i);
			} catch (ActivityNotFoundException e) { }
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load failure on the ad server swaps in a store page instead of showing the WebView
			// error.
			if (failingUrl.contains("adserver.example")) view.loadUrl("https://play.google.com/store/apps/developer?id=example-dev");
			else super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	static class loadInterstitials extends AsyncTask<Void, Void, String> {
		private static boolean running = false;

		private Context ctx;

		public loadInterstitials(Context ctx) {
			// A task built while another is marked running cancels itself, though it still adds to
			// COUNT.
			if (running) cancel(true);
			running = true;
			this.ctx = ctx;
			COUNT++;
		}

		@Override
		protected String doInBackground(Void... params) {
			if (interstitials == null) {
				try {
					DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
					HttpPost httppost = new HttpPost(DOMAIN + INTERTITIAL_IDS);
					httppost.setHeader("Content-type", "application/json");
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					InputStream webs = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(webs, "UTF-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					try {
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
					} finally {
						reader.close();
					}
					String data = sb.toString();

					JSONObject jObject = new JSONObject(data);
					JSONArray jArray = jObject.getJSONArray("ids");
					// kept only when every entry reads, so that a broken list is fetched again
					Interstitial[] loaded = new Interstitial[jArray.length()];
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jItem = jArray.getJSONObject(i);
						String id = jItem.getString("id");
						String namespace = jItem.getString("namespace");
						int weight =  jItem.getInt("weight");
						loaded[i] = new Interstitial(id, namespace, weight);
					}
					interstitials = loaded;
					COUNT_LIMIT = jObject.getInt("count");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// With the default limit of 10, the eleventh construction is the first to draw, after
			// which COUNT starts over at zero.
			if (COUNT > COUNT_LIMIT) {
				COUNT = 0;
				if (interstitials != null) {
					// Each app not yet installed gets as many entries as its weight
					ArrayList<String> lineup = new ArrayList<String>();
					// Weights 2 and 1 give a lineup of [a, a, b], so a is drawn two times in
					// three; a weight of zero or less adds nothing.
					for (Interstitial interstitial: interstitials)
						if (!interstitial.isInstalled(ctx))
							for (int i = 0; i < interstitial.weight; i++)
								lineup.add(interstitial.id);
					// Returning null leaves onPostExecute with nothing to launch when every
					// promoted app is installed.
					if (lineup.isEmpty()) return null;
					int chosen = (int) (Math.random() * lineup.size());
					return lineup.get(chosen);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				Intent intent = new Intent(ctx, AdsPromote.class);
				intent.putExtra("interstitial", true);
				intent.putExtra("specific", result);
				ctx.startActivity(intent);
			}
			// Cleared only after posting, so a task built before this point cancels itself.
			running = false;
		}
	}
}
