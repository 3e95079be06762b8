/*
 * Lets a merchant view and edit the store profile: on start it parses the area JSON into a
 * three-level province/city/area picker, asks the server for the certification state and the
 * current store data, and fills the form from that data. The logo and storefront photos come from
 * one single-picture picker (request code 21), with selectImg recording which of the two it
 * serves. Gallery pictures come from a multi-select library, and the location comes from the map
 * screen. Two lists are shared by every grid path: mPicList holds local paths picked here and
 * mPicUrlList holds server URLs. allPicList is always rebuilt as local paths then URLs, and the
 * grid adapter is recreated from it. Commit checks the form, then sends the fields, the new files,
 * the deleted picture ids and the new local pictures in one update call.
 */
package com.telmevia.xiaozhitiao.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.wildma.pictureselector.PictureSelector;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.baidumap.BaiduMapSelectActivity;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.main.DataUtils;
import com.telmevia.xiaozhitiao.main.WebViewActivity;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.okhttp.UrlConstant;
import com.telmevia.xiaozhitiao.view.GridViewAdapter;
import com.telmevia.xiaozhitiao.view.PictureSelectorConfig;
import com.telmevia.xiaozhitiao.view.PlusImageActivity;
import com.telmevia.xiaozhitiao.view.TimeRangePickerDialog;
import com.telmevia.xiaozhitiao.vo.Areas;
import com.telmevia.xiaozhitiao.vo.Cities;
import com.telmevia.xiaozhitiao.vo.ProCityArea;
import com.telmevia.xiaozhitiao.vo.Regions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺资料
 */
public class DianpuZiliaoActivity extends Activity implements View.OnClickListener {
    private ImageView logo_img, mentou_img, selectImg,mapPicImg;
    private Button return_btn, commit_btn, readBtn;
    private TextView time_tv, tipsTv, diquTv,jingweidu_tv;
    private GridView gridView;
    private EditText name_et, leimu_et, phone_et, address_et;
    private RelativeLayout jingweiduLay;
    private GridViewAdapter mGridViewAddImgAdapter;
    /**
     * The environment picture array exactly as the server returned it; commit turns the positions
     * in deletePicPositions into ids by indexing this array.
     */
    private JSONArray firstEnvironment_pics;
    private HttpImplement httpImplement;
    /**
     * logoFile and mentouFile stay null until a new picture is picked on this screen, and dituFile
     * stays null until the map screen answers; null values are passed to merchantsUpdate as they
     * are.
     */
    private File logoFile,mentouFile,dituFile;
    // 传递的使用Intent的键值对
    public  static final String IMG_LIST = "img_list";

    /**
     * Request code for the PlusImageActivity preview; that screen answers with
     * RESULT_CODE_VIEW_IMG and its edited lists.
     */
    public static final int REQUEST_CODE_MAIN = 10;
    // 返回码
    public static final int RESULT_CODE_VIEW_IMG = 11;
    public static final int REQUEST_CODE_BAIDU = 12;//百度地图请求码

    /**
     * Intent key for the index of the tapped picture handed to the preview.
     */
    public  static final String POSITION = "position";
    public  static final String PIC_PATH = "pic_path";

    /**
     * Cap on local plus server pictures together; the grid click uses it to choose between adding
     * and previewing, and to work out how many more may be picked.
     */
    public static final int MAX_SELECT_PIC_NUM = 9;
    /**
     * Paths of compressed pictures picked on this screen; only these become upload files in
     * commit.
     */
    private ArrayList<String> mPicList = new ArrayList<>();
    /**
     * URLs of the environment pictures already on the server, appended by the merchants response.
     */
    private ArrayList<String> mPicUrlList = new ArrayList<>();
    /**
     * Always mPicList followed by mPicUrlList, so a grid position below mPicList.size() is a local
     * picture and the rest are server URLs.
     */
    private ArrayList<String> allPicList = new ArrayList<>();

    /**
     * Positions chosen for deletion in the preview; each preview answer replaces the whole list.
     */
    private ArrayList<Integer> deletePicPositions = new ArrayList<>();

