/*
 * Models how long ago something happened and turns that into display text. Each setter, such as
 * minutes or tooLong, stores a type and its matching count or date, and returns the same object so
 * calls can be chained. The description, shortHand and getAttributedShortHand methods each switch
 * on that type to build, in turn, a localized phrase, a short label and a compact label. Setters
 * never clear the fields of other types, so old counts stay in place, and equals compares only the
 * field that belongs to a type both objects share.
 */
package com.veltarix.onelink.core.helpers;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkColor;
import com.veltarix.onelink.core.helpers.ClassExtensions.OneLinkDate;

public class TimeAgo {
    /**
     * Selects which field and which text branch apply: the five unit types use their own int
     * count, tooLong uses date and longDate, and invalid uses invalidDate.
     */
    public enum TimeAgoType {
        justNow,
        seconds,
        minutes,
        hours,
        days,
        weeks,
        tooLong,
        invalid
    }

    /**
     * Stays null until a setter is called, and a switch on a null enum throws
     * NullPointerException, so every text method and equals needs a setter called first.
     */
    public TimeAgoType type;
    public int seconds;
    public int minutes;
    public int hours;
    public int days;
    public int weeks;
    /**
     * Used only while type is tooLong.
     */
    OneLinkDate date;
    /**
     * Passed to stringWithOnelinkFormat to pick the long or short date form for tooLong.
     */
    boolean longDate;
    /**
     * Used only by the invalid type, which always formats it in long form.
     */
    OneLinkDate invalidDate;

    /**
     * No count is stored, and the unit fields keep whatever values earlier setters left in them.
     */
    public TimeAgo justNow() {
        type = TimeAgoType.justNow;
        return this;
    }

    public TimeAgo seconds(int s) {
        type = TimeAgoType.seconds;
        seconds = s;
        return this;
    }

    public TimeAgo minutes(int m) {
        type = TimeAgoType.minutes;
        minutes = m;
        return this;
    }

    public TimeAgo hours(int h) {
        type = TimeAgoType.hours;
        hours = h;
        return this;
    }

    public TimeAgo days(int d) {
        type = TimeAgoType.days;
        days = d;
        return this;
    }

    public TimeAgo weeks(int w) {
        type = TimeAgoType.weeks;
        weeks = w;
        return this;
    }

    /**
     * Switches to formatting an actual date instead of a relative count.
     */
    public TimeAgo tooLong(OneLinkDate d, boolean longDate) {
        type = TimeAgoType.tooLong;
        date = d;
        this.longDate = longDate;
        return this;
    }

    public TimeAgo invalid(OneLinkDate d) {
        type = TimeAgoType.invalid;
        invalidDate = d;
        return this;
    }

