/*
 * Collects the HTTP endpoint addresses the app calls, as public static strings. Four base
 * addresses come first. Every other field is one base plus a path, grouped by feature: app data,
 * custom bus lines, custom school buses, long-distance bookings, users, orders, payment, refunds
 * and SMS codes. Concatenation runs once, at class initialization, in declaration order. Each base
 * must therefore stay above the fields that use it, and reassigning a base later changes none of
 * the endpoints already built. The last two payment fields are written out whole and use no base.
 */
package com.example.utils;

/**
 * All fields are public and non-final, so any caller can replace an address at runtime.
 */
public class StringUrl {
	/**
	 * Base for the general app, user, order, payment, refund and SMS endpoints, plus a few entries
	 * in the custom sections.
	 */
	public static String URL = "http://api.transport.example:3002/api/";
	/**
	 * Base for the custom bus line group: lists, details, orders, demands, joins and the personal
	 * order list.
	 */
	public static String DZURL = "http://api.transport.example:10299/api/";
	/**
	 * Base for the custom school bus group. Many of its paths repeat the custom line paths on a
	 * different base.
	 */
	public static String DzXCUrl = "http://api.transport.example:10298/api/";
	/**
	 * Base for the long-distance booking group near the end of the class.
	 */
	public static String Cjyz = "http://api.transport.example:297/api/";

	/**
	 * GetAppVersion and APPVersion share the same path. Only APPVersion carries the trailing slash
	 * used by the other endpoints.
	 */
	public static String GetAppVersion = URL + "APPVersion";// 获取APP版本
	public static String Cityfocus = URL + "Cityfocus/";// 获取开通城市
	public static String Joinupcity = URL + "Joinupcity/";// 申请开通城市
	public static String Endstation = URL + "Endstation/";// 目的地
	public static String Advertisement = URL + "Advertisement/";// 获取广告
	public static String News = URL + "News/";// 新闻
	public static String APPVersion = URL + "APPVersion/";// 校检版本
	public static String Splashscreen = URL + "Splashscreen/";// 广告页获取
	public static String CustomerServicePhone = URL + "CustomerServicePhone/";// 得到在线电话
	public static String ImageCreate = URL + "ImageCreate/";// 图片上传
	public static String Preselldays = URL + "Preselldays/";// 预售天数
	
	
	
	/*
	 * 定制线路
	 */
	// 定制列表
	public static String linelist_ykt_nosite = DZURL + "linelist_ykt_nosite/";
	// 定制线路类型切换
	public static String linelist_dkt_nosite = DZURL + "linelist_dkt_nosite/";
	// 自定义搜索
	public static String DataSearchLocal = URL + "DataSearchLocal/";
	// 预开通详情
	public static String linedetail_ykt = DZURL + "linedetail_ykt/";
	// 单开通详情
	public static String linedetail_dkt = DZURL + "linedetail_dkt/";
	// 查询我的订单
	public static String orderlinelist = DZURL + "orderlinelist/";
	// 创建订单
	public static String order_insert = DZURL + "order_insert/";
	/******************************************************************************************/
	
	/*
	 * 定制校车
	 */
	public static String xclinedetail_dkt = DzXCUrl + "linedetail_dkt/";//详情
	/**
	 * The school bus search is the only entry in this group built on URL instead of DzXCUrl.
	 */
	public static String DataSearchLocalXC = URL + "DataSearchLocalXC/";//搜索
	/**
	 * The school bus list and detail paths equal the custom line paths on DZURL, so the two
	 * services differ only by base.
	 */
	public static String xclinelist_ykt_nosite = DzXCUrl + "linelist_ykt_nosite/";//列表
	public static String xclinelist_dkt_nosite = DzXCUrl + "linelist_dkt_nosite/";
	public static String xclinedetail_ykt = DzXCUrl + "linedetail_ykt/";
	
	public static String xcorder_insert =  DzXCUrl + "order_insert/";//创建订单
	/******************************************************************************************/
	
	
	/*
	 * 长距离约车
	 */
	public static String LongDistanceScheduling = URL + "LongDistanceScheduling/";
	
	/******************************************************************************************/
	
	
	/*
	 * 用户登录
	 */
	public static String UserLoginController = URL + "UserLogin/";//用户登陆
	/**
	 * Login and registration both sit on URL.
	 */
	public static String UserInsertController = URL + "UserInsert/";//用户注册
	public static String Passengers = URL + "Passengers/";//乘客
	
	/*******************************************************/
	
	/*
	 * 意外险
	 */
	public static String Insurancestrategy = URL + "Insurancestrategy/";//意外险获取
	/*******************************************************/
	
	/*
	 * 优惠
	 */
	public static String Discounts = URL + "DiscountsJoin/";//优惠获取
	
	/********************************************************/
	
	/*
	 * 定制需求接口
	 */
	public static String userdemand_insert = DZURL + "userdemand_insert/";//需求添加

	/**
	 * Although it is placed in the custom demand section, this endpoint is built on URL.
	 */
	public static String HelpCenter = URL + "HelpCenter/";//服务中心
	/********************************************************/
	
	/*
	 * 学校列表
	 */
	public static String Schoollist = DzXCUrl + "schoollist/";

	/********************************************************/
	
	
	/*
	 * 个人中心
	 */
	public static String UserEdit = URL + "UserEdit/";//修改用户信息
	/**
	 * Profile editing and feedback both sit on URL.
	 */
	public static String Feedback = URL + "Feedback/";//意见反馈
	/********************************************************/
	
