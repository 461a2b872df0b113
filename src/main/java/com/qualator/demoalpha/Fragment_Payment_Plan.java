/*
 * Builds and submits a payment plan for one unit: an initial payment row plus any number of
 * four-field rows (date, amount, months, percentage) added at runtime, checked against the unit
 * value passed in the fragment arguments. Runtime rows get sequential view ids from 1, four per
 * row, so the verify, check and send methods walk ids 1 to a counter, tell fields apart by hint
 * text and act on reaching a row's last field (4, 8, 12 ...). Verify posts to
 * delete_verify_paydates, then posts each row to verify_paydates and renders the returned pay
 * dates and plan as read-only rows. Send sums the rows against the unit value, then posts each row
 * to add_payment_plan; in edit mode the stored plan is loaded into the rows on start and
 * delete_payplan is called before resending. All network calls go through one Volley queue created
 * in onViewCreated.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

/**
 * Implements OnDateSetListener so the picker dialogs, which get this fragment as their target, can
 * write the chosen date back; the arguments must carry unit_value, unit_id, project_id, user_id,
 * project_name and unit_name, with listing_type and accessLevel passed on when leaving, and
 * edit_payplan switches to edit mode.
 */
public class Fragment_Payment_Plan extends Fragment implements android.app.DatePickerDialog.OnDateSetListener{
    /**
     * Fragment arguments, read from onViewCreated on; every request builds its parameters from
     * these keys, and the mere presence of edit_payplan selects edit mode throughout.
     */
    Bundle extras;
    TextView titleText, txtTitlepaymentplan, txtdebug_payplan_clientset;
    Button btn_create_new_row;
    EditText editMonths, editDate, editAmount, editPercentage, editmonths_initial, editdate_initial, editamount_initial, editpercentage_initial;
    /**
     * lin_verifiedPlan holds the verified pay dates and lin_verifiedPlan_pm the verified plan
     * rows, switched by the two tab buttons; root_payment_sales receives the editable rows.
     */
    LinearLayout root_payment_sales, lin_verifiedPlan, lin_verifiedPlan_pm, linTop_verifiedPlan, rootlayoutpaymentplan, linTitle_verifiedPlan, linTitle_verifiedPlan_pm;
    ExtendedFloatingActionButton  btn_verifypayplan, btn_sendpayplan;
    MaterialButton btn_showpayplan, btn_showpaydates;
    /**
     * Id counters for runtime EditTexts: each starts at 0 and is incremented before use, so the
     * first field created gets id 1. idEditTexts numbers rows of a new plan, idEditTextsPrevious
     * rows loaded for editing, and the two verify counters number the read-only rows built from
     * verification responses.
     */
    int idEditTexts = 0, idEditTextsPrevious = 0, verifyidEditTexts = 0, verifyPlanidEditTexts = 0;
    /**
     * nextrow is the id of the last field of the row to send next; the verify and send walks reset
     * it to 4 before starting and move it four ids on after each row.
     */
    int nextrow = 2, dateid = 0;
    View view;
    /**
     * Written by every date field's click listener just before its picker opens, and parsed back
     * in onDateSet.
     */
    TextView textdebug;
    /**
     * Stays null if no context was attached in onViewCreated; the request methods call queue.add
     * without checking.
     */
    RequestQueue queue;
    String client_set = "";
    boolean set_dynamically = false;
    SharedPreferences myPreferences;

