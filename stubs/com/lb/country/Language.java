// Stand-in for the maker's base library class com.lb.country.Language (not served by any
// registry), written from its callers: a language's code and name. Two languages are equal when
// their codes are.
package com.lb.country;

import java.util.Locale;

public class Language {

	private String code;
	private String name;

	public static Language getDefault() {
		Language language = new Language();
		language.setCode("en");
		language.setName("English");
		return language;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name, or for a language without one the code's language name in the current locale.
	 */
	public String getDisplayName() {
		if (name != null && !name.isEmpty())
			return name;
		return code == null ? "" : new Locale(code).getDisplayLanguage();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Language && (code == null ? ((Language) o).code == null : code.equalsIgnoreCase(((Language) o).code));
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.toLowerCase(Locale.ROOT).hashCode();
	}
}
