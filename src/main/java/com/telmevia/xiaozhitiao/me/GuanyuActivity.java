/*
 * Shows the installed version name, read from the package manager, and a back button that closes
 * the screen.
 */
package com.telmevia.xiaozhitiao.me;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

/**
 * 关于我们: the app's icon, name and version.
 */
public class GuanyuActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backBtn;
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guanyu);
        backBtn = findViewById(R.id.back);
        versionTv = findViewById(R.id.version_tv);
        backBtn.setOnClickListener(this);

        String versionName;
        try {
            // Asks the package manager for this app's own package info.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
        }
        // A failed lookup and a missing versionName both leave the label empty; otherwise, for
        // versionName x, the label reads 版本号：Vx.
        versionTv.setText(versionName == null ? "" : "版本号：V" + versionName);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        }
    }
}
