/*
 * Login screen: it hosts the login form fragment, binds CeibaiiLocalService, and runs the login on
 * LoginWorkAsyncTask. The running task is kept in a non-UI data fragment so it outlives a rebuilt
 * activity. The activity detaches itself from the task and the service in onSaveInstanceState and
 * onDestroy, and attaches again in onCreate, onResume and onServiceConnected. The form calls
 * loginTask, which checks the "ip:port" address, records the user, can save the login history, and
 * starts the task. A failed connection arrives in onLoginTaskCompleted with handle 0, and the
 * server's confirmation arrives in onLoginCompleted, which opens MainActivity.
 */
package com.symetia.ceibaii;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.widget.Toast;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.asynctask.LoginWorkAsyncTask;
import com.symetia.ceibaii.callback.TouchEventListener;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.data.FragmentLoginData;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.fragment.FragmentLogin;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.videoview.biz.BaseBiz;
import com.welvorix.apis.WelvorixAPIs;

import java.util.List;

/**
 * 登录界面：承载FragmentLogin，绑定服务，执行登录异步任务
 */
public class LoginActivity extends FragmentActivity {

	private static final String TAG = "LoginActivity";

	private CeibaiiApplication myApp;
	private CeibaiiLocalService mCeibaiiLocalService;
	private FragmentLoginData mFragmentData;
	private LoginWorkAsyncTask mLoginWorkAsyncTask;
	private TouchEventListener mTouchEventListener;
	/** 每次登录只弹出一个错误提示 */
	private int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.d(TAG, "onCreate()");
		setContentView(R.layout.activity_login);
		myApp = CeibaiiApplication.newInstance();
		// The binding is released in onDestroy; the service reference only arrives later, in
		// mServiceConnection.
		bindService(new Intent(this, CeibaiiLocalService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

		FragmentManager fm = getSupportFragmentManager();
		// 保留实例的Fragment保存登录异步任务，Activity重建后把任务交给新的Activity
		mFragmentData = (FragmentLoginData) fm.findFragmentByTag("logindata");
		if (mFragmentData == null) {
			mFragmentData = new FragmentLoginData();
			fm.beginTransaction().add(mFragmentData, "logindata").commit();
		}
		mLoginWorkAsyncTask = mFragmentData.getLoginData();
		if (mLoginWorkAsyncTask != null) {
			// A task left running by the previous activity instance reports to this one from now
			// on.
			mLoginWorkAsyncTask.setActivity(this);
		}
		// On recreation the FragmentManager restores the "login" fragment itself, so adding it
		// again would stack a second form.
		if (savedInstanceState == null) {
			// 登出后返回时带cancelauto，不再自动登录
			FragmentLogin fragmentLogin = FragmentLogin.newInstance(getIntent().getBooleanExtra(Constant.LOGIN_CANCELAUTO, false));
			fm.beginTransaction().add(R.id.login_container, fragmentLogin, "login").commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCeibaiiLocalService != null) {
			// This covers resumes after the service is already connected; the first connection is
			// handled in onServiceConnected, which may arrive after onResume.
			mCeibaiiLocalService.setmLoginActivity(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mLoginWorkAsyncTask != null) {
			// The task and the service must not call into an activity that is being torn down; the
			// next instance reattaches them.
			mLoginWorkAsyncTask.setActivity(null);
		}
		if (mCeibaiiLocalService != null) {
			mCeibaiiLocalService.setmLoginActivity(null);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		if (mLoginWorkAsyncTask != null) {
			mLoginWorkAsyncTask.setActivity(null);
		}
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mCeibaiiLocalService = ((CeibaiiLocalService.LocalBinder) service).getService();
			// Binding is asynchronous, so the activity registers itself here rather than in
			// onCreate.
			mCeibaiiLocalService.setmLoginActivity(LoginActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public void setOnTouchEventListener(TouchEventListener listener) {
		mTouchEventListener = listener;
	}

	/**
	 * 触碰先交给FragmentLogin（收起记录列表），再按默认方式分发
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener's result is ignored; every event still goes through normal dispatch
		// afterwards.
		if (mTouchEventListener != null) {
			mTouchEventListener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 定位权限请求的结果：已授权则继续登录
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array (a cancelled request) counts as denied, and so does any single
		// denial; for example {GRANTED, DENIED} gives false.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		FragmentLogin fragmentLogin = (FragmentLogin) getSupportFragmentManager().findFragmentByTag("login");
		if (granted && fragmentLogin != null) {
			fragmentLogin.login();
		}
	}

	/**
	 * 登录：地址为 ip:port
	 */
	public void loginTask(String serverAddress, String userName, String password, boolean isSave, boolean isAuto) {
		String[] address = serverAddress.trim().split(":");
		int port = -1;
		try {
			// Without a ":" address[1] does not exist and the resulting exception is caught here,
			// leaving port at -1 so the check below rejects it.
			port = Integer.parseInt(address[1].trim());
		} catch (RuntimeException e) {
			LogManager.e(TAG, "bad server address " + serverAddress);
		}
		if (address.length != 2 || port <= 0 || port > 65535 || address[0].trim().length() == 0) {
			Toast.makeText(getApplicationContext(), ErrorCode.parseCode(ErrorCode.ERR_CLTDA_PARAMETER.getCode()), Toast.LENGTH_SHORT).show();
			return;
		}
		String serverIp = address[0].trim();
		// This resets the one-toast-per-login guard that onLoginTaskCompleted checks.
		mCount = 0;
		// 只保存ip，网页地址由ip和网页端口组成
		LoginUserEntity loginUser = new LoginUserEntity();
		loginUser.setServerIp(serverIp);
		loginUser.setUserName(userName);
		loginUser.setPassword(password);
		myApp.setmLoginUserEntity(loginUser);
		if (isSave) {
			// The history is keyed by the whole trimmed "ip:port" string, with the port also
			// stored separately.
			writeLoginList(serverAddress.trim(), String.valueOf(port), userName, password);
		}
		if (mCeibaiiLocalService != null) {
			mCeibaiiLocalService.showLoginDialog();
		}
		mLoginWorkAsyncTask = new LoginWorkAsyncTask(this, getResources().getString(R.string.progressbar_dialog_login));
		// The task is stored in the data fragment so that a rebuilt activity can pick it up in
		// onCreate.
		mFragmentData.setLoginData(mLoginWorkAsyncTask);
		// The parameters are passed in this order: server IP, port, client type, user name,
		// password.
		mLoginWorkAsyncTask.executeOnExecutor(BaseBiz.getSingleExe(), serverIp, String.valueOf(port),
				String.valueOf(WelvorixAPIs.CLIENT_TYPE_ANDROID_PHONE), userName, password);
	}

	/**
	 * 保存登录记录：已有的服务器和用户就地更新，新的放在列表最前面；密码为空表示不保存密码
	 */
	public void writeLoginList(String serverName, String port, String userName, String password) {
		List<ServerEntity> serverList = myApp.getLoginList();
		// The application's cached list is used first; the stored list is read only when nothing
		// is cached.
		if (serverList == null) {
			serverList = SharedPreferencesUtil.getInstance().getList();
		}
		ServerEntity server = null;
		for (ServerEntity s : serverList) {
			if (serverName.equals(s.getServerName())) {
				server = s;
				break;
			}
		}
		if (server == null) {
			server = new ServerEntity();
			server.setServerName(serverName);
			server.setPort(port);
			// Only a new server goes to the front; an existing server keeps its place, and its
			// stored port is not changed.
			serverList.add(0, server);
		}
		List<UserEntity> userList = server.getUserList();
		UserEntity user = null;
		for (UserEntity u : userList) {
			if (userName.equals(u.getUserName())) {
				user = u;
				break;
			}
		}
		if (user == null) {
			user = new UserEntity();
			user.setUserName(userName);
			userList.add(0, user);
		}
		// The password is overwritten for both new and existing users, so saving with an empty
		// password clears a stored one.
		user.setPassword(password);
		server.setUserList(userList);
		SharedPreferencesUtil.getInstance().putList(serverList);
		myApp.setLoginList(serverList);
	}

	/**
	 * 登录任务结束：句柄为0说明没有连上服务器
	 */
	public void onLoginTaskCompleted(int handle, String[] response) {
		LogManager.d(TAG, "onLoginTaskCompleted() handle=" + handle + " response=" + response[0]);
		// The finished task is dropped here so that onSaveInstanceState and onDestroy no longer
		// detach it.
		mLoginWorkAsyncTask = null;
		mFragmentData.setLoginData(null);
		if (handle == 0) {
			if (mCeibaiiLocalService != null) {
				mCeibaiiLocalService.hideLoginDialog();
			}
			// mCount starts at 0 for each loginTask, so repeated failures within one login show
			// only one toast.
			if (mCount == 0) {
				mCount++;
				Toast.makeText(getApplicationContext(), ErrorCode.parseCode(ErrorCode.ERR_CLTDA_NOCONNECT.getCode()), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 服务器确认登录（可能在SDK的线程中调用）：进入主界面
	 */
	public void onLoginCompleted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A second confirmation arriving after the switch would otherwise start
				// MainActivity twice.
				if (isFinishing()) {
					return;
				}
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

}
