/*
 * Signs in through MainActivity and follows the launched UnitsSelector, checking its two unit
 * rows, three media pages and menu. It then checks that destroying the screen stops the Timer
 * thread the screen started.
 */
package com.qualator.demoalpha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The client signs in (login.php) and sees the units, the media banner and the menu; the banner's auto swipe
 *  (a Timer thread) ends with the screen. */
@Config(qualifiers = "h1000dp")
public class ClientSignInTest extends AppHarness {

    @Test
    public void signInShowsTheClientsUnitsMediaAndMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.edtEmail)).setText(" jane@example.com ");
        ((EditText) main.findViewById(R.id.edtPassword)).setText("secret123");
        // The email is entered with spaces around it, so sign-in must accept it padded.
        main.findViewById(R.id.btnSignIn).performClick();
        // Timer threads are counted before UnitsSelector exists, so the later checks see exactly
        // the one it adds.
        long before = timers();
        ActivityController<UnitsSelector> screen = Robolectric.buildActivity(UnitsSelector.class, shadowOf(main).getNextStartedActivity()).setup();
        UnitsSelector selector = screen.get();
        RecyclerView units = selector.findViewById(R.id.recyclerviewunits);
        assertTrue(await(() -> units.getChildCount() == 2));
        // whether A1 shows "Check for messages" is ClientProfileTest's (the unread message rule)
        assertEquals("RIVERSIDE COURT\nA1\nJane Wanjiku\n0712345678\njane@example.com\n12345-00100\n",
                texts(units.getChildAt(0)).replace("Check for messages\n", ""));
        assertTrue(texts(units.getChildAt(1)).startsWith("RIVERSIDE COURT\nA4\nJane Wanjiku\n"));
        ViewPager media = selector.findViewById(R.id.pager);
        assertEquals(3, media.getAdapter().getCount());

        selector.findViewById(R.id.imgOptions).performClick();
        await(() -> true);
        DialogFragment menu = (DialogFragment) selector.getSupportFragmentManager().findFragmentByTag("tag");
        ListView actions = menu.getView().findViewById(R.id.listMenu);
        // The first menu entry shows a Help toast.
        actions.performItemClick(null, 0, 0);
        assertEquals("Help", ShadowToast.getTextOfLatestToast());

        assertEquals(before + 1, timers());
        // Running the lifecycle down to destroy must end the banner's Timer thread, which the
        // await below polls for.
        screen.pause().stop().destroy();
        assertTrue(await(() -> timers() == before));
    }

    /**
     * Counts live threads whose names begin with java.util.Timer's default "Timer-" prefix.
     */
    static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }
}
