/*
 * Opens a screen without a title bar, laid out by activity_myfabu. onCreate only inflates that
 * layout, and onClick closes the screen when the view it receives is the same object held in
 * backBtn.
 */
package com.telmevia.xiaozhitiao.me;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;

import org.json.JSONArray;

public class MyFabuActivity extends AppCompatActivity implements View.OnClickListener {
    private Button backBtn;
    private JSONArray moments;
    private HttpImplement httpImplement;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myfabu);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }
}
