/*
 * Shows the programs of one content class as a paged grid of posters, with a column of class tabs
 * on the left and page arrows above and below the grid. onCreate copies settings from STBApp and
 * the class ID and name from the intent, builds the views, and then fetches the class list on a
 * background thread. The main-thread handler turns that list into tabs and loads the first page.
 * Tab focus, arrow focus and the page number are kept in shared fields, which a worker thread
 * reads when it builds the page URL. Each page request carries a sequence number, so the handler
 * shows only the newest reply, and refreshProgram lays it out with explicit D-pad focus links.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.AlphaImageView;
import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.ClassRecord;
import viewgood.DataStructure.ProgramRecord;

/**
 * 分类页面
 */
public class ClassActivity extends Activity {
    /*
     * 常量区
     */
    private static final String TAG = "Class";
    // 消息
    private static final int MSG_REQUEST_CLASS_OK = 110, MSG_REQUEST_CLASS_ERROR = 111,
            MSG_REQUEST_PROGRAM_OK = 114, MSG_REQUEST_PROGRAM_ERROR = 115,
            MSG_SCROLL_OFFSET = 116;
    // 控件ID
    public static final int ID_BASE = 4333,
            ID_POSTER_ID = ID_BASE + 200,
            ID_UP_PAGE = ID_BASE + 845,
            ID_DOWN_PAGE = ID_BASE + 987,
            ID_CLASSBTN_BASE = ID_BASE + 123,
            ID_PROGRAM_TITLE_BASE = ID_POSTER_ID + 423;

    // 布局设置
    private static final float kImageHeightWidthRatio = 4f / 3f; // 图片的高宽比
    /**
     * Gap in unscaled pixels. It is multiplied by m_ZoomRatio, used as each poster's left and top
     * margin, and counted columns+1 times when refreshProgram divides up the width.
     */
    private static final int kImageInterval = 20; // 图片之间的空隙
    /**
     * refreshProgram shows at most this many records and divides m_SearchedCount by it to get the
     * page count.
     */
    private static final int kNumberPageSize = 20; // 一页列表数量
    /**
     * Unscaled pixels, multiplied by m_ZoomRatio. The width also sizes the class-name label and
     * the tab strip.
     */
    private static final int kClassBtnHeight = 60,kClassBtnWidth = 220; // 分类按钮的高度，宽度
    /**
     * Sets the row-major order of the posters, so the IDs and focus links in refreshProgram depend
     * on it.
     */
    private static final int kNumberOfColumns = 5; // 图片每行列数
    /**
     * These names are put at the front of the tab list by requestVodClassADI, with the incoming
     * class ID.
     */
    private static final String[] kTabsNameArray = { "最新", "热播" }; // 固定显示的分类
    /**
     * Paired by index with kTabsNameArray. A tab named "热播" requests "click", and every other tab,
     * including server classes, requests "update".
     */
    private static final String[] kTabsTypeArray = { "update", "click" }; // 固定显示的分类对应的类型

    /*
     * 数据区
     */
    // 全局数据
    public STBApp m_App = null;
    /**
     * Copied from STBApp in InitData and read again by the worker threads when they build request
     * URLs.
     */
    private String m_ServerAddress = "", m_VDir = "";
    /**
     * m_ZoomRatio scales every design-size pixel value in the layout code. The display size is
     * used only to centre the loading image and the page arrows.
     */
    private float m_DisplayWidth = 0, m_DisplayHeight = 0, m_ZoomRatio = 1;
    /**
     * m_BGImage and m_AppPackageName resolve drawables by name at run time, and m_ADIDir appears
     * twice in each request URL.
     */
    private String m_BGImage = "bg", m_AppPackageName = "", m_ADIDir = "";

    /*
     * 传入数据
     */
    public String m_ClassID = ""; // 分类ID
    /**
     * Shown in the label above the tabs. It is also the default class ID for the first request and
     * for the two fixed tabs.
     */
    public String m_ClassName = ""; // 分类名称

    // 分类数据
    public ArrayList<ClassRecord> m_VodClassRecordList = new ArrayList<ClassRecord>(); // 分类列表

    // 节目数据
    public ArrayList<ProgramRecord> m_ProgramRecordList = new ArrayList<ProgramRecord>(); // 节目列表
    /**
     * Any bitmaps here are recycled and the list is emptied at the start of each
     * requestProgramADI.
     */
    public ArrayList<Bitmap> m_ImageList = new ArrayList<Bitmap>(); // 节目海报

    /**
     * Same order as m_VodClassRecordList. refreshProgram points their right focus at the first
     * poster.
     */
    public ArrayList<Button> m_VodClassBtnList = new ArrayList<Button>(); // 分类按钮列表
    /**
     * Emptied on each requestProgramADI.
     */
    public ArrayList<ImageView> m_ImageViewList = new ArrayList<ImageView>(); // 图片控件列表

    /*
     * 控件
     */
    private RelativeLayout m_MainLayout = null; // 主窗口
    /**
     * Vertical container inside the tab ScrollView. AddClass adds the RadioGroup to it, so it must
     * exist before the class reply arrives.
     */
    private LinearLayout m_ClassLayout = null; // 分类窗口
    /**
     * Holds the posters of the current page. It is emptied both when a request starts and when its
     * reply is drawn.
     */
    private RelativeLayout m_ProgramLayout = null; // 图片窗口
    /**
     * Spins while a page request is pending and is stopped by refreshProgram.
     */
    private ImageView m_LoadingImageView = null; // 加载窗口

