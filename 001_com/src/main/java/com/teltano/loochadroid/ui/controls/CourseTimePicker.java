/*
 * Builds a two-wheel picker for a course slot: one wheel lists start times of day and the other
 * lists course lengths, both in 5-minute steps. The constructors inflate nothing, so init must be
 * called before the picker shows anything. init inflates the layout, fills both wheels, hooks
 * their change events and then moves the wheels to the remembered indices. Each wheel's index is
 * stored when it changes and is passed on to one outside listener. The getters turn the two
 * indices back into millisecond offsets from midnight.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class CourseTimePicker extends LinearLayout {

    //开始时间：某一天06:00
    private long startOffsetMillis = 6 * 60 * (60 * 1000);
    //结束时间
    private long endOffsetMillis = 22 * 60 * (60 * 1000);
    //时间间隔
    private long stepMillis = 5 * 60 * 1000;

    //选择课时最短时间
    private long minDurationMillis = 30 * 60 * 1000;
    //选择课程的最长时间
    private long maxDurationMillis = 6 * 60 * (60 * 1000);

    /**
     * Both wheels build their labels by adding an offset to this base and formatting the sum as a
     * clock time, so the label shows the offset itself.
     */
    private long baseTimeMillis;

    /**
     * These are wheel indices, not clock values. Start index 24 means 06:00 + 24*5 min = 08:00,
     * and length index 3 means 30 + 3*5 = 45 min.
     */
    private int selectedHour = 24;
    private int selectedMinute = 3;
    private OnWheelChangedListener wheelChangedListener;

    public CourseTimePicker(Context context) {
        super(context);
    }

    public CourseTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void init(Context context) {
        LayoutInflater.from(context).inflate(getInflateLayout(), this, true);

        WheelView hourWheelView = (WheelView) findViewById(R.id.hour);

        Calendar calendar = Calendar.getInstance();
        // Hour, minute and second are set to zero so the base falls at midnight.
        calendar.set(2013, 0, 0, 0, 0, 0);
        baseTimeMillis = calendar.getTimeInMillis();

        List<CharSequence> list = new ArrayList<CharSequence>();
        long startTime = startOffsetMillis;
        while (startTime <= endOffsetMillis) {
            list.add(DateUtil.formatWithPattern(baseTimeMillis + startTime, "kk:mm"));
            startTime = startTime + stepMillis;
        }
        String[] hours = new String[list.size()];
        list.toArray(hours);

        hourWheelView.setVisibleItems(5);
        ArrayWheelAdapter<CharSequence> adapter = new ArrayWheelAdapter<CharSequence>(getContext(), hours);
        hourWheelView.setViewAdapter(adapter);
        adapter.setItemResource(R.layout.wheel_text_item_center);
        adapter.setItemTextResource(R.id.text);

        List<CharSequence> durationList = new ArrayList<CharSequence>();
        long duration = minDurationMillis;
        // The whole-hour mark is 2 * 30 min = 60 min. Lengths below it use the minutes-only
        // pattern and exact multiples (60, 120 ...) use the hours-only pattern. Any other length
        // uses the hours-and-minutes pattern; for example 95 min takes the last branch because 95
        // % 60 = 35.
        long curDurationMillis = 2 * minDurationMillis;
        while (duration <= maxDurationMillis) {
            if (duration < curDurationMillis) {
                durationList.add(
                        DateUtil.formatWithPattern(baseTimeMillis + duration,
                                getContext().getString(R.string.course_duration_formate_min)));
            } else {
                if (duration % curDurationMillis == 0) {
                    durationList.add(
                            DateUtil.formatWithPattern(baseTimeMillis + duration,
                                    getContext().getString(R.string.course_duration_formate_hou)));
                } else {
                    durationList.add(
                            DateUtil.formatWithPattern(baseTimeMillis + duration,
                                    getContext().getString(R.string.course_duration_formate_hou_min)));
                }
            }
            duration = duration + stepMillis;
        }
        String[] durations = new String[durationList.size()];
        durationList.toArray(durations);


        WheelView minsWheelView = (WheelView) findViewById(R.id.mins);
        minsWheelView.setVisibleItems(5);
        adapter = new ArrayWheelAdapter<CharSequence>(getContext(), durations);
        minsWheelView.setViewAdapter(adapter);
        adapter.setItemResource(R.layout.wheel_text_item_center);
        adapter.setItemTextResource(R.id.text);

        // Both wheels forward to the same outside listener, which tells them apart by the wheel
        // argument.
        hourWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedHour = newValue;
                if (wheelChangedListener != null) {
                    wheelChangedListener.onChanged(wheel, oldValue, newValue);
                }
            }
        });
        minsWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectedMinute = newValue;
                if (wheelChangedListener != null) {
                    wheelChangedListener.onChanged(wheel, oldValue, newValue);
                }
            }
        });
        // This runs after both adapters are set, so the stored indices point into the filled
        // lists.
        restoreSelection();
    }

    private void restoreSelection() {
        WheelView hourWheelView = (WheelView) findViewById(R.id.hour);
        hourWheelView.setCurrentItem(selectedHour);

        WheelView minsWheelView = (WheelView) findViewById(R.id.mins);
        minsWheelView.setCurrentItem(selectedMinute);
    }

    /**
     * Returns offsets, not absolute times: element 0 is the start since midnight and element 1 is
     * the length. With the default indices that is 8 h and 45 min in milliseconds.
     */
    public long[] getCurrentSelectTime() {
        long[] times = new long[2];
        times[0] = startOffsetMillis + stepMillis * selectedHour;
        times[1] = minDurationMillis + stepMillis * selectedMinute;
        return times;
    }

    /**
     * The end is the start plus the length, so the default indices give "08:00~08:45". The base
     * day is added back only for formatting.
     */
    public String getCurrentSelectTimeDesc() {
        long startTimeMillis = startOffsetMillis + stepMillis * selectedHour;
        long endTimeMillis = startTimeMillis + minDurationMillis + stepMillis * selectedMinute;
        String startTime = DateUtil.formatWithPattern(startTimeMillis + baseTimeMillis, "kk:mm");
        String endTime = DateUtil.formatWithPattern(endTimeMillis + baseTimeMillis, "kk:mm");
        return startTime + "~" + endTime;
    }

    public int getInflateLayout() {
        return R.layout.layout_campus_course_time;
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one, and null stops
     * forwarding.
     */
    public void setOnWheelChangedListener(OnWheelChangedListener wheelChangedListener) {
        this.wheelChangedListener = wheelChangedListener;
    }

}
