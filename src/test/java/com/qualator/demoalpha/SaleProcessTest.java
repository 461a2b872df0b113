/*
 * Drives SaleProcessActivity, with its client tab and payment-plan tab, against the seeded server.
 * The tests cover booking a unit from the listing, saving a buyer with or without an ID file,
 * adding plan rows with dates, verifying and sending them, and reopening a sent plan in edit mode.
 * Helpers build the activity from the extras the listing passes and seed the "client_info"
 * preferences so the plan tab acts as if a buyer were saved. Where a test edits a plan, it first
 * sends one for that unit in the same method, then reopens it with edit set.
 */
package com.qualator.demoalpha;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Booking one unit, registering the buyer and the payment plan, the new-client form's validation and the plan's
 *  total check. Units only these tests use: Palm Gardens V2 2002 (booking, plan) and V1 2001 (total check); Riverside
 *  Court B1 1005 (an edited plan) and B3 1007 (buyer, form), a pending sale, so that saving its buyer changes no unit count
 *  other tests see. */
public class SaleProcessTest extends AppHarness {

    /**
     * The text the plan screen shows when the plan's amounts do not add up to the unit value;
     * refused searches the screen for it.
     */
    static final String NOT_EQUAL = "The amount assigned is not equal to the total unit value";

    /** SaleProcessActivity with the extras Fragment_Sales.openBookable passes (agent 7); edit: its earlier plan edited. */
    static SaleProcessActivity sale(String projectId, String project, String unitId, String unit, String value, boolean edit) {
        // unit_value is passed as plain digits, e.g. "12600000", which the screens show as
        // "12,600,000".
        Intent i = new Intent().putExtra("user_id", "7").putExtra("project_id", projectId).putExtra("project_name", project)
                .putExtra("unit_name", unit).putExtra("unit_value", value).putExtra("unit_id", unitId);
        // The edit extra is left out entirely for a new plan.
        if (edit) i.putExtra("edit_payplan", "1");
        return Robolectric.buildActivity(SaleProcessActivity.class, i).setup().get();
    }

    /** The payment-plan tab of a Palm Gardens unit whose buyer is saved (the client info a saved buyer leaves). */
    static View plan(String unitId, String unit, String value, boolean edit) {
        return plan("102", "Palm Gardens", unitId, unit, value, edit);
    }

    static View plan(String projectId, String project, String unitId, String unit, String value, boolean edit) {
        // commit writes the preference before returning, so it is in place before the activity
        // built next reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("client_info", Context.MODE_PRIVATE).edit()
                .putString("info", "{\"client_name\":\"Tom Otieno\"}").commit();
        SaleProcessActivity s = sale(projectId, project, unitId, unit, value, edit);
        s.tabLayout.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        View v = s.fragment_payment_plan.getView();
        // In edit mode the earlier plan arrives in a reply; view id 4 is the first added row's
        // percentage field.
        if (edit) assertTrue(await(() -> v.findViewById(4) != null)); // the earlier plan's 2nd row is back
        return v;
    }

    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    static void type(View root, int id, String s) { ((TextView) root.findViewById(id)).setText(s); }

