/*
 * Hosts a full-screen camera scanner in a ScannerFragment and passes each decoded code to the
 * presenter. The fragment reports results through handleBarcode. The presenter answers through the
 * QRCodeView methods: restartScanning resumes the scan, and showLoginDialog asks for credentials
 * and sends them back with the scanned text to the presenter's login. The screen's buttons cancel,
 * toggle the flashlight and open the user's own code through the presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.fragment.ScannerFragment;
import com.teltano.loochadroid.college.mvp.view.QRCodeView;
import com.teltano.loochadroid.college.mvp.presenter.QRCodeScannerPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.QRCodeScannerPresenterImpl;
import com.teltano.loochadroid.loader.DecodeCallback;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ScanHelper;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.StringUtils;

@ActivityConfig(needLogin = true)
public class ActQRCodeScanner extends ActFragmentBase<QRCodeScannerPresenter<QRCodeView>> implements View.OnClickListener, QRCodeView, DecodeCallback {

    private Button flashLightButton;
    private ScannerFragment scannerFragment;
    private ScanHelper scanHelper;

private static final String TAG = ActQRCodeScanner.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qrcode_scanner);
        attachPresenter(new QRCodeScannerPresenterImpl());
        scanHelper = new ScanHelper(this);
        scanHelper.prepare();
        // Any exception while adding the fragment or wiring the buttons shows a toast and closes
        // the screen instead of leaving a half-built scanner.
        try {
            scannerFragment = new ScannerFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.id_scanner_container, scannerFragment);
            fragmentTransaction.commit();
            // The callback is set directly on the fragment object, so it takes effect even though
            // the commit above runs asynchronously.
            scannerFragment.setDecodeCallback(this);
            Button cancelButton = (Button) findViewById(R.id.cancel_bt);
            flashLightButton = (Button) findViewById(R.id.flash_light_bt);
            cancelButton.setOnClickListener(this);
            flashLightButton.setOnClickListener(this);
            View myQRCode = findViewById(R.id.id_my_qr_code);
            myQRCode.setOnClickListener(this);

            // 此界面为上网登录二维码，没有我的二维码界面
            if (getIntent().hasExtra("for_gd_telecom")) {
                myQRCode.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, getString(R.string.cannot_open_qr_code_scan_page), Toast.LENGTH_SHORT);
            finish();
        }
    }

    @Override
    public int getThemeResId(){
        return android.R.style.Theme_NoTitleBar_Fullscreen;
    }

    @Override
    public void handleBarcode(String data, Bitmap barcode, float scaleFactor) {
        scanHelper.onScanned();
        getPresenter().handleScanResult(data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_bt) {
            onBackPressed();
        } else if (v.getId() == R.id.flash_light_bt) {
            try {
                // Toggles based on the fragment's current state, then reads the state back to set
                // the label. If the fragment throws, a toast is shown and the label stays as it
                // was.
                if (scannerFragment.isFlashLightOn()) {
                    scannerFragment.setFlashLight(false);
                } else {
                    scannerFragment.setFlashLight(true);
                }
                updateFlashLightText();
            } catch (Exception e) {
                ToastUtil.show(this, getString(R.string.flash_light_unavailable), Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.id_my_qr_code) {
            getPresenter().showMyQRCode();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with no exit transition; the cancel button also comes through here.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The label names the next action: turn on while the light is off, turn off while it is on.
     */
    private void updateFlashLightText() {
        if (!scannerFragment.isFlashLightOn()) {
            flashLightButton.setText(R.string.flash_light_);
        } else {
            flashLightButton.setText(R.string.close_flash_light_);
        }
    }

    @Override
    public void restartScanning() {
        // Resumes the camera preview after a 1000 ms delay.
        scannerFragment.restartPreviewAfterDelay(1000);
    }

    @Override
    public void showLoginDialog(final String qrContent) {
        View view = getLayoutInflater().inflate(R.layout.layout_net_login_dialog, null);
        final CustomDialog dialog = new CustomDialog.Builder(this).setTitle(R.string.login).setView(view).create();
        final EditText userNameView = (EditText) view.findViewById(R.id.id_user_name);
        final EditText passwordView = (EditText) view.findViewById(R.id.id_password);
        view.findViewById(R.id.id_dialog_custom_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(userNameView.getText().toString())) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.enter_login_user_name), Toast.LENGTH_SHORT);
                } else if (StringUtils.isEmpty(passwordView.getText().toString())) {
                    ToastUtil.show(getApplicationContext(), getString(R.string.enter_login_password), Toast.LENGTH_SHORT);
                } else {
                    getPresenter().login(qrContent, userNameView.getText().toString(), passwordView.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.id_dialog_custom_negative_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the dialog resumes scanning so the camera can pick up the next code.
                restartScanning();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
