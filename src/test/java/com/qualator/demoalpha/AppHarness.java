package com.qualator.demoalpha;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualator.stub.CompanyServer;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Runs the app's screens under Robolectric against the company-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @BeforeClass
    public static void startServer() {
        CompanyServer.start();
    }

    /** Lets Volley's threads answer and the main looper deliver, until done holds (10 s at most). */
    static boolean await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The text of every shown TextView under v, one a line. */
    static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Client_Profile for a unit of the seed client (Riverside Court), opened with the extras UnitsSelector passes,
     *  its tab "page" selected. */
    static Client_Profile profile(String unitId, String unitName, int page) {
        Intent i = new Intent().putExtra("unit_id_from_selector", unitId).putExtra("client_id_from_selector", "501")
                .putExtra("unitName", unitName).putExtra("project_name", "Riverside Court").putExtra("project_id", "101")
                .putExtra("email", "jane@example.com").putExtra("password", "secret123");
        Client_Profile p = Robolectric.buildActivity(Client_Profile.class, i).setup().get();
        p.tabLayout.getTabAt(page).select();
        await(() -> p.getSupportFragmentManager().findFragmentByTag("f" + page) != null);
        return p;
    }
}
