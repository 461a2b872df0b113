/*
 * Checks a client's unit profile end to end against the server the harness starts. Each test opens
 * Client_Profile on one tab, waits for the Volley reply, and compares the visible text, collected
 * one TextView per line, with the seeded data. After a list row is clicked, started checks which
 * detail screen was launched and what it shows.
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

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A unit's profile and its pages (payments, pay plan, inbox, documents); a new message read. */
@Config(qualifiers = "h1000dp")
public class ClientProfileTest extends AppHarness {

    /**
     * Opens UnitsSelector as sign-in does, with the client's email and password as extras, and
     * waits for both of the client's units to appear. The list's context is the selector, which
     * callers pass to started to see what it launched.
     */
    static RecyclerView signedInUnits() {
        Intent in = new Intent().putExtra("email", "jane@example.com").putExtra("password", "secret123");
        UnitsSelector selector = Robolectric.buildActivity(UnitsSelector.class, in).setup().get();
        RecyclerView units = selector.findViewById(R.id.recyclerviewunits);
        assertTrue(await(() -> units.getChildCount() == 2));
        return units;
    }

    static String shown(Client_Profile profile, int id) {
        return texts(profile.findViewById(id));
    }

    @Test
    public void aUnitOpensItsProfileWithItsFourTabs() {
        RecyclerView units = signedInUnits();
        units.getChildAt(0).performClick();
        Client_Profile profile = started((UnitsSelector) units.getContext(), Client_Profile.class);
        // The title is the project and unit name separated by three spaces.
        assertEquals("Riverside Court   Unit: A1\n", shown(profile, R.id.txtProfileTitle));
        assertEquals("payments\npay plan\ninbox\ndocuments\n", shown(profile, R.id.tab_layout_profile));
        assertTrue(await(() -> shown(profile, R.id.recyclerview_mini_payments).startsWith("Unit A1\n")));
    }

    @Test
    public void paymentsShowRunningTotalsTheStatementAndAPaymentsDetails() {
        Client_Profile profile = profile("1001", "A1", 0);
        // Each row is number, date, amount and running total: 900,000, then 900,000 + 300,000 =
        // 1,200,000, then 1,500,000.
        assertTrue(await(() -> shown(profile, R.id.recyclerviewpayment).startsWith(
                "1.\n2024-01-15\n900,000\n900,000\n2.\n2024-02-14\n300,000\n1,200,000\n3.\n2024-03-15\n300,000\n1,500,000\n")));
        assertEquals("Amount Due(KES): SH3,045,000\nUnit A1\n1 x 4500000\nSH4,500,000\nLegal fees\n1 x 45000\nSH45,000\n"
                + "SH4,545,000\nSH1,500,000\n", shown(profile, R.id.lin_top));
        assertEquals("Bal :3,045,000 | Paid: 1,500,000\n", shown(profile, R.id.txtProfileBalance));

        ((RecyclerView) profile.findViewById(R.id.recyclerviewpayment)).getChildAt(0).performClick();
        Activity_PayMent_Details details = started(profile, Activity_PayMent_Details.class);
        assertTrue(await(() -> texts(details.findViewById(android.R.id.content)).equals(
                "Riverside Court\nAmount: SH900,000\nDate: 2024-01-15 10:20:00\nMode: BANK\nRef: EQ24011501\n")));
    }

