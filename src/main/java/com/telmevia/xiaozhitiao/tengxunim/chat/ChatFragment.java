/*
 * Hosts an IM chat screen inside a fragment. onCreateView only inflates the layout. The ChatInfo
 * argument is read in onResume, and only when it is present does initView wire the chat layout,
 * title bar, message clicks and an extra membership-card input action; ChatLayoutHelper then
 * customizes the layout. Results from the card picker and the group-member picker come back
 * through onActivityResult, which either sends a custom card message or inserts an @mention.
 * Avatar and title-icon clicks look up the peer by conversation id over HTTP and open a customer
 * or merchant detail screen when the reply status is "ok".
 */
package com.telmevia.xiaozhitiao.tengxunim.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.hyphenate.chatuidemo.ui.SelectSendHuiyuankaListActivity;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.inputmore.InputMoreActionUnit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.kehu.KehuXiangqingActivity;
import com.telmevia.xiaozhitiao.main.MyApplication;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.shangjia.ShangjiaXiangqingActivity;
import com.telmevia.xiaozhitiao.tengxunim.helper.ChatLayoutHelper;
import com.telmevia.xiaozhitiao.tengxunim.helper.CustomMessage;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment {

    private static final String TAG = ChatFragment.class.getSimpleName();

    private View mBaseView;
    private TitleBarLayout mTitleBar;
    private ChatLayout mChatLayout;
    /**
     * Set from the fragment arguments on every onResume. initView and both profile lookups
     * dereference it, so they must not run before it is non-null.
     */
    private ChatInfo mChatInfo;
    /**
     * Request code for the membership-card picker. It differs from the literal 1 used for the
     * group-member picker, which lets onActivityResult tell the two results apart.
     */
    private static final int REQUEST_CODE_SELECT_HUIYUANKA = 100;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound later in initView, not here, because mChatInfo is only available from
        // onResume.
        mBaseView = inflater.inflate(R.layout.chat_fragment, container, false);
        return mBaseView;
    }

    private void initView() {
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        mChatLayout.initDefault();
        mChatLayout.setChatInfo(mChatInfo);

        InputLayout inputLayout = mChatLayout.getInputLayout();
        // Adds a membership-card entry to the input panel's extra actions. Tapping it opens the
        // card picker for a result under REQUEST_CODE_SELECT_HUIYUANKA, which onActivityResult
        // turns into a sent message.
        InputMoreActionUnit action = new InputMoreActionUnit();
        action.setIconResId(R.drawable.huiyuanka_btns);
        action.setTitleId(R.string.huiyuanka);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectSendHuiyuankaListActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_HUIYUANKA);
            }
        });
        inputLayout.addAction(action);

        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.setLeftIcon(R.drawable.return_btn);
        mTitleBar.setRightIcon(R.drawable.icon_geren);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // type 1: one-to-one chat
        if (mChatInfo.getType() == V2TIMConversation.V2TIM_C2C) {
            // Only one-to-one chats get a right-icon handler here, and it opens the customer
            // detail screen for the peer.
            mTitleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start2KehuXiangqing();
                }
            });
        }
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
                if (messageInfo == null) {
                    return;
                }

                // Tapping your own avatar opens the merchant detail screen and tapping anyone
                // else's opens the customer screen. Both lookups use the conversation id from
                // mChatInfo, not the message sender.
                if (messageInfo.isSelf()) {
                    start2ShangjiaXiangqing();
                }else{
                    start2KehuXiangqing();
                }
            }
        });
        mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public void onStartGroupMemberSelectActivity() {
                // Opens the group-member picker with a GroupInfo built from the current chat's id
                // and name. Its answer returns under request code 1 and is handled in
                // onActivityResult.
                Intent intent = new Intent(MyApplication.instance(), StartGroupMemberSelectActivity.class);
                GroupInfo info = new GroupInfo();
                info.setId(mChatInfo.getId());
                info.setChatName(mChatInfo.getChatName());
                intent.putExtra("groupInfo", info);
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean handleStartGroupLiveActivity() {
                return true;
            }
        });
    }

    private void updateAtInfoLayout(){
        switch (getAtInfoType(mChatInfo.getAtInfoList())){
            case 1:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[有人@我]");
                break;
            case 2:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[@所有人]");
                break;
            case 3:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[有人@我][@所有人]");
                break;
            default:
                mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Collapses the mention list into one code. It returns 0 when the list is null or empty or has
     * no matching entries, 1 for at-me only, 2 for at-all only and 3 for both. For example,
     * [AT_ME, AT_ALL, AT_ME] sets both flags and returns 3. Other at types are ignored.
     */
    private int getAtInfoType(List<V2TIMGroupAtInfo> atInfoList){
        if(atInfoList == null || atInfoList.isEmpty()){
            return 0;
        }
        boolean atMe = false;
        boolean atAll = false;
        for(V2TIMGroupAtInfo info:atInfoList){
            if(info.getAtType() == V2TIMGroupAtInfo.AT_TYPE_AT_ME) {
                atMe = true;
            }else if(info.getAtType() == V2TIMGroupAtInfo.AT_TYPE_AT_ALL){
                atAll = true;
            }
        }
        int atType = 0;
        if(atAll && atMe){
            atType =  3;
        }else if(atAll){
            atType = 2;
        }else if(atMe){
            atType = 1;
        }
        return atType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The group-member picker reports a selection with result code 3. The chosen name card and
        // user id are inserted into the input text as a mention.
        if (requestCode == 1 && resultCode == 3) {
            String userId = data.getStringExtra("user_id_select");
            String userName = data.getStringExtra("user_namecard_select");
            mChatLayout.getInputLayout().updateInputText(userName, userId);
        }else if(requestCode == REQUEST_CODE_SELECT_HUIYUANKA && resultCode == Activity.RESULT_OK){
            // Wraps the picked card JSON in a CustomMessage of type "huiyuanka", serializes it
            // with Gson, builds a custom IM message from that string and sends it. Malformed JSON
            // throws JSONException, which is caught, so nothing is sent.
            String huiyuankaJson = data.getStringExtra("huiyuankaJson");
            try {
                JSONObject hykJson = new JSONObject(huiyuankaJson);
                CustomMessage customMessage = new CustomMessage();
                customMessage.setType("huiyuanka");
                customMessage.setContent(hykJson);
                String data_json = new Gson().toJson(customMessage);
                MessageInfo info = MessageInfoUtil.buildCustomMessage(data_json);
                info.setExtra("会员卡消息222222222222222");
                mChatLayout.sendMessage(info,false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume. If the argument is absent, the method returns before initView,
        // so mChatLayout stays unbound.
        mChatInfo = (ChatInfo) getArguments().getSerializable(Constants.CHAT_INFO);
        if (mChatInfo == null) {
            return;
        }
        initView();
        // Must follow initView, because the helper customizes the mChatLayout that initView binds.
        new ChatLayoutHelper(getActivity()).customizeChatLayout(mChatLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message that is playing once the fragment leaves the foreground.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mChatLayout is still null if onResume never found a ChatInfo, so the exit call is
        // guarded.
        if (mChatLayout != null) {
            mChatLayout.exitChat();
        }
    }


    /**
     * Asks the server for the user behind the current conversation id, with type "client". When
     * the JSON status is "ok", it opens the customer detail screen with the returned numeric id.
     * Any other status, a parse error or a network failure opens nothing.
     */
    private void start2KehuXiangqing(){
        new HttpImplement().users_user_info_by_huanxin(Constants.JWT, "client",  mChatInfo.getId(), new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    System.out.println("111111111111111111111111111111111:" + response);
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if(status.equals("ok")){
                        int user_id = obj.getInt("id");
                        Intent intent = new Intent(getActivity(), KehuXiangqingActivity.class);
                        intent.putExtra("user_id", user_id);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }

    /**
     * Runs the same lookup as start2KehuXiangqing, with the same id and type, but opens the
     * merchant detail screen instead.
     */
    private void start2ShangjiaXiangqing(){
        new HttpImplement().users_user_info_by_huanxin(Constants.JWT, "client",  mChatInfo.getId(), new OkHttpUtils.MyNetCall() {
            @Override
            public void success(Call call, String response) throws IOException {
                try {
                    System.out.println("111111111111111111111111111111111:" + response);
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    if(status.equals("ok")){
                        int user_id = obj.getInt("id");
                        Intent intent = new Intent(getActivity(), ShangjiaXiangqingActivity.class);
                        intent.putExtra("user_id", user_id);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void failed(Call call, IOException e) {
            }
        });
    }
}