    /**
     * Keeps the inflated root in the view field, which the row builders and error toasts use
     * later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.layout_payment_plan, container, false);
        return view;
    }
    /**
     * Wires the screen: title and unit value from the arguments, number watchers on the initial
     * row, the tab buttons, the verify and send actions, the initial date picker, and in edit mode
     * the load of the stored plan.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // AppCompatDelegate's default night mode is process-wide, so this forces light mode for
        // the whole app, not only this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        extras = getArguments();
        titleText = getView().findViewById(R.id.titleText);
        // getArguments() must be non-null here, as extras is dereferenced without a check here and
        // in every request.
        titleText.setText(extras.getString("project_name") + "   Unit: "+ extras.getString("unit_name"));
        //Get Client Name
        myPreferences = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
        btn_create_new_row = view.findViewById(R.id.btn_create_new_row);
        textdebug = view.findViewById(R.id.textdebug);
        txtTitlepaymentplan = view.findViewById(R.id.txtTitlepaymentplan);

        editdate_initial = view.findViewById(R.id.editdate_initial);
        editamount_initial = view.findViewById(R.id.editamount_initial);
        editmonths_initial = view.findViewById(R.id.editmonths_initial);
        editpercentage_initial = view.findViewById(R.id.editpercentage_initial);
        // Months and amount from these fields are later read through trimCommaOfString, while the
        // percentage text is parsed directly with Double.parseDouble.
        editmonths_initial.addTextChangedListener(new NumberTextWatcherForThousand(editmonths_initial));
        editamount_initial.addTextChangedListener(new NumberTextWatcherForThousand(editamount_initial));
        editpercentage_initial.addTextChangedListener(new NumberTextWatcherForThousand(editpercentage_initial));

        //get unitvalue and format it
        int unitvalue = Integer.parseInt(extras.getString("unit_value"));
        // unit_value must be a whole number within int range for the parseInt above; the default
        // locale's grouping is then applied, e.g. 1500000 shows as "1,500,000" under an English
        // locale.
        Locale locale = Locale.getDefault();
        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);
        String text_unitvalue = numberFormat.format(unitvalue);
        txtTitlepaymentplan.setText("Value : " + text_unitvalue);


        btn_sendpayplan = view.findViewById(R.id.btn_sendpayplan);
        btn_verifypayplan = view.findViewById(R.id.btn_verifypayplan);
        lin_verifiedPlan = view.findViewById(R.id.lin_verifiedPlan);
        linTop_verifiedPlan = view.findViewById(R.id.linTop_verifiedPlan);
        lin_verifiedPlan_pm = view.findViewById(R.id.lin_verifiedPlan_pm);
        linTitle_verifiedPlan = view.findViewById(R.id.linTitle_verifiedPlan);
        linTitle_verifiedPlan_pm = view.findViewById(R.id.linTitle_verifiedPlan_pm);
        btn_showpayplan = view.findViewById(R.id.btn_showpayplan);
        btn_showpaydates = view.findViewById(R.id.btn_showpaydates);
        rootlayoutpaymentplan = view.findViewById(R.id.rootlayoutpaymentplan);
        txtdebug_payplan_clientset = view.findViewById(R.id.txtdebug_payplan_clientset);

        // Created only when a context is attached; the request methods below rely on it being set.
        if(getContext() != null){
            queue = Volley.newRequestQueue(getContext());
        }

        btn_create_new_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createLayoutDynamically();
            }
        });

        // The row requests go out only from the clearing request's success callback, so a failed
        // clear leaves the old verified rows on screen and sends nothing.
        btn_verifypayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_verify_dates();

            }
        });


        btn_sendpayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without edit_payplan the rows counted by idEditTexts are checked and added; with
                // it the rows counted by idEditTextsPrevious are checked and the resend happens
                // from deletepayplan's success callback.
                if(!extras.containsKey("edit_payplan")){
                    // verified() toasts the total it computed, so the user sees the actual sum
                    // alongside this snackbar.
                    if(verified()){
                        sendPayPlanDynamically();
                    }
                    else{
                        Snackbar.make(rootlayoutpaymentplan, "The amount assigned is not equal to the total unit value", Snackbar.LENGTH_LONG).show();
                    }
                }else{
                    if(verifiedPrevious()){
                        //delete previous payplan, then send the new one
                        deletepayplan();
                    }
                    else{
                        Snackbar.make(rootlayoutpaymentplan, "The amount assigned is not equal to the total unit value", Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        });


        // Shows the verified plan rows and their title, hides the pay-date list, and moves the
        // colorPrimary highlight to this button while the other turns white.
        btn_showpayplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linTitle_verifiedPlan_pm.setVisibility(View.VISIBLE);
                linTitle_verifiedPlan.setVisibility(View.GONE);
                lin_verifiedPlan_pm.setVisibility(View.VISIBLE);
                lin_verifiedPlan.setVisibility(View.GONE);
                btn_showpayplan.setTextColor(getResources().getColor(R.color.colorPrimary));
                btn_showpaydates.setTextColor(Color.parseColor("#ffffff"));
                btn_showpayplan.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                btn_showpaydates.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
        });
        // Mirror of the handler above: pay dates shown, plan rows hidden, highlight moved to this
        // button.
        btn_showpaydates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linTitle_verifiedPlan_pm.setVisibility(View.GONE);
                linTitle_verifiedPlan.setVisibility(View.VISIBLE);
                lin_verifiedPlan.setVisibility(View.VISIBLE);
                lin_verifiedPlan_pm.setVisibility(View.GONE);
                btn_showpayplan.setTextColor(Color.parseColor("#ffffff"));
                btn_showpaydates.setTextColor(getResources().getColor(R.color.colorPrimary));
                btn_showpaydates.setStrokeColor(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                btn_showpayplan.setStrokeColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            }
        });

        //previous payplan
        if(extras.containsKey("edit_payplan")){
            //mark client as set
            isclientselected();

            // Loaded rows are numbered with idEditTextsPrevious, which is why edit mode's check,
            // verify and send walks use that counter.
            getPreviousPlayPlan();
        }

        //date picker for initial
        editdate_initial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores R.id.editdate_initial as text so onDateSet finds this field; the target
                // fragment is this one, which implements OnDateSetListener, and getActivity() must
                // be attached for the show call.
                textdebug.setText(String.valueOf(v.getId()));
                DialogFragment datepicker = new DatePickerDialog();
                datepicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datepicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });

    }

    /**
     * Edit-mode verification: posts the initial row, then each row among ids 1 to
     * idEditTextsPrevious, to verify_paydates. A row's date, months and amount are gathered field
     * by field and sent when the walk reaches its percentage field, so every row must hold its
     * four fields in date, amount, months, percentage id order.
     */
    private void verifyPayPlan(){
        double unitvalue = Double.parseDouble(extras.getString("unit_value"));

        // The typed initial amount counts only when no initial percentage is given; it must be a
        // whole number within int range for parseInt, and an empty amount gives 0.
        double initial = (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty() ?
                Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString())) : 0 );

        // A percentage takes precedence, e.g. unit value 200000 with 15 gives 0.15 * 200000 =
        // 30000.0, sent as the string "30000.0".
        double initial_percentage = (!editpercentage_initial.getText().toString().isEmpty()? (Double.parseDouble(editpercentage_initial.getText().toString()) / 100) * unitvalue  : initial);
        // Reset before the walk so the first row is sent at id 4, whatever an earlier walk left
        // here.
        nextrow = 4;
        // Queued ahead of the rows, but nothing waits for its response; each request's callback
        // runs on its own.
        sendVerifyInitialPayPlan(String.valueOf(initial_percentage));

        String date = "";
        String months = "";
        double amount = 0;
        // Every id from 1 to the counter is expected to resolve to a row EditText with one of the
        // four hints, which must match these strings exactly.
        for(int  i = 1; i <= idEditTextsPrevious; i++){
            EditText s = (EditText) getView().findViewById(i);

            if(s.getHint().equals("On or Before")){
                date = s.getText().toString();
            }

            if(s.getHint().equals("Months")){
                months = NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString());
            }

            if (s.getHint().equals("Amount")){
                // An empty Amount counts as 0, and every row has an Amount field, so each row
                // overwrites the carried amount before it is sent.
                amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString().isEmpty()?"0":s.getText().toString()));
            }

            //a set percentage overrides the amount of the row
            if (s.getHint().equals("%") && !s.getText().toString().isEmpty()){
                // e.g. % "25" on a unit value of 200000 gives 50000.0 whatever Amount was typed in
                // that row.
                amount = (Double.parseDouble(s.getText().toString()) / 100) * unitvalue;
            }

            // Id 4k is the percentage field, the last of row k, so all four values of that row are
            // known by now.
            if(i == nextrow){

                try {
                    sendVerifyPayPlan(String.valueOf(amount),date,months,i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The next send point is four ids on, the end of the following row.
                nextrow = i + 4;
            }
        }
    }
    /**
     * Same walk as verifyPayPlan but over ids 1 to idEditTexts, the rows of a new plan.
     */
    private void verifyPayPlanNew(){
        double unitvalue = Double.parseDouble(extras.getString("unit_value"));

        double initial = (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty() ?
                Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString())) : 0 );

        double initial_percentage = (!editpercentage_initial.getText().toString().isEmpty()? (Double.parseDouble(editpercentage_initial.getText().toString()) / 100) * unitvalue  : initial);
        nextrow = 4;
        sendVerifyInitialPayPlan(String.valueOf(initial_percentage));

        String date = "";
        String months = "";
        double amount = 0;
        // In a new plan idEditTexts counts only rows added with the add-row button, since nothing
        // was loaded.
        for(int  i = 1; i <= idEditTexts; i++){
            EditText s = (EditText) getView().findViewById(i);

            if(s.getHint().equals("On or Before")){
                date = s.getText().toString();
            }

            if(s.getHint().equals("Months")){
                months = NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString());
            }

            if (s.getHint().equals("Amount")){
                amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString().isEmpty()?"0":s.getText().toString()));
            }

            //a set percentage overrides the amount of the row
            if (s.getHint().equals("%") && !s.getText().toString().isEmpty()){
                amount = (Double.parseDouble(s.getText().toString()) / 100) * unitvalue;
            }

            if(i == nextrow){

                try {
                    sendVerifyPayPlan(String.valueOf(amount),date,months,i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nextrow = i + 4;
            }
        }
    }
    /**
     * Posts project_id and unit_id to delete_payplan and only on a successful response posts the
     * new plan; on error the toast is shown and nothing is sent.
     */
    private void deletepayplan() {
        String url = CentralizedCompanyUrls.getResponseData() + "sales/delete_payplan.php";
        StringRequest request =  new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The add requests are queued only after the delete response has arrived, so they
                // go out after it.
                sendPayPlanDynamically();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorToast.show(view.getContext().getApplicationContext(), error); // the screen may be gone by now
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));

                return params;
            }
        };
        // Zero initial timeout, one retry and backoff multiplier 1.0; every request in this class
        // uses this same policy.
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Posts unit_id to delete_verify_paydates and starts the verification walk only from its
     * response, so the lists the verify callbacks fill start empty; a failed request does nothing.
     */
    private void delete_verify_dates(){
        String url = CentralizedCompanyUrls.getResponseData() + "sales/delete_verify_paydates.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //delete all pay dates and pay plans that have been previously verified
                if(!extras.containsKey("edit_payplan")){
                    lin_verifiedPlan.removeAllViews();
                    lin_verifiedPlan_pm.removeAllViews();
                    // New-plan rows are counted by idEditTexts and edit rows by
                    // idEditTextsPrevious, so the walk is picked by mode.
                    verifyPayPlanNew();
                }else{
                    lin_verifiedPlan.removeAllViews();
                    lin_verifiedPlan_pm.removeAllViews();
                    verifyPayPlan();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("unit_id", extras.getString("unit_id"));

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        queue.add(request);
    }

    /**
     * Loads the stored plan for unit_id and spreads it over the form: the first entry fills the
     * empty initial row, each later one becomes an editable row through createPreviousPayplan.
     */
    private void getPreviousPlayPlan(){
        String url = CentralizedCompanyUrls.getResponseData() + "sales/get_payment_plan.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray payplan = jobj.getJSONArray("payplan");
                    for (int i = 0; i< payplan.length(); i++){
                        JSONObject obj = payplan.getJSONObject(i);

                        double unitvalue = Double.parseDouble(extras.getString("unit_value"));
                        // The share is the entry's amount over the unit value in percent, e.g.
                        // 25000 of 100000 gives 25.0, which becomes "25"; 33333 of 100000 gives
                        // 33.333 and leaves the field empty.
                        double percentage =( Double.parseDouble(obj.getString("a_topay")) / unitvalue) * 100;
                        //a share that is no whole percentage is left to the amount
                        String share = percentage % 1 == 0 ? String.valueOf((int) percentage) : "";

                        // The initial date is empty only until the first entry is placed, so later
                        // entries go to runtime rows.
                        if(editdate_initial.getText().toString().isEmpty()){
                            // Only the first ten characters of pay_date are shown, and these are
                            // what the send walk posts back unless the user picks a new date.
                            editdate_initial.setText(obj.getString("pay_date").substring(0,10));
                            editamount_initial.setText(obj.getString("a_topay"));
                            editmonths_initial.setText(obj.getString("total_months"));
                            editpercentage_initial.setText(share);
                        }else{
                            createPreviousPayplan(obj.getString("pay_date").substring(0,10),obj.getString("a_topay"),obj.getString("total_months"),share);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("unit_id", extras.getString("unit_id"));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        queue.add(request);
    }
    /**
     * Appends one read-only line to the pay-dates list: month text, an arrow, then the amount, the
     * two text fields weighted 1 each against a weight sum of 2.
     */
    private void createVerifyPayDates(String date, String amount){
        if(getContext() != null){
            set_dynamically = true;
        }
        root_payment_sales = (LinearLayout) view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams parammonth = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        parammonth.weight = 1;
        parammonth.rightMargin = 20;
        parammonth.leftMargin = 20;
        parammonth.bottomMargin = 10;

        LinearLayout.LayoutParams paramdate = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramdate.rightMargin = 20;
        parammonth.leftMargin = 20;
        parammonth.bottomMargin = 10;
        paramdate.weight = 1;

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(2);
        ll.setLayoutParams(parammonth);

        //amount edittext
        verifyidEditTexts++;
        editAmount = new EditText(getContext());
        // Disabled so the result cannot be typed over; the black text colour is set directly on
        // each field.
        editAmount.setEnabled(false);
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));
        editAmount.setHint("Amount");
        editAmount.setText(amount);
        editAmount.setId(verifyidEditTexts);
        editAmount.setTextSize(12);
        editAmount.setTextColor(Color.parseColor("#000000"));
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16,16,16,16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramdate);


        verifyidEditTexts++;
        editMonths = new EditText(getContext());
        editMonths.setEnabled(false);
        editMonths.setHint("Months");
        // The pay month from the response goes into the field hinted Months.
        editMonths.setText(date);
        editMonths.setId(verifyidEditTexts);
        editMonths.setTextSize(12);
        editMonths.setTextColor(Color.parseColor("#000000"));
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16,16,16,16);
        editMonths.setLayoutParams(parammonth);
        ImageView back_arrow = new ImageView(getContext());
        back_arrow.setImageResource(R.drawable.ic_baseline_arrow_right_18);

        ll.addView(editMonths);
        ll.addView(back_arrow);
        ll.addView(editAmount);


        // Nothing clears this list here; delete_verify_dates empties it before a verification, so
        // pay dates from the initial and every row response of one run pile up in arrival order.
        lin_verifiedPlan.addView(ll);

        //set visibility to top
        linTop_verifiedPlan.setVisibility(View.VISIBLE);
    }
    /**
     * Builds one editable row prefilled from a stored plan entry, numbering its date, amount,
     * months and percentage fields with the next four idEditTextsPrevious values, the order the
     * edit-mode walks expect.
     */
    private void createPreviousPayplan(String date,String amount, String months, String percentage){
        if(getContext() != null){
            set_dynamically = true;
        }
        root_payment_sales = (LinearLayout) view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        param.weight = 1;
        param.rightMargin = 20;


        LinearLayout.LayoutParams paramdate = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramdate.rightMargin = 20;
        paramdate.weight = 1;

        LinearLayout.LayoutParams paramamount = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramamount.rightMargin = 20;
        paramamount.weight = 1;

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        // Four children with weight 1 each share the row width equally.
        ll.setWeightSum(4);
        ll.setLayoutParams(param);

        //date
        idEditTextsPrevious++;
        if (getContext() != null) {
            editDate = new EditText(getContext());
        }
        editDate.setHint("On or Before");
        editDate.setText(date);
        editDate.setId(idEditTextsPrevious);
        // Not focusable, so tapping opens the picker instead of the keyboard and the text changes
        // only through onDateSet.
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked field's own id tells onDateSet which row's date to replace.
                textdebug.setText(String.valueOf(v.getId()));
                DialogFragment datepicker = new DatePickerDialog();
                datepicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datepicker.show(getActivity().getSupportFragmentManager(), "date picker");

            }
        });
        editDate.setTextSize(12);
        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16,16,16,16);
        editDate.setLayoutParams(paramdate);

        //amount edittext
        idEditTextsPrevious++;
        editAmount = new EditText(getContext());
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));
        editAmount.setHint("Amount");
        editAmount.setText(amount);
        editAmount.setId(idEditTextsPrevious);
        editAmount.setTextSize(12);
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16,16,16,16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramamount);

        //month
        idEditTextsPrevious++;
        editMonths = new EditText(getContext());
        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));
        editMonths.setHint("Months");
        editMonths.setText(months);
        editMonths.setId(idEditTextsPrevious);
        editMonths.setTextSize(12);
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16,16,16,16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(param);

        //percentage
        idEditTextsPrevious++;
        editPercentage = new EditText(getContext());
        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));
        editPercentage.setHint("%");
        // Empty when the stored share was not a whole percentage, so the walks then use the Amount
        // instead.
        editPercentage.setText(percentage);
        editPercentage.setId(idEditTextsPrevious);
        editPercentage.setTextSize(12);
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16,16,16,16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(param);

        ll.addView(editDate);
        ll.addView(editAmount);
        ll.addView(editMonths);
        ll.addView(editPercentage);

        //line
        View v = new View(getContext());
        // A 2-pixel grey divider, added above each row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
        );
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.parseColor("#B3B3B3"));

        root_payment_sales.addView(v);
        root_payment_sales.addView(ll);
    }
    /**
     * Same four-column row as createPreviousPayplan but disabled and added to the verified-plan
     * list; it numbers its fields with verifyPlanidEditTexts, leaving the counters the walks use
     * untouched.
     */
    private void createVerifyPreviousPayplan(String date,String amount, String months, String percentage){
        if(getContext() != null){
            set_dynamically = true;
        }
        root_payment_sales = (LinearLayout) view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        param.weight = 1;
        param.rightMargin = 20;
        param.bottomMargin = 10;

        LinearLayout.LayoutParams paramdate = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramdate.rightMargin = 20;
        param.bottomMargin = 10;
        paramdate.weight = 1;

        LinearLayout.LayoutParams paramamount = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramamount.rightMargin = 20;
        paramamount.weight = 1;

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(4);
        ll.setLayoutParams(param);

        //date
        verifyPlanidEditTexts++;
        if (getContext() != null) {
            editDate = new EditText(getContext());
        }
        editDate.setHint("On or Before");
        editDate.setEnabled(false);
        editDate.setText(date);
        editDate.setTextColor(Color.parseColor("#000000"));
        editDate.setId(verifyPlanidEditTexts);
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdebug.setText(String.valueOf(v.getId()));
                DialogFragment datepicker = new DatePickerDialog();
                datepicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datepicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);
        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16,16,16,16);
        editDate.setLayoutParams(paramdate);

        //amount edittext
        verifyPlanidEditTexts++;
        editAmount = new EditText(getContext());
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));
        editAmount.setHint("Amount");
        editAmount.setText(amount);
        editAmount.setEnabled(false);
        editAmount.setTextColor(Color.parseColor("#000000"));
        editAmount.setId(verifyPlanidEditTexts);
        editAmount.setTextSize(12);
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16,16,16,16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramamount);

        //month
        verifyPlanidEditTexts++;
        editMonths = new EditText(getContext());
        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));
        editMonths.setHint("Months");
        editMonths.setText(months);
        editMonths.setEnabled(false);
        editMonths.setTextColor(Color.parseColor("#000000"));
        editMonths.setId(verifyPlanidEditTexts);
        editMonths.setTextSize(12);
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16,16,16,16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(param);

        //percentage
        verifyPlanidEditTexts++;
        editPercentage = new EditText(getContext());
        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));
        editPercentage.setHint("%");
        editPercentage.setText(percentage);
        editPercentage.setEnabled(false);
        editPercentage.setId(verifyPlanidEditTexts);
        editPercentage.setTextSize(12);
        editPercentage.setTextColor(Color.parseColor("#000000"));
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16,16,16,16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(param);

        ll.addView(editDate);
        ll.addView(editAmount);
        ll.addView(editMonths);
        ll.addView(editPercentage);

        //line
        View v = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
        );
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.parseColor("#B3B3B3"));

        lin_verifiedPlan_pm.addView(v);
        lin_verifiedPlan_pm.addView(ll);
    }


    /**
     * Adds one empty editable row with the next four ids and a divider above it.
     */
    private void createLayoutDynamically(){

        if(getContext() != null){
            set_dynamically = true;
        }
        //an edited plan's new row follows its loaded rows' ids, which verify and send go through
        if(extras.containsKey("edit_payplan")){
            idEditTexts = idEditTextsPrevious;
        }

        root_payment_sales = (LinearLayout) view.findViewById(R.id.root_payment_sales);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        param.weight = 1;
        param.rightMargin = 20;

        LinearLayout.LayoutParams paramdate = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramdate.rightMargin = 20;
        paramdate.weight = 1;

        LinearLayout.LayoutParams paramamount = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,     //width
                LinearLayout.LayoutParams.WRAP_CONTENT          //height
        );
        paramamount.rightMargin = 20;
        paramamount.weight = 1;

        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(4);
        ll.setLayoutParams(param);

        //date
        idEditTexts++;
        if (getContext() != null) {
            editDate = new EditText(getContext());
        }
        editDate.setHint("On or Before");
        editDate.setId(idEditTexts);
        editDate.setFocusable(false);
        editDate.setFocusableInTouchMode(false);
        editDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textdebug.setText(String.valueOf(v.getId()));

                DialogFragment datepicker = new DatePickerDialog();
                datepicker.setTargetFragment(Fragment_Payment_Plan.this, 0);
                datepicker.show(getActivity().getSupportFragmentManager(), "date picker");
            }
        });
        editDate.setTextSize(12);
        editDate.setBackgroundResource(R.drawable.topless_border);
        editDate.setPadding(16,16,16,16);
        editDate.setLayoutParams(paramdate);

        //amount edittext
        idEditTexts++;
        editAmount = new EditText(getContext());
        editAmount.addTextChangedListener(new NumberTextWatcherForThousand(editAmount));
        editAmount.setHint("Amount");
        editAmount.setId(idEditTexts);
        editAmount.setTextSize(12);
        editAmount.setBackgroundResource(R.drawable.topless_border);
        editAmount.setPadding(16,16,16,16);
        editAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        editAmount.setLayoutParams(paramamount);

        //month
        idEditTexts++;
        editMonths = new EditText(getContext());
        editMonths.addTextChangedListener(new NumberTextWatcherForThousand(editMonths));
        editMonths.setHint("Months");
        editMonths.setId(idEditTexts);
        editMonths.setTextSize(12);
        editMonths.setBackgroundResource(R.drawable.topless_border);
        editMonths.setPadding(16,16,16,16);
        editMonths.setInputType(InputType.TYPE_CLASS_NUMBER);
        editMonths.setLayoutParams(param);

        //percentage
        idEditTexts++;
        editPercentage = new EditText(getContext());
        editPercentage.addTextChangedListener(new NumberTextWatcherForThousand(editPercentage));
        editPercentage.setHint("%");
        editPercentage.setId(idEditTexts);
        editPercentage.setTextSize(12);
        editPercentage.setBackgroundResource(R.drawable.topless_border);
        editPercentage.setPadding(16,16,16,16);
        editPercentage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editPercentage.setLayoutParams(param);

        ll.addView(editDate);
        ll.addView(editAmount);
        ll.addView(editMonths);
        ll.addView(editPercentage);

        //line
        View v = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2
        );
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.parseColor("#B3B3B3"));

        root_payment_sales.addView(v);
        root_payment_sales.addView(ll);
        // Copies the advanced counter back so the edit-mode walks include this row, e.g. with two
        // loaded rows (ids 1 to 8) the new row gets 9 to 12 and both counters end at 12.
        if(extras.containsKey("edit_payplan")){
            idEditTextsPrevious = idEditTexts;
        }
    }
    private void sendEditPayPlanDynamically(){

        nextrow = 3;
        double unitvalue = Double.parseDouble(extras.getString("unit_value"));

        double initial = (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty() ?
                Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString())) : 0 );
        double initial_percentage = (!editpercentage_initial.getText().toString().isEmpty()? (Double.parseDouble(editpercentage_initial.getText().toString()) / 100) * unitvalue  : initial);
        sendInitialPayPlan(String.valueOf(initial_percentage));

        String amount = "";
        String date = "";
        String months = "";
        for(int  i = 1; i <= idEditTexts; i++){
            EditText s = (EditText) getView().findViewById(i);

            if(s.getHint().equals("On or Before")){
                date = s.getText().toString();
            }
            if (s.getHint().equals("Amount")){
                amount = NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString());

            }
            if(s.getHint().equals("Months")){
                months = NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString());
            }

            if(i == nextrow){
                try {
                    sendEditPayPlan(amount,date,months);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                nextrow = i + 3;
            }
        }

    }
    /**
     * Submits the plan: the initial row through sendInitialPayPlan, whose success response leaves
     * the screen, then each row through sendPayPlan, all queued without waiting on one another.
     * Reached only after verified() or verifiedPrevious() passed, and in edit mode from
     * deletepayplan's response.
     */
    private void sendPayPlanDynamically() {
        //get value of unit which will be the limit
        double unitvalue = Double.parseDouble(extras.getString("unit_value"));

        double initial = (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty() ?
                Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString())) : 0 );
        double initial_percentage = (!editpercentage_initial.getText().toString().isEmpty()? (Double.parseDouble(editpercentage_initial.getText().toString()) / 100) * unitvalue  : initial);

        nextrow = 4;
        sendInitialPayPlan(String.valueOf(initial_percentage));

        String date = "";
        String months = "";
        double amount = 0;
        // In edit mode createLayoutDynamically keeps idEditTextsPrevious equal to idEditTexts, so
        // this bound covers loaded and added rows.
        for (int i = 1; i <= (extras.containsKey("edit_payplan") ? idEditTextsPrevious : idEditTexts); i++) {
            EditText s = (EditText) getView().findViewById(i);

                if(s.getHint().equals("On or Before")){
                    date = s.getText().toString();
                }

                if(s.getHint().equals("Months")){
                    months = NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString());
                }

                if (s.getHint().equals("Amount")){
                    amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString().isEmpty()?"0":s.getText().toString()));
                }

                //a set percentage overrides the amount of the row
                if (s.getHint().equals("%") && !s.getText().toString().isEmpty()){

                    amount = (Double.parseDouble(s.getText().toString()) / 100) * unitvalue;

                }

                if (i == nextrow) {
                    //set amount here
                    try {
                        // A JSONException from sendPayPlan skips only this row's request; the walk
                        // goes on to the next row.
                        sendPayPlan(String.valueOf(amount), date, months);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    nextrow = i + 4;
                }
        }
    }
    /**
     * Checks a new plan: adds the initial share and each row's amount or percentage share and
     * accepts when the sum is within 0.01 of unit_value; the total is toasted either way.
     */
    private boolean verified(){
        double unitvalue = Double.parseDouble(extras.getString("unit_value"));
        double initial = (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty() ?
                Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString())) : 0 );
        double initial_percentage = (!editpercentage_initial.getText().toString().isEmpty()? (Double.parseDouble(editpercentage_initial.getText().toString()) / 100) * unitvalue  : initial);
        double amuntadded = initial_percentage;

        String editAmount = "" ;
        String isamount = "";
        int nextrow = 4;
        for(int i = 1; i <= idEditTexts; i++){
            EditText s = (EditText) getView().findViewById(i);

            if (s.getHint().equals("Amount")){
                // Every Amount is added as it is met; a percentage in the same row is dealt with
                // when its field comes up two ids later.
                double amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString().isEmpty()?"0":s.getText().toString()));
                amuntadded += amount;
                isamount = String.valueOf(amount);
                if(!isamount.equals("0.0")){
                    editAmount = "amount";
                }
            }

            if (s.getHint().equals("%")){

                //if the percentage is set too, remove the amount already added for this row
                if(!s.getText().toString().isEmpty() && editAmount.equals("amount")){
                    //get the prev amount and subtract

                    EditText s_prev = (EditText) getView().findViewById(i - 2);
                    // From a % field at id 4k, id 4k-2 is the same row's Amount, so its value is
                    // taken back out and the percentage share used instead.
                    if(s_prev.getHint().equals("Amount")){
                        amuntadded -= Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s_prev.getText().toString().isEmpty()?"0":s_prev.getText().toString()));
                    }

                }

                // An empty % adds 0, so a row with only an Amount counts once; e.g. unit 100000,
                // initial 20% (20000), row Amount 30000 with % 50 gives +30000, -30000, +50000,
                // total 70000, and the check fails.
                amuntadded += (Double.parseDouble(s.getText().toString().isEmpty()?"0":s.getText().toString()) / 100) * unitvalue;

            }
            if(i == nextrow){
                editAmount = "";
            }
            nextrow = i + 4;
        }

        // Absolute tolerance, so shares from percentages must add up to within one hundredth of
        // the unit value.
        if(Math.abs(unitvalue - amuntadded) < 0.01){
            if(getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + amuntadded, Toast.LENGTH_SHORT).show();
            }
            return true;
        }else{
            if(getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + amuntadded, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
    /**
     * Same check as verified() over ids 1 to idEditTextsPrevious, the loaded rows plus any added
     * in edit mode.
     */
    private boolean verifiedPrevious(){
        double unitvalue = Double.parseDouble(extras.getString("unit_value"));
        double initial = (!editamount_initial.getText().toString().isEmpty() && editpercentage_initial.getText().toString().isEmpty() ?
                Integer.parseInt(NumberTextWatcherForThousand.trimCommaOfString(editamount_initial.getText().toString())) : 0 );
        double initial_percentage = (!editpercentage_initial.getText().toString().isEmpty()? (Double.parseDouble(editpercentage_initial.getText().toString()) / 100) * unitvalue  : initial);
        double amuntadded = initial_percentage;

        String editAmount = "" ;
        String isamount = "";
        int nextrow = 4;
        for(int i = 1; i <= idEditTextsPrevious; i++){
            EditText s = (EditText) getView().findViewById(i);

            if (s.getHint().equals("Amount")){
                double amount = Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s.getText().toString().isEmpty()?"0":s.getText().toString()));
                amuntadded += amount;
                isamount = String.valueOf(amount);
                if(!isamount.equals("0.0")){
                    editAmount = "amount";
                }
            }

            if (s.getHint().equals("%")){

                //if the percentage is set too, remove the amount already added for this row
                if(!s.getText().toString().isEmpty() && editAmount.equals("amount")){
                    //get the prev amount and subtract

                    EditText s_prev = (EditText) getView().findViewById(i - 2);
                    if(s_prev.getHint().equals("Amount")){
                        amuntadded -= Double.parseDouble(NumberTextWatcherForThousand.trimCommaOfString(s_prev.getText().toString().isEmpty()?"0":s_prev.getText().toString()));
                    }

                }

                amuntadded += (Double.parseDouble(s.getText().toString().isEmpty()?"0":s.getText().toString()) / 100) * unitvalue;

            }
            if(i == nextrow){
                editAmount = "";
            }
            nextrow = i + 4;
        }

        if(Math.abs(unitvalue - amuntadded) < 0.01){
            if(getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + amuntadded, Toast.LENGTH_SHORT).show();
            }
            return true;
        }else{
            if(getContext() != null) {
                Toast.makeText(getContext(), "Total Added: " + amuntadded, Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }

    /**
     * Posts one row to verify_paydates behind a "Checking..." dialog that both callbacks dismiss.
     * The response's pay dates are appended as read-only lines, while its payplan replaces the
     * whole verified-plan list, so with several rows in flight the list shows the plan from
     * whichever response arrives last.
     */
    private void sendVerifyPayPlan(final String amount, final String paydate, final String months,final int nextrow) throws JSONException {

        ProgressDialog progressdialog_contact = new ProgressDialog(getContext());
        progressdialog_contact.setMessage("Checking...");
        progressdialog_contact.show();
        String url = CentralizedCompanyUrls.getResponseData() + "sales/verify_paydates.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressdialog_contact.dismiss();
                // The send button appears once any verification response arrives, here or in
                // sendVerifyInitialPayPlan.
                btn_sendpayplan.setVisibility(View.VISIBLE);
                lin_verifiedPlan_pm.removeAllViews();
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray paydates = jobj.getJSONArray("paydates");
                    for (int i = 0; i< paydates.length(); i++){
                        JSONObject obj = paydates.getJSONObject(i);

                        createVerifyPayDates(obj.getString("pay_month"),obj.getString("pay_amount"));
                    }
                    //get payment plan
                    JSONArray payplan = jobj.getJSONArray("payplan");
                    for (int i = 0; i< payplan.length(); i++){
                        JSONObject obj = payplan.getJSONObject(i);

                        double unitvalue = Double.parseDouble(extras.getString("unit_value"));
                        // The (int) cast drops the fraction, e.g. 33333 of 100000 gives 33.333 and
                        // shows as "33".
                        double percentage =( Double.parseDouble(obj.getString("a_topay")) / unitvalue) * 100;

                        createVerifyPreviousPayplan(obj.getString("pay_date").substring(0,10),obj.getString("a_topay"),obj.getString("total_months"),String.valueOf((int) percentage));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressdialog_contact.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // Same parameter names as sendPayPlan, so the server verifies exactly what a send
                // would submit for this row.
                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",paydate);
                params.put("months",months);
                params.put("amount",amount);


                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);
    }
    /**
     * Posts one row to add_payment_plan; the response is only parsed, and nothing on screen
     * changes.
     */
    private void sendPayPlan(final String amount, final String paydate, final String months) throws JSONException{

        // The stored client info is parsed before the request is built; if it is not valid JSON,
        // JSONException leaves this method and the caller skips this row.
        String jsondata = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE).getString("info",null);

        //stored client info must be valid JSON
        new JSONObject(jsondata);

        String url = CentralizedCompanyUrls.getResponseData() + "sales/add_payment_plan.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorToast.show(view.getContext().getApplicationContext(), error); // the screen may be gone by now
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",paydate);
                params.put("months",months);
                params.put("amount",amount);


                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);

    }
    private void sendEditPayPlan(final String amount, final String paydate, final String months) throws JSONException{

        String url = CentralizedCompanyUrls.getResponseData() + "sales/update_payplan.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jobj = new JSONObject(response);
                    jobj.getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("months",months);
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",paydate);
                params.put("amount",amount);

                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);

    }
    /**
     * Verifies the initial row with the caller's computed amount and the months and date typed in
     * the initial fields; its response appends pay dates and shows the send button, without
     * touching the plan list.
     */
    private void sendVerifyInitialPayPlan(final String amount){
        String url = CentralizedCompanyUrls.getResponseData() + "sales/verify_paydates.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                btn_sendpayplan.setVisibility(View.VISIBLE);
                try {
                    JSONObject jobj = new JSONObject(response);
                    JSONArray paydates = jobj.getJSONArray("paydates");
                    for (int i = 0; i< paydates.length(); i++){
                        JSONObject obj = paydates.getJSONObject(i);

                        createVerifyPayDates(obj.getString("pay_month"),obj.getString("pay_amount"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("months",NumberTextWatcherForThousand.trimCommaOfString(editmonths_initial.getText().toString()));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",editdate_initial.getText().toString());
                params.put("amount",amount);


                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);
    }
    /**
     * Adds the initial row; its parsed response is what ends the screen, showing a toast and
     * opening Listing_Info with the listing keys from the arguments. An unparseable response only
     * logs the exception and stays here.
     */
    private void sendInitialPayPlan(final String amount){

        String url = CentralizedCompanyUrls.getResponseData() + "sales/add_payment_plan.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    new JSONObject(response);
                    Toast.makeText(getContext(), "PaymentPlan Added", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(), Listing_Info.class);
                    intent.putExtra("listing_name", extras.getString("project_name"));
                    intent.putExtra("listing_type", extras.getString("listing_type"));
                    intent.putExtra("listingID", extras.getString("project_id"));
                    intent.putExtra("agentID", extras.getString("user_id"));
                    intent.putExtra("accessLevel", extras.getString("accessLevel"));
                    // CLEAR_TOP with SINGLE_TOP reuses an existing Listing_Info in the task and
                    // finishes the activities above it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("project_id",extras.getString("project_id"));
                params.put("unit_id",extras.getString("unit_id"));
                params.put("months",NumberTextWatcherForThousand.trimCommaOfString(editmonths_initial.getText().toString()));
                params.put("user_id",extras.getString("user_id"));
                params.put("pay_date",editdate_initial.getText().toString());
                params.put("amount",amount);


                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Builds the picked date in a Calendar; the month arrives zero-based, as Calendar.MONTH
     * expects, so it is set unchanged.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);

        // e.g. day 5 with month index 2 formats as "05-03-" followed by the four-digit year.
        SimpleDateFormat serverFormat = new SimpleDateFormat("dd-MM-yyyy");
        String modifiedDate = serverFormat.format(c.getTime());

        //textdebug holds the id of the date field that opened the picker
        int id_date = Integer.parseInt(textdebug.getText().toString());
        // Looked up on the whole fragment view, so this finds the initial date field by its
        // resource id and runtime date fields by their counter ids.
        EditText myEdittext = (EditText) getView().findViewById(id_date);
        myEdittext.setText(modifiedDate);
    }

    /**
     * Writes "set" into a hidden text view to mark the client as chosen; called in edit mode
     * before the stored plan loads.
     */
    public void isclientselected(){
        txtdebug_payplan_clientset.setText("set");
        txtdebug_payplan_clientset.setVisibility(View.GONE);
    }



}
