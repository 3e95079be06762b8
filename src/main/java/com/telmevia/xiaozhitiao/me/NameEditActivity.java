/*
 * Edits one name and hands it back to the screen that opened this one. The caller passes the
 * current value in the "name" extra, and initView shows it in the text field. The commit button
 * returns the edited text under the same "name" key with RESULT_OK and then closes.
 */
package com.telmevia.xiaozhitiao.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

public class NameEditActivity extends AppCompatActivity implements View.OnClickListener {

    private Button commit_btn;
    private Button backBtn;
    private EditText nameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.activity_name_edit);
        initView();
    }

    private void initView() {
        commit_btn = (Button) findViewById(R.id.commit_btn);
        backBtn = (Button) findViewById(R.id.back);
        nameEt = (EditText) findViewById(R.id.name_et);
        commit_btn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
       // If the caller sends no "name" extra, this is null and the field starts empty.
       String name =  getIntent().getStringExtra("name");
       nameEt.setText(name);
    }

    @Override
    public void onClick(View v) {
        if(v == backBtn)
        {
            // Back closes without calling setResult, so the caller gets RESULT_CANCELED and no
            // data.
            finish();
        }else if(v == commit_btn)
        {
            Intent data= new Intent();
            data.putExtra("name",nameEt.getText().toString());
            this.setResult(Activity.RESULT_OK,data);
            finish();
        }
    }
}
