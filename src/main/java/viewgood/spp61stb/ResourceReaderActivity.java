/*
 * Displays a program's pages as images fetched over HTTP, with a left page list and a settings
 * overlay for choosing the scale mode and the part. onCreate reads display and server settings
 * from the application and the ProgramRecord from the intent. It builds its views in code on top
 * of the layout's MainRelativeLayout, then fetches the part list on a worker thread. That result
 * makes the main-thread handler start the one-second info-bar timer and fetch the page list of the
 * current part, which the handler installs before AddPage rebuilds the page buttons and LoadImage
 * loads the page. Keys on the page scroll view, touch gestures and the back key then step pages or
 * open and close the two overlays, and a scale choice resizes m_ImageView through setBmpSize.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.ResourcePartRecord;

/**
 * Acts as its own key, touch and gesture listener; the key and touch listeners are attached only
 * to m_svPage, so paging by keys or gestures works only through that view.
 */
public class ResourceReaderActivity extends Activity implements View.OnKeyListener,View.OnTouchListener,GestureDetector.OnGestureListener{

    private static final String TAG = "Resource";

    /**
     * Intent extra key under which callers pass the ProgramRecord; onCreate requires it to be
     * present.
     */
    public static final String BUNDLE_KEY_PROGRAM_RECORD = "BUNDLE_KEY_PROGRAM_RECORD";

    /**
     * setBmpSize picks a sizing rule by comparing m_strDisplayMode with these entries, and the
     * scale option buttons are tagged with their index, so the order is the mode order: 0 fit
     * inside keeping aspect, 1 original size, 2 fill width, 3 fill window.
     */
    private static final String[] m_strVideoScale = { "比例缩放","原始尺寸","拉满宽度","铺满窗口"};

    //从Application获取的参数
    private String m_ServerAddress = "";  // 服务器地址
    private String m_DefaultStream = "";
    private String m_ProgramID = "";      // 节目ID
    private String m_ProgramName = "";
    /**
     * Target box for setBmpSize; every mode except original size is computed against these two
     * values.
     */
    private float m_DisplayWidth  = 0;    // 显示的宽度, 坐标
    private float m_DisplayHeight = 0;    // 显示的高度, 坐标
    /**
     * Multiplied into nearly every pixel size, margin and text size built here, so the numbers in
     * code are sizes at ratio 1; at 1.5 the 80-pixel info bar becomes 120.
     */
    private float m_ZoomRatio = 1;        // 屏幕显示的缩放比例
    /**
     * Name of a drawable resource, looked up at run time with getIdentifier in InitUI against
     * m_AppPackageName.
     */
    private String m_BGImage = "bg";
    private String m_AppPackageName = "";
    /**
     * Directory name used twice in the package XML URL built by requestResourcePartADI.
     */
    private String m_ADIDir = "";

    private ProgramRecord m_ProgramRecord = null;
    /**
     * Filled by requestResourcePartADI's worker thread; read by the page request thread and, on
     * the main thread, by OnSettings and AddPartContent.
     */
    ArrayList<ResourcePartRecord> m_PartRecordList = new ArrayList<ResourcePartRecord>();
    /**
     * Page image URLs of the current part; the handler replaces the whole list on the main thread
     * rather than filling it in place. While it is empty, LoadImage shows nothing.
     */
    ArrayList<String> m_PageRecordList = new ArrayList<String>();

    /**
     * One button per page, page i at position i, so OnShowPartsView can focus the current page's
     * button; it stays empty when there is only one page.
     */
    private ArrayList<Button> m_PageBtnList = new ArrayList<Button>();

    private RelativeLayout m_MainRelativeLayout = null;
    private ImageView m_ImageView  = null;
    /**
     * Scroll view holding the image; it carries the key and touch listeners, and focus returns to
     * it whenever an overlay closes.
     */
    private ScrollView m_svPage = null;

    /**
     * Left page-list overlay, hidden until OnShowPartsView shows it.
     */
    private RelativeLayout m_LayoutPageView = null;
    private LinearLayout m_LinearLayoutPage = null;

    /**
     * Top bar with the program name and page position; LoadImage shows it and the refresh ticks
     * hide it again.
     */
    private RelativeLayout m_LayoutInfoBar = null;
    private TextView m_tvProgramInfo = null;

    /**
     * Centered settings overlay with a left column of category buttons and a right column of
     * option buttons, rebuilt by OnSettings each time it opens.
     */
    private RelativeLayout m_LayoutSettingsView = null;
    private LinearLayout m_LayoutSettingsBtnList = null;
    private LinearLayout m_LayoutSettingsContentList = null;

    /**
     * Category buttons: scale, plus part when there are two or more parts. Option clicks search
     * this list by id to update the matching category label.
     */
    private ArrayList<Button> m_SettingsButtonList = new ArrayList<Button>();
    private ArrayList<Button> m_SettingsContentList = new ArrayList<Button>();

    /**
     * Index into m_PartRecordList; the page request copies it when it starts, and the handler
     * compares the result against it to drop page lists for a part no longer chosen.
     */
    private int m_CurrentPartIndex = 0;
    /**
     * Index into m_PageRecordList; paging wraps it at both ends, and LoadImage reads it.
     */
    private int m_CurrentPageIndex = 0;

    /**
     * Current scale mode, matched by string against m_strVideoScale; it starts equal to the first
     * entry, the fit-keeping-aspect mode.
     */
    private String m_strDisplayMode = "比例缩放";

    /**
     * Icon-plus-text drawables built once in InitData; their bounds are set there because
     * setCompoundDrawables draws a drawable with the bounds it already has.
     */
    private Drawable m_DrawableLeftImage_Scale    = null;
    private Drawable m_DrawableLeftImageSel_Scale = null;
    private Drawable m_DrawableLeftImage_Part    = null;
    private Drawable m_DrawableLeftImageSel_Part = null;

    /**
     * Both are recreated on every start, because a cancelled Timer cannot schedule again and a
     * TimerTask cannot be scheduled twice.
     */
    private Timer m_Timer_Refresh_UI  = null;
    private TimerTask m_TimerTask_Refresh_UI = null;

