/*
 * Runs the home screen of a set-top-box client. On start it reads saved preferences and, if
 * needed, scans the local /24 subnets for a server. It then waits for a network and fires parallel
 * HTTP requests for server time, virtual directory, recommended posters, VOD classes, weather,
 * update info and notices. Background threads and timers only write shared fields and post message
 * codes to m_MessageHandler, whose main-thread switch makes every UI change. A 0.5 s splash timer
 * polls the shared result flags and posts MSG_LOAD_OK or MSG_LOAD_ERROR, after which the title
 * bar, tab bar, poster grid and notice bar are built.
 */
package viewgood.spp61stb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import viewgood.ClassLibrary.AlphaImageView;
import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.ClassLibrary.SurfaceTextView;
import viewgood.ClassLibrary.TextImageButton;
import viewgood.DataStructure.AddressRecord;
import viewgood.DataStructure.ClassRecord;
import viewgood.DataStructure.NoticeRecord;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.TabItemRecord;
import viewgood.DataStructure.UpdateRecord;
import viewgood.DataStructure.WeatherRecord;

public class MainActivity extends Activity
{
    private static final String TAG = "首页";
    /**
     * Request codes that onActivityResult uses to tell results apart: a settings result can
     * trigger a re-search or a reload, and a live result restarts the notice scroll.
     */
    private static final int REQUEST_CODE_SETTINGS	= 1224;
    private static final int REQUEST_CODE_LIVE  = 1225;

    /**
     * View ids are derived from fixed bases. ID_BASE+102..109 gives 2435..2442 for the single
     * title and notice views, posters use 2533+i, tab buttons 2633+i and server buttons
     * 2333+2345+i = 4678+i. With 19 posters and fewer than 100 tabs these ranges never overlap
     * each other or ID_CLASSBTN_LEVEL2_ID.
     */
    public static final int ID_BASE = 2333;
    public static final int ID_TITLE_TEMPERATURE = ID_BASE +103;
    public static final int ID_TITLE_LINE = ID_BASE +104;
    public static final int ID_TABBAR = ID_BASE +105;
    public static final int ID_NOTICEBAR = ID_BASE +106;
    public static final int ID_NOTICE_ICON = ID_BASE +107;
    public static final int ID_NOTICE_DATETIME = ID_BASE +108;
    public static final int ID_BTN_LOGIN = ID_BASE +109;
    public static final int ID_IMGVIEW_LOGO	= ID_BASE +102;
    public static final int ID_CLASSBTN_LEVEL2_ID = 2733;
    public static final int ID_POSTER_ID = 2533;
    public static final int ID_TABBARBTN_ID = 2633;
    public static final int ID_BTN_CONTENT_BASE = ID_BASE +2345;

    /**
     * Posters published within this many days get the new label in AddPoster, where 3 days becomes
     * 259,200,000 ms; the value is also handed to m_App.
     */
    public static final int kNewLabDays = 3;

    //初始化为默认值
    private static final float	kTabBarBtnHeight = 60;           //标签条按钮高度
    /**
     * Drawable names, not ids, are resolved at runtime with getIdentifier against
     * m_AppPackageName. A misspelt or missing name therefore yields resource id 0 instead of a
     * compile error.
     */
    private String m_TitleImage = "titlebarlogo";
    private String m_SplashLogoImage = "splashlogo";
    private String m_PosterPlaceHolderImage = "placeholder";
    private String m_BGImage = "bg";		//背景图片的名称
    /**
     * kPosterCount caps the grid at one large poster plus 18 small ones, which AddPoster arranges
     * in nine columns of two. kImageInterval is the unscaled gap in pixels between small posters.
     */
    private static final int kPosterCount = 19;
    private static final int kImageInterval = 5;
    /**
     * Small poster width equals small height times this ratio, so 1.0 makes small posters square.
     */
    private static final float kImageHeightWidthRatio = 1.0f;	    //图片高宽比例
    /**
     * Unscaled size of poster 0 in pixels; at zoom 1.5 it becomes 390 wide and 637 high after the
     * int cast.
     */
    private static final float kFirstPosterHeight = 425;
    private static final float kFirstPosterWidth = 260;

    /**
     * These defaults are replaced by readSettings whenever a non-empty saved value exists.
     * m_ADIDir serves both as a path segment and as a file-name prefix in the ADI request URLs.
     */
    private String m_UpdateXMLFileName = "update.xml";          //更新配置文件名
    private String m_ADIDir = "stb";		    //应用名称
    private String m_ServerAddress = "203.0.113.10";            //服务器地址
    private boolean m_bSupportAD = true;
    private String m_DefaultStream = "高清";
    private String m_DefaultVideoMode = "比例缩放";
    private String m_DefaultVideoProtocol = "mp4 over http";
    private String m_AutoStart = "是";
    private String m_SeekStep = "10s";
    private String m_DefaultLiveProtocol = "TS over http";
    /**
     * readSettings also substitutes guest when the saved user name is empty.
     */
    private String m_UserName = "guest";
    private String m_UserPass = "";
    /**
     * Only a saved string "1" turns these on, and readSettings only ever assigns true to them.
     */
    private boolean m_MemPass = false;
    private boolean m_AutoLogin = false;
    /**
     * 首页 focuses and highlights the home tab and starts the notice scroll. 直播 instead highlights
     * the live tab, and MSG_LOAD_OK then opens LiveActivity.
     */
    private String m_FirstShow = "首页";
    private String m_VodIjk = "系统默认";

    private String	    m_AppPackageName	= "";			//应用包名
    private String	    m_AppVersionName	= "";			//应用版本名
    /**
     * Compared with the server's update version code in MSG_REQUEST_UPDATE_OK; it stays 0 if the
     * package lookup fails.
     */
    private int		    m_AppVersionCode	= 0;			//应用版本号

    private float	m_DisplayWidth	    = 0.0f;				//屏幕宽度
    private float	m_DisplayHeight	    = 0.0f;				//屏幕高度
    private float   m_DisplayDensity    = 1.0f;
    private int     m_DisplayDensityDPI = 160;
    private float	m_DisplayXDPI	    = 160;				//屏幕 X方向指定相同单位上像素物理尺寸
    private float	m_DisplayYDPI	    = 160;				//屏幕 Y方向指定相同单位上像素物理尺寸
    private double	m_DisplayhInch	    = 0.0;				//屏幕尺寸 （寸）
    /**
     * Every pixel size in the layout code is written for a 1280-pixel-wide screen and multiplied
     * by this ratio. At 1920 px wide it is 1.5, so a 60 px tab becomes 90 px.
     */
    private float	m_ZoomRatio		    = 1;				//缩放比例

    private RelativeLayout	m_MainRelativeLayout	= null;					//主界面布局
    private LinearLayout	m_MainLinearLayout	    = null;					//主界面布局
    private RelativeLayout	m_SplashLayout	        = null;					//闪屏布局
    private ImageView       m_SearchImageView		= null;
    private RelativeLayout  m_ContentLayout  		= null;					//内容布局
    private HorizontalScrollView m_TabBarScrollView	= null;					//标签条滑动布局
    private LinearLayout	m_TabBarLayout		    = null;					//标签条布局
    private HorizontalScrollView m_hsvProgram		= null;					//节目滑动预览布局
    private RelativeLayout	m_ProgramLayout		    = null;					//节目预览布局
    private ProgressDialog 	m_ProgressDialog		= null;					//进度条
    private RelativeLayout  m_InfoLayout  		    = null;					//搜索布局

    private RelativeLayout  m_NoticeLayout  		= null;					//公告布局
    private TextView        m_InfoTextView		= null;					//提示信息
    private Button           m_btnLogin			    = null;
    private TextView	     m_TitleUserName	= null;					//登录用户昵称

    private ImageView	     m_NoticeIcon			= null;					//公告标志
    private SurfaceTextView	m_NoticeTextView		= null;					//公告内容
    private TextView        m_NoticeDateTime		    = null;					//公告时间

    private ScrollView m_svSelectServer 	 = null;		//选择服务器滚动布局
    private LinearLayout 		m_LayoutServerSelect 	 = null;


    /**
     * Tab records in display order. A tab button's tag is its index in this list, and its view id
     * is ID_TABBARBTN_ID plus that index.
     */
    private ArrayList<TabItemRecord> m_TabItemArray = new ArrayList<>();			//标签条记录集合
    private ArrayList<TextImageButton> m_TabBarBtnList = new ArrayList<>();			//标签条按钮记录集合
    /**
     * Filled by the poster request thread and padded to kPosterCount. AddPoster and the poster
     * click handler read it by tag index.
     */
    private ArrayList<ProgramRecord> m_PosterRecordList = new ArrayList<>();		//节目记录集合
    /**
     * Each VOD class here becomes one tab with command 5, placed between the home tab and the live
     * tab.
     */
    private ArrayList<ClassRecord> m_VodClassRecordList = new ArrayList<>();		//点播分类记录集合
    private ArrayList<NoticeRecord> m_NoticeRecordList = new ArrayList<>();		//公告记录集合
    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday maps to index 0.
     */
    private ArrayList<String> m_WeekList = new ArrayList<>();				//星期
    private WeatherRecord	m_WeatherRecord	= new WeatherRecord();					//天气汇总记录
    private UpdateRecord m_Update	    = new UpdateRecord();						//更新记录

    /**
     * LAN search state: the local IPv4 addresses, every candidate address to probe, and the
     * addresses that answered as servers.
     */
    private ArrayList<AddressRecord> m_HostIPRecordList = new ArrayList<>();			//IP地址记录
    private ArrayList<String> m_RequestIPList = new ArrayList<>();			//请求IP地址汇总
    private ArrayList<String> m_ServerAddressList = new ArrayList<>();		//服务器地址汇总

    /**
     * Each timer/task pair is cancelled and recreated on every start, because a cancelled Timer or
     * an already scheduled TimerTask cannot be scheduled again.
     */
    private Timer m_Timer_Splash	    = null;				    //定时器_闪屏时间
    private TimerTask m_TimerTask_Splash= null;
    private Timer m_Timer_CheckNetwork	    = null;				//定时器_检查网络
    private TimerTask m_TimerTask_CheckNetwork = null;
    private Timer m_Timer_SystemTime	    = null;				//定时器_系统时间
    private TimerTask m_TimerTask_SystemTime= null;
    private Timer m_Timer_UpdateNotice	    = null;				//定时器_更新公告
    private TimerTask m_TimerTask_UpdateNotice = null;

    private String	    m_SDCardPathName	    = "";				    //SD卡路径
    private String	    m_DownLoadFilePathName	= "";				    //下载文件路径名
    private String	    m_AlertMsgInfo          = "";				    //提示信息

    /**
     * Written by the time request thread. The splash check treats an empty value as not yet
     * received, and LoadAndConnectServer clears it before each load.
     */
    public String m_SystemDateTime		        = "";				    //系统当前时间（yyyy-MM-dd HH:mm:ss）
    /**
     * Used as a path segment in the login URL. An empty value also keeps the splash check from
     * posting MSG_LOAD_OK.
     */
    private String		m_VDir				    = "";				    //虚拟目录
    private String		m_strIsShowSystemTime   = "0";				    //是否显示系统时间 0=不显示，1=显示
    /**
     * Seeded from the server time by DealSysTime and advanced by 1000 ms per tick of the
     * system-time timer. The clock display, notice expiry and the new-poster label all use this
     * value rather than the device clock.
     */
    private long		m_longSystemDateTime    = 0;				    //系统当前时间（毫秒数）

    /**
     * Counts 0.5 s splash ticks: 6 ticks are the 3 s minimum before loading succeeds, and 30 ticks
     * are the 15 s timeout.
     */
    private int			m_CheckTimes	        = 0;				    //检测服务器连接次数
    private boolean		m_bRequestPosterOK	    = false;			    //请求首页推荐是否成功
    private boolean		m_bRequestClassOK	    = false;			    //请求影院分类是否成功
    private boolean		m_bRequestWeatherOK	    = false;			    //请求天气ADI接口和天气状态是否成功
    private boolean		m_bLoadNoticeOK		    = false;			    //加载公告是否成功
    /**
     * Time of the last back press; a second press within 2000 ms of it exits.
     */
    private long        m_ExitTime			    = 0;					//终止时间
    private String    	m_CurrentClassID        = "1";                  //当前分类ID
    /**
     * -1 means no class tab is marked as current. ShowActivity sets it to the tab index when a
     * class tab opens, and the tab focus listener reads it to keep that tab highlighted.
     */
    private int		    m_CurrentTabbarBtnIndex = -1;                   //当前标签条按钮索引
    /**
     * Modify time of the newest notice as last shown. While it is 0, MSG_REQUEST_NOTICE_OK never
     * refreshes the notice bar.
     */
    private long        m_NoticeNewModifyTime   = 0;                    //公告修改时间
    /**
     * Incremented once per reported probe in AddServerAddress; the search ends when it equals
     * m_RequestIPList.size().
     */
    private int			m_ServerRequested	    = 0;                    //服务器已经请求次数

    private Typeface    m_TypeFace              = null;

    public STBApp     m_App 				    = null;						//应用类
    /**
     * Counts 0.5 s network-check ticks; StopTimerTask_CheckNetwork resets it to 0.
     */
    private int			m_CheckNetworkTime	= 0;						//检查网络时间（次数）

    // 获取电源管理器对象
    PowerManager	m_PowerManager		= null;
    /**
     * Held from onCreate onward; the lock is acquired without a timeout.
     */
    PowerManager.WakeLock	m_WakeLock			= null;

