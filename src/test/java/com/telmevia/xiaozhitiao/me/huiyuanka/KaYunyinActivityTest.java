/*
 * Drives a card's operation page under Robolectric against the server started in setUp. The card
 * detail opens the page, and the page shows its figures. The redeem-code form and the
 * physical-card form are then checked one missing field at a time and submitted. The intent that
 * first opened the page is kept and replayed to build a fresh instance, whose figures must count
 * the two applications. A second test points the client at a port that does not answer and checks
 * that neither application entry starts anything.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A card's operation figures and the applications for redeem codes and physical cards. */
@RunWith(RobolectricTestRunner.class)
public class KaYunyinActivityTest {

    /**
     * Each test starts a fresh server and logs in before any screen is built, so every page loads
     * from the same seeded data.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Fills a form field by id; the field must be an EditText or the cast throws.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void figuresAndApplicationsForCodesAndCards() {
        // Opens card 7 in its published state through the detail test's helper; btn2 is the
        // detail's way into the operation page.
        KaXiangqingActivity card = KaXiangqingActivityTest.open("7", "已发布");
        card.findViewById(R.id.btn2).performClick();
        // Peeked rather than taken, so startNext below can still consume the same intent; the copy
        // kept here is replayed at the end to reopen the page.
        Intent operation = shadowOf(card).peekNextStartedActivity();
        KaYunyinActivity page = startNext(card, KaYunyinActivity.class);
        // The figures arrive asynchronously, so the name is awaited before any other field is
        // read.
        await("figures", () -> text(page, R.id.nameTv).equals("年度金卡"));
        assertEquals("已发布", text(page, R.id.statusTv));
        assertEquals("¥999", text(page, R.id.priceTv));
        assertEquals("1", text(page, R.id.zongliangTv));
        assertEquals("999", text(page, R.id.zongeTv));
        // The seeded card starts with 3 redeem codes and 1 physical card; the last step checks
        // these grow by the amounts applied for.
        assertEquals("3", text(page, R.id.duihuanmaTv));
        assertEquals("1", text(page, R.id.shitikaTv));
        assertEquals("3次", text(page, R.id.countTv));

        page.findViewById(R.id.buyDuihuanmaLay).performClick();
        BuyDuihuanmaActivity codes = startNext(page, BuyDuihuanmaActivity.class);
        assertEquals("年度金卡", text(codes, R.id.nameTv));
        // Each tap with one more field filled gets the next prompt, which pins the order of the
        // form's checks: count, then contact, then phone.
        codes.findViewById(R.id.zhifuBtn).performClick();
        assertEquals("请输入购买数量", toast());
        type(codes, R.id.countEt, "5");
        codes.findViewById(R.id.zhifuBtn).performClick();
        assertEquals("请输入联系人", toast());
        type(codes, R.id.contractEt, "王掌柜");
        codes.findViewById(R.id.zhifuBtn).performClick();
        assertEquals("请输入电话号码", toast());
        type(codes, R.id.phoneEt, "13800000001");
        codes.findViewById(R.id.zhifuBtn).performClick();
        // A complete form submits, and the page closes itself once the server accepts it.
        await("codes applied for", codes::isFinishing);
        assertEquals("申请成功", toast());

        page.findViewById(R.id.buyShitikaLay).performClick();
        BuyShitikaActivity cards = startNext(page, BuyShitikaActivity.class);
        type(cards, R.id.countEt, "2");
        type(cards, R.id.contractEt, "王掌柜");
        type(cards, R.id.phoneEt, "13800000001");
        cards.findViewById(R.id.zhifuBtn).performClick();
        // The physical-card form has everything but the mailing address, so the address is the
        // only check left to trip.
        assertEquals("请输入邮寄地址", toast());
        type(cards, R.id.addressTv, "天河路 100 号 1 楼");
        cards.findViewById(R.id.zhifuBtn).performClick();
        await("cards applied for", cards::isFinishing);

        // A new instance built from the original intent loads the figures again from the server.
        KaYunyinActivity again = Robolectric.buildActivity(KaYunyinActivity.class, operation).setup().visible().get();
        // 3 codes plus the 5 applied for gives 8, and 1 card plus the 2 applied for gives 3.
        await("new figures", () -> text(again, R.id.duihuanmaTv).equals("8"));
        assertEquals("3", text(again, R.id.shitikaTv));
    }

    @Test
    public void withoutTheFiguresTheApplicationsWait() {
        // Port 1 on the loopback address has no listener, so the figures request fails and the
        // page never gets data.
        System.setProperty("xiaozhitiao.server", "http://127.0.0.1:1"); // no server answers
        // Built directly with only the card id extra, without going through the card detail.
        KaYunyinActivity page = Robolectric.buildActivity(KaYunyinActivity.class, new Intent().putExtra("cardId", "7"))
                .setup().visible().get();
        page.findViewById(R.id.buyDuihuanmaLay).performClick();
        page.findViewById(R.id.buyShitikaLay).performClick();
        // Neither tap starts a screen while the figures are missing, since nothing is queued to be
        // started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
