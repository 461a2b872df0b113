package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    /**
     * Started once per test class, before any screen sends a request.
     */
    @BeforeClass
    public static void startServer() {
        CompanyServer.start();
    }

    /** Lets Volley's threads answer and the main looper deliver, until done holds (10 s at most). */
    static boolean await(BooleanSupplier done) {
        // A wall-clock limit, because Volley's threads answer outside the paused main looper;
        // idle() runs only what is already posted.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            // An interrupt ends the wait as not done.
            try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
        }
        return false;
    }

    /** The text of every shown TextView under v, one a line. */
    static String texts(View v) {
        // A view that is not VISIBLE adds nothing, nor do its children. A TextView with empty text
        // still adds its newline.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            // Depth-first in child order, so the text order follows the layout.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** Client_Profile for a unit of the seed client (Riverside Court), opened with the extras UnitsSelector passes,
     *  showing its page (tab) "page". */
    static Client_Profile profile(String unitId, String unitName, int page) {
        Intent i = new Intent().putExtra("unit_id_from_selector", unitId).putExtra("client_id_from_selector", "501")
                .putExtra("unitName", unitName).putExtra("project_name", "Riverside Court").putExtra("project_id", "101")
                .putExtra("email", "jane@example.com").putExtra("password", "secret123");
        Client_Profile p = Robolectric.buildActivity(Client_Profile.class, i).setup().get();
        // Without smooth scrolling the page switches at once. Its fragment is then awaited under
        // the tag "f" plus the position.
        p.viewPager.setCurrentItem(page, false);
        await(() -> p.getSupportFragmentManager().findFragmentByTag("f" + page) != null);
        return p;
    }

    /** The item view at adapter position i of a RecyclerView, after laying the list out (Robolectric lays out nothing). */
    static View item(androidx.recyclerview.widget.RecyclerView list, int i) {
        // 1080 by 8000 px leaves room for every item. An item that is not laid out has no view
        // holder, and the call below would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The screen that from started last, checked to be a type, built with the Intent it was given. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing start fails as a type-name mismatch against null rather than a
        // NullPointerException.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        // Built from the captured Intent, so the next screen gets the extras the previous one
        // passed.
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
