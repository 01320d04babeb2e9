/*
 * Starts the login screen straight in check-mode profile editing with its own title icon, ignoring
 * intent extras.
 */
package com.teltano.loochadroid.college;

public class ActCampusSchoolCheck extends ActCampusRegisterAndLogin {
    @Override
    protected void handleIntentExtras() {
        titleIconView.setBackgroundResource(R.drawable.ic_check_school_title);
        profileEditControl.setIsForCheck(true);
        onProfileRequested();
    }
}
