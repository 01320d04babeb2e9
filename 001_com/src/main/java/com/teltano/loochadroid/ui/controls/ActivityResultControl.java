/*
 * A RelativeLayout that holds an expandable result list. The constructors do not inflate anything,
 * so initView must be called before the list exists.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;

public class ActivityResultControl extends RelativeLayout{

    /**
     * Null until initView has inflated the layout.
     */
    private ExpandableListView resultList;

    public ActivityResultControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ActivityResultControl(Context context) {
        super(context);
    }

    public void initView(Context context)
    {
        // attachToRoot is true, so the inflated views are added directly to this layout.
        LayoutInflater.from(context).inflate(R.layout.layout_result_body_control,this,true);
        resultList = (ExpandableListView) findViewById(R.id.id_loocha_expandable_listView);
    }
}
