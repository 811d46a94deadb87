/*
 * Static helpers for an Android app, covering several areas. Text-view letter spacing is applied
 * by walking a view tree. Phone and country-code values are normalised, and dates are built as
 * "/Date(ms)/" strings. Geocoded addresses are cached in preferences, and device radios and
 * network reachability are queried. PNG images are kept in a private "imageDir" folder. The
 * address path runs getGeoAddress, which reads the cache and otherwise calls getGeoAddressData and
 * stores the result with setGeoAddress. The network path runs getNetworkStatus through
 * isAirplaneModeOn, isNetworkActivate and isOnline, which starts an InternetChecker thread and
 * joins it.
 */
package com.quavolio.evsato.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavolio.evsato.BaseApplication;
import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.CountryListData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no fields; every helper is static except getNetworkStatus, getNetworkStatusLocal and
 * updateReDirection, which need an AppUtils instance.
 */
public class AppUtils {


	/**
	 * Entry point of the letter-spacing walk. v must be a ViewGroup or the cast throws
	 * ClassCastException. Below API 21 nothing is touched at all, since setLetterSpacing does not
	 * exist there.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setViewGroupChildLetterSpacing(View v){

		if( Build.VERSION.SDK_INT < 21 ) {
			return ;
		}

		ViewGroup vgList = (ViewGroup) v;

		for(int i = 0; i < vgList.getChildCount(); ++i) {

			View listItem = vgList.getChildAt(i);

			// Only these four container types are descended into. Children inside any other
			// container type, such as a FrameLayout that is not a ScrollView, are left as they
			// are.
			if (listItem instanceof DrawerLayout) {
				applyLetterSpacing((DrawerLayout) listItem);
			}

			if (listItem instanceof RelativeLayout) {
				applyLetterSpacing((RelativeLayout) listItem);
			}

			if (listItem instanceof LinearLayout) {
				applyLetterSpacing((LinearLayout) listItem);
			}

			if (listItem instanceof ScrollView) {
				applyLetterSpacing((ScrollView) listItem);
			}


			// Button and EditText both extend TextView, so they must be tested before the TextView
			// branch to receive their own, smaller negative spacing. Each setter re-sets the text
			// from getText().toString(), which drops any spans the widget held.
			if (listItem instanceof Button) {
				Button btnView =  (Button) listItem;
				setButtonLetterSpacing( btnView, btnView.getText().toString() );
			}
			else if (listItem instanceof EditText) {
				EditText etView =  (EditText) listItem;
				setEditTextLetterSpacing( etView, etView.getText().toString() );
			}
			else if (listItem instanceof TextView) {
				TextView tvView =  (TextView) listItem;
				letterSpacingView( tvView, tvView.getText().toString() );
			}

		}
	}


	/**
	 * The four applyLetterSpacing overloads have the same body and differ only in parameter type.
	 * Recursion goes as deep as nesting of the four supported container types continues.
	 */
	private static void applyLetterSpacing(DrawerLayout root) {
		for (int i = 0; i < root.getChildCount(); ++i) {
			View listItem = root.getChildAt(i);

			if (listItem instanceof DrawerLayout) {
				applyLetterSpacing((DrawerLayout) listItem);
			}

			if (listItem instanceof RelativeLayout) {
				applyLetterSpacing((RelativeLayout) listItem);
			}

			if (listItem instanceof LinearLayout) {
				applyLetterSpacing((LinearLayout) listItem);
			}

			if (listItem instanceof ScrollView) {
				applyLetterSpacing((ScrollView) listItem);
			}

			if (listItem instanceof Button) {
				Button btnView =  (Button) listItem;
				setButtonLetterSpacing( btnView, btnView.getText().toString() );
			}
			else if (listItem instanceof EditText) {
				EditText etView =  (EditText) listItem;
				setEditTextLetterSpacing( etView, etView.getText().toString() );
			}
			else if (listItem instanceof TextView) {
				TextView tvView =  (TextView) listItem;
				letterSpacingView( tvView, tvView.getText().toString() );
			}
		}
	}

	private static void applyLetterSpacing(LinearLayout root) {
		for (int i = 0; i < root.getChildCount(); ++i) {
			View listItem = root.getChildAt(i);

			if (listItem instanceof DrawerLayout) {
				applyLetterSpacing((DrawerLayout) listItem);
			}

			if (listItem instanceof RelativeLayout) {
				applyLetterSpacing((RelativeLayout) listItem);
			}

			if (listItem instanceof LinearLayout) {
				applyLetterSpacing((LinearLayout) listItem);
			}

			if (listItem instanceof ScrollView) {
				applyLetterSpacing((ScrollView) listItem);
			}

			if (listItem instanceof Button) {
				Button btnView =  (Button) listItem;
				setButtonLetterSpacing( btnView, btnView.getText().toString() );
			}
			else if (listItem instanceof EditText) {
				EditText etView =  (EditText) listItem;
				setEditTextLetterSpacing( etView, etView.getText().toString() );
			}
			else if (listItem instanceof TextView) {
				TextView tvView =  (TextView) listItem;
				letterSpacingView( tvView, tvView.getText().toString() );
			}
		}
	}

