/*
 * Supplies the four pages of a ViewPager2, each a fragment given its own copy of the host
 * activity's argument bundle.
 */
package com.qualator.demoalpha;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class OrdersPagerAdapter extends FragmentStateAdapter {
    private final Bundle args;

    public OrdersPagerAdapter(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        // The host must be a Client_Profile, since any other activity fails this cast; the bundle
        // is read once, when the adapter is built.
        args = ((Client_Profile) fragmentActivity).fragmentArgs;
    }

    private Fragment withArgs(Fragment fragment) {
        // Each fragment gets a new Bundle, so no two pages share one arguments object.
        fragment.setArguments(new Bundle(args));
        return fragment;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions 0 to 2 map to the payment, plan and date pages; any other position, here 3,
        // falls to the default.
        switch (position) {
            case 0:
                return withArgs(new Fragment_PayMent());
            case 1:
                return withArgs(new FragmentPayPlan());
            case 2:
                return withArgs(new Fragment_PayDate());
            default:
                // Documents fragment
                return withArgs(new Fragment_Documents());
        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the cases in createFragment.
        return 4;
    }
}
