/*
 * Builds a search screen in code and shows the results as a paged grid of posters. In UI mode 0
 * the user types by focusing and clicking a 6×6 grid of letter and digit keys, with clear and
 * delete buttons; in mode 1 the user types into an EditText with a search button. Each edit resets
 * to page 1 and calls requestSearchADI. That method clears the posters, starts a spinner and
 * launches a thread that fetches one XML results page and posts it back with its request number.
 * The main-thread handler keeps only the newest request's reply, stores the list and total count,
 * and calls refreshProgram to lay out up to 20 posters, the page indicator, the page arrows and
 * the D-pad focus links. Focusing a page arrow changes the page and searches again, and clicking a
 * poster opens one of two detail activities.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.AlphaImageView;
import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.ProgramRecord;

/**
 * onCreate fills the root RelativeLayout of R.layout.search with views built in code. Their IDs
 * come from the constants below, so RelativeLayout rules and next-focus links can refer to them.
 */
public class SearchActivity extends Activity {

    /**
     * Log tag for the request URL and focus messages.
     */
    private static final String TAG = "Search";

    //控件ID
    public static final int ID_BASE = 4333;
    /**
     * Every view ID is an offset from ID_BASE (4333). The key IDs run from ID_CONTENTBTN_ID (4633)
     * to 4668 for 36 keys, and the poster IDs from ID_POSTER_ID (4533) to 4552 for 20 posters.
     * Neither range overlaps the single IDs here, which matters because layout rules look views up
     * by ID.
     */
    public static final int ID_LINE = ID_BASE + 6;

    /**
     * Poster i gets ID_POSTER_ID + i, so focus links can be computed from an index, for example
     * m_CurrentFocusProgram + ID_POSTER_ID.
     */
    public static final int ID_POSTER_ID = ID_BASE + 200;

    public static final int ID_SEARCH_BAR = ID_BASE + 7556;
    public static final int ID_SEARCH_BTN = ID_BASE + 7557;
    public static final int ID_SEARCH_TITLE = ID_BASE + 7558;
    public static final int ID_SEARCH_EDIT = ID_BASE + 7559;
    public static final int ID_SEARCH_CONTENT = ID_BASE + 7560;
    public static final int ID_CONTENT_LINE = ID_BASE + 7561;
    public static final int ID_CONTENTBTN_CLEAR = ID_BASE + 8898;
    public static final int ID_CONTENTBTN_DEL = ID_BASE + 8899;

    /**
     * Key k of kSearchBtnNameArray gets ID_CONTENTBTN_ID + k. Posters in the first column point
     * their left focus at ID_CONTENTBTN_ID + m_CurrentSearchBtn.
     */
    public static final int ID_CONTENTBTN_ID = ID_BASE + 300;

    public static final int ID_UP_PAGE = ID_BASE + 845;
    public static final int ID_DOWN_PAGE = ID_BASE + 987;

    public static final int ID_CLASSBTN_BASE = ID_BASE + 123;

    public static final int ID_PROGRAM_TITLE_BASE = ID_BASE + 623;


    /**
     * Set in InitData from the application context. It supplies display size, zoom ratio, server
     * address, directories, background name and the current system time.
     */
    public STBApp m_App = null;
    private String m_ServerAddress = "";
    private String m_VDir = "";
    private float m_DisplayWidth = 0;
    private float m_DisplayHeight = 0;
    /**
     * Multiplies the design pixel values used throughout. For example, kMarginLeftRight 160 at a
     * ratio of 1.5 becomes a 240 px margin.
     */
    private float m_ZoomRatio = 1.0f;
    private String m_BGImage = "bg";
    private String m_AppPackageName = "";
    private String m_ADIDir = "";

    /**
     * Replaced as a whole by the handler with the list parsed on the worker thread. Poster tags
     * index into it, so clicks and labels read the record at the same index.
     */
    public ArrayList<ProgramRecord> m_ProgramRecordList = new ArrayList<ProgramRecord>();//节目记录
    /**
     * Requests, clear and delete all recycle the bitmaps held here before clearing the list.
     */
    public ArrayList<Bitmap> m_ImageList = new ArrayList<Bitmap>();//图片列表
    public ArrayList<ImageView> m_ImageViewList = new ArrayList<ImageView> ();//图片列表
    /**
     * The key buttons in index order, which is also their tag order. refreshProgram and the poster
     * focus listener walk this list to retarget right-hand focus.
     */
    public ArrayList<Button> m_SearchBtnList = new ArrayList<Button>();//搜索按钮列表

    //页码
    private int m_CurrentPageNumber = 1;
    /**
     * Total match count taken from msg.arg2, that is, the parser's return value. refreshProgram
     * derives m_PageCount from it.
     */
    private int m_SearchedCount = 0;//搜索结果总计
    /**
     * Computed only when a result has at least one record. Until then it stays 0, so the page-down
     * focus listener never advances.
     */
    private int m_PageCount = 0;//算出的总页数
    private String m_SearchContent = ""; //输入的搜索内容
    /**
     * Incremented on the main thread before each worker starts. Because it only grows, a reply
     * carrying an older number fails the handler's equality check.
     */
    private int m_SearchRequestNumber = 0; //最后一次搜索请求的序号，只显示它的结果

    /**
     * Start at 1 and are recomputed in refreshProgram from the program layout's width before any
     * poster is sized.
     */
    private int m_ImageWidth = 1;
    private int m_ImageHeight = 1;
    private int m_ProgramLeftMargin = 0;
    private int m_ProgramRightMargin = 0;

    /**
     * InitData and InitUI both branch on this value, so it must hold its final value before
     * onCreate calls them.
     */
    private int m_UIMode = 0;//界面：0 软键盘模式   1 键盘输入法

    /**
     * Drives the poster grid, the poster size and the scroll row. InitData lowers it to 4 in mode
     * 0 and leaves it at 5 in mode 1.
     */
    private int m_NumberOfColumns = 5;//展示栏目时的列数

    /**
     * Index of the last focused key. It becomes the left-focus target of first-column posters, so
     * pressing left from the grid returns to that key.
     */
    private int m_CurrentSearchBtn = 0;//当前的搜索按钮号
    /**
     * Index of the last focused poster. Keys in the rightmost key column send right focus to it.
     */
    private int m_CurrentFocusProgram = 0;//当前正在焦点的节目按钮号

    //搜索按钮的名称列表
    private static final String kSearchBtnNameArray[] = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    //一页放置20个项目
    private static final int kNumberPageSize = 20;

    /**
     * With 36 names this gives 6 rows of 6 keys. The literal 6 and 5 used in the right-focus loops
     * depend on this value.
     */
    private static final int kNumberOfColumnsSearchBtn = 6;//搜索按钮的列数

    /**
     * Horizontal margin of the title, the page label and the mode 1 search bar, scaled by
     * m_ZoomRatio.
     */
    private static final int kMarginLeftRight = 160;//左右边距
    private static final int kSearchContentWidth = 360;//输入内容宽度
    /**
     * Height over width of a poster. A poster 168 px wide is 224 px tall.
     */
    private static final float kImageHeightWidthRatio = 4.0f/3.0f;//海报高度宽度比，竖版海报
    private static final int kImageInterval = 20;//海报间隔
    /**
     * Gap between keys. At 0 the keys touch, and the key width is simply the panel width divided
     * by 6.
     */
    private static final int kIntervalSearchBtn = 0;//搜索按钮间隔