    /**
     * Tick count since the last LoadImage; reaching 3 hides the info bar.
     */
    private int m_nShowInfoTime = 0;

    /**
     * Size last passed to setBmpSize, kept so a scale change can rerun the sizing; the starting
     * 1x1 is used if a mode is picked before any size arrives.
     */
    private int m_CurrentImageWidth = 1;
    private int m_CurrentImageHeight = 1;

    /**
     * Created in onCreate after InitUI; onTouch forwards every touch on m_svPage to it.
     */
    private GestureDetector m_Detector = null;

    /**
     * Ids of the two category buttons, used as focus targets by option buttons; page buttons use
     * 678+index, scale options 2345+index, part options 5678+index.
     */
    private static final int ID_BTN_SCALE = 6780;
    private static final int ID_BTN_PART = 6781;

    /**
     * These codes only need to differ from each other; for the page message, arg1 carries the part
     * index and obj the new list.
     */
    private static final int MSG_REFRESH_UI                  = 1231243;
    private static final int MSG_REQUEST_RESOURCE_PART_OK    = 20160317;
    private static final int MSG_REQUEST_RESOURCE_PAGE_OK    = 20160318;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from the
     * timer and worker threads are handled on the main thread.
     */
    public Handler m_RequestHttpHandler = new MyHandler();

    private class MyHandler extends Handler{
        public MyHandler(){
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Each timer tick counts up, and LoadImage resets the count, so the bar hides on
                // the third tick after a page load, about two to three seconds later with a
                // one-second period.
                case MSG_REFRESH_UI:
                {
                    m_nShowInfoTime++;

                    if (m_nShowInfoTime >= 3)
                    {
                        m_LayoutInfoBar.setVisibility(RelativeLayout.INVISIBLE);
                    }
                }
                break;

                // Sent after the part request gets any HTTP response, including a non-200 one that
                // leaves the part list untouched; with no part at the current index the page
                // request then sends nothing.
                case MSG_REQUEST_RESOURCE_PART_OK:
                {
                    StartTimerTask_Refresh_UI();
                    requestResourcePageADI();
                }
                break;
                case MSG_REQUEST_RESOURCE_PAGE_OK:
                {
                    // 页列表在主线程换上，从第一页看起；较早所选分集晚到的页列表丢弃
                    if (msg.arg1 == m_CurrentPartIndex)
                    {
                        // The worker returns right after posting, so from here this list is used
                        // only on the main thread.
                        m_PageRecordList = (ArrayList<String>) msg.obj;
                        m_CurrentPageIndex = 0;
                        // An empty list, from a non-200 response or no parsed pages, skips
                        // AddPage, so the old page buttons and image stay on screen.
                        if (m_PageRecordList.size() > m_CurrentPageIndex)
                        {
                            AddPage();
                        }
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resourcereader);

        // InitData has to run first, because InitUI and the category drawables use the zoom ratio
        // and background name it reads.
        InitData();

        m_MainRelativeLayout = (RelativeLayout) findViewById(R.id.MainRelativeLayout);

        // The intent must carry a ProgramRecord under BUNDLE_KEY_PROGRAM_RECORD; without one,
        // reading m_ID on the next line throws.
        m_ProgramRecord = (ProgramRecord) getIntent().getSerializableExtra(BUNDLE_KEY_PROGRAM_RECORD);

        m_ProgramID = m_ProgramRecord.m_ID;
        m_ProgramName = m_ProgramRecord.m_Name;

        InitUI();

        m_Detector = new GestureDetector(this,this);

        // The network chain starts last, after the views it ends up updating exist.
        requestResourcePartADI();
    }

    @Override
    protected void onDestroy() {
        // 离开页面时停止信息栏的定时器
        StopTimerTask_Refresh_UI();
        super.onDestroy();
    }

    /**
     * Copies display and server settings from the STBApp application object, then builds the four
     * category drawables; m_ZoomRatio must already be set when CreateTextBmpDrawable runs.
     */
    void InitData()
    {
        STBApp application = (STBApp)getApplicationContext();

        m_ServerAddress = application.getServerAddress();
        m_DefaultStream = application.getDefaultStream();
        m_DisplayWidth  = application.getDisplayWidth();
        m_DisplayHeight = application.getDisplayHeight();
        m_ZoomRatio     = application.getZoomRatio();
        m_BGImage       = application.getBGImage();
        m_AppPackageName = application.getAppPackageName();
        m_ADIDir = application.getADIDir();

        m_DrawableLeftImage_Scale = CreateTextBmpDrawable(R.drawable.scale, "比例", 0xFFFFFFFF);
        m_DrawableLeftImage_Scale.setBounds(0, 0, m_DrawableLeftImage_Scale.getMinimumWidth(), m_DrawableLeftImage_Scale.getMinimumHeight());
        m_DrawableLeftImageSel_Scale = CreateTextBmpDrawable(R.drawable.scalesel, "比例", 0xFF000000);
        m_DrawableLeftImageSel_Scale.setBounds(0, 0, m_DrawableLeftImageSel_Scale.getMinimumWidth(), m_DrawableLeftImageSel_Scale.getMinimumHeight());

        m_DrawableLeftImage_Part = CreateTextBmpDrawable(R.drawable.protocol, "分集", 0xFFFFFFFF);
        m_DrawableLeftImage_Part.setBounds(0, 0, m_DrawableLeftImage_Part.getMinimumWidth(), m_DrawableLeftImage_Part.getMinimumHeight());
        m_DrawableLeftImageSel_Part = CreateTextBmpDrawable(R.drawable.protocolsel, "分集", 0xFF000000);
        m_DrawableLeftImageSel_Part.setBounds(0, 0, m_DrawableLeftImageSel_Part.getMinimumWidth(), m_DrawableLeftImageSel_Part.getMinimumHeight());
    }

    /**
     * Builds the views in code on top of MainRelativeLayout: first the centered image scroll view,
     * then the info bar, page panel and settings panel. Each overlay is added later than the
     * image, so it draws above it, and all three start invisible.
     */
    void InitUI()
    {
        // getIdentifier yields 0 for an unknown name, and resource id 0 leaves the layout with no
        // background.
        m_MainRelativeLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

        /////////////////////////////////////////////////////////////////////////////////////
        RelativeLayout RelativeLayout_View = new RelativeLayout(this);
        RelativeLayout.LayoutParams RelativeLayout_View_para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        m_MainRelativeLayout.addView(RelativeLayout_View,RelativeLayout_View_para);

        // Sized to its content and centered, so an image taller than the screen, as in fill-width
        // mode, can be scrolled vertically.
        m_svPage = new ScrollView(this);
        m_svPage.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams ScrollView_Image_para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ScrollView_Image_para.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout_View.addView(m_svPage, ScrollView_Image_para);

        LinearLayout ImageView_LinearLayout = new LinearLayout(this);
        ImageView_LinearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView_LinearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams ImageView_LinearLayout_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_svPage.addView(ImageView_LinearLayout,ImageView_LinearLayout_para);

        m_ImageView = new ImageView(this);
        // FIT_XY stretches the bitmap to whatever size setBmpSize writes into the layout params,
        // so all aspect handling happens there, not in the ImageView.
        m_ImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams MovieFrame_Image_LinearLayout_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ImageView_LinearLayout.addView(m_ImageView, MovieFrame_Image_LinearLayout_para);

        /////////////////////////////////////////////////////////////////////////////////////
        m_LayoutInfoBar = new RelativeLayout(this);
        m_LayoutInfoBar.setBackgroundResource(R.drawable.playerinfobar);
        m_LayoutInfoBar.setVisibility(RelativeLayout.INVISIBLE);

        RelativeLayout.LayoutParams InfoBar_para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int)(80*m_ZoomRatio));
        InfoBar_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        InfoBar_para.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_MainRelativeLayout.addView(m_LayoutInfoBar, InfoBar_para);

