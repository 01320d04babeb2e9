package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.teltano.loochadroid.model.CacheJobContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The paragraphs of one job posting, a row each, under the posting's title.
 */
public class JobDetailAdapter extends ArrayAdapter<String> {

    public JobDetailAdapter(Context context, CacheJobContent content, String title) {
        super(context, android.R.layout.simple_list_item_1, paragraphs(content, title));
    }

    private static List<String> paragraphs(CacheJobContent content, String title) {
        List<String> rows = new ArrayList<String>();
        if (title != null && title.length() > 0) {
            rows.add(title);
        }
        if (content != null && content.getText() != null) {
            for (String line : content.getText().split("\n")) {
                if (line.trim().length() > 0) {
                    rows.add(line.trim());
                }
            }
        }
        return rows;
    }
}
