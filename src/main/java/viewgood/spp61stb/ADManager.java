/*
 * Plays advertisements around a video program. An ad list is fetched over HTTP, split into
 * before-program, inside-program, after-program and pause lists, and each stage is driven by its
 * own one-second java.util.Timer. The timer tasks reach the screen only by posting MSG_SHOW_* and
 * MSG_REMOVE_* messages to m_ADMSGHandler, whose thread builds or removes views. Playback commands
 * such as MSG_PLAY_AD_URL, MSG_PLAY_POSITIVE, MSG_CLOSE_VIDEO and MSG_PLAY_OVER go to the handler
 * passed to the constructor. m_nCurrentPlayID, the per-stage second counters and each record's
 * m_bIsRuned flag are shared by the timer threads and the handler thread. ResetAll puts all of
 * this back to its starting values.
 */
package viewgood.spp61stb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ParseXML;
import viewgood.ClassLibrary.SurfaceCountDownView;
import viewgood.ClassLibrary.SurfaceImageView;
import viewgood.ClassLibrary.SurfaceSystemTimeView;
import viewgood.ClassLibrary.SurfaceTextView;
import viewgood.DataStructure.OverlayADRecord;
import viewgood.DataStructure.RichMediaRecord;

public class ADManager 
{
	private static final String TAG = ADManager.class.getName();//Log调试用标签
	/**
	 * Filled in InitData by casting the context's application object, so that object must be an
	 * STBApp or the cast throws ClassCastException.
	 */
	public STBApp m_App = null;
	private String m_ServerAddress = "";
	private float m_DisplayWidth = 0;
	private float m_DisplayHeight = 0;
	/**
	 * Multiplies the fixed pixel margins of the countdown and clock views in InitUI, so they scale
	 * with the display.
	 */
	private float m_ZoomRatio = 1;			//缩放比例	
	private String m_ADIDir = "";
	/**
	 * Log labels indexed by a record's media type code, 0 to 5; they are used only in Log.d
	 * strings.
	 */
	private static final String[] m_strMediaType = {"点播视频","图片资源","文字资源","SWF","直播视频","拆条视频"};
	
	/**
	 * Each stage owns a Timer and TimerTask pair. The Stop methods cancel and null both, and the
	 * Start methods then build new ones, because a cancelled Timer or TimerTask cannot be
	 * scheduled again.
	 */
	private Timer m_Timer_AD_Before = null;
	private TimerTask m_TimerTask_AD_Before = null;
	private Timer m_Timer_AD_Inside = null;
	private TimerTask m_TimerTask_AD_Inside = null;
	private Timer m_Timer_AD_After = null;
	private TimerTask m_TimerTask_AD_After = null;
	private Timer m_Timer_AD_Pause = null;
	private TimerTask m_TimerTask_AD_Pause = null;
	private ArrayList<RichMediaRecord> m_ADRecordList_Original = new ArrayList<RichMediaRecord>();	//从服务器获取的原始广告列表
	private ArrayList<RichMediaRecord> m_ADRecordList_Before = new ArrayList<RichMediaRecord>();    //从服务器获取的片前广告列表
	private ArrayList<RichMediaRecord> m_ADRecordList_Inside = new ArrayList<RichMediaRecord>();	//从服务器获取的片中广告列表
	private ArrayList<RichMediaRecord> m_ADRecordList_After = new ArrayList<RichMediaRecord>();		//从服务器获取的片后广告列表
	private ArrayList<RichMediaRecord> m_ADRecordList_Pause = new ArrayList<RichMediaRecord>();	//从服务器获取的暂停广告列表
	private ArrayList<RichMediaRecord> m_ADRecordList_RealTime = new ArrayList<RichMediaRecord>();	//从服务器获取的实时广告列表
	/**
	 * A copy-on-write list, because the inside timer thread iterates it while the handler thread
	 * adds overlays in ShowAD_Inside and removes them in RemoveOverlayAD_Inside and HideAD_LOGO.
	 */
	private CopyOnWriteArrayList<OverlayADRecord> m_OverlayADList_Inside = new CopyOnWriteArrayList<OverlayADRecord>();	//叠加在主视图上的片中广告列表
	/**
	 * Holds the views that ShowAD_Pause adds to the layout, so HideAD_Pause and ResetAll can find
	 * and remove them by ad ID.
	 */
	private ArrayList<OverlayADRecord> m_OverlayADList_Pause = new ArrayList<OverlayADRecord>();	//叠加在主视图上的暂停广告列表
	
	//AD信息
	public int m_nProgramDuration = -1;				//节目时长
	/**
	 * Compared with STAGE_BEFORE and STAGE_AFTER by the before and after timers. Only while it
	 * matches do they hand control back with MSG_PLAY_POSITIVE or MSG_PLAY_OVER.
	 */
	public int m_nCurrentPlayState = Common.STAGE_BEFORE;				//当前播放状态
	public boolean m_bShowCountDown = false;		//广告的剩余时间是否已经显示
	/**
	 * Set to an exclusive inside ad's ID when that ad replaces another. The inside timer watches
	 * this ad's counter and, on hand-back, sets the field to Common.kProgramID.
	 */
	public int m_nLastBlockPlayID = -1;				//上一个拆条广告的ID
	/**
	 * -1 means nothing is shown. One field serves all four stages, and every Show method compares
	 * against it so that an ad already on screen is not started again.
	 */
	public int m_nCurrentPlayID = -1;				//当前正在播放的广告的ID
	/**
	 * Base value in seconds of the day. A system-time inside ad compares this plus the inside
	 * counter against its window.
	 */
	public int m_nSystemTimeSecond = 0;				//当前系统时间的秒表示
	public boolean m_bFirstPlayProgram = true;		//首次播放节目（区别于由暂停切换回播放状态）
	/**
	 * Set true whenever control goes back to the program and false when an exclusive inside ad
	 * takes over. ShowAD_Inside reads it to decide whether to save the program position first.
	 */
	public boolean m_bPlayingPositive = false;		//是否正在播放正片
	/**
	 * Running totals of ad durations per stage. Each ad's start offset is the total before it, and
	 * the before and after totals seed the countdown view.
	 */
	private int m_nBeforeSumTime = 0;				//片前广告总时长
	private int m_nAfterSumTime = 0;				//片尾广告总时长
	private int m_nPauseSumTime = 0;				//暂停广告总时长
	/**
	 * Reset to 0 when an exclusive inside ad replaces another and advanced once per inside tick.
	 * It measures how long that exclusive ad has been on screen.
	 */
	private int m_nCurrentBlockADInsidePlayedTime = 0;	//一个拆条广告播放的时长计数器，供判断是否播放完毕用
	private int m_nADBeforeProgramPlayedTime = 0;		//片前广告播放的时长计数器
	private int m_nADInsideProgramPlayedTime = 0;	//片中广告播放的时长计数器
	private int m_nADAfterProgramPlayedTime = 0;		//片尾广告播放的时长计数器
	private int m_nADPauseProgramPlayedTime = 0;		//暂停广告播放的时长计数器
	
	private boolean m_bRealTimeAddPauseState = false;
	
	private Context m_Context = null;
	private RelativeLayout m_MainRelativeLayout = null;
	private Handler m_RequestHttpHandler = null;
	private SurfaceCountDownView m_CountdownView = null;	//显示广告播放剩余时间的view
	private SurfaceImageView m_ImageADView = null;	//播放图片广告的view
	private SurfaceSystemTimeView m_SystemTimeView = null;	//显示系统时间的view
	/**
	 * Assigned from outside this class. The inside and pause timers skip their work while it is
	 * null.
	 */
	public MediaPlayer m_MediaPlayer = null;	//播放视频的MediaPlayer
	
