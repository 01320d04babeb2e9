// Stand-in for android-wheel's OnWheelChangedListener (kankan.wheel, not served by any registry):
// told each time a WheelView's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
