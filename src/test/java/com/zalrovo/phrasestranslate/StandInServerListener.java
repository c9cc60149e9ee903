package com.zalrovo.phrasestranslate;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.SpeechTranslateServer;

/** Starts the stand-in server of stubs/ where http.proxyPort points, before any test runs. */
public class StandInServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		SpeechTranslateServer.start(Integer.getInteger("http.proxyPort"));
	}
}
