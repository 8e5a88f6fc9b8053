/*
 * Plays one program, or a list of its parts, full screen from a server. For the chosen part and
 * stream it builds a session request, fetches the real stream URL on a background thread, and
 * gives it to a MediaPlayer drawn on the SurfaceView. Loader threads, teardown threads and the
 * one-second timer never touch views; they post to m_RequestHttpHandler, which runs each next step
 * on the UI thread. Playback starts from surfaceCreated, and every new player first tears down the
 * previous session. Remote keys, gestures and overlay panels drive seeking, pausing, part
 * switching, scaling and stream changes, and an optional ADManager interleaves ads.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.LoadedRecord;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.StreamRecord;

public class PlayerEx extends Activity implements SurfaceHolder.Callback, View.OnKeyListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, View.OnTouchListener,
        GestureDetector.OnGestureListener, MediaPlayer.OnCompletionListener {
    //常量
    private static final String TAG = "Player";
    /**
     * Default error text for the load-error dialog. It is used when the load request gets a non-OK
     * HTTP status, when all five attempts throw, or when MediaPlayer setup throws. When the server
     * answers with a false result, its own message replaces this text.
     */
    private static final String LOAD_ERROR_TEXT = "加载节目失败，请稍后重试！"; //节目加载不了时提示的文字
    /**
     * IDs for views built in code, so RelativeLayout rules and focus navigation can refer to them.
     * Other views take ranges from runtime indexes: part buttons 678+i, scale options 2345+i,
     * point buttons ID_POINT+i and stream options 5678+i. New IDs must stay clear of all these
     * ranges.
     */
    private static final int ID_FASTORSLOW = 2020;
    private static final int ID_SLIDER = 2019;
    private static final int ID_TV_TOTAL_TIME = 2018;
    private static final int ID_TV_CURRENT_TIME = 2017;
    /**
     * Point button i gets ID_POINT + i. The slider's up-navigation targets ID_POINT itself, which
     * is the first point, so pressing up from the slider lands on point 1 when the part has
     * points.
     */
    private static final int ID_POINT = 4000;
    private static final int ID_BTN_SCALE = 6780;
    private static final int ID_BTN_STREAM = 6781;
    /**
     * The loading text uses this ID in its BELOW rule, so it must be set on the progress bar
     * before that rule is added.
     */
    private static final int ID_LOADING_PROGRESS = 10086;
    private static final int ID_TV_INFO = 20000;

    /**
     * Keys shared by the launching intent, the saved instance state and the result intent built in
     * ClosePlayer. The caller reads back the same keys it passed in.
     */
    public static final String BUNDLE_KEY_PROGRAM_NAME = "BUNDLE_KEY_PROGRAM_NAME";//节目名称
    public static final String BUNDLE_KEY_PROGRAM_PART_INDEX = "BUNDLE_KEY_PROGRAM_PART_INDEX";//如果是分集剧，记录当前播的分集号
    /**
     * Holds a millisecond position stored as a decimal string, not an int. Both GetAllParameters
     * and ClosePlayer expect that form.
     */
    public static final String BUNDLE_KEY_CURRENT_POS = "BUNDLE_KEY_CURRENT_POS";//当前播放的位置
    /**
     * The part list and program record arrive as Serializable extras and are read only in
     * onCreate.
     */
    public static final String BUNDLE_KEY_PLAYER_PART_LIST = "BUNDLE_KEY_PLAYER_PART_LIST";
    public static final String BUNDLE_KEY_PROGRAM_RECORD = "BUNDLE_KEY_PROGRAM_RECORD";

    //Data
    public STBApp m_App = null;
    /**
     * Every field down to m_bSupportAD is overwritten by InitData from the application object, so
     * these initial values only hold before onCreate.
     */
    private String m_ServerAddress = "";//服务器地址
    private float m_DisplayWidth = 0;//设备屏幕宽度
    private float m_DisplayHeight = 0;//设备屏幕高度
    /**
     * Multiplies every hard-coded pixel size in the overlays. At ratio 1.5 the 770x70 controller
     * bar becomes 1155x105.
     */
    private float m_ZoomRatio = 1.f;//Zoom ratio
    private String m_ADIDir = "";//ADI目录
    /**
     * The user name and password are written into the session request URL built in PlayPositive.
     */
    private String m_UserName = "guest";
    private String m_UserPass = "";
    /**
     * When true, every gesture and key handler first checks the ADManager play state, and
     * m_ADManager is non-null after onCreate. All other uses of m_ADManager are guarded by this
     * flag.
     */
    private boolean m_bSupportAD = false;
    private ADManager m_ADManager = null;

    /**
     * Supplies only the class ID and program ID for the ad-task request in PlayPart.
     */
    private ProgramRecord m_ProgramRecord = null;//节目
    /**
     * m_nCurrentPartIndex indexes this list. Most playback methods call get on it without a range
     * check, so the index must stay valid whenever a player exists.
     */
    private ArrayList<PartRecord> m_PartRecordList = new ArrayList<PartRecord>();//分集列表

    //Controler
    private RelativeLayout m_LayoutSettingsView = null;
    /**
     * The category buttons (scale, stream) and their option buttons live in these two columns.
     * OnSettings rebuilds them each time the panel opens.
     */
    private LinearLayout m_LayoutSettingsBtnList = null;
    private LinearLayout m_LayoutSettingsContentList = null;
    /**
     * Kept alongside the layouts so option click handlers can find the category button by ID and
     * change its label.
     */
    private ArrayList<Button> m_SettingsButtonList = new ArrayList<Button>();
    private ArrayList<Button> m_SettingsContentList = new ArrayList<Button>();
    /**
     * Part buttons in part order, so index i matches m_PartRecordList index i. Empty when there is
     * only one part.
     */
    private ArrayList<Button> m_PartBtnList = new ArrayList<Button>();//所有剧集按钮

    /**
     * Name of the preferred stream. PlayPositive overwrites it with the name of the stream it
     * actually picked, so if no stream matches it becomes the first stream's name.
     */
    private String m_DefaultStream = "高清";//码流名称，主要用于双码流视频间切换
    /**
     * Must equal one of the Common.m_strVideoScale entries. ResizeVideoSize matches entries 0 to 4
     * and leaves full-screen sizing for anything else.
     */
    private String m_strVideoMode = Common.m_strVideoScale[0];//画面显示的大小模式
    /**
     * Only "mp4 over http" and "HLS" are recognised. Any other value leaves the play URL empty,
     * and PlayPositive then shows the empty-URL dialog.
     */
    private String m_DefaultVideoProtocol = "mp4 over http";//默认播放协议
    /**
     * Written by the loader thread or by PlayVideo just before MSG_PLAY_LOADERROR is posted. The
     * handler shows whatever it holds when the message runs.
     */
    private String m_LoadErrorMsg = "";//加载节目错误信息
    private String m_strProgramName = "";//电影名称
    /**
     * Session request URL read by the loader thread. It comes from PlayPositive for the main
     * program or from MSG_PLAY_AD_URL for ad clips.
     */
    private String m_URL = null;//加载的URL
    /**
     * Set only while PauseProgram or ReplayProgram runs. OnPauseProgram ignores toggles while it
     * is true.
     */
    private boolean m_bDealing = false;//暂停的时候无法点播
    /**
     * Tracks pause separately from isPlaying, because isPlaying is also false while a player is
     * still preparing. Key and bar handlers use this flag to tell a real pause apart from loading.
     */
    private boolean m_bPauseState = false;//判断播放器是否暂停
    /**
     * True while the slider has focus or is being dragged. RefreshUI then leaves the time label
     * and slider alone, so the timer does not overwrite a position the user is choosing.
     */
    private boolean m_bProgressDraging = false;//是否正在拖动进度条
    private int m_nCurrentPartIndex = 0;//当前播放的第几分集
    /**
     * Counts refresh ticks. Once it reaches 3, RefreshUI hides the position-change overlay unless
     * a change is still in progress.
     */
    private int m_HidePosChangeView = 0;
    /**
     * Pending seek offset in units of 100 ms, so a value of 50 means +5000 ms. onDown resets it to
     * zero at the start of every touch gesture.
     */
    private int m_CurrentPositionChange = 0;
    /**
     * Keeps the position overlay on screen during a touch. onTouch clears it on ACTION_UP.
     */
    private boolean m_bChangingPos = false;//当前是否正在调整播放位置

    //Media
    private MediaPlayer m_MediaPlayer = null;
    /**
     * The surface and holder are the display target. The holder is null between surfaceDestroyed
     * and the next surfaceCreated, and PlayVideo refuses to start in that window.
     */
    private SurfaceView m_Surface = null;
    private SurfaceHolder m_SurfaceHolder = null;
    /**
     * Stream URL returned in the server's XML for the current session request. It is set to empty
     * when the server rejects the request.
     */
    private String m_LoadedURL = null;//点播后返回的URL链接
    /**
     * Session being played. It is set only when PlayVideo opens a new player, after CloseVideo has
     * torn down the old one, so each teardown targets its own session even after m_LoadedURL has
     * moved on.
     */
    private String m_PlayingURL = null;//正在播放的会话URL，关闭视频时拆除它
    /**
     * Resume position in milliseconds. It is set on pause, save and stream change, passed back
     * through ClosePlayer, and reset to 0 whenever the part changes.
     */
    private int m_nPositivePlayedPos = 0;//正片播到什么位置退出的
    /**
     * Seek target used by onPrepared in ad mode. It comes from MSG_PLAY_AD_URL's arg1 for ad clips
     * and from m_nPositivePlayedPos when the main program starts or the stream changes.
     */
    private int m_videoInitPos = 0;//播放初始位置（处理分集剧等）

    /**
     * Root of the layout inflated in onCreate. Every overlay built in InitUI is added to it, so
     * later additions draw above earlier ones unless bringToFront is used.
     */
    private RelativeLayout m_MainRelativeLayout = null;
    private RelativeLayout m_VideoRelativeLayout = null;
    private TextView m_tvCurrentTime = null;
    private TextView m_tvTotalTime = null;
    private SeekBar m_sbSlider = null;
    private ImageView m_StatusView = null;
    private ImageView m_CloseImageView = null;
    /**
     * Bottom bar holding the time labels, the slider and the point buttons. Its height switches
     * between 70 and 120 zoomed pixels depending on whether a point tooltip is shown.
     */
    private RelativeLayout m_LayoutControlerBar = null;
    private ProgressBar m_LoadingProgress = null;
    private TextView m_LoadingTextView = null;
    private RelativeLayout m_LayoutPartsView = null;
    private LinearLayout m_LinearLayoutPart = null;
    /**
     * Container for the chapter point buttons. onPrepared clears and refills it for each part.
     */
    private RelativeLayout m_LayoutPointView = null;
    private TextView m_TextViewPointInfo = null;
    private RelativeLayout m_LayoutInfoBar = null;
    private TextView m_tvProgramInfo = null;
    /**
     * Centre overlay that previews a pending seek target against the total time.
     */
    private RelativeLayout m_LayoutChangeView = null;
    private ImageView m_ImageChangeFastorSlow = null;
    private TextView m_TextViewChangeCurrent = null;
    private TextView m_TextViewChangeTotal = null;

    /**
     * Icon-plus-label images built once in InitData and reused whenever the settings panel is
     * rebuilt.
     */
    private Drawable m_DrawableLeftImage_Scale = null;
    private Drawable m_DrawableLeftImageSel_Scale = null;
    private Drawable m_DrawableLeftImage_Definition = null;
    private Drawable m_DrawableLeftImageSel_Definition = null;

    /**
     * The timer posts MSG_REFRESH_UI every second. A cancelled Timer cannot be scheduled again, so
     * StartTimerTask_Refresh_UI creates a fresh Timer and task after stopping the old ones.
     */
    private Timer m_Timer_Refresh_UI = null;
    private TimerTask m_TimerTask_Refresh_UI = null;

    //Controler
    private GestureDetector m_Detector = null;

    /**
     * The order matters. InitData must run before InitUI because every size uses m_ZoomRatio. The
     * intent lists must be loaded before anything indexes them. The ADManager needs the video
     * layout and the handler. AddParts fills m_LinearLayoutPart, so it runs after InitUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //保持屏幕被点亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置PixelFormat
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The overlays built later are added to views from this layout, so the content view must
        // be set before InitUI.
        setContentView(R.layout.player);
        m_MainRelativeLayout = (RelativeLayout) findViewById(R.id.MainRelativeLayout);
        m_VideoRelativeLayout = (RelativeLayout) findViewById(R.id.videoViewLayout);

        //init all data
        InitData();
        //获取节目列表
        if (m_PartRecordList.size() == 0) {
            // The field initializer makes this list empty for a fresh instance, so the serialized
            // list from the intent replaces it here.
            m_PartRecordList = (ArrayList<PartRecord>) getIntent().getSerializableExtra(BUNDLE_KEY_PLAYER_PART_LIST);
        }
        //获取当前节目
        if (m_ProgramRecord == null) {
            // Same pattern for the program record, which PlayPart needs for the ad request.
            m_ProgramRecord = (ProgramRecord) getIntent().getSerializableExtra(BUNDLE_KEY_PROGRAM_RECORD);
        }
        //get instance state
        if (savedInstanceState != null) {
            // Restored state wins over the intent extras, so a recreated activity resumes from the
            // position and part saved in onSaveInstanceState rather than from the starting values.
            GetAllParameters(savedInstanceState);
        } else {
            GetAllParameters(getIntent().getExtras());
        }

        // The manager gets the video layout to draw ads into and the handler to post back to. It
        // is created only in ad mode.
        if (m_bSupportAD) {
            //创建广告管理器
            m_ADManager = new ADManager(this, m_VideoRelativeLayout, m_RequestHttpHandler);
        }

        //init UI
        InitUI();

        //new touch
        m_Detector = new GestureDetector(this, this);

        //添加分集列表
        AddParts();
    }

    /**
     * Copies app-wide settings into fields and builds the two settings-category images in normal
     * and selected form.
     */
    void InitData()
    {
        if (m_App == null) {
            // Uses the application context cast to STBApp as the shared settings holder. The cast
            // only works while the manifest declares that class as the application.
            m_App = (STBApp) getApplicationContext();
        }

        // Read first, because every drawable and view size that follows is scaled by it.
        m_ZoomRatio = m_App.getZoomRatio();
        m_ServerAddress = m_App.getServerAddress();
        m_DefaultStream = m_App.getDefaultStream();
        m_strVideoMode = m_App.getDefaultVideoMode();
        m_DefaultVideoProtocol = m_App.getDefaultVideoProtocol();
        m_DisplayWidth = m_App.getDisplayWidth();
        m_DisplayHeight = m_App.getDisplayHeight();
        m_ADIDir = m_App.getADIDir();
        m_UserName = m_App.getUserName();
        m_UserPass = m_App.getUserPass();
        m_bSupportAD = m_App.getSupportAD();

        // Combines the icon resource with a text label. Its font size is 22 zoomed pixels, and its
        // last argument is 18 zoomed pixels cast to int.
        m_DrawableLeftImage_Scale = Common.CreateTextBmpDrawable(getResources(), R.drawable.scale, "显示比例", Color.WHITE,
                22.f * m_ZoomRatio, (int) (18.f * m_ZoomRatio));
        // setCompoundDrawables draws nothing for a drawable without bounds, so each image gets its
        // intrinsic size as bounds here before OnSettings attaches it.
        m_DrawableLeftImage_Scale.setBounds(0, 0, m_DrawableLeftImage_Scale.getMinimumWidth(), m_DrawableLeftImage_Scale.getMinimumHeight());

        m_DrawableLeftImageSel_Scale = Common.CreateTextBmpDrawable(getResources(), R.drawable.scalesel, "显示比例", Color.BLACK,
                22.f * m_ZoomRatio, (int) (18.f * m_ZoomRatio));
        m_DrawableLeftImageSel_Scale.setBounds(0, 0, m_DrawableLeftImageSel_Scale.getMinimumWidth(), m_DrawableLeftImageSel_Scale.getMinimumHeight());

        m_DrawableLeftImage_Definition = Common.CreateTextBmpDrawable(getResources(), R.drawable.definition, "视频品质", Color.WHITE,
                22.f * m_ZoomRatio, (int) (18.f * m_ZoomRatio));
        m_DrawableLeftImage_Definition.setBounds(0, 0, m_DrawableLeftImage_Definition.getMinimumWidth(), m_DrawableLeftImage_Definition.getMinimumHeight());

        m_DrawableLeftImageSel_Definition = Common.CreateTextBmpDrawable(getResources(), R.drawable.definitionsel, "视频品质", Color.BLACK,
                22.f * m_ZoomRatio, (int) (18.f * m_ZoomRatio));
        m_DrawableLeftImageSel_Definition.setBounds(0, 0, m_DrawableLeftImageSel_Definition.getMinimumWidth(), m_DrawableLeftImageSel_Definition.getMinimumHeight());
    }

    /**
     * Builds all overlays in code on top of the inflated layout. Everything starts hidden except
     * the loading spinner and text, which stay up until onPrepared or ResizeVideoSize hides them.
     */
    void InitUI() {
        //SurfaceView
        m_Surface = (SurfaceView) findViewById(R.id.surfaceview);
        m_SurfaceHolder = m_Surface.getHolder();
        // Registering the callback is what starts playback: surfaceCreated posts MSG_PLAY_PART
        // once the surface exists.
        m_SurfaceHolder.addCallback(this);
        // The surface takes focus so onKey gets remote-control keys whenever no panel holds focus.
        // Panels return focus here when they close.
        m_Surface.setFocusable(true);
        m_Surface.requestFocus();
        m_Surface.setOnKeyListener(this);
        m_Surface.setOnTouchListener(this);

        //init LoadingProgress
        m_LoadingProgress = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        // The ID must be set before the loading text's BELOW rule refers to it.
        m_LoadingProgress.setId(ID_LOADING_PROGRESS);
        LayoutParams LoadingProgressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LoadingProgressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_MainRelativeLayout.addView(m_LoadingProgress, LoadingProgressParams);
        //init progressTextView
        m_LoadingTextView = new TextView(this);
        m_LoadingTextView.setTextColor(Color.WHITE);
        // Sizes are given in raw pixels so only m_ZoomRatio scales them, not screen density.
        m_LoadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.f * m_ZoomRatio));
        m_LoadingTextView.setText("加载中...");
        m_LoadingTextView.setGravity(Gravity.CENTER);
        LayoutParams LoadingTextViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LoadingTextViewParams.addRule(RelativeLayout.BELOW, ID_LOADING_PROGRESS);
        LoadingTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_MainRelativeLayout.addView(m_LoadingTextView, LoadingTextViewParams);

        //---------------------------------------------------------------------------------------------
        //暂停按钮
        m_StatusView = new ImageView(this);
        // Centred play icon shown while paused. PauseProgram brings it to the front.
        m_StatusView.setImageResource(R.drawable.ctrlplay);
        final LayoutParams StatusViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        StatusViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        StatusViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_MainRelativeLayout.addView(m_StatusView, StatusViewParams);
        m_StatusView.setVisibility(View.INVISIBLE);

        //---------------------------------------------------------------------------------------------
        //show turn off btn
        m_LayoutInfoBar = new RelativeLayout(this);
        m_LayoutInfoBar.setBackgroundResource(R.drawable.playerinfobar);
        m_LayoutInfoBar.setVisibility(View.INVISIBLE);
        // Info bar height is 80 zoomed pixels. It shows the title and time text that ShowInfo and
        // RefreshUI write.
        LayoutParams InfoBarLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (80 * m_ZoomRatio));
        InfoBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        InfoBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_MainRelativeLayout.addView(m_LayoutInfoBar, InfoBarLayoutParams);
        //显示节目信息
        m_tvProgramInfo = new TextView(this);
        m_tvProgramInfo.setTextColor(Color.WHITE);
        m_tvProgramInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.f * m_ZoomRatio));
        m_tvProgramInfo.setId(ID_TV_INFO);
        LayoutParams InfoLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        InfoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        InfoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        InfoLayoutParams.setMargins((int) (20.f * m_ZoomRatio), 0, (int) (20.f * m_ZoomRatio), 0);
        m_LayoutInfoBar.addView(m_tvProgramInfo, InfoLayoutParams);

        m_CloseImageView = new ImageView(this);
        m_CloseImageView.setImageResource(R.drawable.playerclosebtn);
        LayoutParams TurnOffBtnLayoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TurnOffBtnLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        TurnOffBtnLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        m_LayoutInfoBar.addView(m_CloseImageView, TurnOffBtnLayoutParam);
        m_CloseImageView.setVisibility(View.INVISIBLE);
        // The close button appears on a single tap and calls ClosePlayer(0), which keeps the
        // resume position.
        m_CloseImageView.setClickable(true);
        m_CloseImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClosePlayer(0);
            }
        });
        //---------------------------------------------------------------------------------------------
        //-----------------------------------------SETTINGS--------------------------------------------
        m_LayoutSettingsView = new RelativeLayout(this);
        m_LayoutSettingsView.setVisibility(View.INVISIBLE);
        // The settings panel is a fixed 500x300 (zoomed) box with a scrolling row of two columns:
        // categories on the left, options on the right.
        LayoutParams SettingLayoutParam = new LayoutParams((int) (500.f * m_ZoomRatio), (int) (300.f * m_ZoomRatio));
        SettingLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
        SettingLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_MainRelativeLayout.addView(m_LayoutSettingsView, SettingLayoutParam);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m_LayoutSettingsView.addView(scrollView, scrollLayoutParams);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(linearLayout, linearLayoutParams);

        m_LayoutSettingsBtnList = new LinearLayout(this);
        m_LayoutSettingsBtnList.setOrientation(LinearLayout.VERTICAL);
        m_LayoutSettingsBtnList.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams SettingBtnLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Equal weights split the row's width between the category column and the option column.
        SettingBtnLayoutParam.weight = 1;
        linearLayout.addView(m_LayoutSettingsBtnList, SettingBtnLayoutParam);

        m_LayoutSettingsContentList = new LinearLayout(this);
        m_LayoutSettingsContentList.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams SettingContentLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        SettingContentLayoutParam.weight = 1;
        linearLayout.addView(m_LayoutSettingsContentList, SettingContentLayoutParam);
        //--------------------------------------------PARTS--------------------------------------------
        m_LayoutPartsView = new RelativeLayout(this);
        // Semi-transparent black (alpha 0x55) so the video stays visible behind the part list.
        m_LayoutPartsView.setBackgroundColor(0x55000000);
        m_LayoutPartsView.setVisibility(View.INVISIBLE);
        // 160 zoomed pixels wide, matching the width AddParts gives each part button.
        LayoutParams PartsLayoutParam = new LayoutParams((int) (160.f * m_ZoomRatio), LayoutParams.MATCH_PARENT);
        PartsLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        PartsLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_MainRelativeLayout.addView(m_LayoutPartsView, PartsLayoutParam);

        ScrollView partsScrollView = new ScrollView(this);
        partsScrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams partsScrollLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m_LayoutPartsView.addView(partsScrollView, partsScrollLayoutParams);

        m_LinearLayoutPart = new LinearLayout(this);
        m_LinearLayoutPart.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams LinearLayoutPartParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        partsScrollView.addView(m_LinearLayoutPart, LinearLayoutPartParams);

        //--------------------------------------------------------------------------------------------------
        //添加ControlerBar
        m_LayoutControlerBar = new RelativeLayout(this);
        m_LayoutControlerBar.setVisibility(View.INVISIBLE);
        // 70 zoomed pixels high by default. A focused point button enlarges the bar to 120 to fit
        // its tooltip, and focusing the slider sets it back to 70.
        LayoutParams ControlerBarParams = new LayoutParams((int) (770.f * m_ZoomRatio), (int) (70.f * m_ZoomRatio));
        ControlerBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ControlerBarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ControlerBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_MainRelativeLayout.addView(m_LayoutControlerBar, ControlerBarParams);
        m_LayoutControlerBar.setBackgroundColor(0xAA000000);
        //--------------------------------------------------------------------------------------------------
        //当前时间
        m_tvCurrentTime = new TextView(this);
        m_tvCurrentTime.setTextColor(Color.WHITE);
        m_tvCurrentTime.setText("00:00:00");
        m_tvCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.f * m_ZoomRatio));
        // The ID lets the slider's RIGHT_OF rule anchor to this label.
        m_tvCurrentTime.setId(ID_TV_CURRENT_TIME);
        LayoutParams CurrentTimeParams = new LayoutParams((int) (100.f * m_ZoomRatio), (int) (33.f * m_ZoomRatio));
        CurrentTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        CurrentTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        CurrentTimeParams.setMargins((int) (10.f * m_ZoomRatio), 0, (int) (10.f * m_ZoomRatio), 0);
        m_LayoutControlerBar.addView(m_tvCurrentTime, CurrentTimeParams);
        //总时间
        m_tvTotalTime = new TextView(this);
        m_tvTotalTime.setTextColor(Color.WHITE);
        m_tvTotalTime.setText("--:--:--");
        m_tvTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.f * m_ZoomRatio));
        m_tvTotalTime.setId(ID_TV_TOTAL_TIME);
        LayoutParams TotalTimeParams = new LayoutParams((int) (100.f * m_ZoomRatio), (int) (33.f * m_ZoomRatio));
        TotalTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TotalTimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        TotalTimeParams.setMargins((int) (10.f * m_ZoomRatio), 0, (int) (10.f * m_ZoomRatio), 0);
        m_LayoutControlerBar.addView(m_tvTotalTime, TotalTimeParams);
        //---------------------------------------------------------------------------------------------------
        //添加seekbar
        m_sbSlider = new SeekBar(this);
        // The thumb always uses the pressed-state drawable.
        m_sbSlider.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
        m_sbSlider.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_pressed));
        m_sbSlider.setPadding((int) (20.f * m_ZoomRatio), 0, (int) (20.f * m_ZoomRatio), 0);
        m_sbSlider.setId(ID_SLIDER);
        // Up goes to the first point button. Down, left and right name the slider itself, so focus
        // stays on the bar while left and right move the thumb.
        m_sbSlider.setNextFocusUpId(ID_POINT);
        m_sbSlider.setNextFocusDownId(ID_SLIDER);
        m_sbSlider.setNextFocusLeftId(ID_SLIDER);
        m_sbSlider.setNextFocusRightId(ID_SLIDER);
        LayoutParams SliderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        SliderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchoring between both time labels makes the slider fill the gap between them. Both
        // label IDs must be set before these rules are added.
        SliderParams.addRule(RelativeLayout.RIGHT_OF, ID_TV_CURRENT_TIME);
        SliderParams.addRule(RelativeLayout.LEFT_OF, ID_TV_TOTAL_TIME);
        SliderParams.setMargins((int) (0.f * m_ZoomRatio), (int) (0.f * m_ZoomRatio), (int) (0.f * m_ZoomRatio), (int) (8.f * m_ZoomRatio));
        m_LayoutControlerBar.addView(m_sbSlider, SliderParams);
        m_sbSlider.setOnKeyListener(this);
        // Gaining focus marks the slider as being dragged, which pauses RefreshUI's updates, hides
        // any point tooltip and shrinks the bar back to 70. Losing focus lets the timer drive the
        // slider again.
        m_sbSlider.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    m_bProgressDraging = true;
                    m_TextViewPointInfo.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams tempParam = new LayoutParams((int) (770.f * m_ZoomRatio), (int) (70.f * m_ZoomRatio));
                    tempParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tempParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    tempParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    m_LayoutControlerBar.setLayoutParams(tempParam);
                } else {
                    m_bProgressDraging = false;
                }
            }
        });
        //play video
        m_sbSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in milliseconds, so it is divided down to whole seconds for the
                // label. This runs for both user and timer changes.
                m_tvCurrentTime.setText(Common.Second2Time(progress / 1000));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                m_bProgressDraging = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the slider's value is turned into a file position.
                m_bProgressDraging = false;
                if (m_MediaPlayer != null) {
                    //进度条是章节内的位置，加上章节开始位置
                    String[] chapter = m_PartRecordList.get(m_nCurrentPartIndex).m_Chapter.split(",");
                    // Slider values count from the chapter start, so the chapter's first number is
                    // added back. For chapter "60000,180000" and progress 15000 the seek goes to
                    // 75000 ms. With "0,0" nothing is added. m_Chapter must be two comma-separated
                    // integers.
                    m_MediaPlayer.seekTo(seekBar.getProgress() + Integer.parseInt(chapter[0]));
                }
            }
        });
        //LayoutPointView
        m_LayoutPointView = new RelativeLayout(this);
        LayoutParams PointParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_LayoutControlerBar.addView(m_LayoutPointView, PointParams);
        //添加Point信息框
        m_TextViewPointInfo = new TextView(this);
        m_TextViewPointInfo.setBackgroundResource(R.drawable.pointinfobg);
        m_TextViewPointInfo.setTextColor(Color.BLACK);
        m_TextViewPointInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ZoomRatio * 16);
        m_TextViewPointInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        m_TextViewPointInfo.setPadding((int) (10.f * m_ZoomRatio), (int) (5.f * m_ZoomRatio), (int) (10.f * m_ZoomRatio), (int) (10.f * m_ZoomRatio));
        m_TextViewPointInfo.setVisibility(View.INVISIBLE);
        LayoutParams PointInfoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m_LayoutControlerBar.addView(m_TextViewPointInfo, PointInfoParams);
        //---------------------------------------------------------------------------------------------------
        //POS CHANGE VIEW
        m_LayoutChangeView = new RelativeLayout(this);
        m_LayoutChangeView.setVisibility(View.INVISIBLE);
        LayoutParams PosChangeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        PosChangeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        PosChangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        m_MainRelativeLayout.addView(m_LayoutChangeView, PosChangeParams);
        m_LayoutChangeView.setBackgroundResource(R.drawable.poschangeviewbg);//SetBackground

        m_ImageChangeFastorSlow = new ImageView(this);
        m_ImageChangeFastorSlow.setImageResource(R.drawable.fast);
        // The ID lets the time row below refer to it in a BELOW rule.
        m_ImageChangeFastorSlow.setId(ID_FASTORSLOW);
        LayoutParams PosChangeImageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        PosChangeImageParams.setMargins((int) (0.f * m_ZoomRatio), (int) (20.f * m_ZoomRatio), (int) (10.f * m_ZoomRatio), 0);
        PosChangeImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_LayoutChangeView.addView(m_ImageChangeFastorSlow, PosChangeImageParams);

        LinearLayout posLinearLayout = new LinearLayout(this);
        posLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Places the current/total time row under the fast-or-slow icon.
        lineLayoutParams.addRule(RelativeLayout.BELOW, ID_FASTORSLOW);
        m_LayoutChangeView.addView(posLinearLayout, lineLayoutParams);

        m_TextViewChangeCurrent = new TextView(this);
        m_TextViewChangeCurrent.setTextColor(Color.WHITE);
        m_TextViewChangeCurrent.setText("00:00:00");
        m_TextViewChangeCurrent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.f * m_ZoomRatio));
        LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subParam.setMargins((int) (10.f * m_ZoomRatio), 0, (int) (10.f * m_ZoomRatio), 0);
        posLinearLayout.addView(m_TextViewChangeCurrent, subParam);

        TextView tvSplit = new TextView(this);
        tvSplit.setTextColor(Color.WHITE);
        tvSplit.setText("/");
        tvSplit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.f * m_ZoomRatio));
        subParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        posLinearLayout.addView(tvSplit, subParam);

        m_TextViewChangeTotal = new TextView(this);
        m_TextViewChangeTotal.setTextColor(Color.WHITE);
        m_TextViewChangeTotal.setText("00:00:00");
        m_TextViewChangeTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.f * m_ZoomRatio));
        subParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        subParam.setMargins((int) (10.f * m_ZoomRatio), 0, (int) (10.f * m_ZoomRatio), 0);
        posLinearLayout.addView(m_TextViewChangeTotal, subParam);
    }

    /**
     * Thin wrapper over Log.d. Its TAG parameter hides the field, so callers choose the tag.
     */
    void WriteLog(String TAG, String strLog) {
        Log.d(TAG, strLog);
    }

    //从savedInstanceState或启动的Intent里面取出此页面的弹出参数
    void GetAllParameters(Bundle bundle) {
        // A null bundle leaves all defaults. A missing position string becomes "0", but a
        // non-numeric one throws NumberFormatException. A missing part index reads as 0, which is
        // the first part.
        if (bundle != null) {
            String strCurrentPos = bundle.getString(BUNDLE_KEY_CURRENT_POS);
            m_nPositivePlayedPos = Integer.parseInt(strCurrentPos != null ? strCurrentPos : "0");
            m_nCurrentPartIndex = bundle.getInt(BUNDLE_KEY_PROGRAM_PART_INDEX);
            //获取节目名称
            m_strProgramName = bundle.getString(BUNDLE_KEY_PROGRAM_NAME);
        }
    }

    /**
     * Saves the part index, name and position under the same keys GetAllParameters reads, with the
     * position as a string.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
        //保存当前播放节目名
        outState.putString(BUNDLE_KEY_PROGRAM_NAME, m_strProgramName);
        //保存当前播放位置（播放器已在onPause里释放时，保存那时记下的位置）
        if (m_MediaPlayer != null) {
            // Takes a fresh position only if the player still exists. After onPause has released
            // it, the value onPause recorded is saved instead.
            m_nPositivePlayedPos = m_MediaPlayer.getCurrentPosition();
        }
        outState.putString(BUNDLE_KEY_CURRENT_POS, m_nPositivePlayedPos + "");
    }

    @Override
    protected void onPause() {
        // onPause releases the player completely. Playback comes back through surfaceCreated
        // posting MSG_PLAY_PART, and onPrepared seeks to the position stored here.
        WriteLog(TAG, "onPause");
        //从后台收拾数据
        if (m_MediaPlayer != null) {
            // The position must be read before stop and release, because after release the player
            // can no longer be queried.
            m_nPositivePlayedPos = m_MediaPlayer.getCurrentPosition();
            //camera background
            m_Surface.setBackgroundColor(Color.BLACK);

            m_MediaPlayer.stop();
            m_MediaPlayer.reset();
            m_MediaPlayer.release();
            // Nulling the field makes every later handler treat playback as absent until PlayVideo
            // builds a new player.
            m_MediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //关闭刷新界面的定时器
        StopTimerTask_Refresh_UI();
        super.onDestroy();
    }

    /**
     * Starts the current part. In ad mode it asks ADManager for the ad task list, and the handler
     * passed to ADManager has MSG_PLAY_AD_URL and MSG_PLAY_POSITIVE cases to continue from there.
     * Otherwise it goes straight to PlayPositive.
     */
    void PlayPart() {
        // When the part list is open, focus moves to the current part's button so the highlight
        // follows next/previous and auto-advance.
        if (m_nCurrentPartIndex < m_PartBtnList.size()) {
            if (m_LayoutPartsView.getVisibility() == View.VISIBLE) {
                m_PartBtnList.get(m_nCurrentPartIndex).requestFocus();
            }
        }

        if (m_bSupportAD) {
            if (m_ADManager != null) {
                // The ad request carries the server address, the program's class ID and ID, and a
                // 1-based part number, so index 0 is sent as part 1.
                String strTemplate = "http://%s/viewgood/adi/portal/AdTaskList.aspx?UserName=guest&PlayType=VOD&ClassID=%s&AssetID=%s&PartNo=%d";
                String strPath = String.format(strTemplate, m_ServerAddress, m_ProgramRecord.m_ClassID, m_ProgramRecord.m_ID, m_nCurrentPartIndex + 1);
                m_ADManager.requestAD(strPath);
            }
        } else {
            PlayPositive();
        }
    }

    /**
     * Picks a stream for the current part, picks mp4 or HLS following m_DefaultVideoProtocol with
     * the other as fallback, builds the session request and starts loading it. A part with no
     * streams leads to nothing at all: no request and no dialog.
     */
    void PlayPositive() {
        //播放正片
        PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);

        if (item.m_StreamArray.size() > 0) {
            // The index defaults to 0, so the first stream is used when no name matches.
            int nSelectedIndex = 0;
            for (int j = 0; j < item.m_StreamArray.size(); j++) {
                StreamRecord streamItem = item.m_StreamArray.get(j);
                // There is no break, so if several streams share the name the last one wins.
                if (m_DefaultStream.equals(streamItem.m_Name))//确定MP4播放的码流
                {
                    nSelectedIndex = j;
                }
            }
            StreamRecord stream = item.m_StreamArray.get(nSelectedIndex);
            // Writes back the name actually chosen, so the settings label and later calls reflect
            // the fallback stream.
            m_DefaultStream = stream.m_Name;
            WriteLog(TAG, "分集点播协议：" + m_DefaultVideoProtocol);
            String strURL = "";
            // Only these two protocol names are handled. Each prefers its own URL and falls back
            // to the other when it is empty.
            if (m_DefaultVideoProtocol.equals("mp4 over http")) {
                //优先播放mp4流
                strURL = stream.m_mp4URL;
                if (strURL.equals("")) {
                    //如果mp4流不可用，则播放HLS流
                    strURL = stream.m_hlsURL;
                }
            } else if (m_DefaultVideoProtocol.equals("HLS")) {
                strURL = stream.m_hlsURL;
                if (strURL.equals("")) {
                    strURL = stream.m_mp4URL;
                }
            }

            Log.d(TAG, "分集播放流URL：" + strURL);
            // If both URLs are empty a dialog is shown and nothing is played. The previous player,
            // if any, keeps running.
            if (!strURL.equals("")) {
                // The stream path is appended straight after the server address, followed by
                // comma-separated user name, password and redirect=false. Later steps add fields
                // the same comma-separated way.
                String strTemplate = "http://%s%s,UserName=%s,Password=%s,redirect=false";
                m_URL = String.format(strTemplate, m_ServerAddress, strURL, m_UserName, m_UserPass);

                PlayURL();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayerEx.this);
                builder.setTitle("提示");
                builder.setMessage("播放URL为空!");
                builder.setCancelable(false);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Starts the loader thread only for a non-empty request URL. Otherwise the call silently does
     * nothing.
     */
    private void PlayURL() {
        if (m_URL != null && !"".equals(m_URL)) {
            requestLoadedURL();
        }
    }

    //播放
    public void PlayVideo() {
        // Needs both a loaded URL and a live surface. If the surface was destroyed, nothing
        // happens here and surfaceCreated restarts from PlayPart.
        if (m_LoadedURL != null && !"".equals(m_LoadedURL) && m_SurfaceHolder != null) {
            final String strMethod = ",Method=Play_Start";
            // Play_Start is appended at the end, so any ClassName= or assetName= field already in
            // the loaded URL is followed by a comma. That comma is the end marker the two removals
            // below search for.
            String strMixedURL = String.format("%s%s", m_LoadedURL, strMethod);

            //Remove ClassName=xxxxx,
            int startIndex_ClassName = Common.FindSubStringNoCase(strMixedURL, "ClassName=", 0);
            if (startIndex_ClassName != -1) {
                int endIndex_ClassName = strMixedURL.indexOf(",", startIndex_ClassName);
                if (endIndex_ClassName != -1) {
                    String strClassName = strMixedURL.substring(startIndex_ClassName, endIndex_ClassName);
                    String strReplace = "ClassName=";
                    strMixedURL = strMixedURL.replace(strClassName, strReplace);
                }
            }
            //Remove assetName=xxxx,
            int startIndex_assetName = Common.FindSubStringNoCase(strMixedURL, "assetName=", 0);
            if (startIndex_assetName != -1) {
                int endIndex_assetName = strMixedURL.indexOf(",", startIndex_assetName);
                if (endIndex_assetName != -1) {
                    String strassetName = strMixedURL.substring(startIndex_assetName, endIndex_assetName);
                    String strReplace = "assetName=";
                    strMixedURL = strMixedURL.replace(strassetName, strReplace);
                }
            }

            WriteLog(TAG, "Mix URL:" + strMixedURL);

            //不能响应音乐程序，发送指令暂停播放
            Intent baseIntent = new Intent("com.android.music.musicservicecommand");
            baseIntent.putExtra("command", "pause");
            PlayerEx.this.sendBroadcast(baseIntent);

            // The old player and its server session must be closed before m_PlayingURL moves to
            // the new session, because requestTearDown reads m_PlayingURL.
            CloseVideo();
            m_PlayingURL = m_LoadedURL;
            try {
                m_MediaPlayer = new MediaPlayer();

                //AD设置广告播放器
                if (m_bSupportAD) {
                    // In ad mode the manager gets a reference to the same player.
                    m_ADManager.m_MediaPlayer = m_MediaPlayer;
                }

                m_MediaPlayer.setOnPreparedListener(this);
                m_MediaPlayer.setOnVideoSizeChangedListener(this);
                m_MediaPlayer.setOnCompletionListener(this);
                m_MediaPlayer.setOnErrorListener(this);

                // prepareAsync returns at once, and onPrepared continues the start-up once the
                // stream is ready.
                m_MediaPlayer.setDataSource(strMixedURL);
                m_MediaPlayer.setDisplay(m_SurfaceHolder);
                m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                //屏幕常亮
                m_MediaPlayer.setScreenOnWhilePlaying(true);
                //异步准备视频文件
                m_MediaPlayer.prepareAsync();
            } catch (IOException | IllegalArgumentException e) {
                //打开失败时提示错误
                m_LoadErrorMsg = LOAD_ERROR_TEXT;
                // A bad data source shows the load-error dialog instead of a crash.
                Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
            }
        }
    }

    /**
     * Only chaptered parts end this way. When the position passes the chapter end, RefreshUI's
     * setProgress clamps at the maximum and this posts MSG_PLAY_OVER. Whole-file parts ("0,0") end
     * through onCompletion instead.
     */
    void CheckChapterOver() {
        if (!m_PartRecordList.get(m_nCurrentPartIndex).m_Chapter.equals("0,0")) {
            if (m_sbSlider.getProgress() == m_sbSlider.getMax()) {
                Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER, 0);
            }
        }
    }

    //改变VideoSize大小
    private void ResizeVideoSize() {
        // Sizes and centres the surface for the current mode. If the video size is still 0 the
        // surface gets the full display. It then clears the black background and hides the loading
        // indicators.
        if (m_MediaPlayer != null) {
            int videoWidth = m_MediaPlayer.getVideoWidth();
            int videoHeight = m_MediaPlayer.getVideoHeight();
            int x = 0, y = 0, width = (int) m_DisplayWidth, height = (int) m_DisplayHeight;

            if (videoWidth > 0 && videoHeight > 0) {
                //原始比例
                if (Common.m_strVideoScale[0].equals(m_strVideoMode)) {
                    // Original-ratio mode: this compares the display ratio with the video ratio by
                    // cross-multiplying, so no division is needed.
                    if (m_DisplayHeight * videoWidth > m_DisplayWidth * videoHeight) {
                        //显示宽高 为显示的高和原视频大小成的比例
                        width = (int) (m_DisplayWidth);
                        height = (int) (m_DisplayWidth * videoHeight / videoWidth);
                    } else {
                        // The height variable still holds the display height here, so it must be
                        // read before the next line overwrites it. On a 1280x720 display with a
                        // 640x480 video this branch gives 960x720 at x=160, y=0.
                        width = height * videoWidth / videoHeight;
                        height = (int) m_DisplayHeight;
                    }
                    x = (int) (m_DisplayWidth - width) / 2;
                    y = (int) (m_DisplayHeight - height) / 2;
                }
                //原始大小模式
                else if (Common.m_strVideoScale[1].equals(m_strVideoMode)) {
                    // Native-size mode centres the video at its own pixel size. A video larger
                    // than the display gets negative offsets.
                    x = (int) ((m_DisplayWidth - videoWidth) / 2.f);
                    y = (int) ((m_DisplayHeight - videoHeight) / 2.f);
                    width = videoWidth;
                    height = videoHeight;
                }
                //铺满窗口模式：保持铺满屏幕
                else if (Common.m_strVideoScale[2].equals(m_strVideoMode)) {

                }
                //16:9模式
                else if (Common.m_strVideoScale[3].equals(m_strVideoMode)) {
                    // 16:9 box. On 1920x1200, 17280 is not greater than 19200, so width is 1920,
                    // height 1080 and y is 60. On an exact 16:9 display the else branch fills the
                    // screen.
                    if (m_DisplayWidth * 9 > m_DisplayHeight * 16) {
                        //显示宽高 为显示的高和原视频大小成的比例
                        height = (int) m_DisplayHeight;
                        width = height * 16 / 9;
                    } else {
                        width = (int) m_DisplayWidth;
                        height = width * 9 / 16;
                    }
                    x = ((int) m_DisplayWidth - width) / 2;
                    y = ((int) m_DisplayHeight - height) / 2;
                }
                //4:3模式
                else if (Common.m_strVideoScale[4].equals(m_strVideoMode)) {
                    // 4:3 box. On 1280x720, 3840 > 2880, so height is 720, width 960 and x is 160.
                    if (m_DisplayWidth * 3 > m_DisplayHeight * 4) {
                        //显示宽高 为显示的高和原视频大小成的比例
                        height = (int) m_DisplayHeight;
                        width = height * 4 / 3;
                    } else {
                        width = (int) m_DisplayWidth;
                        height = width * 3 / 4;
                    }
                    x = ((int) m_DisplayWidth - width) / 2;
                    y = ((int) m_DisplayHeight - height) / 2;
                }
            }

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width, height);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // With left/top alignment only the left and top margins place the view. The right and
            // bottom ones mirror them.
            layoutParam.setMargins(x, y, x, y);
            m_Surface.setLayoutParams(layoutParam);

            WriteLog(TAG, "原始宽度：" + videoWidth + "，原始高度：" + videoHeight + "，模式：" + m_strVideoMode
                    + ",新宽度：" + width + "，新高度：" + height + "，位置X：" + x
                    + "，位置Y：" + y + ",模式：" + m_strVideoMode);

            // A transparent background lets the video show through. Pause and close paint it black
            // to hide the last frame.
            m_Surface.setBackgroundColor(Color.TRANSPARENT);
            m_LoadingProgress.setVisibility(View.INVISIBLE);
            m_LoadingTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WriteLog(TAG, "ErrorCode:" + what + ", Extra code:" + extra);
        // Returning false makes MediaPlayer go on to call onCompletion, so an error ends up on the
        // same path as a normal end: next part or close.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //二次播放会触发此函数
        WriteLog(TAG, "surfaceCreated");
        // surfaceDestroyed nulls the holder, so after a return from the background the new holder
        // is stored here.
        if (m_SurfaceHolder == null) {
            m_SurfaceHolder = holder;
        }

        // This is the start signal, both on first launch and after onPause released the player.
        // Posting instead of calling keeps playback start on the handler queue.
        Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_PART);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the holder stops PlayVideo from attaching a new player to a dead surface.
        m_SurfaceHolder = null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * Handles MSG_STOP_POSITIVE after the handler has stored the position. It only hides the
     * panels, and only in ad mode.
     */
    private void StopPositive() {
        WriteLog(TAG, "停止正片");
        // 隐藏控制栏
        if (m_bSupportAD) {
            HideCtrlViews();
        }
    }

    public void requestTearDown() {
        // 定义即将访问的链接：正在播放的会话（m_LoadedURL此时可能已是新会话的）
        final String strURL = m_PlayingURL;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Fire-and-forget GET with 5-second timeouts. The response body is never read,
                    // and failures are only printed.
                    final String strMethod = ",Method=Play_Teardown";
                    String strMixedURL = String.format("%s%s", strURL, strMethod);
                    URL url = new URL(strMixedURL);
                    // 得到连接对象
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 设置请求类型为Get类型
                    conn.setRequestMethod("GET");
                    // 设置连接超时
                    conn.setConnectTimeout(5000);
                    // 设置读取超时
                    conn.setReadTimeout(5000);
                    // 连接
                    conn.connect();
                    // 判断请求是否成功
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // 获取返回的数据
                        conn.getInputStream();
                    }
                    // 断开连接
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {

                }
            }
        }.start();
    }

    /**
     * Runs the session request off the UI thread. Any HTTP response ends the loop on that attempt,
     * whether OK or not. Only exceptions trigger another try, up to five. Results go back through
     * the handler, never straight to views.
     */
    public void requestLoadedURL() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection conn;
                //最多尝试请求5次
                for (int tryCount = 0; tryCount < 5; tryCount++) {
                    try {
                        // 定义即将访问的链接
                        URL url = new URL(m_URL);
                        // The password value is masked up to the next comma before logging. The
                        // request itself still carries it.
                        WriteLog(TAG, "Load URL：" + m_URL.replaceAll("Password=[^,]*", "Password=***"));
                        // 得到连接对象
                        conn = (HttpURLConnection) url.openConnection();
                        // 设置请求类型为Get类型
                        conn.setRequestMethod("GET");
                        // 设置连接超时
                        conn.setConnectTimeout(5000);
                        // 设置读取超时
                        conn.setReadTimeout(5000);
                        // 连接
                        conn.connect();
                        // 判断请求是否成功
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // 获取返回的数据
                            InputStream is = conn.getInputStream();
                            //得到返回的URL地址
                            ParseXML parseXML = new ParseXML();
                            // The server answers in XML. ParseXML fills the result flag, message
                            // and stream URL into this record.
                            LoadedRecord record = new LoadedRecord();
                            parseXML.ParseLoadedURLXML(is, record);

                            // Only the exact string "false" counts as a rejection. Any other
                            // result, null included, is treated as success and uses m_StreamURL.
                            if ("false".equals(record.m_Result)) {
                                m_LoadedURL = "";
                                m_LoadErrorMsg = record.m_Msg;
                                Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
                            } else {
                                m_LoadedURL = record.m_StreamURL;
                                // The URL is stored before the message is posted, so PlayVideo
                                // reads the new value when the handler runs.
                                Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_VIDEO, 0);
                            }
                        } else {
                            // A non-OK HTTP status is reported at once, without retrying.
                            m_LoadErrorMsg = LOAD_ERROR_TEXT;
                            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
                        }
                        // 断开连接
                        conn.disconnect();
                        //请求完成，退出
                        return;

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (Throwable throwable) {

                    }
                }
                //5次都失败
                m_LoadErrorMsg = LOAD_ERROR_TEXT;
                // Reached only after five attempts have all thrown.
                Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
            }
        }.start();
    }

    /**
     * Finishes start-up once the stream is ready: seek to the start point, set the total time and
     * slider range, build the chapter point buttons in non-ad mode, then start playback and the
     * refresh timer.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //准备好了视频，可以播放的时候会来这里..
        WriteLog(TAG, "onPrepared");
        if (m_MediaPlayer != null) {

            // Ad mode treats the slider as covering the whole file and seeks to m_videoInitPos.
            // The chapter handling and point buttons are only in the other branch.
            if (m_bSupportAD) {
                //首次开始播放正片
                if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE && m_ADManager.m_bFirstPlayProgram) {
                    /*------------------------------首次播放正片的时候，加载添加的广告---------------------------------*/
                    //获取节目总时长
                    m_ADManager.m_nProgramDuration = m_MediaPlayer.getDuration() / 1000;
                    // The first time the main program is prepared, the manager gets its length in
                    // seconds, its inside-ad list and timer, and the logo ad.
                    WriteLog(TAG, "m_nProgramDuration=" + m_ADManager.m_nProgramDuration);

                    m_ADManager.m_bFirstPlayProgram = false;
                    //解析广告列表
                    m_ADManager.ParseADList_Inside();

                    /*-----------------------------开启广告播放定时器-----------------------------------*/
                    m_ADManager.StartTimerTask_AD_Inside();

                    //显示台标广告
                    m_ADManager.ShowAD_LOGO();

                    //获取当前系统时间
                    Calendar c = Calendar.getInstance();
                    // The wall-clock time comes from the application object rather than the device
                    // clock.
                    long curTimeMillis = m_App.getSystemDateTime();
                    java.util.Date systemDate = new Date(curTimeMillis);
                    c.setTime(systemDate);
                    int systemHour = c.get(Calendar.HOUR_OF_DAY);//24小时
                    int systemMinute = c.get(Calendar.MINUTE);
                    int systemSecond = c.get(Calendar.SECOND);

                    // Seconds since midnight. 14:05:30 gives 14*3600 + 5*60 + 30 = 50730.
                    m_ADManager.m_nSystemTimeSecond = systemHour * 3600 + systemMinute * 60 + systemSecond;
                }

                // m_videoInitPos starts at 0 and only ever takes a position or arg1, so a plain
                // start seeks to 0.
                if (m_videoInitPos >= 0) {
                    WriteLog(TAG, "初始播放位置：" + m_videoInitPos);
                    m_MediaPlayer.seekTo(m_videoInitPos);
                }

                // Builds an hh:mm:ss total by hand. A 3725-second file gives 01:02:05, and hours
                // above 99 just take more digits.
                int nTotalTime = m_MediaPlayer.getDuration() / 1000;
                int nSecond = nTotalTime % 60;
                int nMinute = (nTotalTime / 60) % 60;
                int nHour = (nTotalTime / 3600);
                String strHour = String.format("%d", nHour);
                if (nHour <= 9) {
                    strHour = String.format("0%d", nHour);
                }
                String strMinute = String.format("%d", nMinute);
                if (nMinute <= 9) {
                    strMinute = String.format("0%d", nMinute);
                }
                String strSecond = String.format("%d", nSecond);
                if (nSecond <= 9) {
                    strSecond = String.format("0%d", nSecond);
                }
                String TimeString = String.format("%s:%s:%s", strHour, strMinute, strSecond);
                m_tvTotalTime.setText(TimeString);
                //设置最大值
                m_sbSlider.setMax(m_MediaPlayer.getDuration());
            } else {
                // In non-ad mode the part's chapter is "start,end" in milliseconds. "0,0" means
                // the whole file.
                PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);

                String[] chapter = item.m_Chapter.split(",");
                int startSecond = Integer.parseInt(chapter[0]);
                int endSecond = Integer.parseInt(chapter[1]);

                // Seeks to the larger of the saved position and the chapter start. With start
                // 60000, a saved 0 seeks to 60000, while a saved 90000 resumes at 90000.
                if (m_nPositivePlayedPos >= 0) {
                    WriteLog(TAG, "Init play position:" + m_nPositivePlayedPos);
                    //记忆的位置已是文件内的位置，从头播放（0）时从章节开始处播放
                    m_MediaPlayer.seekTo(Math.max(m_nPositivePlayedPos, startSecond));
                }

                // For a whole file the slider spans the full duration. For a chapter it spans end
                // minus start, so "60000,180000" gives a maximum of 120000 and a total label of
                // 00:02:00.
                if (item.m_Chapter.equals("0,0")) {
                    int currentdurTime = m_MediaPlayer.getDuration() / 1000;
                    m_tvTotalTime.setText(Common.Second2Time(currentdurTime));
                    //设置最大值
                    m_sbSlider.setMax(m_MediaPlayer.getDuration());
                    m_sbSlider.setProgress(0);
                } else {
                    int currentdurTime = endSecond - startSecond;
                    currentdurTime = currentdurTime / 1000;
                    m_tvTotalTime.setText(Common.Second2Time(currentdurTime));
                    //设置最大值
                    m_sbSlider.setMax(endSecond - startSecond);
                    m_sbSlider.setProgress(0);
                }

                // Point buttons from the previous part are cleared before the new part's points
                // are added.
                m_LayoutPointView.removeAllViews();

                //--------------------------------显示打点---------------------------------------------
                if (item.m_PointArray.size() > 0) {
                    // Points are millisecond positions in the file. Button i gets tag i, ID
                    // ID_POINT+i and label i+1.
                    for (int i = 0; i < item.m_PointArray.size(); i++) {
                        Button btnPoint = new Button(this);
                        btnPoint.setBackgroundResource(R.drawable.point);
                        btnPoint.setTextColor(Color.BLACK);
                        btnPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ZoomRatio * 10);
                        btnPoint.setTag(i);
                        btnPoint.setId(ID_POINT + i);
                        btnPoint.setText("" + (i + 1));
                        btnPoint.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        // Left and right move to the neighbouring points, up stays put and down
                        // returns to the slider. The first and last points then point left and
                        // right at themselves, so focus does not run off either end.
                        btnPoint.setNextFocusLeftId(ID_POINT + i - 1);
                        //居中显示
                        btnPoint.setPadding(0, 0, 0, 0);
                        //设置导航
                        btnPoint.setNextFocusRightId(ID_POINT + i + 1);
                        btnPoint.setNextFocusUpId(ID_POINT + i);
                        btnPoint.setNextFocusDownId(ID_SLIDER);
                        //第一个点
                        if (i == 0) {
                            btnPoint.setNextFocusLeftId(ID_POINT + i);
                        }
                        //最后一个点
                        if (i == item.m_PointArray.size() - 1) {
                            btnPoint.setNextFocusRightId(ID_POINT + i);
                        }

                        LayoutParams PointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        PointParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        // The x position scales the point's time across the slider width, measured
                        // from the slider's left edge. With left 100, width 500, point 30000 and
                        // duration 600000 it sits at 125.
                        PointParams.setMargins(m_sbSlider.getLeft() + m_sbSlider.getWidth() * Integer.parseInt(item.m_PointArray.get(i).m_Point) / m_MediaPlayer.getDuration(),
                                (int) (0.f * m_ZoomRatio), 0, (int) (35.f * m_ZoomRatio)
                        );
                        m_LayoutPointView.addView(btnPoint, PointParams);

                        // Focusing a point raises it above its neighbours, grows the bar to 120 to
                        // fit the tooltip, and places the tooltip at the same x with the point's
                        // name and time.
                        btnPoint.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            public void onFocusChange(View v, boolean hasFocus) {
                                int nTag = (Integer) v.getTag();

                                PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);

                                if (hasFocus) {
                                    Button btn = (Button) v;
                                    btn.setBackgroundResource(R.drawable.pointsel);
                                    btn.bringToFront();

                                    // The tag is checked against the current part's points, since
                                    // the part may have changed since the button was made.
                                    if (item.m_PointArray.size() > nTag) {
                                        RelativeLayout.LayoutParams tempParam = new LayoutParams((int) (770.f * m_ZoomRatio), (int) (120.f * m_ZoomRatio));
                                        tempParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        tempParam.addRule(RelativeLayout.CENTER_VERTICAL);
                                        tempParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        m_LayoutControlerBar.setLayoutParams(tempParam);

                                        String Info = item.m_PointArray.get(nTag).m_Name + "\n"
                                                + Common.Second2Time(Integer.parseInt(item.m_PointArray.get(nTag).m_Point) / 1000);
                                        m_TextViewPointInfo.setText(Info);
                                        m_TextViewPointInfo.setVisibility(View.VISIBLE);
                                        m_TextViewPointInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                        //设置间距
                                        m_TextViewPointInfo.setPadding((int) (10.f * m_ZoomRatio), (int) (5.f * m_ZoomRatio), (int) (10.f * m_ZoomRatio), (int) (10.f * m_ZoomRatio));
                                        LayoutParams PointInfoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                        PointInfoParams.setMargins(m_sbSlider.getLeft() + m_sbSlider.getWidth() * Integer.parseInt(item.m_PointArray.get(nTag).m_Point) / m_MediaPlayer.getDuration(),
                                                (int) (10.f * m_ZoomRatio), 0, 0);
                                        m_TextViewPointInfo.setLayoutParams(PointInfoParams);
                                    }
                                } else//如果本打点失去焦点
                                {
                                    Button btn = (Button) v;
                                    btn.setBackgroundResource(R.drawable.point);
                                }
                            }
                        });

                        // Clicking a point seeks straight to its file position. The value is
                        // absolute and is not offset by the chapter start.
                        btnPoint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int nTag = (Integer) v.getTag();

                                if (m_MediaPlayer != null) {

                                    PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);

                                    if (item.m_PointArray.size() > nTag) {
                                        int nSecond = Integer.parseInt(item.m_PointArray.get(nTag).m_Point);
                                        m_MediaPlayer.seekTo(nSecond);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // With no points the bar keeps its 70-pixel height.
                    RelativeLayout.LayoutParams tempParam = new LayoutParams((int) (770.f * m_ZoomRatio), (int) (70.f * m_ZoomRatio));
                    tempParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    tempParam.addRule(RelativeLayout.CENTER_VERTICAL);
                    tempParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    m_LayoutControlerBar.setLayoutParams(tempParam);
                }
            }

            // The loading indicators are hidden here as well as in ResizeVideoSize, because a
            // stream may report no video size change.
            m_LoadingProgress.setVisibility(View.INVISIBLE);
            m_LoadingTextView.setVisibility(View.INVISIBLE);
            // Playback starts before the timer, so the first refresh tick already reads a running
            // player.
            m_MediaPlayer.start();

            //开始定时器
            StartTimerTask_Refresh_UI();

        }
    }

    private void RefreshUI() {
        // Skips the refresh while an ad clip plays, so the program's time and slider are not
        // overwritten.
        if (m_bSupportAD) {
            if (!m_ADManager.m_bPlayingPositive) {
                return;
            }
        }

        if (m_MediaPlayer != null) {
            // Counts ticks so the seek overlay hides itself about three seconds after a change
            // stops.
            m_HidePosChangeView++;
            if (m_HidePosChangeView >= 3) {
                if (!m_bChangingPos) {
                    m_LayoutChangeView.setVisibility(View.INVISIBLE);
                }
            }

            // While the user drags or focuses the slider, neither the slider nor the time text is
            // touched.
            if (!m_bProgressDraging) {
                //刷新节目信息
                PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);

                // m_Chapter must have two comma-separated integers, even for "0,0", or parsing
                // throws on every tick.
                String[] chapter = item.m_Chapter.split(",");
                int startSecond = Integer.parseInt(chapter[0]);
                int endSecond = Integer.parseInt(chapter[1]);

                //刷新主界面当前时间
                if (m_tvCurrentTime != null) {
                    // A whole-file part shows absolute times. A chaptered part shows times
                    // relative to its start.
                    if (item.m_Chapter.equals("0,0")) {
                        String strCurrTimer = Common.Second2Time(m_MediaPlayer.getCurrentPosition() / 1000);
                        String strDurtimer = Common.Second2Time(m_MediaPlayer.getDuration() / 1000);

                        m_tvCurrentTime.setText(strCurrTimer);
                        //刷新标题（分集剧）
                        String strTemplate;
                        // With several parts the title includes the 1-based episode number. With
                        // one part it shows only name, stream and times.
                        if (m_PartRecordList.size() > 1) {
                            strTemplate = "%s - <第 %d 集> [%s]  %s / %s";
                            String strInfo = String.format(strTemplate, m_strProgramName, m_nCurrentPartIndex + 1, m_DefaultStream, strCurrTimer, strDurtimer);
                            m_tvProgramInfo.setText(strInfo);
                        } else {
                            strTemplate = "%s [%s]  %s / %s";
                            String strInfo = String.format(strTemplate, m_strProgramName, m_DefaultStream, strCurrTimer, strDurtimer);
                            m_tvProgramInfo.setText(strInfo);
                        }
                    } else {
                        // For chaptered parts times count from the chapter start. At position
                        // 75000 with start 60000 the label reads 00:00:15.
                        String strCurrTimer = Common.Second2Time((m_MediaPlayer.getCurrentPosition() - startSecond) / 1000);
                        String strDurtimer = Common.Second2Time((endSecond - startSecond) / 1000);
                        m_tvCurrentTime.setText(strCurrTimer);

                        //刷新标题
                        String strTemplate;
                        if (m_PartRecordList.size() > 1) {
                            strTemplate = "%s - <第 %d 集> [%s]  %s / %s";
                            String strInfo = String.format(strTemplate, m_strProgramName, m_nCurrentPartIndex + 1, m_DefaultStream, strCurrTimer, strDurtimer);
                            m_tvProgramInfo.setText(strInfo);
                        } else {
                            strTemplate = "%s [%s]  %s / %s";
                            String strInfo = String.format(strTemplate, m_strProgramName, m_DefaultStream, strCurrTimer, strDurtimer);
                            m_tvProgramInfo.setText(strInfo);
                        }
                    }
                }

                //刷新seekbar进度条
                if (m_sbSlider != null) {
                    if (item.m_Chapter.equals("0,0")) {
                        m_sbSlider.setProgress(m_MediaPlayer.getCurrentPosition());
                    } else {
                        // The slider uses the same chapter-relative value. Past the end it clamps
                        // at the maximum, and CheckChapterOver watches for that.
                        m_sbSlider.setProgress(m_MediaPlayer.getCurrentPosition() - startSecond);
                    }
                }
            }
        }
    }

    /**
     * Always stops any running timer first, so only one timer posts refresh messages.
     */
    void StartTimerTask_Refresh_UI() {
        //关闭旧的定时器
        StopTimerTask_Refresh_UI();

        //新建定时器线程
        if (m_Timer_Refresh_UI == null) {
            m_Timer_Refresh_UI = new Timer();
        }

        if (m_TimerTask_Refresh_UI == null) {
            // The task only posts a message, because it runs on the Timer's own thread, not the UI
            // thread.
            m_TimerTask_Refresh_UI = new TimerTask() {
                @Override
                public void run() {
                    Common.SendMessage(m_RequestHttpHandler, Common.MSG_REFRESH_UI);
                }
            };
        }

        //开始定时器
        if (m_Timer_Refresh_UI != null && m_TimerTask_Refresh_UI != null) {

            // No initial delay, then one tick per second.
            m_Timer_Refresh_UI.schedule(m_TimerTask_Refresh_UI, 0, 1000);
        }
    }

    void StopTimerTask_Refresh_UI() {
        //关闭定时器线程
        if (m_Timer_Refresh_UI != null) {
            // Cancelling the Timer ends its thread. Nulling both fields lets the next start build
            // fresh ones, as required.
            m_Timer_Refresh_UI.cancel();
            m_Timer_Refresh_UI = null;
        }

        if (m_TimerTask_Refresh_UI != null) {
            m_TimerTask_Refresh_UI.cancel();
            m_TimerTask_Refresh_UI = null;
        }
    }

    /**
     * In ad mode, when the main program finishes during STAGE_INSIDE, the state moves to
     * STAGE_AFTER and the inside and pause timers give way to the after-ad timer. Otherwise it
     * posts MSG_PLAY_OVER for the next part or close.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        WriteLog(TAG, "Play Over");

        if (m_bSupportAD) {
            WriteLog(TAG, "视频播放完成");
            if (m_ADManager.m_bPlayingPositive) {
                // 正片播放完毕
                if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE) {
                    m_ADManager.m_nCurrentPlayState = Common.STAGE_AFTER;
                    WriteLog(TAG, "正片播放完成");

                    //停止ADInfo
                    m_ADManager.StopTimerTask_AD_Inside();
                    m_ADManager.StopTimerTask_AD_Pause();

                    //开始插入广告后执行程序
                    m_ADManager.StartTimerTask_AD_After();
                }
            }
        } else {
            Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER, 0);
        }
    }

    /**
     * Releases the player without stop and tears down its session on the server. Nothing happens
     * if no player exists.
     */
    public void CloseVideo() {
        if (m_MediaPlayer != null) {
            m_MediaPlayer.reset();
            m_MediaPlayer.release();
            m_MediaPlayer = null;

            // The teardown is asked for only when a player was open, so only sessions that were
            // actually played are closed.
            requestTearDown();
        }
    }

    /**
     * Ends the activity and reports the part index and position back to the caller. Mode 0 keeps
     * the position for the next launch. Mode 1, used after the last part ends, reports 0.
     */
    public void ClosePlayer(int nCloseMode) {
        // Any ad timers and views are reset before the player goes away.
        if (m_bSupportAD) {
            //停止ADManager
            m_ADManager.ResetAll();
        }

        int nCurrentPos = 0;
        //记录播放位置
        if (m_MediaPlayer != null) {
            nCurrentPos = m_MediaPlayer.getCurrentPosition();
            // Positions under one second count as the start, so 800 ms is reported as 0.
            if (nCurrentPos < 1000) {
                nCurrentPos = 0;
            }
            WriteLog(TAG, "获取记忆播放位置：" + nCurrentPos);

            //如果是非记忆播放上次播放的模式
            if (nCloseMode == 1) {
                WriteLog(TAG, "非记忆播放方式");
                nCurrentPos = 0;
            }

            CloseVideo();
        }

        // The position goes back as a string under the same key the caller used to send it.
        Bundle closeBundle = new Bundle();
        //保存播放位置
        closeBundle.putString(BUNDLE_KEY_CURRENT_POS, String.format("%d", nCurrentPos));
        closeBundle.putInt(BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
        Intent playerIntent = new Intent();
        playerIntent.putExtras(closeBundle);

        // 设置返回的结果
        this.setResult(RESULT_OK, playerIntent);

        WriteLog(TAG, "退出播放器");
        this.finish();
    }

    // 暂停播放
    private void PauseProgram() {
        // The flag makes OnPauseProgram ignore toggles until this method returns.
        m_bDealing = true;
        // Pauses only a player that is actually playing. The pause icon is raised above the other
        // overlays.
        if (m_MediaPlayer != null && m_MediaPlayer.isPlaying()) {
            m_StatusView.setVisibility(View.VISIBLE);
            m_StatusView.bringToFront();
            m_MediaPlayer.pause();
            m_bPauseState = true;
            //广告处理
            if (m_bSupportAD) {
                // Starts the ad manager's pause timer in ad mode.
                m_ADManager.StartTimerTask_AD_Pause();
            }
        }
        m_bDealing = false;
    }

    // 恢复播放
    private void ReplayProgram() {
        // Hides the pause icon and stops the ad pause timer even when no player is there to
        // resume.
        m_bDealing = true;

        m_StatusView.setVisibility(View.INVISIBLE);
        //广告处理
        if (m_bSupportAD) {
            m_ADManager.StopTimerTask_AD_Pause();
        }


        // Restarts only a player that exists and is not already playing.
        if (m_MediaPlayer != null && !m_MediaPlayer.isPlaying()) {
            m_StatusView.setVisibility(View.INVISIBLE);
            m_MediaPlayer.start();
            m_bPauseState = false;
        }
        m_bDealing = false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Routes through the handler like the other player events, so the resize runs from the
        // message queue on the UI thread.
        Common.SendMessage(m_RequestHttpHandler, Common.MSG_VIDEO_SIZE);
    }

    /**
     * Shows the info bar with absolute file times. It does not subtract the chapter start as
     * RefreshUI does. With more than one part it includes the 1-based episode number.
     */
    void ShowInfo() {
        if (m_MediaPlayer != null) {
            String strCurrTimer = Common.Second2Time(m_MediaPlayer.getCurrentPosition() / 1000);
            String strDurtimer = Common.Second2Time(m_MediaPlayer.getDuration() / 1000);

            String strTemplate;
            if (m_PartRecordList.size() > 1) {
                strTemplate = "%s - <第 %d 集> [%s]  %s / %s";
                String strInfo = String.format(strTemplate, m_strProgramName, m_nCurrentPartIndex + 1, m_DefaultStream, strCurrTimer, strDurtimer);
                m_tvProgramInfo.setText(strInfo);

            } else {
                strTemplate = "%s [%s]  %s / %s";
                String strInfo = String.format(strTemplate, m_strProgramName, m_DefaultStream, strCurrTimer, strDurtimer);
                m_tvProgramInfo.setText(strInfo);
            }

            m_LayoutInfoBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the part list only for more than one part, so a single-part program leaves
     * m_PartBtnList empty and the list never opens.
     */
    void AddParts() {
        int nCount = m_PartRecordList.size();
        if (nCount > 1) {
            for (int i = 0; i < nCount; i++) {
                //添加剧集列表
                Button btnPart = new Button(this);
                btnPart.setBackgroundResource(R.drawable.btn);
                btnPart.setTextColor(Color.WHITE);
                btnPart.setText(String.format("第 %d 集", i + 1));
                btnPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_ZoomRatio * 24);
                // The tag carries the part index for the click handler. IDs 678+i link each button
                // to its neighbours for up and down navigation.
                btnPart.setTag(i);
                btnPart.setId(678 + i);
                btnPart.setNextFocusLeftId(678 + i);
                btnPart.setNextFocusRightId(678 + i);
                btnPart.setNextFocusUpId(678 + i - 1);
                btnPart.setNextFocusUpId(678 + i - 1);
                btnPart.setNextFocusDownId(678 + i + 1);
                LinearLayout.LayoutParams PartParams = new LinearLayout.LayoutParams((int) (160.f * m_ZoomRatio), (int) (70.f * m_ZoomRatio));
                m_LinearLayoutPart.addView(btnPart, PartParams);

                m_PartBtnList.add(btnPart);

                // Focus turns the button's background to the selected drawable and its text
                // yellow, then back when focus leaves.
                btnPart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.drawable.btnsel);
                            btn.setTextColor(Color.YELLOW);
                        } else//如果本按钮失去焦点
                        {
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.drawable.btn);
                            btn.setTextColor(Color.WHITE);
                        }
                    }
                });
                btnPart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click first takes touch focus, then switches part only if a player
                        // exists and another part was chosen. Either way the panels close and
                        // focus goes back to the surface.
                        v.requestFocusFromTouch();
                        int nTag = (Integer) v.getTag();
                        if (m_MediaPlayer != null && nTag != m_nCurrentPartIndex) {
                            m_nCurrentPartIndex = nTag;
                            // The new part starts from its beginning, or its chapter start, not
                            // from the old part's position.
                            m_nPositivePlayedPos = 0;

                            //Play Part
                            if (m_bSupportAD) {
                                m_ADManager.ResetAll();
                            }

                            PlayPart();
                        }

                        ShowControlViews(false);

                        m_Surface.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the settings panel each time it opens. The scale category is always there, and the
     * stream category is added only when the current part has more than one stream.
     */
    private void OnSettings() {
        m_LayoutSettingsBtnList.removeAllViews();
        m_LayoutSettingsContentList.removeAllViews();
        m_SettingsButtonList.clear();
        m_SettingsContentList.clear();

        //------------------------方式选择----------------------
        final Button btnScale = new Button(this);
        btnScale.setBackgroundResource(R.drawable.itembarsel);
        btnScale.setTextColor(Color.WHITE);
        btnScale.setText(m_strVideoMode);
        btnScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18.f * m_ZoomRatio));
        btnScale.setId(ID_BTN_SCALE);
        //让右边留白
        btnScale.setPadding(0, 0, (int) (40.f * m_ZoomRatio), (int) (5 * m_ZoomRatio));
        //右对齐
        btnScale.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        // The left image holds both icon and label. The button text on the right shows the current
        // scale mode.
        btnScale.setCompoundDrawables(m_DrawableLeftImage_Scale, null, null, null);
        //设置导航
        btnScale.setNextFocusUpId(ID_BTN_SCALE);
        btnScale.setNextFocusLeftId(ID_BTN_SCALE);
        btnScale.setNextFocusDownId(ID_BTN_SCALE);

        if (m_nCurrentPartIndex < m_PartRecordList.size()) {
            if (m_PartRecordList.get(m_nCurrentPartIndex).m_StreamArray.size() > 1) {
                // Down reaches the stream category only when that category exists. Otherwise down
                // stays on this button.
                btnScale.setNextFocusDownId(ID_BTN_STREAM);
            }
        }

        // Right goes to the first scale option, whose ID is 2345.
        btnScale.setNextFocusRightId(2345);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (300.f * m_ZoomRatio), (int) (60.f * m_ZoomRatio));
        m_LayoutSettingsBtnList.addView(btnScale, params);

        m_SettingsButtonList.add(btnScale);

        //选择该控件
        btnScale.requestFocus();

        // Focusing a category rebuilds the right column with that category's options.
        btnScale.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Button btn = (Button) v;
                    btn.setBackgroundResource(R.drawable.itembarsel);
                    btn.setPadding(0, 0, (int) (40.f * m_ZoomRatio), (int) (5.f * m_ZoomRatio));
                    m_LayoutSettingsContentList.removeAllViews();
                    m_SettingsContentList.clear();
                    AddScaleContent();
                    m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
                } else {
                    Button btn = (Button) v;
                    btn.setBackgroundResource(R.drawable.itembar);
                    btn.setPadding(0, 0, (int) (40.f * m_ZoomRatio), (int) (5 * m_ZoomRatio));
                }
            }
        });
        btnScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();

                m_LayoutSettingsContentList.removeAllViews();
                m_SettingsContentList.clear();
                AddScaleContent();
                m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
            }
        });
        AddScaleContent();
        m_LayoutSettingsContentList.setVisibility(View.VISIBLE);

        //---------------------------------码流选择-----------------------------
        if (m_nCurrentPartIndex < m_PartRecordList.size()) {
            if (m_PartRecordList.get(m_nCurrentPartIndex).m_StreamArray.size() > 1) {
                //------------------------码流选择----------------------
                final Button btnStream = new Button(this);
                btnStream.setBackgroundResource(R.drawable.itembar);
                btnStream.setTextColor(Color.WHITE);
                btnStream.setText(m_DefaultStream);
                btnStream.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.f * m_ZoomRatio));
                btnStream.setId(ID_BTN_STREAM);
                //让右边留白
                btnStream.setPadding(0, 0, (int) (40.f * m_ZoomRatio), (int) (5 * m_ZoomRatio));
                //右对齐
                btnStream.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                btnStream.setNextFocusUpId(ID_BTN_SCALE);
                btnStream.setNextFocusLeftId(ID_BTN_STREAM);
                btnStream.setNextFocusDownId(ID_BTN_STREAM);
                // Right goes to the first stream option, whose ID is 5678.
                btnStream.setNextFocusRightId(5678);
                btnStream.setCompoundDrawables(m_DrawableLeftImage_Definition, null, null, null);

                LinearLayout.LayoutParams Streamparams = new LinearLayout.LayoutParams((int) (300.f * m_ZoomRatio), (int) (60.f * m_ZoomRatio));
                m_LayoutSettingsBtnList.addView(btnStream, Streamparams);

                m_SettingsButtonList.add(btnStream);

                btnStream.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.drawable.itembarsel);
                            btn.setPadding(0, 0, (int) (40.f * m_ZoomRatio), (int) (5.f * m_ZoomRatio));
                            m_LayoutSettingsContentList.removeAllViews();
                            m_SettingsContentList.clear();
                            AddStreamContent();
                            m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
                        } else {
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.drawable.itembar);
                            btn.setPadding(0, 0, (int) (40.f * m_ZoomRatio), (int) (5 * m_ZoomRatio));
                        }
                    }
                });
                btnStream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.requestFocusFromTouch();

                        m_LayoutSettingsContentList.removeAllViews();
                        m_SettingsContentList.clear();
                        AddStreamContent();
                        m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // The panel is shown only after both columns are built.
        m_LayoutSettingsView.setVisibility(View.VISIBLE);
    }

    /**
     * Resets each category button's background by ID.
     */
    void RefreshSettingsBtn() {
        for (int i = 0; i < m_SettingsButtonList.size(); i++) {
            Button it = m_SettingsButtonList.get(i);
            if (it.getId() == ID_BTN_SCALE) {
                it.setBackgroundResource(R.drawable.scalebar);
            } else if (it.getId() == ID_BTN_STREAM) {
                it.setBackgroundResource(R.drawable.definitionbar);
            }
        }
    }

    /**
     * Fills the option column with one button per Common.m_strVideoScale entry. The column's top
     * margin is zero, so the options line up with the scale category, which is the first row.
     */
    void AddScaleContent() {
        //---------------------------------显示比例-----------------------------
        LinearLayout.LayoutParams ScaleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ScaleParams.setMargins((int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio));
        m_LayoutSettingsContentList.setLayoutParams(ScaleParams);

        int nSize = Common.m_strVideoScale.length;

        for (int i = 0; i < nSize; i++) {
            Button btnScale = new Button(this);
            btnScale.setBackgroundResource(R.drawable.itembar);
            btnScale.setTextColor(Color.WHITE);
            btnScale.setText(Common.m_strVideoScale[i]);
            btnScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (18 * m_ZoomRatio));
            // The tag is the index into Common.m_strVideoScale that the click handler uses.
            btnScale.setTag(i);
            btnScale.setId(2345 + i);
            // Up and down move between neighbouring options, left returns to the scale category,
            // and right stays put.
            btnScale.setNextFocusUpId(2345 + i - 1);
            btnScale.setNextFocusLeftId(ID_BTN_SCALE);
            btnScale.setNextFocusDownId(2345 + i + 1);
            btnScale.setNextFocusRightId(2345 + i);
            btnScale.setGravity(Gravity.CENTER);
            btnScale.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (200.f * m_ZoomRatio), (int) (60.f * m_ZoomRatio));
            m_LayoutSettingsContentList.addView(btnScale, params);

            m_SettingsContentList.add(btnScale);

            btnScale.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Button btn = (Button) v;
                        btn.setBackgroundResource(R.drawable.itembarsel);
                        btn.setPadding(0, 0, 0, 0);
                    } else {
                        Button btn = (Button) v;
                        btn.setBackgroundResource(R.drawable.itembar);
                        btn.setPadding(0, 0, 0, 0);
                    }
                }
            });
            btnScale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocusFromTouch();
                    Button btn = (Button) v;
                    //得到此按钮TAG
                    int nTag = (Integer) btn.getTag();
                    //修改当前显示模式
                    m_strVideoMode = Common.m_strVideoScale[nTag];

                    //处理按钮的文字
                    for (int i = 0; i < m_SettingsButtonList.size(); i++) {
                        Button itBtn = m_SettingsButtonList.get(i);
                        if (itBtn.getId() == ID_BTN_SCALE) {
                            itBtn.setText(m_strVideoMode);
                        }
                    }

                    if (m_MediaPlayer != null) {
                        ResizeVideoSize();
                    }
                }
            });
        }
    }

    /**
     * Lists the current part's streams as options. The 60-pixel top margin (zoomed) matches one
     * category row, so the options line up with the stream category, the second row.
     */
    void AddStreamContent() {

        LinearLayout.LayoutParams DefinitionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        DefinitionParams.setMargins((int) (0 * m_ZoomRatio), (int) (60 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio));
        m_LayoutSettingsContentList.setLayoutParams(DefinitionParams);

        //把该部视频的码流都列出来，供选择..
        if (m_nCurrentPartIndex < m_PartRecordList.size()) {
            PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);
            for (int i = 0; i < item.m_StreamArray.size(); i++) {
                StreamRecord streamItem = item.m_StreamArray.get(i);
                Button btnSelect = new Button(this);
                btnSelect.setBackgroundResource(R.drawable.itembar);
                btnSelect.setTextColor(Color.WHITE);
                btnSelect.setText(streamItem.m_Name);
                btnSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * m_ZoomRatio));
                btnSelect.setGravity(Gravity.CENTER);
                // IDs 5678+i match the right-navigation target set on the stream category button.
                btnSelect.setId(i + 5678);
                btnSelect.setNextFocusUpId(5678 + i - 1);
                btnSelect.setNextFocusLeftId(ID_BTN_STREAM);
                btnSelect.setNextFocusDownId(5678 + i + 1);
                btnSelect.setNextFocusRightId(5678 + i);
                btnSelect.setPadding(0, 0, 0, 0);
                btnSelect.setTag(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (200.f * m_ZoomRatio), (int) (60.f * m_ZoomRatio));
                m_LayoutSettingsContentList.addView(btnSelect, params);

                m_SettingsContentList.add(btnSelect);

                btnSelect.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.drawable.itembarsel);
                            btn.setPadding(0, 0, 0, 0);
                        } else {
                            Button btn = (Button) v;
                            btn.setBackgroundResource(R.drawable.itembar);
                            btn.setPadding(0, 0, 0, 0);
                        }
                    }
                });

                btnSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.requestFocusFromTouch();

                        Button btn = (Button) v;
                        // The button text is the stream name, and PlayPositive matches on that
                        // name.
                        m_DefaultStream = btn.getText().toString();

                        //找到码流按钮
                        for (int i = 0; i < m_SettingsButtonList.size(); i++) {
                            Button itBtn = m_SettingsButtonList.get(i);
                            if (itBtn.getId() == ID_BTN_STREAM) {
                                itBtn.setText(m_DefaultStream);
                            }
                        }

                        if (m_MediaPlayer != null) {
                            // The current position becomes both resume fields, so the new stream
                            // resumes where the old one was. At 125000 ms, onPrepared seeks the
                            // new session to 125000, or to the chapter start if that is later.
                            m_nPositivePlayedPos = m_MediaPlayer.getCurrentPosition();
                            m_videoInitPos = m_nPositivePlayedPos;
                            // A full reload goes through PlayPositive: a new session request, a
                            // new player, and teardown of the old session.
                            PlayPositive();
                        }
                    }
                });
            }
        }
    }

    //隐藏视频框内部控件入口
    void HideCtrlViews() {
        // Hides each panel that is open and hands focus back to the surface, so remote keys reach
        // onKey again.
        if (m_LayoutControlerBar.getVisibility() == View.VISIBLE) {
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();
        }
        if (m_LayoutSettingsView.getVisibility() == View.VISIBLE) {
            m_LayoutSettingsView.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();
        }
        if (m_LayoutPartsView.getVisibility() == View.VISIBLE) {
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();
        }
        if (m_LayoutInfoBar.getVisibility() == View.VISIBLE) {
            m_LayoutInfoBar.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();
        }
    }

    //---------------------------------------------TOUCH-----------------------------------------
    public boolean onTouch(View v, MotionEvent event) {

        // Lifting the finger ends any in-progress position change, so RefreshUI may hide the seek
        // overlay.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            m_bChangingPos = false;
        }

        // Every touch event goes to the GestureDetector, which calls the gesture methods below on
        // this activity.
        return m_Detector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
        // A new gesture starts with no pending seek offset.
        m_CurrentPositionChange = 0;
        // Returning true claims the gesture, so the detector goes on to report taps, long presses,
        // scrolls and flings for it.
        return true;
    }

    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "onShowPress");
    }

    /**
     * A tap closes any open panel. With no panel open, it shows the close button and toggles
     * pause.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp");
        //判断是否显示
        if (m_LayoutControlerBar.getVisibility() == View.VISIBLE
                || m_LayoutSettingsView.getVisibility() == View.VISIBLE
                || m_LayoutPartsView.getVisibility() == View.VISIBLE) {
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
            m_LayoutSettingsView.setVisibility(View.INVISIBLE);
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();

            return false;
        } else {
            m_CloseImageView.setVisibility(View.VISIBLE);
            return OnPauseProgram();
        }
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(TAG, "onScroll");
        // Scrolls are ignored.
        return false;
    }

    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress");
        // A long press toggles the settings panel.
        OnShowSettingsView();
    }

    /**
     * Vertical flings are checked first, so a diagonal fling that passes both tests opens the part
     * list. Flings down or up open the part list, and flings left or right open the controller
     * bar. Each needs both the distance and the speed thresholds from Common.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "onFling");

        if (e2.getY() - e1.getY() > Common.Y_MOVE_DISTANCE && velocityY > Common.Y_MOVE_SPEED) {
            //parts_view
            Log.d(TAG, "向下滑动");
            return OnShowPartsView();

        } else if (e1.getY() - e2.getY() > Common.Y_MOVE_DISTANCE && Math.abs(velocityY) > Common.Y_MOVE_SPEED) {
            //parts_view
            Log.d(TAG, "向上滑动");

            return OnShowPartsView();

        } else if (e2.getX() - e1.getX() > Common.X_MOVE_DISTANCE && velocityX > Common.X_MOVE_SPEED) {
            //control_view
            Log.d(TAG, "向右滑动");

            return OnShowControlBar();
        } else if (e1.getX() - e2.getX() > Common.X_MOVE_DISTANCE && Math.abs(velocityX) > Common.X_MOVE_SPEED) {
            //control_view
            Log.d(TAG, "向左滑动");

            return OnShowControlBar();
        }
        return false;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key releases are handled, so each press acts once, on release.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // On the surface, centre, enter and play/pause toggle pause. Up and down open the part
            // list, left and right the controller bar, and menu the settings. Previous and next
            // switch parts.
            if (v == m_Surface) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    //暂停播放
                    return OnPauseProgram();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    //show parts view
                    return OnShowPartsView();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    //show control view
                    return OnShowControlBar();
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    //show settings view
                    return OnShowSettingsView();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    //切换到上一分集
                    return OnPreviousProgram();
                } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    //切换到下一分集
                    return OnNextProgram();
                }
            } else if (v == m_sbSlider) {
                // On the slider, centre or enter hides the bar and commits the chosen position.
                // Other keys return false, so the SeekBar's own left and right handling moves the
                // thumb.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER) {
                    //隐藏控制栏
                    m_LayoutControlerBar.setVisibility(View.INVISIBLE);
                    if (m_MediaPlayer != null) {
                        Log.d(TAG, "current:" + m_sbSlider.getProgress() + "max:" + m_sbSlider.getMax());

                        PartRecord item = m_PartRecordList.get(m_nCurrentPartIndex);
                        // The seek runs only while playing or paused, not while a player is still
                        // preparing.
                        if (item.m_Chapter.equals("0,0")) {
                            if (m_sbSlider.getProgress() == m_sbSlider.getMax()) {
                                if (m_MediaPlayer.isPlaying() || m_bPauseState) {
                                    // A thumb at the maximum seeks 10000 ms before the end instead
                                    // of onto it. With maximum 600000 the seek goes to 590000.
                                    m_MediaPlayer.seekTo(m_sbSlider.getProgress() - 10000);
                                }
                            } else {
                                if (m_MediaPlayer.isPlaying() || m_bPauseState) {
                                    int currentPosition = m_sbSlider.getProgress();
                                    m_MediaPlayer.seekTo(currentPosition);
                                }
                            }
                        } else {
                            String[] chapter = item.m_Chapter.split(",");
                            int startSecond = Integer.parseInt(chapter[0]);
                            int endSecond = Integer.parseInt(chapter[1]);

                            if (m_sbSlider.getProgress() == m_sbSlider.getMax()) {
                                if (m_MediaPlayer.isPlaying() || m_bPauseState) {
                                    // The chapter version of the same rule. For chapter
                                    // 60000..180000 (maximum 120000) a thumb at the end seeks to
                                    // 170000.
                                    m_MediaPlayer.seekTo(m_sbSlider.getProgress() - 10000 + startSecond);
                                }
                            } else {
                                if (m_MediaPlayer.isPlaying() || m_bPauseState) {
                                    // Otherwise the chapter start is added to the chapter-relative
                                    // slider value.
                                    m_MediaPlayer.seekTo(m_sbSlider.getProgress() + startSecond);
                                }
                            }
                        }
                    }

                    m_StatusView.setVisibility(View.INVISIBLE);

                    // Committing a position while paused also resumes playback and hides the info
                    // bar.
                    if (m_bPauseState) {
                        m_bPauseState = false;
                        ReplayProgram();
                        m_LayoutInfoBar.setVisibility(View.INVISIBLE);
                    }

                    return true;
                }
            }
        }
        // Anything not handled returns false, so the view's default key handling still runs.
        return false;
    }

    //暂停或恢复播放
    private boolean OnPauseProgram() {

        // In ad mode, pausing is blocked during pre- and post-roll ads and during an inside ad
        // unless already paused. Returning true marks the event handled.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许暂停播放
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中且未暂停时，不允许暂停
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && !m_ADManager.m_bPlayingPositive
                    && !m_bPauseState) {
                return true;
            }
        }

        // Toggles on the player's real state. Playing pauses and shows the info bar. Not playing
        // resumes only if this activity paused it, so a player still preparing is left alone.
        if (!m_bDealing) {
            if (m_MediaPlayer != null) {
                if (m_MediaPlayer.isPlaying()) {
                    if (!m_bPauseState) {
                        m_bPauseState = true;
                        PauseProgram();
                        ShowInfo();
                    }
                } else {
                    if (m_bPauseState) {
                        m_bPauseState = false;
                        ReplayProgram();
                        m_LayoutInfoBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // Returns false even after a toggle, so the key or tap is not reported as consumed.
        return false;
    }


    //显示调整后的播放位置
    private boolean ChangeProgramPosDisplay() {
        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许快进快退
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许快进快退
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && !m_ADManager.m_bPlayingPositive) {
                return true;
            }
        }

        // Previews the pending seek target without moving the player. The current position plus
        // m_CurrentPositionChange times 100 ms is clamped to [0, duration]. A change of 50 at
        // 60000 ms shows 00:01:05.
        if (m_MediaPlayer != null && m_MediaPlayer.isPlaying()) {
            if (m_LayoutChangeView.getVisibility() == View.INVISIBLE) {
                m_LayoutChangeView.setVisibility(View.VISIBLE);
            }

            int nTotalPos = m_MediaPlayer.getDuration();
            int nCurrentPos = m_MediaPlayer.getCurrentPosition();

            nCurrentPos += m_CurrentPositionChange * 100;

            if (nCurrentPos >= nTotalPos) {
                nCurrentPos = nTotalPos;
            }

            if (nCurrentPos <= 0) {
                nCurrentPos = 0;
            }
            String strPos = Common.Second2Time(nCurrentPos / 1000);
            m_TextViewChangeCurrent.setText(strPos);

            strPos = Common.Second2Time(nTotalPos / 1000);
            m_TextViewChangeTotal.setText(strPos);
        }
        return false;
    }

    //跳转到调整后的播放位置
    private boolean ChangeProgramPos() {
        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许快进快退
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许快进快退
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && m_ADManager.m_bPlayingPositive == false) {
                return true;
            }
        }

        // Hides the preview, then seeks by the pending offset, clamped to [0, duration]. Nothing
        // happens unless playing with a non-zero offset.
        m_LayoutChangeView.setVisibility(View.INVISIBLE);
        Log.d(TAG, "UP m_CurrentPositionChange=" + m_CurrentPositionChange);

        if (m_MediaPlayer != null && m_MediaPlayer.isPlaying() && m_CurrentPositionChange != 0) {
            int nCurrentPos = m_MediaPlayer.getCurrentPosition();
            nCurrentPos = nCurrentPos + m_CurrentPositionChange * 100;

            if (nCurrentPos >= m_MediaPlayer.getDuration()) {
                nCurrentPos = m_MediaPlayer.getDuration();
            }

            if (nCurrentPos <= 0) {
                nCurrentPos = 0;
            }

            m_MediaPlayer.seekTo(nCurrentPos);
        }
        return false;
    }

    //播放上一分集
    private boolean OnPreviousProgram() {

        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许切换
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许切换
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && m_ADManager.m_bPlayingPositive == false) {
                return true;
            }
        }

        // Moves back only with a player and only when not on the first part, resetting the
        // position and ads. It returns true even when nothing changes.
        if (m_MediaPlayer != null) {
            if (m_nCurrentPartIndex > 0) {
                m_nCurrentPartIndex -= 1;
                m_nPositivePlayedPos = 0;

                //Play Part
                if (m_bSupportAD) {
                    m_ADManager.ResetAll();
                }

                PlayPart();
            }
        }
        return true;
    }

    //播放下一分集
    private boolean OnNextProgram() {
        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许切换
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许切换
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && m_ADManager.m_bPlayingPositive == false) {
                return true;
            }
        }

        // Moves forward only with a player and only when a later part exists. Otherwise the key is
        // consumed with no change.
        if (m_MediaPlayer != null) {
            if (m_nCurrentPartIndex < m_PartRecordList.size() - 1) {
                m_nCurrentPartIndex += 1;
                m_nPositivePlayedPos = 0;

                //Play Part
                if (m_bSupportAD) {
                    m_ADManager.ResetAll();
                }

                PlayPart();
            }
        }
        return true;
    }

    //--------------------------------------------SHOW VIEW
    //显示分集列表
    private boolean OnShowPartsView() {
        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许操作
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许操作
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && m_ADManager.m_bPlayingPositive == false) {
                return true;
            }
        }

        // The part list and controller bar are never shown together. Opening one hides the other.
        if (m_LayoutControlerBar.getVisibility() == View.VISIBLE) {
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
        }
        // The list opens only when it has more than one button.
        if (m_PartBtnList.size() > 1) {
            m_LayoutPartsView.setVisibility(View.VISIBLE);
            m_LayoutPartsView.bringToFront();
            m_LayoutPartsView.requestFocus();
            m_LayoutPartsView.requestFocusFromTouch();

            //解决剧集列表导航定位问题
            if (m_nCurrentPartIndex < m_PartBtnList.size()) {
                // Focus starts on the current part's button rather than the first, so navigation
                // begins at the playing part.
                Button btn = m_PartBtnList.get(m_nCurrentPartIndex);
                btn.requestFocus();
            }
        }
        return true;
    }

    //显示控制栏
    private boolean OnShowControlBar() {
        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许操作
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许操作
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && m_ADManager.m_bPlayingPositive == false) {
                return true;
            }
        }

        if (m_LayoutPartsView.getVisibility() == View.VISIBLE) {
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
        }
        if (m_MediaPlayer != null) {
            // The bar opens only while playing or paused. Focusing the slider fires its focus
            // listener, which freezes timer updates while the user picks a position.
            if (m_MediaPlayer.isPlaying() || m_bPauseState) {
                m_LayoutControlerBar.setVisibility(View.VISIBLE);
                m_LayoutControlerBar.bringToFront();
                m_sbSlider.requestFocus();
                m_sbSlider.requestFocusFromTouch();
            }
        }
        return true;
    }

    //显示或隐藏设置界面
    private boolean OnShowSettingsView() {
        // Blocked by the same ad states as other controls.
        if (m_bSupportAD) {
            //片头/片尾广告播放中 不允许操作
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE
                    || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER) {
                return true;
            }

            //插播广告播放中 不允许操作
            if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE
                    && m_ADManager.m_bPlayingPositive == false) {
                return true;
            }
        }

        //显示设置界面
        if (m_LayoutSettingsView.getVisibility() == View.VISIBLE) {
            m_LayoutSettingsView.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();
            m_Surface.requestFocusFromTouch();
        } else {
            OnSettings();
        }
        return true;
    }

    /**
     * Shows or hides the info bar, part list and controller bar together. The part list is shown
     * only for more than one part.
     */
    public void ShowControlViews(boolean bShow) {
        if (bShow) {
            m_LayoutInfoBar.setVisibility(View.VISIBLE);
            if (m_PartRecordList.size() > 1) {
                m_LayoutPartsView.setVisibility(View.VISIBLE);
            }
            m_LayoutControlerBar.setVisibility(View.VISIBLE);
        } else {
            m_LayoutInfoBar.setVisibility(View.INVISIBLE);
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "按返回键");
        // The first back press closes any open overlay. Back with nothing open closes the player,
        // keeping the resume position.
        if (m_LayoutControlerBar.getVisibility() == View.VISIBLE
                || m_LayoutSettingsView.getVisibility() == View.VISIBLE
                || m_LayoutPartsView.getVisibility() == View.VISIBLE
                || m_LayoutInfoBar.getVisibility() == View.VISIBLE) {
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
            m_LayoutSettingsView.setVisibility(View.INVISIBLE);
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
            m_LayoutInfoBar.setVisibility(View.INVISIBLE);
            m_Surface.requestFocus();
        } else {
            ClosePlayer(0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the system bars again each time the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            Common.HideSystemBar(getWindow().getDecorView());
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread. The timer, loader threads, surface callback and ADManager all reach the UI
     * through it.
     */
    public Handler m_RequestHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Common.MSG_HIDE_LOADING://隐藏加载提示
                    m_LoadingProgress.setVisibility(View.INVISIBLE);
                    m_LoadingTextView.setVisibility(View.INVISIBLE);
                    break;
                case Common.MSG_PLAY_AD_URL:
                    //获取点播播放位置
                    m_videoInitPos = msg.arg1;
                    //加载URL
                    m_URL = (String) msg.obj;
                    PlayURL();
                    break;
                case Common.MSG_PLAY_VIDEO:
                    PlayVideo();
                    break;
                case Common.MSG_VIDEO_SIZE://调整大小
                    ResizeVideoSize();
                    break;
                // In ad mode the current inside or pre-roll ad is hidden, the state moves from
                // before to inside, and the play IDs switch to the program. The resume position
                // becomes the start position before PlayPositive runs.
                case Common.MSG_PLAY_POSITIVE: {//播放正片
                    if (m_bSupportAD) {
                        //插播广告处理
                        if (m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE) {
                            m_ADManager.HideAD_Inside(m_ADManager.m_nCurrentPlayID);
                        }

                        //片头广告处理
                        if (m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE) {
                            m_ADManager.HideAD_Before(m_ADManager.m_nCurrentPlayID);
                            m_ADManager.StopTimerTask_AD_Before();
                            m_ADManager.m_nCurrentPlayState = Common.STAGE_INSIDE;

                            m_ADManager.m_bShowCountDown = false;
                        }

                        WriteLog(TAG, "播放正片");
                        //正片的播放ID
                        m_ADManager.m_nCurrentPlayID = Common.kProgramID;
                        m_ADManager.m_nLastBlockPlayID = Common.kProgramID;
                        m_videoInitPos = m_nPositivePlayedPos;
                    }

                    //开始播放正片
                    PlayPositive();
                    break;
                }
                // Hides the post-roll ad in ad mode, then advances to the next part from its
                // start. After the last part, or with an empty list, it closes with mode 1 so the
                // caller gets position 0.
                case Common.MSG_PLAY_OVER://如果自动播放下一分集
                    if (m_bSupportAD) {
                        WriteLog(TAG, "正片和广告都播放完了");
                        m_ADManager.HideAD_After(m_ADManager.m_nCurrentPlayID);
                        m_ADManager.StopTimerTask_AD_After();
                    }

                    int nPartCount = m_PartRecordList.size();
                    if (nPartCount > 0) {

                        if (m_nCurrentPartIndex < nPartCount - 1) {
                            Log.d(TAG, "总共" + nPartCount + "播放下一分集:" + m_nCurrentPartIndex);
                            m_nCurrentPartIndex += 1;
                            m_nPositivePlayedPos = 0;

                            //Play Part
                            if (m_bSupportAD) {
                                m_ADManager.ResetAll();
                            }

                            //隐藏控制栏
                            HideCtrlViews();

                            PlayPart();
                        } else {
                            ClosePlayer(1);
                        }
                    } else {
                        ClosePlayer(1);
                    }
                    break;
                case Common.MSG_PLAY_LOADERROR://如果加载节目错误
                    // Non-cancelable dialog showing m_LoadErrorMsg, which the poster set just
                    // before sending. Dismissing it leaves the player screen as it was.
                    AlertDialog.Builder builder_LoadError = new AlertDialog.Builder(PlayerEx.this);
                    builder_LoadError.setTitle("提示");
                    builder_LoadError.setMessage(m_LoadErrorMsg);
                    builder_LoadError.setCancelable(false);
                    builder_LoadError.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder_LoadError.create().show();
                    break;
                case Common.MSG_REFRESH_UI://reflash ui
                    // The chapter-end check runs right after the refresh, so it sees the slider
                    // progress just set.
                    RefreshUI();
                    //检查剧集是否播完了
                    CheckChapterOver();
                    break;
                case Common.MSG_CLOSE_VIDEO: {//如果停止视频
                    // Releases the player like onPause does, without the server teardown that
                    // CloseVideo sends.
                    if (m_MediaPlayer != null) {
                        //camera background
                        m_Surface.setBackgroundColor(Color.BLACK);

                        m_MediaPlayer.stop();
                        m_MediaPlayer.reset();
                        m_MediaPlayer.release();

                        m_MediaPlayer = null;
                    }
                    break;
                }
                case Common.MSG_STOP_POSITIVE: //正片退出位置
                    // arg1 is the position to resume the main program from, saved before
                    // StopPositive hides the panels.
                    m_nPositivePlayedPos = msg.arg1;
                    StopPositive();
                    break;
                case Common.MSG_PLAY_PART: //播放片子
                    // Posted by surfaceCreated, so every surface creation restarts the current
                    // part.
                    PlayPart();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
