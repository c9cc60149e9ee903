/*
 * Runs real screens to check that one shared ad view travels between them. It also drives the
 * AdsPromote activity directly: the URL its WebView loads, how its WebViewClient routes each link,
 * and what its JavaScript bridge answers. The promote and page helpers build a fully set-up
 * AdsPromote and take the WebView it places as the content root.
 */
package com.zalrovo.phrasestranslate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.ads.AdsPromote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Every screen layout has this container, which holds the ad view while that screen is in
	 * front.
	 */
	private static ViewGroup adBar(Activity screen) {
		return screen.findViewById(R.id.adsBottom);
	}

	@Test
	public void theOneAdViewMovesToTheAdBarOfEachScreenThatResumes() throws Exception {
		CountryListActivity launcher = Screens.launch();
		// At start, a single ad view showing the text Ad sits in the launcher's bar.
		assertEquals(1, adBar(launcher).getChildCount());
		AdWhirlLayout ad = (AdWhirlLayout) adBar(launcher).getChildAt(0);
		assertTrue(ad.isShown());
		assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText());

		Screens.tapRow(launcher.findViewById(R.id.countries_ListView), 0);
		CategoryListActivity categories = Screens.next(launcher);
		// Leaving a screen empties its bar, and the same instance, not a copy, now sits in the
		// categories screen.
		assertEquals(0, adBar(launcher).getChildCount());
		assertSame(ad, adBar(categories).getChildAt(0));

		// Rows 5 and 2 open the list and grid screens, and each of them takes the same view.
		Screens.tapRow(categories.findViewById(R.id.categories_ListView), 5);
		assertSame(ad, adBar(Screens.next(categories)).getChildAt(0));
		Screens.tapRow(categories.findViewById(R.id.categories_ListView), 2);
		assertSame(ad, adBar(Screens.next(categories)).getChildAt(0));
		assertEquals(0, adBar(categories).getChildCount());
	}

	private static AdsPromote promote(Intent intent) {
		return Robolectric.buildActivity(AdsPromote.class, intent).setup().get();
	}

	private static WebView page(AdsPromote promote) {
		return (WebView) ((ViewGroup) promote.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void adsPromoteIsRegisteredAndLoadsThePromoOrTheAskedInterstitial() throws Exception {
		// getActivityInfo throws when the activity is missing from the manifest, which fails the
		// test before any launch.
		RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), AdsPromote.class), 0);
		String promo = shadowOf(page(promote(new Intent()))).getLastLoadedUrl();
		assertEquals(AdsPromote.DOMAIN + "/promo/index.html", promo);
		// the page gets the JavaScript bridge, so it may come over https only
		assertTrue(promo.startsWith("https://"));

		// With the interstitial flag set, the page URL instead carries the app's package and the
		// specific extra as query parameters.
		Intent interstitial = new Intent().putExtra("interstitial", true).putExtra("specific", "42");
		assertEquals(AdsPromote.DOMAIN + "/promo/interstitial.php?namespace=com.zalrovo.phrasestranslate&specific=42",
				shadowOf(page(promote(interstitial))).getLastLoadedUrl());
	}

	@Test
	public void theWebViewClientRoutesEachHostAndReplacesAFailedAdServerPage() throws Exception {
		AdsPromote promote = promote(new Intent());
		WebView page = page(promote);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A search page stays in the WebView and starts nothing. A link to another host returns
		// true and starts an activity for that URL.
		assertFalse(client.shouldOverrideUrlLoading(page, "http://google.com/search?q=phrases"));
		assertEquals(null, shadowOf(promote).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(page, "http://example.org/page"));
		assertEquals(Uri.parse("http://example.org/page"), shadowOf(promote).getNextStartedActivity().getData());
		// An app link naming a package not installed here opens as a view intent and leaves the
		// promote screen open.
		client.shouldOverrideUrlLoading(page, "http://start.app/?id=not.installed");
		assertEquals(Intent.ACTION_VIEW, shadowOf(promote).getNextStartedActivity().getAction());
		assertFalse(promote.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(page, "mailto:help@example.org"));
		assertEquals(Uri.parse("mailto:help@example.org"), shadowOf(promote).getNextStartedActivity().getData());

		// A load error on the ad server's page replaces it with a store developer page.
		client.onReceivedError(page, -2, "unreachable", AdsPromote.DOMAIN + "/promo/index.html");
		assertEquals("https://play.google.com/store/apps/developer?id=example-dev", shadowOf(page).getLastLoadedUrl());

		// A store link is sent to the store app by package, and the promote screen closes.
		client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=x");
		Intent market = shadowOf(promote).getNextStartedActivity();
		assertEquals("com.android.vending", market.getPackage());
		assertTrue(promote.isFinishing());

		promote = promote(new Intent());
		// An app link naming this app's own package returns to the countries list instead of the
		// store, and closes the screen.
		shadowOf(page(promote)).getWebViewClient().shouldOverrideUrlLoading(page(promote),
				"http://start.app/?id=com.zalrovo.phrasestranslate");
		assertEquals(CountryListActivity.class.getName(),
				shadowOf(promote).getNextStartedActivity().getComponent().getClassName());
		assertTrue(promote.isFinishing());

		promote = promote(new Intent());
		// The close host only finishes the screen.
		shadowOf(page(promote)).getWebViewClient().shouldOverrideUrlLoading(page(promote), "http://close.ads/");
		assertTrue(promote.isFinishing());
	}

	@Test
	public void theJavaScriptInterfaceTellsInstalledPackagesAndTheAppsOwn() throws Exception {
		AdsPromote.JavaScriptInterface android =
				(AdsPromote.JavaScriptInterface) shadowOf(page(promote(new Intent()))).getJavascriptInterface("Android");
		// Answers are the strings installed and notinstalled, not booleans.
		assertEquals("installed", android.isinstalled("com.zalrovo.phrasestranslate"));
		assertEquals("notinstalled", android.isinstalled("not.installed"));
		assertEquals("com.zalrovo.phrasestranslate", android.namespace());
		// from API 17 on, the page can call only the methods marked for it
		assertTrue(AdsPromote.JavaScriptInterface.class.getMethod("isinstalled", String.class)
				.isAnnotationPresent(JavascriptInterface.class));
		assertTrue(AdsPromote.JavaScriptInterface.class.getMethod("namespace").isAnnotationPresent(JavascriptInterface.class));
	}
}
