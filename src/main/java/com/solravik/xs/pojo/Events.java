/*
 * Collects the integer result codes a login attempt can report and the string action names used to
 * tag broadcast intents across the app. The codes 1 to 6 are distinct plain ints, so a switch over
 * them relies on their staying unique. The action strings share one prefix and are matched as
 * exact text, so changing one value cuts off any sender or receiver still using the old string.
 */
package com.solravik.xs.pojo;

/**
 * 事件名称 <br>
 * ACTION_ :广播action<br>
 * 
 */

public class Events {

	// -----登录返回码
	/** 登录成功 */
	public static final int LOGIN_SUCCESS = 1;
	/** 网络不可用 */
	public static final int NETWORK_UNAVAILABLE = 2;
	/** 连接关闭 */
	public static final int CONNECTION_CLOSED = 3;
	/** 连接关闭 */
	public static final int CONNECTION_CLOSED_ERROR = 4;
	/** 登录受阻 - 用户名或密码错误 */
	public static final int LOGIN_FAIL_VERIFY_FAIL = 5;
	/** 异常 */
	public static final int EXCEPTION = 6;

	// 广播事件<action>

	/** 联系人列表发生变化 */
	public static final String ACTION_CONTACT_CHANGE = "solravik_action_contact_change";
	/** 联系人读取完毕后发出广播 */
	public static final String ACTION_CONTACT_READ_FINISH = "solravik_action_contact_read_finish";

	/** verifyCodeAction注册验证码 */
	public static final String ACTION_VALIDATECODE_SUCCESS = "solravik_action_validateCode_success";
	/**
	 * Failure half of the validation-code pair; a sender broadcasts one of the two to report the
	 * outcome.
	 */
	public static final String ACTION_VALIDATECODE_FAIL = "solravik_action_validateCode_fail";

	/** 注册 */
	public static final String ACTION_REGISTER_SUCCESS = "solravik_action_register_success";
	/**
	 * Paired with ACTION_REGISTER_SUCCESS so that a receiver can filter on either outcome of
	 * registration.
	 */
	public static final String ACTION_REGISTER_FAIL = "solravik_action_register_fail";

	/** 检测是否已注册 */
	public static final String ACTION_CHECK_SUCCESS = "solravik_action_check_success";
	/**
	 * Paired with ACTION_CHECK_SUCCESS for the already-registered check.
	 */
	public static final String ACTION_CHECK_FAIL = "solravik_action_check_fail";

	/** 登录事件 */
	public static final String ACTION_LOGIN_SUCCESS = "solravik_action_login_success";
	/**
	 * Failure half of the login action pair; these are action strings, unrelated in value to the
	 * int codes LOGIN_SUCCESS and LOGIN_FAIL_VERIFY_FAIL.
	 */
	public static final String ACTION_LOGIN_FAIL = "solravik_action_login_fail";

	/** 新消息(im service) */
	public static final String ACTION_NEW_MSG = "solravik_action_new_msg";
	/** 消息回执(im service) */
	public static final String ACTION_NEW_MSG_BACK = "solravik_action_new_msg_back";
	/** 传输完成(im service) */
	public static final String ACTION_TRANSMIT_COMPLETE = "solravik_action_transmit_complete";
	/** 传输百分比 */
	public static final String ACTION_PROGRESS_UPDATE = "solravik_action_process_update";

	/** 好友上下线状态改变 */
	public static final String ACTION_PRESENCE = "solravik_action_presence";

	/** 新的好友请求 */
	public static final String ACTION_NEW_CONTACTS = "solravik_action_new_contacts";

	/** 正在上传通讯录 */
	public static final String ACTION_UPLOADING_CONTACTS = "solravik_action_uploading_contacts";

	/** 通讯录版本 */
	public static final String ACTION_NEW_EVENTS = "solravik_action_new_events";

}
