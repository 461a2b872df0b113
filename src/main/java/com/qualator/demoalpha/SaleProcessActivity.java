/*
 * Hosts the sale flow as two fragments in one frame, a client tab and a payment-plan tab, switched
 * by a TabLayout that shows one and hides the other. On a first start both fragments get the
 * launch intent's extras as arguments. After recreation they are found again by tag, and the
 * payment-plan tab is reselected if it was the visible one. As the Fragment_New_Client listener,
 * the activity tells the payment-plan fragment when the client fragment reports "sent".
 */
package com.qualator.demoalpha;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

public class SaleProcessActivity extends AppCompatActivity implements Fragment_New_Client.Fragment_New_Client_Listener {

    TabLayout tabLayout;
    Fragment_New_Client fragment_new_client;
    Fragment_Payment_Plan fragment_payment_plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_sale_process);

        //both tabs get the extras Fragment_Sales passed as their arguments; a recreated screen keeps its restored pair
        if (savedInstanceState == null) {
            fragment_new_client = new Fragment_New_Client();
            fragment_new_client.setArguments(getIntent().getExtras());
            fragment_payment_plan = new Fragment_Payment_Plan();
            fragment_payment_plan.setArguments(getIntent().getExtras());

            // Both fragments are added at once and only hidden or shown afterwards, so each keeps
            // its state across tab switches. The tags "client" and "payment_plan" are what the
            // restore branch looks them up by.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_SalesProcess, fragment_new_client, "client")
                    .add(R.id.frame_SalesProcess, fragment_payment_plan, "payment_plan")
                    .hide(fragment_payment_plan)
                    .commit();
        } else {
            fragment_new_client = (Fragment_New_Client) getSupportFragmentManager().findFragmentByTag("client");
            fragment_payment_plan = (Fragment_Payment_Plan) getSupportFragmentManager().findFragmentByTag("payment_plan");
        }

        tabLayout = findViewById(R.id.tab_layout_SalesProcess);
        tabLayout.addTab(tabLayout.newTab().setText("Client"));
        tabLayout.addTab(tabLayout.newTab().setText("Payment Plan"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the client fragment and tab 1 the payment plan; the other fragment is
                // always hidden in the same transaction.
                Fragment shown = tab.getPosition() == 0 ? fragment_new_client : fragment_payment_plan;
                Fragment hidden = tab.getPosition() == 0 ? fragment_payment_plan : fragment_new_client;
                getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Adding the first tab selects tab 0. After recreation, a visible payment-plan fragment
        // means that tab was open, so selecting tab 1 matches the tabs to the restored fragments
        // through the listener above.
        if (savedInstanceState != null && !fragment_payment_plan.isHidden()) {
            tabLayout.getTabAt(1).select();
        }
    }

    @Override
    public void onInputBSent(CharSequence input) {
        // Only the exact text "sent" triggers an update; any other input is ignored.
        if (input.toString().equals("sent")) {
            fragment_payment_plan.isclientselected();
        }
    }
}
