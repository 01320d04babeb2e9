package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.DatabaseHelper2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home menu's sort screen: a menu dragged to another place and the screen completed, the
 * new order is saved in the menu table and the screen opened again shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuSortTest {

    private static List<String> shownMenus() throws InterruptedException {
        ActCampusSortHomeMenu screen = Robolectric.buildActivity(ActCampusSortHomeMenu.class).setup().get();
        load(screen);
        List<String> names = new ArrayList<String>();
        for (CacheHomeMenu menu : screen.homeMenuAdapter.getMenuItems()) {
            names.add(menu.name);
        }
        return names;
    }

    @Test
    public void aMenuMovedIsSavedAndShownInItsNewPlace() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        // the menus as the server's list left them, for a user who is not logged in
        for (int i = 1; i <= 3; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", i);
            values.put("_name", "menu" + i);
            values.put("_server_position", i);
            values.put("_user_position", -1);
            values.put("_type", 1);
            values.put("_school_id", "-1");
            db.insert("_home_page_func", null, values);
        }
        assertEquals("[menu1, menu2, menu3]", shownMenus().toString());

        ActCampusSortHomeMenu screen = Robolectric.buildActivity(ActCampusSortHomeMenu.class).setup().get();
        load(screen);
        screen.drop(0, 2);
        screen.onItemSelected(R.id.id_complete);
        // the save runs on the database thread
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && userPosition(db, 1) != 3; ) {
            Thread.sleep(50);
        }
        assertEquals("[menu2, menu3, menu1]", shownMenus().toString());
    }

    // the menus come from the table through the screen's loader
    private static void load(ActCampusSortHomeMenu screen) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && screen.homeMenuAdapter.getMenuItems().isEmpty(); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static int userPosition(SQLiteDatabase db, long id) {
        Cursor cursor = db.rawQuery("SELECT _user_position FROM _home_page_func WHERE _id=?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
