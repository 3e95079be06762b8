/*
 * Shows one membership card's issue details and, in one mode, hands the chosen card back to the
 * screen that opened it. When started with fromActivity "SelectHuiyuankaListActivity", initData
 * fetches the card by cardId from the server, and updateData fills the views on the UI thread; the
 * save button then returns the card JSON as the "card" result extra. In any other mode the card
 * JSON comes in the "kaxiangqingJson" extra and is shown at once, and the save button is hidden.
 * Tapping the merchant text opens a merchant list. onActivityResult takes back a card-face image
 * path or a merchant selection and rebuilds the id strings from it.
 */
package com.telmevia.xiaozhitiao.fulibao;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ExitShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.slidingcloseactivity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiyuankaSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Card type number shown by leixingTv; initView and updateData only ever assign it a value
     * from 1 to 4.
     */
    private int cardType = 1;
    /**
     * Last card object passed to updateData; it is null until then, and while it is null the save
     * button does nothing.
     */
    private JSONObject cardJson;
    private TextView titleTv,  coupon_max_timeEt, leixingTv, name_et, price_et, hezuoTv, xiaofeijinEt ,max_active_timesEt;
    private TextView kayuEt, desEt;
    private ImageView kamianImg;
    private Button backBtn, saveBtn;
    private String card;
    private LinearLayout xiaofeijinLay;
    private HttpImplement httpImplement;
    private File kamianFile;

    private String fromActivity;
    private String publisher_type = "";
    /**
     * Global flag that starts at "0"; only the is_global extra of a merchant-selection result
     * replaces it.
     */
    private String is_global = "0";
    /**
     * Comma-joined merchant ids; updateData appends to it without clearing, while a
     * merchant-selection result clears it before rebuilding.
     */
    String merchants = "";
    /**
     * Comma-joined ids taken from the xiaofeijinIds list of a merchant-selection result.
     */
    private String consumer_merchants = "";
    private String cardId;
    private ArrayList<Integer> xiaofeijinIds;
    /**
     * Merchants of the shown card, from the card JSON or a selection result; while it is null,
     * taps on the merchant text do nothing.
     */
    private JSONArray hezuoArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
        setContentView(R.layout.activity_huiyuanka_select);
        // Views must be bound before initData, because the local-JSON branch calls updateData at
        // once and writes into them.
        initView();
        initData();
        httpImplement = new HttpImplement();
    }

    private void initView() {
        titleTv = (TextView) findViewById(R.id.titleTv);
        max_active_timesEt = (TextView) findViewById(R.id.max_active_timesEt);
        coupon_max_timeEt = (TextView) findViewById(R.id.coupon_max_timeEt);
        leixingTv = (TextView) findViewById(R.id.leixingTv);
        name_et = (TextView) findViewById(R.id.name_et);
        price_et = (TextView) findViewById(R.id.price_et);
        hezuoTv = (TextView) findViewById(R.id.hezuoTv);
        xiaofeijinEt = (TextView) findViewById(R.id.xiaofeijinEt);
        kamianImg = (ImageView) findViewById(R.id.kamianImg);
        kayuEt = (TextView) findViewById(R.id.kayuEt);
        desEt = (TextView) findViewById(R.id.desEt);

        xiaofeijinLay = (LinearLayout) findViewById(R.id.xiaofeijinLay);

        saveBtn = (Button) findViewById(R.id.saveBtn);
        backBtn = (Button) findViewById(R.id.back);

        backBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        hezuoTv.setOnClickListener(this);

        // Default type and label shown until a card has been loaded.
        cardType = 1;
        leixingTv.setText("单商家一型卡");

    }

    /**
     * Chooses between fetching the card from the server and reading it from the intent, based on
     * the fromActivity extra; both paths end in updateData.
     */
    private void initData() {
        fromActivity = getIntent().getStringExtra("fromActivity");
        if (fromActivity != null && fromActivity.equals("SelectHuiyuankaListActivity")) {

            titleTv.setText("发行要素信息");
            cardId = getIntent().getStringExtra("cardId");
            // The field is still null here, since onCreate assigns it only after initData returns,
            // so this branch creates its own client before using it.
            httpImplement = new HttpImplement();
            // The reply is parsed on the callback thread and only the view update is posted to the
            // UI thread; a reply that is not valid JSON is logged and leaves the screen with its
            // defaults.
            httpImplement.getMembership_cardById(Constants.JWT, cardId, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String json) throws IOException {
                    try {
                        JSONObject kaxiangqingJson = new JSONObject(json);
                        HuiyuankaSelectActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply that comes after the screen was closed has nothing to fill.
                                if (isDestroyed()) {
                                    return;
                                }
                                updateData(kaxiangqingJson);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A network failure is not shown to the user, so the screen keeps its default
                // labels and cardJson stays null, which keeps the save button inert.
                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } else {
            titleTv.setText("会员卡详情");
            saveBtn.setVisibility(View.GONE);
            // In this mode the caller supplies the whole card as a JSON string, so no request is
            // made.
            String kaxiangqingJson = getIntent().getStringExtra("kaxiangqingJson");
            try {
                updateData(new JSONObject(kaxiangqingJson));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void updateData(JSONObject json) {
        // Stored before any field is read, so the save button can return the card even if parsing
        // below stops early.
        cardJson = json;
        xiaofeijinLay.setVisibility(View.GONE);
        // getString throws on a missing key, and getInt also throws on a non-numeric value; the
        // first failure skips the rest of this block, leaving later views as they were and
        // hezuoArray unchanged if it was not reached.
        try {
            cardId = json.getString("id");
            String status = json.getString("status");
            String faceUrl = json.getString("face");
            String comment = json.getString("comment");
            String description = json.getString("description");
            String card_type = json.getString("card_type");
            publisher_type = json.getString("publisher_type");
            String price = json.getString("price");
            String consumer_price = json.getString("consumer_price");
            String name = json.getString("name");
            String is_global = json.getString("is_global");
            String reason = json.getString("reason");
            String coupon_max_time = json.getInt("coupon_max_time") + "";
            String max_active_times = json.getInt("max_active_times") + "";

            hezuoArray = json.getJSONArray("merchants");
            desEt.setText(description);
            name_et.setText(name);
            // Only publisher_type "merchant" gets the single-merchant labels, with types 1 to 4.
            // Any other publisher gets the joint labels, with types 1 to 3. A card_type outside
            // those leaves the previous cardType and label unchanged.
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
            }else {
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

            coupon_max_timeEt.setText(coupon_max_time);
            max_active_timesEt.setText(max_active_times);
            price_et.setText(price);
            xiaofeijinEt.setText(consumer_price);
            kayuEt.setText(comment);
            // Glide loads the card face asynchronously, while the placeholder text is hidden at
            // once.
            Glide.with(this).load(faceUrl).into(kamianImg);
            findViewById(R.id.kamianTv).setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Names are joined with "、" for display and ids with "," for the merchants field. For
        // example, merchants {id 5, A} and {id 9, B} give "A、B" and "5,9" when merchants starts
        // empty. A parse that stopped before the merchants array leaves no names.
        String names = "";
        for (int i = 0; hezuoArray != null && i < hezuoArray.length(); i++) {
            try {
                JSONObject merchant = hezuoArray.getJSONObject(i);
                String name = merchant.getString("name");
                String id = merchant.getString("id");
                if (i == 0) {
                    names = names + name;
                    merchants = merchants + id;
                }else {
                    names = names + "、" + name;
                    merchants = merchants + "," + id;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        hezuoTv.setText(names);

    }

    @Override
    public void onClick(View v) {
        // Back closes without setting a result, so the caller receives RESULT_CANCELED.
        if (v == backBtn) {
            finish();
        } else if (v == saveBtn && cardJson != null) {
            // The full card JSON goes back under "card"; SelectHuiyuankaListActivity passes this
            // same string on to its own caller.
            Intent intent = new Intent();
            intent.putExtra("card", cardJson.toString());
            setResult(RESULT_OK, intent);
            finish();
        } else if (v == hezuoTv && hezuoArray != null) {
            // The extra is read again so the merchant list opened matches the mode this screen was
            // started in. Both targets get the merchants as a JSON array string, once the card has
            // given them.
            fromActivity = getIntent().getStringExtra("fromActivity");
            if (fromActivity != null && fromActivity.equals("SelectHuiyuankaListActivity")) {
                Intent intent = new Intent(HuiyuankaSelectActivity.this, ShiyongShangjiaListctivity.class);
                intent.putExtra("fromActivity", "HuiyuankaSelectActivity");
                intent.putExtra("merchants", hezuoArray.toString());

                if (hezuoArray != null) {
                    intent.putExtra("hezuoArray", hezuoArray.toString());
                }
                startActivity(intent);
            } else {
                Intent intent = new Intent(HuiyuankaSelectActivity.this, ExitShiyongShangjiaListctivity.class);
                intent.putExtra("merchants", hezuoArray.toString());
                System.out.println("merchants:" + hezuoArray.toString());
                intent.putExtra("fromActivity", "HuiyuankaJieshaoctivity");
                startActivity(intent);

            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21) {
            // Request 21 carries a card-face image path; with no data the current image stays.
            // BitmapFactory returns null for a file it cannot decode, which clears the image view.
            if (data != null) {

                String images_path = data.getStringExtra("image_Path");
                Bitmap bmpt = BitmapFactory.decodeFile(images_path);
                kamianImg.setImageBitmap(bmpt);
                findViewById(R.id.kamianTv).setVisibility(View.GONE);

                kamianFile = new File(images_path);

            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            // Both id strings are cleared first so a new selection replaces the old one instead of
            // being appended to it.
            merchants = "";
            consumer_merchants = "";
            String names = "";

            String hezuoJson = data.getStringExtra("hezuoArray");
            xiaofeijinIds = data.getIntegerArrayListExtra("xiaofeijinIds");
            is_global = data.getStringExtra("is_global");

            try {
                // The selection replaces hezuoArray, so a later tap on the merchant text opens the
                // list with the new merchants.
                hezuoArray = new JSONArray(hezuoJson);
                int length = hezuoArray.length();

                for (int i = 0; i < length; i++) {
                    JSONObject merchant = hezuoArray.getJSONObject(i);
                    String name = merchant.getString("name");
                    int id = merchant.getInt("id");
                    if (i == 0) {
                        merchants = merchants + id;
                        names = names + name;
                    } else {
                        merchants = merchants + "," + id;
                        names = names + "、" + name;
                    }
                }
                // The label names the merchant when there is exactly one; otherwise it shows the
                // count, so three merchants give "3商家联合发行" and an empty array gives "0商家联合发行".
                if (length == 1) {
                    JSONObject object = hezuoArray.getJSONObject(0);
                    String songjiaMingcheng = object.getString("name");
                    hezuoTv.setText(songjiaMingcheng + "发行");
                } else {
                    hezuoTv.setText(length + "商家联合发行");
                }


                // Ids are joined in list order, so [4, 7] gives "4,7". A JSONException above skips
                // this loop and leaves consumer_merchants empty.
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
                e.printStackTrace();
            }
        }
    }
}