        m_tvProgramInfo = new TextView(this);
        m_tvProgramInfo.setTextColor(android.graphics.Color.WHITE);
        m_tvProgramInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(24*m_ZoomRatio));
        RelativeLayout.LayoutParams para_tvProgramInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        para_tvProgramInfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
        para_tvProgramInfo.addRule(RelativeLayout.CENTER_VERTICAL);
        para_tvProgramInfo.setMargins((int)(20*m_ZoomRatio),0,(int)(20*m_ZoomRatio),0);
        m_LayoutInfoBar.addView(m_tvProgramInfo, para_tvProgramInfo);

        /////////////////////////////////////////////////////////////////////////////////////
        m_LayoutPageView = new RelativeLayout(this);
        m_LayoutPageView.setBackgroundColor(0x55000000);
        m_LayoutPageView.setVisibility(RelativeLayout.INVISIBLE);

        // 160 wide at ratio 1, the same width as each page button.
        RelativeLayout.LayoutParams menubar_para = new RelativeLayout.LayoutParams((int)(160*m_ZoomRatio),
                RelativeLayout.LayoutParams.MATCH_PARENT);
        menubar_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        menubar_para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        m_MainRelativeLayout.addView(m_LayoutPageView, menubar_para);

        ScrollView scrollView = new ScrollView(this);
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollView_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_LayoutPageView.addView(scrollView, scrollView_para);

        m_LinearLayoutPage = new LinearLayout(this);
        m_LinearLayoutPage.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutButtons_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(m_LinearLayoutPage,layoutButtons_para);

        /////////////////////////////////////////////////////////////////////////////////////
        m_LayoutSettingsView = new RelativeLayout(this);
        m_LayoutSettingsView.setVisibility(RelativeLayout.INVISIBLE);

        // 500x300 at ratio 1: a 300-wide category column beside a 200-wide option column.
        RelativeLayout.LayoutParams settingsbar_para = new RelativeLayout.LayoutParams((int)(500*m_ZoomRatio),
                (int)(300*m_ZoomRatio));
        settingsbar_para.addRule(RelativeLayout.CENTER_VERTICAL);
        settingsbar_para.addRule(RelativeLayout.CENTER_HORIZONTAL);
        m_MainRelativeLayout.addView(m_LayoutSettingsView, settingsbar_para);

        ScrollView scrollView1 = new ScrollView(this);
        scrollView1.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollView1_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_LayoutSettingsView.addView(scrollView1, scrollView1_para);

        LinearLayout LinearLayout_Settings = new LinearLayout(this);
        LinearLayout_Settings.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams LinearLayout_Settings_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                                             LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollView1.addView(LinearLayout_Settings,LinearLayout_Settings_para);

        m_LayoutSettingsBtnList = new LinearLayout(this);
        m_LayoutSettingsBtnList.setOrientation(LinearLayout.VERTICAL);
        m_LayoutSettingsBtnList.setGravity(Gravity.RIGHT);

        LinearLayout.LayoutParams LayoutSetBtnList_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Equal weights split any leftover width between the two columns.
        LayoutSetBtnList_para.weight = 1;
        LinearLayout_Settings.addView(m_LayoutSettingsBtnList,LayoutSetBtnList_para);

        m_LayoutSettingsContentList = new LinearLayout(this);
        m_LayoutSettingsContentList.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutSetConList_para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutSetConList_para.weight = 1;

        LinearLayout_Settings.addView(m_LayoutSettingsContentList,layoutSetConList_para);

