/*
 * Opens Listing_Info for a seeded project, waits for its units grid, and checks the price labels,
 * the floor dropdown, the grid, the plan dialogs the two cards open, and booking picked units
 * through StartBooking. The picked unit ids live in the Fragment_Sales.getInstance() object and
 * are read straight from it. Booking changes the server's data for later tests too, so unit checks
 * find available units by state "1" rather than by fixed position, except for A3 at index 2, which
 * only this class books.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A project's units, its price plans, booking the picked units. Books Riverside Court A3 (1003) only;
 *  A1 (sold) and A4 (booked) are the seed's stable unavailable units. */
public class ProjectUnitsTest extends AppHarness {

    @Test
    public void projectShowsPricesFloorsUnitsAndPickedUnits() {
        // info returns only once the grid holds at least one unit, so the grid reads below see the
        // first load.
        Listing_Info li = info("101", "Riverside Court");
        assertEquals("KES 4,500,000", text(li, R.id.txtCash));
        assertEquals("KES 4,750,000", text(li, R.id.txtInstallment));
        AutoCompleteTextView floors = li.findViewById(R.id.spinnerlll);
        assertEquals("Block A", floors.getAdapter().getItem(0));
        assertEquals("Block B", floors.getAdapter().getItem(1));
        RecyclerView grid = li.findViewById(R.id.recyclerView_Sales);
        // Grid positions follow the seed order: index 0 is A1 and index 3 is A4, the two units
        // kept unavailable.
        assertEquals("A1\n2 Bedroom\n", texts(item(grid, 0)));
        assertEquals("A4\n1 Bedroom\n", texts(item(grid, 3)));
        // The label is compared with the grid's own count of state "1" units, not a fixed number,
        // since booking A3 lowers it.
        assertEquals(available(grid) + " AVAILABLE UNITS", text(li, R.id.text_available_sales));
        ImageView plan = li.findViewById(R.id.image_project_plan); // Picasso hands its images on after a delay (let time pass),
        assertTrue(await(() -> {                                   // to targets it holds weakly (let GCs pass too)
            System.gc();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return plan.getDrawable() instanceof BitmapDrawable;
        }));
        WebView help = li.findViewById(R.id.help_webview); // its url comes in a reply of its own
        assertTrue(await(() -> String.valueOf(shadowOf(help).getLastLoadedUrl()).endsWith("listing/101.html")));

        // The first available unit is chosen by state, so this holds whether or not A3 was already
        // booked.
        int a = firstAvailable(grid);
        item(grid, a).performClick();
        // A pick shows the unit's name in brackets, shows the book button and switches the label
        // to "Selected units".
        assertEquals("[" + unit(grid, a).getUnitName() + "]", text(li, R.id.text_floorname));
        assertEquals(View.VISIBLE, li.findViewById(R.id.fabBookUnits).getVisibility());
        assertEquals("Selected units", text(li, R.id.txtShowSelected));
    }

    @Test
    public void pickingAFloorLoadsThatFloorsUnits() {
        Listing_Info li = info("101", "Riverside Court");
        AutoCompleteTextView floors = li.findViewById(R.id.spinnerlll);
        floors.showDropDown(); // the floor list's dropdown, as a tap opens it: tap its second row
        // mPopup is the AutoCompleteTextView's internal ListPopupWindow, read by reflection
        // because its list is not otherwise reachable.
        ListView rows = ((ListPopupWindow) ReflectionHelpers.getField(floors, "mPopup")).getListView();
        // Clicking row 1 with a view the adapter itself built runs the dropdown's item-click path,
        // so the activity loads block B.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        RecyclerView grid = li.findViewById(R.id.recyclerView_Sales);
        // The grid still holds block A's units until the reply lands, so the wait is for its first
        // item to become B1, not just for a non-empty list.
        assertTrue(await(() -> grid.getAdapter().getItemCount() > 0 && unit(grid, 0).getUnitName().equals("B1")));
        assertEquals("B3", unit(grid, 2).getUnitName());
        // Block B's seed has three units, exactly one of them in state "1".
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("1 AVAILABLE UNITS", text(li, R.id.text_available_sales));
    }

    @Test
    public void cashAndInstallmentCardsShowTheProjectsPlans() {
        Listing_Info li = info("101", "Riverside Court");
        // The plan rows add up to the card prices: 450,000 + 4,050,000 = 4,500,000 for cash.
        assertEquals("Riverside Court : cash plan\nDeposit : 450,000\nBalance within 90 days : 4,050,000\n", plan(li, R.id.cardCash));
        assertEquals("Riverside Court : installment plan\nDeposit : 1,000,000\n10 monthly installments : 3,500,000\n"
                + "Installment premium : 250,000\n", plan(li, R.id.cardInstallment));
    }

