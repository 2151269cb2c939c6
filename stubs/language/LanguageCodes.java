// Stand-in for the maker's language code list (language.LanguageCodes, part of its base library,
// not served by any registry), written from its caller: the ISO 639 language codes, in lower case.
package language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageCodes {

	/**
	 * The two-letter codes, or with iso3 the three-letter ones.
	 */
	public static List<String> getCodes(boolean iso3) {
		List<String> codes = new ArrayList<>();
		for (String code : Locale.getISOLanguages()) {
			String value = (iso3 ? new Locale(code).getISO3Language() : code).toLowerCase(Locale.ROOT);
			if (!value.isEmpty() && !codes.contains(value))
				codes.add(value);
		}
		return codes;
	}
}
