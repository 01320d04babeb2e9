/*
 * Inline bet panel for a challenge. The user taps the champion or challenger avatar to pick a
 * side, picks a stake from a spinner or types a custom amount, then confirms or declines. Side and
 * stake live in currentState and currentScore; onClick and onItemSelected update them, and the
 * positive button checks them before handing them to the BetResultListener. A side preset by
 * setBetState overrides the tapped side at confirm time, and setNeedChooseBet makes picking a side
 * required. resetBet brings back the spinner and clears the side so the panel can be reused.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class CompeteBetView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Called with false from the decline button, and with true only once the stake has passed the
	 * checks in onClick. betState may be -1 when no side was picked and none was required.
	 */
	public static interface BetResultListener {
		public void onBetResult(boolean isConfirmed, int betState, int betCoin);
	}

	/**
	 * Stake in coins. Spinner picks set it to 1000, 5000 or 10000, while the custom entry sets it
	 * to 0 until the typed text is parsed at confirm.
	 */
	private int currentScore = 0;
	/**
	 * -1 for no side, 0 for the champion, 1 for the challenger.
	 */
	private int currentState = -1;
	/**
	 * Stays -1 until setBetState is called, after which it replaces currentState on every confirm.
	 */
	private int presetState = -1;

	private UserAvatarView championAvatar;
	private UserAvatarView challengerAvatar;
	private TextView championName;
	private TextView challengerName;
	private Spinner scoreSpinner;
	private EditText customScoreEdit;
	private BetScoreAdapter scoreAdapter;
	private ImageView championSelected;
	private ImageView challengerSelected;
	private Button positiveButton;
	private Button negativeButton;
	private View betGroup;
	private boolean needChooseBet;
	private BetResultListener betListener;

	/**
	 * Any value other than 0 is stored as 1, so a preset is always one of the two sides.
	 */
	public void setBetState(int presetState) {
		if (presetState == 0) {
			this.presetState = 0;
		} else {
			this.presetState = 1;
		}
	}

	public CompeteBetView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(getLayout(), this, true);
		bindViews();
	}

	protected int getLayout() {
		return R.layout.layout_challenge_bet_view;
	}

	private void bindViews() {
		betGroup = findViewById(R.id.id_bet_user_group);
		championAvatar = (UserAvatarView) findViewById(R.id.id_bet_champion_to_win);
		challengerAvatar = (UserAvatarView) findViewById(R.id.id_bet_challenger_to_win);
		championSelected = (ImageView) findViewById(R.id.id_bet_champion_to_win_selected);
		challengerSelected = (ImageView) findViewById(R.id.id_bet_challenger_to_win_selected);
		scoreSpinner = (Spinner) findViewById(R.id.id_bet_score);
		scoreAdapter = new BetScoreAdapter(getContext());
		// Change notification is paused while adding, so the adapter notifies once at the end
		// instead of once per score.
		String[] scores = getResources().getStringArray(R.array.bet_score_array);
		if (scores != null) {
			scoreAdapter.setNotifyOnChange(false);
			for (String s : scores) {
				scoreAdapter.add(s);
			}
			scoreAdapter.setNotifyOnChange(true);
			scoreAdapter.notifyDataSetChanged();
		}
		scoreSpinner.setAdapter(scoreAdapter);
		scoreSpinner.setOnItemSelectedListener(this);

		championName = (TextView) findViewById(R.id.id_bet_champion_name);
		challengerName = (TextView) findViewById(R.id.id_bet_challenger_name);
		customScoreEdit = (EditText) findViewById(R.id.id_bet_score_custom_edit);
		positiveButton = (Button) findViewById(R.id.id_dialog_bet_positive_btn);
		negativeButton = (Button) findViewById(R.id.id_dialog_bet_negative_btn);

		customScoreEdit.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
		championAvatar.setOnClickListener(this);
		challengerAvatar.setOnClickListener(this);
	}

	public void resetBet() {
		scoreSpinner.setVisibility(View.VISIBLE);
		// Moves the spinner back to its first entry; currentScore is not reset by this method.
		scoreSpinner.setSelection(0);
		customScoreEdit.setText("");
		customScoreEdit.setVisibility(View.GONE);
		currentState = -1;
		championSelected.setVisibility(View.GONE);
		challengerSelected.setVisibility(View.GONE);
	}

	public void setPlayers(String championAvatarPath, String championUserName, String challengerAvatarPath,
						   String challengerUserName) {
		if (!CommonTextUtils.isBlank(championAvatarPath)) {
			championAvatar.setAvatar(null);
			championAvatar.setAvatar(championAvatarPath);
		} else {
			championAvatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
		}
		if (!CommonTextUtils.isBlank(championUserName)) {
			championName.setText(championUserName);
		}
		if (!CommonTextUtils.isBlank(challengerAvatarPath)) {
			challengerAvatar.setAvatar(null);
			challengerAvatar.setAvatar(challengerAvatarPath);
		} else {
			challengerAvatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
		}
		if (!CommonTextUtils.isBlank(challengerUserName)) {
			challengerName.setText(challengerUserName);
		}
	}

	public void setBeterVisibility(int visibility) {

	}

	/**
	 * Tapping an avatar picks that side and shows only its tick mark. Tapping the custom field
	 * zeroes the stake, which is read again from the text at confirm.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_bet_champion_to_win:
			currentState = 0;
			championSelected.setVisibility(View.VISIBLE);
			challengerSelected.setVisibility(View.GONE);
			break;
		case R.id.id_bet_challenger_to_win:
			currentState = 1;
			championSelected.setVisibility(View.GONE);
			challengerSelected.setVisibility(View.VISIBLE);
			break;
		case R.id.id_bet_score_custom_edit:
			currentScore = 0;
			break;
		case R.id.id_dialog_bet_positive_btn:
			// A preset side takes the place of whichever avatar was tapped.
			if (presetState != -1)
				currentState = presetState;
			if (needChooseBet && currentState < 0) {
				ApplicationUtil.showToast(getContext().getString(R.string.choose_bet), 0, 1);
				return;
			}
			// A typed amount takes priority over the spinner and must lie within 1000 to 50000
			// inclusive, so 800 or 60000 is rejected with a toast. If the text does not parse, the
			// previous currentScore is kept and goes through the same range check.
			if (!CommonTextUtils.isBlank(customScoreEdit.getText().toString())) {
				try {
					currentScore = Integer.parseInt(customScoreEdit.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (currentScore < 1000 || currentScore > 50000) {
					ApplicationUtil.showToast(getContext().getString(R.string.bet_control), 0, 1);
					return;
				}
				if (betListener != null) {
					betListener.onBetResult(true, currentState, currentScore);
				}
			} else {
				// Without typed text only the three spinner amounts pass, so a 0 left by the
				// custom entry is rejected.
				if (currentScore != 1000
						&& currentScore != 5000
						&& currentScore != 10000) {
					ApplicationUtil.showToast(getContext().getString(R.string.please_bet), 0, 1);
					return;
				}
				if (betListener != null) {
					betListener.onBetResult(true, currentState, currentScore);
				}
			}
			break;
		case R.id.id_dialog_bet_negative_btn:
			// Declining reports the current side and stake as they are, without any checks.
			if (betListener != null) {
				betListener.onBetResult(false, currentState, currentScore);
			}
			break;
		}
	}

	public void setNeedChooseBet(boolean needChooseBet) {
		this.needChooseBet = needChooseBet;
	}

	public int getCurrentBetScore() {
		return currentScore;
	}

	public int getCurrentBetState() {
		return currentState;
	}

	public void setOnDismissListener(BetResultListener listener) {
		this.betListener = listener;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order of bet_score_array as loaded in bindViews. Positions 0 to 2
		// fix the stake, and any position past 3 leaves it unchanged.
		switch (position) {
		case 0:
			currentScore = 1000;
			break;
		case 1:
			currentScore = 5000;
			break;
		case 2:
			currentScore = 10000;
			break;
		case 3:
			// Last entry switches to the custom amount input
			currentScore = 0;
			// The spinner stays hidden from here until resetBet shows it again.
			scoreSpinner.setVisibility(View.GONE);
			customScoreEdit.setVisibility(View.VISIBLE);
			customScoreEdit.requestFocus();
			final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(customScoreEdit, 0);
			((TextView) view).setText(getResources().getStringArray(R.array.bet_score_array)[0]);
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Spinner adapter whose closed row and drop-down rows each inflate their own layout and keep
	 * the row's text view in its tag.
	 */
	class BetScoreAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
		LayoutInflater inflater;

		public BetScoreAdapter(Context context) {
			super(context, getSpinerItemLayout(), R.id.id_temp);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = inflater.inflate(getSpinerItemLayout(), null);
				textView = (TextView) convertView.findViewById(R.id.id_temp);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			String item = getItem(position);
			textView.setText(item);
			return convertView;
		}

		/**
		 * The row is filled here, then handed to ArrayAdapter.getDropDownView, which reuses this
		 * convertView and sets the item text on its id_temp view again.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = inflater.inflate(getSpinerDragItemLayout(), null);
				textView = (TextView) convertView.findViewById(R.id.id_temp);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			String item = getItem(position);
			textView.setText(item);
			return super.getDropDownView(position, convertView, parent);
		}
	}

	/**
	 * These two hooks supply the row layouts; the adapter calls the first from its constructor and
	 * both when inflating rows, so subclasses can override them.
	 */
	protected int getSpinerItemLayout() {
		return R.layout.layout_spinner_content;
	}

	protected int getSpinerDragItemLayout() {
		return R.layout.layout_spinner_item;
	}
}
