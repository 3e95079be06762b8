/*
 * Edits a list of partner merchants passed in as a JSON array string, then returns the edited
 * list, the ids of merchants marked for xiaofeijin use, and a global flag to the caller. Merchants
 * are added by launching ShiyongShangjiaListctivity for result with request code 100 and appending
 * the returned merchant unless its id is already listed; rows are removed through a swipe-revealed
 * delete action. The inner SwipeLayoutAdapter reads and changes hezuoArray, xiaofeijinIds,
 * cardType and fromActivity shared with the activity, and each change builds a new adapter instead
 * of notifying the old one. Nothing goes back to the caller until the save button is pressed.
 */
package com.telmevia.xiaozhitiao.me.huiyuanka;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.shangjia.ShiyongShangjiaListctivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家设置
 */
public class HezuoShnagjiaActivity extends AppCompatActivity  implements View.OnClickListener{

    private ListView listView;
    private LinearLayout addLay;
    private Button backBtn,saveBtn;
    private ImageView is_globalImg;

    /**
     * Merchant rows as JSON objects carrying at least "id" and "name"; this same instance is given
     * to every new adapter, so deletions made in the adapter change what save returns.
     */
    private JSONArray hezuoArray;
    /**
     * Only a row's toggle adds or removes ids here; deleting a row leaves its id in the list.
     */
    private ArrayList<Integer> xiaofeijinIds;//可使用消费金的商家id
    /**
     * Read from the "cartType" extra with default 0; a value of 1 hides the per-row toggle outside
     * HuiyuankaDan mode.
     */
    private int cardType;
    private SwipeLayoutAdapter swipeLayoutAdapter;
    /**
     * The value "HuiyuankaDan" switches the adapter into the mode where row 0 is fixed and always
     * marked.
     */
    private String fromActivity;//来源页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hezuoshangjia_bianji);

