package com.telmevia.xiaozhitiao.okhttp;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

public interface HttpInterface {

    /**
     * 免登录获取省份城市
     * @param myNetCall
     */
    void provinces_regions(OkHttpUtils.MyNetCall myNetCall);

    /**
     * 免登录获取验证码
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void gen_code(String sessionId, String parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过用户名注册:phone, code, password, user_name
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void users(String sessionId, String parmsString,String phone,
               String password, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户登入:username, password
     * @param sessionId
     * @param parmsString
     */
    void usersLogin(String sessionId, String parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     * HuanXin功能账户管理接口
     * @param sessionId
     * @param type 1、商户 2、用户
     * @param myNetCall
     */
    void usersToken(String sessionId,String type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过公众号登陆:phone, nick_name, gender, head_img_url, headimgurl, wx_openid
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void wx_login(String unionid, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过微信注册
     * @param sessionId
     * @param wx_openid
     * @param code
     * @param myNetCall
     */
    void wx_register(String sessionId, String wx_openid,
                     String code, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 确认已支付
     * @param sessionId
     * @param id 选集团插队传context.order_id
     * @param purchase_type 选集团插队传orders
     * @param myNetCall
     */
    void orders_pay_confirm(String sessionId, int id,String purchase_type,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取二维码所有参数
     * @param sessionId
     * @param myNetCall
     */
    void merchants_user_info(String sessionId, String id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 微信修改密码
     * @param sessionId
     * @param mobile
     * @param password
     * @param verification_code
     * @param myNetCall
     */
    void modify_pw(String sessionId, String mobile,String password,
                   String verification_code,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 根据oauth_provider获取当前用户的第三方token: oauth_provider
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void users_wx_token(String sessionId, String parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 禁用微信授权
     * @param sessionId
     * @param myNetCall
     */
    void unbind_wechat(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 提交建议反馈:content
     * @param sessionId
     * @param content
     * @param image
     * @param myNetCall
     */
    void feedbacks(String sessionId, String content,
                   String image, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 非微信渠道注册保存信息:user_name, gender, age, id, total_income, family_situation
     * @param sessionId
     * @param myNetCall
     */
    void usersUpdate(String sessionId, String user_name,
                     String gender, String total_income,String family_situation,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取当前用户信息
     * @param sessionId
     * @param myNetCall
     */
    void getUsersInfo(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 修改用户信息
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void updateUserInfo(String sessionId, String parmsString,File head_img,
                        String nick_name,String gender,String wx_openid,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员卡列表(家和租房==房屋租赁 汽车美容 汽车租赁 酒店 KTV==卡丁车 桌球健身 洗车保养 升学补习)
     * @param sessionId
     * @param types
     * @param myNetCall
     */
    void getMembership_cards(String sessionId, String types,
                             String lng, String lat, String city_code,
                             String district_code,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员账户所关注的商户和商圈处获取的卡券信息
     * @param sessionId
     * @param types
     * @param myNetCall
     */
    void getMerchantsSame(String sessionId,
                          String user_id, String types,String user_lng, String user_lat,
                          OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取卡券信息[0:使用中,1:已使用,2:已过期]
     * @param sessionId
     * @param myNetCall
     */
    void getCoupons(String sessionId,String consumed_status, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除卡券
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void delCoupons(String sessionId,String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 根据环信ID获取用户信息
     * @param sessionId
     * @param type
     * @param myNetCall
     */
    void users_user_info_by_huanxin(String sessionId,String huanxin_id, String type,
                                     OkHttpUtils.MyNetCall myNetCall);

    /**
     * 编辑卡券
     * @param sessionId
     * @param ids
     * @param credit_type
     * @param name
     * @param membership_types
     * @param min_time
     * @param max_time
     * @param users
     * @param offer_way
     * @param liquidation_way
     * @param membership_card_status
     * @param inter_price
     * @param inter_percent
     * @param recomend_merchants_card
     * @param discount
     * @param myNetCall
     */
    void editCoupons(String sessionId,String ids, String credit_type,
                     String name, String membership_types,String min_time,
                     String max_time,String users,String offer_way,
                     String liquidation_way,String membership_card_status,
                     String inter_price,String inter_percent,String recomend_merchants_card,
                     String discount,String num,
                     OkHttpUtils.MyNetCall myNetCall);

    /**
     * 创建卡券
     * @param sessionId
     * @param credit_type
     * @param name
     * @param membership_types
     * @param min_time
     * @param max_time
     * @param users
     * @param offer_way
     * @param discount
     * @param myNetCall
     */
    void coupons(String sessionId, String credit_type,
                       String name, String membership_types,String min_time,
                       String max_time,String users,String offer_way,
                       String liquidation_way,String membership_card_status,
                       String inter_price,String inter_percent,String recomend_merchants_card,
                       String discount,String num,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 优惠商户
     * @param sessionId
     * @param myNetCall
     */
    void merchants_highest(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 可插队商户列表
     * @param sessionId
     * @param myNetCall
     */
    void merchants(String sessionId,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商户详情
     * @param sessionId
     * @param myNetCall
     */
    void merchants_membership_users(String sessionId,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 地址列表接口
     * @param sessionId
     * @param myNetCall
     */
    void merchants_relative_users(String sessionId,
                                  OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除地址接口
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void merchants_remove_relative_user(String sessionId,
                                        int parmsString,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 添加地址接口
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void merchants_add_relative_user(String sessionId,int parmsString,
                                     OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商圈列表接口
     * @param sessionId
     * @param myNetCall
     */
    void moments_merchants(String sessionId,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 我的关注列表接口
     * @param sessionId
     * @param myNetCall
     */
    void moments_membership_cards(String sessionId,String filter_type,
                                  OkHttpUtils.MyNetCall myNetCall);

    /**
     * 幻灯片接口
     * @param sessionId
     * @param myNetCall
     */
    void moments_carousels(String sessionId,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 等级生成条件
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void membership_cards_construct(String sessionId,String id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取集团积分充值规则
     * @param sessionId
     * @param page
     * @param myNetCall
     */
    void getAllPoint_rules(String sessionId,int page,int and_eq_merchant_id,
                           OkHttpUtils.MyNetCall myNetCall);

    /**
     * 创建集团积分充值规则
     * @param sessionId
     * @param merchant_activity_id
     * @param min_price
     * @param recharge_details
     * @param myNetCall
     */
    void point_rules(String sessionId,int merchant_activity_id,String min_price,
                     JSONArray recharge_details,OkHttpUtils.MyNetCall myNetCall);

    /**
     *  修改集团积分充值规则
     * @param sessionId
     * @param id
     * @param min_price
     * @param max_price
     * @param myNetCall
     */
    void putPoint_rules(String sessionId,int id,String min_price,
                        int max_price,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除集团积分规则
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void delPoint_rules(String sessionId,int id,
                        OkHttpUtils.MyNetCall myNetCall);


    /**
     * 
     * 获取集团积分充值规则
     * @param sessionId
     * @param and_eq_merchant_id
     * @param page
     * @param myNetCall
     */
    void point_rules_merchant_coupons(String sessionId,int page,
                                      int merchant_activity_id,int and_eq_merchant_id,
                                      String user_id,String credit_type,
                                      OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 获取集团积分充值规则
     * @param sessionId
     * @param and_eq_merchant_id
     * @param is_deposit
     * @param page
     * @param myNetCall
     */
    void point_rules_merchant(String sessionId,int page,
                              int and_eq_merchant_id,
                              int is_deposit, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取绿拍插队详情:id user_id id
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void users_merchant_detail(String sessionId, String parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取用户的虚拟货币信息:photo  user_mobile user_name   含有会员卡membership_card_lists和优惠券conpon_lists
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void users_merchant_card_value(String sessionId, String parmsString, int id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 添加关联商户
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void users_add_relative_merchant(String sessionId, int parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 移除退出商户
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void users_remove_relative_merchant(String sessionId, int id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取关注商户列表:
     * @param sessionId
     * @param myNetCall
     */
    void attention(String sessionId, String id, String page, String name, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 
     * 通过券包id删除草稿:string_ids
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void delCoupon_packages(String sessionId, String parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 审核通过
     * @param sessionId
     * @param myNetCall
     */
    void coupon_packages_review_pass(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过卡商申请券包:id
     * @param sessionId
     * @param coupon_package_id
     * @param myNetCall
     */
    void membership_cards_pass_coupon_package(String sessionId, String ids, String coupon_package_id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 提交审核:id
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void coupon_packages_submit_review(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 驳回卡商审核
     * @param sessionId
     * @param string_ids
     * @param reason
     * @param str_params
     * @param myNetCall
     */
    void membership_cards_reject_coupon_package(String sessionId, String string_ids,String reason,
                                                String str_params, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 
     * 通过券包ID:couponpackageids, jsonArray
     * @param sessionId
     * @param string_ids
     * @param page
     * @param myNetCall
     */
    void coupon_packages_select_membership_cards(String sessionId, String string_ids,String page, OkHttpUtils.MyNetCall myNetCall);


    /**
     * 通过券包id选择商户：string_id
     * @param sessionId
     * @param length
     * @param myNetCall
     */
    void coupon_packages_select_merchants(String sessionId, String length, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 04标记已读：string_id, string_id, string_id:
     * @param sessionId
     * @param string_ids
     * @param myNetCall
     */
    void coupon_packages_mark_read(String sessionId, String string_ids,
                                   OkHttpUtils.MyNetCall myNetCall);

    /**
     * 03取消审核:string_id
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void coupon_packages_cancel(String sessionId, String parmsString, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 驳回券包审核
     * @param sessionId
     * @param id
     * @param reason
     * @param myNetCall
     */
    void coupon_packages_reject(String sessionId, String id, String reason, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券详情:string_id all_credits all_membership_cards
     * @param sessionId
     * @param all_merchant_id
     * @param all_credits
     * @param all_membership_cards
     * @param myNetCall
     */
    void coupon_detail(String sessionId, int all_merchant_id,String all_credits,
                       String all_membership_cards,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户获取会员卡列表all_merchant_id
     * @param sessionId
     * @param all_merchant_id
     * @param myNetCall
     */
    void users_merchant_coupons(String sessionId, String id,int all_merchant_id,String lat,String lng, OkHttpUtils.MyNetCall myNetCall);

    /**
     * coupon_packages获取券包列表
     * @param sessionId
     * @param page
     * @param myNetCall
     */
    void getCoupon_packages(String sessionId, String page, OkHttpUtils.MyNetCall myNetCall);

    /**
     * coupon_packages按条件获取券包列表
     * @param sessionId
     * @param user_id
     * @param status
     * @param page
     * @param myNetCall
     */
    void getCoupon_packages(String sessionId, String user_id, String status, String page,
                            OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取券包列表
     * @param sessionId
     * @param user_id
     * @param status
     * @param page
     * @param myNetCall
     */
    void getCoupon_packagesList(String sessionId, String user_id, String status, String page,
                                OkHttpUtils.MyNetCall myNetCall);

    /**
     * 02编辑＆发起审核:id coupon_package_name coupon_package_desc coupon_package_img num user_id coupon_ids, jsonArray
     * 编辑草稿
     * @param sessionId
     * @param couponpackagename
     * @param couponpackagedesc
     * @param myNetCall
     */
    void coupon_packages_save_draft(String sessionId, String id,String couponpackagename,
                                    String couponpackagedesc, String couponimg,String num,
                                    OkHttpUtils.MyNetCall myNetCall);

    /**
     * 店铺积分充值：rules发生改变之后再加加入      rules, jsonarray    rule{min_price,max_price,value}:min_price, max_price, value:double, double, double
     * @param sessionId
     * @param use_score_coupon
     * @param myNetCall
     */
    void orders_pay(String sessionId, String title, int merchant_id,
                            int use_score_coupon,
                           float order_amount, float payable_amount,
                          float total_amount,float coupon_integration_amount,
                            JSONArray coupon_user_ids,
                           JSONArray point_rule_coupon_ids,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 01创建草稿：num user_id:String,String
     * @param sessionId
     * @param couponpackagename
     * @param couponpackagedesc
     * @param couponimg
     * @param userid
     * @param myNetCall
     */
    void coupon_packages(String sessionId, String couponpackagename,
                         String couponpackagedesc, String couponimg,String num,
                         String userid, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券回收通知接口
     * @param sessionId
     * @param string_id
     * @param myNetCall
     */
    void coupon_packages_message_type(String sessionId, String string_id,
                                      OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券下架
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void membership_cards_off_card(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *  申请上架接口
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void membership_cardsRequest_audit(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 商户反馈投诉接口
     * @param sessionId
     * @param merchant_id
     * @param complaint_type_id
     * @param myNetCall
     */
    void complaints(String sessionId,int merchant_id,
                    int complaint_type_id,String content,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 停止卡券活动接口
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void activations_stop_card_activation(String sessionId, int id,
                                          OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券发放接口
     * @param sessionId
     * @param card_num
     * @param phone_info
     * @param membership_card_id
     * @param promotion_doc_id
     * @param myNetCall
     */
    void membership_cards_activation_cards(String sessionId, String card_num,
                                  String phone_info, String membership_card_id,String promotion_doc_id,
                                  OkHttpUtils.MyNetCall myNetCall);

    /**
     * 判断券包和物品归属
     * @param sessionId
     * @param myNetCall
     */
    void orders_pay_record_detail(String sessionId,int id,
                                  String purchase_type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 我的年卡/优现金列表
     * @param sessionId
     * @param user_id
     * @param purchase_type
     * @param page
     * @param start_time
     * @param end_time
     * @param myNetCall
     */
    void orders_pay_records(String sessionId, String user_id, String purchase_type,
                            String page, String start_time, String end_time,
                            OkHttpUtils.MyNetCall myNetCall);

    /**
     * 集团查看券包信息
     * @param sessionId
     * @param coupon_package_id
     * @param myNetCall
     */
    void membership_cards_operation_info(String sessionId, String coupon_package_id,
                                         OkHttpUtils.MyNetCall myNetCall);

    /**
     * 取消订单
     * @param sessionId
     * @param order_id
     * @param type
     * @param myNetCall
     */
    void orders_cancel(String sessionId,int order_id,String type,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 确认订单是否取消成功
     * @param sessionId
     * @param order_id
     * @param type
     * @param myNetCall
     */
    void orders_cancel_confirm(String sessionId,int order_id,String type,
                               OkHttpUtils.MyNetCall myNetCall);

    /**
     *  卡券发布接口
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void membership_cards_publish(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *  卡券停售接口
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void membership_cards_stop_card(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券详情
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void getMembership_cardById(String sessionId, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻19选择进件银行卡接口
     * @param sessionId
     * @param myNetCall
     */
    void merchantsBank_info(String sessionId,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻18选择进件银行卡接口
     * @param sessionId
     * @param lng
     * @param lat
     * @param member_type
     * @param address
     * @param verification_code
     * @param bank_province_code
     * @param bank_city_code
     * @param bank_branch
     * @param myNetCall
     */
    void merchantsBank(String sessionId, String lng, String lat,
                       File business_license, File organization_code, File tax_register_code,
                       File unified_social_code, String member_type,String address,
                       String verification_code, String bank_province_code, String bank_city_code,
                       String bank_branch,String card_no,String bank_name,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取个人证件照信息接口
     * @param sessionId
     * @param myNetCall
     */
    void merchantsCert_info(String sessionId,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 上传个人证件照接口
     * @param sessionId
     * @param lng
     * @param lat
     * @param myNetCall
     */
    void merchantsCert(String sessionId, String lng, String lat,
                       File idcard_front, File idcard_back, File bank_card_positive,
                       File bank_card_negative, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 提交审核信息接口
     * @param sessionId
     * @param myNetCall
     */
    void qualification_basic_info(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻17-2选择进件行业类型、和营业执照有效期接口
     * @param sessionId
     * @param member_type
     * @param business_licence_invalid_time
     * @param business_licence_register_number
     * @param id
     * @param myNetCall
     */
    void updateQualifications(String sessionId, String member_type, String business_licence_invalid_time,
                       String business_licence_register_number, File business_license, File id,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻17-1选择进件业务接口
     * @param sessionId
     * @param myNetCall
     */
    void getQualifications(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * @param sessionId
     * @param id 券包id
     * @param productImg  图片
     * @param relativeActivityDate 选择时间
     * @param relativeActivityThemes 活动主题
     * @param relativeActivityLocation 活动地点
     * @param myNetCall
     */
    void addMoments(String sessionId, String id, List<File> productImg, String relativeActivityDate,
                    String relativeActivityThemes, String relativeActivityLocation,
                    OkHttpUtils.MyNetCall myNetCall);

    /**
     * 集团发布活动下线
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void deleteMoments(String sessionId, String id,String flg,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 活动点赞
     * @param sessionId
     * @param id
     * @param u_id
     * @param jp_id
     * @param myNetCall
     */
    void moments_like(String sessionId, String id,String u_id,
                      String jp_id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 取消活动点赞
     * @param sessionId
     * @param id
     * @param u_id
     * @param jp_id
     * @param myNetCall
     */
    void moments_cancel_like(String sessionId, String id,String u_id,
                             String jp_id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 给评论增加回复
     * @param sessionId
     * @param id
     * @param type
     * @param b_comment_id
     * @param content
     * @param jp_id
     * @param myNetCall
     */
    void setMoments_reply(String sessionId, String id,String type,
                          String b_comment_id,String content, String jp_id,
                          OkHttpUtils.MyNetCall myNetCall);

    /**
     * 评论
     * @param sessionId
     * @param id
     * @param relative_activit_id
     * @param content
     * @param myNetCall
     */
    void setMoments_comment(String sessionId, String id,String relative_activit_id,
                            String content, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取活动详情接口
     * @param sessionId
     * @param id
     * @param relative_users
     * @param myNetCall
     */
    void getMomentsDes(String sessionId, String id,String relative_users,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取活动列表
     * @param sessionId
     * @param user_id
     * @param myNetCall
     */
    void getMoments(String sessionId, String id,String user_id,
                    int type,int page, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取评论列表
     * @param sessionId
     * @param myNetCall
     */
    void getMoments_comments(String sessionId, String id,String relative_activit_id,
                             OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商圈发布修改
     * @param sessionId
     * @param userId
     * @param myNetCall
     */
    void activitys(String sessionId, String userId,
                   OkHttpUtils.MyNetCall myNetCall);

    /**
     *  查看投诉类型接口
     * @param sessionId
     * @param myNetCall
     */
    void getComplaint_types(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 停止所有卡券活动接口
     * @param sessionId
     * @param myNetCall
     */
    void activations_stop_activation(String sessionId,
                                     JSONArray id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 开始卡券活动接口
     * @param sessionId
     * @param membership_card_lists
     * @param myNetCall
     */
    void activations(String sessionId, String membership_card_lists,
                     OkHttpUtils.MyNetCall myNetCall);


    /**
     * 将活动子表状态变成已申请接口
     * @param sessionId
     * @param myNetCall
     */
    void activations_application(String sessionId, String promotion_doc_string_id,
                                 String activity_amount,String activity_num,
                                 String spu_string_id,String card_mobile_phones,
                                 String promotion_memberships,OkHttpUtils.MyNetCall myNetCall);

    /**
     *  查看领卡入口信息接口
     * @param sessionId
     * @param user_id
     * @param myNetCall
     */
    void activations_card_info(String sessionId, String user_id,
                               OkHttpUtils.MyNetCall myNetCall);

    /**
     * 客户详情详细
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void activationsDetail(String sessionId, String id,
                           OkHttpUtils.MyNetCall myNetCall);

    /**
     * 集团客服
     * @param sessionId
     * @param key
     * @param myNetCall
     */
    void customer_service(String sessionId, String key, String user_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取客服信息
     * @param sessionId
     * @param myNetCall
     */
    void getCustomer_service(String sessionId, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商圈关注
     * @param sessionId
     * @param myNetCall
     */
    void attention(String sessionId, String user_id, String merchant_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 增值券包，判断商户数和卡的数量
     * @param sessionId
     * @param myNetCall
     */
    void card_purchases(String sessionId, String merchant_id, String sale_membership_card_admin_id,
                        int isLargePackage, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户收藏活动列表
     * @param sessionId
     * @param user_id
     * @param myNetCall
     */
    void getCollections(String sessionId, String user_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户取消收藏接口
     * @param sessionId
     * @param user_id
     * @param id
     * @param membership_cards
     * @param myNetCall
     */
    void collections_cancel(String sessionId,
                            String user_id, int id,
                            String membership_cards,
                            OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户收藏活动接口
     * @param sessionId
     * @param user_id
     * @param id
     * @param membership_cards
     * @param myNetCall
     */
    void collections(String sessionId,
                     String user_id, int id,
                      String membership_cards, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 取消关注商户接口
     * @param sessionId
     * @param id
     * @param user_id
     * @param myNetCall
     */
    void attention_cancel(String sessionId, String moment_id, String id,
                           String user_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 编辑商户信息
     * @param sessionId
     * @param myNetCall
     */
    void merchantsUpdate(String sessionId, String merchant_id,String detail,
                         String business_term,
                         String name,String mobile_no,
                         String qr_code,String merchant_linkman,
                         String qq,String email,
                         File head_img, File qr_code_pic,
                         File special_qualifications,
                         String protocol_url, List<File> merchant_imgs,
                         OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商户环信账号
     * @param sessionId
     * @param name
     * @param theme
     * @param myNetCall
     */
    void merchants_huanxin(String sessionId, String name, String theme,
                           OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除会员卡
     * @param sessionId
     * @param id
     * @param myNetCall
     */
    void membership_cardsDelete(String sessionId, String id,
                                OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员卡草稿
     * @param sessionId
     * @param name
     * @param theme
     * @param type
     * @param attr
     * @param desc
     * @param file
     * @param origin_value
     * @param price
     * @param actual_price
     * @param limit_days
     * @param limit_days_min
     * @param limit_days_max
     * @param myNetCall
     */
    void membership_cardsCaogao(String sessionId, String id, String name, String theme,
                                String type, String attr, String desc,
                                File file, String origin_value,
                                String price, String actual_price,
                                String limit_days, String limit_days_min,
                                String limit_days_max,
                                OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员卡发布
     * @param sessionId
     * @param name
     * @param theme
     * @param type
     * @param attr
     * @param desc
     * @param file
     * @param origin_value
     * @param price
     * @param actual_price
     * @param limit_days
     * @param limit_days_min
     * @param limit_days_max
     * @param limit_days_date
     * @param myNetCall
     */
    void membership_cards(String sessionId, String name, String theme,
                          String type, String attr, String desc,
                          File file, String origin_value,
                          String price, String actual_price,
                          String limit_days, String limit_days_min,
                          String limit_days_max,String limit_days_date,
                          OkHttpUtils.MyNetCall myNetCall);
}