	private static void applyLetterSpacing(RelativeLayout root) {
		for (int i = 0; i < root.getChildCount(); ++i) {
			View listItem = root.getChildAt(i);

			if (listItem instanceof DrawerLayout) {
				applyLetterSpacing((DrawerLayout) listItem);
			}

			if (listItem instanceof RelativeLayout) {
				applyLetterSpacing((RelativeLayout) listItem);
			}

			if (listItem instanceof LinearLayout) {
				applyLetterSpacing((LinearLayout) listItem);
			}

			if (listItem instanceof ScrollView) {
				applyLetterSpacing((ScrollView) listItem);
			}

			if (listItem instanceof Button) {
				Button btnView =  (Button) listItem;
				setButtonLetterSpacing( btnView, btnView.getText().toString() );
			}
			else if (listItem instanceof EditText) {
				EditText etView =  (EditText) listItem;
				setEditTextLetterSpacing( etView, etView.getText().toString() );
			}
			else if (listItem instanceof TextView) {
				TextView tvView =  (TextView) listItem;
				letterSpacingView( tvView, tvView.getText().toString() );
			}
		}
	}

	private static void applyLetterSpacing(ScrollView root) {
		for (int i = 0; i < root.getChildCount(); ++i) {
			View listItem = root.getChildAt(i);

			if (listItem instanceof DrawerLayout) {
				applyLetterSpacing((DrawerLayout) listItem);
			}

			if (listItem instanceof RelativeLayout) {
				applyLetterSpacing((RelativeLayout) listItem);
			}

			if (listItem instanceof LinearLayout) {
				applyLetterSpacing((LinearLayout) listItem);
			}

			if (listItem instanceof ScrollView) {
				applyLetterSpacing((ScrollView) listItem);
			}

			if (listItem instanceof Button) {
				Button btnView =  (Button) listItem;
				setButtonLetterSpacing( btnView, btnView.getText().toString() );
			}

			else if (listItem instanceof EditText) {
				EditText etView =  (EditText) listItem;
				setEditTextLetterSpacing( etView, etView.getText().toString() );
			}
			else if (listItem instanceof TextView) {
				TextView tvView =  (TextView) listItem;
				letterSpacingView( tvView, tvView.getText().toString() );
			}
		}
	}

