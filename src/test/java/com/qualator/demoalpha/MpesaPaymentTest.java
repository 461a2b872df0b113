/*
 * Follows an M-Pesa payment from the payments tab's button through Lipa_Na_Mpesa and
 * MpesaBackgroundService to MpesaSuccess, telling the server mid-way that the payment went
 * through. The shadow below shortens the service's waits so its polling finishes within await's
 * ten seconds.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.qualator.stub.CompanyServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Paying by M-Pesa, from the payments page's button to the success screen. */
@Config(qualifiers = "h1000dp", shadows = MpesaPaymentTest.ShortSleep.class)
public class MpesaPaymentTest extends AppHarness {

    /** MpesaBackgroundService's 10 s waits between polls, as 250 ms of real time (Robolectric's own takes none). */
    @Implements(SystemClock.class)
    public static class ShortSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            // Sleeps for real so the polling thread gives way to the test: 10,000 ms becomes
            // 10,000 / 40 = 250 ms, and an interrupt just ends the sleep.
            try { Thread.sleep(ms / 40); } catch (InterruptedException ignored) { }
        }
    }

    @Test
    public void theServiceWaitsForTheConfirmationThenReloadsThePaymentsAndShowsSuccess() {
        Client_Profile profile = profile("1004", "A4", 0);
        assertTrue(await(() -> texts(profile.findViewById(R.id.recyclerviewpayment)).startsWith("1.\n2024-02-20\n380,000\n380,000\n")));
        profile.findViewById(R.id.fab1).performClick();
        await(() -> true);
        // The payment options dialog is looked up by its tag after one idle pass commits it.
        DialogFragment options = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("payment_options");
        options.getView().findViewById(R.id.txtPayMpesa).performClick();
        Lipa_Na_Mpesa mpesa = started(profile, Lipa_Na_Mpesa.class);
        assertEquals("Riverside Court   Unit: A4", ((TextView) mpesa.findViewById(R.id.txtMpesaUnit)).getText().toString());
        ((EditText) mpesa.findViewById(R.id.editMpesaPhone)).setText("0712345678");
        ((EditText) mpesa.findViewById(R.id.editMpesaAmount)).setText("12345");
        mpesa.findViewById(R.id.btnMpesaPay).performClick();
        TextView status = mpesa.findViewById(R.id.txtMpesaStatus);
        assertTrue(await(() -> status.getText().toString().equals("Waiting Confirmation")));

        // Robolectric records the started service without running it, so the test builds it from
        // that intent and starts it by hand.
        Intent service = shadowOf(mpesa).getNextStartedService();
        Robolectric.buildService(MpesaBackgroundService.class, service).create().startCommand(0, 1);
        // The toast shows that the service polled while the payment was still pending.
        assertTrue(await(() -> "Waiting Confirmation".equals(ShadowToast.getTextOfLatestToast())));
        // Marks the request paid on the server, using the code the service was given.
        assertTrue(CompanyServer.markPaid(service.getStringExtra("requestCode")));
        // The reloaded list adds the 12,345 payment with running total 380,000 + 12,345 = 392,345.
        assertTrue(await(() -> texts(profile.findViewById(R.id.recyclerviewpayment)).contains("\n12,345\n392,345\n")));
        started(mpesa, MpesaSuccess.class);
    }
}
