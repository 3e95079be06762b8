/*
 * Shows one of two contact lists of the logged-in account in an EaseContactListFragment, chosen by
 * the "contractFlag" intent extra: 0 selects the membership list, 1 the relative list, and any
 * other value loads nothing. setContractList first schedules the cached JSON array for that list
 * and then requests a fresh one from the server. dealResponse parses the reply, stores each user
 * through UserDaoHelp, caches the array and sets the fragment's list and title. The serverListCame
 * flag is shared by both paths so that a cached list arriving late cannot replace the server's.
 * Tapping a contact opens a one-to-one chat keyed by that contact's username.
 */
package com.telmevia.xiaozhitiao.kehu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.telmevia.xiaozhitiao.R;
import com.telmevia.xiaozhitiao.constants.Constants;
import com.telmevia.xiaozhitiao.constants.Sp_infoUtil;
import com.telmevia.xiaozhitiao.login.UserInfo;
import com.telmevia.xiaozhitiao.main.MyApplication;
import com.telmevia.xiaozhitiao.okhttp.HttpImplement;
import com.telmevia.xiaozhitiao.okhttp.OkHttpUtils;
import com.telmevia.xiaozhitiao.tengxunim.chat.ChatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractActivity extends EaseBaseActivity {

	/**
	 * Static reference to the running instance, set in onCreate and cleared in onDestroy.
	 */
	public static ContractActivity activityInstance;
	private EaseContactListFragment contactListFragment;
	/**
	 * Holds 0 or 1 from the intent extra; any other value makes setContractList skip both loads.
	 */
	private int contractFlag;
	/** Set when the server's list has come, so the cached list posted after it is not shown. */
	private boolean serverListCame;
	private HttpImplement httpImplement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;

		contactListFragment = new EaseContactListFragment();
		// The activity's intent extras become the fragment's arguments, so the fragment sees the
		// same extras, contractFlag among them.
		contactListFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, contactListFragment).commit();

		// Read before setContractList, which branches on it; a missing extra defaults to 0, the
		// membership list.
		contractFlag = getIntent().getIntExtra("contractFlag", 0);
		setContractList();

		// The clicked user's username becomes the conversation id and the nickname its title; for
		// users built in this class the username is the huanxin_nick field.
		contactListFragment.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener() {
			@Override
			public void onListItemClicked(EaseUser user) {
				ConversationInfo conversationInfo = new ConversationInfo();
				conversationInfo.setId(user.getUsername());
				conversationInfo.setType(V2TIMConversation.V2TIM_C2C);
				conversationInfo.setTitle(user.getNickname());
				startChatActivity(conversationInfo);
			}
		});
	}

	private void setContractList() {
		httpImplement = new HttpImplement();
		if(contractFlag==0){
			// The cache key joins the list prefix with the logged-in user's id, so each account
			// keeps its own cached list.
			String str_key = Sp_infoUtil.HUIYUAN_KEHU + UserInfo.getInstance().getUserId();
			try {
				// A null result means nothing is cached yet, and then only the network reply fills
				// the list. A malformed cached string throws JSONException, which is printed, and
				// the request below still runs.
				String jsonStr = Sp_infoUtil.getContent(str_key);
				if (jsonStr != null) {
					final JSONArray cachedUsers = new JSONArray(jsonStr);
					// The cached list is posted 200 ms later instead of being set here. The
					// fragment transaction above is committed asynchronously and may not be
					// attached yet. A server list that came in the meantime is kept.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							System.out.println("finalMerchants:"+cachedUsers.toString());
							if (!serverListCame) {
								initUsers(cachedUsers, "会员客户");
							}
						}
					}, 200);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The reply goes to dealResponse. On a failed request, whatever the cached list showed
			// stays; if nothing was cached, nothing is set on the fragment.
			httpImplement.merchants_membership_users(Constants.JWT, new OkHttpUtils.MyNetCall() {
				@Override
				public void success(Call call, String response) throws IOException {
					dealResponse(contractFlag, response, "会员客户");
				}
				@Override
				public void failed(Call call, IOException e) {
				}
			});
		}else if(contractFlag==1){
			String str_key = Sp_infoUtil.GUANXI_KEHU + UserInfo.getInstance().getUserId();
			try {
				String jsonStr = Sp_infoUtil.getContent(str_key);
				if (jsonStr != null) {
					final JSONArray cachedUsers = new JSONArray(jsonStr);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!serverListCame) {
								initUsers(cachedUsers, "关系客户");
							}
						}
					}, 200);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			httpImplement.merchants_relative_users(Constants.JWT, new OkHttpUtils.MyNetCall() {
				@Override
				public void success(Call call, String response) throws IOException {
					dealResponse(contractFlag, response, "关系客户");
				}
				@Override
				public void failed(Call call, IOException e) {
				}
			});
		}
	}

	/**
	 * Expects a reply like {"status":"ok", "<list key>":[...]}, where the list key is chosen by
	 * the contractFlag field. Only a status of exactly "ok" fills userList. Any other status, or a
	 * JSON error, still reaches the UI update below with the users added so far, possibly none,
	 * and leaves serverListCame false.
	 */
	public void dealResponse(int flag, String response, String title) {
		List<EaseUser> userList = new ArrayList<EaseUser>();
		try {
			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if (status != null && status.equals("ok")) {
				JSONArray users = null;
				if(contractFlag==0){
					users = jsonObject.getJSONArray("membership_users");
				}else{
					users = jsonObject.getJSONArray("relative_users");
				}
				// A missing field in any entry throws and ends the whole loop, so no user is saved
				// or cached. initUsers instead skips only the bad entry.
				for (int i = 0; i < users.length(); i++) {
					JSONObject user_i = users.getJSONObject(i);
					int id = user_i.getInt("id");
					String name = user_i.getString("name");
					String avatar = user_i.getString("avatar");
					String huanxin_nick = user_i.getString("huanxin_nick");
					String phone = user_i.getString("phone");
					EaseUser easeUser = new EaseUser(huanxin_nick);
					easeUser.setAvatar(avatar);
					easeUser.setNickname(name);
					easeUser.setUserId(id);
					easeUser.setPhone(phone);
					userList.add(easeUser);
				}
				UserDaoHelp.saveUserList(ContractActivity.this, userList);
				// Set only after every entry has parsed and been saved. From then on the pending
				// cached-list runnable does nothing: a reply at 100 ms sets the flag, and the
				// runnable at 200 ms skips.
				serverListCame = true;

				if(contractFlag == 0) {
					String str_key = Sp_infoUtil.HUIYUAN_KEHU + UserInfo.getInstance().getUserId();
					// The unmodified server array is cached. initUsers reads the same fields
					// from it on the next launch.
					Sp_infoUtil.setContent(str_key, users.toString());
				}else{
					String str_key = Sp_infoUtil.GUANXI_KEHU + UserInfo.getInstance().getUserId();
					Sp_infoUtil.setContent(str_key, users.toString());
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Runs on every path, so an error reply shows an empty list with the title. If that
		// happens before 200 ms and a cached list exists, the cached list then replaces it,
		// because the flag stayed false.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactListFragment.setContractList(userList);
				contactListFragment.setTitle(title);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}


	/**
	 * Builds the list from cached JSON, skipping any entry that lacks a field, then saves and
	 * shows the users. It is called on the main thread from the posted runnable, so runOnUiThread
	 * here runs at once.
	 */
	private void initUsers(JSONArray users, String title) {
		System.out.println("merchants:"+users.toString());
		List<EaseUser> userList = new ArrayList<EaseUser>();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user_i = null;
			try {
				user_i = users.getJSONObject(i);
				int id = user_i.getInt("id");
				String name = user_i.getString("name");
				String img_url = user_i.getString("avatar");
				String huanxin_nick = user_i.getString("huanxin_nick");
				String phone = user_i.getString("phone");
				EaseUser easeUser = new EaseUser(huanxin_nick);
				easeUser.setAvatar(img_url);
				easeUser.setNickname(name);
				easeUser.setUserId(id);
				easeUser.setPhone(phone);
				userList.add(easeUser);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		UserDaoHelp.saveUserList(ContractActivity.this, userList);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				contactListFragment.setContractList(userList);
				contactListFragment.setTitle(title);
			}
		});
	}

	/**
	 * The chat type is group or C2C according to isGroup. ChatActivity is started from the
	 * application context, so FLAG_ACTIVITY_NEW_TASK is added, as Android requires for starts made
	 * outside an activity.
	 */
	private void startChatActivity(ConversationInfo conversationInfo) {
		ChatInfo chatInfo = new ChatInfo();
		chatInfo.setType(conversationInfo.isGroup() ? V2TIMConversation.V2TIM_GROUP : V2TIMConversation.V2TIM_C2C);
		chatInfo.setId(conversationInfo.getId());
		chatInfo.setChatName(conversationInfo.getTitle());
		Intent intent = new Intent(MyApplication.instance(), ChatActivity.class);
		intent.putExtra(Constants.CHAT_INFO, chatInfo);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.instance().startActivity(intent);
	}
}
