package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.college.R;

/**
 * The profile step of the college register page (its profile completion and school check): the
 * signed-in user picks a school, as on the other-login profile form, and the host page (the
 * register listener) submits the profile with that school. In check mode the school is a
 * university's and the school type is not offered.
 */
public class RegisterProfileEditControl extends OtherLoginProfileEditControl {

    public RegisterProfileEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        CacheProfileStudent current = AccountManager.getProfile();
        profile = current != null ? current : new CacheProfileStudent();
        // There is no other-platform avatar to wait for: only the school is asked for.
        stepFlags = 1;
        if (context instanceof RegisterNewControl.RegisterListener) {
            setRegisterListener((RegisterNewControl.RegisterListener) context);
        }
    }

    public void setIsForCheck(boolean forCheck) {
        if (forCheck) {
            schoolLevel = 5;
            findViewById(R.id.id_rg_school_type).setVisibility(View.GONE);
        }
    }
}
