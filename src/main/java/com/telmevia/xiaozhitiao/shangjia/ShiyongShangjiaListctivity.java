/*
 * Lists merchants for a chosen city and returns the one the user picks to the launching activity.
 * initData sets an optional title from the Intent and parses Constants.AREAJSON into province,
 * city and area lists. It then fetches merchants for city_id, and a successful response fills the
 * list through MyAdapter or shows the empty layout. Picking in the CityPicker turns the picked
 * name into a numeric city_id, either from a fixed table or by searching the parsed lists, and
 * then fetches again. Tapping the search field opens ShiyongShangjiaList_SelectActivity with
 * request code 100. A merchant chosen there, like one tapped here, is returned as a JSON string in
 * the "merchant" extra with RESULT_OK.
 */
package com.telmevia.xiaozhitiao.shangjia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.vo.Areas;
import com.telmevia.xiaozhitiao.vo.Cities;
import com.telmevia.xiaozhitiao.vo.ProCityArea;
import com.telmevia.xiaozhitiao.vo.Regions;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiyongShangjiaListctivity extends AppCompatActivity implements View.OnClickListener{

   private ListView listView;
   private Button backBtn;
   /**
    * query is a plain TextView here: it takes no input and only opens the search screen when
    * clicked.
    */
   private TextView query,titleTv,cityTv;
   protected RelativeLayout search_barLay;
   private LinearLayout topLay,listNullLay;

   private HttpImplement httpImplement;
   JSONArray merchants;
   MyAdapter adapter;
   private String fromActivity;

   protected InputMethodManager inputMethodManager;

    /**
     * Parallel picker data: options2Items.get(p) holds the cities of province p, and
     * options3Items.get(p).get(c) holds the areas of city c in province p.
     */
    private List<Regions> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<Cities>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<Areas>>> options3Items = new ArrayList<>();

    /**
     * Every parsed city in file order; onPick takes the first one whose name contains the picked
     * name.
     */
    private ArrayList<Cities> allCities=new ArrayList<Cities>();
    /**
     * One "province:city:area" string per area; onPick reads the middle part back with
     * split(":")[1].
     */
    private ArrayList<String> allAreas=new ArrayList<String>();

    /**
     * City sent with every merchant request and passed to the search screen; it keeps this value
     * until a pick changes it.
     */
    int city_id = 153;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        System.out.println("----------------onCreate1111111---------------------");
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.activity_shiyongshangjia_list);

       httpImplement = new HttpImplement();

       initView();
       initData("");




    }

    private void initView() {

        titleTv = findViewById(R.id.titleTv);
        topLay = findViewById(R.id.topLay);
        listNullLay = findViewById(R.id.listNullLay);

        inputMethodManager = (InputMethodManager)this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        query = (TextView) findViewById(R.id.query);
        search_barLay = findViewById(R.id.search_barLay);
        query.setHint("搜索商家");

        listView = (ListView)findViewById(R.id.listView);

        backBtn = findViewById(R.id.back);
        cityTv = findViewById(R.id.cityTv);

        backBtn.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        query.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject jsonObject = (JSONObject)parent.getAdapter().getItem(position);
                Intent data = new Intent();
                data.putExtra("merchant",jsonObject.toString());
                setResult(Activity.RESULT_OK,data);
                finish();
            }
        });

    }

    private void initData(String search) {

        // The title extra is optional; without it the layout's own title text stays.
        String title = getIntent().getStringExtra("title");
        if(title!=null){
            titleTv.setText(title);

        }

        // Fills allCities and allAreas, which the name lookup in onPick searches.
        initJsonData(Constants.AREAJSON);

        fromActivity = getIntent().getStringExtra("fromActivity");
        System.out.println("fromActivity:"+fromActivity);

        // city_id goes out as a decimal string, for example "153" before any pick.
        httpImplement.getMerchantsSame(Constants.JWT, "0", "200", search,city_id+"", new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String s) throws IOException {
                try {

                    JSONObject ob = new JSONObject(s);
                    String status = ob.getString("status");
                    System.out.println("status:" + status);
                    if (status.equals("ok")) {
                        merchants = ob.getJSONArray("merchants");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-empty array gets a new adapter; an empty one swaps the
                                // list for listNullLay.
                                if(merchants.length()!=0){
                                    listNullLay.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    adapter = new MyAdapter(ShiyongShangjiaListctivity.this,merchants);
                                    listView.setAdapter(adapter);

                                }else{
                                    listNullLay.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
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



    @Override
    public void onClick(View v) {
        if(v==backBtn){
            finish();
        }else if(v==cityTv){
           // A pick in this dialog updates city_id and cityTv and reloads the list.
           showCities();

        }else if(v==query){
            // The search screen reads "city_id" with a default of 0, so the current city is always
            // passed explicitly.
            Intent intent = new Intent(ShiyongShangjiaListctivity.this,ShiyongShangjiaList_SelectActivity.class);
            intent.putExtra("city_id",city_id);

            // Request code 100 must match the check in onActivityResult, or the chosen merchant is
            // not forwarded.
            startActivityForResult(intent,100);
        }

    }


    protected void hideSoftKeyboard() {

        if (getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 选择城市
     */
    private void showCities(){
        // Shortcut entries at the top of the picker. Only the picked name is used below, so these
        // codes never affect city_id.
        List<HotCity> hotCities = new ArrayList<>();
        hotCities.add(new HotCity("北京", "北京", "101010100"));
        hotCities.add(new HotCity("上海", "上海", "101020100"));
        hotCities.add(new HotCity("广州", "广东", "101280101"));
        hotCities.add(new HotCity("深圳", "广东", "101280601"));
        hotCities.add(new HotCity("广州", "广东", "101210101"));

        CityPicker.from(this)
                .enableAnimation(true)
                .setLocatedCity(new LocatedCity("广州", "广东", "101210101"))
                .setHotCities(hotCities)
                .setOnPickListener(new OnPickListener() {
                    @Override
                    public void onPick(int position, City data) {

                        // Five names map straight to fixed ids and skip the list search; for
                        // example, picking "上海" sets city_id to 74.
                        if(data.getName().equals("北京")){
                            city_id = 1;
                        }else if(data.getName().equals("天津")){
                            city_id = 2;
                        }else if(data.getName().equals("上海")){
                            city_id = 74;
                        }else if(data.getName().equals("重庆")){
                            city_id = 238;
                        }else if(data.getName().equals("广州")){
                            city_id = 198;
                        } else{

                            // 先按城市名匹配，找不到再按区县名找到所属城市
                            boolean contain =false;
                            // Matching uses contains, so the picked name may be any part of a
                            // longer city name. The first city in allCities order wins.
                            for (int i=0;i<allCities.size();i++){
                                if(allCities.get(i).getCity_name().contains(data.getName())){
                                    city_id =  allCities.get(i).getCity_id();
                                    contain =true;
                                    break;
                                }
                            }
                            // Fallback when no city name matches: take the first area string that
                            // contains the picked name, then the first city whose name contains
                            // that string's city part. Because contains runs on the whole
                            // "province:city:area" string, a hit on the province or city part also
                            // counts. If nothing matches, city_id keeps its previous value.
                            if(contain==false){
                                for (int j=0;j<allAreas.size();j++){
                                    if(allAreas.get(j).contains(data.getName())){
                                        // Index 1 is the city name, as built in initJsonData. A
                                        // name that itself contains ':' would shift the parts.
                                        String cityName = allAreas.get(j).split(":")[1];
                                        for (int i=0;i<allCities.size();i++){
                                            if(allCities.get(i).getCity_name().contains(cityName)){
                                                city_id =  allCities.get(i).getCity_id();
                                                break;
                                            }
                                        }
                                        // Stops at the first matching area, even if no city
                                        // matched its city part.
                                        break;
                                    }
                                }
                            }
                        }

                        // The label shows the picked name even when the lookup left city_id
                        // unchanged.
                        cityTv.setText(data.getName());

                        // Reloads with an empty search term so the list reflects the new city_id.
                        initData("");

                    }

                    @Override
                    public void onCancel() {
                        // Cancelling leaves city_id and the label as they were.
                        Toast.makeText(getApplicationContext(), "取消选择", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLocate() {

                        // Reports a located city to the picker 3000 ms after it asks for a
                        // location.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CityPicker.from(ShiyongShangjiaListctivity.this)
                                        .locateComplete(new LocatedCity("深圳", "广东", "101280601"), 132);

                            }
                        },3000);

                    }
                })
                .show();
    }


    /**
     * Builds the parallel picker lists and the flat allCities and allAreas lists from one Gson
     * parse of the region JSON.
     */
    private void initJsonData(String data) {//解析数据

        // Gson maps the whole region JSON into a ProCityArea, which holds the province list.
        Gson gson=new Gson();
        ProCityArea proCityArea=gson.fromJson(data,ProCityArea.class);
        List<Regions> regions = proCityArea.getRegions();

        /**
         * 添加省份数据
         */
        for (int i=0;i<regions.size();i++){
            Regions regions1 = regions.get(i);
            String province_name = regions1.getProvince_name();

            List<Cities> cities = regions1.getCities();

            System.out.println("province_name:"+province_name+"citySize:"+cities.size());
        }
        // options1Items points at the parsed province list itself, so its indexes line up with the
        // per-province lists added below.
        options1Items = regions;

        for (int i = 0; i < regions.size(); i++) {//遍历省份
            ArrayList<Cities> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<Areas>> area_List = new ArrayList<>();//该省的所有地区列表（第二级）

            // Each city goes into both allCities and this province's cityList, and its areas are
            // copied into a list of their own.
            for (int c = 0; c < regions.get(i).getCities().size(); c++) {//遍历该省份的所有城市
                allCities.add(regions.get(i).getCities().get(c));
                cityList.add(regions.get(i).getCities().get(c));//添加城市
                ArrayList<Areas> areasList = new ArrayList<>();
                areasList.addAll(regions.get(i).getCities().get(c).getAreas());
                area_List.add(areasList);//添加该省所有地区数据
                // Adds one string per area; for example, province "广东", city "广州" and area "天河区"
                // give "广东:广州:天河区".
                for (int ci=0;ci<regions.get(i).getCities().get(c).getAreas().size();ci++){
                    String provinceName = regions.get(i).getProvince_name();
                    String cityName= regions.get(i).getCities().get(c).getCity_name();
                    String areaName= regions.get(i).getCities().get(c).getAreas().get(ci).getArea_name();
                    allAreas.add(provinceName+":"+cityName+":"+areaName);
                }

            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);

            /**
             * 添加地区数据
             */
            options3Items.add(area_List);
        }


    }

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                cityTv.setText(options2Items.get(options1).get(options2).getPickerViewText());
                city_id = options2Items.get(options1).get(options2).getCity_id();
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 100 is forwarded. Any other result, such as backing
        // out of the search screen, keeps this screen open.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent();
            // The merchant JSON from the search screen is passed on unchanged under the same
            // "merchant" key, so this activity's caller reads it just as it reads a row tapped
            // here.
            intent.putExtra("merchant",data.getStringExtra("merchant"));
            setResult(Activity.RESULT_OK,intent);
            finish();
        }

    }

    /**
     * Adapter over the merchant JSONArray; each row shows name, address and logo, and its position
     * doubles as its id.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * 上下文
         */
        private Context ctx;
        private LayoutInflater mInflater;//布局装载器对象
        private JSONArray merchants;

        public MyAdapter(Context context, JSONArray merchants) {
            this.ctx = context;
            this.merchants = merchants;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return merchants.length();
        }

        @Override
        public Object getItem(int position) {
            try {
                // Returns null when the element at this position is not a JSON object.
                return merchants.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the ViewHolder stored in its tag instead of looking its views
            // up again.
            ViewHolder holder=null;

            //convertView为空则使用inflate函数导入
            if(convertView==null){
                holder=new ViewHolder();

                //导入项目视图
                convertView=mInflater.inflate(R.layout.item_shiyongshangjia,null);


                holder.nameTv=(TextView) convertView.findViewById(R.id.name_et);
                holder.addressTv=(TextView) convertView.findViewById(R.id.address_et);
                holder.logoImg=convertView.findViewById(R.id.logo);

                //设置标志
                convertView.setTag(holder);
            }else{
                //否则通过getTag找回之前设置的convertView
                holder=(ViewHolder)convertView.getTag();
            }

            try {
                JSONObject jsonObject = merchants.getJSONObject(position);

                // A missing key makes getString throw; the catch then leaves the row's views as
                // they were.
                String name = jsonObject.getString("name");
                String logo = jsonObject.getString("logo");
                String region = jsonObject.getString("region");
                String detail_address = jsonObject.getString("detail_address");

                holder.nameTv.setText(name);
                // Region and detail address are shown joined with no separator.
                holder.addressTv.setText(region+detail_address);

                // Loads the logo URL through Glide, with the request tied to this activity's
                // lifecycle.
                Glide.with(ShiyongShangjiaListctivity.this).load(logo).into(holder.logoImg);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        class ViewHolder {


            public TextView nameTv;
            public TextView addressTv;
            public ImageView logoImg;



        }


    }


}
