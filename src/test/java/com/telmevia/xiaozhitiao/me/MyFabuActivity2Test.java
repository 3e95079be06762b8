/*
 * Checks the list of the logged-in user's posts. It loads three. Two deletions confirmed back to
 * back leave one, both on screen and after a reload. A recreated screen still has a single child
 * in its container and lists the same three posts.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My posts, long-press delete. */
@RunWith(RobolectricTestRunner.class)
public class MyFabuActivity2Test {

    @Test
    public void listsOnlyMyPostsAndDeletesTwoInARow() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
        MyFabuActivity2 page = Robolectric.buildActivity(MyFabuActivity2.class).setup().visible().get();
        RecyclerView list = page.findViewById(R.id.recycler);
        await("my posts", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("新品上市：桂花拿铁，欢迎品尝", content(list, 0));

        // the second delete is asked for before the first one's answer has changed the list
        row(list, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        // Row 1 is still the second post here, because the first delete's answer has not yet
        // removed row 0; three posts minus two leaves one.
        row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
        await("deleted", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("周末手冲咖啡课堂报名中", content(list, 0));

        // A new screen loads from the server, so a count of 1 shows that both deletions reached
        // it.
        MyFabuActivity2 again = Robolectric.buildActivity(MyFabuActivity2.class).setup().visible().get();
        RecyclerView list2 = again.findViewById(R.id.recycler);
        await("posts reloaded", () -> list2.getAdapter().getItemCount() == 1);
    }

    @Test
    public void turnedItStillListsOnlyMyPosts() throws Exception {
        TestSupport.startServer();
        TestSupport.login();
        ActivityController<MyFabuActivity2> controller = Robolectric.buildActivity(MyFabuActivity2.class).setup().visible();
        controller.recreate();
        MyFabuActivity2 page = controller.get();
        // One child after recreation means the recreated screen did not add a second copy into the
        // container.
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.container)).getChildCount());
        RecyclerView list = page.findViewById(R.id.recycler);
        await("my posts", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("新品上市：桂花拿铁，欢迎品尝", content(list, 0));
    }

    /**
     * Measures and lays out the list at 1080 by 1920 so that RecyclerView binds its view holders;
     * without a layout, findViewHolderForAdapterPosition returns null. It runs on every call so
     * that rows follow adapter changes.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String content(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.name_item)).getText().toString();
    }
}
