package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.ActCircleMembers;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.view.imp.CircleSendEditorView;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.SendBasePresenter;
import com.teltano.mvp.view.SendEditorView;
import com.teltano.mvp.view.CommentPanelView.PanelButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CircleChatMembersPresenter extends SendBasePresenter<Context, SendEditorView>{

	private String enterpriseId;

	private String chatName;

	@Override
	protected void initView() {
		getView().showEmotionPanel();
		getView().showButtons(PanelButton.VOICE,PanelButton.PHOTO,PanelButton.VIDEO,PanelButton.MUSIC,PanelButton.REDPACKAGE);
		getView().showFunctionPanel();
		getView().setAnimationEmojiEnabled(true);
	}

	/**
	 * Keyed by display name, so two picked users with the same name keep only the last id. Entries
	 * build up across picks and are not cleared here.
	 */
	private Map<String, Long> userIdsByName = new HashMap<String, Long>();

	private List<Long> selectedUserIds = new ArrayList<Long>();

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 85 pairs with openMemberPicker. Cancelled picks and missing data are
		// ignored.
		if (requestCode == 85 && resultCode == Activity.RESULT_OK&&data!=null) {
			ArrayList<CacheUser> list = (ArrayList<CacheUser>)data.getSerializableExtra("cacheContent");
			StringBuilder nameBuilder = new StringBuilder();
			for(CacheUser user:list){
				userIdsByName.put(user.getDisplayName(), ConvertUtil.stringToLong(user.getUserId()));
				// The typed "@" starts the first name; each further name follows the previous
				// one's no-break space with an "@" of its own. insertText adds the last marker.
				if (nameBuilder.length() > 0) {
					nameBuilder.append("\u00a0@");
				}
				nameBuilder.append(user.getDisplayName());
			}
			((CircleSendEditorView) getView()).insertText(nameBuilder.toString());
		}
	}

	public void openMemberPicker(){
		Intent intent = new Intent(getContext(), ActCircleMembers.class);
		intent.putExtra("is_chat", true);
		intent.putExtra("enterprise_id", enterpriseId);
		((Activity) getContext()).startActivityForResult(intent, 85);
	}

	public void setEnterpriseId(String enterpriseId) {
		this.enterpriseId = enterpriseId;
	}

	public void setChatName(String chatName) {
		this.chatName = chatName;
	}

	@Override
	public void doSend(String name, Set<GoodsItem> attachments) {
		selectedUserIds.clear();
		// A mention is "@" + display name followed by a no-break space
		for(String u:userIdsByName.keySet()){
			if(name.contains("@"+u+"\u00a0")){
				selectedUserIds.add(userIdsByName.get(u));
			}
		}
		super.doSend(name, attachments);
	}

	@Override
	public void sendContent(final List elements, final boolean clearContent) {
		final CircleMessage message = new CircleMessage();
		// The enterprise id is used as the community id of the sent message.
		message.communityId = enterpriseId;
		// Mention ids are attached only when the text mentions at least one picked user.
		if(!selectedUserIds.isEmpty()){
			message.setIds(selectedUserIds);
		}

		UploadManager.getInstance().sendMessage(message,elements);

		if (sendListener != null) {
			sendListener.onSent();
		}
		if (clearContent) {
			finishSending();
		}
	}

	@Override
	public void sendRedPackage(){
		Class clz = AppDelegate.getInstance().getOrderActivity();
		Intent intent = new Intent(getContext(), clz);
		intent.putExtra("other_user", String.valueOf(enterpriseId));
		intent.putExtra("name", chatName);
		intent.putExtra("type", 5);
		getContext().startActivity(intent);
	}

}
