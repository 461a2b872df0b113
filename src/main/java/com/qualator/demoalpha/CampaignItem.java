/*
 * Holds the six text values a campaign row shows, picked from a longer list of fields handed to
 * the constructor; the getters return them unchanged.
 */
package com.qualator.demoalpha;

public class CampaignItem {
    private String mlisting_titleItem, mlisting_id, mlisting_town, mlisting_county, mtotal_available, name;

    /**
     * All 21 parameters are Strings, so swapped arguments still compile; only li_title,
     * listing_id, li_town, li_county, total_available and name are kept, and the other fifteen are
     * dropped.
     */
    public CampaignItem(String number, String li_title, String li_type, String li_category, String listing_id,
                        String li_for, String li_units, String li_total, String li_countrycode, String li_town,
                        String li_county, String li_latitude, String li_longtude, String progress, String image,
                        String total_available, String total_bookings, String total_blocked, String total_sold,
                        String name, String total_pending) {
        mlisting_titleItem = li_title;
        mlisting_id = listing_id;
        mlisting_town = li_town;
        mlisting_county = li_county;
        mtotal_available = total_available;
        this.name = name;
    }

    public String getMlisting_titleItem() {
        return mlisting_titleItem;
    }

    public String getMlisting_id() {
        return mlisting_id;
    }

    public String getMlisting_town() {
        return mlisting_town;
    }

    public String getMlisting_county() {
        return mlisting_county;
    }

    public String getMtotal_available() {
        return mtotal_available;
    }

    public String getName() {
        return name;
    }
}
