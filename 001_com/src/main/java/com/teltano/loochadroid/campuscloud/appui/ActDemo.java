/*
 * A debug-only launcher screen that lists a fixed set of activity classes by simple name and
 * starts the one tapped, after prepareLaunchIntent adds the extras that class expects. Popup menu
 * items set a shared recommend type before opening the telecom password screen, delete a camera
 * data directory and reset server settings, or wipe the app's user data. Two buttons save one
 * cached video record and pause its download; the start button fills the cacheVideo field that the
 * pause button reads. A rendered AnyVInstance may be held between taps and is torn down in
 * onDestroy.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.mvp.cache.StudentProcessor;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.live.appui.ActCampusLiveLooker;
import com.teltano.loochadroid.live.appui.ActCampusLiveOnOfQiniuSDK;
import com.teltano.loochadroid.live.appui.ActCampusLiveBegin;
import com.teltano.loochadroid.live.appui.ActLiveConfiguration;
import com.teltano.loochadroid.ui.ActPlayerStandard;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.loochadroid.video.download.DownloadManager;
import com.teltano.weex.AnyVInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.File;
import java.util.Arrays;

/**
 * 演示页面
 */
public class ActDemo extends ActSlidingBase implements AdapterView.OnItemClickListener, ChatItemListener {
	/**
	 * Created only when the ActShoppingStore row is tapped, replaced on each such tap, and
	 * released in onDestroy.
	 */
	AnyVInstance weexInstance;
	private ListView listView;
	private EditText urlInput;
	/**
	 * Array order defines the list rows: the tapped position indexes straight into this array, so
	 * row 0 is ActWeexPage and row 21 is ActShoppingStore.
	 */
	private Class[] activityClasses = new Class[] {
			ActWeexPage.class,
			ActPlayerStandard.class,
			com.teltano.loochadroid.college.appui.ActQRCodeScanner.class,
			ActPKEditor.class,
			ActPairBallEditor.class,
			ActGetTelecomPassword.class,
			ActCampusLiveBegin.class,
			ActCampusLiveLooker.class,
			ActVRList.class,
			ActPersonalityTags.class,
			ActLiveConfiguration.class,
			ActLogs.class,
			ActCampusLiveOnOfQiniuSDK.class,
			ActWebSubmit.class,
			ActSendGiftStore.class,
			ActFillAddressStore.class,
			ActStoreMyList.class,
			ActStoreGiftList.class,
			ActStorePayForAnother.class,
			ActRefundStore.class,
			ActCampusMyGiftOfStore.class,
			ActShoppingStore.class,
			ActPay.class,
			ActCampusMyOrderOfStore.class,
			ActCampusSchoolSelectNew.class
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_demo);
		// finish only schedules closing, so the remaining setup below still runs in non-debug
		// builds.
		if (!LoochaApplication.IS_DEBUG){
			finish();
		}
		this.listView = (ListView) this.findViewById(R.id.id_list);
		this.urlInput = (EditText) this.findViewById(R.id.et);
		// Labels are built at the same indexes as activityClasses, which keeps each row's text
		// matched to the class it launches.
		String[] strs = new String[this.activityClasses.length];
		for (int i = 0; i < this.activityClasses.length; i++) {
			strs[i] = this.activityClasses[i].getSimpleName();
		}

		this.setupButtonTexts();

