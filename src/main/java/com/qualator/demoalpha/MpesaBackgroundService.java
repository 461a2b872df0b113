/*
 * Polls a payment-confirmation endpoint for the request code carried by the starting intent, and
 * runs as a foreground service so the polling can go on in the background. onCreate builds the
 * notification and the Volley queue. After that, onHandleIntent runs on the IntentService worker
 * thread and sends up to 20 POST requests, 10 seconds apart. Volley's listeners handle each reply:
 * a status of "1" sets the shared stopServiceNow flag, stops the service and tells the payment
 * screens, and any other status shows a waiting toast. onDestroy stops the queue.
 */
package com.qualator.demoalpha;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class MpesaBackgroundService extends IntentService {

    public static final int DOWNLOAD_SUCCESS = 2;
    private static final String TAG = "MpesaBackgroundService";
    /**
     * Created in onCreate and stopped in onDestroy; every poll goes through this one queue.
     */
    RequestQueue queue;

    /**
     * Built once per service instance from the base URL that the central URL holder returns, with
     * the endpoint file name appended.
     */
    private String lists_url = CentralizedCompanyUrls.getResponseData() + "checkPaymentFulfilment.php";

    public MpesaBackgroundService() {
        // With intent redelivery on, a start intent whose handling is cut off by the process being
        // killed is delivered again, so polling begins again from the first of the 20 attempts.
        super("MpesaBackgroundService");
        setIntentRedelivery(true);
    }
    private ResultListener listener;

    public interface ResultListener {
        void onResult(String result);
    }
    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        // Run as a foreground service with its own notification channel
        String CHANNEL_ID = "channel_id";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Channel Name", NotificationManager.IMPORTANCE_DEFAULT);

        getSystemService(NotificationManager.class).createNotificationChannel(channel);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("MpesaBackgroundService")
                .setContentText("Service is running in the background")
                .setSmallIcon(R.drawable.ic_action_user)
                .build();

        // ID 1 identifies the notification; the channel it names has to exist before this call,
        // which is why it is created first.
        startForeground(1, notification);
        // Created here rather than in onHandleIntent so that all polls share one queue.
        queue = Volley.newRequestQueue(getBaseContext());
    }

     /**
      * Set from the response listener and read by the polling loop; once it is true, later
      * iterations skip the request but still sleep.
      */
     boolean stopServiceNow = false;
    @Override
    protected void onHandleIntent(Intent intent) {

        // Identifies this payment on the server and is sent unchanged as the request_code form
        // field.
        String requestCode = intent.getStringExtra("requestCode");

        // 20 attempts with a 10-second pause after each give a polling window of about 200
        // seconds; the loop does not wait for replies, because requests are only queued here.
        for(int i=0; i<20 ; i++)
        {
            if(!stopServiceNow)
            searchNetwork(requestCode);

            SystemClock.sleep(10000); // wait for 10 seconds
        }


    }

     /**
      * Queues one POST to lists_url; the outcome is handled later in the listener, not returned.
      */
     private void searchNetwork(final String requestCodes) {


        StringRequest stringRequest = new StringRequest(Request.Method.POST, lists_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject object = new JSONObject(response);
                            // getString throws JSONException when "status" is missing; the catch
                            // below only logs it, so polling simply continues.
                            String code = object.getString("status");

                            if (code.equals("1")) {
                                // The flag is set before stopSelf so the remaining loop iterations
                                // send no more requests.
                                stopServiceNow = true;
                                stopSelf();
                                if (Fragment_PayMent.getInstance() != null) { // the payments page may be closed by now
                                    Fragment_PayMent.getInstance().setPayment();
                                }
                                Lipa_Na_Mpesa.getInstance().successDialogMessage();

                            } else {
                                Toast.makeText(MpesaBackgroundService.this, "Waiting Confirmation",
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            // Network errors are ignored; the next loop iteration tries again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("request_code", requestCodes);
                return map;
            }

        };
        queue.getCache().clear();
        queue.add(stringRequest);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Halts the queue's dispatcher threads, so queued polls are not sent after the service
        // ends.
        queue.stop();
    }


}