        /////////////////////////////////////////////////////////////////////////////////////
        m_svPage.setFocusable(true);
        m_svPage.requestFocus();
        m_svPage.setOnKeyListener(this);
        m_svPage.setOnTouchListener(this);
    }

    /**
     * Restarts the tick from scratch: the stop call nulls both fields, so a fresh Timer and task
     * are always made here. The task fires at once and then every 1000 ms.
     */
    void StartTimerTask_Refresh_UI()
    {
        StopTimerTask_Refresh_UI();

        if(m_Timer_Refresh_UI == null)
        {
            m_Timer_Refresh_UI = new Timer();
        }

        if(m_TimerTask_Refresh_UI == null)
        {
            m_TimerTask_Refresh_UI = new TimerTask() {
                @Override
                public void run() {

                    // Runs on the Timer's own thread, so it only posts a message and leaves every
                    // view change to the handler.
                    SendMessage(MSG_REFRESH_UI, 0);

                }
            };
        }

        if (m_Timer_Refresh_UI != null
                && m_TimerTask_Refresh_UI != null)
        {
            m_Timer_Refresh_UI.schedule(m_TimerTask_Refresh_UI, 0, 1000);
        }
    }

    /**
     * Each null check skips whatever is not running, and nulling the fields lets the next start
     * build new objects.
     */
    void StopTimerTask_Refresh_UI()
    {
        if (m_Timer_Refresh_UI != null)
        {
            m_Timer_Refresh_UI.cancel();
            m_Timer_Refresh_UI = null;
        }

        if (m_TimerTask_Refresh_UI != null)
        {
            m_TimerTask_Refresh_UI.cancel();
            m_TimerTask_Refresh_UI = null;
        }
    }

    /**
     * Shows the info bar with name and position, restarts the hide countdown, and starts a
     * download of the current page URL into m_ImageView. For index 2 of 7 pages the bar reads the
     * name, six spaces, then "3 / 7".
     */
    synchronized void LoadImage()
    {
        // 页列表还没加载或加载失败时没有可显示的页；页号回到第一页，等页列表到了再显示
        if (m_PageRecordList.isEmpty())
        {
            m_CurrentPageIndex = 0;
            return;
        }

        // Resetting the count makes every page change show the bar for a fresh three ticks.
        m_nShowInfoTime = 0;

        String strOut = "" ;
        strOut = m_ProgramName + "      " + (m_CurrentPageIndex+1) + " / " + m_PageRecordList.size();

        m_tvProgramInfo.setText(strOut);
        m_LayoutInfoBar.setVisibility(RelativeLayout.VISIBLE);

        // Requires m_CurrentPageIndex in range; get throws otherwise.
        String strUrl = m_PageRecordList.get(m_CurrentPageIndex);

        // A new downloader is made per call, so quick page changes start several downloads into
        // the same ImageView.
        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.setImageView(m_ImageView);
        imageDownloader.m_ParentActivity = this;
        imageDownloader.execute(strUrl);
    }

    /**
     * Rebuilds the page panel for a new m_PageRecordList: it clears the old buttons and loads the
     * current page. Numbered buttons are added only for two or more pages, so OnShowPartsView
     * never opens the panel for a single page.
     */
    void AddPage()
    {
        m_LinearLayoutPage.removeAllViews();
        m_PageBtnList.clear();

        int nCount = m_PageRecordList.size();

        if(nCount > 0) {

            LoadImage();

            if(nCount > 1) {
                for (int index = 0; index < nCount; index++) {
                    Button itemButton = new Button(this);
                    itemButton.setBackgroundResource(R.drawable.btn);
                    itemButton.setTextColor(android.graphics.Color.WHITE);
                    // Labels are 1-based, so the page at index 0 shows " 1 ".
                    itemButton.setText(String.format(" %d ", index + 1));       // 显示名称
                    itemButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * m_ZoomRatio);
                    itemButton.setTag(index);

                    // Ids of 678+index let up and down point at the neighbouring page button; left
                    // and right point at the button itself, so horizontal keys stay in the column.
                    itemButton.setId(678 + index);

                    itemButton.setNextFocusLeftId(678 + index);
                    itemButton.setNextFocusRightId(678 + index);
                    itemButton.setNextFocusUpId(678 + index - 1);
                    itemButton.setNextFocusUpId(678 + index - 1);
                    itemButton.setNextFocusDownId(678 + index + 1);

                    LinearLayout.LayoutParams ItemButton_para = new LinearLayout.LayoutParams((int) (160 * m_ZoomRatio),
                            (int) (70 * m_ZoomRatio));
                    m_LinearLayoutPage.addView(itemButton, ItemButton_para);
                    m_PageBtnList.add(itemButton);

                    itemButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                Button itemButton = (Button) v;
                                itemButton.setBackgroundResource(R.drawable.btnsel);
                                itemButton.setTextColor(android.graphics.Color.YELLOW);
                            } else {
                                Button itemButton = (Button) v;
                                itemButton.setBackgroundResource(R.drawable.btn);
                                itemButton.setTextColor(android.graphics.Color.WHITE);
                            }
                        }
                    });

                    itemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The tag holds the page index; clicking the page already shown skips
                            // the reload but still closes the panel.
                            int nIndex = (Integer) v.getTag();

                            if(nIndex != m_CurrentPageIndex)
                            {
                                m_CurrentPageIndex = nIndex;
                                LoadImage();
                            }

                            // The panel closes and focus returns to m_svPage so the arrow keys
                            // page through the images again.
                            m_LayoutPageView.setVisibility(RelativeLayout.INVISIBLE);
                            m_svPage.requestFocus();
                        }
                    });
                }
            }
        }
    }

    /**
     * Fetches the program's package XML on a new thread and parses it into m_PartRecordList,
     * trying up to five times; only a thrown exception leads to another try. Any HTTP response
     * ends the loop with MSG_REQUEST_RESOURCE_PART_OK. Five failures end it without a message,
     * which leaves the page list empty and the info-bar timer unstarted.
     */
    public void requestResourcePartADI()
    {
        new Thread()
        {
            @Override
            public void run() {
                super.run();

                for (int i = 0; i < 5; i++) {
                    HttpURLConnection conn = null;
                    try {

                        // URL shape: the server, the fixed path, the ADI directory, "Package",
                        // then a file name of the directory, "_Package_" and the program id.
                        String url = String.format("http://%s/viewgood/adi/adi/%s/Package/%s_Package_%s.xml",
                                m_ServerAddress,m_ADIDir,m_ADIDir,m_ProgramID);

                        Log.d(TAG,url);

                        URL get_url = new URL(url);

                        conn = (HttpURLConnection) get_url.openConnection();

                        conn.setRequestMethod("GET");

                        // Each try can block up to 5 s while connecting and 5 s on each read
                        // before failing.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);

                        conn.connect();

                        int responseCode = conn.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();

                            // Cleared only on a 200 response, just before parsing, so a failed or
                            // non-200 try keeps any earlier contents.
                            m_PartRecordList.clear();
                            ParseXML parseXML = new ParseXML();
                            parseXML.ParseResourcePartADIXML(inputStream, m_PartRecordList);
                        }

                        SendMessage(MSG_REQUEST_RESOURCE_PART_OK, 0);

                        // A return inside try still runs finally, so the connection is closed
                        // before the thread ends.
                        return;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (SAXException e) {
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    }
                    finally {
                        // Runs after every try, whether it succeeded or not, so each retry opens a
                        // new connection.
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            }

        }.start();

    }

    /**
     * Fetches the page list of the current part on a new thread, using the same five-try loop as
     * the part request. The index is copied into a final local before the thread starts, so the
     * result stays tagged with its part even if another part is picked meanwhile.
     */
    public void requestResourcePageADI()
    {
        final int partIndex = m_CurrentPartIndex;
        new Thread()
        {
            @Override
            public void run() {
                super.run();

                for (int i = 0; i < 5; i++) {
                    HttpURLConnection conn = null;
                    try {
                        // With no part at partIndex every pass skips the request, so no
                        // MSG_REQUEST_RESOURCE_PAGE_OK is sent and the page list stays as it was.
                        if (m_PartRecordList.size() > partIndex) {
                            // The part's JPG URL is appended directly after the server address, so
                            // it must begin with the path's leading slash.
                            String url = String.format("http://%s%s",
                                    m_ServerAddress, m_PartRecordList.get(partIndex).m_JPG_HTTP_URL);

                            Log.d(TAG, url);

                            URL get_url = new URL(url);

                            conn = (HttpURLConnection) get_url.openConnection();

                            conn.setRequestMethod("GET");

                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);

                            conn.connect();

                            // The pages are parsed into this request's own list, which the
                            // handler puts in place of m_PageRecordList on the main thread. A
                            // status other than 200 gives an empty list.
                            ArrayList<String> pageRecordList = new ArrayList<String>();
                            int responseCode = conn.getResponseCode();
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                InputStream inputStream = conn.getInputStream();

                                ParseXML parseXML = new ParseXML();
                                parseXML.ParseResourcePageADIXML(inputStream, pageRecordList);
                            }

                            // The part index goes in arg1 and the list in obj; the handler ignores
                            // the message unless that index is still current.
                            m_RequestHttpHandler.obtainMessage(MSG_REQUEST_RESOURCE_PAGE_OK, partIndex, 0, pageRecordList).sendToTarget();

                            return;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            }

        }.start();

    }

    /**
     * Builds a message with only what and arg1 set; the handler is bound to the main looper, so
     * this can be called from the timer and worker threads.
     */
    private void SendMessage(int what, int arg1)
    {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;

        m_RequestHttpHandler.sendMessage(msg);
    }

    /**
     * Sizes m_ImageView for a width-by-height image under the current mode and scrolls back to the
     * top. Fit mode compares cross products: on a 1280x720 display a 2000x1000 image gives
     * 720*2000 > 1280*1000, so its height becomes 1280*1000/2000 = 640 at width 1280. An 800x1200
     * image takes the other branch: width 800*720/1200 = 480, height 720.
     */
    public void setBmpSize(int width,int height) {

        // Scrolling first means a new page or mode always starts at the top.
        m_svPage.scrollTo(0,0);

        m_CurrentImageWidth = width;
        m_CurrentImageHeight = height;

        Log.d(TAG,""+width+height);

        int nVideoWidth = (int)m_DisplayWidth;
        int nVideoHeight = (int)m_DisplayHeight;

        // A zero or negative size leaves the current layout params as they are, which also keeps
        // the divisions below from dividing by zero.
        if(width > 0 && height>0) {

            if(m_strVideoScale[0].equals(m_strDisplayMode))
            {
                if(m_DisplayHeight*width > m_DisplayWidth*height)
                {
                    nVideoHeight = (int)(m_DisplayWidth*height/width);
                }
                else
                {
                    // nVideoHeight still holds the display height here, so the width is scaled to
                    // fit that height.
                    nVideoWidth = width*nVideoHeight/height;
                }
            }
            else if(m_strVideoScale[1].equals(m_strDisplayMode))
            {
                // Original size uses the given pixel size, which can be larger than the display.
                nVideoWidth = width;
                nVideoHeight = height;
            }
            else if(m_strVideoScale[2].equals(m_strDisplayMode))
            {
                // Fill width keeps the aspect ratio, so a tall image comes out taller than the
                // display and scrolls: 800x1200 on a 1280-wide display becomes 1280x1920.
                nVideoWidth = (int)(m_DisplayWidth);
                nVideoHeight = (int)(m_DisplayWidth*height/width);
            }
            else if(m_strVideoScale[3].equals(m_strDisplayMode))
            {

            }

            // In fill-window mode, or for any mode string not in the table, the display size set
            // before the branches is kept, and FIT_XY stretches the image to fill it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(nVideoWidth,nVideoHeight);
            m_ImageView.setLayoutParams(params);
        }
    }

    /*
    * 创建一个文本图标
    * iconRes-左侧图标资源
    * text-文本
    * color-文本颜色
    * */
    public Drawable CreateTextBmpDrawable(int iconRes, String text, int color){
        // 准备画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize((int) (24*m_ZoomRatio));
        paint.setFakeBoldText(true);

        // 获取资源图片
        Resources res = this.getResources();
        Bitmap bm = BitmapFactory.decodeResource(res, iconRes);

        // 获取字符串宽高
        Rect rect = new Rect();
        // getTextBounds measures the drawn text. The canvas is that width plus the icon width plus
        // 40*zoom of padding: 20 before the icon, 10 between the icon and the text, and 10 after
        // the text.
        paint.getTextBounds(text, 0, text.length(), rect);

        // 准备画布
        Bitmap b = Bitmap.createBitmap(bm.getWidth() + rect.width()+(int)(40*m_ZoomRatio), Math.max(bm.getHeight(), rect.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        // 画出图片
        Rect src1 = new Rect(0,0,bm.getWidth(), bm.getHeight());
        // The icon is centered vertically: on a canvas 40 high, a 32-high icon spans y 4 to 36.
        Rect dst1 = new Rect((int)(20*m_ZoomRatio),(b.getHeight()-bm.getHeight())/2, (int)(20*m_ZoomRatio)+bm.getWidth(), (b.getHeight()-bm.getHeight())/2+bm.getHeight());
        canvas.drawBitmap(bm, src1, dst1, paint);

        // 画出文本
        paint.setColor(color);
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // ascent is negative, so this centers the text between ascent and descent: height 40,
        // ascent -22 and descent 6 give a baseline of (40+22-6)/2 = 28.
        int baseline = (b.getHeight() - fontMetrics.ascent - fontMetrics.descent) / 2;
        // The text starts 10*zoom past the icon's right edge, which lies at 20*zoom plus the icon
        // width.
        canvas.drawText(text, (int)(30*m_ZoomRatio) + bm.getWidth(), baseline, paint);

        // 创建Drawable对象
        return new BitmapDrawable(res, b);
    }

    /**
     * Rebuilds the settings overlay each time it opens. A scale category button takes focus, and
     * its options are shown at once; a part category button is added only when there are two or
     * more parts. Focusing or clicking a category button replaces the option column with that
     * category's options.
     */
    private void OnSettings()
    {
        m_LayoutSettingsBtnList.removeAllViews();
        m_LayoutSettingsContentList.removeAllViews();
        m_SettingsButtonList.clear();
        m_SettingsContentList.clear();

        final Button btnScale = new Button(this);
        btnScale.setBackgroundResource(R.drawable.itembarsel);
        btnScale.setTextColor(android.graphics.Color.WHITE);
        btnScale.setText(m_strDisplayMode);       // 显示名称
        btnScale.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * m_ZoomRatio));
        btnScale.setId(ID_BTN_SCALE);
        btnScale.setPadding(0, 0, (int) (40 * m_ZoomRatio), (int) (5 * m_ZoomRatio));
        btnScale.setGravity(Gravity.RIGHT | Gravity.CENTER);
        btnScale.setCompoundDrawables(m_DrawableLeftImage_Scale, null, null, null);

        // Up, left and down keep focus on the scale button unless a part button exists below it;
        // right moves to the first scale option, id 2345.
        btnScale.setNextFocusUpId(ID_BTN_SCALE);
        btnScale.setNextFocusLeftId(ID_BTN_SCALE);
        btnScale.setNextFocusDownId(ID_BTN_SCALE);

        if(m_PartRecordList.size() > 1) {
            btnScale.setNextFocusDownId(ID_BTN_PART);
        }
        btnScale.setNextFocusRightId(2345); // 选择项的ID

        LinearLayout.LayoutParams para_btnScale = new LinearLayout.LayoutParams((int) (300 * m_ZoomRatio),
                (int) (60 * m_ZoomRatio));
        m_LayoutSettingsBtnList.addView(btnScale, para_btnScale);
        m_SettingsButtonList.add(btnScale);

        // requestFocusFromTouch takes focus even in touch mode, where plain requestFocus does
        // nothing for a view that is not focusable in touch mode.
        btnScale.requestFocus();
        btnScale.requestFocusFromTouch();

        btnScale.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Button itemButton = (Button) v;
                    itemButton.setBackgroundResource(R.drawable.itembarsel);
                    itemButton.setPadding(0, 0, (int) (40 * m_ZoomRatio), (int) (5 * m_ZoomRatio));

                    m_LayoutSettingsContentList.removeAllViews();
                    m_SettingsContentList.clear();

                    AddScaleContent();

                    m_LayoutSettingsContentList.setVisibility(RadioGroup.VISIBLE);

                } else {
                    Button itemButton = (Button) v;
                    itemButton.setBackgroundResource(R.drawable.itembar);
                    itemButton.setPadding(0,  0, (int) (40 * m_ZoomRatio), (int) (5 * m_ZoomRatio));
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

                m_LayoutSettingsContentList.setVisibility(RadioGroup.VISIBLE);
            }
        });

        // The options are filled here because the focus listener was attached after the
        // requestFocus above, so it did not fire for that first focus.
        AddScaleContent();
        m_LayoutSettingsContentList.setVisibility(RadioGroup.VISIBLE);

        if(m_PartRecordList.size() > 1) {
            Button btnPart = new Button(this);
            btnPart.setBackgroundResource(R.drawable.itembar);
            btnPart.setTextColor(android.graphics.Color.WHITE);
            // Shows the current part as a 1-based number; a part option click overwrites this
            // text.
            btnPart.setText("" + (m_CurrentPartIndex + 1));       // 显示名称
            btnPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * m_ZoomRatio));
            btnPart.setId(ID_BTN_PART);
            btnPart.setPadding(0, 0, (int) (40 * m_ZoomRatio), (int) (5 * m_ZoomRatio));
            btnPart.setGravity(Gravity.RIGHT | Gravity.CENTER);

            // Up returns to the scale button; right goes to the first part option, id 5678.
            btnPart.setNextFocusUpId(ID_BTN_SCALE);
            btnPart.setNextFocusLeftId(ID_BTN_PART);
            btnPart.setNextFocusDownId(ID_BTN_PART);
            btnPart.setNextFocusRightId(5678); // 选择项的ID

            btnPart.setCompoundDrawables(m_DrawableLeftImage_Part, null, null, null);

            LinearLayout.LayoutParams para_btnPart = new LinearLayout.LayoutParams((int) (300 * m_ZoomRatio),
                    (int) (60 * m_ZoomRatio));
            m_LayoutSettingsBtnList.addView(btnPart, para_btnPart);
            m_SettingsButtonList.add(btnPart);

            btnPart.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Button itemButton = (Button) v;
                        itemButton.setBackgroundResource(R.drawable.itembarsel);
                        itemButton.setPadding(0, 0, (int) (40 * m_ZoomRatio), (int) (5 * m_ZoomRatio));

                        m_LayoutSettingsContentList.removeAllViews();
                        m_SettingsContentList.clear();

                        AddPartContent();

                        m_LayoutSettingsContentList.setVisibility(RadioGroup.VISIBLE);

                    } else {
                        Button itemButton = (Button) v;
                        itemButton.setBackgroundResource(R.drawable.itembar);
                        itemButton.setPadding(0, 0, (int) (40 * m_ZoomRatio), (int) (5 * m_ZoomRatio));
                    }
                }
            });

            btnPart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.requestFocusFromTouch();

                    m_LayoutSettingsContentList.removeAllViews();
                    m_SettingsContentList.clear();

                    AddPartContent();

                    m_LayoutSettingsContentList.setVisibility(RadioGroup.VISIBLE);
                }
            });
        }

        m_LayoutSettingsView.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Fills the option column with one button per m_strVideoScale entry, with ids from 2345 and
     * each tagged with its index. Zero margins put the column at the top, level with the scale
     * button. Callers clear the column and m_SettingsContentList first.
     */
    void AddScaleContent()
    {
        LinearLayout.LayoutParams linearLayout_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_LayoutParams.setMargins((int)(0*m_ZoomRatio),
                (int)(0*m_ZoomRatio),
                (int)(0*m_ZoomRatio),
                (int)(0*m_ZoomRatio)
        );
        m_LayoutSettingsContentList.setLayoutParams(linearLayout_LayoutParams);

        int nCount = m_strVideoScale.length;
        for(int index = 0;index<nCount;index++)
        {
            Button button = new Button(this);
            button.setBackgroundResource(R.drawable.itembar);
            button.setTextColor(android.graphics.Color.WHITE);
            button.setText(m_strVideoScale[index]);       // 显示名称
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18*m_ZoomRatio));
            button.setTag(index);

            button.setId(2345+index);

            // Up and down point at neighbouring option ids, left goes back to the scale button,
            // and right points at the button itself, so focus stays in the column.
            button.setNextFocusUpId(2345+index-1);
            button.setNextFocusLeftId(ID_BTN_SCALE);
            button.setNextFocusDownId(2345+index+1);
            button.setNextFocusRightId(2345+index);

            button.setGravity(Gravity.CENTER);

            button.setPadding(0, 0, 0, 0);

            LinearLayout.LayoutParams para_button = new LinearLayout.LayoutParams((int) (200 * m_ZoomRatio),
                    (int) (60 * m_ZoomRatio));
            m_LayoutSettingsContentList.addView(button, para_button);
            m_SettingsContentList.add(button);

            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        Button itemButton = (Button) v;
                        itemButton.setBackgroundResource(R.drawable.itembarsel);
                        itemButton.setPadding(0,  0,  0,  0);
                    } else {
                        Button itemButton = (Button) v;
                        itemButton.setBackgroundResource(R.drawable.itembar);
                        itemButton.setPadding(0,  0,  0,  0);
                    }
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.requestFocusFromTouch();

                    Button thisButton = (Button) v;

                    int nIndex = (Integer) thisButton.getTag();

                    // Setting the mode and rerunning setBmpSize with the stored size resizes the
                    // page already on screen without reloading it.
                    m_strDisplayMode = m_strVideoScale[nIndex];

                    // The scale button is found by its id in m_SettingsButtonList so that its
                    // label shows the new mode.
                    int nCount = m_SettingsButtonList.size();
                    for(int i = 0;i<nCount;i++)
                    {
                        Button itemBtn = m_SettingsButtonList.get(i);
                        if(itemBtn.getId() == ID_BTN_SCALE)
                        {
                            itemBtn.setText(m_strDisplayMode);
                        }
                    }

                    setBmpSize(m_CurrentImageWidth,m_CurrentImageHeight);
                }
            });
        }
    }

    /**
     * Fills the option column with a numbered button per part, with ids from 5678. The 60*zoom top
     * margin lowers the column by one category-button height, so it starts level with the part
     * button. Nothing is added when the current part index is outside the list.
     */
    void AddPartContent()
    {
        LinearLayout.LayoutParams linearLayout_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout_LayoutParams.setMargins((int)(0*m_ZoomRatio),
                (int)(60*m_ZoomRatio),
                (int)(0*m_ZoomRatio),
                (int)(0*m_ZoomRatio)
        );
        m_LayoutSettingsContentList.setLayoutParams(linearLayout_LayoutParams);

        if(m_CurrentPartIndex < m_PartRecordList.size()) {
            ResourcePartRecord partRecord = m_PartRecordList.get(m_CurrentPartIndex);

            for (int index = 0; index < m_PartRecordList.size(); index++) {
                Button button = new Button(this);
                button.setBackgroundResource(R.drawable.itembar);
                button.setTextColor(android.graphics.Color.WHITE);
                button.setText(""+(index+1));       // 显示名称
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20 * m_ZoomRatio));
                button.setGravity(Gravity.CENTER);

                button.setId(5678 + index);

                button.setNextFocusUpId(5678 + index - 1);
                button.setNextFocusLeftId(ID_BTN_PART);
                button.setNextFocusDownId(5678 + index + 1);
                button.setNextFocusRightId(5678 + index);

                button.setPadding(0, 0, 0, 0);

                button.setTag(index);

                LinearLayout.LayoutParams para_button = new LinearLayout.LayoutParams((int) (200 * m_ZoomRatio),
                        (int) (60 * m_ZoomRatio));
                m_LayoutSettingsContentList.addView(button, para_button);
                m_SettingsContentList.add(button);

                button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Button itemButton = (Button) v;
                            itemButton.setBackgroundResource(R.drawable.itembarsel);
                            itemButton.setPadding(0, 0, 0, 0);
                        } else {
                            Button itemButton = (Button) v;
                            itemButton.setBackgroundResource(R.drawable.itembar);
                            itemButton.setPadding(0, 0, 0, 0);
                        }
                    }
                });

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        v.requestFocusFromTouch();
                        Button thisButton = (Button) v;
                        // The label is the 1-based part number and is copied onto the part button;
                        // the index used for the request comes from the tag.
                        String strText = thisButton.getText().toString();

                        int nCount = m_SettingsButtonList.size();
                        for(int i = 0;i<nCount;i++)
                        {
                            Button itemBtn = m_SettingsButtonList.get(i);
                            if(itemBtn.getId() == ID_BTN_PART)
                            {
                                itemBtn.setText(strText);
                            }
                        }

                        int nIndex = (Integer) v.getTag();
                        // The page index resets and the part index changes before the request,
                        // which copies the new index, so a page list still arriving for the old
                        // part is dropped. The old pages stay on screen until the new list comes.
                        m_CurrentPageIndex = 0;
                        m_CurrentPartIndex = nIndex;

                        requestResourcePageADI();
                    }
                });
            }
        }
    }

    /**
     * Handles key-down events on m_svPage only: Enter or centre opens the page panel, left and
     * right step pages with wrap-around, and menu toggles settings. Every path returns false, so
     * the key also reaches the scroll view's own handling, which is what lets up and down scroll a
     * tall page.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(v == m_svPage)
            {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                {
                    return OnShowPartsView();
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
                {
                    return false;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    return false;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
                {
                    // With 5 pages, index 0 goes to -1 and wraps to 4. With no pages it becomes
                    // -1, and LoadImage's empty check sets it back to 0.
                    m_CurrentPageIndex--;

                    if(m_CurrentPageIndex < 0)
                    {
                        m_CurrentPageIndex = m_PageRecordList.size()-1;
                    }

                    LoadImage();

                    return false;
                }
                else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                {
                    // At index 4 of 5 pages it becomes 5, which is past size-1 = 4, so it wraps to
                    // 0.
                    m_CurrentPageIndex++;

                    if(m_CurrentPageIndex > m_PageRecordList.size()-1)
                    {
                        m_CurrentPageIndex = 0;
                    }

                    LoadImage();

                    return false;
                }
                else if(keyCode == KeyEvent.KEYCODE_MENU)
                {
                    OnShowSettingsView();

                    return false;
                }
            }
        }

        return false;
    }

    /**
     * When this returns true, the scroll view's own onTouchEvent is skipped for that event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return m_Detector.onTouchEvent(event);
    }

    /**
     * Returning true makes the detector report the down event as handled, so this listener keeps
     * getting the gesture and taps and flings can be recognised.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

        Log.d(TAG,"onShowPress");
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        Log.d(TAG,"onSingleTapUp");

        // A tap opens the page panel when there are two or more pages.
        OnShowPartsView();

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        Log.d(TAG,"onScroll");

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG,"onLongPress");

        // A long press toggles the settings overlay, like the menu key.
        OnShowSettingsView();
    }

    /**
     * Checks vertical swipes before horizontal ones, so a diagonal fling past both thresholds
     * opens the page panel rather than turning the page. A rightward swipe goes to the previous
     * page and a leftward one to the next, wrapping like the arrow keys.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        Log.d(TAG,"onFling");

        if(e2.getY() - e1.getY() > Common.Y_MOVE_DISTANCE && velocityY > Common.Y_MOVE_SPEED)
        {
            Log.d(TAG,"向下滑动");

            return OnShowPartsView();
        }
        // An upward fling has a negative velocityY, hence the absolute value; the downward check
        // needs a positive one.
        if(e1.getY() - e2.getY() > Common.Y_MOVE_DISTANCE && Math.abs(velocityY) > Common.Y_MOVE_SPEED)
        {
            Log.d(TAG,"向上滑动");

            return OnShowPartsView();
        }
        if(e2.getX() - e1.getX() > Common.X_MOVE_DISTANCE && velocityX > Common.X_MOVE_SPEED)
        {
            Log.d(TAG,"向右滑动");

            m_CurrentPageIndex--;

            if(m_CurrentPageIndex < 0)
            {
                m_CurrentPageIndex = m_PageRecordList.size()-1;
            }

            LoadImage();

            return false;
        }
        if(e1.getX() - e2.getX() > Common.X_MOVE_DISTANCE && Math.abs(velocityX) > Common.X_MOVE_SPEED)
        {
            Log.d(TAG,"向左滑动");

            m_CurrentPageIndex++;

            if(m_CurrentPageIndex > m_PageRecordList.size()-1)
            {
                m_CurrentPageIndex = 0;
            }

            LoadImage();

            return false;
        }

        return false;
    }

    /**
     * Opens the page panel only when it has two or more buttons, and focuses the current page's
     * button. It always returns false, and the key and fling handlers pass that result on.
     */
    private boolean OnShowPartsView()
    {
        if(m_PageBtnList.size() > 1) {
            m_LayoutPageView.setVisibility(RelativeLayout.VISIBLE);
            m_LayoutPageView.bringToFront();
            m_LayoutPageView.requestFocus();

            // Guards against an index beyond the button list; the panel is shown either way.
            if (m_CurrentPageIndex < m_PageBtnList.size()) {

                Button itemButton = m_PageBtnList.get(m_CurrentPageIndex);
                itemButton.requestFocus();
            }
        }
        return false;
    }

    /**
     * Toggles the settings overlay: it either hides it and returns focus to the image or rebuilds
     * and shows it through OnSettings.
     */
    private boolean OnShowSettingsView()
    {
        if(m_LayoutSettingsView.getVisibility() == RelativeLayout.VISIBLE)
        {
            m_LayoutSettingsView.setVisibility(RelativeLayout.INVISIBLE);
            m_svPage.requestFocus();
        }
        else
        {
            OnSettings();
        }

        return false;
    }

    /**
     * Back closes the topmost open overlay first, settings before the page panel, and leaves the
     * activity only when neither is visible.
     */
    @Override
    public void onBackPressed() {

        if(m_LayoutSettingsView.getVisibility() == RelativeLayout.VISIBLE)
        {
            m_LayoutSettingsView.setVisibility(RelativeLayout.INVISIBLE);
            m_svPage.requestFocus();
        }
        else if(m_LayoutPageView.getVisibility() == RelativeLayout.VISIBLE)
        {
            m_LayoutPageView.setVisibility(RelativeLayout.INVISIBLE);
            m_svPage.requestFocus();
        }
        else
        {
            finish();
        }
    }
}
