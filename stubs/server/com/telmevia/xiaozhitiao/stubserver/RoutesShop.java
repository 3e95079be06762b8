/*
 * Registers shop routes on the stub server, each acting on the signed-in user's merchant found
 * through s.shop. PUT merchants/update edits that merchant object in place, including its
 * environment pictures, which are capped at nine after deletions. The certification routes work on
 * the merchant's row in the "certs" table, and the bank and qualification routes fill per-merchant
 * records in the server's maps. Each submitting handler throws a fail on the first invalid field.
 * A file part is demanded only when it is neither uploaded nor already stored. The bank route
 * consumes the "general" SMS code only after every other check passes, so a refused form leaves
 * the code usable.
 */
package com.telmevia.xiaozhitiao.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static com.telmevia.xiaozhitiao.stubserver.StubServer.fail;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.find;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.isSet;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.merge;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.ok;
import static com.telmevia.xiaozhitiao.stubserver.StubServer.record;

/**
 * The shop's own records: its profile ({@code merchants/update}), its certification
 * ({@code merchants/cert}, table "certs"), its payee account ({@code merchants/bank}) and its
 * operating qualification ({@code qualifications}). Every submission puts the record under review
 * ("pending").
 */
final class RoutesShop {
    private static final String PHONE = "1\\d{10}";

    private RoutesShop() {
    }

    static void install(StubServer s) {
        s.route("PUT", "merchants/update", r -> {
            JsonObject m = s.shop(r);
            required(r, "name", "请先设置店铺名称", "business_category", "请先选择类目", "phone", "请先输入店铺电话",
                    "start_time", "请先选择经营时间", "end_time", "请先选择经营时间", "detail_address", "请先输入详细地址");
            if (r.get("region_id") != null && s.regionName(parseInt(r.str("region_id"))).isEmpty()
                    || r.get("region_id") == null && s.regionName(m.get("region_id").getAsInt()).isEmpty())
                throw fail("请先选择所在地区");
            JsonArray pics = new JsonArray();
            List<String> deleted = Arrays.asList(r.str("delete_pics").split(","));
            for (JsonElement pic : m.getAsJsonArray("enviorment_pics"))
                if (!deleted.contains(pic.getAsJsonObject().get("id").getAsString())) pics.add(pic);
            if (pics.size() + r.all("enviorment_pics[]").size() > 9) throw fail("商家照片最多9张");
            m.add("enviorment_pics", pics);
            for (String url : r.all("enviorment_pics[]")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("id", s.newId());
                pic.addProperty("url", url);
                pics.add(pic);
            }
            for (String f : new String[]{"name", "business_category", "phone", "start_time", "end_time",
                    "detail_address", "longitude", "latitude", "logo", "door_design"})
                if (r.get(f) != null) m.addProperty(f, r.get(f));
            if (r.get("region_id") != null) m.addProperty("region_id", parseInt(r.str("region_id")));
            if (r.get("map_pic") != null) m.addProperty("map_pic_url", r.get("map_pic"));
            return ok("保存成功");
        });

        s.route("GET", "merchants/cert_info", r -> merge(ok(""), cert(s, s.shop(r))));
        s.route("POST", "merchants/cert", r -> {
            JsonObject c = cert(s, s.shop(r));
            required(r, "contact_name", "请输入联系人名称", "contact_phone", "请输入联系人电话");
            if (!r.str("contact_phone").matches(PHONE)) throw fail("手机号码格式不正确");
            need(r, c, "business_license", "business_license_url", "请上传营业执照");
            need(r, c, "account_license", "account_license_url", "请上传开户许可证");
            keep(r, c, "business_license", "business_license_url");
            keep(r, c, "account_license", "account_license_url");
            keep(r, c, "health_license", "health_license_url");
            if (!r.all("other_licenses[]").isEmpty()) {
                JsonArray others = new JsonArray();
                for (String url : r.all("other_licenses[]")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.newId());
                    o.addProperty("url", url);
                    others.add(o);
                }
                c.add("other_liceses_url", others);
            }
            c.addProperty("contact_name", r.str("contact_name"));
            c.addProperty("contact_phone", r.str("contact_phone"));
            c.addProperty("merchant_status", "pending");
            return ok("提交成功");
        });

