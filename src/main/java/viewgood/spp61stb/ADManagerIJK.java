/*
 * Schedules and displays advertisements around video playback. A background thread downloads an ad
 * XML list into m_ADRecordList_Original and posts to m_ADMSGHandler, which splits it into
 * pre-roll, pause and post-roll lists and starts the pre-roll timer; the in-program list is built
 * by ParseADList_Inside, which needs m_nProgramDuration first. Each phase has a Timer that ticks
 * once a second and compares its own second counter, or the player position, with each record's
 * start and end, posting show or remove messages so timer threads do not build views themselves.
 * The Show and Hide methods switch between exclusive video (by messages to m_RequestHttpHandler),
 * the shared full-screen image view and overlay views added to the layout, and the pre-roll,
 * in-program and post-roll Hide methods send a play report on a separate thread. m_nCurrentPlayID,
 * the counters and the lists are shared between timer threads and the handler thread, and ResetAll
 * returns them to their starting values.
 */
package viewgood.spp61stb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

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

import tv.danmaku.ijk.media.player.IMediaPlayer;

import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ParseXML;
import viewgood.ClassLibrary.SurfaceCountDownView;
import viewgood.ClassLibrary.SurfaceImageView;
import viewgood.ClassLibrary.SurfaceSystemTimeView;
import viewgood.ClassLibrary.SurfaceTextView;
import viewgood.DataStructure.OverlayADRecord;
import viewgood.DataStructure.RichMediaRecord;

/**
 * Holds the ad state of one playback session; ResetAll stops every timer, removes overlay views
 * and restores the lists, counters and flags so the same instance can serve the next program.
 */
