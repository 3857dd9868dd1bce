/*
 * Bound service that takes session callbacks from the SDK and turns them into login, device-tree,
 * online-status and alarm updates for whichever LoginActivity or MainActivity is attached at the
 * time. Each long step (login, tree load, status parse) has a started/completed flag pair. A
 * result that arrives while no activity is attached is kept and handed over later by
 * setmLoginActivity or setmMainActivity. Timeouts, toasts and the three-second alarm refresh all
 * run through mUpdateHandler. Session callbacks arrive on the SDK thread, and tree and status
 * parsing run on a shared executor before reporting back through the onParse...Completed methods.
 * The helpers at the end append text lines to a file or recreate it empty.
 */
package com.symetia.ceibaii;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welvorix.apis.WelvorixAPIs;
import com.welvorix.apis.IRegisterIOTCListener;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.asynctask.ParseOLStatusAsyncTask;
import com.symetia.ceibaii.asynctask.ParseTreeInfoAsyncTask;
import com.symetia.ceibaii.common.ErrorCode;
import com.symetia.ceibaii.fragment.FragmentProgressBarDialog;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.PowerUtils;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;
import com.symetia.treeview.helper.Node;
import com.symetia.videoview.biz.BaseBiz;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeibaiiLocalService extends Service implements IRegisterIOTCListener {
	private static final String TAG = "CeibaiiLocalService";
	/**
	 * Online status from the last status parse, replaced whole on each parse. unregisterIOListener
	 * sets it to null, after which status delivery is skipped.
	 */
	private Map<String, Integer> olStatusMap;
	/**
	 * Tree nodes from the last tree parse. Null before the first result, after
	 * unregisterIOListener, and after a tree request reports an error.
	 */
	private List<Node> mTreeList;
	/**
	 * Alarm keys collected from alarm callbacks on the SDK thread and drained every three seconds
	 * on the handler thread. Every access locks on the set itself, and repeated alarms for one key
	 * between two drains collapse into one entry.
	 */
	private Set<String> alarmSet = new HashSet<String>();
	/**
	 * The attached activities, set by their setters. While one is null, finished results wait
	 * behind the completed flags below.
	 */
	private LoginActivity mLoginActivity;
	private MainActivity mMainActivity;

	/** 标记任务是否被启动过 */
	private boolean isLoginTaskStarted;
	/** 标记任务是否被执行过完 */
	private boolean isLoginTaskCompleted;

	/** 标记任务是否被启动过 */
	private boolean isParseOLStatusTaskStarted;
	/** 标记任务是否被执行过完 */
	private boolean isParseOLStatusTaskCompleted;

	/** 标记任务是否被启动过 */
	private boolean isLoadingTreeTaskStarted;
	/** 标记任务是否被执行过完 */
	private boolean isLoadingTreeTaskCompleted;
	/**
	 * Message codes for mUpdateHandler. A login or tree timeout is cancelled with removeMessages
	 * when the matching result arrives first.
	 */
	private static final int MSG_LOGIN_TIMEOUT = 1;
	private static final int MSG_LOADINGTREE_TIMEOUT = 2;
	private static final int MSG_UPDATE_ALARM_STATE = 3;
	private static final int MSG_HANDLE_ERRORCODE = 4;
	private FragmentProgressBarDialog mLoginFragmentProgressBarDialog;
	private FragmentProgressBarDialog mLoadingTreeFragmentProgressBarDialog;
	/**
	 * Returned from onBind so clients in the same process can reach this instance through
	 * LocalBinder.
	 */
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Created in onCreate and used after a balance-info reply to upload logs.
	 */
	private PowerUtils powerUtils;

	@Override
	public IBinder onBind(Intent intent) {
		LogManager.i(TAG, "onBind()");
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogManager.i(TAG, "onCreate()");
		powerUtils = new PowerUtils();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogManager.i(TAG, "onDestroy()");

		// Stops the self-reposting alarm refresh so no queued message runs against a destroyed
		// service.
		mUpdateHandler.removeMessages(MSG_UPDATE_ALARM_STATE);
		alarmSet.clear();
		if (olStatusMap != null) {
			olStatusMap.clear();
		}
		if (mTreeList != null) {
			mTreeList.clear();
		}
		// The API object may not exist, so it is checked before unregistering.
		if (CeibaiiApplication.newInstance().getmAPIs() != null) {
			CeibaiiApplication.newInstance().getmAPIs().unregisterIOListener(this);
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogManager.i(TAG, "onStart()");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogManager.i(TAG, "onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogManager.i(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	/**
	 * Registers this service as the listener, which must happen before any session callback can
	 * reach receviceSessionInfo.
	 */
	public void registerIOListener(WelvorixAPIs mAPIs) {
		LogManager.i(TAG, "registerIOListener()");
		mAPIs.registerIOListener(this);
	}

	/**
	 * Besides unregistering, sets the cached tree and status map to null. A later setmMainActivity
	 * then has nothing to hand over until new results arrive.
	 */
	public void unregisterIOListener(WelvorixAPIs mAPIs) {
		mUpdateHandler.removeMessages(MSG_UPDATE_ALARM_STATE);
		LogManager.i(TAG, "unregisterIOListener()");
		mAPIs.unregisterIOListener(this);
		if (mTreeList != null) {
			mTreeList.clear();
			mTreeList = null;
		}
		if (olStatusMap != null) {
			olStatusMap.clear();
			olStatusMap = null;
		}
		alarmSet.clear();

	}

	public LoginActivity getmLoginActivity() {
		return mLoginActivity;
	}

	/**
	 * Called with an activity when one attaches and with null when it goes away. The order
	 * matters: the old dialog is dismissed on null, the field is replaced, the dialog is shown
	 * again if a login is still running, and a login that finished while detached is delivered.
	 */
	public void setmLoginActivity(LoginActivity mLoginActivity) {
		LogManager.d(TAG, "mLoginActivity=" + mLoginActivity);
		// 之前传入了，之后干掉了
		if (mLoginActivity == null) {// 控制dialog不泄露
			if (mLoginFragmentProgressBarDialog != null) {
				try {
					mLoginFragmentProgressBarDialog.dismiss();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} finally {
					mLoginFragmentProgressBarDialog = null;
				}
			}
		}
		this.mLoginActivity = mLoginActivity;
		if (mLoginActivity != null && isLoginTaskStarted) {// 说明Login已经被启动，就直接显示，不等后面登录
			mLoginFragmentProgressBarDialog = new FragmentProgressBarDialog(mLoginActivity.getResources().getString(R.string.progressbar_dialog_login));
			try {
				mLoginFragmentProgressBarDialog.show(mLoginActivity.getFragmentManager(), "LOGIN");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Example: the online callback arrives while no LoginActivity is attached, so
		// isLoginTaskCompleted stays true and onLoginCompleted fires here once an activity is set.
		if (isLoginTaskCompleted) {// 登录处理完毕了，但是Login
															// Activity没传入，
			// 现在传过来了
			notifyLoginActivityLoginTaskCompleted();
		}

	}

	/**
	 * Clears the completed flag only when delivery happened, so an undelivered completion survives
	 * until an activity attaches.
	 */
	private void notifyLoginActivityLoginTaskCompleted() {
		if (mLoginActivity != null) {
			mLoginActivity.onLoginCompleted();
			isLoginTaskCompleted = false;
		}
	}

	/**
	 * Does nothing without an attached LoginActivity, so in that case no flag or timeout is set.
	 * Otherwise it marks the login started and not completed, and the 20 * 1000 ms message gives a
	 * 20-second timeout unless an online, offline or failure callback removes it first.
	 */
	public void showLoginDialog() {
		if (mLoginActivity != null) {
			isLoginTaskStarted = true;
			isLoginTaskCompleted = false;
			mLoginFragmentProgressBarDialog = new FragmentProgressBarDialog(mLoginActivity.getResources().getString(R.string.progressbar_dialog_login));
			try {
				mLoginFragmentProgressBarDialog.show(mLoginActivity.getFragmentManager(), "LOGIN");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 从此时开始计算登录超时时间，收到登录相关回调后会移除该条消息
			mUpdateHandler.sendEmptyMessageDelayed(MSG_LOGIN_TIMEOUT, 20 * 1000);
		}
	}

	/**
	 * The SDK thread may call this. The method then re-posts itself to mUpdateHandler, whose
	 * looper belongs to the thread that built the service, so the dismissal runs there.
	 */
	public void hideLoginDialog() {
		// SDK的回调在它自己的线程中：对话框在主线程关闭
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mUpdateHandler.post(new Runnable() {
				@Override
				public void run() {
					hideLoginDialog();
				}
			});
			return;
		}
		if (mLoginFragmentProgressBarDialog != null) {
			try {
				mLoginFragmentProgressBarDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mLoginFragmentProgressBarDialog = null;
			}
		}
	}

	public MainActivity getmMainActivity() {
		return mMainActivity;
	}

	/**
	 * Works like setmLoginActivity for the tree dialog, and also hands over a tree or status
	 * result that finished while MainActivity was detached.
	 */
	public void setmMainActivity(MainActivity mMainActivity) {
		LogManager.d(TAG, "mMainActivity=" + mMainActivity);
		// 之前传入了，之后取消了
		if (mMainActivity == null) {// 控制dialog不泄露
			if (mLoadingTreeFragmentProgressBarDialog != null) {
				try {
					mLoadingTreeFragmentProgressBarDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mLoadingTreeFragmentProgressBarDialog = null;
				}
			}
		}
		this.mMainActivity = mMainActivity;
		if (mMainActivity != null && isLoadingTreeTaskStarted) {// 说明加载树已经被启动，就直接显示
			mLoadingTreeFragmentProgressBarDialog = new FragmentProgressBarDialog(mMainActivity.getResources().getString(R.string.progressbar_dialog_loading_tree));
			try {
				mLoadingTreeFragmentProgressBarDialog.show(mMainActivity.getFragmentManager(), "Loading");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// A finished tree is delivered only when no newer load is running.
		if (!isLoadingTreeTaskStarted && isLoadingTreeTaskCompleted) {// 返回了ParseTree，
																		// 但是mainActivity还没创建，
			// 现在传过来了
			notifyMainActivityLoadingTreeTaskCompleted();

		}
		if (!isParseOLStatusTaskStarted && isParseOLStatusTaskCompleted) {
			notifyMainActivityParseOLStatusTaskCompleted();
		}

	}

	/**
	 * Needs both an attached activity and a non-null tree. The list's lock is held while
	 * MainActivity receives it, so other code that locks the list waits.
	 */
	private void notifyMainActivityLoadingTreeTaskCompleted() {
		if (mMainActivity != null && mTreeList != null) {
			// 树加载完毕，把树数据交给MainActivity
			synchronized (mTreeList) {
				mMainActivity.onParseTreeInfoTaskCompleted(mTreeList);
			}
			isLoadingTreeTaskCompleted = false;
		}
	}

	private void notifyMainActivityParseOLStatusTaskCompleted() {
		if (mMainActivity != null && olStatusMap != null) {
			mMainActivity.updateTreeOLStatus(olStatusMap);
			isParseOLStatusTaskCompleted = false;
		}
	}

	/**
	 * The tree parse result arrives here, and so does null when a tree request reports an error.
	 * The method cancels the load timeout, restarts the three-second alarm refresh, stores the
	 * list and marks the load finished, then tries delivery before hiding the dialog. With null,
	 * delivery is skipped because a non-null list is required.
	 */
	public void onParseTreeInfoTaskCompleted(List<Node> mTreeDatasList) {
		LogManager.d(TAG, "onParseTreeInfoTaskCompleted()");
		// 加载树完毕了，不再处理加载树超时
		mUpdateHandler.removeMessages(MSG_LOADINGTREE_TIMEOUT);
		mUpdateHandler.removeMessages(MSG_UPDATE_ALARM_STATE);
		mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_ALARM_STATE, 3 * 1000);

		mTreeList = mTreeDatasList;
		isLoadingTreeTaskStarted = false;
		isLoadingTreeTaskCompleted = true;

		notifyMainActivityLoadingTreeTaskCompleted();

		hideLoadingTreeDialog();

	}

	/**
	 * Stores the map from the status parse and tries delivery. If MainActivity is absent, the map
	 * waits for setmMainActivity.
	 */
	public void onParseOLStatusTaskCompleted(Map<String, Integer> map) {
		olStatusMap = map;
		notifyMainActivityParseOLStatusTaskCompleted();
		isParseOLStatusTaskStarted = false;
		isParseOLStatusTaskCompleted = true;
	}

	/**
	 * Starts a tree load only if MainActivity is attached. onParseTreeInfoTaskCompleted removes
	 * the 20-second MSG_LOADINGTREE_TIMEOUT when a result comes first.
	 */
	public void showLoadingTreeDialog() {
		if (mMainActivity != null) {
			isLoadingTreeTaskStarted = true;
			isLoadingTreeTaskCompleted = false;
			mLoadingTreeFragmentProgressBarDialog = new FragmentProgressBarDialog(mMainActivity.getResources().getString(R.string.progressbar_dialog_loading_tree));
			try {
				mLoadingTreeFragmentProgressBarDialog.show(mMainActivity.getFragmentManager(), "Loading");
			} catch (Exception e) {
				e.printStackTrace();
			}
			mUpdateHandler.sendEmptyMessageDelayed(MSG_LOADINGTREE_TIMEOUT, 20 * 1000);
		}
	}

	/**
	 * Accepts a missing dialog. The field is cleared in finally, so a dismiss that throws is not
	 * retried.
	 */
	public void hideLoadingTreeDialog() {
		if (mLoadingTreeFragmentProgressBarDialog != null) {
			try {
				mLoadingTreeFragmentProgressBarDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mLoadingTreeFragmentProgressBarDialog = null;
			}
		}
	}

	/**
	 * Built together with the service, so it runs on the looper of the thread that creates the
	 * service. All toasts and dialog work queued here run there rather than on the SDK callback
	 * thread.
	 */
	public Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Acts only if the load is still marked started. A result that arrived first has
			// already cleared the flag and removed this message.
			case MSG_LOADINGTREE_TIMEOUT:
				if (isLoadingTreeTaskStarted) {
					isLoadingTreeTaskStarted = false;
					// 把可能存在的返回树数据处理了
					notifyMainActivityLoadingTreeTaskCompleted();
					hideLoadingTreeDialog();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.main_loading_timeout), Toast.LENGTH_SHORT).show();
				}
				break;
			// Reschedules itself: each run drains alarms into MainActivity and posts the next run
			// three seconds later, until removeMessages stops the loop.
			case MSG_UPDATE_ALARM_STATE:
				notifyMainActivityUpdateAlarmState();
				mUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_ALARM_STATE, 3 * 1000);
				break;
			case MSG_LOGIN_TIMEOUT:
				if (isLoginTaskStarted) {
					isLoginTaskStarted = false;
					Toast.makeText(getApplicationContext(), ErrorCode.parseCode(ErrorCode.ERR_CLTDA_TIMEOUT.getCode()), Toast.LENGTH_SHORT).show();
					hideLoginDialog();
				}
				break;
			// arg1 carries the error code. No toast is shown without a LoginActivity, and the
			// activity's count allows only one toast while that count stays above zero.
			case MSG_HANDLE_ERRORCODE:

				if (mLoginActivity != null && mLoginActivity.getCount() == 0) {// 避免弹出多个toast
					mLoginActivity.setCount(mLoginActivity.getCount() + 1);
					Toast.makeText(getApplicationContext(), ErrorCode.parseCode(msg.arg1), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Passes alarmSet to MainActivity and clears it under the set's own lock. An alarm added on
	 * the SDK thread therefore lands in either this batch or the next one.
	 */
	private void notifyMainActivityUpdateAlarmState() {
		// 修改树的状态，数据
		if (mMainActivity != null) {
			synchronized (alarmSet) {
				mMainActivity.updateTreeAlarmStatus(alarmSet);
				alarmSet.clear();
			}
		}

	}

	/**
	 * Runs on the SDK thread. The first len bytes of datas are decoded as UTF-8, then the method
	 * branches on cmd. UI work goes through mUpdateHandler, and tree and status parsing go to the
	 * shared executor.
	 */
	@Override
	public void receviceSessionInfo(int cmd, byte[] datas, int len) {
		String command = new String(datas, 0, len, Charset.forName("utf-8"));
		LogManager.d(TAG, "cmd=" + cmd + "\n" + "command=" + command);
		if (cmd == 88) {
			Log.e(TAG, "jdoe "+command);
		}
		// A toast is queued only if something was affected: a login in progress, or an attached
		// MainActivity, which is told to log out.
		if (cmd == WelvorixAPIs.CLTDA_MSG_CONN_OFFLINE) {// 被踢下线
			boolean isToast = false;
			if (isLoginTaskStarted) {
				isLoginTaskStarted = false;
				isLoginTaskCompleted = false;
				hideLoginDialog();
				isToast = true;
			}
			if (mMainActivity != null) {
				mMainActivity.settingLogOut();
				isToast = true;
			}
			if (isToast) {
				mUpdateHandler.removeMessages(MSG_LOGIN_TIMEOUT);
				Message msg = new Message();
				msg.arg1 = ErrorCode.ERR_CLTDA_OFFLINE.getCode();
				msg.what = MSG_HANDLE_ERRORCODE;
				mUpdateHandler.sendMessage(msg);
			}

		} else if (cmd == WelvorixAPIs.CLTDA_MSG_CONN_ONLINE) {// 连接上的回调

			// The flags are updated before notifying, so if no LoginActivity is attached yet,
			// setmLoginActivity can still see the completed state of a pending login and notify
			// later.
			isLoginTaskCompleted = isLoginTaskStarted;
			isLoginTaskStarted = false;
			try {
				JSONObject ret = new JSONObject(command);
				Log.e("asmith", "CLTDA_MSG_CONN_ONLINE " + ret.toString());
			} catch (Exception e) {

			}

			// After going online, balance info is requested; its reply comes back as an operation
			// result with key getbalanceinfo.
			CeibaiiApplication apps = CeibaiiApplication.newInstance();
			WelvorixAPIs mAPIs = apps.getmAPIs();
			if (mAPIs != null)
				mAPIs.GetBalanceInfo(apps.getmAPIsHandle());

			notifyLoginActivityLoginTaskCompleted();

			hideLoginDialog();

			// Once the online state is handled, the pending 20-second login timeout is no longer
			// needed.
			mUpdateHandler.removeMessages(MSG_LOGIN_TIMEOUT);

		} else if (cmd == WelvorixAPIs.CLTDA_MSG_LOGIN_FAILED) {// 登录之后的回调

			// The pending login is cleared only if one was started. Any error code in the reply is
			// queued as a toast, and unparseable text is only logged.
			if (isLoginTaskStarted) {
				isLoginTaskStarted = false;
				isLoginTaskCompleted = false;
				hideLoginDialog();
				mUpdateHandler.removeMessages(MSG_LOGIN_TIMEOUT);
			}

			try {
				JSONObject ret = new JSONObject(command);
				if (ret.has("errorcode")) {
					int errorCode = ret.getInt("errorcode");
					Message msg = new Message();
					msg.arg1 = errorCode;
					msg.what = MSG_HANDLE_ERRORCODE;
					mUpdateHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == WelvorixAPIs.CLTDA_MSG_LOGIN_OK) {// 已经就绪了
			try {
				JSONObject ret = new JSONObject(command);
				Log.e("asmith", "CLTDA_MSG_LOGIN_OK " + ret.toString());
			} catch (Exception e) {

			}

		} else if (cmd == WelvorixAPIs.CLTDA_MSG_ALM_MSG) {// 报警回调
			// Example: [{"d":"A"},{"d":"A"},{"x":1}] adds "A" once; entries without "d" are
			// ignored, and text that is not a JSON array adds nothing.
			try {
				JSONArray data = new JSONArray(command);
				for (int i = 0; i < data.length(); i++) {
					JSONObject alarm = data.getJSONObject(i);
					if (alarm.has("d")) {
						synchronized (alarmSet) {
							alarmSet.add(alarm.getString("d"));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == WelvorixAPIs.CLTDA_MSG_ALMDEAL_MSG) {// 发送消息的回调，不做处理
		} else if (cmd == WelvorixAPIs.CLTDA_MSG_GPS_MSG) {// DEV_CMD_STATUS回调
			try {
				JSONArray resp = new JSONArray(command);
				for (int i = 0; i < resp.length(); i++) {
					JSONObject alarm = resp.getJSONObject(i);
					if (alarm.has("d")) {

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (cmd == WelvorixAPIs.CLTDA_MSG_OPERATION_RET) {// operate相关操作回调，如：GetBalanceInfo、GetDevSiteTree。
			// Operation replies are routed by their "key" field; a reply without one is only
			// logged.
			try {
				JSONObject ret = new JSONObject(command);
				Log.e("asmith", "CLTDA_MSG_OPERATION_RET " + ret.toString());
				if (ret.has("key")) {
					String key = ret.getString("key");
					if (key.contentEquals("getdevsitetree")) {
						if (ret.has("response")) {
							JSONObject resp = ret.getJSONObject("response");
							if (resp.has("errorcode")) {
								// A non-success code is toasted, and onParseTreeInfoTaskCompleted
								// receives null so MainActivity's load-failure handling runs.
								if (ErrorCode.ERR_CLTDA_SUCCESS.getCode() != resp.getInt("errorcode")) {
									int errorCode = resp.getInt("errorcode");
									Message msg = mUpdateHandler.obtainMessage();
									msg.arg1 = errorCode;
									msg.what = MSG_HANDLE_ERRORCODE;
									mUpdateHandler.sendMessage(msg);

									// 处理一些MainActivity需要加载树失败的业务
									onParseTreeInfoTaskCompleted(null);
								}
							}
						}
						// 在线程池中解析树数据
						ParseTreeInfoAsyncTask parseTreeInfoAsyncTask = new ParseTreeInfoAsyncTask(this);
						// The whole reply text is parsed on the executor from
						// BaseBiz.getMultiExe() instead of on the SDK thread.
						parseTreeInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new String[] { command });
					} else if (key.contentEquals("getbalanceinfo")) {
						if (ret.has("response")) {
							JSONObject resp = ret.getJSONObject("response");
							// Each port is stored only if its section carries one. The alpha ip
							// and port go to shared preferences, with the port read as a string.
							CeibaiiApplication apps = CeibaiiApplication.newInstance();
							if (resp.has("msg")) {
								if (resp.getJSONObject("msg").has("port")) {
									apps.setMsgPort(resp.getJSONObject("msg").getInt("port"));
								}
							}
							if (resp.has("gt")) {
								if (resp.getJSONObject("gt").has("port")) {
									apps.setGtPort(resp.getJSONObject("gt").getInt("port"));
								}
							}
							if (resp.has("addrdata")) {
								if (resp.getJSONObject("addrdata").has("port")) {
									apps.setWebPort(resp.getJSONObject("addrdata").getInt("port"));
								}
							}

							if (resp.has("alpha")) {
								if (resp.getJSONObject("alpha").has("ip")) {
									SharedPreferencesUtil.getInstance().setAlphaIp(resp.getJSONObject("alpha").getString("ip"));
								}

								if (resp.getJSONObject("alpha").has("port")) {
									SharedPreferencesUtil.getInstance().setAlphaPort(resp.getJSONObject("alpha").getString("port"));
								}

							}

							// A log upload follows every balance reply that has a response
							// section.
							if (powerUtils != null) {
								powerUtils.upLoadLog();
							}

						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (cmd == WelvorixAPIs.CLTDA_MSG_DEV_OL_STATUS) {// DevGetStatus相关返回码回调，如：DEV_CMD_STATUS命令
			// Marks a status parse as running before handing the text to the executor. Until
			// onParseOLStatusTaskCompleted, setmMainActivity will not deliver an older map.
			isParseOLStatusTaskStarted = true;
			isParseOLStatusTaskCompleted = false;
			ParseOLStatusAsyncTask parseOLStatusAsyncTask = new ParseOLStatusAsyncTask(this);
			parseOLStatusAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new String[] { command });
		}
	}

	/**
	 * Appends strcontent plus CRLF to filePath + fileName. The two parts are joined as they are,
	 * so filePath needs its trailing separator: "/a/b/" and "log.txt" give "/a/b/log.txt".
	 */
	public void writeTxtToFile(String strcontent,String filePath,String fileName) {
		// 生成文件夹之后，再生成文件，不然会出错
		makeRootDirectory(filePath);

		String strFilePath = filePath + fileName;
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode "rwd" writes file content to storage synchronously, and seeking to the current
			// length makes the write an append. The bytes use the platform default charset.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing file with a new empty one and returns it. On failure the exception is
	 * only printed, and the returned File may not exist.
	 */
	public File makeFilePath(String filePath, String fileName) {
		File file = null;
		// 只要保证生成文件夹之后，再生成文件，基本就不会出错了
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * mkdir creates only the last path element, so a missing parent leaves the directory
	 * uncreated. writeTxtToFile covers that case with mkdirs on the file's parent.
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gives clients in the same process direct access to the running service object.
	 */
	public class LocalBinder extends Binder {
		CeibaiiLocalService getService() {
			return CeibaiiLocalService.this;
		}
	}
}
