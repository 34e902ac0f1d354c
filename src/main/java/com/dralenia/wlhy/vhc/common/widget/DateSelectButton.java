/*
 * Row holding a start date and an end date. Tapping either date opens a DatePickerDialog seeded
 * with that date, or today if none is set. The chosen day is stored as a string and shown in the
 * same text. Each date is handled on its own; the class does not compare start with end, and the
 * dates are set only through the dialogs.
 */
package com.dralenia.wlhy.vhc.common.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.wlhy.vhc.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date range row: a caption and two dates (yyyy-MM-dd), each picked with a date dialog. A date
 * not yet picked reads as null.
 */
public class DateSelectButton extends LinearLayout {

    private final TextView tv_title;
    private final TextView tv_start;
    private final TextView tv_end;
    /**
     * Once set, the value is always written by pickDate's listener, and the parse in pickDate
     * relies on that format.
     */
    private String str_date_start;
    private String str_date_end;

    public DateSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.widget_date_select, this);
        tv_title = (TextView) findViewById(R.id.widget_tv_caption);
        tv_start = (TextView) findViewById(R.id.widget_tv_date_start);
        tv_end = (TextView) findViewById(R.id.widget_tv_date_end);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        tv_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });
    }

    public void setTv_title(String title) {
        tv_title.setText(title);
    }

    public String getStr_date_start() {
        return str_date_start;
    }

    public String getStr_date_end() {
        return str_date_end;
    }

    private void pickDate(final boolean start) {
        // The flag chooses which stored date seeds the dialog and which field receives the result.
        String current = start ? str_date_start : str_date_end;
        Calendar c = Calendar.getInstance();
        if (current != null) {
            String[] ymd = current.split("-");
            // Calendar months are zero-based, so a stored month "03" becomes 2. The parse assumes
            // the exact three-part format written below.
            c.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based too, hence the +1. The fixed locale keeps the
                // digits ASCII, so the split and parseInt above can read them back.
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (start) {
                    str_date_start = date;
                    tv_start.setText(date);
                } else {
                    str_date_end = date;
                    tv_end.setText(date);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
