/*
 * Screen for posting a moment: the user types text, adds local pictures through a grid, optionally
 * links a merchant and then one of that merchant's membership cards, and submits. The grid's cells
 * open either the picture picker (PictureConfig.CHOOSE_REQUEST) or the picture viewer (request
 * 10). The merchant list (100) and card list (101) are opened from clicks. Every result comes back
 * through onActivityResult, which updates the picture lists or merchant_id and card_id. onClick on
 * the post button sends the text, the local picture files and those two ids together.
 */
package com.telmevia.xiaozhitiao.quanzi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;
import com.telmevia.xiaozhitiao.view.GridViewAdapter;
import com.telmevia.xiaozhitiao.view.LoadingDialog;
import com.telmevia.xiaozhitiao.view.PictureSelectorConfig;
import com.telmevia.xiaozhitiao.view.PlusImageActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the single click listener for the post, back, merchant and card views, and tells
 * them apart by reference in onClick.
 */
public class QuanziFabuActivity extends Activity implements View.OnClickListener{
    private Button backBtn;
    private Button fabuBtn;
    private RelativeLayout shangjiaLay;
    private RelativeLayout huiyuankaLay;
    private LinearLayout shangjiaDesLay;
    private LinearLayout huiyuankaDesLay;
    private TextView shangjiaTv;
    private TextView shangjiaAddressTv;
    private TextView kayuTv;
    private ImageView shangjiaImg;
    private ImageView kaImg;
    private ImageView logo;
    private EditText contentEt;

