/*
 * Exercises the shop's points-rule editor against a seeded server holding one rule, at 500 points,
 * with one coupon. The index screen lists the rules, and a tap on a row or on the add button
 * queues an intent that the editor helper builds into a live editor. A new rule is blocked until
 * points and a coupon are given. The coupon is made through the coupon-type picker and coupon
 * form, then handed back to the open editor as a new intent. Other tests change the rule, delete
 * its coupon and the rule, and check that a refused change or a delete of a rule already gone is
 * reported, with the server's data read back through Api after each step.
 */
package com.telmevia.xiaozhitiao.me.jifen;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.Api;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.fulibao.FuliquanBianjiActivity;
import com.telmevia.xiaozhitiao.fulibao.SelectQuanActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The shop's points rules: a rule made through its checks, a rule changed, a coupon and a rule deleted, and refusals told. */
@RunWith(RobolectricTestRunner.class)
public class JifenBianjiActivityTest {

    /**
     * A fresh server per test restores the single seeded rule, so each test can assume it is at
     * index 0.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
    }

    /**
     * Inflates the group row with no recycled view and reads its title text; no layout pass is
     * needed.
     */
    private static String group(ExpandableListView list, int i) {
        View v = list.getExpandableListAdapter().getGroupView(i, true, null, list);
        return ((TextView) v.findViewById(R.id.shangjiaNameTv)).getText().toString();
    }

    /**
     * The adapter is set only once the rules have loaded, so its presence is the signal that the
     * list is ready.
     */
    private static JifenIndexActivity index() {
        JifenIndexActivity index = Robolectric.buildActivity(JifenIndexActivity.class).setup().visible().get();
        ExpandableListView rules = index.findViewById(R.id.exListView);
        await("rules", () -> rules.getExpandableListAdapter() != null);
        return index;
    }

    /**
     * Takes, and so removes, the intent the index last started; every call needs a fresh tap
     * first, or it gets null.
     */
    private static ActivityController<JifenBianjiActivity> editor(JifenIndexActivity index) {
        return Robolectric.buildActivity(JifenBianjiActivity.class, shadowOf(index).getNextStartedActivity()).setup().visible();
    }

    /** Taps the first rule of the index and opens the editor it asks for. */
    private static JifenBianjiActivity firstRule(JifenIndexActivity index) {
        ExpandableListView rules = index.findViewById(R.id.exListView);
        // A group click at position 0 is what queues the editor intent for the seeded rule.
        rules.performItemClick(rules.getExpandableListAdapter().getGroupView(0, true, null, rules), 0, 0);
        return editor(index).get();
    }

    @Test
    public void makesARuleThroughItsChecks() throws Exception {
        JifenIndexActivity index = index();
        ExpandableListView rules = index.findViewById(R.id.exListView);
        // The seeded rule's title embeds its 500-point trigger, and it carries one coupon as its
        // only child.
        assertEquals("每满500积分奖励", group(rules, 0));
        assertEquals(1, rules.getExpandableListAdapter().getChildrenCount(0));

        // The add button opens the editor with no rule, so the delete button is hidden.
        index.findViewById(R.id.add).performClick();
        ActivityController<JifenBianjiActivity> editor = editor(index);
        JifenBianjiActivity page = editor.get();
        assertEquals(View.GONE, page.findViewById(R.id.delete).getVisibility());
        // Submitting an empty editor trips the points check first; with points filled, the coupon
        // check is next.
        page.findViewById(R.id.commitBtn).performClick();
        assertEquals("请输入积分", toast());
        ((EditText) page.findViewById(R.id.trigger_pointEt)).setText("300");
        page.findViewById(R.id.commitBtn).performClick();
        assertEquals("请添加福利券", toast());

        page.findViewById(R.id.addLay).performClick();
        SelectQuanActivity types = TestSupport.startNext(page, SelectQuanActivity.class);
        ListView typeList = types.findViewById(R.id.listView);
        // Choosing the first coupon type moves straight on to the coupon form.
        typeList.performItemClick(typeList.getAdapter().getView(0, null, typeList), 0, 0);
        FuliquanBianjiActivity coupon = TestSupport.startNext(types, FuliquanBianjiActivity.class);
        // Fields and values are paired by index, so both arrays must keep the same length and
        // order.
        int[] fields = {R.id.name_et, R.id.name_et2, R.id.once_price_et, R.id.once_times_tv, R.id.timeEt, R.id.menkanTv,
                R.id.eachTimesEt, R.id.eachDayEt};
        String[] values = {"价值32元招牌摩卡", "免费送", "32", "1", "30", "0", "1", "1"};
        for (int i = 0; i < fields.length; i++) ((EditText) coupon.findViewById(fields[i])).setText(values[i]);
        // The save runs asynchronously and is confirmed only by its toast.
        coupon.findViewById(R.id.saveBtn).performClick();
        await("coupon saved", () -> "保存成功".equals(toast()));
        // The intent the coupon form started is delivered to the still-open editor as a new
        // intent, which is how the coupon reaches its list.
        editor.newIntent(shadowOf(coupon).getNextStartedActivity());
        // The coupon arrived, and the list shows exactly one entry.
        assertEquals(1, ((ListView) page.findViewById(R.id.listView)).getAdapter().getCount());

        // With points and a coupon in place, the commit goes through and the editor closes.
        page.findViewById(R.id.commitBtn).performClick();
        await("rule made", () -> "添加福利点成功".equals(toast()));
        assertTrue(page.isFinishing());
        // Page 0 with a page size of 100 returns every rule in one call.
        JSONArray all = Api.get("point_rules?pagesize=100&pageno=0").getJSONArray("point_rules");
        // The seeded rule keeps index 0, so the new rule is read at index 1.
        JSONObject made = all.getJSONObject(1);
        assertEquals(300, made.getInt("trigger_point"));
        assertEquals("价值32元招牌摩卡", made.getJSONArray("coupons").getJSONObject(0).getString("name"));
    }

