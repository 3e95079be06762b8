/*
 * Publishes a moment from the compose screen and reads it back. Picker screens are not run; their
 * results are fed to the page with receiveResult: a merchant as JSON, a card chosen in the real
 * card list and confirmed in its dialog, and a picture as picker media. The post is then checked
 * through a raw authorized HTTP call and the server's tables. It is also checked through the
 * detail screen, whose picture opens the full-screen viewer. A second test shows that choosing
 * another merchant drops the card chosen for the first.
 */
package com.telmevia.xiaozhitiao.quanzi;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;
import com.telmevia.xiaozhitiao.view.PlusImageActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Publishing a moment with pictures, a partner merchant and one of its cards. */
@RunWith(RobolectricTestRunner.class)
public class QuanziFabuActivityTest {

    @Test
    public void publishesWithPicturesMerchantAndCard() throws Exception {
        // The server handle is kept so the published moment can be read back directly.
        StubServer server = TestSupport.startServer();
        TestSupport.login();
        QuanziFabuActivity page = Robolectric.buildActivity(QuanziFabuActivity.class).setup().visible().get();

        // Publishing with no picture is refused first, and a card cannot be chosen before a
        // merchant.
        page.findViewById(R.id.fabu).performClick();
        assertEquals("请至少发布一张图片", TestSupport.toast());
        page.findViewById(R.id.huiyuankaLay).performClick();
        assertEquals("请先选择合作商家", TestSupport.toast());

        // the merchant picker hands back the merchant it was given
        page.findViewById(R.id.shangjiaLay).performClick();
        // Taken off the queue so its exact intent can be answered with receiveResult.
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(ShiyongShangjiaListctivity.class.getName(), picker.getComponent().getClassName());
        // A merchant shaped like the picker's result, passed back as a JSON string under the
        // merchant extra.
        JSONObject merchant = new JSONObject().put("id", 2).put("name", "花间甜品").put("region", "广东省 广州市 越秀区")
                .put("detail_address", "北京路 58 号").put("logo", "");
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("merchant", merchant.toString()));
        assertEquals("花间甜品", ((TextView) page.findViewById(R.id.shangjia_name_et)).getText().toString());

