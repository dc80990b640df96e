package com.solravik.xs.ui;

import android.app.Activity;

/**
 * 页面基类：子类在 super.onCreate 之前设置窗口特性，这里不设置内容
 */
public class BaseActivity extends Activity {
}
