/*
 * Clicks Welcome's settings icon and checks that the started screen has the email field, then
 * clicks the listings link and checks which activity the next started intent targets.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Welcome's settings icon opens the client sign-in, "checkout listings" the listings preview. */
public class WelcomeTest extends AppHarness {

    @Test
    public void settingsOpensSignInAndCheckoutOpensListings() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();

        welcome.findViewById(R.id.imgSettings).performClick();
        assertNotNull(started(welcome, MainActivity.class).findViewById(R.id.edtEmail));

        welcome.findViewById(R.id.checkoutListings).performClick();
        // Only the intent's target class name is compared, so the Listings_Welcome activity itself
        // is never built here.
        assertEquals(Listings_Welcome.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
