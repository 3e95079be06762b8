package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.telmevia.xiaozhitiao.stubserver.StubServer.fail;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.find;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.isSet;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.ok;

/**
 * Moments (圈子): the feed, posts with pictures and an optional partner merchant and card, likes of
 * moments and comments, comments and replies, complaints about comments, collections, and the follow side effect
 * {@code users/add_relative_merchant}. Authors and actors are "type:id" keys: "merchant:1" is the
 * shop 1 (the app always acts as its shop), "user:101" the customer 101.
 * Tables: moments, moment_comments, collections, relative_merchants, complaint_types, complaints; a customer's
 * relation to a shop (membership, relative, else no_relative) comes from the customers' {@code shop_customers}.
 */
final class RoutesMoments {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private RoutesMoments() {
    }

    static void install(StubServer s) {
        JsonArray moments = s.table("moments"), comments = s.table("moment_comments"),
                collections = s.table("collections"), cards = s.table("membership_cards");

        s.route("GET", "moments", r -> {
            String me = actor(s, r), condition = r.str("condition");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : moments) {
                JsonObject m = e.getAsJsonObject();
                String author = m.get("author").getAsString();
                if (condition.equals("person") && !author.startsWith("user:")) continue;
                if (condition.equals("merchant") && !author.startsWith("merchant:")) continue;
                if (condition.equals("myself_merchant") && !author.equals(me)) continue;
                list.add(m);
            }
            list.sort(Comparator.comparing((JsonObject m) -> m.get("created_at").getAsString())
                    .thenComparing(m -> m.get("id").getAsInt()).reversed());
            int pageno = Math.max(1, r.str("pageno").isEmpty() ? 1 : Integer.parseInt(r.str("pageno")));
            int pagesize = r.str("pagesize").isEmpty() ? 20 : Integer.parseInt(r.str("pagesize"));
            JsonArray page = new JsonArray();
            for (int i = (pageno - 1) * pagesize; i < Math.min(list.size(), pageno * pagesize); i++) {
                JsonObject m = list.get(i), row = summary(s, m, me);
                row.addProperty("attentioned", followed(s, r, m));
                page.add(row);
            }
            JsonObject answer = ok("");
            answer.add("moments", page);
            return answer;
        });
        s.route("POST", "moments", r -> {
            String me = actor(s, r);
            List<String> pictures = r.all("pictures[]");
            if (pictures.isEmpty()) throw fail("请至少发布一张图片");
            String merchantId = r.str("merchant_id"), cardId = r.str("membership_card_id");
            if (!cardId.isEmpty() && merchantId.isEmpty()) throw fail("请先选择合作商家");
            if (!merchantId.isEmpty() && find(s.merchants, "id", merchantId) == null) throw fail("所选商家不存在");
            if (!cardId.isEmpty() && !linkable(find(cards, "id", cardId), merchantId)) throw fail("该会员卡不能关联到所选商家");
            JsonObject m = new JsonObject();
            m.addProperty("id", s.newId());
            m.addProperty("author", me);
            m.addProperty("content", r.str("content"));
            JsonArray pics = new JsonArray();
            for (String p : pictures) pics.add(p);
            m.add("pictures", pics);
            m.addProperty("merchant_id", merchantId.isEmpty() ? 0 : Integer.parseInt(merchantId));
            m.addProperty("membership_card_id", cardId.isEmpty() ? 0 : Integer.parseInt(cardId));
            m.add("likes", new JsonArray());
            m.addProperty("created_at", LocalDateTime.now().format(TIME));
            moments.add(m);
            JsonObject answer = ok("发布成功");
            answer.addProperty("id", m.get("id").getAsInt());
            return answer;
        });
        s.route("GET", "moments/:id", r -> {
            String me = actor(s, r);
            JsonObject m = moment(moments, r.id), answer = ok("");
            for (java.util.Map.Entry<String, JsonElement> e : summary(s, m, me).entrySet()) answer.add(e.getKey(), e.getValue());
            String[] author = m.get("author").getAsString().split(":");
            JsonObject shop = author[0].equals("merchant") ? find(s.merchants, "id", author[1]) : null;
            answer.addProperty("user_type", author[0]);
            answer.addProperty("user_id", shop != null ? shop.get("user_id").getAsInt() : Integer.parseInt(author[1]));
            answer.addProperty("merchant_id", shop != null ? shop.get("id").getAsInt() : m.get("merchant_id").getAsInt());
            answer.addProperty("followed", followed(s, r, m));
            int collected = 0;
            boolean mine = false;
            for (JsonElement e : collections) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("ctype").getAsString().equals("moment") || !c.get("target_id").getAsString().equals(r.id)) continue;
                collected++;
                mine |= c.get("collector").getAsString().equals(me);
            }
            answer.addProperty("collection_size", collected);
            answer.addProperty("is_collected", mine);
            JsonObject linked = new JsonObject(), merchant = find(s.merchants, "id", m.get("merchant_id").getAsInt());
            if (merchant != null) {
                for (String f : new String[]{"id", "name", "detail_address", "logo"}) linked.add(f, merchant.get(f));
                linked.addProperty("region", s.regionName(merchant.get("region_id").getAsInt()));
            }
            answer.add("merchant", linked);
            answer.add("membership_card", card(find(cards, "id", m.get("membership_card_id").getAsInt())));
            return answer;
        });
        s.route("DELETE", "moments/:id", r -> {
            JsonObject m = moment(moments, r.id);
            if (!m.get("author").getAsString().equals(actor(s, r))) throw fail("只能删除自己发布的圈子");
            moments.remove(m);
            for (int i = comments.size() - 1; i >= 0; i--)
                if (comments.get(i).getAsJsonObject().get("moment_id").getAsString().equals(r.id)) comments.remove(i);
            for (int i = collections.size() - 1; i >= 0; i--) {
                JsonObject c = collections.get(i).getAsJsonObject();
                if (c.get("ctype").getAsString().equals("moment") && c.get("target_id").getAsString().equals(r.id)) collections.remove(i);
            }
            return ok("删除成功");
        });
        s.route("PUT", "moments/like", r -> {
            JsonArray likes = likes(moments, comments, r);
            JsonPrimitive me = new JsonPrimitive(actor(s, r));
            if (likes.contains(me)) throw fail("已经点过赞了");
            likes.add(me);
            return ok("点赞成功");
        });
        s.route("DELETE", "moments/cancel_like", r -> {
            if (!likes(moments, comments, r).remove(new JsonPrimitive(actor(s, r)))) throw fail("还没有点赞");
            return ok("已取消点赞");
        });
        s.route("GET", "moments/comments", r -> {
            String me = actor(s, r);
            moment(moments, r.str("id"));
            JsonArray list = new JsonArray();
            for (JsonElement e : comments) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("moment_id").getAsString().equals(r.str("id"))) continue;
                String[] author = c.get("author").getAsString().split(":");
                JsonObject who = person(s, c.get("author").getAsString()), row = new JsonObject();
                row.addProperty("comment_id", c.get("id").getAsInt());
                row.addProperty("user_id", Integer.parseInt(author[1]));
                row.addProperty("user_type", author[0]);
                row.addProperty("content", c.get("content").getAsString());
                row.addProperty("user_name", who.get("name").getAsString());
                row.addProperty("user_avatar", who.get("avatar").getAsString());
                row.addProperty("created_at", c.get("created_at").getAsString());
                JsonArray likes = c.getAsJsonArray("likes");
                row.addProperty("comment_likes", likes.size());
                row.addProperty("is_comment_like", likes.contains(new JsonPrimitive(me)));
                JsonArray replies = new JsonArray();
                for (JsonElement re : c.getAsJsonArray("replies")) {
                    JsonObject reply = re.getAsJsonObject(), out = new JsonObject();
                    String from = reply.get("from").getAsString(), to = reply.get("to").getAsString();
                    out.addProperty("from_user_id", Integer.parseInt(from.split(":")[1]));
                    out.addProperty("from_user_name", person(s, from).get("name").getAsString());
                    out.addProperty("to_user_id", Integer.parseInt(to.split(":")[1]));
                    out.addProperty("to_user_name", person(s, to).get("name").getAsString());
                    out.addProperty("content", reply.get("content").getAsString());
                    replies.add(out);
                }
                row.add("replies", replies);
                list.add(row);
            }
            JsonObject answer = ok("");
            answer.add("comments", list);
            return answer;
        });
        s.route("POST", "moments/comment", r -> {
            String me = actor(s, r);
            moment(moments, r.str("moment_id"));
            if (r.str("content").trim().isEmpty()) throw fail("请输入评论内容");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.newId());
            c.addProperty("moment_id", Integer.parseInt(r.str("moment_id")));
            c.addProperty("author", me);
            c.addProperty("content", r.str("content"));
            c.addProperty("created_at", LocalDateTime.now().format(TIME));
            c.add("likes", new JsonArray());
            c.add("replies", new JsonArray());
            comments.add(c);
            return ok("评论成功");
        });
        s.route("POST", "moments/reply", r -> {
            String me = actor(s, r);
            JsonObject c = find(comments, "id", r.str("comment_id"));
            if (c == null) throw fail("评论不存在");
            if (r.str("content").trim().isEmpty()) throw fail("请输入回复内容");
            String to = r.str("to_user_type") + ":" + r.str("to_user_id");
            if (person(s, to) == null) throw fail("回复的对象不存在");
            JsonObject reply = new JsonObject();
            reply.addProperty("from", me);
            reply.addProperty("to", to);
            reply.addProperty("content", r.str("content"));
            reply.addProperty("created_at", LocalDateTime.now().format(TIME));
            c.getAsJsonArray("replies").add(reply);
            return ok("回复成功");
        });
        s.route("GET", "moments/merchants", r -> {
            actor(s, r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.merchants) {
                JsonObject m = e.getAsJsonObject(), row = new JsonObject();
                for (String f : new String[]{"id", "name", "detail_address", "logo"}) row.add(f, m.get(f));
                row.addProperty("region", s.regionName(m.get("region_id").getAsInt()));
                list.add(row);
            }
            JsonObject answer = ok("");
            answer.add("merchants", list);
            return answer;
        });
        s.route("GET", "moments/membership_cards", r -> {
            actor(s, r);
            String merchantId = r.str("merchant_id");
            if (find(s.merchants, "id", merchantId) == null) throw fail("请先选择合作商家");
            JsonArray list = new JsonArray();
            for (JsonElement e : cards) if (linkable(e.getAsJsonObject(), merchantId)) list.add(card(e.getAsJsonObject()));
            JsonObject answer = ok("");
            answer.add("membership_cards", list);
            return answer;
        });
        s.route("POST", "collections", r -> {
            String me = actor(s, r), ctype = text(r.json, "ctype"), id = text(r.json, "id");
            if (!ctype.equals("moment")) throw fail("不支持的收藏类型");
            moment(moments, id);
            if (collection(collections, me, ctype, id) != null) throw fail("已收藏");
            JsonObject c = new JsonObject();
            c.addProperty("collector", me);
            c.addProperty("ctype", ctype);
            c.addProperty("target_id", id);
            collections.add(c);
            return ok("收藏成功");
        });
        s.route("POST", "collections/cancel", r -> {
            JsonObject c = collection(collections, actor(s, r), text(r.json, "ctype"), text(r.json, "id"));
            if (c == null) throw fail("尚未收藏");
            collections.remove(c);
            return ok("已取消收藏");
        });
        s.route("POST", "users/add_relative_merchant", r -> {
            JsonObject u = s.me(r);
            String merchantId = text(r.json, "merchant_id");
            if (find(s.merchants, "id", merchantId) == null) throw fail("商家不存在");
            JsonArray relatives = s.table("relative_merchants");
            for (JsonElement e : relatives) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("user_id").getAsInt() == u.get("id").getAsInt() && o.get("merchant_id").getAsString().equals(merchantId))
                    throw fail("已是关系商家");
            }
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.get("id").getAsInt());
            o.addProperty("merchant_id", Integer.parseInt(merchantId));
            relatives.add(o);
            return ok("添加成功");
        });
        s.route("GET", "complaint_types", r -> {
            s.me(r);
            JsonObject answer = ok("");
            answer.add("types", s.table("complaint_types").deepCopy());
            return answer;
        });
        s.route("POST", "complaints", r -> {
            String me = actor(s, r);
            if (find(s.table("complaint_types"), "id", text(r.json, "complaint_type_id")) == null) throw fail("投诉类型不存在");
            if (!text(r.json, "commentable_type").equals("comment") || find(comments, "id", text(r.json, "commentable_id")) == null)
                throw fail("投诉的评论不存在");
            JsonObject c = r.json.deepCopy();
            c.addProperty("id", s.newId());
            c.addProperty("complainant", me);
            s.table("complaints").add(c);
            return ok("投诉成功");
        });
    }

    /** The acting side: the app always acts as the logged-in user's shop. */
    private static String actor(StubServer s, Req r) {
        return "merchant:" + s.shop(r).get("id").getAsInt();
    }

    /** Name and avatar of a "type:id" person, or null. */
    private static JsonObject person(StubServer s, String key) {
        String[] k = key.split(":");
        if (k.length != 2) return null;
        JsonObject o = k[0].equals("merchant") ? find(s.merchants, "id", k[1]) : k[0].equals("user") ? find(s.customers, "id", k[1]) : null;
        if (o == null) return null;
        JsonObject p = new JsonObject();
        p.add("name", o.get("name"));
        p.add("avatar", o.get(k[0].equals("merchant") ? "logo" : "avatar"));
        return p;
    }

    private static JsonObject moment(JsonArray moments, String id) {
        JsonObject m = find(moments, "id", id);
        if (m == null) throw fail("圈子不存在");
        return m;
    }

    /** What the feed rows and the detail share. */
    private static JsonObject summary(StubServer s, JsonObject m, String me) {
        String author = m.get("author").getAsString();
        JsonObject who = person(s, author), row = new JsonObject();
        row.addProperty("id", m.get("id").getAsInt());
        row.addProperty("content", m.get("content").getAsString());
        row.addProperty("user", who.get("name").getAsString());
        row.addProperty("avatar", who.get("avatar").getAsString());
        row.addProperty("created_at", m.get("created_at").getAsString());
        JsonArray likes = m.getAsJsonArray("likes");
        row.addProperty("like", likes.size());
        row.addProperty("is_like", likes.contains(new JsonPrimitive(me)));
        JsonArray pictures = new JsonArray();
        for (JsonElement p : m.getAsJsonArray("pictures")) {
            JsonObject pic = new JsonObject();
            pic.add("url", p);
            pictures.add(pic);
        }
        row.add("pictures", pictures);
        if (author.startsWith("user:")) row.addProperty("relative", relative(s, me, author.substring(5)));
        return row;
    }

    /** A customer's relation to the acting shop: a member of it, else a related customer, else none. */
    private static String relative(StubServer s, String me, String userId) {
        for (JsonElement e : s.table("shop_customers")) {
            JsonObject o = e.getAsJsonObject();
            if (("merchant:" + o.get("merchant_id").getAsString()).equals(me) && o.get("user_id").getAsString().equals(userId))
                return o.get("member").getAsBoolean() ? "membership" : o.get("relative").getAsBoolean() ? "relative" : "no_relative";
        }
        return "no_relative";
    }

    /** Whether the logged-in user follows the moment's author (the shop, or the customer). */
    private static boolean followed(StubServer s, Req r, JsonObject m) {
        String[] author = m.get("author").getAsString().split(":");
        int me = s.me(r).get("id").getAsInt();
        for (JsonElement e : s.attentions) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("follower_id").getAsInt() == me && a.get("attention_type").getAsString().equals(author[0])
                    && a.get("target_id").getAsString().equals(author[1])) return true;
        }
        return false;
    }

    /** The likers of the moment or comment that the request names (like_type moment / comment). */
    private static JsonArray likes(JsonArray moments, JsonArray comments, Req r) {
        if (r.str("like_type").equals("comment")) {
            JsonObject c = find(comments, "id", r.str("id"));
            if (c == null) throw fail("评论不存在");
            return c.getAsJsonArray("likes");
        }
        return moment(moments, r.str("id")).getAsJsonArray("likes");
    }

    /** A published card that the merchant issues or takes part in. */
    private static boolean linkable(JsonObject card, String merchantId) {
        if (card == null || !isSet(card, "status") || !card.get("status").getAsString().equals("published")) return false;
        if (card.get("merchant_id").getAsString().equals(merchantId)) return true;
        if (card.has("merchant_ids")) for (JsonElement id : card.getAsJsonArray("merchant_ids")) if (id.getAsString().equals(merchantId)) return true;
        return false;
    }

    /** The card as the pickers and the detail read it, or {} for none. */
    private static JsonObject card(JsonObject c) {
        JsonObject o = new JsonObject();
        if (c != null) for (String f : new String[]{"id", "name", "face", "comment"}) o.add(f, c.get(f));
        return o;
    }

    private static JsonObject collection(JsonArray collections, String me, String ctype, String id) {
        for (JsonElement e : collections) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("collector").getAsString().equals(me) && c.get("ctype").getAsString().equals(ctype)
                    && c.get("target_id").getAsString().equals(id)) return c;
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsString() : "";
    }
}
