/*
 * Builds the chat bubble for a "hexiao" custom message. It inflates a fixed layout, adds it to the
 * message's view group, fills the text views and avatar from the message's JSON content, and makes
 * the bubble open HexiaoActivity for that order. The view references and order_id are static, so
 * each onDraw call overwrites them with the bubble currently being drawn. Only the local copies
 * captured by the click listener stay tied to one message.
 */
package com.telmevia.xiaozhitiao.tengxunim.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.hexiao.HexiaoActivity;
import com.telmevia.xiaozhitiao.main.MyApplication;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class HexiaoTIMUIController {
    private static final String TAG = HexiaoTIMUIController.class.getSimpleName();

    private static TextView zongeTv;
    private static TextView hexiaoZongTv;
    private static TextView shijiPayTv;
    private static TextView timeTv;
    private static TextView kehuNameTv;
    private static TextView shangjiaNameTv;
    private static TextView nameTv;
    private static Button confirmBtn;
    private static ImageView headImg;

    private static int order_id;

    public static void onDraw(Context mContext, ICustomMessageViewGroup viewGroup, CustomMessage data, MessageInfo messageInfo) {
        // The layout is inflated without a parent, so its layout params come from the view group
        // when addMessageContentView attaches it.
        View view = LayoutInflater.from(MyApplication.instance()).inflate(R.layout.message_adapter_hexiao, null, false);

        viewGroup.addMessageContentView(view);

        zongeTv= (TextView) view.findViewById(R.id.zongeTv);
        hexiaoZongTv= (TextView) view.findViewById(R.id.hexiaoZongTv);
        shijiPayTv= (TextView) view.findViewById(R.id.shijiPayTv);
        timeTv= (TextView) view.findViewById(R.id.timeTv);
        kehuNameTv= (TextView) view.findViewById(R.id.kehuNameTv);
        shangjiaNameTv= (TextView) view.findViewById(R.id.shangjiaNameTv);
        nameTv= (TextView) view.findViewById(R.id.nameTv);
        confirmBtn= (Button) view.findViewById(R.id.confirmBtn);
        headImg= (ImageView) view.findViewById(R.id.headImg);

        try {
            System.out.println("hexiaojson22:"+data.getContent());
            JSONObject jsonObject=data.getContent();
            // getInt and getString throw JSONException when a key is missing, which skips all
            // later assignments. Views set before that point keep their new values, and the rest
            // keep the layout's defaults.
            order_id=jsonObject.getInt("order_id");
            String total_fee=jsonObject.getString("total_fee");
            String consumer_price=jsonObject.getString("consumer_price");
            String pay_fee=jsonObject.getString("pay_fee");
            String pay_time=jsonObject.getString("pay_time");
            String user_name=jsonObject.getString("user_name");
            String merchant_name=jsonObject.getString("merchant_name");
            String status=jsonObject.getString("status");
            String user_avatar_url=jsonObject.getString("user_avatar_url");
            String merchant_avatar_url=jsonObject.getString("merchant_avatar_url");

            Glide.with(MyApplication.instance()).load(user_avatar_url).into(headImg);
            // Own messages show the customer name and received ones show the merchant name, while
            // the avatar is the customer's in both cases.
            nameTv.setText(messageInfo.isSelf() ? user_name : merchant_name);

            zongeTv.setText("￥"+total_fee);

            // The discount is the total minus the amount paid, computed in BigDecimal from the
            // strings and then shown as a double. For example, "100.00" minus "85.50" gives 14.50,
            // which is displayed as "￥14.5". A non-numeric amount throws NumberFormatException,
            // which is not a JSONException and so is not caught here.
            double jianmian=new BigDecimal(total_fee).subtract(new BigDecimal(pay_fee)).doubleValue();
            hexiaoZongTv.setText("￥"+jianmian);

            shijiPayTv.setText("￥"+pay_fee);

            timeTv.setText(pay_time);
            kehuNameTv.setText(user_name);
            shangjiaNameTv.setText(merchant_name);



        } catch (JSONException e) {
            e.printStackTrace();
        }

        // keep the order id of this message for its own click handler
        final int clickedOrderId = order_id;
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }
                Intent intent = new Intent(MyApplication.instance(), HexiaoActivity.class);
                // The order id travels under the key "orderid", together with a fixed
                // "fromActivity" marker string.
                intent.putExtra("orderid", clickedOrderId);
                intent.putExtra("fromActivity","EaseChatHexiaoPresenter");
                // The activity is started from the Context handed in by ChatLayoutHelper, not from
                // the application instance used to build the Intent.
                mContext.startActivity(intent);

            }
        });
    }
}