    /**
     * Codes posted by background threads and timers; handleMessage maps each one to main-thread UI
     * work.
     */
    private static final int MSG_LOAD_OK		= 110;				//加载成功
    private static final int MSG_LOAD_ERROR		= 111;				//加载失败
    private static final int MSG_REQUEST_SYSTIME_OK	= 112;			//请求系统时间成功
    private static final int MSG_REQUEST_VDIR_OK		= 113;		//获取虚拟目录成功
    private static final int MSG_REQUEST_ISSHOWSYSTIME_OK	= 114;	//请求是否显示系统时间成功
    private static final int MSG_REMOVE_SPLASHLOGO		= 115;		//销毁闪屏窗口
    private static final int MSG_REQUEST_NOTICE_OK      = 116;      //请求公告成功
    private static final int MSG_UPDATE_DISPLAYDATETIME	= 117;		//更新显示日期时间和天气
    private static final int MSG_REQUEST_PROGRAMCLASSLEVELII_OK	= 118;		//获取分类二级菜单成功
    private static final int MSG_REQUEST_UPDATE_OK      = 120;      //请求更新成功
    private static final int MSG_DOWNLOAD_FILE_OK		= 121;		//文件下载成功
    private static final int MSG_CHECKNETWORK_OK		= 122;		//网络检测成功
    private static final int MSG_SEARCHSERVER_OK		= 123;		//搜索服务器完成
    private static final int MSG_REQUEST_LOGIN_OK		= 124;		//用户登录成功
    private static final int MSG_REQUEST_LOGIN_ERROR    = 125;      //用户登录失败

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs there. Every background result reaches the
     * UI through this handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler m_MessageHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Order matters here. InitMainUI rebuilds the view tree and must come before
                // AddTabItem and AddPoster, which fill m_TabBarLayout and m_ProgramLayout.
                // InitTabItemData relies on m_VodClassRecordList already being loaded.
                case MSG_LOAD_OK:
                {
                    DebugLog("MSG_LOAD_OK");
                    StopTimerTask_Splash();
                    ClearSplash();
                    InitMainUI();
                    AutoLogin();
                    InitTabItemData();
                    AddTabItem();
                    AddPoster();
                    // With 直播 as the first page, the first tab whose command is 2 is opened. With
                    // two VOD classes that tab is index 3: home, class, class, live.
                    if (m_FirstShow.equals("直播"))
                    {
                        for (int i = 0; i < m_TabItemArray.size(); ++i)
                        {
                            if (m_TabItemArray.get(i).m_CMD == 2)
                            {
                                ShowActivity(i);
                                break;
                            }
                        }
                    }
                }
                break;
                // The failure path still builds the UI and the fixed tabs, plus any classes that
                // did load, but no posters. The user retries by activating the home tab, which
                // reloads only when both the poster and class flags are false.
                case MSG_LOAD_ERROR:
                {
                    StopTimerTask_Splash();
                    ClearSplash();
                    InitMainUI();
                    InitTabItemData();
                    AddTabItem();
                    ShowUnConnectDialog();
                }
                break;
                case MSG_REQUEST_SYSTIME_OK:
                {
                    // An empty value means the time request got no 200 reply, so the clock is
                    // neither seeded nor started.
                    if (!m_SystemDateTime.equals(""))
                    {
                        DealSysTime();
                        StartTimerTask_SystemTime();                                //开启系统时钟
                    }
                }
                break;
                case MSG_REQUEST_VDIR_OK:
                {
                    // An empty directory leaves m_App's earlier value in place.
                    if (!m_VDir.equals(""))
                    {
                        m_App.setVDir(m_VDir);
                    }
                }
                break;
                case MSG_REQUEST_ISSHOWSYSTIME_OK:
                {
                    m_App.setIsShowSysTime(m_strIsShowSystemTime);
                }
                break;
                case MSG_REMOVE_SPLASHLOGO:
                {
                    // Posted by LOGOAnimListener when the splash fade ends.
                    if (m_SplashLayout != null)
                    {
                        ImageView ImgViewLOGO = (ImageView) findViewById(ID_IMGVIEW_LOGO);
                        if(ImgViewLOGO!=null)
                            m_SplashLayout.removeView(ImgViewLOGO);

                        m_MainLinearLayout.removeView(m_SplashLayout);
                    }
                }
                break;
                case MSG_REQUEST_NOTICE_OK:
                {
                    // Marks notices as loaded for the splash check, even when the list is empty or
                    // the reply was not 200.
                    m_bLoadNoticeOK = true;

                    // The bar is refreshed only once InitMainUI has recorded a baseline and the
                    // first record is newer than it. A stored time T and an incoming T+60000 ms
                    // trigger a rebuild of the text; equal times do nothing.
                    if(m_NoticeNewModifyTime>0)
                    {
                        int count = m_NoticeRecordList.size();
                        if(count>0)
                        {
                            long t = DateTime2Long(m_NoticeRecordList.get(0).m_ModifyTime);
                            if(t>m_NoticeNewModifyTime)
                            {
                                m_NoticeNewModifyTime = t;

                                String strNotice = "";
                                for (int i = 0; i < count; ++i)
                                {
                                    // A notice stays visible while system time is before its
                                    // modify time plus AvailableDays days. 1000*60*60*24 is
                                    // 86,400,000 and fits in int; multiplying by the long
                                    // AvailableDays keeps the product long, so 2 days gives
                                    // 172,800,000 ms. A non-numeric m_AvailableDays throws
                                    // NumberFormatException here.
                                    long AvailableDays =Integer.valueOf(m_NoticeRecordList.get(i).m_AvailableDays);
                                    long lAvailableDays = 1000 * 60 * 60 *24*AvailableDays;
                                    long modifyTime = DateTime2Long(m_NoticeRecordList.get(i).m_ModifyTime);
                                    if(m_longSystemDateTime <(modifyTime+lAvailableDays) )
                                        strNotice += m_NoticeRecordList.get(i).m_Title +" (发布于："+ m_NoticeRecordList.get(i).m_ModifyTime +")           ";
                                }

                                // The non-greedy pattern with DOTALL removes each tag separately,
                                // even across line breaks, so "<b>A</b> B" becomes "A B".
                                String reg = "<.+?>";
                                Pattern p = Pattern.compile(reg,Pattern.DOTALL);
                                Matcher m = p.matcher(strNotice);

                                // Only non-empty text updates the bar; when every notice has
                                // expired, the old text stays.
                                if(!strNotice.isEmpty())
                                {
                                    if(m_NoticeIcon!=null)
                                    {
                                        m_NoticeIcon.setVisibility(View.VISIBLE);
                                    }

                                    if(m_NoticeTextView!=null)
                                    {
                                        Log.d(TAG,"公告有更新！");
                                        m_NoticeTextView.setText(m.replaceAll(""));
                                        m_NoticeTextView.startScroll();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case MSG_UPDATE_DISPLAYDATETIME:
                {
                    if(m_NoticeDateTime!=null)
                        m_NoticeDateTime.setText(getCurrentDisplayDateTime());
                }
                break;
                case MSG_REQUEST_UPDATE_OK:
                {
                    // A version code of 0 means nothing was parsed, since LoadAndConnectServer
                    // resets it. Only a strictly higher code than the installed one prompts the
                    // user.
                    if(m_Update.m_VersionCode>0&&m_Update.m_VersionCode>m_AppVersionCode)
                        ShowUpdateDialog();
                }
                break;
                case MSG_DOWNLOAD_FILE_OK:
                {
                    // Posted by the download thread only after SaveFile has returned.
                    InstallAPK();
                }
                break;
                case MSG_CHECKNETWORK_OK:
                {
                    // Reached either with a connected network or after 60 ticks, so loading starts
                    // at most about 30 s after the check begins.
                    StopTimerTask_CheckNetwork();
                    LoadAndConnectServer(false);
                }
                break;
                case MSG_SEARCHSERVER_OK:
                {
                    if(m_SearchImageView!=null)
                    {
                        m_SearchImageView.clearAnimation();
                        m_MainRelativeLayout.removeView(m_SearchImageView);
                        m_InfoLayout.setVisibility(View.INVISIBLE);
                    }

                    if(m_ServerAddressList.size()==1)
                    {
                        m_ServerAddress = m_ServerAddressList.get(0);
                        SaveServerIP();
                        ShowSplash();
                        StartTimerTask_CheckNetwork();
                    }
                    else if(m_ServerAddressList.size()>1)
                    {
                        ShowServerSelect();
                    }
                    else
                    {
                        ShowSplash();
                        StartTimerTask_CheckNetwork();
                    }
                }
                break;
                case MSG_REQUEST_LOGIN_OK:
                {
                    // Passes the flags read from preferences, so a successful auto-login stores
                    // them back unchanged along with the user name and password.
                    LoginOK(m_MemPass, m_AutoLogin);
                }
                break;
                case MSG_REQUEST_LOGIN_ERROR:
                {
                    ShowLoginDialog();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        m_MainRelativeLayout = (RelativeLayout)findViewById(R.id.MainRelativeLayout);
        m_MainLinearLayout = (LinearLayout)findViewById(R.id.MainLinearLayout);

        // Runs before InitData, so m_ZoomRatio is still 1 and m_TypeFace still null while the tip
        // view is built.
        CreateTipView();

        // Settings must be read before InitData and before the server-address check below.
        readSettings();
        // Writes the current auto-start value back, so the key holds a value after every launch.
        SaveAutoStartOpt();
        //初始化数据
        InitData();

        //保持CPU运行,不进入完全睡眠状态
        WakeLock();

        //显示闪屏
        m_MainLinearLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

        if (m_ServerAddress.equals("0.0.0.0"))
        {
            SearchServerIP();
        }
        else
        {
            ShowSplash();
            StartTimerTask_CheckNetwork();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The partial wake lock keeps the CPU running with the screen off, while the window flag keeps
     * the screen on only while this window is showing.
     */
    private void WakeLock(){
        m_PowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if (null != m_PowerManager) {
            m_WakeLock = m_PowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ForceSwitchWakeLock");
            if (null != m_WakeLock) {
                m_WakeLock.acquire();
                Log.d(TAG, "保持CPU运行,不进入完全睡眠状态!");
            }
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Builds the candidate list for CheckServerThread probes: every local non-loopback IPv4
     * address contributes its whole /24 range, each prefix only once. With no network, or no local
     * address, MSG_SEARCHSERVER_OK is posted at once so the start-up flow continues.
     */
    private void SearchServerIP()
    {
        if(CheckNetwork())
        {
            if(m_ServerAddress.equals("0.0.0.0"))
            {
                m_HostIPRecordList.clear();
                m_ServerAddressList.clear();

                ShowSearchSvrInfo();
                GetLocalHostIpandMask();

                // With no local address nothing would ever be probed or counted, so the search
                // finishes immediately.
                if (m_HostIPRecordList.size() == 0)
                    SendMessage(MSG_SEARCHSERVER_OK);

                for(int i = 0;i<m_HostIPRecordList.size();++i)
                {
                    AddressRecord r = m_HostIPRecordList.get(i);
                    String aStr[] = r.m_IP.split("\\.");
                    Log.d(TAG,"本机IP："+  r.m_IP);
                    // Keeps the first three octets with the trailing dot, so a.b.c.d gives
                    // "a.b.c.".
                    String prefix = aStr[0]+"."+aStr[1]+"."+aStr[2]+".";

                    // Without this check, two interfaces on the same /24 would add the same 256
                    // candidates twice and probe each address twice.
                    boolean bNewPrefix = true;
                    for(int j=0;j<i;++j)
                    {
                        String aStrEarlier[] = m_HostIPRecordList.get(j).m_IP.split("\\.");
                        String prefixEarlier = aStrEarlier[0]+"."+aStrEarlier[1]+"."+aStrEarlier[2]+".";
                        if(prefixEarlier.equals(prefix))
                        {
                            bNewPrefix = false;
                        }
                    }

                    if(bNewPrefix)
                    {
                        // Candidates .0 through .255, including the network and broadcast
                        // addresses, so each new prefix adds exactly 256 entries.
                        for(int j=0;j<256;++j)
                        {
                            String address = prefix+j;
                            m_RequestIPList.add(address);
                        }
                    }
                }

                SearchServerThread();
            }
        }
        else
            SendMessage(MSG_SEARCHSERVER_OK);
    }

    //显示搜索服务器信息
    private void ShowSearchSvrInfo ()
    {
        // Pulses the search icon between 100% and 65% of its size around its centre, 1.2 s each
        // way, reversing endlessly until MSG_SEARCHSERVER_OK removes it.
        m_SearchImageView = new ImageView (this);
        m_SearchImageView.setImageResource(R.drawable.search);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param.addRule(RelativeLayout.CENTER_VERTICAL);
        m_MainRelativeLayout.addView (m_SearchImageView, param);
        Animation animation = new ScaleAnimation(1.0f, 0.65F, 1.0f, 0.65f, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1200);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        m_SearchImageView.startAnimation (animation);
        m_InfoTextView.setText("正在搜索服务器，可能需要一段时间，请耐心等待！");
        m_InfoLayout.setVisibility(View.VISIBLE);
    }

    //搜索服务器线程
    public void SearchServerThread()
    {
        // Starts probes in batches of 100 with a 6 s pause after each batch, so at most about 100
        // probes start at once. 512 candidates give 512/100+1 = 6 batches, the last holding 12,
        // and about 36 s of pauses. When the size is a multiple of 100, the last batch is empty
        // but still waits.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                int size = m_RequestIPList.size();
                int lop = size/100+1;
                for(int i = 0;i<lop;++i)
                {
                    for(int j = 0;j<100;++j)
                    {
                        int index = i*100+j;
                        if(index<size)
                        {
                            String address = m_RequestIPList.get(index);
                            new CheckServerThread(address,MainActivity.this).start();
                        }
                    }

                    try {
                        sleep(6000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    //获取本地主机所有IP地址
    public void GetLocalHostIpandMask()
    {
        // Appends every non-loopback IPv4 address of every interface to m_HostIPRecordList; no
        // netmask is read. A SocketException stops the enumeration and keeps whatever was already
        // added.
        try
        {
            //enumerate NetworkInterface
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress()))
                    {
                        AddressRecord r = new AddressRecord();
                        r.m_IP = inetAddress.getHostAddress();
                        m_HostIPRecordList.add(r);
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Log.d(TAG,"获取本地ip地址失败");
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized because probe threads report concurrently. An empty address counts as a
     * finished probe without a result. Completion is detected by the count reaching the candidate
     * total, so every probe must report exactly once or MSG_SEARCHSERVER_OK is never posted.
     */
    public synchronized void AddServerAddress(String serverAddress)
    {
        if(!serverAddress.equals(""))
        {
            Log.d(TAG,"获取到服务器地址："+ serverAddress);
            m_ServerAddressList.add(serverAddress);
        }

        ++m_ServerRequested;
        if(m_ServerRequested ==m_RequestIPList.size() )
        {
            Log.d(TAG,"获取服务器地址完成！！");
            SendMessage(MSG_SEARCHSERVER_OK);
        }

    }

    //检测网络
    private boolean CheckNetwork()
    {
        // Returns false only when mobile, Wi-Fi and Ethernet info all exist and none is connected.
        // If the device lacks any of the three types (null info), it reports connected without
        // checking the others.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if(mobNetInfo!=null&&wifiNetInfo!=null&&ethernetNetInfo!=null)
        {
            if (!mobNetInfo.isConnected()&&!wifiNetInfo.isConnected()&&!ethernetNetInfo.isConnected())
            {
                Log.d(TAG, "网路不通呀！");
                return false;
            }
            else
            {
                Log.d(TAG, "gprs网络：" + mobNetInfo.isConnected() + "wifi网络：" + wifiNetInfo.isConnected() + "以太网络：" + ethernetNetInfo.isConnected());
                return true;
            }
        }
        else
        {
            return true;
        }


    }

    /**
     * Builds the centred, initially hidden info box that is reused for the search message and for
     * the reconnect message shown by ShowConnectServerInfo.
     */
    private void CreateTipView()
    {
        m_InfoLayout = new RelativeLayout(this);
        m_InfoLayout.setBackgroundResource(R.drawable.channelinfobg);
        m_InfoLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.addRule (RelativeLayout.CENTER_HORIZONTAL);
        param.addRule (RelativeLayout.CENTER_VERTICAL);
        param.setMargins((int)(10 * m_ZoomRatio), (int)(10 * m_ZoomRatio), (int)(10 * m_ZoomRatio), (int)(10 * m_ZoomRatio));
        m_MainRelativeLayout.addView (m_InfoLayout, param);

        //提示信息
        m_InfoTextView = new TextView (this);
        m_InfoTextView.setTextColor(Color.WHITE);
        m_InfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (40 * m_ZoomRatio));
        m_InfoTextView.setTypeface (m_TypeFace);

        m_InfoTextView.setText("正在重新连接服务器，请耐心等待！");

        RelativeLayout.LayoutParams paramChannelInfoTextView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        paramChannelInfoTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramChannelInfoTextView.setMargins((int)(10*m_ZoomRatio),(int)(10*m_ZoomRatio),(int)(10*m_ZoomRatio),(int)(10*m_ZoomRatio));
        m_InfoLayout.addView(m_InfoTextView,paramChannelInfoTextView);
    }

    /**
     * Every setting follows one pattern: read a string from the default preferences, ignore a
     * ClassCastException from a value stored under another type, keep the field's default when the
     * result is empty, then publish it to m_App. It runs in onCreate and again on every
     * LoadAndConnectServer, so changed settings take effect on reload.
     */
    private void readSettings ()
    {
        // The Application object is cast to STBApp, so the manifest's application class must be
        // STBApp or a subclass.
        if (m_App == null)
            m_App = (STBApp)getApplicationContext();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_App);

        //服务器地址
        String strServerAddress = "";
        try
        {
            strServerAddress = settings.getString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }

        if (strServerAddress != null && !"".equals(strServerAddress))
        {
            m_ServerAddress = strServerAddress;
        }

        // Trimmed so that stray spaces typed in settings do not end up inside the request URLs.
        m_ServerAddress = m_ServerAddress.trim();
        m_App.setServerAddress(m_ServerAddress);
        DebugLog("服务器地址：" + m_ServerAddress);

        //默认流名称
        String strDefaultStream = "";
        try
        {
            strDefaultStream = settings.getString(MainActivity.BUNDLE_KEY_DEFAULT_STREAM, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }

        if (strDefaultStream != null && !"".equals(strDefaultStream))
        {
            m_DefaultStream = strDefaultStream;
        }

        m_App.setDefaultStream(m_DefaultStream);
        DebugLog("默认流名称：" + m_DefaultStream);

        //默认视频比例模式
        String strDefaultVideoMode = "";
        try
        {
            strDefaultVideoMode = settings.getString(MainActivity.BUNDLE_KEY_VIDEO_MODE, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }

        if (strDefaultVideoMode != null && !"".equals(strDefaultVideoMode))
        {
            m_DefaultVideoMode = strDefaultVideoMode;
            m_DefaultVideoMode = m_DefaultVideoMode.trim();
        }

        m_App.setDefaultVideoMode(m_DefaultVideoMode);
        DebugLog("默认视频比例模式：" + m_DefaultVideoMode);

        //默认视频协议
        String strDefaultVideoProtocol = "";
        try
        {
            strDefaultVideoProtocol = settings.getString(MainActivity.BUNDLE_KEY_DEFAULT_VIDEO_PROTOCOL, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strDefaultVideoProtocol != null && !"".equals(strDefaultVideoProtocol))
        {
            m_DefaultVideoProtocol = strDefaultVideoProtocol;
            m_DefaultVideoProtocol = m_DefaultVideoProtocol.trim();
        }
        m_App.setDefaultVideoProtocol(m_DefaultVideoProtocol);
        DebugLog("默认视频协议：" + m_DefaultVideoProtocol);

        String strAutoStart = "";
        try
        {
            strAutoStart = settings.getString(MainActivity.BUNDLE_KEY_AUTOSTART, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strAutoStart != null && !"".equals(strAutoStart))
        {
            m_AutoStart = strAutoStart;
            m_AutoStart = m_AutoStart.trim();
        }
        m_App.setAutoStart(m_AutoStart);
        DebugLog("自启动：" + m_AutoStart);

        String strSeekStep = "";
        try
        {
            strSeekStep = settings.getString(MainActivity.BUNDLE_KEY_SEEKSTEP, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strSeekStep != null && !"".equals(strSeekStep))
        {
            m_SeekStep = strSeekStep;
            m_SeekStep = m_SeekStep.trim();
        }
        m_App.setSeekStep(m_SeekStep);
        DebugLog("自启动：" + m_SeekStep);

        //用户名
        String strUserName = "";
        try
        {
            strUserName = settings.getString(MainActivity.BUNDLE_KEY_USER_NAME, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }

        // An empty saved name falls back to guest, so m_App always gets a user name.
        if(strUserName.isEmpty())
        {
            strUserName = "guest";
        }
        if (strUserName != null )
        {
            m_UserName = strUserName;
        }
        m_App.setUserName(m_UserName);

        //密码
        String strUserPass = "";
        try
        {
            strUserPass = settings.getString(MainActivity.BUNDLE_KEY_USER_PASS, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        // The password is kept as saved, even when it is empty.
        if (strUserPass != null)
        {
            m_UserPass = strUserPass;
        }
        m_App.setUserPass(m_UserPass);

        //是否记住密码
        String strMemPass = "";
        try
        {
            strMemPass = settings.getString(MainActivity.BUNDLE_KEY_MEM_PASS, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        // Only "1" counts as true; LoginOK writes these values as "1" or "0".
        if (strMemPass.equals("1"))
        {
            m_MemPass = true;
        }
        m_App.setMemPass(m_MemPass);

        //是否自动登录
        String strAutoLogin = "";
        try
        {
            strAutoLogin = settings.getString(MainActivity.BUNDLE_KEY_AUTO_LOGIN, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strAutoLogin.equals("1"))
        {
            m_AutoLogin = true;
        }
        m_App.setAutoLogin(m_AutoLogin);

        //默认直播协议
        String strDefaultLiveProtocol = "";
        try
        {
            strDefaultLiveProtocol = settings.getString(MainActivity.BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strDefaultLiveProtocol != null && !"".equals(strDefaultLiveProtocol))
        {
            m_DefaultLiveProtocol = strDefaultLiveProtocol;
            m_DefaultLiveProtocol = m_DefaultLiveProtocol.trim();
        }
        m_App.setDefaultLiveProtocol(m_DefaultLiveProtocol);
        DebugLog("默认直播协议：" + m_DefaultLiveProtocol);

        //首先显示页面
        String strFirstShow = "";
        try
        {
            strFirstShow = settings.getString(MainActivity.BUNDLE_KEY_FIRST_SHOW, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strFirstShow != null && !"".equals(strFirstShow))
        {
            m_FirstShow = strFirstShow;
            m_FirstShow = m_FirstShow.trim();
        }
        m_App.setFirstShow(m_FirstShow);
        DebugLog("默认显示页面：" + m_FirstShow);


        String strVodIjk = "";
        try
        {
            strVodIjk = settings.getString(MainActivity.BUNDLE_KEY_VOD_IJK, "");
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        if (strVodIjk != null && !"".equals(strVodIjk))
        {
            m_VodIjk = strVodIjk;
            m_VodIjk = m_VodIjk.trim();
        }
        m_App.setVodIjk(m_VodIjk);
        DebugLog("默认点播内核：" + m_VodIjk);

        // Stored as an int, unlike the other settings, which are read as strings.
        int ChannelIndex = 0;
        try
        {
            ChannelIndex = settings.getInt(MainActivity.BUNDLE_KEY_CHANNEL_INDEX, 0);
        }
        catch (ClassCastException ex)
        {
            //ignore.
        }
        m_App.setChannelIndex(ChannelIndex);
        DebugLog("直播索引：" + ChannelIndex);
    }

    void SaveAutoStartOpt()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_App);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MainActivity.BUNDLE_KEY_AUTOSTART, m_AutoStart);
        editor.commit();
    }
    //初始化数据
    void InitData()
    {
        // Loads the font, measures the screen, reads package data and computes the zoom, then
        // pushes them into m_App. getScreenSize must run before getZoomRatio, which divides the
        // width it stores.
        if (m_App == null)
            m_App = (STBApp)getApplicationContext();

        m_TypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/wairuanyouyuan.ttf");

        getScreenSize();
        getAppPackageName();
        getZoomRatio();

        //获取SD卡路径
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            // Left empty when external storage is not mounted, which makes the download folder
            // path in DownLoadFile relative.
            m_SDCardPathName = Environment.getExternalStorageDirectory() + "/";
        }

        // The order must follow Calendar.DAY_OF_WEEK, starting from Sunday.
        m_WeekList.add("星期日");
        m_WeekList.add("星期一");
        m_WeekList.add("星期二");
        m_WeekList.add("星期三");
        m_WeekList.add("星期四");
        m_WeekList.add("星期五");
        m_WeekList.add("星期六");

        m_App.setAppPackageName(m_AppPackageName);
        m_App.setDisplayWidth(m_DisplayWidth);
        m_App.setDisplayHeight(m_DisplayHeight);
        m_App.setZoomRatio(m_ZoomRatio);
        m_App.setBGImage(m_BGImage);
        m_App.setADIDir(m_ADIDir);
        m_App.setNewLabDays(kNewLabDays);
        m_App.setSupportAD(m_bSupportAD);
    }

    //获取包名、版本名称、版本号
    void getAppPackageName()
    {
        // If NameNotFoundException occurs, the version name stays empty and the code stays 0, so
        // any positive server version code counts as newer.
        m_AppPackageName = getPackageName();

        try
        {
            // 获取版本名称
            m_AppVersionName = this.getPackageManager().getPackageInfo(m_AppPackageName, 0).versionName;

            // 获取版本号
            m_AppVersionCode = this.getPackageManager().getPackageInfo(m_AppPackageName, 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        DebugLog("包名 = " + m_AppPackageName + "," + "版本名 = " + m_AppVersionName + "," + "版本号 = " + m_AppVersionCode);

        m_App.setAppPackageName(m_AppPackageName);
        m_App.setAppVersionName(m_AppVersionName);
        m_App.setAppVersionCode(m_AppVersionCode);

    }

    //当前屏幕大小
    void getScreenSize()
    {
        // getRealMetrics measures the full display, including system decoration areas, in physical
        // pixels.
        Context context = getApplicationContext();

        DisplayMetrics displayMetrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(displayMetrics);

        m_DisplayHeight = displayMetrics.heightPixels;
        m_DisplayWidth = displayMetrics.widthPixels;

        DebugLog("屏幕宽度 = " + m_DisplayWidth + " 像素" + "," + "屏幕高度 = " + m_DisplayHeight + " 像素");
    }

    //获取缩放比例
    void getZoomRatio()
    {
        // For a 1280-wide screen the ratio is 1.0, for a 1920-wide screen 1.5; height plays no
        // part, so other aspect ratios scale by width only.
        m_ZoomRatio = m_DisplayWidth / 1280.0f;
        DebugLog("缩放比例 ＝ " + m_ZoomRatio);
    }

    //显示欢迎界面
    void ShowSplash()
    {
        // Adds a full-screen splash layout holding the logo with id ID_IMGVIEW_LOGO. ClearSplash
        // and MSG_REMOVE_SPLASHLOGO later look the logo up by that id.
        m_SplashLayout = new RelativeLayout(this);

        LinearLayout.LayoutParams paramSplash = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        m_MainLinearLayout.addView(m_SplashLayout,paramSplash);

        AlphaImageView AnimImgViewLOGO = new AlphaImageView(this);
        AnimImgViewLOGO.m_Duration = 1200;
        AnimImgViewLOGO.setImageResource(getResources().getIdentifier(m_SplashLogoImage, "drawable", m_AppPackageName));
        AnimImgViewLOGO.setId(ID_IMGVIEW_LOGO);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        param1.addRule(RelativeLayout.CENTER_VERTICAL);
        param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        AnimImgViewLOGO.setScaleType(ImageView.ScaleType.FIT_XY);
        AnimImgViewLOGO.setClickable(false);
        AnimImgViewLOGO.setFocusable(false);
        AnimImgViewLOGO.setFocusableInTouchMode(false);
        m_SplashLayout.addView(AnimImgViewLOGO,param1);
    }

    /**
     * Formats m_longSystemDateTime as year年month月day日, two spaces, zero-padded HH:mm:ss, two
     * spaces, then the weekday name. Setting the process-wide default zone to GMT+8 first makes
     * the Calendar fields read in that zone, whatever the device zone is.
     */
    String getCurrentDisplayDateTime()
    {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(m_longSystemDateTime));
        int Year = calendar.get(Calendar.YEAR);//获取年月日时分秒
        int Month = calendar.get(Calendar.MONTH)+1;
        int Day = calendar.get(Calendar.DAY_OF_MONTH);
        int Minute = calendar.get(Calendar.MINUTE);
        int Hour = calendar.get(Calendar.HOUR_OF_DAY);
        int Seconds = calendar.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the indices
        // 0..6 into m_WeekList.
        int DayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;

        String dateTime = String.format("%d年%d月%d日", Year,Month,Day);
        dateTime += "  "+String.format("%02d:%02d:%02d",Hour,Minute,Seconds);
        dateTime += "  "+m_WeekList.get(DayOfWeek);

        return dateTime;
    }

    //清除欢迎界面
    void ClearSplash()
    {
        // Fades the logo from opaque to transparent over 1.2 s, and the listener posts
        // MSG_REMOVE_SPLASHLOGO when the fade ends. Nothing happens if the logo view can no longer
        // be found.
        ImageView AnimImgViewLOGO = (ImageView) findViewById(ID_IMGVIEW_LOGO);
        if(AnimImgViewLOGO!=null)
        {
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(1200);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setAnimationListener(new LOGOAnimListener());
            AnimImgViewLOGO.startAnimation (animation);
        }
    }

    /**
     * Only the end callback matters: it defers the splash removal to the handler.
     */
    private class LOGOAnimListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            SendMessage(MSG_REMOVE_SPLASHLOGO);
        }
    }

    //初始化MainUI
    void InitMainUI()
    {
        // Replaces everything in the main linear layout with a title bar, a gradient line and the
        // content area, which holds the tab bar, the scrollable poster area and the bottom notice
        // bar. Notice text comes from the records already in m_NoticeRecordList, and the refresh
        // timer starts last.
        m_InfoLayout.setVisibility(View.INVISIBLE);
        m_MainLinearLayout.removeAllViews();

        m_MainLinearLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

        RelativeLayout TitleRelativeLayout = new RelativeLayout(this);
        LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        paramTitle.setMargins(0,(int)(10*m_ZoomRatio),0,(int)(10*m_ZoomRatio));
        m_MainLinearLayout.addView(TitleRelativeLayout,paramTitle);

        ImageView TitleLOGO = new ImageView(this);
        TitleLOGO.setImageResource(getResources().getIdentifier(m_TitleImage, "drawable", m_AppPackageName));
        RelativeLayout.LayoutParams paramTitleLOGO = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramTitleLOGO.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramTitleLOGO.addRule(RelativeLayout.CENTER_VERTICAL);
        paramTitleLOGO.setMargins((int)(60*m_ZoomRatio),0,0,0);
        TitleRelativeLayout.addView(TitleLOGO,paramTitleLOGO);

        m_TitleUserName = new TextView (this);
        m_TitleUserName.setTextColor(Color.WHITE);
        m_TitleUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*m_ZoomRatio);
        m_TitleUserName.setTypeface(m_TypeFace);
        RelativeLayout.LayoutParams paramLoginName = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramLoginName.addRule(RelativeLayout.CENTER_VERTICAL);
        // LEFT_OF refers to the login button's id before that button is added; RelativeLayout
        // resolves the rule by id at layout time.
        paramLoginName.addRule(RelativeLayout.LEFT_OF,ID_BTN_LOGIN);
        TitleRelativeLayout.addView(m_TitleUserName, paramLoginName);

        m_btnLogin = new Button(this);
        m_btnLogin.setId(ID_BTN_LOGIN);
        m_btnLogin.setGravity(Gravity.CENTER);
        m_btnLogin.setBackgroundResource(R.drawable.titlebarlogin);
        // Left, right and up point back to the button itself, so focus cannot leave sideways or
        // upward. Down goes to the first tab, and the tab focus listener later redirects it to the
        // last focused tab.
        m_btnLogin.setNextFocusLeftId(ID_BTN_LOGIN);
        m_btnLogin.setNextFocusRightId(ID_BTN_LOGIN);
        m_btnLogin.setNextFocusDownId(ID_TABBARBTN_ID);
        m_btnLogin.setNextFocusUpId(ID_BTN_LOGIN);
        RelativeLayout.LayoutParams paramBtnLoginLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramBtnLoginLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramBtnLoginLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramBtnLoginLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        paramBtnLoginLayout.setMargins(0,0,(int)(60*m_ZoomRatio),0);
        TitleRelativeLayout.addView(m_btnLogin,paramBtnLoginLayout);

        m_btnLogin.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                Button btn = (Button)view;
                if(hasFocus)
                {
                    // The background reflects both focus and login state, choosing among four
                    // drawables.
                    if(m_App.getbLogin())
                        m_btnLogin.setBackgroundResource(R.drawable.titlebarlogoutsel);
                    else
                        m_btnLogin.setBackgroundResource(R.drawable.titlebarloginsel);
                }
                else
                {
                    if(m_App.getbLogin())
                        m_btnLogin.setBackgroundResource(R.drawable.titlebarlogout);
                    else
                        m_btnLogin.setBackgroundResource(R.drawable.titlebarlogin);
                }
            }
        });

        m_btnLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                v.requestFocusFromTouch();
                // When logged in, a click only logs out locally by clearing the flag and the shown
                // name; no request is sent.
                if(m_App.getbLogin())
                {
                    m_App.setbLogin(false);
                    m_btnLogin.setBackgroundResource(R.drawable.titlebarloginsel);
                    m_TitleUserName.setText("");
                }
                else
                    ShowLoginDialog();
            }
        });

        //绘制渐变线
        LinearLayout  GradientLineLinearLayout = new LinearLayout (this);
        LinearLayout.LayoutParams paramGradientLineLinearLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,4);
        GradientLineLinearLayout.setBackgroundResource(R.drawable.gradientline);
        m_MainLinearLayout.addView(GradientLineLinearLayout,paramGradientLineLinearLayout);

        //绘制主体内容布局
        m_ContentLayout = new RelativeLayout (this);
        LinearLayout.LayoutParams paramContentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        m_MainLinearLayout.addView(m_ContentLayout,paramContentLayout);

        //绘制菜单条
        LinearLayout TabbarLinearLayout = new LinearLayout(this);
        TabbarLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        TabbarLinearLayout.setId(ID_TABBAR);
        TabbarLinearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams paramTabbarLinearLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramTabbarLinearLayout.setMargins((int)(60*m_ZoomRatio),(int)(10*m_ZoomRatio),(int)(60*m_ZoomRatio),0);
        m_ContentLayout.addView(TabbarLinearLayout,paramTabbarLinearLayout);

        //放置菜单条水平滑动布局
        m_TabBarScrollView = new HorizontalScrollView(this);
        m_TabBarScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout.LayoutParams paramTabBarScrollView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        TabbarLinearLayout.addView(m_TabBarScrollView,paramTabBarScrollView);

        m_TabBarLayout = new LinearLayout (this);
        LinearLayout.LayoutParams paramTabBarLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        m_TabBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        m_TabBarLayout.setGravity(Gravity.CENTER);
        m_TabBarScrollView.addView(m_TabBarLayout,paramTabBarLayout);


        //放置节目预览水平滑动布局
        m_hsvProgram = new HorizontalScrollView (this);
        m_hsvProgram.setHorizontalScrollBarEnabled(false);
        RelativeLayout.LayoutParams paramHsvProgram= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramHsvProgram.setMargins((int)(30*m_ZoomRatio),(int)(0*m_ZoomRatio),(int)(0*m_ZoomRatio),0);
        // The poster area sits between the tab bar and the notice bar, which is why both of those
        // views are given ids.
        paramHsvProgram.addRule(RelativeLayout.BELOW,ID_TABBAR);
        paramHsvProgram.addRule(RelativeLayout.ABOVE,ID_NOTICEBAR);
        m_ContentLayout.addView(m_hsvProgram, paramHsvProgram);

        //放置节目预览布局
        LinearLayout ProgramLinearLayout = new LinearLayout (this);
        ProgramLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paramProgramLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        m_hsvProgram.addView(ProgramLinearLayout, paramProgramLinearLayout);

        m_ProgramLayout = new RelativeLayout (this);
        // Clipping is turned off so that children may draw outside this layout's bounds.
        m_ProgramLayout.setClipChildren(false);
        m_ProgramLayout.setClipToPadding(false);
        LinearLayout.LayoutParams paramProgramLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ProgramLinearLayout.addView(m_ProgramLayout, paramProgramLayout);

        //公告布局
        m_NoticeLayout = new RelativeLayout (this);
        m_NoticeLayout.setBackgroundColor (0x55000000);
        m_NoticeLayout.setId (ID_NOTICEBAR);
        RelativeLayout.LayoutParams paramNoticeLayout = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, (int)(50*m_ZoomRatio));
        paramNoticeLayout.setMargins(0, (int)(0*m_ZoomRatio), (int)(0*m_ZoomRatio), 0);
        paramNoticeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_ContentLayout.addView(m_NoticeLayout, paramNoticeLayout);

        //添加喇叭图标
        m_NoticeIcon = new ImageView(this);
        m_NoticeIcon.setImageResource(R.drawable.notice);
        m_NoticeIcon.setId(ID_NOTICE_ICON);
        m_NoticeIcon.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams paramNoticeIcon = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramNoticeIcon.setMargins((int)(30*m_ZoomRatio),(int)(0*m_ZoomRatio),(int)(0*m_ZoomRatio),0);
        paramNoticeIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        m_NoticeLayout.addView(m_NoticeIcon, paramNoticeIcon);

        //添加日期时间
        m_NoticeDateTime = new TextView(this);
        m_NoticeDateTime.setTextColor(Color.GRAY);
        m_NoticeDateTime.setTypeface(m_TypeFace);
        m_NoticeDateTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20*m_ZoomRatio));
        m_NoticeDateTime.setId(ID_NOTICE_DATETIME);
        RelativeLayout.LayoutParams paramDateTime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramDateTime.setMargins((int)(30*m_ZoomRatio),(int)(0*m_ZoomRatio),(int)(30*m_ZoomRatio),0);
        paramDateTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramDateTime.addRule(RelativeLayout.CENTER_VERTICAL);
        m_NoticeLayout.addView(m_NoticeDateTime, paramDateTime);

        //滚动公告内容
        int count = m_NoticeRecordList.size();
        String strNotice = "";

        for (int i = 0; i < count; ++i)
        {
            // The first record's modify time becomes the baseline that the 15 s refresh compares
            // against.
            if( i == 0)
            {
                m_NoticeNewModifyTime = DateTime2Long(m_NoticeRecordList.get(0).m_ModifyTime);
            }

            long AvailableDays =Integer.valueOf(m_NoticeRecordList.get(i).m_AvailableDays);
            long lAvailableDays = 1000 * 60 * 60 *24*AvailableDays;
            long modifyTime = DateTime2Long(m_NoticeRecordList.get(i).m_ModifyTime);
            // Same expiry rule as in the refresh handler, but this text shows m_CreateDate where
            // the refresh shows m_ModifyTime.
            if(m_longSystemDateTime <(modifyTime+lAvailableDays) )
                strNotice += m_NoticeRecordList.get(i).m_Title +" (发布于："+ m_NoticeRecordList.get(i).m_CreateDate +")           ";
        }

        String reg = "<.+?>";
        Pattern p = Pattern.compile(reg,Pattern.DOTALL);
        Matcher m = p.matcher(strNotice);
        // When every notice has expired, no text view is added and only the icon stays hidden.
        if(!strNotice.isEmpty())
        {
            m_NoticeIcon.setVisibility(View.VISIBLE);

            m_NoticeTextView = new SurfaceTextView(this,null);
            m_NoticeTextView.setText (m.replaceAll(""));
            m_NoticeTextView.setTextColor(0xfffaaf3b);
            m_NoticeTextView.setScrollMode(1);
            m_NoticeTextView.setTextFontSize((int) (22 * m_ZoomRatio));
            RelativeLayout.LayoutParams paramNoticeTextView = new RelativeLayout.LayoutParams ((int)(800*m_ZoomRatio), (int)(50*m_ZoomRatio));
            paramNoticeTextView.addRule(RelativeLayout.RIGHT_OF,ID_NOTICE_ICON);
            paramNoticeTextView.setMargins((int)(10*m_ZoomRatio), 0,(int)(10*m_ZoomRatio),0);
            m_NoticeLayout.addView(m_NoticeTextView, paramNoticeTextView);
            // Scrolling starts here only when 首页 is the first page; otherwise it starts when
            // LiveActivity returns RESULT_OK.
            if(m_FirstShow.equals("首页"))
                m_NoticeTextView.startScroll();
        }

        // Restarted on each rebuild so that only one notice timer runs; it fires at once and then
        // every 15 s.
        StartTimerTask_UpdateNotice();                                  //开启更新公告定时器
    }

    //初始化焦点按钮
    void InitTabItemData()
    {
        // Rebuilds the tab list in a fixed order: home (-1), one VOD class tab (5) per loaded
        // class, then live (2), search (7), notice (6), favourites (8), history (9) and settings
        // (4). With three classes that makes ten tabs, indices 0..9.
        m_TabItemArray.clear();

        TabItemRecord r5 = new TabItemRecord ();		//首页
        r5.m_bShow 	    = true;
        r5.m_Name 	    = " 首页";
        r5.m_DrawableBGImage  = "tabbaritem";
        r5.m_DrawableBGImageSel= "tabbaritemsel";
        r5.m_TextSize   = 22;
        r5.m_CMD        = -1;
        m_TabItemArray.add(r5);

        int size = m_VodClassRecordList.size();
        for(int i = 0;i<size;++i)
        {
            TabItemRecord r = new TabItemRecord ();
            r.m_bShow 	    = true;
            r.m_Name 	    = m_VodClassRecordList.get(i).m_Name;
            r.m_DrawableBGImage  = "tabbaritem";
            r.m_DrawableBGImageSel= "tabbaritemsel";
            r.m_TextSize    = 22;
            r.m_CMD         = 5;	        //点播分类
            r.m_ClassIndex  = i;
            m_TabItemArray.add(r);
        }

        TabItemRecord r6 = new TabItemRecord ();		//直播
        r6.m_bShow 	    = true;
        r6.m_Name 	    = " 直播";
        r6.m_DrawableBGImage  = "tabbaritem";
        r6.m_DrawableBGImageSel= "tabbaritemsel";
        r6.m_DrawableIconImage = "liveicon";
        r6.m_DrawableIconImageSel = "liveiconsel";
        r6.m_TextSize   = 22;
        r6.m_CMD        = 2;
        m_TabItemArray.add(r6);

        TabItemRecord r1 = new TabItemRecord ();		//搜索
        r1.m_bShow 	    = true;
        r1.m_Name 	    = " 搜索";
        r1.m_DrawableBGImage  = "tabbaritem";
        r1.m_DrawableBGImageSel= "tabbaritemsel";
        r1.m_DrawableIconImage = "searchicon";
        r1.m_DrawableIconImageSel = "searchiconsel";
        r1.m_TextSize   = 22;
        r1.m_CMD        = 7;
        m_TabItemArray.add(r1);

        TabItemRecord r0 = new TabItemRecord ();		//公告
        r0.m_bShow 	    = true;
        r0.m_Name 	    = " 公告";
        r0.m_DrawableBGImage  = "tabbaritem";
        r0.m_DrawableBGImageSel= "tabbaritemsel";
        r0.m_DrawableIconImage = "noticeicon";
        r0.m_DrawableIconImageSel = "noticeiconsel";
        r0.m_TextSize   = 22;
        r0.m_CMD        = 6;
        m_TabItemArray.add(r0);

        TabItemRecord r2 = new TabItemRecord ();		//收藏
        r2.m_bShow 	    = true;
        r2.m_Name 	    = " 收藏";
        r2.m_DrawableBGImage  = "tabbaritem";
        r2.m_DrawableBGImageSel= "tabbaritemsel";
        r2.m_DrawableIconImage = "favoriteicon";
        r2.m_DrawableIconImageSel = "favoriteiconsel";
        r2.m_TextSize   = 22;
        r2.m_CMD        = 8;
        m_TabItemArray.add(r2);

        TabItemRecord r3 = new TabItemRecord ();		//历史
        r3.m_bShow 	    = true;
        r3.m_Name 	    = " 历史";
        r3.m_DrawableBGImage  = "tabbaritem";
        r3.m_DrawableBGImageSel= "tabbaritemsel";
        r3.m_DrawableIconImage = "recordicon";
        r3.m_DrawableIconImageSel = "recordiconsel";
        r3.m_TextSize   = 22;
        r3.m_CMD        = 9;
        m_TabItemArray.add(r3);

        TabItemRecord r4 = new TabItemRecord ();		//设置
        r4.m_bShow 	    = true;
        r4.m_Name 	    = " 设置";
        r4.m_DrawableBGImage  = "tabbaritem";
        r4.m_DrawableBGImageSel= "tabbaritemsel";
        r4.m_DrawableIconImage = "settingicon";
        r4.m_DrawableIconImageSel = "settingiconsel";
        r4.m_TextSize   = 22;
        r4.m_CMD        = 4;
        m_TabItemArray.add(r4);
    }

    /**
     * Creates one TextImageButton per tab record, chains focus in a ring and highlights the
     * starting tab. Each button's tag is its index in m_TabItemArray, so the record list and
     * m_TabBarBtnList must stay in the same order.
     */
    void AddTabItem()
    {
        m_TabBarLayout.removeAllViews();
        m_TabBarBtnList.clear();
        int size =  m_TabItemArray.size();
        for(int i = 0;i<size;++i)
        {
            TabItemRecord r = m_TabItemArray.get(i);

            TextImageButton btnTabBarItem = new TextImageButton(this,
                    getResources().getIdentifier(r.m_DrawableBGImage, "drawable", m_AppPackageName),
                    getResources().getIdentifier(r.m_DrawableIconImage, "drawable", m_AppPackageName),
                    r.m_Name,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    (int)(60*m_ZoomRatio),
                    (int)(r.m_TextSize*m_ZoomRatio),
                    Color.WHITE,
                    (int)(25*m_ZoomRatio),
                    m_TypeFace,
                    (int)(10*m_ZoomRatio));

            // The record keeps a reference to its own button.
            r.m_TabBarBtn = btnTabBarItem;
            int view_id = ID_TABBARBTN_ID +i;
            btnTabBarItem.setId(view_id);
            btnTabBarItem.setTag (i);

            btnTabBarItem.setNextFocusUpId(ID_BTN_LOGIN);
            // Left and right step through neighbouring ids, and the ends wrap. With ten tabs, the
            // first tab's left target is ID_TABBARBTN_ID+9 and the last tab's right target is
            // ID_TABBARBTN_ID.
            btnTabBarItem.setNextFocusLeftId(view_id - 1);
            btnTabBarItem.setNextFocusRightId(view_id + 1);

            if(i==0)
            {
                btnTabBarItem.setNextFocusLeftId(view_id + size - 1);
                btnTabBarItem.setTextColor(0xfffdd64d);
            }
            if(i==size-1)
            {
                btnTabBarItem.setNextFocusRightId(ID_TABBARBTN_ID);
            }
            LinearLayout.LayoutParams paramTabBarItem = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int)(60*m_ZoomRatio));
            paramTabBarItem.setMargins((int)(10*m_ZoomRatio),0,(int)(0*m_ZoomRatio),0);
            m_TabBarLayout.addView (btnTabBarItem, paramTabBarItem);
            m_TabBarBtnList.add(btnTabBarItem);

            // Initial selection: the first tab for 首页, otherwise every tab whose command is 2.
            if(m_FirstShow.equals("首页"))
            {
                if(i==0)
                {
                    btnTabBarItem.setImageResource(getResources().getIdentifier(r.m_DrawableBGImageSel, "drawable", m_AppPackageName));
                    btnTabBarItem.setIconResource(getResources().getIdentifier(r.m_DrawableIconImageSel, "drawable", m_AppPackageName));
                    btnTabBarItem.setTextColor(0xfffdd64d);
                    btnTabBarItem.requestFocus();
                }
            }
            else
            {
                if(r.m_CMD == 2)
                {
                    btnTabBarItem.setImageResource(getResources().getIdentifier(r.m_DrawableBGImageSel, "drawable", m_AppPackageName));
                    btnTabBarItem.setIconResource(getResources().getIdentifier(r.m_DrawableIconImageSel, "drawable", m_AppPackageName));
                    btnTabBarItem.setTextColor(0xfffdd64d);
                    btnTabBarItem.requestFocus();
                }
            }

            btnTabBarItem.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    TextImageButton btn = (TextImageButton)view;
                    int index = (Integer)btn.getTag();
                    // Ignores a stale button whose index lies past the current record list.
                    if (index >= m_TabItemArray.size())
                        return;

                    TabItemRecord r = m_TabItemArray.get(index);

                    if(hasFocus)
                    {
                        btn.setImageResource(getResources().getIdentifier(r.m_DrawableBGImageSel, "drawable", m_AppPackageName));
                        btn.setIconResource(getResources().getIdentifier(r.m_DrawableIconImageSel, "drawable", m_AppPackageName));
                        btn.setTextColor(0xfffdd64d);
                        // Makes the focused tab the login button's down target, so pressing down
                        // from the title returns here.
                        m_btnLogin.setNextFocusDownId(ID_TABBARBTN_ID +index);
                    }
                    else
                    {
                        // A tab that opened a class keeps its selected look while focus is
                        // elsewhere.
                        if(m_CurrentTabbarBtnIndex!=index)
                        {
                            btn.setImageResource(getResources().getIdentifier(r.m_DrawableBGImage, "drawable", m_AppPackageName));
                            btn.setIconResource(getResources().getIdentifier(r.m_DrawableIconImage, "drawable", m_AppPackageName));
                            btn.setTextColor (Color.WHITE);
                        }
                    }
                }
            });

            btnTabBarItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    view.requestFocusFromTouch();
                    int index = (Integer) view.getTag();
                    ShowActivity(index);
                }
            });
        }
    }

    //显示栏目活动
    void ShowClassActivity(String classID,String ClassName)
    {
        // Refocuses the remembered class tab and clears the index to -1, then starts ClassActivity
        // with the class id and name as extras.
        if(m_CurrentTabbarBtnIndex<m_TabBarBtnList.size())
        {
            m_TabBarBtnList.get(m_CurrentTabbarBtnIndex).requestFocus();
            m_CurrentTabbarBtnIndex = -1;
        }
        Bundle intent_bundle;
        Intent intent = new Intent(this, ClassActivity.class);

        intent_bundle = new Bundle();

        intent_bundle.putString("BUNDLE_KEY_CLASS_ID", classID);
        intent_bundle.putString("BUNDLE_KEY_CLASS_NAME", ClassName);
        intent.putExtras(intent_bundle);
        startActivity(intent);
    }

    //显示活动
    void ShowActivity(int tabIndex)
    {
        // Dispatches on the tab's m_CMD. Codes 0, 1 and 3 do nothing, and indices past the list
        // are ignored.
        if(tabIndex<m_TabItemArray.size())
        {
            TabItemRecord r = m_TabItemArray.get(tabIndex);

            // The home tab reloads only when both the poster and class requests failed, which is
            // the retry path after MSG_LOAD_ERROR.
            if(r.m_CMD==-1)                                 //首页
            {
                DebugLog(""+m_bRequestPosterOK+ m_bRequestClassOK);
                if(!m_bRequestPosterOK&&!m_bRequestClassOK)
                {
                    LoadAndConnectServer(true);
                }
            }
            else if(r.m_CMD==0)                             //点播
            {

            }
            else if(r.m_CMD==1)                             //录播
            {
            }
            else if(r.m_CMD==2)                             //直播
            {
                Bundle bundle;
                Intent intent = new Intent(this, LiveActivity.class);
                bundle = new Bundle();
                intent.putExtras(bundle);
                // Started for a result so that a RESULT_OK return restarts the notice scroll.
                startActivityForResult(intent, REQUEST_CODE_LIVE);
            }
            else if(r.m_CMD==3)                             //搜索
            {
            }
            else if(r.m_CMD==4)                             //设置
            {
                Bundle bundle;
                Intent intent = new Intent(this, SettingsActivity.class);
                bundle = new Bundle();
                intent.putExtras(bundle);
                // A RESULT_OK return re-reads the server address and then reloads or re-searches.
                startActivityForResult(intent,REQUEST_CODE_SETTINGS);
            }
            else if(r.m_CMD==5)                             //点播分类
            {
                // Records the tab so that focus and highlight can return to it.
                if(r.m_ClassIndex<m_VodClassRecordList.size())
                {
                    m_CurrentTabbarBtnIndex = tabIndex;
                    m_CurrentClassID = m_VodClassRecordList.get(r.m_ClassIndex).m_ID;
                    ShowClassActivity(m_CurrentClassID = m_VodClassRecordList.get(r.m_ClassIndex).m_ID,
                            m_CurrentClassID = m_VodClassRecordList.get(r.m_ClassIndex).m_Name);
                }
            }
            else if(r.m_CMD==6)                             //公告
            {
                Bundle intent_bundle;
                Intent intent = new Intent(this, NoticeActivity.class);
                intent_bundle = new Bundle();
                intent.putExtras(intent_bundle);
                startActivity(intent);
            }
            else if(r.m_CMD==7)                             //搜索
            {
                Bundle intent_bundle;
                Intent intent = new Intent(this, SearchActivity.class);
                intent_bundle = new Bundle();
                intent.putExtras(intent_bundle);
                startActivity(intent);
            }
            else if(r.m_CMD==8)                             //收藏
            {
                Bundle intent_bundle;
                Intent intent = new Intent(this, RecordAndFavoriteActivity.class);
                intent_bundle = new Bundle();
                // The same activity serves favourites and history, chosen by this boolean.
                intent_bundle.putBoolean("BUNDLE_KEY_IS_FAVORITE", true);
                intent.putExtras(intent_bundle);
                startActivity(intent);
            }
            else if(r.m_CMD==9)                             //历史
            {
                Bundle intent_bundle;
                Intent intent = new Intent(this, RecordAndFavoriteActivity.class);
                intent_bundle = new Bundle();
                intent_bundle.putBoolean("BUNDLE_KEY_IS_FAVORITE", false);
                intent.putExtras(intent_bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Resets every loaded result and flag, logs out, clears the screen, re-reads settings and
     * shows the splash. It then starts seven independent request threads and the splash timer that
     * waits for them. The resets must come before the requests, because the splash check treats
     * empty strings and false flags as not yet received.
     */
    void LoadAndConnectServer(boolean bShowConnectInfo)
    {
        m_SystemDateTime = "";
        m_VDir = "";
        m_bRequestPosterOK = false;
        m_bRequestClassOK = false;
        m_bLoadNoticeOK = false;
        m_bRequestWeatherOK = false;

        m_PosterRecordList.clear();
        m_VodClassRecordList.clear();

        m_WeatherRecord.m_City = "";
        m_WeatherRecord.m_CityID = "";
        m_WeatherRecord.m_Date = "";
        m_WeatherRecord.m_Weather = "";
        m_WeatherRecord.m_Temperature = "";
        m_WeatherRecord.m_ImageDay = "";
        m_WeatherRecord.m_ImageNight = "";

        m_Update.m_VersionCode = 0;
        m_Update.m_VersionName = "";
        m_Update.m_DownloadURL = "";
        m_Update.m_UpdateInfo	 = "";

        // Any earlier login is dropped on reload; AutoLogin runs again after MSG_LOAD_OK.
        m_App.setbLogin(false);

        m_MainLinearLayout.removeAllViews();

        if(bShowConnectInfo)
            ShowConnectServerInfo();

        readSettings();
        InitData();

        //显示闪屏
        ShowSplash();

        requestSystemTimeADI();             //请求系统时间
        requestVDir();                      //请求虚拟目录
        requestPosterADI();                 //请求首页推荐
        requestVodClassADI();               //请求影院分类
        requestWeather();                   //请求天气
        requestUpdate();                    //版本检查
        requestNotice();                    //请求公告

        // Started after the requests, so its tick count measures the time since they were sent.
        StartTimerTask_Splash();            //开启闪屏时钟
    }

    /**
     * Shows the tip box with whatever text it last held.
     */
    void ShowConnectServerInfo()
    {
        m_InfoLayout.setVisibility(View.VISIBLE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTINGS)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                m_ServerAddress = m_App.getServerAddress();
                Log.d(TAG, "新服务器地址："+m_ServerAddress);
                if(m_ServerAddress.equals("0.0.0.0"))
                {
                    m_MainLinearLayout.removeAllViews();
                    Log.d(TAG, "重新搜索服务器！");
                    SearchServerIP();
                }
                else
                {
                    LoadAndConnectServer(true);
                }
            }
        }
        else if (requestCode == REQUEST_CODE_LIVE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // Null when no notice text view has been created yet, for example when every
                // notice had expired.
                if (m_NoticeTextView != null)
                {
                    Log.d(TAG, "startScroll");
                    m_NoticeTextView.startScroll();
                }
            }
        }
    }

    //添加首页推荐
    void AddPoster()
    {
        // Lays out up to kPosterCount posters: a large poster 0 on the left, then small posters in
        // columns of two to its right. Every poster starts with the placeholder drawable, and an
        // ImageDownloader loads the thumbnail sized for its slot. Tag i links each view back to
        // m_PosterRecordList.
        if(m_ProgramLayout==null)
            return;

        m_ProgramLayout.removeAllViews();

        //首页推荐19张图
        int number = kPosterCount;
        if(m_PosterRecordList.size()<kPosterCount)
            number = m_PosterRecordList.size();
        int height = (int) (kFirstPosterHeight*m_ZoomRatio);
        int width = (int) (kFirstPosterWidth*m_ZoomRatio);
        Log.d(TAG,"m_ContentLayout.getHeight() ="+m_ContentLayout.getHeight());
        // Two small posters plus one gap fill the large poster's height. At zoom 1, (425 - 5) / 2
        // = 210, so small posters are 210 x 210.
        int small_height =(int)((height-kImageInterval*m_ZoomRatio)/2);
        int small_width =(int)(small_height*kImageHeightWidthRatio);

        for (int i = 0;i < number;++i)
        {
            AlphaImageView img = new AlphaImageView(this);                                   //海报
            img.m_bRoundCorner = true;
            img.m_RoundCornerradius = 12;
            img.m_FocusZoomRatio = 1.15f;
            img.m_ZoomRatio = m_ZoomRatio;
            img.m_bReflected = true;
            img.m_bShowText = true;
            img.m_Text = m_PosterRecordList.get(i).m_Name;

            if(i==0)
            {
                img.m_RoundCornerradius = 20;
                img.m_FocusZoomRatio = 1.06f;
                img.m_ReflectedRatio = 1.3f;
            }
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(getResources().getIdentifier(m_PosterPlaceHolderImage, "drawable", m_AppPackageName));
            //若为资源，图标提示，并且更新海报的图标
            if(m_PosterRecordList.get(i).m_IsResource.equals("1"))
            {
                img.setTypeIconResource(getResources().getIdentifier("resourceicon", "drawable", m_AppPackageName));
            }
            //查看有没有最新节目
            long daysDif = (long)kNewLabDays *24*60*60*1000;
            long dateDif = DateTime2Long(m_PosterRecordList.get(i).m_PublisherDate) + daysDif;

            if (m_longSystemDateTime < dateDif)
            {
                img.setLabImageResource(getResources().getIdentifier("newlab", "drawable", m_AppPackageName));
            }
            img.setClickable(true);
            img.setFocusable(true);
            int viewid = ID_POSTER_ID +i;
            img.setId(viewid);
            img.setTag(i);
            img.init();

            if(!m_PosterRecordList.get(i).m_ThumbnailImageURL.equals(""))
            {
                // Thumbnail paths are server-relative and are joined to the server address.
                String imageURL = String.format("http://%s%s", m_ServerAddress, m_PosterRecordList.get(i).m_ThumbnailImageURL);
                ImageDownloader thread = new ImageDownloader();
                if(i==0)
                    thread.setNewSize(width,height);
                else
                    thread.setNewSize(small_width,small_height);
                thread.setScaleType(5);
                thread.setImageView(img);
                thread.execute(imageURL);
            }

            if (i == 0)
            {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
                param.setMargins((int) (40 * m_ZoomRatio), (int) (20 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (5 * m_ZoomRatio));
                m_ProgramLayout.addView(img, param);
            }
            else
            {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(small_width, small_height);
                // Odd indices form the top row, each to the right of the poster before it. Even
                // indices sit below the preceding odd poster and to the right of the one two back.
                // So 1 and 2 form the first column beside poster 0, 3 and 4 the next, and 18
                // posters fill nine columns.
                if(i%2==1)      //奇数
                {
                    int leftviewid = viewid-1;
                    param.addRule(RelativeLayout.RIGHT_OF, leftviewid);
                    param.setMargins((int)(kImageInterval*m_ZoomRatio),(int)(20*m_ZoomRatio),(int)(0*m_ZoomRatio),(int)(0*m_ZoomRatio));
                }
                else if(i%2==0)   //偶数
                {
                    int leftviewid = viewid-2;
                    int downviewid = viewid-1;
                    param.addRule(RelativeLayout.RIGHT_OF, leftviewid);
                    param.addRule(RelativeLayout.BELOW, downviewid);
                    param.setMargins((int)(kImageInterval*m_ZoomRatio),(int)(kImageInterval*m_ZoomRatio),(int)(0*m_ZoomRatio),(int)(10*m_ZoomRatio));
                }
                m_ProgramLayout.addView(img,param);
            }

            // Poster 0 moves focus up to the first tab and right to poster 1. Top-row posters move
            // down to the poster below them, and bottom-row posters stay put on down.
            if(i==0)
            {
                img.setNextFocusLeftId(ID_POSTER_ID);
                img.setNextFocusRightId(ID_POSTER_ID +1);
                img.setNextFocusDownId(ID_POSTER_ID);
                img.setNextFocusUpId (ID_TABBARBTN_ID);
            }
            else
            {
                if(i%2==1)
                {
                    img.setNextFocusDownId(viewid+1);
                }
                else if(i%2==0)
                {
                    img.setNextFocusDownId(viewid);
                }
            }
            // The last two posters keep right focus on themselves so that focus cannot leave the
            // grid on the right.
            if(i==number-1 || i == number-2)
            {
                img.setNextFocusRightId(viewid);
            }

            img.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if(hasFocus)
                    {
                        // Scrolls the whole strip to the end when a focused poster's right edge
                        // passes the scroll view's width, and back to the start otherwise; there
                        // is no position in between.
                        if (view.getX() + view.getWidth() + 1 > m_hsvProgram.getMeasuredWidth() )
                        {
                            m_hsvProgram.smoothScrollTo(m_hsvProgram.getWidth(), 0);
                        }
                        else
                        {
                            m_hsvProgram.smoothScrollTo(0,0);
                        }
                    }
                    else
                    {
                        int index = (Integer) view.getTag();
                    }

                }
            });

            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int index = (Integer) view.getTag();
                    view.requestFocusFromTouch();
                    // Records with an empty id do not open a detail screen.
                    if(!m_PosterRecordList.get(index).m_ID.equals(""))
                        ShowDetailActivity(index);}
            });
        }

