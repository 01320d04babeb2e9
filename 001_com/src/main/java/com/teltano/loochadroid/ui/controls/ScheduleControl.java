/*
 * A timetable drawn on TableControl's grid. setCourses places one clickable TextView per course,
 * sized and positioned from the course's start row, its number of classes and its column.
 * pickColors first gives each uncolored course a background drawable from a four-color palette and
 * avoids colors already used by the courses around it. A course whose cells overlap one colored
 * earlier in the same pass is left at 0 and not drawn. A click passes the course stored in the
 * view's tag to the listener.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class ScheduleControl extends TableControl implements View.OnClickListener{

    /**
     * Drawable resource ids used as course backgrounds, and the palette that getAvailableColors
     * starts from.
     */
    private List<Integer> colors;
    private List<? extends CourseInfo> courses;
    private OnSubjectClickListener itemClickListener;

    public interface OnSubjectClickListener{
        void onSubjectClick(View view,Object obj);
    }

    public ScheduleControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScheduleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleControl(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnSubjectClickListener listener){
        itemClickListener = listener;
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        colors = new ArrayList<>();
        colors.add(R.drawable.bg_color_1);
        colors.add(R.drawable.bg_color_2);
        colors.add(R.drawable.bg_color_3);
        colors.add(R.drawable.bg_color_4);
    }

    public void setCourses(List<? extends CourseInfo> list){
        courses = list;
        // A null or empty list replaces courses but keeps the cells already on screen.
        if(courses != null && !courses.isEmpty()){
            removeAllViews();
            pickColors(list);
            for (CourseInfo course : list) {
                // Courses left at color 0 by pickColors are skipped.
                if (course.getColor() != 0) {
                    TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.subject_textview,null);
                    textView.setTag(course);
                    textView.setOnClickListener(this);
                    // For example, with rowHeight 40, classes 2, start 3 and headerHeight 30, the
                    // cell is 80 high with a top margin of 150; with firstColumnWidth 50,
                    // columnWidth 100 and position 1, the left margin is 150.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(columnWidth,rowHeight * course.getClasses());
                    layoutParams.topMargin = headerHeight + rowHeight * course.getStart();
                    layoutParams.leftMargin = firstColumnWidth + columnWidth * course.getPosition();
                    addView(textView, layoutParams);
                    textView.setBackgroundResource(course.getColor());
                    textView.setText(course.getSubject_name());
                }
            }
        }
    }

    /**
     * Courses that already have a color keep it. An uncolored course is colored only if none of
     * its cells were claimed earlier in this pass, and it then claims its own cells.
     */
    private void pickColors(List<? extends CourseInfo> list) {
        List<CourseInfo.CourseCoordinate> coordinates = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CourseInfo curItem = list.get(i);
            if (curItem.getColor() == 0) {
                if (!curItem.hasCoordinateInclude(coordinates)) {
                    List<Integer> tmpColors = getAvailableColors(list,curItem.getCoordinateAround());
                    // Chooses from the colors still free around the course, indexed by its list
                    // position; for example i = 5 with two free colors picks index 1.
                    curItem.setColor(tmpColors.get(i % tmpColors.size()));
                    coordinates.addAll(curItem.getCoordinateInside());
                } else {
                    curItem.setColor(0);
                }
            }
        }
    }

    // colors not yet used by courses touching the given coordinates; all colors if none are left
    private List<Integer> getAvailableColors(List<? extends CourseInfo> list,List<CourseInfo.CourseCoordinate> coordinates){
        // A copy, so removing entries never shrinks the palette.
        List<Integer> adapterColors = new ArrayList<>(colors);
        for(CourseInfo courseInfo : list){
            if(courseInfo.hasCoordinateInclude(coordinates)){
                if(courseInfo.getColor() != 0){
                    // Boxing to Integer makes this remove(Object) by value rather than remove(int)
                    // by index.
                    adapterColors.remove(new Integer(courseInfo.getColor()));
                }
            }
        }
        if(adapterColors.isEmpty()) {
            adapterColors.addAll(colors);
        }
        return adapterColors;
    }

    @Override
    public void onClick(View v) {
        if(itemClickListener != null){
            // The tag is the CourseInfo that setCourses attached to this cell.
            Object obj = v.getTag();
            itemClickListener.onSubjectClick(v, obj);
        }
    }

    /** The courses shown, as the type they were given in. */
    @SuppressWarnings("unchecked")
    public <T extends CourseInfo> List<T> getCourseList() {
        // The cast is unchecked; a wrong T fails with ClassCastException only when an element is
        // read.
        return (List<T>) this.courses;
    }

    /** Drops the courses and their cells when the page is gone. */
    public void release() {
        courses = null;
        removeAllViews();
    }
}
