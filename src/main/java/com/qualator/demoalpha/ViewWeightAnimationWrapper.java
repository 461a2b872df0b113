/*
 * Exposes a view's LinearLayout weight through a float getter and setter.
 */
package com.qualator.demoalpha;

import android.view.View;
import android.widget.LinearLayout;

public class ViewWeightAnimationWrapper {
    private View view;

    public ViewWeightAnimationWrapper(View view) {
        this.view = view;
    }

    public void setWeight(float weight) {
        // The view's layout params must be LinearLayout.LayoutParams or the cast throws;
        // setLayoutParams is called again so the new weight is applied on the next layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.weight = weight;
        view.setLayoutParams(params);
    }

    public float getWeight() {
        return ((LinearLayout.LayoutParams) view.getLayoutParams()).weight;
    }
}
