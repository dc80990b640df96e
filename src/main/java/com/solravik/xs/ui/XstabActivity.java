/*
 * Hosts the app's bottom tab bar. onCreate hides the title, sets the layout, registers the
 * activity with ScreenManager and calls init. init builds four tabs, each an inflated
 * home_bottom_item_menu indicator paired with an Intent naming the activity the TabHost shows. The
 * first tab reuses the launching Intent, so its extras reach the home screen. An optional "tabid"
 * extra picks the starting tab. A change listener then repaints every icon and label so the
 * selected tab uses its "_in" drawable and highlight color while the others fall back to "_on" and
 * the plain color. Static fields expose the application context and tab row to other classes.
 */
package com.solravik.xs.ui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.solravik.xs.R;
import com.solravik.xs.util.LogUtil;
import com.solravik.xs.util.ScreenManager;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class XstabActivity extends TabActivity{
	
	/**
	 * Prefix passed to LogUtil so this activity's log lines can be told apart.
	 */
	private static final String TAG = "XstabActivity->";
	
	/**
	 * These numbers match the string tags "1" to "4" given to newTabSpec; onTabChanged parses the
	 * tag back into one of them.
	 */
	private static final int TAB1 = 1;
	private static final int TAB2 = 2;
	private static final int TAB3 = 3;
	private static final int TAB4 = 4;
	
	/**
	 * Assigned in init; the image, text and layout fields that follow hold views from the tab
	 * indicators so the change listener can restyle them later.
	 */
	private TabHost tabHost;
	private ImageView imgHome;
	private ImageView imgCity;
	private ImageView imgFind;
	private ImageView imgMine;
	private TextView txtHome;
	private TextView txtCity;
	private TextView txtFind;
	private TextView txtMine;
	private RelativeLayout rlHome;
	private RelativeLayout rlCity;
	private RelativeLayout rlFind;
	private RelativeLayout rlMine;
	
	/**
	 * Public so other code can show or hide the tab strip through setTabsShow; it stays null until
	 * init has run.
	 */
	public TabWidget qTabWidget;
	/**
	 * Static, so the view found in init is shared by every class that reads it and outlives this
	 * instance's fields.
	 */
	public static LinearLayout line_tabs_home;
	
	private RelativeLayout moreLayout;
	private TextView commentTxt;
	private TextView roomTxt;
	private RelativeLayout hotelLayout;
	private RelativeLayout userLayout;
	private TextView photoTxt;
	
	/**
	 * Holds the application context rather than the activity, assigned in init.
	 */
	public static Context qContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Has to come before setContentView, because a window feature cannot be requested once
    	// content has been set.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solravik_home);
        ScreenManager.getScreenManager().pushActivity(this);
        LogUtil.d(TAG, "onCreate");
        init();
    }
    
    public void hideTabs()
    {
    	
    }
    
    private void init()
    {
    	qContext = getApplicationContext();
    	line_tabs_home = (LinearLayout)findViewById(R.id.line_tabs_home);
    		
    	//获取TabHost对象
        tabHost = this.getTabHost();
        qTabWidget = tabHost.getTabWidget();
        //创建Intent对象
        View homeViewInit = View.inflate(this, R.layout.home_bottom_item_menu, null);
        // The launching Intent is retargeted to HomeActivity instead of a new one being built, so
        // any extras it carried, such as "tabid", also arrive at the home tab.
        Intent homeIntent = getIntent();
        homeIntent.setClass(this, HomeActivity.class);
        imgHome = (ImageView)homeViewInit.findViewById(R.id.img_tabs_icon);
        imgHome.setBackgroundResource(R.drawable.icon1_in);
        txtHome = (TextView)homeViewInit.findViewById(R.id.item_text);
        txtHome.setText(getString(R.string.tabs_home));
        // 0xffddb867 is the text color for the selected tab and 0xff5e6d81 the color for every
        // other tab; home starts selected to match the default index 0.
        txtHome.setTextColor(0xffddb867);
        // The tag "1" is the string the change listener later receives and parses into TAB1.
        TabSpec tabSpecHome = tabHost.newTabSpec("1").setIndicator(homeViewInit).setContent(homeIntent);
    	tabHost.addTab(tabSpecHome);
        
        //创建Intent对象
        View cityViewInit = View.inflate(this, R.layout.home_bottom_item_menu, null);
        imgCity = (ImageView)cityViewInit.findViewById(R.id.img_tabs_icon);
    	// Non-home tabs start with their "_on" drawable and the unselected color until the
    	// listener marks one as selected.
    	imgCity.setBackgroundResource(R.drawable.icon2_on);
    	txtCity = (TextView)cityViewInit.findViewById(R.id.item_text);
    	txtCity.setText(getString(R.string.tabs_city));
    	txtCity.setTextColor(0xff5e6d81);
        Intent cityIntent = new Intent(XstabActivity.this, CityNewActivity.class);
        TabSpec tabSpecCity = tabHost.newTabSpec("2").setIndicator(cityViewInit).setContent(cityIntent);
    	tabHost.addTab(tabSpecCity);
    	
    	//创建Intent对象
        View findViewInit = View.inflate(this, R.layout.home_bottom_item_menu, null);
        imgFind = (ImageView)findViewInit.findViewById(R.id.img_tabs_icon);
    	imgFind.setBackgroundResource(R.drawable.icon3_on);
    	txtFind = (TextView)findViewInit.findViewById(R.id.item_text);
    	txtFind.setText(getString(R.string.tabs_find));
    	txtFind.setTextColor(0xff5e6d81);
        Intent findIntent = new Intent(XstabActivity.this, FindActivity.class);
        TabSpec tabSpecFind = tabHost.newTabSpec("3").setIndicator(findViewInit).setContent(findIntent);
    	tabHost.addTab(tabSpecFind);
    	
    	//创建Intent对象
        View userViewInit = View.inflate(this, R.layout.home_bottom_item_menu, null);
        imgMine = (ImageView)userViewInit.findViewById(R.id.img_tabs_icon);
        imgMine.setBackgroundResource(R.drawable.icon4_on);
        txtMine = (TextView)userViewInit.findViewById(R.id.item_text);
        txtMine.setText(getString(R.string.tabs_mine));
        txtMine.setTextColor(0xff5e6d81);
        Intent userIntent = new Intent(XstabActivity.this, LoginAndMemberCenterActivity.class);
    	TabSpec tabSpecUser = tabHost.newTabSpec("4").setIndicator(userViewInit).setContent(userIntent);
    	tabHost.addTab(tabSpecUser);
        
        // Defaults to index 0, the home tab. The extra is used as an index, not a tag, so a
        // "tabid" of 2 opens the third tab, Find, tagged "3".
        int int_index = 0;
        Intent mIntent = getIntent();
        if(mIntent != null)
        {
        	// Any exception while reading the extras is only logged, which leaves the index at 0.
        	try
        	{
        		//判断页面传过来的信息
        		Bundle extras = mIntent.getExtras();
        		if (extras != null) {
        			if (extras.containsKey("tabid")) { 
            			int_index = extras.getInt("tabid");
        			}
        		}
        	}
        	catch(Exception ex)
        	{
        		LogUtil.d(TAG, ex.toString());
        	}
        }
        
        //设置当前显示哪一个标签
 		tabHost.setCurrentTab(int_index);
        //标签切换事件处理，setOnTabChangedListener
    	tabHost.setOnTabChangedListener(new OnTabChangeListener() {
    	    @Override
    	    public void onTabChanged(String tabId) {
    	    	// The tags are always the strings "1" to "4" set in init, so parseInt succeeds and
    	    	// the value lands on one of the four cases.
    	    	int id = Integer.parseInt(tabId);
    	        switch(id) {
    	        case TAB1:
    	        	// Each case gives exactly one icon its "_in" drawable and one label the
    	        	// highlight color, and resets the other three, so no earlier selection remains
    	        	// painted.
    	        	tabHost.setCurrentTabByTag("1");
    	        	
    	        	imgHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon1_in));
    	        	imgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon2_on));
    	        	imgFind.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon3_on));
    	        	imgMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon4_on));
    	        	
    	        	txtHome.setTextColor(0xffddb867);
    	        	txtCity.setTextColor(0xff5e6d81);
    	        	txtFind.setTextColor(0xff5e6d81);
    	        	txtMine.setTextColor(0xff5e6d81);
    	            break;
    	        case TAB2:
    	        	tabHost.setCurrentTabByTag("2");
    	        	
    	        	imgHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon1_on));
    	        	imgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon2_in));
    	        	imgFind.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon3_on));
    	        	imgMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon4_on));
    	        	
    	        	txtHome.setTextColor(0xff5e6d81);
    	        	txtCity.setTextColor(0xffddb867);
    	        	txtFind.setTextColor(0xff5e6d81);
    	        	txtMine.setTextColor(0xff5e6d81);
    	            break;
    	        case TAB3:
    	        	tabHost.setCurrentTabByTag("3");
    	        	imgHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon1_on));
    	        	imgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon2_on));
    	        	imgFind.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon3_in));
    	        	imgMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon4_on));
    	        	
    	        	txtHome.setTextColor(0xff5e6d81);
    	        	txtCity.setTextColor(0xff5e6d81);
    	        	txtFind.setTextColor(0xffddb867);
    	        	txtMine.setTextColor(0xff5e6d81);
    	            break;
    	        case TAB4:
    	        	tabHost.setCurrentTabByTag("4");
    	        	imgHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon1_on));
    	        	imgCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon2_on));
    	        	imgFind.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon3_on));
    	        	imgMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon4_in));
    	        	
    	        	txtHome.setTextColor(0xff5e6d81);
    	        	txtCity.setTextColor(0xff5e6d81);
    	        	txtFind.setTextColor(0xff5e6d81);
    	        	txtMine.setTextColor(0xffddb867);
    	        	break;
    	        }
    	    }
    	});
    }
	
	@Override
	protected void onResume() {
		// The analytics agent is told of each resume here and each pause in onPause, keeping its
		// session calls paired with the activity lifecycle.
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    /**
     * GONE removes the strip from layout so the content can take its space, unlike INVISIBLE. init
     * must have run first, or qTabWidget is still null.
     */
    public void setTabsShow(boolean isShow)
    {
    	if(isShow)
    	{
    		qTabWidget.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		qTabWidget.setVisibility(View.GONE);
    	}
    }
}