    /**
     * One editor session edits the seeded rule; a second, opened from a reloaded index, removes
     * its coupon and then the rule itself.
     */
    @Test
    public void changesARuleThenDeletesItsCouponAndTheRule() throws Exception {
        JifenIndexActivity index = index();
        JifenBianjiActivity page = firstRule(index);
        // An existing rule opens with delete shown, the reverse of the add case.
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete).getVisibility());
        ((EditText) page.findViewById(R.id.trigger_pointEt)).setText("600");
        page.findViewById(R.id.commitBtn).performClick();
        await("rule changed", () -> "添加福利点成功".equals(toast()));
        JSONArray all = Api.get("point_rules").getJSONArray("point_rules");
        // The change updates the rule in place: still one rule, now at 600, and still holding
        // coupon 41.
        assertEquals(1, all.length());
        assertEquals(600, all.getJSONObject(0).getInt("trigger_point"));
        assertEquals(41, all.getJSONObject(0).getJSONArray("coupons").getJSONObject(0).getInt("id"));

        // A new index is loaded so its title reflects the saved 600.
        index = index();
        assertEquals("每满600积分奖励", group(index.findViewById(R.id.exListView), 0));
        page = firstRule(index);
        ListView coupons = page.findViewById(R.id.listView);
        // The long-click listener is called directly with a null view, which opens the delete
        // confirmation for the coupon at position 0.
        coupons.getOnItemLongClickListener().onItemLongClick(coupons, null, 0, 0);
        // tips_ok is the confirm button of the dialog just shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("coupon deleted", () -> "删除成功".equals(toast()) && coupons.getAdapter().getCount() == 0);
        // The server's copy of the rule has no coupons left, matching the emptied list.
        assertEquals(0, Api.get("point_rules").getJSONArray("point_rules").getJSONObject(0).getJSONArray("coupons").length());

        // Deleting the rule also asks for confirmation; once confirmed, the editor closes and the
        // server's total falls to 0.
        page.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("rule deleted", page::isFinishing);
        assertEquals(0, Api.get("point_rules").getInt("total"));
    }

    /**
     * A trigger of 0 is submitted on the seeded rule, and the server data must stay as seeded.
     */
    @Test
    public void aRefusedChangeKeepsTheRule() throws Exception {
        JifenIndexActivity index = index();
        JifenBianjiActivity page = firstRule(index);
        ((EditText) page.findViewById(R.id.trigger_pointEt)).setText("0");
        // The page closes and shows the points prompt, while the server still holds 500 points
        // with coupon 41.
        page.findViewById(R.id.commitBtn).performClick();
        await("the change refused", page::isFinishing);
        assertEquals("请输入积分", toast());
        JSONArray all = Api.get("point_rules").getJSONArray("point_rules");
        assertEquals(1, all.length());
        assertEquals(500, all.getJSONObject(0).getInt("trigger_point"));
        assertEquals(41, all.getJSONObject(0).getJSONArray("coupons").getJSONObject(0).getInt("id"));
    }

    /**
     * Three editors for the same rule come from one index; each firstRule call taps again and so
     * takes its own fresh intent.
     */
    @Test
    public void aDeleteTheServerRefusesIsNotTakenForDone() throws Exception {
        JifenIndexActivity index = index();
        JifenBianjiActivity changed = firstRule(index);
        JifenBianjiActivity late = firstRule(index);
        JifenBianjiActivity deleted = firstRule(index);
        // the rule is deleted on one screen while two others still show it
        deleted.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("rule deleted", deleted::isFinishing);

        ((EditText) changed.findViewById(R.id.trigger_pointEt)).setText("600");
        // Committing a change to the rule already deleted elsewhere closes the editor with the
        // server's not-found message.
        changed.findViewById(R.id.commitBtn).performClick();
        await("the change answered", changed::isFinishing);
        assertEquals("福利点不存在", toast());
        // A second delete of the same rule gets the same not-found message.
        late.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("the delete answered", late::isFinishing);
        assertEquals("福利点不存在", toast());
    }
}
