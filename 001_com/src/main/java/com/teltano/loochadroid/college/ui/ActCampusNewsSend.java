package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheFile;

import java.util.ArrayList;

/**
 * The send page of the college main screen's write dialog: the picked files ("cacheFileList") and a
 * line of words; send answers RESULT_OK with the words as "title", the files and whether they go up
 * ("sendingImage"), for the main screen to post.
 */
public class ActCampusNewsSend extends Activity {

    private EditText titleView;
    private ArrayList<CacheFile> files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        files = (ArrayList<CacheFile>) getIntent().getSerializableExtra("cacheFileList");
        if (files == null) {
            files = new ArrayList<CacheFile>();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView filesView = new TextView(this);
        filesView.setId(R.id.id_campus_news_send_files);
        filesView.setText(getString(R.string.now_sending, String.valueOf(files.size())));
        root.addView(filesView);
        titleView = new EditText(this);
        titleView.setId(R.id.id_campus_news_send_title);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        Button send = new Button(this);
        send.setId(R.id.id_campus_news_send_submit);
        send.setText(R.string.str_campus_waterfall_item_write_label);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("title", titleView.getText().toString());
                data.putExtra("cacheFileList", files);
                data.putExtra("sendingImage", !files.isEmpty());
                data.putExtra("at_friend_id_list", new ArrayList<String>());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(send);
        setContentView(root);
    }
}
