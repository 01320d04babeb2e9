/*
 * Lets the user report a comment. execute stores the CacheComment from the "cache_element" extra
 * and opens a dialog that lists reasons as check boxes; confirming with at least one reason sends
 * the report to the server. The comment field is state shared between execute and submitReport and
 * is overwritten on every execute, so one instance handles one report at a time. Closing the
 * dialog is controlled through reflection on its mShowing field, so that an empty choice leaves it
 * open.
 */
package com.teltano.loochadroid.ui.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  举报评论
 */
public class ReportCommentCommand extends DialogCommand {
    /**
     * Null until execute finds the extra; submitReport does nothing while it is null.
     */
    private CacheComment comment;

    @Override
    public void execute(Intent intent, Context context, Object extras) {
        if (intent.hasExtra("cache_element")) {
            comment = (CacheComment) intent.getSerializableExtra("cache_element");
            // If the extra is present but holds null, no dialog opens.
            if (comment != null) {
                showReportDialog(context, context.getString(R.string.comment_report_tip));
            }

        }
    }

    @Override
    public void showReportDialog(final Context context, String msg) {
        // dialogView, reasonList and titleView are inherited fields and are replaced each time the
        // dialog is shown.
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_handle_detail_dlg, null);
        reasonList = (LinearLayout) dialogView.findViewById(R.id.id_reason_list);
        titleView = (TextView) dialogView.findViewById(R.id.id_operate_group);
        titleView.setText(msg);
        String[] stringArray = context.getResources().getStringArray(R.array.forbid_reason_array);
        addReasonItems(context, stringArray, reasonList);
        new CustomDialog.Builder(context).setTitle(R.string.report_operations).setCustomView(dialogView).
                setPositiveButtonRes(com.teltano.loochashareutil.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no network a message is broadcast, and neither are the reasons read
                        // nor is the report sent.
                        if (!NetworkUtils.isNetworkConnected(context)) {
                            BroadcastScheduler.sendDelayedMessage(context, context.getString(R.string.network_error_try_later),0);
                        }else {
                            StringBuffer sb = new StringBuffer();
                            CheckBox checkBox;
                            // Each child of reasonList is expected to carry its CheckBox as tag,
                            // and that CheckBox to carry its reason text as tag, as added by
                            // addReasonItems.
                            for (int i = 0; i < reasonList.getChildCount(); i++) {
                                checkBox = (CheckBox) reasonList.getChildAt(i).getTag();
                                if(checkBox.isChecked()){
                                    sb.append((String) checkBox.getTag());
                                    sb.append(",");
                                }
                            }
                            // Selected reasons are joined with a trailing comma, e.g. checking "a"
                            // and "c" gives "a,c,"; no selection gives the empty string.
                            final String reason = sb.toString();

                            if (TextUtils.isEmpty(reason)) {
                                // keep the dialog open until a reason is chosen
                                try {
                                    // The field is looked up on the direct superclass of the
                                    // dialog's runtime class; with it set to false, the platform
                                    // Dialog's dismiss() treats the dialog as already closed, so
                                    // it stays on screen.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, false);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                BroadcastScheduler.sendDelayedBroadcast(context, context.getString(R.string.choose_complain_reason),0,1);
                            }else {
                                ReportCommentCommand.this.submitReport(reason);
                                try {
                                    // mShowing is set back to true first, because an earlier empty
                                    // click may have left it false and dismiss() would otherwise
                                    // not close the dialog.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }).setNegativeButtonRes(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The cancel button restores mShowing for the same reason before dismissing.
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
    protected void submitReport(String reason) {
        if (comment != null) {
            // The reporter and the comment's publisher go into headers; the comment id, reasons,
            // type and text go into form parameters.
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", LoochaCookie.getLoochaUserId());
            headers.put("other_user_id", comment.publisherId);
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamSendEntity paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("objId");
            paramSendEntity.setContenBody(comment.comment_id);
            params.add(paramSendEntity);

            paramSendEntity = new ParamSendEntity();
            paramSendEntity.setParaName("desc");
            paramSendEntity.setContenBody(reason);
            params.add(paramSendEntity);

            // reportType is chosen in order: a messageType that LoochaNavigation.isBigWorldType
            // accepts gives 3; otherwise a spaceInfo with classifyId above 0 and a publisherId
            // other than "0" gives 4. The value is written back to the comment, so a type set
            // earlier is kept when neither case applies.
            if(comment.spaceInfo!=null && LoochaNavigation.isBigWorldType(ConvertUtil.stringToInt(comment.spaceInfo.messageType))){
                comment.reportType = 3;
            }else if(comment.spaceInfo!=null && comment.spaceInfo.classifyId > 0 && !TextUtils.equals(comment.publisherId,String.valueOf(0))){
                comment.reportType = 4;
            }
            // Example: publisherId "0", no spaceInfo and reportType still 0 give type 1; a comment
            // that already got 3 keeps 3.
            if(TextUtils.equals(comment.publisherId,String.valueOf(0)) && comment.reportType == 0){
                comment.reportType = 1;
            }
            ParamSendEntity paramTypeEntity = new ParamSendEntity();
            paramTypeEntity.setParaName("type");
            paramTypeEntity.setContenBody(String.valueOf(comment.reportType));
            params.add(paramTypeEntity);
            // An empty reportMsg is filled with the comment text, and the filled value stays on
            // the comment for later reports.
            if (TextUtils.isEmpty(comment.reportMsg)) {
                comment.reportMsg = comment.getCommentText();
            }
            ParamSendEntity paramMessageEntity = new ParamSendEntity();
            paramMessageEntity.setParaName("comment");
            paramMessageEntity.setContenBody(comment.reportMsg);
            params.add(paramMessageEntity);

            HttpRequests.execute2(UrlConstant.reportComplain, headers, params, BaseServerResponse.class, new HttpRequests.ResponseCallback<BaseServerResponse>() {
                @Override
                public void onResult(EntityWrapper<BaseServerResponse> entity) {
                    // The application context is used for these messages, not the context the
                    // dialog was shown in.
                    Context context = LoochaApplication.getInstance();
                    // Only HTTP 200 with status "0" shows success; HTTP 200 with another status is
                    // only logged, and any other HTTP code shows the network error message.
                    if (entity.getHttpCode() == 200) {
                        LogUtil.debug(tag,"status code: ", entity.getStatusCode());
                        if ("0".equals(entity.getStatusCode())) {
                            BroadcastScheduler.sendDelayedResourceWithExtra(context, R.string.operation_success,0,0);
                        }
                    } else {
                        BroadcastScheduler.sendDelayedResource(context, R.string.network_error_try_later,0);
                        return;
                    }
                }
            });
        }
    }
}
