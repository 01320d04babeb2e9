/*
 * Collects a Wi‑Fi account and password and hands them to ActShWifi. If CampusSettings already
 * holds credentials, onCreate forwards the stored ones at once and finishes without showing a
 * form. Otherwise it shows the form with the stored account prefilled. Any qrcode extra received
 * is passed on unchanged by launchShWifi.
 */
package com.teltano.wifi.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;

public class ActShWifiLogin extends ActSlidingBase implements View.OnClickListener{

    EditText accountInput,passwordInput;
    CheckBox rememberCheck;
    TextView okButton;
    String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_sh_wifi_title);
        if(getIntent()!=null){
            qrCode = getIntent().getStringExtra("qrcode");
        }
        // With stored credentials no layout is set and no listener is registered, so onClick and
        // the input fields are only used in the else branch.
        if(CampusSettings.hasWifiLoginCredentials()){
            launchShWifi(CampusSettings.getWifiLoginAccount(),CampusSettings.getWifiLoginPassword(),true);
        }else {
            setBodyLayout(R.layout.layout_sh_wifi_login);
            accountInput = (EditText) findViewById(R.id.id_sh_wifi_account);
            passwordInput = (EditText) findViewById(R.id.id_sh_wifi_password);
            rememberCheck = (CheckBox) findViewById(R.id.id_sh_wifi_remember);
            okButton = (TextView) findViewById(R.id.id_sh_wifi_ok);
            okButton.setOnClickListener(this);
            findViewById(R.id.id_wifi_pwd_show).setOnClickListener(this);
            accountInput.setText(CampusSettings.getWifiLoginAccount());
        }
    }

    @Override
    public void onClick(View v) {
        // An empty account or password shows a short toast and stops; both checks run before
        // anything is saved.
        if(v.getId()==R.id.id_sh_wifi_ok){
            String account = accountInput.getText().toString();
            String password = passwordInput.getText().toString();
            if(TextUtils.isEmpty(account)){
                ToastHelper.showToastWithDuration(this, R.string.str_wifi_input_account_tip, Toast.LENGTH_SHORT, 1);
                return;
            }
            if(TextUtils.isEmpty(password)){
                ToastHelper.showToastWithDuration(this, R.string.str_wifi_input_password_tip, Toast.LENGTH_SHORT, 1);
                return;
            }
            // The account is saved before launching. The typed password goes only into the intent,
            // and the remember checkbox is sent as need_save.
            CampusSettings.saveWifiLoginCredentials(account,"");
            launchShWifi(account, password, rememberCheck.isChecked());
        }else if(v.getId()==R.id.id_wifi_pwd_show){
            // Compares against the exact password input type: a match switches to plain text, and
            // any other type switches to password. The cursor is then placed at the end so typing
            // continues after the existing text.
            if(passwordInput.getInputType()== (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)){
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setSelection(passwordInput.length());
            }else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setSelection(passwordInput.length());
            }
        }
    }

    /**
     * Starts ActShWifi with the credentials, the need_save flag, the qrcode and a from_wifi_login
     * marker, then finishes so going back skips this form.
     */
    private void launchShWifi(String account,String password,boolean needSave){
        Intent intent = new Intent(this,ActShWifi.class);
        intent.putExtra("from_wifi_login",true);
        intent.putExtra("account",account);
        intent.putExtra("password",password);
        intent.putExtra("need_save",needSave);
        intent.putExtra("qrcode",qrCode);
        CampusActivityManager.launchIntent(this,intent);
        finish();
    }
}
