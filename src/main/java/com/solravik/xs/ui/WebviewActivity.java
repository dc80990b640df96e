package com.solravik.xs.ui;

/**
 * 内嵌网页（文章、会员特价等链接），页面与 WebtopActivity 相同，只传 webUrl
 */
public class WebviewActivity extends WebtopActivity {
}
