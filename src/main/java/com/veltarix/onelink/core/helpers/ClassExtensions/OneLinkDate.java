/*
 * Extends Date with formatting helpers and a relative "time ago" classification. Every formatter
 * call builds a new SimpleDateFormat in the default locale and time zone, so no formatter instance
 * is shared between calls. timeAgoFromNow measures against the current time. timeAgoFrom gets
 * whole elapsed units from deltaFrom and reports the largest nonzero one to TimeAgo. Dates ahead
 * of the reference and gaps of 30 days or more get their own results.
 */
package com.veltarix.onelink.core.helpers.ClassExtensions;

import com.veltarix.onelink.Application;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.TimeAgo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OneLinkDate extends Date {

    public OneLinkDate() {
    }

    /**
     * interval is milliseconds since the epoch, as for Date.
     */
    public OneLinkDate(long interval) {
        super(interval);
    }

    enum DatePrintComponent
    {
        fullYear, monthNumber, day, hour24, seconds
    }

    /**
     * Each field holds the whole elapsed amount in its unit, not a remainder: 90 minutes gives
     * minute 90 and hour 1.
     */
    class DateComponents
    {
        public int second;
        public int minute;
        public int hour;
        public int day;
    }

    public String dateStringForEventLog(){
        return DateFormatter.eventLogFormatterWithMonth().format(this);
    }

    /**
     * With showTime, a date prints as hour, minute and am/pm ahead of month, day and year; without
     * it, only month, day and year.
     */
    public String stringWithOnelinkFormat(boolean showTime){
        return showTime  ? DateFormatter.onelinkLongFormatter().format(this) : DateFormatter.onelinkFormatter().format(this);
    }

    /**
     * The pattern comes from a string resource, so the output depends on the app's resources.
     */
    String stringWithHomeTimestampFormat(){
        return DateFormatter.homeTimestampFormatter().format(this);
    }

    String stringWithFormat(String format){
        SimpleDateFormat dateFormatter = new SimpleDateFormat(format);
        return dateFormatter.format(this);
    }

    String printWithComponent(DatePrintComponent component){
        switch (component)
        {
            case fullYear:
                return stringWithFormat("yyyy");
            case monthNumber:
                return stringWithFormat("MM");
            case day:
                return stringWithFormat("dd");
            case hour24:
                return stringWithFormat("HH");
            case seconds:
                return stringWithFormat("mm");
            default:
                return null;
        }
    }

    /**
     * Delegates to printWithComponent.
     */
    String OneLinkDate(DatePrintComponent component){
        return printWithComponent(component);
    }

    static class DateFormatter {
        static SimpleDateFormat onelinkFormatter() {
            SimpleDateFormat dFormat = new SimpleDateFormat("MMM d yyyy");
            return dFormat;
        }

        static SimpleDateFormat onelinkLongFormatter() {
            SimpleDateFormat dFormat = new SimpleDateFormat("h:mma MMM d yyyy");
            return dFormat;
        }

        static SimpleDateFormat eventLogFormatterWithMonth() {
            SimpleDateFormat dFormat = new SimpleDateFormat("MMM d\nh:mm a");
            return dFormat;
        }

        static SimpleDateFormat homeTimestampFormatter() {
            // Needs Application.getInstance() to return a live instance, because the pattern is
            // read from the TimestampFormat resource.
            SimpleDateFormat dFormat = new SimpleDateFormat(Application.getInstance().getApplicationContext().getResources().getString(R.string.TimestampFormat));
            return dFormat;
        }
    }

    public TimeAgo timeAgoFromNow() {
        return timeAgoFromNow(false);
    }

    TimeAgo timeAgoFromNow(boolean descriptionRequiresAgo) {
        return timeAgoFrom(new Date(), descriptionRequiresAgo);
    }

    TimeAgo timeAgoFrom(Date fromDate, boolean descriptionRequiresAgo) {
        // A date after the reference date has no "time ago"
        if (this.compareTo(fromDate) == 1) {
            return new TimeAgo().invalid(this);
        }
        // Example: a difference of 90,000,000 ms gives 90000 seconds, 1500 minutes, 25 hours and 1
        // day, so the day check below returns days(1).
        DateComponents timeDifferences = deltaFrom(fromDate);

        if (timeDifferences.day >= 30) {
            return new TimeAgo().tooLong(this, descriptionRequiresAgo);
        }
        if (timeDifferences.day >= 7) {
            // Integer division rounds down, so 20 days reports weeks(2).
            return new TimeAgo().weeks(timeDifferences.day / 7);
        }
        if (timeDifferences.day > 0) {
            return new TimeAgo().days(timeDifferences.day);
        }
        if (timeDifferences.hour > 0) {
            return new TimeAgo().hours(timeDifferences.hour);
        }
        if (timeDifferences.minute > 0) {
            return new TimeAgo().minutes(timeDifferences.minute);
        }
        if (timeDifferences.second > 0) {
            return new TimeAgo().seconds(timeDifferences.second);
        }
        // Reached when the difference is under one second, including exactly zero.
        return new TimeAgo().justNow();
    }

    private DateComponents deltaFrom(Date inDate) {
        // Whole elapsed seconds, minutes, hours and days from this date to inDate
        long diffMillis = inDate.getTime() - this.getTime();

        // Division truncates, so 1999 ms counts as 1 second.
        int diffSecond = (int) (diffMillis / 1000L);
        int diffMinute = diffSecond / 60;
        int diffHour = diffMinute / 60;
        int diffDate = diffHour / 24;

        DateComponents returnComponents = new DateComponents();
        returnComponents.second = diffSecond;
        returnComponents.minute = diffMinute;
        returnComponents.hour = diffHour;
        returnComponents.day = diffDate;

        return returnComponents;
    }
}
