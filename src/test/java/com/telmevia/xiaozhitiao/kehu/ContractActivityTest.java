/*
 * Checks the two customer lists the main screen opens. The member button and the related-customer
 * button each start a ContractActivity whose list, held by an EaseContactListFragment, fills from
 * the stub server. Tapping a member starts the chat screen with that customer's IM id and name.
 */
package com.telmevia.xiaozhitiao.kehu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.tengxunim.chat.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member and related customer lists; a tap opens the chat with that customer. */
@RunWith(RobolectricTestRunner.class)
public class ContractActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server is not kept, and no test here stops it.
        TestSupport.startServer();
    }

    @Test
    public void listsMembersAndRelatedCustomersAndOpensTheChat() {
        MainActivity main = TestSupport.login();
        main.findViewById(R.id.huiyuan_kehu_btn).performClick();
        // Builds the ContractActivity that the click started, from its own intent, so the same
        // class shows members or related customers according to the button.
        ContractActivity members = TestSupport.startNext(main, ContractActivity.class);
        ListView rows = listOf(members);
        TestSupport.await("members", () -> rows.getAdapter().getCount() == 2);
        assertEquals("李明", ((EaseUser) rows.getAdapter().getItem(0)).getNickname());
        assertEquals("张小雨", ((EaseUser) rows.getAdapter().getItem(1)).getNickname());

        // Clicks position 0, the first member; the view argument is passed as null.
        rows.performItemClick(null, 0, 0);
        // The chat is started through the application context, so its intent is taken from the
        // application's shadow, not the activity's.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        ChatInfo info = (ChatInfo) chat.getSerializableExtra("chatInfo");
        // The chat id is the customer's user id 101 with the client_ prefix.
        assertEquals("client_101", info.getId());
        assertEquals("李明", info.getChatName());

        main.findViewById(R.id.guanxi_kehu_btn).performClick();
        ContractActivity related = TestSupport.startNext(main, ContractActivity.class);
        ListView relatedRows = listOf(related);
        TestSupport.await("related customers", () -> relatedRows.getAdapter().getCount() == 2);
        // 张小雨 is in both lists.
        assertEquals("张小雨", ((EaseUser) relatedRows.getAdapter().getItem(0)).getNickname());
        assertEquals("赵磊", ((EaseUser) relatedRows.getAdapter().getItem(1)).getNickname());
    }

    private static ListView listOf(ContractActivity page) {
        return ((EaseContactListFragment) page.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
    }
}
