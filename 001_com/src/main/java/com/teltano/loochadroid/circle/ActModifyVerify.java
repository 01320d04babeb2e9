/*
 * Screen for changing a circle's verification question. The presenter can prefill the text box
 * through setVerifyText, and confirm sends whatever the box holds to the presenter's
 * modifyQuestion.
 */
package com.teltano.loochadroid.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.circle.presenter.ModifyQuestionContract;
import com.teltano.loochadroid.circle.presenter2.ModifyQuestionPresenter;
import com.teltano.loochadroid.circle.view.ModifyQuestionView;
import com.teltano.loochadroid.ui.ActSlidingFrame;

public class ActModifyVerify extends ActSlidingFrame<ModifyQuestionContract<ModifyQuestionView>> implements View.OnClickListener, ModifyQuestionView {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setBodyLayout(R.layout.layout_circle_modify_verify);
	    setTitleResource(R.string.str_circle_modify_verify);
	    verifyEdit = (EditText) findViewById(R.id.id_modify_verify_edit);
	    confirmButton = (TextView) findViewById(R.id.id_confirm);
	    confirmButton.setOnClickListener(this);
	    setPresenter2(new ModifyQuestionPresenter());
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_confirm){
			// No emptiness check happens before the call, so an empty string is passed through as
			// is.
			String question = verifyEdit.getText().toString();
			getPresenter().modifyQuestion(question);
		}
	}

	@Override
	public void setVerifyText(String text) {
        verifyEdit.setText(text);
	}

	EditText verifyEdit;
	TextView confirmButton;
}
