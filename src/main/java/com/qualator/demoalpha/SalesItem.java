/*
 * Holds one sale unit as strings: state, name, image URL, id, value, client name and type, all set
 * at construction. SalesAdapter uses the state for availability and colour and the id for matching
 * the ids Fragment_Sales holds.
 */
package com.qualator.demoalpha;

public class SalesItem {
    private String hs_state, hs_name, image_url, hs_id, hs_value, client_name, hs_type;

    public SalesItem(String hs_state, String hs_name, String image_url, String hs_id, String hs_value,
                     String client_name, String hs_type) {
        this.hs_state = hs_state;
        this.hs_name = hs_name;
        this.image_url = image_url;
        this.hs_id = hs_id;
        this.hs_value = hs_value;
        this.client_name = client_name;
        this.hs_type = hs_type;
    }

    public String getHs_state() {
        return hs_state;
    }

    /**
     * Returns hs_name, the text SalesAdapter shows on the card.
     */
    public String getUnitName() {
        return hs_name;
    }

    public String getImage_url() {
        return image_url;
    }

    /**
     * Returns hs_id, the value SalesAdapter looks for in Fragment_Sales' id list.
     */
    public String getUnit_id() {
        return hs_id;
    }

    public String getHs_value() {
        return hs_value;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getHs_type() {
        return hs_type;
    }
}
