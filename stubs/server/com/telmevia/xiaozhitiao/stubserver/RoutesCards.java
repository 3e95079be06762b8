package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.telmevia.xiaozhitiao.stubserver.StubServer.fail;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.find;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.isSet;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.ok;

/**
 * Membership cards and their redeem codes / physical cards (activations). A card is operated by the
 * shop that made it ({@code merchant_id}), issued by that shop ({@code publisher_type} "merchant") or
 * as a union card ("official"), and joined by the partner shops in {@code merchant_ids}. Its life:
 * draft → constructing → auditing → (the platform's audit) publishing → published ⇄ off → stoped;
 * overrule when the audit refuses it. The coupon packages of a card are the rows of the
 * {@code coupon_packages} table that name it; the card's operator passes ("published") or rejects
 * ("operation_overrule") each before asking for the audit.
 */
final class RoutesCards {
    private RoutesCards() {
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void install(StubServer s) {
        JsonArray cards = s.table("membership_cards"), activations = s.table("activations");

        // ---- cards ----
        s.route("GET", "membership_cards", r -> {
            int shop = s.shop(r).get("id").getAsInt();
            String publisher = r.str("publisher_type"), involve = r.str("involve_type"), status = r.str("query_status");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : cards) {
                JsonObject c = e.getAsJsonObject();
                if (!publisher.isEmpty() && !c.get("publisher_type").getAsString().equals(publisher)) continue;
                boolean operator = c.get("merchant_id").getAsInt() == shop;
                if (involve.equals("involve") ? operator || !partners(c).contains(shop) : !operator) continue;
                if (!status.isEmpty() && !status.equals("all") && !c.get("status").getAsString().equals(status)) continue;
                rows.add(row(s, c));
            }
            return page(r, rows, "cards");
        });
        s.route("POST", "membership_cards", r -> {
            JsonObject shop = s.shop(r);
            String publisher = r.str("publisher_type");
            if (!publisher.equals("merchant") && !publisher.equals("official")) throw fail("会员卡发行方不正确");
            if (publisher.equals("official")) {
                JsonObject q = s.qualifications.get(shop.get("id").getAsInt());
                if (q == null || !q.get("qualification_status").getAsString().equals("pass")) throw fail("您还未获运营资质");
            }
            if (publisher.equals("merchant") && r.str("card_type").equals("4")
                    && !shop.get("merchant_type").getAsString().equals("official"))
                throw fail("请先申请开启商家高阶权限");
            if (r.str("face").isEmpty()) throw fail("请上传会员卡卡面");
            JsonObject c = new JsonObject();
            c.addProperty("id", s.newId());
            c.addProperty("merchant_id", shop.get("id").getAsInt());
            c.addProperty("publisher_type", publisher);
            c.addProperty("card_type", r.str("card_type").isEmpty() ? "1" : r.str("card_type"));
            c.addProperty("is_global", r.str("is_global").isEmpty() ? "0" : r.str("is_global"));
            c.addProperty("status", "draft");
            c.addProperty("reason", "");
            c.addProperty("created_at", now());
            c.addProperty("description", "");
            c.addProperty("consumer_price", "");
            c.add("consumer_merchants", new JsonArray());
            edit(s, c, r);
            cards.add(c);
            JsonObject answer = ok("创建成功");
            answer.addProperty("id", c.get("id").getAsInt());
            return answer;
        });
        s.route("POST", "membership_cards/save_draft", r -> {
            JsonObject c = mine(s, r, r.str("card_id"));
            String st = c.get("status").getAsString();
            if (!st.equals("draft") && !st.equals("overrule")) throw fail("只有草稿或被驳回的会员卡可以编辑");
            if (r.get("card_type") != null) c.addProperty("card_type", r.str("card_type"));
            edit(s, c, r);
            return ok("保存成功");
        });
        s.route("DELETE", "membership_cards/:id", r -> {
            JsonObject c = mine(s, r, r.id);
            String st = c.get("status").getAsString();
            if (!st.equals("draft") && !st.equals("overrule")) throw fail("只有草稿或被驳回的会员卡可以删除");
            cards.remove(c);
            return ok("删除成功");
        });
        s.route("GET", "membership_cards/:id", r -> {
            s.me(r);
            JsonObject c = find(cards, "id", r.id);
            if (c == null) throw fail("会员卡不存在");
            return detail(s, c);
        });

        // ---- the card's life ----
        s.route("POST", "membership_cards/construct", r -> move(s, r, "constructing", "开始建设成功", "draft"));
        s.route("POST", "membership_cards/request_audit", r -> {
            JsonObject c = mine(s, r, r.str("card_id"));
            allPassed(s, c);
            return move(s, r, "auditing", "提交审核成功", "constructing", "overrule");
        });
        s.route("POST", "membership_cards/publish", r -> {
            JsonObject c = mine(s, r, r.str("card_id"));
            if (c.get("status").getAsString().equals("publishing")) allPassed(s, c);
            return move(s, r, "published", "发布成功", "publishing", "off");
        });
        s.route("POST", "membership_cards/off_card", r -> move(s, r, "off", "下架成功", "published"));
        s.route("POST", "membership_cards/stop_card", r -> move(s, r, "stoped", "已停止", "published", "off"));
        s.route("POST", "membership_cards/pass_coupon_package", r -> {
            JsonObject p = cardPackage(s, r);
            if (p.get("status").getAsString().equals("published")) throw fail("该福利包已经通过");
            p.addProperty("status", "published");
            return ok("福利包已通过");
        });
        s.route("POST", "membership_cards/reject_coupon_package", r -> {
            JsonObject p = cardPackage(s, r);
            p.addProperty("status", "operation_overrule");
            p.addProperty("reason", r.str("reason"));
            return ok("福利包已驳回");
        });
        s.route("PUT", "merchants/highest", r -> {
            JsonObject shop = s.shop(r);
            if (shop.get("merchant_type").getAsString().equals("official")) throw fail("您已是高阶商家");
            JsonArray applications = s.table("highest_applications");
            if (find(applications, "merchant_id", shop.get("id").getAsInt()) != null) throw fail("已提交申请，请耐心等待审核");
            JsonObject a = new JsonObject();
            a.addProperty("merchant_id", shop.get("id").getAsInt());
            a.addProperty("status", "auditing");
            a.addProperty("created_at", now());
            applications.add(a);
            return ok("申请成功，请耐心等待审核");
        });

        // ---- operation: sales, redeem codes and physical cards ----
        s.route("GET", "membership_cards/operation_info", r -> {
            JsonObject c = mine(s, r, r.str("id"));
            int codes = 0, physical = 0, used = 0;
            for (JsonObject a : activationsOf(activations, c)) {
                if (a.get("activation_type").getAsString().equals("code")) codes++;
                else physical++;
                if (a.get("status").getAsString().equals("used")) used++;
            }
            JsonObject answer = ok("");
            answer.addProperty("card_status", c.get("status").getAsString());
            answer.addProperty("card_name", c.get("name").getAsString());
            answer.addProperty("card_price", c.get("price").getAsString());
            answer.addProperty("total_sale", used);
            answer.addProperty("total_sale_price", money(used * Double.parseDouble(c.get("price").getAsString())));
            answer.addProperty("activation_codes", codes);
            answer.addProperty("activation_cards", physical);
            answer.addProperty("max_active_times", c.get("max_active_times").getAsInt());
            return answer;
        });
        s.route("GET", "membership_cards/activation_cards", r -> {
            int shop = s.shop(r).get("id").getAsInt();
            String publisher = r.str("publisher_type"), type = r.str("activation_code");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : cards) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("merchant_id").getAsInt() != shop) continue;
                if (!publisher.isEmpty() && !c.get("publisher_type").getAsString().equals(publisher)) continue;
                boolean has = false;
                for (JsonObject a : activationsOf(activations, c))
                    has |= type.isEmpty() || a.get("activation_type").getAsString().equals(type);
                if (has) rows.add(row(s, c));
            }
            return page(r, rows, "cards");
        });
        s.route("POST", "activations/application", r -> {
            JsonObject c = mine(s, r, r.json.has("membership_card_id") ? r.json.get("membership_card_id").getAsString() : "");
            if (!c.get("status").getAsString().equals("published")) throw fail("会员卡发布后才能申请兑换码或实体卡");
            String type = text(r.json, "activation_type");
            if (!type.equals("code") && !type.equals("card")) throw fail("申请类型不正确");
            int amount = r.json.has("amount") ? r.json.get("amount").getAsInt() : 0;
            if (amount < 1 || amount > 1000) throw fail("购买数量应在 1 到 1000 之间");
            if (text(r.json, "contact").isEmpty()) throw fail("请输入联系人");
            if (text(r.json, "phone").isEmpty()) throw fail("请输入电话号码");
            if (type.equals("card") && text(r.json, "address").isEmpty()) throw fail("请输入邮寄地址");
            String shopName = s.shop(r).get("name").getAsString();
            for (int i = 0; i < amount; i++) {
                JsonObject a = new JsonObject();
                a.addProperty("id", s.newId());
                a.addProperty("membership_card_id", c.get("id").getAsInt());
                a.addProperty("activation_type", type);
                String code;
                do code = (type.equals("code") ? "ZT" : "ZK") + s.randomDigits(10);
                while (find(activations, "code", code) != null);
                a.addProperty("code", code);
                a.addProperty("status", "unused");
                a.addProperty("created_at", now());
                a.addProperty("used_time", "");
                a.addProperty("activator_id", 0);
                a.addProperty("distributor", shopName);
                a.addProperty("contact", text(r.json, "contact"));
                a.addProperty("phone", text(r.json, "phone"));
                a.addProperty("address", text(r.json, "address"));
                activations.add(a);
            }
            return ok("申请成功");
        });
        s.route("GET", "activations", r -> {
            JsonObject c = mine(s, r, r.str("membership_card_id"));
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : activationsOf(activations, c)) {
                JsonObject row = new JsonObject();
                for (String f : new String[]{"id", "code", "status", "activation_type", "created_at"}) row.add(f, a.get(f));
                row.addProperty("card_name", c.get("name").getAsString());
                rows.add(row);
            }
            return page(r, rows, "activations");
        });
        s.route("GET", "activations/:id", r -> {
            int shop = s.shop(r).get("id").getAsInt();
            JsonObject a = find(activations, "id", r.id);
            JsonObject c = a == null ? null : find(cards, "id", a.get("membership_card_id").getAsInt());
            if (c == null || c.get("merchant_id").getAsInt() != shop) throw fail("兑换码不存在");
            JsonObject operator = find(s.merchants, "id", c.get("merchant_id").getAsInt());
            JsonObject customer = find(s.customers, "id", a.get("activator_id").getAsInt());
            JsonObject answer = ok("");
            answer.addProperty("code", a.get("code").getAsString());
            answer.addProperty("card_type", c.get("card_type").getAsString());
            answer.addProperty("card_name", c.get("name").getAsString());
            answer.addProperty("created_at", a.get("created_at").getAsString());
            answer.addProperty("used_time", a.get("used_time").getAsString());
            answer.addProperty("activation_status", a.get("status").getAsString());
            answer.addProperty("merchant_name", operator.get("name").getAsString());
            answer.addProperty("publisher", c.get("publisher_type").getAsString().equals("official") ? "官方平台" : operator.get("name").getAsString());
            answer.addProperty("activator", customer == null ? "" : customer.get("name").getAsString());
            answer.addProperty("distributor", a.get("distributor").getAsString());
            return answer;
        });
        s.route("POST", "activations/stop_activation", r -> {
            int shop = s.shop(r).get("id").getAsInt();
            JsonArray ids = r.json.has("ids") ? r.json.getAsJsonArray("ids") : new JsonArray();
            if (ids.isEmpty()) throw fail("请选择要作废的兑换码");
            List<JsonObject> stop = new ArrayList<>();
            for (JsonElement id : ids) {
                JsonObject a = find(activations, "id", id.getAsString());
                JsonObject c = a == null ? null : find(cards, "id", a.get("membership_card_id").getAsInt());
                if (c == null || c.get("merchant_id").getAsInt() != shop) throw fail("兑换码不存在");
                if (a.get("status").getAsString().equals("used")) throw fail("兑换码 " + a.get("code").getAsString() + " 已兑换，无法作废");
                if (a.get("status").getAsString().equals("stop")) throw fail("兑换码 " + a.get("code").getAsString() + " 已作废");
                stop.add(a);
            }
            for (JsonObject a : stop) a.addProperty("status", "stop");
            return ok("作废成功");
        });
        s.route("POST", "activations/stop_card_activation", r -> {
            JsonObject c = mine(s, r, r.json.has("membership_card_id") ? r.json.get("membership_card_id").getAsString() : "");
            for (JsonObject a : activationsOf(activations, c))
                if (a.get("status").getAsString().equals("unused")) a.addProperty("status", "stop");
            return ok("作废成功");
        });
    }

    /** The fields a new card or a saved draft takes from the form. */
    private static void edit(StubServer s, JsonObject c, Req r) {
        String[][] required = {{"name", "请输入会员卡名称"}, {"price", "请输入会员卡价格"}, {"merchant_ids", "请选择合作商家"},
                {"comment", "请输入卡语"}, {"coupon_max_time", "请输入福利券有效期"}, {"max_active_times", "请输入周期内限制充会员次数"}};
        for (String[] f : required)
            if (r.get(f[0]) != null ? r.str(f[0]).trim().isEmpty() : !c.has(f[0])) throw fail(f[1]);
        for (String f : new String[]{"coupon_max_time", "max_active_times"})
            if (r.get(f) != null && !r.str(f).matches("\\d+")) throw fail("请输入整数");
        if (r.get("price") != null && !r.str("price").matches("\\d+(\\.\\d+)?")) throw fail("会员卡价格不正确");
        JsonArray partners = ids(s, r.get("merchant_ids")), consumers = ids(s, r.get("consumer_merchants"));
        for (String f : new String[]{"name", "price", "comment", "description", "consumer_price", "face"})
            if (r.get(f) != null) c.addProperty(f, r.str(f));
        for (String f : new String[]{"coupon_max_time", "max_active_times"})
            if (r.get(f) != null) c.addProperty(f, Integer.parseInt(r.str(f)));
        if (partners != null) c.add("merchant_ids", partners);
        if (consumers != null) c.add("consumer_merchants", consumers);
    }

    /** "3,7" as [3, 7], checking each shop exists; null when not sent. */
    private static JsonArray ids(StubServer s, String list) {
        if (list == null) return null;
        JsonArray ids = new JsonArray();
        for (String id : list.split(",")) {
            if (id.trim().isEmpty()) continue;
            if (!id.trim().matches("\\d+") || find(s.merchants, "id", id.trim()) == null) throw fail("商家不存在");
            ids.add(Integer.parseInt(id.trim()));
        }
        return ids;
    }

    /** A card of the request's shop (its operator), or a refusal. */
    private static JsonObject mine(StubServer s, Req r, String id) {
        int shop = s.shop(r).get("id").getAsInt();
        JsonObject c = find(s.table("membership_cards"), "id", id);
        if (c == null) throw fail("会员卡不存在");
        if (c.get("merchant_id").getAsInt() != shop) throw fail("您不是该会员卡的运营商家");
        return c;
    }

    /** Moves the card named by card_id to {@code to} when it is in one of the {@code from} statuses. */
    private static JsonObject move(StubServer s, Req r, String to, String message, String... from) {
        JsonObject c = mine(s, r, r.str("card_id"));
        String st = c.get("status").getAsString();
        for (String f : from) {
            if (f.equals(st)) {
                c.addProperty("status", to);
                return ok(message);
            }
        }
        throw fail("会员卡当前状态（" + st + "）不能进行此操作");
    }

    /** Refuses unless the card has packages and all of them are passed. */
    private static void allPassed(StubServer s, JsonObject c) {
        List<JsonObject> packages = packagesOf(s, c);
        if (packages.isEmpty()) throw fail("暂无福利包");
        for (JsonObject p : packages)
            if (!p.get("status").getAsString().equals("published")) throw fail("请确认所有福利包通过状态");
    }

    /** The package named by coupon_package_id among those of the card named by card_id. */
    private static JsonObject cardPackage(StubServer s, Req r) {
        JsonObject c = mine(s, r, r.str("card_id"));
        String st = c.get("status").getAsString();
        if (!st.equals("constructing") && !st.equals("overrule")) throw fail("会员卡当前状态不能审核福利包");
        for (JsonObject p : packagesOf(s, c))
            if (p.get("id").getAsString().equals(r.str("coupon_package_id"))) return p;
        throw fail("福利包不存在");
    }

    /** The packages submitted to the card: neither drafts nor rejected ones. */
    private static List<JsonObject> packagesOf(StubServer s, JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.table("coupon_packages")) {
            JsonObject p = e.getAsJsonObject();
            String st = p.get("status").getAsString();
            if (isSet(p, "membership_card_id") && p.get("membership_card_id").getAsString().equals(c.get("id").getAsString())
                    && !st.equals("draft") && !st.equals("overrule") && !st.equals("operation_overrule"))
                list.add(p);
        }
        return list;
    }

    private static List<JsonObject> activationsOf(JsonArray activations, JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : activations)
            if (e.getAsJsonObject().get("membership_card_id").getAsInt() == c.get("id").getAsInt()) list.add(e.getAsJsonObject());
        return list;
    }

    private static Set<Integer> partners(JsonObject c) {
        Set<Integer> ids = new HashSet<>();
        for (JsonElement e : c.getAsJsonArray("merchant_ids")) ids.add(e.getAsInt());
        return ids;
    }

    /** A card as the lists show it. */
    private static JsonObject row(StubServer s, JsonObject c) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"id", "name", "status", "face", "comment", "publisher_type", "card_type", "price"}) row.add(f, c.get(f));
        JsonObject m = find(s.merchants, "id", c.get("merchant_id").getAsInt());
        row.addProperty("merchant_id", c.get("merchant_id").getAsInt());
        row.addProperty("merchant_name", m == null ? "" : m.get("name").getAsString());
        row.addProperty("merchant_logo", m == null ? "" : m.get("logo").getAsString());
        return row;
    }

    /** Everything the card's detail, its editor and its introduction read. */
    private static JsonObject detail(StubServer s, JsonObject c) {
        JsonObject answer = ok("");
        for (String f : new String[]{"id", "card_type", "publisher_type", "name", "price", "consumer_price", "face", "comment",
                "description", "is_global", "reason", "coupon_max_time", "max_active_times", "merchant_id", "created_at"})
            answer.add(f, c.get(f));
        answer.addProperty("card_status", c.get("status").getAsString());
        Set<Integer> consumers = new HashSet<>();
        for (JsonElement e : c.getAsJsonArray("consumer_merchants")) consumers.add(e.getAsInt());
        JsonArray merchants = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("merchant_ids")) {
            JsonObject m = find(s.merchants, "id", e.getAsInt());
            if (m == null) continue;
            JsonObject row = merchant(s, m);
            row.addProperty("is_consumer", consumers.contains(e.getAsInt()));
            merchants.add(row);
        }
        answer.add("merchants", merchants);
        JsonArray packages = new JsonArray();
        for (JsonObject p : packagesOf(s, c)) {
            JsonObject row = p.deepCopy();
            JsonArray coupons = new JsonArray();
            Set<String> types = new HashSet<>();
            for (JsonElement e : p.getAsJsonArray("coupons")) {
                JsonObject coupon = e.getAsJsonObject();
                coupons.add(coupon.deepCopy());
                if (coupon.has("coupon_type_id")) types.add(coupon.get("coupon_type_id").getAsString());
            }
            row.add("coupons", coupons);
            row.addProperty("coupon_size", coupons.size());
            row.addProperty("coupon_type_size", types.size());
            if (!row.has("remark")) row.addProperty("remark", "");
            JsonObject m = find(s.merchants, "id", p.get("merchant_id").getAsInt());
            if (m != null) {
                JsonObject info = merchant(s, m);
                for (String f : new String[]{"name", "logo", "region", "detail_address"}) row.add("merchant_" + f, info.get(f));
            }
            packages.add(row);
        }
        answer.add("coupon_packages", packages);
        return answer;
    }

    private static JsonObject merchant(StubServer s, JsonObject m) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"id", "name", "logo", "phone", "detail_address", "business_category"}) row.add(f, m.get(f));
        row.addProperty("region", s.regionName(m.get("region_id").getAsInt()));
        return row;
    }

    /** One page of the rows by pageno (from 1; 0 is the first page too) and pagesize. */
    private static JsonObject page(Req r, List<JsonObject> rows, String key) {
        int no = r.str("pageno").matches("\\d+") ? Math.max(1, Integer.parseInt(r.str("pageno"))) : 1;
        int size = r.str("pagesize").matches("\\d+") ? Math.max(1, Integer.parseInt(r.str("pagesize"))) : 20;
        JsonArray list = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(rows.size(), no * size); i++) list.add(rows.get(i));
        JsonObject answer = ok("");
        answer.addProperty("total", rows.size());
        answer.addProperty("pageno", r.str("pageno").isEmpty() ? "1" : r.str("pageno"));
        answer.addProperty("pagesize", String.valueOf(size));
        answer.add(key, list);
        return answer;
    }

    private static String text(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsString().trim() : "";
    }

    private static String money(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.2f", v);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
