package com.veltarix.onelink.core.helpers.ClassExtensions;

import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OneLinkString {
    /**
     * Ordinal suffix for a day of month, e.g. 1 "st", 12 "th", 22 "nd". Values outside 1 to 31
     * return the text "Invalid date", not a suffix.
     */
    public static String getDaySuffix(int n) {
        String suffix;
        if (n >= 1 && n <= 31) {
            if (n >= 11 && n <= 13) {
                suffix = "th";
            }
            else {
                switch (n % 10) {
                    case 1:  suffix = "st"; break;
                    case 2:  suffix = "nd"; break;
                    case 3:  suffix = "rd"; break;
                    default: suffix = "th"; break;
                }
            }
        }
        else {
            suffix = "Invalid date";
        }
        return suffix;
    }

    /* Percentage value text. The styling parameters are accepted but not applied;
     * the value is returned unchanged.
     * Defaults:
     - valueFont   "Gotham Light",    size 37
     - percentFont "Gotham Book",     size 14
     - valueColor : oneLinkDarkGrey
     - valueKern  : -1.8
     - percentKern: -0.7
     - baseline   : 16
     */
    public static String getPercentage(String value) {
        return getPercentage(value, false, "Gotham Light", 37.0f, "Gotham Book", 14.0f,
            OneLinkColor.oneLinkDarkGrey, -1.8f, -0.7f, 16);
    }

    static String getPercentage(String value, boolean swallowTrailingSpace, String valueFont,
                                float valueSize, String percentFont, Float percentSize, int valueColor,
                                float valueKern, float percentKern, int baseline) {
        String fullString = value;

        return fullString;
    }

    /* Degree value text. The styling parameters are accepted but not applied;
     * the value is returned unchanged.
     * Defaults:
     - valueFont   "Gotham Light",    size 37
     - percentFont "Gotham Book",     size 14
     - valueColor : oneLinkDarkGrey
     - valueKern  : -1.8
     - percentKern: -0.7
     - baseline   : 19
     */
    public static String getDegree(String value) {
        return getDegree(value, false, "Gotham Light", 37.0f, "Gotham Book", 14.0f,
            OneLinkColor.oneLinkDarkGrey, -1.8f, -0.7f, 19);
    }

    static String getDegree(String value, boolean swallowTrailingSpace, String valueFont,
                            float valueSize, String percentFont, Float percentSize, int valueColor,
                            float valueKern, float percentKern, int baseline) {
        String fullString = value;
        return fullString;
    }

    /* Attributed text for a given input string. The styling parameters are accepted
     * but not applied; the input is returned unchanged.
     */
    public static String makeAttributed(String fullString) { // valueFont, valueSize, valueColor, valueKern
        return makeAttributed(fullString, null, 37.0f, null, null);
    }
    static String makeAttributed(String fullString, String valueFont, float valueSize, Integer valueColor, Float valueKern) {
        return fullString;
    }

    public static String getFormattedDate(String dateHistory) {
        // The default pattern expects an RFC 822 offset such as "2020-01-02T03:04:05+0000".
        return getFormattedDate(dateHistory, "yyyy-MM-dd'T'HH:mm:ssZ", false);
    }

    public static String getFormattedDate(String dateHistory, String dateFormat) {
        return getFormattedDate(dateHistory, dateFormat, false);
    }


    public static String getFormattedDate(String dateHistory, boolean presetHumanize) {
        return getFormattedDate(dateHistory, "yyyy-MM-dd'T'HH:mm:ssZ", presetHumanize);
    }

    /**
     * Parses dateHistory as UTC and returns a short local text. The result is "" when parsing
     * fails.
     */
    public static String getFormattedDate(String dateHistory, String dateFormat, boolean presetHumanize) {
        String strUTCFormat = dateFormat ;

        TimeZone tzUTC = TimeZone.getTimeZone("UTC");
        SimpleDateFormat dfUTC = new SimpleDateFormat(strUTCFormat, Locale.US);
        dfUTC.setTimeZone(tzUTC);

        // Parse the UTC timestamp
        Date minUTC;
        try {
            minUTC = dfUTC.parse(dateHistory);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Create Date Formatter
        String dateFormatter = "h:mma, E d";

        // If less than 24hr ago, show timestamp time, if more than one day ago, show day and time
        double smallEst = 86400;
        // Positive when the parsed date is in the past; a future date is always under a day, so it
        // gets the time-only format.
        double dateInterval = getDateInterval(minUTC, new Date());

        if(dateInterval < smallEst) {
            dateFormatter = "h:mma";
        }
        // The local zone abbreviation is reapplied to dfUTC, but the text below comes from
        // dfInformal, which uses the default zone.
        SimpleDateFormat df = new SimpleDateFormat("z", Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());
        String localTimezone = df.format(new Date());

        tzUTC = TimeZone.getTimeZone(localTimezone);
        dfUTC.setTimeZone(tzUTC);

        SimpleDateFormat dfInformal = new SimpleDateFormat(dateFormatter, Locale.US);
        String strInformalDate = dfInformal.format(minUTC);

        // An interval of exactly 86400 seconds gets the long format but no suffix, since the
        // checks are < and >.
        if (dateInterval > smallEst ) {
            // The day is read in the device's default zone, e.g. "3:05PM, Tue 2" plus "nd".
            int dayNum =  Integer.parseInt(DateFormat.format("d", minUTC).toString());
            // append suffix
            strInformalDate = strInformalDate + getDaySuffix(dayNum);
        }

        return strInformalDate;
    }

    /**
     Returns a date from a time interval string (Unix timestamp in seconds).
     
     @param timeInterval The timestamp used to create the date object.
     @return A date object created from the specified Unix timestamp.
     */

    public static OneLinkDate getDateFromTimeIntervalString(String timeInterval){

        // The input is in seconds and is scaled to milliseconds. A non-numeric string throws
        // NumberFormatException.
        return new OneLinkDate(Long.parseLong(timeInterval) * 1000L);
    }

    /** Returns the milliseconds elapsed from the date in the time interval string until now.
     Returns: Negative or positive ordered difference or 0
     */
    public static long getTimeSinceFromIntervalString(String timeInterval)
    {
        // Positive for past timestamps, negative for future ones.
        return new Date().getTime() - getDateFromTimeIntervalString(timeInterval).getTime();
    }

    /**
     * Strips the brackets and quotes out of a String representation of an array of String objects
     * @param s
     * @return String
     *
     */
    public static String stripStringArray(String s){

        // Removes every bracket and double quote, including any inside elements: ["a","b"] becomes
        // a,b.
        String tempStr = s;

        tempStr = tempStr.replaceAll("\\[", "");
        tempStr = tempStr.replaceAll("\\]", "");
        tempStr = tempStr.replaceAll("\"", "");

        return tempStr;
    }

    public static String convertFromHex(String hex) {
        if (hex == null || hex.isEmpty()) {
            return "";
        }
        try {
            // Strict UTF-8 decode first. An odd length makes substring throw, and any failure
            // falls through to the lenient path.
            ByteBuffer buff = ByteBuffer.allocate(hex.length() / 2);
            for (int i = 0; i < hex.length(); i += 2){
                buff.put((byte)Integer.parseInt(hex.substring(i, i + 2),16));

            }
            ((Buffer) buff).rewind();
            Charset cs = Charset.forName("UTF-8");
            // Charset.decode replaces malformed sequences instead of throwing.
            CharBuffer cb = cs.decode(buff);
            return cb.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Lenient path: drops an odd last character and turns non-hex pairs into '*'.
        byte[] bytes = OneLinkData.initFromHexEncodedString(hex);
        try {
            if (bytes != null && bytes.length > 0) {
                return new String(bytes, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the lenient decode yields no bytes, e.g. a one-character input, so
        // that input comes back unchanged.
        return hex;
    }

    public static String convertToHex(String string) {

        // Inverse of convertFromHex for valid text, e.g. "A" becomes "41". A null input throws.
        return OneLinkData.byteArrayToHex(string.getBytes(Charset.forName("UTF-8")));
    }

    /* Returns the difference in seconds between two dates
     * Returns: Negative or positive ordered difference or 0
     */
    private static double getDateInterval(Date oldest, Date newest) {
        // The long difference is converted to double before dividing, so fractional seconds are
        // kept.
        double millisecondsRemaining = newest.getTime() - oldest.getTime();
        double secondsRemaining = millisecondsRemaining / 1000.0;
        return secondsRemaining;
    }

}
