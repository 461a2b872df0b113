/*
 * Shows a unit's payment history and a summary of what is owed, fetched by POST from two server
 * scripts using the credentials and ids in the fragment's arguments. onViewCreated finds the
 * views, creates one Volley queue and sends both requests. setPaymentItems fills the summary texts
 * and a list of charged items. setPayment builds numbered payment rows with a running total and
 * reports that total and the remaining deficit to the host through PaymentRefreshed. The host must
 * be a Client_Profile that also implements PaymentRefreshed, because onAttach and onViewCreated
 * cast it to both, and a static instance lets other code reach the live fragment and lend it a
 * button and a label.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

/**
 * Acts as the row click handler for PayMentAdapter; setPayment registers this fragment on every
 * adapter it creates.
 */
public class Fragment_PayMent extends Fragment implements PayMentAdapter.OnItemClickListener {
    String projectName;
    private RecyclerView mRecyclerView;
    private PayMentAdapter mPayMentAdapter;
    private PayMentListAdapter payMentListAdapter;
    private ArrayList<PayMentItem> mPayMentList;
    View view;
    /**
     * Running sum of paid amounts as plain integers, reset to zero at the start of each setPayment
     * response.
     */
    int paid_incr_total=0;
    /**
     * Both endpoints share the base address returned by CentralizedCompanyUrls.getResponseData();
     * this one serves the payment history, dbUrl2 the summary and item list.
     */
    String dbUrl = CentralizedCompanyUrls.getResponseData() + "alternate/get_payments.php";
    String dbUrl2 = CentralizedCompanyUrls.getResponseData() + "alternate/get_mini_payments.php";
    TextView textAmountDue,textAmountDueTwo, textToPay, textPaid;
    private RecyclerView recyclerview_mini_payments;
    private ArrayList<PayMentListItem> mPaymentItems;
    RequestQueue queue;
    SwipeRefreshLayout swipeRefreshLayout;
    String[] myDataFromActivity;
    Client_Profile activity;
    String unitName, uuj;
    /**
     * Comma-grouped text of paid_incr_total after the latest row, or "" when the last response had
     * no rows.
     */
    private String paid_incremental_final;
    private ArrayList<PayMentItem> ListTwo;
    Bundle extras;
    TextView txtViewAll;
    private ImageView warningImage;
    boolean isAllView = false;
    LinearLayout lin_top;
    ExtendedFloatingActionButton floatingActionButton;
    private TextView allamount,  txtUnitValue;



    private Fragment_PaymentListener listener;
    /**
     * The host activity receives, in this order, the formatted paid total and the formatted
     * deficit each time setPayment parses a response.
     */
    interface PaymentRefreshed {
        void paymentjustRefreshed(String charLetter, String charAmount);
    }
    PaymentRefreshed PR;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
       view = inflater.inflate(R.layout.payments_fragment, container, false);

