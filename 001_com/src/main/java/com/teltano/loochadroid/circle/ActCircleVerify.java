package com.teltano.loochadroid.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.utils.SystemUtil;

/**
 * Answers the question a circle asks before joining; the answer goes back as "result".
 */
public class ActCircleVerify extends ActSlidingFrame implements View.OnClickListener {
    EditText answerEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_circle_verify);
        setTitleResource(R.string.str_circle_verify);
        ((TextView) findViewById(R.id.id_question)).setText(getIntent().getStringExtra("message_text"));
        answerEdit = (EditText) findViewById(R.id.id_answer_edit);
        findViewById(R.id.id_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_confirm) {
            String answer = answerEdit.getText().toString().trim();
            if (TextUtils.isEmpty(answer)) {
                SystemUtil.showShortToast(getString(R.string.str_circle_verify_empty));
                return;
            }
            Intent data = new Intent();
            data.putExtra("result", answer);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
