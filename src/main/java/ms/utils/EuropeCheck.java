package ms.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Whether a country is one where personal-data consent rules apply: the EU, the rest of the EEA,
 * the United Kingdom and Switzerland.
 */
public class EuropeCheck {

    private static final Set<String> COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO", "GB", "CH"));

    /** Any case; null or "" is not in Europe. */
    public static boolean isEurope(String countryCode) {
        return countryCode != null && COUNTRIES.contains(countryCode.toUpperCase(Locale.US));
    }
}
