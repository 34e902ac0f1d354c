/*
 * show builds five NumberPicker wheels in a horizontal layout inside an AlertDialog, seeded from
 * the selected calendar. Changing the year or month recomputes how many days the day wheel has.
 * Confirming builds a calendar from the wheels, clamps it to end and formats it. selected and end
 * are fixed in the constructor. title and loop must be set before show, because they are read only
 * when the dialog and wheels are built.
 */
package com.dralenia.wlhy.vhc.timeselector;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date-time picker dialog with year, month, day, hour and minute wheels. It opens on startDate
 * and caps the choice at endDate (both "yyyy-MM-dd HH:mm", read leniently); the handler gets the
 * chosen time in that format.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context context;
    private final ResultHandler handler;
    /**
     * Starting value of the wheels; after the constructor it is never later than end.
     */
    private final Calendar selected = Calendar.getInstance();
    /**
     * Upper bound for both the year wheel's range and the confirmed result.
     */
    private final Calendar end = Calendar.getInstance();
    private String title;
    private boolean loop;

    public TimeSelector(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        parse(startDate, selected);
        parse(endDate, end);
        // A start later than the end is pulled back to the end. This way the year wheel below
        // never gets a minimum above its maximum.
        if (selected.after(end)) {
            selected.setTime(end.getTime());
        }
    }

    private static void parse(String text, Calendar calendar) {
        try {
            // A new formatter is made per call. SimpleDateFormat parses leniently by default, so
            // an overflowing day rolls over into the next month instead of failing.
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            // An unreadable date leaves the calendar at the current time.
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Whether the wheels wrap around from their last value to the first. */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int year0 = selected.get(Calendar.YEAR);
        // Years run from ten before the start year up to the end year, so years after end cannot
        // be picked.
        final NumberPicker year = addWheel(layout, year0 - 10, end.get(Calendar.YEAR), year0, "年");
        final NumberPicker month = addWheel(layout, 1, 12, selected.get(Calendar.MONTH) + 1, "月");
        // The first day range comes from the start month, for example 29 for February in a leap
        // year.
        final NumberPicker day = addWheel(layout, 1, selected.getActualMaximum(Calendar.DAY_OF_MONTH),
                selected.get(Calendar.DAY_OF_MONTH), "日");
        final NumberPicker hour = addWheel(layout, 0, 23, selected.get(Calendar.HOUR_OF_DAY), "时");
        final NumberPicker minute = addWheel(layout, 0, 59, selected.get(Calendar.MINUTE), "分");
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Day 1 of the chosen month is enough to read its length. setMaxValue lowers a day
                // that no longer fits, so 31 becomes 30 when the month is switched to April.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                // Wrap is set again because changing the range makes NumberPicker recompute its
                // wrap state.
                day.setWrapSelectorWheel(loop);
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar c = Calendar.getInstance();
                        // clear drops the current seconds and milliseconds, so the comparison with
                        // end happens at whole minutes.
                        c.clear();
                        c.set(year.getValue(), month.getValue() - 1, day.getValue(), hour.getValue(), minute.getValue());
                        // The wheels still let the user pick a day, hour or minute past end. Any
                        // such choice is replaced by end itself here.
                        if (c.after(end)) {
                            c = end;
                        }
                        handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(c.getTime()));
                    }
                }).show();
    }

    private NumberPicker addWheel(LinearLayout parent, int min, int max, int value, String unit) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // loop is read when the wheel is built, so calling setIsLoop after show does not change
        // wheels that are already open.
        picker.setWrapSelectorWheel(loop);
        // Blocks focus on the wheel's inner text field, so values change only by scrolling and no
        // keyboard opens.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker);
        TextView tv = new TextView(context);
        tv.setText(unit);
        parent.addView(tv);
        return picker;
    }
}
