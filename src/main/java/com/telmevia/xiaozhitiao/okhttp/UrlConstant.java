/*
 * Builds the absolute HTTP endpoint strings for the app's server API as public static final
 * fields, so request code reads one field instead of assembling paths itself. Two roots carry
 * everything: API endpoints are formed by concatenating a relative path onto BASE_URL, while the
 * region list and the protocol pages hang off BASE_URL4Agreement. No state changes at runtime and
 * no call order is involved. Several fields hold identical strings under different names, so each
 * can be edited without affecting its twin.
 */
package com.telmevia.xiaozhitiao.okhttp;

/**
 * Every field is a compile-time constant expression, so javac copies the final string into each
 * class that reads it; after changing a value, the classes that use it must be recompiled too, or
 * they keep the old URL.
 */
public class UrlConstant {

    /**
     * The trailing slash matters because every path below is appended without a leading slash;
     * without it "api/v1" and "users" would fuse into "api/v1users".
     */
    public static final String BASE_URL = "http://203.0.113.10:3000/api/v1/";
    /**
     * Host root with no API prefix, used for the region JSON and the protocol HTML pages further
     * down.
     */
    public static final String BASE_URL4Agreement = "http://203.0.113.10:3000/";
    public static final String USERS = BASE_URL+"users";              //注册或登入的时候用
    public static final String USERS_LOGIN = BASE_URL+"users/login";  //用户登入上传参数：username password
    public static final String USERS_WX_LOGIN = BASE_URL+"users/wx_login"; //微信登陆
    public static final String USERS_WX_REGISTER = BASE_URL+"users/wx_register"; //微信注册
    /**
     * This path sits directly under the API root as "user_token", not under "users/", unlike the
     * other account endpoints around it.
     */
    public static final String USERS_TOKEN = BASE_URL+"user_token";

    public static final String GEN_CODE = BASE_URL+"sms/gen_code";    //获取验证接口 phone type（consume_coupon:消费抵扣券 ,register:用户注册 ）
    /**
     * Rebuilds the API prefix by hand as root plus "api/v1/", giving the same prefix as BASE_URL,
     * and adds a ".json" suffix; if the API prefix in BASE_URL ever changes, this line must be
     * changed to match.
     */
    public static final String PROVINCES_REGIONS = BASE_URL4Agreement+"api/v1/provinces/regions.json";     //获取省市
    public static final String USERS_UPDATE = BASE_URL+"users/update"; //注册后的信息保存，index信息对应登入时的一致
    /**
     * Holds exactly the same string as USERS, so registration and user-info lookups resolve to one
     * URL; nothing in this class tells them apart.
     */
    public static final String GETUSERSINFO = BASE_URL+"users";

    public static final String users_wx_token = BASE_URL+"users/wx_token"; //根据oauth_provider获取当前用户的第三方token: oauth_provider

    public static final String feedbacks = BASE_URL+"feedbacks";

    public static final String unbind_wechat = BASE_URL+"users/unbind_wechat";    //禁用微信授权

    //修改密码
    public static final String modify_pw = BASE_URL+"users/modify_pw";

    //注册、登陆模块结束

    //地址管理模块
    //添加地址接口	merchants/add_relative_user
    public static final String merchants_add_relative_user = BASE_URL+"merchants/add_relative_user";
    //删除地址接口	merchants/remove_relative_user
    public static final String merchants_remove_relative_user = BASE_URL+"merchants/remove_relative_user";
    //地址列表接口	merchants/relative_users
    public static final String merchants_relative_users = BASE_URL+"merchants/relative_users";

    //会员卡模块
    //卡券列表接口	membership_cards
    public static final String MEMBERSHIP_CARDS = BASE_URL+"membership_cards";
    //会员卡详情接口	membership_cards/:id
    public static final String getMembership_cardById = BASE_URL+"membership_cards";

    //商圈模块
    public static final String MERCHANTS =  BASE_URL+"merchants";

