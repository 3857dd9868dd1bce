/*
 * Hosts a bottom tab bar and swaps child pages inside one container: real time status, track
 * playback, a warning list, a real back list, and a settings page that has no tab of its own. Tab
 * taps go to onClick, which recolours the tabs and calls toOptions. toOptions builds one child
 * transaction per switch. The real time child is only ever hidden, never removed, while the other
 * pages are added as new instances on entry and removed when the user moves to another tab.
 * currentOptions records the showing page and is copied to and from the application object, so
 * onCreateView can rebuild the same page after recreation. onAttach must run before onCreateView,
 * because onCreateView and toOptions call the host activity to set touch scrolling and map
 * locking, and outside calls for video, mute and pager reach the real time child only while it is
 * current.
 */
package com.symetia.ceibaii.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.CeibaiiApplication;
import com.symetia.ceibaii.MainActivity;
import com.symetia.ceibaii.callback.ToOptionsListener;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.entity.AlarmEntity;
import com.symetia.ceibaii.qj.FragmentOptionRealBack;
import com.symetia.ceibaii.qj.FragmentOptionTrackPlayBack;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.utils.VideoPreviewControl;

import java.lang.reflect.Field;

/**
 * Registered as both click and touch listener on each of the four tab layouts, and passed as the
 * ToOptionsListener to the real time and setting children so they can ask for a page switch
 * through toOptions.
 */
public class FragmentOptions extends Fragment implements View.OnClickListener, ToOptionsListener, View.OnTouchListener {

    private static final String TAG = "FragmentOptions";

    /**
     * One layout, icon and label per tab; a selected icon and a green label mark the current tab,
     * and a grey label marks the others.
     */
    private RelativeLayout mRealTimeRelativeLayout, mTrackPlayRelativeLayout, mWarningRelativeLayout, mRealBackRelativeLayout;
    private TextView mRealTimeTextView, mTrackPlayTextView, mWarningTextView, mRealBackTextView;
    private ImageView mRealTimeImageView, mTrackPlayImageView, mWarningImageView, mRealBackImageView;
    /**
     * Badge on the warning tab: hidden while the warning list is showing, shown again on switching
     * to another tab.
     */
    private RelativeLayout mWarningBubble;
    /**
     * Holds one of the Constant.OPTIONS_* values for the page now in the container; each toOptions
     * branch compares against it to return early and to pick which old child to hide or remove.
     */
    private int currentOptions;


    //子Fragment
    private FragmentOptionSetting mFragmentOptionSetting;
    /**
     * The real time reference survives page switches. The other references point at the instance
     * last added and are set to null by some of the switches that remove it, so the forwarding
     * methods check for null.
     */
    private FragmentOptionRealTime mFragmentOptionRealTime;
    private FragmentOptionWarning mFragmentOptionWarning;
    private FragmentOptionTrackPlayBack mFragmentOptionTrackPlayBack;
    private FragmentOptionRealBack mFragmentOptionRealBack;

    /**
     * Tab bar container; null until onCreateView runs, which hideTab guards against.
     */
    private LinearLayout mtab_ll;
    /**
     * Set in onAttach; used to switch touch scrolling and map locking on the host activity for
     * each page.
     */
    private MainActivity mMainActivity;

    /**
     * Shared application object that holds the current page and item option across fragment
     * instances.
     */
    private CeibaiiApplication myApp;

    /**
     * Shared video control, used here only to close a running preview when the warning tab is
     * tapped in video mode.
     */
    private VideoPreviewControl mVideoPreviewControl;

    /**
     * An empty argument bundle is attached so getArguments() returns a bundle rather than null.
     */
    public static FragmentOptions newInstance() {
        FragmentOptions f = new FragmentOptions();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getArguments();
        // Both come from shared instances, so the page and item option stored in the application
        // outlive this fragment.
        myApp = CeibaiiApplication.newInstance();
        mVideoPreviewControl = VideoPreviewControl.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_options, container, false);

