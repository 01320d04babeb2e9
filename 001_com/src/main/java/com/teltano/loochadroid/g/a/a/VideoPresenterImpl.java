/*
 * Reads the hosting activity's launch Intent when the UI data is initialised. From it, the
 * presenter works out a title, a thumbnail string and a playable video Uri, and pushes all three
 * to the VideoView2. The Uri comes from a serialized SyncFile, an "intent_url" string or the
 * Intent's data, in that order of preference, and is then normalised by its prefix. On a mobile
 * connection the work is held back behind a dialog: confirming runs the same applyIntent path, and
 * cancelling finishes the activity. The title, thumb and videoUri fields are shared state filled
 * during applyIntent.
 */
package com.teltano.loochadroid.g.a.a;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.g.a.VideoPresenter;
import com.teltano.loochadroid.g.b.VideoView2;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class VideoPresenterImpl extends BasePresenter2<VideoView2> implements VideoPresenter<VideoView2> {
	String title;
	String thumb;
	Uri videoUri;
	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		// When the tip dialog is shown, applyIntent is deferred to its confirm button, so the view
		// gets no data until the user answers.
		if (intent != null && !showGprsTipIfNeeded(intent)) {
            applyIntent(intent);
		}
	}
    private void applyIntent(Intent intent) {
        title = intent.getStringExtra("title");
        thumb = intent.getStringExtra("thumb");
        // Runs after title is read from the extras, so parseIntentUri falls back to the SyncFile
        // name only when no "title" extra was given.
        resolveVideoUri(parseIntentUri());
        getView().showTitle(title);
        getView().showThumb(thumb);
        // If no Uri could be resolved, videoUri keeps its earlier value, which is null on first
        // use.
        getView().showVideoUri(videoUri);
    }

    // Remote names without a scheme are turned into download urls ending in ".mp4"
    private void resolveVideoUri(Uri uri){
        if(uri != null){
            if(uri.toString().startsWith("content://")||uri.toString().startsWith("http://")||uri.toString().startsWith("https://")){
                videoUri = uri;
            }else if(uri.toString().startsWith("file://")||uri.toString().startsWith(FileUtils.SD_CARD_PATH)){
                videoUri= Uri.parse(Uri.decode(uri.toString()));
            } else {
                // Example: a name "clip" is passed to getDownloadUrl as "clip.mp4", while
                // "clip.mp4" is passed unchanged.
                videoUri = Uri.parse(FileUtils.getDownloadUrl(uri.toString().endsWith(".mp4") ? uri.toString() : uri.toString() + ".mp4"));
            }
        }
    }
 private Uri parseIntentUri(){
     Intent intent = getContext().getIntent();
     Uri uri = null;
     // Only one source is consulted: a "sync_file" extra wins over "intent_url", which wins over
     // getData().
     if (intent.hasExtra("sync_file")) {
         SyncFile file = (SyncFile) intent.getSerializableExtra("sync_file");
         if (file != null) {
             if (TextUtils.isEmpty(title)) {
                 title = file.name;
             }
             // Prefers local_uri when FileUtils.isLocalFile accepts it, otherwise the file's
             // remote uri field.
             uri = !FileUtils.isLocalFile(file.local_uri) ?
                     Uri.parse(file.uri) : Uri.parse(file.local_uri);
         }
     } else if (intent.hasExtra("intent_url")) {
         uri = Uri.parse(intent.getStringExtra("intent_url"));
     } else {
         uri = intent.getData();
     }
     return uri;
 }

    private boolean showGprsTipIfNeeded(final Intent intent ){
        // The tip is on by default, and callers pass false for "_show_gprs_tip_dialog" to skip it.
        // A true return tells initUIData that loading waits for the dialog.
        if(intent==null||!intent.getBooleanExtra("_show_gprs_tip_dialog",true))
            return false;
        // Only a mobile connection triggers the tip; on other networks loading continues at once.
        if (NetworkUtils.isMobileConnected(getContext())) {
            CustomDialog dialog = new CustomDialog.Builder(getContext())
                    .setTextContentRes(R.string.live_traffic_remind_dialog)
                    .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continues with the normal load once mobile data use is accepted.
                            applyIntent(intent);
                        }
                    })
                    .setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getContext().finish();
                        }
                    }).build();
            // Back presses and outside touches cannot dismiss it, so the user must pick one of the
            // two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }else{
            return false;
        }
    }
}
