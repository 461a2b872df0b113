/*
 * Holds one zone row's number, name and subtitle text, set once in the constructor and only read
 * afterwards.
 */
package com.qualator.demoalpha;

public class ListingsItem {
    private String listing_id;
    private String listing_name;
    private String listing_more;

    public ListingsItem(String id, String name, String more) {
        listing_id = id;
        listing_name = name;
        listing_more = more;
    }

    public String getListing_id() {
        return listing_id;
    }

    public String getListing_name() {
        return listing_name;
    }

    public String getListing_more() {
        return listing_more;
    }
}