    /**
     * Pages turn when these arrows take focus, not only when they are clicked.
     */
    private ImageView m_PageUpImageView = null, m_PageDownImageView = null;// 翻页
    /**
     * Shows the selected class name with the current and total page, or nothing while a page
     * loads.
     */
    private TextView m_tvPageInfo = null;
    /**
     * Scrolled by the poster focus listener between its top and its bottom only.
     */
    private ScrollView m_svProgram = null; // 节目滚动

    /*
     * 其他
     */
    private int m_CurrentPageNumber = 1, m_SearchedCount = 0, m_PageCount = 0; // 当前页码，查询到的数量，总页数
    /**
     * These three values, read by the worker in requestProgramADI, decide which list XML is
     * fetched. InitData replaces the class ID with the intent's class ID.
     */
    private String m_SelectedClassID = "1", m_SelectedClassName = "", m_SelectedClassRequestType = kTabsTypeArray[0]; // 选中的分类ID和名称
    /**
     * ID of the selected tab. First-column posters link left to it, and comparing against it stops
     * a reload when focus returns to the same tab. It starts at the first tab, which AddClass
     * marks as selected.
     */
    private int m_SelectedClassBtnID = ID_CLASSBTN_BASE;
    /**
     * Set by a page arrow so that refreshProgram moves focus to the first poster, and cleared when
     * another tab is chosen, so focus stays on the tab.
     */
    private boolean m_bProgramHaveFocus = false;
    /**
     * Raised in requestProgramADI. For example, if requests 3 and 4 are in flight and reply 3
     * arrives after 4, its arg1 of 3 no longer matches and it is dropped.
     */
    private int m_ProgramRequestNumber = 0; // 最后一次节目请求的序号，只显示它的结果
    /**
     * Recomputed in refreshProgram from the grid's width and passed to ImageDownloader as the
     * target size.
     */
    private int m_ImageWidth = 1, m_ImageHeight = 1;

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views that the worker threads must not.
     */
    public Handler m_MessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_CLASS_OK:
                    // The tabs are built first and the first page is requested afterwards. That
                    // request uses m_SelectedClassID, which still holds the incoming class ID.
                    AddClass();
                    requestProgramADI();
                    break;

                case MSG_REQUEST_PROGRAM_OK:
                    // 焦点快速移动时几个请求同时进行，较早请求的晚到结果丢弃
                    if (msg.arg1 == m_ProgramRequestNumber) {
                        // The worker built this list for its own request, so replacing the field
                        // here keeps all reads of m_ProgramRecordList on the main thread.
                        m_ProgramRecordList = (ArrayList<ProgramRecord>) msg.obj;
                        // Total number of matching programs across all pages, as returned by the
                        // parser. refreshProgram turns it into m_PageCount.
                        m_SearchedCount = msg.arg2;
                        refreshProgram();
                    }
                    break;

                case MSG_SCROLL_OFFSET:
                    // arg1 and arg2 are the x and y scroll positions in pixels.
                    m_svProgram.smoothScrollTo(msg.arg1, msg.arg2);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // R.layout.vod must contain a RelativeLayout with the ID MainLayout, because every view
        // built below is added to it.
        setContentView(R.layout.vod);
        m_MainLayout = (RelativeLayout) this.findViewById(R.id.MainLayout);

        // 获取全局数据
        InitData();

        // 初始化界面
        InitUI();