    @Test
    public void payPlanListsThePlansAndAPlansPayDates() {
        Client_Profile profile = profile("1001", "A1", 1);
        RecyclerView plans = profile.findViewById(R.id.recyclerviewpayplan);
        // Two plans: 900,000 over 1 month and 3,600,000 over 12 months.
        assertTrue(await(() -> texts(plans).equals("1.\n2024-01-15\n900,000\n1 months\n2.\n2024-02-15\n3,600,000\n12 months\n")));

        plans.getChildAt(1).performClick();
        Activity_PayPlan_Details payDates = started(profile, Activity_PayPlan_Details.class);
        RecyclerView dates = payDates.findViewById(R.id.recyclerviewpayplandetails);
        assertTrue(await(() -> dates.getAdapter() != null));
        // The 12-month plan splits into 12 dates of 3,600,000 / 12 = 300,000; the first two are
        // paid, giving 600,000 paid and 3,000,000 left.
        assertEquals(12, dates.getAdapter().getItemCount());
        assertTrue(texts(dates).startsWith("1.\n2024-02-15\n300,000\nPAID\n2.\n2024-03-15\n300,000\nPAID\n3.\n2024-04-15\n300,000\nUNPAID\n"));
        assertEquals("Paid : 600,000\n", texts(payDates.findViewById(R.id.textPayplanDetailsTotalPaid)));
        assertEquals("Bal : 3,000,000\n", texts(payDates.findViewById(R.id.textPayplanDetailsTotalUnPaid)));
    }

    @Test
    public void inboxShowsMessagesOpensOneAndSendsOne() {
        Client_Profile profile = profile("1001", "A1", 2);
        RecyclerView received = profile.findViewById(R.id.recyclerviewpaydate);
        assertTrue(await(() -> texts(received).startsWith("1.\nWelcome to Riverside Court\n\n2.\nPayment reminder\n")));
        received.getChildAt(0).performClick();
        Activity_PayDate_Details message = started(profile, Activity_PayDate_Details.class);
        // The message screen is headed with project and unit, then shows subject, time and body.
        assertTrue(await(() -> texts(message.findViewById(android.R.id.content)).equals(
                "Riverside Court - A1\nWelcome to Riverside Court\n2024-01-16 08:00:00\nThank you for buying unit A1.\n")));

        // Switches to the sent list and lets a second of main-looper time pass before the compose
        // button is pressed.
        profile.findViewById(R.id.textpaydateSent).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        profile.findViewById(R.id.fab4).performClick();
        // One looper idle pass commits the dialog fragment so it can be found by its tag.
        await(() -> true);
        View compose = ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag(Message_Dialog.TAG)).getView();
        ((EditText) compose.findViewById(R.id.editMessageSubject)).setText("Parking");
        ((EditText) compose.findViewById(R.id.editMessageBody)).setText("Is there a parking bay for A1?");
        compose.findViewById(R.id.btnSendMessage).performClick();
        RecyclerView sent = profile.findViewById(R.id.recyclerviewpaydateSent);
        // The sent list holds the earlier message and the one just sent.
        assertTrue(await(() -> texts(sent).contains("Title deed\n") && texts(sent).contains("Parking\n")));
    }

    @Test
    public void documentsListTheUnitsDocuments() {
        Client_Profile profile = profile("1001", "A1", 3);
        ListView documents = profile.findViewById(R.id.listDocuments);
        assertTrue(await(() -> texts(documents).equals("1. Sale agreement\n2024-01-10\n2. Allotment letter\n2024-01-20\n")));
    }

    /** "Check for messages" on the unit with an unread message only; opening it marks it read. */
    @Test
    public void anUnreadMessageFlagsItsUnitUntilItIsOpened() {
        RecyclerView units = signedInUnits();
        // Only the first row (A1) ends with the prompt; the second row has none.
        assertTrue(texts(units.getChildAt(0)).contains("A1\n") && texts(units.getChildAt(0)).endsWith("Check for messages\n"));
        assertFalse(texts(units.getChildAt(1)).contains("Check for messages"));

        Client_Profile profile = profile("1001", "A1", 2);
        RecyclerView received = profile.findViewById(R.id.recyclerviewpaydate);
        // The unread message is marked new in the inbox.
        assertTrue(await(() -> texts(received).contains("2.\nPayment reminder\nnew\n")));

        received.getChildAt(1).performClick();
        started(profile, Activity_PayDate_Details.class);
        // After the message is opened, the inbox updates while the profile stays open, and no row
        // is marked new any more.
        assertTrue(await(() -> texts(received).contains("2.\nPayment reminder\n") && !texts(received).contains("new")));
    }
}
