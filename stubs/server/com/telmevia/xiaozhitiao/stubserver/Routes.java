/*
 * Registers each handler on the server with route; a handler reads its Req and either throws fail
 * with a message to reject it or returns an ok object with fields added, changing the server's
 * lists in place. Registering adds a user and a merchant row that points at it through user_id.
 * Users/login, user_token and wx_login all answer through login, which adds a jwt and IM account
 * names and passwords derived from the user id. Follows are rows of follower_id, attention_type
 * and target_id; target_id is kept as a string and resolved in customers or merchants by type.
 */
package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import static com.telmevia.xiaozhitiao.stubserver.StubServer.fail;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.find;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.isSet;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.merge;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.ok;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.record;

/** The {@code /api/v1/...} endpoints, in the shapes the app's callers read. */
final class Routes {
    private Routes() {
    }

    static void install(StubServer s) {
        // ---- account ----
        s.route("POST", "sms/gen_code", r -> {
            String phone = r.str("phone"), type = r.str("type");
            if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
            boolean taken = find(s.users, "phone", phone) != null;
            if (type.equals("register") && taken) throw fail("该手机号已注册");
            if ((type.equals("login") || type.equals("findps")) && !taken) throw fail("该手机号未注册");
            s.genCode(phone, type);
            return ok("验证码已发送");
        });
        s.route("POST", "users", r -> {
            String phone = r.str("phone"), password = r.str("password");
            if (!phone.matches("1\\d{10}")) throw fail("手机号码格式不正确");
            if (find(s.users, "phone", phone) != null) throw fail("该手机号已注册");
            if (password.isEmpty()) throw fail("请输入密码");
            if (!password.equals(r.str("password_confirmation"))) throw fail("两次输入的密码不一致");
            s.useCode(phone, "register", r.get("code"));
            JsonObject u = new JsonObject();
            u.addProperty("id", s.newId());
            u.addProperty("phone", phone);
            u.addProperty("password", password);
            for (String f : new String[]{"name", "avatar", "gender", "brithday", "profile"}) u.addProperty(f, "");
            u.add("unionid", JsonNull.INSTANCE);
            s.users.add(u);
            JsonObject m = new JsonObject();
            m.addProperty("id", s.newId());
            m.addProperty("user_id", u.get("id").getAsInt());
            for (String f : new String[]{"name", "business_category", "phone", "start_time", "end_time",
                    "detail_address", "longitude", "latitude", "logo", "door_design", "map_pic_url"}) m.addProperty(f, "");
            m.addProperty("region_id", -1);
            m.add("enviorment_pics", new com.google.gson.JsonArray());
            m.addProperty("membership_card_count", 0);
            m.addProperty("balance", 0);
            m.addProperty("merchant_type", "noral");
            s.merchants.add(m);
            JsonObject answer = ok("注册成功");
            answer.addProperty("id", u.get("id").getAsInt());
            return answer;
        });
        s.route("POST", "users/login", r -> {
            JsonObject u = find(s.users, "phone", r.str("phone"));
            if (u == null) throw fail("该手机号未注册");
            s.useCode(r.str("phone"), "login", r.get("code"));
            return login(s, u);
        });
        s.route("POST", "user_token", r -> {
            JsonObject auth = r.json.has("auth") ? r.json.getAsJsonObject("auth") : new JsonObject();
            JsonObject u = find(s.users, "phone", auth.has("phone") ? auth.get("phone").getAsString() : "");
            if (u == null || !auth.has("password") || !u.get("password").getAsString().equals(auth.get("password").getAsString()))
                throw fail("手机号或密码错误");
            return login(s, u);
        });
        s.route("POST", "users/wx_token", r -> {
            String unionid = s.wxUnionid(r.get("code"));
            if (unionid == null) throw fail("微信授权失败，请重试");
            JsonObject answer = ok("授权成功");
            answer.addProperty("unionid", unionid);
            return answer;
        });
        s.route("POST", "users/wx_login", r -> {
            JsonObject u = find(s.users, "unionid", r.str("unionid"));
            if (u == null) throw fail("该微信尚未绑定账号，请先用手机号登录");
            return login(s, u);
        });
        s.route("POST", "users/modify_pw", r -> {
            JsonObject u = s.me(r);
            if (!u.get("phone").getAsString().equals(r.str("phone"))) throw fail("手机号与当前账号不符");
            if (r.str("password").isEmpty()) throw fail("请输入新密码");
            s.useCode(r.str("phone"), "findps", r.get("code"));
            u.addProperty("password", r.str("password"));
            return ok("修改成功");
        });
        s.route("POST", "users/unbind_wechat", r -> {
            JsonObject u = s.me(r);
            if (!isSet(u, "unionid")) throw fail("当前账号未绑定微信");
            u.add("unionid", JsonNull.INSTANCE);
            return ok("解绑成功");
        });
        s.route("GET", "users", r -> userInfo(s.me(r)));
        s.route("PUT", "users/update", r -> {
            JsonObject u = s.me(r);
            for (String f : new String[]{"name", "gender", "brithday", "profile", "avatar"})
                if (r.get(f) != null) u.addProperty(f, r.get(f));
            return ok("保存成功");
        });
        s.route("GET", "provinces/regions.json", r -> {
            JsonObject answer = ok("");
            answer.add("regions", s.regions.deepCopy());
            return answer;
        });

        // ---- shop ----
        s.route("GET", "merchants", r -> {
            JsonObject m = s.shop(r);
            JsonObject answer = merge(ok(""), m);
            answer.addProperty("region", s.regionName(m.get("region_id").getAsInt()));
            return answer;
        });
        s.route("GET", "merchants/bank_info", r -> merge(ok(""), record(s.banks, s.shop(r), "enterprise_name",
                "legal_person", "idcardfront", "idcardback", "business_license_url", "health_license", "account_type",
                "corporate_account", "bank_name", "bank_address", "payee_name", "contact_name", "contact_phone")));
        s.route("GET", "qualifications", r -> merge(ok(""), qualification(s, s.shop(r))));
        s.route("GET", "qualifications/qualification_basic_info", r -> {
            JsonObject m = s.shop(r), q = qualification(s, m);
            if (!q.get("qualification_status").getAsString().equals("pass")) throw fail("您还未获运营资质");
            JsonObject answer = ok("");
            answer.addProperty("name", q.get("application").getAsString());
            answer.addProperty("url", m.get("logo").getAsString());
            return answer;
        });
        s.route("GET", "customer_service", r -> merge(ok(""), service(s, s.shop(r))));
        s.route("POST", "customer_service", r -> {
            JsonObject c = service(s, s.shop(r));
            String online = r.str("online_status");
            if (!online.equals("online") && !online.equals("offline")) throw fail("请选择客服状态");
            c.addProperty("online_status", online);
            c.addProperty("hint", r.str("hint"));
            return ok("保存成功");
        });
        s.route("POST", "feedbacks", r -> {
            JsonObject u = s.me(r);
            if (r.str("comment").trim().isEmpty()) throw fail("请填写反馈内容");
            JsonObject f = new JsonObject();
            f.addProperty("id", s.newId());
            f.addProperty("user_id", u.get("id").getAsInt());
            f.addProperty("phone", r.str("phone"));
            f.addProperty("comment", r.str("comment"));
            s.feedbacks.add(f);
            return ok("提交成功，感谢您的反馈");
        });

        // ---- follows: a merchant follows customers ("user") or other shops ("merchant") ----
        s.route("GET", "attention", r -> {
            JsonObject u = s.me(r);
            String type = r.str("attention_type");
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (JsonElement e : s.attentions) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("follower_id").getAsInt() != u.get("id").getAsInt()) continue;
                if (!type.isEmpty() && !a.get("attention_type").getAsString().equals(type)) continue;
                JsonObject target = target(s, a.get("attention_type").getAsString(), a.get("target_id").getAsString());
                if (target == null) continue;
                JsonObject row = new JsonObject();
                row.addProperty("id", target.get("id").getAsInt());
                row.addProperty("attention_type", a.get("attention_type").getAsString());
                row.addProperty("name", target.get("name").getAsString());
                row.addProperty("avatar", target.has("avatar") ? target.get("avatar").getAsString() : target.get("logo").getAsString());
                row.addProperty("phone", target.get("phone").getAsString());
                list.add(row);
            }
            JsonObject answer = ok("");
            answer.add("attentions", list);
            return answer;
        });
        s.route("POST", "attention", r -> {
            JsonObject u = s.me(r);
            String type = r.str("attention_type"), id = r.str("id");
            JsonObject target = target(s, type, id);
            if (target == null) throw fail("关注的对象不存在");
            if (type.equals("merchant") && target.get("user_id").getAsInt() == u.get("id").getAsInt()) throw fail("不能关注自己的店铺");
            if (attention(s, u, type, id) != null) throw fail("已关注");
            JsonObject a = new JsonObject();
            a.addProperty("follower_id", u.get("id").getAsInt());
            a.addProperty("attention_type", type);
            a.addProperty("target_id", id);
            s.attentions.add(a);
            return ok("关注成功");
        });
        s.route("DELETE", "attention/cancel", r -> {
            JsonObject a = attention(s, s.me(r), r.str("attention_type"), r.str("id"));
            if (a == null) throw fail("尚未关注");
            s.attentions.remove(a);
            return ok("已取消关注");
        });
    }

    /** The answer of every login: token and the IM accounts of the user. */
    private static JsonObject login(StubServer s, JsonObject u) {
        int id = u.get("id").getAsInt();
        String nick = u.get("name").getAsString().isEmpty() ? u.get("phone").getAsString() : u.get("name").getAsString();
        JsonObject acc = new JsonObject();
        acc.addProperty("client_name", "client_" + id);
        acc.addProperty("client_nick", nick);
        acc.addProperty("client_password", "im" + Integer.toHexString(("client_" + id).hashCode()));
        acc.addProperty("merchant_name", "merchant_" + id);
        acc.addProperty("merchant_nick", nick);
        acc.addProperty("merchant_password", "im" + Integer.toHexString(("merchant_" + id).hashCode()));
        JsonObject answer = ok("登录成功");
        answer.addProperty("jwt", s.jwt(u));
        answer.add("dy_account", acc);
        return answer;
    }

    private static JsonObject userInfo(JsonObject u) {
        JsonObject answer = ok("");
        answer.addProperty("id", u.get("id").getAsInt());
        for (String f : new String[]{"name", "avatar", "phone", "gender", "brithday", "profile"})
            answer.addProperty(f, isSet(u, f) ? u.get(f).getAsString() : "");
        answer.addProperty("is_wechat", isSet(u, "unionid"));
        return answer;
    }

    private static JsonObject qualification(StubServer s, JsonObject m) {
        return record(s.qualifications, m, "application", "contact", "introduction", "idcardfront", "idcardback",
                "qualification_status", "reason");
    }

    private static JsonObject service(StubServer s, JsonObject m) {
        JsonObject c = record(s.services, m, "hint");
        if (!c.has("online_status")) c.addProperty("online_status", "offline");
        return c;
    }

    private static JsonObject target(StubServer s, String type, String id) {
        return type.equals("user") ? find(s.customers, "id", id) : type.equals("merchant") ? find(s.merchants, "id", id) : null;
    }

    private static JsonObject attention(StubServer s, JsonObject u, String type, String id) {
        for (JsonElement e : s.attentions) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("follower_id").getAsInt() == u.get("id").getAsInt()
                    && a.get("attention_type").getAsString().equals(type) && a.get("target_id").getAsString().equals(id))
                return a;
        }
        return null;
    }
}
