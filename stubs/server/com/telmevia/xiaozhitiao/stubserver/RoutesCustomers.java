package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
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
 * A shop's customers and redemption at the till (核销). Tables:
 * {@code shop_customers}: one record per shop and customer (member of the shop / related customer, points,
 * the shop's and the general consumer money, the membership card ids held);
 * {@code customer_coupons}: a customer's coupons at a shop, from a card ({@code source} "card", answered
 * with {@code purchase_id}) or from a points rule ("point_rule", with {@code pcoupon_id});
 * {@code orders}: redemptions, {@code wait_confirm → confirmed → wait_cancel → canceld}; a redemption
 * uses up the coupons and money and adds points at once, a completed cancel gives them back.
 * The moments read a customer's relation to a shop from shop_customers, the points coupons list
 * (RoutesPackages) the "point_rule" rows of customer_coupons.
 */
final class RoutesCustomers {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final StubServer s;
    private final JsonArray accounts, coupons, orders, cards;

    private RoutesCustomers(StubServer s) {
        this.s = s;
        accounts = s.table("shop_customers");
        coupons = s.table("customer_coupons");
        orders = s.table("orders");
        cards = s.table("membership_cards");
    }

    static void install(StubServer s) {
        new RoutesCustomers(s).routes();
    }

    private void routes() {
        // ---- customers ----
        s.route("GET", "merchants/membership_users", r -> users(r, "member", "membership_users"));
        s.route("GET", "merchants/relative_users", r -> users(r, "relative", "relative_users"));
        s.route("POST", "merchants/user_info", r -> {
            int shop = shopId(r);
            JsonObject c = customer(r.str("user_id"));
            JsonObject acc = account(shop, c.get("id").getAsInt());
            double used = 0;
            int times = 0;
            for (JsonObject o : shopOrders(shop)) {
                if (o.get("user_id").getAsInt() != c.get("id").getAsInt() || o.get("status").getAsString().equals("canceld")) continue;
                used += o.get("total_fee").getAsDouble();
                times++;
            }
            int unused = 0;
            for (JsonObject cp : usable(shop, c.get("id").getAsInt(), null)) unused += left(cp);
            JsonArray held = new JsonArray();
            for (JsonElement id : acc.getAsJsonArray("membership_card_ids")) {
                JsonObject card = find(cards, "id", id.getAsInt());
                if (card == null) continue;
                JsonObject m = find(s.merchants, "id", card.get("merchant_id").getAsInt());
                JsonObject row = new JsonObject();
                row.addProperty("id", card.get("id").getAsInt());
                row.addProperty("name", card.get("name").getAsString());
                row.addProperty("face", str(card, "face"));
                row.addProperty("comment", str(card, "comment"));
                row.addProperty("merchant_logo", m == null ? "" : str(m, "logo"));
                held.add(row);
            }
            JsonObject answer = ok("");
            answer.addProperty("id", c.get("id").getAsInt());
            answer.addProperty("name", c.get("name").getAsString());
            answer.addProperty("avatar", str(c, "avatar"));
            answer.addProperty("phone", c.get("phone").getAsString());
            answer.addProperty("profile", str(c, "profile"));
            answer.addProperty("user_points", acc.get("points").getAsInt());
            answer.addProperty("total_used_price", round(used));
            answer.addProperty("total_used_times", times);
            answer.addProperty("merchant_consumer_price", acc.get("merchant_consumer_price").getAsDouble());
            answer.addProperty("general_consumer_price", acc.get("official_consumer_price").getAsDouble());
            answer.addProperty("unused_coupons", unused);
            answer.addProperty("followed", followed(s.me(r), c));
            answer.add("membership_cards", held);
            return answer;
        });
        s.route("GET", "merchants/huanxin", r -> {
            s.me(r);
            String type = r.str("nick_type"), id = r.str("id");
            String nick;
            if (type.equals("user")) {
                nick = imName(customer(id));
            } else if (type.equals("merchant")) {
                JsonObject m = find(s.merchants, "id", id);
                if (m == null) throw fail("商家不存在");
                nick = "merchant_" + m.get("user_id").getAsInt();
            } else {
                throw fail("nick_type 只能是 user 或 merchant");
            }
            JsonObject answer = ok("");
            answer.addProperty("huanxin", nick);
            return answer;
        });
        s.route("POST", "merchants/add_relative_user", r -> {
            int shop = shopId(r);
            JsonObject c = customer(r.json.has("user_id") ? r.json.get("user_id").getAsString() : "");
            account(shop, c.get("id").getAsInt()).addProperty("relative", true);
            return ok("已添加为关系客户");
        });

        // ---- a customer's coupons and money at the shop ----
        s.route("GET", "users/merchant_coupons", r -> {
            int shop = shopId(r), user = customer(r.str("user_id")).get("id").getAsInt();
            JsonObject answer = ok("");
            answer.add("coupons", page(r, couponRows(usable(shop, user, "card"))));
            answer.add("point_rule_coupons", page(r, couponRows(usable(shop, user, "point_rule"))));
            return answer;
        });
        s.route("GET", "users/merchant_card_value", r -> {
            int shop = shopId(r);
            JsonObject acc = account(shop, customer(r.str("user_id")).get("id").getAsInt());
            JsonObject answer = ok("");
            answer.addProperty("merchant_consumer_price", acc.get("merchant_consumer_price").getAsDouble());
            answer.addProperty("official_consumer_price", acc.get("official_consumer_price").getAsDouble());
            return answer;
        });

        // ---- redemption orders ----
        s.route("POST", "orders/pay", r -> {
            int shop = shopId(r);
            JsonObject c = customer(r.json.has("user_id") ? r.json.get("user_id").getAsString() : "");
            int user = c.get("id").getAsInt();
            JsonObject acc = account(shop, user);
            double total = num(r.json, "total_fee"), pay = num(r.json, "pay_fee");
            double merchantMoney = num(r.json, "merchant_consumer_price"), officialMoney = num(r.json, "official_consumer_price");
            if (total <= 0) throw fail("请输入消费总额");
            if (pay < 0 || merchantMoney < 0 || officialMoney < 0) throw fail("金额不能为负数");
            if (merchantMoney > acc.get("merchant_consumer_price").getAsDouble() + 0.005) throw fail("商家消费金余额不足");
            if (officialMoney > acc.get("official_consumer_price").getAsDouble() + 0.005) throw fail("通用消费金余额不足");
            JsonArray used = new JsonArray();
            double couponValue = 0;
            Set<Integer> seen = new HashSet<>();
            String today = LocalDate.now().toString();
            for (String list : new String[]{"coupons", "pint_rule_coupons"}) {
                if (!r.json.has(list)) continue;
                for (JsonElement e : r.json.getAsJsonArray(list)) {
                    JsonObject want = e.getAsJsonObject();
                    JsonObject cp = find(coupons, "id", want.get("id").getAsInt());
                    if (cp == null || cp.get("merchant_id").getAsInt() != shop || cp.get("user_id").getAsInt() != user
                            || !cp.get("source").getAsString().equals(list.equals("coupons") ? "card" : "point_rule"))
                        throw fail("福利券不存在");
                    if (!seen.add(cp.get("id").getAsInt())) throw fail("同一张福利券不能重复添加");
                    String name = cp.get("name").getAsString();
                    int n = want.get("used_times").getAsInt();
                    if (expired(cp)) throw fail(name + "已过期");
                    if (n < 1) throw fail("张数不能为0");
                    if (n > left(cp)) throw fail(name + "剩余" + left(cp) + "张，张数不足");
                    int payLimit = cp.get("single_pay_limit").getAsInt(), dayLimit = cp.get("single_day_limit").getAsInt();
                    if (payLimit != 0 && n > payLimit) throw fail("本券单次核销限制最多" + payLimit + "张");
                    if (dayLimit != 0 && n > dayLimit - usedOn(cp, today)) throw fail("本券今天核销限制剩余" + (dayLimit - usedOn(cp, today)) + "张");
                    if (cp.get("available_trigger").getAsInt() > total) throw fail(name + "消费满" + cp.get("available_trigger").getAsInt() + "元才可使用");
                    couponValue += cp.get("item_value").getAsDouble() * n;
                    JsonObject u = new JsonObject();
                    u.addProperty("coupon_id", cp.get("id").getAsInt());
                    u.addProperty("pay_times", n);
                    used.add(u);
                }
            }
            double rest = Math.max(0, total - couponValue);
            if (couponValue + merchantMoney + officialMoney + pay < total - 0.01) throw fail("支付金额不足消费总额");
            if (merchantMoney + officialMoney + pay > rest + 0.01) throw fail("支付金额超过应付金额");
            for (JsonElement e : used) {
                JsonObject cp = find(coupons, "id", e.getAsJsonObject().get("coupon_id").getAsInt());
                cp.addProperty("used_times", cp.get("used_times").getAsInt() + e.getAsJsonObject().get("pay_times").getAsInt());
            }
            int points = r.json.has("points") ? Math.max(0, r.json.get("points").getAsInt()) : 0;
            addMoney(acc, -merchantMoney, -officialMoney, points);
            JsonObject o = new JsonObject();
            o.addProperty("id", s.newId());
            o.addProperty("merchant_id", shop);
            o.addProperty("user_id", user);
            o.addProperty("total_fee", round(total));
            o.addProperty("pay_fee", round(pay));
            o.addProperty("merchant_consumer_price", round(merchantMoney));
            o.addProperty("official_consumer_price", round(officialMoney));
            o.addProperty("points", points);
            o.addProperty("pay_time", LocalDateTime.now().format(TIME));
            o.addProperty("status", "wait_confirm");
            o.add("coupons", used);
            orders.add(o);
            JsonObject answer = ok("核销成功");
            answer.addProperty("orderid", o.get("id").getAsInt());
            return answer;
        });
        s.route("GET", "orders/pay_record_detail", r -> {
            JsonObject o = order(shopId(r), r.str("order_id"));
            JsonObject c = find(s.customers, "id", o.get("user_id").getAsInt());
            double m = o.get("merchant_consumer_price").getAsDouble(), g = o.get("official_consumer_price").getAsDouble();
            JsonArray list = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("coupons")) {
                JsonObject row = couponRow(find(coupons, "id", e.getAsJsonObject().get("coupon_id").getAsInt()));
                row.addProperty("pay_times", e.getAsJsonObject().get("pay_times").getAsInt());
                list.add(row);
            }
            JsonObject answer = ok("");
            answer.addProperty("order_id", o.get("id").getAsInt());
            answer.addProperty("user_id", c.get("id").getAsInt());
            answer.addProperty("user_name", c.get("name").getAsString());
            answer.addProperty("user_avatar_url", str(c, "avatar"));
            answer.addProperty("merchant_avatar_url", str(find(s.merchants, "id", o.get("merchant_id").getAsInt()), "logo"));
            answer.addProperty("huanxin_nick", imName(c));
            answer.addProperty("total_fee", o.get("total_fee").getAsDouble());
            answer.addProperty("merchant_consumer_price", m);
            answer.addProperty("official_consumer_price", g);
            answer.addProperty("consumer_price", round(m + g));
            answer.addProperty("pay_fee", o.get("pay_fee").getAsDouble());
            answer.addProperty("points", o.get("points").getAsInt());
            answer.addProperty("pay_time", o.get("pay_time").getAsString());
            answer.addProperty("order_status", o.get("status").getAsString());
            answer.addProperty("statys_type", "merchant");
            answer.add("coupons", list);
            return answer;
        });
        s.route("GET", "orders/pay_records", r -> {
            int shop = shopId(r);
            JsonObject m = find(s.merchants, "id", shop);
            String from = r.str("start_time"), to = r.str("end_time");
            JsonArray rows = new JsonArray();
            double total = 0, money = 0, couponTotal = 0;
            for (JsonObject o : shopOrders(shop)) {
                String time = o.get("pay_time").getAsString();
                if (!from.isEmpty() && time.compareTo(from) < 0 || !to.isEmpty() && time.compareTo(to) > 0) continue;
                JsonObject c = find(s.customers, "id", o.get("user_id").getAsInt());
                double orderMoney = o.get("merchant_consumer_price").getAsDouble() + o.get("official_consumer_price").getAsDouble();
                if (!o.get("status").getAsString().equals("canceld")) {
                    total += o.get("total_fee").getAsDouble();
                    money += orderMoney;
                    for (JsonElement e : o.getAsJsonArray("coupons")) {
                        JsonObject cp = find(coupons, "id", e.getAsJsonObject().get("coupon_id").getAsInt());
                        couponTotal += cp.get("item_value").getAsDouble() * e.getAsJsonObject().get("pay_times").getAsInt();
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", o.get("id").getAsInt());
                row.addProperty("total_price", o.get("total_fee").getAsDouble());
                row.addProperty("pay_price", o.get("pay_fee").getAsDouble());
                row.addProperty("consumer_price", round(orderMoney));
                row.addProperty("user_name", c.get("name").getAsString());
                row.addProperty("user_avatar_url", str(c, "avatar"));
                row.addProperty("merchant_name", m.get("name").getAsString());
                row.addProperty("merchant_avatar_url", str(m, "logo"));
                row.addProperty("order_time", time);
                row.addProperty("status", o.get("status").getAsString());
                row.addProperty("status_type", "merchant");
                rows.add(row);
            }
            JsonObject answer = ok("");
            answer.addProperty("total_discount_fee", round(total));
            answer.addProperty("total_consumer_price", round(money));
            answer.addProperty("total_coupon_price", round(couponTotal));
            answer.add("pay_records", page(r, rows));
            return answer;
        });
        s.route("POST", "orders/pay_confirm", r -> move(r, "wait_confirm", "confirmed", "核销单已确认"));
        s.route("POST", "orders/cancel", r -> move(r, "confirmed", "wait_cancel", "核销单取消中"));
        s.route("POST", "orders/cancel_confirm", r -> {
            JsonObject answer = move(r, "wait_cancel", "canceld", "核销单取消成功");
            JsonObject o = order(shopId(r), r.json.get("order_id").getAsString());
            for (JsonElement e : o.getAsJsonArray("coupons")) {
                JsonObject cp = find(coupons, "id", e.getAsJsonObject().get("coupon_id").getAsInt());
                cp.addProperty("used_times", cp.get("used_times").getAsInt() - e.getAsJsonObject().get("pay_times").getAsInt());
            }
            addMoney(account(o.get("merchant_id").getAsInt(), o.get("user_id").getAsInt()),
                    o.get("merchant_consumer_price").getAsDouble(), o.get("official_consumer_price").getAsDouble(),
                    -o.get("points").getAsInt());
            return answer;
        });
    }

    // ---- helpers ----

    private int shopId(Req r) {
        return s.shop(r).get("id").getAsInt();
    }

    private JsonObject customer(String id) {
        JsonObject c = id.isEmpty() ? null : find(s.customers, "id", id);
        if (c == null) throw fail("客户不存在");
        return c;
    }

    /** The shop's record of a customer; made (neither member nor related, nothing held) on first use. */
    private JsonObject account(int shop, int user) {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("merchant_id").getAsInt() == shop && a.get("user_id").getAsInt() == user) return a;
        }
        JsonObject a = new JsonObject();
        a.addProperty("merchant_id", shop);
        a.addProperty("user_id", user);
        a.addProperty("member", false);
        a.addProperty("relative", false);
        a.addProperty("points", 0);
        a.addProperty("merchant_consumer_price", 0.0);
        a.addProperty("official_consumer_price", 0.0);
        a.add("membership_card_ids", new JsonArray());
        accounts.add(a);
        return a;
    }

    private static void addMoney(JsonObject acc, double merchantMoney, double officialMoney, int points) {
        acc.addProperty("merchant_consumer_price", round(acc.get("merchant_consumer_price").getAsDouble() + merchantMoney));
        acc.addProperty("official_consumer_price", round(acc.get("official_consumer_price").getAsDouble() + officialMoney));
        acc.addProperty("points", acc.get("points").getAsInt() + points);
    }

    /** The shop's customers with the given flag ("member" or "relative"), as the contact lists read them. */
    private JsonObject users(Req r, String flag, String key) {
        int shop = shopId(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("merchant_id").getAsInt() != shop || !a.get(flag).getAsBoolean()) continue;
            JsonObject c = find(s.customers, "id", a.get("user_id").getAsInt());
            if (c == null) continue;
            JsonObject row = new JsonObject();
            row.addProperty("id", c.get("id").getAsInt());
            row.addProperty("name", c.get("name").getAsString());
            row.addProperty("avatar", str(c, "avatar"));
            row.addProperty("phone", c.get("phone").getAsString());
            row.addProperty("huanxin_nick", imName(c));
            list.add(row);
        }
        JsonObject answer = ok("");
        answer.add(key, list);
        return answer;
    }

    /** The customer's IM account (the client side of the IM accounts that the login hands out). */
    private static String imName(JsonObject customer) {
        return "client_" + customer.get("id").getAsInt();
    }

    private boolean followed(JsonObject me, JsonObject customer) {
        for (JsonElement e : s.attentions) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("follower_id").getAsInt() == me.get("id").getAsInt() && a.get("attention_type").getAsString().equals("user")
                    && a.get("target_id").getAsString().equals(customer.get("id").getAsString())) return true;
        }
        return false;
    }

    /** The customer's coupons at the shop that can still be used (source null: both kinds). */
    private List<JsonObject> usable(int shop, int user, String source) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : coupons) {
            JsonObject cp = e.getAsJsonObject();
            if (cp.get("merchant_id").getAsInt() != shop || cp.get("user_id").getAsInt() != user) continue;
            if (source != null && !cp.get("source").getAsString().equals(source)) continue;
            if (left(cp) > 0 && !expired(cp)) list.add(cp);
        }
        return list;
    }

    private static int left(JsonObject cp) {
        return cp.get("item_times").getAsInt() - cp.get("used_times").getAsInt();
    }

    private static boolean expired(JsonObject cp) {
        return LocalDate.parse(cp.get("buy_at").getAsString()).plusDays(cp.get("available_time").getAsInt()).isBefore(LocalDate.now());
    }

    /** Tickets of the coupon used on that day by orders not cancelled. */
    private int usedOn(JsonObject cp, String day) {
        int n = 0;
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if (!o.get("pay_time").getAsString().startsWith(day) || o.get("status").getAsString().equals("canceld")) continue;
            for (JsonElement u : o.getAsJsonArray("coupons"))
                if (u.getAsJsonObject().get("coupon_id").getAsInt() == cp.get("id").getAsInt())
                    n += u.getAsJsonObject().get("pay_times").getAsInt();
        }
        return n;
    }

    private JsonArray couponRows(List<JsonObject> list) {
        JsonArray rows = new JsonArray();
        for (JsonObject cp : list) rows.add(couponRow(cp));
        return rows;
    }

    /** A coupon as the screens read it, with today's use and the id the order is paid with. */
    private JsonObject couponRow(JsonObject cp) {
        JsonObject row = new JsonObject();
        row.addProperty("id", cp.get("id").getAsInt());
        row.addProperty(cp.get("source").getAsString().equals("card") ? "purchase_id" : "pcoupon_id", cp.get("id").getAsInt());
        for (String f : new String[]{"number", "name", "sub_name", "description", "buy_at"})
            row.addProperty(f, cp.get(f).getAsString());
        for (String f : new String[]{"type_id", "item_times", "used_times", "available_time", "available_trigger",
                "single_pay_limit", "single_day_limit"})
            row.addProperty(f, cp.get(f).getAsInt());
        row.addProperty("item_value", cp.get("item_value").getAsDouble());
        row.addProperty("today_used_times", usedOn(cp, LocalDate.now().toString()));
        return row;
    }

    /** The shop's orders, newest first. */
    private List<JsonObject> shopOrders(int shop) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : orders)
            if (e.getAsJsonObject().get("merchant_id").getAsInt() == shop) list.add(e.getAsJsonObject());
        list.sort((a, b) -> b.get("pay_time").getAsString().compareTo(a.get("pay_time").getAsString()));
        return list;
    }

    private JsonObject order(int shop, String id) {
        JsonObject o = id.isEmpty() ? null : find(orders, "id", id);
        if (o == null || o.get("merchant_id").getAsInt() != shop) throw fail("核销单不存在");
        return o;
    }

    /** Moves the posted order from one status to the next; refuses any other status. */
    private JsonObject move(Req r, String from, String to, String message) {
        JsonObject o = order(shopId(r), r.json.has("order_id") ? r.json.get("order_id").getAsString() : "");
        if (!o.get("status").getAsString().equals(from)) throw fail("核销单当前状态不能进行此操作");
        o.addProperty("status", to);
        return ok(message);
    }

    /** The page {@code pageno} (from 1) of {@code pagesize} rows; all rows when no page is asked for. */
    private static JsonArray page(Req r, JsonArray rows) {
        if (r.str("pageno").isEmpty() || r.str("pagesize").isEmpty()) return rows;
        int no = Math.max(1, Integer.parseInt(r.str("pageno"))), size = Integer.parseInt(r.str("pagesize"));
        JsonArray out = new JsonArray();
        for (int i = (no - 1) * size; i < rows.size() && i < no * size; i++) out.add(rows.get(i));
        return out;
    }

    private static double num(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsDouble() : 0;
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String str(JsonObject o, String key) {
        return isSet(o, key) ? o.get(key).getAsString() : "";
    }
}
