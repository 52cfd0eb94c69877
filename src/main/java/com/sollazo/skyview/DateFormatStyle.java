/*
 * Lists four date layouts, each holding a long pattern and a short pattern that differ only in how
 * many year letters they use, with the day, month and year order fixed per constant.
 */
package com.sollazo.skyview;

public enum DateFormatStyle {
	DayDotMonthDotYear("dd.MM.YYY", "dd.MM.YY"),
	DaySlashMonthSlashYear("dd/MM/YYY", "dd/MM/YY"),
	MonthSlashDaySlashYear("MM/dd/YYY", "MM/dd/YY"),
	YearSlashMonthSlashDay("YYY/MM/dd", "YY/MM/dd"),
	;
	
	private String pattern;
	private String shortPattern;

	DateFormatStyle(String pattern, String shortPattern) {
		this.pattern = pattern;
		this.shortPattern = shortPattern;
	}

	public final String getPattern() {
		return pattern;
	}

	public final String getShortPattern() {
		return shortPattern;
	}
	
}