    //支付模块
    //集团产生积分直接充值接口	orders/pay
    public static final String orders_pay = BASE_URL+"orders/pay";
    //确认已支付接口	orders/pay_confirm
    public static final String orders_pay_confirm = BASE_URL+"orders/pay_confirm";
    //我的年卡/优现金列表	orders/pay_records
    public static final String orders_pay_records = BASE_URL+"orders/pay_records";
    //我的年卡/优现金详情	orders/pay_record_detail
    public static final String orders_pay_record_detail = BASE_URL+"orders/pay_record_detail";
    //用户取消订单	orders/cancel  上传参数 和订单號
    public static final String orders_cancel = BASE_URL+"orders/cancel";
    //用户取消确认订单否成功	orders/cancel_confirm   上传参数 和订单號
    public static final String orders_cancel_confirm = BASE_URL+"orders/cancel_confirm";
    //创建卡券活动接口	activations
    public static final String activations = BASE_URL+"activations";
    //activations/application
    public static final String activations_application = BASE_URL+"activations/application";//将活动子表状态变成已申请(可多次发布)接口
    //投诉
    public static final String complaints = BASE_URL+"complaints";
    /**
     * Points at "membership_cards/save_draft", a different resource from
     * coupon_packages_save_draft further down; keep the two apart when editing draft endpoints.
     */
    public static final String SAVE_DRAFT = BASE_URL+"membership_cards/save_draft";
    //编辑商户信息
    public static final String MERCHANTS_UPDATE = BASE_URL+"merchants/update";
    /**
     * Lives under "users/" even though its name and purpose concern merchant coupons, alongside
     * users_merchant_detail and users_merchant_card_value.
     */
    public static final String users_merchant_coupons = BASE_URL+"users/merchant_coupons";
    public static final String COUPONS = BASE_URL+"coupons";
    public static final String QUALIFICATIONS = BASE_URL+"qualifications";
    public static final String BANK = BASE_URL+"merchants/bank";
    public static final String BANK_INFO = BASE_URL+"merchants/bank_info";
    public static final String CERT = BASE_URL+"merchants/cert";
    public static final String CERTINFO = BASE_URL+"merchants/cert_info";
    public static final String qualification_basic_info = BASE_URL+"qualifications/qualification_basic_info";
    public static final String merchants_user_info = BASE_URL+"merchants/user_info";
    public static final String merchants_huanxin = BASE_URL+"merchants/huanxin";
    /**
     * Both point-rule sub-endpoints here spell out the "point_rules" prefix literally instead of
     * building on the point_rules field declared later, so renaming that resource means editing
     * each line.
     */
    public static final String point_rules_merchant_coupons = BASE_URL+"point_rules/merchant_coupons";
    public static final String point_rules_merchant = BASE_URL+"point_rules/merchant";
    //插队活动模块
    public static final String users_merchant_detail = BASE_URL+"users/merchant_detail";
    public static final String users_merchant_card_value = BASE_URL+"users/merchant_card_value";
    public static final String activations_card_info = BASE_URL+"activations/card_info";
    /**
     * The field name is plural but the path is the singular "activity", so the field name cannot
     * be used to guess the URL.
     */
    public static final String activitys = BASE_URL+"activity";
    public static final String point_rules = BASE_URL+"point_rules";
    public static final String merchants_membership_users = BASE_URL+"merchants/membership_users";
    public static final String merchants_highest = BASE_URL+"merchants/highest";
    public static final String membership_cards_operation_info = BASE_URL+"membership_cards/operation_info";
    public static final String users_user_info_by_huanxin = BASE_URL+"users/user_info_by_huanxin";
    public static final String membership_cards_CONSTRUCT = BASE_URL+"membership_cards/construct";
    public static final String coupon_detail = BASE_URL+"users/coupon_detail";
    public static final String getMerchantsSame = BASE_URL+"merchants/same";
    public static final String moments_merchants = BASE_URL+"moments/merchants";
    public static final String moments_membership_cards = BASE_URL+"moments/membership_cards";
    public static final String moments_carousels = BASE_URL+"moments/carousels";
    /**
     * addMoments and getMoments are the same string; creating and listing moments share one URL.
     */
    public static final String addMoments = BASE_URL+"moments";
    public static final String getMoments = BASE_URL+"moments";
    public static final String getMoments_comments = BASE_URL+"moments/comments";
    public static final String moments_like = BASE_URL+"moments/like";
    public static final String moments_cancel_like = BASE_URL+"moments/cancel_like";
    public static final String attention = BASE_URL+"attention";
    /**
     * attention_cancel and attention_cancle carry identical values as two separate fields; a
     * change to one does not reach callers of the other.
     */
    public static final String attention_cancel = BASE_URL+"attention/cancel";
    public static final String attention_cancle = BASE_URL+"attention/cancel";
    public static final String setMoments_comment = BASE_URL+"moments/comment";
    public static final String setMoments_reply = BASE_URL+"moments/reply";
    public static final String collections_cancel = BASE_URL+"collections/cancel";
    public static final String collections = BASE_URL+"collections";
    /**
     * Same URL as collections; the cancel action is the only collection endpoint with its own
     * subpath.
     */
    public static final String getCollections = BASE_URL+"collections";
    public static final String users_add_relative_merchant = BASE_URL+"users/add_relative_merchant";
    public static final String users_remove_relative_merchant = BASE_URL+"users/remove_relative_merchant";
    public static final String card_purchases = BASE_URL+"card_purchases";

