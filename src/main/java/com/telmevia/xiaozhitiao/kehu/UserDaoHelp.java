/*
 * Keeps a small profile for each chat user in a SharedPreferences file named by that user's
 * username. saveUser writes the nickname, avatar, numeric id and phone; saveUserList does this for
 * each list entry in order; getUser reads the values back.
 */
package com.telmevia.xiaozhitiao.kehu;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class UserDaoHelp {

	// 存入SharedPreferences
	public static void saveUserList(Context context, List<EaseUser> users) {
		for(int i=0;i<users.size();i++){
			EaseUser easeUser = users.get(i);
			// Each user gets its own commit, so n users mean n synchronous writes.
			saveUser(context, easeUser);
		}
	}

	// 存入SharedPreferences
	public static void saveUser(Context context, EaseUser easeUser) {
		// The file is named by the username, so a later save for the same username overwrites the
		// earlier values.
		SharedPreferences userInfo = context.getSharedPreferences(easeUser.getUsername(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putString("nickName", easeUser.getNickname());
		editor.putString("avatar", easeUser.getAvatar());
		editor.putInt("userId", easeUser.getUserId());
		editor.putString("phone", easeUser.getPhone());
		editor.commit();
	}

	/**
	 * Accepts any name: an unknown one yields a user with empty strings and id 0.
	 */
	public static EaseUser getUser(Context context, String huanxin_nick) {
		SharedPreferences userInfo = context.getSharedPreferences(huanxin_nick, Context.MODE_PRIVATE);
		EaseUser easeUser = new EaseUser(huanxin_nick);
		easeUser.setNickname(userInfo.getString("nickName", ""));
		easeUser.setAvatar(userInfo.getString("avatar", ""));
		easeUser.setUserId(userInfo.getInt("userId", 0));
		easeUser.setPhone(userInfo.getString("phone", ""));
		return easeUser;
	}

}
