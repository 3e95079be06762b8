/*
 * Drives the order-redemption flow against the test server, then renders chat rows from the
 * messages. It logs in and opens HexiaoActivity for order 501, taps the redeem button, and takes
 * the last message sent to conversation client_101. It draws that message with the redemption
 * presenter in a bare activity, checking the texts and the activity a tap starts. A copy of the
 * message with changed fees checks the discount text. A hand-built card message checks the card
 * row and the detail page it opens.
 */
package com.hyphenate.chatuidemo.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chatuidemo.widget.presenter.EaseChatHexiaoPresenter;
import com.hyphenate.chatuidemo.widget.presenter.EaseChatHuiyuankaPresenter;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivity;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Hyphenate chat rows draw a redemption's and a card's message, and a tap opens what they show. */
@RunWith(RobolectricTestRunner.class)
public class ChatRowsTest {

    @Test
    public void rowsDrawTheOrderAndTheCard() throws Exception {
        // The server must run and the login must hold a token before the activity loads the order
        // from the server.
        TestSupport.startServer();
        TestSupport.login();
        // asking to cancel order 501 sends the customer a message carrying the order
        HexiaoActivity order = Robolectric.buildActivity(HexiaoActivity.class, new Intent()
                .putExtra("orderid", 501).putExtra("fromActivity", "HexiaoMingxiListActivity")).setup().visible().get();
        // The order loads asynchronously; a non-empty field shows it has arrived.
        TestSupport.await("order", () -> !((TextView) order.findViewById(R.id.xiaofeiEt)).getText().toString().isEmpty());
        order.findViewById(R.id.hexiaoBtn).performClick();
        // The activity finishes after sending the message, so finishing shows the send is done.
        TestSupport.await("cancelling", order::isFinishing);
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("client_101").getAllMessages();

        // A plain host activity, so started intents are recorded by its shadow rather than
        // launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View row = draw(new EaseChatHexiaoPresenter(), host, sent.get(sent.size() - 1));
        assertEquals("￥60", text(row, R.id.zongeTv));
        // The total keeps the whole-number form, while the deducted amount is shown with one
        // decimal.
        assertEquals("￥60.0", text(row, R.id.hexiaoZongTv));
        assertEquals("￥0", text(row, R.id.shijiPayTv));
        assertEquals("2026-06-01 12:30:00", text(row, R.id.timeTv));
        assertEquals("李明", text(row, R.id.kehuNameTv));
        assertEquals("纸条咖啡馆", text(row, R.id.shangjiaNameTv));
        assertEquals("李明", text(row, R.id.nameTv));
        assertEquals("取消中", text(row, R.id.confirmBtn));
        row.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HexiaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(501, next.getIntExtra("orderid", 0));
        // 100 paid 80.1 in cash: 19.9 came off, with no binary-fraction digits
        EMMessage paid = EMMessage.createTxtSendMessage("[核销]", "client_101");
        // In doubles, 100 − 80.1 is 19.900000000000006; the row must show it as 19.9.
        paid.setAttribute("hexiaoJson", new JSONObject(sent.get(sent.size() - 1).getStringAttribute("hexiaoJson"))
                .put("total_fee", 100).put("pay_fee", 80.1).toString());
        assertEquals("￥19.9", text(draw(new EaseChatHexiaoPresenter(), host, paid), R.id.hexiaoZongTv));

        EMMessage card = EMMessage.createTxtSendMessage("[会员卡]", "client_101");
        card.setAttribute("huiyuankaJson", "{\"id\":21,\"name\":\"纸条咖啡馆会员卡\",\"comment\":\"每一杯都为你用心\",\"face\":\"\"}");
        row = draw(new EaseChatHuiyuankaPresenter(), host, card);
        assertEquals("每一杯都为你用心", text(row, R.id.kayuTv));
        row.performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(KaXiangqingActivity.class.getName(), next.getComponent().getClassName());
        // The numeric JSON id 21 arrives as the string extra "21".
        assertEquals("21", next.getStringExtra("cardId"));
    }

    /**
     * createChatRow inflates the row and setup binds the message. Both use position 0, with no
     * adapter.
     */
    private static View draw(EaseChatRowPresenter presenter, Activity host, EMMessage message) {
        View row = presenter.createChatRow(host, message, 0, null);
        presenter.setup(message, 0);
        return row;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