        initView();
        initData();
    }

    private void initView() {
        listView = findViewById(R.id.listView);
        addLay = findViewById(R.id.addLay);
        backBtn = findViewById(R.id.back);
        saveBtn = findViewById(R.id.saveBtn);
        is_globalImg = findViewById(R.id.is_globalImg);

        backBtn.setOnClickListener(this);
        addLay.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        is_globalImg.setOnClickListener(this);
        // The global flag starts off on each launch and is not read from the intent; its only
        // storage is the image's selected state.
        is_globalImg.setSelected(false);
    }

    public void initData() {
        fromActivity = getIntent().getStringExtra("fromActivity");

        System.out.println("fromActivity:" + fromActivity);

        cardType = getIntent().getIntExtra("cartType", 0);
        // Missing extras fall back to an empty id list, so later contains, add and remove calls
        // have a list to act on.
        xiaofeijinIds = getIntent().getIntegerArrayListExtra("xiaofeijinIds");
        if (xiaofeijinIds == null){
            xiaofeijinIds = new ArrayList<>();
        }
        String hezuoStr = getIntent().getStringExtra("hezuoArray");

        // A null or empty extra gives an empty merchant list.
        if (hezuoStr == null || hezuoStr.equals("")){
            hezuoArray = new JSONArray();
        }else {
            try {
                hezuoArray = new JSONArray(hezuoStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.out.println("hezuoArray:" + hezuoArray.toString());
        swipeLayoutAdapter = new SwipeLayoutAdapter(HezuoShnagjiaActivity.this, hezuoArray);
        listView.setAdapter(swipeLayoutAdapter);
    }
    @Override
    public void onClick(View v) {
        if (v == backBtn){
            this.finish();
        }else if (v == addLay){
            Intent intent = new Intent(HezuoShnagjiaActivity.this,ShiyongShangjiaListctivity.class);
            intent.putExtra("fromActivity","HezuoShnagjiaActivity");
            // Request code 100 is the one onActivityResult matches.
            startActivityForResult(intent,100);
        }else if (v == saveBtn){
            Intent intent = new Intent();
            // The result carries the list as a JSON string, the id list, and is_global as "1" or
            // "0" taken from the image's selected state.
            intent.putExtra("hezuoArray",hezuoArray.toString());
            intent.putExtra("xiaofeijinIds",xiaofeijinIds);
            intent.putExtra("is_global",is_globalImg.isSelected()?"1":"0");
            setResult(RESULT_OK,intent);
            this.finish();
        }else if (v == is_globalImg){
            is_globalImg.setSelected(!is_globalImg.isSelected());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the picker without RESULT_OK adds nothing.
        if (requestCode == 100 && resultCode == RESULT_OK){
            String merchantStr = data.getStringExtra("merchant");
            System.out.println("merchant:"+merchantStr);
            try {
                JSONObject merchantJson = new JSONObject(merchantStr);

                int shangjiaId = merchantJson.getInt("id");
                // The shop's own id comes from Constants.DIANPU_JSON and is only logged, but if it
                // is missing the throw skips adding the merchant.
                int myShangjiaId = Constants.DIANPU_JSON.getInt("id");

                System.out.println("myShangjiaId:" + myShangjiaId);

                //判断如果这个商家在hezuoArray 里存在，就不再添加
                boolean needUse = true;
                // Linear scan by id; e.g. with ids 3 and 7 already listed, picking merchant 7
                // stops at index 1 and leaves the list unchanged.
                for (int i = 0; i < hezuoArray.length(); i++) {
                    JSONObject jsonObject = hezuoArray.getJSONObject(i);
                    int id = jsonObject.getInt("id");

                    System.out.println("shangjiaId:" + id);

                    if (shangjiaId == id){
                        needUse = false;
                        break;
                    }
                }

                if (needUse){//添加商家
                    hezuoArray.put(merchantJson);
                    // A new adapter over the same array redraws every row, including the appended
                    // one.
                    swipeLayoutAdapter = new SwipeLayoutAdapter(HezuoShnagjiaActivity.this, hezuoArray);
                    listView.setAdapter(swipeLayoutAdapter);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Each row shows the merchant name, a participation toggle and a delete action revealed by
     * swiping R.id.swipeLayout; all binding happens in generateView, and fillValues does nothing.
     */
    public class SwipeLayoutAdapter extends BaseSwipeAdapter {

        private Context mContext;

        private JSONArray hezuoArray;

        public SwipeLayoutAdapter(Context context, JSONArray merchantList) {
            this.mContext = context;
            this.hezuoArray = merchantList;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLayout;
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_swipe, null);

            TextView nameTv = v.findViewById(R.id.nameTv);
            ImageView canyuImg = v.findViewById(R.id.canyuImg);
            TextView tips2 = v.findViewById(R.id.tips2);

            LinearLayout deleteLay = v.findViewById(R.id.deleteLay);

            int id = 0;

            // In HuiyuankaDan mode, only row 0 shows the toggle, selected and disabled, together
            // with tips2; other rows hide both, and cardType is not consulted.
            if (fromActivity.equals("HuiyuankaDan")){
                try {
                    JSONObject subJson = hezuoArray.getJSONObject(position);
                    id = subJson.getInt("id");

                    String name = subJson.getString("name");
                    nameTv.setText(name);

                    if (position == 0){
                        canyuImg.setVisibility(View.VISIBLE);
                        canyuImg.setSelected(true);
                        canyuImg.setEnabled(false);
                        tips2.setVisibility(View.VISIBLE);
                    }else {
                        canyuImg.setVisibility(View.GONE);
                        tips2.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else {
                try {
                    JSONObject subJson = hezuoArray.getJSONObject(position);
                    id = subJson.getInt("id");
                    String name = subJson.getString("name");
                    nameTv.setText(name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // When cardType is 1 the toggle is hidden. Otherwise it reflects whether this id
                // is in xiaofeijinIds.
                if (cardType == 1) {
                    canyuImg.setSelected(false);
                    canyuImg.setEnabled(false);
                    canyuImg.setVisibility(View.GONE);
                    tips2.setVisibility(View.GONE);

                } else {
                    // The enabled toggle starts from the id list, so rows rebuilt after an add or
                    // delete keep earlier choices.
                    canyuImg.setEnabled(true);
                    if (xiaofeijinIds.contains(id)) {
                        canyuImg.setSelected(true);
                    } else {
                        canyuImg.setSelected(false);
                    }

                }
            }

            // A final copy that the click listener can capture; it stays 0 if the row's JSON could
            // not be read.
            final int finalId = id;

            canyuImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    canyuImg.setSelected(!canyuImg.isSelected());
                    if (canyuImg.isSelected()) {
                        xiaofeijinIds.add(finalId);
                    } else {
                        // Boxing to Integer makes remove(Object) drop the matching value rather
                        // than the element at index finalId; e.g. removing id 7 from [7, 12] gives
                        // [12].
                        Integer integer = new Integer(finalId);
                        xiaofeijinIds.remove(integer);
                    }
                }
            });
            deleteLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In HuiyuankaDan mode row 0 cannot be deleted; in other modes any row can.
                    if (fromActivity.equals("HuiyuankaDan")){
                        if (position != 0){
                            hezuoArray.remove(position);
                        }
                    }else {
                        hezuoArray.remove(position);
                    }

                    // JSONArray.remove shifts later rows down by one, so the adapter is rebuilt so
                    // that each row's captured position again matches its index.
                    swipeLayoutAdapter = new SwipeLayoutAdapter(HezuoShnagjiaActivity.this, hezuoArray);
                    listView.setAdapter(swipeLayoutAdapter);

                }
            });

            return v;
        }

        @Override
        public void fillValues(int position, View convertView) {

        }

        @Override
        public int getCount() {
            // The row count follows the length of the shared array, which the delete action
            // changes in place.
            return hezuoArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift after a deletion.
            return position;
        }

    }
}
