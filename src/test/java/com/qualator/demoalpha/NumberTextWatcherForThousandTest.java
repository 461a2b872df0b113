/*
 * Puts NumberTextWatcherForThousand on a real EditText under Robolectric and checks the text the
 * watcher leaves after each setText or append, along with the static trimCommaOfString helper.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The amount fields' watcher: thousands commas as the user types, a leading "." or "0", and the commas taken out. */
@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherForThousandTest {

    /**
     * Each test gets a fresh field. The watcher is given the same EditText it listens to, so it
     * can rewrite that field's text and cursor.
     */
    static EditText field() {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.addTextChangedListener(new NumberTextWatcherForThousand(e));
        return e;
    }

    @Test
    public void groupsThousandsWithCommasAndTrimCommaOfStringTakesThemOut() {
        EditText e = field();
        e.setText("1234567");
        assertEquals("1,234,567", e.getText().toString());
        // "1,234,567" is nine characters long, so the cursor is moved past the inserted commas to
        // the end, not left at the seven typed digits.
        assertEquals(9, e.getSelectionEnd());
        e.append("8");
        assertEquals("12,345,678", e.getText().toString());
        e.setText("1234567.25");
        assertEquals("1,234,567.25", e.getText().toString());
        // Only the commas are removed; the decimal part ".25" stays as typed.
        assertEquals("1234567.25", NumberTextWatcherForThousand.trimCommaOfString(e.getText().toString()));
        assertEquals("250000", NumberTextWatcherForThousand.trimCommaOfString("250000"));
    }

    @Test
    public void aLeadingPointBecomesZeroPointAndALeadingZeroIsDropped() {
        EditText e = field();
        e.setText(".");
        assertEquals("0.", e.getText().toString());
        e.append("5");
        assertEquals("0.5", e.getText().toString());
        // A lone "0" and any text starting with "0" both leave the field empty, while "700" passes
        // unchanged.
        e.setText("0");
        assertEquals("", e.getText().toString());
        e.setText("0700");
        assertEquals("", e.getText().toString());
        e.setText("700");
        assertEquals("700", e.getText().toString());
    }
}
