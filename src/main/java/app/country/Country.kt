/*
 * Lists supported countries, each with an English display name, a two-letter ISO code and an
 * international dialing code, ordered alphabetically by name. The companion object builds, once
 * when the enum initializes, a preferred set of United States, Canada and United Kingdom, a set of
 * the remaining countries, and a full list.
 */
package app.country

/**
 * In every entry isoCode equals the constant's name. dialCode holds digits with no plus sign and
 * is not unique: "1" belongs to US, CA and nine others, and "44" to GB, GG, IM and JE, so a dial
 * code alone cannot pick one country.
 */
enum class Country(val countryName: String, val isoCode: String, val dialCode: String) {

    AG("Antigua and Barbuda", "AG", "1"),
    AR("Argentina", "AR", "54"),
    AU("Australia", "AU", "61"),
    AT("Austria", "AT", "43"),
    BS("Bahamas", "BS", "1"),
    BB("Barbados", "BB", "1"),
    BE("Belgium", "BE", "32"),
    BZ("Belize", "BZ", "501"),
    BM("Bermuda", "BM", "1"),
    BA("Bosnia and Herzegovina", "BA", "387"),
    BR("Brazil", "BR", "55"),
    BG("Bulgaria", "BG", "359"),
    KH("Cambodia", "KH", "855"),
    CM("Cameroon", "CM", "237"),
    CA("Canada", "CA", "1"), // Preferred
    CL("Chile", "CL", "56"),
    CX("Christmas Island", "CX", "61"),
    CC("Cocos (Keeling) Islands", "CC", "61"),
    CO("Colombia", "CO", "57"),
    HR("Croatia", "HR", "385"),
    CY("Cyprus", "CY", "357"),
    DK("Denmark", "DK", "45"),
    EG("Egypt", "EG", "20"),
    EE("Estonia", "EE", "372"),
    ET("Ethiopia", "ET", "251"),
    FI("Finland", "FI", "358"),
    FR("France", "FR", "33"),
    DE("Germany", "DE", "49"),
    GH("Ghana", "GH", "233"),
    GR("Greece", "GR", "30"),
    GG("Guernsey", "GG", "44"),
    HU("Hungary", "HU", "36"),
    IS("Iceland", "IS", "354"),
    IN("India", "IN", "91"),
    IE("Ireland", "IE", "353"),
    IM("Isle of Man", "IM", "44"),
    IT("Italy", "IT", "39"),
    JM("Jamaica", "JM", "1"),
    JP("Japan", "JP", "81"),
    JE("Jersey", "JE", "44"),
    KR("Korea, Republic of", "KR", "82"),
    LV("Latvia", "LV", "371"),
    LB("Lebanon", "LB", "961"),
    LY("Libyan Arab Jamahiriya", "LY", "218"),
    LI("Liechtenstein", "LI", "423"),
    LT("Lithuania", "LT", "370"),
    LU("Luxembourg", "LU", "352"),
    MY("Malaysia", "MY", "60"),
    MT("Malta", "MT", "356"),
    MU("Mauritius", "MU", "230"),
    MX("Mexico", "MX", "52"),
    MA("Morocco", "MA", "212"),
    MM("Myanmar", "MM", "95"),
    NA("Namibia", "NA", "264"),
    NP("Nepal", "NP", "977"),
    NL("Netherlands", "NL", "31"),
    NZ("New Zealand", "NZ", "64"),
    NO("Norway", "NO", "47"),
    PH("Philippines", "PH", "63"),
    PL("Poland", "PL", "48"),
    PT("Portugal", "PT", "351"),
    PR("Puerto Rico", "PR", "1"),
    RO("Romania", "RO", "40"),
    WS("Samoa", "WS", "685"),
    SA("Saudi Arabia", "SA", "966"),
    RS("Serbia", "RS", "381"),
    SK("Slovakia", "SK", "421"),
    SI("Slovenia", "SI", "386"),
    ZA("South Africa", "ZA", "27"),
    ES("Spain", "ES", "34"),
    LC("St Lucia", "LC", "1"),
    SJ("Svalbard and Jan Mayen", "SJ", "47"),
    SE("Sweden", "SE", "46"),
    CH("Switzerland", "CH", "41"),
    TH("Thailand", "TH", "66"),
    TT("Trinidad and Tobago", "TT", "1"),
    UG("Uganda", "UG", "256"),
    UA("Ukraine", "UA", "380"),
    GB("United Kingdom", "GB", "44"), // Preferred
    US("United States", "US", "1"), // Preferred
    VI("Virgin Islands, U.S.", "VI", "1"),
    ZM("Zambia","ZM", "260"),
    ZW("Zimbabwe", "ZW", "263"),
    /**
     * Åland sorts after Zimbabwe, which follows character-code order rather than reading order.
     */
    AX("Åland Islands", "AX", "358");


    companion object {
        /**
         * Iteration follows this listing (US, CA, GB), not declaration order, where CA comes
         * first.
         */
        private val preferredCountries = setOf(
            US,
            CA,
            GB,
        )
        /**
         * Of the 84 constants, the three preferred ones are dropped, leaving 81. toSet keeps them
         * in declaration order.
         */
        private val otherCountries = (values().filterNot { preferredCountries.contains(it) }).toSet()
        /**
         * Holds all 84 constants in declaration order, including the preferred three.
         */
        private val allCountries = values().toList()
    }

}
