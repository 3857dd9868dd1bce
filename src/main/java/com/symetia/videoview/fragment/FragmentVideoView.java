/*
 * Hosts a live multi-channel video preview for one device, placing either a single-channel pager
 * or a four-tiles-per-page grid pager inside R.id.container. onCreate reads the device Account
 * from the arguments or the saved state and builds the matching pager. It also turns two
 * placeholder images into raw RGB_565 byte buffers and registers with the shared
 * VideoPreviewControl singleton for device callbacks. Decoded frames and session errors come back
 * through the RealPlayInterface and IRegisterIOTCListener callbacks, and BaseBiz.executeSingle
 * hands them to whichever pager the current mode selects. Two channel bit masks decide which
 * channels are played or stopped. Focus, page and mode changes are pushed down to the pager and
 * the control, and up to the outer listeners.
 */
package com.symetia.videoview.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.symetia.videoview.R;
import com.symetia.videoview.biz.BaseBiz;
import com.symetia.videoview.common.Account;
import com.symetia.videoview.common.StreamType;
import com.symetia.videoview.common.VideoFrameType;
import com.symetia.videoview.listener.OnVideoFrameChangedListener;
import com.symetia.videoview.listener.OnVideoPageChangeListener;
import com.symetia.videoview.utils.BitmapCache;
import com.symetia.ceibaii.utils.LogManager;
import com.symetia.videoview.utils.VideoPreviewControl;
import com.symetia.videoview.view.IndicatorViewPager;
import com.symetia.videoview.view.VideoView;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Acts as the parent of both pager types: each pager gets this fragment as its parent, its
 * page-change listener and its indicator, so pager events come back here before being forwarded
 * outward. mVideoFrameType chooses which of mSingleViewPager and mGroupViewPager the dispatch
 * methods use; switching modes does not clear the other field.
 */
