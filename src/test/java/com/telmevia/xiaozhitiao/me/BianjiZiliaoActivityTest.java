/*
 * Edits the personal profile in BianjiZiliaoActivity after login. The name is changed through
 * NameEditActivity, the sex through a list dialog, the birthday through a DatePickerDialog, and
 * the avatar through the picture picker. Each activity is built separately, so the result of each
 * child screen is handed back with receiveResult. Saving finishes the page and shows a toast. The
 * reloaded Constants.USER_JSON then holds the new values, the me tab follows, and the uploaded
 * avatar URL serves back the same bytes. A second test checks that an empty birthday opens the
 * picker on the current year.
 */
package com.telmevia.xiaozhitiao.me;

import static com.telmevia.xiaozhitiao.TestSupport.await;
import static com.telmevia.xiaozhitiao.TestSupport.login;
import static com.telmevia.xiaozhitiao.TestSupport.startNext;
import static com.telmevia.xiaozhitiao.TestSupport.startServer;
import static com.telmevia.xiaozhitiao.TestSupport.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.MainActivity;
import com.wildma.pictureselector.PictureSelectActivity;
import com.wildma.pictureselector.PictureSelector;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Editing the personal profile (name, sex, birthday, avatar) and saving it to the server. */
@RunWith(RobolectricTestRunner.class)
public class BianjiZiliaoActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @Test
    public void savesNameSexBirthdayAndAvatarAndReloadsTheUser() throws Exception {
        // The MainActivity is kept so the test can check afterwards that its me tab picked up the
        // new name.
        MainActivity main = login();
        BianjiZiliaoActivity page = Robolectric.buildActivity(BianjiZiliaoActivity.class).setup().visible().get();
        assertEquals("王掌柜", ((TextView) page.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("男", ((TextView) page.findViewById(R.id.sexTv)).getText().toString());

        // name, through its own screen
        page.findViewById(R.id.name_lay).performClick();
        NameEditActivity nameEdit = startNext(page, NameEditActivity.class);
        assertEquals("王掌柜", ((EditText) nameEdit.findViewById(R.id.name_et)).getText().toString());
        ((EditText) nameEdit.findViewById(R.id.name_et)).setText("王大掌柜");
        nameEdit.findViewById(R.id.commit_btn).performClick();
        // The name screen's result code and intent are fed back to the profile as if
        // NameEditActivity had returned.
        shadowOf(page).receiveResult(new Intent(page, NameEditActivity.class), shadowOf(nameEdit).getResultCode(),
                shadowOf(nameEdit).getResultIntent());

        // sex and birthday, through their dialogs
        page.findViewById(R.id.sex_lay).performClick();
        // Item 1 is the choice that is saved as "female", as checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        page.findViewById(R.id.day_lay).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (1990, 0, 2) shows as "1990-01-02".
        date.updateDate(1990, 0, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("birthday", () -> ((TextView) page.findViewById(R.id.date_tv)).getText().toString().equals("1990-01-02"));

        // avatar, through the picture picker
        page.findViewById(R.id.head_img).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        File picture = new File(page.getCacheDir(), "me.jpg");
        // Any bytes will do; the same bytes must come back from the avatar URL after saving.
        byte[] bytes = "avatar picture".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), bytes);
        // The file's path goes on the very intent the page started. The picker is built from that
        // intent, and its result is passed back to the page.
        pick.putExtra(PictureSelector.PICTURE_PATH_EXTRA, picture.getPath());
        Activity picker = Robolectric.buildActivity(PictureSelectActivity.class, pick).setup().get();
        shadowOf(page).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        page.findViewById(R.id.login_commit_btn).performClick();
        await("saved", page::isFinishing);
        assertEquals("保存成功", toast());
        await("user reloaded", () -> Constants.USER_JSON.optString("name").equals("王大掌柜"));
        assertEquals("female", Constants.USER_JSON.getString("gender"));
        assertEquals("1990-01-02", Constants.USER_JSON.getString("brithday"));
        // The profile text was not edited and must survive the save unchanged.
        assertEquals("用心做好每一杯咖啡", Constants.USER_JSON.getString("profile"));
        // the me tab follows through the updataInfo broadcast
        await("me tab", () -> ((TextView) main.findViewById(R.id.custom_name)).getText().toString().equals("王大掌柜"));
        // The saved avatar field is a URL; reading it must return exactly the picture written
        // above.
        try (InputStream in = new URL(Constants.USER_JSON.getString("avatar")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void anUnsetBirthdayIsPickedFromToday() throws Exception {
        login();
        Constants.USER_JSON.put("brithday", ""); // as a new account has it
        BianjiZiliaoActivity page = Robolectric.buildActivity(BianjiZiliaoActivity.class).setup().visible().get();
        page.findViewById(R.id.day_lay).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // With no stored birthday, the picker opens on today, so its year equals the current year.
        assertEquals(LocalDate.now().getYear(), date.getDatePicker().getYear());
        // Month 4 is May, so the text becomes "1995-05-06".
        date.updateDate(1995, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("birthday", () -> ((TextView) page.findViewById(R.id.date_tv)).getText().toString().equals("1995-05-06"));
    }
}
