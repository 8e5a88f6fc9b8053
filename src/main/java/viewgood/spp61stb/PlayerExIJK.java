/*
 * Full-screen video player activity built on IjkMediaPlayer, drawing into a SurfaceView and
 * controlled by a remote or by touch gestures. Playback starts when the surface is created.
 * PlayPart either hands the request to the ad manager or calls PlayPositive, which picks a stream
 * URL. A worker thread resolves that URL through an XML request and posts MSG_PLAY_VIDEO, so
 * PlayVideo builds the player; onPrepared then seeks, sizes the progress bar and starts playback.
 * Every UI change passes through m_RequestHttpHandler on the main thread, fed by worker threads,
 * the one-second refresh timer, player callbacks and the ad manager. Positions are milliseconds in
 * the media file, but the seek bar counts from the chapter start whenever m_Chapter is not "0,0".
 */
package viewgood.spp61stb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.LoadedRecord;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.StreamRecord;

public class PlayerExIJK extends Activity implements SurfaceHolder.Callback,OnKeyListener,IMediaPlayer.OnPreparedListener,IMediaPlayer.OnErrorListener,IMediaPlayer.OnVideoSizeChangedListener,OnTouchListener,OnGestureListener,OnCompletionListener
{
	//定义要从Bundle中获取数据的key
	public static final String BUNDLE_KEY_PROGRAM_RECORD = "BUNDLE_KEY_PROGRAM_RECORD";
	//当前播放点的数据key
	public static final String BUNDLE_KEY_CURRENT_POS = "BUNDLE_KEY_CURRENT_POS";
	/**
	 * Key for the zero-based part index. It is read from the launch extras or the saved state, and
	 * written both by onSaveInstanceState and into the result intent built by ClosePlayer.
	 */
	public static final String BUNDLE_KEY_PROGRAM_PART_INDEX = "BUNDLE_KEY_PROGRAM_PART_INDEX";
	/**
	 * Key for the program name, which is shown at the start of every info-bar line that RefreshUI
	 * and ShowInfo compose.
	 */
	public static final String BUNDLE_KEY_PROGRAM_NAME = "BUNDLE_KEY_PROGRAM_NAME";
	/**
	 * Key for the serializable part list. onCreate reads it only while m_PartRecordList is still
	 * empty, which InitData leaves untouched.
	 */
	public static final String BUNDLE_KEY_PLAYER_PART_LIST = "BUNDLE_KEY_PLAYER_PART_LIST";
	
    private static final String TAG = "Player";
    private static final String LOAD_ERROR_TEXT = "加载节目失败，请稍后重试！"; //节目加载不了时提示的文字
    
    //控件参数ID
  	private static final int ID_TV_INFO = 20000;
  	/**
  	 * Base ID for the point buttons. onPrepared gives point i the ID ID_POINT + i, and the
  	 * slider's up-focus target ID_POINT is therefore the first point.
  	 */
  	private static final int ID_POINT = 4000;
  	/**
  	 * Fixed IDs let RelativeLayout rules (RIGHT_OF, LEFT_OF, BELOW) and next-focus settings refer
  	 * to views created in code. Keep them apart from the generated ranges 678 + i (parts), 2345 +
  	 * i (scale options), 5678 + i (streams) and ID_POINT + i, or focus may jump to the wrong view.
  	 */
  	private static final int ID_TV_CURRENT_TIME = 2017;
  	private static final int ID_TV_TOTAL_TIME = 2018;
  	private static final int ID_SLIDER = 2019;
  	private static final int ID_FASTORSLOW = 2020;
  	private static final int ID_BTN_SCALE = 6780;
  	private static final int ID_BTN_STREAM = 6781;
  	private static final int ID_LOADING_PROGRESS = 10086;

    /**
     * Set in InitData from the application context. Every setting this activity uses is copied
     * from here once, at creation.
     */
    public  STBApp m_App = null;
    
    private String m_ServerAddress = "";
    private float  m_DisplayWidth = 0f;
    private float  m_DisplayHeight = 0f;
    /**
     * Multiplier applied to every pixel size and text size built in this class, so the overlay
     * layout scales with the display.
     */
    private float  m_ZoomRatio = 1f;
    //ADI请求地址
    private String m_ADIDir = "";
  	/**
  	 * Credentials that PlayPositive appends to the request URL. requestLoadedURL cuts the password
  	 * out before logging that URL.
  	 */
  	private String m_UserName = "guest";
  	private String m_UserPass = "";
    /**
     * Chooses between the ad-managed flow and direct playback. When true, m_ADManager is created
     * in onCreate, and the many later uses of it do not check for null.
     */
    private boolean m_bSupportAD = false;
    private ADManagerIJK m_ADManager = null;
    
    //当前播放节目信息记录
    private ProgramRecord m_ProgramRecord = null;
    //当前播放节目分集信息
    private ArrayList<PartRecord> m_PartRecordList = new ArrayList<PartRecord>();
  	
    //控制面板-设置按钮
    private RelativeLayout m_LayoutSettingsView = null;
    private LinearLayout m_LayoutSettingsBtnList = null;
    private LinearLayout m_LayoutSettingsContentList = null;
    private ArrayList<Button> m_SettingsButtonList = new ArrayList<Button>();
    private ArrayList<Button> m_SettingsContentList = new ArrayList<Button>();
    
    //控制面板-选集面板
    private ArrayList<Button> m_PartBtnList = new ArrayList<Button>();
    
    //控制面板-码流选择
    private String m_DefaultStream = "高清";
    /**
     * Must hold one of the Common.m_strVideoScale entries. ResizeVideoSize compares it against
     * indices 0 to 4 to choose a scaling rule, and a value matching none of them leaves the
     * surface at full display size.
     */
    private String m_strVideoMode = Common.m_strVideoScale[0];
    private String m_DefaultVideoProtocol = "mp4 over http";
    
    /**
     * Text for the MSG_PLAY_LOADERROR dialog. It is written by PlayVideo or by the worker thread
     * just before that message is sent, because the handler reads the field rather than the
     * message.
     */
    private String m_LoadErrorMsg = ""; 
 
    private String m_strProgramName = "";
  	//请求URL
	private String m_URL = null;
	//是否正在进行页面的某些操作
  	private boolean m_bDealing = false;
  	//播放器是否处于暂停状态
  	private boolean m_bPauseState = false;
    //进度是否正在拖拉
  	private boolean m_bProgressDraging = false;
  	
  	/**
  	 * Index into m_PartRecordList and m_PartBtnList. Many methods call get with it without a range
  	 * check, so it must stay within the part list.
  	 */
  	private int m_nCurrentPartIndex = 0;
  	
	/**
	 * Counts refresh ticks for RefreshUI. Once it reaches 3 while m_bChangingPos is false, the
	 * position-change panel is hidden.
	 */
	private int m_HidePosChangeView = 0;
	/**
	 * Seek offset in units of 100 ms, so a value of 50 means 5 seconds. onDown resets it to 0, and
	 * ChangeProgramPos and ChangeProgramPosDisplay multiply it by 100.
	 */
	private int m_CurrentPositionChange = 0;
	/**
	 * While true, RefreshUI keeps the position-change panel on screen. onTouch clears it when the
	 * finger lifts.
	 */
	private boolean m_bChangingPos = false;
	
	//播放器
	private IMediaPlayer m_MediaPlayer = null;
	private SurfaceView m_Surface = null;
  	private SurfaceHolder m_SurfaceHolder = null;
  	
  	/**
  	 * Stream URL returned by the XML request. It is written on requestLoadedURL's worker thread
  	 * and read by PlayVideo once MSG_PLAY_VIDEO reaches the handler.
  	 */
  	private String m_LoadedURL = null;
  	//正在播放的会话URL，关闭视频时拆除它
  	private String m_PlayingURL = null;
  	//正片已播放位置
  	private long m_nPositivePlayedPos = 0;
  	/**
  	 * Start position in milliseconds that onPrepared uses only in the ad branch. It comes from the
  	 * ad manager's arg1, from m_nPositivePlayedPos on MSG_PLAY_POSITIVE, or from the live position
  	 * when the stream is switched.
  	 */
  	private long m_videoInitPos = 0;
  	
  	//控件
  	private RelativeLayout m_MainRelativeLayout = null;
  	private RelativeLayout m_VideoRelativeLayout = null;
	private TextView m_tvCurrentTime = null;
  	private TextView m_tvTotalTime = null;
  	private SeekBar m_sbSlider = null;
  	private ImageView m_StatusView = null;
  	private ImageView m_CloseImageView = null;
  	
  	private RelativeLayout m_LayoutControlerBar = null;
  	private ProgressBar m_LoadingProgress = null;
  	private TextView m_LoadingTextView = null;
  	
  	//分集选择面板
  	private RelativeLayout m_LayoutPartsView = null;
  	private LinearLayout m_LinearLayoutPart = null;
  	
  	//打点面板
  	private RelativeLayout m_LayoutPointView = null;
  	private TextView m_TextViewPointInfo = null;
  	
  	//显示为文字面板
  	private RelativeLayout m_LayoutInfoBar = null;
  	private TextView m_tvProgramInfo = null;
  	
  	//调整进度时显示的进度面板
  	private RelativeLayout m_LayoutChangeView = null;
  	private ImageView m_ImageChangeFastorSlow = null;
  	private TextView m_TextViewChangeCurrent = null;
  	private TextView m_TextViewChangeTotal = null;
  	
  	/**
  	 * Normal and selected icon drawables, each with a caption drawn in, for the settings title
  	 * buttons. OnSettings attaches only the normal ones.
  	 */
  	private Drawable m_DrawableLeftImage_Scale = null;
  	private Drawable m_DrawableLeftImageSel_Scale = null;
  	private Drawable m_DrawableLeftImage_Definition = null;
  	private Drawable m_DrawableLeftImageSel_Definition = null;
  	
  	/**
  	 * The timer and its task are both thrown away on stop and rebuilt on start, because a
  	 * cancelled java.util.Timer or TimerTask cannot be scheduled again.
  	 */
  	private Timer m_Timer_Refresh_UI = null;
	private TimerTask m_TimerTask_Refresh_UI = null;
  	
  	//手势识别
  	private GestureDetector m_Detector = null;

    @Override
  	protected void onCreate(Bundle savedInstanceState)
  	{
  		// Creation order matters: InitData supplies m_ZoomRatio and the settings that InitUI's
  		// sizes depend on. The part list and program record must be loaded before AddParts builds
  		// its buttons. Playback itself waits for surfaceCreated.
  		super.onCreate(savedInstanceState);
		//保持屏幕不自动变黑
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.player);
		
		m_MainRelativeLayout = (RelativeLayout)findViewById(R.id.MainRelativeLayout);
		m_VideoRelativeLayout = (RelativeLayout)findViewById(R.id.videoViewLayout);
		
		//获取上一个Activity的参数
		InitData();
		// InitData never fills the part list or the program record, so on creation both always
		// come from the launch intent, including after a restart.
		if(m_PartRecordList.size() == 0)
		{
			//获取分集列表
			m_PartRecordList = (ArrayList<PartRecord>)getIntent().getSerializableExtra(BUNDLE_KEY_PLAYER_PART_LIST);
		}
		if(m_ProgramRecord == null)
		{
			m_ProgramRecord = (ProgramRecord)getIntent().getSerializableExtra(BUNDLE_KEY_PROGRAM_RECORD);
		}
		
		//获取参数
		if(savedInstanceState != null)
		{
			// After a restart the saved bundle takes priority over the launch extras, so the part
			// index, name and position come from onSaveInstanceState rather than from the original
			// launch.
			GetAllParameters(savedInstanceState);
		}
		else
		{
			Bundle bundle = getIntent().getExtras();
			GetAllParameters(bundle);
		}
 
		// The ad manager is given m_RequestHttpHandler, the same handler whose MSG_PLAY_AD_URL,
		// MSG_PLAY_POSITIVE and MSG_PLAY_OVER cases move playback between ads and the main
		// program.
		if(m_bSupportAD)
		{
			//创建广告播放管理类
			m_ADManager = new ADManagerIJK(PlayerExIJK.this,m_VideoRelativeLayout,m_RequestHttpHandler);
		}
		
		// Runs after the ad manager exists and after InitData, because every size here is scaled
		// by m_ZoomRatio.
		InitUI();

		m_Detector = new GestureDetector(this, this);

