/*
 * Tests the card editor through Robolectric: the order in which it checks required fields,
 * choosing a card type from an action sheet, and the high-tier permission refusal. It also covers
 * union cards with partner merchants, dropping partners when going back to type one, and editing a
 * draft from its detail page. Pictures and partners are supplied by catching the intent each click
 * starts and handing back a made-up result. Saved cards are then checked through the list, the
 * detail screen or direct Api calls.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.idle;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Creating a card (its required fields, face, type and partner merchants) and editing a draft. */
@RunWith(RobolectricTestRunner.class)
public class HuiyuankaBianjiActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * The fromActivity extra picks the entry: HuiyuankaDan is the shop's own card, and
     * HuiyuankaDuo is the union card.
     */
    private static HuiyuankaBianjiActivity editor(String fromActivity) {
        return Robolectric.buildActivity(HuiyuankaBianjiActivity.class, new Intent().putExtra("fromActivity", fromActivity))
                .setup().visible().get();
    }

    /**
     * Sets the text directly with no key events, so any watcher sees a single change.
     */
    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** Clicks the view showing this text in the latest dialog (the card type's action sheet). */
    private static void choose(String text) {
        // The short idle lets the action sheet show before its views are searched.
        idle(Duration.ofMillis(10));
        // If no view shows the text, find returns null and the click below fails the test with a
        // NullPointerException.
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        v.performClick();
    }

    /**
     * Searches depth first in child order and returns the first TextView, or subclass such as a
     * Button, whose text matches exactly; otherwise it returns null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Picks the card face through the picture picker, as it answers. */
    private static void pickFace(HuiyuankaBianjiActivity page) throws Exception {
        page.findViewById(R.id.kamianImg).performClick();
        // getNextStartedActivity takes the picker intent off the queue, so the next started
        // activity the test looks at is a later one.
        Intent picker = shadowOf(page).getNextStartedActivity();
        File face = new File(page.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(face)) {
            // Writes a small 8 by 5 PNG into the cache folder so the editor has a real file to
            // load.
            Bitmap.createBitmap(8, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers RESULT_OK with the file path in the image_Path extra, as if the picker had
        // answered.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("image_Path", face.getPath()));
    }

    /** Picks 纸条咖啡馆 and 花间甜品 as partners, 花间甜品 taking the consumer money, through the partner screen. */
    private static void pickPartners(HuiyuankaBianjiActivity page) {
        page.findViewById(R.id.hezuoTv).performClick();
        // Peek leaves the intent queued so startNext can still launch the partner screen, and the
        // intent is kept so the partner result can be matched to it at the end.
        Intent partnersIntent = shadowOf(page).peekNextStartedActivity();
        HezuoShnagjiaActivity partners = startNext(page, HezuoShnagjiaActivity.class);
        // Each merchant is handed back to the partner screen as the JSON string the merchant
        // picker would return.
        for (String merchant : new String[]{"{\"id\":1,\"name\":\"纸条咖啡馆\"}", "{\"id\":2,\"name\":\"花间甜品\"}"}) {
            partners.findViewById(R.id.addLay).performClick();
            Intent picker = shadowOf(partners).getNextStartedActivity();
            shadowOf(partners).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("merchant", merchant));
        }
        // The idle lets the list lay out its rows, because getChildCount counts drawn rows only.
        idle(Duration.ofMillis(50));
        ListView rows = partners.findViewById(R.id.listView);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).findViewById(R.id.canyuImg).performClick(); // 花间甜品 takes the consumer money
        partners.findViewById(R.id.saveBtn).performClick();
        // Saving the partners must finish the screen; otherwise it has no result to hand back.
        assertTrue(partners.isFinishing());
        // Hands the partner screen's result code and intent back to the editor by hand, matched to
        // the intent that started that screen.
        shadowOf(page).receiveResult(partnersIntent, shadowOf(partners).getResultCode(), shadowOf(partners).getResultIntent());
    }

    /**
     * Use this only for saves that are refused at once, since the toast is read right after the
     * click.
     */
    private static void save(HuiyuankaBianjiActivity page, String toast) {
        page.findViewById(R.id.saveBtn).performClick();
        assertEquals(toast, toast());
    }

    @Test
    public void requiredFieldsThenAShopCardIsSavedAsADraft() throws Exception {
        HuiyuankaBianjiActivity page = editor("HuiyuankaDan");
        // The shop's own card starts with the shop itself as its partner.
        assertEquals("纸条咖啡馆", ((TextView) page.findViewById(R.id.hezuoTv)).getText().toString());
        // Each save names the first empty field in a fixed order: name, price, card words, coupon
        // validity, activation limit, then the face.
        save(page, "请输入会员卡名称");
        type(page, R.id.name_et, "咖啡季卡");
        save(page, "请输入会员卡");
        type(page, R.id.price_et, "128");
        save(page, "请输入卡语");
        type(page, R.id.kayuEt, "一季好咖啡");
        save(page, "请输入福利券有效期");
        type(page, R.id.coupon_max_timeEt, "90");
        save(page, "请输入周期内限制充会员次数");
        type(page, R.id.max_active_timesEt, "2");
        save(page, "请上传会员卡卡面");
        pickFace(page);
        // With every field filled, the save goes to the server, so the test waits for the editor
        // to finish.
        page.findViewById(R.id.saveBtn).performClick();
        await("saved", page::isFinishing);
        assertEquals("保存成功", toast());

        ActivityController<HuiyuankaYunyinActivity> lister = Robolectric.buildActivity(HuiyuankaYunyinActivity.class,
                new Intent().putExtra("fromActivity", "HuiyuankaDan")).setup().visible();
        HuiyuankaYunyinActivity list = lister.get();
        // The idle lets the pager create its fragments before the tab 0 list is looked up.
        idle(Duration.ofMillis(300));
        // The new draft is expected last in the shop's list.
        await("the new card", () -> HuiyuankaYunyinActivityTest.names(HuiyuankaYunyinActivityTest.list(list, 0)).endsWith("咖啡季卡:草稿"));
        lister.pause().stop().destroy(); // page 0 is asked for twice at start: a late answer finds the list closed
    }

    @Test
    public void aFourthTypeCardAsksForTheHighTierPermission() throws Exception {
        HuiyuankaBianjiActivity page = editor("HuiyuankaDan");
        page.findViewById(R.id.leixingTv).performClick();
        // The sheet entry carries the high-tier label, but the field shows only the type name.
        choose("单商家四型卡(高阶商家)");
        assertEquals("单商家四型卡", ((TextView) page.findViewById(R.id.leixingTv)).getText().toString());
        // The fourth type shows the consumer money field, which the shop card from the first test
        // never fills.
        assertEquals(View.VISIBLE, page.findViewById(R.id.xiaofeijinLay).getVisibility());
        type(page, R.id.name_et, "联名四型卡");
        type(page, R.id.price_et, "399");
        type(page, R.id.xiaofeijinEt, "100");
        type(page, R.id.kayuEt, "多店通用");
        type(page, R.id.coupon_max_timeEt, "30");
        type(page, R.id.max_active_timesEt, "0");
        pickFace(page);
        page.findViewById(R.id.saveBtn).performClick();
        // The test waits for a showing dialog that has an OK button, because the type sheet is the
        // latest dialog until the refusal appears.
        await("refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("暂无权限", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // Confirming the refusal sends a permission application and closes the editor.
        await("applied", page::isFinishing);
        assertEquals("申请成功，请耐心等待审核", toast());
    }

    @Test
    public void aUnionCardTakesItsPartnerMerchants() throws Exception {
        HuiyuankaBianjiActivity page = editor("HuiyuankaDuo");
        page.findViewById(R.id.leixingTv).performClick();
        choose("联合会员二型卡");
        pickPartners(page);
        // The partner names are joined with 、 in the order they were picked.
        assertEquals("纸条咖啡馆、花间甜品", ((TextView) page.findViewById(R.id.hezuoTv)).getText().toString());

        type(page, R.id.name_et, "城南联合卡");
        type(page, R.id.price_et, "299");
        type(page, R.id.xiaofeijinEt, "50");
        type(page, R.id.kayuEt, "城南好店");
        type(page, R.id.coupon_max_timeEt, "60");
        type(page, R.id.max_active_timesEt, "1");
        pickFace(page);
        page.findViewById(R.id.saveBtn).performClick();
        await("saved", page::isFinishing);

        ActivityController<HuiyuankaYunyinActivity> lister = Robolectric.buildActivity(HuiyuankaYunyinActivity.class,
                new Intent().putExtra("fromActivity", "HuiyuankaDuo")).setup().visible();
        HuiyuankaYunyinActivity list = lister.get();
        idle(Duration.ofMillis(300));
        // Tab 0 of the union list holds two cards once the new draft is in, and the new one comes
        // last.
        await("the union card", () -> HuiyuankaYunyinActivityTest.list(list, 0).getAdapter().getCount() == 2);
        assertTrue(HuiyuankaYunyinActivityTest.names(HuiyuankaYunyinActivityTest.list(list, 0)).endsWith("城南联合卡:草稿"));
        // Position 1 opens the new draft.
        HuiyuankaYunyinActivityTest.list(list, 0).performItemClick(null, 1, 1);
        KaXiangqingActivity card = startNext(list, KaXiangqingActivity.class);
        await("its detail", () -> KaXiangqingActivityTest.text(card, R.id.statusTv).equals("草稿"));
        assertEquals("2商家联合发行", KaXiangqingActivityTest.text(card, R.id.shiyongShangjiaTv));
        // Only 花间甜品 was marked as taking the consumer money, so one merchant is shown as using the
        // card.
        assertEquals("1商家使用", KaXiangqingActivityTest.text(card, R.id.consumer_merchantsTv));
        assertEquals("消费金50元", KaXiangqingActivityTest.text(card, R.id.xiaofeijinTv));
        lister.pause().stop().destroy(); // page 0 is asked for twice at start: a late answer finds the list closed
    }

    @Test
    public void backToTheFirstTypeTheCardHasTheShopAlone() throws Exception {
        HuiyuankaBianjiActivity page = editor("HuiyuankaDuo");
        page.findViewById(R.id.leixingTv).performClick();
        choose("联合会员二型卡");
        pickPartners(page);
        page.findViewById(R.id.leixingTv).performClick();
        // Going back to type one drops the partners, so the partner field shows the shop alone
        // again.
        choose("联合会员一型卡");
        assertEquals("纸条咖啡馆", ((TextView) page.findViewById(R.id.hezuoTv)).getText().toString());
        type(page, R.id.name_et, "本店联合卡");
        type(page, R.id.price_et, "99");
        type(page, R.id.kayuEt, "本店好物");
        type(page, R.id.coupon_max_timeEt, "30");
        type(page, R.id.max_active_timesEt, "1");
        pickFace(page);
        page.findViewById(R.id.saveBtn).performClick();
        await("saved", page::isFinishing);

        // The last draft in the official operator list is taken to be the one just saved.
        JSONArray cards = Api.get("membership_cards?publisher_type=official&involve_type=operator&query_status=draft&pageno=0&pagesize=50")
                .getJSONArray("cards");
        JSONObject card = Api.get("membership_cards/" + cards.getJSONObject(cards.length() - 1).getInt("id"));
        assertEquals("本店联合卡", card.getString("name"));
        JSONArray merchants = card.getJSONArray("merchants");
        assertEquals(1, merchants.length());
        assertEquals("纸条咖啡馆", merchants.getJSONObject(0).getString("name"));
        // The shop left alone is not a consumer merchant, even though a partner was marked as one
        // before the type changed.
        assertFalse(merchants.getJSONObject(0).getBoolean("is_consumer"));
    }

    @Test
    public void aDraftIsEditedFromItsDetail() throws Exception {
        // Card 1 is the seeded draft, whose detail page offers the edit button.
        KaXiangqingActivity card = KaXiangqingActivityTest.open("1", "草稿");
        card.findViewById(R.id.bianji).performClick();
        HuiyuankaBianjiActivity page = startNext(card, HuiyuankaBianjiActivity.class);
        // The editor opens filled from the draft.
        assertEquals("咖啡畅饮卡", ((EditText) page.findViewById(R.id.name_et)).getText().toString());
        assertEquals("30", ((EditText) page.findViewById(R.id.coupon_max_timeEt)).getText().toString());
        // The description is never changed here, so the save must keep it.
        assertEquals("每天一杯美式，限本店使用。", ((EditText) page.findViewById(R.id.desEt)).getText().toString());
        type(page, R.id.name_et, "咖啡畅饮卡 Plus");
        type(page, R.id.price_et, "219");
        page.findViewById(R.id.saveBtn).performClick();
        await("saved", page::isFinishing);
        assertEquals("保存成功", toast());
        KaXiangqingActivity again = KaXiangqingActivityTest.open("1", "草稿");
        await("the new name", () -> KaXiangqingActivityTest.text(again, R.id.kaNameTv).equals("咖啡畅饮卡 Plus"));
        assertEquals("￥219", KaXiangqingActivityTest.text(again, R.id.priceTv));
        // The description is read from the server because the detail screen is only checked for
        // name and price.
        assertEquals("每天一杯美式，限本店使用。", Api.get("membership_cards/1").getString("description"));
    }
}
