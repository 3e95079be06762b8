/*
 * Drives the redeem-code screens through Robolectric: the merchant's card list, one card's code
 * list and one code's detail. Each test first starts the server and logs in through TestSupport.
 * The code list is read through the rows helper, which turns it into one string, so each wait
 * compares the whole list after voiding a single code, after a refused void and after voiding all.
 * The last step opens the redeemed code and checks its detail fields.
 */
package com.telmevia.xiaozhitiao.me.duihuanma;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The cards with redeem codes, a card's codes (void one, void all) and a code's detail. */
@RunWith(RobolectricTestRunner.class)
public class DuihuanmaListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts the server and then logs in.
        TestSupport.startServer();
        TestSupport.login();
    }

    /** Each row as "code:void button shown". */
    private static String rows(ListView list) {
        // Gives one entry per adapter item, for example "ZT2026110001:true,ZT2026110003:false",
        // where the boolean says whether that code still shows its void button.
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row, so the text comes from the
            // adapter's current data and not from a reused view.
            View row = list.getAdapter().getView(i, null, list);
            // The comma goes only before rows after the first, and any visibility other than
            // VISIBLE (INVISIBLE or GONE) reads as false.
            b.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.number)).getText())
                    .append(':').append(row.findViewById(R.id.zuofei).getVisibility() == View.VISIBLE);
        }
        return b.toString();
    }

    /**
     * Call this only right after a click that opens a confirmation dialog, because it clicks OK on
     * whichever dialog was shown last.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_ok).performClick();
    }

    @Test
    public void codesAreListedVoidedAndShown() {
        // The publisher_type extra opens the list as a merchant.
        DuihuanmaListActivity cards = Robolectric.buildActivity(DuihuanmaListActivity.class,
                new Intent().putExtra("publisher_type", "merchant")).setup().visible().get();
        ListView cardList = cards.findViewById(R.id.listView);
        // The adapter can still be null before the first answer arrives, so the null check comes
        // before the count.
        await("cards with codes", () -> cardList.getAdapter() != null && cardList.getAdapter().getCount() == 1);
        cardList.getAdapter().getView(0, null, cardList).findViewById(R.id.duihuanmaBtn).performClick();
        // startNext takes the launching activity and returns the code list that the click started.
        DuihuanmaList2Activity codes = startNext(cards, DuihuanmaList2Activity.class);
        ListView list = codes.findViewById(R.id.listView);
        await("codes", () -> list.getAdapter() != null);
        // The third code has no void button from the start, and the other three show one.
        assertEquals("ZT2026110001:true,ZT2026110002:true,ZT2026110003:false,ZK2026110001:true", rows(list));

        list.getAdapter().getView(0, null, list).findViewById(R.id.zuofei).performClick();
        confirm();
        // Voiding answers asynchronously, so the test waits for the first code to lose its button.
        await("one voided", () -> rows(list).startsWith("ZT2026110001:false"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.zuofei).performClick(); // already redeemed: refused
        confirm();
        // This runs after the refused void, so the final list shows that ZT2026110002 kept its
        // button through both the single void and the void-all.
        codes.findViewById(R.id.allZuofeiBtn).performClick();
        confirm();
        await("all voided", () -> rows(list).equals("ZT2026110001:false,ZT2026110002:true,ZT2026110003:false,ZK2026110001:false"));

        // Position 1 is ZT2026110002, the code the server refused to void.
        list.performItemClick(null, 1, 1);
        DuihuanmaXiangqingActivity detail = startNext(codes, DuihuanmaXiangqingActivity.class);
        TextView status = detail.findViewById(R.id.statusTv);
        // The status is waited on because the detail loads asynchronously, and the other fields
        // are read only after it appears.
        await("the code", () -> status.getText().toString().equals("已兑换"));
        assertEquals("ZT2026110002", ((TextView) detail.findViewById(R.id.duihuanmaTv)).getText().toString());
        assertEquals("年度金卡", ((TextView) detail.findViewById(R.id.kaNameTv)).getText().toString());
        assertEquals("李明", ((TextView) detail.findViewById(R.id.duixiangTv)).getText().toString());
        assertEquals("纸条咖啡馆", ((TextView) detail.findViewById(R.id.faxingTv)).getText().toString());
    }
}