        // the card picker lists the merchant's published cards; a row is confirmed in a dialog
        page.findViewById(R.id.huiyuankaLay).performClick();
        Intent cardsIntent = shadowOf(page).peekNextStartedActivity();
        // The card screen receives the merchant id as a string, "2", though the merchant JSON
        // holds the number 2.
        assertEquals("2", cardsIntent.getStringExtra("merchant_id"));
        // The intent was only peeked at above, so startNext can still build the card screen from
        // it.
        QuanziHuiyuankaActivity cards = TestSupport.startNext(page, QuanziHuiyuankaActivity.class);
        ListView list = cards.findViewById(R.id.listView);
        // The card list fills asynchronously; it must have at least one row before row 0 is used.
        await("cards", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Adapter items are JSON objects, kept here to compare the page's card text with what was
        // chosen.
        JSONObject card = (JSONObject) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Confirming in the dialog sets the result and finishes the card screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        assertTrue(cards.isFinishing());
        // The card screen's own result code and intent are relayed to the page, as the system
        // would on return.
        shadowOf(page).receiveResult(cardsIntent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        // The page shows the card's comment field as its card text.
        assertEquals(card.getString("comment"), ((TextView) page.findViewById(R.id.kayuTv)).getText().toString());

        addPicture(page);
        // One picture plus the trailing add tile gives 2.
        assertEquals(2, ((GridView) page.findViewById(R.id.gridView)).getAdapter().getCount());

        ((EditText) page.findViewById(R.id.content)).setText("新品试吃会");
        // Content, merchant, card and picture are all present, so publishing goes through and
        // closes the page.
        page.findViewById(R.id.fabu).performClick();
        await("published", page::isFinishing);
        assertEquals("发布成功", TestSupport.toast());

        // Page 1 with a page size of 1 of the shop's own moments returns the one just published.
        JSONObject mine = new JSONObject(get(server, "moments?condition=myself_merchant&user_type=merchant&pageno=1&pagesize=1"))
                .getJSONArray("moments").getJSONObject(0);
        assertEquals("新品试吃会", mine.getString("content"));
        String url = mine.getJSONArray("pictures").getJSONObject(0).getString("url");
        // The stored picture's URL serves the 4 bytes written into the cached photo by addPicture.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(4, in.readAllBytes().length);
        }

        // its detail shows the merchant, the card and the picture, which opens full screen
        QuanziXiangqingActivity detail = Robolectric.buildActivity(QuanziXiangqingActivity.class,
                new Intent().putExtra("momentId", mine.getInt("id"))).setup().visible().get();
        // The detail loads asynchronously; a non-empty merchant name means it has arrived.
        TextView merchantName = detail.findViewById(R.id.merchantName);
        await("detail", () -> merchantName.getText().length() > 0);
        assertEquals("花间甜品", merchantName.getText().toString());
        assertEquals(card.getString("name"), ((TextView) detail.findViewById(R.id.kaNameTv)).getText().toString());
        // The banner's first child is its pager, given an exact 1080 by 600 size before its first
        // page is clicked.
        ViewGroup pager = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.fragment_main_home_banner)).getChildAt(0);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.getChildAt(0).performClick();
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlusImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a list that holds just the one picture URL.
        assertEquals(List.of(url), viewer.getStringArrayListExtra("img_list"));
    }

    @Test
    public void anotherMerchantDropsTheCardOfTheFirst() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.login();
        QuanziFabuActivity page = Robolectric.buildActivity(QuanziFabuActivity.class).setup().visible().get();

        // 纸条咖啡馆 and its own card 年度金卡, then 花间甜品 instead
        pickMerchant(page, new JSONObject().put("id", 1).put("name", "纸条咖啡馆").put("region", "广东省 广州市 天河区")
                .put("detail_address", "体育西路 1 号").put("logo", ""));
        // The card picker's result is faked as well: card 7 of the first merchant, as a JSON
        // string under the card extra.
        page.findViewById(R.id.huiyuankaLay).performClick();
        Intent cards = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(cards, Activity.RESULT_OK, new Intent().putExtra("card",
                new JSONObject().put("id", 7).put("name", "年度金卡").put("comment", "一年好咖啡").put("face", "").toString()));
        // A chosen card shows its description block; choosing another merchant hides it again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.huiyuankaDesLay).getVisibility());
        pickMerchant(page, new JSONObject().put("id", 2).put("name", "花间甜品").put("region", "广东省 广州市 越秀区")
                .put("detail_address", "北京路 58 号").put("logo", ""));
        assertEquals(View.GONE, page.findViewById(R.id.huiyuankaDesLay).getVisibility());

        addPicture(page);
        page.findViewById(R.id.fabu).performClick();
        await("published", page::isFinishing);
        assertEquals("发布成功", TestSupport.toast());
        // The last row of the server's moments table is the one just published.
        JsonObject mine = server.table("moments").get(server.table("moments").size() - 1).getAsJsonObject();
        assertEquals(2, mine.get("merchant_id").getAsInt());
        // The post names merchant 2 and has a card id of 0, so the first merchant's card was not
        // sent.
        assertEquals(0, mine.get("membership_card_id").getAsInt());
    }

    /**
     * Taps the merchant entry and answers the picker intent it queued with the given merchant as a
     * JSON string.
     */
    private static void pickMerchant(QuanziFabuActivity page, JSONObject merchant) {
        page.findViewById(R.id.shangjiaLay).performClick();
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("merchant", merchant.toString()));
    }

    /** A picture through the picture picker: the tile after the pictures adds more. */
    private static void addPicture(QuanziFabuActivity page) throws Exception {
        // the picker ignores a second open within 800 ms, as a user's double tap; another test's is none
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // The add tile is the grid's last child, so its index is childCount minus 1.
        GridView grid = page.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(grid.getChildCount() - 1), grid.getChildCount() - 1, 0);
        // The tile opens the picture picker; its intent is taken so the result can be answered.
        Intent gallery = shadowOf(page).getNextStartedActivity();
        // A real file in the app's cache dir, 4 bytes long, so the upload has content whose size
        // can be checked afterwards.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cake.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        // Both the path and the compressed path point at the same file.
        media.setCompressed(true);
        media.setCompressPath(photo.getPath());
        // PictureSelector.putIntentResult wraps the media list in the result intent the page
        // reads.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
    }

    /**
     * Reads an API path straight from the server, bypassing the app's client, and returns the body
     * as UTF-8 text.
     */
    private static String get(StubServer server, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/v1/" + path).openConnection();
        // Sends the same Constants.JWT token the app uses, so the call is made as the logged-in
        // shop.
        c.setRequestProperty("Authorization", Constants.JWT);
        // getInputStream throws on an HTTP error status, so a failed read fails the test; the
        // stream is closed either way.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