	/**
	 * Written by requestAD before the worker thread starts, and read by that thread on every
	 * attempt.
	 */
	public String m_ADRequestURL = "";	//请求广告的URL
	public ADManager(Context context,RelativeLayout layout,Handler handler)
	{
		m_Context = context;
		m_MainRelativeLayout = layout;
		m_RequestHttpHandler = handler;
		// InitData must run before InitUI, because InitUI reads m_App and m_ZoomRatio.
		InitData();
		InitUI();
	}
	/**
	 * Copies display size, zoom, server address and ADI directory from the application once. Later
	 * changes in the application are not seen here.
	 */
	void InitData()
	{
		if(m_App ==null)
		{
			// The m_App check lets a caller that has already set m_App keep its own value.
			m_App = (STBApp)m_Context.getApplicationContext();
		}
		m_ZoomRatio = m_App.getZoomRatio();
		m_ServerAddress = m_App.getServerAddress();
		m_DisplayWidth = m_App.getDisplayWidth();
		m_DisplayHeight = m_App.getDisplayHeight();
		m_ADIDir = m_App.getADIDir();
	}
	/**
	 * Adds a full-screen image view for exclusive image ads, a countdown view at the top right
	 * and, when enabled, a clock view below it. All of them are children of the layout given to
	 * the constructor.
	 */
	public void InitUI()
	{
		//图片广告区
		m_ImageADView = new SurfaceImageView(m_Context,false);
		// The image view fills the whole layout. Image position and size are set later as
		// fractions of it in the Show methods.
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		m_MainRelativeLayout.addView(m_ImageADView,layoutparams);
		m_ImageADView.startScroll();
		// Scrolling is started once here and the view stays hidden until a before, inside or after
		// image ad makes it visible.
		m_ImageADView.setVisibility(View.INVISIBLE);
		
		//广告播放剩余时间
		m_CountdownView = new SurfaceCountDownView(m_Context);
		// Font size 30 here must match the size passed to Common.getTextSize below, because the
		// view's box is sized from that measurement.
		m_CountdownView.setTextFontSize(30);
		m_CountdownView.setTextColor(0xFFFFFFFF);
		m_CountdownView.setCountDown(0);
		Rect rect = new Rect();
		// The box is measured from a sample string with a three-digit count at size 30, so counts
		// up to 999 seconds fit without clipping.
		Common.getTextSize("广告剩余 999 秒", 30, rect);
		// Kept so the clock view can be placed directly below the countdown.
		int nHeight = rect.height();
		layoutparams = new RelativeLayout.LayoutParams(rect.width(), rect.height());
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Top margin is 10 pixels times the zoom; at zoom 1.5 that is 15 pixels.
		layoutparams.setMargins(0, (int) (10*m_ZoomRatio), 0, 0);
		m_MainRelativeLayout.addView(m_CountdownView,layoutparams);
		m_CountdownView.setLayoutParams(layoutparams);
		m_CountdownView.startScroll();
		
		// The clock view is created only when the application's flag equals the string "1";
		// otherwise m_SystemTimeView stays null.
		if(m_App.getIsShowSysTime().equals("1"))
		{
			//系统时间
			m_SystemTimeView = new SurfaceSystemTimeView(m_Context);
			m_SystemTimeView.setTextFontSize(30);
			m_SystemTimeView.setTextColor(0xFFFFFFFF);
			m_SystemTimeView.setSystemDateTime(m_App.getSystemDateTime());
			
			rect = new Rect();
			Common.getTextSize("88:88:88", 30, rect);
			
			// The box is measured from a sample of eight digit-width characters, plus one pixel of
			// width.
			layoutparams = new RelativeLayout.LayoutParams(rect.width()+1, rect.height());
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// Top margin clears the countdown. With zoom 1.5 and a countdown height of 36, it is
			// 30 + 36 = 66 pixels, with a 30-pixel right margin.
			layoutparams.setMargins(0, (int) (20*m_ZoomRatio)+nHeight, (int) (20*m_ZoomRatio), 0);
			m_MainRelativeLayout.addView(m_SystemTimeView,layoutparams);
			m_SystemTimeView.startScroll();
		}
	}
	/**
	 * Starts the fetch on a new thread and returns at once. The result arrives as
	 * MSG_REQUEST_AD_OK on m_ADMSGHandler, which goes on to parse the lists and start the before
	 * timer.
	 */
	public void requestAD(String strADRequestURL)
	{
		m_ADRequestURL = strADRequestURL;
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				// Up to 5 attempts, but only an exception causes a retry. A non-200 response still
				// ends the thread and posts MSG_REQUEST_AD_OK with the list left as it was. If all 5 attempts
				// throw, the list is emptied and MSG_REQUEST_AD_OK is posted after the loop, so the program
				// plays without ads. Throwable is caught silently here.
				for(int i=0;i<5;i++)
				{
					try 
					{
						Log.d(TAG,"请求广告URL="+m_ADRequestURL);
						URL url = new URL(m_ADRequestURL); 
						HttpURLConnection connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod("GET"); 
						// Each attempt can wait up to 5 s to connect and 5 s for each read before
						// an IOException ends it.
						connection.setConnectTimeout(5 * 1000); 
						connection.setReadTimeout(5*1000);
						connection.connect();
						
						// Any status other than 200 skips parsing, so m_ADRecordList_Original
						// keeps whatever it held before this attempt.
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							InputStream inputStream = connection.getInputStream();
							// The list is filled on this background thread and read on the
							// handler's thread only after MSG_REQUEST_AD_OK arrives. Nothing else orders
							// the two threads.
							m_ADRecordList_Original.clear();
							ParseXML parser = new ParseXML();
							// The parser appends records to the list passed in. The list is
							// cleared first so records from an earlier fetch do not remain.
							parser.ParseADXML(inputStream, m_ADRecordList_Original);
						}
						
						connection.disconnect();
						Common.SendMessage(m_ADMSGHandler, Common.MSG_REQUEST_AD_OK, 0);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}catch (Throwable e) {
					}
				}
				// Reached only after five failed attempts. The list is emptied, so the
				// before-program timer finds no ads and plays the program at once.
				m_ADRecordList_Original.clear();
				Common.SendMessage(m_ADMSGHandler, Common.MSG_REQUEST_AD_OK, 0);
			}
		}.start();
	}
	//发送“广告汇报”
	void SendADFeedback(String strADFeedbackURL)
	{
		// Each report runs on its own new thread, so the caller never waits for the network.
		SendAdFeedbackThread thread = new SendAdFeedbackThread(strADFeedbackURL);
		thread.start();
	}
	//发送广告有效播放信息汇报
		void SendADReportToServer(RichMediaRecord richMediaRecord)
		{
			// The finish time is stamped here, so the reported duration runs from m_lBeginTime set
			// by a Show method to this call.
			richMediaRecord.m_lFinishTime = m_App.getSystemDateTime();
			// Indexed by m_nADType. Types 0 to 5 map to before, inside, after, pause, real-time
			// and logo labels; a type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
			String strTaskType[] = {"片前","片中","片尾","暂停","实时","台标"};
			// The Duration field is the difference of the two getSystemDateTime values, in
			// whatever unit that method returns. Labels and IDs go into the query unescaped and
			// are encoded by the thread below.
			String strADFeedbackURL = String.format("http://%s/viewgood/Adi/portal/AdTaskPlayNotify.aspx?UserName=guest&PlayType=%s&ClassID=0&AssetPackageID=0&PartNo=0&TaskType=%s&TaskID=%s&PackageGUID=%s&AdID=%d&StartTime=%s&EndTime=%s&Duration=%d",
					m_ServerAddress,"VOD",strTaskType[richMediaRecord.m_nADType],richMediaRecord.m_strTaskID,richMediaRecord.m_strPackageGuid,richMediaRecord.m_nResourceID,Common.getCurrentSysTime(richMediaRecord.m_lBeginTime),Common.getCurrentSysTime(richMediaRecord.m_lFinishTime),(richMediaRecord.m_lFinishTime - richMediaRecord.m_lBeginTime));
			SendADFeedback(strADFeedbackURL);
		}
		public class SendAdFeedbackThread extends Thread
		{
			private String m_strEncodeURL = "";
			public SendAdFeedbackThread(String strURL)
			{
				String sourceURL = "";
				try 
				{
					// If encoding throws, sourceURL stays empty. new URL("") then throws
					// MalformedURLException, which is an IOException, and run catches it, so
					// nothing is sent.
					sourceURL = URLEncoder.encode(strURL,"utf-8");
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
				// Order matters: '+' from encoded spaces becomes %20 first, and only afterwards
				// does %2B, a literal plus, go back to '+'. Reversed, a real plus sign would turn
				// into %20.
				m_strEncodeURL = sourceURL.replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%2C", ",").replaceAll("%2B", "+").replaceAll("%26", "&");
			}				
			@Override
			public void run() 
			{
				try 
				{
					Log.d(TAG,"广告汇报URL："+m_strEncodeURL);
					URL url = new URL(m_strEncodeURL);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET"); 
					connection.setConnectTimeout(10 * 1000); 
					connection.setReadTimeout(10*1000);
					connection.connect();
					
					// A status other than 200 is ignored and no retry follows.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						// The response body is opened and not read. The connection is then closed
						// by disconnect.
						connection.getInputStream();
					}
					connection.disconnect();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	//片前广告定时器
	public void StartTimerTask_AD_Before()
	{
		// Stopping first means a second call restarts the stage from a fresh task instead of
		// leaving two timers running. The counter m_nADBeforeProgramPlayedTime is not reset here.
		StopTimerTask_AD_Before();
		
		if(m_Timer_AD_Before == null)
		{
			m_Timer_AD_Before = new Timer();
		}
		if(m_TimerTask_AD_Before == null)
		{
			// Each tick either hands back to the program, or posts MSG_SHOW_AD_BEFORE for any ad
			// whose window contains the counter, then advances the counter.
			m_TimerTask_AD_Before = new TimerTask()
			{
				@Override
				public void run()
				{
					//首先判断，如果片前广告的任务个数为0则直接返回；
					int nADRecordCount = m_ADRecordList_Before.size();
					// An empty list, or the last ad reaching its end time, hands back to the
					// program with message 5 while the play state is 1. The task then cancels
					// itself, so message 5 is posted once even when the handler is late.
					if( nADRecordCount == 0 )
					{
						//没有片前广告，则继续播放视频
						if(m_nCurrentPlayState == Common.STAGE_BEFORE)
						{
							Log.d(TAG, "无片前广告，准备播放正片");
							// Set before the message is posted, so later inside-ad logic already
							// sees the program as playing.
							m_bPlayingPositive = true;
							Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE, 0);
							
							// Only posts a message; the logo view is built later on the handler
							// thread.
							ShowAD_LOGO();
							cancel();
						}
						// When the play state is not STAGE_BEFORE, this returns without cancelling
						// or advancing the counter, so the timer keeps ticking until the state
						// matches or Stop is called.
						return;
					}
					//再次判断，如果片前广告播放完则直接返回；
					if(m_nCurrentPlayID ==m_ADRecordList_Before.get(nADRecordCount - 1).m_nID && m_nADBeforeProgramPlayedTime >= m_ADRecordList_Before.get(nADRecordCount - 1).m_fEndTime )
					{
						//判断，如果播放完毕，则继续播放视频
						if(m_nCurrentPlayState == Common.STAGE_BEFORE)
						{
							Log.d(TAG, "最后一个片前广告播放完，准备开始播放正片");
							m_bPlayingPositive = true;
							Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE, 0);
							
							ShowAD_LOGO();
							cancel();
						}
						return;
					}
					
					// Windows are back-to-back. With ads of 15 s and 10 s, the first is posted at
					// counter 0, the second at 15, and at counter 25 the end test above hands
					// back. The run flag keeps each ad from being posted twice.
					for(int i=0;i<nADRecordCount;i++)
					{
						RichMediaRecord richMediaRecord = m_ADRecordList_Before.get(i);
						if(richMediaRecord.m_bIsRuned == false)
						{
							// The window is half-open, start inclusive and end exclusive, so at a
							// boundary only the next ad matches.
							if(m_nADBeforeProgramPlayedTime >= richMediaRecord.m_fStartTime && m_nADBeforeProgramPlayedTime < richMediaRecord.m_fEndTime)
							{
								Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_BEFORE, richMediaRecord.m_nID);
								richMediaRecord.m_bIsRuned = true;
							}
						}
					}
					// Incremented after the checks, so the first tick runs with counter 0 and
					// starts the first ad at once.
					m_nADBeforeProgramPlayedTime++;
				}
			};
		}
		if(m_Timer_AD_Before != null && m_TimerTask_AD_Before != null)
		{
			// No initial delay and a 1000 ms period. At fixed rate, ticks that ran late are run
			// back to back, so the counter keeps pace with wall-clock seconds.
			m_Timer_AD_Before.scheduleAtFixedRate(m_TimerTask_AD_Before, 0, 1000);
			Log.d(TAG, "启动片前广告计时器");
		}
	}
	//停止片前广告的定时器
	public void StopTimerTask_AD_Before()
	{
		// Safe to call when nothing is running; each part is cancelled only if it exists.
		if(m_Timer_AD_Before != null)
		{
			m_Timer_AD_Before.cancel();
			m_Timer_AD_Before = null;
		}
		if(m_TimerTask_AD_Before != null)
		{
			// Cancelling the task too ensures that a tick already in flight does not repeat.
			// Nulling both lets the next Start create new instances.
			m_TimerTask_AD_Before.cancel();
			m_TimerTask_AD_Before = null;
		}
		Log.d(TAG, "停止片前广告计时器");
	}

	//片中广告的周期性定时器
	public void StartTimerTask_AD_Inside()
	{
		// Unlike the before timer, this task never cancels itself. It runs until
		// StopTimerTask_AD_Inside or ResetAll.
		StopTimerTask_AD_Inside();
		
		if(m_Timer_AD_Inside == null)
		{
			m_Timer_AD_Inside = new Timer();
		}
		if(m_TimerTask_AD_Inside == null)
		{
			m_TimerTask_AD_Inside = new TimerTask()
			{
				@Override
				public void run()
				{
					// While m_nCurrentPlayID holds this fixed value, the whole tick is skipped,
					// counters included, so inside-ad timing is frozen.
					if(m_nCurrentPlayID == 20150320)
					{
						return;
					}
					//遍历片中广告列表，检查得到当前需要播放的一个视频或者图片广告
					int nADRecordCount = m_ADRecordList_Inside.size();
					// For each not-yet-run record, checks whether its window is reached. For each
					// run exclusive record, checks whether its time is up and it should hand back
					// to the program.
					for(int i=0;i<nADRecordCount;i++)
					{
						RichMediaRecord richMediaRecord = m_ADRecordList_Inside.get(i);
						if(richMediaRecord.m_bIsRuned == false)
						{
							//节目时长无效时不处理
							if(m_nProgramDuration<=0 || m_nProgramDuration>=99999999)
							{
								continue;
							}
							// Type 1 windows were scaled from a percentage and type 2 windows are
							// absolute seconds. Both are compared with the program's playback
							// position.
							if(richMediaRecord.m_nStartTimeType == 1 || richMediaRecord.m_nStartTimeType == 2)				//该广告为“百分比开始时间”或者“秒计时开始时间”类型
							{
								if(m_MediaPlayer == null)
								{
									continue;
								}
								// The integer division happens before the float conversion, so
								// 12999 ms becomes 12 s.
								float currentPlayPosition = m_MediaPlayer.getCurrentPosition()/1000;
								//找到当前能播放的片中广告
								if(currentPlayPosition >= richMediaRecord.m_fStartTime && currentPlayPosition < richMediaRecord.m_fEndTime )
								{
									//如果即将播放独占广告，则先移除一个叠加广告
									if(IsExclusiveAD_Inside(m_nCurrentPlayID)==false)
									{
										// An exclusive ad replacing a non-exclusive one first
										// removes the first overlay that is not a logo. Only one
										// overlay is removed per tick. The loop walks a snapshot
										// of the list, which the handler's thread changes.
										if(IsExclusiveAD_Inside(richMediaRecord.m_nID)==true)
										{
											for(OverlayADRecord overlayADRecord : m_OverlayADList_Inside)
											{
												if(overlayADRecord.m_nADType != 5 && overlayADRecord.m_view != null)		//移除非台标的叠加广告
												{
													Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_OAD_INSIDE, 0, 0, overlayADRecord);
													break;
												}
											}
										}
									}
									// Logo records are skipped and never marked run, so they are
									// checked again each tick. Logos appear through ShowAD_LOGO
									// instead.
									if(richMediaRecord.m_nADType != 5)						//台标广告不在此处显示
									{
										Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_INSIDE, richMediaRecord.m_nID);
										// Marking the record run on the timer thread means the
										// show message is posted only once, even if the handler
										// runs late.
										richMediaRecord.m_bIsRuned = true;
									}
							}
							}
							else if(richMediaRecord.m_nStartTimeType == 3)		//该广告为“系统时间”类型
							{
								if(m_MediaPlayer == null)
								{
									continue;
								}
								// Counts wall-clock seconds from the base. With a base of 36000
								// (10:00:00) and 120 ticks, the value 36120 matches an ad set for
								// 10:02:00.
								float currentDaySecond = m_nADInsideProgramPlayedTime + m_nSystemTimeSecond;
								//找到当前能播放的片中广告
								if(currentDaySecond >= richMediaRecord.m_fStartTime && currentDaySecond < richMediaRecord.m_fEndTime )
								{
									Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_INSIDE, richMediaRecord.m_nID);
									richMediaRecord.m_bIsRuned = true;
								}
						}
					}
					else                            //该广告已经被设为已运行的片中广告
						{
							// Only records with a timed start type take part in the hand-back
							// checks below.
							if(richMediaRecord.m_nStartTimeType != 1 && richMediaRecord.m_nStartTimeType != 2 && richMediaRecord.m_nStartTimeType != 3)
							{
								continue;
							}
							if( richMediaRecord.m_nMediaType == 0 )		//如果是拆条视频
							{
								if( m_nLastBlockPlayID == richMediaRecord.m_nID )
								{
									// The test is strictly greater than the duration, so a 10 s
									// block ad hands back at counter 11. m_nLastBlockPlayID then
									// names the program, as message 5 sets it, so message 5 is
									// posted once even when the handler is late.
									if( m_nCurrentBlockADInsidePlayedTime > richMediaRecord.m_nDuration )
									{
										//切换回正片播放
										m_bPlayingPositive = true;
										Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE,0);
										
										ShowAD_LOGO();
										m_nLastBlockPlayID = Common.kProgramID;
									}
								}
							}
							else if( richMediaRecord.m_nMediaType == 1 )	//图片资源
							{
								// Only exclusive images (mode 0) hand back here. Overlay images
								// end through the overlay expiry loop below.
								if( richMediaRecord.m_nMode == 0 )			//独占图片
								{
									if( m_nLastBlockPlayID == richMediaRecord.m_nID )
									{
										if( m_nCurrentBlockADInsidePlayedTime > richMediaRecord.m_nDuration )
										{
											m_bPlayingPositive = true;
											Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE,0);
											
											ShowAD_LOGO();
											m_nLastBlockPlayID = Common.kProgramID;
										}
									}
								}
							}
						}
					}
					
					//隐藏已超出显示时间的台标、叠加图片和文字滚动字幕
					for(OverlayADRecord overlayADRecord : m_OverlayADList_Inside)
					{
						// An overlay's end is the inside counter when it was shown plus its
						// duration. Shown at 30 with 10 s, the end is 40, and it is removed on the
						// tick whose counter is 41.
						if(m_nADInsideProgramPlayedTime > overlayADRecord.m_fEndTime)
						{
							if(overlayADRecord.m_view != null)
							{
								Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_OAD_INSIDE, 0, 0, overlayADRecord);
								// Only one expired overlay is removed per tick. MSG_REMOVE_OAD_INSIDE
								// carries the overlay itself, so one posted again before the
								// handler ran finds it gone and removes nothing else.
								break;
							}
						}
					}
					
					// Both counters advance once per tick whether or not any ad is on screen.
					m_nCurrentBlockADInsidePlayedTime++;
					m_nADInsideProgramPlayedTime++;
				}
			};
		}
		if(m_Timer_AD_Inside != null && m_TimerTask_AD_Inside != null)
		{
			m_Timer_AD_Inside.scheduleAtFixedRate(m_TimerTask_AD_Inside, 0, 1000);
			Log.d(TAG, "启动片中广告计时器");
		}
	}
	//停止片中广告的周期性定时器
	public void StopTimerTask_AD_Inside()
	{
		if(m_Timer_AD_Inside != null)
		{
			m_Timer_AD_Inside.cancel();
			m_Timer_AD_Inside = null;
		}
		if(m_TimerTask_AD_Inside != null)
		{
			m_TimerTask_AD_Inside.cancel();
			m_TimerTask_AD_Inside = null;
		}
		Log.d(TAG, "停止片中广告计时器");
	}
	//片尾广告定时器
	public void StartTimerTask_AD_After()
	{
		// Removes logo views directly from the layout, so this method must run on the thread that
		// owns the views.
		HideAD_LOGO();
		
		StopTimerTask_AD_After();
		
		if(m_Timer_AD_After == null)
		{
			m_Timer_AD_After = new Timer();
		}
		if(m_TimerTask_AD_After == null)
		{
			m_TimerTask_AD_After = new TimerTask()
			{
				@Override
				public void run()
				{
					// Same frozen-ID test as the inside timer: the tick and its counter advance
					// are skipped.
					if(m_nCurrentPlayID == 20150320)
					{
						return;
					}
					//首先判断，如果片尾广告的任务个数为0则直接返回；
					int nADRecordCount = m_ADRecordList_After.size();
					// An empty list posts MSG_PLAY_OVER only in the STAGE_AFTER state. In any
					// other state the tick returns without advancing the counter.
					if( nADRecordCount == 0 )
					{
						//片尾广告结束
						if(m_nCurrentPlayState == Common.STAGE_AFTER)
						{
							Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER,0);
							cancel();
						}
						return;
					}
					//再次判断，如果片尾广告播放完则直接返回；
					if(m_nCurrentPlayID ==m_ADRecordList_After.get(nADRecordCount - 1).m_nID && m_nADAfterProgramPlayedTime >= m_ADRecordList_After.get(nADRecordCount - 1).m_fEndTime )
					{
						//片尾广告结束
						if(m_nCurrentPlayState == Common.STAGE_AFTER)
						{
							Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER,0);
							cancel();
						}
						return;
					}
					
					// Same half-open windows as the before stage, built from m_nAfterSumTime. Ads
					// of 20 s and 5 s start at counters 0 and 20, and playback ends at 25.
					for(int i=0;i<nADRecordCount;i++)
					{
						RichMediaRecord richMediaRecord = m_ADRecordList_After.get(i);
						
						if(richMediaRecord.m_bIsRuned == false)
						{
							if(m_nADAfterProgramPlayedTime >= richMediaRecord.m_fStartTime && m_nADAfterProgramPlayedTime < richMediaRecord.m_fEndTime)
							{
								Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_AFTER, richMediaRecord.m_nID);
								Log.d(TAG, "播放片尾广告！！");
								richMediaRecord.m_bIsRuned = true;
							}
						}
					}
					// Advanced only on ticks that reach the loop, so the early-return ticks above
					// do not move the schedule.
					m_nADAfterProgramPlayedTime++;
				}
			};
		}
		if(m_Timer_AD_After != null && m_TimerTask_AD_After != null)
		{
			m_Timer_AD_After.scheduleAtFixedRate(m_TimerTask_AD_After, 0, 1000);
			Log.d(TAG, "启动片尾广告计时器");
		}
	}
	//停止片尾广告的定时器
	public void StopTimerTask_AD_After()
	{
		if(m_Timer_AD_After != null)
		{
			m_Timer_AD_After.cancel();
			m_Timer_AD_After = null;
		}
		if(m_TimerTask_AD_After != null)
		{
			m_TimerTask_AD_After.cancel();
			m_TimerTask_AD_After = null;
		}
		Log.d(TAG, "停止片尾广告计时器");
	}
	//周期性定时器，用于各种暂停广告的监控
	public void StartTimerTask_AD_Pause()
	{
		// Stopping first also posts removal of every pause ad and clears run flags and the
		// counter, so each start replays the pause list from its first ad.
		StopTimerTask_AD_Pause();
		
		if(m_Timer_AD_Pause == null)
		{
			m_Timer_AD_Pause = new Timer();
		}
		if(m_TimerTask_AD_Pause == null)
		{
			m_TimerTask_AD_Pause = new TimerTask()
			{
				@Override
				public void run()
				{
					//遍历暂停广告列表，检查得到当前需要播放的一个图片或者文字暂停广告
					if( m_MediaPlayer == null )
					{
						// With no player, the tick returns without advancing the counter.
						return;
					}
					// A one-pass block, so the break below skips the list and falls through to the
					// counter increment.
					do
					{
						// While the player is playing, no pause ad is posted, yet the counter
						// still advances once per second.
						if(m_MediaPlayer.isPlaying() == true)
						{
							break;
						}
						int nADRecordCount = m_ADRecordList_Pause.size();
						// An empty list skips the loop, so the get of the last index below is
						// never reached with size 0.
						for(int i=0;i<nADRecordCount;i++)
						{
							RichMediaRecord richMediaRecord = m_ADRecordList_Pause.get(i);
							
							if(richMediaRecord.m_bIsRuned == false)
							{
								if(m_nADPauseProgramPlayedTime >= richMediaRecord.m_fStartTime && m_nADPauseProgramPlayedTime < richMediaRecord.m_fEndTime)
								{
									Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_PAUSE, richMediaRecord.m_nID);
									richMediaRecord.m_bIsRuned = true;
								}
							}
							// The last record is checked on each loop pass. Once it is current and
							// its end is reached, the tick removes it, reports it and returns
							// without advancing the counter.
							RichMediaRecord finalRichMediaRecord = m_ADRecordList_Pause.get(nADRecordCount-1);
							//暂停广告播完后，隐藏它
							if( m_nCurrentPlayID == finalRichMediaRecord.m_nID && m_nADPauseProgramPlayedTime >= finalRichMediaRecord.m_fEndTime )
							{
								Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_AD_PAUSE, finalRichMediaRecord.m_nID);
								//发送广告已播报告
								SendADReportToServer(finalRichMediaRecord);
								return;
							}
						}
					}while(false);
					m_nADPauseProgramPlayedTime++;
				}
			};
		}
		if(m_Timer_AD_Pause != null && m_TimerTask_AD_Pause != null)
		{
			m_Timer_AD_Pause.scheduleAtFixedRate(m_TimerTask_AD_Pause, 0, 1000);
			Log.d(TAG, "启动暂停广告计时器");
		}
	}
	//停止暂停广告的定时器
	public void StopTimerTask_AD_Pause()
	{
		if(m_Timer_AD_Pause != null)
		{
			m_Timer_AD_Pause.cancel();
			m_Timer_AD_Pause = null;
		}
		if(m_TimerTask_AD_Pause != null)
		{
			m_TimerTask_AD_Pause.cancel();
			m_TimerTask_AD_Pause = null;
		}
		
		// Posts a removal for every pause ad, not only the current one. HideAD_Pause ignores IDs
		// with no matching overlay.
		for(int i = m_ADRecordList_Pause.size()-1; i>=0; i--)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Pause.get(i);
			Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_AD_PAUSE, richMediaRecord.m_nID);
			// Clearing run flags lets the same pause ads be posted again when the timer restarts.
			richMediaRecord.m_bIsRuned = false;
		}
		
		m_nADPauseProgramPlayedTime = 0;
		
		Log.d(TAG, "停止暂停广告计时器");
	}
	//解析广告文件列表，获得片前、暂停、片尾三种广告列表
	public void ParseADList_Before_Pause_After()
	{
		// Rebuilds the three lists and their totals from the original list. Calling it twice does
		// not duplicate entries.
		m_ADRecordList_Before.clear();
		m_ADRecordList_After.clear();
		m_ADRecordList_Pause.clear();
		m_nBeforeSumTime = 0;
		m_nAfterSumTime = 0;
		m_nPauseSumTime = 0;
		
		int nRecordCount = m_ADRecordList_Original.size();
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord= m_ADRecordList_Original.get(i);
			if(richMediaRecord.m_nADType == 0)       //广告类型为：片前广告
			{
				RichMediaRecord newRichMediaRecord = new RichMediaRecord();
				// The ID is the index in the original list, so IDs are unique across all stages
				// and match the view IDs set later.
				newRichMediaRecord.m_nID = i;
				newRichMediaRecord.m_bIsAD = true;
				newRichMediaRecord.m_nADType = 0;
				newRichMediaRecord.m_nMode = 0;
				// Demand video (0) and block video (5) both become video with a server play URL.
				// Live (4) uses the M3U8 path. Other media types leave m_nMediaType and both URLs
				// unset here.
				if( richMediaRecord.m_nMediaType == 0 || richMediaRecord.m_nMediaType == 5 )	//0代表点播视频，5代表拆条视频
				{
					newRichMediaRecord.m_nMediaType = 0;
					newRichMediaRecord.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false",m_ServerAddress,richMediaRecord.m_strPlayURL);
				}
				else if( richMediaRecord.m_nMediaType == 1 )		//表示为图片资源
				{
					newRichMediaRecord.m_nMediaType = richMediaRecord.m_nMediaType;
					newRichMediaRecord.m_strImageURL = String.format("http://%s%s",m_ServerAddress,richMediaRecord.m_strImageURL);
				}
				else if( richMediaRecord.m_nMediaType == 4 )		//表示为直播视频，M3U8
				{
					// Live video is also stored as media type 0, so ShowAD_Before and
					// HideAD_Before treat it like demand video.
					newRichMediaRecord.m_nMediaType = 0;
					newRichMediaRecord.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false",m_ServerAddress,richMediaRecord.m_strM3u8PlayURL);
				}
				newRichMediaRecord.m_nStartTimeType = 0;
				// Start offset is the total of earlier before-ads. With durations 15, 10 and 20,
				// the windows are [0,15), [15,25) and [25,45) and the total becomes 45.
				newRichMediaRecord.m_fStartTime = m_nBeforeSumTime;
				newRichMediaRecord.m_fEndTime = newRichMediaRecord.m_fStartTime + richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nDuration = richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nViewLeft = richMediaRecord.m_nViewLeft;
				newRichMediaRecord.m_nViewTop = richMediaRecord.m_nViewTop;
				newRichMediaRecord.m_nViewRight = richMediaRecord.m_nViewRight;
				newRichMediaRecord.m_nViewBottom = richMediaRecord.m_nViewBottom;
				newRichMediaRecord.m_strLinkURL = richMediaRecord.m_strLinkURL;
				newRichMediaRecord.m_strText = richMediaRecord.m_strText;
				newRichMediaRecord.m_nVideoInitPos = richMediaRecord.m_nVideoInitPos;
				newRichMediaRecord.m_nScrollDuration = richMediaRecord.m_nScrollDuration;
				newRichMediaRecord.m_nScrollMode = richMediaRecord.m_nScrollMode;
				newRichMediaRecord.m_nResourceID = richMediaRecord.m_nResourceID;
				newRichMediaRecord.m_strPackageGuid = richMediaRecord.m_strPackageGuid;
				newRichMediaRecord.m_strTaskID = richMediaRecord.m_strTaskID;
				//将广告添加到列表中，在未来的广告轮播中使用
				m_ADRecordList_Before.add(newRichMediaRecord);
				
				// The total grows even for records with no URL set above, so later ads still start
				// after them.
				m_nBeforeSumTime = m_nBeforeSumTime + richMediaRecord.m_nDuration;
				Log.d(TAG, "分析片前广告，任务ID="+newRichMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+newRichMediaRecord.m_nResourceID+",开始时间="+newRichMediaRecord.m_fStartTime+"秒,结束时间="+newRichMediaRecord.m_fEndTime+"秒,视频初始位置="+newRichMediaRecord.m_nVideoInitPos);
			}
			else if( richMediaRecord.m_nADType == 2 )			//广告类型为：片尾广告
			{
				RichMediaRecord newRichMediaRecord = new RichMediaRecord();
				newRichMediaRecord.m_nID = i;
				newRichMediaRecord.m_bIsAD = true;
				newRichMediaRecord.m_nADType = 2;
				newRichMediaRecord.m_nMode = 0;
				if( richMediaRecord.m_nMediaType == 0 || richMediaRecord.m_nMediaType == 5 )	//0代表点播视频，5代表拆条视频
				{
					newRichMediaRecord.m_nMediaType = 0;
					newRichMediaRecord.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false",m_ServerAddress,richMediaRecord.m_strPlayURL);
				}
				
				else if( richMediaRecord.m_nMediaType == 1 )		//表示为图片资源
				{
					newRichMediaRecord.m_nMediaType = richMediaRecord.m_nMediaType;
					newRichMediaRecord.m_strImageURL = String.format("http://%s%s",m_ServerAddress,richMediaRecord.m_strImageURL);
				}
				else if( richMediaRecord.m_nMediaType == 4 )		//表示为直播视频，M3U8
				{
					newRichMediaRecord.m_nMediaType = 0;
					newRichMediaRecord.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false",m_ServerAddress,richMediaRecord.m_strM3u8PlayURL);
				}
				newRichMediaRecord.m_nStartTimeType = 0;
				newRichMediaRecord.m_fStartTime = m_nAfterSumTime;
				newRichMediaRecord.m_fEndTime = newRichMediaRecord.m_fStartTime + richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nDuration = richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nViewLeft = richMediaRecord.m_nViewLeft;
				newRichMediaRecord.m_nViewTop = richMediaRecord.m_nViewTop;
				newRichMediaRecord.m_nViewRight = richMediaRecord.m_nViewRight;
				newRichMediaRecord.m_nViewBottom = richMediaRecord.m_nViewBottom;
				newRichMediaRecord.m_strLinkURL = richMediaRecord.m_strLinkURL;
				newRichMediaRecord.m_strText = richMediaRecord.m_strText;
				newRichMediaRecord.m_nVideoInitPos = richMediaRecord.m_nVideoInitPos;
				newRichMediaRecord.m_nScrollDuration = richMediaRecord.m_nScrollDuration;
				newRichMediaRecord.m_nScrollMode = richMediaRecord.m_nScrollMode;
				newRichMediaRecord.m_nResourceID = richMediaRecord.m_nResourceID;
				newRichMediaRecord.m_strPackageGuid = richMediaRecord.m_strPackageGuid;
				newRichMediaRecord.m_strTaskID = richMediaRecord.m_strTaskID;
				//将广告添加到列表中，在未来的广告轮播中使用
				m_ADRecordList_After.add(newRichMediaRecord);
				
				m_nAfterSumTime = m_nAfterSumTime + richMediaRecord.m_nDuration;
				Log.d(TAG, "分析片尾广告，任务ID="+newRichMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+newRichMediaRecord.m_nResourceID+",开始时间="+newRichMediaRecord.m_fStartTime+"秒,结束时间="+newRichMediaRecord.m_fEndTime+"秒,视频初始位置="+newRichMediaRecord.m_nVideoInitPos);
			}
			else if( richMediaRecord.m_nADType == 3 )			//广告类型为：暂停广告
			{
				RichMediaRecord newRichMediaRecord = new RichMediaRecord();
				newRichMediaRecord.m_nID = i;
				newRichMediaRecord.m_bIsAD = true;
				newRichMediaRecord.m_nADType = 3;
				// Pause records are always overlay mode (1), which is the only mode ShowAD_Pause's
				// image branch shows.
				newRichMediaRecord.m_nMode = 1;
				// Unlike the other two stages, the media type is copied unchanged and both URLs
				// are built, whatever the type.
				newRichMediaRecord.m_nMediaType = richMediaRecord.m_nMediaType;
				newRichMediaRecord.m_nStartTimeType = 0;
				newRichMediaRecord.m_fStartTime = m_nPauseSumTime;
				newRichMediaRecord.m_fEndTime = newRichMediaRecord.m_fStartTime + richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nDuration = richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nViewLeft = richMediaRecord.m_nViewLeft;
				newRichMediaRecord.m_nViewTop = richMediaRecord.m_nViewTop;
				newRichMediaRecord.m_nViewRight = richMediaRecord.m_nViewRight;
				newRichMediaRecord.m_nViewBottom = richMediaRecord.m_nViewBottom;
				newRichMediaRecord.m_strLinkURL = richMediaRecord.m_strLinkURL;
				newRichMediaRecord.m_strText = richMediaRecord.m_strText;
				newRichMediaRecord.m_nTextColor = richMediaRecord.m_nTextColor;
				newRichMediaRecord.m_nBGColor = richMediaRecord.m_nBGColor;
				newRichMediaRecord.m_nBGAlpha = richMediaRecord.m_nBGAlpha;
				newRichMediaRecord.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false",m_ServerAddress,richMediaRecord.m_strPlayURL);
				newRichMediaRecord.m_strImageURL = String.format("http://%s%s",m_ServerAddress,richMediaRecord.m_strImageURL);
				newRichMediaRecord.m_nVideoInitPos = richMediaRecord.m_nVideoInitPos;
				newRichMediaRecord.m_nScrollDuration = richMediaRecord.m_nScrollDuration;
				newRichMediaRecord.m_nScrollMode = richMediaRecord.m_nScrollMode;
				newRichMediaRecord.m_nResourceID = richMediaRecord.m_nResourceID;
				newRichMediaRecord.m_strPackageGuid = richMediaRecord.m_strPackageGuid;
				newRichMediaRecord.m_strTaskID = richMediaRecord.m_strTaskID;
				//将广告添加到列表中，在未来的广告轮播中使用
				m_ADRecordList_Pause.add(newRichMediaRecord);
				
				m_nPauseSumTime = m_nPauseSumTime + richMediaRecord.m_nDuration;
				Log.d(TAG, "分析暂停广告，任务ID="+newRichMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+newRichMediaRecord.m_nResourceID+",开始时间="+newRichMediaRecord.m_fStartTime+"秒,结束时间="+newRichMediaRecord.m_fEndTime+"秒,视频初始位置="+newRichMediaRecord.m_nVideoInitPos);
			}
		}
	}
	//解析广告文件列表，获得片中广告列表
	public void ParseADList_Inside()
	{
		// Needs m_nProgramDuration set first, since start and end times are computed only when
		// that duration is valid. Otherwise they keep the record's default values.
		m_ADRecordList_Inside.clear();

		int nRecordCount = m_ADRecordList_Original.size();
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Original.get(i);
			// Logo records (type 5) enter the same list as inside ads. The inside timer skips them
			// when posting, and ShowAD_LOGO looks them up here.
			if(richMediaRecord.m_nADType == 1 || richMediaRecord.m_nADType == 5		//广告类型为：片中广告或台标
			 )										
			{
				RichMediaRecord newRichMediaRecord = new RichMediaRecord();
				newRichMediaRecord.m_nID = i;
				newRichMediaRecord.m_bIsAD = true;
				newRichMediaRecord.m_nADType = richMediaRecord.m_nADType;
				newRichMediaRecord.m_nMode = richMediaRecord.m_nMode;
				newRichMediaRecord.m_nMediaType = richMediaRecord.m_nMediaType;
				newRichMediaRecord.m_nStartTimeType = richMediaRecord.m_nStartTimeType;
				//只有节目时长有效时才计算开始和结束时间
				if( m_nProgramDuration > 0 && m_nProgramDuration < 99999999 )
				{
					// The original start text must be integer digits; any other text makes
					// Integer.parseInt throw NumberFormatException out of this method.
					if( newRichMediaRecord.m_nStartTimeType == 1 )		//“百分比开始时间”类型
					{
						float fOrgStartTime = Integer.parseInt( richMediaRecord.m_strOrgStartTime );
						//优化前的开始时间
						richMediaRecord.m_fStartTime = fOrgStartTime;
						// Percent of the program. "25" with a duration of 3600 gives a start of
						// 900 and an end of 900 plus the ad duration. The raw 25 is also written
						// back to the original record.
						newRichMediaRecord.m_fStartTime = fOrgStartTime*m_nProgramDuration/100;
						newRichMediaRecord.m_fEndTime = newRichMediaRecord.m_fStartTime + richMediaRecord.m_nDuration;
					}
					else if( newRichMediaRecord.m_nStartTimeType == 2 )	//“秒计时开始时间”类型
					{
						float fOrgStartTime = Integer.parseInt( richMediaRecord.m_strOrgStartTime );
						//优化前的开始时间
						richMediaRecord.m_fStartTime = fOrgStartTime;
						newRichMediaRecord.m_fStartTime = fOrgStartTime;
						newRichMediaRecord.m_fEndTime = newRichMediaRecord.m_fStartTime + richMediaRecord.m_nDuration;
					}
					else if( newRichMediaRecord.m_nStartTimeType == 3 )	//系统时间类型，格式为时:分:秒
					{
						// Expects "H:M:S" with three fields; fewer fields throw
						// ArrayIndexOutOfBoundsException. "10:30:15" gives 15 + 1800 + 36000 =
						// 37815 seconds of the day.
						String strTime[] = richMediaRecord.m_strOrgStartTime.split("\\:");
						int nHour = Integer.parseInt( strTime[0] );
						int nMinute = Integer.parseInt( strTime[1] );
						int nSecond = Integer.parseInt( strTime[2] );
						// This is the scale that m_nSystemTimeSecond plus the inside counter is
						// compared against.
						newRichMediaRecord.m_fStartTime = nSecond + nMinute*60 + nHour*3600;
						newRichMediaRecord.m_fEndTime = newRichMediaRecord.m_fStartTime + richMediaRecord.m_nDuration;
						Log.d(TAG,"片中广告类型：服务器系统时间"+richMediaRecord.m_strOrgStartTime);
					}
				}
				// The remaining fields are copied whether or not the duration was valid, so the
				// record can still be shown if posted by ID, as ShowAD_LOGO does.
				newRichMediaRecord.m_nDuration = richMediaRecord.m_nDuration;
				newRichMediaRecord.m_nViewLeft = richMediaRecord.m_nViewLeft;
				newRichMediaRecord.m_nViewTop = richMediaRecord.m_nViewTop;
				newRichMediaRecord.m_nViewRight = richMediaRecord.m_nViewRight;
				newRichMediaRecord.m_nViewBottom = richMediaRecord.m_nViewBottom;
				newRichMediaRecord.m_strLinkURL = richMediaRecord.m_strLinkURL;
				newRichMediaRecord.m_strText = richMediaRecord.m_strText;
				newRichMediaRecord.m_nTextColor = richMediaRecord.m_nTextColor;
				newRichMediaRecord.m_nBGColor = richMediaRecord.m_nBGColor;
				newRichMediaRecord.m_nBGAlpha = richMediaRecord.m_nBGAlpha;
				// Both URLs are built for every record, whatever its media type.
				newRichMediaRecord.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false",m_ServerAddress,richMediaRecord.m_strPlayURL);
				newRichMediaRecord.m_strImageURL = String.format("http://%s%s",m_ServerAddress,richMediaRecord.m_strImageURL);
				newRichMediaRecord.m_nVideoInitPos = richMediaRecord.m_nVideoInitPos;
				newRichMediaRecord.m_nScrollDuration = richMediaRecord.m_nScrollDuration;
				newRichMediaRecord.m_nScrollMode = richMediaRecord.m_nScrollMode;
				newRichMediaRecord.m_nResourceID = richMediaRecord.m_nResourceID;
				newRichMediaRecord.m_strPackageGuid = richMediaRecord.m_strPackageGuid;
				newRichMediaRecord.m_strTaskID = richMediaRecord.m_strTaskID;
				m_ADRecordList_Inside.add(newRichMediaRecord);
				Log.d(TAG, "分析片中广告，任务ID="+newRichMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+newRichMediaRecord.m_nResourceID+",开始时间="+newRichMediaRecord.m_fStartTime+"秒,结束时间="+newRichMediaRecord.m_fEndTime+"秒,视频初始位置="+newRichMediaRecord.m_nVideoInitPos);
			}
		}
	}
	//判断是否为独占广告
	public boolean IsExclusiveAD_Inside(int nID)
	{
		// Looks up the inside record by ID. Video is exclusive, an image is exclusive only in mode
		// 0, and text, other types and unknown IDs such as -1 are not.
		int nCount = m_ADRecordList_Inside.size();
		for(int i=0;i<nCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Inside.get(i);
			if(nID == richMediaRecord.m_nID)
			{
				// The first matching record decides the answer; since IDs are unique, at most one
				// record matches.
				if(richMediaRecord.m_nMediaType == 0)
				{
					return true;
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					if(richMediaRecord.m_nMode == 0)			//独占图片广告
					{
						return true;
					}
					else
					{
						return	false;
					}
				}
				else if(richMediaRecord.m_nMediaType == 2)
				{
					return false;
				}
			}
		}
		return false;
	}
	//显示片前广告（视频或图片）
	public void ShowAD_Before(int nID)
	{
		// Runs on the handler thread. Switches to the before-ad with this ID unless it is already
		// current, stopping and reporting the previous one first.
		int nRecordCount = m_ADRecordList_Before.size();
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Before.get(i);
			if(nID == richMediaRecord.m_nID)
			{
				if(richMediaRecord.m_nMediaType == 0)
				{
					// Repeated or late messages for the current ad are ignored, so the video is
					// not restarted.
					if(m_nCurrentPlayID != richMediaRecord.m_nID )
					{
						if(m_nCurrentPlayID != -1)
						{
							HideAD_Before(m_nCurrentPlayID);
						}
						//显示剩余时间
						if(m_bShowCountDown == false)
						{
							m_bShowCountDown = true;
							// The countdown starts once from the total before-ad time. Later ads
							// in the same stage do not reset it.
							m_CountdownView.setCountDown(m_nBeforeSumTime);
						}
					
						m_nCurrentPlayID = richMediaRecord.m_nID;
						//记录广告开播时间
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						//播放新的视频
						Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_AD_URL, richMediaRecord.m_nVideoInitPos,0,richMediaRecord.m_strPlayURL);
						Log.d(TAG, "播放片前广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",负载URL="+richMediaRecord.m_strPlayURL);
					}
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					// HideAD_Before is called even when the current ID is -1; no record has that
					// ID, so it does nothing.
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						//停掉之前的广告
						HideAD_Before(m_nCurrentPlayID);
						
						m_nCurrentPlayID = richMediaRecord.m_nID;	
						
						//显示剩余时间
						if(m_bShowCountDown == false)
						{
							m_bShowCountDown = true;
							m_CountdownView.setCountDown(m_nBeforeSumTime);
						}
						//显示图片广告
						m_ImageADView.setBGColor(0xFF000000);
						m_ImageADView.setImageURL(richMediaRecord.m_strImageURL);
						m_ImageADView.setXAlignment(5);
						m_ImageADView.setYAlignment(5);
						// Percent bounds become fractions of the view. Left 10 and right 90 give a
						// start of 0.1 and a width of 0.8.
						float visibleLeft = (float) richMediaRecord.m_nViewLeft/100;
						float visibleTop = (float) richMediaRecord.m_nViewTop/100;
						m_ImageADView.setTopLeftPointX(visibleLeft);
						m_ImageADView.setTopLeftPointY(visibleTop);
						float imageWidth = (float) (richMediaRecord.m_nViewRight - richMediaRecord.m_nViewLeft)/100;
						float imageHeight = (float) (richMediaRecord.m_nViewBottom - richMediaRecord.m_nViewTop)/100;
						m_ImageADView.setImageDisplayWidth(imageWidth);
						m_ImageADView.setImageDisplayHeight(imageHeight);
						m_ImageADView.setScrollMode(richMediaRecord.m_nScrollMode);
						m_ImageADView.setVisibility(View.VISIBLE);
						m_ImageADView.startScroll();
						//记录广告开播时间
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						// No play message follows an image, so the loading indicator is hidden
						// here.
						Common.SendMessage(m_RequestHttpHandler, Common.MSG_HIDE_LOADING);
						Log.d(TAG, "播放片前广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",图片URL="+richMediaRecord.m_strImageURL);
					}
				}
			}
		}
	}
	//停止片前广告
	public void HideAD_Before(int nID)
	{
		//停止广告并将播放记录上传到服务器
		int nRecordCount = m_ADRecordList_Before.size();
		// Stops the before-ad with this ID and sends its play report. A video is closed by
		// message, an image is hidden directly.
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Before.get(i);
			if(nID == richMediaRecord.m_nID)
			{	
				// Types other than video and image skip both branches yet are still reported.
				if(richMediaRecord.m_nMediaType == 0)
				{
					Common.SendMessage(m_RequestHttpHandler, Common.MSG_CLOSE_VIDEO);
					Log.d(TAG, "停止片前广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID);
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					// The shared full-screen view is hidden and emptied, so the next image ad
					// starts blank.
					m_ImageADView.setVisibility(View.INVISIBLE);
					m_ImageADView.setBitmap(null);
					m_ImageADView.stopScroll();
					
					Log.d(TAG, "停止片前广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID);
				}
				//发送广告已播报告
				SendADReportToServer(richMediaRecord);
			}
		}
	}
	//显示片中广告（多种类型）
	public void ShowAD_Inside(int nID)
	{
		// Runs on the handler thread. Exclusive ads (video, mode 0 image) take over the screen;
		// overlay images and text are added as extra views that the inside timer later expires.
		int nRecordCount = m_ADRecordList_Inside.size();
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Inside.get(i);
			if(nID == richMediaRecord.m_nID)
			{
				if(richMediaRecord.m_nMediaType == 0)
				{
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						// Block tracking is set up only when another ad was current. When the
						// current ID is -1, the inside timer never sees this video's time run out.
						if(m_nCurrentPlayID != -1)
						{
							m_nCurrentBlockADInsidePlayedTime = 0;
							m_nLastBlockPlayID = richMediaRecord.m_nID;
							// The program position in milliseconds goes to the player handler so
							// playback can resume from it.
							if(m_bPlayingPositive == true && m_MediaPlayer != null)		//保存此时的正片进度
							{
								int nPlayedTime = m_MediaPlayer.getCurrentPosition();
								Common.SendMessage(m_RequestHttpHandler, Common.MSG_STOP_POSITIVE,nPlayedTime);
							}
							// The logo is removed while the ad plays, and ShowAD_LOGO brings it
							// back on hand-back.
							HideAD_LOGO();
							HideAD_Inside(m_nCurrentPlayID);
						}
						// The countdown shows this ad's own duration unless a countdown is already
						// flagged as shown.
						if(m_bShowCountDown == false)
						{
							m_CountdownView.setCountDown(richMediaRecord.m_nDuration);
						}
						//记录广告开播时间
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						m_nCurrentPlayID = richMediaRecord.m_nID;
						//播放新的视频
						Log.d(TAG, "播放片中广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",负载URL="+richMediaRecord.m_strPlayURL);
						// Cleared before the play message, so a second exclusive ad arriving
						// meanwhile does not save the position again.
						m_bPlayingPositive = false;
						Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_AD_URL, richMediaRecord.m_nVideoInitPos,0,richMediaRecord.m_strPlayURL);
					}
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						// Mode 0 covers the screen with the shared image view; mode 1 adds a
						// separate positioned view.
						if( richMediaRecord.m_nMode == 0 )		//独占模式
						{
							if(m_nCurrentPlayID != -1)
							{
								m_nCurrentBlockADInsidePlayedTime = 0;
								m_nLastBlockPlayID = richMediaRecord.m_nID;
								if(m_bPlayingPositive == true && m_MediaPlayer != null)		//保存此时的正片进度
								{
									// Unlike the video branch, the program is also paused directly
									// here, because no new video replaces it.
									m_bPlayingPositive = false;
									int nPlayedTime = m_MediaPlayer.getCurrentPosition();
									// pause() is called on the handler thread, the same one that
									// reads the position just above.
									m_MediaPlayer.pause();
									Common.SendMessage(m_RequestHttpHandler, Common.MSG_STOP_POSITIVE,nPlayedTime);
								}
								HideAD_LOGO();
								HideAD_Inside(m_nCurrentPlayID);
							}
							
							m_nCurrentPlayID = richMediaRecord.m_nID;
							
							m_ImageADView.setBGColor(0xFF000000);
							m_ImageADView.setImageURL(richMediaRecord.m_strImageURL);
							m_ImageADView.setXAlignment(5);
							m_ImageADView.setYAlignment(5);
							float visibleLeft = (float) richMediaRecord.m_nViewLeft/100;
							float visibleTop = (float) richMediaRecord.m_nViewTop/100;
							m_ImageADView.setTopLeftPointX(visibleLeft);
							m_ImageADView.setTopLeftPointY(visibleTop);
							float imageWidth = (float) (richMediaRecord.m_nViewRight - richMediaRecord.m_nViewLeft)/100;
							float imageHeight = (float) (richMediaRecord.m_nViewBottom - richMediaRecord.m_nViewTop)/100;
							m_ImageADView.setImageDisplayWidth(imageWidth);
							m_ImageADView.setImageDisplayHeight(imageHeight);
							m_ImageADView.setScrollMode(richMediaRecord.m_nScrollMode);
							m_ImageADView.setVisibility(View.VISIBLE);
							m_ImageADView.startScroll();
							//记录广告开播时间
							richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
							//显示剩余时间
							if(m_bShowCountDown == false)
							{
								m_CountdownView.setCountDown(richMediaRecord.m_nDuration);
							}
							
							Log.d(TAG, "播放片中孤占图片广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",图片URL="+richMediaRecord.m_strImageURL);
						}
						else if( richMediaRecord.m_nMode == 1 )		//叠加模式
						{
							//创建UI
							SurfaceImageView imageADView = null;
							// A logo does not change m_nCurrentPlayID, so it can stay on screen
							// next to other ads.
							if(richMediaRecord.m_nADType == 5)		//台标广告
							{
								imageADView = new SurfaceImageView(m_Context,true);
								Log.d(TAG, "显示台标");
							}
							else
							{
								// Only a non-logo overlay becomes current, which the exclusivity
								// check in the inside timer reads.
								m_nCurrentPlayID = richMediaRecord.m_nID;
								imageADView = new SurfaceImageView(m_Context,false);
							}
							
							imageADView.setImageURL(richMediaRecord.m_strImageURL);
							imageADView.setImageDisplayWidth(richMediaRecord.m_fImageDisplayWidth);
							imageADView.setImageDisplayHeight(richMediaRecord.m_fImageDisplayHeight);
							// Percent bounds are turned into pixels of the stored display size.
							// Width 1280 with left 75 and right 95 gives 960 to 1216, a
							// 256-pixel-wide view.
							int nLeft = (int) (m_DisplayWidth * richMediaRecord.m_nViewLeft/100);
							int nTop = (int) (m_DisplayHeight * richMediaRecord.m_nViewTop/100);
							int nRight = (int) (m_DisplayWidth * richMediaRecord.m_nViewRight/100);
							int nBottom = (int) (m_DisplayHeight * richMediaRecord.m_nViewBottom/100);
							// Right below left or bottom below top gives a negative size.
							RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(nRight-nLeft, nBottom-nTop);
							layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							layoutparams.setMargins(nLeft, nTop, 0, 0);
							m_MainRelativeLayout.addView(imageADView,layoutparams);
							imageADView.startScroll();
							//将该view的id设置成广告ID
							imageADView.setId(richMediaRecord.m_nID);
							//将其加入叠加广告列表
							OverlayADRecord overlayADRecord = new OverlayADRecord();
							overlayADRecord.m_nADType = richMediaRecord.m_nADType;
							overlayADRecord.m_nID = richMediaRecord.m_nID;
							// The expiry is measured on the inside counter, not wall time, so it
							// does not advance while that timer is frozen or stopped.
							overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + richMediaRecord.m_nDuration;
							overlayADRecord.m_view = imageADView;
							m_OverlayADList_Inside.add(overlayADRecord);
							//记录广告开播时间
							richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
							Log.d(TAG, "播放片中叠加广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",图片URL="+richMediaRecord.m_strImageURL);
						}
					}
				}
				else if(richMediaRecord.m_nMediaType == 2)
				{
					//判断该广告任务是否已经播放，如果有则不再播放
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						// Text ads become current too, so the same text is not added twice by
						// repeated messages.
						m_nCurrentPlayID = richMediaRecord.m_nID;
						
						SurfaceTextView surfaceTextView = new SurfaceTextView(m_Context,null); 
						surfaceTextView.setText(richMediaRecord.m_strText);
						// 16777216 is 2^24, which moves the alpha byte to the top of the ARGB int.
						// Alpha 128 with color 0x000000 gives 0x80000000; the int wraps negative
						// but keeps those bits.
						surfaceTextView.setBGColor(richMediaRecord.m_nBGColor+richMediaRecord.m_nBGAlpha*16777216);
						surfaceTextView.setTextColor(richMediaRecord.m_nTextColor);
						int nLeft = (int) (m_DisplayWidth * richMediaRecord.m_nViewLeft/100);
						int nTop = (int) (m_DisplayHeight * richMediaRecord.m_nViewTop/100);
						int nRight = (int) (m_DisplayWidth * richMediaRecord.m_nViewRight/100);
						int nBottom = (int) (m_DisplayHeight * richMediaRecord.m_nViewBottom/100);
						//根据窗口大小和字符串长度来自动设置字体大小
						int nFontSize = 500;
						// Searches downward from size 500 for the first size that fits the box
						// with 20 pixels to spare. That can take up to 499 text measurements.
						int nTextHeight = 0;
						while(true)
						{
							// If even size 2 does not fit, the search gives up and uses size 16.
							if(nFontSize <= 1)
							{
								nFontSize = 16;
								break;
							}
							// Scroll modes 5, 6 and 7 are fitted by the widest character against
							// the box width; all others by text height against box height.
							if( richMediaRecord.m_nScrollMode == 5 || richMediaRecord.m_nScrollMode == 6 || richMediaRecord.m_nScrollMode == 7 )
							{
								int nTextWidth = Common.getMaxCharWidth(richMediaRecord.m_strText, nFontSize);
								if(nTextWidth < (nRight-nLeft) - 20)
								{
									break;
								}
								nFontSize--;
								continue;
							}
							// For a box 60 pixels high, the loop stops at the first size whose
							// measured height is under 40.
							Rect rect = new Rect();
							Common.getTextSize(richMediaRecord.m_strText, nFontSize,rect);
							nTextHeight = rect.height();
							if(nTextHeight < (nBottom-nTop) - 20 )
							{
								break;
							}
							nFontSize--;
						}
						// The same fitted size is used for the whole text, whatever its scroll
						// mode.
						surfaceTextView.setTextFontSize(nFontSize);
						surfaceTextView.setScrollMode(richMediaRecord.m_nScrollMode);
						surfaceTextView.setMoveDuration(richMediaRecord.m_nScrollDuration);
						
						RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(nRight-nLeft, nBottom-nTop);
						layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutparams.setMargins(nLeft, nTop, 0, 0);
						m_MainRelativeLayout.addView(surfaceTextView,layoutparams);
						surfaceTextView.startScroll();
						//将该view的id设置成广告ID
						surfaceTextView.setId(richMediaRecord.m_nID);
						//将其加入叠加广告列表
						OverlayADRecord overlayADRecord = new OverlayADRecord();
						overlayADRecord.m_nADType = richMediaRecord.m_nADType;
						overlayADRecord.m_nID = richMediaRecord.m_nID;
						overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + richMediaRecord.m_nDuration;
						overlayADRecord.m_view = surfaceTextView;
						m_OverlayADList_Inside.add(overlayADRecord);
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						Log.d(TAG, "播放片中广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",文字="+richMediaRecord.m_strText);
					}
				}
			}
		}
	}
	//显示片尾广告（视频或图片）
	public void ShowAD_After(int nID)
	{
		// Same steps as ShowAD_Before, but the countdown starts from the total after-ad time.
		int nRecordCount = m_ADRecordList_After.size();
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_After.get(i);
			// Logs once per record checked, not only for a match.
			Log.d(TAG, "id="+nID);
			if(nID == richMediaRecord.m_nID)
			{
				Log.d(TAG, "找到了"+nID);
				if(richMediaRecord.m_nMediaType == 0)
				{
					Log.d(TAG, "视频"+nID);
					if(m_nCurrentPlayID != richMediaRecord.m_nID )
					{
						Log.d(TAG, "不等于正在放的");
						//停掉之前的视频
						if(m_nCurrentPlayID != -1)
						{
							// Stopping the previous after-ad also sends its play report.
							HideAD_After(m_nCurrentPlayID);
						}
						//显示剩余时间
						if(m_bShowCountDown == false)
						{
							m_bShowCountDown = true;
							m_CountdownView.setCountDown(m_nAfterSumTime);
						}
					
						m_nCurrentPlayID = richMediaRecord.m_nID;
						//播放新的视频
						Log.d(TAG, "播放片尾广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",负载URL="+richMediaRecord.m_strPlayURL);
						//记录广告开播时间
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_AD_URL, richMediaRecord.m_nVideoInitPos,0,richMediaRecord.m_strPlayURL);
					}
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						// When nothing is current, the ID is -1, matches no record, and the call
						// does nothing.
						HideAD_After(m_nCurrentPlayID);
						
						m_nCurrentPlayID = richMediaRecord.m_nID;
						//显示图片广告
						m_ImageADView.setBGColor(0xFF000000);
						m_ImageADView.setImageURL(richMediaRecord.m_strImageURL);
						m_ImageADView.setXAlignment(5);
						m_ImageADView.setYAlignment(5);
						float visibleLeft = (float) richMediaRecord.m_nViewLeft/100;
						float visibleTop = (float) richMediaRecord.m_nViewTop/100;
						m_ImageADView.setTopLeftPointX(visibleLeft);
						m_ImageADView.setTopLeftPointY(visibleTop);
						float imageWidth = (float) (richMediaRecord.m_nViewRight - richMediaRecord.m_nViewLeft)/100;
						float imageHeight = (float) (richMediaRecord.m_nViewBottom - richMediaRecord.m_nViewTop)/100;
						m_ImageADView.setImageDisplayWidth(imageWidth);
						m_ImageADView.setImageDisplayHeight(imageHeight);
						m_ImageADView.setScrollMode(richMediaRecord.m_nScrollMode);
						m_ImageADView.setVisibility(View.VISIBLE);
						m_ImageADView.startScroll();
						//记录广告开播时间
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						//显示剩余时间
						if(m_bShowCountDown == false)
						{
							m_bShowCountDown = true;
							m_CountdownView.setCountDown(m_nAfterSumTime);
						}
						
						Log.d(TAG, "播放片尾广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",图片URL="+richMediaRecord.m_strImageURL);
					}
				}
			}
		}
	}
	//显示暂停广告（多种类型）
	public void ShowAD_Pause(int nID)
	{
		// Runs on the handler thread. Shows the pause image or text overlay with this ID and
		// removes the previous pause overlay first.
		int nRecordCount = m_ADRecordList_Pause.size();
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Pause.get(i);
			if(nID == richMediaRecord.m_nID)
			{
				if(richMediaRecord.m_nMediaType == 1)
				{
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						// Only overlay mode is handled. Since the parser sets mode 1 for every
						// pause record, every pause image reaches this branch; pause video records
						// show nothing.
						if( richMediaRecord.m_nMode == 1 )		//叠加模式
						{
							if(m_nCurrentPlayID != -1)
							{
								HideAD_Pause(m_nCurrentPlayID);
							}
							m_nCurrentPlayID = richMediaRecord.m_nID;
							//创建UI
							SurfaceImageView imageADView = new SurfaceImageView(m_Context,true);
							
							// The view is built with the same true flag that logos use.
							imageADView.setImageURL(richMediaRecord.m_strImageURL);
							imageADView.setImageDisplayWidth(richMediaRecord.m_fImageDisplayWidth);
							imageADView.setImageDisplayHeight(richMediaRecord.m_fImageDisplayHeight);
							int nLeft = (int) (m_DisplayWidth * richMediaRecord.m_nViewLeft/100);
							int nTop = (int) (m_DisplayHeight * richMediaRecord.m_nViewTop/100);
							int nRight = (int) (m_DisplayWidth * richMediaRecord.m_nViewRight/100);
							int nBottom = (int) (m_DisplayHeight * richMediaRecord.m_nViewBottom/100);
							RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(nRight-nLeft, nBottom-nTop);
							layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							layoutparams.setMargins(nLeft, nTop, 0, 0);
							m_MainRelativeLayout.addView(imageADView,layoutparams);
							imageADView.startScroll();
							//将该view的id设置成广告ID
							imageADView.setId(richMediaRecord.m_nID);
							//将其加入叠加广告列表
							OverlayADRecord overlayADRecord = new OverlayADRecord();
							overlayADRecord.m_nADType = richMediaRecord.m_nADType;
							overlayADRecord.m_nID = richMediaRecord.m_nID;
							// The end time comes from the inside counter and is stored on the
							// overlay.
							overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + richMediaRecord.m_nDuration;
							overlayADRecord.m_view = imageADView;
							overlayADRecord.m_nMediaType = richMediaRecord.m_nMediaType;
							m_OverlayADList_Pause.add(overlayADRecord);
							//记录广告开播时间
							richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
							
							Log.d(TAG, "显示暂停广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",图片URL="+richMediaRecord.m_strImageURL);
						}
					}
				}
				else if(richMediaRecord.m_nMediaType == 2)
				{
					//判断该广告任务是否已经播放，如果有则不再播放
					if(m_nCurrentPlayID != richMediaRecord.m_nID)
					{
						// The previous pause overlay is removed by ID from the layout and the list
						// before the new one is added.
						if(m_nCurrentPlayID != -1)
						{
							HideAD_Pause(m_nCurrentPlayID);
						}
						m_nCurrentPlayID = richMediaRecord.m_nID;
						
						SurfaceTextView surfaceTextView = new SurfaceTextView(m_Context,null); 
						surfaceTextView.setText(richMediaRecord.m_strText);
						// Same ARGB packing as inside text: the alpha value times 2^24 goes into
						// the top byte.
						surfaceTextView.setBGColor(richMediaRecord.m_nBGColor+richMediaRecord.m_nBGAlpha*16777216);
						surfaceTextView.setTextColor(richMediaRecord.m_nTextColor);
						int nLeft = (int) (m_DisplayWidth * richMediaRecord.m_nViewLeft/100);
						int nTop = (int) (m_DisplayHeight * richMediaRecord.m_nViewTop/100);
						int nRight = (int) (m_DisplayWidth * richMediaRecord.m_nViewRight/100);
						int nBottom = (int) (m_DisplayHeight * richMediaRecord.m_nViewBottom/100);
						//根据窗口大小和字符串长度来自动设置字体大小
						int nFontSize = 500;
						int nTextHeight = 0;
						while(true)
						{
							if(nFontSize <= 1)
							{
								nFontSize = 16;
								break;
							}
							if( richMediaRecord.m_nScrollMode == 5 || richMediaRecord.m_nScrollMode == 6 || richMediaRecord.m_nScrollMode == 7 )
							{
								int nTextWidth = Common.getMaxCharWidth(richMediaRecord.m_strText, nFontSize);
								if(nTextWidth < (nRight-nLeft) - 20)
								{
									break;
								}
								nFontSize--;
								continue;
							}
							Rect rect = new Rect();
							Common.getTextSize(richMediaRecord.m_strText, nFontSize,rect);
							nTextHeight = rect.height();
							if(nTextHeight < (nBottom-nTop) - 20 )
							{
								break;
							}
							nFontSize--;
						}
						surfaceTextView.setTextFontSize(nFontSize);
						surfaceTextView.setScrollMode(richMediaRecord.m_nScrollMode);
						surfaceTextView.setMoveDuration(richMediaRecord.m_nScrollDuration);
						
						RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(nRight-nLeft, nBottom-nTop);
						layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						layoutparams.setMargins(nLeft, nTop, 0, 0);
						m_MainRelativeLayout.addView(surfaceTextView,layoutparams);
						surfaceTextView.startScroll();
						//将该view的id设置成广告ID
						surfaceTextView.setId(richMediaRecord.m_nID);
						//将其加入叠加广告列表
						OverlayADRecord overlayADRecord = new OverlayADRecord();
						overlayADRecord.m_nADType = richMediaRecord.m_nADType;
						overlayADRecord.m_nID = richMediaRecord.m_nID;
						overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + richMediaRecord.m_nDuration;
						overlayADRecord.m_view = surfaceTextView;
						overlayADRecord.m_nMediaType = richMediaRecord.m_nMediaType;
						m_OverlayADList_Pause.add(overlayADRecord);
						richMediaRecord.m_lBeginTime = m_App.getSystemDateTime();
						Log.d(TAG, "显示暂停广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID+",文字="+richMediaRecord.m_strText);
					}
				}
			}
		}
	}
	//停止片中广告
	public void HideAD_Inside(int nID)
	{
		//停掉之前的广告
		int nRecordCount = m_ADRecordList_Inside.size();
		// Stops the inside ad with this ID and reports it. Overlay and text ads have no branch
		// here; their views are removed by the overlay paths instead.
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Inside.get(i);
			if(nID == richMediaRecord.m_nID)
			{	
				// A video is closed through the player handler; the program is resumed separately
				// by MSG_PLAY_POSITIVE from the inside timer.
				if(richMediaRecord.m_nMediaType == 0)
				{
					Common.SendMessage(m_RequestHttpHandler, Common.MSG_CLOSE_VIDEO);
					Log.d(TAG, "停止片中广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID);
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					m_ImageADView.setVisibility(View.INVISIBLE);
					m_ImageADView.setBitmap(null);
					m_ImageADView.stopScroll();
					Log.d(TAG, "停止片中广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID);
				}
				//发送广告已播报告
				SendADReportToServer(richMediaRecord);
			}
		}
	}
	//停止片尾广告
	public void HideAD_After(int nID)
	{
		//停掉之前的广告
		int nRecordCount = m_ADRecordList_After.size();
		// Same steps as HideAD_Before, applied to the after-ad list.
		for(int i=0;i<nRecordCount;i++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_After.get(i);
			if(nID == richMediaRecord.m_nID)
			{
				if(richMediaRecord.m_nMediaType == 0)
				{
					Common.SendMessage(m_RequestHttpHandler, Common.MSG_CLOSE_VIDEO);
					Log.d(TAG, "停止片尾广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID);
				}
				else if(richMediaRecord.m_nMediaType == 1)
				{
					m_ImageADView.setVisibility(View.INVISIBLE);
					m_ImageADView.setBitmap(null);
					m_ImageADView.stopScroll();
					
					Log.d(TAG, "停止片尾广告，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]+",资源ID="+richMediaRecord.m_nResourceID);
				}
				//发送广告已播报告
				SendADReportToServer(richMediaRecord);
			}
		}
	}
	//停止暂停广告，从叠加的暂停广告列表中移除
	public synchronized void HideAD_Pause(int nID)
	{
		// Walks backwards so removing an entry does not shift the ones not yet checked.
		// Synchronized on this ADManager.
		for(int i=m_OverlayADList_Pause.size()-1;i>=0;i--)
		{
			OverlayADRecord overlayADRecord = m_OverlayADList_Pause.get(i);
			if(overlayADRecord.m_nID == nID)
			{
				// Entries without a view are skipped and left in the list.
				if(overlayADRecord.m_view != null)
				{
					m_MainRelativeLayout.removeView(overlayADRecord.m_view);
					m_OverlayADList_Pause.remove(overlayADRecord);
					Log.d(TAG, "停止暂停广告，任务ID="+overlayADRecord.m_nID+","+m_strMediaType[overlayADRecord.m_nMediaType]);
				}
			}
		}
	}
	/**
	 * Posts the first logo record found instead of building its view here, so it is safe to call
	 * from the timer threads.
	 */
	public void ShowAD_LOGO()
	{
		Log.d(TAG, "显示台标");
		//遍历片中广告列表，找到第一个台标广告
		int nADRecordCount = m_ADRecordList_Inside.size();
		// Only the first type-5 record is used; any later logo records are never shown by this
		// method.
		for(int j=0;j<nADRecordCount;j++)
		{
			RichMediaRecord richMediaRecord = m_ADRecordList_Inside.get(j);
			if(richMediaRecord.m_nADType == 5)
			{
				Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_INSIDE, richMediaRecord.m_nID);
				Log.d(TAG, "显示台标，任务ID="+richMediaRecord.m_nID+","+m_strMediaType[richMediaRecord.m_nMediaType]);
				break;
			}
		}
	}
	/**
	 * Removes at most one logo view, the first one that has a view. It touches the layout, so it
	 * must run on the view thread.
	 */
	public void HideAD_LOGO()
	{
		Log.d(TAG, "隐藏台标");
		//停掉缓存中的logo
		int nRecordCount = m_OverlayADList_Inside.size();
		// The loop stops right after the removal, so the index shift caused by remove does not
		// matter.
		for(int i=0;i<nRecordCount;i++)
		{
			OverlayADRecord overlayADRecord = m_OverlayADList_Inside.get(i);
			if(overlayADRecord.m_nADType == 5)
			{
				if(overlayADRecord.m_view != null)
				{
					// The view is removed from the layout first, then dropped from the list the
					// timer thread iterates.
					m_MainRelativeLayout.removeView(overlayADRecord.m_view);
					m_OverlayADList_Inside.remove(overlayADRecord);
					Log.d(TAG, "隐藏台标，任务ID="+overlayADRecord.m_nID+","+m_strMediaType[overlayADRecord.m_nMediaType]);
					break;
				}
			}
		}
	}
	//移除叠加在主视图上的片中广告
	public void RemoveOverlayAD_Inside(int i)
	{
		// The index is looked up on the handler's thread when MSG_REMOVE_OAD_INSIDE arrives; -1 means the
		// overlay has already been removed, and is ignored.
		if(i >= 0)
		{
			// The index was found by indexOf on the same thread just before this call, so it is
			// still valid here.
			OverlayADRecord overlayADRecord = m_OverlayADList_Inside.get(i);
			if(overlayADRecord.m_view != null)
			{
				m_MainRelativeLayout.removeView(overlayADRecord.m_view);
				m_OverlayADList_Inside.remove(overlayADRecord);
				Log.d(TAG, "停止片中叠加广告，任务ID="+overlayADRecord.m_nID+","+m_strMediaType[overlayADRecord.m_nMediaType]);
			}
		}
	}
	/**
	 * Stops all four timers, removes every overlay view and restores each field to its starting
	 * value. m_bPlayingPositive and m_MediaPlayer are left unchanged.
	 */
	public void ResetAll()
	{
		Log.d(TAG, "广告ResetAll");
		//隐藏图片广告
		if(m_ImageADView != null)
		{
			// Only hides the shared image view; it stays in the layout for the next program.
			m_ImageADView.setVisibility(View.INVISIBLE);
		}
		//停止片前广告的定时器
		StopTimerTask_AD_Before();
		//停止片中广告的定时器
		StopTimerTask_AD_Inside();
		//停止片尾广告的定时器
		StopTimerTask_AD_After();
		//停止暂停广告的定时器
		StopTimerTask_AD_Pause();
		//清空列表内容
		m_ADRecordList_Original.clear();
		// Timers are stopped before the lists are cleared. When this runs on the handler's thread,
		// the MSG_REMOVE_AD_PAUSE messages posted by StopTimerTask_AD_Pause are handled after it returns, and each
		// one assigns m_nCurrentPlayID again.
		m_ADRecordList_Before.clear();
		m_ADRecordList_Inside.clear();
		m_ADRecordList_After.clear();
		m_ADRecordList_Pause.clear();
		m_ADRecordList_RealTime.clear();
		//叠加在主视图上的广告
		for(int i=m_OverlayADList_Inside.size()-1;i>=0;i--)
		{
			// Walks backwards so each removal leaves the earlier indices unchanged.
			OverlayADRecord overlayADRecord = m_OverlayADList_Inside.get(i);
			if(overlayADRecord.m_view != null)
			{
				m_MainRelativeLayout.removeView(overlayADRecord.m_view);
				m_OverlayADList_Inside.remove(overlayADRecord);
				Log.d(TAG, "停止片中叠加广告，任务ID="+overlayADRecord.m_nID+","+m_strMediaType[overlayADRecord.m_nMediaType]);
			}
		}
		// The clear also drops entries that had no view and were skipped by the loop.
		m_OverlayADList_Inside.clear();
		for(int i=m_OverlayADList_Pause.size()-1;i>=0;i--)
		{
			OverlayADRecord overlayADRecord = m_OverlayADList_Pause.get(i);
			if(overlayADRecord.m_view != null)
			{
				m_MainRelativeLayout.removeView(overlayADRecord.m_view);
				m_OverlayADList_Pause.remove(overlayADRecord);
				Log.d(TAG, "停止暂停叠加广告，任务ID="+overlayADRecord.m_nID+","+m_strMediaType[overlayADRecord.m_nMediaType]);
			}
		}
		m_OverlayADList_Pause.clear();
		//AD信息
		m_nProgramDuration = -1;				//节目时长
		// Back to the before-program stage, so the next MSG_REQUEST_AD_OK starts a fresh
		// before-program run.
		m_nCurrentPlayState = Common.STAGE_BEFORE;				//当前播放状态
		m_bShowCountDown = false;				//广告的剩余时间是否已经显示
		m_nLastBlockPlayID = -1;				//上一个拆条广告的ID
		m_nCurrentPlayID = -1;					//当前正在播放的广告的ID
		m_nSystemTimeSecond = 0;				//当前系统时间的秒表示
		m_bFirstPlayProgram = true;				//首次播放节目（区别于由暂停切换回播放状态）
		m_nBeforeSumTime = 0;
		m_nAfterSumTime = 0;
		m_nPauseSumTime = 0;
		m_nCurrentBlockADInsidePlayedTime = 0;
		m_nADBeforeProgramPlayedTime = 0;		//片前广告播放的时长计数器
		m_nADInsideProgramPlayedTime = 0;		//片中广告播放的时长计数器
		m_nADAfterProgramPlayedTime = 0;		//片尾广告播放的时长计数器
		m_nADPauseProgramPlayedTime = 0;		//暂停广告播放的时长计数器
		
		m_bRealTimeAddPauseState = false;
	}
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the ADManager.
	 * Everything dispatched here, including view changes, runs on that thread.
	 */
	@SuppressLint("HandlerLeak")
	public Handler m_ADMSGHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				//广告请求完成
				case Common.MSG_REQUEST_AD_OK:
				{
					Log.d(TAG, "获取原始广告列表完成");
					// Runs after the worker thread has filled the original list. Parsing must come
					// before the timer start, or the timer would see empty lists and play the
					// program at once.
					ParseADList_Before_Pause_After();
					Log.d(TAG, "分析片前、暂停、片尾广告完成");
					// Inside ads are not parsed here; that waits until the program duration is
					// known.
					StartTimerTask_AD_Before();
					Log.d(TAG, "启动片前广告计时器完成");
				}
				break;
				
				//广告定时器任务相关消息
				case Common.MSG_SHOW_AD_BEFORE:
				{
					Log.d(TAG, "显示片前广告");
					ShowAD_Before(msg.arg1);
				}
				break;
				case Common.MSG_SHOW_AD_INSIDE:
				{
					Log.d(TAG, "显示片中广告");
					ShowAD_Inside(msg.arg1);
				}
				break;
				case Common.MSG_SHOW_AD_AFTER:
				{
					Log.d(TAG, "显示片尾广告");
					ShowAD_After(msg.arg1);
				}
				break;
				case Common.MSG_REMOVE_OAD_INSIDE:
				{
					// The overlay object travels in obj. indexOf returns -1 once it has already
					// been removed, which RemoveOverlayAD_Inside ignores.
					RemoveOverlayAD_Inside(m_OverlayADList_Inside.indexOf(msg.obj));
					Log.d(TAG, "移除片中叠加广告");
				}
				break;
				case Common.MSG_SHOW_AD_PAUSE:
				{
					ShowAD_Pause(msg.arg1);
				}
				break;
				case Common.MSG_REMOVE_AD_PAUSE:
				{
					HideAD_Pause(msg.arg1);
					// Overwriting the current ID makes the pause timer's "last pause ad finished"
					// test false from now on. That branch, and its report, then fire only once per
					// run. It also assigns the ID again whenever MSG_REMOVE_AD_PAUSE is posted by
					// StopTimerTask_AD_Pause.
					m_nCurrentPlayID = Common.kProgramID;
				}
				break;
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