public class FragmentVideoView extends Fragment implements
        VideoView.OnVideoFrameFocusListener, OnVideoFrameChangedListener,
        RealPlayInterface, OnVideoPageChangeListener, IRegisterIOTCListener,
        IndicatorViewPager {

    private static final String TAG = "FragmentVideoView";

    /**
     * Bundle key for the Account, used both for the newInstance arguments and for the saved
     * instance state.
     */
    public static final String ACCOUNT = "account";

    // 当前预览的模式
    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;
    // 当前小块获得焦点的通道号
    private int mFocusChannel = 0;
    // 当前设备的参数
    private Account mAccount;

    /**
     * Bit mask where bit i set means videoControl considers channel i; channels with a clear bit
     * are neither played nor stopped there. It starts at 0 and is only set through
     * setVisibleChannel, so videoControl does nothing until then.
     */
    public static final String VISIBLE_CHANNEL = "visible_channel";
    private int mVisibleChannel;
    /**
     * Channel at the start of the current page. A mode change rounds it down to a multiple of 4,
     * while onCreate and page changes store the channel as given.
     */
    private int mFirstChannelOfPage;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    private FragmentSingleViewPager mSingleViewPager;
    private FragmentgGroupViewPager mGroupViewPager;
    private Bitmap mUnableBitmap;
    private Bitmap mNoDeviceBitmap;

    /**
     * Raw RGB_565 pixel bytes of the placeholder images, built once in onCreate and wrapped in
     * VideoView.LittleBitmap when a channel has to show a placeholder instead of video.
     */
    private byte[] mUnableBitmapBuff;
    private byte[] mNoDeviceBitmapBuff;
    /**
     * Zero-filled buffer with the same byte count as the no-channel image; written to BitmapCache
     * to blank a channel when it is stopped.
     */
    private byte[] mBlackBitmapBuff;
    private int mRecordingchannel = 0;
    /**
     * Bound to the thread that creates the fragment; setmFocusChannel uses it to delay the
     * recoloring of the focus frames.
     */
    private Handler mHandler = new Handler();
    private VideoPreviewControl mVideoPreviewControl;

    // 当页面切换的时候
    private OnVideoPageChangeListener onVideoPageChangeListener;
    // 当模式改变的时候
    private OnVideoFrameChangedListener onVideoFrameChangedListener;

    /**
     * Puts the Account into the arguments. onCreate reads them and then clears them, and it
     * expects an Account either here or in the saved state.
     */
    public static FragmentVideoView newInstance(Account account) {
        FragmentVideoView fragment = new FragmentVideoView();
        Bundle args = new Bundle();
        args.putParcelable(ACCOUNT, account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the current Account. setmFocusChannel and mode changes write the focus channel and
     * frame type into it, so onCreate can rebuild the same page, focus and mode after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null)
            outState = new Bundle();
        outState.putParcelable(ACCOUNT, mAccount);
    }

    /**
     * Only stores the mask; it takes effect at the next videoControl call, for example from
     * showVideo, a page change or a mode change.
     */
    public void setVisibleChannel(int visibleChannel) {
        this.mVisibleChannel = visibleChannel;
    }

    /**
     * Restores the Account, builds the pager for its frame type, prepares the placeholder pixel
     * buffers, registers for device callbacks and starts preview after a delay. An Account must
     * come from the arguments or the saved state; if neither supplies one, the first use of
     * mAccount fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // 通过Bundle 获取数据
        if (getArguments() != null && getArguments().size() > 0) {
            // Arguments are read first. Saved state, when present, is read afterward and
            // overwrites what the arguments set.
            Bundle args = getArguments();
            LogManager.d(TAG, "getArguments()=" + getArguments()
                    + "\nargs.size()=" + args.size());
            this.mAccount = args.getParcelable(ACCOUNT);
            // 配置预览详细信息
            this.mFirstChannelOfPage = mAccount.getCurChannel();
            // The account's current channel becomes both the page start and the focused channel.
            // Any frame type value other than SINGLE falls back to GROUP.
            this.mFocusChannel = mFirstChannelOfPage;
            int type = this.mAccount.getFrameType();
            if (type == VideoFrameType.SINGLE.get()) {
                this.mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                this.mVideoFrameType = VideoFrameType.GROUP;
            }
            // After the arguments are cleared, a recreated fragment skips this block and relies
            // only on the saved Account.
            getArguments().clear();
        }
        // 通过批量存储获取数据
        if (savedInstanceState != null) {
            this.mAccount = savedInstanceState.getParcelable(ACCOUNT);
            // 配置预览详细信息
            this.mFirstChannelOfPage = mAccount.getCurChannel();
            this.mFocusChannel = mFirstChannelOfPage;
            int type = this.mAccount.getFrameType();
            if (type == VideoFrameType.SINGLE.get()) {
                this.mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                this.mVideoFrameType = VideoFrameType.GROUP;
            }
        }

        // 新建Fragment 并且替换。
        mFragmentManager = getChildFragmentManager();

        // Single mode opens the pager directly at the stored channel. replace() removes any pager
        // already in the container.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            mSingleViewPager = FragmentSingleViewPager.newInstance(
                    mAccount.getDevName(), mAccount.getChannelCount(),
                    mFirstChannelOfPage, mRecordingchannel);
            mSingleViewPager.setmParentFragment(this);
            mSingleViewPager.setOnVideoPageChangeListener(this);
            mSingleViewPager.setIndicatorViewPager(this);
            // 替换Fragment事务
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mSingleViewPager);
            mFragmentTransaction.commit();
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            // Grid mode passes four values: the page count, the starting page, and the number of
            // channels on a partial last page, or -1 when every page is full. With 10 channels and
            // channel 5 stored, this gives ceil(10/4)=3 pages, floor(5/4)=page 1 and 10%4=2
            // channels on the last page. With 8 channels the last value is -1.
            mGroupViewPager = FragmentgGroupViewPager.newInstance(
                    mAccount.getDevName(), (int) Math.ceil(mAccount
                            .getChannelCount() * 1.0f / 4.0f), (int) Math
                            .floor(mFirstChannelOfPage * 1.0f / 4.0f),
                    (mAccount.getChannelCount() % 4) == 0 ? -1 : mAccount
                            .getChannelCount() % 4, mRecordingchannel);
            mGroupViewPager.setmParentFragment(this);
            mGroupViewPager.setOnVideoPageChangeListener(this);
            mGroupViewPager.setIndicatorViewPager(this);
            // 替换Fragment事务
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mGroupViewPager);
            mFragmentTransaction.commit();
        }

        // 准备配置资源文件
        mUnableBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.preview_video_no_ch_icon);
        // Copying to RGB_565 fixes the layout at 2 bytes per pixel, so getByteCount is
        // width*height*2, for example 16000 bytes for a 100x80 image. The pixels are then copied
        // into a heap ByteBuffer whose backing array becomes the placeholder.
        mUnableBitmap = mUnableBitmap.copy(Bitmap.Config.RGB_565, true);
        ByteBuffer buff = ByteBuffer.allocate(mUnableBitmap.getByteCount());
        mUnableBitmap.copyPixelsToBuffer(buff);
        buff.flip();
        mUnableBitmapBuff = buff.array();

        // Left zero-filled, and a zero RGB_565 pixel is black. It is sized like the no-channel
        // image, whose width and height onChannelUIRefresh passes along with it.
        mBlackBitmapBuff = new byte[mUnableBitmap.getByteCount()];

        mNoDeviceBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.no_device);
        mNoDeviceBitmap = mNoDeviceBitmap.copy(Bitmap.Config.RGB_565, true);
        buff = ByteBuffer.allocate(mNoDeviceBitmap.getByteCount());
        mNoDeviceBitmap.copyPixelsToBuffer(buff);
        buff.flip();
        mNoDeviceBitmapBuff = buff.array();

        // 设备回传
        mVideoPreviewControl = VideoPreviewControl.getInstance();
        // From here until onDestroy unregisters it, this fragment receives session and frame
        // callbacks from the shared control.
        mVideoPreviewControl.registerListener(this);

        // 获取数据视频
        setmFocusChannel(mFirstChannelOfPage);
        // Focus and page start are pushed into the shared control before the delayed preview below
        // runs.
        mVideoPreviewControl.setmFirstChannelOfPage(mFirstChannelOfPage);
        // 使用默认预览
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 200 ms, preview starts for the account's show mask without rebuilding the
                // pager. commit() only schedules the replacement, and the delay gives it time to
                // run before states are set on the new pager.
                showVideo(mAccount.getDevName(), mAccount.getChannelCount(),
                        mAccount.getShowChannel(), false);
            }
        }, 200);

    }

    // 显示视图布局和视频
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogManager.d(TAG, "onCreateView()");
        return inflater.inflate(R.layout.main_activity, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        LogManager.d(TAG, "onAttach()");
        super.onAttach(activity);
    }

    // 重新启动窗口的时候
    @Override
    public void onStart() {
        LogManager.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogManager.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogManager.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        LogManager.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    /**
     * Clears the support Fragment's private mChildFragmentManager field by reflection after
     * detaching, so a later getChildFragmentManager call builds a new child manager. If the
     * support library in use has no field by that name, the lookup throws and the RuntimeException
     * propagates out of onDetach.
     */
    @Override
    public void onDetach() {
        LogManager.d(TAG, "onDetach()");
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unregisters first so no more device callbacks arrive, then frees the placeholder bitmaps and
     * drops the pager references. Tasks already queued on BaseBiz check the pagers for null, and
     * onChannelUIRefresh skips its work once mUnableBitmap is null.
     */
    @Override
    public void onDestroy() {
        LogManager.d(TAG, "onDestroy()");
        super.onDestroy();
        mVideoPreviewControl.unregisterListener(this);
        mUnableBitmap.recycle();
        mUnableBitmap = null;
        mNoDeviceBitmap.recycle();
        mNoDeviceBitmap = null;
        mSingleViewPager = null;
        mGroupViewPager = null;
        mFragmentTransaction = null;
        mFragmentManager = null;
    }

    /**
     * Switches between single and grid mode around the given channel. It updates the Account,
     * rounds the page start down to a multiple of 4, rebuilds the matching pager, tells the
     * control and the outer listener, moves the focus, and reapplies the show mask 100 ms later.
     */
    @Override
    public void onVideoFrameChangedListener(int channel,
            VideoFrameType videoFrameType) {
        LogManager.d(TAG, "onVideoFrameChangedListener(" + channel + ","
                + videoFrameType + ")");
        long startTime = System.currentTimeMillis();
        // VideoFrameType 修改。
        // Account 修改。
        mVideoFrameType = videoFrameType;
        mAccount.setFrameType(mVideoFrameType.get());
        // 修改预览视频对应的变量
        mFirstChannelOfPage = (int) Math.floor(channel * 1.0f / 4.0f) * 4;
        // For channel 6 the page start becomes floor(6/4)*4 = 4. The grid pager below receives the
        // page index floor(6/4) = 1, while the single pager receives channel 6 itself.
        mVideoPreviewControl.setmFirstChannelOfPage(mFirstChannelOfPage);
        LogManager.d(TAG, "onVideoFrameChangedListener() mFirstChannelOfPage="
                + mFirstChannelOfPage);
        // 调用Fragment
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            Log.e("lake", "fragmentvideoview onVideoFrameChangedListener chennel=="
                    + mRecordingchannel);
            mSingleViewPager = FragmentSingleViewPager.newInstance(
                    mAccount.getDevName(), mAccount.getChannelCount(), channel,
                    mRecordingchannel);
            mSingleViewPager.setmParentFragment(this);
            mSingleViewPager.setmRecordingchannel(mRecordingchannel);
            mSingleViewPager.setOnVideoPageChangeListener(this);
            mSingleViewPager.setIndicatorViewPager(this);
            // 替换Fragment事务
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mSingleViewPager);
            mFragmentTransaction.commit();
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            mGroupViewPager = FragmentgGroupViewPager.newInstance(
                    mAccount.getDevName(),
                    (int) Math.ceil(mAccount.getChannelCount() * 1.0f / 4.0f),
                    (int) Math.floor(channel * 1.0f / 4.0f),
                    (mAccount.getChannelCount() % 4) == 0 ? -1 : mAccount
                            .getChannelCount() % 4, mRecordingchannel);
            mGroupViewPager.setmParentFragment(this);
            mGroupViewPager.setOnVideoPageChangeListener(this);
            mGroupViewPager.setIndicatorViewPager(this);
            mGroupViewPager.setmRecordingchannel(mRecordingchannel);
            // 替换Fragment事务
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.container, mGroupViewPager);
            mFragmentTransaction.commit();
        }

        // The logged time covers only the state updates and the scheduling of the replacement, not
        // the transaction itself, which runs later.
        long endTime = System.currentTimeMillis();
        LogManager.d(TAG, "Spend Time is " + (endTime - startTime));
        // 预览的操作完成以后，最后进行视频的预览操作。【！】
        mVideoPreviewControl.onVideoFrameChangedListener(videoFrameType,
                mAccount.getShowChannel());
        // 向VideoCotianer 层
        if (onVideoFrameChangedListener != null) {
            onVideoFrameChangedListener.onVideoFrameChangedListener(channel,
                    videoFrameType);
        }

        // VideoPreviewControl . 获得焦点的小块的通道号
        setmFocusChannel(channel);

        // The 100 ms delay leaves time for the new pager's transaction before videoControl sets
        // LOADING or STOP states on it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoControl(mAccount.getShowChannel());
            }
        }, 100);
    }

    // 获取设备的数据
    @Override
    public void RealPlayRGBFrame(final int nChannel, final byte[] data,
            final int width, final int height, final int ratote) {
        // Frames for channels outside 0..channelCount-1 are dropped before any task is queued.
        if (nChannel < 0 || nChannel >= mAccount.getChannelCount())
            return;

        // The mode is read now, but the pager field is read when the task runs on BaseBiz. A pager
        // replaced or nulled in between gets the frame or skips it according to the field at that
        // moment.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    // 1.防空2.2.调用下一层数据刷新
                    if (mSingleViewPager != null) {
                        mSingleViewPager.RealPlayRGBFrame(nChannel, data, width,
                                height, ratote);
                    }
                }
            });

        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    // 1.防空 2.调用下一层
                    if (mGroupViewPager != null) {
                        mGroupViewPager.RealPlayRGBFrame(nChannel, data, width,
                                height, ratote);
                    }
                }
            });
        }
    }

    /**
     * Outer listener, told only after this fragment has rebuilt its own pager for a mode change.
     */
    public void setOnVideoFrameChangedListener(
            OnVideoFrameChangedListener onVideoFrameChangedListener) {
        this.onVideoFrameChangedListener = onVideoFrameChangedListener;
    }

    /**
     * Outer indicator that receives the ViewPager and its scroll events through the
     * IndicatorViewPager methods at the end of this class.
     */
    private IndicatorViewPager mIndicatorViewPager;

    public void setIndicatorViewPager(IndicatorViewPager mIndicatorViewPager) {
        this.mIndicatorViewPager = mIndicatorViewPager;
    }

    // 设置小块的手势(单帧的时候可以用)
    public void setGesture(boolean isGesture) {
        // Only the single pager takes gestures; the call is skipped while no single pager has been
        // created.
        if (mSingleViewPager != null) {
            mSingleViewPager.setGesture(isGesture);
        }
    }

    public void setOnVideoPageChangeListener(
            OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    public VideoFrameType getmVideoFrameType() {
        return mVideoFrameType;
    }

    public int getFirstChannelOfPage() {
        return mFirstChannelOfPage;
    }

    /**
     * Stores the recording channel for pagers created later, which receive it in newInstance. It
     * also pushes the value to both existing pagers, whichever one is active.
     */
    public void setmRecordingchennel(int chennel) {
        mRecordingchannel = chennel;
        if (mSingleViewPager != null) {
            mSingleViewPager.setmRecordingchannel(chennel);
            Log.e("lakechannel", String.valueOf(chennel));
        }
        if (mGroupViewPager != null) {
            mGroupViewPager.setmRecordingchannel(chennel);
        }

    }

    /**
     * 当切换预览页面的时候
     */
    public void onVideoPageChangeListener(VideoFrameType frameType, int channel) {
        // A pager calls this when the user turns the page. The given channel becomes both the page
        // start and the focus, and the outer listener is told. The show mask is then reapplied at
        // once, with no delay, because the pager is not rebuilt.
        LogManager.d(TAG, "onVideoPageChangeListener(" + frameType + ","
                + channel + ")");
        mFirstChannelOfPage = channel;
        mVideoPreviewControl.setmFirstChannelOfPage(mFirstChannelOfPage);
        setmFocusChannel(channel);
        if (onVideoPageChangeListener != null) {
            onVideoPageChangeListener.onVideoPageChangeListener(frameType,
                    channel);
        }
        videoControl(mAccount.getShowChannel());
    }

    // 当聚焦框改变时候
    @Override
    public void onVideoFrameFocusListener(int channel) {
        // The accepted range is mFirstChannelOfPage through mFirstChannelOfPage + 3, the four
        // channels of the page. Anything outside is ignored.
        if (channel < mFirstChannelOfPage
                || channel >= mFirstChannelOfPage + 4)
            return;
        setmFocusChannel(channel);
    }

    /**
     * Handles per-channel session errors. Only codes 28 and 82 are acted on, and every path
     * returns 0. Code 28 caches the no-channel image for the channel and code 82 the no-device
     * image, and then the active pager is asked to redraw that channel.
     */
    @Override
    public int receiveSessionInfo(final int nChannel, int errorCode,
            String errorCause) {
        LogManager.d(TAG, "receiveSessionInfo(" + nChannel + "," + errorCode
                + "," + errorCause + ")");

        if (errorCode == 28 || errorCode == 82) {
            if (errorCode == 28) {
                BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(
                        mUnableBitmapBuff, mUnableBitmap.getWidth(),
                        mUnableBitmap.getHeight()));
            } else if (errorCode == 82) {
                BitmapCache.wirteBitmap(nChannel, new VideoView.LittleBitmap(
                        mNoDeviceBitmapBuff, mNoDeviceBitmap.getWidth(),
                        mNoDeviceBitmap.getHeight()));
            }
            // The cache write above runs before this range check, so an out-of-range channel still
            // gets a cache entry but no redraw.
            if (nChannel < 0 || nChannel >= mAccount.getChannelCount())
                return 0;
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        // 1.防空2.调用下一层
                        if (mSingleViewPager != null) {
                            mSingleViewPager.onChannelUIRefresh(nChannel);
                        }
                    }
                });
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        // 1.防空2.调用下一层
                        if (mGroupViewPager != null) {
                            mGroupViewPager.onChannelUIRefresh(nChannel);
                        }
                    }
                });
            }
        }
        return 0;
    }

    /**
     * This callback and every IRegisterIOTCListener callback after it ignore their data and return
     * 0.
     */
    @Override
    public int receiveEventStatusInfo(int TaskId, int pro, int errorCode) {
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int arg0) {
        return 0;
    }

    @Override
    public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
        return 0;
    }

    @Override
    public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
            int arg4, long arg5) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] iolist, AccInfo accInfo, PluseInfo pluseInfo) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo obdinfo) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6info) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo gpsinfo) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo accelinfo) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo stateinfo) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo sensorInfo) {
        return 0;
    }

    @Override
    public int receiveParameter(String arg0, String arg1) {
        return 0;
    }

    @Override
    public int receiveTransData(byte[] arg0, int arg1) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo info) {
        return 0;
    }

    @Override
    public int receivePBInfo(PBInfo info) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int nState, BlackBoxGpsFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int nState, BlackBoxAlarmFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAccelFrame(int nState, BlackBoxAccelFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int nState, BlackBoxStateFrame[] bbFrameList) {
        return 0;
    }

    @Override
    public int receiveChnConfigInfo(int arg0, String[] arg1) {
        return 0;
    }

    @Override
    public int receiveMediaTaskStop(String arg0) {
        return 0;
    }

    @Override
    public int receiveProxyMsgData(byte[] arg0, int arg1) {
        return 0;
    }

    @Override
    public int receiveUploadInfo(String arg0) {
        return 0;
    }

    // -----------------聚焦框--------------start----------------
    public void setmFocusChannel(int mFocusChannel) {
        // Writing the focus into the Account means it is saved with the instance state and read
        // back as the current channel on recreation. The shared control gets the same value.
        this.mFocusChannel = mFocusChannel;
        this.mAccount.setCurChannel(mFocusChannel);
        mVideoPreviewControl.setmFocusChannel(mFocusChannel);
        final int ch = mAccount.getChannelCount();

        // After 100 ms every channel's frame is recolored: the focused one is highlighted and all
        // others are restored. The Runnable captures the parameter and ch at call time, so when
        // calls come quickly, each queued pass uses its own value and the last one to run decides
        // the colors.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (int i = 0; i < ch; i++) {
                    if (i == mFocusChannel) {
                        setCheckedChannelFrameColor(i);
                    } else {
                        restoreCheckedChannelFrameColor(i);
                    }
                }
            }
        }, 100);
    }

    /**
     * Only grid mode has per-channel frames to color. In single mode this method and
     * restoreCheckedChannelFrameColor do nothing.
     */
    public void setCheckedChannelFrameColor(int channel) {
        if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
            mGroupViewPager.setCheckedChannelFrameColor(channel);
        }
    }

    public void restoreCheckedChannelFrameColor(int channel) {
        if (mVideoFrameType == VideoFrameType.GROUP && mGroupViewPager != null) {
            mGroupViewPager.restoreCheckedChannelFrameColor(channel);
        }
    }

    // -----------------聚焦框--------------end----------------

    /**
     * 【1】预览操作
     * 
     * @param isChangeConnDev
     *            是否切换设备
     */
    public void showVideo(String devName, int hannelCount, int showChannel,
            boolean isChangeConnDev) {
        LogManager.d(TAG, "showVideo()");

        // The Account is updated first, so videoControl and any pager built below read the new
        // device name, channel count and show mask.
        mAccount.setDevName(devName);
        mAccount.setChannelCount(hannelCount);
        mAccount.setShowChannel(showChannel);

        // 【3】切换设备需要，初始化。
        if (isChangeConnDev) {
            // A device change resets to page 0 and rebuilds the pager in the current mode; the
            // grid pager then opens on page floor(0/4)=0.
            mFirstChannelOfPage = 0;
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                mSingleViewPager = FragmentSingleViewPager.newInstance(
                        mAccount.getDevName(), mAccount.getChannelCount(),
                        mFirstChannelOfPage, mRecordingchannel);
                mSingleViewPager.setmParentFragment(this);
                mSingleViewPager.setOnVideoPageChangeListener(this);
                mSingleViewPager.setIndicatorViewPager(this);
                // 替换Fragment事务
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.container, mSingleViewPager);
                mFragmentTransaction.commit();
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                mGroupViewPager = FragmentgGroupViewPager
                        .newInstance(
                                mAccount.getDevName(),
                                (int) Math.ceil(mAccount.getChannelCount() * 1.0f / 4.0f),
                                (int) Math.floor(mFirstChannelOfPage * 1.0f / 4.0f),
                                (mAccount.getChannelCount() % 4) == 0 ? -1
                                        : mAccount.getChannelCount() % 4,
                                mRecordingchannel);
                mGroupViewPager.setmParentFragment(this);
                mGroupViewPager.setOnVideoPageChangeListener(this);
                mGroupViewPager.setIndicatorViewPager(this);
                // 替换Fragment事务
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.container, mGroupViewPager);
                mFragmentTransaction.commit();
            }
            // The focus goes to the page start.
            setmFocusChannel(mFirstChannelOfPage);
        }

        LogManager.d(TAG, "showVideo() devName=" + devName);
        // 【4】打开或者关闭。
        if (isChangeConnDev) {
            // After a device change, videoControl waits 200 ms for the new pager's transaction to
            // run. Otherwise the mask is applied at once to the existing pager.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoControl(showChannel);
                }
            }, 200);
        } else {
            videoControl(showChannel);
        }
    }

    /**
     * 【1.2】打开或者关闭（1.要显示 2.需要点击的）
     * 
     * @param showChannel
     *            [多选通道]
     */
    private void videoControl(int showChannel) {
        // Bit i of showChannel and of mVisibleChannel stands for channel i. Example in grid mode
        // with mVisibleChannel=0b0101 and showChannel=0b0001: channel 0 plays, channel 2 stops,
        // and channels 1 and 3 are left as they are.
        for (int i = 0; i < this.mAccount.getChannelCount(); i++) {
            if (((mVisibleChannel >> i) & 0x01) != 0x00) {
                // 当是4分块的流的时候
                if (mVideoFrameType == VideoFrameType.GROUP) {
                    // --------4分块--需要这个通道，所以打开他的Video------
                    if (((showChannel >> i) & 0x01) != 0x00) {
                        // Grid tiles use PHONE_STREAM_TYPE, while the single-mode branch below
                        // uses MAIN_STREAM_TYPE.
                        playVideo(i, StreamType.PHONE_STREAM_TYPE);
                    } else {
                        stopVideo(i);
                    }
                } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                    // Single mode plays the main stream only when bit i is set in both showChannel
                    // and mVisibleChannel. Every other visible channel is stopped.
                    if (((showChannel >> i) & 0x01) != 0x00
                            && (((showChannel >> i) & (mVisibleChannel >> i)) != 0x00)) {
                        playVideo(i, StreamType.MAIN_STREAM_TYPE);
                    } else {
                        stopVideo(i);
                    }
                }
            }
        }
    }

    /**
     * 【2】录像操作
     */
    public void recordingVideo(String path) {
        mVideoPreviewControl.recordVideo(path);
    }

    /**
     * 【3】预览操作
     * 
     * @param i
     *            (视频通道下标)
     */
    private void playVideo(int i, StreamType streamType) {
        // The returned flag is only logged; the tile is set to LOADING whether or not the control
        // reports a change.
        boolean isChange = mVideoPreviewControl.playVideo(i, streamType);
        LogManager.d(TAG, "playVideo(" + i + ") isChange:" + isChange);
        // LOADING is what playVideo sets and STOP is what the stop paths set. Any other value is
        // passed through to the pager unchanged.
        setmCurrentState(mAccount.getDevName(), i, VideoView.LOADING);
    }

    /**
     * 【X1】停止全部的预览
     */
    public void stopVideo() {
        // Stops every channel regardless of the visible and show masks. Each tile is blanked
        // first, then its state is set to STOP, and then the control stops the stream.
        LogManager.d(TAG, "stopVideo()");
        for (int i = 0; i < mAccount.getChannelCount(); i++) {
            onChannelUIRefresh(i);
            setmCurrentState(mAccount.getDevName(), i, VideoView.STOP);
            mVideoPreviewControl.stopVideo(i);
        }
    }

    /**
     * Only the single pager can jump to a page; the call is skipped while no single pager has been
     * created.
     */
    public void setPager(int mPage) {
        if (mSingleViewPager != null) {
            mSingleViewPager.setPager(mPage);
        }
    }

    /**
     * 【X1】停止操作
     * 
     * @param i
     *            （视频通道下标）
     */
    private void stopVideo(int i) {
        // Per channel, the order is: the cached image is blanked and a redraw is queued, the state
        // is set to STOP, and then the control stops the stream.
        LogManager.d(TAG, "stopVideo(" + i + ")");
        onChannelUIRefresh(i);
        setmCurrentState(mAccount.getDevName(), i, VideoView.STOP);
        mVideoPreviewControl.stopVideo(i);
    }

    /**
     * 【X2】停止录像操作
     */
    public void stoprecordingVideo() {
        mVideoPreviewControl.stoprecordvideo();
    }

    /**
     * 【X4】刷新UI
     * 
     * @param i
     *            视频通道号
     */
    final private void onChannelUIRefresh(final int i) {
        // Writes the all-black buffer into BitmapCache for channel i, using the no-channel image's
        // dimensions, and queues a redraw on the active pager. Once onDestroy has cleared
        // mUnableBitmap it does nothing. If the cache write throws, the error is printed and the
        // redraw is still queued.
        if (mUnableBitmap != null && mBlackBitmapBuff != null) {
            try {
                BitmapCache.wirteBitmap(
                        i,
                        new VideoView.LittleBitmap(mBlackBitmapBuff,
                                mUnableBitmap.getWidth(), mUnableBitmap
                                        .getHeight()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        // 1.防空2.调用下一层
                        if (mSingleViewPager != null) {
                            mSingleViewPager.onChannelUIRefresh(i);
                        }
                    }
                });
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        // 1.防空2.调用下一层
                        if (mGroupViewPager != null) {
                            mGroupViewPager.onChannelUIRefresh(i);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置Record视图的显示
     */
    public void setmRecordIcon(int nChannel, boolean show) {
        // Routes the record icon to the pager of the current mode; the call is dropped if that
        // pager has not been created.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (mSingleViewPager != null) {
                mSingleViewPager.setCurrentRecord(nChannel, show);
            }
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager != null) {
                mGroupViewPager.setCurrentRecord(nChannel, show);
            }
        }
    }

    /**
     * 刷新连接状态标志
     */
    private void setmCurrentState(String devName, int nChannel, int currentState) {
        // State values such as VideoView.LOADING and VideoView.STOP are handed, with the device
        // name, to the pager of the current mode.
        LogManager.d(TAG, "setmCurrentState() devName=" + devName);
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (mSingleViewPager != null) {
                mSingleViewPager.setmCurrentState(devName, nChannel,
                        currentState);
            }
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mGroupViewPager != null) {
                mGroupViewPager
                        .setmCurrentState(devName, nChannel, currentState);
            }
        }
    }

    /**
     * 【6】截图操作。
     */
    public List<Map<String, Object>> CaptureImage(String dirPath) {
        // Returns the list that the shared control builds for the given directory.
        LogManager.d(TAG, "CaptureImage( )");
        return mVideoPreviewControl.captureImage(dirPath);
    }

    /**
     * 【7】静音操作。
     */
    public void setMute(boolean isMute) {
        // Mute is set in the shared control, not on either pager.
        LogManager.d(TAG, "setMute(" + isMute + ")");
        mVideoPreviewControl.setMute(isMute);
    }

    // ---------- IndicatorViewPager--------------
    @Override
    public void setIndicatorViewPager(ViewPager mViewPager) {
        // The pagers call these IndicatorViewPager methods, since each pager is given this
        // fragment as its indicator. Each one forwards to the outer indicator when one is set and
        // otherwise drops the event.
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(mViewPager);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageSelected(position);
        }
    }
}
