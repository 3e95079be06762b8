/*
 * Turns each operation of the app's HTTP API into one request. A method gathers its arguments as
 * form fields in a HashMap, as file parts, as a query string appended to a UrlConstant endpoint,
 * or as an org.json body. It then hands that, with the access token and the caller's MyNetCall, to
 * the OkHttpUtils singleton. The verb follows the helper chosen: getDataAsyn, postDataAsyn,
 * postJsonAsyn, putDataAsyn or delDataAsyn. Methods return void, so callers get the outcome
 * through the MyNetCall they pass. The class has no fields and each request is built from its own
 * arguments, so calls need no particular order.
 */
package com.telmevia.xiaozhitiao.okhttp;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One method per HttpInterface operation. With no instance fields, a single instance can serve any
 * number of callers, and requests never see each other's data.
 */
public class HttpImplement implements HttpInterface {
    /**
     * Sends phone and type as form fields through the postDataAsyn overload that takes no token,
     * so this call works before any login.
     */
    @Override
    public void gen_code(String phone, String type, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", type);
        String url = UrlConstant.GEN_CODE;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * Both password fields are sent exactly as given. Nothing here compares password with
     * password_confirmation or checks code, so a mismatch reaches the endpoint unchanged.
     */
    @Override
    public void users(String phone, String password, String password_confirmation, String code, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        map.put("password_confirmation", password_confirmation);
        map.put("code", code);
        String url = UrlConstant.USERS;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * Login by phone and code as a tokenless form POST. Whatever the endpoint returns, including
     * any token, arrives only through myNetCall.
     */
    @Override
    public void usersLogin(String phone, String code, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        String url = UrlConstant.USERS_LOGIN;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * A tokenless text-only form update. The keys are sent with the spelling used here ("avater",
     * "brithday"), and a null argument stays in the map as a null value. updateUserInfo, further
     * down, is the variant that carries a token and uploads the avatar as a file.
     */
    @Override
    public void usersUpdate(String gender, String avater, String name, String profile, String brithday, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("gender", gender);
        map.put("avater", avater);
        map.put("name", name);
        map.put("profile", profile);
        map.put("brithday", brithday);
        String url = UrlConstant.USERS_UPDATE;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * Unlike the form-based login calls, this one posts a JSON body through postJsonAsyn.
     */
    @Override
    public void usersToken(String phone, String password, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        // Builds a nested body, for example {"auth":{"phone":"123","password":"abc"}}. In
        // org.json, putting a null value removes the key, so a null phone makes "auth" go out
        // without it.
        JSONObject jsonObject = new JSONObject();
        JSONObject auth = new JSONObject();
        try {
            auth.put("phone",phone);
            auth.put("password",password);
            jsonObject.put("auth",auth);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlConstant.USERS_TOKEN;
        try {
            // An empty string stands in the token slot because no token exists yet at this point.
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),"",myNetCall );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A WeChat-style login keyed only by unionid, sent as a tokenless form POST.
     */
    @Override
    public void wx_login(String unionid, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("unionid", unionid);
        String url = UrlConstant.USERS_WX_LOGIN;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * Links a unionid to a phone number, with code as the verification value. All three fields are
     * always put, even when null.
     */
    @Override
    public void wx_register(String code, String unionid, String phone, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("unionid", unionid);
        map.put("phone", phone);
        String url = UrlConstant.USERS_WX_REGISTER;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * A plain authenticated GET with no query string. The token is the only input apart from the
     * fixed endpoint.
     */
    @Override
    public void merchants(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.MERCHANTS;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * The region list is fetched with an empty token, so it needs no login.
     */
    @Override
    public void provinces_regions(OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.PROVINCES_REGIONS;
        OkHttpUtils.getInstance().getDataAsyn(url, "", myNetCall);
    }

    /**
     * Sends a multipart PUT. Text fields go in one map, optional single images in fileMap, and the
     * list of environment pictures as repeated parts under a single name.
     */
    @Override
    public void merchantsUpdate(String token, String name, String business_category, String phone, String start_time, String end_time, String region_id, String detail_address, String longitude, String latitude, File logo, File door_design,File map_pic, String delete_pics, List<File> environment_pics, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("name", name);
        map.put("business_category", business_category);
        map.put("phone", phone);
        map.put("start_time", start_time);
        map.put("end_time", end_time);
        // A region_id of "-1" is left out of the form entirely, while any other value is sent.
        // Because equals is called on region_id, a null region_id throws NullPointerException
        // before any request is made.
        if (!region_id.equals("-1")) {
            map.put("region_id", region_id);
        }

        map.put("detail_address", detail_address);
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // delete_pics travels as one string field, in whatever joined form the caller has built.
        map.put("delete_pics", delete_pics);
        Map<String, File> fileMap = new HashMap<>();
        // The diagnostic prints run before the request. The size() call means environment_pics
        // must not be null, or the method throws here.
        System.out.println("logo:" + logo);
        System.out.println("door_design:" + door_design);
        System.out.println("enviorment_pics:" + environment_pics.size());
        // Each image is added only when non-null. Leaving one out simply omits that part, so a
        // caller can update text fields without re-uploading logo, door_design or map_pic.
        if (logo != null) {
            fileMap.put("logo", logo);
        }
        if (door_design != null) {
            fileMap.put("door_design", door_design);
        }
        if(map_pic != null){
            fileMap.put("map_pic",map_pic);
        }
        String url = UrlConstant.MERCHANTS_UPDATE;
        // The key "enviorment_pics[]" is used exactly as written. Every File in environment_pics
        // is sent under that one name, apart from the single-file parts in fileMap.
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, fileMap, "enviorment_pics[]", environment_pics, myNetCall);
    }

    @Override
    public void getUsersInfo(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.GETUSERSINFO;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * The authenticated profile update. It uses the same USERS_UPDATE endpoint as usersUpdate, but
     * with PUT and the avatar as a real file part.
     */
    @Override
    public void updateUserInfo(String token, String gender, File avatar, String name, String profile, String brithday, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("gender", gender);
        map.put("name", name);
        map.put("profile", profile);
        map.put("brithday", brithday);
        Map<String, File> fileMap = new HashMap<>();
        // A null avatar sends no avatar part, so the profile text can change while the current
        // picture is left as it is.
        if (avatar != null) {
            fileMap.put("avatar", avatar);
        }
        String url = UrlConstant.USERS_UPDATE;
        // This putDataAsyn overload takes a file map but no list of repeated parts.
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, fileMap, myNetCall);
    }

    /**
     * Reads the merchant's stored bank and enterprise details with an authenticated GET.
     */
    @Override
    public void merchantsBank_info(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.BANK_INFO;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * A multipart POST. All ten text fields are always put, even when null or empty, while each of
     * the four document images is attached only when present.
     */
    @Override
    public void merchantsBank(String token, String enterprise_name, String legal_person, File idcardfront, File idcardback, File business_license, File health_license, String corporate_account, String bank_name, String bank_address, String contact_name, String contact_phone, String code, String account_type, String payee_name, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("enterprise_name",enterprise_name);
        map.put("legal_person", legal_person);
        map.put("corporate_account", corporate_account);
        map.put("bank_name", bank_name);
        map.put("bank_address", bank_address);
        map.put("contact_name", contact_name);
        map.put("contact_phone", contact_phone);
        map.put("code", code);
        map.put("account_type", account_type);
        map.put("payee_name", payee_name);

        Map<String, File> fileMap = new HashMap<>();
        // The file checks are independent, so any mix of the four images can be sent; for example,
        // only idcardfront sends a single file part.
        if (idcardfront != null) {
            fileMap.put("idcardfront", idcardfront);
        }
        if (idcardback != null) {
            fileMap.put("idcardback", idcardback);
        }
        if (business_license != null) {
            fileMap.put("business_license", business_license);
        }
        if (health_license != null) {
            fileMap.put("health_license", health_license);
        }
        String url = UrlConstant.BANK;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, fileMap, myNetCall);
    }

    /**
     * Reads the merchant's certification details with an authenticated GET.
     */
    @Override
    public void merchantsCert_info(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.CERTINFO;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Submits contact details plus up to four licence images. Each image goes in only when
     * non-null, and the text fields are always put.
     */
    @Override
    public void merchantsCert(String token, String contact_name, String contact_phone, File business_license, File account_license, File health_license, File other_licenses, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("contact_name", contact_name);
        map.put("contact_phone", contact_phone);
        Map<String, File> fileMap = new HashMap<>();
        if (business_license != null) {
            fileMap.put("business_license", business_license);
        }
        if (account_license != null) {
            fileMap.put("account_license", account_license);
        }
        if (health_license != null) {
            fileMap.put("health_license", health_license);
        }
        // other_licenses is a single File, yet it goes under the key "other_licenses[]". So at
        // most one file is sent under that array-style name per call.
        if (other_licenses != null) {
            fileMap.put("other_licenses[]", other_licenses);
        }
        String url = UrlConstant.CERT;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, fileMap, myNetCall);
    }

    /**
     * A GET on QUALIFICATIONS. updateQualifications below POSTs to the same constant, so the verb
     * alone tells reading from writing.
     */
    @Override
    public void getQualifications(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.QUALIFICATIONS;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * The three text fields are always put. The ID card images are optional, and each is attached
     * only when non-null.
     */
    @Override
    public void updateQualifications(String token, String application, String contact, String introduction, File idcardfront, File idcardback, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("application", application);
        map.put("contact", contact);
        map.put("introduction", introduction);
        Map<String, File> fileMap = new HashMap<>();
        if (idcardfront != null) {
            fileMap.put("idcardfront", idcardfront);
        }
        if (idcardback != null) {
            fileMap.put("idcardback", idcardback);
        }
        String url = UrlConstant.QUALIFICATIONS;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, fileMap, myNetCall);
    }

    /**
     * Creates a membership card by POSTing a multipart form to MEMBERSHIP_CARDS. Blank optional
     * fields are dropped rather than sent as empty values.
     */
    @Override
    public void membership_cards(String token, String publisher_type, String cardType, String name, String price, String consumerPrice, File face, String comment, String description, String merchant_ids, String consumer_merchants, String is_global, String couponMaxTime, String maxActiveTimes, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        // Each text field follows one rule: it is added only when non-null and non-empty. For
        // example, name "" or null leaves "name" out, while name "Gold" sends name=Gold.
        if (publisher_type != null && !publisher_type.equals(""))
            map.put("publisher_type", publisher_type);
        if (name != null && !name.equals(""))
            map.put("name", name);
        if (price != null && !price.equals(""))
            map.put("price", price);
        if (comment != null && !comment.equals(""))
            map.put("comment", comment);
        if (description != null && !description.equals(""))
            map.put("description", description);
        // The camelCase parameters map to snake_case keys here and below: cardType→card_type,
        // consumerPrice→consumer_price, couponMaxTime→coupon_max_time,
        // maxActiveTimes→max_active_times.
        if (cardType != null && !cardType.equals(""))
            map.put("card_type", cardType);
        // consumerPrice also has to differ from the four-letter text "null", which is what String
        // concatenation or String.valueOf produces from a null object. "null" is therefore
        // dropped, while "0" is sent.
        if (consumerPrice != null && !consumerPrice.equals("")&&!consumerPrice.equals("null")) {
            System.out.println("1111111111111111111111111111111");
            map.put("consumer_price", consumerPrice);
        }
        if (merchant_ids != null && !merchant_ids.equals(""))
            map.put("merchant_ids", merchant_ids);
        if (consumer_merchants != null && !consumer_merchants.equals(""))
            map.put("consumer_merchants", consumer_merchants);
        if (is_global != null && !is_global.equals(""))
            map.put("is_global", is_global);
        if(couponMaxTime != null && !couponMaxTime.equals(""))
            map.put("coupon_max_time",couponMaxTime);
        if(maxActiveTimes != null && !maxActiveTimes.equals(""))
            map.put("max_active_times",maxActiveTimes);

        Map<String, File> fileMap = new HashMap<>();
        // face is put without a null check, so a null face becomes a null-valued entry in fileMap.
        // How that entry is handled is up to OkHttpUtils.postDataAsyn.
        fileMap.put("face", face);
        String url = UrlConstant.MEMBERSHIP_CARDS;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, fileMap, myNetCall);
    }

    /**
     * The draft variant posts to SAVE_DRAFT. It adds card_id when one is given, takes no
     * is_global, and applies the same blank-field filtering as membership_cards.
     */
    @Override
    public void membership_cardsCaogao(String token, String cardId,String publisher_type, String cardType, String name, String price, String consumerPrice, File face, String comment, String description, String merchant_ids, String consumer_merchants,String couponMaxTime, String maxActiveTimes, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        if (cardId != null && !cardId.equals(""))
            map.put("card_id", cardId);
        if (publisher_type != null && !publisher_type.equals(""))
            map.put("publisher_type", publisher_type);
        if (cardType != null && !cardType.equals(""))
            map.put("card_type", cardType);
        if (name != null && !name.equals(""))
            map.put("name", name);
        if (price != null && !price.equals(""))
            map.put("price", price);
        // The same three-way check as in membership_cards: null, empty and the literal "null" all
        // leave consumer_price out.
        if (consumerPrice != null && !consumerPrice.equals("")&&!consumerPrice.equals("null"))
            map.put("consumer_price", consumerPrice);
        if (comment != null && !comment.equals(""))
            map.put("comment", comment);
        if (description != null && !description.equals(""))
            map.put("description", description);
        if (merchant_ids != null && !merchant_ids.equals(""))
            map.put("merchant_ids", merchant_ids);
        if (consumer_merchants != null && !consumer_merchants.equals(""))
            map.put("consumer_merchants", consumer_merchants);
        if(couponMaxTime != null && !couponMaxTime.equals(""))
            map.put("coupon_max_time",couponMaxTime);
        if(maxActiveTimes != null && !maxActiveTimes.equals(""))
            map.put("max_active_times",maxActiveTimes);
        Map<String, File> fileMap = new HashMap<>();
        // Unlike membership_cards, face is attached here only when non-null, so a draft can be
        // saved without an image.
        if (face != null)
            fileMap.put("face", face);
        String url = UrlConstant.SAVE_DRAFT;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, fileMap, myNetCall);

    }

    /**
     * Lists membership cards through a query string. Its shape depends only on whether
     * involve_type is null.
     */
    @Override
    public void getMembership_cards(String token, String publisherType,String involve_type, String query_status, String pageno, String pagesize, OkHttpUtils.MyNetCall myNetCall) {
        String url ;
        // With involve_type null the parameter is left out, for example
        // "?publisher_type=1&query_status=2&pageno=1&pagesize=20". Values are concatenated without
        // URL encoding, so each must already be query-safe. Any other null argument shows up as
        // the text "null".
        if(involve_type == null)
         url = UrlConstant.MEMBERSHIP_CARDS
                + "?publisher_type=" + publisherType+"&"
                +"query_status=" + query_status +"&"
                + "pageno=" + pageno + "&pagesize=" + pagesize;
        else
            url = UrlConstant.MEMBERSHIP_CARDS
                    + "?publisher_type=" + publisherType+"&involve_type="+involve_type+"&"
                    +"query_status=" + query_status +"&"
                    + "pageno=" + pageno + "&pagesize=" + pagesize;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * The four plain fields are dropped only when null, so an empty string is still sent.
     * coupon_ids must also be non-empty to be included.
     */
    @Override
    public void coupon_packages(String token, String name, String remark, String merchant_id, String membershipCardId, String coupon_ids, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        if (name != null)
            map.put("name", name);
        if (remark != null)
            map.put("remark", remark);
        if (merchant_id != null)
            map.put("merchant_id", merchant_id);
        if (membershipCardId != null)
            map.put("membership_card_id", membershipCardId);
        // coupon_ids is the only field here that is also checked for the empty string; "" leaves
        // it out entirely.
        if (coupon_ids != null && !coupon_ids.equals("")) {
            map.put("coupon_ids", coupon_ids);
        }
        // The printed values show the raw arguments before filtering, so a null still prints as
        // "null" even though its key was left out.
        System.out.println("name:" + name);
        System.out.println("remark:" + remark);
        System.out.println("merchant_id:" + merchant_id);
        System.out.println("membership_card_id:" + membershipCardId);
        System.out.println("coupon_ids:" + coupon_ids);
        String url = UrlConstant.COUPON_PACKAGES;
        // The four-argument postDataAsyn sends a token and a text form, with no file parts.
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);
    }


    /**
     * Fetches a single package by appending "/" + id to COUPON_PACKAGES. A null id produces the
     * path segment "null".
     */
    @Override
    public void getCoupon_packages(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.COUPON_PACKAGES + "/" + id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Lists packages with pageno, pagesize and status in that order, all concatenated without
     * encoding.
     */
    @Override
    public void getCoupon_packagesList(String token, String status, String pageNo, String pageSize, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.COUPON_PACKAGES + "?"
                +"pageno="+pageNo+"&"
                +"pagesize="+pageSize+"&"
                +"status="+status;
        OkHttpUtils.getInstance().getDataAsyn(url, token,myNetCall);
    }

    /**
     * Uses the same URL as the single-package GET; only the delDataAsyn verb makes it a delete.
     */
    @Override
    public void delCoupon_packages(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.COUPON_PACKAGES + "/" + id;
        OkHttpUtils.getInstance().delDataAsyn(url, token, myNetCall);
    }

    /**
     * Creates a coupon. All fourteen fields are put unconditionally, so nothing is filtered out
     * the way membership_cards filters blank values.
     */
    @Override
    public void coupons(String token, String  number, String name, String sub_name, String item_value, String item_times, String available_time, String available_trigger, String share_with_other_coupon, String description, String coupon_type_id,String couponable_type,String couponable_id,String singlePayLimit,String singleDayLimit, OkHttpUtils.MyNetCall myNetCall) {
        // The map is a raw type, so it takes any value type. Here every value is a String or null.
        Map map = new HashMap();
        map.put("number", number);
        map.put("name", name);
        map.put("sub_name", sub_name);
        map.put("item_value", item_value);
        map.put("item_times", item_times);
        map.put("available_time", available_time);
        map.put("available_trigger", available_trigger);
        map.put("share_with_other_coupon", share_with_other_coupon);
        map.put("description",description);
        map.put("coupon_type_id",coupon_type_id);
        map.put("couponable_type",couponable_type);
        // The empty-string prefix turns a null couponable_id, singlePayLimit or singleDayLimit
        // into the text "null". The earlier keys keep a real null value instead.
        map.put("couponable_id",""+couponable_id);
        map.put("single_pay_limit",""+singlePayLimit);
        map.put("single_day_limit",""+singleDayLimit);

        String url = UrlConstant.COUPONS;

        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);
    }

    /**
     * Reads one coupon at COUPONS/id.
     */
    @Override
    public void getCoupons(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.COUPONS + "/" + id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Despite sharing its name with the package lookup, this four-argument overload queries
     * COUPONS, filtered by coupon_package_id, with paging.
     */
    @Override
    public void getCoupon_packages(String token, String pageNo, String pageSize, String coupon_package_id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.COUPONS + "?"
                + "pageno=" + pageNo + "&"
                + "pagesize=" + pageSize + "&"
                + "coupon_package_id=" + coupon_package_id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Deletes the coupon whose path is COUPONS/id, the same URL that getCoupons reads.
     */
    @Override
    public void delCoupons(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.COUPONS + "/" + id;
        OkHttpUtils.getInstance().delDataAsyn(url, token, myNetCall);
    }

    /**
     * The search text goes under the query key "name", next to paging and city_id. Nothing is
     * encoded, so spaces or '&' in searchContent reach the URL as they are.
     */
    @Override
    public void getMerchantsSame(String token, String pageno, String pagesize,String searchContent, String city_id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.getMerchantsSame + "?"
                + "pageno=" + pageno + "&"
                + "pagesize=" + pagesize + "&"
                + "name=" + searchContent + "&"
                + "city_id=" + city_id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Fetches a card by id appended as a path segment. The final modifier on id has no effect on
     * the request.
     */
    @Override
    public void getMembership_cardById(String token, final String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.getMembership_cardById + "/" + id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);

    }

    /**
     * Sends the card id under card_id as a one-field form POST.
     */
    @Override
    public void membership_cards_construct(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("card_id", id);
        String url = UrlConstant.membership_cards_CONSTRUCT;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);
    }

    /**
     * The name filter goes in the query unencoded. A null name sends "name=null".
     */
    @Override
    public void coupon_packages_select_merchants(String token, String name, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.coupon_packages_select_merchants + "?"
                + "name=" + name;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Filters membership cards by name and merchant_id, both placed in the query as given.
     */
    @Override
    public void coupon_packages_select_membership_cards(String token, String name, String merchant_id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.coupon_packages_select_membership_cards + "?"
                + "name=" + name + "&"
                + "merchant_id=" + merchant_id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * An authenticated GET with no parameters.
     */
    @Override
    public void moments_carousels(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.moments_carousels;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * A PUT with an empty form, where the id travels only in the query string. The empty map is
     * still passed because this putDataAsyn overload requires one.
     */
    @Override
    public void coupon_packages_submit_review(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.coupon_packages_submit_review + "?"
                + "id=" + id;
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, myNetCall);
    }

    /**
     * The reject reason goes into the query string without encoding. Free text with spaces or '&'
     * would change how the query splits, so callers must pass query-safe text.
     */
    @Override
    public void coupon_packages_reject(String token, String id, String reason, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.coupon_packages_reject + "?"
                + "id=" + id +"&"
                + "reason=" + reason;
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, myNetCall);
    }

    /**
     * Same shape as submit_review: id in the query and an empty form body sent with PUT.
     */
    @Override
    public void coupon_packages_review_pass(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.coupon_packages_review_pass + "?"
                + "id=" + id;
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, myNetCall);

    }

    /**
     * Unlike the review calls above, the id goes in the PUT form body rather than the query
     * string.
     */
    @Override
    public void coupon_packages_cancel(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("id",id);
        String url = UrlConstant.coupon_packages_cancel;
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, myNetCall);

    }

    /**
     * Every field, id included, is put without checks, so a null id or name is sent as a
     * null-valued entry.
     */
    @Override
    public void coupon_packages_save_draft(String token, String id, String name, String remark, String merchant_id, String membership_card_id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();

        map.put("name",name);
        map.put("remark",remark);
        map.put("merchant_id",merchant_id);
        map.put("membership_card_id",membership_card_id);
        map.put("id",id);
        String url = UrlConstant.coupon_packages_save_draft;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);

    }

    /**
     * Posts a moment whose text fields sit in the form and whose pictures are repeated parts under
     * "pictures[]".
     */
    @Override
    public void addMoments(String token, String content, List<File> pictures, String user_type, String merchant_id, String membership_card_id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();

        map.put("content",content);

        map.put("user_type",user_type);
        // merchant_id and membership_card_id are optional: a null leaves the key out, while an
        // empty string is still sent.
        if(merchant_id != null)
        map.put("merchant_id",merchant_id);
        if(membership_card_id != null)
        map.put("membership_card_id",membership_card_id);

        String url = UrlConstant.addMoments;
        // This postDataAsyn overload takes the list's part name and the list itself, but no
        // single-file map.
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, "pictures[]",pictures, myNetCall);

    }

    /**
     * An authenticated GET with no parameters.
     */
    @Override
    public void moments_merchants(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.moments_merchants;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);

    }

    /**
     * The id argument is sent under the query key merchant_id.
     */
    @Override
    public void moments_membership_cards(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.moments_membership_cards+"?"
                +"merchant_id="+id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);

    }

    /**
     * A one-field form POST carrying card_id.
     */
    @Override
    public void membership_cardsRequest_audit(String token, String card_id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("card_id",card_id);
        String url = UrlConstant.membership_cardsRequest_audit;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Builds one of two query strings depending on whether condition is null; the paging values
     * are ints.
     */
    @Override
    public void getMoments(String token, String condition, String user_type, int pageno, int pagesize, OkHttpUtils.MyNetCall myNetCall) {
        String url1 = null;
        // For example, condition "hot", user_type "1", pageno 2 and pagesize 10 give
        // "?condition=hot&user_type=1&pageno=2&pagesize=10". With condition null, the first pair
        // is dropped. An empty condition still takes this branch and sends "condition=".
        if (condition != null) {
            url1 = UrlConstant.getMoments + "?"
                    + "condition=" + condition + "&"
                    + "user_type=" + user_type + "&"
                    + "pageno=" + pageno + "&"
                    + "pagesize=" + pagesize;

        } else {
            url1 = UrlConstant.getMoments + "?"
                    + "user_type=" + user_type + "&"
                    + "pageno=" + pageno + "&"
                    + "pagesize=" + pagesize;
        }
        OkHttpUtils.getInstance().getDataAsyn(url1, token, myNetCall);

    }

    /**
     * Likes via PUT. All parameters travel in the query, and usertype is sent under the key
     * user_type. The empty HashMap only fills the form argument.
     */
    @Override
    public void moments_like(String token, String id, String like_type, String usertype, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.moments_like + "?"
                + "id=" + id + "&"
                + "like_type=" + like_type + "&"
                + "user_type=" + usertype;
        HashMap<String, String> map = new HashMap<>();

        OkHttpUtils.getInstance().putDataAsyn(url, token, map, myNetCall);
    }

    /**
     * Uses the same query keys as moments_like but the delete verb on a different endpoint.
     */
    @Override
    public void moments_cancel_like(String token, String id, String like_type, String usertype, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.moments_cancel_like + "?"
                + "id=" + id + "&"
                + "like_type=" + like_type + "&"
                + "user_type=" + usertype;
        OkHttpUtils.getInstance().delDataAsyn(url, token, myNetCall);
    }

    /**
     * Builds getMoments/id with user_type in the query. This is the same base that getMoments
     * pages through and that deleteMoments deletes from.
     */
    @Override
    public void getMomentsDes(String token, String id, String user_type, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.getMoments + "/" + id + "?user_type=" + user_type;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Both the moment id and userType go in the query; userType is sent as user_type.
     */
    @Override
    public void getMoments_comments(String token, String id, String userType, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.getMoments_comments + "?id="+id+"&user_type="+userType;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * momentId is sent under moment_id as a plain form POST.
     */
    @Override
    public void setMoments_comment(String token, String momentId, String content, String user_type, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("moment_id",momentId);
        map.put("content",content);
        map.put("user_type",user_type);
        String url = UrlConstant.setMoments_comment;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * All five reply fields are put unconditionally, and null values stay in the map.
     */
    @Override
    public void setMoments_reply(String token, String to_user_id, String comment_id, String content, String user_type, String to_user_type, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("to_user_id",to_user_id);
        map.put("comment_id",comment_id);
        map.put("content",content);
        map.put("user_type",user_type);
        map.put("to_user_type",to_user_type);
        String url = UrlConstant.setMoments_reply;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Publish, off_card and stop_card differ only in the endpoint constant. Each posts just
     * card_id.
     */
    @Override
    public void membership_cards_publish(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("card_id",id);
        String url = UrlConstant.membership_cards_publish;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Same form as publish, just sent to the off_card endpoint.
     */
    @Override
    public void membership_cards_off_card(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("card_id",id);
        String url = UrlConstant.membership_cards_off_card;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Same form as publish, just sent to the stop_card endpoint.
     */
    @Override
    public void membership_cards_stop_card(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("card_id",id);
        String url = UrlConstant.membership_cards_stop_card;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Posts phone and comment as form fields with the caller's token.
     */
    @Override
    public void feedbacks(String token, String phone, String comment, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("phone",phone);
        map.put("comment",comment);
        String url = UrlConstant.feedbacks;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Deletes at getMoments/id, the same path getMomentsDes reads but without its query string.
     */
    @Override
    public void deleteMoments(String token, String id, String usertype, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.getMoments+"/"+id;
        OkHttpUtils.getInstance().delDataAsyn(url,token,myNetCall);
    }

    /**
     * A POST with an empty form, so the token alone identifies what to unbind.
     */
    @Override
    public void unbind_wechat(String token, OkHttpUtils.MyNetCall myNetCall) {
        HashMap<String,String> map =new HashMap<>();
        String url = UrlConstant.unbind_wechat;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Posts phone, new password and verification code together. The token is sent as well, so the
     * caller has to hold one.
     */
    @Override
    public void modify_pw(String token, String phone, String password, String code, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("phone",phone);
        map.put("password",password);
        map.put("code",code);
        String url = UrlConstant.modify_pw;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * This four-argument overload POSTs a follow as form fields. The three-argument overload below
     * GETs the list.
     */
    @Override
    public void attention(String token, String id, String attentionType, String type, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        String url = UrlConstant.attention;
        map.put("id",id);
        map.put("attention_type",attentionType);
        map.put("user_type",type);
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Lists follows by attention_type and user_type through query parameters on the same endpoint
     * constant.
     */
    @Override
    public void attention( String token, String attentionType, String type, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.attention+"?attention_type="+attentionType+"&user_type="+type;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Cancels a follow with a delete request whose three values all sit in the query string.
     */
    @Override
    public void attention_cancel(String token, String id, String attentionType, String type, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.attention_cancel+"?id="+id+"&attention_type="+attentionType+"&user_type="+type;
        OkHttpUtils.getInstance().delDataAsyn(url,token,myNetCall);
    }

    /**
     * Deletes a card at MEMBERSHIP_CARDS/id, the same base that membership_cards POSTs to.
     */
    @Override
    public void membership_cardsDelete(String token, String id, OkHttpUtils.MyNetCall myNetCall) {

        String url = UrlConstant.MEMBERSHIP_CARDS+"/"+id;
        OkHttpUtils.getInstance().delDataAsyn(url, token, myNetCall);
    }

    /**
     * Posts card_id and coupon_package_id together; the reject variant below adds a reason field.
     */
    @Override
    public void membership_cards_pass_coupon_package(String token, String card_id, String coupon_package_id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("card_id",card_id);
        map.put("coupon_package_id",coupon_package_id);
        String url = UrlConstant.membership_cards_pass_coupon_package;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * Unlike coupon_packages_reject, the reason here goes in the form body, so it needs no URL
     * encoding.
     */
    @Override
    public void membership_cards_reject_coupon_package(String token, String card_id, String coupon_package_id, String reason, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("card_id",card_id);
        map.put("coupon_package_id",coupon_package_id);
        map.put("reason",reason);
        String url = UrlConstant.membership_cards_reject_coupon_package;
        OkHttpUtils.getInstance().postDataAsyn(url,token,map,myNetCall);
    }

    /**
     * A PUT with an empty form, where the token is the only input.
     */
    @Override
    public void merchants_highest(String token, OkHttpUtils.MyNetCall myNetCall) {
        HashMap<String,String> map = new HashMap<>();
        String url = UrlConstant.merchants_highest;
        OkHttpUtils.getInstance().putDataAsyn(url, token, map, myNetCall);

    }

    /**
     * Filters package messages by message_type through the query string.
     */
    @Override
    public void coupon_packages_message_type(String token, String message_type, OkHttpUtils.MyNetCall myNetCall) {

        String url = UrlConstant.coupon_packages_message_type+"?"+
                "message_type="+message_type;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Posts the message id as a one-field form.
     */
    @Override
    public void coupon_packages_mark_read(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map =new HashMap<>();
        map.put("id",id);
        String url = UrlConstant.coupon_packages_mark_read;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);
    }

    /**
     * The userid argument is sent under the form key user_id.
     */
    @Override
    public void merchants_user_info(String token, String userid, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userid);
        String url = UrlConstant.merchants_user_info;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);

    }

    /**
     * Always requests page 1 with page size 100, so at most one page of that size is asked for,
     * whatever the total.
     */
    @Override
    public void activations(String token, String membership_card_id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.activations+"?"
                +"membership_card_id="+membership_card_id+"&"
                +"pageno="+"1"+"&"+"pagesize="+"100";
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Posts a JSON body in which membership_card_id and amount are numbers while the rest stay
     * strings.
     */
    @Override
    public void activations_application(String token, String membership_card_id, String amount, String contact, String phone, String activation_type, String address, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String > map = new HashMap<>();
        JSONObject  jsonObject = new JSONObject();
        try {
            // Integer.parseInt runs inside a try that catches only JSONException. A non-numeric
            // value such as "12a", or a null, throws NumberFormatException out of the method
            // before any request. "12" is sent as 12.
            jsonObject.put("membership_card_id",Integer.parseInt(membership_card_id));
            jsonObject.put("amount",Integer.parseInt(amount));
            jsonObject.put("contact",contact);
            jsonObject.put("phone",phone);
            jsonObject.put("activation_type",activation_type);
            jsonObject.put("address",address);
            System.out.println("json:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlConstant.activations_application;
        try {
            // The token is passed here, unlike usersToken, so this JSON endpoint is called as the
            // logged-in user.
            OkHttpUtils.getInstance().postJsonAsyn(url, jsonObject.toString(), token, myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The left side is already a String, so '/' is appended as a character and not as its numeric
     * code. With id "7" the path ends in "/7".
     */
    @Override
    public void activationsDetail(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.activations+'/'+id ;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * The card id goes in the query under id.
     */
    @Override
    public void membership_cards_operation_info(String token, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.membership_cards_operation_info+"?id="+id;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    @Override
    public void membership_cards_activation_cards(String token, String pageno, String pagesize, String activation_code,String publisher_type, OkHttpUtils.MyNetCall myNetCall) {
        // The single-quoted '&' is appended as a character because the expression is already a
        // String. The query therefore reads
        // "pageno=1&pagesize=20&activation_code=...&publisher_type=...".
        String url = UrlConstant.membership_cards_activation_cards+"?"
                +"pageno="+pageno+"&"
                +"pagesize="+pagesize+'&'
                +"activation_code="+activation_code+"&"
                +"publisher_type="+publisher_type;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Embeds the JSONArray as it is, so ids [3,5] produce the body {"ids":[3,5]}.
     */
    @Override
    public void activations_stop_activation(String token, JSONArray ids, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ids",ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("json:" + jsonObject.toString());
        String url = UrlConstant.activations_stop_activation;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The int id is stored as a JSON number, for example {"membership_card_id":9}.
     */
    @Override
    public void activations_stop_card_activation(String token, int membership_card_id, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("membership_card_id",membership_card_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.activations_stop_card_activation;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An authenticated GET with no parameters.
     */
    @Override
    public void merchants_membership_users(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.merchants_membership_users;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Same shape as merchants_membership_users, sent to a different endpoint.
     */
    @Override
    public void merchants_relative_users(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.merchants_relative_users;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Looks up user info by nick via a JSON POST. A null nick or info_type drops that key from the
     * body, because org.json removes keys put with null.
     */
    @Override
    public void users_user_info_by_huanxin(String token, String info_type, String nick, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info_type",info_type);
            jsonObject.put("nick",nick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.users_user_info_by_huanxin;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends merchant_id as a form field rather than JSON, although nearby relative-merchant calls
     * use JSON.
     */
    @Override
    public void users_merchant_detail(String token, String merchant_id, OkHttpUtils.MyNetCall myNetCall) {
        Map<String,String> map = new HashMap<>();
        map.put("merchant_id",merchant_id);
        String url =UrlConstant.users_merchant_detail;
        OkHttpUtils.getInstance().postDataAsyn(url, token, map, myNetCall);

    }

    /**
     * The int merchant_id is sent under the query key user_id, next to pay_type and the string
     * paging values.
     */
    @Override
    public void users_merchant_coupons(String token, String pay_type, int merchant_id, String pageno, String pagesize, OkHttpUtils.MyNetCall myNetCall) {
         String url =UrlConstant.users_merchant_coupons+"?"
                 +"pay_type="+pay_type+"&"
                 +"user_id="+merchant_id+"&"
                 +"pageno="+pageno+"&"
                 +"pagesize="+pagesize;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Like users_merchant_coupons, merchant_id goes under user_id, but without paging parameters.
     */
    @Override
    public void users_merchant_card_value(String token, String pay_type, int merchant_id, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.users_merchant_card_value+"?"
                +"pay_type="+pay_type+"&"
                +"user_id="+merchant_id;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Builds the payment JSON from typed values, so ints and floats become JSON numbers and the
     * arrays nest as JSON arrays.
     */
    @Override
    public void orders_pay(String token, String pay_type, int user_id, int points, float total_fee, float pay_fee, float merchant_consumer_price ,float official_consumer_price, JSONArray coupons, JSONArray pint_rule_coupons, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pay_type",pay_type);
            jsonObject.put("user_id",user_id);
            jsonObject.put("points",points);
            // The float arguments widen to double for JSONObject.put. A value exact in binary,
            // such as 12.5f, is written as 12.5, while 0.1f carries float rounding into the longer
            // double text. NaN or infinity makes put throw JSONException, and the later keys are
            // then left out.
            jsonObject.put("total_fee",total_fee);
            jsonObject.put("pay_fee",pay_fee);
            jsonObject.put("merchant_consumer_price",merchant_consumer_price);
            jsonObject.put("official_consumer_price",official_consumer_price);
            // Both JSONArrays are nested unchanged. An empty array is still sent as [], while a
            // null array removes the key.
            jsonObject.put("coupons",coupons);
            jsonObject.put("pint_rule_coupons",pint_rule_coupons);
            System.out.println("json:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = UrlConstant.orders_pay;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is {"merchant_id":n}. The remove variant below sends the same body to a different
     * endpoint.
     */
    @Override
    public void users_add_relative_merchant(String token, int merchant_id, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchant_id",merchant_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.users_add_relative_merchant;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same body as users_add_relative_merchant, sent to the remove endpoint.
     */
    @Override
    public void users_remove_relative_merchant(String token, int merchant_id, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("merchant_id",merchant_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.users_remove_relative_merchant;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The user-side counterpart of the relative-merchant calls, with the key user_id.
     */
    @Override
    public void merchants_add_relative_user(String token, int user_id, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.merchants_add_relative_user;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same body as merchants_add_relative_user, sent to the remove endpoint.
     */
    @Override
    public void merchants_remove_relative_user(String token, int user_id, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",user_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.merchants_remove_relative_user;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts ctype, a numeric id and user_type as JSON. collections_cancel sends an identical body
     * to its own endpoint.
     */
    @Override
    public void collections(String token, String ctype, int id, String user_type, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ctype",ctype);
            jsonObject.put("id",id);
            jsonObject.put("user_type",user_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.collections;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Filters the caller's collections by ctype in the query string.
     */
    @Override
    public void getCollections(String token, String ctype, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.getCollections+"?"
                    +"ctype="+ctype;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * An authenticated GET with no parameters.
     */
    @Override
    public void getComplaint_types(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url = UrlConstant.getComplaint_types;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Both ids are ints and become JSON numbers, while commentable_type stays a string.
     */
    @Override
    public void complaints(String token, int complaint_type_id, int commentable_id, String commentable_type, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("complaint_type_id",complaint_type_id);
            jsonObject.put("commentable_id",commentable_id);
            jsonObject.put("commentable_type",commentable_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.complaints;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Confirm, cancel and cancel_confirm each post {"order_id":n,"pay_type":"..."} and differ only
     * in the endpoint constant.
     */
    @Override
    public void orders_pay_confirm(String token, int order_id, String pay_type, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id",order_id);
            jsonObject.put("pay_type",pay_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.orders_pay_confirm;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as orders_pay_confirm, sent to the cancel endpoint.
     */
    @Override
    public void orders_cancel(String token, int order_id, String pay_type, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id",order_id);
            jsonObject.put("pay_type",pay_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.orders_cancel;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as orders_pay_confirm, sent to the cancel-confirm endpoint.
     */
    @Override
    public void orders_cancel_confirm(String token, int order_id, String pay_type, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id",order_id);
            jsonObject.put("pay_type",pay_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.orders_cancel_confirm;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * id comes before nick_type in the query. Both go in unencoded.
     */
    @Override
    public void merchants_huanxin(String token, String nick_type, String id, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.merchants_huanxin+"?"
                +"id="+id+"&"
                +"nick_type="+nick_type;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);

    }

    /**
     * start_time and end_time are passed through untouched, so their format is whatever the caller
     * supplies. A null sends "null".
     */
    @Override
    public void orders_pay_records(String token, String pageno, String pagesize, String user_type, String start_time, String end_time, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.orders_pay_records+"?"
                +"pageno="+pageno+"&"
                +"pagesize="+pagesize+"&"
                +"user_type="+user_type+"&"
                +"start_time="+start_time+"&"
                +"end_time="+end_time;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);

    }

    /**
     * The int order_id is concatenated as decimal digits, for example order_id=42.
     */
    @Override
    public void orders_pay_record_detail(String token, int order_id, String user_type, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.orders_pay_record_detail+"?"
                +"order_id="+order_id+"&"
                +"user_type="+user_type;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Uses the same JSON shape as collections, posted to the cancel endpoint.
     */
    @Override
    public void collections_cancel(String token, String ctype, int id, String user_type, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ctype",ctype);
            jsonObject.put("id",id);
            jsonObject.put("user_type",user_type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.collections_cancel;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * trigger_point is a JSON number, and coupon_ids is nested as an array, for example
     * {"trigger_point":100,"comment":"x","coupon_ids":[1,2]}.
     */
    @Override
    public void point_rules(String token, int trigger_point, String comment, JSONArray coupon_ids, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trigger_point",trigger_point);
            jsonObject.put("comment",comment);
            jsonObject.put("coupon_ids",coupon_ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.point_rules;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * pagesize is placed before pageno, the reverse of most list calls here; both are ints.
     */
    @Override
    public void getAllPoint_rules(String token, int pagesize, int pageno, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.point_rules+"?"
                +"pagesize="+pagesize+"&"
                +"pageno="+pageno;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * Deletes at point_rules/id, the path that putPoint_rules updates.
     */
    @Override
    public void delPoint_rules(String token, int id, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.point_rules+"/"+id;
        OkHttpUtils.getInstance().delDataAsyn(url,token,myNetCall);
    }

    /**
     * Updates a rule by PUT at point_rules/id with a form of comment and trigger_point.
     */
    @Override
    public void putPoint_rules(String token, int id, String comment, int trigger_point, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.point_rules+"/"+id;
        Map map = new HashMap<>();
        map.put("comment",comment);
        // Because the map is raw, trigger_point goes in as a boxed Integer, not text, so what the
        // form receives depends on how putDataAsyn turns values into strings.
        map.put("trigger_point",trigger_point);
        OkHttpUtils.getInstance().putDataAsyn(url,token,map,myNetCall);
    }

    /**
     * A tokenless form POST. The type goes under the key "usertype", not the "user_type" used
     * elsewhere.
     */
    @Override
    public void users_wx_token(String code,String usertype, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("code", code);
        map.put("usertype", usertype);
        String url = UrlConstant.users_wx_token;
        OkHttpUtils.getInstance().postDataAsyn(url, map, myNetCall);
    }

    /**
     * An authenticated GET with no parameters.
     */
    @Override
    public void qualification_basic_info(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.qualification_basic_info;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * POSTs status and hint to customer_service. getCustomer_service below reads the same constant
     * with GET.
     */
    @Override
    public void customer_service(String token, String online_status, String hint, OkHttpUtils.MyNetCall myNetCall) {
        Map<String, String> map = new HashMap<>();
        map.put("online_status", online_status);
        map.put("hint", hint);
        String url =UrlConstant.customer_service;
        OkHttpUtils.getInstance().postDataAsyn(url, token,map, myNetCall);
    }

    /**
     * A GET on the same customer_service endpoint that the POST above writes to.
     */
    @Override
    public void getCustomer_service(String token, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.customer_service;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * The code goes in the query unencoded.
     */
    @Override
    public void activations_card_info(String token, String code, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.activations_card_info+"?"
                +"code="+code;
        OkHttpUtils.getInstance().getDataAsyn(url,token,myNetCall);
    }

    /**
     * phone and code stay strings, while sale_id is a JSON number.
     */
    @Override
    public void card_purchases(String token, String phone, String code, int sale_id, OkHttpUtils.MyNetCall myNetCall) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone",phone);
            jsonObject.put("code",code);
            jsonObject.put("sale_id",sale_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url =UrlConstant.card_purchases;
        try {
            OkHttpUtils.getInstance().postJsonAsyn(url,jsonObject.toString(),token,myNetCall);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The position value selects what the GET returns through the query string.
     */
    @Override
    public void activitys(String token, String position, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.activitys+"?"
                +"position="+position;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * All three values are ints, written as decimal digits in the query.
     */
    @Override
    public void point_rules_merchant(String token, int merchant_id, int pageno, int pagesize, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.point_rules_merchant+"?"
                +"merchant_id="+merchant_id+"&"
                +"pageno="+pageno+"&"
                +"pagesize="+pagesize;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);

    }

    /**
     * The query keys differ from the parameter names: merchant_id is sent as user_id and user_type
     * as usertype, with status between them.
     */
    @Override
    public void point_rules_merchant_coupons(String token, int merchant_id, int pageno, int pagesize, String status, String user_type, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.point_rules_merchant_coupons+"?"
                +"user_id="+merchant_id+"&"
                +"pageno="+pageno+"&"
                +"pagesize="+pagesize+"&"
                +"status="+status+"&"
                +"usertype="+user_type;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }

    /**
     * Takes the same fourteen fields as coupons, put the same way, but sends them with PUT to
     * COUPONS/id.
     */
    @Override
    public void editCoupons(String token, String id, String number, String name, String sub_name, String item_value, String item_times, String available_time, String available_trigger, String share_with_other_coupon, String description, String coupon_type_id,String couponable_type,String couponable_id,String singlePayLimit,String singleDayLimit, OkHttpUtils.MyNetCall myNetCall) {
        Map map = new HashMap();
        map.put("number", number);
        map.put("name", name);
        map.put("sub_name", sub_name);
        map.put("item_value", item_value);
        map.put("item_times", item_times);
        map.put("available_time", available_time);
        map.put("available_trigger", available_trigger);
        map.put("share_with_other_coupon", share_with_other_coupon);
        map.put("description",description);
        map.put("coupon_type_id",coupon_type_id);
        map.put("couponable_type",couponable_type);
        // As in coupons, the empty-string prefix turns null into the text "null" for these three
        // fields only.
        map.put("couponable_id",""+couponable_id);
        map.put("single_pay_limit",""+singlePayLimit);
        map.put("single_day_limit",""+singleDayLimit);
        // '/' is appended as a character, so id "5" yields COUPONS + "/5".
        String url =UrlConstant.COUPONS+'/'+id;
        OkHttpUtils.getInstance().putDataAsyn(url,token,map,myNetCall);
    }

    /**
     * The int id, usertype and coupon_type go in the query in that order.
     */
    @Override
    public void coupon_detail(String token, int id, String usertype, String coupon_type, OkHttpUtils.MyNetCall myNetCall) {
        String url =UrlConstant.coupon_detail+"?"
                +"id="+id+"&"
                +"usertype="+usertype+"&"
                +"coupon_type="+coupon_type;
        OkHttpUtils.getInstance().getDataAsyn(url, token, myNetCall);
    }
}