	/*
	 * 加入定制
	 */
	public static String line_dkt_join = DZURL + "line_dkt_join/";
	
	/******************************************************/
	
	/*
	 * 购票下单
	 */
	public static String TicketOrderBuy = URL + "Orders/";
	/******************************************************/
	
	/*
	 * 订单
	 */
	public static String DzxcOrderCancel = DzXCUrl + "order_cancel/";//订单取消
	
	
	/**
	 * DzxcOrderCancel and DzgjOrderCancel share the path order_cancel/ and differ only by base.
	 * The two order detail fields below follow the same pattern.
	 */
	public static String DzgjOrderCancel = DZURL + "order_cancel/";//订单取消
	
	
	public static String OrderDzgjDetial = DZURL + "order_detail/";//订单详情
	
	public static String OrderDzxcDetial = DzXCUrl + "order_detail/";//订单详情
	
	
	/**
	 * The school bus join and demand endpoints mirror line_dkt_join and userdemand_insert on
	 * DZURL.
	 */
	public static String xc_line_dkt_join = DzXCUrl + "line_dkt_join/";//校车接口
	
	public static String xc_userdemand_insert = DzXCUrl + "userdemand_insert/";//校车需求接口
	/**
	 * The student information endpoints exist only on DzXCUrl.
	 */
	public static String xc_get_studentdetail = DzXCUrl + "studentdetail/";//学生信息
	public static String mineStudentMan = DzXCUrl + "studentdetailinmine/";//个人中心学生信息
	public static String xc_studentdetailupdate = DzXCUrl + "studentdetailupdate/";//学生信息修改
	/******************************************************/
	
	/*
	 * 个人中心
	 */
	public static String mine_dz_bus_wddd = DZURL + "mydz/";//定制班线个人中心订单
	/**
	 * Both personal order lists use the path mydz/, one on each custom base.
	 */
	public static String mine_dz_xc_wddd = DzXCUrl + "mydz/";//定制校车个人中心订单
	/******************************************************/
	
	/*
	 * 支付
	 */
	// 获取tn
	public static String getTn  = URL + "GetTN/";
	//调用充值接口
	public static String paySend = URL + "PaySend/";
	/******************************************************/
	
	
	/*
	 * 退票
	 */
	// 查询退票费用
	public static String refundIsValid = URL + "Orders/";
	/**
	 * refundIsValid and refund both equal URL plus Orders/, the same address as TicketOrderBuy.
	 * refundIsValid1 and refund1 both equal URL plus OrderRefund/.
	 */
	public static String refundIsValid1 = URL + "OrderRefund/";
	public static String refund1 = URL + "OrderRefund/";
	// 退票
	public static String refund = URL + "Orders/";
	
	/******************************************************/
	
	/**
	 * 折扣
	 */
	public static String discountUserCenter = URL + "DiscountUserCenter/";
	/**
	 * Both discount endpoints sit on URL.
	 */
	public static String gkxs = URL + "Gkxs/";
	/******************************************************/
	
	/**
	 * 短信
	 */
	public static String verifyCodeReg = URL + "VerifyCodeReg/";// 注册验证码
	/**
	 * The registration and forgotten-password verification codes, along with the new-password
	 * request, each use their own path on URL.
	 */
	public static String verifyCodeForgetPwd = URL + "VerifyCodeForgetPwd/";// 忘记密码验证码
	public static String userPwdForgetEdit = URL + "UserPwdForgetEdit/";// 设置新密码
	/******************************************************/
	
	/**
	 * 切换账号
	 */
	public static String UserLoginToken = URL + "UserLoginToken/";
	
	/******************************************************/
	
	//长距离临时约车
	//始发地
	public static String CjyzStartCity = Cjyz + "startcity/";
	//目的地
	public static String CjyzEndCity = Cjyz + "endcity/";
	//日期
	public static String CjyzRqfw = Cjyz + "ccjh_rqxl/";
	/**
	 * CjyzRqfw2 is a second date path beside CjyzRqfw, both on Cjyz.
	 */
	public static String CjyzRqfw2 = Cjyz + "ccjh_rqxl2/";
	//拼车车型
	public static String CjyzBaoPinCarType = Cjyz + "ccjh_select_pj/";
	//拼车线路
	public static String CjyzPinLine = Cjyz + "ccjh_select_pj2/";
	//拼车时间
	public static String CjyzPinCarTime = Cjyz + "ccjh_select/";
	//拼车线路和班次
	public static String CjyzPinCarLineSite = Cjyz + "linesite_select/";
	/**
	 * The line-site query has a companion path with a _sj suffix. All long-distance fields derive
	 * from Cjyz.
	 */
	public static String CjyzPinCarLineSiteTime = Cjyz + "linesite_select_sj/";
	//拼车下单
	public static String CjyzPinCarOrder = Cjyz + "order_kc_insert/";
	//长距离订单详情
	public static String CjyzOrderDetail = Cjyz + "order_detail/";
	//长距离取消订单
	public static String CjyzOrderCancel = Cjyz + "order_kc_cancel/";
	
	//临时整车
	public static String CjyzZhengCheOrder = Cjyz + "order_kc_insert_all/";
	
	
	
	//威付通token
	public static String GetWFTToken = "http://api.transport.example:803/api/GetWFTToken/";
	//微信支付
	public static String WXPrepay = "http://api.transport.example:801/api/WXPrepay/";

	
}
