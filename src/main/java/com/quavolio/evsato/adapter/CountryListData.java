/*
 * Builds an in-memory table of country entries and looks up an entry's calling-code string by its
 * code. Each entry holds a display name, a two-letter code and a calling-code string such as "+
 * 44". The constructor creates the list and fills it once through populateCountries, so every
 * instance starts with the same 247 entries in the order of the add calls. getCountryList hands
 * out that same list object, and getCountryNum scans it from the start, returning the first
 * matching entry's string or an empty string. Because callers hold the same list, anything they
 * add, remove or reorder changes what later lookups find.
 */
package com.quavolio.evsato.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance builds its own CountryListItem objects, so checked flags set on one instance's
 * items never show in another instance's list.
 */
public class CountryListData {
    /**
     * Set to null by the initializer and replaced by a fresh ArrayList in the constructor before
     * anything reads it, so it is non-null for the life of the object.
     */
    private List<CountryListItem> countries = null;

    /**
     * Building is eager: all 247 CountryListItem objects are allocated here, each with checked
     * false and no RadioButton attached.
     */
    public CountryListData() {
        // The list must exist before populateCountries runs, because that method calls add on this
        // field; swapping the two steps would throw NullPointerException.
        countries = new ArrayList<CountryListItem>();
        populateCountries();
    }
    /**
     * Returns the live list rather than a copy, so callers can toggle checked state on the items
     * in place, and any structural change they make through it also affects getCountryNum.
     */
    public List<CountryListItem> getCountryList() {
        return countries;
    }


