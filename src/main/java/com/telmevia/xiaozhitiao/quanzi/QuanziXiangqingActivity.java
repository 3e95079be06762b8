/*
 * Shows the detail page of one moment and lets the viewer like it, collect it, follow its author,
 * browse its pictures, and read, like, report, comment on and reply to its comments. onCreate
 * builds the views and the input fragment, then starts three separate requests: the moment detail,
 * the complaint types and the comment list. Their callbacks fill the shared fields (counts, flags,
 * author ids, user_type, followed, relative, pictures). The click handlers then read those fields
 * and change them after each toggle request succeeds. Comments render through two nested adapters,
 * a comment list whose rows each hold a reply list. Sending text from the emotion keyboard posts
 * either a comment or a reply, depending on CommentType and the target stored by setPinglunId, and
 * then reloads the comment list.
 */
package com.telmevia.xiaozhitiao.quanzi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.kehu.KehuXiangqingActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaXiangqingActivity;
import com.telmevia.xiaozhitiao.view.PlusImageActivity;
import com.telmevia.xiaozhitiao.view.zejian.emotionkeyboard.fragment.EmotionMainFragment;
import com.telmevia.xiaozhitiao.view.zejian.emotionkeyboard.utils.SpanStringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves every view registered in initView and picks its branch by comparing
 * references. The two adapters below are inner, non-static classes, so their rows can reach the
 * activity's httpImplement, CommentType, tousuTypes, emotionMainFragment and initDataComments.
 */
