/*
 * Serves in-memory routes for coupon packages, their coupons, points rules, a customer's points
 * coupons and a shop picker, reading and changing the JsonArray tables that StubServer holds, so
 * every change shows in later requests. Each handler gets the calling shop through shopId, looks
 * rows up with find, and rejects bad input by throwing fail with a message. A package moves from
 * draft to auditing on submit_review, then to published or overrule on review_pass or reject, and
 * cancel takes an auditing package back to draft. On each of these moves, setStatus drops all of
 * the package's unread marks and, except on cancel, adds one for the shop that must act next. A
 * coupon moves between the loose table and a package's or rule's "coupons" array through move,
 * which takes it out of its current holder first, so it sits in one array at a time.
 */
package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.telmevia.xiaozhitiao.stubserver.StubServer.fail;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.find;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.merge;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.ok;

/**
 * Coupon packages (福利包) and their coupons, points rules, a customer's points coupons and the
 * merchant picker. A package is made by one shop (its creator) for a membership card; the card's
 * shop reviews it. Seen from a shop, a package is "self" (own package, own card), "staff" (own
 * package, another shop's card) or "boss" (another shop's package for an own card).
 * A coupon lives in exactly one place: its package's or rule's "coupons", or the loose coupons
 * (made before their package or rule exists) until a package or rule takes it.
 */
final class RoutesPackages {
    private static final String[] COUPON_TEXTS = {"number", "name", "sub_name", "item_value"};
    private static final String[] COUPON_INTS = {"item_times", "available_time", "available_trigger",
            "share_with_other_coupon", "coupon_type_id", "single_pay_limit", "single_day_limit"};
    private static final List<String> EDITABLE = List.of("draft", "overrule", "operation_overrule");

    private final StubServer s;
    private final JsonArray packages, cards, rules, loose, unread, userCoupons;

    private RoutesPackages(StubServer s) {
        this.s = s;
        packages = s.table("coupon_packages");
        cards = s.table("membership_cards");
        rules = s.table("point_rules");
        loose = s.table("coupons");
        unread = s.table("coupon_package_unread");
        userCoupons = s.table("customer_coupons");
    }

    static void install(StubServer s) {
        new RoutesPackages(s).routes();
    }

