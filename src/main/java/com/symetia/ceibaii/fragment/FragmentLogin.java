/*
 * Login screen fragment: the user picks a saved server and user from drop-down lists loaded from
 * shared preferences, or types them, and the fragment then hands the address, name, password and
 * save/auto flags to the hosting LoginActivity. readLoginRecord fills the server list and the
 * first server's user list in onCreate, before onCreateView wraps those same lists in adapters, so
 * that order matters. The item clicks, text watchers, delete listener and save checkbox all share
 * the two selection indices, where -1 means no saved entry is selected. The fragment registers
 * itself as the activity's touch listener, and onTouchEvent closes an open list when a press lands
 * outside it.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.LoginActivity;
import com.symetia.ceibaii.adapter.ServerListAdapter;
import com.symetia.ceibaii.adapter.UserListAdapter;
import com.symetia.ceibaii.callback.TouchEventListener;
import com.symetia.ceibaii.entity.ServerEntity;
import com.symetia.ceibaii.entity.UserEntity;
import com.symetia.ceibaii.utils.InputMethodManagerUtils;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.ceibaii.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录页面
 */
public class FragmentLogin extends Fragment implements TouchEventListener,View.OnClickListener,View.OnFocusChangeListener{
	private static final String TAG = "FragmentLogin";
	/**
	 * Set in onAttach, which runs before onCreateView, so the adapters get a non-null context; it
	 * also receives the login, save and finish calls.
	 */
	private LoginActivity mLoginActivity;
	private EditText mServerAddressEdit;
	private EditText mUserNameEdit;
	private EditText mPasswordEdit;
	private CheckBox mSaveCheckBox;
	private CheckBox mAutoCheckBox;
	private Button mLoginButton;
	private Button mCancelButton;

	private ListView mServerRecordListView;
	/**
	 * Saved servers, each carrying its own user list; the same list object is handed to the
	 * application object and to the server adapter.
	 */
	private List<ServerEntity> mServerRecordList;
	private ServerListAdapter mServerAdapter;
	private ImageView mServerIndicator;
	private ListView mUserRecordListView;
	/**
	 * Users of the currently selected server; it is reassigned to the server entity's own list
	 * rather than copied, so removing from it changes that entity.
	 */
	private List<UserEntity> mUserRecordList;
	private UserListAdapter mUserAdapter;
	private ImageView mUserIndicator;
	/**
	 * Counts Enter events on the password field and is reset to zero each time it triggers a
	 * login.
	 */
	private int mGoCount = 0;

	/**
	 * The Visible and Up flags are always set and cleared together; onTouchEvent reads only the
	 * Visible flags.
	 */
	private boolean isServerVisible = false;
	private boolean isServerUp = false;
	/**
	 * Index into mServerRecordList of the server shown in the address field, or -1 once the typed
	 * text no longer matches it.
	 */
	private int mServerSelectedPosition = -1;
	private boolean isUserVisible = false;
	private boolean isUserUp = false;
	/**
	 * Index into mUserRecordList of the user shown, or -1 when none is selected or the chosen
	 * server has no users.
	 */
	private int mUserSelectedPosition = -1;
	private boolean isSave = false;
	private boolean isAuto = false;
	/**
	 * When true, the delayed auto-login is skipped even if auto-login is enabled; it comes from
	 * the newInstance argument.
	 */
	private boolean isCancelAuto = false;
	private Drawable mEditTextErrorIcon;
	private CeibaiiApplication myApp;
	/**
	 * Bundle keys for the two selection indices, written in onSaveInstanceState and read in
	 * onCreateView.
	 */
	private static String SERVER_POSITION = "serverposition";
	private static String USER_POSITION = "userposition";
	/**
	 * One listener shared by both adapters; the tag on the clicked view tells it which list to
	 * edit.
	 */
	private DeleteItemListener mDeleteItemListener = new DeleteItemListener();
	
	public FragmentLogin() {
    }

    /**
     * @return A new instance of fragment FragmentLogin.
     */
    public static FragmentLogin newInstance(boolean isCancelAuto) {
        // The flag travels through the arguments Bundle so it survives re-creation of the
        // fragment; onCreate reads it back, defaulting to false.
        FragmentLogin fragment = new FragmentLogin();
        Bundle args = new Bundle();
        args.putBoolean("cancelauto", isCancelAuto);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	isCancelAuto = getArguments().getBoolean("cancelauto", false);
        }
        
