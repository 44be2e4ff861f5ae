package app.country;

import com.allator.probuild.app.model.users.CountryCode;

import java.util.List;

/**
 * Finds the country of a dial code in a list of country codes: the first entry with that dial
 * code, as the list's order puts the preferred country of a shared code first. A null list or a
 * code no entry has gives null.
 */
public class CountryCodeLookup {

    private final List<CountryCode> countryCodes;

    public CountryCodeLookup(List<CountryCode> countryCodes) {
        this.countryCodes = countryCodes;
    }

    public CountryCode getAt(int dialCode) {
        if (countryCodes == null) {
            return null;
        }
        String code = String.valueOf(dialCode);
        for (CountryCode countryCode : countryCodes) {
            if (code.equals(countryCode.getDialCode())) {
                return countryCode;
            }
        }
        return null;
    }
}
