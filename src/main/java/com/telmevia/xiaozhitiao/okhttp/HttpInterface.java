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
     * @param phone
     * @param type
     * @param myNetCall
     */
    void gen_code(String phone, String type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过用户名注册:phone, code, password, user_name
     * @param phone
     * @param password
     * @param myNetCall
     */
    void users(String phone, String password,String password_confirmation,
               String code, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户登入:username, password
     * @param phone
     * @param code
     */
    void usersLogin(String phone, String code, OkHttpUtils.MyNetCall myNetCall);

    /**
     * HuanXin功能账户管理接口
     * @param phone
     * @param type 1、商户 2、用户
     * @param myNetCall
     */
    void usersToken(String phone,String password, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过公众号登陆:phone, nick_name, gender, head_img_url, headimgurl, wx_openid
     * @param sessionId
     * @param parmsString
     * @param myNetCall
     */
    void wx_login(String unionid, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过微信注册
     * @param code
     * @param unionid
     * @param phone
     * @param myNetCall
     */
    void wx_register(String code, String unionid,
                     String phone, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 确认已支付
     * @param token
     * @param order_id 选集团插队传context.order_id
     * @param pay_type 选集团插队传orders
     * @param myNetCall
     */
    void orders_pay_confirm(String token, int order_id,String pay_type,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取二维码所有参数
     * @param token
     * @param myNetCall
     */
    void merchants_user_info(String token, String userid,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 微信修改密码
     * @param token
     * @param phone
     * @param password
     * @param code
     * @param myNetCall
     */
    void modify_pw(String token, String phone,String password,
                   String code,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 根据oauth_provider获取当前用户的第三方token: oauth_provider
     * @param code
     * @param usertype
     * @param myNetCall
     */
    void users_wx_token(String code, String usertype, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 禁用微信授权
     * @param token
     * @param myNetCall
     */
    void unbind_wechat(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 提交建议反馈:content
     * @param token
     * @param phone
     * @param comment
     * @param myNetCall
     */
    void feedbacks(String token, String phone,
                   String comment, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 非微信渠道注册保存信息:user_name, gender, age, id, total_income, family_situation
     * @param gender
     * @param myNetCall
     */
    void usersUpdate(String gender, String avater,
                     String name, String profile,String brithday,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取当前用户信息
     * @param token
     * @param myNetCall
     */
    void getUsersInfo(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 修改用户信息
     * @param token
     * @param gender
     * @param myNetCall
     */
    void updateUserInfo(String token, String gender,File avatar,
                        String name,String profile,String brithday,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员卡列表(家和租房==房屋租赁 汽车美容 汽车租赁 酒店 KTV==卡丁车 桌球健身 洗车保养 升学补习)
     * @param token
     * @param publisherType
     * @param myNetCall
     */
    void getMembership_cards(String token, String publisherType,
                             String involve_type, String query_status, String pageno,
                             String pagesize,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员账户所关注的商户和商圈处获取的卡券信息
     * @param token
     * @param pagesize
     * @param myNetCall
     */
    void getMerchantsSame(String token,
                          String pageno, String pagesize,String searchContent, String city_id,
                          OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取卡券信息[0:使用中,1:已使用,2:已过期]
     * @param token
     * @param myNetCall
     */
    void getCoupons(String token,String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除卡券
     * @param token
     * @param id
     * @param myNetCall
     */
    void delCoupons(String token,String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 根据环信ID获取用户信息
     * @param token
     * @param nick
     * @param myNetCall
     */
    void users_user_info_by_huanxin(String token,String info_type, String nick,
                                     OkHttpUtils.MyNetCall myNetCall);

    /**
     * 编辑卡券
     * @param token
     * @param id
     * @param number
     * @param name
     * @param sub_name
     * @param item_value
     * @param item_times
     * @param available_time
     * @param available_trigger
     * @param share_with_other_coupon
     * @param description
     * @param coupon_type_id
     * @param couponable_type
     * @param couponable_id
     * @param singlePayLimit
     * @param myNetCall
     */
    void editCoupons(String token,String id, String number,
                     String name, String sub_name,String item_value,
                     String item_times,String available_time,String available_trigger,
                     String share_with_other_coupon,String description,
                     String coupon_type_id,String couponable_type,String couponable_id,
                     String singlePayLimit,String singleDayLimit,
                     OkHttpUtils.MyNetCall myNetCall);

    /**
     * 创建卡券
     * @param token
     * @param number
     * @param name
     * @param sub_name
     * @param item_value
     * @param item_times
     * @param available_time
     * @param available_trigger
     * @param singlePayLimit
     * @param myNetCall
     */
    void coupons(String token, String number,
                       String name, String sub_name,String item_value,
                       String item_times,String available_time,String available_trigger,
                       String share_with_other_coupon,String description,
                       String coupon_type_id,String couponable_type,String couponable_id,
                       String singlePayLimit,String singleDayLimit,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 优惠商户
     * @param token
     * @param myNetCall
     */
    void merchants_highest(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 可插队商户列表
     * @param token
     * @param myNetCall
     */
    void merchants(String token,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商户详情
     * @param token
     * @param myNetCall
     */
    void merchants_membership_users(String token,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 地址列表接口
     * @param token
     * @param myNetCall
     */
    void merchants_relative_users(String token,
                                  OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除地址接口
     * @param token
     * @param user_id
     * @param myNetCall
     */
    void merchants_remove_relative_user(String token,
                                        int user_id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 添加地址接口
     * @param token
     * @param user_id
     * @param myNetCall
     */
    void merchants_add_relative_user(String token,int user_id,
                                     OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商圈列表接口
     * @param token
     * @param myNetCall
     */
    void moments_merchants(String token,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 我的关注列表接口
     * @param token
     * @param myNetCall
     */
    void moments_membership_cards(String token,String id,
                                  OkHttpUtils.MyNetCall myNetCall);

    /**
     * 幻灯片接口
     * @param token
     * @param myNetCall
     */
    void moments_carousels(String token,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 等级生成条件
     * @param token
     * @param id
     * @param myNetCall
     */
    void membership_cards_construct(String token,String id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取集团积分充值规则
     * @param token
     * @param pagesize
     * @param myNetCall
     */
    void getAllPoint_rules(String token,int pagesize,int pageno,
                           OkHttpUtils.MyNetCall myNetCall);

    /**
     * 创建集团积分充值规则
     * @param token
     * @param trigger_point
     * @param comment
     * @param coupon_ids
     * @param myNetCall
     */
    void point_rules(String token,int trigger_point,String comment,
                     JSONArray coupon_ids,OkHttpUtils.MyNetCall myNetCall);

    /**
     *  修改集团积分充值规则
     * @param token
     * @param id
     * @param comment
     * @param trigger_point
     * @param myNetCall
     */
    void putPoint_rules(String token,int id,String comment,
                        int trigger_point,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除集团积分规则
     * @param token
     * @param id
     * @param myNetCall
     */
    void delPoint_rules(String token,int id,
                        OkHttpUtils.MyNetCall myNetCall);


    /**
     * 
     * 获取集团积分充值规则
     * @param token
     * @param pagesize
     * @param merchant_id
     * @param myNetCall
     */
    void point_rules_merchant_coupons(String token,int merchant_id,
                                      int pageno,int pagesize,
                                      String status,String user_type,
                                      OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 获取集团积分充值规则
     * @param token
     * @param pageno
     * @param pagesize
     * @param merchant_id
     * @param myNetCall
     */
    void point_rules_merchant(String token,int merchant_id,
                              int pageno,
                              int pagesize, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取绿拍插队详情:id user_id id
     * @param token
     * @param merchant_id
     * @param myNetCall
     */
    void users_merchant_detail(String token, String merchant_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取用户的虚拟货币信息:photo  user_mobile user_name   含有会员卡membership_card_lists和优惠券conpon_lists
     * @param token
     * @param pay_type
     * @param myNetCall
     */
    void users_merchant_card_value(String token, String pay_type, int merchant_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 添加关联商户
     * @param token
     * @param merchant_id
     * @param myNetCall
     */
    void users_add_relative_merchant(String token, int merchant_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 移除退出商户
     * @param token
     * @param merchant_id
     * @param myNetCall
     */
    void users_remove_relative_merchant(String token, int merchant_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取关注商户列表:
     * @param token
     * @param myNetCall
     */
    void attention(String token, String id, String attentionType, String type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 
     * 通过券包id删除草稿:string_ids
     * @param token
     * @param id
     * @param myNetCall
     */
    void delCoupon_packages(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 审核通过
     * @param token
     * @param myNetCall
     */
    void coupon_packages_review_pass(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 通过卡商申请券包:id
     * @param token
     * @param coupon_package_id
     * @param myNetCall
     */
    void membership_cards_pass_coupon_package(String token, String card_id, String coupon_package_id,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 提交审核:id
     * @param token
     * @param id
     * @param myNetCall
     */
    void coupon_packages_submit_review(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 驳回卡商审核
     * @param token
     * @param card_id
     * @param coupon_package_id
     * @param reason
     * @param myNetCall
     */
    void membership_cards_reject_coupon_package(String token, String card_id,String coupon_package_id,
                                                String reason, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 
     * 通过券包ID:couponpackageids, jsonArray
     * @param token
     * @param name
     * @param merchant_id
     * @param myNetCall
     */
    void coupon_packages_select_membership_cards(String token, String name,String merchant_id, OkHttpUtils.MyNetCall myNetCall);


    /**
     * 通过券包id选择商户：string_id
     * @param token
     * @param name
     * @param myNetCall
     */
    void coupon_packages_select_merchants(String token, String name, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 04标记已读：string_id, string_id, string_id:
     * @param token
     * @param id
     * @param myNetCall
     */
    void coupon_packages_mark_read(String token, String id,
                                   OkHttpUtils.MyNetCall myNetCall);

    /**
     * 03取消审核:string_id
     * @param token
     * @param id
     * @param myNetCall
     */
    void coupon_packages_cancel(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 驳回券包审核
     * @param token
     * @param id
     * @param reason
     * @param myNetCall
     */
    void coupon_packages_reject(String token, String id, String reason, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券详情:string_id all_credits all_membership_cards
     * @param token
     * @param id
     * @param usertype
     * @param coupon_type
     * @param myNetCall
     */
    void coupon_detail(String token, int id,String usertype,
                       String coupon_type,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户获取会员卡列表all_merchant_id
     * @param token
     * @param merchant_id
     * @param myNetCall
     */
    void users_merchant_coupons(String token, String pay_type,int merchant_id,String pageno,String pagesize, OkHttpUtils.MyNetCall myNetCall);

    /**
     * coupon_packages获取券包列表
     * @param token
     * @param id
     * @param myNetCall
     */
    void getCoupon_packages(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * coupon_packages按条件获取券包列表
     * @param token
     * @param pageNo
     * @param pageSize
     * @param coupon_package_id
     * @param myNetCall
     */
    void getCoupon_packages(String token, String pageNo, String pageSize, String coupon_package_id,
                            OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取券包列表
     * @param token
     * @param status
     * @param pageNo
     * @param pageSize
     * @param myNetCall
     */
    void getCoupon_packagesList(String token, String status, String pageNo, String pageSize,
                                OkHttpUtils.MyNetCall myNetCall);

    /**
     * 02编辑＆发起审核:id coupon_package_name coupon_package_desc coupon_package_img num user_id coupon_ids, jsonArray
     * 编辑草稿
     * @param token
     * @param name
     * @param remark
     * @param myNetCall
     */
    void coupon_packages_save_draft(String token, String id,String name,
                                    String remark, String merchant_id,String membership_card_id,
                                    OkHttpUtils.MyNetCall myNetCall);

    /**
     * 店铺积分充值：rules发生改变之后再加加入      rules, jsonarray    rule{min_price,max_price,value}:min_price, max_price, value:double, double, double
     * @param token
     * @param points
     * @param myNetCall
     */
    void orders_pay(String token, String pay_type, int user_id,
                            int points,
                           float total_fee, float pay_fee,
                          float merchant_consumer_price,float official_consumer_price,
                            JSONArray coupons,
                           JSONArray pint_rule_coupons,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 01创建草稿：num user_id:String,String
     * @param token
     * @param name
     * @param remark
     * @param merchant_id
     * @param coupon_ids
     * @param myNetCall
     */
    void coupon_packages(String token, String name,
                         String remark, String merchant_id,String membershipCardId,
                         String coupon_ids, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券回收通知接口
     * @param token
     * @param message_type
     * @param myNetCall
     */
    void coupon_packages_message_type(String token, String message_type,
                                      OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券下架
     * @param token
     * @param id
     * @param myNetCall
     */
    void membership_cards_off_card(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *  申请上架接口
     * @param token
     * @param card_id
     * @param myNetCall
     */
    void membership_cardsRequest_audit(String token, String card_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * 商户反馈投诉接口
     * @param token
     * @param complaint_type_id
     * @param commentable_id
     * @param myNetCall
     */
    void complaints(String token,int complaint_type_id,
                    int commentable_id,String commentable_type,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 停止卡券活动接口
     * @param token
     * @param membership_card_id
     * @param myNetCall
     */
    void activations_stop_card_activation(String token, int membership_card_id,
                                          OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券发放接口
     * @param token
     * @param pageno
     * @param pagesize
     * @param activation_code
     * @param publisher_type
     * @param myNetCall
     */
    void membership_cards_activation_cards(String token, String pageno,
                                  String pagesize, String activation_code,String publisher_type,
                                  OkHttpUtils.MyNetCall myNetCall);

    /**
     * 判断券包和物品归属
     * @param token
     * @param myNetCall
     */
    void orders_pay_record_detail(String token,int order_id,
                                  String user_type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 我的年卡/优现金列表
     * @param token
     * @param pageno
     * @param pagesize
     * @param user_type
     * @param start_time
     * @param end_time
     * @param myNetCall
     */
    void orders_pay_records(String token, String pageno, String pagesize,
                            String user_type, String start_time, String end_time,
                            OkHttpUtils.MyNetCall myNetCall);

    /**
     * 集团查看券包信息
     * @param token
     * @param id
     * @param myNetCall
     */
    void membership_cards_operation_info(String token, String id,
                                         OkHttpUtils.MyNetCall myNetCall);

    /**
     * 取消订单
     * @param token
     * @param order_id
     * @param pay_type
     * @param myNetCall
     */
    void orders_cancel(String token,int order_id,String pay_type,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 确认订单是否取消成功
     * @param token
     * @param order_id
     * @param pay_type
     * @param myNetCall
     */
    void orders_cancel_confirm(String token,int order_id,String pay_type,
                               OkHttpUtils.MyNetCall myNetCall);

    /**
     *  卡券发布接口
     * @param token
     * @param id
     * @param myNetCall
     */
    void membership_cards_publish(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     *  卡券停售接口
     * @param token
     * @param id
     * @param myNetCall
     */
    void membership_cards_stop_card(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 卡券详情
     * @param token
     * @param id
     * @param myNetCall
     */
    void getMembership_cardById(String token, String id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻19选择进件银行卡接口
     * @param token
     * @param myNetCall
     */
    void merchantsBank_info(String token,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻18选择进件银行卡接口
     * @param token
     * @param enterprise_name
     * @param legal_person
     * @param corporate_account
     * @param bank_name
     * @param bank_address
     * @param contact_name
     * @param contact_phone
     * @param code
     * @param myNetCall
     */
    void merchantsBank(String token, String enterprise_name, String legal_person,
                       File idcardfront, File idcardback, File business_license,
                       File health_license, String corporate_account,String bank_name,
                       String bank_address, String contact_name, String contact_phone,
                       String code,String account_type,String payee_name,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取个人证件照信息接口
     * @param token
     * @param myNetCall
     */
    void merchantsCert_info(String token,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 上传个人证件照接口
     * @param token
     * @param contact_name
     * @param contact_phone
     * @param myNetCall
     */
    void merchantsCert(String token, String contact_name, String contact_phone,
                       File business_license, File account_license, File health_license,
                       File other_licenses, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 提交审核信息接口
     * @param token
     * @param myNetCall
     */
    void qualification_basic_info(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻17-2选择进件行业类型、和营业执照有效期接口
     * @param token
     * @param application
     * @param contact
     * @param introduction
     * @param idcardback
     * @param myNetCall
     */
    void updateQualifications(String token, String application, String contact,
                       String introduction, File idcardfront, File idcardback,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商家入驻17-1选择进件业务接口
     * @param token
     * @param myNetCall
     */
    void getQualifications(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     *
     * @param token
     * @param id 券包id
     * @param pictures  图片
     * @param relativeActivityDate 选择时间
     * @param relativeActivityThemes 活动主题
     * @param relativeActivityLocation 活动地点
     * @param myNetCall
     */
    void addMoments(String token, String content, List<File> pictures, String user_type,
                    String merchant_id, String membership_card_id,
                    OkHttpUtils.MyNetCall myNetCall);

    /**
     * 集团发布活动下线
     * @param token
     * @param id
     * @param myNetCall
     */
    void deleteMoments(String token, String id,String usertype,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 活动点赞
     * @param token
     * @param id
     * @param like_type
     * @param usertype
     * @param myNetCall
     */
    void moments_like(String token, String id,String like_type,
                      String usertype,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 取消活动点赞
     * @param token
     * @param id
     * @param like_type
     * @param usertype
     * @param myNetCall
     */
    void moments_cancel_like(String token, String id,String like_type,
                             String usertype,OkHttpUtils.MyNetCall myNetCall);

    /**
     * 给评论增加回复
     * @param token
     * @param to_user_id
     * @param comment_id
     * @param content
     * @param user_type
     * @param to_user_type
     * @param myNetCall
     */
    void setMoments_reply(String token, String to_user_id,String comment_id,
                          String content,String user_type, String to_user_type,
                          OkHttpUtils.MyNetCall myNetCall);

    /**
     * 评论
     * @param token
     * @param momentId
     * @param content
     * @param user_type
     * @param myNetCall
     */
    void setMoments_comment(String token, String momentId,String content,
                            String user_type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取活动详情接口
     * @param token
     * @param id
     * @param user_type
     * @param myNetCall
     */
    void getMomentsDes(String token, String id,String user_type,
                       OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取活动列表
     * @param token
     * @param user_type
     * @param myNetCall
     */
    void getMoments(String token, String condition,String user_type,
                    int pageno,int pagesize, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取评论列表
     * @param token
     * @param myNetCall
     */
    void getMoments_comments(String token, String id,String userType,
                             OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商圈发布修改
     * @param token
     * @param position
     * @param myNetCall
     */
    void activitys(String token, String position,
                   OkHttpUtils.MyNetCall myNetCall);

    /**
     *  查看投诉类型接口
     * @param token
     * @param myNetCall
     */
    void getComplaint_types(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 停止所有卡券活动接口
     * @param token
     * @param myNetCall
     */
    void activations_stop_activation(String token,
                                     JSONArray ids, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 开始卡券活动接口
     * @param token
     * @param membership_card_id
     * @param myNetCall
     */
    void activations(String token, String membership_card_id,
                     OkHttpUtils.MyNetCall myNetCall);


    /**
     * 将活动子表状态变成已申请接口
     * @param token
     * @param myNetCall
     */
    void activations_application(String token, String membership_card_id,
                                 String amount,String contact,
                                 String phone,String activation_type,
                                 String address,OkHttpUtils.MyNetCall myNetCall);

    /**
     *  查看领卡入口信息接口
     * @param token
     * @param code
     * @param myNetCall
     */
    void activations_card_info(String token, String code,
                               OkHttpUtils.MyNetCall myNetCall);

    /**
     * 客户详情详细
     * @param token
     * @param id
     * @param myNetCall
     */
    void activationsDetail(String token, String id,
                           OkHttpUtils.MyNetCall myNetCall);

    /**
     * 集团客服
     * @param token
     * @param online_status
     * @param myNetCall
     */
    void customer_service(String token, String online_status, String hint, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 获取客服信息
     * @param token
     * @param myNetCall
     */
    void getCustomer_service(String token, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商圈关注
     * @param token
     * @param myNetCall
     */
    void attention(String token, String attentionType, String type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 增值券包，判断商户数和卡的数量
     * @param token
     * @param myNetCall
     */
    void card_purchases(String token, String phone, String code,
                        int sale_id, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户收藏活动列表
     * @param token
     * @param ctype
     * @param myNetCall
     */
    void getCollections(String token, String ctype, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户取消收藏接口
     * @param token
     * @param ctype
     * @param id
     * @param user_type
     * @param myNetCall
     */
    void collections_cancel(String token,
                            String ctype, int id,
                            String user_type,
                            OkHttpUtils.MyNetCall myNetCall);

    /**
     * 用户收藏活动接口
     * @param token
     * @param ctype
     * @param id
     * @param user_type
     * @param myNetCall
     */
    void collections(String token,
                     String ctype, int id,
                      String user_type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 取消关注商户接口
     * @param token
     * @param attentionType
     * @param type
     * @param myNetCall
     */
    void attention_cancel(String token, String id, String attentionType,
                           String type, OkHttpUtils.MyNetCall myNetCall);

    /**
     * 编辑商户信息
     * @param token
     * @param myNetCall
     */
    void merchantsUpdate(String token, String name,String business_category,
                         String phone,
                         String start_time,String end_time,
                         String region_id,String detail_address,
                         String longitude,String latitude,
                         File logo, File door_design,
                         File map_pic,
                         String delete_pics, List<File> environment_pics,
                         OkHttpUtils.MyNetCall myNetCall);

    /**
     * 商户环信账号
     * @param token
     * @param nick_type
     * @param id
     * @param myNetCall
     */
    void merchants_huanxin(String token, String nick_type, String id,
                           OkHttpUtils.MyNetCall myNetCall);

    /**
     * 删除会员卡
     * @param token
     * @param id
     * @param myNetCall
     */
    void membership_cardsDelete(String token, String id,
                                OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员卡草稿
     * @param token
     * @param publisher_type
     * @param cardType
     * @param name
     * @param price
     * @param consumerPrice
     * @param face
     * @param comment
     * @param description
     * @param merchant_ids
     * @param consumer_merchants
     * @param couponMaxTime
     * @param maxActiveTimes
     * @param myNetCall
     */
    void membership_cardsCaogao(String token, String cardId, String publisher_type, String cardType,
                                String name, String price, String consumerPrice,
                                File face, String comment,
                                String description, String merchant_ids,
                                String consumer_merchants, String couponMaxTime,
                                String maxActiveTimes,
                                OkHttpUtils.MyNetCall myNetCall);

    /**
     * 会员卡发布
     * @param token
     * @param publisher_type
     * @param cardType
     * @param name
     * @param price
     * @param consumerPrice
     * @param face
     * @param comment
     * @param description
     * @param merchant_ids
     * @param consumer_merchants
     * @param is_global
     * @param couponMaxTime
     * @param maxActiveTimes
     * @param myNetCall
     */
    void membership_cards(String token, String publisher_type, String cardType,
                          String name, String price, String consumerPrice,
                          File face, String comment,
                          String description, String merchant_ids,
                          String consumer_merchants, String is_global,
                          String couponMaxTime,String maxActiveTimes,
                          OkHttpUtils.MyNetCall myNetCall);
}
