package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.TabLayout;
import com.teltano.loochadroid.util.MenuManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The guide panel's grid: the functions of the selected tab, each a cell that names it (with a dot
 * while something waits in it). Mode 1 is a pick for a pane of the main screen's head, shown in
 * another colour. Each cell's position is its tag (R.id.position) for the click listener.
 */
public class GridAdapter extends BaseAdapter {

    public static class Item {
        public final int type;
        public final int labelRes;
        public final int tab;

        Item(int type, int labelRes, int tab) {
            this.type = type;
            this.labelRes = labelRes;
            this.tab = tab;
        }
    }

    private final Context context;
    private final View.OnClickListener itemClickListener;
    private final List<Item> items = new ArrayList<Item>();
    private final Set<Integer> reminds = new HashSet<Integer>();
    private TabLayout tabLayout;
    private int tab = 0;
    private int mode = 0;
    private boolean realNameVerified;

    public GridAdapter(Context context, View.OnClickListener itemClickListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        loadTab();
    }

    private void loadTab() {
        items.clear();
        for (MenuManager.MenuInfo info : MenuManager.getInstance().getAllMenus()) {
            if (info.getTab() == tab && !(realNameVerified && info.getActionCode() == 23)) {
                items.add(new Item(info.getActionCode(), info.getLabelRes(), info.getTab()));
            }
        }
    }

    public void bindTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    /** A verified user has no real-name item. */
    public void setRealNameVerified(boolean verified) {
        if (realNameVerified != verified) {
            realNameVerified = verified;
            loadTab();
            notifyDataSetChanged();
        }
    }

    public void selectTab(int tab) {
        this.tab = tab;
        if (tabLayout != null) {
            tabLayout.setTab(tab);
        }
        loadTab();
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    /** Marks those functions; true when one was not marked before. */
    public boolean addRemind(int... types) {
        boolean changed = false;
        for (int type : types) {
            changed |= reminds.add(type);
        }
        if (changed) {
            notifyDataSetChanged();
        }
        return changed;
    }

    public boolean removeRemind(int... types) {
        boolean changed = false;
        for (int type : types) {
            changed |= reminds.remove(type);
        }
        if (changed) {
            notifyDataSetChanged();
        }
        return changed;
    }

    /** The tabs that hold a marked function. */
    public List<Integer> getRemindTabs() {
        List<Integer> tabs = new ArrayList<Integer>();
        for (MenuManager.MenuInfo info : MenuManager.getInstance().getAllMenus()) {
            if (reminds.contains(info.getActionCode()) && !tabs.contains(info.getTab())) {
                tabs.add(info.getTab());
            }
        }
        return tabs;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Item item = items.get(position);
        cell.setGravity(Gravity.CENTER);
        cell.setMinHeight((int) (64 * context.getResources().getDisplayMetrics().density));
        String label = context.getString(item.labelRes);
        cell.setText(reminds.contains(item.type) ? label + " \u2022" : label);
        cell.setTextColor(mode == 1 ? Color.rgb(0, 90, 200) : Color.DKGRAY);
        cell.setTag(R.id.position, position);
        cell.setOnClickListener(itemClickListener);
        return cell;
    }
}
