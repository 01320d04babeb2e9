package com.teltano.loochadroid.college.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.FriendsNewsControl;

/**
 * The friends' news feed. With the argument "isFullScrean" false it has its own head, with the
 * title and a back button; otherwise it is the feed alone.
 */
public class FriendsNewsFragment extends BaseFragment {
    private FriendsNewsControl newsControl;

    @Override
    protected boolean hasDefaultHead() {
        return getArguments() == null || !getArguments().getBoolean("isFullScrean", true);
    }

    @Override
    protected View createHeadView() {
        View head = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_head_group_label, null);
        ImageView backView = (ImageView) head.findViewById(R.id.id_campus_head_home);
        TextView titleView = (TextView) head.findViewById(R.id.id_campus_head_title);
        head.findViewById(R.id.id_campus_head_other).setVisibility(View.INVISIBLE);
        titleView.setText(R.string.friends_circle);
        backView.setImageResource(R.drawable.ic_page_head_icon_back);
        bindBackView(backView);
        return head;
    }

    @Override
    protected void initContent() {
        if (newsControl == null) {
            newsControl = new FriendsNewsControl(getActivity());
            newsControl.init(getActivity());
        }
        setBodyView(newsControl);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newsControl != null) {
            newsControl.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (newsControl != null) {
            newsControl.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (newsControl != null) {
            newsControl.release();
        }
        super.onDestroy();
    }
}
