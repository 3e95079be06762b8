/*
 * Creates or edits a membership card through a form and sends it to the server. onCreate binds the
 * views, then initData fills the form and the partner list from the launching intent. onClick lets
 * the user pick a card type, open the partner picker, pick a face image, or save. The partner
 * picker returns with request code 100 and the image picker with 21, and onActivityResult handles
 * both. Several fields are shared across these steps: cardType, hezuoArray, merchants,
 * consumer_merchants, xiaofeijinIds, is_global and kamianFile. initData, the type sheet and
 * onActivityResult write them, and the save branch reads them to build either a create request or,
 * when cardId is set, an update request.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.bumptech.glide.Glide;
import com.wildma.pictureselector.PictureSelector;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.slidingcloseactivity.BaseActivity;
import com.telmevia.xiaozhitiao.view.TipsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen serves two modes, chosen by the "fromActivity" extra. "HuiyuankaDan" gives
 * single-merchant cards with types 1 to 4, and any other value gives union cards with types 1 to
 * 3.
 */
public class HuiyuankaBianjiActivity extends BaseActivity implements View.OnClickListener {

    private Button backBtn;
    private EditText max_active_timesEt;
    private EditText coupon_max_timeEt;
    private TextView leixingTv, hezuoTv;
    private EditText name_et, price_et, xiaofeijinEt, kayuEt, desEt;
    private LinearLayout xiaofeijinLay;
    private ImageView kamianImg;
    private Button saveBtn;


    /**
     * Holds a 1-based card type, sent as text on save. initData sets it from card_type, and the
     * type sheet sets it to the picked index plus one.
     */
    private int cardType = 1;
    /**
     * Compared only against "HuiyuankaDan": an equal value selects single-merchant mode, and
     * anything else selects union mode.
     */
    private String fromActivity;

    private HttpImplement httpImplement;//网络实现类


    private ProgressDialog waitDialog;//等待对话框

    /**
     * Holds JSON objects with "name" and "id". It is passed to the partner picker as a string and
     * replaced by the picker's result.
     */
    private JSONArray hezuoArray;//合作商家数组
    /**
     * Stays null until the partner picker returns or type 1 is picked again. It is sent back to
     * the picker and joined into consumer_merchants.
     */
    private ArrayList<Integer> xiaofeijinIds;//消费金商家id数组

    private String card;//传递过来的会员卡信息
    /**
     * A non-null value makes save call the update request instead of the create request.
     */
    private String cardId;//会员卡id
    /**
     * Set to "merchant" or "official". It is taken from the intent mode or the card JSON, then
     * recomputed on each save.
     */
    private String publisher_type = "";
    /**
     * Reset to "0" when type 1 is picked and replaced by the partner picker's result. Only the
     * create request sends it.
     */
    private String is_global = "0";
    /**
     * Set only when an image comes back with request code 21. A new card needs it before save, and
     * an edited card sends it even when it is still null.
     */
    private File kamianFile;//会员卡图片文件

