/*
 * Single-method callback that receives the View that was clicked.
 */
package com.teltano.loochadroid.sunflowerplan.base;

import android.view.View;

public interface PlanClickListener {
    public void onClick(View view);
}
