/*
 * Declares one callback that receives a new index as an int.
 */
package com.teltano.loochadroid.campuscloud.appui;

public interface IndexCallback {
    void onIndexChanged(int index);
}
