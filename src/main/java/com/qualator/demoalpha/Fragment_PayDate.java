/*
 * Shows a messaging inbox for one unit and project as two lists, received messages and sent ones.
 * The data comes from a server through Volley POST requests whose form fields are read from the
 * fragment's arguments bundle. setInbox, refresh, displayReceivedData and removeNewTitle each
 * rebuild the shared lists mPayDateList and mPayDateSentList from a JSON array and notify the two
 * adapters; only setInbox creates those adapters, so the other three repaint only after setInbox
 * has answered once. Tapping an item marks it read on the server, which reloads the inbox, and
 * opens a detail activity; the floating buttons open a compose dialog whose result returns through
 * onActivityResult. The hosting activity must be a Client_Profile that also implements
 * SendNotNumber and SendNotRefresh, because onViewCreated and onAttach cast it to all three.
 */
package com.qualator.demoalpha;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

/**
 * Implements the click callbacks of both adapters and the compose dialog's SendMessage callback,
 * so the fragment registers itself as the listener on each of them.
 */
public class Fragment_PayDate extends Fragment implements PayDateAdapter.OnItemClickListener, Message_Dialog.SendMessage, PayDateSentAdapter.OnItemClickListener {
    /**
     * Filled with fp_id values from the checkNewRead response; changeSharedPreferenceNumber
     * returns this same list object, not a copy.
     */
    ArrayList<String> msgidsCheck;
    /**
     * Loop index used by setInbox's response handler; refresh declares a local ii that hides this
     * field.
     */
    int ii;
    /**
     * Arguments bundle read in onViewCreated; its email, password, unit_id, project_id, client_id
     * and project_name keys feed every request and intent built here.
     */
    Bundle extras;
    RelativeLayout rootLayout;
    private static final String EXTRA_GREETING_MESSAGE = "message";
    ProgressBar progressBar;
    ExtendedFloatingActionButton floatingActionButton;
    private RequestQueue queue;
    /**
     * Set to the latest fragment in onViewCreated and cleared in onDestroy only if it still points
     * at that same fragment.
     */
    private static Fragment_PayDate instance;
    public RecyclerView mRecyclerView;
    public RecyclerView recyclerViewSent;
    public PayDateAdapter mPayDateAdapter;
    public PayDateSentAdapter mPayDateSentAdapter;
    /**
     * Received items: entries whose fp_type is EXTERNAL in setInbox, or whose author_id is
     * non-zero in the other parsers.
     */
    public ArrayList<PayDateItem> mPayDateList;
    public ArrayList<PayDateItem> ListTwo;
    public ArrayList<PayDateItem> ListThree;
    /**
     * Sent items: entries whose fp_type is not EXTERNAL in setInbox, or whose author_id is 0 in
     * the other parsers.
     */
    public ArrayList<PayDateItem> mPayDateSentList;
    public ArrayList<PayDateItem> ListFive;
    Client_Profile activity;
    String[] myDataFromActivity;
    TextView textpaydateSent, textpaydateReceived;
    /**
     * Toggle state of the sent header; each tap flips it and chooses between the expand and
     * contract animations.
     */
    boolean textSentClicked = false;
    boolean textReceivedClicked = false;
    View view;
    LinearLayout layoutAfterWaiting;
    View viewDivide;
    /**
     * Built once, when the fragment object is created, from the base address
     * CentralizedCompanyUrls returns at that moment.
     */
    String dbUrl = CentralizedCompanyUrls.getResponseData() + "alternate/get_inbox.php";
    /**
     * Holds the fp_id of every parsed message in server order; setInbox stores its toString form
     * in shared preferences under the key messageIDs.
     */
    ArrayList<String> messageIDs;
    ProgressDialog progressDialog;
    SharedPreferences sharedPreference;

    /**
     * Host activity cast in onAttach; refresh calls it with an empty string before sending its
     * request.
     */
    SendNotRefresh SR;
    private ExtendedFloatingActionButton mSharedFab;
    private ImageView warningImage;
    TextView fromMessage;
    /**
     * Host activity cast in onAttach; it receives the Isread value of an opened unread item, or an
     * empty string from refresh.
     */
    SendNotNumber SM;
    private View dialogLayout;
    String project_name = "";
    String project_id = "";

