/*
 * Shows five swipeable pages with a tab bar kept in step with them, and keeps reading data from
 * the device now under control. Tab clicks and page swipes drive each other through onTabChanged
 * and onPageSelected. A selected page whose view exists is repainted from its fragment's data.
 * From onResume to onPause, polling runs in rounds: refreshData sends a first read, each EventBus
 * reply for the current device sends the next read, and the reply that ends a round queues
 * refreshTask, which starts another round without the loading dialog. A broadcast receiver shows a
 * disconnect dialog and closes the screen when asked.
 */
package com.lanreFen.controlInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.inuker.bluetooth.NEWBLE.BlueWindowHint;
import com.lanreFen.BaseActivity;
import com.lanreFen.data.CmdDataType;
import com.lanreFen.data.CreateControlCmd;
import com.lanreFen.data.MessageInfo;
import com.lanreFen.data.SendDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
* 主页面
*/
public class MainFragmentActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener{
	
	 /** TAB键标签 */
    public MyFragmentTabHost mTabHost;
    /**内容显示ViewPager*/
    public ViewPager vp;
    /** 布局填充器 */
    public LayoutInflater layoutInflater;
    /** Fragment界面数组 */
    public Class fragmentArray[] = {FragmentPV.class,FragmentBat.class,
            FragmentLoad.class,FragmentControl.class,FragmentControl.class};
    
    /** 图片数组 */
    public int imageViewArray[] = { R.drawable.tab_btn_pv, R.drawable.tab_btn_bat,
            R.drawable.tab_btn_load,R.drawable.tab_btn_control,R.drawable.tab_btn_general};

    /** 选项卡文字数组 */
    public String textViewArray[] = { "PV", "BAT", "LOAD","Control","General"};
    
    /**显示页面的list*/
    public List<Fragment> list = new ArrayList<Fragment>();
    
    /**当前选中的页面*/
    public int iNowSelectPage = 0;
    
    /**FragmentManager对象*/
    public FragmentManager fragmentManager = null;
    
    /**FragmentPV对象*/
    public FragmentPV fragmentPV = null;
    
    /**FragmentBat对象*/
    public FragmentBat fragmentBat = null;
    
    /**FragmentLoad对象*/
    public FragmentLoad fragmentLoad = null;
    
    /**FragmentControl对象*/
    public FragmentControl fragmentControl = null;
    
    /**FragmentGeneral对象*/
    public FragmentGeneral fragmentGeneral = null;
    
    /**pv界面是否创建成功*/
    public boolean isCreateView0 = false;
    
    /**bat界面是否创建成功*/
    public boolean isCreateView1 = false;
    
    /**load界面是否创建成功*/
    public boolean isCreateView2 = false;
    
    /**control界面是否创建成功*/
    public boolean isCreateView3 = false;
    
    /**general+界面是否创建成功*/
    public boolean isCreateView4 = false;
    
    /**是否正在读取。true-读取 false-不读取*/
    public boolean isReadInfo = false;

    /**是否显示等待框*/
    public boolean isShowLoading = true;
	
	/**
	 * 广播接收者对象
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Only broadcasts tagged with the id of the device now under control are handled;
        	// those for any other device are ignored.
        	final String deviceId = intent.getStringExtra("DEVICE_ID");
        	if (deviceId.equalsIgnoreCase(SendDataHelper.NowCtrID)) {
        		//获取蓝牙状态
				if ("BROADCAST_BLE_STATUS".equals(intent.getAction())) {
					boolean isConnectedBLE=intent.getBooleanExtra("BROADCAST_BLE_STATUS", false);
					// A false or missing status shows the disconnect dialog; a true status does
					// nothing here.
					if (!isConnectedBLE) {
						new BlueWindowHint(getBleHintContext(MainFragmentActivity.this), R.style.dialog_style, getString(R.string.system_hint), new BlueWindowHint.PeriodListener() {
							
							@Override
							public void confirmListener() {
								// Both buttons send the same close broadcast with this device's
								// id, which this same receiver catches in its close branch, so the
								// screen finishes either way.
								Context confirmContext =getConfirmContext(MainFragmentActivity.this);
								Intent intent = new Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID", deviceId);
								confirmContext.sendBroadcast(intent);	
							}
							
							@Override
							public void cancelListener() {
								Context cancelContext =getCancelContext(MainFragmentActivity.this);
								Intent intent = new Intent("BROADCAST_CLOSE_VIEW").putExtra("DEVICE_ID", deviceId);
								cancelContext.sendBroadcast(intent);									
							}
						},getString(R.string.lianjie_duankai) , true).show();
					}							
				}
				//关闭页面
				else if("BROADCAST_CLOSE_VIEW".equals(intent.getAction())){
					// Any close broadcast carrying the current device's id ends this activity,
					// whoever sent it.
					finish();
				}
			}    	
        }
    };
    
    /**读取新的数据间隔。MS为单位。蓝牙环境下,建议用1000MS,1s*/
    public long iRefreshTimeByBLE = 1000;
    
