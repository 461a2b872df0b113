/*
 * Builds the unit details screen from a JSON unit given as the "details" extra and checks that its
 * shown text holds the unit's fields in order, then checks that clicking the Units screen's back
 * button finishes that activity.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A unit's details, and the Units screen's back. */
public class UnitsDetailsTest extends AppHarness {

    @Test
    public void showsTheUnitsFieldsAndUnitsGoesBack() {
        String unit = "{\"hs_id\":\"1001\",\"client_id\":\"501\",\"hs_code\":\"RC-A1\",\"hs_name\":\"A1\",\"hs_block\":\"A\",\"hs_view\":\"River\","
                + "\"hs_state\":\"3\",\"hs_phase\":\"1\",\"hs_value\":\"4500000\",\"hs_type\":\"2 Bedroom\",\"agent_id\":\"0\",\"date\":\"2024-01-10\"}";
        Activity details = Robolectric.buildActivity(Activity_Units_Details.class,
                new Intent().putExtra("details", unit)).setup().get();
        // After each newline becomes '|', the twelve values must appear back to back in this
        // order, each followed by '|'.
        assertTrue(texts(details.findViewById(android.R.id.content)).replace('\n', '|').contains(
                "1001|501|RC-A1|A1|A|River|3|1|4500000|2 Bedroom|0|2024-01-10|"));

        Activity units = Robolectric.buildActivity(Units.class).setup().get();
        units.findViewById(R.id.backUnits).performClick();
        assertTrue(units.isFinishing());
    }
}
