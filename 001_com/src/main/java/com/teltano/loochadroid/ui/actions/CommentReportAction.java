/*
 * Lets the user report a comment. It reads the comment from the intent and shows a checklist of
 * reasons in a dialog; on confirm it posts the chosen reasons, with the comment's id, text and a
 * computed report type, to the complaint endpoint. The comment is held in a field between handle
 * and the confirm click, so onReasonsSelected reports whichever comment the last handle call
 * stored. The dialog's buttons decide whether it really closes by setting the private mShowing
 * flag through reflection before calling dismiss.
 */
package com.teltano.loochadroid.ui.actions;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import org.apache.http.HttpStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentReportAction extends ReasonDialogBase {
	/**
	 * Set by handle and read later by onReasonsSelected; reportType and reportMsg are written back
	 * onto this object when a report is sent.
	 */
	private CacheComment comment;
	@Override
	public void handle(Intent intent, Context context, Object adapter) {
		// Intents without the cache_element extra, or with a null one, show no dialog.
		if(intent.hasExtra("cache_element")){
			comment = (CacheComment) intent.getSerializableExtra("cache_element");
			if(comment==null){
				return;
			}
			showHandleDetailDialog(context, context.getString(R.string.comment_report_tip));
		}
	}

	@Override
	public void showHandleDetailDialog(final Context context,String title) {
        this.detailView = LayoutInflater.from(context).inflate(R.layout.layout_handle_detail_dlg,null);
        this.reasonList = (LinearLayout)this.detailView.findViewById(R.id.id_reason_list);
		this.groupNameView = (TextView)this.detailView.findViewById(R.id.id_operate_group);
        this.groupNameView.setText(title);

		// The reasons come from forbid_reason_array; addReasonItems, from the base class, turns
		// them into rows in reasonList.
		String[] reasonCollection = context.getResources().getStringArray(R.array.forbid_reason_array);
        addReasonItems(context, reasonCollection, reasonList);

		new CustomDialog.Builder(context).setCustomViewWithMargins(detailView).setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a network connection the click only shows a toast and sends nothing.
				if(!NetworkUtils.isNetworkConnected(context)){
					ToastHelper.showTextToast(context,context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
					return;
				}
				String strReasons = "";
				StringBuffer strBuffer = new StringBuffer();
				CheckBox reasonItem;
				// Each row's tag is its CheckBox, and each CheckBox's tag is the reason text;
				// checked reasons are joined with a comma after each, so picking "a" and "b" gives
				// "a,b," with the trailing comma kept.
				for(int i=0;i< reasonList.getChildCount();i++){
					reasonItem = (CheckBox)reasonList.getChildAt(i).getTag();
					if(reasonItem.isChecked()){
						strBuffer.append((String) reasonItem.getTag());
						strBuffer.append(",");
					}
				}
				strReasons = strBuffer.toString();
				// With nothing checked the report is not sent, and the toast asks for a reason.
				if(TextUtils.isEmpty(strReasons)){
					// mShowing=false turns dismiss() into a no-op, so the dialog stays open
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ToastHelper.showTextToastWithDuration(context, context.getString(R.string.choose_complain_reason), Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
				}else {
					// Sends the request first, then sets mShowing back to true so the dismiss call
					// really closes the dialog.
					onReasonsSelected(strReasons);
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).setNegativeButtonRes(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel forces mShowing to true before dismissing, so the dialog closes even
				// after an empty confirm has left the flag false.
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).build().show();
	}

	@Override
	protected void onReasonsSelected(String reasons) {
		if (comment != null) {
			// user_id and other_user_id go in the map passed alongside the parameter list; objId,
			// desc, type and comment travel as send parameters.
			HashMap<String, String> map = new HashMap<>();
			map.put("user_id",LoochaCookie.getLoochaUserId());
			map.put("other_user_id",comment.publisherId);
			List<ParamEntity> paramList = new ArrayList<>();
			ParamSendEntity objIdEntity = new ParamSendEntity();
			objIdEntity.setParaName("objId");
			objIdEntity.setContenBody(comment.comment_id);
			paramList.add(objIdEntity);
			ParamSendEntity descEntity = new ParamSendEntity();
			descEntity.setParaName("desc");
			descEntity.setContenBody(reasons);
			paramList.add(descEntity);
			// The type is chosen in order: 3 when the space's message type is a big-world type,
			// otherwise 4 when the space has a positive classifyId and the publisher id is not
			// "0", otherwise the comment's existing reportType is left as it is.
			if(comment.spaceInfo !=null && LoochaNavigation.isBigWorldType(ConvertUtil.stringToInt(comment.spaceInfo.messageType))){
				comment.reportType = 3;
			}else if(comment.spaceInfo != null && comment.spaceInfo.classifyId >0 && !TextUtils.equals(comment.publisherId,String.valueOf(0))){
				comment.reportType = 4;
			}
			// A publisher id of "0" turns a still-zero type into 1; a comment with no spaceInfo,
			// publisherId "0" and reportType 0 is sent with type 1, while one with reportType 2
			// keeps 2.
			if(TextUtils.equals(comment.publisherId,String.valueOf(0)) && comment.reportType == 0){
				comment.reportType = 1;
			}
			ParamSendEntity typeEntity = new ParamSendEntity();
			typeEntity.setParaName("type");
			typeEntity.setContenBody(String.valueOf(comment.reportType));
			paramList.add(typeEntity);
			// Falls back to the comment text when no report message is set, and stores it on the
			// comment.
			if(TextUtils.isEmpty(comment.reportMsg)){
				comment.reportMsg = comment.getCommentText();
			}
			ParamSendEntity msgEntity = new ParamSendEntity();
			msgEntity.setParaName("comment");
			msgEntity.setContenBody(comment.reportMsg);
			paramList.add(msgEntity);
			ServerRequest.postAsync(UrlConstant.reportComplain, map, paramList, BaseServerResponse.class, new ServerRequest.Callback<BaseServerResponse>() {
				@Override
				public void onResult(EntityWrapper<BaseServerResponse> wrapper) {
					Application app = LoochaApplication.getInstance();

					// A non-200 HTTP code shows the network error toast; a 200 with any status
					// other than "0" shows nothing.
					if (wrapper.getHttpCode() == HttpStatus.SC_OK) {
                        //仅status:0提示操作成功
						if ("0".equals(wrapper.getStatusCode())) {
							ToastHelper.showToastWithDuration(app, R.string.operation_success, Toast.LENGTH_SHORT, Toast.LENGTH_SHORT);
						}
					} else {
						ToastHelper.showToast(app, com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
					}
				}
			});
        }
	}
}
