// Stand-in for the CityPicker library (com.zaaach.citypicker): the full-screen city picker. It
// shows a box for typing a city name, the located city (with 重新定位), and the hot cities; a tap
// on one calls onPick, 取消 or Back calls onCancel.
package com.zaaach.citypicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocateState;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.ArrayList;
import java.util.List;

public class CityPickerDialogFragment extends DialogFragment {
    private static final int COLUMNS = 3;

    private boolean enableAnimation;
    private LocatedCity locatedCity;
    private int locateState = LocateState.SUCCESS;
    private List<HotCity> hotCities = new ArrayList<>();
    private OnPickListener listener;
    private TextView locatedView;

    void setUp(boolean enableAnimation, LocatedCity locatedCity, List<HotCity> hotCities, OnPickListener listener) {
        this.enableAnimation = enableAnimation;
        this.locatedCity = locatedCity;
        this.locateState = locatedCity == null ? LocateState.LOCATING : LocateState.SUCCESS;
        this.hotCities = hotCities;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The cities and the listener are not kept across a re-creation: the picker goes away.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setPadding(dp(8), dp(8), dp(8), dp(8));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().cancel();
            }
        });
        final EditText search = new EditText(context);
        search.setHint("输入城市名");
        search.setSingleLine();
        Button ok = new Button(context);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = search.getText().toString().trim();
                if (!TextUtils.isEmpty(name)) {
                    // The typed text becomes a City with an empty province and code, passed as
                    // position -1; the library instead filters its own city list as the user types
                    // and picks from the matches.
                    pick(-1, new City(name, "", ""));
                }
            }
        });
        bar.addView(cancel);
        bar.addView(search, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok);
        root.addView(bar);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(16), 0, dp(16), dp(16));
        list.addView(label("当前定位城市"));
        LinearLayout locateRow = new LinearLayout(context);
        locateRow.setGravity(Gravity.CENTER_VERTICAL);
        locatedView = cityButton();
        locatedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locateState == LocateState.SUCCESS && locatedCity != null) {
                    pick(0, locatedCity);
                } else if (locateState == LocateState.FAILURE) {
                    locate();
                }
            }
        });
        TextView relocate = new TextView(context);
        relocate.setText("重新定位");
        relocate.setTextColor(0xFF057DFF);
        relocate.setPadding(dp(16), dp(8), dp(8), dp(8));
        relocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });
        locateRow.addView(locatedView, new LinearLayout.LayoutParams(0, dp(36), 1));
        locateRow.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1));
        locateRow.addView(relocate);
        list.addView(locateRow);
        showLocation();

        // Only the located city and the hot cities are listed; the library also lists all of its
        // cities under a letter index below these.
        list.addView(label("热门城市"));
        LinearLayout row = null;
        for (int i = 0; i < hotCities.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                list.addView(row);
            }
            final int position = i + 1;
            final HotCity city = hotCities.get(i);
            TextView button = cityButton();
            button.setText(city.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(position, city);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(36), 1);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(button, params);
        }
        for (int i = hotCities.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, dp(36), 1));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (enableAnimation) {
                window.setWindowAnimations(android.R.style.Animation_InputMethod);
            }
        }
        if (locateState == LocateState.LOCATING && listener != null) {
            listener.onLocate();
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }

    void locationChanged(LocatedCity city, int state) {
        locateState = state;
        if (state == LocateState.SUCCESS && city != null) {
            locatedCity = city;
        }
        showLocation();
    }

    private void locate() {
        locateState = LocateState.LOCATING;
        showLocation();
        if (listener != null) {
            listener.onLocate();
        }
    }

    private void showLocation() {
        if (locatedView == null) {
            return;
        }
        if (locateState == LocateState.LOCATING) {
            locatedView.setText("正在定位...");
        } else if (locateState == LocateState.SUCCESS && locatedCity != null) {
            locatedView.setText(locatedCity.getName());
        } else {
            locatedView.setText("定位失败");
        }
    }

    private void pick(int position, City city) {
        if (listener != null) {
            listener.onPick(position, city);
        }
        dismiss();
    }

    private TextView label(String text) {
        TextView label = new TextView(requireContext());
        label.setText(text);
        label.setTextColor(0xFF999999);
        label.setPadding(0, dp(16), 0, dp(8));
        return label;
    }

    private TextView cityButton() {
        TextView button = new TextView(requireContext());
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(0xFFF4F4F4);
        return button;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
