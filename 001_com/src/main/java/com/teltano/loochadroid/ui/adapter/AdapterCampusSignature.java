/*
 * Shows signature messages from a cursor as rows with text, praise, comment and share counts, and
 * age. newView builds a SignatureViewHolder once per inflated row, and bindView tags the item
 * group with the bound signature and its cursor position. A tap opens the signature detail screen,
 * while a long press goes through the base class into showMenu and then showActionMenu. There it
 * builds copy and delete options plus admin actions.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSignatureDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Lists signatures. The long-click listener is inherited from CacheElementAdapter, and
 * showMenu routes its menu through showActionMenu.
 */
public class AdapterCampusSignature extends CacheElementAdapter implements View.OnClickListener {
	public AdapterCampusSignature(Context context) {
		// The layout id goes to CacheElementAdapter, which inflates rows in super.newView.
		super(context, R.layout.layout_signature_new_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		SignatureViewHolder holder = (AdapterCampusSignature.SignatureViewHolder) v.getTag();
		// Holder setup and listener wiring run only for freshly inflated views without a holder.
		if (holder == null) {
			holder = new SignatureViewHolder();
			v.setTag(holder);
			holder.itemGroup = v.findViewById(R.id.id_signature_item_group);
			holder.signature = (TextView) v.findViewById(R.id.id_signature_item_signature);
			holder.praise = (TextView) v.findViewById(R.id.id_signature_item_prefer);
			holder.comment = (TextView) v.findViewById(R.id.id_signature_item_comment);
			holder.forward = (TextView) v.findViewById(R.id.id_signature_item_forward);
			holder.time = (TextView) v.findViewById(R.id.id_signature_item_time);
			holder.itemGroup.setOnClickListener(this);
			holder.itemGroup.setOnLongClickListener(this);
		}
		return v;
	}

	public CacheSignature buildSignature(Cursor cursor) {
		CacheSignature signature = new CacheSignature();
		signature.fromCursor(cursor);
		return signature;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CacheSignature signature = (CacheSignature) getCacheElement(cursor.getPosition());
		if (signature != null) {
			SignatureViewHolder holder = (SignatureViewHolder) view.getTag();
			if (holder != null) {
				MessageContent content = signature.getMessage_content();
				holder.signature.setText(content.text_message);
				// These rows show bare counts with no label prefix.
				holder.praise.setText(String.valueOf(signature.getRealtime_info().getCommended_count()));
				holder.comment.setText(String.valueOf(signature.getRealtime_info().getComment_count()));
				holder.forward.setText(String.valueOf(signature.getRealtime_info().getShare_count()));
				holder.time.setText(DateUtil.formatTimeAgo(context, signature.getCreate_time()));

				// Both tags must be refreshed on every bind, because onClick reads the signature
				// back from the recycled view.
				holder.itemGroup.setTag(R.id.cache_element, signature);
				holder.itemGroup.setTag(R.id.position, cursor.getPosition());
			}
		}
	}

	@Override
	public boolean showMenu(CacheElement obj, Integer pos) {
		// The base class's element is cast to CacheSignature before building the menu.
		return showActionMenu((CacheSignature) obj, pos);
	}

	@Override
	public CacheElement toElement(Cursor cursor) {
		return buildSignature(cursor);
	}

	public boolean showActionMenu(CacheSignature signature, Integer position) {
		boolean bShown = false;
		// With no signature or no content, no menu is shown and the result is false.
		if (signature != null && signature.getMessage_content() != null) {
			MessageContent messageContent = signature.getMessage_content();
			List<Integer> menuList = new ArrayList<>();
			if (!TextUtils.isEmpty(messageContent.text_message)) {
				menuList.add(R.string.menu_message_copy);
			}
			String userId = LoochaCookie.getLoochaUserId();
			// Delete needs both ownership (owner or publisher) and a position above 0. For
			// example, the owner's row at position 0 gets copy but not delete, and a null position
			// never gets delete.
			if (((TextUtils.equals(signature.getOwner_id(), userId) || TextUtils.equals(signature.getPublisher().publisher_id, userId)) && (position != null && position > 0))) {
				menuList.add(R.string.menu_space_signature_delete);
			}
			EnumSet<AdminAction> actions;
			actions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
			if (menuList.size() != 0 || actions != null) {
				Intent intent = new Intent();
				intent.putExtra("cache_element", signature);
				intent.putExtra("message_text", messageContent.text_message);
				// menuDialog and mContext belong to the base class. bShown turns true only when
				// this branch runs.
				menuDialog.show(mContext, menuList, actions, null, intent);
				bShown = true;
			}
		}
		return bShown;
	}

	@Override
	public void onClick(View view) {
		// The event is logged before the detail screen starts, on every tap.
		StatisticsAgentUtil.onEvent(mContext, "E_24_7_1");
		CacheSignature signature = (CacheSignature) view.getTag(R.id.cache_element);
		Intent intent = new Intent(mContext, ActCampusSignatureDetail.class);
		// The detail screen receives the ids and the full signature object.
		intent.putExtra("message_id", signature.getMessage_id());
		intent.putExtra("owner_id", signature.getOwner_id());
		intent.putExtra("cache_element", signature);
		CampusActivityManager.launchIntent(mContext, intent);
	}

	/**
	 * Caches the row's views so bindView avoids repeated lookups.
	 */
	static class SignatureViewHolder {
		public View itemGroup;
		public TextView signature;
		public TextView praise;
		public TextView comment;
		public TextView forward;
		public TextView time;

		public SignatureViewHolder() {

		}
	}

}