		// Must follow InitUI, because the part buttons are added to m_LinearLayoutPart, which
		// InitUI creates.
		AddParts();
  	}
    
    /**
     * Copies playback, display, account and ad settings from the application object, and renders
     * the four settings icons with their captions at a size scaled by m_ZoomRatio.
     */
    void InitData()
    {
    	if(m_App == null)
  		{
  			m_App = (STBApp) getApplicationContext();
  		}
    	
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
  		
  		//创建设置面板按钮左侧图标
        m_DrawableLeftImage_Scale = Common.CreateTextBmpDrawable(getResources(),R.drawable.scale, "显示比例", Color.WHITE, 22f * m_ZoomRatio, (int)(18f*m_ZoomRatio));
  		// setCompoundDrawables draws a drawable only within the bounds already set on it. Without
  		// these setBounds calls, the icons attached in OnSettings would have empty bounds.
  		m_DrawableLeftImage_Scale.setBounds(0, 0, m_DrawableLeftImage_Scale.getMinimumWidth(), m_DrawableLeftImage_Scale.getMinimumHeight());
  		m_DrawableLeftImageSel_Scale = Common.CreateTextBmpDrawable(getResources(),R.drawable.scalesel, "显示比例", Color.BLACK, 22f * m_ZoomRatio, (int)(18f*m_ZoomRatio));
  		m_DrawableLeftImageSel_Scale.setBounds(0, 0, m_DrawableLeftImageSel_Scale.getMinimumWidth(), m_DrawableLeftImageSel_Scale.getMinimumHeight());

  		m_DrawableLeftImage_Definition = Common.CreateTextBmpDrawable(getResources(),R.drawable.definition, "视频品质", Color.WHITE, 22f * m_ZoomRatio, (int)(18f*m_ZoomRatio));
  		m_DrawableLeftImage_Definition.setBounds(0, 0, m_DrawableLeftImage_Definition.getMinimumWidth(), m_DrawableLeftImage_Definition.getMinimumHeight());
  		m_DrawableLeftImageSel_Definition = Common.CreateTextBmpDrawable(getResources(),R.drawable.definitionsel, "视频品质", Color.BLACK, 22f * m_ZoomRatio, (int)(18f*m_ZoomRatio));
  		m_DrawableLeftImageSel_Definition.setBounds(0, 0, m_DrawableLeftImageSel_Definition.getMinimumWidth(), m_DrawableLeftImageSel_Definition.getMinimumHeight());
    }
    
    /**
     * Builds every overlay in code on top of the surface: loading indicator, pause icon, info bar
     * with close button, settings panel, parts panel, control bar with slider and point layer, and
     * the position-change panel. Everything starts invisible except the loading indicator and
     * text.
     */
    void InitUI()
    {
    	//播放器初始化
    	m_Surface = (SurfaceView)findViewById(R.id.surfaceview);
        m_SurfaceHolder = m_Surface.getHolder();
        // Registering the callback is what starts playback, because surfaceCreated posts
        // MSG_PLAY_PART.
        m_SurfaceHolder.addCallback(this);
        
        m_Surface.setFocusable(true);
        // The surface holds focus while no panel is open, so remote keys arrive in onKey with v ==
        // m_Surface. Taps reach onTouch and are passed on to the gesture detector.
        m_Surface.requestFocus();
        m_Surface.setOnKeyListener(this);
        m_Surface.setOnTouchListener(this);
 
        
        //加载进度条
        m_LoadingProgress = new ProgressBar(this,null,android.R.attr.progressBarStyle);
        m_LoadingProgress.setId(ID_LOADING_PROGRESS);
        // The loading indicator and the text below it stay visible until onPrepared or
        // ResizeVideoSize hides them.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_MainRelativeLayout.addView(m_LoadingProgress, lp);
        //加载文字
        m_LoadingTextView = new TextView(this);
        m_LoadingTextView.setTextColor(Color.WHITE);
        m_LoadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24f*m_ZoomRatio));
        m_LoadingTextView.setText("加载中...");
        m_LoadingTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.BELOW, ID_LOADING_PROGRESS);
        tvlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_MainRelativeLayout.addView(m_LoadingTextView, tvlp);
        
        //图标状态显示
        m_StatusView = new ImageView(this);
    	m_StatusView.setImageResource(R.drawable.ctrlplay);
    	
    	RelativeLayout.LayoutParams svparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		svparam.addRule(RelativeLayout.CENTER_VERTICAL);
		svparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
    	m_MainRelativeLayout.addView(m_StatusView,svparam);
        
    	// The play icon shown over the video while paused. PauseProgram shows it and ReplayProgram
    	// hides it.
    	m_StatusView.setVisibility(View.INVISIBLE);
    	
    	//信息栏
    	m_LayoutInfoBar = new RelativeLayout(this);
    	m_LayoutInfoBar.setBackgroundResource(R.drawable.playerinfobar);
    	m_LayoutInfoBar.setVisibility(View.INVISIBLE);
    	// Info bar 80 px high (scaled) across the top. ShowInfo fills it and makes it visible when
    	// playback pauses.
    	RelativeLayout.LayoutParams lpInfoBar = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(80*m_ZoomRatio));
    	lpInfoBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	lpInfoBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	m_MainRelativeLayout.addView(m_LayoutInfoBar, lpInfoBar);
    	m_tvProgramInfo = new TextView(this);
		m_tvProgramInfo.setTextColor(Color.WHITE);
		m_tvProgramInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24f*m_ZoomRatio));
		m_tvProgramInfo.setId(ID_TV_INFO);
		RelativeLayout.LayoutParams tvparam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvparam.addRule(RelativeLayout.CENTER_VERTICAL);
		int marginInfo = (int)(20f * m_ZoomRatio);
		tvparam.setMargins(marginInfo,0,marginInfo,0);
		m_LayoutInfoBar.addView(m_tvProgramInfo,tvparam);
		
		//关闭按钮
		m_CloseImageView = new ImageView(this);
		m_CloseImageView.setImageResource(R.drawable.playerclosebtn);
    	RelativeLayout.LayoutParams ssvparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		ssvparam.addRule(RelativeLayout.CENTER_VERTICAL);
		ssvparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
		m_LayoutInfoBar.addView(m_CloseImageView,ssvparam);
		
		// The close button stays hidden until a single tap on the video with no panel open.
		// Clicking it exits with the current position kept for resume (mode 0).
		m_CloseImageView.setVisibility(View.INVISIBLE);
		m_CloseImageView.setClickable(true);
		m_CloseImageView.setOnClickListener(new OnClickListener()
		{   
			@Override
			public void onClick(View v) 
			{
					//退出播放器，并按当前播放点记忆播放
					ClosePlayer(0);
			}
		}); 
    	
    	//设置面板
        m_LayoutSettingsView = new RelativeLayout(this);
        m_LayoutSettingsView.setVisibility(View.INVISIBLE);
        // Settings panel of 500 x 300 scaled pixels. It scrolls and holds two side-by-side
        // columns: title buttons on the left and the options for the focused title on the right.
        RelativeLayout.LayoutParams lpSetting = new RelativeLayout.LayoutParams((int)(500f * m_ZoomRatio), (int)(300f * m_ZoomRatio));
        lpSetting.addRule(RelativeLayout.CENTER_VERTICAL);
        lpSetting.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_MainRelativeLayout.addView(m_LayoutSettingsView, lpSetting);
        
        ScrollView sclContent = new ScrollView(this);
        sclContent.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams sclParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m_LayoutSettingsView.addView(sclContent,sclParam);
        
        LinearLayout allLinearLayout = new LinearLayout(this);
        allLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams alllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sclContent.addView(allLinearLayout,alllp);
        
        // Left column of the settings panel, filled by OnSettings with the scale and stream title
        // buttons.
        m_LayoutSettingsBtnList = new LinearLayout(this);
        m_LayoutSettingsBtnList.setOrientation(LinearLayout.VERTICAL);
        m_LayoutSettingsBtnList.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l1.weight = 1;
        allLinearLayout.addView(m_LayoutSettingsBtnList,l1);
        
        // Right column of the settings panel, refilled by AddScaleContent or AddStreamContent
        // whenever a title button gains focus or is clicked.
        m_LayoutSettingsContentList = new LinearLayout(this);
        m_LayoutSettingsContentList.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        l2.weight = 1;
        allLinearLayout.addView(m_LayoutSettingsContentList,l2);
        
        //创建分集选择背景
        m_LayoutPartsView = new RelativeLayout(this);
        // Translucent parts column 160 px wide on the left edge. AddParts fills it with one button
        // per part when there is more than one part.
        m_LayoutPartsView.setBackgroundColor(0x55000000);
        m_LayoutPartsView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lpPart = new RelativeLayout.LayoutParams((int)(160f * m_ZoomRatio), LayoutParams.FILL_PARENT);
      	lpPart.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      	lpPart.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_MainRelativeLayout.addView(m_LayoutPartsView, lpPart);
        
        ScrollView sclParts = new ScrollView(this);
        sclParts.setVerticalScrollBarEnabled(false);
        
        LinearLayout.LayoutParams listlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        m_LayoutPartsView.addView(sclParts,listlp);
        
        m_LinearLayoutPart = new LinearLayout(this);
        m_LinearLayoutPart.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams listlp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sclParts.addView(m_LinearLayoutPart,listlp2);

        m_LayoutControlerBar = new RelativeLayout(this);
        m_LayoutControlerBar.setVisibility(View.INVISIBLE);
        // Control bar 770 x 70 scaled pixels at the bottom. The point focus listener stretches it
        // to 120 px high to fit the point caption, and slider focus sets it back to 70.
        RelativeLayout.LayoutParams lpControl = new RelativeLayout.LayoutParams((int)(770f * m_ZoomRatio), (int)(70f * m_ZoomRatio));
      	lpControl.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	lpControl.addRule(RelativeLayout.CENTER_VERTICAL);
      	lpControl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_MainRelativeLayout.addView(m_LayoutControlerBar, lpControl);
        m_LayoutControlerBar.setBackgroundColor(0xAA000000);
        
        m_tvCurrentTime = new TextView(this);
        m_tvCurrentTime.setTextColor(Color.WHITE);
        m_tvCurrentTime.setText("00:00:00");
        m_tvCurrentTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f*m_ZoomRatio));
        m_tvCurrentTime.setId(ID_TV_CURRENT_TIME);
        // Elapsed-time and total-time labels at the two ends of the bar. The slider is placed
        // between them by the RIGHT_OF and LEFT_OF rules that use their IDs.
        RelativeLayout.LayoutParams curparam = new RelativeLayout.LayoutParams((int)(100f * m_ZoomRatio),(int)(33f * m_ZoomRatio));
		curparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		curparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int margin = (int)(10f * m_ZoomRatio);
		curparam.setMargins(margin,0,margin,0);
		m_LayoutControlerBar.addView(m_tvCurrentTime,curparam);
		
		m_tvTotalTime = new TextView(this);
		m_tvTotalTime.setTextColor(Color.WHITE);
		m_tvTotalTime.setText("--:--:--");
		m_tvTotalTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f*m_ZoomRatio));
		m_tvTotalTime.setId(ID_TV_TOTAL_TIME);
		RelativeLayout.LayoutParams totalparam = new RelativeLayout.LayoutParams((int)(100f * m_ZoomRatio),(int)(33f * m_ZoomRatio));
		totalparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		totalparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		totalparam.setMargins(margin,0,margin,0);
		m_LayoutControlerBar.addView(m_tvTotalTime,totalparam);
		
		//设置进度条
		m_sbSlider = new SeekBar(this);
		m_sbSlider.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar_progress));
		m_sbSlider.setThumb(getResources().getDrawable(R.drawable.seekbar_thumb_pressed));
		m_sbSlider.setPadding((int)(20f*m_ZoomRatio),0,(int)(20f*m_ZoomRatio),0);
		m_sbSlider.setId(ID_SLIDER);
		//设置拖拉焦点的控制
		m_sbSlider.setNextFocusUpId(ID_POINT);
		m_sbSlider.setNextFocusDownId(ID_SLIDER);
		m_sbSlider.setNextFocusLeftId(ID_SLIDER);
		m_sbSlider.setNextFocusRightId(ID_SLIDER);
		RelativeLayout.LayoutParams sliderparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		sliderparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sliderparam.addRule(RelativeLayout.RIGHT_OF, ID_TV_CURRENT_TIME);
		sliderparam.addRule(RelativeLayout.LEFT_OF, ID_TV_TOTAL_TIME);
		sliderparam.setMargins((int)(0f*m_ZoomRatio), (int)(0f*m_ZoomRatio), (int)(0f*m_ZoomRatio), (int)(8f*m_ZoomRatio));
		
		
		m_LayoutControlerBar.addView(m_sbSlider,sliderparam);
		// Remote keys on the slider go to onKey, where Enter or center commits the chosen
		// position.
		m_sbSlider.setOnKeyListener(this);
		//设置焦点切换监听，当设置拖拉焦点的时候，设置进度条选择线
		m_sbSlider.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Focusing the slider sets m_bProgressDraging, which stops RefreshUI from
				// overwriting the progress while the user moves it. It also hides a point caption
				// and shrinks the bar back from the 120 px point layout to 70 px.
				if(hasFocus)
				{
					m_bProgressDraging = true;
					//隐藏打点信息
					m_TextViewPointInfo.setVisibility(View.INVISIBLE);
				
					RelativeLayout.LayoutParams lpControl = new RelativeLayout.LayoutParams((int)(770f * m_ZoomRatio), (int)(70f * m_ZoomRatio));
				  	lpControl.addRule(RelativeLayout.CENTER_HORIZONTAL);
				  	lpControl.addRule(RelativeLayout.CENTER_VERTICAL);
				  	lpControl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				    m_LayoutControlerBar.setLayoutParams(lpControl);
				}
				else
				{
					m_bProgressDraging = false;
				}	
			}
		});
		//设置进度改变监听
		m_sbSlider.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Progress counts from the chapter start, so the start is added back. For chapter
				// "60000,1860000" and progress 300000, the seek goes to 360000. For "0,0" the
				// offset is 0.
				m_bProgressDraging = false;
				if(m_MediaPlayer != null)
				{
					//进度条是章节内的位置，加上章节开始位置
					String[] strChapter = m_PartRecordList.get(m_nCurrentPartIndex).m_Chapter.split(",");
					m_MediaPlayer.seekTo(seekBar.getProgress() + Integer.parseInt(strChapter[0]));
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				m_bProgressDraging = true;
			}
			
			// Runs for both user drags and the refresh timer's setProgress, so the elapsed label
			// always follows the slider. Progress is in milliseconds, so it is divided by 1000.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				//设置时间显示label
				m_tvCurrentTime.setText(Common.Second2Time(progress / 1000));
			}
		});
		
		// Layer that fills the whole bar. onPrepared clears it and adds one button per point,
		// positioned with left margins.
		m_LayoutPointView = new RelativeLayout(this);
		RelativeLayout.LayoutParams ptparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		m_LayoutControlerBar.addView(m_LayoutPointView,ptparam);
		
		// Caption for the focused point, showing its name and time. It is repositioned above the
		// point by the point's focus listener.
		m_TextViewPointInfo = new TextView(this);
		m_TextViewPointInfo.setBackgroundResource(R.drawable.pointinfobg);
		m_TextViewPointInfo.setTextColor(Color.BLACK);
		m_TextViewPointInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16f*m_ZoomRatio);
		m_TextViewPointInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		m_TextViewPointInfo.setPadding((int)(10f*m_ZoomRatio), (int)(5f*m_ZoomRatio), (int)(10f*m_ZoomRatio), (int)(10f*m_ZoomRatio));
		m_TextViewPointInfo.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams infoprm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		m_LayoutControlerBar.addView(m_TextViewPointInfo,infoprm);
		
		//左右按键快进快退时的进度面板
	    m_LayoutChangeView = new RelativeLayout(this);
	    m_LayoutChangeView.setVisibility(View.INVISIBLE);
	    RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    clp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    clp.addRule(RelativeLayout.CENTER_VERTICAL);
	    m_MainRelativeLayout.addView(m_LayoutChangeView, clp);
	    m_LayoutChangeView.setBackgroundResource(R.drawable.poschangeviewbg);

	    m_ImageChangeFastorSlow = new ImageView(this);
	    m_ImageChangeFastorSlow.setImageResource(R.drawable.fast);
	    m_ImageChangeFastorSlow.setId(ID_FASTORSLOW);
	    RelativeLayout.LayoutParams fsrp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    fsrp.setMargins((int)(0f * m_ZoomRatio), (int)(20f * m_ZoomRatio), (int)(10f * m_ZoomRatio), 0);
	    fsrp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    m_LayoutChangeView.addView(m_ImageChangeFastorSlow,fsrp);
	    
	    //添加当前进度条位置的进度文字显示
	    LinearLayout posLinearLayout = new LinearLayout(this);
	    posLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    llp.addRule(RelativeLayout.BELOW,ID_FASTORSLOW);
	    m_LayoutChangeView.addView(posLinearLayout,llp);
	    
	    m_TextViewChangeCurrent = new TextView(this);
	    m_TextViewChangeCurrent.setTextColor(Color.WHITE);
	    m_TextViewChangeCurrent.setText("00:00:00");
	    m_TextViewChangeCurrent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f*m_ZoomRatio));
	    LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    cp.setMargins((int)(10f * m_ZoomRatio), 0, (int)(10f * m_ZoomRatio), 0);
	    posLinearLayout.addView(m_TextViewChangeCurrent, cp);
	    
	    TextView tvSplit = new TextView(this);
	    tvSplit.setTextColor(Color.WHITE);
	    tvSplit.setText("/");
	    tvSplit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f*m_ZoomRatio));
	    LinearLayout.LayoutParams pc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    posLinearLayout.addView(tvSplit, pc);
	    
	    m_TextViewChangeTotal = new TextView(this);
	    m_TextViewChangeTotal.setTextColor(Color.WHITE);
	    m_TextViewChangeTotal.setText("00:00:00");
	    m_TextViewChangeTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f*m_ZoomRatio));
	    LinearLayout.LayoutParams cpl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    cpl.setMargins((int)(10f * m_ZoomRatio), 0, (int)(10f * m_ZoomRatio), 0);
	    posLinearLayout.addView(m_TextViewChangeTotal, cpl);
	    
    }
    
    void WriteLog(String TAG,String strLog)
    {
    	Log.d(TAG, strLog);
    }
    
    /**
     * The position is stored as a decimal string, so a missing value becomes "0" before parsing.
     * getInt returns 0 when the part index is absent, which selects the first part.
     */
    void GetAllParameters(Bundle bundle)
	{
		if(bundle != null)
		{
			String strCurrentPos = bundle.getString(BUNDLE_KEY_CURRENT_POS);
			m_nPositivePlayedPos = Integer.parseInt((strCurrentPos == null?"0":strCurrentPos));

			m_nCurrentPartIndex = bundle.getInt(BUNDLE_KEY_PROGRAM_PART_INDEX);
			m_strProgramName = bundle.getString(BUNDLE_KEY_PROGRAM_NAME);
		}
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// Saves only the part index, the name and the position. The part list and program record
    	// are read again from the launch intent in onCreate.
    	super.onSaveInstanceState(outState);
    	//保存参数
    	outState.putInt(BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
    	outState.putString(BUNDLE_KEY_PROGRAM_NAME, m_strProgramName);
    	
    	//播放器已在onPause里释放时，保存那时记下的位置
    	if(m_MediaPlayer != null)
    	{
    		// When the player is still alive the live position is saved. Otherwise the value
    		// recorded in onPause, or the one passed in at launch, is kept.
    		m_nPositivePlayedPos = m_MediaPlayer.getCurrentPosition();
    	}
    	outState.putString(BUNDLE_KEY_CURRENT_POS, "" + m_nPositivePlayedPos);
    }
    
    @Override
    protected void onPause()
    {
    	// Releases the player on every pause and keeps its position in m_nPositivePlayedPos. If
    	// the surface is created again, surfaceCreated posts MSG_PLAY_PART and the non-ad branch
    	// of onPrepared seeks back to that position. The black background covers the last frame.
    	WriteLog(TAG,"onPause");
    	if (m_MediaPlayer != null)
        {
    		m_nPositivePlayedPos = m_MediaPlayer.getCurrentPosition();
    		m_Surface.setBackgroundColor(Color.BLACK);
            m_MediaPlayer.stop();
    		m_MediaPlayer.reset();
        	m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
    	//关闭刷新界面的定时器
    	StopTimerTask_Refresh_UI();
    	super.onDestroy();
    }
    
    /**
     * Entry point for playing the part at m_nCurrentPartIndex, used at start-up, when switching
     * parts and when advancing to the next part. With ads enabled it only requests the ad list;
     * otherwise it goes straight to PlayPositive.
     */
    void PlayPart()
    {
    	// Keeps the highlight on the part now playing when the parts panel is open.
    	if(m_nCurrentPartIndex < m_PartBtnList.size() && m_LayoutPartsView.getVisibility() == View.VISIBLE)
    	{
    		m_PartBtnList.get(m_nCurrentPartIndex).requestFocus();
    	}
    	if(m_bSupportAD)
        {
        	if(m_ADManager != null)
    		{
        		//直接使用服务器数据请求广告
    			String url = String.format("http://%s/viewgood/adi/portal/AdTaskList.aspx?UserName=guest&PlayType=VOD&ClassID=%s&AssetID=%s&PartNo=%d",m_ServerAddress,m_ProgramRecord.m_ClassID,m_ProgramRecord.m_ID,m_nCurrentPartIndex + 1);
        		m_ADManager.requestAD(url);
    		}
        } 
        else
        {
        	PlayPositive();
        }
    }
    
    void PlayPositive()
    {
    	// The part must have at least one stream, because nothing happens at all when
    	// m_StreamArray is empty.
    	PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
    	String url = "";
    	if(pr.m_StreamArray.size() > 0)
		{
    		int nDefaultStream = 0;
    		// Chooses the stream whose name equals m_DefaultStream, taking the last match if names
    		// repeat. With no match the first stream is used. For streams ["标清", "高清"] and a
    		// default of "高清", index 1 is chosen.
    		for(int i = 0;i < pr.m_StreamArray.size();i++)
			{
				StreamRecord sr = pr.m_StreamArray.get(i);
				if(m_DefaultStream.equals(sr.m_Name))
				{
					nDefaultStream = i;
				}
			}
			
			StreamRecord defStreamRecord = pr.m_StreamArray.get(nDefaultStream);
			//设置为默认码流名称
			m_DefaultStream = defStreamRecord.m_Name;
			WriteLog(TAG, "分集点播协议：" + m_DefaultVideoProtocol);
			// Each protocol falls back to the other URL when its own is empty. A protocol setting
			// that is neither "mp4 over http" nor "HLS" leaves url empty and leads to the dialog
			// below.
			if (m_DefaultVideoProtocol.equals("mp4 over http"))
			{
				url = defStreamRecord.m_mp4URL;
				if (url.equals(""))
				{
					url = defStreamRecord.m_hlsURL;
				}
			}
			else if (m_DefaultVideoProtocol.equals("HLS"))
			{
				url = defStreamRecord.m_hlsURL;
				if (url.equals(""))
				{
					url = defStreamRecord.m_mp4URL;
				}
			}
			
			Log.d(TAG,"分集播放流URL：" + url);
			
			if(!url.equals(""))
			{
				m_URL = String.format("http://%s%s,UserName=%s,Password=%s,redirect=false", m_ServerAddress,url,m_UserName,m_UserPass);
				PlayURL();
			}
			else
			{
				// With no usable URL the dialog is shown and no player is created, so the loading
				// indicator stays on screen.
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("播放URL为空!");
				builder.setCancelable(false);
				//确定按钮
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog,  int which)
					{
						dialog.dismiss();
					}
				}); 
				//创建对象并显示
				builder.create().show();
			}
		}
    }
    
    //请求真实的播放URL
    private void PlayURL()
    {
    	// Ignores a null or empty m_URL. Otherwise the actual stream address is fetched off the
    	// main thread.
    	if(m_URL != null && !"".equals(m_URL))
		{
    		requestLoadedURL();
		}
    }
    
    @SuppressLint("NewApi")
	public void PlayVideo()
    {
    	// Needs both a resolved stream URL and a live surface. If the surface was destroyed,
    	// nothing plays until surfaceCreated posts MSG_PLAY_PART again.
    	if (m_LoadedURL == null || "".equals(m_LoadedURL))
        {
    		return;
        }
        if (m_SurfaceHolder == null)
        {
            return;
        }
        
    	// Method=Play_Start is appended for starting playback, matching the Method=Play_Teardown
    	// that requestTearDown sends when the session ends.
    	String url = String.format("%s,Method=Play_Start",m_LoadedURL);
		//名称重复，无法解析，统一处理
		int nClassName = Common.FindSubStringNoCase(url, "ClassName=", 0);
		if(nClassName != -1)
		{
			int ndouhao = url.indexOf(",",nClassName);
			if(ndouhao != -1)
			{
				url = url.replace(url.substring(nClassName, ndouhao), "ClassName=");
			}
			
		}
		
		// Same emptying for the first assetName= field.
		int nAssetName = Common.FindSubStringNoCase(url, "assetName=", 0);
		if(nAssetName != -1)
		{
			int ndouhao = url.indexOf(",",nAssetName);
			if(ndouhao != -1)
			{
				url = url.replace(url.substring(nAssetName, ndouhao), "assetName=");
			}
		}
		
		WriteLog(TAG,"Mix URL:" + url);
		
		// Sends the platform music service's command broadcast with "pause", so other music
		// playback stops before the video audio starts.
		Intent iService = new Intent("com.android.music.musicservicecommand");
		iService.putExtra("command", "pause");
		sendBroadcast(iService);
		
        // Order matters: CloseVideo sends the teardown for m_PlayingURL, so the old session must
        // be torn down before m_PlayingURL is overwritten with the new one.
        CloseVideo();
        m_PlayingURL = m_LoadedURL;
        try
        {
            IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
            
            if(m_bSupportAD)
            {
            	// The ad manager is given the same player instance, so the ad flow works on the
            	// player that is really playing.
            	m_ADManager.m_MediaPlayer = ijkMediaPlayer;
            }
	    	
	    	//使用硬件解码
	    	Log.d(TAG, "Player Hardware Decode");
	    	// These ijkplayer options turn on MediaCodec hardware decoding with automatic rotation
	    	// and resolution-change handling. enable-accurate-seek makes seeks land on the
	    	// requested time rather than the nearest keyframe.
	    	ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
	    	ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
		    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
            
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
            
            m_MediaPlayer = ijkMediaPlayer;
            
            //设置监听
            m_MediaPlayer.setOnErrorListener(this);
            m_MediaPlayer.setOnPreparedListener(this);
            m_MediaPlayer.setOnVideoSizeChangedListener(this);
            m_MediaPlayer.setOnCompletionListener(this);
            
            m_MediaPlayer.setDataSource(url);
            // The SurfaceHolder must be set before preparing so frames are drawn into m_Surface.
            m_MediaPlayer.setDisplay(m_SurfaceHolder); //m_SurfaceHolder为SurfaceView的控制器  
            m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_MediaPlayer.setScreenOnWhilePlaying(true);
            //异步
            m_MediaPlayer.prepareAsync();
        }
        catch (IOException | IllegalArgumentException ex)
        {
        	//打开失败时提示错误
        	m_LoadErrorMsg = LOAD_ERROR_TEXT;
        	// setDataSource can fail for a bad URL. The error message goes through the handler so
        	// the dialog appears in the normal message order.
        	Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
        }
    }
    
    //判断当前正片是否播放完成
    void CheckChapterOver()
    {
    	// Chapters end before the file does, so playback past the chapter end is detected here
    	// rather than by onCompletion. SeekBar clamps progress to its maximum, so once the
    	// position passes nEnd the progress equals the maximum and MSG_PLAY_OVER is posted, once
    	// per refresh tick.
    	PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
    	
    	if(!pr.m_Chapter.equals("0,0"))
        {
    		if(m_sbSlider.getProgress() == m_sbSlider.getMax())
    		{
    			Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER, 0);
    		}
        }
    }
    
    /**
     * Resizes and centres the surface for the current m_strVideoMode. The video size comes from
     * the player, and the target area from the display size saved in InitData.
     */
    private void ResizeVideoSize()
	{
    	if(m_MediaPlayer != null)
	    {
    		int nOldWidth = m_MediaPlayer.getVideoWidth();
	    	int nOldHeight = m_MediaPlayer.getVideoHeight();
	    	int nNewWidth = (int)m_DisplayWidth;
	    	int nNewHeight = (int)m_DisplayHeight;
	    	int nX = 0;
	    	int nY = 0;
	    	// Until the player reports a size, both dimensions are 0 and the surface simply fills
	    	// the display.
	    	if(nOldWidth > 0 && nOldHeight > 0)
	    	{
	    		if(Common.m_strVideoScale[0].equals(m_strVideoMode))
	    		{
	    			// Fit inside the display while keeping the aspect ratio. On a 1920 x 1080
	    			// display with 640 x 480 video, 1080 * 640 = 691200 is not greater than 1920 *
	    			// 480 = 921600, so the width becomes 1080 * 640 / 480 = 1440, with nX = (1920
	    			// - 1440) / 2 = 240 and nY = 0.
	    			if((m_DisplayHeight * nOldWidth) > (m_DisplayWidth * nOldHeight))
	        		{
	        			nNewHeight = (int)((m_DisplayWidth * nOldHeight) / nOldWidth);
	        		}
	        		else
	        		{
	        			nNewWidth = nNewHeight * nOldWidth / nOldHeight;
	        		}
	        		
	        		nX = (int)(m_DisplayWidth - nNewWidth) / 2;
	        		nY = (int)(m_DisplayHeight - nNewHeight) / 2;
	        		
	    		}
	    		else if(Common.m_strVideoScale[1].equals(m_strVideoMode))
	    		{
	    			//原始大小，不用处理
	    			nNewWidth = nOldWidth;
	    			nNewHeight = nOldHeight;
	    			
	    			// Native size, centred. A video larger than the display gives negative
	    			// margins.
	    			nX = (int) ((m_DisplayWidth - nNewWidth) / 2.0f);
	    			nY = (int) ((m_DisplayHeight - nNewHeight) / 2.0f);
	    		}
	    		else if(Common.m_strVideoScale[2].equals(m_strVideoMode))
	    		{
	    			//满屏
	    			//不做处理
	    			nX = 0;
	    			// Stretch to fill the display, so the full display size and zero offsets are
	    			// kept.
	    			nY = 0;
	    		}
	    		else if(Common.m_strVideoScale[3].equals(m_strVideoMode))
	    		{
	    			//16:9
	    			if((m_DisplayWidth * 9.0f) > (m_DisplayHeight * 16.0f))
	    			{
	    				// The cast applies to the display size before the integer arithmetic. On
	    				// 1920 x 1080, 1920 * 9 = 17280 is not greater than 1080 * 16 = 17280, so
	    				// the height becomes 1920 * 9 / 16 = 1080 and both offsets are 0.
	    				nNewWidth = (int) m_DisplayHeight * 16 / 9;
	    			}
	    			else 
	    			{
	    				nNewHeight = (int) m_DisplayWidth * 9 / 16;
	    			}
	    			
	    			nX = ((int)m_DisplayWidth - nNewWidth) / 2;
	    			nY = ((int)m_DisplayHeight - nNewHeight) / 2;
	    			
	    		}
	    		else if(Common.m_strVideoScale[4].equals(m_strVideoMode))
	    		{
	    			//4:3
	    			if((m_DisplayWidth * 3.0f) > (m_DisplayHeight * 4.0f))
	    			{
	    				// On 1920 x 1080, 1920 * 3 = 5760 > 1080 * 4 = 4320, so the width becomes
	    				// 1080 * 4 / 3 = 1440 and nX = (1920 - 1440) / 2 = 240.
	    				nNewWidth = (int) m_DisplayHeight * 4 / 3;
	    			}
	    			else 
	    			{
	    				nNewHeight = (int) m_DisplayWidth * 3 / 4;
	    			}
	    			
	    			nX = ((int)m_DisplayWidth - nNewWidth) / 2;
	    			nY = ((int)m_DisplayHeight - nNewHeight) / 2;
	    		}
	    	}

	    	// The surface is aligned to the top left corner, so the left and top margins nX and nY
	    	// place it. The same values are set on the right and bottom.
	    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nNewWidth,nNewHeight);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    	lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    	lp.setMargins(nX, nY, nX, nY);
	    	m_Surface.setLayoutParams(lp);
	    	
	    	WriteLog(TAG, "原始宽度：" + nOldWidth + "，原始高度：" + nOldHeight + "，模式：" + m_strVideoMode + ",新宽度：" + nNewWidth + "，新高度：" + nNewHeight + "，位置X：" + nX + "，位置Y：" + nY + ",模式：" + m_strVideoMode);

	    	//设置背景
	    	m_Surface.setBackgroundColor(Color.TRANSPARENT);
	    	
	    	// The first size report means frames are arriving, so the loading indicator is hidden
	    	// here as well as in onPrepared.
	    	m_LoadingProgress.setVisibility(View.INVISIBLE);
			m_LoadingTextView.setVisibility(View.INVISIBLE);
	    }
	}
    
    @Override
	public boolean onError(IMediaPlayer player, int what, int extra)
    {
		// Only logs. Any recovery is left to the player's own handling of an unhandled error.
		WriteLog(TAG, "ErrorCode:" + what + ", Extra code:" + extra);
		return false;
	}

    
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The first holder is kept, and playback is started through the handler, so PlayPart runs
		// after this callback returns.
		WriteLog(TAG, "surfaceCreated");
		if (m_SurfaceHolder == null)
        {
            m_SurfaceHolder = holder;
        }
		Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_PART);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// With the holder cleared, PlayVideo returns early until the surface is created again.
		m_SurfaceHolder = null;
	}
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so it is tied to
	 * the main looper. All messages from worker threads, the timer, the ad manager and the player
	 * callbacks are therefore handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
  	public Handler m_RequestHttpHandler = new Handler()
  	{
  		public void handleMessage(Message msg)
  		{
  			switch (msg.what)
  			{
  			case Common.MSG_HIDE_LOADING:
  				m_LoadingProgress.setVisibility(View.INVISIBLE);
  				m_LoadingTextView.setVisibility(View.INVISIBLE);
  				break;
  			// The ad side supplies the URL to resolve and, in arg1, the position to start from.
  			// The URL then goes through the same resolve-and-play path as the main program.
  			case Common.MSG_PLAY_AD_URL: // 设置播放URL并请求
  			{
  				//设置当前记忆位置的播放时间
  				m_videoInitPos = msg.arg1;
  				m_URL = (String)(msg.obj);
  				PlayURL();
  			}
  	    	   break;
	    	case Common.MSG_PLAY_VIDEO:
	    		PlayVideo();
	    		break;
  			case Common.MSG_VIDEO_SIZE:
  				ResizeVideoSize();
  			    break;
  			// Moves from ads to the main program. A pre-roll is hidden and its timer stopped, the
  			// stage becomes STAGE_INSIDE, and the start position is taken from the saved program
  			// position so the program resumes where it left off.
  			case Common.MSG_PLAY_POSITIVE:
  				//隐藏广告，播放正片
  				if(m_bSupportAD)
  	  			{
  	  				if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
	                {
  	  					m_ADManager.HideAD_Inside(m_ADManager.m_nCurrentPlayID);
	                }
	                if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE)
	                {
	                	m_ADManager.HideAD_Before(m_ADManager.m_nCurrentPlayID);
	                	m_ADManager.StopTimerTask_AD_Before();
	                	m_ADManager.m_nCurrentPlayState = Common.STAGE_INSIDE;
	                	//恢复不显示广告倒数
	                	m_ADManager.m_bShowCountDown = false;
	                }
	                //播放正片
	                WriteLog(TAG, "播放正片");
	                m_ADManager.m_nCurrentPlayID = Common.kProgramID;
	                m_ADManager.m_nLastBlockPlayID = Common.kProgramID;
	                m_videoInitPos = m_nPositivePlayedPos;
  	  			}
	            
	  			PlayPositive();
                
	  			
  			    break;
  			// Reached when a part finishes, whether by the end of the file or, for chapters, by
  			// CheckChapterOver. The next part is played if there is one; otherwise the player
  			// closes with mode 1, which returns position 0.
  			case Common.MSG_PLAY_OVER:
  				//广告和正片都播放完成或出异常，释放广告资源，处理后续选集等逻辑
  				if(m_bSupportAD)
  				{
  					WriteLog(TAG, "正片和广告都播放完了");
  					//正片播放完成
                	//准备播放下一集或退出
                	m_ADManager.HideAD_After(m_ADManager.m_nCurrentPlayID);
                	m_ADManager.StopTimerTask_AD_After();
  				}
  				
  				// For 3 parts at index 1, the index becomes 2 with position 0 and the panels
  				// hidden. At index 2 the player closes. An empty list also closes.
  				int nPartCount = m_PartRecordList.size();
  				if(nPartCount > 0)
  				{
	            	if(m_nCurrentPartIndex < (nPartCount - 1))
	            	{
	            		Log.d(TAG, "总共" + nPartCount + "播放下一分集:" + m_nCurrentPartIndex);
	            		m_nCurrentPartIndex ++;
	                	//重置播放时间
	                	m_nPositivePlayedPos = 0;
	                    
	                    //重置广告
	                    if(m_bSupportAD)
	                    {
	                    	m_ADManager.ResetAll();
	                    }
	                    
	                    HideCtrlViews();
	                    
	                    PlayPart();
	            	}
	            	else
	            	{
	            		//播放完成
	            		ClosePlayer(1);
	            	}
  				}
  				else
  				{
  					//播放完成
            		ClosePlayer(1);
  				}

  				break;
  			// Shows m_LoadErrorMsg as a modal dialog that can only be dismissed with its button.
  			// Playback is not retried.
  			case Common.MSG_PLAY_LOADERROR:
  				//显示错误对话框
  				AlertDialog.Builder builder=new AlertDialog.Builder(PlayerExIJK.this);
				builder.setTitle("提示");
				builder.setMessage(m_LoadErrorMsg);
				builder.setCancelable(false);
				//确定按钮
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog,  int which)
					{
						dialog.dismiss();
					}
				}); 
				//创建对象并显示
				builder.create().show();
  				break;
  			// Each timer tick updates the labels and slider, and then checks whether the chapter
  			// end has been reached.
  			case Common.MSG_REFRESH_UI:
  				RefreshUI();
  				CheckChapterOver();
  				break;
  			case Common.MSG_CLOSE_VIDEO:
  				// Stops and releases the player with the surface turned black. requestTearDown is
  				// not called on this path.
  				if(m_MediaPlayer != null)
        		{
        			m_Surface.setBackgroundColor(Color.BLACK);
        			m_MediaPlayer.stop();
        			m_MediaPlayer.reset();
        			m_MediaPlayer.release();
        			m_MediaPlayer = null;
        		}
  				break;
  			// arg1 carries the program position to remember. StopPositive hides the control panels
  			// only when ads are enabled.
  			case Common.MSG_STOP_POSITIVE:
  				//记录播放位置并停止正片
				m_nPositivePlayedPos = msg.arg1;
				StopPositive();
  				break;
  			case Common.MSG_PLAY_PART:
  				PlayPart();
  				break;
  			}
  			
  			super.handleMessage(msg);
  		}
  	};
  	
  	@SuppressLint("NewApi")
  	private void StopPositive()
  	{	
  		WriteLog(TAG, "停止正片");
  		
  		if(m_bSupportAD)
  		{
  			HideCtrlViews();
  		}
  	}
  	
    /**
     * Tells the server the playing session is over by sending Method=Play_Teardown. The URL is
     * copied to a final local first, because PlayVideo sets m_PlayingURL to the new session right
     * after CloseVideo returns.
     */
    public void requestTearDown()
	{
		//拆除正在播放的会话（m_LoadedURL此时可能已是新会话的）
		final String strURL = m_PlayingURL;
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				// Connect and read timeouts of 5 seconds each. The response body is opened only on
				// HTTP 200 and not read, and failures are only printed.
				int timeout = 5 * 1000;
				
				try
				{
					String strMixedURL = String.format("%s,Method=Play_Teardown",strURL);
					URL url = new URL(strMixedURL);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.connect();
					int nResponseCode = conn.getResponseCode();
					if(nResponseCode == HttpURLConnection.HTTP_OK)
					{
						conn.getInputStream();
					}
		    		conn.disconnect();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (Throwable e)
				{
				}
			}
		};
		t.start();
	}

	/**
	 * Resolves m_URL into the real stream address on a worker thread. The XML reply is parsed into
	 * a LoadedRecord. A result of "false" reports the server's message; otherwise m_LoadedURL is
	 * set and MSG_PLAY_VIDEO posted.
	 */
	public void requestLoadedURL()
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				int timeout = 5 * 1000;

		        int retry_time = 0;
    	        // Up to 5 attempts. Only exceptions lead to another attempt; any HTTP reply, even
    	        // an error status, ends the loop after one dialog or one play message.
    	        while (retry_time < 5)
    	        {
    	        	retry_time++;
	        
    		try
    		{
    			URL url = new URL(m_URL);
    			//日志中不输出密码部分
    			int nPasswordPos = m_URL.indexOf(",Password=");
    			// Logs only the text before ",Password=", so the password is not written to the
    			// log.
    			WriteLog(TAG, "Load URL：" + (nPasswordPos != -1 ? m_URL.substring(0, nPasswordPos) : m_URL));
    			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
    	        
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.connect();
				int nResponseCode = conn.getResponseCode();
				if(nResponseCode == HttpURLConnection.HTTP_OK)
				{
					InputStream is = conn.getInputStream();
					//处理回调
					ParseXML parseXML  = new ParseXML();
					LoadedRecord lr = new LoadedRecord();
					parseXML.ParseLoadedURLXML(is, lr);
					// Compared against "false" as a literal, so a missing m_Result counts as
					// success and m_StreamURL is used.
					if("false".equals(lr.m_Result))
					{
						m_LoadedURL = "";
						m_LoadErrorMsg = lr.m_Msg;
						Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
					}
					else
					{
						m_LoadedURL = lr.m_StreamURL;
						//发送消息
						Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_VIDEO, 0);
					}
				}
				else
				{
					m_LoadErrorMsg = LOAD_ERROR_TEXT;
					Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
				}
	    		conn.disconnect();
	    		// Returning here skips the failure message after the loop, which is reached only
	    		// after five failed attempts.
	    		return;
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
			}catch (Throwable e)
			{
			}
        	        }
    	        //5次都失败
    	        m_LoadErrorMsg = LOAD_ERROR_TEXT;
    	        // Reached only when all five attempts threw an exception.
    	        Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_LOADERROR);
			}
		};
		t.start();
		
	}
	
	//onPrepared为mp准备好了，可以开始播放了
	@SuppressLint("NewApi")
	@Override
	public void onPrepared(IMediaPlayer mediaplayer)
	{
		// Seeks to the start position, sizes the slider and total time, builds the point buttons
		// for the part, then starts playback and the refresh timer. The m_MediaPlayer check
		// ignores a callback that arrives after the player was released.
		WriteLog(TAG, "onPrepared");
		
		if (m_MediaPlayer != null)
        {
			
			if(m_bSupportAD)
			{
				// On the first preparation of the main program, the duration in seconds and the
				// list of in-program ads are passed to the ad manager, with its timer started and
				// its logo shown.
				if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE && m_ADManager.m_bFirstPlayProgram)
				{
					//第一次播放正片，判断正片长度，准备广告展现数据
					//获取正片播放的总时长
					m_ADManager.m_nProgramDuration = (int) m_MediaPlayer.getDuration() / 1000;
                    WriteLog(TAG, "m_nProgramDuration=" + m_ADManager.m_nProgramDuration);
                    m_ADManager.m_bFirstPlayProgram = false;
                    //第一次进入播放正片，启动读秒定时器
            		m_ADManager.ParseADList_Inside();
            		m_ADManager.StartTimerTask_AD_Inside();
            		
            		m_ADManager.ShowAD_LOGO();
            		
            		// The app's time is turned into seconds since midnight. For 13:05:30 this is
            		// 13 * 3600 + 5 * 60 + 30 = 47130.
            		Calendar cd = Calendar.getInstance();
            		long nSystemTime = m_App.getSystemDateTime();
            		//获取当前系统时间转到秒值
            		cd.setTime(new Date(nSystemTime));
            		int nHour = cd.get(Calendar.HOUR_OF_DAY);
            		int nMinute = cd.get(Calendar.MINUTE);
            		int nSecond = cd.get(Calendar.SECOND);
            		//计算得到当前系统时间的秒值
            		m_ADManager.m_nSystemTimeSecond = nHour * 60 * 60 + nMinute * 60 + nSecond;
				}
				
				// m_videoInitPos is never negative in the code shown, so this seek always runs and
				// seeking to 0 restarts from the beginning.
				if(m_videoInitPos >= 0)
	        	{
    				WriteLog(TAG, "初始播放位置：" + m_videoInitPos);
	        		m_MediaPlayer.seekTo(m_videoInitPos);
	        	}
				
				// A 3725 s duration gives hh = 1, mm = 2, ss = 5, which formats as "01:02:05". The
				// ad branch uses the whole file as the slider range and ignores chapters.
				int seconds = (int)m_MediaPlayer.getDuration() / 1000;
				int ss = seconds % 60; 
				int mm = (seconds / 60) % 60;
				int hh = seconds / 60 / 60;
				String strHour = hh > 9?String.format("%d", hh):String.format("0%d", hh);
				String strMin = mm > 9?String.format("%d", mm):String.format("0%d", mm);
				String strSec =  ss > 9?String.format("%d", ss):String.format("0%d", ss);
				
				String time = String.format("%s:%s:%s", strHour,strMin,strSec);
	        	m_tvTotalTime.setText(time);
	        	m_sbSlider.setMax((int) m_MediaPlayer.getDuration());
	        }
			
			else
			{
				// Without ads the chapter "start,end" in milliseconds sets the range. m_Chapter
				// must contain a comma and two integers, or the parsing throws.
				PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
				String[] strChapter = pr.m_Chapter.split(",");
				int nStart = Integer.parseInt(strChapter[0]);
				int nEnd = Integer.parseInt(strChapter[1]);
				
	        	// The remembered position is a position in the file, but it is never allowed
	        	// before the chapter start. For chapter "60000,1860000", a saved 0 seeks to 60000
	        	// and a saved 500000 seeks to 500000.
	        	if(m_nPositivePlayedPos >= 0)
	        	{
					WriteLog(TAG, "Init play position:" + m_nPositivePlayedPos);
	        		//记忆的位置已是文件内的位置，从头播放（0）时从章节开始处播放
	        		m_MediaPlayer.seekTo(Math.max(m_nPositivePlayedPos, nStart));
	        	}
	        	// "0,0" means the whole file is played, so the slider maximum is the file
	        	// duration.
	        	if(pr.m_Chapter.equals("0,0"))
	        	{
	        		int seconds = (int)m_MediaPlayer.getDuration() / 1000;
		        	m_tvTotalTime.setText(Common.Second2Time(seconds));
		        	m_sbSlider.setMax((int) m_MediaPlayer.getDuration());
		        	m_sbSlider.setProgress(0);
	        	}
	        	else
	        	{
	        		// For "60000,1860000" the slider range is 1800000 ms and the total label shows
	        		// 1800 seconds.
	        		int nTempDuration = nEnd - nStart;
	        		int seconds = nTempDuration / 1000;
	        		m_tvTotalTime.setText(Common.Second2Time(seconds));
	        		m_sbSlider.setMax(nTempDuration);
	        		m_sbSlider.setProgress(0);
	        	}
	        	
	        	//判断是否有打点信息
	        	//删除旧的打点信息
	        	m_LayoutPointView.removeAllViews();
	        	// Point buttons are rebuilt for every preparation, so those from a previous part
	        	// never remain.
	        	if(pr.m_PointArray.size() > 0)
	        	{
	        		for(int i = 0;i < pr.m_PointArray.size();i ++)
	        		{
		        		Button btnPoint = new Button(this);
						btnPoint.setBackgroundResource(R.drawable.point);
		        		btnPoint.setTextColor(Color.BLACK);
						btnPoint.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10f*m_ZoomRatio);
						
						// The tag holds the point index, which the focus and click listeners use
						// to read back the point from the current part.
						btnPoint.setTag(i);
						//设置控制按钮定位
						btnPoint.setId(ID_POINT+ i);
						btnPoint.setText("" + (i + 1));
						btnPoint.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
						//获取第一个点，设置左边的按钮
						btnPoint.setNextFocusLeftId(ID_POINT + i - 1);
						btnPoint.setPadding(0,0,0,0);
						
						//设置右边的焦点
						btnPoint.setNextFocusRightId(ID_POINT + i + 1);
						
						//设置上方的焦点
						btnPoint.setNextFocusUpId(ID_POINT + i);
						//设置下方的焦点
						btnPoint.setNextFocusDownId(ID_SLIDER);
						
						//判断当如果是第一个点，定位到自己ID
						if(i == 0)
						{
							btnPoint.setNextFocusLeftId(ID_POINT + i);
						}
						
						//如果是最后一个ID，定位到自己的ID
						if(i == (pr.m_PointArray.size() - 1))
						{
							btnPoint.setNextFocusRightId(ID_POINT + i);
						}
						
						//计算Point按钮位置，是打点命令乘以进度条长度，比上媒体文件总时间，加上当前进度条左边起点位置，就是打点按钮在整个面板的位置
						RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						plp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						// The left margin places the point at its share of the slider width. With
						// slider left 120, width 500, point 900000 and duration 1800000, it is 120
						// + 500 * 900000 / 1800000 = 370. The slider must already be laid out for
						// these sizes to be meaningful.
						plp.setMargins(m_sbSlider.getLeft() + ((m_sbSlider.getWidth() * Integer.parseInt(pr.m_PointArray.get(i).m_Point)) / (int)(m_MediaPlayer.getDuration())), (int)(0f*m_ZoomRatio), 0, (int)(35f*m_ZoomRatio));
						m_LayoutPointView.addView(btnPoint,plp);
						
						btnPoint.setOnFocusChangeListener(new OnFocusChangeListener()
						{
							@Override
							public void onFocusChange(View v, boolean hasFocus)
							{
								// The part is looked up again on each focus change, so a listener
								// uses the part current at that moment.
								int nIndex = (Integer)(v.getTag());
								
								PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
								
								if(hasFocus)
								{
									((Button)v).setBackgroundResource(R.drawable.pointsel);
									((Button)v).bringToFront();
									if(pr.m_PointArray.size() > nIndex)
									{
										//组合打点信息
										String info = pr.m_PointArray.get(nIndex).m_Name + "\n" + Common.Second2Time(Integer.parseInt(pr.m_PointArray.get(nIndex).m_Point) / 1000);
										
										// The bar grows to 120 px so the two-line caption (name,
										// then time) fits above the points. The caption is placed
										// at the same left margin as its button.
										RelativeLayout.LayoutParams lpControl = new RelativeLayout.LayoutParams((int)(770f * m_ZoomRatio), (int)(120f * m_ZoomRatio));
										lpControl.addRule(RelativeLayout.CENTER_HORIZONTAL);
								      	lpControl.addRule(RelativeLayout.CENTER_VERTICAL);
								      	lpControl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								        m_LayoutControlerBar.setLayoutParams(lpControl);
								        
										m_TextViewPointInfo.setText(info);
										m_TextViewPointInfo.setVisibility(View.VISIBLE);
										m_TextViewPointInfo.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
										m_TextViewPointInfo.setPadding((int)(10f*m_ZoomRatio), (int)(5f*m_ZoomRatio), (int)(10f*m_ZoomRatio), (int)(10f*m_ZoomRatio));
										//将信息栏放置到打点位置
										RelativeLayout.LayoutParams infoprm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
										infoprm.setMargins(m_sbSlider.getLeft() + ((m_sbSlider.getWidth() * Integer.parseInt(pr.m_PointArray.get(nIndex).m_Point)) / (int)(m_MediaPlayer.getDuration())), (int)(10f*m_ZoomRatio), 0, 0); 
										m_TextViewPointInfo.setLayoutParams(infoprm);
									}
								}
								else
								{
									((Button)v).setBackgroundResource(R.drawable.point);
								}
								
							}
						});
						
						btnPoint.setOnClickListener(new OnClickListener() 
						{
							
							@Override
							public void onClick(View v) 
							{
								// Seeks to the point's own position in the file, with no chapter
								// offset added.
								int nIndex = (Integer)(v.getTag());
								
								if(m_MediaPlayer != null)
								{
									PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
									if(pr.m_PointArray.size() > nIndex)
									{
										int pos = Integer.parseInt(pr.m_PointArray.get(nIndex).m_Point);
										m_MediaPlayer.seekTo(pos);
									}
								}
								
							}
						});
	        		}
	        	}
	        	else
	        	{
	        		//更新界面的控制面板信息
	        		RelativeLayout.LayoutParams lpControl = new RelativeLayout.LayoutParams((int)(770f * m_ZoomRatio), (int)(70f * m_ZoomRatio));
	        		// Without points the bar keeps its 70 px height.
	        		lpControl.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        		lpControl.addRule(RelativeLayout.CENTER_VERTICAL);
	        		lpControl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        		m_LayoutControlerBar.setLayoutParams(lpControl);
	        	}
	        	
	        	
			}
        	
        	//隐藏加载进度
			m_LoadingProgress.setVisibility(View.INVISIBLE);
			m_LoadingTextView.setVisibility(View.INVISIBLE);
			
			//真正开始播放视频  
        	m_MediaPlayer.start();
        	
        	// The timer starts only once playback has begun, so RefreshUI always finds a prepared
        	// player at first.
        	StartTimerTask_Refresh_UI();
        }
	}
	
	/**
	 * Called once a second from the timer message. With ads enabled it does nothing unless the
	 * main program is playing. It hides an idle position panel and, unless the user is moving the
	 * slider, updates the time label, the info text and the slider.
	 */
	private void RefreshUI()
	{
		if(m_bSupportAD)
		{
			if(!m_ADManager.m_bPlayingPositive)
			{
				return;
			}
		}
		if(m_MediaPlayer != null) 
		{

			//限制移动时判断页面焦点，持续隐藏
	    	m_HidePosChangeView ++;
	    	// About three seconds of refresh ticks hide the position-change panel, unless a touch
	    	// gesture is still changing the position.
	    	if(m_HidePosChangeView >= 3 && !m_bChangingPos)
	    	{
	    		m_LayoutChangeView.setVisibility(View.INVISIBLE);
	    	}
			
			// Skipped while the slider has focus or is being dragged, so the user's choice is not
			// overwritten before it is committed.
			if(!m_bProgressDraging)
			{
				PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
				String[] strChapter = pr.m_Chapter.split(",");
				int nStart = Integer.parseInt(strChapter[0]);
				int nEnd = Integer.parseInt(strChapter[1]);

	        	if(m_tvCurrentTime != null)
	        	{
	        		if(pr.m_Chapter.equals("0,0"))
		        	{
		        		String currentTime = Common.Second2Time((int)m_MediaPlayer.getCurrentPosition() / 1000);
		        		String totalTime = Common.Second2Time((int)m_MediaPlayer.getDuration() / 1000);
		        		m_tvCurrentTime.setText(currentTime);
		        		
		        		if(m_PartRecordList.size() > 1)
		    			{
			        		//显示分集信息
		    				String info = String.format("%s - <第 %d 集> [%s]  %s / %s", m_strProgramName,m_nCurrentPartIndex + 1,m_DefaultStream,currentTime,totalTime);
		    				m_tvProgramInfo.setText(info);
		    			}
		    			else
		    			{
		    				String info = String.format("%s [%s]  %s / %s",m_strProgramName,m_DefaultStream,currentTime,totalTime);
		    				m_tvProgramInfo.setText(info);
		    			}
		        	}
		        	else
		        	{
		        		// For chapters the displayed time counts from the chapter start. At
		        		// position 360000 in "60000,1860000" the label shows 300 seconds of 1800.
		        		String currentTime = Common.Second2Time(((int)m_MediaPlayer.getCurrentPosition() - nStart) / 1000);
		        		String totalTime = Common.Second2Time((nEnd - nStart) / 1000);
		        		m_tvCurrentTime.setText(currentTime);
		        		
		        		if(m_PartRecordList.size() > 1)
		    			{
		    				String info = String.format("%s - <第 %d 集> [%s]  %s / %s", m_strProgramName,m_nCurrentPartIndex + 1,m_DefaultStream,currentTime,totalTime);
		    				m_tvProgramInfo.setText(info);
		    			}
		    			else
		    			{
		    				String info = String.format("%s [%s]  %s / %s",m_strProgramName,m_DefaultStream,currentTime,totalTime);
		    				m_tvProgramInfo.setText(info);
		    			}
		        	}
	        	}
	        	
	        	if(m_sbSlider != null)
	        	{
	        		if(pr.m_Chapter.equals("0,0"))
	        		{
	        			m_sbSlider.setProgress((int)m_MediaPlayer.getCurrentPosition());
	        		}
	        		else
	        		{
	        			// Same chapter offset as the label, so the slider and the seek in
	        			// onStopTrackingTouch use the same scale.
	        			m_sbSlider.setProgress((int)m_MediaPlayer.getCurrentPosition() - nStart);
	        		}
	        	}
	        
	        }
			
			
		}
	}
	
	void StartTimerTask_Refresh_UI()
    {
    	// Cancelling first means only one timer ever runs, however often playback restarts.
    	StopTimerTask_Refresh_UI();
    	
		if(m_Timer_Refresh_UI == null)
    	{
    		m_Timer_Refresh_UI = new Timer();
    	}
		
		if(m_TimerTask_Refresh_UI == null)
    	{
    		m_TimerTask_Refresh_UI = new TimerTask()
    		{
    			
    			@Override
    			public void run()
    			{
    				Common.SendMessage(m_RequestHttpHandler, Common.MSG_REFRESH_UI);
    			}
    		};
    	}
		
    	if(m_Timer_Refresh_UI != null && m_TimerTask_Refresh_UI != null)
    	{
    		// Runs at once and then every 1000 ms on the timer's own thread, so it only posts a
    		// message and leaves UI work to the handler.
    		m_Timer_Refresh_UI.schedule(m_TimerTask_Refresh_UI, 0, 1000);
    	}
    }
    
    void StopTimerTask_Refresh_UI()
    {
    	if(m_Timer_Refresh_UI != null)
    	{
    		m_Timer_Refresh_UI.cancel();
    		m_Timer_Refresh_UI = null;
    	}
    	
    	if(m_TimerTask_Refresh_UI != null)
    	{
    		m_TimerTask_Refresh_UI.cancel();
    		m_TimerTask_Refresh_UI = null;
    	}
    }
	
	//视频播放完
	@Override
	public void onCompletion(IMediaPlayer player)
	{
		// Without ads the end of the file means the part is over. With ads, the end of the main
		// program switches to STAGE_AFTER, stops the in-program and pause ad timers and starts the
		// after-program timer. Ending an ad here is left to the ad manager.
		WriteLog(TAG, "Play Over");
		if(m_bSupportAD)
		{
			WriteLog(TAG, "视频播放完成");
			if(m_ADManager.m_bPlayingPositive)
			{
				if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
				{
					m_ADManager.m_nCurrentPlayState = Common.STAGE_AFTER;
					WriteLog(TAG, "正片播放完成");
					m_ADManager.StopTimerTask_AD_Inside();
					m_ADManager.StopTimerTask_AD_Pause();
		         	//启动播放后置广告
					m_ADManager.StartTimerTask_AD_After();
				}
			}
		}
		else
		{
			Common.SendMessage(m_RequestHttpHandler, Common.MSG_PLAY_OVER, 0);
		}
    }	
	
	/**
	 * Releases the player and tears down the server session. PlayVideo, ClosePlayer and a stream
	 * switch all go through here.
	 */
	public void CloseVideo()
	{
		if(m_MediaPlayer != null)
	    {
			m_MediaPlayer.reset();
		    m_MediaPlayer.release();
		    m_MediaPlayer = null;
		    requestTearDown();
	    }
	}
	
	//nPlayModeReturnCode: 0|点播记忆播放；1|点播全部重播。
	public void ClosePlayer(int nPlayModeReturnCode)
    {
		// Returns the resume position and the part index to the calling activity. Less than one
		// second of playback counts as not started, so 800 ms becomes 0. Mode 1 always returns 0.
		// With no live player, 0 is returned.
		int nCurrentPlayPos = 0;
		if(m_bSupportAD)
		{
			m_ADManager.ResetAll();
		}
		
		if (m_MediaPlayer != null)
        {
			nCurrentPlayPos = (int) m_MediaPlayer.getCurrentPosition();
			//只播放过前一秒，则下次重新播放
			if(nCurrentPlayPos < 1000)
			{
				nCurrentPlayPos = 0;
			}
			WriteLog(TAG, "获取记忆播放位置：" + nCurrentPlayPos);
			if(nPlayModeReturnCode == 1)
			{
				WriteLog(TAG, "非记忆播放方式");
				nCurrentPlayPos = 0;
			}
			
			CloseVideo();
        }
    
		// The result uses the same keys and string form that GetAllParameters reads, so the caller
		// can pass the bundle back in to resume.
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY_CURRENT_POS, String.format("%d",nCurrentPlayPos));
		bundle.putInt(BUNDLE_KEY_PROGRAM_PART_INDEX, m_nCurrentPartIndex);
		
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK,intent);
		WriteLog(TAG, "退出播放器");
		finish();
	}
	
	//设置为暂停状态
	private void PauseProgram()
	{
		// m_bDealing is set for the duration so OnPauseProgram ignores any call made meanwhile.
		// Only a playing player is paused, and with ads the pause-ad timer is started.
		m_bDealing = true;
		if(m_MediaPlayer != null)
		{
			if(m_MediaPlayer.isPlaying())
			{
				m_StatusView.setVisibility(View.VISIBLE);
				m_StatusView.bringToFront();
				m_MediaPlayer.pause();
				m_bPauseState = true;
				if(m_bSupportAD)
				{
					//此处启动循环播放广告
			    	m_ADManager.StartTimerTask_AD_Pause();
				}
			}
		}
		m_bDealing = false;
	}
	

	//设置为播放状态
	private void ReplayProgram()
	{
		// Hides the pause icon and stops the pause-ad timer even when the player is missing.
		// Playback restarts only if the player is not already playing.
		m_bDealing = true;
		m_StatusView.setVisibility(View.INVISIBLE);
		if(m_bSupportAD)
		{
			//停止循环播放线程
			m_ADManager.StopTimerTask_AD_Pause();
		}
		
		if(m_MediaPlayer != null)
		{
			if(!m_MediaPlayer.isPlaying())
			{
				m_StatusView.setVisibility(View.INVISIBLE);
				m_MediaPlayer.start();
				m_bPauseState = false;
			}
		}
		m_bDealing = false;
	}
	
	@Override
	public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sarNum, int sarDen) {
		// Called by the player, and the resize is posted to the handler so that ResizeVideoSize
		// runs on the main thread.
		Common.SendMessage(m_RequestHttpHandler, Common.MSG_VIDEO_SIZE);
	}
	
	/**
	 * Shows the info bar with name, part number (when there is more than one part), stream and
	 * times. The times here are whole-file positions, without the chapter offset RefreshUI
	 * applies.
	 */
	void ShowInfo()
	{
		if(m_MediaPlayer != null)
		{
    		String currentTime = Common.Second2Time((int)m_MediaPlayer.getCurrentPosition() / 1000);
    		String totalTime = Common.Second2Time((int)m_MediaPlayer.getDuration() / 1000);
    		
    		if(m_PartRecordList.size() > 1)
			{
				//显示分集信息
				String info = String.format("%s - <第 %d 集> [%s]  %s / %s", m_strProgramName,m_nCurrentPartIndex + 1,m_DefaultStream,currentTime,totalTime);
				m_tvProgramInfo.setText(info);
			}
			else
			{
				String info = String.format("%s [%s]  %s / %s",m_strProgramName,m_DefaultStream,currentTime,totalTime);
				m_tvProgramInfo.setText(info);
			}
    		m_LayoutInfoBar.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Builds one button per part, and only when there are two or more parts. A single-part program
	 * gets no buttons, so OnShowPartsView then shows nothing.
	 */
	void AddParts()
	{
		int nPartCount = m_PartRecordList.size();
		
		if(nPartCount > 1)
		{
			for(int i = 0;i < nPartCount;i ++)
			{
				//创建分集统计按钮
				Button btnPart = new Button(this);
				btnPart.setBackgroundResource(R.drawable.btn);
				btnPart.setTextColor(Color.WHITE);
				btnPart.setText(String.format("第 %d 集", i + 1));
				btnPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24f*m_ZoomRatio);
				btnPart.setTag(i);
				// IDs start at 678, and up and down are chained by ID. The first button's up
				// target and the last button's down target point to IDs that no part button has.
				btnPart.setId(678 + i);
				btnPart.setNextFocusLeftId(678 + i);
				btnPart.setNextFocusRightId(678 + i);
				btnPart.setNextFocusUpId(678 + i - 1);
				btnPart.setNextFocusUpId(678 + i - 1);
				btnPart.setNextFocusDownId(678 + i + 1);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(160f * m_ZoomRatio), (int)(70*m_ZoomRatio));
				m_LinearLayoutPart.addView(btnPart,lp);
				m_PartBtnList.add(btnPart);
				
				btnPart.setOnFocusChangeListener(new OnFocusChangeListener()
				{	
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if(hasFocus)
						{
							((Button)v).setBackgroundResource(R.drawable.btnsel);
							((Button)v).setTextColor(Color.YELLOW);
						}
						else
						{
							((Button)v).setBackgroundResource(R.drawable.btn);
							((Button)v).setTextColor(Color.WHITE);
						}
					}
				});
				
				btnPart.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						// Clicking the part already playing only closes the panels. Another part
						// restarts from position 0 with the ads reset. Nothing switches while no
						// player exists.
						v.requestFocusFromTouch();
						//点选当前正在播放的分集表示直接进入，否则表示重新请求，执行切集
						int nIndex = (Integer) v.getTag();
						
						if(m_MediaPlayer != null)
						{
							if(nIndex != m_nCurrentPartIndex)
							{
								m_nCurrentPartIndex = nIndex;
								//更新播放的分集位置
								m_nPositivePlayedPos = 0;
								if(m_bSupportAD)
		                    	{
		                    		m_ADManager.ResetAll();
		                    	}
								PlayPart();
							}
							
						}
						
						ShowControlViews(false);
						m_Surface.requestFocus();
						
					}
				});
			}
		}
		
	}
	
	/////////////////////设置面板相关////////////////////////////
	private void OnSettings()
	{
		// Rebuilds the settings panel from scratch each time it opens: a scale title, a stream
		// title when the part has more than one stream, and the scale options filled in first.
		m_LayoutSettingsBtnList.removeAllViews();  
		m_LayoutSettingsContentList.removeAllViews();
		m_SettingsButtonList.clear();
		m_SettingsContentList.clear();
		
		//添加一级菜单背景和标题
		Button btnTitle_Scale = new Button(this);
		btnTitle_Scale.setBackgroundResource(R.drawable.itembarsel);
		btnTitle_Scale.setTextColor(Color.WHITE);
		btnTitle_Scale.setText(m_strVideoMode);
		btnTitle_Scale.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f * m_ZoomRatio));
		btnTitle_Scale.setId(ID_BTN_SCALE);
		
		btnTitle_Scale.setPadding(0,0,(int)(40f * m_ZoomRatio),(int)(5f * m_ZoomRatio));
		btnTitle_Scale.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		btnTitle_Scale.setCompoundDrawables(m_DrawableLeftImage_Scale, null, null,null);
		
		btnTitle_Scale.setNextFocusUpId(ID_BTN_SCALE);
		btnTitle_Scale.setNextFocusLeftId(ID_BTN_SCALE);
		btnTitle_Scale.setNextFocusDownId(ID_BTN_SCALE);
		// Down from the scale title reaches the stream title only if that title will exist, which
		// is when the part has more than one stream.
		if(m_nCurrentPartIndex < m_PartRecordList.size())
		{
			PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
			if(pr.m_StreamArray.size() > 1)
			{
				btnTitle_Scale.setNextFocusDownId(ID_BTN_STREAM);
			}
		}
		
		// 2345 is the ID of the first scale option, so right moves into the options column.
		btnTitle_Scale.setNextFocusRightId(2345);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(300f * m_ZoomRatio), (int)(60f * m_ZoomRatio));
		m_LayoutSettingsBtnList.addView(btnTitle_Scale,lp);
		
		m_SettingsButtonList.add(btnTitle_Scale);
		
		// Focus is requested before the focus listener is attached, so the listener does not fill
		// the options here; AddScaleContent is called directly below instead.
		btnTitle_Scale.requestFocus();
		
		btnTitle_Scale.setOnFocusChangeListener(new OnFocusChangeListener() 
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					((Button)(v)).setBackgroundResource(R.drawable.itembarsel);
					((Button)(v)).setPadding(0,0,(int)(40f * m_ZoomRatio),(int)(5f * m_ZoomRatio));
					
					m_LayoutSettingsContentList.removeAllViews();
					m_SettingsContentList.clear();
					
					AddScaleContent();
					
					m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
				}
				else
				{
					((Button)(v)).setBackgroundResource(R.drawable.itembar);
					((Button)(v)).setPadding(0,0,(int)(40f * m_ZoomRatio),(int)(5f * m_ZoomRatio));
				}
			}
		});
		
		btnTitle_Scale.setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				v.requestFocusFromTouch();
				m_LayoutSettingsContentList.removeAllViews();
				m_SettingsContentList.clear();
				AddScaleContent();
				m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
			}
		});
		
		AddScaleContent();
		m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
		
        if(m_nCurrentPartIndex < m_PartRecordList.size())
        {
        	PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
        	if(pr.m_StreamArray.size() > 1)
        	{
        		Button btnTitle_Definition = new Button(this);
        		btnTitle_Definition.setBackgroundResource(R.drawable.itembar);
        		btnTitle_Definition.setTextColor(Color.WHITE);
        		btnTitle_Definition.setText(m_DefaultStream);
        		btnTitle_Definition.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20f * m_ZoomRatio));
        		btnTitle_Definition.setId(ID_BTN_STREAM);
        		
        		btnTitle_Definition.setPadding(0,0,(int)(40f * m_ZoomRatio),(int)(5f * m_ZoomRatio));
        		btnTitle_Definition.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        		btnTitle_Definition.setNextFocusUpId(ID_BTN_SCALE);
        		btnTitle_Definition.setNextFocusLeftId(ID_BTN_STREAM);
        		btnTitle_Definition.setNextFocusDownId(ID_BTN_STREAM);
        		// 5678 is the ID of the first stream option built by AddStreamContent.
        		btnTitle_Definition.setNextFocusRightId(5678);		
        		
        		btnTitle_Definition.setCompoundDrawables(m_DrawableLeftImage_Definition, null, null,null);
        		
        		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams((int)(300f * m_ZoomRatio), (int)(60f * m_ZoomRatio));
        		m_LayoutSettingsBtnList.addView(btnTitle_Definition,lp2);
        		
        		m_SettingsButtonList.add(btnTitle_Definition);

        		btnTitle_Definition.setOnFocusChangeListener(new OnFocusChangeListener() 
        		{
    				
    				@Override
    				public void onFocusChange(View v, boolean hasFocus)
    				{
    					if(hasFocus)
    					{
    						((Button)(v)).setBackgroundResource(R.drawable.itembarsel);
    						((Button)(v)).setPadding(0,0,(int)(40f * m_ZoomRatio),(int)(5f * m_ZoomRatio));
    						m_LayoutSettingsContentList.removeAllViews();
    						m_SettingsContentList.clear();
    						AddStreamContent();
    						m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
    					}
    					else
    					{
    						Button btn = ((Button)(v));
    						btn.setBackgroundResource(R.drawable.itembar);
    						btn.setPadding(0,0,(int)(40f * m_ZoomRatio),(int)(5f * m_ZoomRatio));
    					}
    				}
    			});
        		
        		 btnTitle_Definition.setOnClickListener(new OnClickListener() 
        		 {
    				
    				@Override
    				public void onClick(View v) 
    				{
    					v.requestFocusFromTouch();
    					m_LayoutSettingsContentList.removeAllViews();
       					m_SettingsContentList.clear();
       					AddStreamContent();
       					m_LayoutSettingsContentList.setVisibility(View.VISIBLE);
    				}
    			});	
        	}
        }
        //设置面板显示出来
        m_LayoutSettingsView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the scale and stream title buttons to their bar backgrounds, identified by their fixed
	 * IDs.
	 */
	void RefreshSettingsBtn()
	{
		for(int i = 0;i < m_SettingsButtonList.size();i ++)
		{
			Button btn = m_SettingsButtonList.get(i);
			if(btn.getId() == ID_BTN_SCALE)
			{
				btn.setBackgroundResource(R.drawable.scalebar);
			}
			else if(btn.getId() == ID_BTN_STREAM)
			{
				btn.setBackgroundResource(R.drawable.definitionbar);
			}
		}
	}
	
	//添加显示比例
	void AddScaleContent()
	{
		// Fills the options column with one button per video scale. A click stores the chosen
		// mode, updates the scale title and resizes the surface if a player exists.
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clp.setMargins((int)(0f*m_ZoomRatio),(int)(0f*m_ZoomRatio),(int)(0f*m_ZoomRatio),(int)(0f*m_ZoomRatio));
		m_LayoutSettingsContentList.setLayoutParams(clp);
		
		int length = Common.m_strVideoScale.length;
		
		for(int i = 0;i < length;i ++)
		{
			Button btnScale = new Button(this);
			btnScale.setBackgroundResource(R.drawable.itembar);
			btnScale.setTextColor(Color.WHITE);
			btnScale.setText(Common.m_strVideoScale[i]);
			btnScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18f * m_ZoomRatio));
			
			btnScale.setTag(i);
			// IDs 2345 + i, chained up and down. Left returns to the scale title, and right stays
			// on the option.
			btnScale.setId(2345 + i);
			
			btnScale.setNextFocusUpId(2345 + i - 1);
			btnScale.setNextFocusLeftId(ID_BTN_SCALE);
			btnScale.setNextFocusDownId(2345 + i + 1);
			btnScale.setNextFocusRightId(2345 + i);
			
			btnScale.setGravity(Gravity.CENTER);
			btnScale.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams((int)(200f * m_ZoomRatio), (int)(60f * m_ZoomRatio));
			m_LayoutSettingsContentList.addView(btnScale,plp);
			
			m_SettingsContentList.add(btnScale);
			
			btnScale.setOnFocusChangeListener(new OnFocusChangeListener()
			{	
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(hasFocus)
					{
						((Button)v).setBackgroundResource(R.drawable.itembarsel);
						
						((Button)(v)).setPadding(0, 0, 0, 0);
					}
					else
					{
						((Button)v).setBackgroundResource(R.drawable.itembar);
						
						((Button)(v)).setPadding(0, 0, 0, 0);
					}
				}
			});
			
			btnScale.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					v.requestFocusFromTouch();
					int index = (Integer) v.getTag();
					
					m_strVideoMode = Common.m_strVideoScale[index];
					
					for(int i = 0;i < m_SettingsButtonList.size();i ++)
					{
						Button btn = m_SettingsButtonList.get(i);
						if(btn.getId() == ID_BTN_SCALE)
						{
							btn.setText(m_strVideoMode);
						}
					}
					
					if(m_MediaPlayer != null)
					{
						ResizeVideoSize();
					}
				}
			});
		}
	}
	//添加码率
	void AddStreamContent()
	{
		// The 60 px top margin lines the stream options up with the stream title, which sits in
		// the second 60 px row of the titles column.
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clp.setMargins((int)(0f*m_ZoomRatio),(int)(60f*m_ZoomRatio),(int)(0f*m_ZoomRatio),(int)(0f*m_ZoomRatio));
		m_LayoutSettingsContentList.setLayoutParams(clp);
		
		if(m_nCurrentPartIndex < m_PartRecordList.size())
		{
	    	PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
	    	
			for(int i = 0;i < pr.m_StreamArray.size();i ++)
			{
				StreamRecord streamRecord = pr.m_StreamArray.get(i);
				
				Button btnStream = new Button(this);
				btnStream.setBackgroundResource(R.drawable.itembar);
				btnStream.setTextColor(Color.WHITE);
				btnStream.setText(streamRecord.m_Name);
				btnStream.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(20f*m_ZoomRatio));
				btnStream.setGravity(Gravity.CENTER);
				
				// IDs 5678 + i, chained up and down. Left returns to the stream title button, and
				// right stays on the option.
				btnStream.setId(5678 + i);
				btnStream.setNextFocusUpId(5678  + i - 1);
				btnStream.setNextFocusLeftId(ID_BTN_STREAM);
				btnStream.setNextFocusDownId(5678  + i + 1);
				btnStream.setNextFocusRightId(5678 + i);
				
				
				btnStream.setPadding(0, 0, 0, 0);
				btnStream.setTag(i);
				LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams((int)(200f * m_ZoomRatio), (int)(60f * m_ZoomRatio));
				m_LayoutSettingsContentList.addView(btnStream,vlp);
				m_SettingsContentList.add(btnStream);
				
				btnStream.setOnFocusChangeListener(new OnFocusChangeListener()
				{	
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if(hasFocus)
						{
							((Button)v).setBackgroundResource(R.drawable.itembarsel);
							((Button)(v)).setPadding(0, 0, 0, 0);
						}
						else
						{
							((Button)v).setBackgroundResource(R.drawable.itembar);
							((Button)(v)).setPadding(0, 0, 0, 0);
						}
					}
				});
				
				btnStream.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						v.requestFocusFromTouch();
						// Switching stream restarts the same part on the chosen stream. The live
						// position is saved into both start fields so either branch of onPrepared
						// resumes at the same time. PlayPositive picks the stream by the name set
						// here.
						Button btnStream = (Button)v;
						//可以直接切换码流，不用产生切集命令
						m_DefaultStream = btnStream.getText().toString();
						//刷新码流信息
						for(int i = 0;i < m_SettingsButtonList.size();i ++)
						{
							Button btn2 = m_SettingsButtonList.get(i);
							if(btn2.getId() == ID_BTN_STREAM)
							{
								btn2.setText(m_DefaultStream);
							}
						}
						
						//请求播放视频，直接刷新当前停留的播放时间
						if(m_MediaPlayer != null)
						{
							m_nPositivePlayedPos = m_MediaPlayer.getCurrentPosition();
							m_videoInitPos = m_nPositivePlayedPos;
							PlayPositive();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Hides the control bar, the settings panel, the parts panel and the info bar, returning focus
	 * to the surface so remote keys are handled by onKey again.
	 */
	void HideCtrlViews()
	{
		if(m_LayoutControlerBar.getVisibility() == View.VISIBLE)
		{
			m_LayoutControlerBar.setVisibility(View.INVISIBLE);
			m_Surface.requestFocus();
		}
		
		if(m_LayoutSettingsView.getVisibility() == View.VISIBLE)
		{
			m_LayoutSettingsView.setVisibility(View.INVISIBLE);
			m_Surface.requestFocus();
		}
		
		if(m_LayoutPartsView.getVisibility() == View.VISIBLE)
		{
			m_LayoutPartsView.setVisibility(View.INVISIBLE);
			m_Surface.requestFocus();
		}
		if(m_LayoutInfoBar.getVisibility() == View.VISIBLE)
		{
			m_LayoutInfoBar.setVisibility(View.INVISIBLE);
			m_Surface.requestFocus();
		}
	}

	////////////////手势识别//////////////
	//手指接触屏幕触发事件
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Lifting the finger ends a position change, so RefreshUI may hide the position panel.
		// Every event is then passed to the gesture detector.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			//隐藏改变位置指示面板
			m_bChangingPos = false;
		}
		
		return m_Detector.onTouchEvent(event);
	}
	
	@Override
	public boolean onDown(MotionEvent e)
	{
		// Returning true keeps the GestureDetector following this gesture, so tap, long-press and
		// fling callbacks can follow.
		m_CurrentPositionChange = 0;
		return true;
	}
	
	//手指按下尚未松开或移动
	@Override
	public void onShowPress(MotionEvent e)
	{
		Log.d(TAG, "onShowPress");
	}
	
	//手指轻触屏幕后松开
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		// If any of the control, settings or parts panels is open, the tap only closes them.
		// Otherwise it shows the close button and toggles pause, returning OnPauseProgram's
		// result.
		Log.d(TAG, "onSingleTapUp");
		
		if (m_LayoutControlerBar.getVisibility() == View.VISIBLE || m_LayoutSettingsView.getVisibility()==View.VISIBLE || m_LayoutPartsView.getVisibility()==View.VISIBLE)
        {
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
            m_LayoutSettingsView.setVisibility(View.INVISIBLE);
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
            
            m_Surface.requestFocus();
        }
		else
		{
			m_CloseImageView.setVisibility(View.VISIBLE);
			return OnPauseProgram();
		}
		
		return false;
	}
	//手指按触屏幕后移动
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		Log.d(TAG, "onScroll");
		return false;
	}
	//手指长时间按屏幕才会调用的手势
	@Override
	public void onLongPress(MotionEvent e)
	{
		Log.d(TAG, "onLongPress");
		
		OnShowSettingsView();
		
	}
	//手指按触屏幕后，快速滑动，松开
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A vertical fling longer than Common.Y_MOVE_DISTANCE and faster than Y_MOVE_SPEED opens
		// the parts panel. A horizontal fling meeting the X thresholds opens the control bar.
		// Vertical is tested first.
		Log.d(TAG, "onFling");
		
		//向下滑动
		if(e2.getY() - e1.getY() > Common.Y_MOVE_DISTANCE && velocityY > Common.Y_MOVE_SPEED)
		{
			Log.d(TAG, "向下滑动");
			return OnShowPartsView();
		}
		if (e1.getY() - e2.getY() > Common.Y_MOVE_DISTANCE && Math.abs(velocityY) > Common.Y_MOVE_SPEED)  
	    {  
			Log.d(TAG, "向上滑动");
			return OnShowPartsView();
	    }
	    else if (e2.getX() - e1.getX() > Common.X_MOVE_DISTANCE && velocityX > Common.X_MOVE_SPEED)  
	    {  
	    	Log.d(TAG, "向右滑动");
	    	return OnShowControlBar();
	    }  
	    else if (e1.getX() - e2.getX() > Common.X_MOVE_DISTANCE && Math.abs(velocityX) > Common.X_MOVE_SPEED)  
	    {  
	    	Log.d(TAG, "向左滑动");
	    	return OnShowControlBar();
	    }  
		return false;
	}
	///////////////////////////////
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only key releases are handled, so a held key acts once. On the surface, keys toggle
		// pause, open panels or change part. On the slider, Enter or center commits the chosen
		// position.
		if(event.getAction() == KeyEvent.ACTION_UP)
		{
			if(v == m_Surface)
			{
				if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
				{
					//暂停或者开始播放
					return OnPauseProgram();
				}
				
				else if(keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) 
				{
					//显示选集面板
					return OnShowPartsView();
				}
				else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					//显示控制面板
					return OnShowControlBar();
				}
				else if(keyCode == KeyEvent.KEYCODE_MENU)
				{
					//显示设置面板
					return OnShowSettingsView();
				}
				else if(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
				{
					//上一集
					return OnPreviousProgram();
				}
				else if(keyCode == KeyEvent.KEYCODE_MEDIA_NEXT)
				{
					//下一集
					return OnNextProgram();
				}
				
			}
			
			else if(v == m_sbSlider)
			{
				//确认进度条位置并定位播放
				if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// With the bar hidden, the slider loses its visible context and RefreshUI
					// resumes once focus leaves the slider.
					m_LayoutControlerBar.setVisibility(View.INVISIBLE);
					//当从调整进度状态退出
					if(m_MediaPlayer != null)
					{
						Log.d(TAG, "current:" + m_sbSlider.getProgress() + "max:" + m_sbSlider.getMax());
						PartRecord pr = m_PartRecordList.get(m_nCurrentPartIndex);
						if(pr.m_Chapter.equals("0,0"))
						{
							// A slider left at its maximum seeks 10 seconds before the end rather
							// than to the end itself, so playback does not immediately finish.
							// Seeking happens only while the player is playing or paused.
							if(m_sbSlider.getProgress() == m_sbSlider.getMax())
							{
								//进度在末尾时，回退10秒定位
								
								if(m_MediaPlayer.isPlaying() || m_bPauseState)
								{
									m_MediaPlayer.seekTo(m_sbSlider.getProgress() - 10*1000);
								}
							}
							else
							{
								if(m_MediaPlayer.isPlaying() || m_bPauseState)
								{
									int nSeek = m_sbSlider.getProgress();
									m_MediaPlayer.seekTo(nSeek);
								}
							}
						}
						else
						{
							String[] strChapter = pr.m_Chapter.split(",");
							int nStart = Integer.parseInt(strChapter[0]);
							int nEnd = Integer.parseInt(strChapter[1]);
							
							if(m_sbSlider.getProgress() == m_sbSlider.getMax())
							{
								//进度在末尾时，回退10秒定位
								if(m_MediaPlayer.isPlaying() || m_bPauseState)
								{
									// For chapter "60000,1860000" at maximum 1800000, this seeks
									// to 1800000 - 10000 + 60000 = 1850000.
									m_MediaPlayer.seekTo(m_sbSlider.getProgress() - 10*1000 + nStart);
								}
								
							}
							else
							{
								if(m_MediaPlayer.isPlaying() || m_bPauseState)
								{
									int nSeek = m_sbSlider.getProgress();
									m_MediaPlayer.seekTo(nSeek + nStart);
								}
								
							}
						}
					}
					
					m_StatusView.setVisibility(View.INVISIBLE);
					
					// Committing a position also resumes playback that was paused, and hides the
					// info bar that the pause showed.
					if(m_bPauseState)
			    	{
			    		m_bPauseState = false;
			    		ReplayProgram();
			    		m_LayoutInfoBar.setVisibility(View.INVISIBLE);
			    	}
					
					return true;
			    }
			}
		}
		return false;
    }
	
	//暂停或开始播放返回是否拦截事件
	//广告播放状态：1 前置广告，2 正片，3 正片播放完成
	private boolean OnPauseProgram()
	{
		// Returns true, consuming the event, while ads block control: during the before or after
		// stage, or during the inside stage when an in-program ad is playing and the player is not
		// paused. Otherwise it toggles pause and returns false.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					if(!m_bPauseState)
					{
						return true;
					}
				}
			}	
		}
			
		// m_bDealing makes a second call ignored while PauseProgram or ReplayProgram is still
		// running.
		if(!m_bDealing)
		{
			//第一次按下OK键。
			if(m_MediaPlayer != null)
			{
				if(m_MediaPlayer.isPlaying())
				{
            		if(!m_bPauseState)
            		{
            			//暂停播放
            			m_bPauseState = true;//第二次按OK键是恢复播放
            			PauseProgram();
                    	//显示信息
                        ShowInfo();
                    }
				}
				else
				{
					//恢复播放
					if(m_bPauseState)
					{
						m_bPauseState = false;
						ReplayProgram();
						m_LayoutInfoBar.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
		
		return false;
	}
	
	//切换播放位置进度显示
	private boolean ChangeProgramPosDisplay()
	{
		// Shows the position panel with the target time, which is the current position plus
		// m_CurrentPositionChange times 100 ms, clamped to between 0 and the duration. Nothing is
		// seeked here.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}	
		if(m_MediaPlayer != null && m_MediaPlayer.isPlaying())
		{
			//向左或向右处理位置变化
			if(m_LayoutChangeView.getVisibility() == View.INVISIBLE)
			{
				m_LayoutChangeView.setVisibility(View.VISIBLE);
			}
			
			//得到媒体文件总长度
			long duration = m_MediaPlayer.getDuration();
			//得到当前播放位置加上要Seek的位置
			long currentPos = (m_MediaPlayer.getCurrentPosition() + m_CurrentPositionChange*100);
			//判断大小
			if(currentPos >= duration)
			{
				// For duration 1800000, current 1799000 and a change of 20, the target 1801000 is
				// clamped to 1800000.
				currentPos = duration;
			}
			
			if(currentPos <=0)
			{
				currentPos = 0;
			}
			
			
			//更新当前显示控件，根据需求显示控件，操作后隐藏
			String strCurrentTime = Common.Second2Time((int)currentPos / 1000);
			m_TextViewChangeCurrent.setText(strCurrentTime);
			String strTotalTime = Common.Second2Time((int)duration / 1000);
			m_TextViewChangeTotal.setText(strTotalTime);
		}
		return false;
	}
	
	//切换播放位置
	private boolean ChangeProgramPos()
	{
		// Applies the pending offset with the same clamping as the display, and only while
		// playing. A zero offset seeks nothing, but the panel is hidden either way.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}
			//隐藏界面焦点显示
		m_LayoutChangeView.setVisibility(View.INVISIBLE);
		Log.d(TAG, "UP m_CurrentPositionChange=" + m_CurrentPositionChange);
		if(m_MediaPlayer != null && m_MediaPlayer.isPlaying())
		{
			if(m_CurrentPositionChange != 0)
			{
				//快进或后退
				//得到当前播放位置加上要Seek的位置
				int currentPos = ((int)m_MediaPlayer.getCurrentPosition() +  (m_CurrentPositionChange * 100));
				//判断大小
				if(currentPos >= m_MediaPlayer.getDuration())
				{
					currentPos = (int)m_MediaPlayer.getDuration();
				}
				
				if(currentPos <=0)
				{
					currentPos = 0;
				}
				//移动视频播放位置点
				m_MediaPlayer.seekTo(currentPos);
			}
		}
		return false;
	}
	
	//上一集
	private boolean OnPreviousProgram()
	{
		// Steps back one part from position 0 with the ads reset, and only when a player exists
		// and the index is above 0. The key is consumed even when nothing changes.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}
		
		if(m_MediaPlayer != null)
  		{
			if(m_nCurrentPartIndex > 0)
			{
				m_nCurrentPartIndex --;
				//更新播放的分集位置
				m_nPositivePlayedPos = 0;
				
				 //重置广告
                if(m_bSupportAD)
                {
                	m_ADManager.ResetAll();
                }
				
				PlayPart();
			}
  		}
		
		return true;
	}
	
	//下一集
	private boolean OnNextProgram()
	{
		// Steps forward one part, unless the current part is already the last one.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}
		
		if(m_MediaPlayer != null)
		{
			if(m_nCurrentPartIndex < m_PartRecordList.size() - 1)
			{
				m_nCurrentPartIndex ++;
				//更新播放的分集位置
				m_nPositivePlayedPos = 0;
				
				 //重置广告
                if(m_bSupportAD)
                {
                	m_ADManager.ResetAll();
                }
				
				PlayPart();
			}
		}
		return true;
		
	}
	
	//选集面板
	private boolean OnShowPartsView()
	{
		// Closes the control bar and opens the parts panel with focus on the part now playing, but
		// only when there are at least two part buttons. The ad checks match those in
		// OnPauseProgram.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}
		//显示分集选择面板时隐藏播放控制面板
		if(m_LayoutControlerBar.getVisibility() == View.VISIBLE)
		{
			m_LayoutControlerBar.setVisibility(View.INVISIBLE);
		}
		
		if(m_PartBtnList.size() > 1)
		{
			m_LayoutPartsView.setVisibility(View.VISIBLE);
			m_LayoutPartsView.bringToFront();
			m_LayoutPartsView.requestFocus();
			m_LayoutPartsView.requestFocusFromTouch();
			//将焦点定位到当前播放的分集上
			if(m_nCurrentPartIndex < m_PartBtnList.size())
			{
				m_PartBtnList.get(m_nCurrentPartIndex).requestFocus();
			}
		}
		return true;
	}
	
	//控制面板
	private boolean OnShowControlBar()
	{
		// Closes the parts panel and shows the control bar while the player is playing or paused.
		// Focus on the slider triggers its focus listener, which sets m_bProgressDraging so the
		// timer stops moving the slider.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}
		//显示播放控制面板时隐藏分集选择面板
		if(m_LayoutPartsView.getVisibility() == View.VISIBLE)
		{
			m_LayoutPartsView.setVisibility(View.INVISIBLE);
		}
		
		if(m_MediaPlayer != null && (m_MediaPlayer.isPlaying() || m_bPauseState))
		{
			m_LayoutControlerBar.setVisibility(View.VISIBLE);
			m_LayoutControlerBar.bringToFront();
			m_sbSlider.requestFocus();
			m_sbSlider.requestFocusFromTouch();
		}
		
		return true;
	}
	
	//设置面板
	private boolean OnShowSettingsView()
	{
		// Toggles the settings panel. Opening it rebuilds the panel through OnSettings, and
		// closing it returns focus to the surface.
		if(m_bSupportAD)
		{
			if(m_ADManager.m_nCurrentPlayState == Common.STAGE_BEFORE || m_ADManager.m_nCurrentPlayState == Common.STAGE_AFTER)
			{
				return true;
			}
			else if(m_ADManager.m_nCurrentPlayState == Common.STAGE_INSIDE)
			{
				if(!m_ADManager.m_bPlayingPositive)
				{
					return true;
				}
			}
		}
		
		if(m_LayoutSettingsView.getVisibility() == View.VISIBLE)
        {
        	m_LayoutSettingsView.setVisibility(View.INVISIBLE);
        	m_Surface.requestFocus();
        	m_Surface.requestFocusFromTouch();
        }
        else
        {
        	OnSettings();
        }
		return true;
	}
	
	//显示或隐藏信息栏、分集面板和控制面板
	public void ShowControlViews(boolean bShow)
	{
		// Hiding also clears the parts panel even when it was never shown. Showing adds the parts
		// panel only when there is more than one part.
		if(bShow)
		{
			m_LayoutInfoBar.setVisibility(View.VISIBLE);
			if(m_PartRecordList.size() > 1)
			{
				m_LayoutPartsView.setVisibility(View.VISIBLE);
			}
			m_LayoutControlerBar.setVisibility(View.VISIBLE);
		}
		else
		{
			m_LayoutInfoBar.setVisibility(View.INVISIBLE);
			m_LayoutPartsView.setVisibility(View.INVISIBLE);
			m_LayoutControlerBar.setVisibility(View.INVISIBLE);
		}
	}
	
	///////////////////////////////////////
	//返回键：有面板显示时隐藏面板，否则退出播放器
	@Override
	public void onBackPressed()
	{
		Log.d(TAG,"按返回键");
		
		// Back first closes any open overlay. Only with nothing open does it exit, keeping the
		// position for resume (mode 0).
		if (m_LayoutControlerBar.getVisibility() == View.VISIBLE || m_LayoutSettingsView.getVisibility()==View.VISIBLE || m_LayoutPartsView.getVisibility()==View.VISIBLE || m_LayoutInfoBar.getVisibility() == View.VISIBLE)
        {
            m_LayoutControlerBar.setVisibility(View.INVISIBLE);
            m_LayoutSettingsView.setVisibility(View.INVISIBLE);
            m_LayoutPartsView.setVisibility(View.INVISIBLE);
            m_LayoutInfoBar.setVisibility(View.INVISIBLE);
            
            m_Surface.requestFocus();
        }
        else
        {
            ClosePlayer(0);
        }
	}
	
	@Override
  	public void onWindowFocusChanged(boolean hasFocus)
  	{
  		super.onWindowFocusChanged(hasFocus);
  		if(hasFocus)
  		{
  			// The system bars are hidden again each time the window regains focus, since dialogs
  			// or other windows can bring them back.
  			Common.HideSystemBar(this.getWindow().getDecorView());
  		}
  	}
}
