/*
 * Offers the pay options in a dialog. Tapping the M-Pesa entry opens Lipa_Na_Mpesa with the
 * dialog's own arguments copied into the intent extras, then closes the dialog; Cancel only closes
 * it.
 */
package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class PaymentOptionsDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_payment_options, container, false);
        TextView txtMpesa = view.findViewById(R.id.txtPayMpesa);
        TextView txtCancel = view.findViewById(R.id.txtPayCancel);

        txtMpesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Lipa_Na_Mpesa.class);
                // Every argument the caller set on this dialog is passed on, so the new screen
                // gets whatever values the caller put here; the dialog must have arguments set.
                intent.putExtras(getArguments());
                startActivity(intent);
                // Dismissed after startActivity, so returning from the payment screen does not
                // show this dialog again.
                dismiss();
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
