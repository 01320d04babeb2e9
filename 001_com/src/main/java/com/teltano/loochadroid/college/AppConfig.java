/*
 * Campus build of ChatManager. It supplies the activity and service classes the shared chat code
 * launches and shows credit, login-chest and rank notices. showCredits picks a task by the
 * payload's runtime type and posts it to a main-looper handler, so callers on any thread see the
 * toast or activity on the UI thread. The three task classes share CreditNoticeTask's context,
 * text and additions fields. The base task renders through showCreditAddition, which builds a
 * coloured toast led by a credit icon.
 */
package com.teltano.loochadroid.college;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.ChatManager;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.college.ui.ActCampusConversations;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGamePropsNotice;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftDetail;
import com.teltano.loochadroid.college.appui.ActCampusGiftList;
import com.teltano.loochadroid.college.ui.ActCampusGroup;
import com.teltano.loochadroid.college.ui.ActCampusGroups;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest;
import com.teltano.loochadroid.college.ui.ActCampusPushToTalk;
import com.teltano.loochadroid.college.ui.ActCampusPushToTalkNotification;
import com.teltano.loochadroid.college.ui.ActCampusPushToTalkPopup;
import com.teltano.loochadroid.college.ui.ActImageFilter;
import com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList;
import com.teltano.loochadroid.model.server.ActionCredits;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.provider.processor.SyncProcessor;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.Iterator;
import java.util.Map;

public class AppConfig extends ChatManager {
		
	/**
	 * Bound to the main looper and created on first use by getMainHandler; later calls return the
	 * same instance.
	 */
	private Handler mainHandler;

	@Override
	public Class<? extends Activity> getRegisterActivity() {
		return ActCampusRegisterAndLogin.class;
	}

	@Override
	public Class<? extends Activity> getMainActivity() {
		return ActMain.class;
	}

	@Override
	public Class<? extends Activity> getConversationsActivity() {
		return ActCampusConversations.class;
	}
	@Override
	public Class<? extends Activity> getFriendsSelectActivity() {
		return ActCampusFriendsSelect.class;
	}

	@Override
	public void showText(String text) {
		com.teltano.loochadroid.notice.TextNotifier.getInstance().showText(1, text);
	}

	/**
	 * Does nothing, so text shown through showText is not cleared by this class.
	 */
	@Override
	public void clearText(String text) {
	}

	@Override
	public Class<? extends Service> getServiceClass() {
		return CampusCloudService.class;
	}
	@Override
	public Class<? extends Activity> getGroupsActivity() {
		return ActCampusGroups.class;
	}

	@Override
	public Class<? extends Activity> getPushToTalkActivity() {
		return ActCampusPushToTalk.class;
	}
	@Override
	public Class<? extends Activity> getPushToTalkNotificationActivity() {
		return ActCampusPushToTalkNotification.class;
	}
	@Override
	public Class<? extends Activity> getPushToTalkPopupActivity() {
		return ActCampusPushToTalkPopup.class;
	}
	@Override
	public boolean isCampusVersion() {
		// The answer comes from the campus_version boolean resource, so it varies with the build's
		// resources.
		return AppContext.getInstance().getResources().getBoolean(R.bool.campus_version);
	}

	@Override
	public Class<? extends Activity> getGroupActivity() {
		return ActCampusGroup.class;
	}
	@Override
	public Class<? extends Activity> getGamePropsNoticeActivity() {
		return ActCampusGamePropsNotice.class;
	}

	@Override
	public Class<? extends Activity> getGiftDetailActivity() {
		return ActCampusGiftDetail.class;
	}

	@Override
	public Class<? extends Activity> getGiftListActivity() {
		return ActCampusGiftList.class;
	}

