/*
 * Builds the chat bubble for a "huiyuanka" custom message: a card layout showing a comment text
 * and a card face image loaded with Glide, added to the message's view group. Tapping the bubble
 * opens KaXiangqingActivity for the card id read from the content and passes the message sender's
 * id as merchant_id. As in the order controller, the view and id fields are static and overwritten
 * on every draw.
 */
package com.telmevia.xiaozhitiao.tengxunim.helper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.main.MyApplication;
import com.telmevia.xiaozhitiao.me.huiyuanka.KaXiangqingActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class HuiyuankaTIMUIController {
    private static final String TAG = HuiyuankaTIMUIController.class.getSimpleName();

    private static TextView kayuTv;
    private static ImageView kamianImg;
    private static int id;

    public static void onDraw(Context mContext, ICustomMessageViewGroup viewGroup, CustomMessage data, MessageInfo messageInfo) {
        View view = LayoutInflater.from(MyApplication.instance()).inflate(R.layout.message_adapter_huiyuanka, null, false);

        viewGroup.addMessageContentView(view);

        kayuTv= (TextView) view.findViewById(R.id.kayuTv);
        kamianImg= (ImageView) view.findViewById(R.id.kamianImg);

        try {
            System.out.println("hexiaojson22:"+data.getContent());
            JSONObject jsonObject=data.getContent();

            // With no content object, the bubble keeps the layout's default text and image.
            if(jsonObject!=null) {
                 id=jsonObject.getInt("id");
                String comment=jsonObject.getString("comment");
                String face=jsonObject.getString("face");

                kayuTv.setText(comment);
                Glide.with(MyApplication.instance()).load(face).into(kamianImg);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // keep the card id of this message for its own click handler
        final int cardId = id;
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) {
                    return;
                }

                // getFromUser gives the sender of this message and is read at tap time from the
                // captured MessageInfo.
                String merchant_id=messageInfo.getFromUser();
                Intent intent = new Intent(MyApplication.instance(), KaXiangqingActivity.class);
                intent.putExtra("fromActivity","ShangjiaXiangqingActivity");
                // The card id is sent as a String, so id 42 becomes "42", while isChat is sent as
                // a boolean.
                intent.putExtra("cardId",cardId+"");
                intent.putExtra("merchant_id",merchant_id);
                intent.putExtra("isChat",true);
                mContext.startActivity(intent);

            }
        });
    }
}
