/*
 * Shows a client's documents for one unit as plain text lines. onViewCreated backs an ArrayAdapter
 * with an empty string list and posts the e-mail, password, unit and project ids from the fragment
 * arguments to get_documents.php; each entry of the reply's documents.user_documents array becomes
 * one numbered line, and the adapter is notified once the whole array is read. The request queue
 * exists from onViewCreated until onDestroyView cancels and stops it.
 */
package com.qualator.demoalpha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CentralizedCompanyUrls;

public class Fragment_Documents extends Fragment {
    View view;
    Bundle extras;
    ListView listDocuments;
    ArrayList<String> documents;
    ArrayAdapter<String> documentsAdapter;
    RequestQueue queue;
    String dbUrl = CentralizedCompanyUrls.getResponseData() + "alternate/get_documents.php";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_documents, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getParams reads email, password, unit_id and project_id from these arguments when the
        // request body is built.
        extras = getArguments();

        listDocuments = view.findViewById(R.id.listDocuments);
        documents = new ArrayList<>();
        // The adapter draws straight from documents, so filling that list and calling
        // notifyDataSetChanged updates the screen.
        documentsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, documents);
        listDocuments.setAdapter(documentsAdapter);

        queue = Volley.newRequestQueue(getContext());
        setDocuments();
    }

    private void setDocuments() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dbUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing so a new reply replaces the lines; a parse failure leaves
                // whatever was added before the bad entry, with no notify.
                documents.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONObject("documents").getJSONArray("user_documents");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject document = array.getJSONObject(i);
                        // Each line is numbered from 1 and holds two rows of text, e.g. entry 0
                        // with doc_name "Lease" shows "1. Lease" above its doc_date, since
                        // simple_list_item_1 is a single TextView that keeps the newline.
                        documents.add((i + 1) + ". " + document.getString("doc_name") + "\n" + document.getString("doc_date"));
                    }
                    documentsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorToast.show(getContext(), error);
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
        // A timeout of 0 reaches the connection as no limit, with one retry allowed.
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
