/*
 * Points the app's company URL at servers that fail, opens UnitsSelector with sign-in extras and
 * returns the toast it raises. The URL is a static setting, read once per instance and restored
 * after each test, so later tests use the real server again.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import utils.CentralizedCompanyUrls;

/** A request that fails tells the user why in a toast: the server down, or answering with an error. */
public class RequestErrorsTest extends AppHarness {

    private final String companyUrl = CentralizedCompanyUrls.getResponseData();

    @After
    public void restoreCompanyUrl() {
        CentralizedCompanyUrls.setResponseData(companyUrl);
    }

    static String toastOfSignIn(String companyUrl) {
        CentralizedCompanyUrls.setResponseData(companyUrl);
        // The count is taken first, so the wait ends only on a new toast, not one left by an
        // earlier call.
        int shown = ShadowToast.shownToastCount();
        Intent in = new Intent().putExtra("email", "jane@example.com").putExtra("password", "secret123");
        Robolectric.buildActivity(UnitsSelector.class, in).setup();
        assertTrue(await(() -> ShadowToast.shownToastCount() > shown));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverDownOrAnsweringAnErrorToastsIt() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port; closing the socket frees it again, so a connection to
        // it is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        assertEquals("No Network!", toastOfSignIn("http://127.0.0.1:" + closedPort + "/"));
        // A path unknown to the running server makes it answer with an error instead of being
        // unreachable.
        assertEquals("Server Side Error!", toastOfSignIn(companyUrl + "gone/"));
    }
}
