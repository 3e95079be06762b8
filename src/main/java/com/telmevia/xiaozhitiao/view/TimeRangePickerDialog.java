/*
 * Builds four NumberPickers, for the start and end hour and minute, and presets them from the
 * given text. The confirm button formats the pickers' current values into a new range string.
 * Either button dismisses the dialog before calling ConfirmAction, and a null action only closes
 * it.
 */
package com.telmevia.xiaozhitiao.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;

import com.telmevia.xiaozhitiao.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks an opening-hours range "HH:mm-HH:mm": hour and minute of the start and of the end. It opens
 * at the range given (09:00-18:00 when that text is no range); 确定 hands the new range to
 * onRightClick, 取消 calls onLeftClick.
 */
public class TimeRangePickerDialog extends Dialog implements View.OnClickListener {

    public interface ConfirmAction {
        void onRightClick(String dateTime);

        void onLeftClick();
    }

    /**
     * find() can match inside longer text, and spaces around the dash are allowed. For example,
     * "9:30 - 21:00" gives 9, 30, 21 and 0.
     */
    private static final Pattern RANGE = Pattern.compile("(\\d{1,2}):(\\d{1,2})\\s*-\\s*(\\d{1,2}):(\\d{1,2})");

    private final ConfirmAction action;
    private final NumberPicker startHour, startMinute, endHour, endMinute;
    private final View okTv, cancelTv;

    public TimeRangePickerDialog(Context context, String range, ConfirmAction action) {
        super(context);
        this.action = action;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_range);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Hours run from 0 to 23 and minutes from 0 to 59, and the parsed values are checked
        // against the same bounds.
        startHour = init(R.id.start_hour, 23);
        startMinute = init(R.id.start_minute, 59);
        endHour = init(R.id.end_hour, 23);
        endMinute = init(R.id.end_minute, 59);

        int[] values = {9, 0, 18, 0};
        Matcher m = range == null ? null : RANGE.matcher(range);
        // Null or unmatched text keeps the defaults of 09:00 and 18:00.
        if (m != null && m.find()) {
            int[] parsed = new int[4];
            boolean valid = true;
            for (int i = 0; i < 4; i++) {
                // Each group has at most two digits, so parseInt cannot overflow or fail here.
                parsed[i] = Integer.parseInt(m.group(i + 1));
                // Even indices are hours (23 at most) and odd indices are minutes (59 at most).
                valid &= parsed[i] <= (i % 2 == 0 ? 23 : 59);
            }
            // One value out of range discards all four. For example, "25:00-18:00" opens at
            // 09:00-18:00.
            if (valid) {
                values = parsed;
            }
        }
        startHour.setValue(values[0]);
        startMinute.setValue(values[1]);
        endHour.setValue(values[2]);
        endMinute.setValue(values[3]);

        okTv = findViewById(R.id.time_ok);
        cancelTv = findViewById(R.id.time_cancel);
        okTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
    }

    private NumberPicker init(int id, int max) {
        NumberPicker picker = findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 5 displays as "05".
                return String.format(Locale.US, "%02d", value);
            }
        });
        // Blocking focus keeps the picker's inner text field from taking focus and opening the
        // keyboard, so values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /** The chosen range as "HH:mm-HH:mm". */
    private String getTimeRange() {
        // For example, 9, 5, 18 and 0 give "09:05-18:00".
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", startHour.getValue(), startMinute.getValue(),
                endHour.getValue(), endMinute.getValue());
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the callback runs, so the callback may safely open another
        // dialog.
        dismiss();
        if (action == null) {
            return;
        }
        if (v == okTv) {
            action.onRightClick(getTimeRange());
        } else if (v == cancelTv) {
            action.onLeftClick();
        }
    }
}