    /**读取新的数据间隔。MS为单位。WIFI环境下,建议用3000*/
    public long iRefreshTimeByWIFI = 3000;
    
    /**
     * Runs on handler after a round ends; it turns the loading dialog off so timed refreshes stay
     * silent, then starts the next round.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
        	Log.e("MainFragmentActivity","定时刷新数据！！！");
        	
        	MainFragmentActivity.setShowLoading(MainFragmentActivity.this,false);
        	
        	//启动数据读取
        	refreshData();
        } 
    };
    
    /** 蓝牙断开提示框使用的Context */
	public static Context getBleHintContext(MainFragmentActivity mainFragmentActivity) {
		return mainFragmentActivity.activityContext;
	}
	
	   /** 提示框确认时发送广播使用的Context */
		public static Context getConfirmContext(MainFragmentActivity mainFragmentActivity) {
			return mainFragmentActivity.activityContext;
		}
		
	   /** 提示框取消时发送广播使用的Context */
		public static Context getCancelContext(MainFragmentActivity mainFragmentActivity) {
			return mainFragmentActivity.activityContext;
		}
	
    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int index) {
        // Builds one tab indicator; index must be valid for both imageViewArray and textViewArray,
        // that is 0 to 4.
        View view = layoutInflater.inflate(R.layout.tab_content, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
        imageView.setBackgroundResource(imageViewArray[index]);

        TextView textView = (TextView) view.findViewById(R.id.tab_textview);
        textView.setText(textViewArray[index]);

        return view;
    }
    
    /**
     * The order of list sets the page index used by onPageSelected: 0 PV, 1 Bat, 2 Load, 3
     * Control, 4 General. This must run after initView, because it uses vp.
     */
    private void initPage() {
    	fragmentPV = new FragmentPV();
        fragmentBat = new FragmentBat();
        fragmentLoad = new FragmentLoad();
        fragmentControl = new FragmentControl();
        fragmentGeneral = new FragmentGeneral();
        list.add(fragmentPV);
        list.add(fragmentBat);
        list.add(fragmentLoad);
        list.add(fragmentControl);
        list.add(fragmentGeneral);
        vp.setOffscreenPageLimit(0);
        // The adapter is given this same list, so the pager shows 5 pages in list order.
        vp.setAdapter(new MyFragmentAdapter(fragmentManager, list));
	}

    /**
     * Needs fragmentManager to be set first, since the tab host is set up with it.
     */
    private void initView() {
    	//实例化布局对象
        vp = (ViewPager) findViewById(R.id.pager);
        vp.setOnPageChangeListener(this);    	
        layoutInflater = LayoutInflater.from(this);
                
        //实例化TabHost对象，得到TabHost
        mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, fragmentManager, R.id.pager);
        mTabHost.setOnTabChangedListener(this);

        //得到fragment的个数
        int length = textViewArray.length;
		// Tabs are added in the same order as the pages, so tab i and page i stay paired when
		// either one changes.
		for (int i = 0; i < length; i++) {
			// 给每个Tab按钮设置标签、图标和文字
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textViewArray[i]).setIndicator(
					getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			mTabHost.setTag(i);

		}
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_fragment);		
		
        // The start page comes from the "page" extra and defaults to 0, the PV page.
        iNowSelectPage = getIntent().getIntExtra("page", 0);
        
        //实例化FragmentManager
        fragmentManager = getSupportFragmentManager();
		
        //界面初始化
        initView();
        initPage();
        
        // Called only after both inits, because it needs the adapter and the tabs.
        vp.setCurrentItem(iNowSelectPage);
        
        //注册广播接收者
		IntentFilter mIntentFilter = new IntentFilter();
	  	mIntentFilter.addAction("BROADCAST_BLE_STATUS");
	  	mIntentFilter.addAction("BROADCAST_CLOSE_VIEW");
	  	// Registered here and unregistered in onDestroy, so close requests still arrive while the
	  	// screen is paused.
	  	registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	@Override
	public void onDestroy() {
		//注销广播接收者
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Only replies for the current device count, and only while a round is running. Codes 0, 2, 1,
	 * 4 and 9 each send one further read with the current loading flag. Code 8 ends the round. Any
	 * other code sends nothing, so the round waits. Example: the first round after onResume sends
	 * with the dialog shown, while rounds begun by refreshTask send with isShowLoading false.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessageByEventBus(MessageInfo message){
    	if(message.getStrDeviceID().equalsIgnoreCase(SendDataHelper.NowCtrID) && isReadInfo){
    		if (message.getICode() == 0) {
    			//读取下次读取的指令数据
    			String strSendBuffer = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_Log);
    			//发送读取请求
    			SendDataHelper.sharedInstance(activityContext).StartSendData(strSendBuffer,isShowLoading);
			}	
    		else if (message.getICode() == 2) {
    			//读取下次读取的指令数据
				String strSendBuffer = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_BatParam);
    			//发送读取请求
				SendDataHelper.sharedInstance(activityContext).StartSendData(strSendBuffer,isShowLoading);
		   	} 
    		else if (message.getICode() == 1) {
    			//读取下次读取的指令数据
    			String strSendBuffer = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_parameters);
    			//发送读取请求
				SendDataHelper.sharedInstance(activityContext).StartSendData(strSendBuffer,isShowLoading);
			} 
    		else if (message.getICode() == 4) {
    			//读取下次读取的指令数据
    			String strSendBuffer = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_TempParam);
    			//发送读取请求
				SendDataHelper.sharedInstance(activityContext).StartSendData(strSendBuffer,isShowLoading);
			}
    		else if(message.getICode() == 9){
    			//读取下次读取的指令数据
    			String strSendBuffer = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_Information);
    			//发送读取请求
				SendDataHelper.sharedInstance(activityContext).StartSendData(strSendBuffer,isShowLoading);
    		}
    		else if (message.getICode() == 8) {

				// Cleared first so that late replies are ignored until refreshData starts the next
				// round. After that, refreshTask is queued after iRefreshTimeByBLE (1000 ms) or
				// iRefreshTimeByWIFI (3000 ms), chosen by strNowCtrType.
				isReadInfo = false;

	    		// Sending is stopped through the application-level helper instance, not the
	    		// activity one.
	    		SendDataHelper.sharedInstance(DemoApplication.getInstance()).StopSend();
				
				//数据读取完毕，等待读取
				if(DemoApplication.getInstance().strNowCtrType == "BLE_CTR"){
					//延时间
					handler.postDelayed(refreshTask, iRefreshTimeByBLE);
				}else{
					//延时间
					handler.postDelayed(refreshTask, iRefreshTimeByWIFI);					
				}
			}
    	}
    }

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public void onPageSelected(int index) {
		TabWidget widget = mTabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Descendant focus is blocked while the tab changes, so the tab widget cannot take focus
        // from the pager; the earlier setting is then restored.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mTabHost.setCurrentTab(index);
        widget.setDescendantFocusability(oldFocusability);
        iNowSelectPage = index;
        // 页面视图未创建时（如 onCreate 里选起始页）不更新，其 onActivityCreated 会用已有数据填充
        if (list.get(index).getView() == null) return;
        
        //根据数据更新数据
        switch (index) {
		// Each case repaints its page from data its fragment already holds; the case numbers
		// follow the order of list.
		case 0:
			fragmentPV.updateViewByData00();
			fragmentPV.updateViewByData02();
			break;
		case 1:
			fragmentBat.updateViewByData00();
			fragmentBat.updateViewByData02();
			fragmentBat.updateVIewByData01();
			fragmentBat.updateVIewByData09();
			break;
		case 2:
			fragmentLoad.updateViewByData00();
			fragmentLoad.updateViewByData02();
			fragmentLoad.updateViewByData01();
			fragmentLoad.updateViewByData04();
			break;
		case 3:
			fragmentControl.analyData04();
			break;
		case 4:
			fragmentGeneral.updateViewByData08();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}

	@Override
	public void onPause() {
		// Removing the timer and the EventBus subscription stops polling while the screen is not
		// in front; replies posted after this are not delivered here.
		super.onPause();
		
		//关闭定时器
		handler.removeCallbacks(refreshTask);
		
		//注销eventBus
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		// Registering must come before refreshData, so the reply to the first read is received;
		// each resume starts a fresh round with the loading dialog shown.
		super.onResume();
		
		//设置eventbus
		EventBus.getDefault().register(this);
		
		//显示等待框
		isShowLoading = true;
		
		refreshData();
	}

	@Override
	public void onTabChanged(String tabId) {
        // A tab click moves the pager to the same index, and the pager then calls onPageSelected
        // to repaint that page.
        int position = mTabHost.getCurrentTab();
        vp.setCurrentItem(position);
	}
	
	/**刷新最新数据*/
	public void refreshData(){
		//正在读取数据
		isReadInfo = true;
		//先读取系统状态
		String strSendBuffer = CreateControlCmd.getReadDeviceInfoByMethod(CmdDataType.db_ChgSts);
		//发送读取请求
		SendDataHelper.sharedInstance(activityContext).StartSendData(strSendBuffer,isShowLoading);
	}

	public static boolean setShowLoading(MainFragmentActivity mainFragmentActivity,
										 boolean isShowLoading) {
		// Returns the value it stored, for example false when called from refreshTask.
		mainFragmentActivity.isShowLoading = isShowLoading;
		return isShowLoading;
	}

}