    /** Taps a date field and picks day d of month m, 2030, in the app's date picker. */
    static void pickDate(View field, int m, int d) {
        field.performClick();
        shadowOf(getMainLooper()).idle();
        // The latest dialog is the picker this field's click just opened.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so m - 1; pickDate(field, 1, 5) sets 5 January 2030,
        // shown as "05-01-2030".
        picker.updateDate(2030, m - 1, d);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Verify (Send shows with the first pay dates back; "Checking..." goes with the rows' ones), then Send. */
    static void verifyThenSend(View v) {
        v.findViewById(R.id.btn_verifypayplan).performClick();
        // Send must be visible and the latest dialog, the checking one, closed; otherwise the Send
        // click could land before the verify reply.
        assertTrue(await(() -> v.findViewById(R.id.btn_sendpayplan).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing()));
        v.findViewById(R.id.btn_sendpayplan).performClick();
    }

    /** Lets a second of answers arrive. */
    static void settle() { long end = System.currentTimeMillis() + 1000; await(() -> System.currentTimeMillis() > end); }

    /** Whether the "not equal" snackbar shows on v's screen (the clock runs on while an earlier one leaves). Then lets
     *  it time out: a later snackbar queued behind it is held only weakly and a GC may drop it. */
    static boolean refused(View v) {
        // Up to 30 steps of 100 ms, three seconds of looper time in all.
        for (int i = 0; i < 30 && !texts(v.getRootView()).contains(NOT_EQUAL); i++) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        boolean shown = texts(v.getRootView()).contains(NOT_EQUAL);
        // Four seconds lets the snackbar time out before the next one is asked for.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shown;
    }

    @Test
    public void bookUnitFromTheUnitDialogOpensTheFormAndPlanForThatUnit() throws Exception {
        Intent i = new Intent().putExtra("listing_name", "Palm Gardens").putExtra("listingID", "102").putExtra("agentID", "7");
        Listing_Info li = Robolectric.buildActivity(Listing_Info.class, i).setup().get();
        RecyclerView grid = li.findViewById(R.id.recyclerView_Sales);
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0));
        // Measuring and laying out the grid creates its child views; unlaid, it has no children to
        // click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // setDurationScale is not public API, hence the reflective call; a scale of 0 makes
        // animations end at once.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f); // the dialog's endless shake
        for (int c = 0; c < grid.getChildCount(); c++)
            if (text(grid.getChildAt(c), R.id.txtSalesUnitName).equals("V2")) grid.getChildAt(c).findViewById(R.id.txtSalesUnitName).performClick();
        AlertDialog unit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(unit.getWindow().getDecorView()).contains("Price : 12,600,000"));
        unit.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // BOOK UNIT
        shadowOf(getMainLooper()).idle();

        Intent book = shadowOf(li).getNextStartedActivity();
        assertEquals(SaleProcessActivity.class.getName(), book.getComponent().getClassName());
        // The started intent carries agent, project and unit ids, e.g. "7 102 2002".
        assertEquals("7 102 2002", book.getStringExtra("user_id") + " " + book.getStringExtra("project_id") + " " + book.getStringExtra("unit_id"));
        ActivityController<SaleProcessActivity> screen = Robolectric.buildActivity(SaleProcessActivity.class, book).setup();
        SaleProcessActivity s = screen.get();
        assertEquals("Client|Payment Plan", s.tabLayout.getTabAt(0).getText() + "|" + s.tabLayout.getTabAt(1).getText());
        assertEquals("Palm Gardens   Unit: V2", text(s.fragment_new_client.getView(), R.id.titleText));
        s.tabLayout.getTabAt(1).select();
        shadowOf(getMainLooper()).idle();
        assertTrue(s.fragment_payment_plan.isVisible() && s.fragment_new_client.isHidden());
        assertTrue(texts(s.fragment_payment_plan.getView()).contains("Palm Gardens   Unit: V2\nValue : 12,600,000\n"));