        return view;
    }


    /**
     * Set in onViewCreated and cleared in onDestroy, so getInstance returns null before the first
     * view exists and after this fragment is destroyed.
     */
    private static Fragment_PayMent instance;

    public static Fragment_PayMent getInstance(){
        return instance;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This call sets the app-wide default night mode, so it also forces light theme on every
        // other screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The arguments must carry email, password, unit_id and project_id for both requests, plus
        // project_name, client_id and unit_name for the payment dialog.
        extras = getArguments();
        instance = this;


        // Must run before setPaymentItems, because it creates mPaymentItems and finds the text
        // views that the summary response writes into.
        miniStatements();

        mRecyclerView = getView().findViewById(R.id.recyclerviewpayment);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mPayMentList = new ArrayList<>();
        ListTwo = new ArrayList<>();
        warningImage = getView().findViewById(R.id.imageWarning);

        swipeRefreshLayout = getView().findViewById(R.id.swipeRefreshLayout);
        allamount = getView().findViewById(R.id.textTotalPayment);
       floatingActionButton = getView().findViewById(R.id.fab1);
      txtViewAll = getView().findViewById(R.id.txtViewAll);
      lin_top = getView().findViewById(R.id.lin_top);




        // Throws ClassCastException if the host is not a Client_Profile; the project and unit
        // names are read from it here.
        activity = (Client_Profile) getActivity();
        myDataFromActivity = activity.getMyData();

        paid_incremental_final = "";
        projectName = activity.sendProjectNameDataToLipa();
        unitName = activity.sendUnitNameDataToLipa();

        // The queue is created before either request is sent and is shared by both; onDestroyView
        // cancels its requests and stops it.
        queue = Volley.newRequestQueue(getContext());
        setPaymentItems();
        setPayment();


        //perform click listener on the new payment button

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The dialog gets a fresh copy of the arguments this fragment was opened with, key
                // by key.
                args.putString("unit_id" , extras.getString("unit_id"));
                args.putString("email" , extras.getString("email"));
                args.putString("password" , extras.getString("password"));
                args.putString("project_id" , extras.getString("project_id"));
                args.putString("project_name" , extras.getString("project_name"));
                args.putString("client_id" , extras.getString("client_id"));
                args.putString("unit_name" , extras.getString("unit_name"));
                PaymentOptionsDialog myDialog = new PaymentOptionsDialog();
                myDialog.setArguments(args);
                myDialog.show(activity.getSupportFragmentManager(), "payment_options");
            }
        });

        // Only the payment history is reloaded on swipe, not the summary, and the spinner is
        // hidden after a fixed 1000 ms whether or not the request has finished.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            setPayment();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        });

        txtViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isAllView starts false, so the first tap shows "<< LESS", hides lin_top and sets
                // the flag; the next tap undoes all three.
                if (isAllView) {
                    txtViewAll.setText("MORE >>");
                    lin_top.setVisibility(View.VISIBLE);
                    isAllView = !isAllView;
                } else {
                    txtViewAll.setText("<< LESS");
                    lin_top.setVisibility(View.GONE);
                    isAllView = !isAllView;
                }
            }
        });

    }

    /**
     * Only prepares the summary views and the adapter for the item list; the data arrives later in
     * setPaymentItems.
     */
    private void miniStatements() {
        recyclerview_mini_payments = getView().findViewById(R.id.recyclerview_mini_payments);
        recyclerview_mini_payments.setHasFixedSize(true);
        recyclerview_mini_payments.setLayoutManager(new LinearLayoutManager(getContext()));

        mPaymentItems = new ArrayList<>();
        payMentListAdapter = new PayMentListAdapter(getContext(), mPaymentItems);

        textAmountDue = getView().findViewById(R.id.textAmountDue);
        textAmountDueTwo = getView().findViewById(R.id.textAmountDueTwo);
        textToPay = getView().findViewById(R.id.textToPay);
        textPaid = getView().findViewById(R.id.textPaid);
    }

    public void setPaymentItems() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list given to the adapter in miniStatements is cleared and refilled here, so
                // repeated responses do not stack rows.
                mPaymentItems.clear();

                try {
                    JSONObject object = new JSONObject(response);

                    JSONObject object1 = object.getJSONObject("payment");

                    NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);

                    // The amount fields must be whole-number strings, since parseInt accepts only
                    // those; for example "125000" is shown as "125,000" with Locale.US grouping.
                    String to_pay = defaultFormat.format(Integer.parseInt(object.getString("to_pay")));

                    String total_amount = defaultFormat.format(Integer.parseInt(object.getString("total_amount")));

                    String total_paid = defaultFormat.format(Integer.parseInt(object.getString("total_paid")));

                    // to_pay appears in two places and total_amount is shown as the amount to pay,
                    // while total_paid goes into textPaid below.
                    textAmountDue.setText("Amount Due(KES): SH" + to_pay);
                    textAmountDueTwo.setText("Amount Due: SH" + to_pay);
                    textToPay.setText("SH" + total_amount);

                    // The item rows are read from payment.user_payment, while the three totals
                    // come from the top level of the response.
                    JSONArray array = object1.getJSONArray("user_payment");
                    textPaid.setText("SH" + total_paid);

                    JSONObject object2;

                    for (int i = 0; i < array.length(); i++) {
                        object2 = array.getJSONObject(i);

                        String name = object2.getString("name");
                        String quantity = object2.getString("quantity");
                        String price = object2.getString("price");

                        String amount = object2.getString("amount");
                        String project_name = object2.getString("project_name");

                        String facilityAmount = defaultFormat.format(Integer.parseInt(amount));

                        mPaymentItems.add(new PayMentListItem(name, quantity, price, facilityAmount, project_name));
                    }

                    // Setting the adapter again after refilling the list makes the view rebind to
                    // the new rows.
                    recyclerview_mini_payments.setAdapter(payMentListAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of NetworkError in Volley, so it is tested
                // before the NetworkError branch; errors of any other type show no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The same four fields are posted in the form body by both requests.
                map.put("email", extras.getString("email"));
                map.put("password", extras.getString("password"));
                map.put("unit_id", extras.getString("unit_id"));
                map.put("project_id", extras.getString("project_id"));
                return map;
            }
        };

        // The arguments are the initial timeout in milliseconds, the maximum number of retries and
        // the backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));

        queue.add(stringRequest);
    }


    public void setPayment() {
        // The dialog is dismissed in both the success and the error listener, so every finished
        // request closes it.
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Loading Payments");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                mPayMentList.clear();
                // Resetting both totals here keeps a refresh from adding onto the previous
                // response's sums.
                paid_incremental_final = "";
                 paid_incr_total = 0;

                try {
                    JSONObject object = new JSONObject(response);

                    JSONObject object1 = object.getJSONObject("payment");
                    JSONArray array = object1.getJSONArray("user_payment");

                    JSONObject object2;

                    for (int i = 0; i < array.length(); i++) {
                        object2 = array.getJSONObject(i);

                        String paid_amount = object2.getString("paid_amount");
                        String paid_date = object2.getString("paid_date");
                        String pay_id = object2.getString("pay_id");
                        String tablename = object2.getString("table_name");
                        String objectdata = object2.toString();

                        // Each amount must be a whole-number string, since Integer.parseInt
                        // rejects anything else.
                        int paid_amount_int = Integer.parseInt(paid_amount);
                        NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);
                        String paid_amount_formatted = defaultFormat.format(paid_amount_int);


                        // With rows paying "1000" and then "2500", the running totals become 1000
                        // and 3500, stored as "1,000" and "3,500".
                        paid_incr_total += paid_amount_int;

                        paid_incremental_final = defaultFormat.format(paid_incr_total);

                        // Each row holds the pay id, the table name, a 1-based row number, the
                        // first ten characters of paid_date (so that string must be at least ten
                        // long), the formatted amount, the running total and the row's raw JSON.
                        mPayMentList.add(new PayMentItem(pay_id, tablename, String.valueOf(i + 1), paid_date.substring(0, 10), paid_amount_formatted, paid_incremental_final, objectdata));


                    }

                    // With to_pay "5000" and payments summing to 3500, deficit is 1500 and is
                    // shown as "1,500"; overpayment gives a negative number such as "-500".
                    int deficit = Integer.parseInt(object.getString("to_pay")) - paid_incr_total;

                    NumberFormat defaultFormat = NumberFormat.getNumberInstance(Locale.US);
                    String deficit_display = defaultFormat.format(deficit);

                    String total_paid = defaultFormat.format(Integer.parseInt(object.getString("hs_value")));

                    // PR is set in onAttach, which runs before any request is sent from
                    // onViewCreated.
                    PR.paymentjustRefreshed(paid_incremental_final, deficit_display );

                    // A new adapter is built for every response and this fragment is registered on
                    // it again as the click listener.
                    mPayMentAdapter = new PayMentAdapter(getContext(), mPayMentList);
                    mRecyclerView.setAdapter(mPayMentAdapter);
                    mPayMentAdapter.setOnItemClickListener(Fragment_PayMent.this);
                    // An empty user_payment array shows the warning image and a toast; any rows
                    // hide the image again.
                    if (mPayMentAdapter.getItemCount() == 0){
                        Toast.makeText(getContext(), "No data", Toast.LENGTH_LONG).show();
                        warningImage.setVisibility(View.VISIBLE);
                    } else {
                        warningImage.setVisibility(View.GONE);
                    }
                    mPayMentAdapter.notifyDataSetChanged();



                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("email", extras.getString("email"));
                map.put("password", extras.getString("password"));
                map.put("unit_id", extras.getString("unit_id"));
                map.put("project_id", extras.getString("project_id"));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }


    @Override
    public void onItemClick(int position) {
        // position indexes mPayMentList, the same list the current adapter was built from.
        PayMentItem clickedItem = mPayMentList.get(position);


        Intent intent = new Intent(getContext(), Activity_PayMent_Details.class);
        intent.putExtra("id", clickedItem.getPay_id());
        intent.putExtra("table_name", clickedItem.getTable_name());
        // The project name comes from the host activity, not from the clicked row or the
        // arguments.
        intent.putExtra("project", activity.getProjectname());

        startActivity(intent);

        // Replaces the default activity transition with a cross-fade for the details screen.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private ExtendedFloatingActionButton mSharedFab;
    private TextView mSharedText;
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the lent views means the fragment keeps no reference to them after it is
        // destroyed.
        mSharedFab = null;
        mSharedText = null;
        // Clears the static reference only if it still points here, so a newer fragment that has
        // already registered itself keeps its entry.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a page that is gone, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clears the child views of the history list each time the fragment resumes.
        mRecyclerView.removeAllViews();
    }

    /**
     * Passing null detaches the click listener from the previously lent button and drops it; any
     * other button is relabelled "PAY NOW" and opens the payment dialog, without the arguments the
     * fab1 dialog receives.
     */
    public void shareFab(ExtendedFloatingActionButton fab) {
       if (fab == null) {
           if (mSharedFab != null) {
               mSharedFab.setOnClickListener(null);
           }
           mSharedFab = null;
       } else {
           mSharedFab = fab;

           mSharedFab.setText("PAY NOW");
           mSharedFab.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   PaymentOptionsDialog myDialog = new PaymentOptionsDialog();
                   myDialog.show(activity.getSupportFragmentManager(), "payment_options");
               }
           });
        }
    }

    /**
     * The third argument is shown as the balance and the second as the amount paid, so
     * shareText(tv, "3,500", "1,500") gives "Bal :1,500 | Paid: 3,500"; null detaches and drops
     * the earlier label.
     */
    public void shareText(TextView txt, String amount, String total) {
        if (txt == null) {
            if (mSharedText != null) {
                mSharedText.setOnClickListener(null);
            }
            mSharedText = null;
        } else {
            mSharedText = txt;
            mSharedText.setText("Bal :" + total + " | Paid: " + amount);

        }
    }
    public interface Fragment_PaymentListener {
        void onInputASent(CharSequence input);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host must implement PaymentRefreshed, and a failed cast is rethrown as a new
            // ClassCastException with a user-facing message.
            PR = (PaymentRefreshed) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }
}
