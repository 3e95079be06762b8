/*
 * Drives the moment detail screen under Robolectric against a stub server, which setUp starts and
 * logs into before each test, and checks likes, collecting, following, opening the author,
 * comments with replies, comment likes and complaints. Each test opens the screen through open and
 * reads views through text, row, replyList, replies and reply. Changes the server keeps in one
 * step carry into screens opened later in the same test, so the order of steps inside a test
 * matters.
 */
package com.telmevia.xiaozhitiao.quanzi;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;
import com.telmevia.xiaozhitiao.kehu.KehuXiangqingActivity;
import com.telmevia.xiaozhitiao.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A moment's detail: likes, collect, follow, the author row, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class QuanziXiangqingActivityTest {

    /**
     * Set by setUp before each test; the complaint test reads what the server stored through it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before logging in. The default login's shop is 纸条咖啡馆, as the
        // comment rows and moment 1 show.
        server = TestSupport.startServer();
        TestSupport.login();
    }

    @Test
    public void likeCollectFollowAndTheAuthorRow() {
        // Moment 4 starts with 2 likes, no collection and its author already followed. Every later
        // open of moment 4 in this test sees what the earlier steps changed.
        QuanziXiangqingActivity page = open(4);
        assertEquals("花间甜品", text(page, R.id.merchantName));
        assertEquals("城市联合卡", text(page, R.id.kaNameTv));
        assertEquals("2", text(page, R.id.dianzanCountTv));
        // A collection count of zero hides the count view instead of showing 0; the third open
        // below finds it hidden again once the collection is taken back.
        assertEquals(View.GONE, page.findViewById(R.id.soucangCountTv).getVisibility());
        assertEquals("已关注", text(page, R.id.guanzhuBtn));

        page.findViewById(R.id.dianzan).performClick();
        // Counts and toasts change only after the click's work completes, so each click is
        // followed by await rather than a direct assertion.
        await("liked", () -> text(page, R.id.dianzanCountTv).equals("3"));
        page.findViewById(R.id.soucang).performClick();
        await("collected", () -> "收藏成功".equals(toast()));
        assertEquals("1", text(page, R.id.soucangCountTv));
        page.findViewById(R.id.guanzhuBtn).performClick();
        await("unfollowed", () -> "取消关注成功".equals(toast()));
        assertEquals("+ 关注", text(page, R.id.guanzhuBtn));

        // the server kept all three; then each is taken back / made again
        QuanziXiangqingActivity again = open(4);
        // A fresh screen reads the kept state back: like count 3 with the like icon selected,
        // collection 1, and the follow button showing its unfollowed label.
        assertEquals("3", text(again, R.id.dianzanCountTv));
        assertTrue(again.findViewById(R.id.dianzan).isSelected());
        assertEquals("1", text(again, R.id.soucangCountTv));
        assertEquals("+ 关注", text(again, R.id.guanzhuBtn));
        again.findViewById(R.id.dianzan).performClick();
        // Each button toggles. Liking again takes the like back, so 3 returns to 2, and collect
        // and follow each confirm with their own toast.
        await("like taken back", () -> text(again, R.id.dianzanCountTv).equals("2"));
        again.findViewById(R.id.soucang).performClick();
        await("collection taken back", () -> "取消收藏成功".equals(toast()));
        again.findViewById(R.id.guanzhuBtn).performClick();
        await("followed", () -> "关注成功".equals(toast()));
        QuanziXiangqingActivity third = open(4);
        assertEquals("已关注", text(third, R.id.guanzhuBtn));
        // After the collection is taken back the count is 0 again, so the view is GONE.
        assertEquals(View.GONE, third.findViewById(R.id.soucangCountTv).getVisibility());

        // my own shop's moment: no following oneself
        QuanziXiangqingActivity own = open(1);
        // Moment 1 belongs to the logged-in shop. The toast is asserted without await, so it
        // appears during the click itself.
        own.findViewById(R.id.guanzhuBtn).performClick();
        assertEquals("不能关注自己", toast());

        // a moment its author deleted since the feed showed it: its detail never comes, and the follow button does nothing
        QuanziXiangqingActivity gone = Robolectric.buildActivity(QuanziXiangqingActivity.class,
                new Intent().putExtra("momentId", 99)).setup().visible().get();
        // Moment 99 is built directly rather than through open, because open waits for a time text
        // that never fills in for this moment.
        gone.findViewById(R.id.guanzhuBtn).performClick();
        // toast() gives the latest toast, so finding the own-moment message still proves the click
        // made no new toast.
        assertEquals("不能关注自己", toast()); // no new toast

        // a customer's moment: only my customers' details open
        QuanziXiangqingActivity member = open(13);
        // Moment 13's author is customer 101 of the logged-in shop. Tapping the author row starts
        // the customer detail with that user_id.
        member.findViewById(R.id.userLay).performClick();
        Intent next = shadowOf(member).getNextStartedActivity();
        assertEquals(KehuXiangqingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("user_id", 0));
        // Logging in as another account changes whose customers count, so the same author row then
        // gives a refusal toast instead of starting a screen.
        TestSupport.login("13800000002", "123456"); // 花间甜品, whose customer 李明 is not
        QuanziXiangqingActivity stranger = open(13);
        stranger.findViewById(R.id.userLay).performClick();
        assertEquals("对方还不是您的客户，您无权限查看其个人信息", toast());
    }

    @Test
    public void commentsRepliesAndLikes() {
        QuanziXiangqingActivity page = open(4);
        // The comments may arrive after open returns, so the header text "评论 2" is awaited on its
        // own.
        await("comments", () -> text(page, R.id.pinglunCounTv2).equals("评论 2"));
        assertEquals("看起来好好吃[色]", text(row(page, 0), R.id.commentContent));
        // Reads the first reply under the first comment, which shows the author's name, a colon
        // and the text.
        assertEquals("花间甜品:欢迎来店品尝", reply(page, 0, 0));

        // a comment through the emoji input
        page.findViewById(R.id.pinglunLay).performClick();
        // Tapping the comment bar shows the emoji input panel; emotion_send sends what is typed in
        // its edit box.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_emotionview_main).getVisibility());
        ((EditText) page.findViewById(R.id.emotion_edit)).setText("看着就甜");
        page.findViewById(R.id.emotion_send).performClick();
        await("comment added", () -> text(page, R.id.pinglunCounTv2).equals("评论 3"));
        // The new comment becomes the third row (position 2), under the logged-in shop's name.
        assertEquals("纸条咖啡馆", text(row(page, 2), R.id.commentName));
        assertEquals("看着就甜", text(row(page, 2), R.id.commentContent));

        // a reply to the second comment, with an emoji from the panel, reaches that comment only
        row(page, 1).findViewById(R.id.pinglunImg).performClick();
        // The reply icon on the second comment points the same emoji input at that comment.
        EditText input = page.findViewById(R.id.emotion_edit);
        input.setText("有的");
        // The cursor is placed after the two typed characters before the emoji is picked; the
        // reply then reads "有的[微笑]".
        input.setSelection(2);
        page.findViewById(R.id.emotion_button).performClick();
        GridView emotions = page.findViewById(R.id.emotion_grid);
        // The first emoji in the grid is picked with a null view and appears in the reply as its
        // bracketed text.
        emotions.performItemClick(null, 0, 0);
        page.findViewById(R.id.emotion_send).performClick();
        await("reply added", () -> replies(page, 1) == 1);
        assertEquals("纸条咖啡馆:有的[微笑]", reply(page, 1, 0));
        // Only comment 1 gains a reply: comment 0 keeps its one reply and the new comment 2 has
        // none.
        assertEquals(1, replies(page, 0));
        assertEquals(0, replies(page, 2));

        // like a comment, and take it back
        row(page, 1).findViewById(R.id.dianzanImg).performClick();
        // The liked comment's count goes from 0 to 1 and its icon is selected, while the next
        // comment's icon stays unselected. A second click brings the count back to 0.
        await("comment liked", () -> text(row(page, 1), R.id.dianzanNumTv).equals("1"));
        assertTrue(row(page, 1).findViewById(R.id.dianzanImg).isSelected());
        assertFalse(row(page, 2).findViewById(R.id.dianzanImg).isSelected());
        row(page, 1).findViewById(R.id.dianzanImg).performClick();
        await("comment like taken back", () -> text(row(page, 1), R.id.dianzanNumTv).equals("0"));
    }

    @Test
    public void aComplaintAboutACommentReachesTheServer() {
        QuanziXiangqingActivity page = open(4);
        // A complaint needs both the comment rows and the complaint types, and the two arrive
        // separately.
        await("comments", () -> text(page, R.id.pinglunCounTv2).equals("评论 2"));
        // the icon does nothing until the complaint types have come
        await("complaint types", () -> row(page, 1).findViewById(R.id.pinglunCloseImg).performClick()
                && ShadowAlertDialog.getLatestAlertDialog() != null);
        // The await condition clicks again on every poll, so the dialog shows at the first click
        // made after the types have come.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("广告骚扰", dialog.getListView().getAdapter().getItem(0)); // the types come from the server
        // clickOnItem(2) picks the third type, stored as complaint_type_id 3. The complaint names
        // the second row's comment, whose id on the server is 2.
        shadowOf(dialog).clickOnItem(2);
        await("complaint sent", () -> "您的投诉已提交".equals(toast()));
        // server.table reads what the stub server stored, so the request's fields are checked and
        // not only the toast.
        JsonArray complaints = server.table("complaints");
        assertEquals(1, complaints.size());
        JsonObject complaint = complaints.get(0).getAsJsonObject();
        assertEquals(3, complaint.get("complaint_type_id").getAsInt());
        assertEquals(2, complaint.get("commentable_id").getAsInt());
        assertEquals("comment", complaint.get("commentable_type").getAsString());
    }

    /**
     * Builds, starts and shows the screen with the id as the momentId extra. It then waits until
     * the time text is non-empty, which the tests take as the moment's detail having loaded.
     */
    private static QuanziXiangqingActivity open(int momentId) {
        QuanziXiangqingActivity page = Robolectric.buildActivity(QuanziXiangqingActivity.class,
                new Intent().putExtra("momentId", momentId)).setup().visible().get();
        await("moment " + momentId, () -> !text(page, R.id.timeTv).isEmpty());
        return page;
    }

    /**
     * Accepts a row view or the activity, so one helper reads text both inside list rows and on
     * the screen; any other object fails the cast.
     */
    private static String text(Object where, int id) {
        View v = where instanceof View ? ((View) where).findViewById(id) : ((QuanziXiangqingActivity) where).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /**
     * Measures the list 1080 pixels wide with unbounded height and lays it out at its full
     * measured height, so every row is bound and has a holder. It lays out again on each call, so
     * rows added since the last call are found too.
     */
    private static View row(QuanziXiangqingActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each comment row holds its own nested RecyclerView of replies.
     */
    private static RecyclerView replyList(QuanziXiangqingActivity page, int comment) {
        return row(page, comment).findViewById(R.id.pinglun_recycler_view);
    }

    /**
     * Counts the adapter's items rather than bound views.
     */
    private static int replies(QuanziXiangqingActivity page, int comment) {
        return replyList(page, comment).getAdapter().getItemCount();
    }

    /**
     * Reads the contentTv of the reply at that position inside the given comment's nested list.
     */
    private static String reply(QuanziXiangqingActivity page, int comment, int position) {
        return text(replyList(page, comment).findViewHolderForAdapterPosition(position).itemView, R.id.contentTv);
    }
}