        // Step 5 of the payee wizard sends the whole account with the SMS code ("general") sent to
        // the contact phone; bank_info (Routes) reads the record back.
        s.route("POST", "merchants/bank", r -> {
            JsonObject b = record(s.banks, s.shop(r), "enterprise_name", "legal_person", "idcardfront", "idcardback",
                    "business_license_url", "health_license", "account_type", "corporate_account", "bank_name",
                    "bank_address", "payee_name", "contact_name", "contact_phone");
            required(r, "enterprise_name", "请输入企业主体", "legal_person", "请输入法人姓名", "corporate_account", "请输入银行账户",
                    "bank_name", "请输入银行名称", "bank_address", "请输入开户行", "payee_name", "请输入收款人姓名",
                    "contact_name", "请输入联系人姓名", "contact_phone", "请输入联系人电话");
            String type = r.str("account_type");
            if (!type.equals("public") && !type.equals("private")) throw fail("请选择账户类型");
            if (!r.str("contact_phone").matches(PHONE)) throw fail("手机号码格式不正确");
            need(r, b, "idcardfront", "idcardfront", "请上传身份证头像面");
            need(r, b, "idcardback", "idcardback", "请上传身份证国徽面");
            need(r, b, "business_license", "business_license_url", "请上传营业执照");
            need(r, b, "health_license", "health_license", "请上传开户许可证");
            s.useCode(r.str("contact_phone"), "general", r.get("code"));
            keep(r, b, "idcardfront", "idcardfront");
            keep(r, b, "idcardback", "idcardback");
            keep(r, b, "business_license", "business_license_url");
            keep(r, b, "health_license", "health_license");
            for (String f : new String[]{"enterprise_name", "legal_person", "account_type", "corporate_account",
                    "bank_name", "bank_address", "payee_name", "contact_name", "contact_phone"})
                b.addProperty(f, r.str(f));
            return ok("提交成功");
        });

        s.route("POST", "qualifications", r -> {
            JsonObject q = record(s.qualifications, s.shop(r), "application", "contact", "introduction", "idcardfront",
                    "idcardback", "qualification_status", "reason");
            required(r, "contact", "请输入手机号码", "application", "请输入法人姓名", "introduction", "请输入自我介绍");
            if (!r.str("contact").matches(PHONE)) throw fail("手机号码格式不正确");
            if (r.str("introduction").length() > 200) throw fail("自我介绍不能超过200字");
            need(r, q, "idcardfront", "idcardfront", "请上传身份证头像面");
            need(r, q, "idcardback", "idcardback", "请上传身份证国徽面");
            keep(r, q, "idcardfront", "idcardfront");
            keep(r, q, "idcardback", "idcardback");
            for (String f : new String[]{"application", "contact", "introduction"}) q.addProperty(f, r.str(f));
            q.addProperty("qualification_status", "pending");
            q.addProperty("reason", "");
            return ok("提交成功");
        });
    }

    /** The shop's certification (table "certs", by merchant_id); absent fields are "". */
    private static JsonObject cert(StubServer s, JsonObject m) {
        JsonArray certs = s.table("certs");
        JsonObject c = find(certs, "merchant_id", m.get("id").getAsInt());
        if (c == null) {
            c = new JsonObject();
            c.addProperty("merchant_id", m.get("id").getAsInt());
            certs.add(c);
        }
        for (String f : new String[]{"contact_name", "contact_phone", "merchant_status", "business_license_url",
                "account_license_url", "health_license_url"})
            if (!isSet(c, f)) c.addProperty(f, "");
        if (!c.has("other_liceses_url")) c.add("other_liceses_url", new JsonArray());
        return c;
    }

    /** Refuses with the message of the first of the (name, message) pairs whose parameter is blank. */
    private static void required(Req r, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            if (r.str(pairs[i]).trim().isEmpty()) throw fail(pairs[i + 1]);
    }

    /** Refuses when this file part is neither uploaded nor already on the record's field. */
    private static void need(Req r, JsonObject record, String part, String field, String missing) {
        if (r.get(part) == null && (!isSet(record, field) || record.get(field).getAsString().isEmpty())) throw fail(missing);
    }

    /** Keeps the URL of the uploaded file of this part under the record's field (else the old one stays). */
    private static void keep(Req r, JsonObject record, String part, String field) {
        if (r.get(part) != null) record.addProperty(field, r.get(part));
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
