// Stand-in for simonvt's backported DatePicker: a FrameLayout holding the platform DatePicker in
// its spinner style, passing the members the code calls on to it. Written for this project from
// its callers.
package net.simonvt.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
    private final android.widget.DatePicker picker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public int getYear() {
        return picker.getYear();
    }

    /** Zero-based, as Calendar counts months. */
    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        picker.updateDate(year, month, dayOfMonth);
    }

    public void setCalendarViewShown(boolean shown) {
        picker.setCalendarViewShown(shown);
    }

    public void setMinDate(long minDate) {
        picker.setMinDate(minDate);
    }
}