		this.listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strs));
		this.listView.setOnItemClickListener(this);
		initStartPauseButtons();
	}

	/**
	 * Each id registered here is matched by onItemSelected; the test_0 to test_4 labels line up
	 * with the recommend types "0" to "4" set there.
	 */
	private void setupButtonTexts() {
		this.addPopupTextItem(R.id.id_send_broadcast, this.getString(R.string.send));

		this.addPopupTextItem(R.id.id_divider, "test");
		this.addPopupTextItem(R.id.id_divider_1, "add notification");

		this.addPopupTextItem(R.id.id_test_0, "最近在线");
		this.addPopupTextItem(R.id.id_test_1, "附近在线");
		this.addPopupTextItem(R.id.id_test_2, "一见钟情");
		this.addPopupTextItem(R.id.id_test_3, "同校");
		this.addPopupTextItem(R.id.id_test_4, "老乡");

		this.addPopupTextItem(R.id.id_test_5, "清空server_did");
		this.addPopupTextItem(R.id.id_test_6, "清空数据");
		this.addPopupTextItem(R.id.id_test_7, "原来推流服务");
		this.addPopupTextItem(R.id.id_test_8, "现在推流服务");
	}

	@Override
	public void onItemSelected(int id) {
		if (id == R.id.id_send_broadcast) {
			File file = new File(FileUtils.getInnerWeexJsPath() + "/js");
			if (file.exists() && file.isDirectory()) {
				file.listFiles();
			}
		} else if (id == R.id.id_divider) {
		} else if (id == R.id.id_divider_1) {
			logFilesDir();
		} else if (id == R.id.id_test_0) { // 最近在线
			// The recommend type is a static field, so it stays set for any later StudentProcessor
			// use until another menu item changes it.
			StudentProcessor.recommendType = "0";
			openTelecomPassword();
		} else if (id == R.id.id_test_1) { // 附近在线
			StudentProcessor.recommendType = "1";
			openTelecomPassword();
		} else if (id == R.id.id_test_2) { // 一见钟情
			StudentProcessor.recommendType = "2";
			openTelecomPassword();
		} else if (id == R.id.id_test_3) { // 同校
			StudentProcessor.recommendType = "3";
			openTelecomPassword();
		} else if (id == R.id.id_test_4) { // 老乡
			StudentProcessor.recommendType = "4";
			openTelecomPassword();
		} else if (id == R.id.id_test_5) { // 清空server_did
			// Only direct children are deleted; File.delete returns false for a non-empty
			// subdirectory, so the final dir.delete succeeds only when every child could be
			// removed.
			File dir = new File(ServerSettingManager.cameraDataDir);
			if (dir.exists() && dir.isDirectory()) { // 该路径存在，并且是目录
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					final File f = files[i];
					if (f == null) {
						continue;
					}
					if (f.exists()) {
						f.delete();

					}
				}
				dir.delete();
			}
			// Besides the files, the in-memory server settings cache and the stored key_server_did
			// value are reset to empty.
			ServerSettingManager.getInstance().clearCache();
			ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "key_server_did", "");
		} else if (id == R.id.id_test_6) { // 清空数据
			File dir = new File(ServerSettingManager.cameraDataDir);
			if (dir.exists() && dir.isDirectory()) { // 该路径存在，并且是目录
				File[] files = dir.listFiles();
				for (int i = 0; i < files.length; i++) {
					final File f = files[i];
					if (f == null) {
						continue;
					}
					if (f.exists()) {
						f.delete();

					}
				}
				dir.delete();
			}

			// clearApplicationUserData wipes all of this app's data and the system stops the app,
			// so nothing after this call in the screen can be relied on.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			am.clearApplicationUserData();
		} else if (id == R.id.id_test_7) { // 原来推流服务
		} else if (id == R.id.id_test_8) { // 现在推流服务
			// Opens the weex page with a fixed script location under the same "intent_url" extra
			// that prepareLaunchIntent uses for ActWeexPage.
			Intent intent = new Intent(this, ActWeexPage.class);
			intent.putExtra("intent_url", "http://192.168.0.185:8080/dist/TestGloable.js");
			CampusActivityManager.launchIntent(this, intent);
		}
	}

	/**
	 * Starts the screen with no extras, unlike the list row, which also passes the qrcode id and
	 * qrcode from CampusSettings.
	 */
	public void openTelecomPassword() {
		Intent intent = new Intent(this, ActGetTelecomPassword.class);
		startActivity(intent);
	}

	/**
	 * Any exception from preparing or launching is caught here, including the HttpException thrown
	 * for an empty RTMP address, so such a tap just launches nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(this, this.activityClasses[position]);
			if (this.prepareLaunchIntent(intent, this.activityClasses[position])) {
				 CampusActivityManager.launchIntent(this, intent);
			}
		} catch (Exception e) {

		}
	}
	

	/**
	 * Returns true when the caller should launch the intent and false when the class was handled
	 * here; throwing also cancels the launch. Classes without a branch launch with no extras.
	 */
	private boolean prepareLaunchIntent(Intent intent, Class clsz) throws Exception {
		// The shopping store row renders a weex page inside this activity instead of launching;
		// destroying the previous instance first keeps at most one alive.
		if(clsz == ActShoppingStore.class) {
			if (weexInstance != null) {
				weexInstance.onActivityDestroy();
			}
			weexInstance = new AnyVInstance(this);
			weexInstance.renderByUrl("ss", "http://192.168.0.185:8080/dist/TestGloable.js", null, null, WXRenderStrategy.APPEND_ASYNC);
			return false;
		}
		if (clsz == ActShoppingStore.class) {
			intent.putExtra("intent_url", "http://t1.campus.example:8899");
		} else if (clsz == ActWeexPage.class) {
			// The text box overrides the default script when it holds any text.
			String url = !TextUtils.isEmpty(this.urlInput.getText().toString()) ? this.urlInput.getText().toString() : "http://192.168.2.154:8080/dist/test/anyvideo/vplay.js";
			intent.putExtra("intent_url", url);
		} else if (clsz == ActPay.class) {
			// need_query is sent as the string "true" while select_type is sent as an int.
			intent.putExtra("need_query", String.valueOf(true));
			intent.putExtra("order_id", "1201601221715028719883");
			intent.putExtra("select_type", 1);
		} else if (clsz == ActCampusLiveOnOfQiniuSDK.class) {

			// This screen needs an address from the text box; when it is empty a toast is shown
			// and the throw aborts the launch.
			String url = this.urlInput.getText().toString();
			if (TextUtils.isEmpty(url)) {
				ApplicationUtil.showToast("请输入地址", Toast.LENGTH_SHORT, 1);
				throw new HttpException(-1);
			}
			intent.putExtra("rtmp_url", url);
		} else if (clsz == ActCampusLiveLooker.class) {
			String url = "rtmp://live.example/live/demo-droid?wsHost=push.example";
			intent.putExtra("input_text", url);
		} else if (clsz == ActGetTelecomPassword.class) {
			intent.putExtra("qrcode_id", CampusSettings.qrcodeId);
			intent.putExtra("qrcode", CampusSettings.qrcode);
		} else if (clsz == ActPKEditor.class) {
			// The PK and pair ball editors receive the same extras except message_type (4000
			// versus 14), all sent as strings along with the current user id.
			intent.putExtra("space_type", String.valueOf(0));
			intent.putExtra("message_type", String.valueOf(4000));
			intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
		} else if (clsz == ActPairBallEditor.class) {
			intent.putExtra("space_type", String.valueOf(0));
			intent.putExtra("message_type", String.valueOf(14));
			intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
		} else if (clsz == ActPlayerStandard.class) {
			// The path, typed or default, is appended to cacheVideoDir, so typed input must start
			// with a separator; "/1/1/1_play.m3u8" gives cacheVideoDir + "/1/1/1_play.m3u8".
			String url = !TextUtils.isEmpty(this.urlInput.getText().toString()) ? this.urlInput.getText().toString() :"/1/1/1_play.m3u8";
			intent.putExtra("intent_url", LoochaCookie.cacheVideoDir + url);
		}
		return true;

	}

	private void logFilesDir() {
		LoochaApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
	}

	@Override
	public void onItemClick(View view) {
	}

	@Override
	public void onItemClick(int command, Object result) {
		
	}

	@Override
	protected void onDestroy() {
		// The weex instance is released before the base class teardown.
		if (weexInstance!= null){
			weexInstance.onActivityDestroy();
		}
		super.onDestroy();
	}

	/**
	 * These fields are shared by the two click listeners below.
	 */
	Button startButton;
	Button pauseButton;
	CacheVideo cacheVideo = null;
	private void initStartPauseButtons() {
		startButton = (Button) findViewById(R.id.id_start);
		pauseButton = (Button) findViewById(R.id.id_pause);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoCacheManager manager = VideoCacheManager.getInstance();
				// Each press builds a new record with fixed ids and state 1, replacing the field,
				// so pause always targets the most recently saved video.
				cacheVideo = new CacheVideo();
				cacheVideo.tvid = "1";
				cacheVideo.vid = "1";
				cacheVideo.origin_url = "http://v.youku.com/v_show/id_XMjg2ODExODA4MA==.html";
				cacheVideo.state = 1;
				manager.saveVideos(Arrays.asList(cacheVideo));
			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before the first start press there is no record, and pause does nothing.
				if (cacheVideo != null){
					DownloadManager.getInstance().pauseTask(cacheVideo.getKey());
				}
			}
		});
	}
}
