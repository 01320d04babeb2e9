/*
 * Adjust-editing screen whose back button, after the base handling, also pops the activity's
 * fragment back stack.
 */
package com.teltano.loochadroid.fragment;

import org.lasque.tusdk.geev2.impl.components.filter.TuEditAdjustFragment;

public class AdjustEditFragment extends TuEditAdjustFragment{

    @Override
    protected void handleBackButton() {
        super.handleBackButton();
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
