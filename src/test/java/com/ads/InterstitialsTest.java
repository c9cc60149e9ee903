/*
 * Serves the interstitial list from a local HTTP server and points AdsPromote.DOMAIN at it. The
 * test checks that loadInterstitials returns null while one entry lacks a namespace and a weight.
 * Once every entry is complete, a new task returns "7", the only id whose package is not installed
 * here.
 */
package com.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialsTest {

	@Test
	public void aListWithAnIncompleteEntryIsFetchedAgainAndThenPicksAnAppNotInstalled() throws Exception {
		// An AtomicReference, so the server's handler thread sees the body the test thread swaps
		// in.
		AtomicReference<String> list = new AtomicReference<>(
				"{\"ids\":[{\"id\":\"7\",\"namespace\":\"not.installed\",\"weight\":1},{\"id\":\"8\"}],\"count\":0}");
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/promo/interstitials2.json", exchange -> {
			byte[] body = list.get().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String domain = AdsPromote.DOMAIN;
		AdsPromote.DOMAIN = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Context context = RuntimeEnvironment.getApplication();
			assertNull(new AdsPromote.loadInterstitials(context).doInBackground());
			list.set("{\"ids\":[{\"id\":\"7\",\"namespace\":\"not.installed\",\"weight\":1},"
					+ "{\"id\":\"8\",\"namespace\":\"com.zalrovo.phrasestranslate\",\"weight\":1}],\"count\":0}");
			assertEquals("7", new AdsPromote.loadInterstitials(context).doInBackground());
		} finally {
			// Restored even when an assertion fails, so later tests reach the usual domain.
			AdsPromote.DOMAIN = domain;
			server.stop(0);
		}
	}
}
