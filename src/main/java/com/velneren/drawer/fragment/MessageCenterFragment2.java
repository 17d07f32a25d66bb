/*
 * Shows a two-page message centre whose tab header and page set depend on the bound watch's
 * version value, read from the local database for the current baby id. onCreateView reads the
 * version, finds the tab views and sizes the sliding underline. onResume then shows or hides the
 * header and rebuilds the ViewPager with fresh child fragments. Tab clicks only move the pager;
 * the inner page listener slides the underline, recolours the tab being left and updates
 * currIndex, which later rebuilds reuse.
 */
package com.velneren.drawer.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pellenor.database.service.BindedWatchDatabaseService;
import com.velneren.adapter.MessageCenterPagerAdapter;
import com.velneren.config.AppConfig;
import com.velneren.databeans.BabyDataBean;
import com.velneren.watch.R;

import java.util.ArrayList;

public class MessageCenterFragment2 extends Fragment implements OnClickListener {  
    private View rootView;
	private TextView tv_sys_msg;
	private TextView tv_sms;
	private ViewPager mPager;//页卡内容  
	private ImageView iv_button_line;
	private Resources resources;
	
	/**
	 * Each tab and the underline take half of this width; onPageSelected reads it as well, so
	 * initWidth must run before any page change.
	 */
	private int screenW;// 屏幕宽度

	private PushMessageFragment mPushFragment;
	private SMSFragment mSmsFragment;

	private ArrayList<Fragment> fragmentsList;
	private LinearLayout layout_top;
	private LinearLayout layout_line;

	/**
	 * Only "1" and "2" are acted on by onResume and initViewPager; any other value leaves the
	 * header as laid out and the pager with no pages.
	 */
	private String version;

	/**
	 * Kept across onResume calls, so a rebuilt pager reopens the page the underline was last
	 * under.
	 */
	private int currIndex = 0;//当前页卡编号 
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		
		Log.i("info", "onCreateView");  
		Log.i("info", "onCreateView");  
		Log.i("info", "onCreateView");  
		Log.i("info", "onCreateView");  
		Log.i("info", "onCreateView");  
		Log.i("info", "onCreateView");  
		rootView = inflater.inflate(R.layout.fragment_message_center_2, null);
		
		getActivity().setTitle(R.string.message_center_label);

		// Cached for the tab text colours set inside the page listener.
		resources =this.getResources();
		
		//获取版本号
		getBabyVersion();
		//页卡组件初始化
		initViews();
		
		// 初始化动画  
		initWidth();

