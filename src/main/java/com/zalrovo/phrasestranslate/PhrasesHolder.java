/*
 * Keeps a sentence and its translation exactly as given, with no setters, so a row's texts are
 * fixed once the row is built.
 */
package com.zalrovo.phrasestranslate;

/**
 * One row of a phrase list or grid: a sentence and its translation.
 */
public class PhrasesHolder {

	private String sentence;
	private String translatedSentence;

	/**
	 * Both texts are stored as passed, and null is kept and returned by the getters.
	 */
	public PhrasesHolder(String sentence, String translatedSentence) {
		this.sentence = sentence;
		this.translatedSentence = translatedSentence;
	}

	public String getSentence() {
		return sentence;
	}

	public String getTranslatedSentence() {
		return translatedSentence;
	}
}
