package com.teltano.loochadroid.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;

/**
 * The rush pair's candidates: each row's button asks that user to pair. A refresh shows a loading
 * dialog until the list reports it complete.
 */
public class RushPairAdapter extends CompletePairAdapter {

	private CustomProgressDialog loadingDialog;

	public RushPairAdapter(Context context) {
		super(context, R.layout.layout_campus_rush_pair_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		view.findViewById(R.id.id_rush_pair_item_rush).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PairTask(v.getContext(), (String) v.getTag()).execute();
			}
		});
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		view.findViewById(R.id.id_rush_pair_item_rush).setTag(cursor.getString(cursor.getColumnIndex("_user_id")));
	}

	public Dialog getLoadingDialog(String message) {
		if (loadingDialog == null) {
			loadingDialog = new CustomProgressDialog(hostContext);
		}
		loadingDialog.setMessage(message);
		return loadingDialog;
	}

	public void onRefreshComplete() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** Sends the pair request off the main thread and tells the user how it went. */
	private static class PairTask extends AsyncTask<Void, Void, Boolean> {
		private final Context context;
		private final String userId;

		PairTask(Context context, String userId) {
			this.context = context.getApplicationContext();
			this.userId = userId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return RecommendProcessor.getInstance().requestPair(userId);
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			Toast.makeText(context, sent ? R.string.send_success : R.string.send_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
