/*
 * Drives the property listing screens against the seeded server: the preview's zone summary, the
 * Listings zone and project lists with their back button and menu, and the referral form reached
 * from a zone's book button. Lists are laid out with item() before rows are read. Launches are
 * checked with started or with the shadow's next started intent.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The listings preview, zones and projects, referring a client. */
public class ListingsTest extends AppHarness {

    @Test
    public void previewShowsZonesAndLeadsToListings() {
        Listings_Welcome preview = Robolectric.buildActivity(Listings_Welcome.class).setup().get();
        RecyclerView zones = preview.findViewById(R.id.recyclerview_listings);
        assertTrue(await(() -> zones.getAdapter() != null && zones.getAdapter().getItemCount() == 2));
        // Zone rows give project and unit counts: Kilimani has 2 projects with 9 units, Nyali 2
        // with 3.
        assertEquals("Kilimani\n2 project(s) with 9 units\n", texts(item(zones, 0)));
        assertEquals("Nyali\n2 project(s) with 3 units\n", texts(item(zones, 1)));

        item(zones, 1).performClick();
        // Tapping a zone in the preview goes through StartupActivity, which must finish itself and
        // hand over to Listings.
        StartupActivity st = started(preview, StartupActivity.class);
        assertTrue(st.isFinishing());
        started(st, Listings.class);
    }

    @Test
    public void zoneShowsProjectsWithAvailableUnitsMenuAndProjectInfo() {
        Listings l = listings();
        RecyclerView zones = l.findViewById(R.id.recyclerview_listings), projects = l.findViewById(R.id.recyclerview_new);
        TextView title = l.findViewById(R.id.textTitleListings);
        // Choosing a zone swaps the zone list for its projects and retitles the screen.
        item(zones, 0).performClick();
        assertEquals("Projects", title.getText().toString());
        String riverside = texts(item(projects, 0));
        // The pattern accepts any positive available count rather than a fixed one.
        assertTrue(riverside, riverside.matches("Riverside Court\nConstruction\nNairobi, Nairobi\n[1-9]\\d* available units\n"));

        item(projects, 0).performClick();
        Intent info = shadowOf(l).getNextStartedActivity();
        assertEquals(Listing_Info.class.getName(), info.getComponent().getClassName());
        // Listing_Info gets the project's id and name as extras.
        assertEquals("101", info.getStringExtra("listingID"));
        assertEquals("Riverside Court", info.getStringExtra("listing_name"));

        l.findViewById(R.id.backToZones).performClick();
        // Back restores the zone list and hides the project list.
        assertEquals("Zones", title.getText().toString());
        assertEquals(View.VISIBLE, zones.getVisibility());
        assertEquals(View.GONE, projects.getVisibility());
        item(zones, 1).performClick(); // Nyali: Ocean View has every unit sold
        // Every project row the adapter holds is laid out and checked, not only those on screen.
        for (int i = 0; i < projects.getAdapter().getItemCount(); i++) assertFalse(texts(item(projects, i)).contains("Ocean View"));

        l.findViewById(R.id.imgOptions).performClick();
        // Idling the main looper commits the menu dialog so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((Menu_Dialog) l.getSupportFragmentManager().findFragmentByTag("tag")).getView().findViewById(R.id.listMenu);
        menu.performItemClick(null, 1, 1);
        assertEquals("About", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void referralToAZonesProjectIsSent() {
        ReferProject refer = refer();
        Spinner projects = refer.findViewById(R.id.spinnerReferProject);
        // The chosen zone's project, Riverside Court, is the first entry offered.
        assertEquals("Riverside Court", projects.getAdapter().getItem(0));
        fill(refer, "Tom Otieno", "0700111222", "tom@example.com");
        refer.findViewById(R.id.btnSendReferral).performClick();
        assertTrue(await(() -> "Referral sent".equals(ShadowToast.getTextOfLatestToast())));
        // A sent referral closes the form.
        assertTrue(refer.isFinishing());
    }

    @Test
    public void referralRefusesAnEmptyFieldOrABadEmail() {
        ReferProject refer = refer();
        fill(refer, "Tom Otieno", "", "tom@example.com");
        refer.findViewById(R.id.btnSendReferral).performClick();
        // An empty field is refused with a toast before any request, so the progress dialog never
        // shows.
        assertEquals("Fill in all the fields", ShadowToast.getTextOfLatestToast());
        assertFalse(refer.progressDialog.isShowing());

        fill(refer, "Tom Otieno", "0700111222", "tom@example");
        refer.findViewById(R.id.btnSendReferral).performClick();
        // An address with no dot after the @ is refused as an error on the email field, again
        // without a request.
        assertEquals("Invalid e-mail", ((EditText) refer.findViewById(R.id.editReferEmail)).getError().toString());
        assertFalse(refer.progressDialog.isShowing());
    }

    /** Listings, opened as StartupActivity opens it, with its zones loaded. */
    private static Listings listings() {
        Listings l = Robolectric.buildActivity(Listings.class).setup().get();
        RecyclerView zones = l.findViewById(R.id.recyclerview_listings);
        // Waits for both zones so callers can tap them at once.
        assertTrue(await(() -> zones.getAdapter() != null && zones.getAdapter().getItemCount() == 2));
        return l;
    }

    /** ReferProject from Kilimani's book button. */
    private static ReferProject refer() {
        Listings l = listings();
        // Kilimani is zone 0; its book button opens ReferProject.
        item(l.findViewById(R.id.recyclerview_listings), 0).performClick();
        l.findViewById(R.id.btnBook).performClick();
        return started(l, ReferProject.class);
    }

    private static void fill(ReferProject refer, String name, String phone, String email) {
        ((EditText) refer.findViewById(R.id.editReferName)).setText(name);
        ((EditText) refer.findViewById(R.id.editReferPhone)).setText(phone);
        ((EditText) refer.findViewById(R.id.editReferEmail)).setText(email);
    }
}