        // Recreating the activity restores its fragments; exactly two shows none were added again.
        SaleProcessActivity turned = screen.recreate().get(); // the restored form and plan, on the plan's tab; no second pair
        assertEquals(2, turned.getSupportFragmentManager().getFragments().size());
        assertEquals(1, turned.tabLayout.getSelectedTabPosition());
        turned.tabLayout.getTabAt(0).select();
        shadowOf(getMainLooper()).idle();
        assertTrue(turned.fragment_new_client.isVisible() && turned.fragment_payment_plan.isHidden());
    }

    @Test
    public void buyerWithIdFileIsSavedThenThePlanTabOpens() throws Exception {
        SaleProcessActivity s = sale("101", "Riverside Court", "1007", "B3", "5200000", false);
        View f = s.fragment_new_client.getView();
        AutoCompleteTextView leads = f.findViewById(R.id.spinner_leadnames);
        // The lead list loads in a reply; item 0 is the "Select lead" prompt.
        assertTrue(await(() -> leads.getAdapter() != null));
        assertEquals("Select lead|Mary Achieng", leads.getAdapter().getItem(0) + "|" + leads.getAdapter().getItem(2));
        // Passing false keeps the dropdown from filtering and opening.
        leads.setText(leads.getAdapter().getItem(2).toString(), false);
        ((AutoCompleteTextView) f.findViewById(R.id.spinner_salutes)).setText("Mr", false);
        type(f, R.id.edt_Name_PersonalDetails, "Tom Otieno");
        type(f, R.id.edt_Email_PersonalDetails, "tom@example.com");
        type(f, R.id.edt_Phone_PersonalDetails, "0733000222");
        type(f, R.id.edt_ID_PersonalDetails, "30111222");
        f.findViewById(R.id.btnUploadID).performClick(); // the file chooser answers with a PDF of the ID card
        File card = File.createTempFile("idcard", ".pdf");
        Files.write(card.toPath(), "%PDF-1.4 ID card".getBytes());
        // The chooser's intent is answered with a file URI, after which the ID label becomes
        // visible.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));
        assertEquals(View.VISIBLE, f.findViewById(R.id.textID_personal_details).getVisibility());

        f.findViewById(R.id.btnNext_PersonalDetails).performClick();
        assertTrue(await(() -> s.tabLayout.getSelectedTabPosition() == 1));
        // The form shows the server's JSON answer in this debug view, so saved fields can be read
        // back.
        JSONObject saved = new JSONObject(text(f, R.id.textdebugNewclient)); // the server's answer, as the form shows it
        // One entry in "files" is the uploaded PDF.
        assertEquals("Client saved|Tom Otieno|B3|Mr|2|1", saved.getString("message") + "|" + saved.getString("client_name") + "|"
                + saved.getString("unit_name") + "|" + saved.getString("client_type") + "|" + saved.getString("lead") + "|" + saved.getJSONArray("files").length());
        assertTrue(s.fragment_payment_plan.isVisible());
        // "set" shows on the plan tab once the buyer is saved.
        assertEquals("set", text(s.fragment_payment_plan.getView(), R.id.txtdebug_payplan_clientset));
    }

    @Test
    public void planRowsDatesVerifySendAndEditTheEarlierPlan() {
        View v = plan("2002", "V2", "12600000", false);
        pickDate(v.findViewById(R.id.editdate_initial), 1, 5);
        type(v, R.id.editamount_initial, "3150000");
        type(v, R.id.editmonths_initial, "1");
        v.findViewById(R.id.btn_create_new_row).performClick(); // a row: date 1, amount 2, months 3, % 4
        pickDate(v.findViewById(1), 2, 5);
        type(v, 2, "9450000");
        type(v, 3, "3");
        // Fields show dates as dd-MM-yyyy and amounts with commas.
        assertEquals("05-01-2030 3,150,000 05-02-2030 9,450,000", text(v, R.id.editdate_initial) + " "
                + text(v, R.id.editamount_initial) + " " + text(v, 1) + " " + text(v, 2));
        v.findViewById(R.id.btn_verifypayplan).performClick();
        LinearLayout dates = v.findViewById(R.id.lin_verifiedPlan);
        // Four dates: one month for the initial part and three for the row; 9,450,000 over 3
        // months is 3,150,000 each, and 3,150,000 + 9,450,000 = 12,600,000.
        assertTrue(await(() -> dates.getChildCount() == 4));
        for (String d : new String[]{"2030-01-05", "2030-02-05", "2030-03-05", "2030-04-05"})
            assertTrue(texts(dates), texts(dates).contains(d + "\n3,150,000\n"));
        v.findViewById(R.id.btn_sendpayplan).performClick();
        assertTrue(await(() -> "PaymentPlan Added".equals(ShadowToast.getTextOfLatestToast())));
        // A sent plan leads back to Listing_Info for the same project and agent.
        Intent back = shadowOf((Activity) v.getContext()).getNextStartedActivity();
        assertEquals(Listing_Info.class.getName() + " 102 Palm Gardens 7", back.getComponent().getClassName() + " "
                + back.getStringExtra("listingID") + " " + back.getStringExtra("listing_name") + " " + back.getStringExtra("agentID"));

        // 3,150,000 / 12,600,000 = 25% and 9,450,000 / 12,600,000 = 75%; dates come back as
        // yyyy-MM-dd.
        View e = plan("2002", "V2", "12600000", true); // the plan sent comes back, as % of the value; 25/75 -> 50/50
        assertEquals("2030-01-05 25 2030-02-05 75", text(e, R.id.editdate_initial) + " "
                + text(e, R.id.editpercentage_initial) + " " + text(e, 1) + " " + text(e, 4));
        type(e, R.id.editpercentage_initial, "50");
        type(e, 4, "50");
        verifyThenSend(e);
        // Navigation back is the sign the edited plan was sent.
        assertTrue(await(() -> shadowOf((Activity) e.getContext()).getNextStartedActivity() != null));
        View after = plan("2002", "V2", "12600000", true);
        // 50% of 12,600,000 is 6,300,000 for each part.
        assertEquals("6,300,000 50 6,300,000 50", text(after, R.id.editamount_initial) + " "
                + text(after, R.id.editpercentage_initial) + " " + text(after, 2) + " " + text(after, 4));
    }

    @Test
    public void planIsSentOnlyWhenItsAmountsAddUpToTheUnitValue() {
        View v = plan("2001", "V1", "12000000", false);
        pickDate(v.findViewById(R.id.editdate_initial), 3, 1);
        // 25% of 12,000,000 gives the initial part 3,000,000.
        type(v, R.id.editpercentage_initial, "25");
        v.findViewById(R.id.btn_create_new_row).performClick();
        pickDate(v.findViewById(1), 4, 1);
        type(v, 2, "8000000"); // 3,000,000 + 8,000,000 < 12,000,000
        verifyThenSend(v);
        assertTrue(refused(v));
        // No navigation after the wait shows nothing was sent.
        settle();
        assertNull(shadowOf((Activity) v.getContext()).getNextStartedActivity());
        type(v, 4, "75"); // a row's % stands for its amount: 3,000,000 + 9,000,000
        // Send is clicked again without a new verify, since the Send button is still showing.
        v.findViewById(R.id.btn_sendpayplan).performClick();
        assertTrue(await(() -> "PaymentPlan Added".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(Listing_Info.class.getName(), shadowOf((Activity) v.getContext()).getNextStartedActivity().getComponent().getClassName());

        // 25% + 70% = 95%, i.e. 11,400,000 of 12,000,000.
        View e = plan("2001", "V1", "12000000", true); // the earlier plan edited: 25 + 70 refused, nothing deleted or sent
        type(e, 4, "70");
        verifyThenSend(e);
        assertTrue(refused(e));
        settle();
        assertNull(shadowOf((Activity) e.getContext()).getNextStartedActivity());
    }

    /** A camera opened for the ID and cancelled adds no file; a reply that comes once the form is closed reaches nothing. */
    @Test
    public void aCancelledCameraAddsNoIdFileAndAReplyAfterLeavingIsDropped() throws Exception {
        // The permission and a resolvable capture activity let the camera button start
        // ACTION_IMAGE_CAPTURE under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = "Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = camera.activityInfo.packageName = "com.example.camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        SaleProcessActivity s = sale("101", "Riverside Court", "1007", "B3", "5200000", false);
        View f = buyer(s, "Joy Atieno");
        f.findViewById(R.id.btnTakePicture).performClick();
        Intent shot = shadowOf(s).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // A cancelled result carries no data, so "files" is empty in the saved answer.
        shadowOf(s).receiveResult(shot, Activity.RESULT_CANCELED, null);
        f.findViewById(R.id.btnNext_PersonalDetails).performClick();
        assertTrue(await(() -> s.tabLayout.getSelectedTabPosition() == 1));
        assertEquals("Joy Atieno|0", new JSONObject(text(f, R.id.textdebugNewclient)).getString("client_name") + "|"
                + new JSONObject(text(f, R.id.textdebugNewclient)).getJSONArray("files").length());

        // A second form: Next sends the save, then the form is removed at once, so its reply comes
        // with no fragment to update.
        SaleProcessActivity left = sale("101", "Riverside Court", "1007", "B3", "5200000", false);
        buyer(left, "Joy Atieno").findViewById(R.id.btnNext_PersonalDetails).performClick();
        left.getSupportFragmentManager().beginTransaction().remove(left.fragment_new_client).commitNow(); // no looper turn between
        // Nothing is asserted after the wait; the test passes if that late reply is handled
        // without an exception.
        settle();
    }

    /** The new-client form of s, filled for a buyer of lead Mary Achieng. */
    static View buyer(SaleProcessActivity s, String name) {
        View f = s.fragment_new_client.getView();
        AutoCompleteTextView leads = f.findViewById(R.id.spinner_leadnames);
        assertTrue(await(() -> leads.getAdapter() != null));
        // The lead is typed as a name from the list rather than picked from the dropdown.
        leads.setText("Mary Achieng", false);
        type(f, R.id.edt_Name_PersonalDetails, name);
        type(f, R.id.edt_Email_PersonalDetails, "joy@example.com");
        type(f, R.id.edt_Phone_PersonalDetails, "0733000444");
        type(f, R.id.edt_ID_PersonalDetails, "30333444");
        return f;
    }

    /** An earlier plan whose shares are no whole percentages, edited with a new row: its amounts stand and the row is sent. */
    @Test
    public void anEditedPlanKeepsItsAmountsAndSendsItsNewRow() {
        // 1,000,000 + 4,200,000 = 5,200,000, the unit value.
        View v = plan("101", "Riverside Court", "1005", "B1", "5200000", false);
        pickDate(v.findViewById(R.id.editdate_initial), 5, 1);
        type(v, R.id.editamount_initial, "1000000");
        v.findViewById(R.id.btn_create_new_row).performClick();
        pickDate(v.findViewById(1), 6, 1);
        type(v, 2, "4200000");
        verifyThenSend(v);
        assertTrue(await(() -> shadowOf((Activity) v.getContext()).getNextStartedActivity() != null));

        View e = plan("101", "Riverside Court", "1005", "B1", "5200000", true); // 19.2...% and 80.7...%: the % fields stay empty
        assertEquals("1,000,000||4,200,000|", text(e, R.id.editamount_initial) + "|" + text(e, R.id.editpercentage_initial) + "|"
                + text(e, 2) + "|" + text(e, 4));
        // 1,000,000 + 3,200,000 + the new row's 1,000,000 = 5,200,000 again.
        type(e, 2, "3200000");
        e.findViewById(R.id.btn_create_new_row).performClick(); // the new row follows: date 5, amount 6
        pickDate(e.findViewById(5), 7, 1);
        type(e, 6, "1000000");
        verifyThenSend(e);
        assertTrue(await(() -> shadowOf((Activity) e.getContext()).getNextStartedActivity() != null));
        View after = plan("101", "Riverside Court", "1005", "B1", "5200000", true);
        // The added row is stored and comes back with its date and amount after the two earlier
        // parts.
        assertEquals("1,000,000 3,200,000 2030-07-01 1,000,000", text(after, R.id.editamount_initial) + " " + text(after, 2) + " "
                + text(after, 5) + " " + text(after, 6));
    }

    @Test
    public void newClientFormRefusesAnEmptyFieldABadEmailAndAnUnlistedLeadAndSendsNothing() {
        SaleProcessActivity s = sale("101", "Riverside Court", "1007", "B3", "5200000", false);
        View f = s.fragment_new_client.getView();
        AutoCompleteTextView leads = f.findViewById(R.id.spinner_leadnames);
        assertTrue(await(() -> leads.getAdapter() != null));
        // A listed lead with the phone left empty.
        leads.setText("Peter Kamau", false);
        type(f, R.id.edt_Name_PersonalDetails, "Ann Njeri");
        type(f, R.id.edt_Email_PersonalDetails, "ann@example.com");
        type(f, R.id.edt_ID_PersonalDetails, "30222333");
        f.findViewById(R.id.btnNext_PersonalDetails).performClick(); // phone left empty
        assertEquals("Enter all required fields!", ShadowToast.getTextOfLatestToast());
        // The empty field gets the error; the email check does not report while the email is
        // valid.
        assertEquals("Can't Be Empty", ((TextView) f.findViewById(R.id.edt_Phone_PersonalDetails)).getError().toString());
        assertFalse(ShadowToast.showedToast("Enter Right Email"));

        type(f, R.id.edt_Phone_PersonalDetails, "0733000333");
        // An email without "@" is refused with its own toast.
        type(f, R.id.edt_Email_PersonalDetails, "ann.example.com");
        f.findViewById(R.id.btnNext_PersonalDetails).performClick();
        assertTrue(ShadowToast.showedToast("Enter Right Email"));

        type(f, R.id.edt_Email_PersonalDetails, "ann@example.com");
        leads.setText("Ann's cousin", false); // no lead of the list
        f.findViewById(R.id.btnNext_PersonalDetails).performClick();
        // An unlisted lead gets this error text, in a different case from the phone field's.
        assertEquals("Can't be empty", String.valueOf(leads.getError()));
        assertNull(ShadowDialog.getLatestDialog()); // no "Submitting.." request
        settle();
        // The tab stays on 0 and the debug view is empty, so no server answer was shown.
        assertEquals("0|", s.tabLayout.getSelectedTabPosition() + "|" + text(f, R.id.textdebugNewclient));
    }
}
