/*
 * Holds one country's name and its seven facts as plain strings. They are set once by the
 * constructor and read back only through getters, so a holder never changes after it is built, and
 * numbers such as population and area stay text as read.
 */
package com.zalrovo.phrasestranslate;

/**
 * One country read from R.xml.country_data, as the countries list shows it.
 */
public class CountryHolder {

	private String name;
	private String language;
	private String capital;
	private String currency;
	private String population;
	private String area;
	private String timeZone;
	private String callingCode;

	/**
	 * All eight parameters are String, so passing two in the wrong order still compiles and
	 * silently swaps those facts.
	 */
	public CountryHolder(String name, String language, String capital,
			String currency, String population, String area, String timeZone,
			String callingCode) {
		this.name = name;
		this.language = language;
		this.capital = capital;
		this.currency = currency;
		this.population = population;
		this.area = area;
		this.timeZone = timeZone;
		this.callingCode = callingCode;
	}

	public String getName() {
		return name;
	}

	public String getLanguage() {
		return language;
	}

	public String getCapital() {
		return capital;
	}

	public String getCurrency() {
		return currency;
	}

	public String getPopulation() {
		return population;
	}

	public String getArea() {
		return area;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public String getCallingCode() {
		return callingCode;
	}
}
