/*
 * Shows a floating status label over other apps, plus a list window of connection-state timestamps
 * that the user can toggle. A broadcast on the observer action recolours the label to report
 * connected or failed. Touching the label works two ways. A quick tap toggles the centred list
 * window, and a press held past 800 ms and then moved drags the label. The list is built once and
 * refilled on each opening from the keys of ConnectionService's state map, sorted oldest first.
 * Each row is coloured by the boolean stored for its key. onDestroy unregisters the receiver and
 * removes whichever windows are attached.
 */
package com.teltano.loochadroid.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class XmppObserverService extends Service {  
    /**
     * Root of the floating label window; added in initOverlay and removed in onDestroy.
     */
    RelativeLayout overlayView;  
    TextView statusText;
    
    WindowManager windowManager;  
    WindowManager.LayoutParams overlayParams;  
    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a drag.
     */
    long pressTime;  
    /**
     * Stays true until a move event arrives more than 800 ms after the press.
     */
    boolean isTap;

    SimpleDateFormat sdf;

    private ListView lv;
    /**
     * Holds state-map keys as timestamps; getView formats each one and colours it from the map.
     */
    private ArrayAdapter<Long> adapter;

    /**
     * Built lazily by getListParams and reused each time the list is shown.
     */
    private WindowManager.LayoutParams listParam;
    
    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 0 means connected; any other value, including a missing extra (-1), shows the
            // failure text.
            int type = intent.getIntExtra("type", -1);
            if(type == 0){
                statusText.setTextColor(Color.GREEN);
                statusText.setText(R.string.xmpp_connected);
            }else{
                statusText.setTextColor(Color.RED);
                statusText.setText(R.string.xmpp_connect_fail);
            }
        }
    };

    @Override  
    public void onCreate() {  
        super.onCreate();
        initOverlay();
        // Registered after initOverlay so statusText already exists when the first broadcast
        // arrives.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.xmppObserverAction));
    }  

    @Override  
    public IBinder onBind(Intent intent) {  
        return null;  
    }  
  
    @Override  
    public void onDestroy() {
        unregisterReceiver(receiver);
        // listShowing is checked because removing a view that is not attached to the window
        // manager throws.
        if (listShowing && lv != null) {
            windowManager.removeView(lv);
            listShowing = false;
        }
        super.onDestroy();
        if (overlayView != null) {  
            windowManager.removeView(overlayView);  
        }  
    }  
  
    @SuppressLint("ClickableViewAccessibility") private void initOverlay() {
        overlayParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
        // TYPE_PHONE lets the label draw above other apps. FLAG_NOT_FOCUSABLE keeps key input
        // going to the windows behind it.
        overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        overlayParams.format = PixelFormat.RGBA_8888;
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Top-left gravity makes x and y absolute screen offsets, which the drag code writes
        // directly.
        overlayParams.gravity = Gravity.LEFT | Gravity.TOP;
        overlayParams.x = 0;
        overlayParams.y = 0;
        overlayParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        overlayParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        overlayView = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.layout_xmpp_oberver, null);
        windowManager.addView(overlayView, overlayParams);
        statusText = (TextView) overlayView.findViewById(R.id.id_window_text);
        // Measuring with unspecified specs fills in the measured sizes that the drag code uses to
        // centre the label under the finger.
        overlayView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        statusText.setOnTouchListener(new View.OnTouchListener() {  
              
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                if (event.getAction() == MotionEvent.ACTION_DOWN) {  
                    pressTime = System.currentTimeMillis();  
                    isTap = true;  
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {  
                    // a long press turns the touch into a drag of the overlay
                    if (System.currentTimeMillis() - pressTime > 800) {  
                        isTap = false;  
                    }  
                    if (!isTap) {
                        // Centres the label on the finger and lifts it 25 px. For example, rawX
                        // 300 with width 100 gives x = 250.
                        overlayParams.x = (int) event.getRawX()  
                                - statusText.getMeasuredWidth() / 2;
                        overlayParams.y = (int) event.getRawY()  
                                - statusText.getMeasuredHeight() / 2 - 25;
                        windowManager.updateViewLayout(overlayView,  
                                overlayParams);
                    }  
                } else if (event.getAction() == MotionEvent.ACTION_UP) {  
                    // Only a tap toggles the list; ending a drag leaves it as it is.
                    if (isTap) { 
                        if(listShowing){
                            if(XmppObserverService.this.lv != null){
                                windowManager.removeView(lv);
                                listShowing = false;
                            }
                        }else{
                            // The list view and adapter are created on the first opening and kept
                            // for later ones.
                            if(lv == null){
                                sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
                                lv = new ListView(getApplication());
                                adapter = new ArrayAdapter<Long>(getBaseContext(), android.R.layout.simple_expandable_list_item_1){
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view =  super.getView(position, convertView, parent);
                                        if(view instanceof TextView){
                                            Long time = getItem(position);
                                            // Green means the map holds true for this timestamp;
                                            // red means false.
                                            boolean state = ConnectionService.getInstance().getStateMap().get(time);
                                            String timeStr = sdf.format(new Date(ConvertUtil.returnLong(time)));
                                            ((TextView)view).setText(timeStr);
                                            ((TextView)view).setTextColor(state ? Color.GREEN: Color.RED);
                                        }
                                        return view;
                                    }
                                };
                                lv.setAdapter(adapter);
                                lv.setBackgroundColor(Color.parseColor("#50000000"));
                            }
                            windowManager.addView(lv, getListParams());
                            listShowing = true;
                            // Takes a fresh copy of the keys each time the list opens and sorts it
                            // ascending.
                            ArrayList<Long> list = new ArrayList<Long>(ConnectionService.getInstance().getStateMap().keySet());
                            Collections.sort(list, timeComparator);
                            adapter.clear();
                            // addAll is called only on API 11 and later; on older versions the
                            // list stays empty after clear.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                adapter.addAll(list);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }  
                }  
                // Consuming every event keeps the move and up events of the same gesture coming to
                // this listener.
                return true;  
            }  
        });
    }

    /**
     * Orders timestamps numerically ascending by unboxing them into compareTimes.
     */
    private static final Comparator<Long> timeComparator = new Comparator<Long>(){
        @Override
        public int compare(Long lhs, Long rhs) {
            return compareTimes(lhs, rhs);
        }

        public int compareTimes(long lhs, long rhs) {
            return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
        }
    };

    /**
     * True only while lv is attached to the window manager; guards every add and remove of the
     * list.
     */
    boolean listShowing = false;
    private WindowManager.LayoutParams getListParams() {
        if(listParam == null){
            listParam = new WindowManager.LayoutParams();
            windowManager = (WindowManager) getApplication().getSystemService(getApplication().WINDOW_SERVICE);
            listParam.type = WindowManager.LayoutParams.TYPE_PHONE;
            listParam.format = PixelFormat.RGBA_8888;
            listParam.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The list is centred on screen; its final width and height both wrap content.
            listParam.gravity = Gravity.CENTER;
            listParam.height = 200;
            listParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            listParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        return listParam;
    }
}