    /**
     * Linear search by code over the list in insertion order, one equals call per entry until a
     * match. Matching is exact and case-sensitive: "GB" yields "+ 44", while "gb" or "GBR" yield
     * "". A null nameCode throws NullPointerException on the first comparison, since it is the
     * receiver of equals.
     */
    public String getCountryNum(String nameCode) {
        // Returned unchanged when no entry matches, including when a caller has emptied the list.
        String localNum = "";
        for(CountryListItem item : countries) {
            // The argument is the receiver, so an item whose code is null is skipped instead of
            // throwing.
            if(nameCode.equals(item.getNameCode())) {
                localNum = item.getLocalNum();
                // Stops at the first hit, which decides the result for codes that appear more than
                // once: "DO" returns "+ 1 809" from the first of its three rows, and "KR" returns
                // the first KR row's "+ 82".
                break;
            }
        }
        return localNum;
    }
    /**
     * Appends the fixed entries one by one; the order of these calls is the order getCountryList
     * exposes and the order getCountryNum searches in. Codes are not unique: DO and KR each appear
     * three times, and many different codes share one calling-code string. That does not affect
     * lookup by code, but the string alone cannot identify a country. Moving a row whose code is
     * repeated changes which row getCountryNum returns.
     */
    private void populateCountries() {
        // Calling-code strings keep a space after the plus sign, and getCountryNum returns them
        // exactly as written here, with no parsing or normalizing.
        countries.add(new CountryListItem("Afghanistan", "AF", "+ 93"));
        countries.add(new CountryListItem("Albania", "AL", "+ 355"));
        countries.add(new CountryListItem("Algeria", "DZ", "+ 213"));
        // Entries that begin with the shared "+ 1" store the remaining digits after a further
        // space, giving a three-part string like this one; code that strips spaces would get
        // "+1684".
        countries.add(new CountryListItem("American Samoa", "AS", "+ 1 684"));
        countries.add(new CountryListItem("Andorra", "AD", "+ 376"));
        countries.add(new CountryListItem("Angola", "AO", "+ 244"));
        countries.add(new CountryListItem("Anguilla", "AI", "+ 1 264"));
        // Same string as Norfolk Island further down; the two stay distinct only through their
        // codes AQ and NF.
        countries.add(new CountryListItem("Antarctica", "AQ", "+ 672"));
        countries.add(new CountryListItem("Antigua and Barbuda", "AG", "+ 1 268"));
        countries.add(new CountryListItem("Argentina", "AR", "+ 54"));
        countries.add(new CountryListItem("Armenia", "AM", "+ 374"));
        countries.add(new CountryListItem("Aruba", "AW", "+ 297"));
        // Australia, Christmas Island and Cocos Islands all carry "+ 61", under the codes AU, CX
        // and CC.
        countries.add(new CountryListItem("Australia", "AU", "+ 61"));
        countries.add(new CountryListItem("Austria", "AT", "+ 43"));
        countries.add(new CountryListItem("Azerbaijan", "AZ", "+ 994"));
        countries.add(new CountryListItem("Bahamas", "BS", "+ 1 242"));
        countries.add(new CountryListItem("Bahrain", "BH", "+ 973"));
        countries.add(new CountryListItem("Bangladesh", "BD", "+ 880"));
        countries.add(new CountryListItem("Barbados", "BB", "+ 1 246"));
        countries.add(new CountryListItem("Belarus", "BY", "+ 375"));
        countries.add(new CountryListItem("Belgium", "BE", "+ 32"));
        countries.add(new CountryListItem("Belize", "BZ", "+ 501"));
        countries.add(new CountryListItem("Benin", "BJ", "+ 229"));
        countries.add(new CountryListItem("Bermuda", "BM", "+ 1 441"));
        countries.add(new CountryListItem("Bhutan", "BT", "+ 975"));
        countries.add(new CountryListItem("Bolivia", "BO", "+ 591"));
        countries.add(new CountryListItem("Bosnia and Herzegovina", "BA", "+ 387"));
        countries.add(new CountryListItem("Botswana", "BW", "+ 267"));
        countries.add(new CountryListItem("Brazil", "BR", "+ 55"));
        countries.add(new CountryListItem("British Indian Ocean Territory", "IO", "+ 246"));
        countries.add(new CountryListItem("British Virgin Islands", "VG", "+ 1 284"));
        countries.add(new CountryListItem("Brunei", "BN", "+ 673"));
        countries.add(new CountryListItem("Bulgaria", "BG", "+ 359"));
        countries.add(new CountryListItem("Burkina Faso", "BF", "+ 226"));
        countries.add(new CountryListItem("Burma(Myanmar)", "MM", "+ 95"));
        countries.add(new CountryListItem("Burundi", "BI", "+ 257"));
        countries.add(new CountryListItem("Cambodia", "KH", "+ 855"));
        countries.add(new CountryListItem("Cameroon", "CM", "+ 237"));
        // Canada, Puerto Rico and United States all store plain "+ 1", so that string alone maps
        // back to three entries.
        countries.add(new CountryListItem("Canada", "CA", "+ 1"));
        countries.add(new CountryListItem("Cape Verde", "CV", "+ 238"));
        countries.add(new CountryListItem("Cayman Islands", "KY", "+ 1 345"));
        countries.add(new CountryListItem("Central African Republic", "CF", "+ 236"));
        countries.add(new CountryListItem("Chad", "TD", "+ 235"));
        countries.add(new CountryListItem("Chile", "CL", "+ 56"));
        countries.add(new CountryListItem("China", "CN", "+ 86"));
        countries.add(new CountryListItem("Christmas Island", "CX", "+ 61"));
        countries.add(new CountryListItem("Cocos Islands", "CC", "+ 61"));
        countries.add(new CountryListItem("Colombia", "CO", "+ 57"));
        countries.add(new CountryListItem("Comoros", "KM", "+ 269"));
        countries.add(new CountryListItem("Cook Islands", "CK", "+ 682"));
        countries.add(new CountryListItem("Costa Rica", "CR", "+ 506"));
        countries.add(new CountryListItem("Croatia", "HR", "+ 385"));
        countries.add(new CountryListItem("Cuba", "CU", "+ 53"));
        // Curacao and Netherlands Antilles both store "+ 599", under the different codes CW and
        // AN.
        countries.add(new CountryListItem("Curacao", "CW", "+ 599"));
        countries.add(new CountryListItem("Cyprus", "CY", "+ 357"));
        countries.add(new CountryListItem("Czech Republic", "CZ", "+ 420"));
        countries.add(new CountryListItem("Democratic Republic of the Congo", "CD", "+ 243"));
        countries.add(new CountryListItem("Denmark", "DK", "+ 45"));
        countries.add(new CountryListItem("Djibouti", "DJ", "+ 253"));
        countries.add(new CountryListItem("Dominica", "DM", "+ 1 767"));
        // First of three rows with code DO; only this row's string is reachable through
        // getCountryNum, though getCountryList exposes all three.
        countries.add(new CountryListItem("Dominican Republic", "DO", "+ 1 809"));
        // The digit suffix in the display name tells the three DO rows apart by name; this row's
        // string is never returned by getCountryNum("DO").
        countries.add(new CountryListItem("Dominican Republic2", "DO", "+ 1 829"));
        countries.add(new CountryListItem("Dominican Republic3", "DO", "+ 1 849"));
        countries.add(new CountryListItem("East Timor", "TL", "+ 670"));
        countries.add(new CountryListItem("Ecuador", "EC", "+ 593"));
        countries.add(new CountryListItem("Egypt", "EG", "+ 20"));
        countries.add(new CountryListItem("El Salvador", "SV", "+ 503"));
        countries.add(new CountryListItem("Equatorial Guinea", "GQ", "+ 240"));
        countries.add(new CountryListItem("Eritrea", "ER", "+ 291"));
        countries.add(new CountryListItem("Estonia", "EE", "+ 372"));
        countries.add(new CountryListItem("Ethiopia", "ET", "+ 251"));
        countries.add(new CountryListItem("Falkland Islands", "FK", "+ 500"));
        countries.add(new CountryListItem("Faroe Islands", "FO", "+ 298"));
        countries.add(new CountryListItem("Fiji", "FJ", "+ 679"));
        countries.add(new CountryListItem("Finland", "FI", "+ 358"));
        countries.add(new CountryListItem("France", "FR", "+ 33"));
        countries.add(new CountryListItem("French Guiana", "GF", "+ 594"));
        countries.add(new CountryListItem("French Polynesia", "PF", "+ 689"));
        countries.add(new CountryListItem("Gabon", "GA", "+ 241"));
        countries.add(new CountryListItem("Gambia", "GM", "+ 220"));
        countries.add(new CountryListItem("Georgia", "GE", "+ 995"));
        countries.add(new CountryListItem("Germany", "DE", "+ 49"));
        countries.add(new CountryListItem("Ghana", "GH", "+ 233"));
        countries.add(new CountryListItem("Gibraltar", "GI", "+ 350"));
        countries.add(new CountryListItem("Greece", "GR", "+ 30"));
        countries.add(new CountryListItem("Greenland", "GL", "+ 299"));
        countries.add(new CountryListItem("Grenada", "GD", "+ 1 473"));
        // Guadeloupe, Saint Barthelemy and Saint Martin share "+ 590", under GP, BL and MF.
        countries.add(new CountryListItem("Guadeloupe", "GP", "+ 590"));
        countries.add(new CountryListItem("Guam", "GU", "+ 1 671"));
        countries.add(new CountryListItem("Guatemala", "GT", "+ 502"));
        // One of four entries with "+ 44": Guernsey, Isle of Man, Jersey and United Kingdom, under
        // GG, IM, JE and GB.
        countries.add(new CountryListItem("Guernsey", "GG", "+ 44"));
        countries.add(new CountryListItem("Guinea", "GN", "+ 224"));
        countries.add(new CountryListItem("Guinea Bissau", "GW", "+ 245"));
        countries.add(new CountryListItem("Guyana", "GY", "+ 592"));
        countries.add(new CountryListItem("Haiti", "HT", "+ 509"));
        countries.add(new CountryListItem("Honduras", "HN", "+ 504"));
        countries.add(new CountryListItem("Hong Kong", "HK", "+ 852"));
        countries.add(new CountryListItem("Hungary", "HU", "+ 36"));
        countries.add(new CountryListItem("Iceland", "IS", "+ 354"));
        countries.add(new CountryListItem("India", "IN", "+ 91"));
        countries.add(new CountryListItem("Indonesia", "ID", "+ 62"));
        countries.add(new CountryListItem("Iran", "IR", "+ 98"));
        countries.add(new CountryListItem("Iraq", "IQ", "+ 964"));
        countries.add(new CountryListItem("Ireland", "IE", "+ 353"));
        countries.add(new CountryListItem("Isle of Man", "IM", "+ 44"));
        countries.add(new CountryListItem("Israel", "IL", "+ 972"));
        countries.add(new CountryListItem("Italy", "IT", "+ 39"));
        countries.add(new CountryListItem("Ivory Coast", "CI", "+ 225"));
        countries.add(new CountryListItem("Jamaica", "JM", "+ 1 876"));
        countries.add(new CountryListItem("Japan", "JP", "+ 81"));
        countries.add(new CountryListItem("Jersey", "JE", "+ 44"));
        countries.add(new CountryListItem("Jordan", "JO", "+ 962"));
        // Kazakhstan and Russia share "+ 7", under KZ and RU.
        countries.add(new CountryListItem("Kazakhstan", "KZ", "+ 7"));
        countries.add(new CountryListItem("Kenya", "KE", "+ 254"));
        countries.add(new CountryListItem("Kiribati", "KI", "+ 686"));
        // First of three KR rows, all with "+ 82"; because the strings match, it makes no
        // difference to getCountryNum which of them comes first.
        countries.add(new CountryListItem("Korea, Republic of", "KR", "+ 82"));
        countries.add(new CountryListItem("Kuwait", "KW", "+ 965"));
        countries.add(new CountryListItem("Kyrgyzstan", "KG", "+ 996"));
        countries.add(new CountryListItem("Laos", "LA", "+ 856"));
        countries.add(new CountryListItem("Latvia", "LV", "+ 371"));
        countries.add(new CountryListItem("Lebanon", "LB", "+ 961"));
        countries.add(new CountryListItem("Lesotho", "LS", "+ 266"));
        countries.add(new CountryListItem("Liberia", "LR", "+ 231"));
        countries.add(new CountryListItem("Libya", "LY", "+ 218"));
        countries.add(new CountryListItem("Liechtenstein", "LI", "+ 423"));
        countries.add(new CountryListItem("Lithuania", "LT", "+ 370"));
        countries.add(new CountryListItem("Luxembourg", "LU", "+ 352"));
        countries.add(new CountryListItem("Macao", "MO", "+ 853"));
        countries.add(new CountryListItem("Macedonia", "MK", "+ 389"));
        countries.add(new CountryListItem("Madagascar", "MG", "+ 261"));
        countries.add(new CountryListItem("Malawi", "MW", "+ 265"));
        countries.add(new CountryListItem("Malaysia", "MY", "+ 60"));
        countries.add(new CountryListItem("Maldives", "MV", "+ 960"));
        countries.add(new CountryListItem("Mali", "ML", "+ 223"));
        countries.add(new CountryListItem("Malta", "MT", "+ 356"));
        countries.add(new CountryListItem("Marshall Islands", "MH", "+ 692"));
        countries.add(new CountryListItem("Martinique", "MQ", "+ 596"));
        countries.add(new CountryListItem("Mauritania", "MR", "+ 222"));
        countries.add(new CountryListItem("Mauritius", "MU", "+ 230"));
        // Mayotte and Reunion share "+ 262", under YT and RE.
        countries.add(new CountryListItem("Mayotte", "YT", "+ 262"));
        countries.add(new CountryListItem("Mexico", "MX", "+ 52"));
        countries.add(new CountryListItem("Micronesia", "FM", "+ 691"));
        countries.add(new CountryListItem("Moldova", "MD", "+ 373"));
        countries.add(new CountryListItem("Monaco", "MC", "+ 377"));
        countries.add(new CountryListItem("Mongolia", "MN", "+ 976"));
        countries.add(new CountryListItem("Montenegro", "ME", "+ 382"));
        countries.add(new CountryListItem("Montserrat", "MS", "+ 1 664"));
        countries.add(new CountryListItem("Morocco", "MA", "+ 212"));
        countries.add(new CountryListItem("Mozambique", "MZ", "+ 258"));
        countries.add(new CountryListItem("Namibia", "NA", "+ 264"));
        countries.add(new CountryListItem("Nauru", "NR", "+ 674"));
        countries.add(new CountryListItem("Nepal", "NP", "+ 977"));
        countries.add(new CountryListItem("Netherlands", "NL", "+ 31"));
        countries.add(new CountryListItem("Netherlands Antilles", "AN", "+ 599"));
        countries.add(new CountryListItem("New Caledonia", "NC", "+ 687"));
        countries.add(new CountryListItem("New Zealand", "NZ", "+ 64"));
        countries.add(new CountryListItem("Nicaragua", "NI", "+ 505"));
        countries.add(new CountryListItem("Niger", "NE", "+ 227"));
        countries.add(new CountryListItem("Nigeria", "NG", "+ 234"));
        countries.add(new CountryListItem("Niue", "NU", "+ 683"));
        countries.add(new CountryListItem("Norfolk Island", "NF", "+ 672"));
        countries.add(new CountryListItem("Northern Mariana Islands", "MP", "+ 1 670"));
        countries.add(new CountryListItem("Norway", "NO", "+ 47"));
        countries.add(new CountryListItem("Oman", "OM", "+ 968"));
        countries.add(new CountryListItem("Pakistan", "PK", "+ 92"));
        countries.add(new CountryListItem("Palau", "PW", "+ 680"));
        countries.add(new CountryListItem("Palestine", "PS", "+ 970"));
        countries.add(new CountryListItem("Panama", "PA", "+ 507"));
        countries.add(new CountryListItem("Papua New Guinea", "PG", "+ 675"));
        countries.add(new CountryListItem("Paraguay", "PY", "+ 595"));
        countries.add(new CountryListItem("Peru", "PE", "+ 51"));
        countries.add(new CountryListItem("Philippines", "PH", "+ 63"));
        // Same string as New Zealand, told apart only by code, PN versus NZ.
        countries.add(new CountryListItem("Pitcairn", "PN", "+ 64"));
        countries.add(new CountryListItem("Poland", "PL", "+ 48"));
        countries.add(new CountryListItem("Portugal", "PT", "+ 351"));
        countries.add(new CountryListItem("Puerto Rico", "PR", "+ 1"));
        countries.add(new CountryListItem("Qatar", "QA", "+ 974"));
        // Second KR row, listed among the R names; it appears in getCountryList but getCountryNum
        // never reaches it, because the earlier KR row matches first.
        countries.add(new CountryListItem("Republic of Korea", "KR", "+ 82"));
        countries.add(new CountryListItem("Republic of the Congo", "CG", "+ 242"));
        countries.add(new CountryListItem("Reunion", "RE", "+ 262"));
        countries.add(new CountryListItem("Romania", "RO", "+ 40"));
        countries.add(new CountryListItem("Russia", "RU", "+ 7"));
        countries.add(new CountryListItem("Rwanda", "RW", "+ 250"));
        countries.add(new CountryListItem("Saint Barthelemy", "BL", "+ 590"));
        countries.add(new CountryListItem("Saint Helena", "SH", "+ 290"));
        countries.add(new CountryListItem("Saint Kitts and Nevis", "KN", "+ 1 869"));
        countries.add(new CountryListItem("Saint Lucia", "LC", "+ 1 758"));
        countries.add(new CountryListItem("Saint Martin", "MF", "+ 590"));
        countries.add(new CountryListItem("Saint Pierre and Miquelon", "PM", "+ 508"));
        countries.add(new CountryListItem("Saint Vincent and the Grenadines", "VC", "+ 1 784"));
        countries.add(new CountryListItem("Samoa", "WS", "+ 685"));
        countries.add(new CountryListItem("San Marino", "SM", "+ 378"));
        countries.add(new CountryListItem("Sao Tome and Principe", "ST", "+ 239"));
        countries.add(new CountryListItem("Saudi Arabia", "SA", "+ 966"));
        countries.add(new CountryListItem("Senegal", "SN", "+ 221"));
        countries.add(new CountryListItem("Serbia", "RS", "+ 381"));
        countries.add(new CountryListItem("Seychelles", "SC", "+ 248"));
        countries.add(new CountryListItem("Sierra Leone", "SL", "+ 232"));
        countries.add(new CountryListItem("Singapore", "SG", "+ 65"));
        countries.add(new CountryListItem("Sint Maarten", "SX", "+ 1 721"));
        countries.add(new CountryListItem("Slovakia", "SK", "+ 421"));
        countries.add(new CountryListItem("Slovenia", "SI", "+ 386"));
        countries.add(new CountryListItem("Solomon Islands", "SB", "+ 677"));
        countries.add(new CountryListItem("Somalia", "SO", "+ 252"));
        countries.add(new CountryListItem("South Africa", "ZA", "+ 27"));
        // Third KR row under yet another display name; like the second, getCountryNum never
        // reaches it.
        countries.add(new CountryListItem("South Korea", "KR", "+ 82"));
        countries.add(new CountryListItem("South Sudan", "SS", "+ 211"));
        countries.add(new CountryListItem("Spain", "ES", "+ 34"));
        countries.add(new CountryListItem("Sri Lanka", "LK", "+ 94"));
        countries.add(new CountryListItem("Sudan", "SD", "+ 249"));
        countries.add(new CountryListItem("Suriname", "SR", "+ 597"));
        // Svalbard and Jan Mayen shares "+ 47" with Norway, under SJ versus NO.
        countries.add(new CountryListItem("Svalbard and Jan Mayen", "SJ", "+ 47"));
        countries.add(new CountryListItem("Swaziland", "SZ", "+ 268"));
        countries.add(new CountryListItem("Sweden", "SE", "+ 46"));
        countries.add(new CountryListItem("Switzerland", "CH", "+ 41"));
        countries.add(new CountryListItem("Syria", "SY", "+ 963"));
        countries.add(new CountryListItem("Taiwan", "TW", "+ 886"));
        countries.add(new CountryListItem("Tajikistan", "TJ", "+ 992"));
        countries.add(new CountryListItem("Tanzania", "TZ", "+ 255"));
        countries.add(new CountryListItem("Thailand", "TH", "+ 66"));
        countries.add(new CountryListItem("Togo", "TG", "+ 228"));
        countries.add(new CountryListItem("Tokelau", "TK", "+ 690"));
        countries.add(new CountryListItem("Tonga", "TO", "+ 676"));
        countries.add(new CountryListItem("Trinidad and Tobago", "TT", "+ 1 868"));
        countries.add(new CountryListItem("Tunisia", "TN", "+ 216"));
        countries.add(new CountryListItem("Turkey", "TR", "+ 90"));
        countries.add(new CountryListItem("Turkmenistan", "TM", "+ 993"));
        countries.add(new CountryListItem("Turks and Caicos Islands", "TC", "+ 1 649"));
        countries.add(new CountryListItem("Tuvalu", "TV", "+ 688"));
        countries.add(new CountryListItem("U.S. Virgin Islands", "VI", "+ 1 340"));
        countries.add(new CountryListItem("Uganda", "UG", "+ 256"));
        countries.add(new CountryListItem("Ukraine", "UA", "+ 380"));
        countries.add(new CountryListItem("United Arab Emirates", "AE", "+ 971"));
        countries.add(new CountryListItem("United Kingdom", "GB", "+ 44"));
        countries.add(new CountryListItem("United States", "US", "+ 1"));
        countries.add(new CountryListItem("United States Minor Outl", "UM", "+ 699"));
        countries.add(new CountryListItem("Uruguay", "UY", "+ 598"));
        countries.add(new CountryListItem("Uzbekistan", "UZ", "+ 998"));
        countries.add(new CountryListItem("Vanuatu", "VU", "+ 678"));
        countries.add(new CountryListItem("Vatican", "VA", "+ 379"));
        countries.add(new CountryListItem("Venezuela", "VE", "+ 58"));
        countries.add(new CountryListItem("Vietnam", "VN", "+ 84"));
        countries.add(new CountryListItem("Wallis and Futuna", "WF", "+ 681"));
        // Western Sahara shares "+ 212" with Morocco, under EH versus MA.
        countries.add(new CountryListItem("Western Sahara", "EH", "+ 212"));
        countries.add(new CountryListItem("Yemen", "YE", "+ 967"));
        countries.add(new CountryListItem("Zambia", "ZM", "+ 260"));
        // Last of the 247 adds; nothing in the class sorts or deduplicates the list afterwards.
        countries.add(new CountryListItem("Zimbabwe", "ZW", "+ 263"));
    }
}