    /**
     * Holds the partner ids joined with commas; for example, ids 5 and 9 give "5,9". An empty
     * value stops save with a toast.
     */
    String merchants = "";
    /**
     * Built the same way as merchants from xiaofeijinIds, and emptied whenever partners are
     * rebuilt or type 1 is picked.
     */
    private String consumer_merchants = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the window feature cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_huiyuanka_bianji);

        // initView must run before initData, because initData writes into the views that initView
        // binds.
        initView();
        initData();

        // Created last; only the click handlers use it, so it exists before any save can happen.
        httpImplement = new HttpImplement();
    }

    /**
     * 初始化界面
     */
    private void  initView() {

        max_active_timesEt = (EditText) findViewById(R.id.max_active_timesEt);

        coupon_max_timeEt = (EditText) findViewById(R.id.coupon_max_timeEt);

        leixingTv = (TextView) findViewById(R.id.leixingTv);

        name_et = (EditText) findViewById(R.id.name_et);

        price_et = (EditText) findViewById(R.id.price_et);

        hezuoTv = (TextView) findViewById(R.id.hezuoTv);

        xiaofeijinEt = (EditText) findViewById(R.id.xiaofeijinEt);

        kamianImg = (ImageView) findViewById(R.id.kamianImg);

        kayuEt = (EditText) findViewById(R.id.kayuEt);

        desEt = (EditText) findViewById(R.id.desEt);

        xiaofeijinLay = (LinearLayout) findViewById(R.id.xiaofeijinLay);

        saveBtn = (Button) findViewById(R.id.saveBtn);

        backBtn = (Button) findViewById(R.id.back);


        // All five listeners go to onClick, which tells the views apart by reference comparison.
        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        hezuoTv.setOnClickListener(this);
        leixingTv.setOnClickListener(this);
        kamianImg.setOnClickListener(this);

        // Sets a default of type 1 with the single-merchant label. initData may later replace it
        // with the union label or the stored card's type.
        cardType = 1;
        leixingTv.setText("单商家一型卡");
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Any value other than "HuiyuankaDan" gives "official". When a card JSON is passed, its
        // own publisher_type replaces this.
        fromActivity = getIntent().getStringExtra("fromActivity");

        if (fromActivity.equals("HuiyuankaDan")) {
            publisher_type = "merchant";
        } else {
            publisher_type = "official";
        }

        // The consumption row starts hidden, even for a stored card of type 2 or higher. Only the
        // type sheet makes it visible, after a choice other than the first.
        xiaofeijinLay.setVisibility(View.GONE);
        card = getIntent().getStringExtra("card");
        // A passed card means edit mode. Each getString or getInt throws JSONException on a
        // missing key, so the first missing key skips every later step in this block.
        if (card != null) {
            try {
                JSONObject jsonObject = new JSONObject(card);

                // Read first, so even a card whose later keys are missing still saves through the
                // update path.
                cardId = jsonObject.getString("id");
                String status = jsonObject.getString("status");
                String face = jsonObject.getString("face");
                String comment = jsonObject.getString("comment");
                String description = jsonObject.getString("description");
                String card_type = jsonObject.getString("card_type");
                publisher_type = jsonObject.getString("publisher_type");
                String price = jsonObject.getString("price");
                String xiaofeijin = jsonObject.getString("consumer_price");
                String title = jsonObject.getString("name");
                jsonObject.getString("is_global");
                // 不通过原因
                String reason = jsonObject.getString("reason");
                // 优惠券有效期
                String coupon_max_time = jsonObject.getInt("coupon_max_time") + "";
                String max_active_times = jsonObject.getInt("max_active_times") + "";

                hezuoArray = jsonObject.getJSONArray("merchants");
                name_et.setText(title);
                // Merchant cards know types 1 to 4 and union cards 1 to 3. An unknown card_type
                // keeps cardType 1 and the label set in initView.
                if (publisher_type.equals("merchant")) {
                    if (card_type.equals("1")) {
                        cardType = 1;
                        leixingTv.setText("单商家一型卡");
                    } else if (card_type.equals("2")) {
                        cardType = 2;
                        leixingTv.setText("单商家二型卡");
                    } else if (card_type.equals("3")) {
                        cardType = 3;
                        leixingTv.setText("单商家三型卡");
                    } else if (card_type.equals("4")) {
                        cardType = 4;
                        leixingTv.setText("单商家四型卡");
                    }
                } else {
                    if (card_type.equals("1")) {
                        cardType = 1;
                        leixingTv.setText("联合商家一型卡");
                    } else if (card_type.equals("2")) {
                        cardType = 2;
                        leixingTv.setText("联合商家二型卡");
                    } else if (card_type.equals("3")) {
                        cardType = 3;
                        leixingTv.setText("联合商家三型卡");
                    }
                }

                // The limits, price, consumption amount, card text and description are copied
                // straight into their inputs, ready to be edited and read back on save.
                coupon_max_timeEt.setText(coupon_max_time);
                max_active_timesEt.setText(max_active_times);


                price_et.setText(price);
                xiaofeijinEt.setText(xiaofeijin);
                kayuEt.setText(comment);
                desEt.setText(description);
                // The stored face is shown from its URL through Glide, while kamianFile stays
                // null. An update therefore sends no new file unless the user picks an image.
                Glide.with(this).load(face).into(kamianImg);
                // Hides the text label that the picker branch of onActivityResult also hides once
                // a face is shown.
                findViewById(R.id.kamianTv).setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
                // A card whose JSON stops short of "merchants" starts with no partners.
                hezuoArray = new JSONArray();
            }
        } else {
            // For a new card, single-merchant mode starts with the user's own shop from
            // Constants.DIANPU_JSON as the only partner. Union mode starts empty, so save refuses
            // until partners are picked.
            if (fromActivity.equals("HuiyuankaDan")) {
                hezuoArray = new JSONArray();
                // 单商家
                hezuoArray.put(Constants.DIANPU_JSON);
            } else {
                hezuoArray = new JSONArray();
                leixingTv.setText("联合商家一型卡");
            }
        }


        // Names are joined with "、" and ids with ","; for example, {A,3} and {B,7} give "A、B" and
        // "3,7". An entry missing a key is skipped by the catch, and the loop goes on.
        String names = "";
        for (int i = 0; i < hezuoArray.length(); i++) {
            try {
                JSONObject jsonObject = hezuoArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                String id = jsonObject.getString("id");
                if (i == 0) {
                    names = names + name;
                    merchants = merchants + id;
                } else {
                    names = names + "、" + name;
                    merchants = merchants + "," + id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // This only fills the label; merchants was already built inside the loop above.
        hezuoTv.setText(names);
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == leixingTv) {
            // The option list follows the mode, and its position maps to cardType as index plus
            // one. For example, the fourth merchant option gives 4.
            final String[] huiyuankaleixings;
            if (fromActivity.equals("HuiyuankaDan")) {
                huiyuankaleixings = new String[]{"单商家一型卡(一阶商家)", "单商家二型卡(一阶商家)", "单商家三型卡(一阶商家)", "单商家四型卡(高阶商家)"};
            } else {
                huiyuankaleixings = new String[]{"联合会员一型卡", "联合会员二型卡", "联合会员三型卡"};
            }
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(huiyuankaleixings)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            cardType = index + 1;

                            String type = huiyuankaleixings[index];
                            // Drops the bracketed part before showing the label, so "单商家四型卡(高阶商家)"
                            // is shown as "单商家四型卡".
                            if (type.contains("(")) {
                                type = type.split("\\(")[0];
                            }
                            leixingTv.setText(type);

                            // The first option sets the partners back to the user's own shop in
                            // either mode. It also clears the consumption ids and sets is_global
                            // to "0".
                            if (index == 0) {
                                String names = "";
                                try {
                                    JSONObject jsonObject = Constants.DIANPU_JSON;
                                    String name = jsonObject.getString("name");
                                    names = names + name;
                                    hezuoTv.setText(names);
                                    // What is saved follows the label: partners picked under a
                                    // higher type are dropped.
                                    hezuoArray = new JSONArray().put(jsonObject);
                                    merchants = jsonObject.getString("id");
                                    consumer_merchants = "";
                                    xiaofeijinIds = null;
                                    is_global = "0";
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                xiaofeijinLay.setVisibility(View.GONE);
                            } else {
                                // Any other option shows the consumption row and keeps the
                                // partners already chosen.
                                xiaofeijinLay.setVisibility(View.VISIBLE);
                            }
                        }
                    }).show();
        } else if (v == hezuoTv) {
            // In single-merchant mode, types 1 to 3 only show a toast, and the picker opens only
            // for type 4. Union mode always opens it.
            if (fromActivity.equals("HuiyuankaDan")) {
                if (cardType == 1) {
                    Toast.makeText(this, "单商家一型卡无法选择合作商家", Toast.LENGTH_SHORT).show();
                } else if (cardType == 2) {
                    Toast.makeText(this, "单商家二型卡无法选择合作商家", Toast.LENGTH_SHORT).show();
                } else if (cardType == 3) {
                    Toast.makeText(this, "单商家三型卡无法选择合作商家", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, HezuoShnagjiaActivity.class);
                    intent.putExtra("fromActivity", "HuiyuankaDan");
                    // The type is passed under the key "cartType", and the current partners and
                    // consumption ids go with it so the picker can show what is already chosen.
                    intent.putExtra("cartType", cardType);
                    if (hezuoArray != null)
                        intent.putExtra("hezuoArray", hezuoArray.toString());
                    // The value may still be null the first time the picker opens.
                    intent.putExtra("xiaofeijinIds", xiaofeijinIds);

                    // Request code 100 is handled by the second branch of onActivityResult.
                    startActivityForResult(intent, 100);
                }
            } else {
                Intent intent = new Intent(this, HezuoShnagjiaActivity.class);
                intent.putExtra("fromActivity", "HuiyuankaDuo");
                intent.putExtra("cartType", cardType);
                if (hezuoArray != null)
                    intent.putExtra("hezuoArray", hezuoArray.toString());
                intent.putExtra("xiaofeijinIds", xiaofeijinIds);

                startActivityForResult(intent, 100);
            }
        } else if (v == kamianImg) {
            // Request code 21 matches the image branch of onActivityResult, which reads the
            // "image_Path" extra.
            PictureSelector.create(this,21).selectPicture(false,200,200,1,1);
        } else if (v == saveBtn) {
            String cardtype = "" + cardType;
            String name = name_et.getText().toString();
            String price = price_et.getText().toString();
            String xiaofeijin = xiaofeijinEt.getText().toString();
            String coupon_max_time = coupon_max_timeEt.getText().toString();
            String max_active_times = max_active_timesEt.getText().toString();
            File face = kamianFile;
            String comment = kayuEt.getText().toString();
            String desc = desEt.getText().toString();

            // An empty description is replaced with a fixed four-point terms text, so the
            // description is never sent empty.
            if (desc.length() == 0) {
                desc = "1、本卡用于会员政策福利兑换服务。\n2、购买本卡后，请尽快登陆客户端兑换该会员卡福利。\n3、本卡不记名，不挂失，一经出售，非质量问题，概不退换。\n4、会员卡发行方保留此卡法律范围内的最终解释权。";
            }

            // The result is "merchant" only in single-merchant mode when the value is not already
            // "official". A stored official card stays official, and union mode always gives
            // "official".
            if (fromActivity.equals("HuiyuankaDan") && !publisher_type.equals("official")) {
                publisher_type = "merchant";
            } else {
                publisher_type = "official";
            }

            // The checks run in order, and the first empty field shows its toast and ends the
            // save. The consumption amount and description are never checked.
            if (name.equals("")) {
                Toast.makeText(this, "请输入会员卡名称", Toast.LENGTH_SHORT).show();
                return;
            }
            if (price.equals("")) {
                Toast.makeText(this, "请输入会员卡", Toast.LENGTH_SHORT).show();
                return;
            }
            if (merchants.equals("")) {
                Toast.makeText(this, "请选择合作商家", Toast.LENGTH_SHORT).show();
                return;
            }
            if (comment.equals("")) {
                Toast.makeText(this, "请输入卡语", Toast.LENGTH_SHORT).show();
                return;
            }
            if (coupon_max_time.equals("")) {
                Toast.makeText(this, "请输入福利券有效期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (max_active_times.equals("")) {
                Toast.makeText(this, "请输入周期内限制充会员次数", Toast.LENGTH_SHORT).show();
                return;
            }

            // A new card also needs a face file. An edited card can keep its stored face, so the
            // update path skips this check.
            if (cardId == null) {
                if (face == null) {
                    Toast.makeText(this, "请上传会员卡卡面", Toast.LENGTH_SHORT).show();
                    return;
                }
                System.out.println("merchants:" + merchants);
                System.out.println("consumer_merchants:" + consumer_merchants);

                // ProgressDialog.show already displays the dialog. Every callback branch below
                // hides it again on the UI thread.
                waitDialog = ProgressDialog.show(this, "请稍等", "");
                waitDialog.show();
                // Each UI change in these callbacks is posted through runOnUiThread before it
                // touches views or the activity.
                httpImplement.membership_cards(Constants.JWT, publisher_type, cardtype, name, price, xiaofeijin, face, comment, desc, merchants, consumer_merchants, is_global, coupon_max_time, max_active_times, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            final String message = jsonObject.getString("message");
                            // On success the screen closes and broadcasts
                            // "HuiyuankaYunyinActivity2RefreshData" to any receiver registered for
                            // that action.
                            if (status != null && status.equals("ok")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.hide();
                                        Toast.makeText(HuiyuankaBianjiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                        Intent intent = new Intent("HuiyuankaYunyinActivity2RefreshData");
                                        sendBroadcast(intent);
                                    }
                                });
                            } else if (message.equals("请先申请开启商家高阶权限")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.hide();

                                        TipsDialog tipsDialog = new TipsDialog(HuiyuankaBianjiActivity.this, "暂无权限", "您是否需要申请开启商家高阶权限？", new TipsDialog.OnDialogButtonClickListener() {
                                            @Override
                                            public void okButtonClick() {
                                                // Any reply to the permission request counts as
                                                // success: the toast shows and the screen closes. A
                                                // network failure does nothing.
                                                httpImplement.merchants_highest(Constants.JWT, new OkHttpUtils.MyNetCall() {
                                                    @Override
                                                    public void success(Call call, String response) throws IOException {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(HuiyuankaBianjiActivity.this, "申请成功，请耐心等待审核", Toast.LENGTH_SHORT).show();
                                                                finish();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void failed(Call call, IOException e) {

                                                    }
                                                });
                                            }

                                            @Override
                                            public void cancelButtonClick() {

                                            }
                                        });

                                        tipsDialog.show();
                                    }
                                });


                            } else {
                                // For any other rejection, the server's message is shown as it is,
                                // and the form stays open for another try.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.hide();
                                        Toast.makeText(HuiyuankaBianjiActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks "status" or "message", only
                            // hides the dialog and shows no message.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    waitDialog.hide();
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // A network failure hides the dialog without telling the user.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                waitDialog.hide();
                            }
                        });
                    }
                });
            } else {
                // The update path has no permission-request branch and does not send is_global.
                System.out.println("cardId:" + cardId);
                waitDialog = ProgressDialog.show(this, "请稍等", "");
                waitDialog.show();
                // kamianFile may be null here when the face was not changed in this session.
                httpImplement.membership_cardsCaogao(Constants.JWT, cardId, publisher_type,
                        cardtype, name, price, xiaofeijin, kamianFile, comment, desc,
                        merchants, consumer_merchants, coupon_max_time, max_active_times, new OkHttpUtils.MyNetCall() {
                            @Override
                            public void success(Call call, String response) throws IOException {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    final String message = jsonObject.getString("message");
                                    if (status != null && status.equals("ok")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitDialog.hide();
                                                Toast.makeText(HuiyuankaBianjiActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                                finish();
                                                Intent intent = new Intent("HuiyuankaYunyinActivity2RefreshData");
                                                sendBroadcast(intent);
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                waitDialog.hide();
                                                Toast.makeText(HuiyuankaBianjiActivity.this, message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            waitDialog.hide();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitDialog.hide();
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * 卡面图片选择与合作商家选择界面回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 21 carries the picked image, and 100 carries the partner picker's result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // Null data means no image was picked, so the current face and kamianFile stay as they
            // are.
            if (data != null) {
                String image_Path = data.getStringExtra("image_Path");
                // The image is decoded only for the preview; the path is kept as a File for upload
                // on save.
                Bitmap decodeFile = BitmapFactory.decodeFile(image_Path);
                kamianImg.setImageBitmap(decodeFile);
                findViewById(R.id.kamianTv).setVisibility(View.GONE);
                kamianFile = new File(image_Path);
            }
        } else if (requestCode == 100) {
            // Only an OK result replaces the partners, so backing out of the picker keeps the
            // earlier choice.
            if (resultCode == RESULT_OK) {
                String names = "";
                // Both id strings are cleared before rebuilding, so ids from an earlier choice do
                // not remain.
                merchants = "";
                consumer_merchants = "";
                String hezuo = data.getStringExtra("hezuoArray");
                xiaofeijinIds = data.getIntegerArrayListExtra("xiaofeijinIds");
                // getStringExtra returns null when the picker sets no "is_global" extra, and that
                // null then goes to the create request.
                is_global = data.getStringExtra("is_global");

                try {
                    hezuoArray = new JSONArray(hezuo);
                    for (int i = 0; i < hezuoArray.length(); i++) {
                        JSONObject jsonObject = hezuoArray.getJSONObject(i);
                        String name = jsonObject.getString("name");
                        // The id is read with getInt here, but it is joined into the same
                        // comma-separated form as in initData.
                        int id = jsonObject.getInt("id");
                        if (i == 0) {
                            names = names + name;
                            merchants = merchants + id;
                        } else {
                            names = names + "、" + name;
                            merchants = merchants + "," + id;
                        }
                    }
                    hezuoTv.setText(names);
                    // Joins the consumption ids in their list order; for example, [4, 8] gives
                    // "4,8".
                    for (int i = 0; i < xiaofeijinIds.size(); i++) {
                        int id = xiaofeijinIds.get(i);
                        if (i == 0) {
                            consumer_merchants = consumer_merchants + id;
                        } else {
                            consumer_merchants = consumer_merchants + "," + id;
                        }
                    }
                    System.out.println("merchants:" + merchants);
                    System.out.println("consumer_merchants:" + consumer_merchants);
                } catch (JSONException e) {
                    // A parse failure stops the rebuild partway. merchants keeps the ids read so
                    // far, and the label is not updated.
                    e.printStackTrace();
                }

            }
        }
    }
}
