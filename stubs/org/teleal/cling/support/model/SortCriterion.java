// Stand-in for the Cling UPnP library: one key of a ContentDirectory sort, written +property or -property.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public class SortCriterion {

    private final boolean ascending;
    private final String propertyName;

    public SortCriterion(boolean ascending, String propertyName) {
        this.ascending = ascending;
        this.propertyName = propertyName;
    }

    public boolean isAscending() {
        return ascending;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /** Reads "+dc:title,-upnp:album"; an empty text gives no keys. */
    public static SortCriterion[] valueOf(String s) {
        List<SortCriterion> list = new ArrayList<SortCriterion>();
        if (s != null) {
            for (String part : s.split(",")) {
                String p = part.trim();
                if (p.length() < 2 || (p.charAt(0) != '+' && p.charAt(0) != '-')) {
                    if (p.length() > 0) throw new IllegalArgumentException("Not a sort criterion: " + p);
                    continue;
                }
                list.add(new SortCriterion(p.charAt(0) == '+', p.substring(1)));
            }
        }
        return list.toArray(new SortCriterion[list.size()]);
    }

    public static String toString(SortCriterion[] criteria) {
        StringBuilder sb = new StringBuilder();
        if (criteria != null) {
            for (SortCriterion c : criteria) sb.append(sb.length() > 0 ? "," : "").append(c);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return (ascending ? "+" : "-") + propertyName;
    }
}