    private HttpImplement httpImplement;
    /**
     * Sent with the post as strings. Each stays null until its list returns a pick, and card_id
     * goes back to null when a different merchant is chosen.
     */
    String merchant_id = null;
    String card_id = null;
    private JSONObject merchantJson;
    private JSONObject cardJson;
    private GridView gridView;
    private GridViewAdapter mGridViewAddImgAdapter;// 显示图片
    /**
     * Local paths of compressed picked images. These are the only files uploaded on submit.
     */
    private ArrayList<String> mPicList = new ArrayList<String>();
    /**
     * Filled only from the viewer's result. It is shown in the grid and passed back to the viewer,
     * but it is not uploaded.
     */
    private ArrayList<String> mPicUrlList = new ArrayList<String>();
    /**
     * What the grid shows after any pick: all of mPicList, followed by all of mPicUrlList.
     */
    private ArrayList<String> allPicList = new ArrayList<String>();
    /**
     * Replaced with the viewer's "deletePicPositions" extra when it returns.
     */
    private ArrayList<Integer> deletePicPositions = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quanzi_fabu);
        initView();
        initGridView();
    }


    private void initView(){
        backBtn = findViewById(R.id.back);
        shangjiaLay = findViewById(R.id.shangjiaLay);
        huiyuankaLay = findViewById(R.id.huiyuankaLay);
        shangjiaDesLay = findViewById(R.id.shangjiaDesLay);
        huiyuankaDesLay = findViewById(R.id.huiyuankaDesLay);
        shangjiaTv = findViewById(R.id.shangjia_name_et);
        shangjiaAddressTv = findViewById(R.id.address_et);
        kayuTv = findViewById(R.id.kayuTv);
        shangjiaImg = findViewById(R.id.shangjiaImg);
        kaImg = findViewById(R.id.kaImg);
        logo = findViewById(R.id.logo);
        contentEt = findViewById(R.id.content);
        gridView = findViewById(R.id.gridView);

        fabuBtn = findViewById(R.id.fabu);
        fabuBtn.setOnClickListener(this);
        shangjiaLay.setOnClickListener(this);
        huiyuankaLay.setOnClickListener(this);
        shangjiaDesLay.setOnClickListener(this);
        huiyuankaDesLay.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        shangjiaDesLay.setVisibility(View.GONE);
        huiyuankaDesLay.setVisibility(View.GONE);
    }
    private void initGridView(){
        mGridViewAddImgAdapter = new GridViewAdapter(this, mPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap on the last visible cell opens the picker while there is still room,
                // limited to the free slots. With 3 pictures it allows MAX_PIC - 3 more. When the
                // grid already holds MAX_PIC pictures, the last cell is a picture and opens the
                // viewer like any other cell.
                if (position == parent.getChildCount() - 1) {
                    //到了最后一个
                    if (mPicList.size() == GridViewAdapter.MAX_PIC) {
                        viewPluImg(position);
                    } else {
                        selectPic(GridViewAdapter.MAX_PIC - mPicList.size());
                    }
                } else {
                    viewPluImg(position);
                }
            }
        });
    }

    /**
     * Rebuilds the combined list first so the viewer gets the current local paths followed by the
     * URLs. The edited lists come back under request code 10.
     */
    private void viewPluImg(int position) {
        allPicList.clear();
        for (int i = 0; i < mPicList.size(); i++) {
            allPicList.add(mPicList.get(i));
        }
        for (int i = 0; i < mPicUrlList.size(); i++) {
            allPicList.add(mPicUrlList.get(i));
        }
        Intent intent = new Intent(this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", allPicList);
        intent.putStringArrayListExtra("mPicList", mPicList);
        intent.putStringArrayListExtra("mPicUrlList", mPicUrlList);
        intent.putExtra("position", position);
        startActivityForResult(intent, 10);
    }

    private void selectPic(int maxSelectNum) {
        //选择图片
        PictureSelectorConfig.initMultiConfig(this, maxSelectNum);
    }

    /* 选择图片后刷新数据 */
    private void refreshAdapter(List<LocalMedia> files) {
        // Only compressed media are added, by their compressed path. Any other selection is
        // skipped. For each added file, allPicList and a new GridViewAdapter are rebuilt, so the
        // grid ends with local paths first.
        for (LocalMedia media : files) {
            if (media.isCompressed()) {
                String path = media.getCompressPath();
                mPicList.add(path);
                allPicList.clear();
                for (int i = 0; i < mPicList.size(); i++) {
                    allPicList.add(mPicList.get(i));
                }
                for (int i = 0; i < mPicUrlList.size(); i++) {
                    allPicList.add(mPicUrlList.get(i));
                }
                mGridViewAddImgAdapter = new GridViewAdapter(this, allPicList);
                gridView.setAdapter(mGridViewAddImgAdapter);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and adds nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                refreshAdapter(selectList);
            }
        }

        // The viewer answers with its own result code instead of RESULT_OK. The three lists are
        // replaced by its edited copies, and allPicList is then rebuilt from the two lists so that
        // local paths come first.
        if (requestCode == 10 && resultCode == PlusImageActivity.RESULT_CODE_VIEW_IMG) {
            ArrayList<String> imgList = data.getStringArrayListExtra("img_list");
            ArrayList<String> picList = data.getStringArrayListExtra("mPicList");
            ArrayList<String> picUrlList = data.getStringArrayListExtra("mPicUrlList");
            deletePicPositions = data.getIntegerArrayListExtra("deletePicPositions");
            mPicList.clear();
            mPicList.addAll(picList);
            mPicUrlList.clear();
            mPicUrlList.addAll(picUrlList);
            allPicList.clear();
            allPicList.addAll(imgList);

            allPicList.clear();
            for (int i = 0; i < mPicList.size(); i++) {
                allPicList.add(mPicList.get(i));
            }
            for (int j = 0; j < mPicUrlList.size(); j++) {
                allPicList.add(mPicUrlList.get(j));
            }
            mGridViewAddImgAdapter = new GridViewAdapter(this, allPicList);
            gridView.setAdapter(mGridViewAddImgAdapter);
        }

        // The merchant list returns the merchant as a JSON string. name, id, region,
        // detail_address and logo are required, and a missing key stops the update partway. If
        // card 3 was picked under merchant "7", choosing merchant "9" clears it, while picking "7"
        // again keeps it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String merchant = data.getStringExtra("merchant");
            System.out.println("merchant:" + merchant);
            try {
                merchantJson = new JSONObject(merchant);
                String name = merchantJson.getString("name");
                // A card picked for another merchant can't go with this one.
                if (!(merchantJson.getInt("id") + "").equals(merchant_id)) {
                    card_id = null;
                    huiyuankaDesLay.setVisibility(View.GONE);
                }
                merchant_id = merchantJson.getInt("id") + "";
                String region = merchantJson.getString("region");
                String detail_address = merchantJson.getString("detail_address");
                String logo_str = merchantJson.getString("logo");
                shangjiaDesLay.setVisibility(View.VISIBLE);
                Glide.with(this).load(logo_str).into(logo);
                shangjiaTv.setText(name);
                // Region and detail address are joined with no separator.
                shangjiaAddressTv.setText(region + detail_address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (requestCode == 101 && resultCode == RESULT_OK) {
            String card = data.getStringExtra("card");
            System.out.println("card:" + card);
            try {
                cardJson = new JSONObject(card);
                String name = cardJson.getString("name");
                card_id = cardJson.getInt("id")+"";
                String comment = cardJson.getString("comment");
                String face = cardJson.getString("face");
                huiyuankaDesLay.setVisibility(View.VISIBLE);
                Glide.with(this).load(face).into(kaImg);
                kayuTv.setText(comment);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Only mPicList becomes upload files, so at least one locally picked picture is required
        // and URLs alone are refused. The text may be empty.
        if(v==fabuBtn){
            String content = contentEt.getText().toString();
            httpImplement = new HttpImplement();
            List<File> pictures = new ArrayList<>();
            for(int i=0;i<mPicList.size();i++){
                pictures.add(new File(mPicList.get(i)));
            }
            if(pictures.size()==0){
                Toast.makeText(this,"请至少发布一张图片",Toast.LENGTH_SHORT).show();
                return;
            }

            // Not cancelable, so every callback path below must dismiss it to give the screen
            // back.
            final LoadingDialog dialog = new LoadingDialog.Builder(this)
                    .setMessage("发布中...")
                    .setCancelable(false)
                    .create();
            dialog.show();
            // merchant_id and card_id may still be null here when nothing was linked.
            httpImplement.addMoments(Constants.JWT, content, pictures, "merchant",merchant_id,card_id, new OkHttpUtils.MyNetCall() {
                @Override
                public void success(Call call, String response) throws IOException {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Read before the status check, so the toast on a non-ok answer falls back
                        // to "发布失败" when the server sends no message.
                        final String message = jsonObject.optString("message","发布失败");
                        if(status!=null&&status.equals("ok")){
                            QuanziFabuActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(QuanziFabuActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                                    // Closing the screen is the only sign of success besides the
                                    // toast. No result is set for the caller.
                                    finish();
                                }
                            });
                        }else{
                            QuanziFabuActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    Toast.makeText(QuanziFabuActivity.this,message,Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        QuanziFabuActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                Toast.makeText(QuanziFabuActivity.this,"发布失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                @Override
                public void failed(Call call, IOException e) {
                    // the loading dialog is not cancelable, so close it on network failure
                    QuanziFabuActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }else if (v == shangjiaLay){
            Intent it = new Intent(QuanziFabuActivity.this, ShiyongShangjiaListctivity.class);
            it.putExtra("title", "关联商家");
            // The result is matched on request code 100 in onActivityResult.
            startActivityForResult(it, 100);
        }else if (v == huiyuankaLay){
            // merchantJson is set only after a merchant result parses. The card list is opened for
            // that merchant_id, and its pick returns under request code 101.
            if(merchantJson==null){
                Toast.makeText(this,"请先选择合作商家",Toast.LENGTH_SHORT).show();
                return;
            }
            Intent it = new Intent(QuanziFabuActivity.this, QuanziHuiyuankaActivity.class);
            System.out.println("merchant_id1:" + merchant_id);
            it.putExtra("merchant_id", merchant_id);
            startActivityForResult(it, 101);
        } else if (v == backBtn){
            finish();
        }
    }
}
