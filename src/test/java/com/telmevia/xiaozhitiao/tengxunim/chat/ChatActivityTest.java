/*
 * Checks the chat with customer 101 under Robolectric against a stub server. A redemption success
 * page for order 501 sends the order message, the customer's detail opens the chat, and the chat's
 * message rows are read back. A text and a card picked from the shop's cards are sent next. Taps
 * on the bubbles, the title icon and the avatar are then checked for which screen each starts and
 * with which extras. lastRow, bubble and hasText walk the ChatLayout's views to find what each
 * message drew.
 */
package com.telmevia.xiaozhitiao.tengxunim.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.ui.SelectSendHuiyuankaListActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.hexiao.HexiaoSuccessActivity;
import com.telmevia.xiaozhitiao.kehu.KehuXiangqingActivity;
import com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivity;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaXiangqingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chatting with a customer: the redemption's message, a text and a card drawn and tapped; the customer opened. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    @Test
    public void chatsWithACustomerAndOpensWhatTheMessagesShow() {
        // a redemption's success page sends the customer the order as a "hexiao" message
        HexiaoSuccessActivity success = Robolectric.buildActivity(HexiaoSuccessActivity.class, new Intent()
                .putExtra("fromActivity", "HexiaoActivity").putExtra("orderid", 501).putExtra("user_id", 101))
                .setup().visible().get();
        // The order total shows once the success page has loaded order 501, after which its
        // message to the customer is expected in the chat.
        TestSupport.await("order", () -> text(success, R.id.xiaofeizongeTv).endsWith("60.0"));

        // the chat opened from the customer's detail shows it
        KehuXiangqingActivity detail = Robolectric.buildActivity(KehuXiangqingActivity.class,
                new Intent().putExtra("user_id", 101)).setup().visible().get();
        TestSupport.await("detail", () -> text(detail, R.id.userNameTv).equals("李明"));
        detail.findViewById(R.id.kefuLay).performClick();
        // The chat intent is looked for on the application's shadow, not the detail activity's,
        // and is awaited because it starts later.
        TestSupport.await("chat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertEquals("李明", layout.getTitleBar().getMiddleTitle().getText().toString());
        // The newest row is the order message, showing ￥60 total, ￥60.0 redeemed and ￥0 paid.
        ViewGroup order = lastRow(layout);
        assertEquals("￥60", text(order, R.id.zongeTv));
        assertEquals("￥60.0", text(order, R.id.hexiaoZongTv));
        assertEquals("￥0", text(order, R.id.shijiPayTv));
        assertEquals("2026-06-01 12:30:00", text(order, R.id.timeTv));
        assertEquals("李明", text(order, R.id.kehuNameTv));
        assertEquals("纸条咖啡馆", text(order, R.id.shangjiaNameTv));
        // bubble climbs from the text to the custom message view; clicking it starts the
        // redemption screen for order 501.
        bubble(order, R.id.zongeTv).performClick();
        Intent orderPage = shadowOf(chat).getNextStartedActivity();
        assertEquals(HexiaoActivity.class.getName(), orderPage.getComponent().getClassName());
        assertEquals(501, orderPage.getIntExtra("orderid", 0));

        // a text
        layout.getInputLayout().getInputText().setText("您好，欢迎再来");
        layout.getInputLayout().getSendButton().performClick();
        // A short idle lets queued work run before the last row is read.
        TestSupport.idle(java.time.Duration.ofMillis(100));
        // The row's toString is the failure message, so a failed check shows which view came last.
        assertTrue(lastRow(layout).toString(), hasText(lastRow(layout), "您好，欢迎再来"));

        // a card picked from the shop's published cards
        layout.getInputLayout().getActionsLayout().getChildAt(0).performClick();
        // Child 0 of the actions layout is the card action, which starts the shop's card list for
        // picking.
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(SelectSendHuiyuankaListActivity.class.getName(), pick.getComponent().getClassName());
        SelectSendHuiyuankaListActivity picker = Robolectric.buildActivity(SelectSendHuiyuankaListActivity.class, pick)
                .setup().visible().get();
        ListView cards = picker.findViewById(R.id.listView);
        TestSupport.await("cards", () -> cards.getAdapter() != null);
        assertEquals(2, cards.getAdapter().getCount());
        // Picks the second card with a null view; the picker's result code and intent are then
        // handed to the chat with receiveResult.
        cards.performItemClick(null, 1, 1);
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestSupport.idle(java.time.Duration.ofMillis(100));
        ViewGroup card = lastRow(layout);
        // The card message shows the card's text. Tapping it starts the card page with cardId "21"
        // as a string and isChat true.
        assertEquals("每一杯都为你用心", text(card, R.id.kayuTv));
        bubble(card, R.id.kayuTv).performClick();
        Intent cardPage = shadowOf(chat).getNextStartedActivity();
        assertEquals(KaXiangqingActivity.class.getName(), cardPage.getComponent().getClassName());
        assertEquals("21", cardPage.getStringExtra("cardId"));
        assertTrue(cardPage.getBooleanExtra("isChat", false));

        // the title's icon opens the customer; an own avatar opens the customer's account at the shop
        layout.getTitleBar().getRightIcon().performClick();
        // The customer page starts after a delay, so peek waits for it before the intent is taken.
        TestSupport.await("customer", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent customer = shadowOf(chat).getNextStartedActivity();
        assertEquals(KehuXiangqingActivity.class.getName(), customer.getComponent().getClassName());
        assertEquals(101, customer.getIntExtra("user_id", 0));
        // The last child of the card row is the avatar that is tapped; it starts the account
        // screen for user 101.
        card.getChildAt(card.getChildCount() - 1).performClick();
        TestSupport.await("account", () -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent account = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShangjiaXiangqingActivity.class.getName(), account.getComponent().getClassName());
        assertEquals(101, account.getIntExtra("user_id", 0));
    }

    /**
     * Takes the last child of the message list's view as the newest message.
     */
    private static ViewGroup lastRow(ChatLayout layout) {
        ViewGroup rows = layout.getMessageLayout().getListLayout();
        return (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
    }

    /** The custom message's own view (the one the app drew into the bubble) around the given view. */
    private static View bubble(View row, int id) {
        // Climbs parents until the parent is an ICustomMessageViewGroup. The id must lie inside
        // such a group, or the climb runs past the root and fails.
        View v = row.findViewById(id);
        while (!(v.getParent() instanceof ICustomMessageViewGroup)) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first: true if any TextView in the tree shows exactly the text.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().equals(text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Overloaded with the activity version below, so rows and whole screens are read the same way.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
