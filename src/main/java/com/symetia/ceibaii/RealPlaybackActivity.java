/*
 * Plays one recorded video file, named by the launching intent's "path" extra, through the
 * AVStream decoder and shows it in the first view of a RealViewGroup, with stop, pause/play, slow,
 * fast, mute, capture and a seek bar. Play opens and starts a decoder through OpenFiles, and
 * StopPlay closes it and drops the stream and the audio track. A null mAVStream or a zero
 * mhFileDecoder marks the stopped state that the handlers check. The decoder drives the UI back
 * through FilePlaybackCallback: type 1 sets the seek bar length, type 2 reports the position and
 * type 3 marks the end. The decoder writes snapshots to external storage, and a popup then either
 * hands them to the media scanner or deletes them.
 */
package com.symetia.ceibaii;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.dvr.avstream.AVStream;
import com.dvr.avstream.AuTrack;
import com.dvr.avstream.FilePlaybackInterface;
import com.ixnetia.ceibaii.herocms.R;
import com.symetia.ceibaii.qj.RealViewGroup;
import com.symetia.ceibaii.qj.RealbackView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealPlaybackActivity extends Activity implements FilePlaybackInterface, OnClickListener {
	private static final  String TAG = "RealBackActivity";
	private static final  int MAX_MD_COUNT = 33*12;
	public AVStream mAVStream;
	/**
	 * Handle of the open file decoder, where 0 means no decoder is open; StopPlay, Seek,
	 * CaptureImage and the pause branch all return early on 0.
	 */
	public 	int		mhFileDecoder;
	public Boolean[] mMDArray = new Boolean[MAX_MD_COUNT];
	/**
	 * Last file passed to Play, kept after StopPlay so the pause/play button can restart the same
	 * file; while it is non-null, Play and onDestroy call StopPlay first.
	 */
	public 	String mPlaybackFileName=null;
	/**
	 * Speed multiplier shown as e.g. "2X"; the buttons keep it to -2, 1 or 2, and Play, StopPlay
	 * and pausing reset it to 1.
	 */
	public 	int mSpeed=1;
	/**
	 * True while the user drags the seek bar, so position callbacks don't move the thumb under the
	 * finger.
	 */
	public boolean mTracking=false;
	public 	Paint mbgPaint;
	public 	Paint mfgPaint;  
	public Bitmap VideoBlt;
	public LayoutInflater mInflater;
	public ByteBuffer   bytebuffer;
	public 	byte[] mPixel;
	/**
	 * Position text built by FilePlaybackCallback and shown later by UpdateText.
	 */
	public 	String mPlaybackTime;
	public 	TextView mRealbackTime;
	public 	TextView mRealbackSpeed;
	public 	AuTrack mAudioTrack;
	public 	SeekBar	mSeekBar;
	public	UpdateText		mUpdateText;
	public	boolean		mbMute=false;
	/**
	 * True from Play until StopPlay or the end-of-file callback; when it is false, the pause
	 * button restarts the file instead of toggling pause.
	 */
	public	boolean		mbPlay=false;
	/**
	 * Has meaning only while mbPlay is true; the pause button toggles it, and Play and end of file
	 * clear it.
	 */
	public	boolean		mbPause=false;
	public	View				mpopViewer;
	public	PopupWindow mPopupCapture;
	/**
	 * Captures shown in the current popup, read by its save and cancel buttons.
	 */
	List<Map<String, Object>> mbmpList;
	public 	Context mContext = this;
	private RealViewGroup mRealViewGroup;
	private ImageView imag_realback_video;
	private  RelativeLayout realback_title;
	private  LinearLayout  realback_videocontrol;
	private  ImageView realback_stop;
	private  ImageView realback_slow;
	private  ImageView realback_fast;
	private  ImageView realback_puse;
	private  ImageView realback_capture;
	private  ImageView realback_mute;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realplayback);
		Intent       intent = getIntent();    
		// The activity must be started with a "path" extra naming the file to play.
		String       name = intent.getExtras().getString("path");
		Log.v(TAG, "name =" + name);
		mInflater = LayoutInflater.from(this);
		FindViews();
		// Turns off the OSD on the single video view before playback starts.
		mRealViewGroup.GetVideView(0).SetOsdState(false);
		Play(name);
	}
	public void  FindViews()
	{
		imag_realback_video = (ImageView) findViewById(R.id.imag_realback_video);
		realback_stop=(ImageView)findViewById(R.id.realback_stop);
		realback_slow=(ImageView)findViewById(R.id.realback_slow);	
		realback_fast=(ImageView)findViewById(R.id.realback_fast);
		realback_puse=(ImageView)findViewById(R.id.realback_puse);
		realback_capture=(ImageView)findViewById(R.id.realback_capture);
		realback_mute=(ImageView)findViewById(R.id.realback_mute);
		mRealbackTime=(TextView)findViewById(R.id.realback_time);	
		mRealbackSpeed=(TextView)findViewById(R.id.realback_speed);
		mSeekBar=(SeekBar)findViewById(R.id.realback_seekBar1);
		
        mRealViewGroup = (RealViewGroup)findViewById(R.id.realback_RealbackView);
		if(mRealViewGroup != null)
		{
			mRealViewGroup.LoadViews();
			mRealViewGroup.SetInitMode(1);
			mRealViewGroup.GetVideView(0).setBackgroundColor(0xFF555555);		
			mRealViewGroup.GetVideView(0).SetMax(true);//设置双击最大化
		}
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mTracking=true;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek is sent only once the drag ends; Seek turns the thumb position into a
				// percentage of the bar's max.
				Seek(mSeekBar.getMax(),mSeekBar.getProgress());
				mTracking=false;
			}
		});
		realback_stop.setOnClickListener(this);
		realback_slow.setOnClickListener(this);
		realback_fast.setOnClickListener(this);
		realback_puse.setOnClickListener(this);
		realback_capture.setOnClickListener(this);
		realback_mute.setOnClickListener(this);
		imag_realback_video.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        // Tapping the video image closes the activity, and onDestroy then stops playback.
	        case R.id.imag_realback_video:
	        {
	        	finish();
	        	break;
	        }
		   case R.id.realback_stop: {
			  if(mbPlay==true)
			  {
				  StopPlay();		  
			  }
			  
			  break;
		   }
		   case R.id.realback_slow: 
			{
				   // Slow steps 2 → 1 → -2. Any other value is left as it is. Together with the
				   // fast button, the speed stays in {-2, 1, 2}. Nothing to change once stopped.
				   if(mAVStream==null) break;
				   switch(mSpeed)
				   {
				      case 1:
				    	  mSpeed=-2;
				    	  break;
				      case 2:
				    	  mSpeed=1;
				    	  break;
				   }
				   String time = String.format("%dX", mSpeed);
				   mRealbackSpeed.setText(time);	
				   mAVStream.AVFileSetSpeed(mhFileDecoder, mSpeed);		  
				  break;
		    }
		   // When nothing is playing (stopped, or the file has ended), this button replays the
		   // last file from the start; otherwise it toggles pause.
		   case R.id.realback_puse: {
			  if(mbPlay==false)
			  {
				  realback_puse.setBackgroundResource(R.drawable.puse);
	              Play(mPlaybackFileName);
				}
			  else
			  {
				  mbPause = !mbPause;
				  int bState=0;				
				  // Pausing resets the speed to 1, so resuming plays at normal speed.
				  if(mbPause==true)
				  {			
					  realback_puse.setBackgroundResource(R.drawable.play);			
					  bState=1;
					  mSpeed=1;
					  String time = String.format("%dX", mSpeed);
					  mRealbackSpeed.setText(time);
					  mAVStream.AVFileSetSpeed(mhFileDecoder, mSpeed);
				  }
				  else
				  {				
					  realback_puse.setBackgroundResource(R.drawable.puse);				
					  bState=0;					
				  }
				  // bState 1 pauses the decoder and 0 resumes it.
				  if(mAVStream==null || mhFileDecoder==0) return;			   
				  mAVStream.AVFilePause(mhFileDecoder,bState);		  
			      }
			 break;
		   }
		   case R.id.realback_fast:
		   {
			   // Mirror of slow: -2 goes to 1 and 1 goes to 2, while 2 stays at 2.
			   if(mAVStream==null) break;
			   switch(mSpeed)
			   {
			      case -2:
			    	  mSpeed=1;
			    	  break;
			      case 1:
			    	  mSpeed=2;
			    	  break;
			   }
			   String time = String.format("%dX", mSpeed);
			   mRealbackSpeed.setText(time);			  
			   mAVStream.AVFileSetSpeed(mhFileDecoder, mSpeed);
			  break;
		}
	      case R.id.realback_capture: 
	      {
			// Capture works only while playing; the shutter sound starts before the decoder writes
			// the file.
			if (mbPlay)
			{
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					String info = mContext.getString(R.string.ExternalStorageerror);
					Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
					break;
				}		
				MediaPlayer mp = MediaPlayer.create(mContext, R.raw.capture);
				mp.start();
				popImageViewer(CaptureImage());
			}
		   		break;
		   }
		  case R.id.realback_mute:
		  {   
			  int	nMute=0;
		        // The flag and icon toggle even when stopped; Play reads mbMute and applies it to
		        // the next decoder, so the choice survives a restart.
		        if(mbMute==true)
		        {
		        	mbMute=false;
		        	realback_mute.setBackgroundResource(R.drawable.mute);	        	
		        	nMute=0;
		        }
		        else
		        {
		        	mbMute=true;
		        	realback_mute.setBackgroundResource(R.drawable.ismute);  
		        	nMute=1;
		        }
				if(mAVStream!=null) 
				{
					mAVStream.AVFileSetMute(mhFileDecoder, nMute);
				}
		   		  break;
		   }
	 	 }
	}	
	/**
	 * When no stream exists, this creates the AVStream and audio track, registers this activity
	 * for frame and audio callbacks, and opens a decoder for the path, passed as bytes in the
	 * platform default charset.
	 */
	public void OpenFiles(String filename)
	{
		Log.e(TAG,"OpenFiles");
		if(mAVStream==null)
		{
			Log.e(TAG,"mAVStream == null");
			mAVStream = new AVStream();			
			mAudioTrack=new AuTrack();
			mAudioTrack.SwitchChannels(0);
			mAVStream.SetFilePlaybackInterface(this);
			mAVStream.SetAudioInterface(mAudioTrack);
			mhFileDecoder = mAVStream.AVOpenFileDecoder(filename.getBytes());			
		} 
		else
		{
			if(mhFileDecoder != 0)
			{
			mAVStream.StopPlay();
			mAVStream.AVCloseDecoder(mhFileDecoder);
			mAVStream=null;
			mAudioTrack=null;
			mhFileDecoder=0;
			}
		}		
	}	
	/**
	 * Order matters here: the old decoder is stopped first, then the new one is opened and
	 * started, and only then are speed 1, the saved mute state, audio output and unpause applied
	 * to its handle.
	 */
	public void Play(String filename)
	{
		Log.e(TAG,"Play");
		if (mPlaybackFileName != null)
		{
			StopPlay();
		}
		mPlaybackFileName=filename;
		if(mPlaybackFileName !=null)
		{			
			OpenFiles(mPlaybackFileName);
			mAVStream.AVStartFilePlay(mhFileDecoder);
			mSpeed=1;
			mAVStream.AVFileSetSpeed(mhFileDecoder, mSpeed);
			mRealbackSpeed.setText(String.format("%dX", mSpeed));
			int nMute=0;
			if(mbMute==true) 
			{
				nMute=1;
			}
			mAVStream.AVFileSetMute(mhFileDecoder, nMute);	
			Log.e(TAG,"mAVStream.AVFileSetMute(mhFileDecoder, nMute);");
			mAudioTrack.mPlayer.play();
			mbPlay=true;
			mbPause=false;
			mAVStream.AVFilePause(mhFileDecoder, 0);
			realback_stop.setBackgroundResource(R.drawable.stop);
			realback_puse.setBackgroundResource(R.drawable.puse);
			
        }		
	}
	/**
	 * Does nothing before any file has been set or when no decoder is open. Otherwise it stops and
	 * closes the decoder, drops the stream and audio track so the next Play builds fresh ones, and
	 * resets the speed to 1. mPlaybackFileName is kept.
	 */
	public void StopPlay()
	{	
		Log.e(TAG,"StopPlay");
		if(mPlaybackFileName!=null)
		{
			if(mhFileDecoder==0) return;
			mAVStream.AVStopFilePlay(mhFileDecoder);
			mAVStream.AVCloseFileDecoder(mhFileDecoder);
			mAVStream=null;
			mhFileDecoder=0;
			mbPlay=false;
			mSpeed=1;
			mAudioTrack.mPlayer.Stop();	
			mAudioTrack=null;
		}
		Log.v(TAG, "StopPlay()___7");
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) 	
	{
		SetConfiguration(newConfig);	
		super.onConfigurationChanged(newConfig);	
	}
	/**
	 * Landscape hides the title bar and the controls, and portrait shows them. Any other
	 * orientation leaves nValues at 0, which equals View.VISIBLE, so they show then too.
	 */
	public void SetConfiguration(Configuration newConfig)
	{
		int   nValues=0;
		
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			nValues=View.GONE;
		}
		else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			nValues=View.VISIBLE;		
		}		
		findViewById(R.id.realback_title).setVisibility(nValues);
		findViewById(R.id.realback_videocontrol).setVisibility(nValues);	
	}	

	/**
	 * Asks the decoder to write the current frame to <external storage>/<app
	 * name>/snapshot/realplayback/, named by a 14-digit local timestamp followed by "0.bmp".
	 * Returns an empty list when there is no stream, null when no decoder is open, and a one-entry
	 * list only when AVCaptureImage returns 0.
	 */
	public List<Map<String, Object>>  CaptureImage()
	{
		String appName    = getResources().getString(R.string.app_name);
		String dirPath    = Environment.getExternalStorageDirectory()
				+ "/" + appName + "/snapshot/realplayback/";

		Calendar calendar = Calendar.getInstance();
		int  nYears	  = calendar.get(Calendar.YEAR);
		int  nMonth	  = (calendar.get(Calendar.MONTH)+1);
		int  nDay	  = calendar.get(Calendar.DAY_OF_MONTH);
		int	nHour = calendar.get(Calendar.HOUR_OF_DAY);
		int	nMinuts = calendar.get(Calendar.MINUTE);
		int	nSeconds = calendar.get(Calendar.SECOND);

		// Four-digit year, then month, day, hour, minute and second as two zero-padded digits
		// each; the +1 above makes the month 1-based.
		String  TimeTag = String.format("%04d%02d%02d%02d%02d%02d", 
				nYears, nMonth, nDay, nHour, nMinuts, nSeconds);

		List<Map<String, Object>> bmpList = new ArrayList<Map<String, Object>>();
		if(mAVStream==null) return bmpList;
			Map<String, Object> map = new HashMap<String, Object>();
			String bmpName = Integer.toString(0) + ".bmp";
			String path =   dirPath	+ TimeTag + bmpName;
			map.put("channel", 0);
			map.put("path", path);
			if(mhFileDecoder == 0)	
				return null;

			if (0 == mAVStream.AVCaptureImage(mhFileDecoder, path.getBytes()))
			{
			    bmpList.add(map);
			}	
		return bmpList;
	}
	/*
	 * 显示截取到的图片
	 */
	public void popImageViewer(List<Map<String, Object>> bmpList)
	{
		// A null or empty list (a failed capture) shows nothing. Otherwise the method builds an
		// nCell-by-nCell grid inside a full-screen popup, fills the cells in row order and leaves
		// the rest blank.
		if(bmpList != null && bmpList.size() != 0)
		{
			mbmpList = bmpList;
			int nSize=bmpList.size();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inTempStorage = new byte[829440];

			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mpopViewer = mInflater.inflate(R.layout.captureimageviewer, null);

			LinearLayout layout = new LinearLayout(mInflater.getContext()); 
			layout.setOrientation(LinearLayout.VERTICAL);  
			layout.setGravity(Gravity.CENTER);
			layout.setBackgroundColor(Color.argb(200,40,40,40)); 
			layout.setPadding(0,0, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			params.height = LayoutParams.WRAP_CONTENT;
			params.width = LayoutParams.WRAP_CONTENT;
			params.setMargins(1, 1, 1, 1);

			// nCell = floor(sqrt(nSize+2)): one capture gives sqrt(3)=1.73, so 1 cell; two
			// captures give sqrt(4)=2, a 2x2 grid with two blank cells.
			int nCell = (int)Math.sqrt((nSize+2));

			DisplayMetrics dm = mInflater.getContext().getResources().getDisplayMetrics();
			for (int i = 0; i < nCell; i++)
			{
				LinearLayout subLayout = new LinearLayout(mInflater.getContext());
				subLayout.setOrientation(LinearLayout.HORIZONTAL);
				subLayout.setPadding(0,0, 0, 0);
				subLayout.setBackgroundColor(0xFF888888); 
				LinearLayout.LayoutParams subparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				subparams.weight = 1.0f;
				// Portrait cells are 4:3, e.g. widthPixels 1080 and nCell 1 give a width of 1080
				// and a height of 1080/4*3 = 810. Landscape cells take three quarters of the share
				// at 2:1, e.g. 1920 gives 1440 wide and 720 high.
				if(mInflater.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					subparams.width = (dm.widthPixels/nCell);
					subparams.height = (subparams.width/4*3);
				}
				else
				{
					subparams.width = ((dm.widthPixels/nCell)*3/4);
					subparams.height = (subparams.width/2);
				}

				for (int j = 0; j < nCell; j++)
				{   
					ImageView image = new ImageView(mInflater.getContext());
					if (((i*nCell)+j) < nSize)
					{
						Map<String, Object> map = bmpList.get((i*nCell)+j);
						String path = map.get("path").toString();
						image.setScaleType(ScaleType.FIT_XY);
						image.setImageBitmap(BitmapFactory.decodeFile(path));
						subLayout.addView(image, subparams);
					}
					else
					{
						image.setScaleType(ScaleType.FIT_XY); 
						image.setPadding(0, 0, 0, 0);
						subLayout.addView(image, subparams);
					}
				}
				layout.addView(subLayout,params);
			}
			((LinearLayout)mpopViewer.findViewById(R.id.preview_capture_imagegroup)).addView(layout);
			mPopupCapture = null;
			// A focusable full-screen popup anchored on the root view; it stays up until save or
			// cancel dismisses it.
			mPopupCapture = new PopupWindow(mpopViewer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,  true);  
			mPopupCapture.setOutsideTouchable(false);
			mPopupCapture.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_device_bg));  
			mPopupCapture.showAtLocation((View) findViewById(R.id.realplayback), Gravity.CENTER, 0, 0);
			mPopupCapture.update(); 
            // Save keeps the files and asks the media scanner to index each one.
            mpopViewer.findViewById(R.id.preview_capture_save).setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					for(int i=0; i< mbmpList.size(); i++)
					{
						String path =  mbmpList.get(i).get("path").toString();
						if(null == path) continue;
						saveCaptureImage(path, true);
					}
					mPopupCapture.dismiss();
				}
			});

			// Cancel deletes every capture file from storage.
			mpopViewer.findViewById(R.id.preview_capture_cancel).setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					for(int i=0; i< mbmpList.size(); i++)
					{
						String path = mbmpList.get(i).get("path").toString();
						if(null == path) continue;

						File file = new File(path);
						file.delete();
					}
					mPopupCapture.dismiss();
				} 
			});

		}
	}
	/*
	 * 保存截图信息
	 */
	public void saveCaptureImage(String imgPath, boolean isSave)
	{	
		// isSave false deletes the file; true broadcasts a media-scan request so that gallery apps
		// can list it.
		if(!isSave)
		{
			try {
				File file = new File(imgPath);
				file.delete();
			} catch(Exception e) {
				e.printStackTrace();
			}
		} 
		else
		{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(imgPath);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			sendBroadcast(intent);
		}
	}
	/**
	 * Turns the bar position into a whole percentage before seeking, e.g. max 600 and progress 150
	 * give 150*100/600 = 25. Integer division truncates, so 599 of 600 gives 99.
	 */
	public void	Seek(int nMax,int nValues)
	{		
		if(mAVStream==null|| mhFileDecoder==0) return;
		int nPercent=(nValues*100)/nMax;
		mAVStream.AVFileSeekPos(mhFileDecoder, nPercent);
	}
	/**
	 * Called by AVStream with each decoded frame and an event type. The frame goes to the first
	 * video view, and nType picks the extra work: 1 at start, with the seek bar maximum in
	 * nValues; 2 with the position in seconds; 3 at end of file.
	 */
	@Override
	public void FilePlaybackCallback(int nChannel, byte[] data, int width,
			int height, int nType, int nValues) {
		Log.e(TAG,"FilePlaybackCallback");
		RealbackView view = mRealViewGroup.GetVideView(0);
		if(view != null)
		{
			view.WriteIn(data,width,height);
		}
		if(nType==1)
		{
			mSeekBar.setMax(nValues);
			mSeekBar.setProgress(0);	
			mSeekBar.setSecondaryProgress(0);	           
	    	// A fresh UpdateText is made for each file, for the type 2 events to post.
	    	mUpdateText = null;
	        mUpdateText = new UpdateText();
		}
		if(nType==2)
		{
			if(!mTracking)
			{
				mSeekBar.setProgress(nValues);
				mSeekBar.setSecondaryProgress(nValues);	
			}
			mRealViewGroup.GetVideView(0).WriteIn(data, width, height);
			// For example, nValues 125 gives 2 min 5 s, shown as "02:05"; minutes are not capped
			// at 59.
			int mins = nValues /60;
			int sec = nValues %60;
			mPlaybackTime = String.format("%02d:%02d", mins, sec);
			// Text changes go through post so that they run on the view's UI thread.
			mRealbackTime.post(mUpdateText);
		}
		// At end of file the UI reset is posted, and mbPlay false makes the pause button replay
		// the file. The decoder handle stays open until StopPlay or the next Play.
		if(nType==3)
		{
			Log.v(TAG, "FilePlaybackCallback__playback");
		    mSeekBar.setProgress(0);
		    mSeekBar.setSecondaryProgress(0);	
		    realback_stop.post(new Runnable() {
				@Override
				public void run() {
					realback_puse.setBackgroundResource(R.drawable.play);
					mRealbackTime.setText("00:00");
					mRealbackSpeed.setText("1X");				                 
				}
			}); 
			mbPlay=false;
			mbPause=false;
			mRealViewGroup.ClearViews();
		}	
	}	
	/**
	 * Reads mPlaybackTime when it runs rather than when it is posted, so it shows the latest
	 * position.
	 */
	public class UpdateText implements Runnable
	{
		public void run()
		{
			mRealbackTime.setText(mPlaybackTime);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the decoder and audio if a file was ever played.
		if(mPlaybackFileName!=null)
		{
			StopPlay();
		}
	}
}