    /**
     * The three picker levels are aligned by index: options2Items.get(p) holds the cities of
     * province p, and options3Items.get(p).get(c) holds the areas of city c in that province.
     */
    private List<Regions> options1Items = new ArrayList<>();//第一次的数组
    private ArrayList<ArrayList<Cities>> options2Items = new ArrayList<>();//第二次的数组
    private ArrayList<ArrayList<ArrayList<Areas>>> options3Items = new ArrayList<>();//第三次的数组
    /**
     * Stays -1 until an area is chosen in the picker on this screen; commit sends it as text, so
     * an unchanged region goes out as "-1".
     */
    int region_id = -1;
    //经纬度
    String longitude = "0";
    /**
     * Kept as strings and sent as they are; they start as "0" and are replaced by the merchants
     * response or by the map result.
     */
    String latitude = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before initView looks up views, and httpImplement has to exist
        // before initView, because initView starts the network requests.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
       setContentView(R.layout.activity_dianpuziliao);
        httpImplement= new HttpImplement();
        initView();
        // The picker may answer a recreated screen (turned, or reclaimed while the picker was
        // open), which has to know again which picture it asked for and keeps
        // the pictures picked before. Glide takes the place of a picture still loading.
        if (savedInstanceState != null) {
            // When no id was saved the default View.NO_ID is used, and the lookup then leaves
            // selectImg null.
            selectImg = findViewById(savedInstanceState.getInt("selectImg", View.NO_ID));
            logoFile = (File) savedInstanceState.getSerializable("logoFile");
            mentouFile = (File) savedInstanceState.getSerializable("mentouFile");
            if (logoFile != null) {
                Glide.with(this).load(logoFile).into(logo_img);
            }
            if (mentouFile != null) {
                Glide.with(this).load(mentouFile).into(mentou_img);
            }
        }
    }

    private void initView(){
        // String.format puts the asterisk inside a font tag, so Html.fromHtml shows the required
        // mark in #E94916 after the label; labels s2 to s10 follow the same pattern.
        String s1 = String.format("店铺名称<font color=\"#E94916\">%s", "*");
        TextView tv1 = (TextView) findViewById(R.id.tips1);
        tv1.setText(Html.fromHtml(s1));

        String s2 = String.format("经营类目<font color=\"#E94916\">%s", "*");
        TextView tv2 = (TextView) findViewById(R.id.tips2);
        tv2.setText(Html.fromHtml(s2));

        String s3 = String.format("店铺电话<font color=\"#E94916\">%s", "*");
        TextView tv3 = (TextView) findViewById(R.id.tips3);
        tv3.setText(Html.fromHtml(s3));

        String s4 = String.format("经营时间<font color=\"#E94916\">%s", "*");
        TextView tv4 = (TextView) findViewById(R.id.tips4);
        tv4.setText(Html.fromHtml(s4));
        String s5 = String.format("经纬度<font color=\"#E94916\">%s", "*");
        TextView tv5 = (TextView) findViewById(R.id.tips5);
        tv5.setText(Html.fromHtml(s5));

        String s6 = String.format("所在地区<font color=\"#E94916\">%s", "*");
        TextView tv6 = (TextView) findViewById(R.id.tips6);
        tv6.setText(Html.fromHtml(s6));

        String s7 = String.format("详细地址<font color=\"#E94916\">%s", "*");
        TextView tv7 = (TextView) findViewById(R.id.xiangxidizhi);
        tv7.setText(Html.fromHtml(s7));

        String s8 = String.format("商家logo<font color=\"#E94916\">%s", "*");
        TextView tv8 = (TextView) findViewById(R.id.logo_tips1);
        tv8.setText(Html.fromHtml(s8));

        String s9 = String.format("门头照<font color=\"#E94916\">%s", "*");
        TextView tv9 = (TextView) findViewById(R.id.mentou_tips1);
        tv9.setText(Html.fromHtml(s9));

        String s10 = String.format("商家照片<font color=\"#E94916\">%s", "*");
        TextView tv10 = (TextView) findViewById(R.id.tips7);
        tv10.setText(Html.fromHtml(s10));

        // The agreement title is coloured #FACA00, and tapping the text opens WebViewActivity on
        // UrlConstant.merchant.
        String s = String.format("已阅读并同意商家<font color=\"#FACA00\">%s", "《入驻协议》");
        TextView ruzhuTv = (TextView) findViewById(R.id.ruzhuTv);
        ruzhuTv.setText(Html.fromHtml(s));

        ruzhuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DianpuZiliaoActivity.this, WebViewActivity.class);
                intent.putExtra("url", UrlConstant.merchant);
                startActivity(intent);
            }
        });

        readBtn = (Button) findViewById(R.id.read);
        // The agreement starts as accepted; commit is refused only after the user toggles this
        // button off.
        readBtn.setSelected(true);

        mapPicImg=(ImageView)findViewById(R.id.mapPicImg);

        tipsTv = (TextView) findViewById(R.id.tips);
        commit_btn = (Button) findViewById(R.id.commit_btn);
        return_btn = (Button) findViewById(R.id.back);
        time_tv = (TextView) findViewById(R.id.time_tv);
        logo_img = (ImageView) findViewById(R.id.logo_img);
        mentou_img = (ImageView) findViewById(R.id.mentou_img);
        name_et = (EditText) findViewById(R.id.name_et);
        leimu_et = (EditText) findViewById(R.id.leimu_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        address_et = (EditText) findViewById(R.id.address_et);
        diquTv = (TextView) findViewById(R.id.diquTv);
        jingweiduLay = (RelativeLayout) findViewById(R.id.jingweiduLay);
        jingweidu_tv = (TextView) findViewById(R.id.jingweidu_tv);
        gridView = (GridView) findViewById(R.id.gridView);

        // initGridView needs gridView found first; here both picture lists are still empty.
        initGridView();

        return_btn.setOnClickListener(this);
        tipsTv.setOnClickListener(this);
        time_tv.setOnClickListener(this);
        logo_img.setOnClickListener(this);
        mentou_img.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        diquTv.setOnClickListener(this);
        readBtn.setOnClickListener(this);
        jingweiduLay.setOnClickListener(this);
        mapPicImg.setOnClickListener(this);

        // Default opening hours; commit splits this text at "-", so it must keep the "start-end"
        // form.
        time_tv.setText("00:00-23:59");
        // Area data is parsed synchronously from Constants.AREAJSON, so the picker lists are ready
        // before the user can open the picker.
        initJsonData(Constants.AREAJSON);
        // Certification check. Its UI work is posted with runOnUiThread, so the callback may run
        // off the main thread; a missing key throws JSONException, which is printed, and the tip
        // then stays unchanged.
        httpImplement.merchantsCert_info(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // The tip changes only for status "ok". An empty contact_name means the store
                    // is not certified: the tip then becomes a link that replaces the activity's
                    // own listener. Otherwise the tip is hidden.
                    if (status != null && status.equals("ok")) {
                        final String contact_name = jsonObject.getString("contact_name");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (contact_name != null && contact_name.equals("")) {
                                    String s = String.format("店铺未认证，是否现在进行认证？ <font color=\"#FACA00\">%s", "立即认证");
                                    tipsTv.setText(Html.fromHtml(s));
                                    tipsTv.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(DianpuZiliaoActivity.this, DianpuRenZhengActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    tipsTv.setVisibility(View.GONE);
                                }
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

        // Loads the saved store profile. All keys are read before the status check, so a missing
        // key stops the whole fill through the JSONException catch.
        httpImplement.merchants(Constants.JWT, new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    final String name = jsonObject.getString("name");
                    final String business_category = jsonObject.getString("business_category");
                    final String phone = jsonObject.getString("phone");
                    final String start_time = jsonObject.getString("start_time");
                    final String end_time = jsonObject.getString("end_time");
                    final String region = jsonObject.getString("region");
                    final String detail_address = jsonObject.getString("detail_address");
                    // The coordinates are written on the callback thread before the status check;
                    // commit and the map screen later read these fields.
                    longitude = jsonObject.getString("longitude");
                    latitude = jsonObject.getString("latitude");
                    final String logo = jsonObject.getString("logo");
                    final String door_design = jsonObject.getString("door_design");
                    final String map_pic = jsonObject.getString("map_pic_url");
                    JSONArray environment_pics = jsonObject.getJSONArray("enviorment_pics");
                    firstEnvironment_pics = environment_pics;
                    // Each response appends its URLs to mPicUrlList whatever its status, so the
                    // grid later shows them after any local pictures.
                    for (int i = 0; i < environment_pics.length(); i++) {
                        JSONObject jsonObject1 = environment_pics.getJSONObject(i);
                        String url = jsonObject1.getString("url");
                        mPicUrlList.add(url);
                    }
                    System.out.println("status:"+status);
                    if (status.equals("ok")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The form is filled only when the store already has a name;
                                // otherwise the defaults from initView stay.
                                if (name != null && !name.equals("")) {
                                    name_et.setText(name);
                                    leimu_et.setText(business_category);
                                    phone_et.setText(phone);
                                    time_tv.setText(start_time + "-" + end_time);
                                    address_et.setText(detail_address);
                                    diquTv.setText(region);
                                    jingweidu_tv.setText("经度："+longitude+" 纬度："+latitude);

                                    // A picture picked before the screen was recreated
                                    // stays in view.
                                    if (logoFile == null && logo != null && !logo.equals("")) {
                                        Glide.with(DianpuZiliaoActivity.this).load(logo).into(logo_img);
                                    }
                                    if (mentouFile == null && door_design != null && !door_design.equals("")) {
                                        Glide.with(DianpuZiliaoActivity.this).load(door_design).into(mentou_img);
                                    }
                                    if (map_pic != null && !map_pic.equals("")) {
                                        Glide.with(DianpuZiliaoActivity.this).load(map_pic).into(mapPicImg);
                                    }
                                    // The same rebuild used elsewhere, local paths first and then
                                    // server URLs, with a new adapter so the grid shows the
                                    // fetched pictures.
                                    allPicList.clear();
                                    for (int i=0;i<mPicList.size();i++){
                                        allPicList.add(mPicList.get(i));
                                    }
                                    for (int i=0;i<mPicUrlList.size();i++){
                                        allPicList.add(mPicUrlList.get(i));
                                    }
                                    System.out.println("mPicList:"+mPicList.size());
                                    System.out.println("mPicUrlList:"+mPicUrlList.size());
                                    System.out.println("allPicList:"+allPicList.size());
                                    mGridViewAddImgAdapter = new GridViewAdapter(DianpuZiliaoActivity.this,allPicList);
                                    gridView.setAdapter(mGridViewAddImgAdapter);
                                }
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

    private void showPickerView() {// 弹出选择器

        // The three indices select province, city and area along the aligned lists. For example,
        // (0, 1, 2) takes province 0, that province's city 1 and that city's area 2; the names are
        // joined with two spaces, and only the area id is kept for commit.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(DianpuZiliaoActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getPickerViewText()
                        + "  " + options2Items.get(options1).get(options2).getPickerViewText()
                        + "  " + options3Items.get(options1).get(options2).get(options3).getPickerViewText();
                diquTv.setText(tx);
                region_id = options3Items.get(options1).get(options2).get(options3).getArea_id();
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();

        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }


    //解析数据
    private void initJsonData(String caseData) {//解析数据
        Gson gson = new Gson();
        // The JSON must match ProCityArea; the loop after it only prints the provinces and their
        // city counts.
        ProCityArea provinceBean = gson.fromJson(caseData, ProCityArea.class);
        List<Regions> regions = provinceBean.getRegions();
        for (int i=0;i<regions.size();i++){
            Regions regions1 = regions.get(i);
            String province_name = regions1.getProvince_name();
            System.out.println("province_name:"+province_name+"citySize:"+regions1.getCities().size());
        }

        /**
         * 添加省份数据
         */
        options1Items = regions;


        // options2Items and options3Items are appended to and never cleared, so this relies on
        // being called once, from initView.
        for (int i = 0; i < regions.size(); i++) {//遍历省份
            ArrayList<Cities> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<Areas>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < regions.get(i).getCities().size(); c++) {//遍历该省份的所有城市
                CityList.add(regions.get(i).getCities().get(c));

                ArrayList<Areas> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                City_AreaList.addAll(regions.get(i).getCities().get(c).getAreas());

                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity against the stored fields.
        if (v == return_btn) {
            finish();
        } else if (v == diquTv) {
            showPickerView();
        } else if (v == commit_btn) {
            // The form is only checked and sent while the agreement button is selected.
            if(readBtn.isSelected()) {
                String name = name_et.getText().toString();
                String business_category = leimu_et.getText().toString();
                String phone = phone_et.getText().toString();
                // For "09:00-18:00" the split gives "09:00" and "18:00", which are sent as the
                // start and end times.
                String start_time = time_tv.getText().toString().split("-")[0];
                String end_time = time_tv.getText().toString().split("-")[1];
                String region = region_id + "";

                String detail_address = address_et.getText().toString();
                // Only pictures picked on this screen are uploaded as files; the server pictures
                // remain known by URL only.
                List<File> imgs = new ArrayList<>();
                for (int i = 0; i < mPicList.size(); i++) {
                    imgs.add(new File(mPicList.get(i)));
                }
                // The checks run in order, and the first empty field shows its toast and stops the
                // commit; the time and the coordinates are not checked.
                if (name.equals("")) {
                    Toast.makeText(DianpuZiliaoActivity.this, "请先设置店铺名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (business_category.equals("")) {
                    Toast.makeText(DianpuZiliaoActivity.this, "请先选择类目", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (phone.equals("")) {
                    Toast.makeText(DianpuZiliaoActivity.this, "请先输入店铺电话", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (detail_address.equals("")) {
                    Toast.makeText(DianpuZiliaoActivity.this, "请先输入详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (diquTv.getText().toString().equals("")) {
                    Toast.makeText(DianpuZiliaoActivity.this, "请先选择所在地区", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds a comma-separated id list from the original server array. For example,
                // positions [0, 2] whose entries have ids 5 and 9 give "5,9"; a position whose
                // lookup throws is skipped.
                String ids = "";
                for (int i = 0; i < deletePicPositions.size(); i++) {
                    int position = deletePicPositions.get(i);
                    try {
                        JSONObject jsonObject = firstEnvironment_pics.getJSONObject(position);
                        int id = jsonObject.getInt("id");
                        if (i == 0) {
                            ids = ids + id;
                        } else {
                            ids = ids + "," + id;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("delete_pics:" + ids);
                // The files are passed as they are, so an unchanged logo, storefront or map
                // snapshot goes out as null.
                httpImplement.merchantsUpdate(Constants.JWT, name, business_category, phone, start_time, end_time, region + "", detail_address,longitude,latitude, logoFile, mentouFile,dituFile, ids, imgs, new OkHttpUtils.MyNetCall() {
                    @Override
                    public void success(Call call, String response) throws IOException {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            final String message = jsonObject.getString("message");
                            // On "ok" the screen closes and DataUtils.getDianPu is called;
                            // otherwise the server's message is shown as a toast.
                            if (status != null && status.equals("ok")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DianpuZiliaoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                        finish();
                                        DataUtils.getDianPu(DianpuZiliaoActivity.this);
                                    }
                                });

                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DianpuZiliaoActivity.this,message, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        e.printStackTrace();
                    }
                });
            }else{
                Toast.makeText(DianpuZiliaoActivity.this,  "请先勾选确认同意商家《入驻协议》", Toast.LENGTH_SHORT).show();
            }
        } else if (v == tipsTv) {
            // 认证提示的点击由网络回调另行设置
        }else if(v==time_tv){
            System.out.println("1111111111111111111111111111111111111111111");
            // The dialog starts from the current text, and a confirm writes the chosen range
            // straight back, which keeps the "start-end" form commit expects.
            new TimeRangePickerDialog(this, time_tv.getText().toString(), new TimeRangePickerDialog.ConfirmAction() {
                @Override
                public void onRightClick(String dateTime) {
                    time_tv.setText(dateTime);
                }

                @Override
                public void onLeftClick() {

                }
            }).show();
        }else if (v == logo_img) {
            // selectImg records which image the single-picture result belongs to; both pictures
            // use request code 21, which onActivityResult matches.
            selectImg=logo_img;
            PictureSelector
                    .create(DianpuZiliaoActivity.this, 21)
                    .selectPicture(false, 200, 200, 1, 1);
        }else if(v == mentou_img){
            selectImg=mentou_img;
            PictureSelector
                    .create(DianpuZiliaoActivity.this, 21)
                    .selectPicture(false, 200, 200, 1, 1);
        }else if(v== readBtn){
            readBtn.setSelected(!readBtn.isSelected());
        }else if(v==mapPicImg){
            // The map screen gets the current coordinates as strings and answers on
            // REQUEST_CODE_BAIDU.
            Intent intent = new Intent(DianpuZiliaoActivity.this,BaiduMapSelectActivity.class);
            intent.putExtra("longitude",longitude);
            intent.putExtra("latitude",latitude);
            startActivityForResult(intent,REQUEST_CODE_BAIDU);
        }
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        // Both lists are empty when this runs from initView; the adapter is replaced later as
        // pictures arrive.
        allPicList.clear();
        for (int i=0;i<mPicList.size();i++){
            allPicList.add(mPicList.get(i));
        }
        for (int i=0;i<mPicUrlList.size();i++){
            allPicList.add(mPicUrlList.get(i));
        }
        mGridViewAddImgAdapter = new GridViewAdapter(DianpuZiliaoActivity.this,allPicList);
        gridView.setAdapter(mGridViewAddImgAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果是最后一张+号的,就执行添加图片,否则查看大图
                if (position == parent.getChildCount() - 1) {
                    if (mPicList.size()+mPicUrlList.size() == MAX_SELECT_PIC_NUM) {
                        viewPluImg(position);
                    } else {
                        // 添加图片
                        selectPic(MAX_SELECT_PIC_NUM - (mPicList.size()+mPicUrlList.size()));
                    }
                } else {
                    viewPluImg(position);
                }
            }

        });
    }

    /**
     * 查看大图
     *
     * @param position
     */
    private void viewPluImg(int position) {
        // The combined list is rebuilt so the preview's position matches the grid. The preview
        // also gets both source lists, so it can tell which pictures are local and which are on
        // the server.
        allPicList.clear();
        for (int i=0;i<mPicList.size();i++){
            allPicList.add(mPicList.get(i));
        }
        for (int i=0;i<mPicUrlList.size();i++){
            allPicList.add(mPicUrlList.get(i));
        }
        Intent intent = new Intent(DianpuZiliaoActivity.this, PlusImageActivity.class);
        intent.putStringArrayListExtra(IMG_LIST, allPicList);
        intent.putStringArrayListExtra("mPicList", mPicList);
        intent.putStringArrayListExtra("mPicUrlList", mPicUrlList);
        intent.putExtra(POSITION, position);
        startActivityForResult(intent, REQUEST_CODE_MAIN);
    }

    /**
     * 选择图片
     */
    private void selectPic(int num) {
        // The picture library answers with PictureConfig.CHOOSE_REQUEST, which onActivityResult
        // passes to refreshAdapter.
        PictureSelectorConfig.initMultiConfig(DianpuZiliaoActivity.this, num);
    }

    /**
     * 通知adapter更新图片数据
     * @param selectList
     */
    private void refreshAdapter(List<LocalMedia> selectList) {
        // Only compressed media are added, by their compressed path. The combined list and the
        // adapter are rebuilt after each added picture, so the grid ends with all of them.
        for (LocalMedia media : selectList) {
            if (media.isCompressed()) {
                String path = media.getCompressPath();
                mPicList.add(path);
                allPicList.clear();
                for (int i=0;i<mPicList.size();i++){
                    allPicList.add(mPicList.get(i));
                }
                for (int i=0;i<mPicUrlList.size();i++){
                    allPicList.add(mPicUrlList.get(i));
                }
                mGridViewAddImgAdapter = new GridViewAdapter(DianpuZiliaoActivity.this,allPicList);
                gridView.setAdapter(mGridViewAddImgAdapter);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectImg != null) {
            outState.putInt("selectImg", selectImg.getId());
        }
        outState.putSerializable("logoFile", logoFile);
        outState.putSerializable("mentouFile", mentouFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("-----------------onActivityResult----------requestCode-------:"+requestCode);
        System.out.println("-----------------onActivityResult--------resultCode---------:"+resultCode);
        // A result for PictureConfig.CHOOSE_REQUEST carries the picture library's multi-select list.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = com.luck.picture.lib.PictureSelector.obtainMultipleResult(data);
            refreshAdapter(selectList);
        }
        // 从大图预览返回
        if (requestCode == REQUEST_CODE_MAIN && resultCode == RESULT_CODE_VIEW_IMG) {
            ArrayList<String> tempList = data.getStringArrayListExtra(DianpuZiliaoActivity.IMG_LIST);
            ArrayList<String> tempPicList = data.getStringArrayListExtra("mPicList");
            ArrayList<String> tempPicUrlList = data.getStringArrayListExtra("mPicUrlList");
            deletePicPositions = data.getIntegerArrayListExtra("deletePicPositions");
            mPicList.clear();
            mPicList.addAll(tempPicList);
            mPicUrlList.clear();
            mPicUrlList.addAll(tempPicUrlList);
            allPicList.clear();
            allPicList.addAll(tempList);
            allPicList.clear();
            for (int i=0;i<mPicList.size();i++){
                allPicList.add(mPicList.get(i));
            }
            for (int i=0;i<mPicUrlList.size();i++){
                allPicList.add(mPicUrlList.get(i));
            }

            mGridViewAddImgAdapter = new GridViewAdapter(DianpuZiliaoActivity.this,allPicList);
            gridView.setAdapter(mGridViewAddImgAdapter);
        }

        // This branch runs for request code 21 whenever data is present, whatever the result code.
        // It decodes the returned path into the chosen image and keeps the same path as the upload
        // file for the logo or the storefront.
        if(requestCode == 21 && data != null){
            String image_path = data.getStringExtra("image_Path");
            Bitmap bitmap = BitmapFactory.decodeFile(image_path);
            selectImg.setImageBitmap(bitmap);
            if(selectImg==logo_img){
                logoFile=new File(image_path);
            }
            if(selectImg==mentou_img){
                mentouFile=new File(image_path);
            }

        }
        // The answer of BaiduMapSelectActivity, opened with REQUEST_CODE_BAIDU. The map snapshot
        // is read from Constants.baiduImg.
        if(requestCode==REQUEST_CODE_BAIDU&&resultCode==RESULT_OK){
            System.out.println("11111111111111111111111");
            // A missing extra gives 0.0; the values are stored as strings, for example 116.4
            // becomes "116.4".
            double mCurrLatitude = data.getDoubleExtra("mCurrLatitude",0.0);
            double mCurrLongitude = data.getDoubleExtra("mCurrLongitude",0.0);
            longitude=mCurrLongitude+"";
            latitude=mCurrLatitude+"";
            System.out.println("bitmap:"+Constants.baiduImg);
            jingweidu_tv.setText("经度："+mCurrLongitude+" 纬度："+mCurrLatitude);
            mapPicImg.setImageBitmap(Constants.baiduImg);
            // The map snapshot is written to a file, so it can be uploaded as the map picture at
            // commit.
            dituFile=getFile(Constants.baiduImg);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 50 in memory, then copies the bytes in 100 KB
     * chunks to temp.jpg in the external storage root. Every call uses the same path and
     * overwrites the previous file. Exceptions are only printed, and the File is returned either
     * way.
     */
    public File getFile(Bitmap bm){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        File file = new File(Environment.getExternalStorageDirectory() +"/temp.jpg");
        try {

            file.createNewFile();
            FileOutputStream os = new FileOutputStream(file);
            InputStream is = new ByteArrayInputStream(baos.toByteArray());
            int size = 0;
            byte[] buffer = new byte[100*1024];
            while ((size = is.read(buffer)) != -1) {
                os.write(buffer, 0, size);
            }
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }
}
