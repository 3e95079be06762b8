/*
 * Renders a chat message whose hexiaoJson attribute holds a write-off order as a card. The layout
 * is chosen by message direction, views are looked up once, and onSetUpView parses the JSON to
 * fill amounts, time, names, avatar and a status button. Clicks on that button go to the
 * EaseChatRowActionCallback set through setEaseChatRowActionCallback, which has to be set before
 * any click because onClick calls it directly. Read-receipt counts reach ackedView through a
 * listener that onMessageSuccess registers with EaseDingMessageHelper, and onAckUserUpdate posts
 * each count to that view.
 */
package com.hyphenate.chatuidemo.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.model.EaseDingMessageHelper;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.telmevia.xiaozhitiao.R;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核销消息卡片
 *
 */
public class EaseChatRowHexiao extends EaseChatRow {
    /**
     * Receives confirm-button clicks; null until setEaseChatRowActionCallback is called.
     */
    private EaseChatRowActionCallback easeChatRowActionCallback;
    private TextView zongeTv;
    private TextView hexiaoZongTv;
    private TextView shijiPayTv;
    private TextView timeTv;
    private TextView kehuNameTv;
    private TextView shangjiaNameTv;
    private TextView nameTv;
    private Button confirmBtn;
    private ImageView headImg;

    public void setEaseChatRowActionCallback(EaseChatRowActionCallback callback) {
        this.easeChatRowActionCallback = callback;
    }

    public EaseChatRowHexiao(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Received messages use item_hexiao_received and every other direction uses
        // item_hexiao_sent, so both layouts must contain every id looked up in onFindViewById.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.item_hexiao_received : R.layout.item_hexiao_sent, this);
    }

    @Override
    protected void onFindViewById() {
        zongeTv = (TextView) findViewById(R.id.zongeTv);
        hexiaoZongTv = (TextView) findViewById(R.id.hexiaoZongTv);
        shijiPayTv = (TextView) findViewById(R.id.shijiPayTv);
        timeTv = (TextView) findViewById(R.id.timeTv);
        kehuNameTv = (TextView) findViewById(R.id.kehuNameTv);
        shangjiaNameTv = (TextView) findViewById(R.id.shangjiaNameTv);
        nameTv = (TextView) findViewById(R.id.nameTv);
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        headImg = (ImageView) findViewById(R.id.headImg);

        // The field is read on each click rather than captured here, so a callback set after the
        // views are bound is still the one called.
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                easeChatRowActionCallback.onConfirm();
            }
        });

    }

    @Override
    protected void onViewUpdate(EMMessage msg) {

    }

    @Override
    public void onSetUpView() {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();

        // Every key read with getInt, getString or getJSONArray is required: a missing key or
        // wrong type throws JSONException and ends the block, so views after that point keep
        // whatever text they already had.
        try {
            String hexiaoJson = message.getStringAttribute("hexiaoJson");
            JSONObject jsonObject = new JSONObject(hexiaoJson);
            int orderId = jsonObject.getInt("order_id");
            String totalFee = jsonObject.getString("total_fee");
            String consumer_price = jsonObject.getString("consumer_price");
            String pay_fee = jsonObject.getString("pay_fee");
            String pay_time = jsonObject.getString("pay_time");
            JSONArray couponsArray = jsonObject.getJSONArray("coupons");
            String userName = jsonObject.getString("user_name");
            String merchantName = jsonObject.getString("merchant_name");
            String status = jsonObject.getString("status");
            String userAvatarUrl = jsonObject.getString("user_avatar_url");
            String merchantAvatarUrl = jsonObject.getString("merchant_avatar_url");

            // The avatar comes from user_avatar_url whichever direction the message has.
            Glide.with(context)
                    .load(userAvatarUrl)
                    .into(headImg);
            // A received card shows the merchant name, a sent card shows the user name.
            nameTv.setText(message.direct() == EMMessage.Direct.RECEIVE ? merchantName : userName);
            zongeTv.setText("￥" + totalFee);
            // Both fee strings must parse as numbers, and are subtracted as decimals. For example,
            // total_fee "100.00" and pay_fee "80.10" show "￥19.9".
            hexiaoZongTv.setText("￥" + new BigDecimal(totalFee).subtract(new BigDecimal(pay_fee)).doubleValue());
            shijiPayTv.setText("￥" + pay_fee);
            timeTv.setText(pay_time);
            kehuNameTv.setText(userName);
            shangjiaNameTv.setText(merchantName);

            // Status picks the button text, text colour and background; a status other than these
            // four leaves the button exactly as it was.
            if (status.equals("wait_confirm")) {
                confirmBtn.setText("待确认");
                confirmBtn.setTextColor(Color.WHITE);
                confirmBtn.setBackgroundResource(R.drawable.bg_daiqueren);
            } else if (status.equals("confirmed")) {
                confirmBtn.setText("已成功");
                confirmBtn.setTextColor(Color.WHITE);
                confirmBtn.setBackgroundResource(R.drawable.bg_yichenggong);
            } else if (status.equals("wait_cancel")) {
                confirmBtn.setText("取消中");
                confirmBtn.setTextColor(0xffD13230);
                confirmBtn.setBackgroundResource(R.drawable.bg_quxiaozhong);
            } else if (status.equals("canceld")) {
                confirmBtn.setText("已取消");
                confirmBtn.setTextColor(0xff999999);
                confirmBtn.setBackgroundResource(R.drawable.bg_yiquxiao);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 已读未读回执更新
     */
    private EaseDingMessageHelper.IAckUserUpdateListener userUpdateListener = new EaseDingMessageHelper.IAckUserUpdateListener() {
        @Override
        public void onUpdate(List<String> readUsers) {
            onAckUserUpdate(readUsers.size());
        }
    };

    /**
     * Runs the change through ackedView.post so it happens on the thread that owns the view; with
     * no ackedView the count is dropped. With 3 read users the text is group_ack_read_count
     * formatted with 3.
     */
    public void onAckUserUpdate(final int usersSize) {
        if (ackedView != null) {
            ackedView.post(new Runnable() {
                @Override
                public void run() {
                    ackedView.setVisibility(View.VISIBLE);
                    ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), usersSize));
                }
            });
        }
    }

    /**
     * Create and in-progress states look the same: spinner shown, status view hidden.
     */
    private void onMessageCreate() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }

    private void onMessageSuccess() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);
        // The count is shown only for ding messages; a null ack list counts as 0, so null shows 0
        // and a list of two users shows 2.
        if (EaseDingMessageHelper.get().isDingMessage(message) && ackedView != null) {
            ackedView.setVisibility(View.VISIBLE);
            List<String> userList = EaseDingMessageHelper.get().getAckUsers(message);
            int ackCount = userList == null ? 0 : userList.size();
            ackedView.setText(String.format(getContext().getString(R.string.group_ack_read_count), ackCount));
        }
        // The listener is registered for every message, ding or not, so later receipt changes
        // reach onAckUserUpdate.
        EaseDingMessageHelper.get().setUserUpdateListener(message, userUpdateListener);
    }

    /**
     * A failed send hides the spinner and shows the status view.
     */
    private void onMessageError() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void onMessageInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);
    }


    /**
     * onConfirm takes no arguments, so the card passes no order id or status to the host.
     */
    public interface EaseChatRowActionCallback {
        void onConfirm();
    }
}