        // Runs after InitUI, because the reply handler's AddClass adds to m_ClassLayout.
        requestVodClassADI();
    }

    /**
     * Must run before InitUI, which reads the zoom ratio, the display size and the background name
     * set here.
     */
    void InitData() {
        if (m_App == null)
            m_App = (STBApp) getApplicationContext();

        m_DisplayWidth = m_App.getDisplayWidth();
        m_DisplayHeight = m_App.getDisplayHeight();
        m_ZoomRatio = m_App.getZoomRatio();
        m_ServerAddress = m_App.getServerAddress();
        m_VDir = m_App.getVDir();
        m_BGImage = m_App.getBGImage();
        m_AppPackageName = m_App.getAppPackageName();
        m_ADIDir = m_App.getADIDir();

        // The starting intent must carry extras with both keys, as the tab click handler below
        // provides. A missing key leaves the field null.
        m_ClassID = getIntent().getExtras().getString(BUNDLE_KEY_CLASS_ID);
        m_ClassName = getIntent().getExtras().getString(BUNDLE_KEY_CLASS_NAME);

        // The first class request and the first program request both use the incoming class.
        m_SelectedClassID = m_ClassID;
    }

    void InitUI() {
        // 背景
        m_MainLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

        m_tvPageInfo = new TextView(this);
        m_tvPageInfo.setTextColor(Color.WHITE);
        // Sizes are design pixels at ratio 1, multiplied by m_ZoomRatio, and applied as raw
        // pixels.
        m_tvPageInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20*m_ZoomRatio);
        m_tvPageInfo.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams lpPageInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (40*m_ZoomRatio));
        // The 220 left margin matches the width of the tab column.
        lpPageInfo.setMargins((int) (220 * m_ZoomRatio), (int) (20 * m_ZoomRatio), (int) (25 * m_ZoomRatio), 0);
        m_MainLayout.addView(m_tvPageInfo, lpPageInfo);

        View LineView = new View(this);
        LineView.setBackgroundResource(R.drawable.gradientline);
        RelativeLayout.LayoutParams lpLineView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 2);
        lpLineView.setMargins((int) (245 * m_ZoomRatio), (int) (60 * m_ZoomRatio), (int) (25 * m_ZoomRatio), 0);
        m_MainLayout.addView(LineView, lpLineView);

        m_svProgram = new ScrollView(this);
        m_svProgram.setVerticalScrollBarEnabled(false);
        // The grid area is 534 design pixels tall. Its 245 left margin clears the 220-wide tab
        // column.
        RelativeLayout.LayoutParams lpProgramLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (534 * m_ZoomRatio));
        lpProgramLayout.setMargins((int) (245 * m_ZoomRatio), (int) (100 * m_ZoomRatio), (int) (25 * m_ZoomRatio), (int) (25 * m_ZoomRatio));
        m_MainLayout.addView(m_svProgram, lpProgramLayout);

        LinearLayout lyRoot = new LinearLayout(this);
        lyRoot.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        m_svProgram.addView(lyRoot, lpRoot);

        m_ProgramLayout = new RelativeLayout(this);
        // With clipping off, a poster drawn larger than its cell, such as when focus enlarges it,
        // is not cut off at the container's edge.
        m_ProgramLayout.setClipChildren(false);
        m_ProgramLayout.setClipToPadding(false);
        LinearLayout.LayoutParams lpRelativeLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lyRoot.addView(m_ProgramLayout, lpRelativeLayout);

        // 加载图片
        m_LoadingImageView = new ImageView(this);
        m_LoadingImageView.setVisibility(View.INVISIBLE);
        m_LoadingImageView.setImageResource(R.drawable.loading);
        // Centres the unscaled 120-pixel image in the grid area. At width 1280, height 720 and
        // ratio 1: left = 245 + (1010 - 120) / 2 = 690, and top = 100 + (620 - 120) / 2 = 350.
        int left = (int) (245 * m_ZoomRatio) + (int) (((m_DisplayWidth - 270 * m_ZoomRatio) - 120) / 2);
        int top = (int) (100 * m_ZoomRatio) + (int) (((m_DisplayHeight - 100 * m_ZoomRatio) - 120) / 2);
        RelativeLayout.LayoutParams lpLoadingImageLayout = new RelativeLayout.LayoutParams(120, 120);
        lpLoadingImageLayout.setMargins(left, top, 0, 0);
        m_MainLayout.addView(m_LoadingImageView, lpLoadingImageLayout);

        // 上页按钮
        m_PageUpImageView = new ImageView(this);
        m_PageUpImageView.setImageResource(R.drawable.pageup);
        m_PageUpImageView.setVisibility(View.INVISIBLE);
        m_PageUpImageView.setId(ID_UP_PAGE);
        m_PageUpImageView.setFocusable(true);
        m_PageUpImageView.setClickable(true);
        // Centres the unscaled 53-pixel arrow the same way. At width 1280 and ratio 1 this gives
        // 245 + 478 = 723.
        left = (int) (245 * m_ZoomRatio) + (int) (((m_DisplayWidth - 270 * m_ZoomRatio) - 53) / 2);
        top = (int) (70 * m_ZoomRatio);
        RelativeLayout.LayoutParams lpUpPageRelativeLayout = new RelativeLayout.LayoutParams(53, 33);
        lpUpPageRelativeLayout.setMargins(left, top, 0, 0);
        m_MainLayout.addView(m_PageUpImageView, lpUpPageRelativeLayout);
        m_PageUpImageView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reached by pressing up from the top row, whose up link points here only when a
                // previous page exists. After the reload the flag moves focus back to the first
                // poster.
                if (hasFocus) {
                    if (m_CurrentPageNumber > 1) {
                        m_CurrentPageNumber--;
                        m_bProgramHaveFocus = true;
                        requestProgramADI();
                    }
                }
            }
        });
        m_PageUpImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A touch focuses the arrow, so taps take the same path as D-pad focus.
                v.requestFocusFromTouch();
            }
        });

        // 下页按钮
        m_PageDownImageView = new ImageView(this);
        m_PageDownImageView.setImageResource(R.drawable.pagedown);
        m_PageDownImageView.setVisibility(View.INVISIBLE);
        m_PageDownImageView.setId(ID_DOWN_PAGE);
        m_PageDownImageView.setFocusable(true);
        m_PageDownImageView.setFocusable(true);
        left = (int) (245 * m_ZoomRatio) + (int) (((m_DisplayWidth - 270 * m_ZoomRatio) - 53) / 2);
        top = (int) (650 * m_ZoomRatio);
        RelativeLayout.LayoutParams lpDownPageRelativeLayout = new RelativeLayout.LayoutParams(53, 33);
        lpDownPageRelativeLayout.setMargins(left, top, 0, 0);
        m_MainLayout.addView(m_PageDownImageView, lpDownPageRelativeLayout);
        m_PageDownImageView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // m_PageCount is 0 until the first page is drawn, so this arrow cannot turn a
                    // page before then.
                    if (m_CurrentPageNumber < m_PageCount) {
                        m_CurrentPageNumber++;
                        m_bProgramHaveFocus = true;
                        requestProgramADI();
                    }
                }
            }
        });

        m_PageDownImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
            }
        });
           // Class-name label in the top-left corner. Its height of 67 matches the top margin of
           // the tab strip below it.
           TextView tvClassName=new TextView(this);
           tvClassName.setTextColor(Color.YELLOW);
           tvClassName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*m_ZoomRatio);
           tvClassName.setText(m_ClassName);
           tvClassName.setLines(2);
           tvClassName.setBackgroundResource(R.drawable.classname);
           tvClassName.setGravity(Gravity.CENTER);
           RelativeLayout.LayoutParams lpClassName = new RelativeLayout.LayoutParams((int)(kClassBtnWidth*m_ZoomRatio), (int)(67*m_ZoomRatio));
           m_MainLayout.addView(tvClassName, lpClassName);
        // 标签框
        RelativeLayout lyRelativeLayout = new RelativeLayout(this);

        // Semi-transparent black behind the tab list.
        lyRelativeLayout.setBackgroundColor(0x55000000);
        RelativeLayout.LayoutParams lpClassLayout = new RelativeLayout.LayoutParams((int) (kClassBtnWidth * m_ZoomRatio), RelativeLayout.LayoutParams.FILL_PARENT);
        // Starts the tab strip directly below the 67-pixel class-name label.
        lpClassLayout.setMargins((int)(0*m_ZoomRatio), (int)(67*m_ZoomRatio), 0, 0);
        m_MainLayout.addView(lyRelativeLayout, lpClassLayout);

        ScrollView scScrollView = new ScrollView(this);
        RelativeLayout.LayoutParams lpScrollLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lpScrollLayout.setMargins(0, (int) (0 * m_ZoomRatio), 0, (int) (0 * m_ZoomRatio));
        lyRelativeLayout.addView(scScrollView, lpScrollLayout);
        scScrollView.setVerticalScrollBarEnabled(false);

        m_ClassLayout = new LinearLayout(this);
        m_ClassLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lpLinearlayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scScrollView.addView(m_ClassLayout, lpLinearlayout);
    }

    // 加载分类标签显示
    void AddClass() {
        // The RadioGroup keeps exactly one tab checked, and the checked tab marks the selected
        // class.
        RadioGroup rgRadioGroup = new RadioGroup(this);
        rgRadioGroup.setId(0x3F5F);
        LinearLayout.LayoutParams lpRadioGroup = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        m_ClassLayout.addView(rgRadioGroup, lpRadioGroup);

        // Includes the two fixed tabs that requestVodClassADI puts first, so buttons 0 and 1 are
        // always "最新" and "热播".
        int count = m_VodClassRecordList.size();
        for (int i = 0; i < count; i++) {
            RadioButton rbRadioButton = new RadioButton(this);
            rbRadioButton.setBackgroundColor(Color.TRANSPARENT);
            rbRadioButton.setTextColor(Color.WHITE);
            rbRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * m_ZoomRatio));
            rbRadioButton.setText(m_VodClassRecordList.get(i).m_Name);
            rbRadioButton.setSingleLine(true);
            rbRadioButton.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            rbRadioButton.setGravity(Gravity.CENTER);

            // 去勾
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            d.setBounds(0, 0, 0, 0);
            rbRadioButton.setButtonDrawable(d);

            // 左边
            Drawable lDrawable = getResources().getDrawable(R.drawable.leftpadding);
            // The padding drawable's minimum size sets the left inset of the text.
            lDrawable.setBounds(0, 0, lDrawable.getMinimumWidth(), lDrawable.getMinimumHeight());

            // 右边
            if (Integer.valueOf(m_VodClassRecordList.get(i).m_ChildLevel) > 0) {
                Drawable rDrawable = getResources().getDrawable(R.drawable.childflag);
                rDrawable.setBounds(0, 0, rDrawable.getMinimumWidth(), rDrawable.getMinimumHeight());
                rbRadioButton.setCompoundDrawables(lDrawable, null, rDrawable, null);
            } else {
                // The same padding on the right keeps the text centred on tabs without a child
                // marker.
                Drawable rDrawable = getResources().getDrawable(R.drawable.leftpadding);
                rDrawable.setBounds(0, 0, rDrawable.getMinimumWidth(), rDrawable.getMinimumHeight());
                rbRadioButton.setCompoundDrawables(lDrawable, null, rDrawable, null);
            }

            // 属性
            rbRadioButton.setTag(i);
            // The IDs run from ID_CLASSBTN_BASE (4456); for example, the third tab gets 4458.
            int btnnumber = i + ID_CLASSBTN_BASE;
            rbRadioButton.setId(btnnumber);
            rbRadioButton.setPadding(0, 0, 0, 0);
            // Right focus points to the tab itself until refreshProgram redirects it to the first
            // poster. An empty page therefore leaves D-pad right with nowhere to go.
            rbRadioButton.setNextFocusRightId(btnnumber);
            // Up from the first tab and down from the last tab stay in place, so the tab list does
            // not wrap.
            if (i == 0)
                rbRadioButton.setNextFocusUpId(ID_CLASSBTN_BASE);
            if (i == count - 1)
                rbRadioButton.setNextFocusDownId(count + ID_CLASSBTN_BASE - 1);

            // The first tab is drawn as focused and checked at build time. This agrees with the
            // initial m_SelectedClassBtnID, so focusing it later does not start a second request.
            if (i == 0) {
                rbRadioButton.setTextColor(Color.BLACK);
                rbRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * m_ZoomRatio));
                rbRadioButton.setBackgroundColor(0xccffff00);
                rbRadioButton.requestFocus();
                rbRadioButton.setChecked(true);
            }

            rgRadioGroup.addView(rbRadioButton, new LinearLayout.LayoutParams((int) (kClassBtnWidth * m_ZoomRatio), (int) (kClassBtnHeight * m_ZoomRatio)));

            m_VodClassBtnList.add(rbRadioButton);

            rbRadioButton.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    RadioButton rb = (RadioButton) v;
                    boolean bChecked = rb.isChecked();
                    int index = (Integer) v.getTag();

                    // Moving focus onto a tab checks it, so browsing with the D-pad selects
                    // classes without a click.
                    if (hasFocus) {
                        rb.setTextColor(Color.BLACK);
                        rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * m_ZoomRatio));
                        rb.setBackgroundColor(0xccffff00);
                        rb.setChecked(true);
                        // 父程度选中
                        if (m_SelectedClassBtnID != ID_CLASSBTN_BASE + index) {
                            m_SelectedClassBtnID = ID_CLASSBTN_BASE + index;
                            rb.setNextFocusRightId(m_SelectedClassBtnID);

                            m_CurrentPageNumber = 1;
                            m_SelectedClassID = m_VodClassRecordList.get(index).m_ID;
                            m_SelectedClassName = m_VodClassRecordList.get(index).m_Name;
                            // Example: focusing "热播" sets "click". Any other name keeps "update".
                            m_SelectedClassRequestType = kTabsTypeArray[0];
                            for (int i = 0, size = kTabsNameArray.length; i < size; i++) {
                                if (m_SelectedClassName.equals(kTabsNameArray[i]))
                                    m_SelectedClassRequestType = kTabsTypeArray[i];
                            }

                            // The arrows stay hidden while loading, and refreshProgram decides
                            // their visibility for the new page.
                            m_PageDownImageView.setVisibility(View.INVISIBLE);
                            m_PageUpImageView.setVisibility(View.INVISIBLE);

                            m_bProgramHaveFocus = false;

                            requestProgramADI();
                        }

                    } else {
                        // A tab that loses focus while still checked turns grey, which marks the
                        // selected class while the posters have focus.
                        if (bChecked) {
                            rb.setTextColor(Color.WHITE);
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * m_ZoomRatio));
                            rb.setBackgroundColor(0xff555555); // 非当前焦点选项，但是选中了
                        } else {
                            rb.setBackgroundColor(Color.TRANSPARENT);
                            rb.setTextColor(Color.WHITE);
                            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * m_ZoomRatio));
                        }
                    }

                }

            });

            rbRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Runs whenever the checked state changes. The focused tab stays yellow, a tab
                    // checked without focus turns blue, and an unchecked tab goes transparent.
                    if (buttonView.isFocused()) // 当前焦点的选项
                    {
                        buttonView.setTextColor(Color.BLACK);
                        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * m_ZoomRatio));
                        buttonView.setBackgroundColor(0xccffff00);
                    } else if (isChecked) // 非当前焦点选项，但是选中了
                    {
                        buttonView.setTextColor(Color.WHITE);
                        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * m_ZoomRatio));
                        buttonView.setBackgroundColor(0x770000ff); // 半透明蓝色
                    } else {
                        buttonView.setBackgroundColor(Color.TRANSPARENT);
                        buttonView.setTextColor(Color.WHITE);
                        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22 * m_ZoomRatio));
                    }
                }
            });

            rbRadioButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The touch also gives the tab focus, so the focus listener loads that class's
                    // list.
                    v.requestFocusFromTouch();
                    int tag = (Integer) v.getTag();
                    // 二级栏目 跳转页面
                    if (Integer.valueOf(m_VodClassRecordList.get(tag).m_ChildLevel) > 0) {
                        Bundle b = new Bundle();
                        Intent intent = new Intent(ClassActivity.this, ClassActivity.class);
                        b.putString(BUNDLE_KEY_CLASS_ID, m_VodClassRecordList.get(tag).m_ID);
                        b.putString(BUNDLE_KEY_CLASS_NAME, m_VodClassRecordList.get(tag).m_Name);
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                }

            });

        }
    }

    /*
     * 请求分类数据
     */
    public void requestVodClassADI() {
        // The request runs off the main thread, and the handler receives the result.
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Up to five attempts. A connection that gets any response breaks out after one
                // message.
                for (int i = 0; i < 5; i++) {
                    HttpURLConnection conn = null;
                    try {
                        // Example: with ADI dir "d" and class "7" the path is
                        // /viewgood/adi/adi/d/Class/d_Class_7.xml.
                        String urlstr = String.format("http://%s/viewgood/adi/adi/%s/Class/%s_Class_%s.xml", m_ServerAddress, m_ADIDir, m_ADIDir, m_SelectedClassID);

                        DebugLog("请求分类URL：" + urlstr);

                        URL url = new URL(urlstr);

                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);

                        conn.connect();

                        // A status other than 200 is not retried: the list is left as it is and
                        // the OK message is still sent.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();

                            // The list is refilled on this worker thread, with the fixed tabs
                            // first and then the list handed to the parser.
                            m_VodClassRecordList.clear();
                            int count = kTabsNameArray.length;
                            for (int j = 0; j < count; j++) {
                                ClassRecord cr = new ClassRecord();
                                // Both fixed tabs carry the incoming class ID and differ only in
                                // the request type chosen from their name.
                                cr.m_ID = m_ClassID;
                                cr.m_Name = kTabsNameArray[j];
                                cr.m_ChildLevel = "0";
                                m_VodClassRecordList.add(cr);
                            }

                            ParseXML px = new ParseXML();
                            px.ParseVodClassADIXML(inputStream, m_VodClassRecordList);

                        }

                        // Sent only after parsing finishes, so AddClass sees the complete list.
                        SendMessage(MSG_REQUEST_CLASS_OK);
                        break;

                    } catch (IOException e) {
                        // I/O and parse errors fall through to the next attempt.
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                    }

                    // After the fifth failed attempt MSG_REQUEST_CLASS_ERROR is sent instead of
                    // the OK message, so neither AddClass nor the first page request runs.
                    if (i == 4) {
                        SendMessage(MSG_REQUEST_CLASS_ERROR);
                    }
                }

            }
        }.start();
    }

    /**
     * Called by the handler only for the reply to the newest request. It stops the loading image
     * and rebuilds the grid from m_ProgramRecordList.
     */
    void refreshProgram() {
        m_LoadingImageView.clearAnimation();
        m_LoadingImageView.setVisibility(View.INVISIBLE);

        if (m_ProgramLayout == null)
            return;

        m_ProgramLayout.removeAllViews();
        m_tvPageInfo.setText("");

        int Count = m_ProgramRecordList.size();
        // Example: 12 records give 12 / 5 = 2 rows plus 1 for the remainder 2, so 3 rows of 5
        // columns; 3 records give 1 row of 3 columns.
        Count = Count < kNumberPageSize ? m_ProgramRecordList.size() : kNumberPageSize;
        int rowCount = Count / kNumberOfColumns;
        rowCount = Count % kNumberOfColumns > 0 ? rowCount + 1 : rowCount;
        int columnCount = Count > kNumberOfColumns ? kNumberOfColumns : Count;

        // Uses the container's laid-out width. Example: width 1010 at ratio 1 gives (1010 - 20 *
        // 6) / 5 = 178, and a height of 178 * 4 / 3 = 237.
        m_ImageWidth = (m_ProgramLayout.getWidth() - (int) (kImageInterval * m_ZoomRatio) * (kNumberOfColumns + 1)) / kNumberOfColumns;
        m_ImageHeight = (int) (m_ImageWidth * kImageHeightWidthRatio);

        if (Count > 0) {
            // Once posters exist, D-pad right from any tab goes to the first poster, whose ID is
            // ID_PROGRAM_TITLE_BASE.
            for (int j = 0; j < m_VodClassBtnList.size(); j++) {
                m_VodClassBtnList.get(j).setNextFocusRightId(ID_PROGRAM_TITLE_BASE);
            }

            // Ceiling division. Example: 47 found gives 47 / 20 = 2, plus 1 for the remainder 7,
            // so 3 pages.
            m_PageCount = m_SearchedCount / kNumberPageSize;
            m_PageCount = (m_SearchedCount % kNumberPageSize) > 0 ? (m_PageCount + 1) : m_PageCount;

            if (m_CurrentPageNumber > 1)
                m_PageUpImageView.setVisibility(View.VISIBLE);
            else
                m_PageUpImageView.setVisibility(View.INVISIBLE);

            // On the last page the down arrow is hidden, and the bottom row's down link points to
            // itself.
            if (m_CurrentPageNumber == m_PageCount)
                m_PageDownImageView.setVisibility(View.INVISIBLE);
            else
                m_PageDownImageView.setVisibility(View.VISIBLE);

            // For example "热播    2 / 3".
            String s = String.format("%s    %d / %d", m_SelectedClassName, m_CurrentPageNumber, m_PageCount);
            m_tvPageInfo.setText(s);

            for (int i = 0; i < rowCount; i++)
                for (int j = 0; j < columnCount; j++) {
                    // Row-major position. With 5 columns, row 1 column 2 is pos 7, so the poster's
                    // ID is ID_POSTER_ID + pos.
                    int pos = i * columnCount + j;
                    // Stops the partial last row once all Count posters are placed.
                    if (pos >= Count)
                        break;

                    AlphaImageView iv = new AlphaImageView(ClassActivity.this);

                    iv.m_bRoundCorner = true;
                    iv.m_bReflected = true;
                    iv.m_RoundCornerradius = 12;
                    iv.m_ZoomRatio = m_ZoomRatio;
                    iv.m_Text = m_ProgramRecordList.get(pos).m_Name;
                    iv.m_FocusZoomRatio = 1.15f;
                    iv.m_bShowText = true;

                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    iv.setImageResource(getResources().getIdentifier("placeholder", "drawable", m_AppPackageName));

                    // The offset 3 * 24 * 60 * 60 * 1000 is three days in milliseconds. Both times
                    // must use that unit for the "new" badge to cover three days after publishing.
                    long publishTime = Common.DateTime2Long1(m_ProgramRecordList.get(pos).m_PublisherDate);
                    if (m_App.getSystemDateTime() < publishTime + 3 * 24 * 60 * 60 * 1000)
                        iv.setLabImageResource(getResources().getIdentifier("newlab", "drawable", m_AppPackageName));

                    iv.setClickable(true);
                    iv.setFocusable(true);
                    // Equals ID_POSTER_ID + pos. The focus links and layout rules below refer to
                    // other posters by this ID.
                    int number = ID_POSTER_ID + i * columnCount + j;
                    iv.setId(number);
                    iv.setTag(pos);
                    iv.init();

                    // Without a thumbnail path the placeholder stays. Otherwise the path is
                    // appended directly to the host, so it must begin with "/", and the image is
                    // downloaded scaled to the cell size.
                    if (!m_ProgramRecordList.get(pos).m_ThumbnailImageURL.equals("")) {
                        // 获取缩略图
                        String thumbnailURL = String.format("http://%s%s", m_ServerAddress, m_ProgramRecordList.get(pos).m_ThumbnailImageURL);
                        ImageDownloader iDownloader = new ImageDownloader();
                        iDownloader.setNewSize(m_ImageWidth, m_ImageHeight);
                        iDownloader.setScaleType(5);
                        iDownloader.setImageView(iv);
                        iDownloader.execute(thumbnailURL);
                    }

                    // 右边一个
                    if (pos < Count - 1)
                        iv.setNextFocusRightId(ID_POSTER_ID + i * columnCount + j + 1);
                    else
                        iv.setNextFocusRightId(ID_POSTER_ID);

                    // 左边一个
                    if (pos > 0)
                        iv.setNextFocusLeftId(ID_POSTER_ID + i * columnCount + j - 1);
                    else
                        iv.setNextFocusLeftId(ID_POSTER_ID + Count - 1);

                    // Left from any first-column poster returns to the selected tab.
                    if (j == 0)
                        iv.setNextFocusLeftId(m_SelectedClassBtnID);

                    // 上边一个
                    if (i == 0) {
                        if (m_CurrentPageNumber > 1)
                            iv.setNextFocusUpId(ID_UP_PAGE);
                        else
                            iv.setNextFocusUpId(number);
                    }

                    // 下边一个
                    if (i == rowCount - 1) {
                        if (m_CurrentPageNumber == m_PageCount)
                            iv.setNextFocusDownId(number);
                        else
                            iv.setNextFocusDownId(ID_DOWN_PAGE);

                    }

                    // After a page turn, focus moves to the first poster so that it leaves the
                    // arrow that triggered the load.
                    if (pos == 0 && m_bProgramHaveFocus) {
                        iv.requestFocusFromTouch();
                        iv.requestFocus();
                    }

                    // The first row chains by RIGHT_OF and the first column by BELOW. Example: pos
                    // 7 (row 1, column 2) is right of 4539 (pos 6) and below 4535 (pos 2), and
                    // both were added earlier.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_ImageWidth, m_ImageHeight);

                    if (i == 0 && j > 0)
                        params.addRule(RelativeLayout.RIGHT_OF, ID_POSTER_ID + i * columnCount + j - 1);

                    if (j == 0 && i > 0)
                        params.addRule(RelativeLayout.BELOW, ID_POSTER_ID + (i - 1) * columnCount + j);

                    if (i > 0 && j > 0) {
                        params.addRule(RelativeLayout.RIGHT_OF, ID_POSTER_ID + i * columnCount + j - 1);
                        params.addRule(RelativeLayout.BELOW, ID_POSTER_ID + (i - 1) * columnCount + j);
                    }

                    // Left and top margins only, so each row and column starts with one interval
                    // gap.
                    params.setMargins((int) (kImageInterval * m_ZoomRatio), (int) (kImageInterval * m_ZoomRatio), 0, 0);

                    m_ProgramLayout.addView(iv, params);

                    // The view scrolls to just two positions: fully down when the focused poster's
                    // bottom lies past the visible height, otherwise back to the top.
                    iv.setOnFocusChangeListener(new OnFocusChangeListener() {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                // 海报超出可见区域时滚到底部，否则滚回顶部
                                if (v.getY() + v.getHeight() + 1 > m_svProgram.getMeasuredHeight())
                                    m_svProgram.smoothScrollTo(0, m_svProgram.getHeight());
                                else
                                    m_svProgram.smoothScrollTo(0, 0);

                            } else {
                                int tag = (Integer) v.getTag();
                                Log.d(TAG, "失去焦点" + tag);
                            }
                        }
                    });

                    iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.requestFocusFromTouch();
                            int p = (Integer) v.getTag();
                            // A record with an empty ID opens nothing.
                            if (!m_ProgramRecordList.get(p).m_ID.equals("")) {
                                ShowDetailActivity(p);
                            }
                        }

                    });
                }

            // Transparent 1-pixel spacer below the last poster. Its top margin leaves an interval
            // gap at the end of the scrolled content.
            LinearLayout line = new LinearLayout(this);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);
            lineParams.addRule(RelativeLayout.BELOW, ID_POSTER_ID + Count - 1);
            lineParams.setMargins(0, (int) (kImageInterval * m_ZoomRatio), 0, 0);
            line.setBackgroundColor(Color.TRANSPARENT);
            m_ProgramLayout.addView(line, lineParams);
        }
    }

    // 显示详情页面
    void ShowDetailActivity(int Pos) {
        // An index past the list is ignored. m_IsResource "1" opens the resource reader, and
        // anything else opens the detail page, each with the whole record as an extra.
        if (Pos < m_ProgramRecordList.size()) {
            if (m_ProgramRecordList.get(Pos).m_IsResource.equals("1")) {
                Intent intent = new Intent(ClassActivity.this, ResourceReaderActivity.class);
                intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_ProgramRecordList.get(Pos));
                startActivity(intent);
            } else {
                Intent intent = new Intent(ClassActivity.this, DetailActivity.class);
                intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_ProgramRecordList.get(Pos));
                startActivity(intent);
            }
        }
    }

    void DebugLog(String strLog) {
        Log.d(TAG, strLog);
    }

    /*
     * 
     * 请求新的节目ADI, 页码等参数为全局变量
     */
    public void requestProgramADI() {
        // Recycles the previous page's bitmaps before the next page is loaded.
        for (int i = 0; i < m_ImageList.size(); i++) {
            if (m_ImageList.get(i) != null) {
                m_ImageList.get(i).recycle();
            }
        }
        m_ImageList.clear();
        m_ImageViewList.clear();

        // The old posters disappear at once, so the spinner shows over an empty grid until the
        // reply arrives.
        if (m_ProgramLayout != null)
            m_ProgramLayout.removeAllViews();

        m_LoadingImageView.setVisibility(View.VISIBLE);
        // 3600 degrees over 10 s is one turn per second around the image centre, repeated until
        // refreshProgram clears the animation.
        RotateAnimation animation = new RotateAnimation(0f, 3600f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(10000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        m_LoadingImageView.startAnimation(animation);

        // Pre-increment, so the first request is number 1. The final copy lets the worker report
        // which request it answers.
        final int requestNumber = ++m_ProgramRequestNumber;
        new Thread() {
            @Override
            public void run() {
                super.run();

                // If all five attempts throw, an empty page is sent, which stops the loading
                // image.
                for (int i = 0; i < 5; i++) {
                    HttpURLConnection conn = null;
                    try {
                        // The class, type and page are read from fields when the worker runs, not
                        // when it is started. Example: class "7", type "click", page 2 gives
                        // .../List/d_List_7_click_page_2.xml.
                        String urlstr = String.format("http://%s/viewgood/adi/adi/%s/List/%s_List_%s_%s_page_%d.xml",
                                m_ServerAddress, m_ADIDir, m_ADIDir, m_SelectedClassID, m_SelectedClassRequestType, m_CurrentPageNumber);
                        Log.d(TAG, "获取点播页面节目URL：" + urlstr);

                        URL url = new URL(urlstr);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // Timeouts are 10 s here, against 5 s for the class request.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(10000);
                        conn.connect();

                        // The records are parsed into this request's own list, which the handler
                        // puts in place of m_ProgramRecordList on the main thread. A status other
                        // than 200 gives an empty page.
                        ArrayList<ProgramRecord> programRecordList = new ArrayList<ProgramRecord>();
                        int searchedCount = 0;
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = conn.getInputStream();

                            ParseXML px = new ParseXML();

                            // The parser's return value is the total match count, which the
                            // handler stores as m_SearchedCount.
                            searchedCount = px.ParseProgramADIXML(inputStream, programRecordList);
                        }

                        // arg1 carries the request number for the staleness check, arg2 the total
                        // count, and obj this request's list.
                        m_MessageHandler.obtainMessage(MSG_REQUEST_PROGRAM_OK, requestNumber, searchedCount, programRecordList).sendToTarget();
                        break;

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                    } finally {
                        if (conn != null)
                            conn.disconnect();
                    }

                    if (i == 4) {
                        m_MessageHandler.obtainMessage(MSG_REQUEST_PROGRAM_OK, requestNumber, 0, new ArrayList<ProgramRecord>()).sendToTarget();
                    }
                }

            }
        }.start();
    }

    /**
     * 发送消息
     * 
     * @param what
     */
    private void SendMessage(int what) {
        // Sends a message with only what set, so arg1, arg2 and obj keep their defaults.
        Message msg = new Message();
        msg.what = what;
        m_MessageHandler.sendMessage(msg);
    }

    /**
     * Like SendMessage(what) but also fills arg1.
     */
    private void SendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        m_MessageHandler.sendMessage(msg);
    }

    /**
     * Fills arg1 and arg2, in the same form the handler reads for MSG_SCROLL_OFFSET.
     */
    private void SendMessage(int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        m_MessageHandler.sendMessage(msg);
    }

    /**
     * delay is in milliseconds before the handler receives the message.
     */
    private void SendMessageDelayed(int what, int arg1, int arg2, int delay) {
        Message msg = new Message();

        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        m_MessageHandler.sendMessageDelayed(msg, delay);
    }

    @Override
    /**
     * 返回键关闭当前页面
     */
    public void onBackPressed() {
        // Closes only this screen. A parent class screen opened earlier stays underneath.
        finish();
    }

    /**
     * Shared by InitData, which reads the extras, and the tab click handler, which writes them
     * when opening a child class.
     */
    public static final String BUNDLE_KEY_CLASS_ID = "BUNDLE_KEY_CLASS_ID";
    public static final String BUNDLE_KEY_CLASS_NAME = "BUNDLE_KEY_CLASS_NAME";
}