public class QuanziXiangqingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra keys that viewPluImg uses to pass the picture URL list and the tapped index to
     * PlusImageActivity.
     */
    public static final String IMG_LIST = "img_list";
    public static final String POSITION = "position";
    public static final String PIC_PATH = "pic_path";
    private Banner banner;
    /**
     * 转发按钮
     */
    private ImageView zhuanfaImg;
    /**
     * 评论按钮
     */
    private ImageView pinglunImg;
    /**
     * 点赞按钮
     */
    private ImageView DianzanImg;
    /**
     * 收藏按钮
     */
    private ImageView soucangImg;
    /**
     * 评论按钮数字
     */
    private TextView pinglunCountTv;
    /**
     * 收藏按钮数字
     */
    private TextView soucangCountTv;
    /**
     * 点赞按钮数字
     */
    private TextView dianzanCountTv;
    /**
     * 评论两个字旁边的数字
     */
    private TextView pinglunCounTv2;
    /**
     * 评论详情块
     */
    private LinearLayout pinglunLay;
    private Button backBtn;
    /**
     * 用户头像块
     */
    private LinearLayout userLay;
    /**
     * 用户名
     */
    private TextView userNameTv;
    /**
     * 内容
     */
    private TextView contentTv;
    /**
     * 时间
     */
    private TextView timeTv;
    /**
     * 用户头像
     */
    private ImageView userHeadImg;
    /**
     * 关注按钮
     */
    private Button guanzhuBtn;
    /**
     * These three views supply the heights used to work out where the comment button scrolls to.
     */
    private ScrollView scrollView;
    private RelativeLayout bottom_lay;
    private RelativeLayout topLay;
    /**
     * 0 makes the next send post a new comment on the moment; 1 makes it a reply to the target
     * stored by setPinglunId. The pinglunLay tap and each row's reply button set this value before
     * opening the input panel, and a send does not reset it.
     */
    private int CommentType = 0;

    private TextView merchantAddressTv;
    private ImageView merchantLogoImg;
    private TextView merchantNameTv;

    /**
     * Author's user id from the detail response. It is the follow target when the author is not a
     * merchant, and it is passed on when opening the customer detail page.
     */
    private int Tuser_id;
    /**
     * Author type from the detail response. "merchant" selects a merchant follow, and "user"
     * enables the tap on the author block. It stays null until the detail has been parsed.
     */
    private String user_type;
    /**
     * Reply target fields, written only by setPinglunId. user_id and comment_id stay 0 until a
     * reply button in a comment row is tapped.
     */
    private String Tuser_type;
    private int comment_id;
    private int user_id;

    /**
     * 商家详情块
     */
    private LinearLayout shangjiaDesLay;
    /**
     * 会员卡详情块
     */
    private LinearLayout huiyuankaDesLay;
    /**
     * Merchant id from the detail response. It is used to open the merchant page, as the follow
     * target for merchant authors, and in the add-relative request after a merchant follow.
     */
    private int merchant_id;
    private int membership_cardId;
    private TextView shangjiaTv;
    private TextView shangjiaAddressTv;
    /**
     * kayuTv and kaImg are the two views here that the membership_card part of the detail response
     * fills.
     */
    private TextView kayuTv;
    private ImageView shangjiaImg;
    private ImageView kaImg;


    /**
     * Holds the top-level comment list. initDataComments replaces its adapter and layout manager
     * on every reload.
     */
    private RecyclerView recyclerView;
    public static final int REQUEST_CODE_MAIN = 10;
    public static final int RESULT_CODE_VIEW_IMG = 11;
    public static final int MAX_SELECT_PIC_NUM = 9;
    /**
     * Taken from the "momentId" intent extra in initData, and 0 when the extra is absent. The
     * like, collect and comment requests send it as a string or an int.
     */
    private int momentId;
    /**
     * Local copy of the server's like state. It is changed by hand after a like or unlike succeeds
     * instead of refetching the detail, so the shown count is the loaded count plus or minus this
     * session's toggles.
     */
    private boolean is_like;
    private int like;
    private HttpImplement httpImplement;
    /**
     * Collection state, kept in the same way as is_like and like: loaded once from the detail and
     * adjusted on each successful toggle.
     */
    private boolean is_collected;
    private int collection_size;
    private ImageView dianzanImg;
    /**
     * Boxed Boolean so that null can mean the detail has not loaded yet. The follow branch of
     * onClick tests for null before unboxing, because unboxing null would throw.
     */
    private Boolean followed;
    private EmotionMainFragment emotionMainFragment;
    /**
     * The detail response's picture array. It is kept so viewPluImg can rebuild the URL list when
     * a banner image is tapped.
     */
    private JSONArray pictures;

    /**
     * The author's relation to the viewer, as text. The author-block tap treats the value
     * "no_relative" as having no access to the profile.
     */
    private String relative;

    /**
     * Views and the input fragment are set up before any request starts, because every response
     * callback writes into views that initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quanzi_xiangqing);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar!=null) {
            supportActionBar.hide();//去除标题栏
        }
        initView();
        initData();
        initMenu();
        initDataComments();
    }
    /**
     * Complaint types loaded by initMenu. The report button in each comment row does nothing while
     * this is null, which is the case until the response arrives and whenever the request fails or
     * its status is not "ok".
     */
    private JSONArray tousuTypes;
    /**
     * Fetches the list of complaint types once per activity start. Each entry carries an "id" and
     * a "name"; the name is shown in the report dialog and the id is sent with the complaint.
     */
    private void initMenu() {
        httpImplement=new HttpImplement();
        httpImplement.getComplaint_types(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status!=null&&status.equals("ok")){
                        tousuTypes = jsonObject.getJSONArray("types");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }
    /**
     * Starts by creating the emotion fragment, because the scroll touch listener below and several
     * click handlers call emotionMainFragment.mEmotionKeyboard.
     */
    private void initView() {
        initEmotionMainFragment();
        userLay = findViewById(R.id.userLay);
        scrollView = findViewById(R.id.scrollView);
        userHeadImg = findViewById(R.id.userHeadImg);
        userNameTv = findViewById(R.id.userNameTv);
        timeTv = findViewById(R.id.timeTv);
        DianzanImg = findViewById(R.id.dianzanImg);
        guanzhuBtn = findViewById(R.id.guanzhuBtn);
        bottom_lay = findViewById(R.id.bottom_lay);
        topLay = findViewById(R.id.topLay);
        recyclerView = findViewById(R.id.recycler_view);

        merchantNameTv = findViewById(R.id.merchantName);
        merchantAddressTv = findViewById(R.id.merchantAddress);
        merchantLogoImg = findViewById(R.id.merchantLogo);

        contentTv = findViewById(R.id.contentTv);
        zhuanfaImg = findViewById(R.id.zhuanfa);
        pinglunImg = findViewById(R.id.pinglun);
        DianzanImg = findViewById(R.id.dianzan);
        soucangImg = findViewById(R.id.soucang);
        pinglunCountTv = findViewById(R.id.pinglunCountTv);
        soucangCountTv = findViewById(R.id.soucangCountTv);
        dianzanCountTv = findViewById(R.id.dianzanCountTv);
        pinglunCounTv2 = findViewById(R.id.pinglunCounTv2);
        pinglunLay = findViewById(R.id.pinglunLay);
        banner = (Banner) findViewById(R.id.fragment_main_home_banner);
        banner.setBannerStyle(1);
        backBtn = findViewById(R.id.back);

        shangjiaDesLay = findViewById(R.id.shangjiaDesLay);
        huiyuankaDesLay = findViewById(R.id.huiyuankaDesLay);
        shangjiaTv = (TextView) findViewById(R.id.shangjia_name_et);
        shangjiaAddressTv = (TextView) findViewById(R.id.address_et);
        kayuTv = (TextView) findViewById(R.id.kayuTv);
        shangjiaImg = (ImageView) findViewById(R.id.shangjiaImg);
        kaImg = (ImageView) findViewById(R.id.kaImg);

        shangjiaDesLay.setOnClickListener(this);
        huiyuankaDesLay.setOnClickListener(this);
        zhuanfaImg.setOnClickListener(this);
        pinglunImg.setOnClickListener(this);
        DianzanImg.setOnClickListener(this);
        soucangImg.setOnClickListener(this);
        pinglunLay.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        guanzhuBtn.setOnClickListener(this);
        merchantLogoImg.setOnClickListener(this);
        huiyuankaDesLay.setOnClickListener(this);
        userLay.setOnClickListener(this);

        // Any touch on the page closes the input panel: it shows the bottom action bar again,
        // hides the emotion container and hides the soft keyboard. Returning false leaves the
        // touch unconsumed, so the scroll view still scrolls.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                findViewById(R.id.bottom_lay).setVisibility(View.VISIBLE);
                findViewById(R.id.fl_emotionview_main).setVisibility(View.GONE);
                emotionMainFragment.mEmotionKeyboard.hideSoftInput();
                return false;
            }
        });

    }

    /**
     * Every branch that sends a request changes local state and views only inside the success
     * callback, and the failed callbacks are empty. A failed request therefore leaves the screen
     * as it was, with no message.
     */
    @Override
    public void onClick(View view) {
        if(view==backBtn){
            finish();
        }else if (view==merchantLogoImg){
           Intent intent = new Intent(this, ShangjiaXiangqingActivity.class);
            intent.putExtra("merchant_id",merchant_id);
            startActivity(intent);
        }else if (view==huiyuankaDesLay){
        }else if(view==DianzanImg){
            // Picks unlike or like from the last known is_like. Example: like is 1 and is_like is
            // true, so a tap sends the cancel request; on success like drops to 0, the icon is
            // deselected and the count view is hidden instead of showing 0.
            if (is_like){
                httpImplement.moments_cancel_like(Constants.JWT, momentId + "", "moment", "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        // View updates are posted through runOnUiThread so they run on the main
                        // thread whatever thread delivers the network callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                is_like = false;
                                like--;
                                if (is_like) {
                                    DianzanImg.setSelected(true);
                                } else {
                                    DianzanImg.setSelected(false);
                                }
                                if (like == 0) {
                                    dianzanCountTv.setVisibility(View.GONE);
                                } else {
                                    dianzanCountTv.setVisibility(View.VISIBLE);
                                    dianzanCountTv.setText(like+"");
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });

            }else {
                httpImplement.moments_like(Constants.JWT, momentId + "", "moment", "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                is_like = true;
                                like++;
                                if (is_like) {
                                    DianzanImg.setSelected(true);
                                } else {
                                    DianzanImg.setSelected(false);
                                }
                                if (like == 0) {
                                    dianzanCountTv.setVisibility(View.GONE);
                                } else {
                                    dianzanCountTv.setVisibility(View.VISIBLE);
                                    dianzanCountTv.setText(like+"");
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });
            }

        }else if (view==pinglunLay){
            // Opens the input panel for a new top-level comment. CommentType is set back to 0
            // here, so an earlier reply target is ignored even though its ids are still stored.
            CommentType = 0;
            findViewById(R.id.bottom_lay).setVisibility(View.GONE);
            findViewById(R.id.fl_emotionview_main).setVisibility(View.VISIBLE);
            emotionMainFragment.mEmotionKeyboard.showSoftInput(true);
        }else if (view == pinglunImg) {
            // Works out a scroll offset that brings the comment block into view, given the screen
            // height and the top and bottom bars.
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            int width = defaultDisplay.getWidth();
            int height = defaultDisplay.getHeight();
            // Example: pinglunLay top 1200, screen height 1920, bottom bar 120, top bar 150 and
            // status bar 60 give 1200 + 1920 - 120 - 150 - 60 = 2790. The scroll view keeps the
            // actual scroll within its own range.
            scrollView.smoothScrollTo(0, pinglunLay.getTop() + height - bottom_lay.getHeight() - topLay.getHeight() - getStatusBarHeight(this));
        } else if (view==zhuanfaImg){
            Toast.makeText(this,"待实现",Toast.LENGTH_SHORT).show();
        } else if (view==soucangImg){
            // Same toggle pattern as likes, driven by is_collected and collection_size. Example:
            // collection_size 3 and collected, so a tap cancels; on success the count becomes 2
            // and stays visible, while reaching 0 would hide it.
            if (is_collected){
                httpImplement.collections_cancel(Constants.JWT, "moment", momentId, "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuanziXiangqingActivity.this,"取消收藏成功",Toast.LENGTH_SHORT).show();
                                is_collected = false;
                                System.out.println("collection_size111:"+collection_size);
                                --collection_size;
                                if(is_collected){
                                    soucangImg.setSelected(true);
                                }else {
                                    soucangImg.setSelected(false);
                                }
                                System.out.println("collection_size2222:"+collection_size);
                                if(collection_size==0){
                                    soucangCountTv.setVisibility(View.GONE);
                                }else {
                                    soucangCountTv.setVisibility(View.VISIBLE);
                                    soucangCountTv.setText(collection_size+"");
                                }

                            }
                        });
                   }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });

            }else {
                httpImplement.collections(Constants.JWT, "moment", momentId, "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuanziXiangqingActivity.this,"收藏成功",Toast.LENGTH_SHORT).show();
                                is_collected = true;
                                ++collection_size;
                                if(is_collected){
                                    soucangImg.setSelected(true);
                                }else {
                                    soucangImg.setSelected(false);
                                }

                                if(collection_size==0){
                                    soucangCountTv.setVisibility(View.GONE);
                                }else {
                                    soucangCountTv.setVisibility(View.VISIBLE);
                                    soucangCountTv.setText(collection_size+"");
                                }
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });
            }

        }else if (view==guanzhuBtn){
            // The follow target depends on the author's type: a merchant author is followed by
            // merchant_id with type "merchant", and anyone else by Tuser_id with type "user".
            String attention_type="";
            String target_id="";
            // user_type, followed, merchant_id and Tuser_id are set only by the detail response,
            // so until that response has arrived and parsed the button does nothing.
            if(user_type==null||followed==null){
                return;
            }
            if(user_type.equals("merchant")){
                attention_type = "merchant";
                target_id = merchant_id+"";
            }else {
                attention_type = "user";
                target_id = Tuser_id+"";
            }
            // followed is the current state, so true sends the cancel request and false sends the
            // follow request. The button's text, color and background are switched only in the
            // success callback.
            if (followed){
                httpImplement.attention_cancel(Constants.JWT, target_id, attention_type, "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuanziXiangqingActivity.this,"取消关注成功",Toast.LENGTH_SHORT).show();
                                followed = false;
                                guanzhuBtn.setText("+ 关注");
                                guanzhuBtn.setTextColor(Color.BLACK);
                                guanzhuBtn.setBackgroundResource(R.drawable.shape_guanzhu);
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });
            }else {
                // Reads the current shop's id from Constants.DIANPU_JSON to block following
                // oneself. The comparison is on strings, for example "42" against "42". If the id
                // cannot be read, dianpuId stays null, equals returns false and the follow goes
                // ahead.
                String dianpuId=null;
                try {
                    dianpuId = Constants.DIANPU_JSON.getInt("id")+"";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (target_id.equals(dianpuId)){
                    Toast.makeText(this, "不能关注自己", Toast.LENGTH_SHORT).show();
                    return;
                }
                // attention_type is assigned more than once above, so it is not effectively final
                // and the anonymous callback cannot capture it. This final copy can be captured.
                String finalAttention_type = attention_type;
                httpImplement.attention(Constants.JWT, target_id, attention_type, "merchant", new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(QuanziXiangqingActivity.this,"关注成功",Toast.LENGTH_SHORT).show();
                                followed = true;
                                guanzhuBtn.setText("已关注");
                                guanzhuBtn.setTextColor(0xffb3b3b3);
                                guanzhuBtn.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                // After a merchant is followed, a second request sends merchant_id
                                // to users_add_relative_merchant. Its result is not looked at.
                                if (finalAttention_type.equals("merchant")){
                                    httpImplement=new HttpImplement();
                                    httpImplement.users_add_relative_merchant(Constants.JWT, merchant_id, new OkHttpUtils.MyNetCall() {
                                        @Override
                                        public void success(Call call, String response) throws IOException {
                                        }

                                        @Override
                                        public void failed(Call call, IOException e) {

                                        }
                                    });

                                }
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {

                    }
                });
            }

        } else if (view==userLay){
            // The author block reacts only when the author's type is "user"; for merchant authors,
            // and before the detail loads, a tap does nothing.
            if(user_type!=null&&user_type.equals("user")){
                // relative is assigned only when the detail response carries that key. When the
                // key is absent, the field stays null and counts as no relation.
                if (relative==null||relative.equals("no_relative")){
                    Toast.makeText(this, "对方还不是您的客户，您无权限查看其个人信息", Toast.LENGTH_SHORT).show();
                }else {
                    // Opens the customer detail page for the author. The "fromActivity" extra
                    // tells that page which screen opened it.
                    Intent intent = new Intent(this, KehuXiangqingActivity.class);
                    intent.putExtra("user_id",Tuser_id);
                    intent.putExtra("fromActivity", "QuanziXiangqingActivity");
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * Turns the picture objects into a list of their "url" strings. An entry that fails to parse
     * is logged and skipped, so the list can be shorter than the array.
     */
    private void setBannerData(JSONArray pictures) {
        List<String> list = new ArrayList<>();

        for (int i = 0; i < pictures.length(); i++) {
            try {
                JSONObject jsonObject = pictures.getJSONObject(i);
                String url = jsonObject.getString("url");
                list.add(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //设置图片加载器
        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object o, ImageView imageView) {
                Glide.with(context).load(o).into(imageView);
            }
        });
        //设置图片集合
        banner.setImages(list);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(1000 * 60 * 60 * 24);
        //设置指示器位置（当banner模式中有指示器时）
        banner.setIndicatorGravity(6);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                viewPluImg(position);
            }
        });

        // start() comes last so the banner is built with the loader, images and settings given
        // above.
        banner.start();
    }

    /**
     * Loads the moment detail and copies it into the fields and views. It sets the state that the
     * like, collect, follow and author-block handlers depend on.
     */
    private void initData() {
        httpImplement = new HttpImplement();
        Intent intent = getIntent();
        momentId = intent.getIntExtra("momentId", 0);
        httpImplement.getMomentsDes(Constants.JWT, "" + momentId, "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                // Both parsing and view updates run inside the posted Runnable on the main thread.
                // Each getInt, getString or getBoolean throws JSONException when its key is
                // missing, which ends the block at that point; for example, a missing "followed"
                // leaves followed null and skips every view update below it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            if (status!=null&&status.equals("ok")){
                                String content = jsonObject.getString("content");
                                like = jsonObject.getInt("like");
                                is_like = jsonObject.getBoolean("is_like");
                                String userName = jsonObject.getString("user");
                                String avatar = jsonObject.getString("avatar");
                                String createdAt = jsonObject.getString("created_at");

                                collection_size = jsonObject.getInt("collection_size");
                                is_collected = jsonObject.getBoolean("is_collected");
                                merchant_id = jsonObject.getInt("merchant_id");
                                Tuser_id = jsonObject.getInt("user_id");
                                user_type = jsonObject.getString("user_type");
                                followed = jsonObject.getBoolean("followed");
                                // Unlike the keys above, a missing "relative" is caught right
                                // here, so the rest of the parsing carries on.
                                try {
                                    relative = jsonObject.getString("relative");
                                } catch (JSONException e) {

                                }
                                System.out.println("this.user_type:" + "merchant");
                                // Initial display follows the same rules as the toggles: the
                                // selected state mirrors the flag, and a zero count hides its
                                // label.
                                if (is_like){
                                    DianzanImg.setSelected(true);
                                }else{
                                    DianzanImg.setSelected(false);
                                }
                                if (like == 0) {
                                    dianzanCountTv.setVisibility(View.GONE);
                                } else {
                                    dianzanCountTv.setVisibility(View.VISIBLE);
                                    dianzanCountTv.setText(like+"");
                                }
                                if (is_collected){
                                    soucangImg.setSelected(true);
                                }else{
                                    soucangImg.setSelected(false);
                                }
                                if (collection_size == 0) {
                                    soucangCountTv.setVisibility(View.GONE);
                                } else {
                                    soucangCountTv.setVisibility(View.VISIBLE);
                                    soucangCountTv.setText(collection_size+"");
                                }
                                System.out.println("followed:"+followed);
                                if (followed){
                                    guanzhuBtn.setText("已关注");
                                    guanzhuBtn.setTextColor(0xffb3b3b3);
                                    guanzhuBtn.setBackgroundResource(R.drawable.shape_yiguanzhu);
                                }else {
                                    guanzhuBtn.setText("+ 关注");
                                    guanzhuBtn.setBackgroundResource(R.drawable.shape_guanzhu);
                                    guanzhuBtn.setTextColor(Color.BLACK);
                                }

                                // A missing "merchant" key throws, but an empty object, whose
                                // toString is "{}", means no merchant is attached and hides the
                                // merchant block.
                                JSONObject merchant = jsonObject.getJSONObject("merchant");
                                if (merchant!=null&&!merchant.toString().equals("{}")){
                                    int id = merchant.getInt("id");
                                    String shangjiaName = merchant.getString("name");
                                    String shangjiaAddress = merchant.getString("region");
                                    String detailAddress = merchant.getString("detail_address");
                                    String logoUrl = merchant.getString("logo");
                                    merchantNameTv.setText(shangjiaName);
                                    merchantAddressTv.setText(shangjiaAddress + detailAddress);
                                    Glide.with(QuanziXiangqingActivity.this).load(logoUrl).into(merchantLogoImg);
                                }else {
                                    shangjiaDesLay.setVisibility(View.GONE);
                                }

                                // The membership card uses the same "{}" test. Its face image goes
                                // into two image views, logoImg and kaImg.
                                JSONObject membership_card = jsonObject.getJSONObject("membership_card");
                                if (membership_card!=null&&!membership_card.toString().equals("{}")){
                                    membership_cardId = membership_card.getInt("id");
                                    String kaName = membership_card.getString("name");
                                    String kaImgUrl = membership_card.getString("face");
                                    String kaComment = membership_card.getString("comment");
                                    kayuTv.setText(kaComment);
                                    TextView kaNameTv = findViewById(R.id.kaNameTv);
                                    kaNameTv.setText(kaName);
                                    ImageView logoImg = findViewById(R.id.logoImg);
                                    Glide.with(QuanziXiangqingActivity.this).load(kaImgUrl).into(logoImg);
                                    Glide.with(QuanziXiangqingActivity.this).load(kaImgUrl).into(kaImg);
                                }else {
                                    huiyuankaDesLay.setVisibility(View.GONE);
                                }
                                // When neither the merchant block nor the card block is visible,
                                // their shared container is hidden too, so it takes no space.
                                if (shangjiaDesLay.getVisibility()==View.GONE&&huiyuankaDesLay.getVisibility()==View.GONE){
                                    findViewById(R.id.shangjiaAndHuiyuankaLay).setVisibility(View.GONE);
                                }

                                // The array is stored in the field before the banner is built,
                                // because a later banner tap reads it again in viewPluImg.
                                pictures = jsonObject.getJSONArray("pictures");
                                setBannerData(pictures);

                                userNameTv.setText(userName);
                                // The moment's creation time is shown as received, followed by a
                                // suffix, unlike comment rows, which show it relative to now.
                                timeTv.setText(createdAt + "发布");
                                Glide.with(QuanziXiangqingActivity.this).load(avatar).into(userHeadImg);
                                DianzanImg.setSelected(is_like);
                                contentTv.setText(content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Fetches all comments and rebuilds the whole list. It runs at start and again after each
     * successful comment, reply or comment like/unlike, so those actions show the server's state
     * instead of being patched in place.
     */
    private void initDataComments() {
        httpImplement = new HttpImplement();
        // Reads the id from the intent again into a local that hides the momentId field. Both come
        // from the same extra, so they hold the same value.
        int momentId = getIntent().getIntExtra("momentId", 0);
        httpImplement.getMoments_comments(Constants.JWT, "" + momentId, "merchant", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status!=null&&status.equals("ok")){
                        // The array is parsed on the callback's thread and captured by the
                        // Runnable, which does every view change on the main thread.
                        JSONArray comments = jsonObject.getJSONArray("comments");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Two counters show the comment count: the header text with a
                                // prefix, and the bottom bar label, which is hidden when there are
                                // no comments.
                                pinglunCounTv2.setText("评论 " + comments.length());
                                if (comments.length() == 0) {
                                    pinglunCountTv.setVisibility(View.GONE);
                                } else {
                                    pinglunCountTv.setVisibility(View.VISIBLE);
                                    pinglunCountTv.setText(comments.length() + "");
                                }
                                // A new adapter and layout manager are made on every reload, so
                                // scroll position inside the list and any optimistic row states
                                // are dropped.
                                MyAdapter myAdapter = new MyAdapter(QuanziXiangqingActivity.this, comments);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(QuanziXiangqingActivity.this);
                                layoutManager.setOrientation(RecyclerView.VERTICAL);
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(myAdapter);
                                // With nested scrolling off, the list sits inside the outer
                                // ScrollView at full height and the page scrolls as a whole.
                                recyclerView.setNestedScrollingEnabled(false);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }


    /**
     * 查看图片
     *
     * @param position
     */
    private void viewPluImg(int position) {
        // Builds the URL list again from the stored pictures array each time it is called, then
        // opens the image viewer with that list and the start index.
        ArrayList<String> img_list = new ArrayList<>();
        for (int i = 0; i < pictures.length(); i++) {
            try {
                JSONObject jsonObject = pictures.getJSONObject(i);
                String url = jsonObject.getString("url");
                img_list.add(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, PlusImageActivity.class);
        intent.putStringArrayListExtra(IMG_LIST, img_list);
        intent.putExtra( POSITION, position);
        intent.putExtra("fromActivity","QuanziXiangqingActivity");
        startActivity(intent);
    }

    /**
     * Adapter over the raw comments JSONArray; each row is read from JSON when it is bound. Its
     * item count is the array length.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.CommentViewHolder> {
        private JSONArray comments;
        private Context mContext;

        public MyAdapter(Context context, JSONArray comments) {
            this.comments = comments;
            this.mContext = context;
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            System.out.println("---------------onCreateViewHolder---------------------");
            return new CommentViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quanzi_pinglun, parent, false)));
        }

        @Override
        public void onBindViewHolder(CommentViewHolder viewHolder, int position) {

            try {
                // Every key here is required: a missing key, or a date that fails to parse, goes
                // to the catch blocks at the end, and the rest of this bind is skipped.
                JSONObject jsonObject = comments.getJSONObject(position);
                final int comment_id = jsonObject.getInt("comment_id");
                int user_id = jsonObject.getInt("user_id");
                String Tuser_type = jsonObject.getString("user_type");
                String content = jsonObject.getString("content");
                String user_name = jsonObject.getString("user_name");
                String user_avatar = jsonObject.getString("user_avatar");
                String created_at = jsonObject.getString("created_at");
                int comment_likes = jsonObject.getInt("comment_likes");
                boolean is_comment_like = jsonObject.getBoolean("is_comment_like");
                final JSONArray replies = jsonObject.getJSONArray("replies");
                System.out.println("comment_id:" + comment_id + "   content;" + content);
                // The creation time is parsed as local time in the device's default time zone and
                // compared with now to build a relative label.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date created_at_date = sdf.parse(created_at);
                Date now_date = new Date();
                // Worked cases: 5 minutes old gives "5" plus the minutes suffix; 119 minutes gives
                // 119 / 60 = 1 hour, since the division truncates; 1800 minutes gives 30 hours,
                // which is 24 or more, so the plain date in yyyy-MM-dd is shown.
                long millisecond = now_date.getTime() - created_at_date.getTime();
                long minutes = millisecond / (1000 * 60);// 分钟数
                System.out.println("created_at:" + created_at);
                System.out.println("daysBetweenMinute:" + minutes);
                if (minutes>=60){
                    long hours = minutes / 60;
                    if (hours>=24){
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                        String format = sdf2.format(created_at_date);
                        viewHolder.created_atTv.setText(format+"发布");
                    }else {
                        viewHolder.created_atTv.setText(hours+"小时前发布");
                    }

                }else {
                    viewHolder.created_atTv.setText(minutes+"分钟前发布");
                }

                viewHolder.commentContentTv.setText(SpanStringUtils.getEmotionContent(1, mContext, viewHolder.commentContentTv, content));
                viewHolder.commentNameTv.setText(user_name);
                viewHolder.dianzanNumTv.setText(comment_likes+"");
                // The like icon and the color of its count both follow the server's
                // is_comment_like flag for this comment.
                viewHolder.dianzanImg.setSelected(is_comment_like);
                if (is_comment_like){
                    viewHolder.dianzanNumTv.setTextColor(0xffd73e1f);

                }else {
                    viewHolder.dianzanNumTv.setTextColor(0xff3d3d3d);
                }

                Glide.with(QuanziXiangqingActivity.this).load(user_avatar).into(viewHolder.commentImage);

                // Each row builds its own reply adapter and gives it the comment author's user_id.
                // That id decides how each reply line is worded.
                PinglunMyAdapter myAdapter = new PinglunMyAdapter(QuanziXiangqingActivity.this, replies,user_id);
                LinearLayoutManager layoutManager = new LinearLayoutManager(QuanziXiangqingActivity.this);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                viewHolder.pinglunRecyclerView.setLayoutManager(layoutManager);
                viewHolder.pinglunRecyclerView.setAdapter(myAdapter);
                viewHolder.pinglunRecyclerView.setNestedScrollingEnabled(false);


                // The icon flips at once, before the request. On success the whole list is
                // reloaded from the server; on failure the flipped icon stays as it is.
                viewHolder.dianzanImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("comment_id:" + comment_id + "   content;" + content);
                        if (is_comment_like){
                            viewHolder.dianzanImg.setSelected(false);
                            httpImplement.moments_cancel_like(Constants.JWT, comment_id + "", "comment", "merchant", new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {
                                    initDataComments();
                                }

                                @Override
                                public void failed(Call call, IOException e) {

                                }
                            });
                        }else {
                            viewHolder.dianzanImg.setSelected(true);
                            httpImplement.moments_like(Constants.JWT, comment_id + "", "comment", "merchant", new OkHttpUtils.MyNetCall() {
                                @Override
                                public void success(Call call, String response) throws IOException {
                                    initDataComments();
                                }

                                @Override
                                public void failed(Call call, IOException e) {

                                }
                            });
                        }

                    }
                });
                // Opens the input panel in reply mode for this comment. The target (comment author
                // id, comment id and this row's user_type) goes through setPinglunId, and the send
                // callback in initEmotionMainFragment reads it from there.
                viewHolder.pinglunImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.bottom_lay).setVisibility(View.GONE);
                        findViewById(R.id.fl_emotionview_main).setVisibility(View.VISIBLE);
                        emotionMainFragment.mEmotionKeyboard.showSoftInput(true);
                        CommentType = 1;

                        findViewById(R.id.bottom_lay).setVisibility(View.GONE);

                        findViewById(R.id.fl_emotionview_main).setVisibility(View.VISIBLE);
                        emotionMainFragment.mEmotionKeyboard.showSoftInput(true);


                            // The comment is read again from the array at the bound position, so
                            // the stored ids are those of the row's comment at bind time.
                            try {
                                JSONObject jsonObject1 = comments.getJSONObject(position);
                                int comment_id = jsonObject1.getInt("comment_id");
                                int user_id = jsonObject1.getInt("user_id");
                                CommentType = 1;

                                findViewById(R.id.bottom_lay).setVisibility(View.GONE);

                                findViewById(R.id.fl_emotionview_main).setVisibility(View.VISIBLE);
                                emotionMainFragment.mEmotionKeyboard.showSoftInput(true);
                                QuanziXiangqingActivity.this.setPinglunId(user_id,comment_id,Tuser_type);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                    }
                });
                // Reports this comment. The dialog lists the complaint type names in the same
                // order as tousuTypes, so the picked index "which" selects the matching type id.
                viewHolder.pinglunCloseImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tousuTypes!=null){
                            // An entry that fails to parse leaves its menu slot null, but the
                            // indexes still line up with tousuTypes.
                            String[] menu = new String[tousuTypes.length()];
                            for (int i = 0; i <tousuTypes.length(); i++) {
                                try {
                                    JSONObject menu_item = tousuTypes.getJSONObject(i);
                                    int id = menu_item.getInt("id");
                                    String name = menu_item.getString("name");
                                    menu[i]=name;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(QuanziXiangqingActivity.this);
                            builder.setTitle("请选择投诉类型");

                            builder.setItems(menu, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    try {
                                        httpImplement.complaints(Constants.JWT, tousuTypes.getJSONObject(which).getInt("id"), comment_id, "comment", new OkHttpUtils.MyNetCall() {
                                            @Override
                                            public void success(Call call, String response) throws IOException {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // A status of "ok" shows a fixed confirmation; any
                                                    // other status shows the server's "message" text. If
                                                    // either key is missing, the JSONException is logged
                                                    // and no toast appears.
                                                    final String message = jsonObject.getString("status").equals("ok") ? "您的投诉已提交" : jsonObject.getString("message");
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(QuanziXiangqingActivity.this,message,Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void failed(Call call, IOException e) {

                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            builder.create().show();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return comments.length();
        }

        /**
         * Caches each comment row's views. The reply trigger is a TextView even though its field
         * name matches the image fields.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {
            private ImageView commentImage;
            private TextView commentNameTv;
            private TextView commentContentTv;
            private ImageView dianzanImg;
            private TextView pinglunImg;
            private RecyclerView pinglunRecyclerView;
            private TextView created_atTv;
            private TextView dianzanNumTv;
            private ImageView pinglunCloseImg;


            public CommentViewHolder(View convertView) {
                super(convertView);
                commentImage = (ImageView) convertView.findViewById(R.id.commentImg);
                commentContentTv = (TextView) convertView.findViewById(R.id.commentContent);
                commentNameTv = (TextView) convertView.findViewById(R.id.commentName);
                dianzanImg = (ImageView) convertView.findViewById(R.id.dianzanImg);
                pinglunImg = (TextView) convertView.findViewById(R.id.pinglunImg);
                pinglunRecyclerView = (RecyclerView) convertView.findViewById(R.id.pinglun_recycler_view);
                created_atTv = (TextView) convertView.findViewById(R.id.created_atTv);
                dianzanNumTv = (TextView) convertView.findViewById(R.id.dianzanNumTv);
                pinglunCloseImg = (ImageView) convertView.findViewById(R.id.pinglunCloseImg);

            }
        }
    }

    /**
     * Adapter for the replies under one comment. user_id is the id of the parent comment's author,
     * passed in from the comment row.
     */
    class PinglunMyAdapter extends RecyclerView.Adapter<PinglunMyAdapter.ReplyViewHolder> {
        private JSONArray replies;
        private Context mContext;
        private int user_id;

        public PinglunMyAdapter(Context context, JSONArray replies,int user_id) {
            this.user_id = user_id;
            this.replies = replies;
            this.mContext = context;
        }

        @Override
        public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            System.out.println("---------------onCreateViewHolder---------------------");
            return new ReplyViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quanzi_pinglun_pinglun, parent, false)));
        }

        @Override
        public void onBindViewHolder(ReplyViewHolder viewHolder, int position) {

            try {
                JSONObject jsonObject = replies.getJSONObject(position);
                int from_user_id = jsonObject.getInt("from_user_id");
                String from_user_name = jsonObject.getString("from_user_name");
                int to_user_id = jsonObject.getInt("to_user_id");
                String to_user_name = jsonObject.getString("to_user_name");
                String content = jsonObject.getString("content");
                // A reply addressed to the comment's author is shown as "from:content" with the
                // sender's name colored. Any other reply is shown as from, a two-character reply
                // word, to, then ":content", with both names colored.
                if (to_user_id == user_id) {
                    String format = String.format("<font color=\"#FACA00\">%s</font>%s", from_user_name,":" + content);
                    String contentStr = from_user_name+":" + content;
                    SpannableString spannableString = SpanStringUtils.getEmotionContent(1, mContext, viewHolder.contentTv, contentStr);
                    ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.parseColor("#FACA00"));
                    // Colors characters 0 to the sender name's length, which is the name at the
                    // start of contentStr.
                    spannableString.setSpan(styleSpan, 0, from_user_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.contentTv.setText(spannableString);
                } else {
                    String format1 = String.format("<font color=\"#FACA00\">%s</font>%s<font color=\"#FACA00\">%s</font>%s%s", from_user_name, "回复",to_user_name,":" , content);
                    String contentStr = from_user_name + "回复" + to_user_name+":" + content;
                    SpannableString spannableString = SpanStringUtils.getEmotionContent(1, mContext, viewHolder.contentTv, contentStr);
                    ForegroundColorSpan styleSpan = new ForegroundColorSpan(Color.parseColor("#FACA00"));
                    spannableString.setSpan(styleSpan, 0, from_user_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan toStyleSpan = new ForegroundColorSpan(Color.parseColor("#FACA00"));
                    // The recipient's name starts after the sender's name plus the two-character
                    // reply word. Example: sender "Li" (length 2) and recipient "Wang" (length 4)
                    // give the spans [0,2) and [4,8).
                    spannableString.setSpan(toStyleSpan, from_user_name.length()+2, from_user_name.length()+2+to_user_name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.contentTv.setText(spannableString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return replies.length();
        }


        /**
         * Holds the single text view of a reply line.
         */
        class ReplyViewHolder extends RecyclerView.ViewHolder {
            private TextView contentTv;


            public ReplyViewHolder(View itemView) {
                super(itemView);
                contentTv = (TextView) itemView.findViewById(R.id.contentTv);
            }
        }
    }

    /**
     * Creates the emotion keyboard fragment, binds it to the page's root layout, wires its send
     * button and puts it in the hidden container. onCreate calls it first in initView, before any
     * request starts, so emotionMainFragment is set by the time any touch or click handler uses
     * it.
     */
    public void initEmotionMainFragment() {
        //构建传递参数
        Bundle bundle = new Bundle();
        //绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext", true);
        //隐藏控件
        bundle.putBoolean("hide bar's editText and btn", false);
        //替换fragment
        //创建修改实例
        emotionMainFragment =
                (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);

        emotionMainFragment.bindToContentView(findViewById(R.id.root_lay));
        // On send, the panel is closed first: the bottom bar comes back, the emotion container is
        // hidden and the keyboard is hidden. Then the text is posted.
        emotionMainFragment.setOnFasongInter(new EmotionMainFragment.FasongInter() {
            @Override
            public void onclick(String str) {
                findViewById(R.id.bottom_lay).setVisibility(View.VISIBLE);
                findViewById(R.id.fl_emotionview_main).setVisibility(View.GONE);
                emotionMainFragment.mEmotionKeyboard.hideSoftInput();
                // Mode 0 posts the text as a comment on momentId. Any other value sends a reply
                // using the user_id, comment_id and Tuser_type stored by setPinglunId. Both reload
                // the list on success.
                if (CommentType==0){
                    httpImplement.setMoments_comment(Constants.JWT, momentId + "", str, "merchant", new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            initDataComments();
                        }

                        @Override
                        public void failed(Call call, IOException e) {

                        }
                    });
                }else {
                    // initDataComments can be called straight from this callback because it does
                    // its own view work through runOnUiThread.
                    httpImplement.setMoments_reply(Constants.JWT, user_id + "", comment_id + "", str, "merchant", Tuser_type,new OkHttpUtils.MyNetCall() {
                        @Override
                        public void success(Call call, String response) throws IOException {
                            initDataComments();
                        }

                        @Override
                        public void failed(Call call, IOException e) {

                        }
                    });
                }
            }
        });
        //将fragment添加到边布局
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into fl_emotionview_main and the transaction is put on the back stack.
        // onBackPressed is overridden without calling super, so the back key does not pop that
        // entry.
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        //把fragment添加到Activity返回栈中，
        transaction.addToBackStack(null);
        transaction.commit();
        // The container starts hidden; the comment and reply entry points show it together with
        // the soft keyboard.
        findViewById(R.id.fl_emotionview_main).setVisibility(View.GONE);
    }

    /**
     * Stores the reply target for the next send in reply mode. The values stay until another reply
     * button overwrites them.
     */
    private void setPinglunId(int user_id,int comment_id,String Tuser_type) {
        this.user_id=user_id;
        this.comment_id=comment_id;
        this.Tuser_type=Tuser_type;
    }

    /**
     * Back first closes an open input panel and puts the bottom bar back; only when the panel is
     * already hidden does it finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.fl_emotionview_main).getVisibility() == View.VISIBLE) {
            findViewById(R.id.bottom_lay).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_emotionview_main).setVisibility(View.GONE);
            emotionMainFragment.mEmotionKeyboard.hideSoftInput();
        } else {
            finish();
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        // getIdentifier looks up the platform's own "status_bar_height" dimen in the "android"
        // package; it returns 0 when there is no such resource, and getDimensionPixelSize(0) then
        // throws Resources.NotFoundException.
        Resources resources = context.getResources();
        //根据status_bar_height资源的ID获取尺寸值
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        System.out.println("11111111111111");
        return super.onContextItemSelected(item);
    }
}
