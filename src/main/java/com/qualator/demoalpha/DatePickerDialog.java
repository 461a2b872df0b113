/*
 * Opens the platform date picker preset to today's date in the device's default time zone.
 */
package com.qualator.demoalpha;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as the picker expects; a target fragment that is not an
        // OnDateSetListener fails the cast with ClassCastException.
        Calendar c = Calendar.getInstance();
        //the picked date goes to the fragment that opened the picker
        return new android.app.DatePickerDialog(getActivity(),
                (android.app.DatePickerDialog.OnDateSetListener) getTargetFragment(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
