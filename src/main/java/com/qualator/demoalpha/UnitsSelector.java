/*
 * Shows the signed-in client's units as a list, built from two chained POSTs that use the email
 * and password extras. checkNewRead runs first and keeps its reply in responseNew. Only when it
 * succeeds does setEverythingFromWeb call the login endpoint, whose reply fills the unit list,
 * app_id, jsonfileToClient and the banner image URLs. setNewInbox reads responseNew for each unit,
 * so the first reply must be stored before the second is parsed. Tapping a unit writes backups to
 * the default shared preferences and opens Client_Profile, and onDestroy stops the banner timer
 * and the request queue.
 */
package com.qualator.demoalpha;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class UnitsSelector extends AppCompatActivity implements UnitsAdapter.OnItemClickListener {
    ImageView imgOptions;
    /**
     * Static weak handle to the most recently created instance, set in onCreate, so other code can
     * reach the running screen without keeping it alive.
     */
    public static WeakReference<UnitsSelector> weakActivity;
    /**
     * Returns null once the screen has been collected, and throws a NullPointerException if no
     * instance has run onCreate yet, because the field starts null.
     */
    public static UnitsSelector getInstanceActivity() {
        return weakActivity.get();
    }
    private RecyclerView mRecyclerView;
    private UnitsAdapter mUnitsAdapter;
    /**
     * Backing list for the adapter, filled in the order of units.user_units and indexed by the
     * adapter's click position.
     */
    private ArrayList<UnitsItem> mUnitsList;
    /**
     * Extras of the launching intent, read for email, password and messCount by both request
     * parameter builders and by onItemClick.
     */
    Bundle intent;
    String jsonInfo;
    String project_name, project_id, hs_name, hs_ide, client_id;
    private Context mContext;
    RequestQueue queue;
    JSONObject obj;
    /**
     * messageCountUnits is copied from the messCount extra when the login reply arrives and is
     * null before then; jsonfileToClient holds the login reply's info object as text for paydate
     * filtering.
     */
    String messageCountUnits, jsonfileToClient;
    LinearLayout layoutAfterWaiting;
    /**
     * Count of units found to have new messages; setNewInbox adds one per matching unit.
     */
    int sendNoMessages = 0;
    ProgressDialog progressDialog;
    /**
     * Lists whose toString text is saved when a unit is clicked; filteredOpenPayDate collects
     * paydate entries for openClientImmediately, and filteredPayDate is emptied on every pause.
     */
    ArrayList<String> msgidsCheck, filteredInbox, filteredPayments, filteredPayPlan, filteredPayDate, filteredDocuments, filteredOpenPayDate;
    boolean set = false;
    String loginUrl = CentralizedCompanyUrls.getResponseData() + "alternate/login.php";
    /**
     * Static pager state is shared by every instance of this screen: currentPage is the next page
     * the auto-swipe shows, and NUM_PAGES is the banner count.
     */
    private static ViewPager mPager;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private Timer swipeTimer;
    List<String> urls;
    String media;
    ViewFlipper viewFlipperFour;
    String clickedResult;
    View view;
    TextView txtBeforeWaiting;
    private float initialX;
    /**
     * Holds user.app_id from the login reply and stays "0" until that reply is parsed.
     */
    String app_id = "0";
    TextView userTitle;
    /**
     * Raw reply of checkNewRead, parsed again by setNewInbox for each unit.
     */
    String responseNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_units_selector);

        // One queue per screen, which onDestroy cancels and stops.
        queue = Volley.newRequestQueue(this);
        viewFlipperFour = findViewById(R.id.v_flipperFour);
        mRecyclerView = findViewById(R.id.recyclerviewunits);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mUnitsList = new ArrayList<>();

        msgidsCheck = new ArrayList<String>();
        // Publishes this instance for getInstanceActivity.
        weakActivity = new WeakReference<>(UnitsSelector.this);

        filteredPayments = new ArrayList<String>();
        filteredPayPlan = new ArrayList<String>();
        filteredInbox = new ArrayList<String>();
        filteredPayDate = new ArrayList<String>();
        filteredDocuments = new ArrayList<String>();
        filteredOpenPayDate = new ArrayList<String>();

        mContext = this;

        // Null if the activity was started without extras, in which case both requests and
        // onItemClick would fail when they read email and password.
        intent = getIntent().getExtras();
        layoutAfterWaiting = findViewById(R.id.layoutUnitSelectorAfterWaiting);
        txtBeforeWaiting = findViewById(R.id.textWaiting);
        progressDialog = new ProgressDialog(UnitsSelector.this);
        urls = new ArrayList<>();
        imgOptions = findViewById(R.id.imgOptions);

        imgOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(); //show the menu
            }
        });
        // Starts the request chain; the waiting text stays until the login reply is handled.
        checkNewRead();

        // Toasts the current view id only if the flipper is already auto-flipping at this point.
        isFlip();
    }

    private void showMenu() //show the menu overlay
    {
        // Opens the menu dialog with empty arguments; any action it reports is only echoed back as
        // a short toast of its name.
        Menu_Dialog d = Menu_Dialog.newInstance();
        Bundle args = new Bundle();
        d.setCallback(new Menu_Dialog.Callback() {
            @Override
            public void onActionClick(String name) {
                Toast.makeText(UnitsSelector.this, name, Toast.LENGTH_SHORT).show();
            }
        });
        d.setArguments(args);
        d.show(getSupportFragmentManager(), "tag");
    }

    @Override
    public void onItemClick(int position) {
        Bundle intentExtras = getIntent().getExtras();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UnitsSelector.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Clearing wipes every key in the default preferences, not only the backups below. Because
        // an editor applies its clear before its puts, the values written afterwards survive.
        editor.clear();

        // position indexes mUnitsList, the list the adapter was built from, so the two must hold
        // the same items.
        UnitsItem clicked = mUnitsList.get(position);
        Intent movetointent = new Intent(UnitsSelector.this, Client_Profile.class);
        movetointent.putExtra("unit_id_from_selector", clicked.getmUnitIdent());
        movetointent.putExtra("client_id_from_selector", clicked.getmClient_ID());
        movetointent.putExtra("unitName", clicked.getmUnit_Name());
        movetointent.putExtra("project_name", clicked.getmProject_Name());
        movetointent.putExtra("project_id", clicked.getmProject_id());
        // Email and password are forwarded from this screen's own extras.
        movetointent.putExtra("email", intentExtras.getString("email"));
        movetointent.putExtra("password", intentExtras.getString("password"));
        // Null if the login reply has not been parsed yet.
        movetointent.putExtra("messCount", messageCountUnits);
        clickedResult = clicked.getmUnitIdent();

        // Lists are stored as their toString text, for example "[]" when empty or "[a, b]" for two
        // entries.
        editor.putString("inboxBackUp", filteredInbox.toString());
        editor.putString("mediaBackUp", media);
        editor.putString("payplanBackUp", filteredPayPlan.toString());
        editor.putString("paymentBackUp", filteredPayments.toString());
        editor.putString("paydateBackUp", filteredPayDate.toString());
        editor.putString("documentsBackUp", filteredDocuments.toString());
        editor.putString("unitName", clicked.getmUnit_Name());

        editor.apply();

        startActivity(movetointent);
        // The cross-fade replaces the default transition and has to follow startActivity to apply
        // to that launch.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    /**
     * Binds the collected banner URLs to the pager and starts the auto-swipe; it is called after
     * the media links are parsed, so urls is already filled.
     */
    private void setViewPager(){
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new SlidingImage_Adapter(UnitsSelector.this, urls));
        CirclePageIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        final float density = getResources().getDisplayMetrics().density;
        // Dot radius of 4 dp converted to pixels, for example 8 px at density 2.0.
        indicator.setRadius(4 * density);

        // Read once here, so URLs added later do not move the wrap point.
        NUM_PAGES = urls.size();

        // Auto start of viewpager
        final Handler handler = new Handler();
        // Shows currentPage and then advances it, wrapping to 0 when it reaches NUM_PAGES. With 3
        // URLs it shows pages 0, 1 and 2, then currentPage becomes 3, is reset to 0, and page 0
        // shows again.
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // The timer fires on its own thread, so it only posts Update to the handler created on the
        // calling thread instead of touching the pager. The first swipe comes after 8000 ms and
        // then one every 5000 ms, until onDestroy cancels the timer.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 8000, 5000);

        // Pager listener over indicator
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                // Keeps the auto-swipe in step with manual swipes, so the next tick continues from
                // the page the user chose.
                currentPage = pos;
            }

            @Override
            public void onPageScrolled(int pos, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int pos) {

            }
        });
    }

    /**
     * Adds one image to the flipper, loaded and scaled to fit by Picasso; each call sets the same
     * 4000 ms interval, auto start and slide animations again.
     */
    private void flipperImages(String url) { // function to change images on head banner
        ImageView pt = new ImageView(this);
        Picasso.with(this).load(url).fit().into(pt);
        viewFlipperFour.addView(pt);
        viewFlipperFour.setFlipInterval(4000);
        viewFlipperFour.setAutoStart(true);
        // Animation
        viewFlipperFour.setInAnimation(this, android.R.anim.slide_in_left);
        viewFlipperFour.setOutAnimation(this, android.R.anim.slide_out_right);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        // Detects a horizontal swipe: ACTION_DOWN records the start x, and ACTION_UP compares it
        // with the end x.
        switch (touchevent.getAction()) {
            // when user first touches the screen we get x and y coordinate
            case MotionEvent.ACTION_DOWN: {
                initialX = touchevent.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                float finalX = touchevent.getX();

                //Swipe from right to left detection
                if (initialX > finalX) {
                    // Moves forward only when the shown child is not index 1, so with two images
                    // the flipper stops at the second one instead of wrapping.
                    if (viewFlipperFour.getDisplayedChild() != 1) {
                        viewFlipperFour.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
                        viewFlipperFour.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                        viewFlipperFour.showNext();
                    }
                } else {
                    // An end x equal to or right of the start counts as a swipe back, so a tap
                    // with no movement lands here; it is ignored when index 0 is already shown.
                    if (viewFlipperFour.getDisplayedChild() != 0) {
                        viewFlipperFour.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                        viewFlipperFour.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                        viewFlipperFour.showPrevious();
                    }
                }
                break;
            }
        }
        // Returning false leaves the event unconsumed.
        return false;
    }
    public void isFlip() //detect is flipping
    {
        if (viewFlipperFour.isFlipping()) {
            Toast.makeText(UnitsSelector.this, String.valueOf(viewFlipperFour.getCurrentView().getId()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the swipe, these button flips have no index bound, so the flipper's own wrap-around
     * applies.
     */
    public void previ(View v) { //flip left
        viewFlipperFour.setInAnimation(mContext, R.anim.slide_in_right);
        viewFlipperFour.setOutAnimation(mContext, R.anim.slide_out_right);
        viewFlipperFour.showPrevious();
    }

    public void nex(View v) { //flip right
        viewFlipperFour.setInAnimation(mContext, android.R.anim.slide_in_left);
        viewFlipperFour.setOutAnimation(mContext, android.R.anim.slide_out_right);
        viewFlipperFour.showNext();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptied on every pause, so this list holds only what was added since the last pause.
        filteredPayDate.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the banner's auto swipe, the replies and the queue's threads end with the screen
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        // The filter matches every request, including any still waiting in the queue.
        queue.cancelAll(request -> true);
        queue.stop();
    }
    /**
     * Opens Client_Profile for one unit directly, passing the paydate entries from the info object
     * whose unit_id equals unitid. Matches are appended to filteredOpenPayDate without clearing it
     * here, so entries from earlier calls are sent as well.
     */
    private void openClientImmediately(String project_name, String project_id, String unitname, String unitid, String client_id){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(UnitsSelector.this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Wipes all default preferences; only mediaBackUp is written back.
        editor.clear();
        // filter paydate from json file to client
        try {
            JSONObject jsonObject = new JSONObject(jsonfileToClient);
            JSONObject paydateObject = jsonObject.getJSONObject("paydate");
            JSONArray paydateArray = paydateObject.getJSONArray("user_paydate");
            for (int i = 0; i < paydateArray.length(); i++) {
                JSONObject object = paydateArray.getJSONObject(i);
                String unit_id_filter = object.getString("unit_id");
                if (unit_id_filter.equals(unitid)) {
                    filteredOpenPayDate.add(object.toString());
                }
            }
        } catch (JSONException e) {
            // A missing paydate key or malformed text stops the scan, and the intent is still sent
            // with whatever matched so far.
            e.printStackTrace();
        }
        Bundle intentExtras = getIntent().getExtras();
        Intent intent = new Intent(UnitsSelector.this, Client_Profile.class);
        intent.putExtra("unitName", unitname);
        intent.putExtra("project_name", project_name);
        intent.putExtra("project_id", project_id);
        intent.putExtra("unit_id_from_selector", unitid);
        intent.putExtra("client_id_from_selector", client_id);
        intent.putExtra("email", intentExtras.getString("email"));
        intent.putExtra("password", intentExtras.getString("password"));
        intent.putExtra("filteredPaydate", filteredOpenPayDate.toString());
        intent.putExtra("messCount", messageCountUnits);
        startActivity(intent);
        // The preferences are written only after the activity has been started.
        editor.putString("mediaBackUp", media);
        editor.apply();
    }

    private void checkNewRead(){
        // The waiting text shows and the list layout stays hidden until the login reply is
        // handled; if this request fails, at most a toast appears and the waiting text stays.
        txtBeforeWaiting.setVisibility(View.VISIBLE);
        layoutAfterWaiting.setVisibility(View.GONE);
        StringRequest checkRead = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "checkNewRead.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stored before the login request is sent, so setNewInbox can read it while that
                // reply is parsed.
                responseNew = response;
                setEverythingFromWeb(UnitsSelector.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeout and no-connection are tested before NetworkError because in Volley
                // NoConnectionError is a subclass of NetworkError and would otherwise land in that
                // branch. Error types not listed show nothing.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to check-new-read url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", intent.getString("email"));
                params.put("password", intent.getString("password"));
                // Adds a fixed fromunits=yes field that the login request does not send.
                params.put("fromunits", "yes");
                return params;
            }
        };
        // Initial timeout of 0 ms, one retry and a backoff multiplier of 1.
        checkRead.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(checkRead);
    }
    /**
     * Parses responseNew again on each call and returns true at the first inbox.message_ids entry
     * whose unit_id equals unitId, adding one to sendNoMessages; a parse failure or no match
     * returns false. For example, with entries for unit_id 4 and 7, unitId 7 returns true and 5
     * returns false.
     */
    private boolean setNewInbox(String unitId){
        try {
            JSONObject jsonObject = new JSONObject(responseNew);
            JSONObject element = jsonObject.getJSONObject("inbox");
            JSONArray messagesCount = element.getJSONArray("message_ids");

            for (int i = 0; i < messagesCount.length(); i++){
                JSONObject object = messagesCount.getJSONObject(i);
                String unit_id = object.getString("unit_id");
                if (unit_id.equals(unitId)){
                    sendNoMessages++;
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
     return false;
    }
    private void onSetEverythingSuccess(String user_id_) {
        app_id = user_id_;
    }
    /**
     * Returns "0" until the login reply has been parsed.
     */
    public String returnUserId() {
        return app_id;
    }
    /**
     * Posts the credentials to the login endpoint and turns the reply into the unit list, app_id
     * and banner; ctx is this same screen.
     */
    private void setEverythingFromWeb(final UnitsSelector ctx) {
        StringRequest sq = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonMainFile = new JSONObject(response);
                    JSONObject userinfo = jsonMainFile.getJSONObject("user");
                    // A missing user object or app_id jumps to the outer catch, so no units or
                    // banner are set.
                    ctx.onSetEverythingSuccess(userinfo.getString("app_id"));
                    try {
                        // get message count
                        messageCountUnits = intent.getString("messCount");
                        // Kept as text for openClientImmediately's paydate filter.
                        jsonfileToClient = jsonMainFile.getJSONObject("info").toString();
                        JSONObject jsonFile = jsonMainFile.getJSONObject("info");

                        // get units
                        JSONArray userinfoArray = jsonMainFile.getJSONObject("units").getJSONArray("user_units");
                        // Each unit takes the client's name, phone, email and address from the one
                        // info object, so those values and project_id are the same on every item.
                        for (int i = 0; i < userinfoArray.length(); i++) {
                            JSONObject object = userinfoArray.getJSONObject(i);
                            String messTrigger = "No Message";

                            // hs_id is the unit id that is matched against the inbox entries of
                            // the first reply.
                            if (setNewInbox(object.getString("hs_id"))) {
                                messTrigger = "Check for messages";
                            }

                            String client_ClientName = jsonFile.getString("client_name");
                            String client_ClientPhone = jsonFile.getString("client_phone");
                            String client_ClientEmail = jsonFile.getString("client_email");
                            String client_ClientPO = jsonFile.getString("wp_pobox");
                            String client_ClientPostalCode = jsonFile.getString("wp_pocode");

                            // These fields are overwritten on each pass, so after the loop they
                            // hold the last unit's values.
                            project_name = object.getString("project_name");
                            project_id = jsonFile.getString("project_id");
                            hs_name = object.getString("hs_name");
                            hs_ide = object.getString("hs_id");
                            client_id = object.getString("client_id");

                            // The address is joined as pobox-pocode, so 100 and 200 give
                            // "100-200".
                            UnitsItem item = new UnitsItem(project_id, project_name, hs_name, client_ClientName, client_ClientPhone, client_ClientEmail,
                                    client_ClientPO + "-" + client_ClientPostalCode, hs_ide, client_id, messTrigger);
                            mUnitsList.add(item);
                        }

                        // The adapter is built only after every unit is added, so a parse error
                        // inside the loop leaves the list with no adapter.
                        mUnitsAdapter = new UnitsAdapter(getApplicationContext(), mUnitsList);
                        mRecyclerView.setAdapter(mUnitsAdapter);
                        mUnitsAdapter.setOnItemClickListener(UnitsSelector.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                    // get media
                    try {
                        JSONObject mediaObject = jsonMainFile.getJSONObject("media");
                        JSONArray linksArray = mediaObject.getJSONArray("media_links");
                        for (int i = 0; i < linksArray.length(); i++){
                            JSONObject object = linksArray.getJSONObject(i);
                            String link = object.getString("media_link");
                            urls.add(link);
                        }
                        // Runs only when all links parse; a bad entry leaves the earlier links in
                        // urls but starts no pager.
                        setViewPager();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
                // Runs even after a parse error, so the list layout replaces the waiting text
                // either way.
                txtBeforeWaiting.setVisibility(View.GONE);
                layoutAfterWaiting.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same mapping as the first request; after any failure here the waiting text
                // stays.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                // Posting parameters to login url
                Map<String, String> params = new HashMap<String, String>();
                // Same credentials as the first request, without the fromunits field.
                params.put("email", intent.getString("email"));
                params.put("password", intent.getString("password"));
                return params;
            }
        };
        sq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(sq);
    }
}