        // Transparent spacers: a one-pixel row below poster 1, and an 80*zoom-wide column to the
        // right of poster 18 that adds room after the last column.
        LinearLayout UpLine = new LinearLayout (this);
        RelativeLayout.LayoutParams paramUpLine = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,1);
        paramUpLine.addRule(RelativeLayout.BELOW,ID_POSTER_ID +1);
        UpLine.setBackgroundColor(0x00000000);
        m_ProgramLayout.addView(UpLine, paramUpLine);

        LinearLayout RightLine = new LinearLayout (this);
        RelativeLayout.LayoutParams paramRightLine = new RelativeLayout.LayoutParams(
                (int)(80*m_ZoomRatio),RelativeLayout.LayoutParams.MATCH_PARENT);
        paramRightLine.addRule(RelativeLayout.RIGHT_OF,ID_POSTER_ID +18);
        RightLine.setBackgroundColor(0x00000000);
        m_ProgramLayout.addView(RightLine, paramRightLine);
    }

    /**
     * Resource records open ResourceReaderActivity and the others open DetailActivity. The
     * ProgramRecord is passed whole as an extra, so it must be Serializable or Parcelable.
     */
    void ShowDetailActivity(int posterIndex)
    {
        if(posterIndex<m_PosterRecordList.size())
        {

            if(m_PosterRecordList.get(posterIndex).m_IsResource.equals("1"))
            {
                Intent intent = new Intent(this, ResourceReaderActivity.class);
                intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_PosterRecordList.get(posterIndex));
                startActivity(intent);
            }
            else
            {
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_PosterRecordList.get(posterIndex));
                startActivity(intent);
            }
        }
    }

    /**
     * Callable from timer and worker threads, since Handler.sendMessage queues the message for the
     * main looper.
     */
    private void SendMessage(int what)
    {
        Message message = new Message();
        message.what = what;
        m_MessageHandler.sendMessage(message);
    }

    private void SendMessage(int what,int arg1)
    {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        m_MessageHandler.sendMessage(message);
    }

    //开启更新公告时钟
    void StartTimerTask_UpdateNotice()
    {
        // Calls requestNotice at once and then every 15 s at a fixed rate; each call starts a new
        // request thread.
        StopTimerTask_UpdateNotice();

        if (m_Timer_UpdateNotice == null)
        {
            m_Timer_UpdateNotice = new Timer();
        }

        if (m_TimerTask_UpdateNotice == null)
        {
            m_TimerTask_UpdateNotice = new TimerTask()
            {
                @Override
                public void run()
                {
                    requestNotice();
                }
            };
        }

        if ((m_Timer_UpdateNotice != null) && (m_TimerTask_UpdateNotice != null))
            m_Timer_UpdateNotice.scheduleAtFixedRate(m_TimerTask_UpdateNotice, 0, 15*1000);                         //15秒
    }

    //停止更新公告时钟
    void StopTimerTask_UpdateNotice()
    {
        if (m_Timer_UpdateNotice != null)
        {
            m_Timer_UpdateNotice.cancel();
            m_Timer_UpdateNotice = null;
        }

        if (m_TimerTask_UpdateNotice != null)
        {
            m_TimerTask_UpdateNotice.cancel();
            m_TimerTask_UpdateNotice = null;
        }
    }

    //开启系统时钟
    void StartTimerTask_SystemTime()
    {
        // Adds exactly 1000 ms per tick at a fixed rate, so the clock follows server time without
        // reading the device clock. Each tick also refreshes the date shown in the notice bar.
        StopTimerTask_SystemTime();

        if (m_Timer_SystemTime == null)
        {
            m_Timer_SystemTime = new Timer();
        }

        if (m_TimerTask_SystemTime == null)
        {
            m_TimerTask_SystemTime = new TimerTask()
            {
                @Override
                public void run()
                {
                    m_longSystemDateTime = m_longSystemDateTime + 1000;
                    m_App.setSystemDateTime(m_longSystemDateTime);
                    SendMessage(MSG_UPDATE_DISPLAYDATETIME);
                }
            };
        }

        if ((m_Timer_SystemTime != null) && (m_TimerTask_SystemTime != null))
            m_Timer_SystemTime.scheduleAtFixedRate(m_TimerTask_SystemTime, 0, 1000);                         //1秒
    }

    //停止系统时钟
    void StopTimerTask_SystemTime()
    {
        if (m_Timer_SystemTime != null)
        {
            m_Timer_SystemTime.cancel();
            m_Timer_SystemTime = null;
        }

        if (m_TimerTask_SystemTime != null)
        {
            m_TimerTask_SystemTime.cancel();
            m_TimerTask_SystemTime = null;
        }
    }

    //开启检测网络时钟
    void StartTimerTask_CheckNetwork()
    {
        // Polls every 500 ms with a fixed delay. After 60 ticks (about 30 s) loading proceeds even
        // without a connection.
        StopTimerTask_CheckNetwork();

        if (m_Timer_CheckNetwork == null)
        {
            m_Timer_CheckNetwork = new Timer();
        }

        if (m_TimerTask_CheckNetwork == null)
        {
            m_TimerTask_CheckNetwork = new TimerTask()
            {
                @Override
                public void run()
                {
                    ++m_CheckNetworkTime;

                    if ((m_CheckNetworkTime>=60) || CheckNetwork())
                    {
                        // The task cancels itself before posting, so MSG_CHECKNETWORK_OK is posted
                        // only once per start.
                        cancel();
                        SendMessage(MSG_CHECKNETWORK_OK);
                    }
                }
            };
        }

        if ((m_Timer_CheckNetwork != null) && (m_TimerTask_CheckNetwork != null))
            m_Timer_CheckNetwork.schedule(m_TimerTask_CheckNetwork, 0, 500);                         //0.5秒
    }

    //停止检测网络时钟
    void StopTimerTask_CheckNetwork()
    {
        if (m_Timer_CheckNetwork != null)
        {
            m_Timer_CheckNetwork.cancel();
            m_Timer_CheckNetwork = null;
        }

        if (m_TimerTask_CheckNetwork != null)
        {
            m_TimerTask_CheckNetwork.cancel();
            m_TimerTask_CheckNetwork = null;
        }
        m_CheckNetworkTime = 0;
    }

    //开启欢迎界面时钟
    void StartTimerTask_Splash()
    {
        // Polls every 500 ms. MSG_LOAD_OK needs the virtual directory, server time, posters,
        // classes and notices plus at least 6 ticks; weather is not required. After 30 ticks (15
        // s) without all of them, MSG_LOAD_ERROR is posted instead.
        StopTimerTask_Splash();

        if (m_Timer_Splash == null)
        {
            m_Timer_Splash = new Timer();
        }

        if (m_TimerTask_Splash == null)
        {
            m_TimerTask_Splash = new TimerTask()
            {
                @Override
                public void run()
                {
                    ++m_CheckTimes;	//最小计时时间为3秒

                    //3秒后必须同时收到以下5个数据才能进入程序
                    if(!m_VDir.equals("")&&!m_SystemDateTime.equals("") &&
                            m_bRequestPosterOK&&m_bRequestClassOK&&m_bLoadNoticeOK &&
                            m_CheckTimes>=6)
                    {
                        SendMessage(MSG_LOAD_OK);
                    }
                    else if(m_CheckTimes>=30)
                    {
                        SendMessage(MSG_LOAD_ERROR);
                    }

                }
            };
        }

        if ((m_Timer_Splash != null) && (m_TimerTask_Splash != null))
            m_Timer_Splash.schedule(m_TimerTask_Splash, 0, 500);                         //0.5秒
    }

    //停止欢迎界面时钟
    void StopTimerTask_Splash()
    {
        if (m_Timer_Splash != null)
        {
            m_Timer_Splash.cancel();
            m_Timer_Splash = null;
        }

        if (m_TimerTask_Splash != null)
        {
            m_TimerTask_Splash.cancel();
            m_TimerTask_Splash = null;
        }

        // Reset so that the next start counts its ticks from zero.
        m_CheckTimes = 0;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in GMT+8 into epoch milliseconds. On a parse failure the
     * calendar keeps the current time from Calendar.getInstance, and that value is returned.
     */
    public long DateTime2Long(String dateTime)
    {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            calendar.setTime(sdf.parse(dateTime));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        } catch (java.text.ParseException e)
        {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    //处理系统时间
    private void DealSysTime()
    {
        // Turns the server's "yyyy-MM-dd HH:mm:ss" string, read in GMT+8, into the millisecond
        // base for the ticking clock. A parse failure leaves the current device time as the base.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar cal	= Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            cal.setTime(sdf.parse(m_SystemDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        m_longSystemDateTime = cal.getTimeInMillis();
    }

    //调试输出
    void DebugLog(String strMessage)
    {
        Log.d(TAG, strMessage);
    }

    //--------------------------get请求接口数据--------------------------
    //请求系统时间接口
    public void requestSystemTimeADI()
    {
        // Makes up to five attempts, but only an exception causes a retry. Any HTTP reply, even
        // one that is not 200, ends the loop and posts MSG_REQUEST_SYSTIME_OK, and the handler
        // ignores an empty time. Connect and read timeouts of 5 s each bound every attempt.
        new Thread()
        {

            @Override
            public void run()
            {
                super.run();
                for (int i = 0; i < 5; ++i)
                {
                    try
                    {
                        String serviceTime_url = String.format("http://%s/viewgood/adi/portal/GetServeceTime.ashx", m_ServerAddress);
                        URL url = new URL(serviceTime_url);
                        DebugLog("请求系统时间URL：" + serviceTime_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setUseCaches(false);
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if (code == 200)
                        {
                            InputStream is = conn.getInputStream();
                            ParseXML parser = new ParseXML();
                            m_SystemDateTime=parser.GetSystemDateTimeADIXML(is);
                            DebugLog("服务器系统时间：" + m_SystemDateTime);
                        }
                        conn.disconnect();
                        SendMessage(MSG_REQUEST_SYSTIME_OK);
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }.start();
    }

    //请求虚拟目录接口
    public void requestVDir()
    {
        // Same retry rule as the time request: a reply of any status ends the loop and posts
        // MSG_REQUEST_VDIR_OK, and only a 200 reply fills m_VDir.
        new Thread()
        {

            @Override
            public void run()
            {
                super.run();

                for(int i = 0;i<5;++i)
                {
                    try
                    {
                        String vdir_url = String.format("http://%s/viewgood/adi/portal/Get_ApplicationPath.ashx", m_ServerAddress);
                        URL url = new URL(vdir_url);
                        DebugLog("请求虚拟目录URL：" + vdir_url);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setUseCaches(false);
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if(code==200)
                        {
                            InputStream is = conn.getInputStream();
                            ParseXML parser = new ParseXML();
                            m_VDir = parser.GetVDirADIXML(is);
                            DebugLog("动态接口的虚拟目录："+ m_VDir);
                        }
                        conn.disconnect();
                        SendMessage(MSG_REQUEST_VDIR_OK, 0);
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        }.start();
    }

    //请求首页推荐接口
    public void requestPosterADI()
    {
        // A 200 reply replaces the list with the parsed records and pads it with 无节目 records up to
        // 19, so 12 parsed posters get 7 fillers; only then is the flag set. A reply that is not
        // 200 ends the loop with the flag still false, and so does a fifth failed attempt.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                for (int i = 0; i < 5; ++i)
                {
                    try
                    {
                        String homepage_url = String.format("http://%s/viewgood/adi/adi/%s/Top/%s_Top_recommend_class_1_all.xml", m_ServerAddress, m_ADIDir, m_ADIDir);
                        DebugLog("请求首页推荐URL：" + homepage_url);
                        URL url = new URL(homepage_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setUseCaches(false);
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if (code == 200)
                        {
                            InputStream is = conn.getInputStream();
                            m_PosterRecordList.clear();
                            ParseXML parser = new ParseXML();
                            parser.ParseProgramADIXML(is, m_PosterRecordList);
                            int posterCount = m_PosterRecordList.size();
                            if (posterCount < kPosterCount)
                            {
                                int lop = kPosterCount - posterCount;
                                for (int j = 0; j < lop; ++j)
                                {
                                    ProgramRecord r = new ProgramRecord();
                                    r.m_Name = "无节目";
                                    m_PosterRecordList.add(r);
                                }
                            }
                            m_bRequestPosterOK = true;
                        }
                        conn.disconnect();
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }

                    if (i == 5-1)
                    {
                        m_bRequestPosterOK = false;
                    }
                }
            }
        }.start();
    }

    //请求点播分类接口
    public void requestVodClassADI()
    {
        // Only a 200 reply replaces the class list and sets the flag. Any other reply ends the
        // loop with the flag false, and after the fifth exception the flag is forced false.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                for(int i = 0;i<5;++i)
                {
                    try
                    {
                        String vodclass_url = String.format("http://%s/viewgood/adi/adi/%s/Class/%s_Class_1.xml", m_ServerAddress, m_ADIDir, m_ADIDir);
                        DebugLog("请求分类URL：" + vodclass_url);
                        URL url = new URL(vodclass_url);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if(code==200)
                        {
                            InputStream is = conn.getInputStream();
                            m_VodClassRecordList.clear();
                            ParseXML parser = new ParseXML();
                            parser.ParseVodClassADIXML(is,m_VodClassRecordList);
                            m_bRequestClassOK = true;
                        }
                        conn.disconnect();
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }

                    if(i==5-1)
                    {
                        m_bRequestClassOK = false;
                        break;
                    }
                }
            }
        }.start();
    }

    //请求天气接口
    public void requestWeather()
    {
        // The weather flag is set after any reply, even one that is not 200; the splash check does
        // not wait for it.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                for(int i = 0;i<5;++i)
                {
                    try
                    {
                        String weather_url = String.format("http://%s/viewgood/adi/adi/%s/Weather/weather.xml", m_ServerAddress, m_ADIDir);
                        DebugLog("请求天气URL：" + weather_url);
                        URL url = new URL(weather_url);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if(code==200)
                        {
                            InputStream is = conn.getInputStream();
                            ParseXML parser = new ParseXML();
                            parser.ParseWeatherXML(is,m_WeatherRecord);
                        }
                        conn.disconnect();
                        m_bRequestWeatherOK = true;
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }

                    if(i==5-1)
                    {
                        m_bRequestWeatherOK = false;
                        break;
                    }
                }
            }
        }.start();
    }

    //请求登录接口
    public void requestLogin()
    {
        // Sends the user name and password as UTF-8 query parameters, with a random UUID as the
        // Cookies value. A JSON reply containing Msg means the login was rejected. Otherwise the
        // user fields go into m_App, the login flag is set and MSG_REQUEST_LOGIN_OK is posted.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                for(int i = 0;i<5;++i)
                {
                    try
                    {
                        UUID uuid = UUID.randomUUID();
                        String cGUID = uuid.toString();
                        // URLEncoder encodes a space as +, so each + is rewritten to %20: "a b"
                        // becomes "a+b" and then "a%20b". A literal plus is already encoded as %2B
                        // and is not affected.
                        String Login_URL = String.format("http://%s/%s/pad/portal/Get_UserLogin_Client.ashx?UserName=%s&PassWord=%s&Cookies=%s", m_ServerAddress, m_VDir,
                                URLEncoder.encode(m_UserName, "utf-8").replaceAll("\\+", "%20"), URLEncoder.encode(m_UserPass, "utf-8").replaceAll("\\+", "%20"), cGUID);

                        URL url = new URL(Login_URL);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if(code==200)
                        {
                            InputStream is = conn.getInputStream();
                            String json = Common.inputStream2String(is);
                            JSONObject result = new JSONObject(json);
                            // Any reply that has a Msg field counts as a failure, whatever the
                            // message says.
                            if(result.has("Msg"))
                            {
                                String strMsg = result.getString("Msg");
                                DebugLog(strMsg);
                                SendMessage(MSG_REQUEST_LOGIN_ERROR);
                            }
                            else
                            {
                                m_App.setUserName(result.getString("UserName"));
                                // A JSON null NickName falls back to UserName for the name shown
                                // in the title bar.
                                if(!result.isNull("NickName"))
                                    m_App.setUserNickName(result.getString("NickName"));
                                else
                                    m_App.setUserNickName(result.getString("UserName"));
                                m_App.setUserPass(m_UserPass);
                                m_App.setUserGUID(result.getString("UserGUID"));
                                m_App.setUserID(result.getString("UserID"));
                                m_App.setbLogin(true);

                                SendMessage(MSG_REQUEST_LOGIN_OK);
                            }
                        }
                        else
                            SendMessage(MSG_REQUEST_LOGIN_ERROR);
                        conn.disconnect();
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (JSONException e)
                    {
                    }

                    // Only the fifth exception reaches this point; JSON errors are swallowed and
                    // retried without logging.
                    if(i==5-1)
                    {
                        SendMessage(MSG_REQUEST_LOGIN_ERROR);
                    }
                }
            }
        }.start();
    }
    //--------------------------get请求接口数据--------------------------

    //显示服务器选择信息
    void ShowServerSelect()
    {
        // Lists the found server addresses as buttons in a scrolling column over the main layout.
        // The first button is focused and highlighted, and up/down focus is chained by id from
        // ID_BTN_CONTENT_BASE.
        m_svSelectServer = new ScrollView (this);
        m_svSelectServer.setBackgroundColor (0x55000000);
        m_svSelectServer.setVerticalScrollBarEnabled (false);
        RelativeLayout.LayoutParams animLayoutparam = new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animLayoutparam.addRule (RelativeLayout.CENTER_IN_PARENT);
        animLayoutparam.setMargins(0, (int)(100*m_ZoomRatio), 0, (int)(80*m_ZoomRatio));
        m_MainRelativeLayout.addView (m_svSelectServer, animLayoutparam);
        m_LayoutServerSelect = new LinearLayout (this);
        m_LayoutServerSelect.setOrientation (LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainlayoutparam = new LinearLayout.LayoutParams (
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        m_svSelectServer.addView (m_LayoutServerSelect, mainlayoutparam);

        TextView tv = new TextView (this);
        tv.setText("服务器地址");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*m_ZoomRatio));
        tv.setTextColor(Color.YELLOW);
        tv.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        tv.setGravity(Gravity.CENTER);
        tv.setFocusable(true);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams (
                RelativeLayout.LayoutParams.MATCH_PARENT, (int)(60*m_ZoomRatio));
        m_LayoutServerSelect.addView(tv, param1);

        int size = m_ServerAddressList.size();
        for (int i = 0;i < size;++i)
        {
            Button btn = new Button (this);
            btn.setText(m_ServerAddressList.get(i));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18*m_ZoomRatio));
            btn.setGravity(Gravity.CENTER);
            btn.setPadding ((int)(100*m_ZoomRatio), 0, (int)(100*m_ZoomRatio), 0);
            btn.setTag (i);
            int view_id = ID_BTN_CONTENT_BASE + i;
            btn.setId (view_id);
            btn.setTextColor (Color.WHITE);
            btn.setBackgroundColor (0x00000000);

            // The first button's up, left and right point to itself, so focus cannot leave the
            // list; middle and last buttons only step up and down.
            if (i == 0)
            {
                btn.setNextFocusUpId (view_id);
                btn.setNextFocusLeftId (view_id);
                btn.setNextFocusRightId (view_id);
                btn.setNextFocusDownId (view_id + 1);
                btn.requestFocus();
                btn.setTextColor(Color.BLACK);
                btn.setBackgroundColor(0xccffff00);
            }
            else if (i == size -1)
            {
                btn.setNextFocusUpId (view_id - 1);
                btn.setNextFocusLeftId (view_id);
                btn.setNextFocusDownId (view_id);
                btn.setNextFocusRightId (view_id);
            }
            else
            {
                btn.setNextFocusUpId (view_id - 1);
                btn.setNextFocusLeftId (view_id);
                btn.setNextFocusDownId (view_id + 1);
                btn.setNextFocusRightId (view_id);
            }

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams (
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int)(60*m_ZoomRatio));
            m_LayoutServerSelect.addView(btn, param);
            btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    Button btn = (Button)view;
                    int index = (Integer)btn.getTag();
                    String text = btn.getText().toString();
                    if(hasFocus)
                    {
                        btn.setTextColor(Color.BLACK);
                        btn.setBackgroundColor (0xccffff00);
                    }
                    else
                    {
                        btn.setTextColor(Color.WHITE);
                        btn.setBackgroundColor(0x00000000);
                    }
                }
            });

            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    Button btn = (Button)v;
                    String text = btn.getText().toString();
                    int index = (Integer)btn.getTag();

                    // Takes the address from the button text, saves it, removes the list and
                    // continues with the splash and network check, as in the single-server case.
                    m_ServerAddress = btn.getText().toString();
                    SaveServerIP();
                    if(m_svSelectServer!=null)
                        m_MainRelativeLayout.removeView(m_svSelectServer);
                    ShowSplash();
                    StartTimerTask_CheckNetwork();
                }
            });
        }
    }

    /**
     * commit writes synchronously, so the saved address is stored before the connection starts.
     */
    void SaveServerIP()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_App);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MainActivity.BUNDLE_KEY_SERVER_ADDRESS, m_ServerAddress);
        editor.commit();
    }

    /**
     * Not cancelable with back; the OK button only closes it, and retrying is left to the home
     * tab.
     */
    void ShowUnConnectDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法连接服务器，请检查网络设置和设置里的服务器地址是否正确，稍后再点击首页重试！");
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.create().show();
    }

    /**
     * Shows the server's update text. Confirming starts the download, cancel just closes, and back
     * cannot dismiss it.
     */
    void ShowUpdateDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("版本升级");
        builder.setMessage(m_Update.m_UpdateInfo);
        builder.setIcon(R.drawable.icon);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                DownLoadFile();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.create().show();
    }

    //下载文件
    public void DownLoadFile()
    {
        // Shows a horizontal progress dialog, then downloads m_DownloadURL on a worker thread to
        // update.apk inside a download folder under the storage path. Success posts
        // MSG_DOWNLOAD_FILE_OK so the main thread starts the install.
        m_ProgressDialog = new ProgressDialog(this);
        m_ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_ProgressDialog.setMessage("正在下载更新");
        m_ProgressDialog.show();

        new Thread()
        {
            @Override
            public void run() {
                super.run();

                for(int i =0;i<5;++i)
                {
                    try
                    {
                        Log.d(TAG,"下载文件URL："+m_Update.m_DownloadURL);

                        // An empty URL ends the download at once, without any retry.
                        if(m_Update.m_DownloadURL.equals(""))
                        {
                            m_ProgressDialog.dismiss();       //结束掉进度条对话框
                            return;
                        }

                        URL url = new URL(m_Update.m_DownloadURL);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if (code == 200)
                        {
                            InputStream is = conn.getInputStream();
                            // The folder is created on demand with mkdir, which creates only the
                            // last path level.
                            String path = m_SDCardPathName + "download";
                            File file = new File(path);
                            if (!file.exists())
                                file.mkdir();

                            m_DownLoadFilePathName = file.getPath()+"/update.apk";

                            // getContentLength returns -1 when the server sends no Content-Length
                            // header.
                            m_ProgressDialog.setMax(conn.getContentLength());
                            SaveFile(is);
                            m_ProgressDialog.dismiss();//结束掉进度条对话框
                            SendMessage(MSG_DOWNLOAD_FILE_OK, 0);
                        }
                        else
                            m_ProgressDialog.dismiss();
                        conn.disconnect();
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }

                    if(i==5-1)
                    {
                        m_ProgressDialog.dismiss();       //结束掉进度条对话框
                    }
                }
            }
        }.start();
    }

    //保存文件
    void SaveFile(InputStream is)
    {
        // Deletes any previous file, then copies the stream in 1024-byte chunks and sets progress
        // to the running byte total; 3000 bytes arrive as reads of 1024, 1024 and 952. Exceptions
        // are caught and logged here.
        Log.d(TAG,"保存到本地，路径："+m_DownLoadFilePathName);
        if(m_DownLoadFilePathName.equals(""))
            return;

        File file = new File(m_DownLoadFilePathName);
        if (file.exists())
            file.delete();
        try {
            byte[] buffer = new byte[1024];
            int length = 0;
            OutputStream op = new FileOutputStream(m_DownLoadFilePathName);
            int current = 0;

            while ((length = is.read(buffer)) != -1) {
                op.write(buffer, 0, length);
                current += length;
                m_ProgressDialog.setProgress(current);
            }

            op.close();
            is.close();
            Log.d(TAG,"保存到本地完成");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //安装APK
    void InstallAPK()
    {
        File file = new File(m_DownLoadFilePathName);
        if (!file.exists())
        {
            Log.d(TAG,"APK文件不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        Uri data = Uri.parse("file://" + file.toString());
        intent.setDataAndType(data, type);
        startActivity(intent);
    }

    //--------------------------get请求接口数据--------------------------
    public void requestNotice()
    {
        // A 200 reply replaces m_NoticeRecordList, and MSG_REQUEST_NOTICE_OK is posted after any
        // reply. Called both by LoadAndConnectServer and every 15 s by the notice timer.
        new Thread()
        {

            @Override
            public void run()
            {
                super.run();
                for (int i = 0; i < 5; ++i)
                {
                    try
                    {
                        String requestURL = String.format("http://%s/viewgood/adi/adi/%s/Notice/Notice.xml", m_ServerAddress, m_ADIDir);
                        URL url = new URL(requestURL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if (code == 200)
                        {
                            InputStream is = conn.getInputStream();
                            m_NoticeRecordList.clear();
                            ParseXML parser = new ParseXML();
                            parser.ParseNoticeADIXML(is,m_NoticeRecordList);
                        }
                        conn.disconnect();
                        SendMessage(MSG_REQUEST_NOTICE_OK, 0);
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * A 200 reply fills m_Update. MSG_REQUEST_UPDATE_OK is posted after any reply and also after
     * the fifth failed attempt; in that case the handler finds version code 0, reset by
     * LoadAndConnectServer, and shows nothing.
     */
    public void requestUpdate()
    {
        new Thread()
        {

            @Override
            public void run()
            {
                super.run();

                for(int i = 0;i<5;++i)
                {
                    try
                    {
                        String version_url = String.format("http://%s/viewgood/adi/adi/%s/update/%s", m_ServerAddress, m_ADIDir, m_UpdateXMLFileName);
                        URL url = new URL(version_url);
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        conn.setUseCaches(false); 	//不使用缓存
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        if(code==200)
                        {
                            InputStream is = conn.getInputStream();
                            ParseXML parser = new ParseXML();
                            parser.ParseUpdate(is,m_Update);
                        }
                        conn.disconnect();
                        SendMessage(MSG_REQUEST_UPDATE_OK, 0);
                        break;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (SAXException e)
                    {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Throwable e)
                    {
                    }

                    if(i==5-1)
                    {
                        SendMessage(MSG_REQUEST_UPDATE_OK, 0);
                    }
                }
            }
        }.start();
    }

    //加载登录对话框
    public void ShowLoginDialog()
    {
        // Dialog behaviour lives in LoginDialogFragment; it is added without a tag.
        LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
        // 自动登录失败时首页可能已被其他界面遮住（状态已保存），对话框在回到首页时显示
        getFragmentManager().beginTransaction().add(loginDialogFragment, null).commitAllowingStateLoss();
    }

    /**
     * Logs in with the saved credentials only when auto-login was saved as "1".
     */
    public void AutoLogin()
    {
        if(m_AutoLogin)
        {
            requestLogin();
        }
    }

    /**
     * Updates the login button and the shown name from m_App's login state. It then stores the
     * user name, password and both flags in preferences, with the flags as "1"/"0" for
     * readSettings to read back.
     */
    public void LoginOK(boolean memPass,boolean autoLogin)
    {
        if(m_App.getbLogin())
        {
            if (m_btnLogin.isFocused())
                m_btnLogin.setBackgroundResource(R.drawable.titlebarlogoutsel);
            else
                m_btnLogin.setBackgroundResource(R.drawable.titlebarlogout);

            String strLoginName = m_App.getUserNickName();
            m_TitleUserName.setText(strLoginName);
        }
        else
        {
            m_btnLogin.setBackgroundResource(R.drawable.titlebarlogin);
            m_TitleUserName.setText("");
        }

        m_App.setMemPass(memPass);
        m_App.setAutoLogin(autoLogin);

        String strMemPass = memPass?"1":"0";
        String strAutoLogin = autoLogin?"1":"0";

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_App);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MainActivity.BUNDLE_KEY_USER_NAME, m_App.getUserName());
        editor.putString(MainActivity.BUNDLE_KEY_USER_PASS, m_App.getUserPass());
        editor.putString(MainActivity.BUNDLE_KEY_MEM_PASS, strMemPass);
        editor.putString(MainActivity.BUNDLE_KEY_AUTO_LOGIN, strAutoLogin);
        editor.commit();
    }

    @Override
    public void onBackPressed()
    {
        // The first press, or any press more than 2 s after the previous one, shows a toast and
        // records the time. A second press within 2 s finishes and ends the process with
        // System.exit(0). Since m_ExitTime starts at 0, the first press always shows the toast.
        if((System.currentTimeMillis() - m_ExitTime) > 2000)
        {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            m_ExitTime = System.currentTimeMillis();
        }
        else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Preference keys. Values are stored and read as strings, except BUNDLE_KEY_CHANNEL_INDEX,
     * which readSettings reads with getInt.
     */
    public static final String BUNDLE_KEY_SERVER_ADDRESS	= "BUNDLE_KEY_SERVER_ADDRESS";
    public static final String BUNDLE_KEY_DEFAULT_STREAM	= "BUNDLE_KEY_DEFAULT_STREAM";
    public static final String BUNDLE_KEY_VIDEO_MODE		= "BUNDLE_KEY_VIDEO_MODE";
    public static final String BUNDLE_KEY_DEFAULT_VIDEO_PROTOCOL		= "BUNDLE_KEY_DEFAULT_VIDEO_PROTOCOL";
    public static final String BUNDLE_KEY_AUTOSTART		= "BUNDLE_KEY_AUTOSTART";
    public static final String BUNDLE_KEY_CHANGE_IP		= "BUNDLE_KEY_CHANGE_IP";
    public static final String BUNDLE_KEY_SEEKSTEP		= "BUNDLE_KEY_SEEKSTEP";
    public static final String BUNDLE_KEY_USER_NAME		= "BUNDLE_KEY_USER_NAME";
    public static final String BUNDLE_KEY_USER_PASS		= "BUNDLE_KEY_USER_PASS";
    public static final String BUNDLE_KEY_MEM_PASS		= "BUNDLE_KEY_MEM_PASS";
    public static final String BUNDLE_KEY_AUTO_LOGIN	    = "BUNDLE_KEY_AUTO_LOGIN";
    public static final String BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL	    = "BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL";
    public static final String BUNDLE_KEY_FIRST_SHOW        = "BUNDLE_KEY_FIRST_SHOW";
    public static final String BUNDLE_KEY_VOD_IJK        = "BUNDLE_KEY_VOD_IJK";
    public static final String BUNDLE_KEY_CHANNEL_INDEX        = "BUNDLE_KEY_CHANNEL_INDEX";
}