public class ADManagerIJK {
    private static final String TAG = ADManagerIJK.class.getName();
    /**
     * Log lines index this array by a record's m_nMediaType, so they expect media types 0 to 5.
     */
    private static final String[] m_strMediaType = {"点播视频", "图片资源", "文字资源", "SWF", "直播视频", "拆条视频"};	//广告资源类型名称
    /**
     * Set in InitData from the application context; it also supplies the clock used for the begin
     * and finish stamps sent in play reports.
     */
    public STBApp m_App =null;
    /**
     * Host inserted, without a scheme, into every payload and report URL built here.
     */
    private String m_ServerAddress = "";
    /**
     * Screen size in pixels, used to turn percentage edges into overlay positions and sizes.
     */
    private float m_DisplayWidth = 0f;
    private float m_DisplayHeight = 0f;
    /**
     * Multiplies the fixed pixel margins of the countdown and clock views, so a ratio of 1.5 turns
     * a margin of 10 into 15.
     */
    private float m_ZoomRatio = 1f;
    private String m_ADIDir = "";
    /**
     * Each phase pairs a Timer with its TimerTask. The Stop method cancels and nulls both, because
     * a cancelled Timer accepts no more tasks and a TimerTask can be scheduled only once; the
     * Start method then builds fresh ones.
     */
    private Timer  m_Timer_AD_Before   = null;										//片前广告定时器
    private TimerTask m_TimerTask_AD_Before = null;
    private Timer m_Timer_AD_Inside = null;											//片中广告定时器
    private  TimerTask m_TimerTask_AD_Inside = null;
    private Timer  m_Timer_AD_After    = null;										//片尾广告定时器
    private TimerTask  m_TimerTask_AD_After = null;
    private Timer   m_Timer_AD_Pause    = null;										//暂停广告定时器
    private TimerTask  m_TimerTask_AD_Pause = null;
    /**
     * Parsed on the request thread and read by the two parse methods; a record's index in this
     * list becomes its ID in every derived list.
     */
    private  ArrayList<RichMediaRecord> m_ADRecordList_Original  	= new ArrayList<>();	//原始广告列表
    /**
     * Start and end are cumulative seconds on m_nADBeforeProgramPlayedTime: durations 15 and 10
     * give windows 0 to 15 and 15 to 25. The post-roll and pause lists use the same layout with
     * their own counters.
     */
    private  ArrayList<RichMediaRecord> m_ADRecordList_Before		= new ArrayList<>(); 	//片前广告列表
    /**
     * Holds ad type 1 and logo type 5 records, timed by player position in seconds or by time of
     * day.
     */
    private  ArrayList<RichMediaRecord> m_ADRecordList_Inside		= new ArrayList<>(); 	//片中广告列表
    private  ArrayList<RichMediaRecord> m_ADRecordList_After  		= new ArrayList<>();	//片尾广告列表
    private  ArrayList<RichMediaRecord> m_ADRecordList_Pause		= new ArrayList<>(); 	//暂停广告列表
    private  ArrayList<RichMediaRecord> m_ADRecordList_RealTime		= new ArrayList<>(); 	//实时广告列表
    /**
     * A copy-on-write list lets the in-program timer iterate on its thread while the handler
     * thread adds and removes overlays, without a ConcurrentModificationException.
     */
    private  CopyOnWriteArrayList<OverlayADRecord> m_OverlayADList_Inside 		= new CopyOnWriteArrayList<>(); 	//片中叠加广告列表（包括台标）
    /**
     * Changed only by ShowAD_Pause, HideAD_Pause and ResetAll.
     */
    private  ArrayList<OverlayADRecord> m_OverlayADList_Pause 		= new ArrayList<>(); 	//暂停叠加广告列表
    /**
     * Only reset here; in-program ads are parsed and timed only while it lies strictly between 0
     * and 99999999, and it is compared with positions in seconds.
     */
    public  int 	m_nProgramDuration 		= -1;											//节目时长
    /**
     * Only read and reset here. The pre-roll and post-roll timers end their block, and cancel
     * themselves, only on a tick when it equals Common.STAGE_BEFORE or Common.STAGE_AFTER;
     * otherwise they keep ticking.
     */
    public 	int 	m_nCurrentPlayState		= 1;  											//当前播放状态：1、正在播放片前广告；2、正在播放正片；3、正在播放片尾广告
    /**
     * Set by the pre-roll and post-roll Show methods on their first ad, so the countdown is
     * started once with the block total; ShowAD_Inside reads it but never sets it.
     */
    public	boolean m_bShowCountDown		= false;  										//已经显示倒计时
    /**
     * Set to an exclusive in-program ad's ID when that ad replaces another; the in-program timer
     * ends the block by it and then sets it to Common.kProgramID.
     */
    public 	int 	m_nLastBlockPlayID 		= -1;											//块内广告上次播放的广告ID
    /**
     * -1 means nothing shown yet. Every Show method compares with it to skip an ad already current
     * and to hide the previous one; the pause removal handler sets it to Common.kProgramID.
     */
    public 	int 	m_nCurrentPlayID 		= -1;											//当前播放广告ID
    /**
     * Time-of-day ads compare m_nADInsideProgramPlayedTime plus this value with seconds since
     * midnight, so it should hold the time of day in seconds at which that counter was 0. Example:
     * 35990 plus a counter of 10 gives 36000, inside a window starting at 10:00:00.
     */
    public 	int 	m_nSystemTimeSecond		= 0; 											//当前系统时间:秒数
    public  boolean m_bFirstPlayProgram		= true;										    //是否第一次播放：true表示第一次播放,false表示第二次
    /**
     * Set true when a pre-roll or in-program block ends and false when an exclusive in-program ad
     * starts; ShowAD_Inside reports the program position only while it is true.
     */
    public  boolean m_bPlayingPositive      = false;                                        //正在播放正片
    /**
     * Running totals built by ParseADList_Before_Pause_After; each record starts at the total
     * before it, and the pre-roll and post-roll totals seed the countdown.
     */
    private int 	m_nBeforeSumTime=0,m_nAfterSumTime=0,m_nPauseSumTime=0;					//片前广告、片尾广告、暂停播放时间(秒)；
    /**
     * Reset to 0 when an exclusive in-program ad replaces another and advanced each in-program
     * tick; compared with that ad's duration to end the block.
     */
    private int m_nCurrentBlockADInsidePlayedTime	= 0;				//当前块内广告播放时间
    private int m_nADBeforeProgramPlayedTime			= 0;				//片前广告已经播放时间
    /**
     * Advanced on every in-program tick that passes the early return; overlay end times and
     * time-of-day ads are measured on it.
     */
    private int m_nADInsideProgramPlayedTime		= 0;				//片中广告已经播放时间
    private int m_nADAfterProgramPlayedTime			= 0;				//片尾广告已经播放时间
    private int m_nADPauseProgramPlayedTime			= 0;				//暂停广告已经播放时间
    private boolean m_bRealTimeAddPauseState 		= false;			//实时流 把暂停添加进Url
    private Context 	  		  	m_Context 			= null;
    private RelativeLayout    		m_MainRelativeLayout= null;			//显示广告的父容器
    /**
     * Receives playback commands for the owner: start or stop the program, play or close an ad
     * URL, hide loading and signal the end of playback.
     */
    private  Handler				m_RequestHttpHandler= null;			//请求HTTP数据的句柄
    /**
     * Shows remaining seconds, set either to a block total or to one in-program ad's duration.
     */
    private SurfaceCountDownView 	m_CountdownView 	= null;      	//显示广告倒计时
    /**
     * One shared full-screen view serves every exclusive image ad; the Hide methods blank and hide
     * it rather than removing it from the layout.
     */
    private SurfaceImageView    	m_ImageADView   	= null;      	//显示独占图片广告
    private SurfaceSystemTimeView	m_SystemTimeView	= null;			//显示系统时间
    /**
     * Null disables in-program timing and the whole pause timer; it is read on timer threads for
     * position and playing state.
     */
    public  IMediaPlayer			m_MediaPlayer		= null;			//视频播放器对象
    public String 	m_ADRequestURL    		= ""; 				//请求广告XML文件路径
    /**
     * InitData runs before InitUI because the views need m_App and m_ZoomRatio. m_ADMSGHandler, a
     * field initialiser, is created before this body runs, on the constructing thread; InitUI adds
     * views to mainRelativeLayout, so that thread should own the layout.
     */
    public ADManagerIJK(Context context, RelativeLayout mainRelativeLayout, Handler requestHttpHandler)
    {
        m_Context = context;
        m_MainRelativeLayout = mainRelativeLayout;
        m_RequestHttpHandler = requestHttpHandler;
        InitData();
        InitUI();
    }
    /**
     * Copies the settings once, so later changes in the application object are not seen by this
     * instance.
     */
    void InitData()
    {
        if(m_App==null)
        {
            m_App =(STBApp)m_Context.getApplicationContext();
        }
        m_ZoomRatio = m_App.getZoomRatio();
        m_ServerAddress = m_App.getServerAddress();
        m_DisplayWidth = m_App.getDisplayWidth();
        m_DisplayHeight = m_App.getDisplayHeight();
        m_ADIDir = m_App.getADIDir();
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        - InitUI
    //!
    //! Description: - 初始化界面
    //----------------------------------------------------------------------------------------------------
    public void InitUI() {
        // Added before the countdown and clock, so those later children of the RelativeLayout draw
        // over an exclusive image ad.
        m_ImageADView = new SurfaceImageView(m_Context, false);
        RelativeLayout.LayoutParams ADLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_MainRelativeLayout.addView(m_ImageADView, ADLayout);
        m_ImageADView.startScroll();
        m_ImageADView.setVisibility(View.INVISIBLE);

        m_CountdownView = new SurfaceCountDownView(m_Context);
        m_CountdownView.setTextFontSize(30);
        m_CountdownView.setTextColor(Color.WHITE);
        m_CountdownView.setCountDown(0);
        Rect CountDownTextSize = new Rect();
        // Measuring a sample with a three-digit number sizes the countdown view for any value up
        // to 999 at font size 30; its height becomes nOffsetY so the clock can sit below it.
        Common.getTextSize("广告剩余 999 秒", 30, CountDownTextSize);
        int nOffsetY = CountDownTextSize.height();
        LayoutParams CountDownLayout = new RelativeLayout.LayoutParams(CountDownTextSize.width(), CountDownTextSize.height());
        CountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        CountDownLayout.setMargins(0, (int)(10f * m_ZoomRatio), 0, 0);
        m_MainRelativeLayout.addView(m_CountdownView, CountDownLayout);
        m_CountdownView.setLayoutParams(CountDownLayout);
        m_CountdownView.startScroll();

        // The clock appears only when the setting equals "1"; otherwise m_SystemTimeView stays
        // null.
        if(m_App.getIsShowSysTime().equals("1")) {
            m_SystemTimeView = new SurfaceSystemTimeView(m_Context);
            m_SystemTimeView.setTextFontSize(30);
            m_SystemTimeView.setTextColor(Color.WHITE);
            m_SystemTimeView.setSystemDateTime(m_App.getSystemDateTime());
            Rect SystemTimeTextSize = new Rect();
            Common.getTextSize("88:88:88", 30, SystemTimeTextSize);
            LayoutParams SystemTimeLayout = new RelativeLayout.LayoutParams(SystemTimeTextSize.width() + 1, SystemTimeTextSize.height());
            SystemTimeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Example with a zoom ratio of 1.5: top margin 30 plus the countdown height and right
            // margin 30, placing the clock under the countdown, inset from the right edge.
            SystemTimeLayout.setMargins(0, (int) (20f * m_ZoomRatio) + nOffsetY, (int) (20f * m_ZoomRatio), 0);
            m_MainRelativeLayout.addView(m_SystemTimeView, SystemTimeLayout);
            m_SystemTimeView.startScroll();
        }
    }
    /**
     * 方法描述：requestAD方法, 向服务器请求广告XML列表
     */
    public void requestAD(final String strADURL)
    {
        // The thread reads this field rather than the parameter on each attempt.
        m_ADRequestURL = strADURL;
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                // Up to five attempts are made, retried without delay and only after an exception.
                // Any response that arrives, even one other than 200, ends the loop and posts MSG_REQUEST_AD_OK.
                for(int i=0;i<5;i++)
                {
                    try
                    {
                        Log.d(TAG, "请求广告URL=" + m_ADRequestURL);
                        HttpURLConnection conn = (HttpURLConnection) new URL(m_ADRequestURL).openConnection();
                        //向服务端请求
                        conn.setRequestMethod("GET");
                        // Each attempt waits at most five seconds to connect and five seconds for
                        // each read.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        //请求响应码
                        int responseCode=conn.getResponseCode();
                        //请求成功
                        if(responseCode==HttpURLConnection.HTTP_OK)
                        {
                            //获取服务端返回数据
                            InputStream is=conn.getInputStream();
                            // Cleared only once a 200 response arrives, then refilled by
                            // ParseADXML; with any other response code the earlier contents remain
                            // for the handler to split.
                            m_ADRecordList_Original.clear();
                            ParseXML parse=new ParseXML();
                            parse.ParseADXML(is, m_ADRecordList_Original);
                        }
                        conn.disconnect();
                        // MSG_REQUEST_AD_OK hands the remaining work to the handler's thread: building
                        // the lists and starting the pre-roll timer.
                        Common.SendMessage(m_ADMSGHandler,Common.MSG_REQUEST_AD_OK,0);
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();}
                    catch (SAXException e) {
                        e.printStackTrace();}
                    catch (ParserConfigurationException e) {
                        e.printStackTrace();} catch (Throwable throwable) {
                    }
                }
                // After five failed attempts the list is emptied and the same message is still
                // posted; the handler then builds empty lists and the pre-roll timer, finding no
                // ads, starts the program on its first tick at the pre-roll stage.
                m_ADRecordList_Original.clear();
                Common.SendMessage(m_ADMSGHandler,Common.MSG_REQUEST_AD_OK,0);
            }
        }.start();
    }
    /**
     * 方法描述：启动线程发送广告播放反馈
     */
    void SendADFeedback(String strURL)
    {
        // Each report runs on a new thread, so Hide methods on the handler thread never wait on
        // the network, and a failed report is not retried.
        Thread thread =new SendAdFeedbackThread(strURL);
        thread.start();
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        SendADReportToServer
    //!
    //! Description: 向服务器上报广告播放记录
    //----------------------------------------------------------------------------------------------------
    void SendADReportToServer(RichMediaRecord ADRecord)
    {
        // The finish stamp is taken at report time; the duration sent is the difference of the two
        // stamps from the application clock.
        ADRecord.m_lFinishTime = m_App.getSystemDateTime();
        // Indexed by m_nADType, so a reported record's ad type must lie between 0 and 5.
        String strADType[] = {"片前","片中","片尾","暂停","实时","台标"};
        // Values are inserted unescaped; SendAdFeedbackThread escapes the whole URL and restores
        // its separators before sending.
        String strURL = String.format("http://%s/viewgood/Adi/portal/AdTaskPlayNotify.aspx?UserName=guest&PlayType=%s&ClassID=0&AssetPackageID=0&PartNo=0&TaskType=%s&TaskID=%s&PackageGUID=%s&AdID=%d&StartTime=%s&EndTime=%s&Duration=%d",
                m_ServerAddress,
                "VOD",
                strADType[ADRecord.m_nADType],
                ADRecord.m_strTaskID,
                ADRecord.m_strPackageGuid,
                ADRecord.m_nResourceID,
                Common.getCurrentSysTime(ADRecord.m_lBeginTime),
                Common.getCurrentSysTime(ADRecord.m_lFinishTime),
                ADRecord.m_lFinishTime - ADRecord.m_lBeginTime);
        SendADFeedback(strURL);
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        StartTimerTask_AD_Before
    //!
    //! Description: 开始计时器，控制片前广告
    //----------------------------------------------------------------------------------------------------
    public void StartTimerTask_AD_Before()
    {
        // Stopping first means a repeated start never leaves two timers running; both fields are
        // null afterwards, so the checks below always build new objects.
        StopTimerTask_AD_Before();
        if (m_Timer_AD_Before == null)
        {
            m_Timer_AD_Before = new Timer();
        }

        if (m_TimerTask_AD_Before == null)
        {
            // The body runs on the Timer's own thread; it shares the list and counters with the
            // handler thread and reaches views only through messages.
            m_TimerTask_AD_Before = new TimerTask()
            {
                @Override
                public void run()
                {
                    int nADCount = m_ADRecordList_Before.size();
                    // With no pre-roll ads, message 5 and the logo are sent once m_nCurrentPlayState
                    // is 1, and the task cancels itself.
                    if (nADCount == 0)
                    {
                        //如果当前播放状态是正在播放片前广告
                        if (m_nCurrentPlayState == Common.STAGE_BEFORE)
                        {
                            //通知主线程开始播放正片
                            Log.d(TAG, "无片前广告，准备播放正片");
                            m_bPlayingPositive = true;
                            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE, 0);
                            //显示台标
                            ShowAD_LOGO();
                            cancel();
                        }
                        return;
                    }
                    // The block ends only after the handler has made the last record current and
                    // the counter reaches its end. Example: windows 0 to 15 and 15 to 25; once the
                    // last ad is current, the tick that sees 25 starts the program.
                    RichMediaRecord ADLast = m_ADRecordList_Before.get(nADCount - 1);
                    if ((m_nCurrentPlayID == ADLast.m_nID) && (m_nADBeforeProgramPlayedTime >= ADLast.m_fEndTime))
                    {
                        if (m_nCurrentPlayState == Common.STAGE_BEFORE)
                        {
                            Log.d(TAG, "最后一个片前广告播放完，准备开始播放正片");
                            //播放完片前广告，就开始播放正片了
                            m_bPlayingPositive = true;
                            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE, 0);
                            //显示台标
                            ShowAD_LOGO();
                            cancel();
                        }
                        return;
                    }
                    // Each unshown record whose window holds the counter is posted once; the flag
                    // is set here on the timer thread so the next tick does not post it again
                    // while the handler is still busy.
                    for (int i = 0; i < nADCount; i++)
                    {
                        RichMediaRecord ADRecord = m_ADRecordList_Before.get(i);
                        if ((!ADRecord.m_bIsRuned) && (m_nADBeforeProgramPlayedTime >= ADRecord.m_fStartTime) && (m_nADBeforeProgramPlayedTime < ADRecord.m_fEndTime))
                        {
                            Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_BEFORE, ADRecord.m_nID);
                            ADRecord.m_bIsRuned = true;
                        }
                    }
                    // Incremented after the checks, so the first tick, which runs at once, tests
                    // second 0 and an ad starting at 0 shows immediately.
                    m_nADBeforeProgramPlayedTime++;
                }
            };
        }

        if ((m_Timer_AD_Before != null) && (m_TimerTask_AD_Before != null))
        {
            // Fixed-rate scheduling runs delayed ticks in quick succession to catch up, so the
            // counter follows wall-clock seconds rather than completed ticks.
            m_Timer_AD_Before.scheduleAtFixedRate(m_TimerTask_AD_Before, 0, 1000);
            Log.d(TAG, "启动片前广告计时器");
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        StopTimerTask_AD_Before
    //!
    //! Description: 停止片前广告计时器
    //----------------------------------------------------------------------------------------------------
    public void StopTimerTask_AD_Before()
    {
        if (m_Timer_AD_Before != null)
        {
            // Cancelling the Timer lets a tick already running finish but starts no further ticks.
            m_Timer_AD_Before.cancel();
            m_Timer_AD_Before = null;
        }
        if(m_TimerTask_AD_Before != null)
        {
            m_TimerTask_AD_Before.cancel();
            m_TimerTask_AD_Before = null;
        }
        Log.d(TAG, "停止片前广告计时器");
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        StartTimerTask_AD_Inside
    //!
    //! Description: 开始计时器，控制片中广告
    //----------------------------------------------------------------------------------------------------
    public void StartTimerTask_AD_Inside()
    {
        StopTimerTask_AD_Inside();
        if (m_Timer_AD_Inside == null)
        {
            m_Timer_AD_Inside = new Timer();
        }

        if (m_TimerTask_AD_Inside == null)
        {
            // Runs on the timer thread; besides posting messages, it reads the player position
            // directly.
            m_TimerTask_AD_Inside = new TimerTask()
            {
                @Override
                public void run()
                {
                    // While m_nCurrentPlayID holds 20150320, the tick returns before any work.
                    // Neither inside counter advances and no overlay expires.
                    if  (m_nCurrentPlayID == 20150320)
                    {
                        return;
                    }
                    int nADCount = m_ADRecordList_Inside.size();
                    RichMediaRecord ADRecord = null;

                    // Records are scanned in list order each tick; one already shown goes to the
                    // else branch, which watches for the end of an exclusive block.
                    for (int i = 0; i < nADCount; i++)
                    {
                        ADRecord = m_ADRecordList_Inside.get(i);
                        if (!ADRecord.m_bIsRuned)
                        {
                            //节目时长>0，且要小于将近一年的时间，才开始广告计时
                            if ((m_nProgramDuration > 0) && (m_nProgramDuration < 99999999))
                            {
                                // Percentage and second start types were both turned into seconds
                                // by ParseADList_Inside. getCurrentPosition gives milliseconds, so
                                // 125400 becomes 125 and matches a window from 120 to 135.
                                if ((ADRecord.m_nStartTimeType ==1) || (ADRecord.m_nStartTimeType==2))      //按照时间秒/百分比
                                {
                                    if (m_MediaPlayer != null)
                                    {
                                        int PlayerCurrentTime = (int)m_MediaPlayer.getCurrentPosition() / 1000;
                                        if ((PlayerCurrentTime >= ADRecord.m_fStartTime)
                                                && (PlayerCurrentTime < ADRecord.m_fEndTime))
                                        {
                                            // When an exclusive ad replaces a non-exclusive one,
                                            // one non-logo overlay is removed first. The break
                                            // limits this to the first such entry per tick. The
                                            // loop walks a snapshot of the list, which the
                                            // handler's thread changes.
                                            if ((!IsExclusiveAD_Inside(m_nCurrentPlayID)) && (IsExclusiveAD_Inside(ADRecord.m_nID)))
                                            {
                                                //停止前一个非独占广告显示
                                                for (OverlayADRecord overlayADRecord : m_OverlayADList_Inside)
                                                {
                                                    //台标型广告，不移除
                                                    if ((overlayADRecord.m_nADType != 5) && (overlayADRecord.m_view != null))
                                                    {
                                                        Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_OAD_INSIDE, 0, 0, overlayADRecord);
                                                        break;
                                                    }
                                                }
                                            }
                                            // Logo records are neither posted nor flagged here, so
                                            // this loop keeps finding them unshown; they appear
                                            // only through ShowAD_LOGO.
                                            if (ADRecord.m_nADType != 5)     //台标型广告，不显示
                                            {
                                                Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_INSIDE, ADRecord.m_nID);
                                                ADRecord.m_bIsRuned = true;
                                            }
                                        }
                                    }
                                }
                                else if (ADRecord.m_nStartTimeType==3)
                                {
                                    if(m_MediaPlayer!=null)
                                    {
                                        // Example: a counter of 40 and m_nSystemTimeSecond of
                                        // 30575 give 30615, the start of an ad set for 08:30:15.
                                        int currentDaySecond = m_nADInsideProgramPlayedTime + m_nSystemTimeSecond;
                                        if ((currentDaySecond >= ADRecord.m_fStartTime) && (currentDaySecond < ADRecord.m_fEndTime))
                                        {
                                            Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_INSIDE, ADRecord.m_nID);
                                            ADRecord.m_bIsRuned = true;}
                                    }
                                }
                            }
                        }
                        else
                        {
                            //按照时间秒/百分比/服务器系统时间
                            if ((ADRecord.m_nStartTimeType== 1)|| (ADRecord.m_nStartTimeType == 2)|| (ADRecord.m_nStartTimeType == 3))
                            {
                                if (ADRecord.m_nMediaType == 0)                                 //视频
                                {
                                    // This branch runs for records already shown. For a video or
                                    // exclusive image that is the current block ad, once the block
                                    // counter passes its duration, message 5 and ShowAD_LOGO are
                                    // sent once: m_nLastBlockPlayID then names the program, as
                                    // message 5 sets it.
                                    if (m_nLastBlockPlayID == ADRecord.m_nID)
                                    {
                                        // The test is strict, and the block counter is reset to 0
                                        // when the ad starts and advanced after the checks: with a
                                        // duration of 15 the program resumes on the tick that sees
                                        // 16.
                                        if (m_nCurrentBlockADInsidePlayedTime > ADRecord.m_nDuration)
                                        {
                                            //通知主线程开始播放正片
                                            m_bPlayingPositive = true;
                                            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE, 0);
                                            //显示台标
                                            ShowAD_LOGO();
                                            m_nLastBlockPlayID = Common.kProgramID;
                                        }
                                    }
                                }
                                else if (ADRecord.m_nMediaType == 1)                            //图片资源
                                {
                                    if (ADRecord.m_nMode==0)                                    //独占模式
                                    {
                                        if (m_nLastBlockPlayID == ADRecord.m_nID){
                                            if (m_nCurrentBlockADInsidePlayedTime > ADRecord.m_nDuration)
                                            {   //通知主线程开始播放正片
                                                m_bPlayingPositive = true;
                                                Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_POSITIVE, 0);
                                                //显示台标
                                                ShowAD_LOGO();
                                                m_nLastBlockPlayID = Common.kProgramID;
                                            }
                                        }
                                    }
                                    else if (ADRecord.m_nMode==1)                            //叠加模式
                                    {
                                    }
                                }
                                else if (ADRecord.m_nMediaType == 2)
                                {
                                    //文字资源
                                }
                            }
                        }
                    }
                    // Overlays carry an absolute end time on the m_nADInsideProgramPlayedTime
                    // scale. Only the first expired overlay is removed per tick; the others go on
                    // later ticks. The message carries the overlay itself, so one posted again
                    // before the handler ran finds it gone and removes nothing else.
                    for (OverlayADRecord overlayADRecord : m_OverlayADList_Inside)
                    {
                        if ((m_nADInsideProgramPlayedTime > overlayADRecord.m_fEndTime) && (overlayADRecord.m_view != null))
                        {
                            Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_OAD_INSIDE, 0, 0, overlayADRecord);
                            break;
                        }
                    }
                    // Both counters advance together, but only the block counter is reset by
                    // ShowAD_Inside.
                    m_nCurrentBlockADInsidePlayedTime++; 		//当前块内广告播放时间
                    m_nADInsideProgramPlayedTime++;				//片中广告已经播放时间
                }

            };
        }
        if ((m_Timer_AD_Inside != null) && (m_TimerTask_AD_Inside != null))
        {
            m_Timer_AD_Inside.scheduleAtFixedRate(m_TimerTask_AD_Inside, 0, 1000);
            Log.d(TAG, "启动片中广告计时器");
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        StopTimerTask_AD_Inside
    //!
    //! Description: 停止片中广告计时器
    //----------------------------------------------------------------------------------------------------
    public void StopTimerTask_AD_Inside()
    {
        if (m_Timer_AD_Inside != null)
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
    //----------------------------------------------------------------------------------------------------
    //! Name:        StartTimerTask_AD_After
    //!
    //! Description: 开始计时器，控制片尾广告
    //----------------------------------------------------------------------------------------------------
    public void StartTimerTask_AD_After()
    {
        // The logo is removed before the post-roll starts, on the caller's thread, so the caller
        // must own the layout.
        HideAD_LOGO();                      //隐藏台标
        StopTimerTask_AD_After();
        if(m_Timer_AD_After == null)
        {
            m_Timer_AD_After = new Timer();
        }

        if(m_TimerTask_AD_After == null)
        {
            m_TimerTask_AD_After =new TimerTask()
            {
                @Override
                public void run()
                {
                    // While m_nCurrentPlayID holds 20150320, the tick returns at once and
                    // m_nADAfterProgramPlayedTime does not advance.
                    if (m_nCurrentPlayID == 20150320)
                    {
                        return;
                    }
                    int nCount = m_ADRecordList_After.size();
                    // With no post-roll ads, message 6 is sent once m_nCurrentPlayState is 3.
                    if (nCount == 0)
                    {
                        if (m_nCurrentPlayState == Common.STAGE_AFTER)
                        {
                            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER, 0);
                            cancel();
                        }
                        return;
                    }
                    // As with pre-roll, the last record closes the block. Message 6 is then sent
                    // once, when m_nCurrentPlayState is 3.
                    RichMediaRecord ADLast = m_ADRecordList_After.get(nCount - 1);
                    if ((m_nCurrentPlayID == ADLast.m_nID) && (m_nADAfterProgramPlayedTime >= ADLast.m_fEndTime))
                    {
                        if (m_nCurrentPlayState == Common.STAGE_AFTER)
                        {
                            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER, 0);
                            cancel();
                        }
                        return;
                    }
                    // As with pre-roll, each record is posted once and the counter is incremented
                    // afterwards, so the first tick tests second 0.
                    for (int i = 0; i < nCount; i++)
                    {
                        RichMediaRecord ADRecord = m_ADRecordList_After.get(i);
                        if ((!ADRecord.m_bIsRuned) && (m_nADAfterProgramPlayedTime >= ADRecord.m_fStartTime) && (m_nADAfterProgramPlayedTime < ADRecord.m_fEndTime))
                        {
                            Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_AFTER, ADRecord.m_nID);
                            Log.d(TAG, "播放片尾广告！！");
                            ADRecord.m_bIsRuned = true;
                        }
                    }
                    m_nADAfterProgramPlayedTime++;
                }
            };
        }
        if ((m_Timer_AD_After != null) && (m_TimerTask_AD_After != null))
        {
            m_Timer_AD_After.scheduleAtFixedRate(m_TimerTask_AD_After, 0, 1000);
            Log.d(TAG, "启动片尾广告计时器");
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        StopTimerTask_AD_After
    //!
    //! Description: 停止片尾广告计时器
    //----------------------------------------------------------------------------------------------------
    public void StopTimerTask_AD_After()
    {
        if (m_Timer_AD_After != null)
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
    //----------------------------------------------------------------------------------------------------
    //! Name:        StartTimerTask_AD_Pause
    //!
    //! Description: 开始计时器，控制暂停广告
    //----------------------------------------------------------------------------------------------------
    public void StartTimerTask_AD_Pause()
    {
        //开始计时器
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
                public void run() {
                    // With no player the tick does nothing and the pause counter stays where it
                    // is.
                    if (m_MediaPlayer != null) {
                        if (!m_MediaPlayer.isPlaying()) {
                            //当正片播放暂停
                            int nCount = m_ADRecordList_Pause.size();
                            // Pause ads are posted only while the player reports that it is not
                            // playing.
                            for(int i = 0; i < nCount; i++)
                            {
                                RichMediaRecord ADRecord = m_ADRecordList_Pause.get(i);
                                if ((!ADRecord.m_bIsRuned) && (m_nADPauseProgramPlayedTime >= ADRecord.m_fStartTime) && (m_nADPauseProgramPlayedTime < ADRecord.m_fEndTime))
                                {
                                    Common.SendMessage(m_ADMSGHandler,Common.MSG_SHOW_AD_PAUSE, ADRecord.m_nID);
                                    ADRecord.m_bIsRuned = true;
                                }
                                RichMediaRecord ADLast = m_ADRecordList_Pause.get(nCount - 1);
                                // ADLast is the final pause record. With an empty list the loop
                                // body never runs, so this is never reached with index -1. Once
                                // MSG_REMOVE_AD_PAUSE is handled, m_nCurrentPlayID no longer equals
                                // ADLast's ID, so the removal and the report are not repeated on
                                // later ticks. Until then, the early return keeps the counter from
                                // advancing.
                                if ((m_nCurrentPlayID == ADLast.m_nID) && (m_nADPauseProgramPlayedTime >= ADLast.m_fEndTime))
                                {   //广告时间播放完，移除暂停广告
                                    Common.SendMessage(m_ADMSGHandler, Common.MSG_REMOVE_AD_PAUSE, ADLast.m_nID);
                                    SendADReportToServer(ADLast);
                                    return;
                                }
                            }
                        }
                        // The counter advances on every tick while a player exists, playing or
                        // not, unless the last pause ad was just removed; a pause that begins
                        // after the counter has passed a window never shows that ad.
                        m_nADPauseProgramPlayedTime++;				//暂停广告已经播放时间
                    }
                }
            };
        }
        if((m_Timer_AD_Pause != null) && (m_TimerTask_AD_Pause != null))
        {
            m_Timer_AD_Pause.scheduleAtFixedRate(m_TimerTask_AD_Pause, 0, 1000);
            Log.d(TAG, "启动暂停广告计时器");
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        StopTimerTask_AD_Pause
    //!
    //! Description: 停止暂停广告计时器
    //----------------------------------------------------------------------------------------------------
    public void StopTimerTask_AD_Pause()
    {
        if (m_Timer_AD_Pause != null)
        {
            m_Timer_AD_Pause.cancel();
            m_Timer_AD_Pause = null;
        }
        if(m_TimerTask_AD_Pause != null)
        {
            m_TimerTask_AD_Pause.cancel();
            m_TimerTask_AD_Pause = null;
        }
        // Clearing m_bIsRuned lets the same pause ads show again the next time the pause timer
        // starts. Every record gets a MSG_REMOVE_AD_PAUSE message whether or not it was shown; HideAD_Pause does
        // nothing for an ID with no overlay.
        for(int i = m_ADRecordList_Pause.size() - 1; i >= 0; i--)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Pause.get(i);
            Common.SendMessage(m_ADMSGHandler,Common.MSG_REMOVE_AD_PAUSE, ADRecord.m_nID);
            ADRecord.m_bIsRuned = false;
        }
        // Resetting the counter makes the next start of the timer measure pause windows from 0
        // again.
        m_nADPauseProgramPlayedTime = 0;					//暂停广告已播出时间（秒）

        Log.d(TAG, "停止暂停广告计时器");
    }

    //----------------------------------------------------------------------------------------------------
    //! Name:        ParseADList_Before_Pause_After
    //!
    //! Description: 从原始广告列表分析出片前、暂停、片尾广告列表
    //----------------------------------------------------------------------------------------------------
    public void ParseADList_Before_Pause_After()
    {
        // All three lists are rebuilt with new records, so shown flags and begin stamps from an
        // earlier pass are not carried over.
        m_ADRecordList_Before.clear();      //清空片前广告
        m_ADRecordList_After.clear();       //清空片尾广告
        m_ADRecordList_Pause.clear();		//清空暂停广告

        m_nBeforeSumTime=0;
        m_nAfterSumTime=0;
        m_nPauseSumTime=0;
        RichMediaRecord NewAd;
        int nCount = m_ADRecordList_Original.size();
        for (int i = 0; i < nCount; i++)
        {

            RichMediaRecord OrgAd = m_ADRecordList_Original.get(i);
            if (OrgAd.m_nADType == 0)   //片前
            {
                NewAd = new RichMediaRecord();
                // A record ID is its index in m_ADRecordList_Original, so an ID is unique across
                // the before, inside, after and pause lists, and -1 never names a record. The Show
                // and Hide methods, overlay view IDs and message arguments all rely on this.
                NewAd.m_nID = i;
                NewAd.m_bIsAD = true;                 //是否是广告
                NewAd.m_nADType = 0;                  //广告位置		0:片前		1:片中		2:片尾
                NewAd.m_nMode = 0;                    //广告模式		0:独占		1:叠加
                // Split-video type 5 is treated as ordinary video and live type 4 as video with
                // its m3u8 path; only media types 0, 1, 4 and 5 get a payload URL here.
                if((OrgAd.m_nMediaType == 0) || (OrgAd.m_nMediaType == 5))
                {
                    NewAd.m_nMediaType = 0;                //广告主题类型 0-视频、1-图片、2-文字、3-swf、4-直播和5-拆条视频广告
                    // The relative play path is appended to the server host and followed by a
                    // fixed comma-separated suffix, so the player receives one self-contained
                    // string.
                    NewAd.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, OrgAd.m_strPlayURL);
                }
                else if (OrgAd.m_nMediaType == 1)
                {
                    NewAd.m_nMediaType =OrgAd.m_nMediaType;           //广告主题类型
                    NewAd.m_strImageURL = String.format("http://%s%s", m_ServerAddress, OrgAd.m_strImageURL);
                }
                else if (OrgAd.m_nMediaType == 4)
                {
                    NewAd.m_nMediaType = 0;
                    NewAd.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, OrgAd.m_strM3u8PlayURL);
                }

                // Start type 0 keeps these records out of the in-program branches, which handle
                // types 1 to 3; their timing comes only from the cumulative offsets.
                NewAd.m_nStartTimeType = 0;   				//开始时间类型  1-按照百分比、2-按照时间秒、3-按照服务器系统时间
                NewAd.m_fStartTime = m_nBeforeSumTime; 		//开始时间
                NewAd.m_fEndTime = NewAd.m_fStartTime+ OrgAd.m_nDuration;    //结束时间
                NewAd.m_nDuration = OrgAd.m_nDuration;

                NewAd.m_nViewLeft = OrgAd.m_nViewLeft;
                NewAd.m_nViewTop = OrgAd.m_nViewTop;
                NewAd.m_nViewRight = OrgAd.m_nViewRight;
                NewAd.m_nViewBottom = OrgAd.m_nViewBottom;
                NewAd.m_strLinkURL = OrgAd.m_strLinkURL;
                NewAd.m_strText = OrgAd.m_strText;
                NewAd.m_nVideoInitPos = OrgAd.m_nVideoInitPos;
                NewAd.m_nScrollDuration = OrgAd.m_nScrollDuration;
                NewAd.m_nScrollMode = OrgAd.m_nScrollMode;
                NewAd.m_nResourceID = OrgAd.m_nResourceID;
                NewAd.m_strPackageGuid = OrgAd.m_strPackageGuid;
                NewAd.m_strTaskID = OrgAd.m_strTaskID;
                //添加 片前广告
                m_ADRecordList_Before.add(NewAd);
                // Example: durations 15, 10 and 20 give windows 0 to 15, 15 to 25 and 25 to 45,
                // and a total of 45 for the countdown.
                m_nBeforeSumTime += OrgAd.m_nDuration;					//片前总时间
                Log.d(TAG, "分析片前广告，任务ID=" + NewAd.m_nID + "," + m_strMediaType[OrgAd.m_nMediaType] + ",资源ID=" + NewAd.m_nResourceID + ",开始时间=" + NewAd.m_fStartTime + "秒,结束时间=" + NewAd.m_fEndTime + "秒,视频初始位置=" + NewAd.m_nVideoInitPos);
            }
            else if (OrgAd.m_nADType == 2)          //片尾
            {
                NewAd = new RichMediaRecord();
                NewAd.m_nID = i;
                NewAd.m_bIsAD = true;                         //是否是广告
                NewAd.m_nADType = 2;                          //片尾
                NewAd.m_nMode = 0;                            //独占
                if ((OrgAd.m_nMediaType == 0) || (OrgAd.m_nMediaType == 5))
                {
                    NewAd.m_nMediaType = 0;                //视频
                    NewAd.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, OrgAd.m_strPlayURL);
                }
                else if (OrgAd.m_nMediaType == 1)
                {
                    NewAd.m_nMediaType = OrgAd.m_nMediaType;
                    NewAd.m_strImageURL = String.format("http://%s%s", m_ServerAddress, OrgAd.m_strImageURL);
                }
                else if (OrgAd.m_nMediaType == 4)
                {
                    NewAd.m_nMediaType = 0;
                    NewAd.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, OrgAd.m_strM3u8PlayURL);
                }
                NewAd.m_nStartTimeType = 0;
                NewAd.m_fStartTime = m_nAfterSumTime;
                NewAd.m_fEndTime = NewAd.m_fStartTime+ OrgAd.m_nDuration;
                NewAd.m_nDuration = OrgAd.m_nDuration;
                NewAd.m_nViewLeft = OrgAd.m_nViewLeft;
                NewAd.m_nViewTop = OrgAd.m_nViewTop;
                NewAd.m_nViewRight = OrgAd.m_nViewRight;
                NewAd.m_nViewBottom = OrgAd.m_nViewBottom;

                NewAd.m_strLinkURL = OrgAd.m_strLinkURL;
                NewAd.m_strText = OrgAd.m_strText;
                NewAd.m_nVideoInitPos = OrgAd.m_nVideoInitPos;
                NewAd.m_nScrollDuration = OrgAd.m_nScrollDuration;
                NewAd.m_nScrollMode = OrgAd.m_nScrollMode;

                NewAd.m_nResourceID = OrgAd.m_nResourceID;
                NewAd.m_strPackageGuid = OrgAd.m_strPackageGuid;
                NewAd.m_strTaskID = OrgAd.m_strTaskID;

                //添加 片尾广告
                m_ADRecordList_After.add(NewAd);
                // The post-roll total seeds the countdown in ShowAD_After.
                m_nAfterSumTime += OrgAd.m_nDuration;
                Log.d(TAG, "分析片尾广告，任务ID=" + NewAd.m_nID + "," + m_strMediaType[OrgAd.m_nMediaType] + ",资源ID=" + NewAd.m_nResourceID + ",开始时间=" + NewAd.m_fStartTime + "秒,结束时间=" + NewAd.m_fEndTime + "秒,视频初始位置=" + NewAd.m_nVideoInitPos);
            }
            else if (OrgAd.m_nADType == 3)
            {
                NewAd = new RichMediaRecord();
                NewAd.m_nID = i;
                NewAd.m_bIsAD = true;                 //是否是广告
                NewAd.m_nADType = 3;                  //暂停
                // Mode is forced to overlay so ShowAD_Pause's image branch, which requires mode 1,
                // accepts image pause ads; the media type is kept, and both payload URLs are built
                // whatever it is.
                NewAd.m_nMode = 1;                    //叠加
                NewAd.m_nMediaType = OrgAd.m_nMediaType;               //广告主题类型 0-视频、1-图片、2-文字、3-swf、4-直播和5-拆条视频广告
                NewAd.m_nStartTimeType = 0;   				//开始时间类型  1-按照百分比、2-按照时间秒、3-按照服务器系统时间
                NewAd.m_fStartTime = m_nPauseSumTime; 		//开始时间
                NewAd.m_fEndTime = NewAd.m_fStartTime+ OrgAd.m_nDuration;    //结束时间
                NewAd.m_nDuration = OrgAd.m_nDuration;
                NewAd.m_nViewLeft = OrgAd.m_nViewLeft;
                NewAd.m_nViewTop = OrgAd.m_nViewTop;
                NewAd.m_nViewRight = OrgAd.m_nViewRight;
                NewAd.m_nViewBottom = OrgAd.m_nViewBottom;
                NewAd.m_strLinkURL = OrgAd.m_strLinkURL;
                NewAd.m_strText = OrgAd.m_strText;
                NewAd.m_nTextColor = OrgAd.m_nTextColor;
                NewAd.m_nBGColor = OrgAd.m_nBGColor;
                NewAd.m_nBGAlpha = OrgAd.m_nBGAlpha;
                NewAd.m_strPlayURL = String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, OrgAd.m_strPlayURL);
                NewAd.m_strImageURL = String.format("http://%s%s", m_ServerAddress, OrgAd.m_strImageURL);
                NewAd.m_nVideoInitPos = OrgAd.m_nVideoInitPos;
                NewAd.m_nScrollDuration = OrgAd.m_nScrollDuration;
                NewAd.m_nScrollMode = OrgAd.m_nScrollMode;
                NewAd.m_nResourceID = OrgAd.m_nResourceID;
                NewAd.m_strPackageGuid = OrgAd.m_strPackageGuid;
                NewAd.m_strTaskID = OrgAd.m_strTaskID;

                //添加暂停广告
                m_ADRecordList_Pause.add(NewAd);
                m_nPauseSumTime += OrgAd.m_nDuration;
                Log.d(TAG, "分析暂停广告，任务ID=" + NewAd.m_nID + "," + m_strMediaType[OrgAd.m_nMediaType] + ",资源ID=" + NewAd.m_nResourceID + ",开始时间=" + NewAd.m_fStartTime + "秒,结束时间=" + NewAd.m_fEndTime + "秒,视频初始位置=" + NewAd.m_nVideoInitPos);

            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        ParseADList_Inside
    //!
    //! Description: 从原始广告列表分析出片中广告列表（包括台标）
    //----------------------------------------------------------------------------------------------------
    public void ParseADList_Inside()
    {
        // Only the in-program list is rebuilt; overlays already on screen stay in
        // m_OverlayADList_Inside.
        m_ADRecordList_Inside.clear();
        RichMediaRecord NewAd;
        int nCount = m_ADRecordList_Original.size();
        for (int i = 0; i < nCount; i++)
        {
            RichMediaRecord OrgAd = m_ADRecordList_Original.get(i);
            // Logo type 5 records join this list, so ShowAD_LOGO and the in-program timer find
            // them here.
            if ((OrgAd.m_nADType == 1)|| (OrgAd.m_nADType == 5))
            {
                NewAd = new RichMediaRecord();
                NewAd.m_nID = i;
                NewAd.m_bIsAD = true;                 //是否是广告
                NewAd.m_nADType =OrgAd.m_nADType;     //片中 台标
                NewAd.m_nMode =OrgAd.m_nMode;         //广告模式		0:独占		1:叠加
                NewAd.m_nMediaType =OrgAd.m_nMediaType;
                NewAd.m_nStartTimeType =OrgAd.m_nStartTimeType;
                // While the program duration is unknown, start and end stay as the new record has
                // them; the in-program timer applies the same duration test, so call this after
                // m_nProgramDuration is set.
                if ((m_nProgramDuration > 0) && (m_nProgramDuration < 99999999))
                {
                    //1-按照百分比,2-按照时间秒,3-按照服务器系统时间
                    if (NewAd.m_nStartTimeType==1)
                    {
                        // The parsed value is also written back into the original record. Example:
                        // a 3600-second program and a stored 25 give a start of 900 and an end of
                        // 900 plus the duration. Text that is not an integer throws
                        // NumberFormatException out of this method.
                        OrgAd.m_fStartTime = Integer.parseInt(OrgAd.m_strOrgStartTime);
                        NewAd.m_fStartTime = m_nProgramDuration * OrgAd.m_fStartTime / 100;
                        NewAd.m_fEndTime = NewAd.m_fStartTime+ OrgAd.m_nDuration;
                    }
                    else if (NewAd.m_nStartTimeType==2)
                    {
                        OrgAd.m_fStartTime = Integer.parseInt(OrgAd.m_strOrgStartTime);
                        NewAd.m_fStartTime = OrgAd.m_fStartTime;
                        NewAd.m_fEndTime = NewAd.m_fStartTime+ OrgAd.m_nDuration;

                    }
                    else if (NewAd.m_nStartTimeType==3)
                    {
                        // Expects hh:mm:ss: 08:30:15 becomes 15 + 30×60 + 8×3600 = 30615 seconds
                        // since midnight. Fewer than three parts throws
                        // ArrayIndexOutOfBoundsException.
                        String [] strTime=OrgAd.m_strOrgStartTime.split("\\:");
                        int nHour=Integer.parseInt(strTime[0]);
                        int nMinute=Integer.parseInt(strTime[1]);
                        int nSecond=Integer.parseInt(strTime[2]);
                        NewAd.m_fStartTime = nSecond+nMinute*60+nHour*3600;
                        NewAd.m_fEndTime = NewAd.m_fStartTime+ OrgAd.m_nDuration;
                        Log.d(TAG,"片中广告类型：服务器系统时间"+OrgAd.m_strOrgStartTime);
                    }
                }
                NewAd.m_nDuration = OrgAd.m_nDuration;
                NewAd.m_nViewLeft = OrgAd.m_nViewLeft;
                NewAd.m_nViewTop = OrgAd.m_nViewTop;
                NewAd.m_nViewRight = OrgAd.m_nViewRight;
                NewAd.m_nViewBottom = OrgAd.m_nViewBottom;
                NewAd.m_strLinkURL = OrgAd.m_strLinkURL;
                NewAd.m_strText = OrgAd.m_strText;

                NewAd.m_nTextColor =OrgAd.m_nTextColor;
                NewAd.m_nBGColor =OrgAd.m_nBGColor;
                NewAd.m_nBGAlpha =OrgAd.m_nBGAlpha;

                // Both payload URLs are built for every record; ShowAD_Inside picks by media type.
                NewAd.m_strPlayURL=String.format("http://%s%s,UserName=guest,Password=,redirect=false", m_ServerAddress, OrgAd.m_strPlayURL);
                NewAd.m_strImageURL= String.format("http://%s%s", m_ServerAddress, OrgAd.m_strImageURL);
                NewAd.m_nVideoInitPos = OrgAd.m_nVideoInitPos;
                NewAd.m_nScrollDuration = OrgAd.m_nScrollDuration;
                NewAd.m_nScrollMode = OrgAd.m_nScrollMode;

                NewAd.m_nResourceID = OrgAd.m_nResourceID;
                NewAd.m_strPackageGuid = OrgAd.m_strPackageGuid;
                NewAd.m_strTaskID = OrgAd.m_strTaskID;

                //添加 片中广告
                m_ADRecordList_Inside.add(NewAd);

                Log.d(TAG, "分析片中广告，任务ID=" + NewAd.m_nID + "," + m_strMediaType[OrgAd.m_nMediaType] + ",资源ID=" + NewAd.m_nResourceID + ",开始时间=" + NewAd.m_fStartTime + "秒,结束时间=" + NewAd.m_fEndTime + "秒,视频初始位置=" + NewAd.m_nVideoInitPos);
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    //! Name:        IsExclusiveAD_Inside
    //!
    //! Description: 判断片中广告是否是独占广告
    //----------------------------------------------------------------------------------------------------
    public boolean IsExclusiveAD_Inside(int nADID)
    {
        // Video is always exclusive, an image only in mode 0, text never; an ID not in this list,
        // such as -1 or a pre-roll ID, counts as not exclusive.
        int nCount = m_ADRecordList_Inside.size();
        for(int i = 0; i < nCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Inside.get(i);
            if (nADID == ADRecord.m_nID)
            {
                if(ADRecord.m_nMediaType == 0)   		//视频
                {
                    return true;
                }
                else if(ADRecord.m_nMediaType == 1) 	//图片
                {
                    return (ADRecord.m_nMode == 0) ;  	//独占模式（true），叠加模式（false）
                }
                else if(ADRecord.m_nMediaType == 2)  	//文字
                {
                    return false;
                }
            }
        }
        return false;               //未找到或其他类型不独占
    }


    //----------------------------------------------------------------------------------------------------
    //! Name:        ShowAD_Before
    //!
    //! Description: 显示片前广告（独占播放）
    //----------------------------------------------------------------------------------------------------
    public void ShowAD_Before(int ADID)
    {

        // IDs are unique, so at most one record matches; an ID not in this list does nothing.
        int ADCount = m_ADRecordList_Before.size();
        for(int i = 0; i < ADCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Before.get(i);
            if(ADID == ADRecord.m_nID)      //找到广告
            {
                if(ADRecord.m_nMediaType == 0)      //视频
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID) //不是正播的
                    {
                        // Hiding the previous ad closes its video or image and sends its report
                        // before the new one starts.
                        if (m_nCurrentPlayID != -1)
                        {
                            HideAD_Before(m_nCurrentPlayID);
                        }

                        if(!m_bShowCountDown)  //没有显示倒计时
                        {
                            m_bShowCountDown = true;
                            // The countdown starts from the whole block total, not this ad's
                            // duration: with ads of 15 and 10 seconds it shows 25.
                            m_CountdownView.setCountDown(m_nBeforeSumTime);  //显示倒计时
                        }
                        m_nCurrentPlayID = ADRecord.m_nID;
                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                        // The owner gets the ad's initial position in arg1 and the payload URL as
                        // the message object.
                        Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_AD_URL, ADRecord.m_nVideoInitPos, 0, ADRecord.m_strPlayURL);
                        Log.d(TAG, "播放片前广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",负载URL=" + ADRecord.m_strPlayURL);
                    }
                }
                else if(ADRecord.m_nMediaType == 1)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)
                    {
                        // With m_nCurrentPlayID at -1, HideAD_Before matches no record, so the
                        // image path can call it unconditionally.
                        HideAD_Before(m_nCurrentPlayID);
                        m_nCurrentPlayID = ADRecord.m_nID;
                        if (!m_bShowCountDown)
                        {
                            m_bShowCountDown = true;
                            m_CountdownView.setCountDown(m_nBeforeSumTime);  				//显示倒计时
                        }
                        //独占显示
                        m_ImageADView.setBGColor(0xFF000000);                   //黑色背景
                        m_ImageADView.setImageURL(ADRecord.m_strImageURL);
                        m_ImageADView.setXAlignment(5);
                        m_ImageADView.setYAlignment(5);
                        // Edges are stored as percentages of the screen and passed as fractions:
                        // left 10 and right 90 give an x of 0.1 and a width of 0.8.
                        m_ImageADView.setTopLeftPointX(ADRecord.m_nViewLeft / 100f);
                        m_ImageADView.setTopLeftPointY(ADRecord.m_nViewTop / 100f);
                        float fWidth  = (ADRecord.m_nViewRight - ADRecord.m_nViewLeft) / 100f;
                        float fHeight = (ADRecord.m_nViewBottom - ADRecord.m_nViewTop) / 100f;
                        m_ImageADView.setImageDisplayWidth(fWidth);
                        m_ImageADView.setImageDisplayHeight(fHeight);
                        m_ImageADView.setScrollMode(ADRecord.m_nScrollMode);
                        m_ImageADView.setVisibility(View.VISIBLE);
                        m_ImageADView.startScroll();
                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                        // No video starts for an image ad, so the owner is told to hide its
                        // loading indicator.
                        Common.SendMessage(m_RequestHttpHandler, Common.MSG_HIDE_LOADING);
                        Log.d(TAG, "播放片前广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",图片URL=" + ADRecord.m_strImageURL);
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------
    //! Name:        HideAD_Before
    //!
    //! Description: 停止片前广告播放
    //----------------------------------------------------------------------------------------------------
    public void HideAD_Before(int ADID)
    {
        // Call on the thread that owns the layout, since the image path changes the shared view
        // directly; video is closed by message.
        int ADCount = m_ADRecordList_Before.size();
        for(int i=0; i < ADCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Before.get(i);
            if(ADID == ADRecord.m_nID)      //找到广告
            {
                if(ADRecord.m_nMediaType == 0)
                {
                    Common.SendMessage(m_RequestHttpHandler, Common.MSG_CLOSE_VIDEO);
                    Log.d(TAG, "停止片前广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID);
                }
                else if(ADRecord.m_nMediaType == 1)
                {
                    m_ImageADView.setVisibility(View.INVISIBLE);
                    m_ImageADView.setBitmap(null);
                    m_ImageADView.stopScroll();
                    Log.d(TAG, "停止片前广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID);
                }
                // The report is sent for any matched record, whatever its media type.
                SendADReportToServer(ADRecord);
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        ShowAD_Inside
    //!
    //! Description: 显示片中广告（独占播放+叠加播放）
    //----------------------------------------------------------------------------------------------------
    public void ShowAD_Inside(int ADID)
    {
        // Video and exclusive images replace the current ad, while image overlays and text are
        // added on top of whatever is showing.
        int ADCount = m_ADRecordList_Inside.size();
        for(int i = 0; i < ADCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Inside.get(i);
            if(ADID == ADRecord.m_nID)
            {
                //视频
                if(ADRecord.m_nMediaType == 0)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)  //不是正播的
                    {
                        // Only when another ad is current are the block counter restarted and
                        // m_nLastBlockPlayID set; the in-program timer's block-end check depends
                        // on both.
                        if(m_nCurrentPlayID != -1)
                        {
                            m_nCurrentBlockADInsidePlayedTime = 0;
                            m_nLastBlockPlayID = ADRecord.m_nID;    //保存块内广告ID号
                            //如果正在播放正片
                            if(m_bPlayingPositive && m_MediaPlayer != null)
                            {
                                //将当前播放位置发送给主线程，主线程进行必要的流控制
                                int nPlayedTime   = (int)m_MediaPlayer.getCurrentPosition();
                                // The position is sent in milliseconds without pausing here; the
                                // exclusive image path below pauses the player itself.
                                Common.SendMessage(m_RequestHttpHandler, Common.MSG_STOP_POSITIVE, nPlayedTime);
                            }
                            HideAD_LOGO();                              //移除台标
                            // The previous ID may belong to a pre-roll record, in which case
                            // HideAD_Inside finds nothing and sends no report.
                            HideAD_Inside(m_nCurrentPlayID);			//移除片中广告
                        }
                        if (!m_bShowCountDown)
                        {
                            // Uses this ad's own duration, but m_bShowCountDown is left unchanged,
                            // so after a pre-roll block has set it the countdown is not updated.
                            m_CountdownView.setCountDown(ADRecord.m_nDuration);
                        }
                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();

                        m_nCurrentPlayID = ADRecord.m_nID;
                        Log.d(TAG, "播放片中广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",负载URL=" + ADRecord.m_strPlayURL);

                        m_bPlayingPositive = false;
                        Common.SendMessage(m_RequestHttpHandler,Common.MSG_PLAY_AD_URL, ADRecord.m_nVideoInitPos, 0, ADRecord.m_strPlayURL);
                    }
                }
                else if(ADRecord.m_nMediaType == 1)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)
                    {
                        // Mode 0 takes over the screen with the shared image view, mode 1 adds a
                        // positioned overlay, and any other mode shows nothing.
                        if(ADRecord.m_nMode == 0)
                        {
                            if(m_nCurrentPlayID != -1)
                            {
                                m_nCurrentBlockADInsidePlayedTime = 0;
                                m_nLastBlockPlayID = ADRecord.m_nID;	//保存块内广告ID号
                                if(m_bPlayingPositive && m_MediaPlayer != null)
                                {   //正在播放正片
                                    m_bPlayingPositive = false;
                                    int nPlayedTime   = (int)m_MediaPlayer.getCurrentPosition();

                                    // The program is paused before its position is reported, so
                                    // the owner receives the point where playback stopped.
                                    m_MediaPlayer.pause();             		//停节目流
                                    //将当前播放位置发送给主线程
                                    Common.SendMessage(m_RequestHttpHandler, Common.MSG_STOP_POSITIVE, nPlayedTime);
                                }
                                HideAD_LOGO();                              //移除台标
                                HideAD_Inside(m_nCurrentPlayID);			//移除片中广告
                            }
                            m_nCurrentPlayID = ADRecord.m_nID;
                            //独占显示
                            m_ImageADView.setBGColor(0xFF000000);						//黑色背景
                            m_ImageADView.setImageURL(ADRecord.m_strImageURL);
                            m_ImageADView.setXAlignment(5);
                            m_ImageADView.setYAlignment(5);
                            m_ImageADView.setTopLeftPointX(ADRecord.m_nViewLeft / 100f);
                            m_ImageADView.setTopLeftPointY(ADRecord.m_nViewTop / 100f);
                            float fWidth = (ADRecord.m_nViewRight - ADRecord.m_nViewLeft) / 100f;
                            float fHeight = (ADRecord.m_nViewBottom - ADRecord.m_nViewTop ) / 100f;
                            m_ImageADView.setImageDisplayWidth(fWidth);
                            m_ImageADView.setImageDisplayHeight(fHeight);
                            m_ImageADView.setScrollMode(ADRecord.m_nScrollMode);
                            m_ImageADView.setVisibility(View.VISIBLE);
                            m_ImageADView.startScroll();
                            ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                            if (!m_bShowCountDown)
                            {
                                m_CountdownView.setCountDown(ADRecord.m_nDuration);
                            }
                            Log.d(TAG, "播放片中孤占图片广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",图片URL=" + ADRecord.m_strImageURL);
                        }
                        else if(ADRecord.m_nMode == 1)
                        {
                            //叠加显示
                            SurfaceImageView OverlayImageView = null;
                            // A logo overlay does not become m_nCurrentPlayID, so it never counts
                            // as the current ad in later comparisons.
                            if(ADRecord.m_nADType == 5)		//台标
                            {
                                OverlayImageView = new SurfaceImageView(m_Context, true);
                                Log.d(TAG, "显示台标");
                            }
                            else
                            {
                                m_nCurrentPlayID = ADRecord.m_nID;
                                OverlayImageView = new SurfaceImageView(m_Context, false);
                            }
                            OverlayImageView.setImageURL(ADRecord.m_strImageURL);
                            OverlayImageView.setImageDisplayWidth(ADRecord.m_fImageDisplayWidth);
                            OverlayImageView.setImageDisplayHeight(ADRecord.m_fImageDisplayHeight);

                            // Example on a display 1920 wide: left 80 and right 95 give 1536 and
                            // 1824, a width of 288 placed with a left margin of 1536.
                            int nLeftPos = (int)(m_DisplayWidth * ADRecord.m_nViewLeft / 100f);
                            int nTopPos = (int)(m_DisplayHeight * ADRecord.m_nViewTop / 100f);
                            int nRightPos = (int)(m_DisplayWidth * ADRecord.m_nViewRight / 100f);
                            int nBottomPos = (int)(m_DisplayHeight * ADRecord.m_nViewBottom / 100f);


                            RelativeLayout.LayoutParams ADParams = new RelativeLayout.LayoutParams(nRightPos-nLeftPos, nBottomPos - nTopPos);
                            ADParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            ADParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            ADParams.setMargins(nLeftPos,nTopPos,0,0);

                            m_MainRelativeLayout.addView(OverlayImageView,ADParams);
                            OverlayImageView.startScroll();
                            // The record ID becomes the view ID, so each overlay view is distinct
                            // within the layout.
                            OverlayImageView.setId(ADRecord.m_nID);	//每个叠加广告，都有独立的ID，用于删除
                            OverlayADRecord overlayADRecord = new OverlayADRecord();
                            overlayADRecord.m_nADType = ADRecord.m_nADType;
                            overlayADRecord.m_nID = ADRecord.m_nID; 					//广告ID号
                            // Example: shown when the counter is 300 with a 10-second duration, it
                            // ends at 310 and is removed on the tick that sees 311.
                            overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + ADRecord.m_nDuration;//广告最晚结束时间
                            overlayADRecord.m_view = OverlayImageView;
                            m_OverlayADList_Inside.add(overlayADRecord);
                            ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                            Log.d(TAG, "播放片中叠加广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",图片URL=" + ADRecord.m_strImageURL);
                        }
                    }
                }
                else if(ADRecord.m_nMediaType == 2)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)
                    {
                        // A text overlay becomes current without hiding the previous ad, so
                        // several overlays can be on screen at once.
                        m_nCurrentPlayID = ADRecord.m_nID;
                        SurfaceTextView OverlayTextView = new SurfaceTextView(m_Context, null);
                        OverlayTextView.setText(ADRecord.m_strText);
                        // Multiplying alpha by 0x1000000 moves it into the top byte of an ARGB
                        // int: colour 0x0000FF with alpha 0x80 gives 0x800000FF; alpha of 128 or
                        // more yields a negative int, which is still that colour.
                        OverlayTextView.setBGColor(ADRecord.m_nBGColor + (ADRecord.m_nBGAlpha * 0x1000000));
                        OverlayTextView.setTextColor(ADRecord.m_nTextColor);

                        int nLeftPos = (int)(m_DisplayWidth * ADRecord.m_nViewLeft / 100f);
                        int nTopPos = (int)(m_DisplayHeight * ADRecord.m_nViewTop / 100f);
                        int nRightPos = (int)(m_DisplayWidth * ADRecord.m_nViewRight / 100f);
                        int nBottomPos = (int)(m_DisplayHeight * ADRecord.m_nViewBottom / 100f);
                        //从大到小找出能放进区域的字体大小，找不到时使用16
                        int nTextFontSize = 16;
                        // Tries sizes from 500 down to 2 and keeps the first that fits: horizontal
                        // scroll modes 5 to 7 compare the widest character with the area width
                        // less 20, others the text height with the area height less 20. An area
                        // 100 high takes the largest size whose text is under 80 high; if none
                        // fits, 16 stays.
                        for(int j = 500; j > 1; j--)
                        {
                            //横向移动
                            if((ADRecord.m_nScrollMode == 5) || (ADRecord.m_nScrollMode == 6) || (ADRecord.m_nScrollMode == 7))
                            {
                                int nCharw=Common.getMaxCharWidth(ADRecord.m_strText, j);
                                if(nCharw < (nRightPos-nLeftPos-20))
                                {
                                    nTextFontSize = j;
                                    break;
                                }
                            }
                            else
                            {
                                Rect TextSize =new Rect();
                                Common.getTextSize(ADRecord.m_strText,j,TextSize);
                                int nTextHeight = TextSize.height();
                                if(nTextHeight < (nBottomPos-nTopPos-20))
                                {
                                    nTextFontSize = j;				//广告中的文本的字体大小
                                    break;
                                }
                            }
                        }
                        OverlayTextView.setTextFontSize(nTextFontSize);
                        OverlayTextView.setScrollMode(ADRecord.m_nScrollMode);
                        OverlayTextView.setMoveDuration(ADRecord.m_nScrollDuration);

                        RelativeLayout.LayoutParams ADParams = new RelativeLayout.LayoutParams(nRightPos-nLeftPos, nBottomPos - nTopPos);
                        ADParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        ADParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ADParams.setMargins(nLeftPos,nTopPos,0,0);

                        m_MainRelativeLayout.addView(OverlayTextView,ADParams);
                        OverlayTextView.startScroll();
                        OverlayTextView.setId(ADRecord.m_nID);			//每个字幕广告，都有独立的ID，用于删除

                        OverlayADRecord overlayADRecord = new OverlayADRecord();
                        overlayADRecord.m_nADType = ADRecord.m_nADType;
                        overlayADRecord.m_nID = ADRecord.m_nID; 					//广告ID号
                        overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + ADRecord.m_nDuration;	//广告最晚结束时间
                        overlayADRecord.m_view = OverlayTextView;

                        m_OverlayADList_Inside.add(overlayADRecord);

                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                        Log.d(TAG, "播放片中广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",文字=" + ADRecord.m_strText);
                        OverlayTextView = null;
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        ShowAD_After
    //!
    //! Description: 显示片尾广告（独占播放）
    //----------------------------------------------------------------------------------------------------
    public void ShowAD_After(int nADID)
    {

        // Mirrors ShowAD_Before for the post-roll list, putting the post-roll total on the
        // countdown.
        int nCount = m_ADRecordList_After.size();
        for(int i = 0; i < nCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_After.get(i);
            Log.d(TAG,"id="+nADID);
            if(nADID == ADRecord.m_nID)
            {
                Log.d(TAG,"找到了"+nADID);
                if(ADRecord.m_nMediaType == 0)
                {
                    Log.d(TAG,"视频"+nADID);
                    //视频
                    if(m_nCurrentPlayID != ADRecord.m_nID)		//不等于正播放的
                    {
                        Log.d(TAG,"不等于正在放的");
                        if(m_nCurrentPlayID != -1)
                        {
                            HideAD_After(m_nCurrentPlayID);			//移除前一个广告
                        }
                        if(!m_bShowCountDown)
                        {
                            m_bShowCountDown = true;
                            m_CountdownView.setCountDown(m_nAfterSumTime);
                        }

                        m_nCurrentPlayID = ADRecord.m_nID;
                        Log.d(TAG, "播放片尾广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",负载URL=" + ADRecord.m_strPlayURL);
                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                        Common.SendMessage(m_RequestHttpHandler,Common.MSG_PLAY_AD_URL, ADRecord.m_nVideoInitPos, 0, ADRecord.m_strPlayURL);
                    }
                }
                else if(ADRecord.m_nMediaType == 1)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)
                    {
                        HideAD_After(m_nCurrentPlayID);

                        m_nCurrentPlayID = ADRecord.m_nID;
                        //独占显示
                        m_ImageADView.setBGColor(0xFF000000);					//黑色背景
                        m_ImageADView.setImageURL(ADRecord.m_strImageURL);
                        m_ImageADView.setXAlignment(5);
                        m_ImageADView.setYAlignment(5);
                        m_ImageADView.setTopLeftPointX(ADRecord.m_nViewLeft / 100f);
                        m_ImageADView.setTopLeftPointY(ADRecord.m_nViewTop / 100f);
                        float fWidth = (ADRecord.m_nViewRight - ADRecord.m_nViewLeft) / 100f;
                        float fHeight = (ADRecord.m_nViewBottom - ADRecord.m_nViewTop) / 100f;
                        m_ImageADView.setImageDisplayWidth(fWidth);
                        m_ImageADView.setImageDisplayHeight(fHeight);
                        m_ImageADView.setScrollMode(ADRecord.m_nScrollMode);
                        m_ImageADView.setVisibility(View.VISIBLE);
                        m_ImageADView.startScroll();

                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();

                        if (!m_bShowCountDown)
                        {
                            m_bShowCountDown = true;
                            m_CountdownView.setCountDown(m_nAfterSumTime);
                        }

                        Log.d(TAG, "播放片尾广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",图片URL=" + ADRecord.m_strImageURL);
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        ShowAD_Pause
    //!
    //! Description: 显示暂停广告（叠加播放）
    //----------------------------------------------------------------------------------------------------
    public void ShowAD_Pause(int nADID)
    {
        // Only image overlays in mode 1 and text overlays are shown; a pause record of any other
        // media type matches but displays nothing.
        int nCount = m_ADRecordList_Pause.size();
        for(int i=0; i < nCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Pause.get(i);
            if(nADID == ADRecord.m_nID)
            {
                if(ADRecord.m_nMediaType == 1)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)
                    {
                        if(ADRecord.m_nMode == 1)
                        {
                            if(m_nCurrentPlayID != -1)
                            {
                                // The previous pause overlay is removed before the new one is
                                // added.
                                HideAD_Pause(m_nCurrentPlayID);			//移除当前暂停广告
                            }
                            m_nCurrentPlayID = ADRecord.m_nID;
                            //叠加显示
                            SurfaceImageView OverlayImageView = new SurfaceImageView(m_Context, true);
                            OverlayImageView.setImageURL(ADRecord.m_strImageURL);
                            OverlayImageView.setImageDisplayWidth(ADRecord.m_fImageDisplayWidth);
                            OverlayImageView.setImageDisplayHeight(ADRecord.m_fImageDisplayHeight);
                            int nLeftPos = (int)(m_DisplayWidth * ADRecord.m_nViewLeft / 100f);
                            int nTopPos = (int)(m_DisplayHeight * ADRecord.m_nViewTop / 100f);
                            int nRightPos = (int)(m_DisplayWidth * ADRecord.m_nViewRight / 100f);
                            int nBottomPos = (int)(m_DisplayHeight * ADRecord.m_nViewBottom / 100f);

                            RelativeLayout.LayoutParams ADParams = new RelativeLayout.LayoutParams(nRightPos-nLeftPos, nBottomPos - nTopPos);
                            ADParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            ADParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            ADParams.setMargins(nLeftPos,nTopPos,0,0);

                            m_MainRelativeLayout.addView(OverlayImageView,ADParams);
                            OverlayImageView.startScroll();
                            OverlayImageView.setId(ADRecord.m_nID);			//每个叠加广告，都有独立的ID，用于删除

                            OverlayADRecord overlayADRecord = new OverlayADRecord();
                            overlayADRecord.m_nADType = ADRecord.m_nADType;
                            overlayADRecord.m_nID = ADRecord.m_nID;					//广告ID号
                            overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + ADRecord.m_nDuration;	    //广告最晚结束时间
                            overlayADRecord.m_view = OverlayImageView;
                            // Recording the media type lets HideAD_Pause and ResetAll log the
                            // right type name.
                            overlayADRecord.m_nMediaType = ADRecord.m_nMediaType;

                            m_OverlayADList_Pause.add(overlayADRecord);
                            ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                            Log.d(TAG, "显示暂停广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",图片URL=" + ADRecord.m_strImageURL);
                            OverlayImageView = null;
                        }
                    }
                }
                else if(ADRecord.m_nMediaType == 2)
                {
                    if(m_nCurrentPlayID != ADRecord.m_nID)
                    {
                        if(m_nCurrentPlayID != -1)
                        {
                            HideAD_Pause(m_nCurrentPlayID);
                        }
                        m_nCurrentPlayID = ADRecord.m_nID;
                        SurfaceTextView OverlayTextView = new SurfaceTextView(m_Context, null);
                        OverlayTextView.setText(ADRecord.m_strText);
                        OverlayTextView.setBGColor(ADRecord.m_nBGColor + (ADRecord.m_nBGAlpha * 0x1000000));
                        OverlayTextView.setTextColor(ADRecord.m_nTextColor);

                        int nLeftPos = (int)(m_DisplayWidth * ADRecord.m_nViewLeft / 100f);
                        int nTopPos = (int)(m_DisplayHeight * ADRecord.m_nViewTop / 100f);
                        int nRightPos = (int)(m_DisplayWidth * ADRecord.m_nViewRight / 100f);
                        int nBottomPos = (int)(m_DisplayHeight * ADRecord.m_nViewBottom / 100f);

                        //从大到小找出能放进区域的字体大小，找不到时使用16
                        int nTextFontSize = 16;
                        for(int j = 500; j > 1; j--)
                        {
                            //横向移动
                            if((ADRecord.m_nScrollMode == 5) || (ADRecord.m_nScrollMode == 6) || (ADRecord.m_nScrollMode == 7))
                            {
                                int nCharw=Common.getMaxCharWidth(ADRecord.m_strText, j);
                                if(nCharw < (nRightPos-nLeftPos-20))
                                {
                                    nTextFontSize = j;
                                    break;
                                }
                            }
                            else
                            {
                                Rect TextSize =new Rect();
                                Common.getTextSize(ADRecord.m_strText,j,TextSize);
                                int nTextHeight = TextSize.height();
                                if(nTextHeight < (nBottomPos-nTopPos-20))
                                {
                                    nTextFontSize = j;
                                    break;
                                }
                            }
                        }
                        OverlayTextView.setTextFontSize(nTextFontSize);
                        OverlayTextView.setScrollMode(ADRecord.m_nScrollMode);
                        OverlayTextView.setMoveDuration(ADRecord.m_nScrollDuration);
                        RelativeLayout.LayoutParams ADParams = new RelativeLayout.LayoutParams(nRightPos-nLeftPos, nBottomPos - nTopPos);
                        ADParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        ADParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        ADParams.setMargins(nLeftPos,nTopPos,0,0);

                        m_MainRelativeLayout.addView(OverlayTextView,ADParams);
                        OverlayTextView.startScroll();
                        OverlayTextView.setId(ADRecord.m_nID);  //每个字幕广告，都有独立的ID，用于删除

                        OverlayADRecord overlayADRecord = new OverlayADRecord();
                        overlayADRecord.m_nADType = ADRecord.m_nADType;
                        overlayADRecord.m_nID = ADRecord.m_nID;  //广告ID号
                        overlayADRecord.m_fEndTime = m_nADInsideProgramPlayedTime + ADRecord.m_nDuration;  //广告最晚结束时间
                        overlayADRecord.m_view = OverlayTextView;
                        overlayADRecord.m_nMediaType = ADRecord.m_nMediaType;

                        m_OverlayADList_Pause.add(overlayADRecord);
                        ADRecord.m_lBeginTime = m_App.getSystemDateTime();
                        Log.d(TAG, "显示暂停广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID + ",文字=" + ADRecord.m_strText);
                        OverlayTextView = null;
                    }
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        HideAD_Inside
    //!
    //! Description: 停止片中广告播放
    //----------------------------------------------------------------------------------------------------
    public void HideAD_Inside(int ADID)
    {
        // Overlays are not handled here; this closes exclusive video or blanks the shared image
        // view, then reports.
        int ADCount = m_ADRecordList_Inside.size();
        for(int i=0; i < ADCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Inside.get(i);
            if(ADID == ADRecord.m_nID)
            {
                if(ADRecord.m_nMediaType == 0)
                {
                    Common.SendMessage(m_RequestHttpHandler, Common.MSG_CLOSE_VIDEO);
                    Log.d(TAG, "停止片中广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID);
                }
                else if(ADRecord.m_nMediaType == 1)
                {
                    m_ImageADView.setVisibility(View.INVISIBLE);
                    m_ImageADView.setBitmap(null);
                    m_ImageADView.stopScroll();
                    Log.d(TAG, "停止片中广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID);
                }
                SendADReportToServer(ADRecord);
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        HideAD_After
    //!
    //! Description: 停止片尾广告播放
    //----------------------------------------------------------------------------------------------------
    public void HideAD_After(int ADID)
    {
        // Mirrors HideAD_Before for post-roll records, including the report.
        int ADCount = m_ADRecordList_After.size();
        for(int i = 0; i < ADCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_After.get(i);
            if(ADID == ADRecord.m_nID)
            {
                if(ADRecord.m_nMediaType == 0)
                {
                    Common.SendMessage(m_RequestHttpHandler, Common.MSG_CLOSE_VIDEO);
                    Log.d(TAG, "停止片尾广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID);
                }
                else if(ADRecord.m_nMediaType == 1)
                {
                    m_ImageADView.setVisibility(View.INVISIBLE);
                    m_ImageADView.setBitmap(null);
                    m_ImageADView.stopScroll();
                    Log.d(TAG, "停止片尾广告，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType] + ",资源ID=" + ADRecord.m_nResourceID);
                }
                SendADReportToServer(ADRecord);
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        HideAD_Pause
    //!
    //! Description: 停止暂停广告播放
    //----------------------------------------------------------------------------------------------------
    synchronized public void HideAD_Pause(int ADID)
    {
        // The lock is this instance and no other method here takes it, so it only keeps two
        // HideAD_Pause calls from overlapping.
        int nCount = m_OverlayADList_Pause.size();
        for(int i = 0; i < nCount; i++)
        {
            OverlayADRecord overlayADRecord = m_OverlayADList_Pause.get(i);
            if(overlayADRecord.m_nID == ADID)
            {
                if(overlayADRecord.m_view != null)
                {
                    // The view leaves the layout before its record leaves the list; a record
                    // without a view is left in place.
                    m_MainRelativeLayout.removeView(overlayADRecord.m_view);
                    m_OverlayADList_Pause.remove(overlayADRecord);

                    Log.d(TAG, "停止暂停广告，任务ID=" + overlayADRecord.m_nID + "," + m_strMediaType[overlayADRecord.m_nMediaType]);
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        ShowAD_LOGO
    //!
    //! Description: 显示台标
    //----------------------------------------------------------------------------------------------------
    public void ShowAD_LOGO()
    {
        Log.d(TAG, "显示台标");
        // Only the first logo record is shown. It goes through MSG_SHOW_AD_INSIDE, so this method can be
        // called from a timer thread.
        int ADCount = m_ADRecordList_Inside.size();
        for(int i = 0; i < ADCount; i++)
        {
            RichMediaRecord ADRecord = m_ADRecordList_Inside.get(i);
            if(ADRecord.m_nADType == 5)
            {
                //台标
                Common.SendMessage(m_ADMSGHandler, Common.MSG_SHOW_AD_INSIDE, ADRecord.m_nID);
                Log.d(TAG, "显示台标，任务ID=" + ADRecord.m_nID + "," + m_strMediaType[ADRecord.m_nMediaType]);
                break;
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        HideAD_LOGO
    //!
    //! Description: 隐藏台标
    //----------------------------------------------------------------------------------------------------
    public void HideAD_LOGO()
    {
        Log.d(TAG, "隐藏台标");
        // Removes only the first logo overlay that has a view. It changes the layout on the
        // calling thread, which must therefore own it.
        int ADCount = m_OverlayADList_Inside.size();
        for(int i = 0; i < ADCount; i++)
        {
            OverlayADRecord overlayADRecord = m_OverlayADList_Inside.get(i);
            if(overlayADRecord.m_nADType == 5)
            {
                if(overlayADRecord.m_view != null)
                {
                    m_MainRelativeLayout.removeView(overlayADRecord.m_view);
                    m_OverlayADList_Inside.remove(overlayADRecord);
                    Log.d(TAG, "隐藏台标，任务ID=" + overlayADRecord.m_nID + "," + m_strMediaType[overlayADRecord.m_nMediaType]);
                    break;
                }
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        RemoveOverlayAD_Inside
    //!
    //! Description: 停止非独占广告
    //----------------------------------------------------------------------------------------------------
    public void RemoveOverlayAD_Inside(int nIndex)
    {
        // The index is looked up on the handler's thread when MSG_REMOVE_OAD_INSIDE arrives; -1 means the
        // overlay has already been removed, and is ignored.
        if(nIndex >= 0)  //叠加广告仍在列表中
        {
            // Between the lookup and this get nothing else runs on the handler thread, so nIndex
            // still names the posted overlay.
            OverlayADRecord overlayADRecord = m_OverlayADList_Inside.get(nIndex);
            if(overlayADRecord.m_view != null)
            {
                m_MainRelativeLayout.removeView(overlayADRecord.m_view);
                m_OverlayADList_Inside.remove(overlayADRecord);
                Log.d(TAG, "停止片中叠加广告，任务ID=" + overlayADRecord.m_nID + "," + m_strMediaType[overlayADRecord.m_nMediaType]);
            }
        }
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        ResetAll
    //!
    //! Description: 重置所有
    //----------------------------------------------------------------------------------------------------
    public void ResetAll()
    {
        Log.d(TAG, "广告ResetAll");
        //停止播放广告图片
        if(m_ImageADView != null)
        {
            m_ImageADView.setVisibility(View.INVISIBLE);
        }

        //停止广告定时器
        StopTimerTask_AD_Before();
        StopTimerTask_AD_Inside();
        StopTimerTask_AD_After();
        // Stopping the pause timer also posts a removal for each pause record, before that list is
        // cleared below.
        StopTimerTask_AD_Pause();

        //广告列表
        m_ADRecordList_Original.clear();
        m_ADRecordList_Before.clear();
        m_ADRecordList_Inside.clear();
        m_ADRecordList_After.clear();
        m_ADRecordList_Pause.clear();
        m_ADRecordList_RealTime.clear();

        //停止片中叠加广告播放
        {
            int i;
            // Walking backwards while removing by object leaves the indexes still to visit
            // unchanged.
            for(i= m_OverlayADList_Inside.size() - 1; i >= 0; i--)
            {
                OverlayADRecord overlayADRecord = m_OverlayADList_Inside.get(i);
                if(overlayADRecord.m_view != null)
                {
                    m_MainRelativeLayout.removeView(overlayADRecord.m_view);
                    m_OverlayADList_Inside.remove(overlayADRecord);
                    Log.d(TAG, "停止片中叠加广告，任务ID=" + overlayADRecord.m_nID + "," + m_strMediaType[overlayADRecord.m_nMediaType]);
                }
            }
            // The clear drops entries that had no view and were skipped by the loop.
            m_OverlayADList_Inside.clear();
        }

        //停止暂停叠加广告播放
        {
            int i;
            int size = m_OverlayADList_Pause.size();
            for(i = 0; i < size; i++)
            {
                OverlayADRecord overlayADRecord = m_OverlayADList_Pause.get(i);
                if(overlayADRecord.m_view !=null)
                {
                    m_MainRelativeLayout.removeView(overlayADRecord.m_view);
                    m_OverlayADList_Pause.remove(overlayADRecord);

                    Log.d(TAG, "停止暂停叠加广告，任务ID=" + overlayADRecord.m_nID + "," + m_strMediaType[overlayADRecord.m_nMediaType]);
                }
            }
            // As above, the clear drops any entries the loop left behind.
            m_OverlayADList_Pause.clear();
        }

        //重置广告中重要变量
        m_nProgramDuration 	= -1;								//节目时长
        m_nCurrentPlayState	= 1;  								//当前播放状态：1、正在播放片前广告；2、正在播放正片；3、正在播放片尾广告
        m_bShowCountDown	= false;
        m_nLastBlockPlayID 	= -1;  								//块内广告上次播放的广告ID
        m_nCurrentPlayID 	= -1;  								//当前播放广告ID
        m_nSystemTimeSecond	= 0; 								//当前系统时间 重置广告
        m_bFirstPlayProgram = true;								//第一次开始播放

        m_nBeforeSumTime=0; 									//片前广告总时间
        m_nAfterSumTime=0;										//片尾广告总时间
        m_nPauseSumTime=0;										//暂停广告	总时间

        m_nCurrentBlockADInsidePlayedTime	= 0;        		//当前块内广告播放时间
        m_nADBeforeProgramPlayedTime			= 0;				//节目片前广告播出时间（秒）
        m_nADInsideProgramPlayedTime		= 0;				//节目片中广告播出时间（秒）
        m_nADAfterProgramPlayedTime			= 0;				//节目片尾广告播出时间（秒）
        m_nADPauseProgramPlayedTime			= 0;				//节目暂停广告播出时间（秒）

        m_bRealTimeAddPauseState 			= false;			//实时流 把暂停添加进Url
    }
    //----------------------------------------------------------------------------------------------------
    //! Name:        m_ADMSGHandler
    //!
    //! Description: 广告播放处理消息句柄
    //----------------------------------------------------------------------------------------------------
    public Handler m_ADMSGHandler = new Handler()
    {
        // The handler is created with the no-argument constructor, so it runs on the looper of the
        // thread that constructs this object. Timer threads post here instead of touching views.
        // 100 means the list is ready. 101 to 103 show a before, inside or after ad by record ID
        // in arg1. 104 removes the inside overlay in obj. 105 shows a pause ad and 106 hides
        // one.
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Only the pre-roll, pause and post-roll lists are built here; the in-program list
                // waits for ParseADList_Inside.
                case Common.MSG_REQUEST_AD_OK:                                            				//获取原始广告列表完成
                    Log.d(TAG, "获取原始广告列表完成");
                    ParseADList_Before_Pause_After();   //分析片前、暂停、片后广告列表
                    Log.d(TAG, "分析片前、暂停、片后广告完成");
                    StartTimerTask_AD_Before();  //启动定时计时器 开始播放片前广告
                    Log.d(TAG, "启动片前广告计时器完成");
                    break;
                case Common.MSG_SHOW_AD_BEFORE:                                           //广告机制-显示片前广告
                    Log.d(TAG, "显示片前广告");
                    ShowAD_Before(msg.arg1);
                    break;
                case Common.MSG_SHOW_AD_INSIDE:                                           //广告机制-显示片中广告
                    Log.d(TAG, "显示片中广告");
                    ShowAD_Inside(msg.arg1);
                    break;
                case Common.MSG_SHOW_AD_AFTER:                                           //广告机制-显示片后广告
                    Log.d(TAG, "显示片尾广告");
                    ShowAD_After(msg.arg1);
                    break;
                case Common.MSG_REMOVE_OAD_INSIDE:                                           //功能：叠加广告移除,非独占广告
                    RemoveOverlayAD_Inside(m_OverlayADList_Inside.indexOf(msg.obj));
                    Log.d(TAG, "移除片中叠加广告");
                    break;
                case Common.MSG_SHOW_AD_PAUSE:                                           //显示暂停广告
                    ShowAD_Pause(msg.arg1);
                    break;
                case Common.MSG_REMOVE_AD_PAUSE:                                           //暂停广告停止
                    HideAD_Pause(msg.arg1);
                    m_nCurrentPlayID = Common.kProgramID;
                    break;
            }
            // The base handleMessage of Handler does nothing, so this call changes nothing for the
            // cases above.
            super.handleMessage(msg);
        }
    };

    //----------------------------------------------------------------------------------------------------
    //! Name:        SendAdFeedbackThread
    //!
    //! Description: 广告反馈线程，只请求服务器，不处理返回数据
    //----------------------------------------------------------------------------------------------------
    public class SendAdFeedbackThread extends Thread
    {
        /**
         * Holds the escaped URL, built once in the constructor and used by run.
         */
        private String m_strEncodeURL;
        public SendAdFeedbackThread(String strURL)
        {
            String strEncodeURL = "";
            try
            {
                // UTF-8 is always supported by Java, so the catch does not run in practice.
                // Encoding the whole URL escapes its separators too, which the replacements below
                // put back.
                strEncodeURL = URLEncoder.encode(strURL,"utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Order matters: URLEncoder writes a space as "+", which becomes %20 first; a literal
            // plus was encoded as %2B and is restored to "+" only afterwards. Example: "a b"
            // becomes "a+b", then "a%20b".
            strEncodeURL = strEncodeURL.replaceAll("\\+", "%20");
            strEncodeURL = strEncodeURL.replaceAll("%3A", ":");
            strEncodeURL = strEncodeURL.replaceAll("%2F", "/");
            strEncodeURL = strEncodeURL.replaceAll("%3F", "?");
            strEncodeURL = strEncodeURL.replaceAll("%3D", "=");
            strEncodeURL = strEncodeURL.replaceAll("%2C", ",");
            strEncodeURL = strEncodeURL.replaceAll("%2B", "+");
            strEncodeURL = strEncodeURL.replaceAll("%26", "&");
            m_strEncodeURL = strEncodeURL;
        }

        @Override
        public void run()
        {
            try
            {
                Log.d(TAG, "广告汇报URL：" + m_strEncodeURL);
                // A plain GET with ten-second timeouts, twice those of the ad list request.
                HttpURLConnection conn = (HttpURLConnection) new URL(m_strEncodeURL).openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.connect();
                //请求响应码
                int responseCode=conn.getResponseCode();
                // Only the status is used; on 200 the body stream is opened but not read, and any
                // other status is ignored.
                if(responseCode==HttpURLConnection.HTTP_OK)
                {
                    conn.getInputStream();
                }
                conn.disconnect();
            } catch (IOException e) {
                // A failure is only printed; the report is not retried.
                e.printStackTrace();
            }
        }
    }
}
