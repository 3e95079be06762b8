package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static com.telmevia.xiaozhitiao.stubserver.StubServer.fail;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.find;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.isSet;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.ok;

/**
 * Chat: the person behind an IM account. A customer's IM account is {@code client_<customer id>}, a
 * merchant's {@code merchant_<user id>} (as the login and {@code merchants/huanxin} hand them out).
 */
final class RoutesChat {

    static void install(StubServer s) {
        s.route("POST", "users/user_info_by_huanxin", r -> {
            s.me(r);
            String type = text(r.json, "info_type"), nick = text(r.json, "nick");
            JsonArray people = type.equals("client") ? s.customers : type.equals("merchant") ? s.users : null;
            if (people == null) throw fail("info_type 只能是 client 或 merchant");
            JsonObject u = nick.startsWith(type + "_") ? find(people, "id", nick.substring(type.length() + 1)) : null;
            if (u == null) throw fail("用户不存在");
            JsonObject answer = ok("");
            answer.addProperty("id", u.get("id").getAsInt());
            answer.addProperty("name", text(u, "name"));
            answer.addProperty("avatar", text(u, "avatar"));
            return answer;
        });
    }

    private static String text(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsString() : "";
    }
}