        myApp = CeibaiiApplication.newInstance();
        // Must run here, before onCreateView, so that the lists passed to the adapters already
        // exist.
        readLoginRecord();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		mServerAddressEdit = (EditText) v.findViewById(R.id.login_serveraddress);
		mServerAddressEdit.setOnClickListener(this);
		mServerAddressEdit.setOnFocusChangeListener(this);
		// Each field gets a watcher bound to its own hint label, which is hidden while the field
		// has text.
		mServerAddressEdit.addTextChangedListener(new MyTextWatcher((TextView) v.findViewById(R.id.login_serveraddress_tv), mServerAddressEdit));
		mServerIndicator = (ImageView) v.findViewById(R.id.login_server_indicator);
		mServerIndicator.setOnClickListener(this);
		mServerRecordListView = (ListView) v.findViewById(R.id.login_server_list);
		mServerAdapter = new ServerListAdapter(mLoginActivity, mServerRecordList, "server", mDeleteItemListener);
		mServerRecordListView.setAdapter(mServerAdapter);
		// Picking a server fills the address, closes the list, switches the user list to that
		// server's users and preselects the first one; for example, choosing row 2 of a server
		// with three users leaves server index 2 and user index 0.
		mServerRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setText fires the watcher while the old index is still stored, which may reset
				// it to -1; the new position is assigned afterwards, so the choice sticks.
				mServerAddressEdit.setText(mServerRecordList.get(position).getServerName());
				mServerRecordListView.setVisibility(View.GONE);
				mServerIndicator.setBackgroundResource(R.drawable.list_indicator_up);
				mServerSelectedPosition = position;
				mUserRecordList = mServerRecordList.get(position).getUserList();
				if(mUserRecordList != null && mUserRecordList.size() > 0) {
					// The user index and list are updated before the user name is set, so the
					// watcher compares against the new list and keeps index 0.
					mUserSelectedPosition = 0;
					mUserNameEdit.setText(mUserRecordList.get(0).getUserName());
					mPasswordEdit.setText(mUserRecordList.get(0).getPassword());
				} else {
					mUserSelectedPosition = -1;
				}
				mUserAdapter.setmAdapterlist(mUserRecordList);
				mUserAdapter.notifyDataSetChanged();
			}});
		mUserNameEdit = (EditText) v.findViewById(R.id.login_username);
		mUserNameEdit.setOnClickListener(this);
		mUserNameEdit.setOnFocusChangeListener(this);
		mUserNameEdit.addTextChangedListener(new MyTextWatcher((TextView) v.findViewById(R.id.login_username_tv), mUserNameEdit));
		mUserIndicator = (ImageView) v.findViewById(R.id.login_user_indicator);
		mUserIndicator.setOnClickListener(this);
		mUserRecordListView = (ListView) v.findViewById(R.id.login_user_list);
		mUserAdapter = new UserListAdapter(mLoginActivity, mUserRecordList, "user", mDeleteItemListener);
		mUserRecordListView.setAdapter(mUserAdapter);
		// Picking a user fills name and password; as with servers, the index is stored after
		// setText so a reset by the watcher is overwritten.
		mUserRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				mUserNameEdit.setText(mUserRecordList.get(position).getUserName());
				mPasswordEdit.setText(mUserRecordList.get(position).getPassword());
				mUserSelectedPosition = position;
				mUserRecordListView.setVisibility(View.GONE);
				mUserIndicator.setBackgroundResource(R.drawable.list_indicator_up);
			}});
		mPasswordEdit = (EditText) v.findViewById(R.id.login_userpassword);
		mPasswordEdit.setOnFocusChangeListener(this);
		mPasswordEdit.addTextChangedListener(new MyTextWatcher((TextView) v.findViewById(R.id.login_userpassword_tv), mPasswordEdit));
		mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only key events with the Enter code are handled; editor actions that arrive with
				// a null event fall through and return false.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					handled = true;
					LogManager.d(TAG, "onEditorAction(" + event.getKeyCode() + ")");
					mGoCount++;
					// Enter arrives twice per press; log in on every second event
					if(mGoCount == 2){
						mLoginButton.performClick();
						mGoCount = 0;
					}
				}
				return handled;
			}});
		mSaveCheckBox = (CheckBox) v.findViewById(R.id.login_save_cb);
		mSaveCheckBox.setOnClickListener(this);
		// Both checkboxes start from the preference values read in readLoginRecord.
		mSaveCheckBox.setChecked(isSave);
		mAutoCheckBox = (CheckBox) v.findViewById(R.id.login_auto_cb);
		mAutoCheckBox.setOnClickListener(this);
		mAutoCheckBox.setChecked(isAuto);
		mLoginButton = (Button) v.findViewById(R.id.login_connect);
		mLoginButton.setOnClickListener(this);
		mCancelButton = (Button) v.findViewById(R.id.login_cancel);
		mCancelButton.setOnClickListener(this);
		mEditTextErrorIcon = this.getResources().getDrawable(R.drawable.edittext_warning);
		// The warning icon shown by setError is sized as a square whose side is the login row
		// height dimension.
		mEditTextErrorIcon.setBounds(0, 0, (int) this.getResources().getDimension(R.dimen.login_relativelayout_height), (int) this.getResources().getDimension(R.dimen.login_relativelayout_height));
		
		// Only on a fresh creation: preselect the first server and its first user. The password is
		// filled only when saving is on, and auto-login also needs auto on and not cancelled.
		if(savedInstanceState == null) {
			if (null != mServerRecordList && mServerRecordList.size() > 0) {
				mServerSelectedPosition = 0;
				mServerAddressEdit.setText(mServerRecordList.get(0).getServerName());
				if (null != mUserRecordList && mUserRecordList.size() > 0) {
					mUserSelectedPosition = 0;
					mUserNameEdit.setText(mUserRecordList.get(0).getUserName());
					if(isSave){
						mPasswordEdit.setText(mUserRecordList.get(0).getPassword());
						if(isAuto && !isCancelAuto){
							// The click is posted to run 500 ms later, after onCreateView has
							// returned the view.
							mLoginButton.postDelayed(new Runnable(){
								@Override
								public void run() {
									mLoginButton.performClick();
								}
							}, 500);
						}
					}
				}
			}
		} else {
		
			// On re-creation only the indices are restored; the field texts are not set here.
			mServerSelectedPosition = savedInstanceState.getInt(SERVER_POSITION);
			mUserSelectedPosition = savedInstanceState.getInt(USER_POSITION);
		}
		return v;
	}
	
	/**
	 * Resets both lists to empty. When stored servers exist, it logs each server with its user
	 * names, adopts the stored list, takes the first server's users and publishes the list to the
	 * application object. With no stored servers the lists stay empty and the application list is
	 * left unchanged. The save and auto flags are read in every case.
	 */
	public void readLoginRecord(){
		mServerRecordList = new ArrayList<ServerEntity>();
		mUserRecordList = new ArrayList<UserEntity>();
		LogManager.d(TAG, "readLoginRecord()");
		List<ServerEntity> serverList = SharedPreferencesUtil.getInstance().getList();
		LogManager.d(TAG, "readLoginRecord() serverList.size()=" + serverList.size());
		if(serverList != null && serverList.size() > 0) {
			String logStr = "";
			ServerEntity server;
			for (int i=0; i<serverList.size(); i++){
				logStr = "";
				server = serverList.get(i);
				String serverName = server.getServerName();
				logStr += "Server:" + serverName;
				List<UserEntity> userList = server.getUserList();
				for(int j=0; j<userList.size(); j++){
					UserEntity user = userList.get(j);
					String userName = user.getUserName();
					logStr += "\n  User:" + userName;
				}
				logStr += "\n";
				LogManager.d(TAG, logStr);
			}
			mServerRecordList = serverList;
			mUserRecordList = mServerRecordList.get(0).getUserList();
			myApp.setLoginList(mServerRecordList);
		}
		isSave = SharedPreferencesUtil.getInstance().isSave();
		isAuto = SharedPreferencesUtil.getInstance().isAuto();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.login_server_indicator:
			// Toggles the server list. Opening it reloads mServerRecordList from the application
			// object, which holds the list last published by readLoginRecord or the delete
			// listener, and hides the soft keyboard.
			if(isServerUp){
				isServerUp = false;
				isServerVisible = false;
				mServerIndicator.setBackgroundResource(R.drawable.list_indicator_up);
				mServerRecordListView.setVisibility(View.GONE);
			} else {
				mServerRecordList = myApp.getLoginList();
				isServerUp = true;
				isServerVisible = true;
				mServerIndicator.setBackgroundResource(R.drawable.list_indicator_select);
				mServerRecordListView.setVisibility(View.VISIBLE);
				InputMethodManagerUtils.closeInputMethod(mLoginActivity, mServerAddressEdit);
			}
			break;
		case R.id.login_user_indicator:
			if (isUserUp) {
				isUserUp = false;
				isUserVisible = false;
				mUserIndicator.setBackgroundResource(R.drawable.list_indicator_up);
				mUserRecordListView.setVisibility(View.GONE);
			} else {
				// When a server is selected, opening the user list refreshes it from that server;
				// otherwise the current list stays.
				if (mServerSelectedPosition != -1) {
					mUserRecordList = mServerRecordList.get(mServerSelectedPosition).getUserList();
				}
				isUserUp = true;
				isUserVisible = true;
				mUserIndicator.setBackgroundResource(R.drawable.list_indicator_select);
				mUserRecordListView.setVisibility(View.VISIBLE);
				InputMethodManagerUtils.closeInputMethod(mLoginActivity, mServerAddressEdit);
			}
			break;
		case R.id.login_connect:
			// Logging in requires both fine and coarse location to be granted; otherwise they are
			// requested with request code 0 and this click does not log in.
			if (ActivityCompat.checkSelfPermission(CeibaiiApplication.newInstance(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(CeibaiiApplication.newInstance(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				login();
			} else {
				ActivityCompat.requestPermissions(mLoginActivity,
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
						0);
			}
			break;
		case R.id.login_cancel:
			mLoginActivity.finish();
			break;
		case R.id.login_save_cb:
			// The save flag is persisted at once. When both a server and a user are selected, that
			// entry is written through the activity, with the password if the box is checked or an
			// empty password if it is not.
			SharedPreferencesUtil.getInstance().loginSave(mSaveCheckBox.isChecked());
			if(mServerRecordList != null && mServerRecordList.size() > 0 && mServerSelectedPosition != -1
					&& mUserSelectedPosition != -1){
				if (mSaveCheckBox.isChecked()) {
					mLoginActivity.writeLoginList(mServerRecordList.get(mServerSelectedPosition).getServerName()
							, mServerRecordList.get(mServerSelectedPosition).getPort()
							, mUserRecordList.get(mUserSelectedPosition).getUserName()
							, mUserRecordList.get(mUserSelectedPosition).getPassword());
				} else {
					mLoginActivity.writeLoginList(mServerRecordList.get(mServerSelectedPosition).getServerName()
							, mServerRecordList.get(mServerSelectedPosition).getPort()
							, mUserRecordList.get(mUserSelectedPosition).getUserName(), "");
				}
			}
			break;
		case R.id.login_auto_cb:
			// Only the preference is updated; the auto flag takes effect on the next fresh
			// creation of the view.
			SharedPreferencesUtil.getInstance().loginAuto(mAutoCheckBox.isChecked());
			break;
		default:
			break;
		}
	};
	
	public void login(){
		// The && short-circuits, so fields are checked in order and only the first empty one gets
		// an error. For example, with user name and password both empty, only the user name is
		// marked.
		if (verify(mServerAddressEdit) && verify(mUserNameEdit) && verify(mPasswordEdit)) {
			mLoginActivity.loginTask(mServerAddressEdit.getText().toString(),
					mUserNameEdit.getText().toString(),
					mPasswordEdit.getText().toString(),
					mSaveCheckBox.isChecked(),
					mAutoCheckBox.isChecked());
		}
	}
	
	public boolean verify(View v){
		EditText mEditText = (EditText) v;
		String value = mEditText.getText().toString();
		// Empty text sets the "required" error with the sized icon; non-empty text clears any
		// earlier error and returns true.
		if (value == null || value.length() == 0) {
			mEditText.setError(getResources().getString(R.string.required), mEditTextErrorIcon);
			return false;
		}
		switch (v.getId()) {
		}
		mEditText.setError(null);
		return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(outState == null){
			outState = new Bundle();
		}
		
		// Stores the indices that onCreateView reads back when savedInstanceState is non-null.
		outState.putInt(SERVER_POSITION, mServerSelectedPosition);
		outState.putInt(USER_POSITION, mUserSelectedPosition);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {  
		// On a press down, each open list is closed independently when the event's x or y falls
		// outside the rectangle given by its window location and size. For example, with a list at
		// (100, 400) sized 300 by 200, a press at (50, 450) has x below 100, so the list closes.
		// The method returns true for every event.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isUserVisible) {
				int[] location = new int[2];
				mUserRecordListView.getLocationInWindow(location);
				int x = (int) event.getX();
				int y = (int) event.getY();

				if (x<location[0] || x>location[0] + mUserRecordListView.getWidth()
						|| y<location[1] || y>location[1] + mUserRecordListView.getHeight()) {
					isUserUp = false;
					isUserVisible = false;
					mUserIndicator.setBackgroundResource(R.drawable.list_indicator_up);
					mUserRecordListView.setVisibility(View.GONE);
				}
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isServerVisible) {
				int[] location = new int[2];
				mServerRecordListView.getLocationInWindow(location);
				int x = (int) event.getX();
				int y = (int) event.getY();

				if (x<location[0] || x>location[0] + mServerRecordListView.getWidth()
						|| y<location[1] || y>location[1] + mServerRecordListView.getHeight()) {
					isServerUp = false;
					isServerVisible = false;
					mServerIndicator.setBackgroundResource(R.drawable.list_indicator_up);
					mServerRecordListView.setVisibility(View.GONE);
				}
			}
		}
		
        return true;  
	}
    
    /*
     * Fragment的生命周期
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a LoginActivity; registering here
        // routes the activity's touch events to onTouchEvent.
        mLoginActivity = (LoginActivity)activity;
        mLoginActivity.setOnTouchEventListener(this);
    }
    @Override
	public void onResume(){
        super.onResume();
	}
	@Override
	public void onPause(){
        super.onPause();
	}
    @Override
    public void onDetach(){
        super.onDetach();
    }
    @Override
	public void onDestroy(){
        super.onDestroy();
	}
	
	
	/**
	 * One watcher per field. onTextChanged toggles the field's label, hides both drop-down lists
	 * on any change, and clears a selection index when the typed text no longer equals the
	 * selected entry's name, so the save checkbox does not write an entry the fields no longer
	 * show.
	 */
	private class MyTextWatcher implements TextWatcher {
		private EditText mEditText;
		private TextView mTextView;

		public MyTextWatcher(TextView label, EditText et) {
			mTextView = label;
			mEditText = et;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The label is visible only while the field is empty.
			if(!"".equals(s.toString())){
				mTextView.setVisibility(View.GONE);
			} else {
				mTextView.setVisibility(View.VISIBLE);
			}
			mServerRecordListView.setVisibility(View.GONE);
			mUserRecordListView.setVisibility(View.GONE);
			try {
				if (mEditText.getId() == R.id.login_serveraddress) {
					if (mServerSelectedPosition != -1
							&& !s.toString().equals(mServerRecordList.get(mServerSelectedPosition).getServerName())) {
						mServerSelectedPosition = -1;
					}
				} else if(mEditText.getId() == R.id.login_username){
					if(mUserSelectedPosition != -1 
							&& !s.toString().equals(mUserRecordList.get(mUserSelectedPosition).getUserName())){
						mUserSelectedPosition = -1;
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			// Password text is kept out of the debug log; server and user text is logged.
			if (mEditText.getId() != R.id.login_userpassword) {
				LogManager.d(TAG, s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}
	}
	
	/**
	 * The view tag is a map holding the row position and the type string given to the adapter.
	 * Deleting a server persists and republishes the list; if it was the selected server, the
	 * fields and user list are cleared, and if it was earlier in the list, the selected index
	 * shifts down (selected 3, delete 1, now 2).
	 */
	public class DeleteItemListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			HashMap<String, Object> mMap = (HashMap<String, Object>) v.getTag();
			int position = (Integer) mMap.get("position");
			String type = (String) mMap.get("type");
			try {
				if ("server".equals(type)) {
					mServerRecordList.remove(position);
					SharedPreferencesUtil.getInstance().putList(mServerRecordList);
					myApp.setLoginList(mServerRecordList);
					if (position == mServerSelectedPosition) {
						mServerSelectedPosition = -1;
						mUserSelectedPosition = -1;
						mServerAddressEdit.setText("");
						mServerIndicator.setBackgroundResource(R.drawable.list_indicator_up);
						mUserRecordList.clear();
						mUserNameEdit.setText("");
						mPasswordEdit.setText("");
						mUserAdapter.setmAdapterlist(mUserRecordList);
						mUserAdapter.notifyDataSetChanged();
					} else if(position < mServerSelectedPosition){
						mServerSelectedPosition -= 1;
					}
					mServerAdapter.setmAdapterlist(mServerRecordList);
					mServerAdapter.notifyDataSetChanged();
				} else if ("user".equals(type)) {
					// User removal edits the selected server's own list, stores it back on that
					// server and persists the whole server list; the user index is adjusted the
					// same way as the server index.
					mUserRecordList = mServerRecordList.get(mServerSelectedPosition).getUserList();
					mUserRecordList.remove(position);
					mServerRecordList.get(mServerSelectedPosition).setUserList(mUserRecordList);
					SharedPreferencesUtil.getInstance().putList(mServerRecordList);
					myApp.setLoginList(mServerRecordList);
					if (position == mUserSelectedPosition) {
						mUserSelectedPosition = -1;
						mUserNameEdit.setText("");
						mPasswordEdit.setText("");
					} else if(position < mUserSelectedPosition) {
						mUserSelectedPosition -= 1;
					}
					mUserAdapter.setmAdapterlist(mUserRecordList);
					mUserAdapter.notifyDataSetChanged();
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
