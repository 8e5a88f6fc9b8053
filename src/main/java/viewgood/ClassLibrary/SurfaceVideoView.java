/*
 * Shows network video on a SurfaceView through an Android MediaPlayer, resizes the view to fit the
 * video, and turns D-pad keys and vertical flings into music-stream volume steps. Callers set the
 * public fields and call OpenURL before the surface exists. surfaceCreated then either plays
 * m_strPlayURL directly, or starts a worker thread that fetches an XML reply, derives the real
 * play URL into m_Uri and posts MSG_REQUEST_LOAD_OK. m_RequestHttpHandler carries that message and
 * video size changes back to its own thread, where InitAndPlayVideo and ResizeVideoSize run.
 * ClosePlayer, also reached from errors and surface loss, sends a teardown request and releases
 * the player, while each step is appended to playerlog.txt on external storage.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback, 
View.OnTouchListener,GestureDetector.OnGestureListener,View.OnKeyListener,
MediaPlayer.OnPreparedListener,MediaPlayer.OnErrorListener,MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener{

	private static final String TAG="视频强切";
	/**
	 * Message codes handled by m_RequestHttpHandler; the worker thread and the player callbacks
	 * only post these, so the real work runs on the handler's thread.
	 */
	private final static int MSG_REQUEST_LOAD_OK = 3;
	private final static int MSG_VIDEO_SIZE_CHANGED = 4;
	public final static int PLAYER_CORE_DEFAULT = 0;
	public final static int PLAYER_CORE_VLC = 1;
	public final static int PLAYER_CORE_IJK = 2;
	
	private Context m_Context = null;
	private SurfaceHolder m_SurfaceHolder = null;
	private AudioManager	m_audioManager = null;	//音量
	private int m_nMaxVolume = 0;
	private int m_nCurrentVolume = 0;
	private GestureDetector m_Detector;
	public String	m_ServerAddress = "";
	public String	m_strPlayURL = "";
	/**
	 * Values above zero are sought to in onPrepared before start; -1 and 0 both start from the
	 * beginning.
	 */
	public int		m_nVideoInitPos = -1; 		//单位是毫秒
	/**
	 * Read by ResizeVideoSize: 比例 fits while keeping the aspect ratio, 原始 centers at native size,
	 * and 拉伸 or any other value fills m_ScreenSize.
	 */
	public String   m_strVideoMode = "比例";	//视频模式，比例、原始、拉伸
	/**
	 * Must be set by the caller before the first size change; left at 0,0 the view is laid out
	 * with zero width and height.
	 */
	public Point	m_ScreenSize = new Point(); //视频最大尺寸
	//mediaPlayer相关
	private Uri m_Uri = null;
	/**
	 * Play URL parsed from the XML reply, without the appended method suffix; requestTearDown
	 * builds its teardown URL from it.
	 */
	private String m_strLoadedURL = "";
	private boolean m_bUseLoad = false; //是否用http请求loadURL来获取实际url。
	/**
	 * Only PLAYER_CORE_DEFAULT creates a MediaPlayer in this class; with the other values
	 * InitAndPlayVideo and ClosePlayer skip the player, and ResizeVideoSize treats the video size
	 * as unknown.
	 */
	public int	m_PlayerCore = PLAYER_CORE_IJK; //播放器内核
	private MediaPlayer	m_MediaPlayer = null;	
	BufferedOutputStream  m_StreamLog = null;
	
	File  m_fLogFile = null;
	FileOutputStream    m_foStreamLog = null;
	long	m_nstart	= 0;	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the view, and messages sent from the HTTP worker thread are handled there.
	 */
	public Handler m_RequestHttpHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_VIDEO_SIZE_CHANGED:
				ResizeVideoSize();
				break;
			case MSG_REQUEST_LOAD_OK:	
				WriteLog(TAG,"MSG_REQUEST_LOAD_OK");
				InitAndPlayVideo();
				break;
			}
			super.handleMessage(msg);
		}
	};
	//定义视频控件，在代码里使用
	public SurfaceVideoView(Context context) {
		super(context);
		m_Context=context;
		init();
	}
	//定义视频控件，在布局代码里使用
	public SurfaceVideoView(Context context, AttributeSet attrs) {
		super(context, attrs,0);
		m_Context = context;
		init();
	}
	public SurfaceVideoView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		m_Context = context;
		init();
	}
	//初始化执行主要工作
	public void init(){
		m_nstart = SystemClock.uptimeMillis();
		String strPath = getSDPath();
		File destDir = new File(strPath);
		if (!destDir.exists()){
			destDir.mkdir();
		}	
		strPath = destDir.getPath();
		strPath += "/playerlog.txt";
		m_fLogFile = new File(strPath);
		try{
			// FileOutputStream without append truncates, so each new view starts playerlog.txt
			// afresh; if opening fails, m_StreamLog stays null and WriteLog writes only to Logcat.
			m_foStreamLog = new FileOutputStream(m_fLogFile);
		}catch(FileNotFoundException e1){
			e1.printStackTrace();
		}
		if (null != m_foStreamLog){
			m_StreamLog = new BufferedOutputStream(m_foStreamLog);
		}		
		WriteLog(TAG,"初始化视频实时广告");
		//播放视频的hodler
		m_SurfaceHolder = this.getHolder();
		m_SurfaceHolder.addCallback(this);
		//获取调节音量的对象
		m_audioManager = (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
		// The volume steps in onKey and onFling count from this single reading of the current
		// volume and are clamped to 0..m_nMaxVolume.
		m_nMaxVolume = m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取手机的最大音量
		m_nCurrentVolume =  m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前音量
		//设置检测手势实例
	    this.setClickable(true);
	    this.setFocusable(true);
	    this.setFocusableInTouchMode(true);
        this.setLongClickable(true);
	    this.requestFocus();
		m_Detector = new GestureDetector(m_Context,this);
	}
    public String getSDPath(){ 
         return Environment.getExternalStorageDirectory().toString(); //获取根目录 
   } 
	//把要记录的日志记录到本地文件，默认记录到内存卡根目录
	void WriteLog(String tag,String str){
		Log.d(tag,str);
		String strLine = "\r\n";
		str = str + strLine;
		// getBytes uses the platform default charset, so the file's encoding follows the device.
		byte[] szTemp = str.getBytes();
		if (null != m_StreamLog){
			try{
				m_StreamLog.write(szTemp);
				// Flushing after each line keeps the file current if the process dies, at the cost
				// of one write per call.
				m_StreamLog.flush();
			}catch (IOException e){
				e.printStackTrace();
			}			
		}
	}
	//设置播放地址和播放方式
	public void OpenURL(String strURL,boolean bUseLoad){	
		WriteLog(TAG,"m_strPlayURL＝"+strURL+"bUseLoad="+bUseLoad);
		// A null or empty URL keeps the previous m_strPlayURL, while the load flag is always
		// replaced.
		if (strURL != null && !("".equals(strURL))){
			m_strPlayURL = strURL;
		}
		m_bUseLoad = bUseLoad;
	}
	//根据参数设置，播放视频或者无线流
	public void InitAndPlayVideo(){				
		// Needs both a parsed URI and a live surface; after surfaceDestroyed the holder is null
		// and a late MSG_REQUEST_LOAD_OK only logs.
		if (m_Uri != null && m_SurfaceHolder != null){
        	// Sends the music app's public pause command broadcast, then takes transient audio
        	// focus with no listener, so a later loss of focus is not reacted to here.
        	Intent playerIntent = new Intent("com.android.music.musicservicecommand");
        	playerIntent.putExtra("command", "pause");
        	m_Context.sendBroadcast(playerIntent);
        	//获取音频焦点
        	m_audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        	try {
			if(m_PlayerCore ==PLAYER_CORE_DEFAULT){
        			// Any previous player is reset and released first so at most one MediaPlayer
        			// holds the surface.
        			if(null != m_MediaPlayer){
        				m_MediaPlayer.reset();
        				m_MediaPlayer.release();
        				m_MediaPlayer = null;
        			}
        			m_MediaPlayer = new MediaPlayer();        			
        			// Listeners are attached before prepareAsync so onPrepared and size callbacks
        			// reach this object.
        			m_MediaPlayer.setOnPreparedListener(this);
        			m_MediaPlayer.setOnErrorListener(this);
        			m_MediaPlayer.setOnVideoSizeChangedListener(this);
        			m_MediaPlayer.setOnCompletionListener(this);
        			m_MediaPlayer.setDataSource(m_Context, m_Uri);
        			//将mediaplayer对象和surface绑定
            		m_MediaPlayer.setDisplay(m_SurfaceHolder); 
            		m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            		m_MediaPlayer.setScreenOnWhilePlaying(true);
            		/**
            		 * prepareAsync是异步调用，准备完成后在onPrepared回调函数中开始播放。
            		 */
            		m_MediaPlayer.prepareAsync();	         			
            		WriteLog(TAG,"PLAYER_CORE_DEFAULT");
        			}
        	}catch(  IOException e) {
			e.printStackTrace();
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		}else{
			WriteLog(TAG,"m_Uri == null || m_SurfaceHolder == null");
		}
	}
	/**
	 * prepareAsync 之后，调用此函数。
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		if(m_MediaPlayer != null){
			if (m_nVideoInitPos > 0 ){
				WriteLog(TAG,"强切初始位置："+String.valueOf(m_nVideoInitPos));
				m_MediaPlayer.seekTo(m_nVideoInitPos);
			}
    		m_MediaPlayer.start();
		}
	}
	/**
	 * 视频播放失败时调用，关闭播放器。
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// ClosePlayer releases the player, which drops its listeners, so onCompletion is not called
		// after this although false is returned.
		ClosePlayer();
		return false;
	}
	/**
	 * 视频尺寸变化时调用，调整视频尺寸。
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Width and height are not passed on; ResizeVideoSize reads them back from the player when
		// the message is handled.
		Message msg = new Message();
		msg.what = MSG_VIDEO_SIZE_CHANGED;
		m_RequestHttpHandler.sendMessage(msg);
	}

	private void ResizeVideoSize(){
		int origWidth = 0;
		int origHeight = 0;
		
		// 消息处理前播放器可能已被ClosePlayer关闭，此时按未知尺寸处理
		if (m_PlayerCore == PLAYER_CORE_DEFAULT && m_MediaPlayer != null){
			origWidth = m_MediaPlayer.getVideoWidth();
			origHeight = m_MediaPlayer.getVideoHeight();	
		}
     	
  		int newWidth = m_ScreenSize.x;
  		int newHeight = m_ScreenSize.y;
  		
  		int newXPos = 0;
  		int newYPos = 0;
  		
  		// An unknown size (0 from the player, or no player) keeps the full m_ScreenSize at
  		// position 0,0.
  		if (origWidth > 0 && origHeight > 0) {
  			if ("比例".equals(m_strVideoMode)){
	  			// Cross-multiplying compares aspect ratios without division: for a 1920x1080
	  			// screen and 1280x540 video, 1080*1280 > 1920*540, so width stays 1920, height
	  			// becomes 1920*540/1280 = 810 and Y is (1080-810)/2 = 135; a 640x480 video instead
	  			// gets width 1080*640/480 = 1440 and X 240.
	  			if (m_ScreenSize.y * origWidth > m_ScreenSize.x * origHeight) {
	  		        newHeight = m_ScreenSize.x * origHeight / origWidth;
	  		    } else {
	  		        newWidth = m_ScreenSize.y * origWidth / origHeight;
	  		    }
		    
	  		    newXPos = (m_ScreenSize.x - newWidth) / 2;
	  		    newYPos = (m_ScreenSize.y - newHeight) / 2;  		    
  			}else if ("原始".equals(m_strVideoMode)){
	  			// A video larger than the screen gives negative offsets, so the view extends past
	  			// the screen on each side.
	  			newXPos = (m_ScreenSize.x - origWidth) / 2;
	  		    newYPos = (m_ScreenSize.y - origHeight) / 2;
	  		    newWidth = origWidth;
	  		    newHeight = origHeight;  		    
  			}else if  ("拉伸".equals(m_strVideoMode)){
  				newWidth = m_ScreenSize.x;
  		  		newHeight = m_ScreenSize.y;
  			}
  		}
  		
  		this.layout( newXPos, newYPos, newXPos + newWidth, newYPos + newHeight);
  		
  		this.setBackgroundColor(Color.TRANSPARENT);
  		WriteLog("播放器", "原始视频宽度：" + origWidth + "，原始视频高度：" + origHeight + "，模式：" + m_strVideoMode
					+ "新视频宽度：" + newWidth + "，新视频高度：" + newHeight + "，位置X：" + newXPos + "，位置Y：" + newYPos);
	}
	//关闭视频播放器
	public void ClosePlayer(){
		// The teardown request runs on its own thread, so it can still be in flight after the
		// player is released and audio focus is given up below.
		requestTearDown();
		if(m_PlayerCore == PLAYER_CORE_DEFAULT && m_MediaPlayer != null){
			m_MediaPlayer.reset();
			m_MediaPlayer.release();
			m_MediaPlayer = null;
		}
		m_audioManager.abandonAudioFocus(null);
	}
	private void requestLoadedURL(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				// Up to five attempts; any exception before the break, including the IOException
				// and parser exceptions that are only printed, moves on to the next attempt, and
				// after five failures no message is posted.
				for (int i=0;i<5;i++){
					try{
						URL url=new URL(m_strPlayURL);
			            HttpURLConnection httpConn=(HttpURLConnection)url.openConnection();
			            httpConn.setRequestMethod("GET");
			            httpConn.setConnectTimeout(10000);
			            httpConn.setReadTimeout(10000);
			            httpConn.connect();
			            // Any response that connects counts as done, even a non-200: the message
			            // is posted and the loop breaks, with m_Uri left as it was.
			            if(httpConn.getResponseCode()==200){
			            	InputStream is = httpConn.getInputStream();
			            	ParseXML xml=new ParseXML();
			        		m_strLoadedURL=xml.ParseLoadedURLXML(is);
			        		if (m_strLoadedURL != null && !("".equals(m_strLoadedURL))){
			        			// Appending the Play_Start field ensures every original field,
			        			// including the last, is followed by a comma for the searches
			        			// below.
			        			String strURL = String.format("%s,Method=Play_Start", m_strLoadedURL);
			        			int nPos = Common.FindSubStringNoCase(strURL, "ClassName=", 0);
			        			if (nPos != -1){
			        				// The value from ClassName= up to the next comma is cut, e.g.
			        				// ",ClassName=abc,Method=Play_Start" becomes
			        				// ",ClassName=,Method=Play_Start"; replace removes every copy
			        				// of that text, not just the first.
			        				int nEndPos =  strURL.indexOf(",", nPos);
			        				if (nEndPos != -1) {
			        					String strReplace = strURL.substring(nPos, nEndPos);
			        					strURL = strURL.replace(strReplace, "ClassName=");
			        				}
			        			}
			        			// assetName= is emptied the same way on the already edited string.
			        			nPos = Common.FindSubStringNoCase(strURL, "assetName=", 0);
			        			if (nPos != -1){
			        				int nEndPos =  strURL.indexOf(",", nPos);
			        				if (nEndPos != -1) {
			        					String strReplace = strURL.substring(nPos, nEndPos);
			        					strURL = strURL.replace(strReplace, "assetName=");
			        					}
			        			}
			        			// m_Uri is written on this worker thread and read by
			        			// InitAndPlayVideo once the handler message arrives.
			        			m_Uri = Uri.parse(strURL);
			        		}
			            }
			            httpConn.disconnect();
			            Message msg = new Message();
			            msg.what = MSG_REQUEST_LOAD_OK;
			            m_RequestHttpHandler.sendMessage(msg);  
			            break;
					}catch (IOException e){
						e.printStackTrace();
					}catch(SAXException e){
						e.printStackTrace();
					}catch(ParserConfigurationException e){
						e.printStackTrace();
					}catch(Throwable e){
						continue;
					}

				}		
			}
		};
		thread.start();		
	}
	public void requestTearDown(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				try{
					StringBuffer strBufURL = new StringBuffer();
        			// Built from m_strLoadedURL alone; if that is still empty, new URL throws
        			// MalformedURLException, an IOException, which is printed like any network
        			// failure.
        			strBufURL.append(m_strLoadedURL).append(",Method=Play_Teardown");
            		URL url=new URL(strBufURL.toString());
		            HttpURLConnection httpConn=(HttpURLConnection)url.openConnection();
		            httpConn.setRequestMethod("GET");
		            httpConn.setConnectTimeout(10000);
		            httpConn.setReadTimeout(10000);
		            httpConn.connect();
		            if (httpConn.getResponseCode() == 200){
		            	// The response body is opened but not read.
		            	httpConn.getInputStream();
		            }
		            httpConn.disconnect();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		};
		thread.start();		
	}
	/**
	 * 视频播放完成时调用。
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {

	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
	//屏蔽返回键，上下键调节音量
	@Override 
	public boolean onKey(View v, int keyCode,KeyEvent event){
		WriteLog("test", "KEYCODE_BACK0");
		// Only ACTION_DOWN is handled, so a held key repeats the step, and the matching ACTION_UP
		// returns false.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			if(v!=null){
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {      //上键
					// Volume moves one unit per event, clamped to 0..m_nMaxVolume, and
					// FLAG_SHOW_UI shows the system volume panel.
					m_nCurrentVolume++;
					if (m_nCurrentVolume > m_nMaxVolume){
						m_nCurrentVolume = m_nMaxVolume;
					}
					m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nCurrentVolume, AudioManager.FLAG_SHOW_UI);
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {  //下键
					m_nCurrentVolume--;
					if (m_nCurrentVolume < 0){
						m_nCurrentVolume = 0;
					}
					m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nCurrentVolume, AudioManager.FLAG_SHOW_UI);
				}
				// Returning true consumes the back-key down event so it is not handled further.
				if (keyCode == KeyEvent.KEYCODE_BACK){  // 返回键
					WriteLog("test", "KEYCODE_BACK");
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {//创建时调用
		// Playback starts only here, so OpenURL must be called before the view is attached. A
		// surface created again, e.g. on returning to the app, plays again from m_nVideoInitPos.
		m_SurfaceHolder = holder;
		if (m_bUseLoad){
			requestLoadedURL();
		}else{
			m_Uri = Uri.parse(m_strPlayURL);
			InitAndPlayVideo();
		}		
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {//尺寸改变时调用
		// Fixes the surface buffer to the size just reported.
		holder.setFixedSize(width, height);
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {//surfaceview被destroy时调用
		// The player loses its surface, so it is closed here. Until surfaceCreated, a pending
		// InitAndPlayVideo sees the null holder and skips.
		ClosePlayer();
		m_SurfaceHolder = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {//通告手势事件
		WriteLog(TAG, "onTouch--"+event.getAction());
		// The detector returns what onDown returned for ACTION_DOWN; since that is true, the rest
		// of the gesture is delivered and onFling can fire.
		return m_Detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event) {//【0】触摸 MotionEvent.ACTION_DOWN
		WriteLog(TAG, "onDown--"+event.getAction());
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1 , MotionEvent e2,
			float velocityX, float velocityY) {
		// A downward fling has positive velocityY, so a plain comparison works; the upward branch
		// uses Math.abs because its velocity is negative, and both need travel over
		// Common.Y_MOVE_DISTANCE.
		if (e2.getY()-e1.getY() > Common.Y_MOVE_DISTANCE &&  velocityY > Common.Y_MOVE_SPEED){				// 下滑
			m_nCurrentVolume--;
			if (m_nCurrentVolume < 0){
				m_nCurrentVolume = 0;
			}
			m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nCurrentVolume, AudioManager.FLAG_SHOW_UI);
		}else if (e1.getY()-e2.getY() > Common.Y_MOVE_DISTANCE && Math.abs(velocityY) > Common.Y_MOVE_SPEED){  // 上滑
			m_nCurrentVolume++;
			if (m_nCurrentVolume > m_nMaxVolume){
				m_nCurrentVolume = m_nMaxVolume;
			}
			m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nCurrentVolume, AudioManager.FLAG_SHOW_UI);				
		}
		// Returning false leaves the fling unconsumed even after a volume change.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

}
