// Stand-in for Tencent TUIKit's StartGroupMemberSelectActivity (no IM cloud here): lists the members met in
// the group's in-memory conversation (extra "groupInfo"); a tap returns result code 3 with
// "user_id_select" and "user_namecard_select".
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.List;

public class StartGroupMemberSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupInfo groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        final List<String> members = new ArrayList<>();
        if (groupInfo != null) {
            String self = V2TIMManager.getInstance().getLoginUser();
            // Lists only the senders of this group's in-memory messages, without the login user;
            // TUIKit's own activity lists the group's members.
            for (V2TIMMessage message : V2TIMManager.getMessageManager().getMessages(null, groupInfo.getId())) {
                if (message.getSender() != null && !message.getSender().equals(self) && !members.contains(message.getSender())) {
                    members.add(message.getSender());
                }
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("选择要@的成员");
        title.setPadding(30, 30, 30, 30);
        root.addView(title);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, members));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("user_id_select", members.get(position));
                // The user id also fills the name card here; TUIKit sends the member's shown name.
                data.putExtra("user_namecard_select", members.get(position));
                setResult(3, data);
                finish();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
