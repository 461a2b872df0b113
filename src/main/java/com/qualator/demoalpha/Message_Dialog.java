/*
 * Lets the user write a subject and message and POST them, with the client, unit and project ids,
 * to the server's send_message endpoint. A press on Send checks that the body is not empty and
 * calls sendMessage. sendMessage shows a progress dialog while Volley handles the request. On a
 * success reply, the message goes back to the target fragment through onActivityResult and the
 * dialog closes. The request queue is created with the view and cancelled and stopped when the
 * view is destroyed.
 */
package com.qualator.demoalpha;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.DefaultRetryPolicy;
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

public class Message_Dialog extends DialogFragment {

    public static final String TAG = "Message_Dialog";

    public interface SendMessage {
        void sendData(String message);
    }

    EditText editSubject, editMessage;
    Button btnSend;
    /**
     * Created in onCreateView and stopped in onDestroyView, so requests can only be queued while
     * the view exists.
     */
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_dialog, container, false);
        editSubject = view.findViewById(R.id.editMessageSubject);
        editMessage = view.findViewById(R.id.editMessageBody);
        btnSend = view.findViewById(R.id.btnSendMessage);
        queue = Volley.newRequestQueue(getContext());

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editMessage.getText().toString().trim();
                // Only the body is required; an empty subject is sent as an empty string.
                if (message.isEmpty()) {
                    editMessage.setError("Write a message");
                    return;
                }
                sendMessage(editSubject.getText().toString().trim(), message);
            }
        });
        return view;
    }

    private void sendMessage(final String subject, final String message) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Sending Message...");
        progressDialog.show();
        // The host activity must be a Client_Profile or this cast throws; it is read now and used
        // later when Volley builds the body.
        final Client_Profile activity = (Client_Profile) getActivity();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "alternate/send_message.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A success flag of true hands the sent message to the target fragment
                            // as RESULT_OK, then closes the dialog. False shows the server's
                            // "message" text and keeps the dialog open so the user can try again.
                            if (jsonObject.getBoolean("success")) {
                                // This needs a target fragment to have been set on the dialog
                                // before it was shown.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, Fragment_PayDate.newIntent(message));
                                dismiss();
                            } else {
                                Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or lacks "success" only shows a short
                            // toast; the dialog stays open.
                            Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The progress dialog is dismissed on every outcome, success, server failure or
                // network error, so it never stays on screen.
                VolleyErrorToast.show(getContext(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<>();
                // Volley calls getParams when it builds the form body. The arguments must carry
                // "client_id", and the unit and project ids come from the host activity at that
                // point.
                hashMap.put("client_id", getArguments().getString("client_id"));
                hashMap.put("unit_id", activity.sendUnitIDToLipa());
                hashMap.put("project_id", activity.sendProjectIDToLipa());
                hashMap.put("subject", subject);
                hashMap.put("message", message);
                return hashMap;
            }
        };
        // Initial timeout 0 ms, one retry, backoff multiplier 1; because the multiplier adds 0 × 1
        // to 0, the retry keeps the same timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        queue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // no reply reaches a view that is gone, and the queue's threads end with it
        queue.cancelAll(request -> true);
        queue.stop();
    }
}