    private void routes() {
        // ---- coupon packages ----
        s.route("GET", "coupon_packages", r -> {
            int me = shopId(r);
            String status = r.str("status");
            JsonArray list = new JsonArray();
            for (JsonElement e : packages) {
                JsonObject p = e.getAsJsonObject();
                String owner = owner(p, me), st = p.get("status").getAsString();
                if (owner == null || owner.equals("boss") && st.equals("draft")) continue;
                if (!status.isEmpty() && !status.equals("all") && !status.equals(st)) continue;
                JsonObject row = row(p);
                row.addProperty("coupon_package_owner", owner);
                list.add(row);
            }
            return page(r, list, "coupon_packages");
        });
        s.route("GET", "coupon_packages/:id", r -> {
            JsonObject p = find(packages, "id", r.id);
            if (p == null || owner(p, shopId(r)) == null) throw fail("福利包不存在");
            JsonObject card = find(cards, "id", p.get("membership_card_id").getAsInt());
            JsonObject answer = merge(ok(""), row(p));
            answer.addProperty("status", "ok");
            answer.addProperty("package_status", p.get("status").getAsString());
            answer.addProperty("coupon_max_time", card == null ? 0 : card.get("coupon_max_time").getAsInt());
            return answer;
        });
        s.route("POST", "coupon_packages", r -> {
            int me = shopId(r);
            List<JsonObject> coupons = new ArrayList<>();
            for (String id : r.str("coupon_ids").split(",")) {
                if (!id.trim().isEmpty()) coupons.add(ownCoupon(id.trim(), me));
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", s.newId());
            p.addProperty("creator_merchant_id", me);
            p.addProperty("status", "draft");
            p.addProperty("reason", "");
            p.add("coupons", new JsonArray());
            fill(p, r);
            packages.add(p);
            for (JsonObject c : coupons) move(c, p, "CouponPackage");
            JsonObject answer = ok("保存成功");
            answer.addProperty("id", p.get("id").getAsInt());
            return answer;
        });
        s.route("POST", "coupon_packages/save_draft", r -> {
            fill(editable(r.str("id"), shopId(r)), r);
            return ok("保存成功");
        });
        s.route("PUT", "coupon_packages/submit_review", r -> {
            JsonObject p = editable(r.str("id"), shopId(r));
            JsonObject card = find(cards, "id", p.get("membership_card_id").getAsInt());
            if (card == null) throw fail("请先关联会员卡");
            JsonArray coupons = p.getAsJsonArray("coupons");
            if (coupons.size() == 0) throw fail("请先添加福利券");
            int max = card.get("coupon_max_time").getAsInt();
            for (JsonElement c : coupons)
                if (c.getAsJsonObject().get("available_time").getAsInt() > max) throw fail("本卡福利券有效期不超过" + max + "天");
            setStatus(p, "auditing", "", card.get("merchant_id").getAsInt(), "auditing");
            return ok("提交审核成功");
        });
        s.route("PUT", "coupon_packages/cancel", r -> {
            JsonObject p = mine(r.str("id"), shopId(r));
            if (!p.get("status").getAsString().equals("auditing")) throw fail("只有审核中的福利包可以撤回");
            setStatus(p, "draft", "", 0, null);
            return ok("撤回成功");
        });
        s.route("PUT", "coupon_packages/review_pass", r -> {
            JsonObject p = reviewing(r, shopId(r));
            setStatus(p, "published", "", p.get("creator_merchant_id").getAsInt(), "publishing");
            return ok("审核通过");
        });
        s.route("PUT", "coupon_packages/reject", r -> {
            JsonObject p = reviewing(r, shopId(r));
            String reason = r.str("reason").trim();
            if (reason.isEmpty()) throw fail("请填写驳回原因");
            setStatus(p, "overrule", reason, p.get("creator_merchant_id").getAsInt(), "publishing");
            return ok("已驳回");
        });
        s.route("DELETE", "coupon_packages/:id", r -> {
            JsonObject p = mine(r.id, shopId(r));
            if (!EDITABLE.contains(p.get("status").getAsString())) throw fail("只能删除草稿或被驳回的福利包");
            packages.remove(p);
            markRead(p.get("id").getAsInt(), null);
            return ok("删除成功");
        });
        s.route("GET", "coupon_packages/unread", r -> {
            int me = shopId(r);
            JsonArray ids = new JsonArray();
            for (JsonElement e : unread) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("merchant_id").getAsInt() == me && u.get("message_type").getAsString().equals(r.str("message_type")))
                    ids.add(u.get("coupon_package_id").getAsInt());
            }
            JsonObject answer = ok("");
            answer.addProperty("total", ids.size());
            answer.add("unread", ids);
            return answer;
        });
        s.route("POST", "coupon_packages/mark_read", r -> {
            markRead(Integer.parseInt(r.str("id")), shopId(r));
            return ok("");
        });
        s.route("GET", "coupon_packages/select_membership_cards", r -> {
            JsonObject merchant = find(s.merchants, "id", r.str("merchant_id"));
            if (merchant == null) throw fail("请先选择福利包商家");
            String name = r.str("name");
            JsonArray list = new JsonArray();
            for (JsonElement e : cards) {
                JsonObject c = e.getAsJsonObject();
                JsonObject owner = find(s.merchants, "id", c.get("merchant_id").getAsInt());
                if (!partner(c, merchant.get("id").getAsInt()) || c.get("status").getAsString().equals("draft")) continue;
                if (!c.get("name").getAsString().contains(name) && !owner.get("name").getAsString().contains(name)) continue;
                JsonObject row = c.deepCopy();
                row.addProperty("merchant_name", owner.get("name").getAsString());
                row.addProperty("merchant_logo", owner.get("logo").getAsString());
                list.add(row);
            }
            JsonObject answer = ok("");
            answer.add("cards", list);
            return answer;
        });