    //优惠模块
    public static final String activations_stop_activation = BASE_URL+"activations/stop_activation";
    /**
     * The field name says message_type but the path ends in "unread"; go by the string when
     * tracing server calls.
     */
    public static final String coupon_packages_message_type = BASE_URL+"coupon_packages/unread";
    public static final String membership_cards_activation_cards = BASE_URL+"membership_cards/activation_cards";
    public static final String activations_stop_card_activation = BASE_URL+"activations/stop_card_activation";

    /**
     * Card lifecycle actions (request audit, off card, publish, stop card) are each a separate
     * subpath of membership_cards rather than a parameter on one URL.
     */
    public static final String membership_cardsRequest_audit = BASE_URL+"membership_cards/request_audit";
    public static final String membership_cards_off_card = BASE_URL+"membership_cards/off_card";
    public static final String membership_cards_publish = BASE_URL+"membership_cards/publish";
    public static final String membership_cards_stop_card = BASE_URL+"membership_cards/stop_card";
    public static final String membership_cards_reject_coupon_package = BASE_URL+"membership_cards/reject_coupon_package";
    /**
     * The coupon package review flow here and below (mark read, reject, cancel, save draft, review
     * pass, submit review) repeats the "coupon_packages" prefix literally instead of reusing
     * COUPON_PACKAGES.
     */
    public static final String coupon_packages_mark_read = BASE_URL+"coupon_packages/mark_read";
    public static final String coupon_packages_reject = BASE_URL+"coupon_packages/reject";
    public static final String coupon_packages_cancel = BASE_URL+"coupon_packages/cancel";
    /**
     * Passing or rejecting a coupon package from the card side goes through membership_cards
     * paths, while the package's own review actions stay under coupon_packages.
     */
    public static final String membership_cards_pass_coupon_package = BASE_URL+"membership_cards/pass_coupon_package";
    public static final String coupon_packages_save_draft = BASE_URL+"coupon_packages/save_draft";
    public static final String coupon_packages_select_membership_cards = BASE_URL+"coupon_packages/select_membership_cards";
    public static final String coupon_packages_select_merchants = BASE_URL+"coupon_packages/select_merchants";

    public static final String coupon_packages_review_pass = BASE_URL+"coupon_packages/review_pass";
    public static final String coupon_packages_submit_review = BASE_URL+"coupon_packages/submit_review";
    public static final String getComplaint_types = BASE_URL+"complaint_types";


    /**
     * Protocol pages are static ".html" files served from the host root, outside the versioned API
     * prefix, so they take BASE_URL4Agreement rather than BASE_URL.
     */
    public static final String consumer_price = BASE_URL4Agreement+"protocols/consumer_price.html";
    public static final String CUSTOM_FUWU = BASE_URL4Agreement+"protocols/new_platform.html";
    public static final String integral = BASE_URL4Agreement+"protocols/integral.html";
    public static final String merchant = BASE_URL4Agreement+"protocols/merchant.html";
    public static final String platform = BASE_URL4Agreement+"protocols/platform.html";
    public static final String user = BASE_URL4Agreement+"protocols/user.html";
    public static final String YINSI = BASE_URL4Agreement+"protocols/privacy.html";
    /**
     * Bare collection URL for coupon packages, declared after its sub-endpoints.
     */
    public static final String COUPON_PACKAGES = BASE_URL+"coupon_packages";
    /**
     * Appended straight to the API root like the others, with no subpath.
     */
    public static final String customer_service = BASE_URL+"customer_service";
}
