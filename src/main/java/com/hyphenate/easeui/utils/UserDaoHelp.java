/*
 * Keeps EaseUser profile fields on the device, with one private SharedPreferences file per user
 * name. saveUser writes a user and getUser reads one back. A record is found only when getUser
 * receives the same name that saveUser took from getUsername.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class UserDaoHelp {

    public static void saveUserList(Context context,List<EaseUser> userList){
        for (int i=0;i<userList.size();i++){
            saveUser(context,userList.get(i));
        }
    }
    public static void saveUser(Context context,EaseUser user){
        // Because the file is named after the username, saving another user with the same name
        // overwrites the earlier values.
        SharedPreferences preferences = context.getSharedPreferences(user.getUsername(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nickName",user.getNickname());
        editor.putString("avatar",user.getAvatar());
        editor.putInt("userId",user.getUserId());
        editor.putString("phone",user.getPhone());
        // commit writes synchronously and only returns once the write has finished.
        editor.commit();
    }

    public static EaseUser getUser(Context context,String imName){
        SharedPreferences preferences = context.getSharedPreferences(imName,
                Context.MODE_PRIVATE);
        // Never returns null: for a name that was never saved, the user has an empty nickname,
        // avatar and phone, and a userId of 0.
        EaseUser user=new EaseUser(imName);
        user.setNickname(preferences.getString("nickName",""));
        user.setAvatar(preferences.getString("avatar",""));
        user.setUserId(preferences.getInt("userId",0));
        user.setPhone(preferences.getString("phone",""));
        return user;
    }
}