        // ---- coupons: of a package ("CouponPackage") or a points rule ("PointRule") ----
        s.route("POST", "coupons", r -> {
            int me = shopId(r);
            String type = r.str("couponable_type");
            JsonObject c = couponFields(new JsonObject(), r);
            c.addProperty("id", s.newId());
            c.addProperty("merchant_id", me);
            c.addProperty("couponable_type", type);
            c.add("couponable_id", JsonNull.INSTANCE);
            JsonObject parent;
            if (type.equals("CouponPackage")) {
                parent = find(packages, "id", r.str("couponable_id"));
                if (parent != null) parent = editable(r.str("couponable_id"), me);
            } else if (type.equals("PointRule")) {
                parent = find(rules, "id", r.str("couponable_id"));
                if (parent != null && parent.get("merchant_id").getAsInt() != me) throw fail("福利点不存在");
            } else {
                throw fail("请完善所有信息");
            }
            loose.add(c);
            if (parent != null) move(c, parent, type);
            JsonObject answer = ok("保存成功");
            answer.addProperty("id", c.get("id").getAsInt());
            return answer;
        });
        s.route("PUT", "coupons/:id", r -> {
            couponFields(editableCoupon(r.id, shopId(r)), r);
            return ok("保存成功");
        });
        s.route("DELETE", "coupons/:id", r -> {
            JsonObject c = editableCoupon(r.id, shopId(r));
            holder(r.id).remove(c);
            return ok("删除成功");
        });

