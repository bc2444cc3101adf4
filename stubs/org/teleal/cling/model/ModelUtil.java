// Stand-in for the Cling UPnP library: time strings of the UPnP AV services (H+:MM:SS[.F]).
package org.teleal.cling.model;

public class ModelUtil {

    /** Seconds of "H+:MM:SS" with an optional fraction, which is dropped. */
    public static long fromTimeString(String s) {
        if (s == null) throw new IllegalArgumentException("No time string");
        String t = s.trim();
        int dot = t.indexOf('.');
        if (dot >= 0) t = t.substring(0, dot);
        String[] p = t.split(":");
        if (p.length != 3) throw new IllegalArgumentException("Not a time string: " + s);
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    public static String toTimeString(long seconds) {
        long h = seconds / 3600, m = (seconds % 3600) / 60, sec = seconds % 60;
        return (h < 10 ? "0" : "") + h + ":" + (m < 10 ? "0" : "") + m + ":" + (sec < 10 ? "0" : "") + sec;
    }
}