    String blah;
    /**
     * Sending indicator, shown or dismissed by onActivityResult according to the text the compose
     * dialog returns.
     */
    ProgressDialog progress;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    boolean reloadInbox = false;

    /**
     * Request code given to the compose dialog as target; onActivityResult reacts only to this
     * code.
     */
    public static final int TARGET_FRAGMENT_REQUEST_CODE = 1010;
    public static final int RELOAD_REQUEST_CODE = 33;

    /**
     * Returns the fragment whose view was created last, or null before any view exists and after
     * that fragment's onDestroy.
     */
    public static Fragment_PayDate getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in the field and also returned; the rest of the setup waits
        // for onViewCreated, where getView() is already non-null.
        view = inflater.inflate(R.layout.paydate_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the app-wide default night mode, so every AppCompat activity uses the light theme
        // from here on, not just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // getArguments returns null for a fragment created without a bundle; every later
        // extras.getString call depends on it being set.
        extras = getArguments();
        rootLayout = (RelativeLayout) getView().findViewById(R.id.root_layout_paydateFragment);
        mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerviewpaydate);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewSent = (RecyclerView) getView().findViewById(R.id.recyclerviewpaydateSent);
        recyclerViewSent.setHasFixedSize(true);
        recyclerViewSent.setLayoutManager(new LinearLayoutManager(getContext()));
        mPayDateList = new ArrayList<>();
        ListTwo = new ArrayList<>();
        ListThree = new ArrayList<>();
        mPayDateSentList = new ArrayList<>();
        ListFive = new ArrayList<>();
        messageIDs = new ArrayList<>();
        msgidsCheck = new ArrayList<>();

        floatingActionButton = (ExtendedFloatingActionButton) getView().findViewById(R.id.fab4);
        warningImage = (ImageView) getView().findViewById(R.id.imageWarning_PayDate);
        fromMessage = (TextView) getView().findViewById(R.id.text_stuff_from_message);
        textpaydateSent = (TextView) getView().findViewById(R.id.textpaydateSent);
        textpaydateReceived = (TextView) getView().findViewById(R.id.textpaydateReceived);

        // Each created view gets its own queue, which onDestroyView cancels and stops.
        queue = Volley.newRequestQueue(getContext());
        progressDialog = new ProgressDialog(getContext());
        progress = new ProgressDialog(getContext());
        viewDivide = getView().findViewById(R.id.viewDivide);
        layoutAfterWaiting = (LinearLayout) getView().findViewById(R.id.layoutPayDateAfterWaiting);

        instance = this;

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(getContext());
        // This cast throws ClassCastException unless the hosting activity is a Client_Profile.
        activity = (Client_Profile) getActivity();
        myDataFromActivity = activity.getMyData();


        // The progress bar is built in code, 100 by 100 pixels and centred in the root layout, and
        // stays hidden until sendData shows it.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar, params);

        progress.setMessage("Sending Message...");

        // Same default preferences as sharedPreference; setInbox reuses this editor to save the
        // message IDs.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = sharedPreferences.edit();