    /**
     * Looks up a localized format string for the current type and fills it with the matching
     * count.
     */
    public String description() {
        switch (type) {
            case justNow: {
                return Application.getInstance().getApplicationContext().getResources().getString(R.string.JUST_NOW);
            }
            case seconds: {
                // Only counts above one take the plural string, so 0, 1 and negative counts all
                // use the singular one; seconds(1) formats SECOND_AGO with 1.
                if (seconds > 1) {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.SECONDS_AGO), seconds);
                } else {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.SECOND_AGO), seconds);
                }
            }
            case minutes: {
                if (minutes > 1) {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.MINUTES_AGO), minutes);
                } else {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.MINUTE_AGO), minutes);
                }
            }
            case hours: {
                if (hours > 1) {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.HOURS_AGO), hours);
                } else {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.HOUR_AGO), hours);
                }
            }
            case days: {
                if (days > 1) {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.DAYS_AGO), days);
                } else {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.DAY_AGO), days);
                }
            }
            case weeks: {
                if (weeks > 1) {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.WEEKS_AGO), weeks);
                } else {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.WEEK_AGO), weeks);
                }
            }
            // Throws NullPointerException if tooLong was given a null date.
            case tooLong: {
                return date.stringWithOnelinkFormat(longDate);
            }
            case invalid: {
                return invalidDate.stringWithOnelinkFormat(true);
            }
        }

        // Reached only for an enum constant that no case handles; the switch currently covers all
        // eight.
        return null;
    }

    /**
     * Builds a terse label that gives a bound instead of the exact count for most types: seconds
     * are reported as just now and hours as less than a day.
     */
    String shortHand() {
        switch (type) {
            case justNow: {
                return Application.getInstance().getApplicationContext().getResources().getString(R.string.JUST_NOW);
            }
            case seconds: {
                return Application.getInstance().getApplicationContext().getResources().getString(R.string.JUST_NOW);
            }
            case minutes: {
                return "< 1h";
            }
            case hours: {
                return "< " + Application.getInstance().getApplicationContext().getResources().getString(R.string.SHORT_DAY);
            }
            case days: {
                return "< " + Application.getInstance().getApplicationContext().getResources().getString(R.string.SHORT_WEEK);
            }
            case weeks: {
                // Exactly four weeks is shown as one month; any other count, for example 2, is
                // formatted into SHORT_WEEKS.
                if (weeks == 1) {
                    return Application.getInstance().getApplicationContext().getResources().getString(R.string.SHORT_WEEK);
                } else if (weeks == 4) {
                    return Application.getInstance().getApplicationContext().getResources().getString(R.string.SHORT_MONTH);
                } else {
                    return String.format(Application.getInstance().getApplicationContext().getResources().getString(R.string.SHORT_WEEKS), weeks);
                }
            }
            case tooLong: {
                return "< " + Application.getInstance().getApplicationContext().getResources().getString(R.string.SHORT_MONTH);
            }
            case invalid: {
                return " --";
            }
        }

        return null;
    }

    /**
     * Each overload fills in the default font name, size and dark grey colour, and the
     * one-argument form passes -1 to mean no postfix.
     */
    private String buildAttributedString(String valueString) {
        return buildAttributedString(valueString, -1, "Gotham Light", 37f, OneLinkColor.oneLinkDarkGrey);
    }

    /**
     * postfixStartIndex marks where the unit letters begin: in "<1h" the index 2 points at "h".
     */
    private String buildAttributedString(String valueString, int postfixStartIndex) {
        return buildAttributedString(valueString, postfixStartIndex, "Gotham Light", 37f, OneLinkColor.oneLinkDarkGrey);
    }

    // Styling is not applied; the plain text is returned as is
    private String buildAttributedString(String valueString, int postfixStartIndex, String fontName, float fontSize, int fontColor) {
        return valueString;
    }

    /**
     * Uses the same default font, size and colour as buildAttributedString.
     */
    public String getAttributedShortHand() {
        return getAttributedShortHand("Gotham Light", 37f, OneLinkColor.oneLinkDarkGrey);
    }

    /**
     * Builds a compact label such as "<1h", "3d" or "2w" and passes the index where its unit
     * starts; the font arguments here are not forwarded to buildAttributedString.
     */
    String getAttributedShortHand(String fontName, float fontSize, int fontColor) {
        String returnValue = null;

        switch (type) {
            case justNow: {
                returnValue = buildAttributedString(Application.getInstance().getApplicationContext().getResources().getString(R.string.NOW));
                break;
            }
            case seconds: {
                returnValue = buildAttributedString(Application.getInstance().getApplicationContext().getResources().getString(R.string.NOW));
                break;
            }
            case minutes: {
                // Minutes and hours give fixed bounds, and their own counts are ignored.
                returnValue = buildAttributedString("<1h", 2);
                break;
            }
            case hours: {
                returnValue = buildAttributedString("<1d", 2);
                break;
            }
            case days: {
                // With days set to 3 this gives "3d", and index 1 marks the "d".
                returnValue = buildAttributedString(String.format("%dd", days), 1);
                break;
            }
            case weeks: {
                // Four weeks is shown as "1m" to match the SHORT_MONTH branch of shortHand.
                if (weeks == 4) {
                    returnValue = buildAttributedString("1m", 1);
                } else {
                    returnValue = buildAttributedString(String.format("%dw", weeks), 1);
                }

                break;
            }
            case tooLong: {
                returnValue = buildAttributedString(">1m", 2);
                break;
            }
            case invalid: {
                returnValue = buildAttributedString("--");
                break;
            }
        }
        return returnValue;
    }

    /**
     * Overloads equals with a TimeAgo parameter rather than overriding the Object version. Two
     * objects match only when their types match and, for types that carry a value, that value
     * matches too.
     */
    public boolean equals(TimeAgo obj) {
        boolean equal = true;
        // Only the field for the shared type is compared, so seconds(5) equals another seconds(5)
        // whatever their minutes fields hold.
        if ((type.equals(TimeAgoType.seconds)) && (obj.type.equals(TimeAgoType.seconds))) {
            equal = (seconds == obj.seconds);
        } else if ((type.equals(TimeAgoType.minutes)) && (obj.type.equals(TimeAgoType.minutes))) {
            equal = (minutes == obj.minutes);
        } else if ((type.equals(TimeAgoType.hours)) && (obj.type.equals(TimeAgoType.hours))) {
            equal = (hours == obj.hours);
        } else if ((type.equals(TimeAgoType.days)) && (obj.type.equals(TimeAgoType.days))) {
            equal = (days == obj.days);
        } else if ((type.equals(TimeAgoType.weeks)) && (obj.type.equals(TimeAgoType.weeks))) {
            equal = (weeks == obj.weeks);
        } else if ((type.equals(TimeAgoType.tooLong)) && (obj.type.equals(TimeAgoType.tooLong))) {
            equal = (date.equals(obj.date));
        } else if ((type.equals(TimeAgoType.invalid)) && (obj.type.equals(TimeAgoType.invalid))) {
            equal = (invalidDate.equals(obj.invalidDate));
        } else if ((type.equals(TimeAgoType.justNow)) && (obj.type.equals(TimeAgoType.justNow))) {
            // equal
        } else {
            // Different types never match, even when their text would be the same, as with justNow
            // and seconds.
            equal = false;
        }
        return equal;
    }
}
