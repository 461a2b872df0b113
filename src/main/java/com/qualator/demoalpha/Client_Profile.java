package com.qualator.demoalpha;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Hosts the four profile tabs and receives balance and unread-count updates from its fragments.
 */
public class Client_Profile extends AppCompatActivity implements Fragment_PayMent.PaymentRefreshed,
        Fragment_PayDate.SendNotNumber, Fragment_PayDate.SendNotRefresh {

    /**
     * Titles are looked up by pager position, so this order must follow the page order.
     */
    private static final String[] TAB_TITLES = {"payments", "pay plan", "inbox", "documents"};
    String unit_id, client_id, unitName, project_name, project_id, email, password, messCount, filteredPaydate;
    Bundle fragmentArgs;
    TabLayout tabLayout;
    ViewPager2 viewPager;
    TextView txtProfileTitle, txtProfileBalance;
    int unread = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_client_profile);

        Intent intent = getIntent();
        unit_id = intent.getStringExtra("unit_id_from_selector");
        client_id = intent.getStringExtra("client_id_from_selector");
        unitName = intent.getStringExtra("unitName");
        project_name = intent.getStringExtra("project_name");
        project_id = intent.getStringExtra("project_id");
        email = intent.getStringExtra("email");
        password = intent.getStringExtra("password");
        messCount = intent.getStringExtra("messCount");
        filteredPaydate = intent.getStringExtra("filteredPaydate");

        // The tab fragments read their request parameters from these keys.
        fragmentArgs = new Bundle();
        fragmentArgs.putString("email", email);
        fragmentArgs.putString("password", password);
        fragmentArgs.putString("unit_id", unit_id);
        fragmentArgs.putString("project_id", project_id);
        fragmentArgs.putString("project_name", project_name);
        fragmentArgs.putString("client_id", client_id);
        fragmentArgs.putString("unit_name", unitName);

        txtProfileTitle = findViewById(R.id.txtProfileTitle);
        txtProfileBalance = findViewById(R.id.txtProfileBalance);
        tabLayout = findViewById(R.id.tab_layout_profile);
        viewPager = findViewById(R.id.pager_profile);

        txtProfileTitle.setText(project_name + "   Unit: " + unitName);
        viewPager.setAdapter(new OrdersPagerAdapter(this));
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(TAB_TITLES[position])).attach();

        // messCount must be integer text when present; when absent the badge starts at zero.
        unread = messCount != null ? Integer.parseInt(messCount) : 0;
        showUnread();
    }

    private void showUnread() {
        // Tab index 2 is "inbox" in TAB_TITLES.
        BadgeDrawable badge = tabLayout.getTabAt(2).getOrCreateBadge();
        badge.setNumber(unread);
        // The badge hides at zero rather than showing "0".
        badge.setVisible(unread > 0);
    }

    /**
     * Callers index into this array, so the element order is part of its contract.
     */
    public String[] getMyData() {
        return new String[]{email, password, unit_id, project_id, project_name, client_id, unitName, messCount, filteredPaydate};
    }

    public String sendProjectNameDataToLipa() {
        return project_name;
    }

    public String sendUnitNameDataToLipa() {
        return unitName;
    }

    public String sendUnitIDToLipa() {
        return unit_id;
    }

    public String sendProjectIDToLipa() {
        return project_id;
    }

    public String getProjectname() {
        return project_name;
    }

    @Override
    public void paymentjustRefreshed(String charLetter, String charAmount) {
        // Shown as "Bal :<amount> | Paid: <letter>", with the arguments in the reverse of their
        // declared order.
        txtProfileBalance.setText("Bal :" + charAmount + " | Paid: " + charLetter);
    }

    @Override
    public void sendNotData(String message) {
        // Decrements only for "unread" and never below zero; any other message just redraws the
        // badge.
        if (message.equals("unread") && unread > 0) {
            unread--;
        }
        showUnread();
    }

    @Override
    public void sendNotDataRefresh(String message) {
        showUnread();
    }
}
