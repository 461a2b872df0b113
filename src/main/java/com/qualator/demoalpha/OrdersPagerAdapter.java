package com.qualator.demoalpha;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class OrdersPagerAdapter extends FragmentStateAdapter {

    public OrdersPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new Fragment_PayMent();
            case 1:
                return new FragmentPayPlan();
            case 2:
                return new Fragment_PayDate();
            default:
                // Documents fragment
                return new Fragment_Documents();
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
