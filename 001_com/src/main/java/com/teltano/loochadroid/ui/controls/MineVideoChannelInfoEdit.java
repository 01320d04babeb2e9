/*
 * A custom view for editing a video channel's cover, name and description, which then creates or
 * updates the channel on a background task. Clicks on the name and description rows start an edit
 * screen with request codes 12 and 20. The results, and the cover picker's codes 5 and 1, come
 * back through onActivityResult, which writes them into the shared channel field. Confirm runs
 * SaveChannelTask, which toasts the outcome and closes the activity on success. editMode, fixed in
 * setChannel, chooses between the create and edit wording.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusEdit;
import com.teltano.loochadroid.college.ui.ActCampusMyVideoList;
import com.teltano.loochadroid.college.ui.ActCampusVideoUpload;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.video.Channel;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.utils.StringUtils;

public class MineVideoChannelInfoEdit extends AbstractAsyncControl {
	/**
	 * Starts as an empty Channel, so a new channel can be built without calling setChannel; the
	 * null checks in the click handlers cover setChannel(null).
	 */
	private Channel channel = new Channel();
	private AvatarEditableControl coverEditor;
	private View coverView;
	private View nameView;
	private TextView nameText;
	private View descView;
	private TextView descText;
	private View uploadView;
	private View listView;
	private View confirmView;

	private LoadingDialog progressDialog;
	private SaveChannelTask saveTask;
	/**
	 * Only setChannel recomputes this, so it stays false after a create assigns an id.
	 */
	private boolean editMode = false;

	public MineVideoChannelInfoEdit(Context context) {
		super(context);
	}

	public MineVideoChannelInfoEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.campus_video_mine_channel_info;
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);

		coverView=findViewById(R.id.id_campus_video_channel_cover);
		coverView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(channel!=null){
					coverEditor.chooseAvatar(view);
				}
			}
		});
		coverEditor = (AvatarEditableControl) findViewById(R.id.id_campus_video_channel_item_cover);
		// The cast requires the hosting context to be an Activity, which the cover editor uses to
		// start its picker.
		coverEditor.setActivityRef((Activity)getContext());

		nameView=findViewById(R.id.id_campus_video_channel_name);
		nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), ActCampusEdit.class);
				intent.putExtra("title", getContext().getString(R.string.video_create_channel_desc));
				// The name is limited to 100 characters and the description to 1000.
				intent.putExtra("editLimit", 100);
				if(channel!=null)
					intent.putExtra("data", channel.getChannel_name());
				// 12: edit channel name
				startActivityForResult(intent, 12);
			}
		});
		nameText = (TextView) findViewById(R.id.id_campus_video_channel_item_name);

		descView=findViewById(R.id.id_campus_video_channel_desc);
		descView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), ActCampusEdit.class);
				intent.putExtra("title", getContext().getString(R.string.video_channel_desc));
				intent.putExtra("editLimit", 1000);
				if(channel!=null)
					intent.putExtra("data", channel.getDescription());
				// 20: edit channel description
				startActivityForResult(intent, 20);
			}
		});
		descText = (TextView) findViewById(R.id.id_campus_video_channel_item_desc);

		uploadView=findViewById(R.id.id_campus_video_channel_upload);
		uploadView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Upload and list only react once the channel has a non-empty id, that is, after
				// it was saved or an existing channel was set.
				if(channel!=null&&!StringUtils.isEmpty(channel.getId())){
					Intent intent = new Intent(getContext(), ActCampusVideoUpload.class);
					intent.putExtra("intent_channel_id",channel.getId());
					getContext().startActivity(intent);
				}
			}
		});

		listView=findViewById(R.id.id_campus_video_list);
        listView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(channel!=null&&!StringUtils.isEmpty(channel.getId())){
                    Intent intent = new Intent(getContext(), ActCampusMyVideoList.class);
                    intent.putExtra("intent_channel_id",channel.getId());
                    getContext().startActivity(intent);
                }
            }
        });

		confirmView=findViewById(R.id.id_campus_confirm);
		confirmView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				submitChannel();
			}
		});

	}

	public void setChannel(Channel channel) {
		this.channel=channel;
		// A channel with id "7" turns on edit mode; a channel with a null or empty id, or a null
		// channel, leaves it off.
		editMode = (this.channel != null && !StringUtils.isEmpty(this.channel.getId()));
		refreshViews();
	}

	private void refreshViews(){
		if(channel!=null) {
			// An empty cover skips loading, so whatever image the editor already shows stays.
			if (!StringUtils.isEmpty(channel.getCover())) {
				coverEditor.loadAvatar(channel.getCover());
			}
			nameText.setText(channel.getChannel_name());
			descText.setText(channel.getDescription());
		}
	}

	@Override
	public int getAsyncQueryToken() {
		return 0;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return null;
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled screens and results without data are ignored for every request code.
		if (resultCode != Activity.RESULT_OK||data == null) {
			return;
		}
		switch (requestCode){
			// 5: cover chosen
			case 5:{
				if (coverEditor != null) {
					coverEditor.onActivityResult(requestCode, resultCode, data);
					// Storing the chosen path in the channel makes the new cover part of the next
					// save.
					String selectedImagePath = coverEditor.getAvatarPath();
					channel.setCover(selectedImagePath);
				}
				break;
			}
			case 20:{
				String desc=data.getStringExtra("data");
				channel.setDescription(desc);
				refreshViews();
				break;
			}
			case 12:{
				String name=data.getStringExtra("data");
				channel.setChannel_name(name);
				refreshViews();
				break;
			}
			// Code 1 is only passed on to the cover editor; the channel's cover is not touched
			// here.
			case 1:{
				if (coverEditor != null) {
					coverEditor.onActivityResult(requestCode, resultCode, data);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
			    progressDialog.dismiss();
			}
		}
	}

	/**
	 * Creates one spinner dialog on first use and reuses it afterwards. A null message keeps the
	 * previous text, and the caller decides whether to show or dismiss it.
	 */
	private LoadingDialog showProgressDialog(String message) {
		if (progressDialog == null) {
		    progressDialog = new LoadingDialog(getContext());
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		if (message != null) {
			progressDialog.setMessage(message);
		}
		return progressDialog;
	}

	private void submitChannel(){
		if(channel!=null) {
			if (StringUtils.isEmpty(channel.getChannel_name())) {
				Toast.makeText(getContext(), R.string.video_create_channel_toast, Toast.LENGTH_LONG).show();
			} else if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED) {
				saveTask = new SaveChannelTask();
				saveTask.execute(channel);
			}
		}
	}

	private class SaveChannelTask extends AsyncTask<Channel, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (editMode) {
				showProgressDialog(getContext().getString(R.string.video_edit_channel)).show();
			} else {
				showProgressDialog(getContext().getString(R.string.video_creating_channel)).show();
			}
		}

		@Override
		protected Integer doInBackground(Channel... params) {
			return saveChannel(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showResult(result);
		}

		/**
		 * Returns 0 on success, -2 for HTTP status 420, and -1 for a missing argument or any other
		 * exception.
		 */
		protected Integer saveChannel(Channel... channels) {
			if (channels == null || channels.length == 0) {
				return -1;
			}
			Channel channel = channels[0];
			try {
				// A null id selects create; any non-null id, even an empty one, goes to update.
				if (channel.getId() == null) {
					Channel savedChannel=com.teltano.loochadroid.provider.processor.video.ChannelProcessor.getInstance().createChannel(getContext().getApplicationContext(), channel);
					// The new id is written onto the view's current channel field, which makes the
					// upload and list buttons active.
					if(savedChannel!=null)
						MineVideoChannelInfoEdit.this.channel.setId(savedChannel.getId());
				} else {
					com.teltano.loochadroid.provider.processor.video.ChannelProcessor.getInstance().updateChannel(getContext().getApplicationContext(), channel);
				}
				return 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					HttpRequestStatusException se = (HttpRequestStatusException) e;
					// The status code is compared as text, so 420 must arrive as the string "420".
					if (String.valueOf(420).equals(se.getStatusCode())) {
						// 420 is reported as "channel already exists"
						return -2;
					}
				}
				return -1;
			}
		}

		protected void showResult(Integer result) {
			// Passing null fetches the existing dialog without changing its message, just to
			// dismiss it.
			showProgressDialog(null).dismiss();
			int textId = -1;
			// For example, -2 always shows the exists message, while -1 shows the edit or create
			// failure depending on editMode.
			switch (result) {
				case 0: {
					if (editMode) {
						textId = R.string.video_edit_channel_success;
					} else {
						textId = R.string.video_create_channel_success;
					}
					break;
				}
				case -2: {
					textId = R.string.channel_create_exist;
					break;
				}
				default: {
					if (editMode) {
						textId = R.string.video_edit_channel_fail;
					} else {
						textId = R.string.video_create_channel_fail;
					}
				}
			}
			// The toast uses the application-wide context instead of the view's own context.
			Toast.makeText(AppContext.getInstance(), textId, Toast.LENGTH_LONG).show();
			// Only a successful save closes the screen. The cast sits in a try block, so a
			// non-Activity context just logs the exception.
			if (result == 0) {
				try {
					((Activity) getContext()).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
