/*
 * Lets the user pick friends to mention and keeps them in a horizontal list. Tapping the add
 * button opens the campus friend picker for a result, passing the current picks. onActivityResult
 * with request code 0x13 then replaces the list with the returned selection, and each item's
 * cancel button removes that friend. getAtInfo and getFriendList turn the same list into mention
 * text and a list of numeric ids. The inner adapter owns the list that all of these read and
 * write.
 */
package com.teltano.loochadroid.college.appui.view;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.IAtFriendsView;
import com.teltano.loochadroid.college.mvp.presenter.AtFriendsPresenter;
import com.teltano.loochadroid.college.mvp.presenter.AtFriendsPresenterImpl;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;

public class AtFriendsView extends BaseLayout<AtFriendsPresenter> implements View.OnClickListener, IAtFriendsView{

    private HorizontalListView friendList;
    private AtFriendsAdapter adapter;
    private ImageView addButton;
    public AtFriendsView(Context context) {
        super(context);
        initView(context);
    }

    public AtFriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AtFriendsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_at_friends,this);
        friendList = (HorizontalListView) findViewById(R.id.id_at_friends_list);
        addButton = (ImageView) findViewById(R.id.id_at_new_friend);
        addButton.setOnClickListener(this);
        adapter = new AtFriendsAdapter(getContext());
        friendList.setAdapter(adapter);
        setPresenter(new AtFriendsPresenterImpl<IAtFriendsView>());
    }

    /**
     * Converts a 9 dp top margin and a 5 dp bottom margin for the add button, and a 52 dp list
     * height, to pixels. requestLayout makes the changed LayoutParams take effect.
     */
    public void updateLayoutMargins(){
        ((RelativeLayout.LayoutParams)addButton.getLayoutParams()).setMargins(0,StringUtils.dip2px(getContext(),9)
                ,0,StringUtils.dip2px(getContext(),5));
        ((RelativeLayout.LayoutParams)friendList.getLayoutParams()).height = StringUtils.dip2px(getContext(),52);
        requestLayout();
    }

    @Override
    public void onClick(View view) {
        // Only the add button registers this listener. The picker gets a limit of 10 and the
        // current list, and the Context must be an Activity for the cast below.
        Intent intent = new Intent(getContext(), ActCampusFriendsSelect.class);
        intent.putExtra("max_member", 10);
        intent.putExtra("at_all_info_list", adapter.getItems());
        ((Activity) getContext()).startActivityForResult(intent, 0x13);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if (0x13 == requestCode) {
                // A null or empty result keeps the previous picks, so the picker cannot clear the
                // list this way.
                ArrayList<RecordPair> selectedPairs = (ArrayList<RecordPair>) data.getSerializableExtra("at_all_info_list");
                if (selectedPairs != null && ! selectedPairs.isEmpty()) {
                    adapter.setItems(selectedPairs);
                }
            }
        }
    }

    public String getAtInfo(){
        if(adapter == null){
            return "";
        }
        ArrayList<RecordPair> friends = adapter.getItems();
        if(friends == null || friends.size()<=0){
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for(RecordPair recordPair:friends){
            // Each pick becomes @time(server) followed by a space. A pair with time Ann and server
            // 42 gives "@Ann(42) ", and two picks give both pieces joined in list order.
            builder.append("@").append(recordPair.time).append('(').append(recordPair.server).append(')').append(" ");
        }
        return builder.toString();
    }

    public IdList getFriendList(){
        if(adapter == null){
            return null;
        }
        ArrayList<RecordPair> friends = adapter.getItems();
        if(friends == null || friends.size()<=0){
            return null;
        }
        IdList list = new IdList();
        // Every server value must parse as a long. One that does not, such as 12a, makes the whole
        // result null rather than a partial list.
        try{
            for(RecordPair recordPair:friends){
                list.ids.add(Long.valueOf(recordPair.server));
            }
        }catch (Exception e){
            list = null;
        }
        return list;
    }

    private class AtFriendsAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        /**
         * This is the list every other member reads. setItems copies into it rather than replacing
         * it, and getItems returns it directly.
         */
        private ArrayList<RecordPair> items = new ArrayList<RecordPair>();

        public AtFriendsAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<RecordPair> items){
            // A null argument is ignored, leaving the current picks.
            if(null!=items && null!=this.items){
                this.items.clear();
                this.items.addAll(items);
                AtFriendsAdapter.this.notifyDataSetChanged();
            }
        }
                      
        /**
         * Iterates a copy and removes only the first pair whose server equals id.
         * notifyDataSetChanged runs even when nothing matched.
         */
        public void removeItem(String id){
            if(!items.isEmpty()){
            	ArrayList<RecordPair> recordPairs = new ArrayList<RecordPair>(items);

                for(RecordPair recordPair:recordPairs){
                    if(TextUtils.equals(id,recordPair.server)){
                        items.remove(recordPair);
                        break;
                    }
                }

            }
           	AtFriendsAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and then reused through the ViewHolder in the tag. The cancel
            // listener is added only when a row is created.
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.college_layout_at_friend_item,null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (UserAvatarView) view.findViewById(R.id.id_avatar);
                viewHolder.cancelButton = (ImageView) view.findViewById(R.id.id_cancel);
                viewHolder.cancelButton.setOnClickListener(this);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            RecordPair item = (RecordPair) getItem(position);
            viewHolder.avatar.setAvatar(item.relative);
            // The server id is stored on the cancel button so that onClick can find which pick to
            // remove, even after the row is reused for another position.
            viewHolder.cancelButton.setTag(R.id.id_position,item.server);
            return view;
        }

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.id_cancel){
                String id = (String) view.getTag(R.id.id_position);
                removeItem(id);
            }
        }

        private class ViewHolder{
            UserAvatarView avatar;
            ImageView cancelButton;
        }

        public ArrayList<RecordPair> getItems(){
            return items;
        }
    }
}