        mtab_ll = (LinearLayout) v.findViewById(R.id.tab_ll);

        mRealTimeRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_realtime_relativelayout);
        mRealTimeRelativeLayout.setOnClickListener(this);
        mRealTimeRelativeLayout.setOnTouchListener(this);
        mRealTimeImageView = (ImageView) v.findViewById(R.id.tab_realtime);
        // The real time tab starts selected and green; the branches below unselect it when another
        // page is rebuilt.
        mRealTimeImageView.setSelected(true);
        mRealTimeTextView = (TextView) v.findViewById(R.id.tab_realtime_tv);
        mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_green_color));

        mTrackPlayRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_trackplay_relativelayout);
        mTrackPlayRelativeLayout.setOnClickListener(this);
        mTrackPlayRelativeLayout.setOnTouchListener(this);
        mTrackPlayImageView = (ImageView) v.findViewById(R.id.tab_trackplay);
        mTrackPlayImageView.setSelected(false);
        mTrackPlayTextView = (TextView) v.findViewById(R.id.tab_trackplay_tv);

        mWarningRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_warning_relativelayout);
        mWarningRelativeLayout.setOnClickListener(this);
        mWarningRelativeLayout.setOnTouchListener(this);
        mWarningImageView = (ImageView) v.findViewById(R.id.tab_warning);
        mWarningImageView.setSelected(false);
        mWarningTextView = (TextView) v.findViewById(R.id.tab_warning_tv);

        mWarningBubble = (RelativeLayout) v.findViewById(R.id.tab_warning_bubble);
        mRealBackRelativeLayout = (RelativeLayout) v.findViewById(R.id.tab_realbacktime_relativelayout);
        mRealBackImageView = (ImageView) v.findViewById(R.id.tab_realbacktime);
        mRealBackTextView = (TextView) v.findViewById(R.id.tab_realbacktime_tv);
        mRealBackRelativeLayout.setOnClickListener(this);
        mRealBackRelativeLayout.setOnTouchListener(this);
        mRealBackImageView.setSelected(false);

        // Read from the application, which toOptions, switchToMap and onSaveInstanceState keep up
        // to date, so a recreated view reopens the page last shown.
        currentOptions = myApp.getCurrentOptions();
        LogManager.d(TAG, "onCreateView() currentOptions=" + currentOptions);

        // Each branch sets activity scrolling, map locking and tab colours for its page. With no
        // saved state it adds only that page's child. With saved state the fragment manager has
        // already restored the children, so they are looked up by tag and only their visibility is
        // reapplied.
        if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
            mMainActivity.isAllowTouchScroll(true);
            if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
                mMainActivity.isLockMapScreen(false);
            } else if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_MAP) {
                mMainActivity.isLockMapScreen(false);
            }

            // A null bundle means first creation, so a new child is added; otherwise the restored
            // child with the same tag is reused instead of adding a second copy.
            if (null == savedInstanceState) {
                LogManager.d(TAG, "onCreateView(null)");
                mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime").commit();
            } else {
                LogManager.d(TAG, "onCreateView(not null)");
                mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
            }
            // Registers this fragment so the real time child can request switches, for example to
            // the settings page.
            mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);


        } else if (currentOptions == Constant.OPTIONS_SETTING) {
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            if (null == savedInstanceState) {
                LogManager.d(TAG, "onCreateView(null)");
                mFragmentOptionSetting = FragmentOptionSetting.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionSetting, "itemoptionsetting").commit();
            } else {
                // After recreation the real time child can be missing when another page was opened
                // first, so it is created here. Its add is committed before the hide/show
                // transaction below, and queued transactions run in commit order.
                mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
                if (mFragmentOptionRealTime == null) {
                    mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
                    getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime").commit();
                }
                mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);

                // The restored settings child is shown and the real time child hidden, matching
                // the state toOptions leaves for OPTIONS_SETTING.
                mFragmentOptionSetting = (FragmentOptionSetting) getChildFragmentManager().findFragmentByTag("itemoptionsetting");
                FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
                // push_right_in with push_left_out is the pair used when moving away from the real
                // time page; switches back to it use push_left_in with push_right_out.
                mTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
                mTransaction.hide(mFragmentOptionRealTime);
                mTransaction.show(mFragmentOptionSetting);
                mTransaction.commit();
            }
            // Set in both the fresh and restored paths so the settings page can call toOptions,
            // for example to return to real time.
            mFragmentOptionSetting.setToOptionsListener(FragmentOptions.this);


        } else if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            // Moves the highlight from the default real time tab to the warning tab.
            mRealTimeImageView.setSelected(false);
            mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

            mWarningImageView.setSelected(true);
            mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
            // The badge stays hidden while the warning list is the current page.
            hideBubble();

            if (null == savedInstanceState) {
                LogManager.d(TAG, "onCreateView(null)");
                mFragmentOptionWarning = FragmentOptionWarning.newInstance(false);
                getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionWarning, "itemoptionwarning").commit();
            } else {
                // Same recovery as the settings branch: ensure a real time child exists, keep it
                // hidden and show the restored warning list over it.
                mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
                if (mFragmentOptionRealTime == null) {
                    mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
                    getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime").commit();
                }
                mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);

                mFragmentOptionWarning = (FragmentOptionWarning) getChildFragmentManager().findFragmentByTag("itemoptionwarning");
                FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
                mTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
                mTransaction.hide(mFragmentOptionRealTime);
                mTransaction.show(mFragmentOptionWarning);
                mTransaction.commit();
            }

        } else if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            mRealTimeImageView.setSelected(false);
            mWarningImageView.setSelected(false);

            mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
            mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

            mTrackPlayImageView.setSelected(true);
            mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_green_color));

            if (null == savedInstanceState) {
                LogManager.d(TAG, "onCreateView(null)");
                mFragmentOptionTrackPlayBack = FragmentOptionTrackPlayBack.newInstance("");
                getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionTrackPlayBack, "itemoptiontrackback").commit();
            } else {
                // Same recovery as the settings branch, with the track playback child shown over
                // the hidden real time child.
                mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
                if (mFragmentOptionRealTime == null) {
                    mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
                    getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime").commit();
                }
                mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);

                mFragmentOptionTrackPlayBack = (FragmentOptionTrackPlayBack) getChildFragmentManager().findFragmentByTag("itemoptiontrackback");
                FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
                mTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
                mTransaction.hide(mFragmentOptionRealTime);
                mTransaction.show(mFragmentOptionTrackPlayBack);
                mTransaction.commit();
            }

        } else if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            mRealTimeImageView.setSelected(false);
            mWarningImageView.setSelected(false);

            mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
            mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

            mRealBackImageView.setSelected(true);
            mRealBackTextView.setTextColor(getResources().getColor(R.color.text_green_color));

            if (null == savedInstanceState) {
                LogManager.d(TAG, "onCreateView(null)");
                mFragmentOptionRealBack = FragmentOptionRealBack.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionRealBack, "itemoptionrealback").commit();
            } else {
                // Same recovery as the settings branch, with the real back child shown over the
                // hidden real time child.
                mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
                if (mFragmentOptionRealTime == null) {
                    mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
                    getChildFragmentManager().beginTransaction().add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime").commit();
                }
                mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);

                mFragmentOptionRealBack = (FragmentOptionRealBack) getChildFragmentManager().findFragmentByTag("itemoptionrealback");
                FragmentTransaction mTransaction = getChildFragmentManager().beginTransaction();
                mTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
                mTransaction.hide(mFragmentOptionRealTime);
                mTransaction.show(mFragmentOptionRealBack);
                mTransaction.commit();
            }
        }

        return v;
    }

    /**
     * Real time and warning taps are ignored when their page is already current. Track play and
     * real back taps always recolour the tabs and rely on toOptions to return at once on a repeat
     * tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_realtime_relativelayout:
                // A repeat tap on real time leaves the colours and the bubble untouched.
                if (currentOptions != Constant.OPTIONS_REALTIMESTATUS) {

                    mRealTimeImageView.setSelected(true);
                    mWarningImageView.setSelected(false);
                    mTrackPlayImageView.setSelected(false);
                    mRealBackImageView.setSelected(false);

                    mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    mRealBackTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

                    // Leaving the warning list shows its badge again; the track play and real back
                    // cases do the same.
                    showBubble();
                    toOptions(Constant.OPTIONS_REALTIMESTATUS);
                }
                break;
            case R.id.tab_trackplay_relativelayout:
                mRealTimeImageView.setSelected(false);
                mTrackPlayImageView.setSelected(true);
                mWarningImageView.setSelected(false);
                mRealBackImageView.setSelected(false);

                mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                mRealBackTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

                showBubble();
                toOptions(Constant.OPTIONS_TRACKPLAY);
                break;
            case R.id.tab_warning_relativelayout:
                if (currentOptions != Constant.OPTIONS_WARNINGLIST) {
                    // Closes any running preview through the shared video control before the list
                    // opens, but only in video mode.
                    if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
                        mVideoPreviewControl.closeVideo();
                    }

                    mRealTimeImageView.setSelected(false);

                    mWarningImageView.setSelected(true);
                    mTrackPlayImageView.setSelected(false);
                    mRealBackImageView.setSelected(false);

                    mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    mRealBackTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

                    // Hidden before the switch so the badge is already gone when the warning list
                    // appears.
                    hideBubble();
                    toOptions(Constant.OPTIONS_WARNINGLIST);
                }
                break;

            case R.id.tab_realbacktime_relativelayout:
                mRealTimeImageView.setSelected(false);

                mRealBackImageView.setSelected(true);
                mWarningImageView.setSelected(false);
                mTrackPlayImageView.setSelected(false);

                mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                mRealBackTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                showBubble();
                toOptions(Constant.OPTIONS_REALBACKLIST);
                break;
            default:
                break;
        }
    }

    /**
     * Gives press feedback: ACTION_DOWN presses the icon and shows the label green at half alpha,
     * and ACTION_UP releases it and picks the label colour from currentOptions. Returning false
     * lets the view go on to its own click handling, which runs after this UP handling. Example:
     * tapping track play while real time is current turns the label green on DOWN, grey on UP
     * because currentOptions is still real time, then green again in onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.tab_realtime_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRealTimeImageView.setPressed(true);
                    mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    mRealTimeTextView.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRealTimeImageView.setPressed(false);
                    // The settings page counts as the real time tab here, so its label also stays
                    // green while settings is showing.
                    if (currentOptions == Constant.OPTIONS_REALTIMESTATUS || currentOptions == Constant.OPTIONS_SETTING) {
                        mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    } else {
                        mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    }
                    mRealTimeTextView.setAlpha(1.0f);
                }
                break;
            case R.id.tab_trackplay_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mTrackPlayImageView.setPressed(true);
                    mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    mTrackPlayTextView.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mTrackPlayImageView.setPressed(false);
                    if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
                        mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    } else {
                        mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    }
                    mTrackPlayTextView.setAlpha(1.0f);
                }
                break;
            case R.id.tab_warning_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mWarningImageView.setPressed(true);
                    mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    mWarningTextView.setAlpha(0.5f);
                    // The warning badge dims together with the label while pressed.
                    mWarningBubble.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mWarningImageView.setPressed(false);
                    if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
                        mWarningTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    } else {
                        mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    }
                    mWarningTextView.setAlpha(1.0f);
                    mWarningBubble.setAlpha(1.0f);
                }
                break;
            case R.id.tab_realbacktime_relativelayout:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mRealBackImageView.setPressed(true);
                    mRealBackTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    mRealBackTextView.setAlpha(0.5f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mRealBackImageView.setPressed(false);
                    if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
                        mRealBackTextView.setTextColor(getResources().getColor(R.color.text_green_color));
                    } else {
                        mRealBackTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
                    }
                    mRealBackTextView.setAlpha(1.0f);
                }
                break;
            default:
                break;
        }
        // false keeps the event unconsumed, so onClick still fires for the same tap.
        return false;
    }

    /**
     * Each branch returns at once when itemOption is already current. Otherwise it sets scrolling
     * and map locking on the activity, adds or reveals the target child, hides or removes the
     * child named by the old currentOptions, and commits, which is asynchronous, so the new child
     * is not attached on return. An itemOption matching no branch changes nothing but still writes
     * the current value back to the application.
     */
    @Override
    public void toOptions(int itemOption) {
        LogManager.d(TAG, "currentOptions=" + currentOptions + "  itemOption=" + itemOption);
        if (itemOption == Constant.OPTIONS_REALTIMESTATUS) {
            if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
                return;
            }

            // Touch scrolling on the activity is enabled only for the real time page; every other
            // branch disables it.
            mMainActivity.isAllowTouchScroll(true);
            if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
                mMainActivity.isLockMapScreen(false);
            } else if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_MAP) {
                mMainActivity.isLockMapScreen(false);
            }

            // One transaction covers the add, the remove and the show, so the switch animates as a
            // single step.
            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);

            // Looked up by tag because a fresh start on another page never added a real time
            // child; in that case it is created and added in this same transaction.
            mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
            if (mFragmentOptionRealTime == null) {
                mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
                mFragmentTransaction.add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime");
            }

            // The old currentOptions picks the child to remove, and its field is cleared so this
            // fragment no longer holds the removed instance.
            if (currentOptions == Constant.OPTIONS_SETTING) {
                mFragmentTransaction.remove(mFragmentOptionSetting);
                mFragmentTransaction.show(mFragmentOptionRealTime);
                mFragmentTransaction.commit();
                mFragmentOptionSetting = null;
            } else if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
                mFragmentTransaction.remove(mFragmentOptionWarning);
                mFragmentTransaction.show(mFragmentOptionRealTime);
                mFragmentTransaction.commit();
                mFragmentOptionWarning = null;
            } else if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
                mFragmentTransaction.remove(mFragmentOptionTrackPlayBack);
                mFragmentTransaction.show(mFragmentOptionRealTime);
                mFragmentTransaction.commit();
                mFragmentOptionTrackPlayBack = null;
            } else if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
                mFragmentTransaction.remove(mFragmentOptionRealBack);
                mFragmentTransaction.show(mFragmentOptionRealTime);
                mFragmentTransaction.commit();
                mFragmentOptionRealBack = null;
            }

            // Registered again each time because the child may be a new instance created above.
            mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);
            // Only a request to the runtime; the removed children are collected whenever it
            // decides.
            System.gc();
            // Updated only after the transaction is built, because the branches above read the old
            // value.
            currentOptions = Constant.OPTIONS_REALTIMESTATUS;

        } else if (itemOption == Constant.OPTIONS_SETTING) {
            if (currentOptions == Constant.OPTIONS_SETTING) {
                return;
            }
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            // A new settings child is created on each entry and gets the listener before it is
            // added, so it can request a switch as soon as it shows.
            mFragmentOptionSetting = FragmentOptionSetting.newInstance();
            mFragmentOptionSetting.setToOptionsListener(FragmentOptions.this);
            mFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
            mFragmentTransaction.add(R.id.tab_container, mFragmentOptionSetting, "itemoptionsetting");

            // The real time child is hidden rather than removed, so it keeps its state behind the
            // settings page.
            mFragmentTransaction.hide(mFragmentOptionRealTime);
            mFragmentTransaction.show(mFragmentOptionSetting);
            mFragmentTransaction.commit();
            currentOptions = Constant.OPTIONS_SETTING;

        } else if (itemOption == Constant.OPTIONS_WARNINGLIST) {
            if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
                return;
            }
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);

            // A new warning child on each entry; the old page is dealt with below in the same
            // transaction.
            mFragmentOptionWarning = FragmentOptionWarning.newInstance(false);
            mFragmentTransaction.add(R.id.tab_container, mFragmentOptionWarning, "itemoptionwarning");

            // When leaving real time in video mode with a connected vehicle, the channel is reset
            // to 0 and showVideo(false, false) is called on the child before it is hidden, because
            // a hidden child stays alive.
            if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
                if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO && null != myApp.getmConnectedCarInfoEntity()) {
                    myApp.getmConnectedCarInfoEntity().setChannel(0);
                    mFragmentOptionRealTime.showVideo(false, false);
                }
                mFragmentTransaction.hide(mFragmentOptionRealTime);
            } else if (currentOptions == Constant.OPTIONS_SETTING) {
                mFragmentTransaction.remove(mFragmentOptionSetting);
            } else if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
                mFragmentTransaction.remove(mFragmentOptionTrackPlayBack);
            } else if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
                mFragmentTransaction.remove(mFragmentOptionRealBack);
            }

            // Shown in the same commit that hides or removes the old page.
            mFragmentTransaction.show(mFragmentOptionWarning);
            mFragmentTransaction.commit();
            // The setting and track playback fields are cleared here; the real back field keeps
            // a reference to its detached fragment until it is replaced.
            mFragmentOptionSetting = null;
            mFragmentOptionTrackPlayBack = null;
            System.gc();
            currentOptions = Constant.OPTIONS_WARNINGLIST;

        } else if (itemOption == Constant.OPTIONS_TRACKPLAY) {
            if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
                return;
            }
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            // The real time child is never removed here; only the other pages are dropped on
            // leaving them.
            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            mFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);

            mFragmentOptionTrackPlayBack = FragmentOptionTrackPlayBack.newInstance("");
            mFragmentTransaction.add(R.id.tab_container, mFragmentOptionTrackPlayBack, "itemoptiontrackback");

            if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
                if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO && null != myApp.getmConnectedCarInfoEntity()) {
                    myApp.getmConnectedCarInfoEntity().setChannel(0);
                    mFragmentOptionRealTime.showVideo(false, false);
                }
                mFragmentTransaction.hide(mFragmentOptionRealTime);
            } else if (currentOptions == Constant.OPTIONS_SETTING) {
                // An animation pair applies to the operations added after it is set. The add above
                // keeps the forward pair, while removing settings, warning or real back and
                // showing track play use the reversed pair.
                mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                mFragmentTransaction.remove(mFragmentOptionSetting);
            } else if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
                mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                mFragmentTransaction.remove(mFragmentOptionWarning);

            } else if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
                mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                mFragmentTransaction.remove(mFragmentOptionRealBack);
            }

            // Committed with the new child added and the old one hidden or removed in one step.
            mFragmentTransaction.show(mFragmentOptionTrackPlayBack);
            mFragmentTransaction.commit();
            System.gc();
            currentOptions = Constant.OPTIONS_TRACKPLAY;
            // Only this branch also writes the application's item option, setting it to
            // ITEMOPTIONS_TRACKPLAY.
            myApp.setCurrentItemOptions(Constant.ITEMOPTIONS_TRACKPLAY);

        } else if (itemOption == Constant.OPTIONS_REALBACKLIST) {
            if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
                return;
            }
            mMainActivity.isAllowTouchScroll(false);
            mMainActivity.isLockMapScreen(false);

            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            // Forward pair for the add; a later call below switches to the reversed pair for
            // removing a non-real-time page.
            mFragmentTransaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);

            mFragmentOptionRealBack = FragmentOptionRealBack.newInstance();
            mFragmentTransaction.add(R.id.tab_container, mFragmentOptionRealBack, "itemoptionrealback");
            // Same video shutdown as the warning and track play branches before the real time
            // child is hidden.
            if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
                if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO && null != myApp.getmConnectedCarInfoEntity()) {
                    myApp.getmConnectedCarInfoEntity().setChannel(0);
                    mFragmentOptionRealTime.showVideo(false, false);
                }
                mFragmentTransaction.hide(mFragmentOptionRealTime);
            } else if (currentOptions == Constant.OPTIONS_SETTING) {
                // Reversed pair, so the removal of settings, warning or track play and the show
                // that follows animate the other way.
                mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                mFragmentTransaction.remove(mFragmentOptionSetting);
            } else if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
                mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                mFragmentTransaction.remove(mFragmentOptionWarning);
            } else if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
                mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
                mFragmentTransaction.remove(mFragmentOptionTrackPlayBack);
            }
            // The new real back child appears in the same commit that hides or removes the old
            // page.
            mFragmentTransaction.show(mFragmentOptionRealBack);
            mFragmentTransaction.commit();
            mFragmentOptionSetting = null;
            mFragmentOptionTrackPlayBack = null;
            System.gc();
            currentOptions = Constant.OPTIONS_REALBACKLIST;
        }
        myApp.setCurrentOptions(currentOptions);
    }

    /**
     * Opens the real time page for an alarm from any page, even if it is already current. An
     * existing real time child gets the alarm right away; a newly created one gets it once it is
     * added.
     */
    public void switchToMap(AlarmEntity alarmEntity) {
        LogManager.d(TAG, "switchToMap()");
        mRealTimeImageView.setSelected(true);
        mWarningImageView.setSelected(false);
        mRealBackImageView.setSelected(false);
        mTrackPlayImageView.setSelected(false);
        mRealTimeTextView.setTextColor(getResources().getColor(R.color.text_default_color));
        mRealBackTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
        mWarningTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));
        mTrackPlayTextView.setTextColor(getResources().getColor(R.color.text_gray_white_color));

        showBubble();

        mMainActivity.isAllowTouchScroll(true);
        if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_VIDEO) {
            mMainActivity.isLockMapScreen(false);
        } else if (myApp.getCurrentItemOptions() == Constant.ITEMOPTIONS_MAP) {
            mMainActivity.isLockMapScreen(false);
        }

        FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);

        mFragmentOptionRealTime = (FragmentOptionRealTime) getChildFragmentManager().findFragmentByTag("itemoptionrealtime");
        if (mFragmentOptionRealTime == null) {
            mFragmentOptionRealTime = FragmentOptionRealTime.newInstance();
            mFragmentTransaction.add(R.id.tab_container, mFragmentOptionRealTime, "itemoptionrealtime");
        } else {
            mFragmentOptionRealTime.switchToMap(alarmEntity);
        }

        // There is no early return here, and no branch commits when real time is already current,
        // so in that case the existing child only receives the alarm.
        if (currentOptions == Constant.OPTIONS_SETTING) {
            mFragmentTransaction.remove(mFragmentOptionSetting);
            mFragmentTransaction.show(mFragmentOptionRealTime);
            mFragmentTransaction.commit();
            mFragmentOptionSetting = null;
        } else if (currentOptions == Constant.OPTIONS_WARNINGLIST) {
            mFragmentTransaction.remove(mFragmentOptionWarning);
            mFragmentTransaction.show(mFragmentOptionRealTime);
            mFragmentTransaction.commit();
            mFragmentOptionWarning = null;
        } else if (currentOptions == Constant.OPTIONS_REALBACKLIST) {
            mFragmentTransaction.remove(mFragmentOptionRealBack);
            mFragmentTransaction.show(mFragmentOptionRealTime);
            mFragmentTransaction.commit();
            mFragmentOptionRealBack = null;
        } else if (currentOptions == Constant.OPTIONS_TRACKPLAY) {
            mFragmentTransaction.remove(mFragmentOptionTrackPlayBack);
            mFragmentTransaction.show(mFragmentOptionRealTime);
            mFragmentTransaction.commit();
            mFragmentOptionTrackPlayBack = null;
        }

        System.gc();
        currentOptions = Constant.OPTIONS_REALTIMESTATUS;
        myApp.setCurrentOptions(currentOptions);
        // Set on every call because the child may have been created above.
        mFragmentOptionRealTime.setToOptionsListener(FragmentOptions.this);
        // executePendingTransactions runs the queued commit now, so a newly created child is
        // attached before it gets the alarm.
        if (!mFragmentOptionRealTime.isAdded()) {
            getChildFragmentManager().executePendingTransactions();
            mFragmentOptionRealTime.switchToMap(alarmEntity);
        }
        LogManager.d(TAG, "switchToMap(void)");
    }

    /**
     * Forwards only while a track playback child is referenced. The field is set when that page
     * opens and cleared by switches to real time, the warning list, the real back list or
     * switchToMap.
     */
    public void loadTrackPlayBack(String vehicleName, String ip, String port, String temId) {
        if (mFragmentOptionTrackPlayBack != null) {
            mFragmentOptionTrackPlayBack.loadTrackPlayBack(vehicleName, ip, port, temId);
        }
    }

    /**
     * Makes the warning tab badge visible again.
     */
    public void showBubble() {
        LogManager.d(TAG, "showBubble()");
        mWarningBubble.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the badge's space in the layout, so the tab does not shift when it hides.
     */
    public void hideBubble() {
        mWarningBubble.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity fails this cast.
        mMainActivity = (MainActivity) activity;
    }

    /**
     * The page is stored in the application object rather than the bundle, and onCreateView reads
     * it back from there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null == outState) {
            outState = new Bundle();
        }
        // Keeps the application's copy current even when onSaveInstanceState is the last call
        // before the view is torn down.
        myApp.setCurrentOptions(currentOptions);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clearing the support Fragment's private child manager field makes the next
            // getChildFragmentManager() build a new manager instead of reusing one tied to the
            // detached activity.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // Reflection failures are rethrown unchecked, so a support library without this field
            // crashes on detach.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Message code the handler answers by hiding the warning bubble.
     */
    private static final int MSG_ALARM_INFO = 1;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * hideBubble runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ALARM_INFO:
                    hideBubble();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops queued bubble messages so the handler does not touch the views after the fragment
        // is destroyed.
        handler.removeMessages(MSG_ALARM_INFO);
        super.onDestroy();
    }

    /**
     * Ignored unless the real time page is current and its child exists; setMute, stopVideo and
     * setPager use the same guard.
     */
    public void showVideo(boolean isOpenVideo, boolean isChangeConnDev) {
        LogManager.d(TAG, "showVideo()");
        if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
            if (null != mFragmentOptionRealTime) {
                mFragmentOptionRealTime.showVideo(isOpenVideo, isChangeConnDev);
            }
        }
    }

    public void setMute() {
        LogManager.d(TAG, "setMute()");
        if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
            if (null != mFragmentOptionRealTime) {
                mFragmentOptionRealTime.setMute();
            }
        }
    }

    public void stopVideo() {
        if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
            if (null != mFragmentOptionRealTime) {
                mFragmentOptionRealTime.stopVideo();
            }
        }
    }

    /**
     * mPage is passed unchanged; how it is used is up to the real time child.
     */
    public void setPager(int mPage) {
        if (currentOptions == Constant.OPTIONS_REALTIMESTATUS) {
            if (null != mFragmentOptionRealTime) {
                mFragmentOptionRealTime.setPager(mPage);
            }
        }
    }

    /**
     * true makes the bar visible; false uses GONE, so the bar also gives up its layout space. Does
     * nothing before onCreateView.
     */
    public void hideTab(boolean isShow) {
        if (null != mtab_ll) {
            if (isShow) {
                mtab_ll.setVisibility(View.VISIBLE);
            } else {
                mtab_ll.setVisibility(View.GONE);
            }
        }
    }


}
