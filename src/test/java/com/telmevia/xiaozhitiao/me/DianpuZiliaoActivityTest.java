/*
 * Drives the shop profile page opened from the main screen's "me" tab. One test edits every field
 * and picks pictures, one of them across a screen rotation. It then saves to the stub server and
 * reopens the page to delete a photo. The other test checks that the agreement box and the shop
 * name block the save. A save is observed through Constants.DIANPU_JSON: the test clears it to
 * null before each commit, waits for it to be set again, and checks the saved values in that JSON.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static com.telmevia.xiaozhitiao.me.ShopScreens.lastStarted;
import static com.telmevia.xiaozhitiao.me.ShopScreens.openFromMe;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pick;
import static com.telmevia.xiaozhitiao.me.ShopScreens.pickAcrossATurn;
import static com.telmevia.xiaozhitiao.me.ShopScreens.picture;
import static com.telmevia.xiaozhitiao.me.ShopScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.baidumap.BaiduMapSelectActivity;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.telmevia.xiaozhitiao.main.WebViewActivity;
import com.telmevia.xiaozhitiao.okhttp.UrlConstant;
import com.telmevia.xiaozhitiao.stubserver.StubServer;
import com.telmevia.xiaozhitiao.view.PlusImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The shop's profile, from the "me" tab through its pickers to merchants/update. */
@RunWith(RobolectricTestRunner.class)
public class DianpuZiliaoActivityTest {
    /**
     * Started fresh before each test; its url() is the prefix that each uploaded picture URL is
     * checked against.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    /**
     * Waits until the name field is non-empty, which is the sign that the shop has loaded;
     * asserting before that would read blank fields.
     */
    private static DianpuZiliaoActivity open(MainActivity main) {
        openFromMe(main, R.id.ziliao_lay);
        DianpuZiliaoActivity page = startNext(main, DianpuZiliaoActivity.class);
        await("the shop", () -> ((EditText) page.findViewById(R.id.name_et)).length() > 0);
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void savesTheProfileWithTheAreaHoursPhotosAndPlacePickedAndRemovesAPhoto() throws Exception {
        MainActivity main = login();
        // turned while the picker is open: the logo picked before stays
        openFromMe(main, R.id.ziliao_lay);
        // Built through a controller rather than startNext, so that this same screen can be
        // recreated in the middle of a pick.
        ActivityController<DianpuZiliaoActivity> controller = Robolectric.buildActivity(DianpuZiliaoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        // The logo is picked on the first instance, before the rotation, so the save can show that
        // it was not lost.
        controller.get().findViewById(R.id.logo_img).performClick();
        pick(controller.get(), "logo");
        // Taps the door picture, recreates the screen while that picker is open, and answers the
        // new instance; page is that new instance.
        DianpuZiliaoActivity page = pickAcrossATurn(controller, R.id.mentou_img, "door");
        // The recreated screen loads the shop again, so this waits for its region text instead of
        // asserting at once.
        await("the shop", () -> "广东省 广州市 天河区".equals(text(controller.get(), R.id.diquTv)));
        assertEquals("纸条咖啡馆", text(page, R.id.name_et));
        assertEquals("09:00-22:00", text(page, R.id.time_tv));
        assertEquals("经度：113.3245 纬度：23.1372", text(page, R.id.jingweidu_tv));

        ((EditText) page.findViewById(R.id.name_et)).setText("纸条咖啡馆二店");
        page.findViewById(R.id.diquTv).performClick();
        // The confirm button is found by its label. Confirming without turning the wheels takes
        // the first entry at each level, and the page shows them with two spaces between the
        // parts.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("北京市  北京市  东城区", text(page, R.id.diquTv));

        page.findViewById(R.id.time_tv).performClick();
        // Only the start hour and the end minute change. The start minute and end hour keep the
        // loaded 09:00-22:00, so 8 and 30 give 08:00-22:30.
        Dialog hours = ShadowDialog.getLatestDialog();
        ((NumberPicker) hours.findViewById(R.id.start_hour)).setValue(8);
        ((NumberPicker) hours.findViewById(R.id.end_minute)).setValue(30);
        hours.findViewById(R.id.time_ok).performClick();
        assertEquals("08:00-22:30", text(page, R.id.time_tv));


        GridView grid = page.findViewById(R.id.gridView);
        // With no photos, cell 0 is the extra cell that opens the gallery. The count is the photos
        // plus that cell, so one added photo gives 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult gallery = lastStarted(page);
        // The result is a single LocalMedia marked as compressed, so its compress path, which is
        // the picture file, is what the page reads.
        LocalMedia media = new LocalMedia();
        media.setCompressed(true);
        media.setCompressPath(picture("inside").getPath());
        shadowOf(page).callOnActivityResult(gallery.requestCode, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        assertEquals(2, grid.getAdapter().getCount());

        page.findViewById(R.id.mapPicImg).performClick();
        ShadowActivity.IntentForResult mapRequest = lastStarted(page);
        // The map screen is built from the page's request. Its longitude field starts at 113.3245,
        // so the page hands over its current coordinates.
        BaiduMapSelectActivity map = Robolectric.buildActivity(BaiduMapSelectActivity.class, mapRequest.intent).setup().get();
        assertEquals("113.3245", text(map, R.id.longitude_et));
        ((EditText) map.findViewById(R.id.longitude_et)).setText("116.397");
        ((EditText) map.findViewById(R.id.latitude_et)).setText("39.909");
        map.findViewById(R.id.confirm).performClick();
        shadowOf(page).callOnActivityResult(mapRequest.requestCode, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("经度：116.397 纬度：39.909", text(page, R.id.jingweidu_tv));

        // Cleared so the await below can tell the reload after this save apart from the value
        // already held.
        Constants.DIANPU_JSON = null;
        page.findViewById(R.id.commit_btn).performClick();
        await("the shop saved and reloaded", () -> Constants.DIANPU_JSON != null);
        assertEquals("保存成功", toast());
        assertTrue(page.isFinishing());
        JSONObject shop = Constants.DIANPU_JSON;
        assertEquals("纸条咖啡馆二店", shop.getString("name"));
        // The page showed two spaces between the parts; the saved region has one.
        assertEquals("北京市 北京市 东城区", shop.getString("region"));
        assertEquals("08:00", shop.getString("start_time"));
        assertEquals("22:30", shop.getString("end_time"));
        assertEquals("116.397", shop.getString("longitude"));
        assertEquals("39.909", shop.getString("latitude"));
        for (String picture : new String[]{"logo", "door_design", "map_pic_url"}) {
            assertTrue(picture, shop.getString(picture).startsWith(server.url() + "/uploads/"));
        }
        assertNotEquals(server.url() + "/uploads/shop_1.png", shop.getString("logo")); // the logo picked before the turn
        assertEquals(1, shop.getJSONArray("enviorment_pics").length());

        // The saved photo comes back from the server; removed in the viewer, it is deleted on save.
        page = open(main);
        // One saved photo plus the extra cell makes 2. Cell 0 is now that photo, so clicking it
        // opens the viewer instead of the gallery.
        grid = page.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult viewRequest = lastStarted(page);
        PlusImageActivity viewer = Robolectric.buildActivity(PlusImageActivity.class, viewRequest.intent).setup().get();
        // Delete asks for confirmation, which tips_ok gives; the viewer's result then carries the
        // removal back to the page.
        viewer.findViewById(R.id.delete_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        shadowOf(page).callOnActivityResult(viewRequest.requestCode, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        Constants.DIANPU_JSON = null;
        page.findViewById(R.id.commit_btn).performClick();
        await("the shop saved and reloaded", () -> Constants.DIANPU_JSON != null);
        // The server now holds no environment pictures, so the removal was saved and not only
        // dropped from the grid.
        assertEquals(0, Constants.DIANPU_JSON.getJSONArray("enviorment_pics").length());
    }

    @Test
    public void theAgreementAndTheRequiredFieldsGateTheSave() {
        DianpuZiliaoActivity page = open(login());
        page.findViewById(R.id.ruzhuTv).performClick();
        assertEquals(UrlConstant.merchant, startNext(page, WebViewActivity.class).getIntent().getStringExtra("url"));

        // The box starts ticked, so one click unticks it and the save is refused with the
        // agreement message.
        page.findViewById(R.id.read).performClick();
        page.findViewById(R.id.commit_btn).performClick();
        assertEquals("请先勾选确认同意商家《入驻协议》", toast());

        // Ticked again but with an empty name, the save is refused with the name message and the
        // page stays open.
        page.findViewById(R.id.read).performClick();
        ((EditText) page.findViewById(R.id.name_et)).setText("");
        page.findViewById(R.id.commit_btn).performClick();
        assertEquals("请先设置店铺名称", toast());
        assertTrue(!page.isFinishing());
    }
}
