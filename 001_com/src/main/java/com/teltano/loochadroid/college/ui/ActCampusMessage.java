package com.teltano.loochadroid.college.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The leave messages of a user's space (message type 12, the extra "userId"), newest first, and a
 * button that opens the editor to leave one. Once a message was left the screen answers RESULT_OK,
 * so the space reloads its counts.
 */
@ActivityConfig(needLogin = true)
public class ActCampusMessage extends BaseCampusActivity {

    private String userId;
    private ArrayAdapter<String> adapter;
    private boolean messageLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createHeadView() {
        TextView title = new TextView(this);
        title.setText(R.string.leave_message);
        return title;
    }

    @Override
    protected void initContent() {
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        Button write = new Button(this);
        write.setId(R.id.id_post_msg);
        write.setText(R.string.leave_message);
        registerClickViews(write);
        body.addView(write);
        ListView list = new ListView(this);
        list.setId(R.id.id_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        body.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addContent(body);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_post_msg) {
            messageLeft = true;
            PublishDialog.openRichEditorOnlyText(this, userId, String.valueOf(0), String.valueOf(12), false,
                    getString(R.string.leave_message), true, true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LoadTask().execute(userId);
    }

    @Override
    public void finish() {
        if (messageLeft) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /** The first page of the space's leave messages from the server, each as "name: text". */
    private class LoadTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected List<String> doInBackground(String... owners) {
            List<String> rows = new ArrayList<String>();
            try {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("user_id", LoochaCookie.getLoochaUserId());
                headers.put("message_type", String.valueOf(12));
                headers.put("other_user_id", owners[0]);
                List<ParamEntity> params = new ArrayList<ParamEntity>();
                ParamEntity index = new ParamSendEntity();
                index.setParaName("index");
                index.setContenBody("0");
                params.add(index);
                ServerResponseSpace response = NewBaseProcessor.queryFromCloud(headers, UrlConstant.spaceMessageList, params, ServerResponseSpace.class);
                if (response != null && response.myspace != null) {
                    for (SpaceMessage message : response.myspace.getList()) {
                        CacheSpaceMessage row = new CacheSpaceMessage();
                        row.parserElement(message);
                        rows.add(row.getPublisher().publisher_name + ": " + row.getMessage_content().text_message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return rows;
        }

        @Override
        protected void onPostExecute(List<String> rows) {
            if (rows == null) {
                Toast.makeText(ActCampusMessage.this, R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
                return;
            }
            adapter.clear();
            adapter.addAll(rows);
        }
    }
}