	public Handler getMainHandler(){
		if(mainHandler==null){
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}
	
	@Override
	public boolean showCredits(Context context, Object object,Map<String ,Integer> extraAddition) {
		if (object != null) {
			if (object instanceof String) {
				String credit = (String) object;
				if(!"0".equals(credit)||extraAddition!=null&&!extraAddition.isEmpty()){
					getMainHandler().post(new CreditNoticeTask(context,credit,extraAddition));
				}
			} else if (object instanceof ActionCredits) {
				ActionCredits actionCredits = (ActionCredits)object;
				getMainHandler().post(new LoginChestTask(context, actionCredits.getLoginTimes(), actionCredits.getNow_credit(),
						actionCredits.getChestType(), actionCredits.getChest_id(), actionCredits.getCommos()));
			} else if (object instanceof UserRankNotice){
				UserRankNotice userRankNotice = (UserRankNotice)object;
				getMainHandler().post(new RankNoticeTask(context,userRankNotice.getRank(),userRankNotice.getMessage(),null));
			}else{
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean showToast(final Context context, final String text) {
		// The toast is posted to the main thread and built with the application context, so the
		// context argument is not used. The method always reports success.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppContext.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
		return true;
	}

	/**
	 * Base task: its run renders the text and additions through showCreditAddition. Subclasses
	 * reuse its fields with their own run.
	 */
	private static class CreditNoticeTask implements Runnable {

		protected String text;
		protected Context context;
		protected Map<String ,Integer> creditAdditions;
		public CreditNoticeTask(Context context,String text,Map<String ,Integer> creditAdditions){
			this.context = context;
			this.text = text;
			this.creditAdditions = creditAdditions;
		}
		@Override
		public void run() {
			AppConfig.showCreditAddition(context,text,creditAdditions);
		}
	};
	/**
	 * With a non-empty chestType it opens ActCampusLoginChest. FLAG_ACTIVITY_NEW_TASK is required
	 * because the context may not be an activity, and the screen is kept out of recents. Otherwise
	 * a toast shows the login count and credit text.
	 */
	private static class LoginChestTask extends CreditNoticeTask{
		private String loginTimes;
		private String chestType;
		private String chestId;
		public LoginChestTask(Context context,String loginTimes,String text,String chestType,String chestId,Map<String ,Integer> creditAdditions){
			super(context,text,creditAdditions);
			this.loginTimes = loginTimes;
			this.chestType = chestType;
			this.chestId = chestId;
		}
		@Override
		public void run(){
			if(!StringUtils.isEmpty(chestType)){
				Intent intent = new Intent();
		        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.putExtra("credit", text);
		        intent.putExtra("loginTimes", loginTimes);
		        intent.putExtra("chestType", chestType);
		        intent.putExtra("chestId", chestId);
		        intent.setClass(AppContext.getInstance(), ActCampusLoginChest.class);
		        context.startActivity(intent);
			}else {
				Toast.makeText(context, context.getResources().getString(R.string.credit_continu_login_receive,loginTimes,text), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	/**
	 * Shows the rank and message in a toast. showCredits always passes null additions, so none are
	 * rendered.
	 */
	private static class RankNoticeTask extends CreditNoticeTask{
		private String rank;
		public RankNoticeTask(Context context,String rank,String text,Map<String ,Integer> creditAdditions){
			super(context,text,creditAdditions);
			this.rank = rank;
		}
		@Override
		public void run(){
			Toast.makeText(context, context.getResources().getString(R.string.credit_rank_receive,rank,text), Toast.LENGTH_SHORT).show();
		}
	};
	
	
	/**
	 * Text that is empty or "0" becomes "". Up to 10 entries with non-empty names are then
	 * appended; entries with empty names are skipped but do not count. Each entry adds "
	 * +<value><name>" when text is non-empty, else "  <value><name>". Example: "5" with {exp=3}
	 * gives "5  +3exp", shown as the icon plus "  +5  +3exp". "0" with {exp=3} gives "  3exp".
	 */
	public static void showCreditAddition(Context context,String text,Map<String ,Integer> creditAdditions){
		if(StringUtils.isEmpty(text)||"0".equals(text)){
			text = "";
		}
		if(creditAdditions!=null && !creditAdditions.isEmpty()){
			Iterator<String > names = creditAdditions.keySet().iterator();
			int count = 0;
			// 最多显示 10 项附加积分
			while (names.hasNext()&&count<10) {
				String name = names.next();
				if(!StringUtils.isEmpty(name)){
					count++;
					Integer value = creditAdditions.get(name);
					if(text==null){
						text = "";
					}
					if(!StringUtils.isEmpty(text)){
						text = text+"  +"+value+name;
					}else {
						text = text+"  "+value+name;
					}
				}
			}
		}
		if(!StringUtils.isEmpty(text)&&!"0".equals(text)){
			// The "%c" prefix is a two-character placeholder for the icon span below; the whole
			// string gets the decrease_credit colour.
			String creditStr = "%c  +"+text;
	        String showString = creditStr;
	        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_credit_addition);
	        // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic
	        // size before the span is created.
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        SpannableString spanString = new SpannableString(showString);  
	        spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.decrease_credit)), 0, showString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        // 用积分图标替换开头的 "%c"
	        spanString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        Toast.makeText(context, spanString, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public Class<? extends Activity> getImageFilterActivity() {
		return ActImageFilter.class;
	}
	@Override
	public Class<? extends Activity> getNewFriendsActivity() {
		return ActNewFriendsList.class;
	}
	@Override
	public boolean interceptBack() {
		// Pauses SyncProcessor and always returns true to signal interception.
		SyncProcessor.getInstance().setPaused(true);
		return true;
	}
}