        // ---- points rules ----
        s.route("GET", "point_rules", r -> page(r, rulesOf(shopId(r)), "point_rules"));
        s.route("GET", "point_rules/merchant", r -> {
            s.me(r);
            return page(r, rulesOf(Integer.parseInt(r.str("merchant_id"))), "point_rules");
        });
        s.route("POST", "point_rules", r -> {
            int me = shopId(r);
            int point = r.json.has("trigger_point") ? r.json.get("trigger_point").getAsInt() : 0;
            if (point <= 0) throw fail("请输入积分");
            JsonArray ids = r.json.has("coupon_ids") ? r.json.getAsJsonArray("coupon_ids") : new JsonArray();
            if (ids.size() == 0) throw fail("请添加福利券");
            List<JsonObject> coupons = new ArrayList<>();
            for (JsonElement id : ids) coupons.add(ownCoupon(id.getAsString(), me));
            JsonObject rule = new JsonObject();
            rule.addProperty("id", s.newId());
            rule.addProperty("merchant_id", me);
            rule.addProperty("trigger_point", point);
            rule.addProperty("comment", r.json.has("comment") ? r.json.get("comment").getAsString() : "");
            rule.add("coupons", new JsonArray());
            rules.add(rule);
            for (JsonObject c : coupons) move(c, rule, "PointRule");
            JsonObject answer = ok("添加成功");
            answer.addProperty("id", rule.get("id").getAsInt());
            return answer;
        });
        s.route("DELETE", "point_rules/:id", r -> {
            JsonObject rule = find(rules, "id", r.id);
            if (rule == null || rule.get("merchant_id").getAsInt() != shopId(r)) throw fail("福利点不存在");
            rules.remove(rule);
            // its coupons stay, loose, for a rule made anew from them
            for (JsonElement c : rule.getAsJsonArray("coupons")) {
                c.getAsJsonObject().add("couponable_id", JsonNull.INSTANCE);
                loose.add(c);
            }
            return ok("删除成功");
        });
        // a customer's coupons from this shop's points rules: unused, used or outdated
        s.route("GET", "point_rules/merchant_coupons", r -> {
            int me = shopId(r);
            String status = r.str("status");
            JsonArray list = new JsonArray();
            for (JsonElement e : userCoupons) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("merchant_id").getAsInt() != me || !c.get("user_id").getAsString().equals(r.str("user_id"))
                        || !c.get("source").getAsString().equals("point_rule")) continue;
                int left = c.get("item_times").getAsInt() - c.get("used_times").getAsInt();
                boolean expired = LocalDate.parse(c.get("buy_at").getAsString().substring(0, 10))
                        .plusDays(c.get("available_time").getAsInt()).isBefore(LocalDate.now());
                if (status.equals("unused") && left > 0 && !expired || status.equals("used") && c.get("used_times").getAsInt() > 0
                        || status.equals("outdated") && left > 0 && expired) list.add(c.deepCopy());
            }
            return page(r, list, "coupons");
        });

        // ---- the merchant picker: shops of a city, by name ----
        s.route("GET", "merchants/same", r -> {
            s.me(r);
            JsonArray list = new JsonArray();
            for (JsonElement e : s.merchants) {
                JsonObject m = e.getAsJsonObject();
                int area = m.get("region_id").getAsInt();
                if (!r.str("city_id").isEmpty() && !r.str("city_id").equals(String.valueOf(cityOf(area)))) continue;
                if (!m.get("name").getAsString().contains(r.str("name"))) continue;
                JsonObject row = m.deepCopy();
                row.addProperty("region", s.regionName(area));
                list.add(row);
            }
            return page(r, list, "merchants");
        });
    }

    private int shopId(Req r) {
        return s.shop(r).get("id").getAsInt();
    }

    /** How the shop sees the package ("self", "staff", "boss"), or null when it is none of its business. */
    private String owner(JsonObject p, int me) {
        JsonObject card = find(cards, "id", p.get("membership_card_id").getAsInt());
        boolean boss = card != null && card.get("merchant_id").getAsInt() == me;
        if (p.get("creator_merchant_id").getAsInt() == me) return boss ? "self" : "staff";
        return boss ? "boss" : null;
    }

    /** A package as the lists and the detail show it. */
    private JsonObject row(JsonObject p) {
        JsonObject row = p.deepCopy();
        JsonObject merchant = find(s.merchants, "id", p.get("merchant_id").getAsInt());
        JsonObject creator = find(s.merchants, "id", p.get("creator_merchant_id").getAsInt());
        JsonObject card = find(cards, "id", p.get("membership_card_id").getAsInt());
        row.addProperty("merchant_name", merchant == null ? "" : merchant.get("name").getAsString());
        row.addProperty("merchant_logo", merchant == null ? "" : merchant.get("logo").getAsString());
        row.addProperty("applicant", creator == null ? "" : creator.get("name").getAsString());
        row.addProperty("membership_card_name", card == null ? "" : card.get("name").getAsString());
        row.addProperty("card_status", card == null ? "" : card.get("status").getAsString());
        return row;
    }

    /** Name, remark, merchant and card of a package from the request, as the package editor sends them. */
    private void fill(JsonObject p, Req r) {
        String name = r.str("name").trim();
        if (name.isEmpty()) throw fail("请先输入福利包名字");
        JsonObject merchant = find(s.merchants, "id", r.str("merchant_id"));
        if (merchant == null) throw fail("请先选择商家");
        JsonObject card = find(cards, "id", r.str("membership_card_id"));
        if (card == null || !partner(card, merchant.get("id").getAsInt())) throw fail("请先关联会员卡");
        p.addProperty("name", name);
        p.addProperty("remark", r.str("remark"));
        p.addProperty("merchant_id", merchant.get("id").getAsInt());
        p.addProperty("membership_card_id", card.get("id").getAsInt());
        p.addProperty("package_time", now());
    }

    private JsonObject mine(String id, int me) {
        JsonObject p = find(packages, "id", id);
        if (p == null || p.get("creator_merchant_id").getAsInt() != me) throw fail("福利包不存在");
        return p;
    }

    /** One of the shop's packages that it may still change (a draft or a rejected one). */
    private JsonObject editable(String id, int me) {
        JsonObject p = mine(id, me);
        if (!EDITABLE.contains(p.get("status").getAsString())) throw fail("福利包审核中或已发布，不能修改");
        return p;
    }

    /** A package under review for one of the shop's cards. */
    private JsonObject reviewing(Req r, int me) {
        JsonObject p = find(packages, "id", r.str("id"));
        String owner = p == null ? null : owner(p, me);
        if (owner == null || owner.equals("staff")) throw fail("福利包不存在");
        if (!p.get("status").getAsString().equals("auditing")) throw fail("该福利包不在审核中");
        return p;
    }

    /** Moves the package to a status; the shop {@code to} (unless messageType is null) gets it as unread. */
    private void setStatus(JsonObject p, String status, String reason, int to, String messageType) {
        p.addProperty("status", status);
        p.addProperty("reason", reason);
        p.addProperty("package_time", now());
        int id = p.get("id").getAsInt();
        markRead(id, null);
        if (messageType == null) return;
        JsonObject u = new JsonObject();
        u.addProperty("merchant_id", to);
        u.addProperty("coupon_package_id", id);
        u.addProperty("message_type", messageType);
        unread.add(u);
    }

    /** Drops the package's unread marks, of one shop or (merchant null) of all. */
    private void markRead(int packageId, Integer merchant) {
        for (int i = unread.size() - 1; i >= 0; i--) {
            JsonObject u = unread.get(i).getAsJsonObject();
            if (u.get("coupon_package_id").getAsInt() == packageId && (merchant == null || u.get("merchant_id").getAsInt() == merchant))
                unread.remove(i);
        }
    }

    private static boolean partner(JsonObject card, int merchantId) {
        if (card.get("merchant_id").getAsInt() == merchantId) return true;
        if (card.has("merchant_ids"))
            for (JsonElement e : card.getAsJsonArray("merchant_ids")) if (e.getAsInt() == merchantId) return true;
        return false;
    }

    /** The array holding the coupon of this id: the loose coupons, or a package's or a rule's, or null. */
    private JsonArray holder(String id) {
        if (find(loose, "id", id) != null) return loose;
        for (JsonArray owners : new JsonArray[]{packages, rules})
            for (JsonElement e : owners) {
                JsonArray coupons = e.getAsJsonObject().getAsJsonArray("coupons");
                if (find(coupons, "id", id) != null) return coupons;
            }
        return null;
    }

    /** One of the shop's coupons; refuses any other id. */
    private JsonObject ownCoupon(String id, int me) {
        JsonArray h = holder(id);
        JsonObject c = h == null ? null : find(h, "id", id);
        if (c == null || c.get("merchant_id").getAsInt() != me) throw fail("福利券不存在");
        return c;
    }

    /** Hands the coupon to a package or a rule. */
    private void move(JsonObject c, JsonObject parent, String type) {
        holder(c.get("id").getAsString()).remove(c);
        c.addProperty("couponable_type", type);
        c.addProperty("couponable_id", parent.get("id").getAsInt());
        parent.getAsJsonArray("coupons").add(c);
    }

    /** One of the shop's coupons that may change: loose, in a rule, or in a package it may still change. */
    private JsonObject editableCoupon(String id, int me) {
        JsonObject c = ownCoupon(id, me);
        if (c.get("couponable_type").getAsString().equals("CouponPackage") && c.get("couponable_id").isJsonPrimitive())
            editable(c.get("couponable_id").getAsString(), me);
        return c;
    }

    /** Copies the coupon's fields from the request; all but the description must be given. */
    private static JsonObject couponFields(JsonObject c, Req r) {
        try {
            for (String f : COUPON_TEXTS) {
                if (r.str(f).trim().isEmpty()) throw fail("请完善所有信息");
                c.addProperty(f, r.str(f).trim());
            }
            Float.parseFloat(r.str("item_value"));
            for (String f : COUPON_INTS) c.addProperty(f, Integer.parseInt(r.str(f).trim()));
        } catch (NumberFormatException e) {
            throw fail("请完善所有信息");
        }
        c.addProperty("value", c.get("item_value").getAsString());
        c.addProperty("description", r.str("description"));
        return c;
    }

    private JsonArray rulesOf(int merchantId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : rules)
            if (e.getAsJsonObject().get("merchant_id").getAsInt() == merchantId) list.add(e.deepCopy());
        return list;
    }

    /** The city id of an area id, or -1. */
    private int cityOf(int areaId) {
        for (JsonElement p : s.regions)
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities"))
                for (JsonElement a : c.getAsJsonObject().getAsJsonArray("areas"))
                    if (a.getAsJsonObject().get("area_id").getAsInt() == areaId)
                        return c.getAsJsonObject().get("city_id").getAsInt();
        return -1;
    }

    /** One page of the list under {@code key}; pageno 0 and 1 are both the first page. */
    private static JsonObject page(Req r, JsonArray list, String key) {
        int pageno = Math.max(1, r.str("pageno").isEmpty() ? 1 : Integer.parseInt(r.str("pageno")));
        int pagesize = r.str("pagesize").isEmpty() ? Math.max(1, list.size()) : Integer.parseInt(r.str("pagesize"));
        JsonArray items = new JsonArray();
        for (int i = (pageno - 1) * pagesize; i < Math.min(list.size(), pageno * pagesize); i++) items.add(list.get(i));
        JsonObject answer = ok("");
        answer.addProperty("total", list.size());
        answer.addProperty("pageno", pageno);
        answer.addProperty("pagesize", pagesize);
        answer.add(key, items);
        return answer;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }
}
