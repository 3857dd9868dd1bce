/*
 * Runs the main screen: a sliding side menu holds a searchable vehicle tree, and a content
 * fragment beside it shows video, maps and playback. The application's current item option decides
 * what tapping a vehicle leaf does. In video mode it connects to the car. In map mode it
 * subscribes to the car's GPS. It can also load a track playback or open a playback fragment.
 * Loading the tree and connecting a car run as async tasks on BaseBiz executors and report back
 * through the on...Completed methods. Those tasks and the loaded tree are parked in a headless
 * FragmentMainData, so a recreated activity can reattach to them. The set of subscribed vehicle
 * ids is kept in step across the adapter, the application object and shared preferences, and
 * changes are pushed to a registered GPSSubscribeListener.
 */
package com.symetia.ceibaii;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvorix.common.OSIDeviceInfo;
import com.ixnetia.ceibaii.herocms.R;
import com.lidroid.xutils.ViewUtils;
import com.symetia.ceibaii.adapter.CarListTreeAdapter;
import com.symetia.ceibaii.asynctask.AlarmStatusAsyncTask;
import com.symetia.ceibaii.asynctask.ConnectCarAsyncTask;
import com.symetia.ceibaii.asynctask.GPSSubscribeAsyncTask;
import com.symetia.ceibaii.asynctask.LoadingTreeAsyncTask;
import com.symetia.ceibaii.asynctask.LogoutWorkAsyncTask;
import com.symetia.ceibaii.asynctask.OLStatusAsyncTask;
import com.symetia.ceibaii.asynctask.SearchTreeAsyncTask;
import com.symetia.ceibaii.callback.GPSSubscribeListener;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.data.FragmentMainData;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.fragment.FragmentOptions;
import com.symetia.ceibaii.qj.FragmentPlayBack;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.PowerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.ceibaii.utils.TextUtils;
import com.symetia.ceibaii.view.SlidingMenu;
import com.symetia.treeview.helper.Node;
import com.symetia.treeview.helper.TreeListViewAdapter;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.utils.VideoPreviewControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single onClick handles the refresh button, the search field, the search icon and the
 * exit-search icon, switching on the view id.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

	private static final String TAG = "MainActivity";

	/**
	 * Stays null until onServiceConnected runs, because bindService is asynchronous; most uses
	 * below check for null first.
	 */
	private CeibaiiLocalService mCeibaiiLocalService;
	private SlidingMenu mMenu;
	private Button mRefreshButton;
	private EditText mSearchEditText;
	private ImageView mSearchImageView;
	private ImageView mSearchExitImageView;
	private View mSearchView;
	private ListView mCarListTree;
	private CeibaiiApplication myApp;

	private FragmentOptions mFragmentTabOptions;
	private FragmentMainData mFragmentData;
	/**
	 * True only between onResume and onPause; openMenuStateChange changes the search field's focus
	 * and keyboard only while this is set.
	 */
	private boolean isResume = false;
	/**
	 * When true, video mode refuses a leaf whose online state is 0 before connecting; when false,
	 * it connects without checking.
	 */
	private boolean isOnineOpenVideo = false;
	/**
	 * Counts Enter key events from the search field; only every second one runs the search, after
	 * which the count resets to 0, so events 1, 3, 5 do nothing.
	 */
	private int mGoCount = 0;
	public static final String LOGING_LOADING_DATA_TREE = "loginlodingdatatree";
	//车辆树适配器
	private TreeListViewAdapter<Node> mTreeAdapter;
	//所有车辆树数据
	private List<Node> mTreeNodeList = new ArrayList<Node>();
	/**
	 * Loaded from preferences in initViews, changed by setChangeAlarmCenter, and handed to the GPS
	 * listener when one registers.
	 */
	private boolean isAlarmCenter = false;
	/**
	 * Ids of the checked vehicles; the same set object is stored in the application and written to
	 * preferences after every change.
	 */
	private Set<String> mGPSSubscribeSet;
	private GPSSubscribeListener mGPSSubscribeListener;
	/**
	 * Passed to GPSSubscribeAsyncTask when the menu closes. It is cleared 500 ms after a map-mode
	 * tap or a connection that opens no video, and openMenuStateChange sets it back to true right
	 * after starting its task, so a false value covers only one close.
	 */
	private boolean isGetLastGPS = false;
	/**
	 * True for 2.5 s after the first BACK press; a second press inside that window finishes the
	 * activity and logs out.
	 */
	private boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 注入控件
		ViewUtils.inject(this);
		LogManager.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		//保持屏幕不黑屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_layout_main);
		myApp = CeibaiiApplication.newInstance();
		// Created before any callback can use it; settingLogOut and onConnectCarCompleted upload
		// logs through it.
		powerUtils = new PowerUtils();
		// BIND_AUTO_CREATE creates the service if needed; the binding is undone in onDestroy.
		bindService(new Intent(this, CeibaiiLocalService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

		// initViews runs before the options fragment is resolved; its click listeners read
		// mFragmentTabOptions only when a click happens, so they see the value set just below.
		initViews();
		// On a fresh start the options fragment is added to main_container under the tag
		// "options". After recreation the fragment manager has already restored it, so it is
		// looked up by tag instead of adding a duplicate.
		if (savedInstanceState == null) {
			LogManager.d(TAG, "onCreate(null)");
			mFragmentTabOptions = FragmentOptions.newInstance();
			getSupportFragmentManager().beginTransaction().add(R.id.main_container, mFragmentTabOptions, "options").commitAllowingStateLoss();
		} else {
			LogManager.d(TAG, "onCreate(not null)");
			mFragmentTabOptions = (FragmentOptions) getSupportFragmentManager().findFragmentByTag("options");
		}
	}

	private void initViews() {
		mMenu = (SlidingMenu) findViewById(R.id.main);
		mMenu.setParentActivity(this);

		mRefreshButton = (Button) findViewById(R.id.carlist_refresh);
		mRefreshButton.setOnClickListener(this);

		mSearchEditText = (EditText) findViewById(R.id.carlist_search_et);
		mSearchEditText.setOnClickListener(this);
		//当搜索栏中输入改变的内容，给出相应的提示以及隐藏字符输入的提示
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The text is compared untrimmed, so a field holding only spaces still counts as
				// non-empty and enables the search icon.
				if(!"".equals(s.toString())){
					mSearchView.setVisibility(View.GONE);
					mSearchImageView.setEnabled(true);
				}else{
					mSearchView.setVisibility(View.VISIBLE);
					mSearchImageView.setEnabled(false);
				}
			}
		});
		//事件监听，模拟回车事件在车辆树中查找
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Enter key events are handled; an editor action that arrives with a null
				// event returns false and gets the default handling.
				if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					LogManager.d(TAG, "onEditorAction(" + event.getKeyCode() + ")");
					// 软键盘
					mGoCount++;
					if (mGoCount == 2) {
						// 开始查询
						if(!"".equals(mSearchEditText.getText().toString())){
							// performClick takes the same route as tapping the magnifier, through
							// the carlist_search_imageview case in onClick.
							mSearchImageView.performClick();
						}else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_not_null), Toast.LENGTH_SHORT).show();
						}
						mGoCount = 0;
					}
					// Every Enter event is consumed, including the first one, which only
					// increments the counter.
					return true;
				}
				return false;
			}
		});
		//设置长按时不弹出选择操作菜单
		mSearchEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// Returning false cancels the action mode, so a long press never shows the
				// copy/paste selection toolbar.
				return false;
			}
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
		});
		
		mSearchImageView = (ImageView) findViewById(R.id.carlist_search_imageview);
		mSearchImageView.setOnClickListener(this);
		
		mSearchExitImageView = (ImageView) findViewById(R.id.carlist_search_exit_imageview);
		mSearchExitImageView.setOnClickListener(this);
		
		mSearchView = findViewById(R.id.carlist_search_view);
		mCarListTree = (ListView) findViewById(R.id.carlist_tree);
		// If building the adapter or wiring its listeners throws, the stack trace is printed and
		// mTreeAdapter can stay null, leaving the list without an adapter.
		try {
			//车辆树adapter
			mTreeAdapter = new CarListTreeAdapter<Node>(mCarListTree, myApp, mTreeNodeList, 10);
			//车辆树节点click事件回调
			mTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
				//树节点回调后的执行点击事件
				@Override
				public void onClick(Node node, int position) {
					//点击了叶子节点才作相应的处理
					if (node.isLeaf()) {
						//监听="实时视频操作项"
						if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
							//判断用户是否有视频权限
							boolean isOpenVideoPower = SharedPreferencesUtil.getInstance().isOpenRealVideo();
							// Video mode checks in this order: the user's video permission, then
							// whether the car has any visible channels, then (only when
							// isOnineOpenVideo is set) whether it is online; each refusal shows a
							// toast and stops.
							if(!isOpenVideoPower){
								TextUtils.showToast(getApplicationContext(), MainActivity.this.getResources().getString(R.string.video_user_not_open_video_permisssion));
							}else{
								//判断车辆是否有视频通道
								if(node.getVisibleChannels() == 0){
									TextUtils.showToast(getApplicationContext(), MainActivity.this.getResources().getString(R.string.video_not_open_video_permisssion));
								}else {
									//判断矩阵上开启视频的情况
									if (isOnineOpenVideo) {
										//判断车辆是否离线
										if (node.getOlState() == 0) {
											TextUtils.showToast(getApplicationContext(),node.getName() + " " + getResources().getString(R.string.main_connect_offline));
										} else {
											// isFocus false and isSwitchConn true;
											// onConnectCarCompleted later reads the openvideo and
											// changeconndev flags from the task's result.
											connectCarTask(node, false, true);
										}
									}else{
										connectCarTask(node, false, true);
									}
								}
							}
						}else if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_MAP) {
							//监听="GPS订阅操作项"
							//进行车辆树刷新ui
							mTreeAdapter.updateTreeCheckedStatus(true, node);
							//获取到所有已选择的车辆ids
							mGPSSubscribeSet = mTreeAdapter.getGPSSubscribe();
							// Map mode stores the new subscription set in the application and in
							// preferences, then tells the listener which car is selected.
							myApp.setmGPSSubscribe(mGPSSubscribeSet);
							//将已选择的车辆ids存放到共享配置文件中
							SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
							if (mGPSSubscribeListener != null) {
								//设置当前选中的车辆id
								mGPSSubscribeListener.onSelectedDevId(node.getId());
							}
							// The last GPS fix for this one car is requested only when the API
							// object exists and its handle is non-zero.
							if (myApp.getmAPIs() != null && myApp.getmAPIsHandle() != 0) {
								List<String> ids = new ArrayList<String>();
								ids.add(node.getId());
								//获取该车辆最新的gps
								myApp.getmAPIs().GetLastGPS(myApp.getmAPIsHandle(), ids.toArray());
							}
							// After 500 ms the flag is cleared before the menu toggles, so the
							// subscription started on menu close skips the last-GPS fetch that was
							// just requested for this car.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									isGetLastGPS = false;
									mMenu.toggleMenu();
								}
							}, 500);
						}else if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_TRACKPLAY) {
							//监听="历史轨迹视频项"
							if (mFragmentTabOptions != null) {
								//加载相应车辆id的历史轨迹视频
								mFragmentTabOptions.loadTrackPlayBack(node.getCarLicence(),
										node.getRegisterIp(),
										String.valueOf(node.getTransmitPort()),
										node.getId());
							}
							// The menu toggles even when the options fragment is null and no track
							// is loaded.
							mMenu.toggleMenu();
						}else if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_PLAYBACK) {
							//监听="历史回放项"
							String id = node.getId();//DEVICEID
							String registerip = node.getRegisterIp();//SERVERIP
							String transmitip = node.getTransmitIp();
							String registerport = String.valueOf(node.getRegisterPort());//RPORT
							String transmitport = String.valueOf(node.getTransmitPort());//VPORT
							Bundle bundle = new Bundle();	
							// The playback fragment receives the device id, the register IP and
							// port, and the transmit port under the keys it reads.
							bundle.putString("DEVICEID", id);
							bundle.putString("SERVERIP", registerip);
							bundle.putString("RPORT", registerport);
							bundle.putString("VPORT", transmitport);
							FragmentPlayBack fragmentplayback = new FragmentPlayBack();
							fragmentplayback.setArguments(bundle);
							// Requires the options fragment to contain a child tagged
							// "itemoptionrealback"; findFragmentByTag returns null otherwise, and
							// the chained call then throws NullPointerException.
							FragmentManager fm = mFragmentTabOptions.getChildFragmentManager().findFragmentByTag("itemoptionrealback").getChildFragmentManager();
					        FragmentTransaction transaction = fm.beginTransaction(); //开始事物
					        // replace removes whatever playback fragment was already in
					        // realback_container.
					        transaction.replace(R.id.realback_container, fragmentplayback);  //替换
					        transaction.commitAllowingStateLoss();  //提交事物
							mMenu.toggleMenu();
						}
					}
					
				}
			});
			//车辆树左边&&右边mark（方框）click事件回调
			mTreeAdapter.setOnTreeMarkClickListener(new TreeListViewAdapter.OnTreeMarkClickListener() {
				//树节点回调后的执行点击事件
				@Override
				public void onClick(View view) {
					// The clicked view is the CheckBox itself, and its tag holds its Node.
					// CompoundButton toggles before the listener runs, so isChecked is already the
					// new state.
					CheckBox mCheckBox = (CheckBox) view;
					boolean ischecked = mCheckBox.isChecked();
					Node node = (Node) view.getTag();
					//进行车辆树刷新ui
					mTreeAdapter.updateTreeCheckedStatus(ischecked, node);
					//获取到所有已选择的车辆ids
					mGPSSubscribeSet = mTreeAdapter.getGPSSubscribe();
					//对比已选择的车辆ids更改后的车辆ids,返回已改变的车辆ids
					Set<String> checkResult = getChangeGPSSubscribe(myApp.getmGPSSubscribe(), mGPSSubscribeSet, ischecked);
					if (mGPSSubscribeListener != null) {
						mGPSSubscribeListener.onChangeGPSSubscribe(checkResult, ischecked);
					}
					myApp.setmGPSSubscribe(mGPSSubscribeSet);
					SharedPreferencesUtil.getInstance().putGPSSubscribe(mGPSSubscribeSet);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		//给tree组件设置视图
		mCarListTree.setAdapter(mTreeAdapter);

		// A headless fragment added without a container under the tag "maindata"; it carries the
		// tree, the running tasks and the search key that the code below picks up.
		FragmentManager fm = getSupportFragmentManager();
		mFragmentData = (FragmentMainData) fm.findFragmentByTag("maindata");
		if (mFragmentData == null) {
			mFragmentData = new FragmentMainData();
			fm.beginTransaction().add(mFragmentData, "maindata").commit();
		}

		//获取到车辆树的异步请求（若子Fragment存在则说明存在异步请求，此时需将异步请求交给当前的Activity处理）
		mLoadingTreeAsyncTask = mFragmentData.getGetTreeData();
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.setActivity(this);
		}
		//获取到打开video的异步请求（若子Fragment存在则说明存在异步请求，此时需将异步请求交给当前的Activity处理）
		mConnectCarAsyncTask = mFragmentData.getConnCarData();
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.setActivity(this);
		}
		//获取到所有车辆树数据(若子Fragment存在则说明存车辆树数据，此时需将数据交给当前的Activity处理)
		mTreeNodeList = mFragmentData.getCarTreeDatas();
		if (mTreeNodeList != null && mTreeNodeList.size() != 0) {
			//刷新ui
			mTreeAdapter.setTreeNodes(mTreeNodeList);
			//判断是否是搜索状态
			if(!"".equals(mFragmentData.getSearchChar())){
				mTreeAdapter.setmShowState(1);
				mTreeAdapter.onSearchByKey(mFragmentData.getSearchChar());
				mSearchEditText.setEnabled(false);
				mSearchImageView.setVisibility(View.GONE);
				mSearchExitImageView.setVisibility(View.VISIBLE);
			}
		} else if (mLoadingTreeAsyncTask == null) {
			//没有车辆树数据时，延时加载车辆树
			myApp.setmConnectedCarInfoEntity(null);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadingTreeTask(false);
				}
			}, 1200);
		}

		//是否是报警中心
		isAlarmCenter = SharedPreferencesUtil.getInstance().isAlarmCenter();
		//设置在共享配置文件中已选择的所有车辆ids
		mGPSSubscribeSet = SharedPreferencesUtil.getInstance().getGPSSubscribe();
		myApp.setmGPSSubscribe(mGPSSubscribeSet);
		// Calls size() directly, so this relies on the preferences returning a non-null set.
		LogManager.d(TAG, "mGPSSubscribeSet.size()=" + mGPSSubscribeSet.size());
		//菜单已经打开时候，进行打开菜单
		if (myApp.isOpen()) {
			isGetLastGPS = true;
			mMenu.toggleMenu();
		}
	}


	@Override
	public void onClick(View view) {
		LogManager.d(TAG, "onClick()");
		switch (view.getId()) {
		case R.id.carlist_refresh:
			//刷新车辆树
			loadingTreeTask(false);
			break;
		case R.id.carlist_search_et:
			//若当前搜索栏不是获取焦点状态，则使其获取焦点，进而弹出软键盘
			if(!mSearchEditText.isFocusable()){
				mSearchEditText.setFocusable(true);
				mSearchEditText.setFocusableInTouchMode(true);
				mSearchEditText.requestFocus();
				mSearchEditText.requestFocusFromTouch();
				InputMethodManagerUtils.openInputMethod(MainActivity.this,mSearchEditText);
			}
			break;
		case R.id.carlist_search_imageview:
			//点击了放大镜图标，进行搜索车辆树
			if(!"".equals(mSearchEditText.getText().toString())){
				mSearchEditText.setEnabled(false);
				mSearchImageView.setVisibility(View.GONE);
				mSearchExitImageView.setVisibility(View.VISIBLE);
				//开线程进行搜索
				searchCarTask();
				myApp.setmExpandMap(mTreeAdapter.getExpandMap());
				mTreeAdapter.setmShowState(1);
				mFragmentData.setSearchChar(mSearchEditText.getText().toString().trim());
				mTreeAdapter.onSearchByKey(mSearchEditText.getText().toString().trim());
			}
			break;
		case R.id.carlist_search_exit_imageview:
			//点击了取消小图标，退出搜索状态，进而显示所有车辆树
			mSearchEditText.setEnabled(true);
			mSearchImageView.setVisibility(View.VISIBLE);
			mSearchExitImageView.setVisibility(View.GONE);
			// Show state 2 returns the adapter to the full tree; clearing the saved key stops a
			// recreated activity from re-entering search.
			mTreeAdapter.setmShowState(2);
			mFragmentData.setSearchChar("");
			mTreeAdapter.expandTree(myApp.getmExpandMap());
			break;
		}
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // BACK is consumed and needs a second press within 2.5 s to exit; other keys go on to the
	    // system.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)  ) {
	    	if(!isExit){
	    		isExit = true;
	    		Toast.makeText(MainActivity.this, getResources().getString(R.string.main_exit), Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2500);
	    	}else{
	    		// finish() only schedules destruction, so the activity can still create and run
	    		// the logout task right after it.
	    		finish();
	    		logoutTask();
	    	}
	    	return true;
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogManager.e(TAG, "onRestoreInstanceState()");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogManager.e(TAG, "onSaveInstanceState()");
		//当程序在内存中被销毁时，为了减少不必要的同步，需要将一些异步进行解绑
		if (mLoadingTreeAsyncTask != null) {
			// The stored tasks and the service lose their activity reference while state is saved;
			// onResume and initViews attach the current activity again.
			mLoadingTreeAsyncTask.setActivity(null);
		}
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.setActivity(null);
		}
		if (mCeibaiiLocalService != null) {
			mCeibaiiLocalService.setmMainActivity(null);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Gps的订阅监听
	 * @param mGPSSubscribeListener
	 */
	public void setGPSSubscribeListener(GPSSubscribeListener mGPSSubscribeListener) {
		LogManager.d(TAG, "setGPSSubscribeListener()");
		this.mGPSSubscribeListener = mGPSSubscribeListener;
		// A newly registered listener first receives the current state: the connected car id, the
		// alarm-center flag, the online map and the subscription set.
		if (this.mGPSSubscribeListener != null) {
			if (myApp.getmConnectedCarInfoEntity() != null) {
				//当前已连接的车辆id
				this.mGPSSubscribeListener.onSelectedDevId(myApp.getmConnectedCarInfoEntity().getId());
			}
			//报警中心的监听
			this.mGPSSubscribeListener.onChangeAlarmCenter(isAlarmCenter);
			//当前车辆的所有在线、离线状态
			this.mGPSSubscribeListener.setOLStatus(getCarOLStatus());
			//当前已选择的车辆ids
			this.mGPSSubscribeListener.setGPSSubscribe(mGPSSubscribeSet);
			//若车辆树节点数据存在，则进行重新读取在线、离线状态，以及gps数据
			if (mTreeNodeList != null && mTreeNodeList.size() > 0) {
				//获取所有车辆的在线、离线状态
				new OLStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), Constant.START_RECV_OL_STATUS);
				if (mGPSSubscribeSet != null) {
					//获取已订阅的gps信息
					isGetLastGPS = true;
					new GPSSubscribeAsyncTask(mGPSSubscribeSet,isGetLastGPS).executeOnExecutor(BaseBiz.getMultiExe());
				}
				new AlarmStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), Constant.START_RECV_ALARM_STATUS);
				LogManager.d(TAG, "mGPSSubscribeSet.size() = " + mGPSSubscribeSet.size());
			}
		}
	}

	/**
	 * 刷新Tree之后界面的订阅已发生改变的车辆ids
	 * @param existsSet 已存在的车辆ids
	 * @param newSet 新添加的车辆ids
	 * @param isCheced 是否已选择状态
	 * @return 已发生改变的车辆ids
	 */
	public Set<String> getChangeGPSSubscribe(Set<String> existsSet, Set<String> newSet, boolean isCheced) {
		LogManager.d(TAG, "originalSet=" + existsSet + "\nnewSet=" + newSet);
		// A null newSet returns existsSet unchanged, and a null existsSet returns newSet itself,
		// not a copy. Otherwise checking returns ids only in newSet and unchecking returns ids
		// only in existsSet. Example: existing {A,B} and new {A,B,C} checked gives {C}; existing
		// {A,B} and new {A} unchecked gives {B}.
		if (newSet != null) {
			Set<String> set = newSet;
			if (existsSet == null) {
				existsSet = newSet;
			} else {
				// 选中时取新增的车辆ids，取消选中时取被移除的车辆ids
				set = new HashSet<String>();
				if (isCheced) {
					for (String s : newSet) {
						if (!existsSet.contains(s)) {
							set.add(s);
						}
					}
				} else {
					for (String s : existsSet) {
						if (!newSet.contains(s)) {
							set.add(s);
						}
					}
				}
				LogManager.d(TAG, "set=" + set);
				existsSet = set;
			}
		}
		return existsSet;
	}

	/**
	 * 报警中心的改变监听
	 * @param ischecked
	 */
	public void setChangeAlarmCenter(boolean ischecked) {
		isAlarmCenter = ischecked;
		if (mGPSSubscribeListener != null) {
			//将改变后的结果通知监听者
			mGPSSubscribeListener.onChangeAlarmCenter(isAlarmCenter);
		}
	}

	/**
	 * 获取所有车辆id和车牌号
	 * @return
	 */
	public Map<String, String> getCarLicence() {
		Map<String, String> licenceMap = new HashMap<String, String>();
		if (mTreeNodeList != null) {
			for (Node node : mTreeNodeList) {
				// Across these lookups, a node whose gId is -1 is treated as a vehicle. The map's
				// value is the node's name, and a repeated id keeps the last node's name.
				if(node.getgId() == -1){
					licenceMap.put(node.getId(), node.getName());
				}
			}
			return licenceMap;
		}
		return licenceMap;
	}

	/**
	 * 获取到车辆中的设备通道数量
	 * @param deviceId 车辆id
	 * @return 返回车辆的通道数量
	 */
	public int checkChannelCount(String deviceId) {
		// Returns 0 for an empty id, a missing tree or an unknown id, the same value as a car with
		// no channels.
		if (!TextUtils.isEmpty(deviceId) && mTreeNodeList != null) {
			for (Node node : mTreeNodeList) {
				if (node.getgId() == -1 && deviceId.equals(node.getId())) {
					return node.getChannelCount();
				}
			}
		}
		return 0;
	}

	/**
	 * 获取到所有车辆的在线、离线的状态
	 * @return 所有车辆的在线、离线的状态
	 */
	public Map<String, Integer> getCarOLStatus() {
		Map<String, Integer> carOLStatusMap = new HashMap<String, Integer>();
		if (mTreeNodeList != null) {
			for (Node node : mTreeNodeList) {
				if (node.getgId() == -1) {
					// Maps each vehicle id to its online state as the tree currently holds it;
					// onParseTreeInfoTaskCompleted feeds this into a tree refresh.
					carOLStatusMap.put(node.getId(), node.getOlState());
				}
			}
		}
		return carOLStatusMap;
	}

	/**
	 * 获取告警车辆列表
	 * @return
	 */
	public Map<String,Long> getCarAlarmStatus() {
		Map<String,Long> carAlarmStatusMap = new HashMap<String,Long>();
		if (mTreeNodeList != null) {
			for (Node node : mTreeNodeList) {
				if(node.getgId() == -1) {
					// Only vehicles with alarm state 1 are included, each mapped to its alarm time
					// in milliseconds.
					if(node.getAlarmState() == 1) {
						carAlarmStatusMap.put(node.getId(),node.getAlarmTimeMillis());
					}
				}
			}
			return carAlarmStatusMap;
		}
		return carAlarmStatusMap;
	}

	@SuppressLint("InlinedApi")
	public void isLockMapScreen(boolean isCanRotate) {
		LogManager.e(TAG, "isLockMapScreen(" + isCanRotate + ")");
		// True keeps the current orientation family but still lets the sensor flip within it, for
		// example landscape to reverse landscape. An orientation that is neither landscape nor
		// portrait leaves the request unchanged. False hands rotation fully to the sensor.
		if (isCanRotate) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	// 根据车辆id获取在ceiba中的device对象
	public OSIDeviceInfo getOSIDeviceInfo(String carId) {
		OSIDeviceInfo info = new OSIDeviceInfo();
		// Returns null rather than an empty info object when the id is null, empty or not found
		// among vehicle nodes.
		if (carId != null && !"".equals(carId)) {
			if (mTreeNodeList != null && mTreeNodeList.size() != 0) {
				for (Node node : mTreeNodeList) {
					if (node.getgId() == -1 && carId.equals(node.getId())) {
		                info.carLicence = node.getCarLicence();
		                info.channelCount = node.getChannelCount();
		                info.deviceId = node.getId();
		                info.deviceUserName = node.getDeviceUserName();
		                info.devicePassWord = node.getDevicePassword();
		                info.deviceType = node.getDeviceType();
		                info.groupId = node.getgId();
		                info.linkType = node.getLinkType();
		                info.registerIp = node.getRegisterIp();
		                info.registerPort = node.getRegisterPort();
		                info.transmitIp = node.getTransmitIp();
		                info.transmitPort = node.getTransmitPort();
						return info;
					}
				}
			}
		}
		return null;
	}
	/**
	 * 非法登录，通过线程进行登出的处理
	 */
	public void settingLogOut() {
		//上传日志
		powerUtils.UploadLoginLog(0);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myApp.setCurrentOptions(Constant.OPTIONS_REALTIMESTATUS);
				myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_MAP);
				logoutTask();
			}
		});
	}

	//获取车辆树
	private LoadingTreeAsyncTask mLoadingTreeAsyncTask;

	public void loadingTreeTask(boolean isCheckCar) {
		// Any running load is cancelled with interruption and replaced. The service is passed as
		// it stands, so it can still be null if the binding has not completed.
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.cancel(true);//cancel(true)
			mLoadingTreeAsyncTask = null;
		}
		if (mLoadingTreeAsyncTask == null) {
			mLoadingTreeAsyncTask = new LoadingTreeAsyncTask(mCeibaiiLocalService, this, isCheckCar);
			// Recording the task in FragmentMainData lets a recreated activity reattach to it in
			// initViews.
			mFragmentData.setGetTreeData(mLoadingTreeAsyncTask);
			mLoadingTreeAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
		}
	}

	public void onLoadingTreeTaskCompleted() {
		// Clears both references, so a later recreation or reload does not reattach to or cancel a
		// finished task.
		mLoadingTreeAsyncTask = null;
		mFragmentData.setGetTreeData(mLoadingTreeAsyncTask);
	}

	/**
	 * 搜索查询车辆树
	 */
	public void searchCarTask(){
		// Runs separately from the adapter's onSearchByKey call in onClick, using the searching
		// text for its dialog.
		new SearchTreeAsyncTask(this,getResources().getString(R.string.progressbar_dialog_seraching)).executeOnExecutor(BaseBiz.getMultiExe());
	}

	//登出
	private LogoutWorkAsyncTask mLogoutWorkAsyncTask;

	private void freeLogoutWorkAsyncTask() {
		if (mLogoutWorkAsyncTask != null) {
			// cancel(true) interrupts the task's thread if it is running; the field is then
			// cleared so a new task can be created.
			mLogoutWorkAsyncTask.cancel(true);//cancel(true)
			mLogoutWorkAsyncTask = null;
		}
	}

	/** 获取车辆在线/离线状态 */
	private OLStatusAsyncTask mOlStatusAsyncTask;

	private void freeOlStatusAsyncTask() {
		if (mOlStatusAsyncTask != null) {
			mOlStatusAsyncTask.cancel(true);//cancel(true)
			mOlStatusAsyncTask = null;
		}
	}

	/** 在报警的车辆状态 */
	private AlarmStatusAsyncTask mAlarmStatusAsyncTask;

	private void freeAlarmStatusAsyncTask() {
		if (mAlarmStatusAsyncTask != null) {
			mAlarmStatusAsyncTask.cancel(true);
			mAlarmStatusAsyncTask = null;
		}
	}

	private void logoutTask() {
		// Unlike the other tasks, logout runs on the single executor, so logout tasks run one
		// after another.
		freeLogoutWorkAsyncTask();

		mLogoutWorkAsyncTask = new LogoutWorkAsyncTask(MainActivity.this, getResources().getString(R.string.progressbar_dialog_logout));
        mLogoutWorkAsyncTask.executeOnExecutor(BaseBiz.getSingleExe());//.execute()
	}
	//连接车辆
	private ConnectCarAsyncTask mConnectCarAsyncTask;

	private void connectCarTask(Node node, boolean isFocus, boolean isSwitchConn) {
		// A connection already in progress is cancelled before a new one starts, so at most one
		// stored connect task exists.
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.cancel(true);//cancel(true)
			mConnectCarAsyncTask = null;
		}
		if (mConnectCarAsyncTask == null) {
			//连接车辆之前，先停止视频
			stopVideo();
			mConnectCarAsyncTask = new ConnectCarAsyncTask(MainActivity.this, getResources().getString(R.string.main_connect_car), isFocus, isSwitchConn);
			mFragmentData.setConnCarData(mConnectCarAsyncTask);
			LogManager.d(TAG, "params[0]=" + node.getRegisterIp() + " params[1]="
					+ String.valueOf(node.getRegisterPort()) + " params[2]="
					+ node.getTransmitIp() + " params[3]="
					+ String.valueOf(node.getTransmitPort()) + " params[4]="
					+ node.getLinkType() + " params[5]=" + node.getId() + " params[8]="
					+ node.getName() + " params[9]="
					+ String.valueOf(node.getChannelCount()));
			// The login server's address is sent in both the register and transmit IP slots, while
			// the ports, link type and credentials come from the node.
			String serverIp = myApp.getmLoginUserEntity().getServerIp();
			// A "host:port" value keeps only the text before the first colon; for example
			// "host:8000" becomes "host".
			if (serverIp.contains(":")) {
				String[] tmp = serverIp.split(":");
				serverIp = tmp[0];
			}
			// The order of these eleven strings is the order the connect task reads them in; the
			// log above numbers the first ten as params[0]..params[9], leaving out the device's
			// user name and password (6 and 7), and the visible-channel mask is appended last.
			mConnectCarAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new String[]{
					serverIp,
					String.valueOf(node.getRegisterPort()),
					serverIp,
					String.valueOf(node.getTransmitPort()),
					node.getLinkType(),
					node.getId(),
					node.getDeviceUserName(),
					node.getDevicePassword(),
					node.getName(),
					String.valueOf(node.getChannelCount()),
					String.valueOf(node.getVisibleChannels())});
		}
	}

	public void onConnectCarCompleted(final Map<String, Object> params) {
		// A null result skips straight to clearing the stored task at the end.
		if (params != null) {
			final int errorcode = (Integer) params.get("errorcode");
			if (errorcode == 0) {
				//上传断开日志
				ConnectedCarInfoEntity mConnectedCarInfoEntity_copy = myApp.getmConnectedCarInfoEntity_copy();
				// The copy holds the previously connected car; its closing log is uploaded before
				// the new car replaces it.
				if(mConnectedCarInfoEntity_copy != null) {
					Log.e("WebService", "reclick connectedCarInfoEntity=" + mConnectedCarInfoEntity_copy.toString());
					int channel = mConnectedCarInfoEntity_copy.getChannel();
					// The channel value is a bit mask scanned up to the channel count. For
					// example, mask 5 (binary 101) with a count of 4 yields channels [0, 2]; bits
					// at or above the count are ignored.
					if (channel > 0) {
						List<Integer> channels = new ArrayList<Integer>();
						for (int i = 0; i < mConnectedCarInfoEntity_copy.getChannelCount(); i++) {
							if (((channel >> i) & 1) != 0) {
								channels.add(i);
							}
						}
						powerUtils.UploadCloseLog(channels, mConnectedCarInfoEntity_copy);
					}
				}
				Log.e("WebService", "reclick");
				// The visible-channel mask comes back as a string and is parsed here, and the
				// channel count is parsed twice below.
				int visibleChannels = Integer.valueOf((String) params.get("visibleChannels"));
				ConnectedCarInfoEntity mConnectedCarInfoEntity = new ConnectedCarInfoEntity();
				mConnectedCarInfoEntity.setId((String) params.get("failid"));
				mConnectedCarInfoEntity.setName((String) params.get("failname"));
				// The new connection starts on the lowest visible channel; getFirstSelectChannel
				// also records its index in the application.
				mConnectedCarInfoEntity.setChannel(getFirstSelectChannel(visibleChannels));
				mConnectedCarInfoEntity.setChannelCount(Integer.valueOf((String) params.get("channelcount")));
				mConnectedCarInfoEntity.setVisibleChannels(visibleChannels);
				VideoPreviewControl.getInstance().setPreviewBiz(Integer.valueOf((String) params.get("channelcount")));
				myApp.setmConnectedCarInfoEntity(mConnectedCarInfoEntity);
				showVideo((Boolean) params.get("openvideo"), (Boolean) params.get("changeconndev"));
				// When no video was opened, the menu closes after 500 ms with the last-GPS flag
				// cleared, as in map mode.
				if(!(Boolean) params.get("openvideo")){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							isGetLastGPS = false;
							mMenu.toggleMenu();
						}
					}, 500);
				}
				LogManager.d(TAG, params.get("failname") + " 连接成功");
			} else {
				Toast.makeText(getApplicationContext(), params.get("failname") + " " + getResources().getString(R.string.main_connect_failed), Toast.LENGTH_SHORT).show();
				LogManager.d(TAG, params.get("failname") + " 连接失败");
			}
		}

		// Runs after success, failure and a null result alike, so the next connect never cancels a
		// finished task.
		mConnectCarAsyncTask = null;
		mFragmentData.setConnCarData(mConnectCarAsyncTask);
	}

	private int getFirstSelectChannel(int visibleChannel) {
		// The loop bound is the mask's value, not a bit count, and for a positive mask the lowest
		// set bit always lies below that bound. For example, mask 6 (binary 110) skips bit 0,
		// stores current channel 1 and returns 2. A mask of 0 or a negative mask skips the loop
		// and returns 1 without touching the current channel.
		for (int i = 0; i < visibleChannel; i++) {
			if (((visibleChannel >> i) & 1) != 0) {
				myApp.setmCurrentChannel(i);
				return 1 << i;
			}
		}
		return 0x00000001;
	}
	private PowerUtils powerUtils;
	private ServiceConnection mServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only for a binder from a service in this process; the service then
			// receives this activity for its callbacks.
			mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder)service).getService();
			mCeibaiiLocalService.setmMainActivity(MainActivity.this);
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public void onParseTreeInfoTaskCompleted(List<Node> treeNodes) {
		LogManager.d(TAG, "onParseTreeInfoTaskCompleted()");
		// An empty or null result keeps the current tree, but the status tasks at the end still
		// start.
		if (treeNodes != null && !treeNodes.isEmpty()) {
			try {
				// A reload merges the current online states, alarm times, expansion and
				// subscription set into the new nodes. The first load fills the tree and keeps the
				// list unfocusable for 2 s.
				if (mTreeNodeList != null && !mTreeNodeList.isEmpty()) {
					Map<String, Integer> carOLStatusMap = getCarOLStatus();
					Map<String,Long> carAlarmStatusSet = getCarAlarmStatus();
					Map<Integer, Object> mExpandMap = mTreeAdapter.getExpandMap();
					//刷新车辆树,更新在线,离线和报警数据
					mTreeNodeList = mTreeAdapter.refreshTreeDatas(treeNodes, carOLStatusMap,carAlarmStatusSet, mExpandMap, mGPSSubscribeSet);
				} else {
					mCarListTree.setFocusable(false);
					mTreeNodeList = mTreeAdapter.setTreeDatas(treeNodes, 10, mGPSSubscribeSet);
					mCarListTree.postDelayed(new Runnable() {
						@Override
						public void run() {
							mCarListTree.setFocusable(true);
						}
					}, 2000);
				}
				mFragmentData.setCarTreeDatas(mTreeNodeList);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		//获取所有车辆的在线、离线状态
		new OLStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), Constant.START_RECV_OL_STATUS);
		if (mGPSSubscribeSet != null) {
			//获取已订阅的gps信息
			isGetLastGPS = true;
			new GPSSubscribeAsyncTask(mGPSSubscribeSet,isGetLastGPS).executeOnExecutor(BaseBiz.getMultiExe());
		}
		new AlarmStatusAsyncTask().executeOnExecutor(BaseBiz.getMultiExe(), Constant.START_RECV_ALARM_STATUS);
	}

	/**
	 * 刷新车辆树中车辆的在线、离线状态
	 * @param olStatusSet 车辆id与在线状态的键值对
	 */
	public void updateTreeOLStatus(Map<String, Integer> olStatusSet) {
		// The adapter is updated first, then the listener receives the same map.
		if (mTreeAdapter != null) {
			mTreeAdapter.updateTreeOLStatus(olStatusSet);
		}
		if(mGPSSubscribeListener != null) {
			mGPSSubscribeListener.onChangeOLStatus(olStatusSet);
		}
	}

	/**
	 * 刷新车辆树中车辆的告警状态
	 * @param mAlarmStatusSet 告警车辆的id集合
	 */
	public void updateTreeAlarmStatus(Set<String> mAlarmStatusSet) {
		LogManager.d(TAG, "updateTreeAlarmStatus()");
		if (mTreeAdapter != null) {
			mTreeAdapter.updateTreeAlarmStatus(mAlarmStatusSet);
		}
	}

	public void showVideo(String carId) {
		// Only the requested car is checked: one with no visible channels is refused.
		for (Node node : mTreeNodeList) {
			if (node.isLeaf()) {
				// The visible-channel check runs before the id null and offline checks, and it
				// stops the scan at the requested car.
				if(node.getVisibleChannels() == 0 && node.getId().equals(carId)){
					TextUtils.showToast(getApplicationContext(), MainActivity.this.getResources().getString(R.string.video_not_open_video_permisssion));
					break;
				}
				if (carId != null && node.getId() != null && !"".equals(node.getId()) && node.getId().equals(carId)) {
					if (node.getOlState() == 0) {
						Toast.makeText(getApplicationContext(), node.getName() + " " + getResources().getString(R.string.main_connect_offline), Toast.LENGTH_SHORT).show();
						break;
					}
					// If this car is already connected, its video is shown without reconnecting. A
					// stored channel mask of 0 is replaced by 1, meaning channel 0.
					if (myApp.getmConnectedCarInfoEntity() != null && node.getId().equals(myApp.getmConnectedCarInfoEntity().getId())) {
						if (myApp.getmConnectedCarInfoEntity().getChannel() == 0) {
							myApp.getmConnectedCarInfoEntity().setChannel(1);
						}
						showVideo(true, false);
						break;
					}
					// A car that is not yet connected is connected with isFocus true and
					// isSwitchConn false.
					connectCarTask(node, true, false);
				}
			}
		}
	}

	/**
	 * @param isFocus 是否打开视频
	 * @param isSwitchConn 是否切换连接车辆
	 */
	private void showVideo(boolean isFocus, boolean isSwitchConn) {
		// This method and the three helpers below do nothing when the options fragment is null.
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.showVideo(isFocus, isSwitchConn);
		}
	}

	private void setMute() {
		LogManager.d(TAG, "setMute()");
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.setMute();
		}
	}

	private void stopVideo() {
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.stopVideo();
		}
	}

	private void setPager(int mPage) {
		if (mFragmentTabOptions != null) {
			mFragmentTabOptions.setPager(mPage);
		}
	}

	@Override
	protected void onStart() {
		LogManager.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		isResume = true;
		LogManager.d(TAG, "onResume()");
		super.onResume();
		// A missing login entity means the session is gone, so the user is told and logged out.
		if(myApp.getmLoginUserEntity() == null){
			//登录对象已为空，提示后进行登出
			Toast.makeText(getApplicationContext(), ErrorCode.parseCode(ErrorCode.ERR_CLTDA_NOCONNECT.getCode()), Toast.LENGTH_SHORT).show();
			settingLogOut();
		}
		//设置需要更改的异步请求放在当前Activity中进行同步
		if (mLoadingTreeAsyncTask != null) {
			mLoadingTreeAsyncTask.setActivity(this);
		}
		if (mConnectCarAsyncTask != null) {
			mConnectCarAsyncTask.setActivity(this);
		}
		//把服务与当前Activity进行关联，使服务中的操作可以操作当前的Activity
		if (mCeibaiiLocalService != null) {
			mCeibaiiLocalService.setmMainActivity(this);
		}
	}

	@Override
	protected void onPause() {
		isResume = false;
		LogManager.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogManager.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		//以bindService()开始的，则需要调用unbindService()进行解绑
		unbindService(mServiceConnection);
		super.onDestroy();
	}
	/**侧边栏**/
	//动画过渡
	public void toggleMenu(View view) {
		// The tree list is made unfocusable for 100 ms while the menu toggles, and the flag is set
		// so the next close fetches the last GPS.
		isGetLastGPS = true;
		mCarListTree.setFocusable(false);
		mMenu.toggleMenu();
		mCarListTree.postDelayed(new Runnable() {
			@Override
			public void run() {
				mCarListTree.setFocusable(true);
			}
		}, 100);
	}

	//菜单显示或隐藏之后回调
	public void openMenuStateChange(boolean isOpen) {
		LogManager.d(TAG, "openMenuStateChange() isOpen=" + isOpen);
		//当打开与关闭相应菜单的时候，进行软键盘操作
		if (isResume) {
			mSearchEditText.setFocusable(isOpen);
			if(isOpen){
				mSearchEditText.setFocusableInTouchMode(true);
				mSearchEditText.requestFocus();
				mSearchEditText.requestFocusFromTouch();
			}else{
				InputMethodManagerUtils.closeInputMethod(MainActivity.this,mSearchEditText);
			}
		}
		// Opening the menu with no tree loaded starts a load.
		if (isOpen && (mTreeNodeList == null || mTreeNodeList.size() == 0)) {
			loadingTreeTask(false);
		}
		// The task is built with the current flag before the flag resets to true, so a false value
		// set elsewhere affects only this one close.
		if (!isOpen) {
			//菜单关闭后重新订阅gps
            new GPSSubscribeAsyncTask(mGPSSubscribeSet,isGetLastGPS).executeOnExecutor(BaseBiz.getMultiExe());
            isGetLastGPS = true;
		}
		// Stored in the application so that initViews can reopen the menu after recreation.
		myApp.setOpen(isOpen);
	}

	public void isAllowTouchScroll(boolean isAllowScroll) {
		// Controls whether touch drags can scroll the sliding menu.
		mMenu.setAllowScroll(isAllowScroll);
	}

	public void OnVideoFullScreen() {
		LogManager.d(TAG, "OnVideoFullScreen()");
		Intent intent = new Intent(this, VideoFullScreenActivity.class);
		intent.putExtra("channel", 12);
		// The request code comes from Constant.RESULT_WIN, and onActivityResult below checks only
		// the result code.
		startActivityForResult(intent, Constant.RESULT_WIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 25, 26 and 27 come back from the full-screen video started with request
		// code 24, only the last one set: mask, mute and channel are read back from the application.
		if (resultCode == Constant.RESULT_CHANNEL || resultCode == Constant.RESULT_MUTE || resultCode == Constant.RESULT_CURRENTPAGER) {
			// After full-screen video returns, the video is shown again without focus or a
			// connection switch, mute is reapplied, and the pager moves to the application's
			// current channel.
			showVideo(false, false);
			setMute();
			setPager(myApp.getmCurrentChannel());
		}
	};

}
