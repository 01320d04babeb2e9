package com.zalvilio.xjhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.portalgd_gd_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The resources that aapt compiles from res/ reach the app: a screen's layout inflates by its R id,
 * with the views the screen looks up, under the ids the tree's R.java gives them (res/values/public.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class GDLoginLayoutTest {

    @Test
    public void theLoginLayoutInflatesByItsRIdWithTheViewsTheLoginScreenLooksUp() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.xjhui_gd_activity_login, null);

        assertTrue(root.findViewById(R.id.me_login_user_et) instanceof EditText);
        assertTrue(root.findViewById(R.id.editTextPassword) instanceof EditText);
        assertTrue(root.findViewById(R.id.me_login_button) instanceof Button);
        assertEquals(0x7f0403f6, R.layout.xjhui_gd_activity_login);
    }
}