        // Passes client_id to the compose dialog and sets this fragment as its target, so the
        // result comes back to onActivityResult with TARGET_FRAGMENT_REQUEST_CODE.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("client_id", extras.getString("client_id"));
                Message_Dialog dialog = new Message_Dialog();
                dialog.setArguments(bundle);
                dialog.setTargetFragment(Fragment_PayDate.this, TARGET_FRAGMENT_REQUEST_CODE);
                dialog.show(activity.getSupportFragmentManager(), Message_Dialog.TAG);
            }
        });

        textpaydateSent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap grows the sent list, shrinks the received one and shows an up
                // arrow; the next tap reverses both and restores the down arrow.
                if (!textSentClicked) {
                    expandMapAnimation();
                    textpaydateSent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_black_24dp, 0);
                    textSentClicked = true;
                } else {
                    contractMapAnimation();
                    textpaydateSent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_black_24dp, 0);
                    textSentClicked = false;
                }

            }
        });

        textpaydateReceived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches run animators whose start and end weights are equal, so the
                // received list stays at weight 99 and the sent list at 0.
                if (!textReceivedClicked) {
                    expandAnimation();
                    textReceivedClicked = true;
                } else {
                    contractAnimation();
                    textReceivedClicked = false;
                }
            }

        });
    }

    /**
     * Posts the credentials, unit and project to get_inbox.php and rebuilds both lists from
     * inbox.message_inbox. A local ProgressDialog, separate from the field of the same name, stays
     * up until either listener dismisses it. New adapters are created on every response, so the
     * click listeners are attached afresh each time.
     */
    public void setInbox() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Loading Inbox");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        mPayDateList.clear();
                        mPayDateSentList.clear();
                        messageIDs.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject_inbox = jsonObject.getJSONObject("inbox");
                            JSONArray jsonArray = jsonObject_inbox.getJSONArray("message_inbox");
                            // An empty array shows the warning image and hides both lists and both
                            // headers; a non-empty array shows the headers and the divider.
                            if (jsonArray.length() < 1) {

                                warningImage.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                                recyclerViewSent.setVisibility(View.GONE);
                                textpaydateSent.setVisibility(View.GONE);
                                textpaydateReceived.setVisibility(View.GONE);
                            } else {
                                textpaydateSent.setVisibility(View.VISIBLE);
                                textpaydateReceived.setVisibility(View.VISIBLE);
                                viewDivide.setVisibility(View.VISIBLE);
                            }
                            // Received items are numbered 1, 2, 3 in the order met, while sent
                            // items take their position in the whole array plus one. For fp_type
                            // values EXTERNAL, INTERNAL, EXTERNAL the received items get 1 and 2,
                            // and the sent item gets 2.
                            int count_two = 1;
                            for (ii = 0; ii < jsonArray.length(); ii++) {
                                JSONObject mPayDate = jsonArray.getJSONObject(ii);
                                String mSubject = mPayDate.getString("fp_subject");
                                // The body is the whole message object as JSON text, so every
                                // field of the message travels with the item.
                                String mBody = mPayDate.toString();
                                String mType = mPayDate.getString("fp_type");
                                messageIDs.add(mPayDate.getString("fp_id"));
                                String mIsread = mPayDate.getString("Isread");
                                String message_id = mPayDate.getString("fp_id");
                                if (!mType.equals("EXTERNAL")) {
                                    String count_string = String.valueOf(ii + 1);
                                    mPayDateSentList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                                } else {
                                    String count_string = String.valueOf(count_two);
                                    mPayDateList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                                    count_two++;
                                }

                            }
                            mPayDateSentAdapter = new PayDateSentAdapter(getContext(), mPayDateSentList);
                            recyclerViewSent.setAdapter(mPayDateSentAdapter);
                            mPayDateSentAdapter.setOnItemSentClickListener(Fragment_PayDate.this);
                            mPayDateSentAdapter.notifyDataSetChanged();
                            mPayDateAdapter = new PayDateAdapter(getContext(), mPayDateList);
                            mRecyclerView.setAdapter(mPayDateAdapter);
                            mPayDateAdapter.setOnItemClickListener(Fragment_PayDate.this);
                            mPayDateAdapter.notifyDataSetChanged();
                            // ArrayList.toString gives a bracketed, comma-separated form such as
                            // [12, 15]; commit writes it synchronously on the main thread.
                            editor.putString("messageIDs", messageIDs.toString());
                            editor.commit();

                        } catch (JSONException e) {
                            // A missing key or a malformed response only prints the stack trace;
                            // the lists were already cleared before the try, and the adapters are
                            // not notified.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // NoConnectionError is tested before NetworkError, its parent class, so it shows
                // the No Network text; a VolleyError of any other type shows no toast.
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
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("email", extras.getString("email"));
                hashMap.put("password", extras.getString("password"));
                hashMap.put("unit_id", extras.getString("unit_id"));
                hashMap.put("project_id", extras.getString("project_id"));

                return hashMap;

            }
        };
        // Initial timeout of 0 ms, one retry, and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    @Override
    public void onItemClick(int position) {
        PayDateItem paydate = mPayDateAdapter.getPayDateAt(position);
        if (paydate.getmIsread().equals("unread")) {
            setAsRead(paydate.getM_messageID());
            Intent intent = new Intent(getContext(), Activity_PayDate_Details.class);
            intent.putExtra("id", paydate.getM_messageID());
            intent.putExtra("project", extras.getString("project_name"));
            intent.putExtra("unit_name", activity.sendUnitNameDataToLipa());
            intent.putExtra("unit_id", activity.sendUnitIDToLipa());
            intent.putExtra("project_id", activity.sendProjectIDToLipa());
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            SM.sendNotData(paydate.getmIsread());
        } else {
            Intent intent = new Intent(getContext(), Activity_PayDate_Details.class);
            intent.putExtra("id", paydate.getM_messageID());
            intent.putExtra("unit_name", activity.sendUnitNameDataToLipa());
            intent.putExtra("unit_id", activity.sendUnitIDToLipa());
            intent.putExtra("project_id", activity.sendProjectIDToLipa());

            intent.putExtra("project", extras.getString("project_name"));
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        changeSharedPreferenceNumber().size();


    }

    @Override
    public void onItemSentClick(int position) {
        // A sent item is marked read on every tap, with no Isread check, before its details screen
        // opens.
        PayDateItem sentPaydate = mPayDateSentAdapter.getSentPayDateAt(position);
        setAsRead(sentPaydate.getM_messageID());
        changeSharedPreferenceNumber().size();

        Intent intent = new Intent(getContext(), Activity_PayDate_Details.class);
        intent.putExtra("id", sentPaydate.getM_messageID());
        intent.putExtra("unit_id", activity.sendUnitIDToLipa());
        intent.putExtra("unit_name", activity.sendUnitNameDataToLipa());
        intent.putExtra("project_id", activity.sendProjectIDToLipa());

        intent.putExtra("project", extras.getString("project_name"));
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * position must be a valid index in mPayDateList; the adapter is told about that single
     * removal only.
     */
    public void removeItem(int position) {
        mPayDateList.remove(position);
        mPayDateAdapter.notifyItemRemoved(position);
    }

    /**
     * Returns the live list, so its contents change whenever a parser refills it.
     */
    public ArrayList<String> message_Ids() {

        return messageIDs;
    }


    /**
     * Rebuilds both lists from a top-level JSON array of messages and classifies each by
     * author_id: 0 means sent, any other number means received. messageIDs is not cleared here, so
     * new IDs are appended to those already held.
     */
    protected void displayReceivedData(String message) {
        mPayDateList.clear();
        ListTwo.clear();
        mPayDateSentList.clear();
        ListFive.clear();

        try {
            JSONArray jsonArray = new JSONArray(message);
            int count_two = 1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mPayDate = jsonArray.getJSONObject(i);
                String mSubject = mPayDate.getString("fp_subject");
                String mBody = mPayDate.toString();
                String mType = mPayDate.getString("author_id");
                messageIDs.add(mPayDate.getString("fp_id"));
                String mIsread = mPayDate.getString("Isread");
                String message_id = mPayDate.getString("fp_id");

                // author_id must parse as an int; on other text Integer.parseInt throws
                // NumberFormatException, which the JSONException handler does not catch.
                int inType = Integer.parseInt(mType);
                if (inType == 0) {
                    if (!mType.equals("EXTERNAL")) {
                        String count_string = String.valueOf(i + 1);
                        mPayDateSentList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                    }
                } else {
                    String count_string = String.valueOf(count_two);
                    mPayDateList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                    count_two++;
                }
            }
            // Adapters exist only after setInbox has answered; before that the call on a null
            // adapter throws, the exception is ignored, and the filled lists are not shown.
            try {
                mPayDateSentAdapter.notifyDataSetChanged();
                mPayDateAdapter.notifyDataSetChanged();

            } catch (NullPointerException npe) {
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * First notifies the host through both callbacks with empty strings, then posts unit, project
     * and client to refreshInbox.php. It rebuilds the lists from inbo.message_inbo and clears
     * messageIDs before refilling it.
     */
    public void refresh() {
        SR.sendNotDataRefresh("");
        SM.sendNotData("");

        StringRequest stringRequestOne = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "alternate/refreshInbox.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The custom animation plays on layoutAfterWaiting for every response,
                        // before parsing starts, so it runs even when the JSON then fails.
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
                        layoutAfterWaiting.setAnimation(animation);
                        layoutAfterWaiting.startAnimation(animation);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject_inbox = jsonObject.getJSONObject("inbo");
                            JSONArray jsonArray = jsonObject_inbox.getJSONArray("message_inbo");
                            mPayDateList.clear();
                            mPayDateSentList.clear();
                            ListTwo.clear();
                            ListFive.clear();
                            messageIDs.clear();

                            int count_two = 1;
                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                JSONObject mPayDate = jsonArray.getJSONObject(ii);
                                String mSubject = mPayDate.getString("fp_subject");
                                String mBody = mPayDate.toString();
                                String mType = mPayDate.getString("author_id");
                                messageIDs.add(mPayDate.getString("fp_id"));
                                String mIsread = mPayDate.getString("Isread");
                                String message_id = mPayDate.getString("fp_id");

                                // For author_id values 0, 5, 0 the sent items are numbered 1 and
                                // 3, and the received item is numbered 1.
                                int inType = Integer.parseInt(mType);
                                if (inType == 0) {
                                    if (!mType.equals("EXTERNAL")) {
                                        String count_string = String.valueOf(ii + 1);
                                        mPayDateSentList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                                    }
                                } else {
                                    String count_string = String.valueOf(count_two);
                                    mPayDateList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                                    count_two++;
                                }


                            }
                            try {
                                mPayDateAdapter.notifyDataSetChanged();
                                mPayDateSentAdapter.notifyDataSetChanged();
                            } catch (NullPointerException npe) {

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("unit_id", extras.getString("unit_id"));
                hashMap.put("project_id", extras.getString("project_id"));
                hashMap.put("client_id", extras.getString("client_id"));
                return hashMap;

            }
        };
        stringRequestOne.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequestOne);
    }


    /**
     * Posts the message id with unit, project and client to setMessageAsRead.php; any successful
     * reply, whatever its body, triggers a full setInbox reload.
     */
    private void setAsRead(final String message) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "alternate/setMessageAsRead.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ListThree.isEmpty()) {
                            ListThree.clear();
                        }
                        setInbox();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("messageID", message);
                hashMap.put("unit_id", extras.getString("unit_id"));
                hashMap.put("project_id", extras.getString("project_id"));
                hashMap.put("client_id", extras.getString("client_id"));
                return hashMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    /**
     * Parses a string it is given, in the same inbo.message_inbo shape refresh reads, without any
     * network call, and renumbers both lists; messageIDs is not cleared, so IDs are appended to
     * it.
     */
    private void removeNewTitle(final String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            JSONObject jsonObject_inbox = jsonObject.getJSONObject("inbo");
            JSONArray jsonArray = jsonObject_inbox.getJSONArray("message_inbo");
            mPayDateList.clear();
            mPayDateSentList.clear();
            int count_two = 1;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mPayDate = jsonArray.getJSONObject(i);
                String mSubject = mPayDate.getString("fp_subject");
                String mBody = mPayDate.toString();
                String mType = mPayDate.getString("author_id");
                messageIDs.add(mPayDate.getString("fp_id"));
                String mIsread = mPayDate.getString("Isread");
                String message_id = mPayDate.getString("fp_id");
                int inType = Integer.parseInt(mType);
                if (inType == 0) {
                    if (!mType.equals("EXTERNAL")) {
                        String count_string = String.valueOf(i + 1);
                        mPayDateSentList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                    }
                } else {
                    String count_string = String.valueOf(count_two);
                    mPayDateList.add(new PayDateItem(count_string, mSubject, mBody, mType, mIsread, message_id));
                    count_two++;
                }
            }
            try {
                mPayDateSentAdapter.notifyDataSetChanged();
                mPayDateAdapter.notifyDataSetChanged();
            } catch (NullPointerException ne) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a checkNewRead.php request with email and password and returns msgidsCheck at once.
     * The list is cleared and refilled from message_ids only when the reply arrives later, so a
     * caller sees whatever the previous reply left in it.
     */
    private ArrayList<String> changeSharedPreferenceNumber() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "checkNewRead.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        msgidsCheck.clear();
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject jsonObject_inbox = jsonObject.getJSONObject("inbox");
                            JSONArray jsonArray = jsonObject_inbox.getJSONArray("message_ids");

                            for (int ii = 0; ii < jsonArray.length(); ii++) {
                                JSONObject mPayDate = jsonArray.getJSONObject(ii);
                                msgidsCheck.add(mPayDate.getString("fp_id"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("email", extras.getString("email"));
                hashMap.put("password", extras.getString("password"));
                return hashMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
        return msgidsCheck;
    }

    @Override
    public void sendData(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.VISIBLE);
    }

    interface SendNotNumber {
        void sendNotData(String message);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            SM = (SendNotNumber) getActivity();
            SR = (SendNotRefresh) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    interface SendNotRefresh {
        void sendNotDataRefresh(String message);
    }

    /**
     * Over 800 ms the sent list's weight rises from 0 to 99 while the received list's weight falls
     * from 99 to 0, through the weight property of ViewWeightAnimationWrapper, so the sent list
     * ends up filling the shared space.
     */
    private void expandMapAnimation() {

        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(recyclerViewSent),
                "weight",
                0, 99);
        mapAnimation.setDuration(800);

        ObjectAnimator textAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(mRecyclerView),
                "weight",
                99, 0);
        textAnimation.setDuration(800);

        textAnimation.start();
        mapAnimation.start();
    }

    /**
     * Both animators have equal start and end values, so for 800 ms the received list is held at
     * weight 99 and the sent list at 0.
     */
    private void expandAnimation() {

        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(mRecyclerView),
                "weight",
                99, 99);
        mapAnimation.setDuration(800);

        ObjectAnimator textAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(recyclerViewSent),
                "weight",
                0, 0);
        textAnimation.setDuration(800);

        textAnimation.start();
        mapAnimation.start();

    }

    /**
     * Applies the same constant weights as expandAnimation: 99 for the received list and 0 for the
     * sent list.
     */
    private void contractAnimation() {

        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(mRecyclerView),
                "weight",
                99, 99);
        mapAnimation.setDuration(800);

        ObjectAnimator textAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(recyclerViewSent),
                "weight",
                0, 0);
        textAnimation.setDuration(800);

        textAnimation.start();
        mapAnimation.start();
    }

    /**
     * Reverses expandMapAnimation: over 800 ms the received list grows from 0 to 99 and the sent
     * list shrinks from 99 to 0.
     */
    private void contractMapAnimation() {

        ObjectAnimator mapAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(mRecyclerView),
                "weight",
                0, 99);
        mapAnimation.setDuration(800);

        ObjectAnimator textAnimation = ObjectAnimator.ofFloat(new ViewWeightAnimationWrapper(recyclerViewSent),
                "weight",
                99, 0);
        textAnimation.setDuration(800);

        textAnimation.start();
        mapAnimation.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == TARGET_FRAGMENT_REQUEST_CODE) {
            setInbox();

            // The compose dialog reports its sending state through the returned message text
            String message = data.getStringExtra("message");

            // The extra must be present, since equals is called on it. One fixed text shows the
            // sending dialog, while a second fixed text and any other value dismiss it.
            if (message.equals("Alex Carter")) {
                progress.show();

            } else if (message.equals("Sam Porter")) {
                progress.dismiss();
            } else {
                progress.dismiss();

            }
        }
    }

    public void addItemsToPayDate(String title_one, String title_two, String title_type) {

    }

    /**
     * Builds a result Intent that carries the text under the key message, which onActivityResult
     * reads back.
     */
    public static Intent newIntent(String greetingMessage) {
        Intent i = new Intent();
        i.putExtra(EXTRA_GREETING_MESSAGE, greetingMessage);
        return i;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSharedFab = null;
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The queue is created in onViewCreated, so a recreated view gets a new queue after this
        // stop.
        super.onDestroyView();
        // no reply reaches a page that is gone, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }

    /**
     * Passing null unhooks the listener of the previous button and forgets it. A non-null button
     * is relabelled COMPOSE and opens the compose dialog with this fragment as target, but with no
     * arguments, unlike fab4, which passes client_id.
     */
    public void shareFab(ExtendedFloatingActionButton sharedFab) {

        if (sharedFab == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
            return;
        }

        mSharedFab = sharedFab;
        mSharedFab.setText("COMPOSE");

        mSharedFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Message_Dialog dialog = new Message_Dialog();
                dialog.setTargetFragment(Fragment_PayDate.this, TARGET_FRAGMENT_REQUEST_CODE);

                dialog.show(activity.getSupportFragmentManager(), Message_Dialog.TAG);


            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getContext() == null) {
            return;
        }
        if (getContext() == null)
            return;

        if (isVisibleToUser && !viewed) {

            setInbox();
            viewed = true;

        }
    }

    /**
     * Becomes true after the first setInbox run from setUserVisibleHint, and from then on makes
     * onResume use refresh instead.
     */
    boolean viewed = false;

    @Override
    public void onResume() {
        super.onResume();
        if (viewed) refresh();
        setUserVisibleHint(true);
    }


}