	/**
	 * Widens text by inserting a no-break space between every pair of characters and scaling that
	 * space horizontally by dip. When the input is already a SpannableStringBuilder, it is changed
	 * in place and returned.
	 */
	private static Spannable createLetterSpacedText(CharSequence charSequence, float dip)
	{
		if(charSequence == null){
			return null;
		}

		// Null gives null. Text of 0 or 1 characters has no gap to widen, so it is only wrapped as
		// a Spannable.
		if(charSequence.length() < 2)
		{
			return charSequence instanceof Spannable ? (Spannable)charSequence : new SpannableString(
					charSequence);
		}

		SpannableStringBuilder builder = null;
		if(charSequence instanceof SpannableStringBuilder)
		{
			builder = (SpannableStringBuilder) charSequence;
		}
		else
		{
			builder = new SpannableStringBuilder(charSequence);
		}

		// The loop runs from the end so that each insertion shifts only characters already
		// handled. For "abc", i=2 gives "ab c" with the span on index 2, then i=1 gives "a b c";
		// the first span moves to index 3.
		for(int i = charSequence.length() - 1; i >= 1; i--)
		{
			builder.insert(i, "\u00A0");
			builder.setSpan(new ScaleXSpan(dip), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}

	/**
	 * Letter spacing is in ems, so -0.01 tightens each glyph gap by one hundredth of the text
	 * size. Before API 21 only the text is set.
	 */
	public static void letterSpacingView(TextView v, String text){
		if( Build.VERSION.SDK_INT >= 21 ) {
			v.setLetterSpacing((float) -0.01);
			v.setText(text);
		}
		else
		{
			v.setText(text);
		}
	}

	/**
	 * Buttons and edit texts get a tenth of the TextView tightening, -0.001 em.
	 */
	private static void setButtonLetterSpacing(Button v, String text){
		if( Build.VERSION.SDK_INT >= 21 ) {
			v.setLetterSpacing((float) -0.001);
			v.setText(text);
		}
		else
		{
			v.setText(text);
		}
	}

	private static void setEditTextLetterSpacing(EditText v, String text){
		if( Build.VERSION.SDK_INT >= 21 ) {
			v.setLetterSpacing((float) -0.001);
			v.setText(text);
		}
		else
		{
			v.setText(text);
		}
	}

	/**
	 * An empty string is rejected before the pattern is tried. A null argument throws
	 * NullPointerException at length().
	 */
	public static boolean checkEmail(String strView) {
		if( strView.length() == 0 ) {
			return false;
		}

		return android.util.Patterns.EMAIL_ADDRESS.matcher(strView).matches();
	}

	public static void setButtonStyle(Button v) {
		if( v.isEnabled() == true ) {
			v.setTextColor(Color.WHITE);
		}
		else {
			v.setTextColor(Color.BLACK);
		}
	}

	public static void setRadioStyle(RadioButton v) {
		if( v.isChecked() == true ) {
			v.setTextColor(Color.WHITE);
		}
		else {
			v.setTextColor(0xFF999999);
		}
	}

	/**
	 * Maps the network country ISO code, for example "KR", to a calling-code string through
	 * CountryListData.
	 */
	public static String getCountryNumber(Context context) {
		String country = getMobileCountryCode(context);
		String countryNum = new CountryListData().getCountryNum(country);
		return countryNum;
	}

	/**
	 * Same lookup as getCountryNumber, with the result stripped of '+', '-' and spaces and parsed.
	 * Anything else left in the string throws NumberFormatException.
	 */
	public static int getCountryNumberInt(Context context) {
		String country = getMobileCountryCode(context);
		String countryNum = new CountryListData().getCountryNum(country);
		return getPhoneLocNumOnly(countryNum);
	}

	/**
	 * Turns the line number into a national number. With calling code 82, a leading "82" is
	 * removed, the long round trip drops leading zeros, and a single 0 is prefixed:
	 * "+821012345678" → "1012345678" → "01012345678". The remaining digits must parse as a long,
	 * or NumberFormatException is thrown. Other calling codes are removed from the front only:
	 * "+12125551234" → "2125551234".
	 */
	private static String formatTelephoneNumber(Context context, String mobileNumber) {
		// Stripping the looked-up code lets both "+82" and "82" compare equal to "82" below.
		String strCountryNum = getCountryNumber(context);
		strCountryNum = getPhoneLocNumOnlyStr(strCountryNum);

		mobileNumber = mobileNumber.replace("+", "");

		if (strCountryNum.equals("82")) {
			mobileNumber = mobileNumber.replaceFirst("^" + strCountryNum, "");
			long lMobileNumber = Long.valueOf(mobileNumber);
			mobileNumber = String.valueOf(lMobileNumber);

			return String.format(Locale.getDefault(), "0%s", mobileNumber);
		}

		return mobileNumber.replaceFirst("^" + strCountryNum, "");
	}

	/**
	 * Returns "" when READ_PHONE_STATE is not granted on API 23+, or when the line number is null
	 * or its lookup throws. A NumberFormatException from formatTelephoneNumber is not caught here
	 * and reaches the caller.
	 */
	public static String getTelephoneNumber(Context context) {
		if( Build.VERSION.SDK_INT >= 23 ) {
			if( context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE ) !=
					PackageManager.PERMISSION_GRANTED ) {
				return "";
			}
		}

		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String mPhoneNumber = null;

		try {
			mPhoneNumber = telManager.getLine1Number();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		if(mPhoneNumber != null) {
			mPhoneNumber = formatTelephoneNumber(context, mPhoneNumber);
		}

		return mPhoneNumber != null ? mPhoneNumber : "";
	}

	/**
	 * Example: "+82" becomes "82", then 82. Any character other than '+', '-' and spaces that
	 * remains, or an empty result, throws NumberFormatException.
	 */
	public static int getPhoneLocNumOnly(String phoneNum){
		String strLocNum = phoneNum.replace("+", "").replace("-", "").replace(" ", "").trim();
		return Integer.parseInt(strLocNum);
	}

	public static String getPhoneLocNumOnlyStr(String phoneNum){
		String strLocNum = phoneNum.replace("+", "").replace("-", "").replace(" ", "").trim();
		return strLocNum;
	}

	/**
	 * Removes dialling punctuation and the uppercase pause/wait letters N, P and W. Example: "+1
	 * (212) 555-1234" becomes "12125551234". Lowercase letters and other characters stay.
	 */
	public static String getPhoneNumOnly(String phoneNum){
		String strNum = phoneNum.replace("*", "")
				.replace("+", "")
				.replace("#", "")
				.replace("(", "")
				.replace("-", "")
				.replace(")", "")
				.replace(",", "")
				.replace(".", "")
				.replace("N", "")
				.replace("P", "")
				.replace("W", "")
				.replace(";", "")
				.replace(" ", "");
		return strNum;
	}

	public static String getLanguageCountryCode(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getLanguageCode(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * "KR" is returned only when the TelephonyManager is null or the lookup throws. A blank ISO
	 * from the network passes through as "".
	 */
	public static String getMobileCountryCode(Context context){
		try {
			final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null)
				return "KR";

			return tm.getNetworkCountryIso().toUpperCase();
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}

		return "KR";
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly. Hiding uses v's window
	 * token, so v must be attached to a window.
	 */
	public static void keyPadView(Activity activity, View v, boolean bView) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (bView) {
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
		else {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Accepts only 30-character strings whose 4 characters at indices 22–25 equal the uppercase
	 * hex sum of the first 22 character codes. Characters 26–29 are not examined.
	 */
	public static boolean serialNumberCheck(String strData) {

		//시리얼 30자리 길이 체크
		if( strData.length() != 30 ){
			return false;
		}

		//앞 22자리 문자 값을 더해 다음 4자리 체크섬과 비교
		String strOnlySerial = strData.substring(0, 22);
		String strOnlyCheckSum = strData.substring(22, 26);

		int nCheckSum = 0;

		for(int i = 0; i < strOnlySerial.length(); i++){
			nCheckSum += strOnlySerial.charAt(i);
		}

		// Example: 22 copies of 'A' (65) sum to 1430, which formats as "0596". A sum above 0xFFFF
		// would produce 5 digits and could never match.
		String strWriteSum = String.format("%04X", nCheckSum);

		if( strWriteSum.equals(strOnlyCheckSum) ){
			return true;
		}

		return false;
	}

	/**
	 * The result is the epoch milliseconds wrapped as "/Date(ms)/", with no offset, so it does not
	 * depend on the device time zone.
	 */
	public static String getUtcTime() {
		Date dt = new Date();
		TimeZone tz = TimeZone.getTimeZone("Greenwich");
		DateFormat df = new SimpleDateFormat("Z");
		df.setTimeZone(tz);
		return String.format(Locale.US, "/Date(%d)/", dt.getTime());
	}

	public static String getUtcTime( Date dt) {
		TimeZone tz = TimeZone.getTimeZone("Greenwich");
		DateFormat df = new SimpleDateFormat("Z");
		df.setTimeZone(tz);
		return String.format(Locale.US, "/Date(%d)/", dt.getTime());
	}

	/**
	 * nDay shifts from today, so 0 is today and -1 is yesterday. The pattern's trailing "000000"
	 * is literal text, which pins the time to local midnight before conversion.
	 */
	public static String getStartTime( int nDay ) {
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DAY_OF_MONTH, nDay);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd000000");

		return toJsonDateString(formatter.format(today.getTime()));
	}

	/**
	 * Same as getStartTime but pinned to 23:59:59 local time of the shifted day.
	 */
	public static String getEndTime( int nDay ) {
		Calendar today = Calendar.getInstance();
		today.add(Calendar.DAY_OF_MONTH, nDay);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd235959");

		return toJsonDateString(formatter.format(today.getTime()));
	}

	/**
	 * Both getCurrentDate ("yyyyMMdd") and getCurrentTime ("HHmm") use the device's default time
	 * zone.
	 */
	public static String getCurrentDate() {
		long lTime = System.currentTimeMillis();
		Date currentTime = new Date(lTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		String dTime = formatter.format(currentTime);

		return dTime;
	}

	public static String getCurrentTime() {
		long lTime = System.currentTimeMillis();
		Date currentTime = new Date(lTime);
		SimpleDateFormat formatter = new SimpleDateFormat("HHmm");

		String dTime = formatter.format(currentTime);

		return dTime;
	}

	/**
	 * 오늘이 무슨 요일인지 알려주는 함수 : 일: 1, 월: 2, 화: 3, 수: 4, 목: 5, 금: 6, 토: 7
	 */
	public static int getDayOfWeek(){
		Calendar calendar = Calendar.getInstance();
		int whatDay = calendar.get(Calendar.DAY_OF_WEEK);
		return whatDay;
	}

	/**
	 * Parses a local "yyyyMMddHHmmss" string and returns "/Date(<ms>+0000)/". The "Z" formatter
	 * runs in GMT, so the suffix is always the GMT offset.
	 */
	private static String toJsonDateString(String strDate) {
		Date d = new Date();
		try {
			// On a parse failure d keeps its initial value, the current time, so a malformed input
			// yields "now" rather than an error.
			d = new SimpleDateFormat("yyyyMMddHHmmss").parse(strDate);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		TimeZone tz = TimeZone.getTimeZone("Greenwich");
		DateFormat df = new SimpleDateFormat("Z");
		df.setTimeZone(tz);
		return String.format(Locale.US, "/Date(%d%s)/", d.getTime(), df.format(d));
	}

	/**
	 * Geocodes synchronously and stores the address plus the coordinates under keys suffixed with
	 * lID. Unlike the six-argument overload, it writes no language key.
	 */
	public static void setGeoAddress( Context context, long lID, double Latitude, double Longitude) {
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_%s", lID), getGeoAddressData(context, Latitude, Longitude));;
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lat_%s", lID), String.valueOf(Latitude));
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lon_%s", lID), String.valueOf(Longitude));
	}

	/**
	 * Writes all four cache keys for lID. These are the keys getGeoAddress compares before it
	 * reuses a cached address.
	 */
	public static void setGeoAddress( Context context, long lID, double Latitude, double Longitude, String strAddress, String strLang) {
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_%s", lID), strAddress);;
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lat_%s", lID), String.valueOf(Latitude));
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lon_%s", lID), String.valueOf(Longitude));
		PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_language_%s", lID), strLang);
	}

	/**
	 * Per-lID address cache. It returns the stored address only when that address is non-empty and
	 * the coordinates and language all match. Otherwise it geocodes again and overwrites the four
	 * cached values.
	 */
	public static String getGeoAddress( Context context, long lID, double Latitude, double Longitude, String strLang) {
		String strAddress = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_%s", lID));
		String strLat = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_lat_%s", lID));
		String strLon = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_lon_%s", lID));
		String strLanguage = PreferencesUtil.getPreferencesString(context,String.format("GeoAddress_language_%s", lID));

		// Empty stored coordinates are read as "0" so that Double.valueOf does not throw on "".
		strLat = strLat.equals("") ? "0":strLat;
		strLon = strLon.equals("") ? "0":strLon;

		double geoLat = Double.valueOf(strLat);
		double geoLon = Double.valueOf(strLon);

		// Coordinates are compared with exact double equality, so any change in the last bit
		// counts as a miss and triggers a new geocode.
		if( strAddress.isEmpty() == false && Latitude == geoLat && Longitude == geoLon && strLanguage.equals(strLang) ){
			return strAddress;
		}

		strAddress = getGeoAddressData(context, Latitude, Longitude);
		setGeoAddress(context, lID, Latitude, Longitude, strAddress, strLang);

		return strAddress;
	}

	/**
	 * Blocking reverse-geocode lookup that returns "Country City", or "" when it has nothing.
	 */
	public static String getGeoAddressData( Context context, double Latitude, double Longitude) {

		String ResultStr = "";

		Geocoder geocoder = new Geocoder(context);

		// A latitude or longitude of exactly 0 is treated as "no position" and skips the lookup.
		if (Latitude == 0 || Longitude == 0) return ResultStr;

		List<Address> list;

		try {
			list = geocoder.getFromLocation(Latitude, Longitude, 5);
		} catch (IOException e) {
			return ResultStr;
		}

		if (list == null) return ResultStr;

		if (list.size() > 0) {
			Address addr = list.get(0);

			// Up to 5 results are requested but only the first is used. City falls back from admin
			// area to locality, then to "".
			String strCity = addr.getAdminArea();

			if( strCity == null ) {
				strCity = addr.getLocality();
			}

			strCity = (strCity != null) ? strCity : "";

			// For country code "SG" the street (thoroughfare) replaces the city, and is "" when
			// absent.
			if( addr.getCountryCode().equals("SG") ) {
				strCity = (addr.getThoroughfare() == null) ? "" : addr.getThoroughfare();
			}

			// Example: country "France" and admin area "Île-de-France" give "France
			// Île-de-France". An empty city leaves a trailing space.
			ResultStr = String.format("%s %s", addr.getCountryName(), strCity);
		}

		return ResultStr;
	}

	/**
	 * Reports only whether fingerprint hardware is present: false below API 23 or on
	 * SecurityException. Enrolled fingerprints are not checked.
	 */
	public static boolean checkFingerprintSupport(Context context)
	{
		if( Build.VERSION.SDK_INT < 23 ) {
			return false;
		}

		boolean bResult = false;
		FingerprintManager fingerprintManager = null;

		try
		{
			fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			bResult = fingerprintManager.isHardwareDetected();
		}
		catch(SecurityException e)
		{
			bResult = false;
		}

		if(!bResult) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the display density factor; at density 2.0, 10 px gives 5 dp and 10 dp gives 20 px.
	 * pxFromSp uses scaledDensity, which also follows the user's font-size setting.
	 */
	public static float dpFromPx(final Context context, final float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float pxFromDp(final Context context, final float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float pxFromSp(final Context context, final float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * Vibrates once for 100 ms.
	 */
	public static void startVibrator(Context context)
	{
		Vibrator vibrator = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}

	/**
	 * Checks run in priority order: airplane mode, then an active connected network, then the HTTP
	 * probe. ONLINE therefore means the probe succeeded, while ACTIVATE means connected but the
	 * probe failed. This call can block for several seconds.
	 */
	protected NetworkStatus getNetworkStatus(Context context)
	{
		if (AppUtils.isAirplaneModeOn(context)) {
			return NetworkStatus.AIRPLANE_MODE;
		} else if (AppUtils.isNetworkActivate(context)) {
			if (AppUtils.isOnline())
			{
				return NetworkStatus.ONLINE;
			} else {
				return NetworkStatus.ACTIVATE;
			}
		} else {
			return NetworkStatus.DEACTIVATE;
		}
	}

	/**
	 * Same as getNetworkStatus without the HTTP probe, so it never blocks and never returns
	 * ONLINE.
	 */
	protected NetworkStatus getNetworkStatusLocal(Context context)
	{
		if (AppUtils.isAirplaneModeOn(context)) {
			return NetworkStatus.AIRPLANE_MODE;
		} else if (AppUtils.isNetworkActivate(context)) {
			return NetworkStatus.ACTIVATE;
		} else {
			return NetworkStatus.DEACTIVATE;
		}
	}

	public static boolean isGpsOff(Context context) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean isWifiOff(Context context) {
		WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return !mWifiManager.isWifiEnabled();
	}

	/**
	 * Returns true when mobile data is disabled.
	 */
	public static boolean isMobileOff(Context context) {

		try {
			TelephonyManager telphonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Calls the TelephonyManager method getDataEnabled by reflection; any failure there
			// falls to the settings lookup.
			boolean ret = (boolean) telphonyManager.getClass().getDeclaredMethod("getDataEnabled").invoke(telphonyManager);
			return !ret;
		} catch(Exception e) {
			// reflection failed, fall back to the global setting

			return Settings.Global.getInt(context.getApplicationContext().getContentResolver(), "mobile_data", 0) == 0;
		}
	}

	/**
	 * Returns true when there is no adapter, and for any state other than STATE_ON, including
	 * turning on or off.
	 */
	public static boolean isBleOff() {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			return true;
		}

		if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
			return false;
		}

		return true;
	}

	/**
	 * Reflects only whether the current default network reports connected; a null network or any
	 * exception gives false.
	 */
	public static boolean isNetworkActivate( Context context )
	{

		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mobile = manager.getActiveNetworkInfo();

			if( mobile == null ) {
				return false;
			}
			else {
				return mobile.isConnected();
			}
		}
		catch( Exception ex ) {
			ex.printStackTrace();
		}

		return false;
	}

	private static boolean isAirplaneModeOn(Context context)
	{
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	public static boolean isOnline()
	{
		// Runs the HTTP probe on a worker thread because Android rejects network calls made on the
		// main thread. It then waits with join, so the caller still blocks for up to about 6 s (1
		// s connect plus 5 s read timeout).
		// The probe target is the app's API server (the api_server_url setting); only an HTTP 200
		// from it counts as online.
		InternetChecker checker = new InternetChecker(BaseApplication.getInstance().getString(R.string.api_server_url));
		checker.start();

		try
		{
			// join also guarantees that the worker's write to _bReachable is visible to the read
			// that follows.
			checker.join();

			return checker.getReachable();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * One-shot worker: run performs a single GET-style connect, and getReachable is valid only
	 * after the thread has finished.
	 */
	private static class InternetChecker extends Thread
	{
		public InternetChecker(String url)
		{
			_url = url;
		}

		@Override
		public void run()
		{
			boolean bReachable = false;
			final String USER_AGENT = "Android";

			HttpURLConnection connection = null;

			try
			{
				URL targetURl = new URL(_url);
				connection = (HttpURLConnection) targetURl.openConnection();
				connection.setRequestProperty("User-Agent", USER_AGENT);
				connection.setConnectTimeout(1000);
				connection.setReadTimeout(5000);
				connection.connect();

				// Only status 200 counts; redirects and every other code, along with any
				// exception, leave the result false.
				if (connection.getResponseCode() == 200)
				{
					bReachable = true;
				}
				else
				{
					bReachable = false;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();

				bReachable = false;
			}
			finally
			{
				if(connection != null) {
					connection.disconnect();
				}
			}

			// The result is written once at the end, so getReachable returns false until run
			// completes.
			_bReachable = bReachable;
		}

		public boolean getReachable()
		{
			return _bReachable;
		}

		String _url;
		/**
		 * Written by the worker thread and read by the joining thread.
		 */
		private boolean _bReachable;
	}

	/**
	 * Builds "yyyy-MM-dd HH:mm:ss" from the local calendar. One is added to MONTH because Calendar
	 * months start at 0.
	 */
	public static String currentTimeString()
	{
		Calendar currentDate = Calendar.getInstance();

		String strDate = String.format(Locale.getDefault(),"%04d-%02d-%02d", currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH) + 1, currentDate.get(Calendar.DAY_OF_MONTH));
		String strTime = String.format(Locale.getDefault(),"%02d:%02d:%02d", currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), currentDate.get(Calendar.SECOND));

		return String.format("%s %s", strDate, strTime);
	}

	/**
	 * Uses the default locale's medium-style date and time format, so the output text varies with
	 * device settings.
	 */
	public static String convertTimeString(Date date)
	{
		String sb =  java.text.SimpleDateFormat.getDateTimeInstance().format( date );
		return sb;
	}

	public static String convertTimeString( long lTime){
		String sb =  java.text.SimpleDateFormat.getDateTimeInstance().format( lTime );
		return sb;
	}

	/**
	 * getRestrictDate and getRestrictTime are identical; the pattern alone decides whether a date
	 * or a time comes out.
	 */
	public static String getRestrictDate( long lTime, String strPattern){
		Date stdDate = new Date(lTime);
		SimpleDateFormat sdateFormat = new SimpleDateFormat(strPattern, Locale.getDefault());

		return sdateFormat.format(stdDate);
	}

	public static String getRestrictTime( long lTime, String strPattern){
		Date stdDate = new Date(lTime);
		SimpleDateFormat sdateFormat = new SimpleDateFormat(strPattern, Locale.getDefault());

		return sdateFormat.format(stdDate);
	}

	/**
	 * nTime packs start and end as HHmmHHmm, zero-padded to 8 digits. Example: 9001800 becomes
	 * "09001800", giving start "0900" and, through getRestrictAllowedTimeEnd, end "1800".
	 */
	public static String getRestrictAllowedTimeStart( int nTime)
	{
		String strTime = String.format(Locale.getDefault(),"%08d", nTime);
		strTime = strTime.substring(0, 4);

		return strTime;
	}

	/**
	 * From "09001800" this returns 9. The Min and End variants take characters 2–3, 4–5 and 6–7,
	 * giving 0, 18 and 0.
	 */
	public static int getRestrictAllowedTimeStartHour( int nTime)
	{
		String strTime = String.format(Locale.getDefault(),"%08d", nTime);
		strTime = strTime.substring(0, 2);

		return Integer.valueOf(strTime);
	}

	public static int getRestrictAllowedTimeStartMin( int nTime)
	{
		String strTime = String.format(Locale.getDefault(),"%08d", nTime);
		strTime = strTime.substring(2, 4);

		return Integer.valueOf(strTime);
	}

	public static String getRestrictAllowedTimeEnd( int nTime)
	{
		String strTime = String.format(Locale.getDefault(),"%08d", nTime);
		strTime = strTime.substring(4, 8);

		return strTime;
	}

	public static int getRestrictAllowedTimeEndHour( int nTime)
	{
		String strTime = String.format(Locale.getDefault(),"%08d", nTime);
		strTime = strTime.substring(4, 6);

		return Integer.valueOf(strTime);
	}

	public static int getRestrictAllowedTimeEndMin( int nTime)
	{
		String strTime = String.format(Locale.getDefault(),"%08d", nTime);
		strTime = strTime.substring(6, 8);

		return Integer.valueOf(strTime);
	}

	/**
	 * Looks in the app-private directory returned by getDir("imageDir"), which getDir creates if
	 * missing. Null or empty names give false.
	 */
	public static boolean isFileExists(Context context, String strFileName)
	{
		if(strFileName == null || strFileName.equals("")) {
			return false;
		}

		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

		File mypath = new File(directory,strFileName);

		return mypath.exists();
	}

	/**
	 * Writes the name exactly as given, with PNG content, and returns that name. Write errors are
	 * only printed, so the returned name does not prove the file exists.
	 */
	public static String saveImageToFile(Context context, Bitmap img, String strName) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

		File mypath = new File(directory,strName);
		OutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			img.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if( fos != null ){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return strName;
	}

	/**
	 * Appends ".png" to strName and returns the resulting file name for later lookups by
	 * getFileImage or isFileExists.
	 */
	public static String saveFileImage(Context context, Bitmap img, String strName) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath=new File(directory, strName + ".png");

		OutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			img.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if( fos != null ){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return strName + ".png";
	}

	/**
	 * Same write as saveFileImage, but returns the absolute path of the file inside imageDir.
	 */
	public static String saveFileImageFullPath(Context context, Bitmap img, String strName) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath=new File(directory,strName + ".png");

		OutputStream fos = null;
		try {
			fos = new FileOutputStream(mypath);
			img.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if( fos != null ){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mypath.getPath();
	}

	/**
	 * Returns null when the file cannot be opened or decoded; the stream is always closed.
	 */
	public static Bitmap getFileImage(Context context, String strName) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		// The leading "/" is joined under directory by File(parent, child), so the file is still
		// looked up inside imageDir.
		File mypath=new File(directory,"/" + strName);

		InputStream fis = null;
		Bitmap b = null;

		try {
			fis = new FileInputStream(mypath);

			try {
				b = BitmapFactory.decodeStream(fis);
			} catch( Exception ex) {
				ex.printStackTrace();
			}
		} catch( Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if( fis != null ){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return b;
	}

	/**
	 * Returns true both when the file was deleted and when it did not exist; false only when
	 * delete fails.
	 */
	public static boolean deleteFileImage(Context context, String strName) {
		ContextWrapper cw = new ContextWrapper(context);
		File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		File mypath=new File(directory,"/" + strName);

		if (mypath.exists()) {
			if (mypath.delete()) {
				return true;
			}
			else{
				return false;
			}
		}
		else {
			return true;
		}
	}

	/**
	 * After this the ImageView still holds the recycled drawable, so the caller must replace or
	 * clear it before the view is drawn again.
	 */
	public static void recycleBitmap(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmapDrawable.getBitmap().recycle();
		}

		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		bitmap.recycle();

	}

	/**
	 * inSampleSize is a downscale factor rounded down to a power of two. With 4, width and height
	 * become a quarter and the pixel count a sixteenth; values of 1 or less decode at full size.
	 */
	public static Bitmap getResizeFileImage(String strPath, int nRatio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = nRatio;
		Bitmap bitmap = BitmapFactory.decodeFile(strPath, options);
		return bitmap;
	}

	public static Drawable getResizeFileStreamImage(Resources res, FileInputStream strPath, int nRatio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = nRatio;
		Bitmap bitmap = BitmapFactory.decodeStream(strPath, null, options);
		Drawable drawable = new BitmapDrawable(res, bitmap);

		return drawable;
	}

	public static Bitmap getResizeBitmap(Resources res, int resId, int nRatio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = nRatio;
		Bitmap bitmap = BitmapFactory.decodeResource( res, resId, options );
		return bitmap;
	}

	/**
	 * Decodes at 1/nRatio size and re-encodes as JPEG quality 100. The data must be decodable,
	 * since a null bitmap would throw at compress.
	 */
	public static byte[] getResizeBitmap(byte[] data, int nRatio, int srcWidth, int srcHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = nRatio;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length,options);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	public static byte[] getResizeBitmap(byte[] data, int nRatio) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = nRatio;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data,0,data.length,options);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Opens the store listing for this app's own package name through an ACTION_VIEW intent.
	 */
	public void updateReDirection(Context context) {
		String appPackageName = context.getPackageName();
		String url = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);
		context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
	}

	/**
	 * Emits the high nibble then the low nibble of each byte; masking with 0x0f removes sign
	 * extension. Example: {0x0A, (byte)0xFF} gives "0AFF".
	 */
	public static String byteArrayToHexString(byte[] pin) {
		int i = pin.length;
		String ret = new String();
		for (int j = 0; j < i; j++) {
			ret += Integer.toHexString(((pin[j] >> 4) & 0x0f));
			ret += Integer.toHexString(((pin[j]) & 0x0f));
		}
		return ret.toUpperCase();
	}

	/**
	 * Reads the number between the first '(' and the first ')', so "/Date(123)/" gives 123 ms. Any
	 * text there that is not a plain integer throws NumberFormatException.
	 */
	public static Date stringToDate(String strDate) {
		long lDate = Long.valueOf(strDate.substring(strDate.indexOf("(") + 1, strDate.indexOf(")")));
		Date date = new Date(lDate + 0);

		return date;
	}

	public static long stringToMilliscond(String strDate) {
		long lDate = Long.valueOf(strDate.substring(strDate.indexOf("(") + 1, strDate.indexOf(")")));
		return lDate;
	}

	/**
	 * Decoded bytes 0–5 are read as year, month, day, hour, minute and second in local time. At
	 * least 6 bytes are required.
	 */
	public static Long base64StrToMillisecond(String strDate) {
		byte[] restrictAllowedBytes = Base64.decode(strDate, Base64.DEFAULT);

		Calendar nativeStime =  Calendar.getInstance();
		// Month is reduced by 1 because Calendar months start at 0. Bytes are signed, so values
		// above 127 arrive negative. Milliseconds keep the current instant's value from
		// getInstance.
		nativeStime.set(restrictAllowedBytes[0], restrictAllowedBytes[1] - 1, restrictAllowedBytes[2], restrictAllowedBytes[3], restrictAllowedBytes[4], restrictAllowedBytes[5]);

		Long starttime = nativeStime.getTimeInMillis();

		return starttime;
	}

	/**
	 * Decodes with the platform default charset.
	 */
	public static String base64StrToString(String strDate) {
		byte[] restrictAllowedBytes = Base64.decode(strDate, Base64.DEFAULT);
		String returnString = new String(restrictAllowedBytes);

		return returnString;
	}

	/**
	 * True when the device has an NFC adapter at all, whether or not it is switched on.
	 */
	public static boolean isNFCAdapter(Context context) {
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

		if( nfcAdapter == null ){
			return false;
		}

		return true;
	}

	/**
	 * The adapter must exist, so callers check isNFCAdapter first; otherwise isEnabled is called
	 * on null.
	 */
	public static boolean isNFCEnable(Context context){
		NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

		return nfcAdapter.isEnabled();
	}

	/**
	 * Leaves the view's current image unchanged when no bitmap could be produced.
	 */
	public static void setTopMenuBackground(Context context, String sUri, ImageView topMenuBg){

		Bitmap bitmap = loadTopMenuBitmap(context, sUri);
		if (bitmap != null) {
			topMenuBg.setImageBitmap(bitmap);
		}
	}

	/**
	 * Only the last path segment of sUri is used, and it is looked up in imageDir. A null URI or a
	 * missing file falls back to the bundled default background.
	 */
	private static Bitmap loadTopMenuBitmap(Context context, String sUri)
	{
		if (sUri == null) {
			return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
		}

		Uri uri = Uri.parse(sUri);
		String filename = new File(uri.getPath()).getName();

		if (AppUtils.isFileExists(context, filename)) {
			return AppUtils.getFileImage(context, filename);
		}

		return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
	}

	public static int getOs(){
		return 0;
	}

	/**
	 * getNetworkStatus returns only AIRPLANE_MODE, ONLINE, ACTIVATE or DEACTIVATE;
	 * getNetworkStatusLocal returns the same set without ONLINE.
	 */
	protected enum NetworkStatus
	{
		ACTIVATE, DEACTIVATE, AIRPLANE_MODE, ONLINE, WIFI_DEACTIVATE, MOBILE_DEACTIVATE;
	}
}