    @Test
    public void pickedUnitsAreBookedOnTheServer() {
        Listing_Info li = info("101", "Riverside Court");
        RecyclerView grid = li.findViewById(R.id.recyclerView_Sales);
        // Guards the seed order before clicking, since a wrong index would book another test's
        // unit.
        assertEquals("A3", unit(grid, 2).getUnitName());
        item(grid, 2).performClick();
        li.findViewById(R.id.fabBookUnits).performClick();
        StartBooking booking = started(li, StartBooking.class);
        assertEquals("Riverside Court", ((TextView) booking.findViewById(R.id.txtBookingProject)).getText().toString());
        assertEquals("1 unit(s) to book", ((TextView) booking.findViewById(R.id.txtBookingUnitsNo)).getText().toString());
        assertEquals("A3", ((ListView) booking.findViewById(R.id.listBookingUnits)).getAdapter().getItem(0));
        booking.findViewById(R.id.btnConfirmBooking).performClick();
        // Confirming sends the booking; the screen finishes once the server has answered.
        assertTrue(await(booking::isFinishing));
        assertEquals("1 unit(s) booked", ShadowToast.getTextOfLatestToast());

        // A fresh Listing_Info reads the units from the server again, so A3's state is no longer
        // "1" here or in later runs on this seed.
        RecyclerView reloaded = info("101", "Riverside Court").findViewById(R.id.recyclerView_Sales);
        assertEquals("2", unit(reloaded, 2).getHs_state());
    }

    @Test
    public void onlyAvailableUnitsArePickedAndUnpickingHidesTheBookButton() {
        Listing_Info li = info("101", "Riverside Court");
        RecyclerView grid = li.findViewById(R.id.recyclerView_Sales);
        // Clicks on units not in state "1" add nothing to the picked ids and leave the book button
        // hidden.
        item(grid, 0).performClick(); // A1: sold
        item(grid, 3).performClick(); // A4: booked
        assertEquals(View.GONE, li.findViewById(R.id.fabBookUnits).getVisibility());
        assertTrue(Fragment_Sales.getInstance().getIds().isEmpty());

        int a = firstAvailable(grid);
        item(grid, a).performClick();
        // A second click on the same unit removes it again, emptying the list.
        item(grid, a).performClick();
        assertTrue(Fragment_Sales.getInstance().getIds().isEmpty());
        assertEquals(View.GONE, li.findViewById(R.id.fabBookUnits).getVisibility());
        assertEquals("Select units", text(li, R.id.txtShowSelected));
    }

    @Test
    public void aModeWithoutAPlanShowsTheServersMessage() {
        Listing_Info li = info("201", "Coral Bay");
        // With no installment plan the dialog's title carries the server's message and it has no
        // rows.
        assertEquals("No installment plan for this project\n", plan(li, R.id.cardInstallment));
    }

    /** Listing_Info opened with the extras Listings passes, its units loaded. */
    private static Listing_Info info(String listingId, String name) {
        // The same extras the listing screen passes; agent "0" and access level "0".
        Intent i = new Intent().putExtra("listing_name", name).putExtra("listing_type", "stage")
                .putExtra("listingID", listingId).putExtra("agentID", "0").putExtra("accessLevel", "0");
        Listing_Info li = Robolectric.buildActivity(Listing_Info.class, i).setup().get();
        RecyclerView grid = li.findViewById(R.id.recyclerView_Sales);
        // The adapter may still be null before the units reply arrives, so both checks are needed.
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        return li;
    }

    /** The plan dialog a card opens: its title and rows, one a line. */
    private static String plan(Listing_Info li, int card) {
        li.findViewById(card).performClick();
        // Idling runs the fragment transaction, so findFragmentByTag can find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) li.getSupportFragmentManager().findFragmentByTag("payplan_dialog");
        TextView title = dialog.getView().findViewById(R.id.txtPayPlanTitle);
        ListView rows = dialog.getView().findViewById(R.id.listPayPlan);
        // The title starts with "Loading" until the plan's reply lands; rows are read only after
        // that.
        assertTrue(await(() -> !title.getText().toString().startsWith("Loading")));
        // Builds the title, then each row, each followed by a newline, e.g. "Deposit : 450,000\n".
        StringBuilder s = new StringBuilder(title.getText()).append('\n');
        for (int i = 0; i < rows.getAdapter().getCount(); i++) s.append(rows.getAdapter().getItem(i)).append('\n');
        // Dismissing and idling removes this dialog, so a later plan call on the same activity
        // finds the new one under the same tag.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return s.toString();
    }

    private static String text(Listing_Info li, int id) {
        return ((TextView) li.findViewById(id)).getText().toString();
    }

    private static SalesItem unit(RecyclerView grid, int i) {
        // Reads the model item from the adapter rather than the item views.
        return ((SalesAdapter) grid.getAdapter()).getSalesItemAt(i);
    }

    private static int available(RecyclerView grid) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) if (unit(grid, i).getHs_state().equals("1")) n++;
        return n;
    }

    private static int firstAvailable(RecyclerView grid) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) if (unit(grid, i).getHs_state().equals("1")) return i;
        // Fails outright when no unit is in state "1", for example once the seed's available units
        // are all booked, instead of returning an index item() cannot use.
        throw new AssertionError("no available unit left in the grid");
    }
}
