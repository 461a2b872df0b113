/*
 * Shows three fixed menu actions in a dialog list and passes the tapped label to a caller-supplied
 * Callback before closing. A caller gets an instance from newInstance, registers a Callback with
 * setCallback, then shows the dialog.
 */
package com.qualator.demoalpha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

public class Menu_Dialog extends DialogFragment {

    /**
     * Both the adapter rows and the click lookup read this array, so row order and labels stay in
     * step.
     */
    private static final String[] ACTIONS = {"Help", "About", "Contact us"};

    private Callback callback;

    public interface Callback {
        void onActionClick(String name);
    }

    public static Menu_Dialog newInstance() {
        return new Menu_Dialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_menu, container, false);
        ListView listMenu = view.findViewById(R.id.listMenu);
        listMenu.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, ACTIONS));
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (callback != null) {
                    // The click position indexes ACTIONS directly; for example, tapping the second
                    // row sends "About".
                    callback.onActionClick(ACTIONS[i]);
                }
                // The dialog closes whether or not a callback was registered.
                dismiss();
            }
        });
        return view;
    }
}
