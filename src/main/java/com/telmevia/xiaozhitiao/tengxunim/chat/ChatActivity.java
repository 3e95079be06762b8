package com.telmevia.xiaozhitiao.tengxunim.chat;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.telmevia.xiaozhitiao.R;

/**
 * Hosts {@link ChatFragment}, which gets this activity's extras (the "chatInfo") as its arguments.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_host);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            ChatFragment chatFragment = new ChatFragment();
            Bundle args = getIntent().getExtras();
            chatFragment.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.chat_fragment_container, chatFragment)
                    .commit();
        }
    }
}