    /**
     * Root layout found in InitData. Every view in this screen is added to it or to one of its
     * children.
     */
    private RelativeLayout m_MainLayout = null;

    private TextView m_tvSearchContent = null;
    private RelativeLayout m_SearchBtnLayout = null;
    private Button m_btnSearch = null;
    private EditText m_SearchEdit = null;

    private RelativeLayout m_ProgramLayout = null;
    private ImageView m_LoadingImageView = null;
    private ImageView m_PageUpImageView = null;
    private ImageView m_PageDownImageView = null;
    private TextView m_tvPageInfo = null;

    /**
     * Hosts m_ProgramLayout vertically. The poster focus listener scrolls it so the focused row
     * stays in view.
     */
    private ScrollView m_svProgram = null;

    //消息常量
    private final static int MSG_SCROLL_OFFSET = 116;
    /**
     * For this message, arg1 carries the request number, arg2 the total count and obj the parsed
     * ProgramRecord list.
     */
    private final static int MSG_REQUEST_SEARCH_OK = 222;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before InitData, because InitData looks up MainLayout by ID.
        // InitUI needs that layout and the margins InitData sets.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);

        InitData();
        InitUI();
    }

    /**
     * Copies settings from the application object and picks margins and poster columns for the UI
     * mode. It must run before InitUI.
     */
    void InitData() {
        //获取STB信息
        if (m_App == null) {
            // The cast requires the application class to be STBApp. Otherwise it throws
            // ClassCastException.
            m_App = (STBApp) getApplicationContext();
        }
        m_DisplayWidth = m_App.getDisplayWidth();
        m_DisplayHeight = m_App.getDisplayHeight();
        m_ZoomRatio = m_App.getZoomRatio();

        m_ServerAddress = m_App.getServerAddress();
        m_VDir = m_App.getVDir();
        m_BGImage = m_App.getBGImage();
        m_AppPackageName = m_App.getAppPackageName();
        m_ADIDir = m_App.getADIDir();

        //根据界面模式设置边距和列数
        if (m_UIMode == 0) //软键盘模式
        {
            // Mode 0 leaves room at the left for the key panel. Its 60 px margin plus 360 px width
            // is 420 px, just inside the 426 px left margin of the poster area.
            m_ProgramLeftMargin = 426;
            m_ProgramRightMargin = 80;
            m_NumberOfColumns = 4;
        } else if (m_UIMode == 1) //键盘输入法
        {
            // Mode 1 has no key panel, so the poster area gets symmetric 160 px margins and keeps
            // 5 columns.
            m_ProgramLeftMargin = 160;
            m_ProgramRightMargin = 160;
        }

        //主界面布局
        m_MainLayout = (RelativeLayout) findViewById(R.id.MainLayout);

    }

    //初始化界面
    void InitUI() {
        //背景图
        m_MainLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

        //标题TextView
        TextView tvTitle = new TextView(this);
        // Title at the top left. Its ID anchors the gradient line below it and, in mode 1, the
        // search bar to its right.
        tvTitle.setText("搜  索");
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32.0f * m_ZoomRatio));
        tvTitle.setTextColor(Color.WHITE);
        tvTitle.setShadowLayer(2, 1, 1, Color.BLACK);
        tvTitle.setId(ID_SEARCH_TITLE);
        RelativeLayout.LayoutParams rlpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The 30 px bottom margin sets the gap between the title and the line anchored below it.
        rlpTitle.setMargins((int) (kMarginLeftRight * m_ZoomRatio), (int) (30.0f * m_ZoomRatio), (int) (kMarginLeftRight * m_ZoomRatio), (int) (30.0f * m_ZoomRatio));
        m_MainLayout.addView(tvTitle, rlpTitle);

        // Horizontal separator under the title. ID_LINE anchors the query text, the poster scroll
        // view and the page-up arrow.
        LinearLayout llLine = new LinearLayout(this);
        llLine.setBackgroundResource(R.drawable.gradientline);
        llLine.setId(ID_LINE);
        // The height is a fixed 4 px and is not multiplied by the zoom ratio.
        RelativeLayout.LayoutParams rlpBottomLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 4);
        rlpBottomLine.addRule(RelativeLayout.BELOW, ID_SEARCH_TITLE);
        m_MainLayout.addView(llLine, rlpBottomLine);



        //软键盘模式
        if (m_UIMode == 0) {
            //输入的搜索内容
            m_tvSearchContent = new TextView(this);
            // Shows m_SearchContent in mode 0, where no editable field exists. The listeners
            // update it after every change.
            m_tvSearchContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32.0f * m_ZoomRatio));
            m_tvSearchContent.setTextColor(Color.WHITE);
            m_tvSearchContent.setShadowLayer(2, 1, 1, Color.BLACK);
            m_tvSearchContent.setId(ID_SEARCH_CONTENT);
            m_tvSearchContent.setGravity(Gravity.CENTER_HORIZONTAL);
            // Fixed 360 px design width, shared by the underline and the key panel so all three
            // line up.
            RelativeLayout.LayoutParams rlpSearchContent = new RelativeLayout.LayoutParams((int) (kSearchContentWidth * m_ZoomRatio), RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpSearchContent.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlpSearchContent.addRule(RelativeLayout.BELOW, ID_LINE);
            rlpSearchContent.setMargins((int) (60.0f * m_ZoomRatio), (int) (10.0f * m_ZoomRatio), (int) (10.0f * m_ZoomRatio), (int) (0.0f * m_ZoomRatio));
            m_MainLayout.addView(m_tvSearchContent, rlpSearchContent);

            // A 1 px underline beneath the query text. The key panel is anchored below it.
            LinearLayout llContentLine = new LinearLayout(this);
            llContentLine.setBackgroundResource(R.drawable.gradientline);
            llContentLine.setId(ID_CONTENT_LINE);
            RelativeLayout.LayoutParams rlpContentLine = new RelativeLayout.LayoutParams((int) (kSearchContentWidth * m_ZoomRatio), 1);
            rlpContentLine.setMargins((int) (60.0f * m_ZoomRatio), (int) (0.0f * m_ZoomRatio), (int) (0.0f * m_ZoomRatio), (int) (0.0f * m_ZoomRatio));
            rlpContentLine.addRule(RelativeLayout.BELOW, ID_SEARCH_CONTENT);
            m_MainLayout.addView(llContentLine, rlpContentLine);

            //搜索按钮们
            m_SearchBtnLayout = new RelativeLayout(this);
            // Container for the key grid, the clear button and the delete button, positioned 60 px
            // from the left like the query text.
            RelativeLayout.LayoutParams rlpSearchBtnLayout = new RelativeLayout.LayoutParams((int) (kSearchContentWidth * m_ZoomRatio), RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpSearchBtnLayout.addRule(RelativeLayout.BELOW, ID_CONTENT_LINE);
            rlpSearchBtnLayout.setMargins((int) (60.0f * m_ZoomRatio), (int) (20.0f * m_ZoomRatio), (int) (20.0f * m_ZoomRatio), 0);
            m_MainLayout.addView(m_SearchBtnLayout, rlpSearchBtnLayout);


            //搜索按钮数量
            int iCount = kSearchBtnNameArray.length;
            //行数
            int nRows = iCount / kNumberOfColumnsSearchBtn;
            // Rounds the row count up: 36 / 6 = 6 with no remainder, so 6 rows; 37 keys would give
            // 7.
            if (iCount % kNumberOfColumnsSearchBtn > 0) {
                nRows++;
            }
            //列数
            int nColumns = kNumberOfColumnsSearchBtn;
            // With 36 keys, which is more than 6, the grid uses all 6 columns. A count of 6 or
            // fewer would shrink it to one row of that many.
            if (iCount > kNumberOfColumnsSearchBtn) {
                nColumns = kNumberOfColumnsSearchBtn;
            } else {
                nColumns = iCount;
            }

            //搜索按钮大小
            int nContentBtnWidth = (int) (kSearchContentWidth * m_ZoomRatio) - (int) (kIntervalSearchBtn * m_ZoomRatio) * (kNumberOfColumnsSearchBtn + 1);
            nContentBtnWidth = nContentBtnWidth / kNumberOfColumnsSearchBtn;

            //生成搜索按钮
            for (int i = 0; i < nRows; i++) {
                // Builds keys row by row. Each key is given layout rules that point at keys
                // already created.
                for (int j = 0; j < nColumns; j++) {
                    // Row-major index. For example, i = 2 and j = 3 give 15, the key "P".
                    int jIndex = i * nColumns + j;
                    // Stops an incomplete last row once every name has a key.
                    if (jIndex >= iCount) {
                        break;
                    }
                    //创建搜索按钮
                    final Button btnContent = new Button(this);
                    btnContent.setText(kSearchBtnNameArray[jIndex]);
                    btnContent.setTextColor(Color.WHITE);
                    btnContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0f * m_ZoomRatio));
                    btnContent.setShadowLayer(2, 1, 1, Color.BLACK);
                    btnContent.setBackgroundResource(R.drawable.contentbtn);
                    btnContent.setPadding(0, 0, 0, 0);
                    // i * nColumns + j equals jIndex, so the ID is ID_CONTENTBTN_ID + jIndex.
                    btnContent.setId(ID_CONTENTBTN_ID + i * nColumns + j);
                    // Listeners read the index from the tag, and refreshProgram computes the tag
                    // modulo 6 to find the key's column.
                    btnContent.setTag(jIndex);//放置下标
                    // Kept in index order so list position, tag and ID offset all match.
                    m_SearchBtnList.add(btnContent);

                    //搜索按钮设置下一个焦点
                    if (jIndex < iCount - 1)
                        btnContent.setNextFocusRightId(ID_CONTENTBTN_ID + i * nColumns + 1 + j);
                    else//最后一个，循环到第一个
                        btnContent.setNextFocusRightId(ID_CONTENTBTN_ID);
                    // Left and right focus run through the keys in index order and wrap at both
                    // ends: right from key 35 ("9") goes to key 0 ("A"), and left from key 0 goes
                    // to key 35.
                    if (jIndex > 0)
                        btnContent.setNextFocusLeftId(ID_CONTENTBTN_ID + i * nColumns - 1 + j);
                    else//第一个，循环到最后一个
                        btnContent.setNextFocusLeftId(ID_CONTENTBTN_ID + iCount - 1);
                    if (i == 0) {
                    }

                    // The focus listener is attached further down, so the first key's selected
                    // look is set here by hand rather than by a focus callback.
                    if (jIndex == 0)//第一个搜索按钮
                    {
                        btnContent.setBackgroundResource(R.drawable.contentbtnsel);
                        btnContent.setTextColor(Color.YELLOW);
                        btnContent.requestFocusFromTouch();
                        btnContent.requestFocus();
                    }

                    // Square key, nContentBtnWidth on each side.
                    RelativeLayout.LayoutParams rlpContentBtn = new RelativeLayout.LayoutParams(nContentBtnWidth, nContentBtnWidth);
                    // Key 0 has no rule and sits at the top left. The rest of the first row sits
                    // right of the previous key, the first column sits below the key above, and
                    // every other key uses both rules.
                    if (i == 0 && j > 0)//第一行
                        rlpContentBtn.addRule(RelativeLayout.RIGHT_OF, ID_CONTENTBTN_ID + i * nColumns - 1 + j);
                    if (j == 0 && i > 0)//第一列
                        rlpContentBtn.addRule(RelativeLayout.BELOW, ID_CONTENTBTN_ID + (i - 1) * nColumns + j);
                    if (i > 0 && j > 0) {
                        rlpContentBtn.addRule(RelativeLayout.RIGHT_OF, ID_CONTENTBTN_ID + i * nColumns - 1 + j);
                        rlpContentBtn.addRule(RelativeLayout.BELOW, ID_CONTENTBTN_ID + (i - 1) * nColumns + j);
                    }

                    // With the interval at 0 these margins are 0, so the keys sit edge to edge.
                    rlpContentBtn.setMargins((int) (kIntervalSearchBtn * m_ZoomRatio), (int) (kIntervalSearchBtn * m_ZoomRatio), 0, 0);
                    m_SearchBtnLayout.addView(btnContent, rlpContentBtn);

                    //设置搜索按钮焦点改变事件
                    btnContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                Button button = (Button) view;

                                //记录正在焦点的搜索按钮号
                                m_CurrentSearchBtn = (int) view.getTag();

                                // The selected look pairs the contentbtnsel background with yellow
                                // text.
                                button.setBackgroundResource(R.drawable.contentbtnsel);
                                button.setTextColor(Color.YELLOW);
                            } else {
                                Button button = (Button) view;
                                button.setBackgroundResource(R.drawable.contentbtn);
                                button.setTextColor(Color.WHITE);

                            }
                        }
                    });


                    //设置搜索按钮点击事件
                    btnContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Touch clicks also move focus here, so the focus listener runs as it
                            // would for a D-pad press.
                            view.requestFocusFromTouch();
                            Button button = (Button) view;
                            int iTagNumber = (int) view.getTag();
                            m_CurrentSearchBtn = iTagNumber;

                            // Appends the key's label. Every key press starts a new request from
                            // page 1, so typing "AB" sends two requests, and the reply to the
                            // first is dropped if the second has already been issued.
                            m_SearchContent += button.getText();

                            //显示输入的搜索内容
                            m_tvSearchContent.setText(m_SearchContent);

                            // A new query always starts from the first page.
                            m_CurrentPageNumber = 1;
                            requestSearchADI();
                        }
                    });

                }//for
            }//for

            //清空按钮
            final Button btnClear = new Button(this);
            // Clear button: empties the query and the posters without sending a request.
            btnClear.setText("清空");
            btnClear.setTextColor(Color.WHITE);
            btnClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0f * m_ZoomRatio));
            btnClear.setShadowLayer(2, 1, 1, Color.BLACK);
            btnClear.setBackgroundResource(R.drawable.contentbtn);
            btnClear.setPadding(0, 0, 0, 0);
            btnClear.setId(ID_CONTENTBTN_CLEAR);
            // Right goes to delete, while left and down point back at itself, so focus cannot
            // leave the panel those ways.
            btnClear.setNextFocusRightId(ID_CONTENTBTN_DEL);
            btnClear.setNextFocusLeftId(ID_CONTENTBTN_CLEAR);
            btnClear.setNextFocusDownId(ID_CONTENTBTN_CLEAR);//下去循环

            // Two keys wide plus one interval: at zoom 1 that is 120 × 60 px.
            RelativeLayout.LayoutParams rlpBtnClear = new RelativeLayout.LayoutParams((int) (nContentBtnWidth * 2 + kIntervalSearchBtn * m_ZoomRatio), nContentBtnWidth);
            // Anchored below the last key in the grid, 35 ("9"), which lies in the bottom row.
            // With no horizontal rule it sits at the panel's left edge.
            rlpBtnClear.addRule(RelativeLayout.BELOW, ID_CONTENTBTN_ID + nRows * nColumns - 1);
            rlpBtnClear.setMargins((int) (kIntervalSearchBtn * m_ZoomRatio), (int) (kIntervalSearchBtn * m_ZoomRatio), 0, 0);
            m_SearchBtnLayout.addView(btnClear, rlpBtnClear);

            //设置搜索按钮焦点改变事件
            btnClear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                // Same selected and normal looks as the letter keys, but it does not change
                // m_CurrentSearchBtn.
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        Button button = (Button) view;
                        button.setBackgroundResource(R.drawable.contentbtnsel);
                        button.setTextColor(Color.YELLOW);
                    } else {
                        Button button = (Button) view;
                        button.setBackgroundResource(R.drawable.contentbtn);
                        button.setTextColor(Color.WHITE);
                    }
                }
            });

            //设置搜索按钮点击事件
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.requestFocusFromTouch();
                    // Empties the stored query and its display. The loop below frees the poster
                    // bitmaps.
                    m_SearchContent = "";
                    //显示输入的搜索内容
                    m_tvSearchContent.setText(m_SearchContent);

                    // Bitmaps are recycled before the list is cleared.
                    for (int i = 0; i < m_ImageList.size(); i++) {
                        if (m_ImageList.get(i) != null)
                            m_ImageList.get(i).recycle();
                    }
                    m_ImageList.clear();
                    m_ImageViewList.clear();

                    //清除影片列表
                    if (m_ProgramLayout != null) {
                        // Removes every poster view from the result grid.
                        m_ProgramLayout.removeAllViews();
                    }
                }
            });


            //删除按钮
            final Button btnDel = new Button(this);
            // Delete button: removes the last character of the query and searches again.
            btnDel.setText("删除");
            btnDel.setTextColor(Color.WHITE);
            btnDel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0f * m_ZoomRatio));
            btnDel.setShadowLayer(2, 1, 1, Color.BLACK);
            btnDel.setBackgroundResource(R.drawable.contentbtn);
            btnDel.setPadding(0, 0, 0, 0);
            // Left goes to clear and down stays on itself. Right is left to the system.
            btnDel.setId(ID_CONTENTBTN_DEL);
            btnDel.setNextFocusLeftId(ID_CONTENTBTN_CLEAR);
            btnDel.setNextFocusDownId(ID_CONTENTBTN_DEL);//下去循环

            // Same size as the clear button.
            RelativeLayout.LayoutParams rlpBtnDel = new RelativeLayout.LayoutParams((int) (nContentBtnWidth * 2 + kIntervalSearchBtn * m_ZoomRatio), nContentBtnWidth);
            rlpBtnDel.addRule(RelativeLayout.BELOW, ID_CONTENTBTN_ID + nRows * nColumns - 1);
            // Right-aligned in the 360 px panel, so it lines up with the last two key columns,
            // since 6 × 60 = 360 at zoom 1.
            rlpBtnDel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlpBtnDel.setMargins((int) (0 * m_ZoomRatio), (int) (kIntervalSearchBtn * m_ZoomRatio), (int) (0 * m_ZoomRatio), 0);
            m_SearchBtnLayout.addView(btnDel, rlpBtnDel);

            //设置搜索按钮焦点改变事件
            btnDel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        Button button = (Button) view;
                        button.setBackgroundResource(R.drawable.contentbtnsel);
                        button.setTextColor(Color.YELLOW);
                    } else {
                        Button button = (Button) view;
                        button.setBackgroundResource(R.drawable.contentbtn);
                        button.setTextColor(Color.WHITE);
                    }
                }
            });

            //设置搜索按钮点击事件
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.requestFocusFromTouch();

                    // A query of one or zero characters becomes empty, so substring is only called
                    // when at least two characters remain.
                    if (m_SearchContent.length() > 1)
                        m_SearchContent = m_SearchContent.substring(0, m_SearchContent.length() - 1);
                    else
                        m_SearchContent = "";

                    //显示输入的搜索内容
                    m_tvSearchContent.setText(m_SearchContent);

                    // When the query is empty, the posters are cleared and the method returns
                    // without sending a request.
                    if (m_SearchContent.equals("")) {
                        for (int i = 0; i < m_ImageList.size(); i++) {
                            if (m_ImageList.get(i) != null)
                                m_ImageList.get(i).recycle();
                        }
                        m_ImageList.clear();
                        m_ImageViewList.clear();

                        //清除影片列表
                        if (m_ProgramLayout != null) {
                            m_ProgramLayout.removeAllViews();
                        }

                        return;
                    }

                    // A shortened, non-empty query searches again from page 1.
                    m_CurrentPageNumber = 1;
                    requestSearchADI();
                }
            });

        }
        //自带键盘模式
        else if (m_UIMode == 1) {
            //搜索条
            RelativeLayout rlSearchBar = new RelativeLayout(this);
            // Search bar for mode 1, placed right of the title with the same top offset.
            rlSearchBar.setId(ID_SEARCH_BAR);
            RelativeLayout.LayoutParams rlpSearchBar = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpSearchBar.addRule(RelativeLayout.RIGHT_OF, ID_SEARCH_TITLE);
            rlpSearchBar.setMargins((int) (0 * m_ZoomRatio), (int) (30.0f * m_ZoomRatio), (int) (kMarginLeftRight * m_ZoomRatio), 0);
            m_MainLayout.addView(rlSearchBar, rlpSearchBar);

            //编辑框
            m_SearchEdit = new EditText(this);
            // IME_ACTION_SEARCH gives the soft keyboard a search action, which the editor listener
            // below handles.
            m_SearchEdit.setHint("请输入搜索内容...");
            m_SearchEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0f * m_ZoomRatio));
            m_SearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            m_SearchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            m_SearchEdit.setId(ID_SEARCH_EDIT);
            m_SearchEdit.setBackgroundResource(R.drawable.etselector);
            m_SearchEdit.setHintTextColor(Color.WHITE);
            m_SearchEdit.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams rlpEdit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The edit box fills the space left of the search button inside the bar.
            rlpEdit.addRule(RelativeLayout.LEFT_OF, ID_SEARCH_BTN);
            rlpEdit.addRule(RelativeLayout.CENTER_VERTICAL);
            rlpEdit.setMargins(0, 0, (int) (5.0f * m_ZoomRatio), 0);
            rlSearchBar.addView(m_SearchEdit, rlpEdit);
            // On the search action, reads the text, searches page 1 and hides the soft keyboard.
            // Other action IDs do nothing.
            m_SearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        //根据当前涌入的搜索内容搜索
                        m_SearchContent = m_SearchEdit.getText().toString();
                        m_CurrentPageNumber = 1;
                        requestSearchADI();

                        //关闭软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                android.content.Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(m_SearchEdit.getWindowToken(), 0);
                    }

                    // Returning false leaves the action unconsumed, so the system still applies
                    // its default handling.
                    return false;
                }
            });

            //搜索按钮
            m_btnSearch = new Button(this);
            // The button has no text. Its look comes from the btnsearch backgrounds, which the
            // focus listener swaps.
            m_btnSearch.setTextColor(Color.WHITE);
            m_btnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (20.0f * m_ZoomRatio));
            m_btnSearch.setShadowLayer(2, 1, 1, Color.BLACK);
            m_btnSearch.setBackgroundResource(R.drawable.btnsearch);
            m_btnSearch.setPadding(0, 0, 0, 0);
            m_btnSearch.setId(ID_SEARCH_BTN);
            RelativeLayout.LayoutParams rlpBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rlpBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlpBtn.addRule(RelativeLayout.CENTER_VERTICAL);
            rlpBtn.setMargins((int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio));
            rlSearchBar.addView(m_btnSearch, rlpBtn);
            // Swaps between the normal and selected backgrounds as focus changes.
            m_btnSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ((Button) view).setBackgroundResource(R.drawable.btnsearchsel);
                    } else {
                        ((Button) view).setBackgroundResource(R.drawable.btnsearch);
                    }
                }
            });
            // Clicking searches with the current text from page 1, but unlike the editor action it
            // leaves the keyboard open.
            m_btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //根据当前涌入的搜索内容搜索
                    m_SearchContent = m_SearchEdit.getText().toString();
                    m_CurrentPageNumber = 1;
                    requestSearchADI();
                }
            });

        }//end 自带输入法的搜索模式

        //显示第几页标签
        m_tvPageInfo = new TextView(this);
        // Page indicator such as "2 / 3". refreshProgram fills it, and it stays empty when there
        // are no results.
        m_tvPageInfo.setTextColor(Color.WHITE);
        m_tvPageInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * m_ZoomRatio);
        m_tvPageInfo.setGravity(Gravity.RIGHT);
        RelativeLayout.LayoutParams rlpPageInfo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (40 * m_ZoomRatio));
        // No vertical rule is set, so it sits 50 px below the top of the main layout,
        // right-aligned by gravity.
        rlpPageInfo.setMargins((int) (kMarginLeftRight * m_ZoomRatio), (int) (50.0f * m_ZoomRatio), (int) (40.0f * m_ZoomRatio), 0);
        m_MainLayout.addView(m_tvPageInfo, rlpPageInfo);

        //展示内容
        m_svProgram = new ScrollView(this);
        // Result area below the separator. Hiding the scroll bar leaves scrolling to the poster
        // focus listener.
        m_svProgram.setVerticalScrollBarEnabled(false);
        // Fixed 506 px design height, with the mode's left and right margins.
        RelativeLayout.LayoutParams rlpProgramLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (506 * m_ZoomRatio));
        rlpProgramLayout.setMargins((int) (m_ProgramLeftMargin * m_ZoomRatio), (int) (30.0f * m_ZoomRatio), (int) (m_ProgramRightMargin * m_ZoomRatio), (int) (25.0f * m_ZoomRatio));
        rlpProgramLayout.addRule(RelativeLayout.BELOW, ID_LINE);
        m_MainLayout.addView(m_svProgram, rlpProgramLayout);

        // Vertical wrapper, because a ScrollView holds a single child.
        LinearLayout llScrollLayout = new LinearLayout(this);
        llScrollLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rlpScrollLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        m_svProgram.addView(llScrollLayout, rlpScrollLayout);

        //ProgramLayout
        m_ProgramLayout = new RelativeLayout(this);
        // Turning off clipping lets child views draw outside their own bounds within the poster
        // grid.
        m_ProgramLayout.setClipChildren(false);
        m_ProgramLayout.setClipToPadding(false);

        LinearLayout.LayoutParams llpProgramLayout = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llScrollLayout.addView(m_ProgramLayout, llpProgramLayout);

        //LoadingImage
        m_LoadingImageView = new ImageView(this);
        // Hidden until requestSearchADI shows and spins it.
        m_LoadingImageView.setVisibility(View.INVISIBLE);
        m_LoadingImageView.setImageResource(R.drawable.loading);
        // Fixed 120 × 120 px, not scaled by zoom.
        RelativeLayout.LayoutParams rlpLoadingImage = new RelativeLayout.LayoutParams(120, 120);
        rlpLoadingImage.addRule(RelativeLayout.CENTER_VERTICAL);
        if (m_UIMode == 0) {
            // Mode 0 centres it in the poster area: left margin plus half the remaining width.
            // With a 1280 px display at zoom 1, that is 426 + (1280 − 426 − 120 − 80) / 2 = 426 +
            // 327 = 753.
            rlpLoadingImage.setMargins((int) (m_ProgramLeftMargin * m_ZoomRatio) + (int) (m_DisplayWidth - (m_ProgramLeftMargin * m_ZoomRatio) - 120 - (m_ProgramRightMargin * m_ZoomRatio)) / 2, 0, 0, 0);
        } else if (m_UIMode == 1) {
            rlpLoadingImage.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        m_MainLayout.addView(m_LoadingImageView, rlpLoadingImage);


        //上页
        m_PageUpImageView = new ImageView(this);
        // Page-up arrow, hidden until refreshProgram shows it on pages after the first.
        m_PageUpImageView.setImageResource(R.drawable.pageup);
        m_PageUpImageView.setVisibility(View.INVISIBLE);
        m_PageUpImageView.setId(ID_UP_PAGE);
        // Must be focusable so top-row posters can send up focus to it.
        m_PageUpImageView.setFocusable(true);
        m_PageUpImageView.setFocusableInTouchMode(true);
        // Fixed 53 × 33 px, not scaled by zoom.
        RelativeLayout.LayoutParams rlpPageup = new RelativeLayout.LayoutParams(53, 33);
        rlpPageup.addRule(RelativeLayout.BELOW, ID_LINE);
        if (m_UIMode == 0) {
            // Same centring as the spinner: 426 + (1280 − 426 − 53 − 80) / 2. Here (int) 721 / 2 =
            // 360, so the left margin is 786.
            rlpPageup.setMargins((int) (m_ProgramLeftMargin * m_ZoomRatio) + (int) (m_DisplayWidth - (m_ProgramLeftMargin * m_ZoomRatio) - 53 - (m_ProgramRightMargin * m_ZoomRatio)) / 2, 0, 0, 0);
        } else if (m_UIMode == 1) {
            rlpPageup.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        m_MainLayout.addView(m_PageUpImageView, rlpPageup);
        // Paging happens on focus, not on click. Moving focus onto the arrow drops one page and
        // searches again, after which refreshProgram asks for focus on the first poster.
        m_PageUpImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On page 1 nothing happens, so focus can rest on the arrow without a request.
                    if (m_CurrentPageNumber > 1) {
                        m_CurrentPageNumber--;
                        requestSearchADI();
                    }
                }
            }
        });
        // A tap moves focus to the arrow, and the focus listener does the paging.
        m_PageUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.requestFocusFromTouch();
            }
        });


        //下页
        m_PageDownImageView = new ImageView(this);
        // Page-down arrow, pinned to the bottom of the main layout.
        m_PageDownImageView.setImageResource(R.drawable.pagedown);
        m_PageDownImageView.setVisibility(View.INVISIBLE);
        m_PageDownImageView.setId(ID_DOWN_PAGE);
        m_PageDownImageView.setFocusable(true);
        m_PageDownImageView.setFocusableInTouchMode(true);
        RelativeLayout.LayoutParams rlpPagedown = new RelativeLayout.LayoutParams(53, 33);
        // Only vertical placement comes from this rule. Horizontal placement comes from the margin
        // or the centring rule below.
        rlpPagedown.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (m_UIMode == 0) {
            // Same centring formula as the page-up arrow, plus a 10 px bottom margin.
            rlpPagedown.setMargins((int) (m_ProgramLeftMargin * m_ZoomRatio) + (int) (m_DisplayWidth - (m_ProgramLeftMargin * m_ZoomRatio) - 53 - (m_ProgramRightMargin * m_ZoomRatio)) / 2, 0, 0, (int) (10.0f * m_ZoomRatio));
        } else if (m_UIMode == 1) {
            rlpPagedown.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        m_MainLayout.addView(m_PageDownImageView, rlpPagedown);
        // Advances only while the current page is below m_PageCount. That is 0 until a non-empty
        // result arrives, so the arrow cannot page before then.
        m_PageDownImageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (m_CurrentPageNumber < m_PageCount) {
                        m_CurrentPageNumber++;
                        requestSearchADI();
                    }
                }
            }
        });
        // A tap moves focus to the arrow, and the focus listener does the paging.
        m_PageDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.requestFocusFromTouch();
            }
        });

    }

    //请求搜索一个接口
    public void requestSearchADI() {
        //重置图片列表
        for (int i = 0; i < m_ImageList.size(); i++) {
            // Frees held bitmaps before the lists are cleared for the new results.
            if (m_ImageList.get(i) != null)
                m_ImageList.get(i).recycle();
        }
        m_ImageList.clear();
        m_ImageViewList.clear();

        //清除影片列表
        if (m_ProgramLayout != null) {
            // Clears the old posters at once, so they do not stay on screen while the new page
            // loads.
            m_ProgramLayout.removeAllViews();
        }

        //显示转动画
        m_LoadingImageView.setVisibility(View.VISIBLE);
        // 3600 degrees over 10000 ms is one turn per second. Animation.INFINITE repeats without
        // end until refreshProgram clears the animation.
        Animation animation = new RotateAnimation(0, 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);//中心旋转
        // Ten seconds per 3600° cycle.
        animation.setDuration(10000);
        animation.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the turn speed even instead of easing at each cycle
        // boundary.
        animation.setInterpolator(new LinearInterpolator());

        // The spinner runs until refreshProgram clears the animation. That happens on every
        // accepted reply, including empty ones.
        m_LoadingImageView.startAnimation(animation);

        // The number is taken before the thread starts and is captured as a final local. The first
        // search is 1, and each reply carries its own number back to the handler.
        final int requestNumber = ++m_SearchRequestNumber;
        // Each request gets its own thread, so several can run at once. The handler decides which
        // reply is shown.
        new Thread()
        {
            @Override
            public void run(){
                super.run();
                // Allows up to 5 attempts. Only an exception thrown before the return below starts
                // another attempt. A response other than 200 still ends the loop and posts the
                // message, with no results.
                int sendTime = 5;//请求次数限制
                while(sendTime-- > 0)
                {
                    // Set to null for each attempt so the finally block disconnects only a
                    // connection that was opened.
                    HttpURLConnection httpURLConnection = null;
                    try
                    {
                        // Encodes the query as UTF-8 and rewrites URLEncoder's "+" for a space as
                        // "%20": "a b" becomes "a+b", then "a%20b". A literal "+" is encoded as
                        // "%2B" and turned back into "+" only after that step, so it is not taken
                        // for a space.
                        String keyEncode = URLEncoder.encode(m_SearchContent, "utf-8");
                        keyEncode = keyEncode.replaceAll("\\+","%20");//替换引起的问题：空格
                        keyEncode = keyEncode.replaceAll("\\+","%20");//替换引起的问题：空格
                        // Puts some reserved characters back in literal form. For example, "x=1"
                        // encodes to "x%3D1" and is restored to "x=1".
                        keyEncode = keyEncode.replaceAll("%3A",":");
                        keyEncode = keyEncode.replaceAll("%2F","/");
                        keyEncode = keyEncode.replaceAll("%3F","?");
                        keyEncode = keyEncode.replaceAll("%3D","=");
                        keyEncode = keyEncode.replaceAll("%2C",",");
                        keyEncode = keyEncode.replaceAll("%2B","+");
                        keyEncode = keyEncode.replaceAll("%26","&");
                        // Reads m_CurrentPageNumber and m_SearchContent from the fields at this
                        // moment. Page 2 of "AB" yields ...pagesize=20&page=2&searchkey=AB.
                        String urlString = String.format("http://%s/%s/pad/portal/Get_search_%s.ashx?pagesize=%d&page=%d&searchkey=%s", m_ServerAddress, m_VDir, m_ADIDir, kNumberPageSize, m_CurrentPageNumber, keyEncode);
                        Log.d(TAG, "Search URL：" + urlString);

                        URL url = new URL(urlString);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        httpURLConnection.setRequestMethod("GET");
                        // Connecting and reading are each limited to 5000 ms, so a stalled attempt
                        // fails with an IOException and the loop retries.
                        httpURLConnection.setConnectTimeout(5000);
                        httpURLConnection.setReadTimeout(5000);
                        httpURLConnection.connect();
                        // The results are parsed into this request's own list, which the handler
                        // puts in place of m_ProgramRecordList on the main thread.
                        ArrayList<ProgramRecord> programRecordList = new ArrayList<ProgramRecord>();
                        // Stays 0 when the response is not 200, so the reply shows no results.
                        int searchedCount = 0;
                        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            ParseXML parseXML = new ParseXML();
                            // The parser fills this request's list and returns a count, which
                            // becomes m_SearchedCount and sets the page count.
                            searchedCount = parseXML.ParseProgramADIXML(inputStream, programRecordList);
                        }

                        //发消息，是否获取成功，都显示界面
                        m_RequestHttpHandler.obtainMessage(MSG_REQUEST_SEARCH_OK, requestNumber, searchedCount, programRecordList).sendToTarget();
                        // Ends the thread after one reply. The finally block still runs and
                        // disconnects.
                        return;
                    }
                    catch(IOException e)  {
                        // Network and XML errors are printed, and the while loop moves on to the
                        // next attempt.
                        e.printStackTrace();
                    }catch (SAXException e){
                        e.printStackTrace();
                    }
                    catch (ParserConfigurationException e){
                        e.printStackTrace();
                    }
                    catch(Throwable t){
                        // Any other Throwable also leads to a retry, without printing.
                        continue;
                    }
                    finally {
                        // Runs after every attempt, whether it succeeded, failed or returned.
                        if (httpURLConnection != null)
                            httpURLConnection.disconnect();
                    }
                }
                //5次都失败：显示没有结果，停止转动画
                m_RequestHttpHandler.obtainMessage(MSG_REQUEST_SEARCH_OK, requestNumber, 0, new ArrayList<ProgramRecord>()).sendToTarget();
            }
        }.start();
    }


    //刷新节目列表
    void refreshProgram() {
        // Stops the spinner for every accepted reply, before the empty-result check.
        m_LoadingImageView.clearAnimation();
        m_LoadingImageView.setVisibility(View.INVISIBLE);

        // Guards against the grid not existing. After this point the page label and posters are
        // rebuilt.
        if (m_ProgramLayout == null) return;
        // Clears any views left from a previous call before building the new grid.
        m_ProgramLayout.removeAllViews();

        // Stays empty when the reply has no records, because only the branch for non-empty results
        // sets it.
        m_tvPageInfo.setText("");

        //显示条目（一页20个列表项目）
        int iCount = m_ProgramRecordList.size() < kNumberPageSize ? m_ProgramRecordList.size() : kNumberPageSize;

        //行数
        int nRows = iCount / m_NumberOfColumns;
        // Rounds the row count up. For example, 18 records in 4 columns give 4 rows plus a
        // remainder of 2, so 5 rows.
        if (iCount % m_NumberOfColumns > 0) {
            nRows++;
        }
        //列数
        int nColumns = m_NumberOfColumns;
        // With fewer records than columns, a single row of that many is built. The ID arithmetic
        // below uses this nColumns.
        if (iCount > m_NumberOfColumns) {
            nColumns = m_NumberOfColumns;
        } else {
            nColumns = iCount;
        }

        // Divides the layout width by m_NumberOfColumns rather than nColumns, so poster size does
        // not depend on how many results arrived. At zoom 1 with a 774 px width and 4 columns:
        // (774 − 100) / 4 = 168 px wide and 224 px tall.
        m_ImageWidth = (m_ProgramLayout.getWidth() - (int) (kImageInterval * m_ZoomRatio) * (m_NumberOfColumns + 1)) / m_NumberOfColumns;
        m_ImageHeight = (int) (m_ImageWidth * kImageHeightWidthRatio);

        //生成节目海报
        if (iCount > 0) {
            //启用搜索按钮向右焦点
            for (int i = 0; i < m_SearchBtnList.size(); i++) {
                // Runs before any poster has focus in this call, so it sends right focus to the
                // poster remembered from earlier.
                Button button = m_SearchBtnList.get(i);
                // A tag % 6 of 5 marks the rightmost column of the key grid. This 6 and 5 must
                // follow kNumberOfColumnsSearchBtn. Pressing right on those keys moves to the
                // most recently focused poster.
                int nColumn = (int) button.getTag() % 6;
                // Logs each key's column while retargeting.
                Log.d(TAG, "nColumn=" + nColumn);
                if (nColumn == 5) {
                    // Keys at index 5, 11, 17 and so on get this target. That links the right edge
                    // of the key grid to the poster area.
                    button.setNextFocusRightId(m_CurrentFocusProgram + ID_POSTER_ID);
                }
            }


            // Rounds pages up: 45 results at 20 per page give 2 plus a remainder of 5, so 3 pages.
            m_PageCount = m_SearchedCount / kNumberPageSize;
            if (m_SearchedCount % kNumberPageSize > 0)
                m_PageCount++;
            // The up arrow is shown only after page 1.
            if (m_CurrentPageNumber > 1)
                m_PageUpImageView.setVisibility(View.VISIBLE);
            else
                m_PageUpImageView.setVisibility(View.INVISIBLE);
            // The down arrow is hidden only on exactly the last page.
            if (m_CurrentPageNumber == m_PageCount)
                m_PageDownImageView.setVisibility(View.INVISIBLE);
            else
                m_PageDownImageView.setVisibility(View.VISIBLE);
            // Prints the current page over the total, for example "2 / 3".
            String sPageInfo = String.format("%d / %d", m_CurrentPageNumber, m_PageCount);
            m_tvPageInfo.setText(sPageInfo);

            // Builds the posters row by row, with the same ID and layout scheme as the key grid.
            for (int i = 0; i < nRows; i++) {
                for (int j = 0; j < nColumns; j++) {
                    // Row-major index into m_ProgramRecordList. It is also the poster's tag and ID
                    // offset.
                    int jIndex = i * nColumns + j;
                    if (jIndex >= iCount) {
                        break;
                    }
                    // Its fields are set before init() is called below.
                    AlphaImageView imageView = new AlphaImageView(this);
                    imageView.m_bRoundCorner = true;//圆角
                    imageView.m_bReflected = true;
                    imageView.m_RoundCornerradius = 12;
                    imageView.m_ZoomRatio = m_ZoomRatio;
                    // Carries the programme name for the poster text.
                    imageView.m_Text = m_ProgramRecordList.get(jIndex).m_Name;
                    imageView.m_FocusZoomRatio = 1.15f;
                    imageView.m_bShowText = true;

                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Shows a placeholder until the downloader delivers the thumbnail.
                    imageView.setImageResource(getResources().getIdentifier("placeholder", "drawable", m_AppPackageName));

                    //设置知新图片
                    {
                        // A poster gets the new label while the system time is less than the
                        // publish time plus 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms, which is 3
                        // days. That product still fits in an int before it is added to the long.
                        long lPublisherDate = Common.DateTime2Long1(m_ProgramRecordList.get(jIndex).m_PublisherDate);
                        if (m_App.getSystemDateTime() < (lPublisherDate + 1000 * 60 * 60 * 24 * 3)) {
                            imageView.setLabImageResource(getResources().getIdentifier("newlab", "drawable", m_AppPackageName));
                        }
                    }

                    imageView.setClickable(true);
                    imageView.setFocusable(true);
                    imageView.setFocusableInTouchMode(true);
                    // i * nColumns + j equals jIndex, so the poster's ID is ID_POSTER_ID + jIndex.
                    imageView.setId(ID_POSTER_ID + i * nColumns + j);
                    // Listeners read the record index from the tag.
                    imageView.setTag(jIndex);//放置下标
                    imageView.init();

                    // With an empty thumbnail path nothing is downloaded, and the placeholder
                    // stays.
                    if (!m_ProgramRecordList.get(jIndex).m_ThumbnailImageURL.equals("")) {
                        //生成海报地址
                        String urlString = String.format("http://%s%s", m_ServerAddress, m_ProgramRecordList.get(jIndex).m_ThumbnailImageURL);

                        //多线程加载海报图片
                        ImageDownloader imageDownloader = new ImageDownloader();
                        // Asks the downloader for an image sized to the poster computed above.
                        imageDownloader.setNewSize(m_ImageWidth, m_ImageHeight);
                        imageDownloader.setScaleType(5);
                        imageDownloader.setImageView(imageView);
                        // Starts a separate download for each poster with a thumbnail.
                        imageDownloader.execute(urlString);
                    }

                    //设置下一个焦点
                    if (jIndex < iCount - 1)
                        imageView.setNextFocusRightId(ID_POSTER_ID + i * nColumns + 1 + j);
                    else//最后一个，循环到第一个
                        imageView.setNextFocusRightId(ID_POSTER_ID);
                    // Left and right focus run in index order and wrap at both ends, as the keys
                    // do.
                    if (jIndex > 0)
                        imageView.setNextFocusLeftId(ID_POSTER_ID + i * nColumns - 1 + j);
                    else//第一个，循环到最后一个
                        imageView.setNextFocusLeftId(ID_POSTER_ID + iCount - 1);
                    //第一列
                    if (j == 0 && m_UIMode == 0) {
                        // In mode 0, first-column posters send left focus back to the last focused
                        // key instead of wrapping.
                        imageView.setNextFocusLeftId(ID_CONTENTBTN_ID + m_CurrentSearchBtn);
                    }
                    //第一行
                    if (i == 0 && m_CurrentPageNumber > 1) {
                        // Top-row posters send up focus to the page-up arrow only after page 1.
                        imageView.setNextFocusUpId(ID_UP_PAGE);
                    }
                    //最后一行
                    if (i == nRows - 1) {
                        //最后一页
                        if (m_CurrentPageNumber == m_PageCount) {
                            // On the last page, down focus points at the poster itself, so it goes
                            // nowhere. On other pages it points at the page-down arrow, whose
                            // focus listener loads the next page.
                            imageView.setNextFocusDownId(ID_POSTER_ID + i * nColumns + j);
                        } else {
                            imageView.setNextFocusDownId(ID_DOWN_PAGE);
                        }

                    }

                    // Asks for focus on the first poster so D-pad navigation starts in the
                    // results.
                    if (jIndex == 0)//第一个Program
                    {
                        imageView.requestFocusFromTouch();
                        imageView.requestFocus();
                    }

                    // All posters share the size computed above.
                    RelativeLayout.LayoutParams rlpProgramLayout = new RelativeLayout.LayoutParams(m_ImageWidth, m_ImageHeight);
                    // Same chaining as the key grid: the first row is chained to the right, the
                    // first column downward, and the rest both ways.
                    if (i == 0 && j > 0)//第一行
                        rlpProgramLayout.addRule(RelativeLayout.RIGHT_OF, ID_POSTER_ID + i * nColumns - 1 + j);
                    if (j == 0 && i > 0)//第一列
                        rlpProgramLayout.addRule(RelativeLayout.BELOW, ID_POSTER_ID + (i - 1) * nColumns + j);
                    if (i > 0 && j > 0) {
                        rlpProgramLayout.addRule(RelativeLayout.RIGHT_OF, ID_POSTER_ID + i * nColumns - 1 + j);
                        rlpProgramLayout.addRule(RelativeLayout.BELOW, ID_POSTER_ID + (i - 1) * nColumns + j);
                    }

                    // A 20 px scaled gap to the left of and above each poster.
                    rlpProgramLayout.setMargins((int) (kImageInterval * m_ZoomRatio), (int) (kImageInterval * m_ZoomRatio), 0, 0);
                    m_ProgramLayout.addView(imageView, rlpProgramLayout);

                    //设置海报焦点改变事件
                    imageView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            if (hasFocus) {
                                //记录正在焦点的节目按钮号
                                int iTagNumber = (int) view.getTag();
                                m_CurrentFocusProgram = iTagNumber;

                                //启用搜索按钮向右焦点
                                for (int i = 0; i < m_SearchBtnList.size(); i++) {
                                    Button button = m_SearchBtnList.get(i);
                                    int nColumn = (int) button.getTag() % 6;
                                    Log.d(TAG, "nColumn=" + nColumn);
                                    if (nColumn == 5) {
                                        button.setNextFocusRightId(m_CurrentFocusProgram + ID_POSTER_ID);
                                    }
                                }

                                // The row uses m_NumberOfColumns, which matches nColumns whenever
                                // the grid has more than one row.
                                int nRow = iTagNumber / m_NumberOfColumns;
                                // Scrolls in steps of two rows: (int)(nRow / 2) × (2 × height + 40
                                // × zoom). For example, poster 9 in 4 columns is in row 2, so the
                                // target is 1 × (2 × 224 + 40) = 488 at zoom 1. Rows 0 and 1
                                // scroll to 0.
                                m_svProgram.smoothScrollTo(0, (int) (nRow / 2.0f) * ((int) (view.getHeight() * 2 + 40.0f * m_ZoomRatio)));

                            } else {
                                // Logs the index of the poster that lost focus.
                                Log.d(TAG, "失去焦点" + (int) view.getTag());
                            }
                        }
                    });

                    //设置点击事件,点击后进入详情界面
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int iTagNumber = (int) view.getTag();
                            if (!m_ProgramRecordList.get(iTagNumber).m_ID.equals(""))
                                ShowDetailActivity(iTagNumber);
                        }
                    });

                }
            }

            //LastSeparator
            LinearLayout llLastSeparator = new LinearLayout(this);
            RelativeLayout.LayoutParams rlpLastSeparator = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            rlpLastSeparator.addRule(RelativeLayout.BELOW, ID_POSTER_ID + iCount - 1);
            rlpLastSeparator.setMargins(0, (int) (kImageInterval * m_ZoomRatio), 0, 0);
            llLastSeparator.setBackgroundColor(Color.TRANSPARENT);
            m_ProgramLayout.addView(llLastSeparator, rlpLastSeparator);

        }


    }

    //显示详情界面
    void ShowDetailActivity(int index) {
        // Ignores indexes beyond the current list.
        if (index < m_ProgramRecordList.size()) {
            // Records whose m_IsResource is exactly "1" open ResourceReaderActivity, and all
            // others open DetailActivity.
            if (m_ProgramRecordList.get(index).m_IsResource.equals("1")) {
                Intent intent = new Intent(this, ResourceReaderActivity.class);
                // putExtra takes the record itself, which requires ProgramRecord to be
                // Serializable or Parcelable.
                intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_ProgramRecordList.get(index));
                startActivity(intent);

            } else {
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_ProgramRecordList.get(index));
                startActivity(intent);
            }

        }
    }

    //---------------------------消息Handler---------------------------------
    //主线程handler，用来接收消息，刷新界面
    public Handler m_RequestHttpHandler = new Handler() {
        // Created without an explicit Looper during activity construction, so it uses the main
        // thread's looper. That lets it touch views.
        @Override
        public void handleMessage(Message msg) {
            // Handles two message types: scroll requests and search replies.
            switch (msg.what) {
                // Scrolls the result area to x = arg1 and y = arg2.
                case MSG_SCROLL_OFFSET:
                    m_svProgram.smoothScrollTo(msg.arg1, msg.arg2);
                    break;
                // Replies are accepted only when arg1 equals the latest request number.
                case MSG_REQUEST_SEARCH_OK:
                    //连续按键时几个请求同时进行，较早请求的晚到结果丢弃
                    if (msg.arg1 == m_SearchRequestNumber) {
                        // The worker built a new list for this reply, so the handler takes it over
                        // directly.
                        m_ProgramRecordList = (ArrayList<ProgramRecord>) msg.obj;
                        m_SearchedCount = msg.arg2;
                        // Rebuilds the grid, including stopping the spinner when the list is
                        // empty.
                        refreshProgram();
                    }
                    break;
            }
            // Passes the message on to the base Handler after local handling.
            super.handleMessage(msg);
        }
    };

    /**
     * Builds a Message with only `what` set and queues it to m_RequestHttpHandler.
     */
    private void SendMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        m_RequestHttpHandler.sendMessage(msg);
    }

    /**
     * Same, with arg1 set as well.
     */
    private void SendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        m_RequestHttpHandler.sendMessage(msg);
    }

    /**
     * Same, with arg1 and arg2 set.
     */
    private void SendMessage(int what, int arg1, int arg2) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        m_RequestHttpHandler.sendMessage(msg);
    }

    /**
     * Queues the message to be handled after `delay` milliseconds.
     */
    private void SendMessageDelayed(int what, int arg1, int arg2, int delay) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        m_RequestHttpHandler.sendMessageDelayed(msg, delay);
    }
    //--------------------------------|---------------------------------
}