		return rootView;  
	}  
	
	@Override
	public void onDestroyView() {
		Log.i("info", "onDestroyView");  
		Log.i("info", "onDestroyView");  
		Log.i("info", "onDestroyView");  
		Log.i("info", "onDestroyView");  
		Log.i("info", "onDestroyView");  
		Log.i("info", "onDestroyView");  
		super.onDestroyView();
	}

	//获取版本号
	private void getBabyVersion() {
		BindedWatchDatabaseService ads = new BindedWatchDatabaseService(getActivity());
		BabyDataBean babyDataBean =ads.getSingleRecord(BabyDataBean.class, "bindWatchBabyId=?", AppConfig.getInstance().getDBValue("CurrentBabyId"));
		// Read once per view creation, so a version change shows only after the view is recreated.
		version = babyDataBean.getVersion();
	}

	/** 
     * 页卡组件初始化 
     */  
    private void initViews() {  
    	 
		//页卡设置
		tv_sys_msg = (TextView) rootView.findViewById(R.id.tv_tab_1);
		tv_sms = (TextView) rootView.findViewById(R.id.tv_tab_2);
    	iv_button_line = (ImageView) rootView.findViewById(R.id.iv_buttom_line);
        
        // Both tabs send clicks to onClick, which only moves the pager; the underline and colour
        // changes then come from MyOnPageChangeListener.
        tv_sys_msg.setOnClickListener(this);
        tv_sms.setOnClickListener(this);
        
        layout_top = (LinearLayout) rootView.findViewById(R.id.layout_top);
        layout_line = (LinearLayout) rootView.findViewById(R.id.layout_line);
        
    }  
    
    private void initWidth() {

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// The underline slides from half a screen width to the current tab's offset, so it settles
		// under the selected tab. On a 1080px-wide screen it starts 540px right and ends at 0 or 540px.
		TranslateAnimation animation = new TranslateAnimation(screenW / 2, currIndex * (screenW / 2), 0, 0); 
		animation.setFillAfter(true);// 动画结束时停在动画结束位置
		animation.setDuration(300);// 动画持续时间
		
		LayoutParams linearParams = (LayoutParams) iv_button_line.getLayoutParams(); //取下划线控件当前的布局参数 
		// Half the screen width matches one of the two tabs, so a slide of screenW / 2 moves the
		// underline exactly one tab over.
		linearParams.width = screenW / 2;// 下划线宽度设为屏幕宽度的一半 

		iv_button_line.setLayoutParams(linearParams);//使设置好的布局参数应用到下划线控件中 
		iv_button_line.startAnimation(animation);

	}
     
    /**
     * Runs on every resume: version "1" hides the tab header and line because only one page
     * exists, while "2" shows them; the pager is then rebuilt.
     */
    @Override
    public void onResume() {
    	//如果是基础版，即版本号是"1", 那么把头部布局隐藏。
    	if("1".equals(version)) {
    		layout_top.setVisibility(View.GONE);
    		layout_line.setVisibility(View.GONE);
    	}else if("2".equals(version)) {
    		layout_top.setVisibility(View.VISIBLE);
    		layout_line.setVisibility(View.VISIBLE);
    	}
    	//初始化 ViewPager
    	initViewPager();
    	super.onResume();
    }

    private void initViewPager() {
    	mPager = (ViewPager) rootView.findViewById(R.id.vPager);  
        // New fragment instances and a new list are made on each call; with "2" the push page is
        // index 0 and the SMS page is index 1, matching the tab ids in onClick.
        fragmentsList = new ArrayList<Fragment>();
        if("1".equals(version)) {
        	mPushFragment = new PushMessageFragment();
        	fragmentsList.add(mPushFragment);
        }else if("2".equals(version)) {
        	mPushFragment = new PushMessageFragment();
        	mSmsFragment = new SMSFragment();
        	fragmentsList.add(mPushFragment);
        	fragmentsList.add(mSmsFragment);
        }
        
		//给ViewPager设置适配器
        mPager.setAdapter(new MessageCenterPagerAdapter(getChildFragmentManager(),fragmentsList));
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());//页面变化时的监听器  
        // Restores the page that was showing before the pager was rebuilt.
        mPager.setCurrentItem(currIndex);//设置当前显示的标签页 
    }
    

	@Override  
    public void onClick(View v) {  
        
		// Tab 1 maps to page 0 and tab 2 to page 1.
		switch (v.getId()) {
		case  R.id.tv_tab_1:
			mPager.setCurrentItem(0);
			break;
			
		case R.id.tv_tab_2:
			mPager.setCurrentItem(1);
			break;
		}
    }  
    

    /** 
     * 页卡切换监听 
     */  
    public class MyOnPageChangeListener implements OnPageChangeListener {  
        
    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
        }  

        public void onPageScrollStateChanged(int arg0) {  
        }  
  
        /**
         * The soft keyboard is hidden first for whichever view has focus. Reselecting the current
         * page returns early, before currIndex or the underline change.
         */
        public void onPageSelected(int position) {  
        	// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) ((getActivity())
					.getSystemService(Context.INPUT_METHOD_SERVICE));
			View view =getActivity().getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
			} 
        	
        	Animation animation = null;
            // Example on a 1080px screen: from page 0 to page 1 the underline slides from 0 to
            // 540px, and back from 540 to 0; the tab being left is set to black.
            switch (position) {  
            case 0:  
                if (currIndex == 1) {  
                    animation = new TranslateAnimation(screenW / 2, 0, 0, 0);   

                    tv_sms.setTextColor(resources.getColor(R.color.black));
                    
                } else if (currIndex == 0) {  
                    return;  
                }  
                break;  
            case 1:  
                if (currIndex == 0) {  
                    animation = new TranslateAnimation(0, screenW / 2, 0, 0);

                    tv_sys_msg.setTextColor(resources.getColor(R.color.black));
                } else if (currIndex == 1) {  
                    return;  
                }  
                break;  
            }  
            // Updated only after a real switch, so the next selection knows which side the
            // underline starts from.
            currIndex = position;  
            animation.setFillAfter(true);// True:图片停在动画结束位置  
            animation.setDuration(300);  

            iv_button_line.startAnimation(animation);
            
            
        }  
	}



}
