package com.teltano.loochadroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.MenuItemCount;

import java.util.ArrayList;
import java.util.List;

/**
 * The function menus of the college program: every function that the guide panel lists, by its tab,
 * and the six that the main screen's head shows as coloured panes. A user changes a pane by a long
 * click on it and a pick in the guide panel; the choice is kept per pane position.
 */
public class MenuManager {

    /** One function: its label and icon (-1 for none) and the code that LoochaNavigation opens it by. */
    public static class MenuInfo {
        private final int actionCode;
        private final int labelRes;
        private final int iconRes;
        private final int tab;

        MenuInfo(int actionCode, int labelRes, int iconRes, int tab) {
            this.actionCode = actionCode;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.tab = tab;
        }

        public int getActionCode() {
            return actionCode;
        }

        public int getLabelRes() {
            return labelRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTab() {
            return tab;
        }
    }

    public interface OnMenuChangeListener {
        void onMenuChanged(List<MenuInfo> menuItems);
    }

    private static final int PANES = 6;
    private static MenuManager instance;

    private final List<MenuInfo> allMenus = new ArrayList<MenuInfo>();
    private final SparseArray<MenuInfo> menuMap = new SparseArray<MenuInfo>();
    private final SparseArray<MenuItemCount> menuCounts = new SparseArray<MenuItemCount>();
    private final List<OnMenuChangeListener> listeners = new ArrayList<OnMenuChangeListener>();
    private int longClickPosition = -1;

    public static synchronized MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    private MenuManager() {
        add(5, R.string.my_home, 0);
        add(23, R.string.my_real_name, 0);
        add(27, R.string.menu_settings, 0);
        add(8, R.string.campus_funny_test, 1);
        add(13, R.string.props_store, 1);
        add(41, R.string.buy_q, 1);
        add(30, R.string.nearby_person, 2);
        add(37, R.string.chinanet_connection, 3);
        // the other functions that LoochaNavigation.openFunctionPage opens, each under its page's word
        add(16, R.string.my_university, R.drawable.ic_my_university, 0);
        add(24, R.string.inviteFriend, 0);
        add(32, R.string.bind_accounts, 0);
        add(29, R.string.menu_logout, 0);
        add(36, R.string.player_challenge, 1);
        add(19, R.string.menu_campus_apps, 1);
        add(31, R.string.str_add_friend_exact, 2);
        add(38, R.string.campus_attend_query, R.drawable.attend_query, 2);
        add(39, R.string.campus_consume_query, R.drawable.consume_query, 2);
        add(40, R.string.my_university_easy_job, 2);
        add(25, R.string.str_settings_traffic, 2);
        add(45, R.string.qr_code_scan, R.drawable.ic_qrcode_scanner, 3);
        add(46, R.string.home_telecom_password, R.drawable.ic_pop_telecompassword, 3);
        add(35, R.string.menu_telecom_hall, 3);
        add(22, R.string.new_user_guide, 3);
        add(26, R.string.softwareSuggest, 3);
    }

    private void add(int code, int labelRes, int tab) {
        add(code, labelRes, -1, tab);
    }

    private void add(int code, int labelRes, int iconRes, int tab) {
        MenuInfo info = new MenuInfo(code, labelRes, iconRes, tab);
        allMenus.add(info);
        menuMap.put(code, info);
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences("campus_menus", Context.MODE_PRIVATE);
    }

    /** Every function, in the guide panel's order. */
    public List<MenuInfo> getAllMenus() {
        return allMenus;
    }

    /** The panes' functions in pane order: a user's pick where there is one, else the next function not shown yet. */
    public synchronized List<MenuInfo> getMenus() {
        List<MenuInfo> menus = new ArrayList<MenuInfo>();
        for (int position = 1; position <= PANES; position++) {
            MenuInfo picked = menuMap.get(prefs().getInt("pane_" + position, -1));
            menus.add(picked);
        }
        int next = 0;
        for (int i = 0; i < menus.size(); i++) {
            while (menus.get(i) == null && next < allMenus.size()) {
                MenuInfo candidate = allMenus.get(next++);
                if (!menus.contains(candidate)) {
                    menus.set(i, candidate);
                }
            }
        }
        while (menus.remove(null)) {
        }
        return menus;
    }

    /** The panes that show a count, by action code. */
    public SparseArray<MenuItemCount> getMenuCounts() {
        return menuCounts;
    }

    public SparseArray<MenuInfo> getMenuMap() {
        return menuMap;
    }

    /** Drops a kept pick whose function the table no longer holds. */
    public synchronized void checkMenus() {
        for (int position = 1; position <= PANES; position++) {
            int code = prefs().getInt("pane_" + position, -1);
            if (code != -1 && menuMap.get(code) == null) {
                prefs().edit().remove("pane_" + position).apply();
            }
        }
    }

    public void setLongClickPosition(int position) {
        this.longClickPosition = position;
    }

    /** Puts the function of that code on the pane last long-clicked, and tells the listeners. */
    public void select(int actionCode) {
        if (longClickPosition < 1 || menuMap.get(actionCode) == null) {
            return;
        }
        synchronized (this) {
            prefs().edit().putInt("pane_" + longClickPosition, actionCode).apply();
        }
        longClickPosition = -1;
        List<MenuInfo> menus = getMenus();
        for (OnMenuChangeListener listener : new ArrayList<OnMenuChangeListener>(listeners)) {
            listener.onMenuChanged(menus);
        }
    }

    public void addListener(OnMenuChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
