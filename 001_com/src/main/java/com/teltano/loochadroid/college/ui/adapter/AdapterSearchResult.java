/*
 * Backs the list of student search results. addStudents adds or replaces Student rows while
 * dropping the signed-in user, and clear empties the list. getView turns each Student into a
 * CacheProfileStudent, whose gender and school are read from the JSON in the student's data field.
 * A single reason type, set with setReasonType, labels every row. Bound rows carry a CacheUser
 * under id_cache_data, and the shared onClick reads it to open that user's simple profile.
 */
package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.model.server.campus.CUData;
import com.teltano.loochadroid.model.server.campus.SchoolData;
import com.teltano.loochadroid.model.server.campus.Student;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearchResult extends BaseAdapter implements View.OnClickListener {
    private Context context;
    /**
     * One label code for the whole list, read by getView: 0 shows str_campus_recommend_school, 1
     * str_campus_recommend_townee, 2 str_campus_recommend_city, and any other value shows blank
     * text. It is 0 until setReasonType is called.
     */
    private int reasonType;

    /**
     * Public and mutable; getView and getCount read it directly, so outside edits need
     * notifyDataSetChanged.
     */
    public List<Student> students;

    public AdapterSearchResult(Context context) {
        this.context = context;
        students = new ArrayList<Student>();
    }

    //添加新的搜索结果
    public void addStudents(List<Student> addedStudents , boolean append){
        // Null or empty input leaves the list unchanged even when append is false. A non-empty
        // batch holding only the current user still clears the list when append is false, then
        // refreshes.
        if(addedStudents != null && !addedStudents.isEmpty()){
            if(!append){
                students.clear();
            }
            //屏蔽自己
            for (Student addedStudent : addedStudents) {
                // Compares user_id with AccountManager.getUserId through TextUtils.equals, which
                // also treats two nulls as equal.
                if(!TextUtils.equals(addedStudent.user_id, AccountManager.getUserId())){
                    students.add(addedStudent);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the results and refreshes, which addStudents never does for an empty batch.
     */
    public void clear(){
        students.clear();
        notifyDataSetChanged();
    }
    public void setReasonType(int reasonType) {
        this.reasonType = reasonType;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_campus_profile_student_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (UserAvatarView) convertView.findViewById(R.id.id_loocha_item_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_loocha_item_name);
            viewHolder.friendView = (TextView) convertView.findViewById(R.id.id_friend);
            viewHolder.genderView = (TextView) convertView.findViewById(R.id.id_gender);
            viewHolder.schoolView = (TextView) convertView.findViewById(R.id.id_loocha_item_school);
            viewHolder.searchTypeView = (TextView) convertView.findViewById(R.id.id_search_type);
            viewHolder.divider = convertView.findViewById(R.id.id_divider_1);
            viewHolder.divider.setVisibility(View.VISIBLE);
            convertView.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Student student = (Student) getItem(position);

        // Each bind parses the student's data JSON again through toCacheStudent.
        CacheProfileStudent cacheStudent = toCacheStudent(student);
        CacheUser cacheUser = new CacheUser(cacheStudent.userId,cacheStudent.name,cacheStudent.avatar);
        viewHolder.avatar.setCacheUser(cacheUser);
        // The name view becomes INVISIBLE rather than GONE, so the row keeps its layout without a
        // name. When a name is present, the CacheUser display name is shown and then passed to
        // LoochaNavigation.setVerifyNameText with the student id.
        if(!TextUtils.isEmpty(cacheStudent.name)){
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(cacheUser.getDisplayName());
            LoochaNavigation.setVerifyNameText(viewHolder.nameView,student.getId());
        }else{
            viewHolder.nameView.setVisibility(View.INVISIBLE);
        }

        // Friendship is looked up from FriendProcessor on every bind, using the student's user id.
        boolean isFriend = ProcessorFactory.getProcessor(FriendProcessor.class).isFriend(cacheStudent.userId);
        if (isFriend) {
            viewHolder.friendView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.friendView.setVisibility(View.GONE);
        }

        // Integer.valueOf throws on a null or non-numeric gender; the catch then clears the icon,
        // as any value other than 1 or 2 does.
        try {
            if (1 == Integer.valueOf(cacheStudent.gender)) {
                viewHolder.genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_boy_blue, 0, 0, 0);
            } else if (2 == Integer.valueOf(cacheStudent.gender)) {
                viewHolder.genderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_girl_red, 0, 0, 0);
            } else {
                viewHolder.genderView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
            }
        } catch (Exception e) {
            viewHolder.genderView.setCompoundDrawablesWithIntrinsicBounds(0,0, 0, 0);
        }

        // Shows the school name chosen by fillFromData; INVISIBLE keeps the slot's space when none
        // was found.
        if(!TextUtils.isEmpty(cacheStudent.college)){
            viewHolder.schoolView.setVisibility(View.VISIBLE);
            viewHolder.schoolView.setText(cacheStudent.college);
        }else{
            viewHolder.schoolView.setVisibility(View.INVISIBLE);
        }

        switch (reasonType) {
            case 0:
                viewHolder.searchTypeView.setText(R.string.str_campus_recommend_school);
                break;
            case 1:
                viewHolder.searchTypeView.setText(R.string.str_campus_recommend_townee);
                break;
            case 2:
                viewHolder.searchTypeView.setText(R.string.str_campus_recommend_city);
                break;
            default:
                viewHolder.searchTypeView.setText("");
                break;

        }

        // Refreshed on each bind, so a recycled row opens the student it now shows.
        convertView.setTag(R.id.id_cache_data,cacheUser);
        return convertView;
    }

    /**
     * Copies id, name and avatar, then fills gender and college from the data JSON; with missing
     * or unreadable data, this method leaves those two unset.
     */
    private CacheProfileStudent toCacheStudent(Student student){
        CacheProfileStudent cacheStudent = new CacheProfileStudent();
        cacheStudent.userId = student.user_id;
        cacheStudent.name = student.name;
        cacheStudent.avatar = student.avatar;
        fillFromData(cacheStudent, student.data, student.data_type,0);
        return cacheStudent;
    }

    /**
     * 从data中获取数据，填充缓存对象
     */
    private void fillFromData(CacheProfileStudent stu, String data, String dataType, int profile_show) {
        // 全局屏蔽其他数据,只显示大学生数据
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(dataType)) {
            // Either value empty means nothing is copied; dataType is only checked for emptiness
            // and not compared with anything.
            return;
        }
        try {
            // Parsed as CUData; a parse exception is caught below and printed, leaving gender and
            // college untouched.
            CUData dData = JsonUtil.getObject(data, CUData.class);
            if (dData != null) {
                stu.gender = dData.gender;
                List<SchoolData> schoolDatas = dData.sdatas;
                if (schoolDatas != null && !schoolDatas.isEmpty()) {
                    // Each entry is visited, and every non-empty school_name overwrites the
                    // previous one, so the last wins: for entries A, empty, B the college becomes
                    // B.
                    for (SchoolData schoolData : schoolDatas) {
                        String college = schoolData.school_name;
                        if (!TextUtils.isEmpty(college)) {
                            stu.college = college;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Rows bound in getView always have this tag; without it the click does nothing.
        CacheUser cacheUser = (CacheUser) v.getTag(R.id.id_cache_data);
        if (null != cacheUser) {
            Intent intent = new Intent(context, ActSimpleProfile.class);
            intent.putExtra("cache_user", cacheUser);
            CampusActivityManager.launchIntent(context, intent);
        }
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        public UserAvatarView avatar;
        public TextView nameView;
        public TextView friendView;
        public TextView genderView;

        public TextView schoolView;
        public TextView searchTypeView;

        public View divider;
    }
}
