/*
 * Shows the detail screen for one program: title, poster, metadata, a play button and one button
 * per part, with a way to favorite the program and to launch a player that reports back where it
 * stopped. onCreate reads settings from the application object and the ProgramRecord extra, builds
 * the views, then starts a background thread that downloads and parses the part list over HTTP and
 * posts a message to a UI-thread Handler, whose AddParts reveals the play button and adds part
 * buttons. Playing picks a stream, looks up a saved position in the local SQLite file
 * playedrecords.db, may ask whether to resume, then starts PlayerEx or PlayerExIJK for a result.
 * The same database holds a record table of played positions and a favorite table, each created on
 * first write when a probe query throws. m_PartRecordList is shared by the fetch thread, the
 * handler, the play path and the player intent.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.ImageDownloader;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.PartRecord;
import viewgood.DataStructure.ProgramRecord;
import viewgood.DataStructure.StreamRecord;

public class DetailActivity extends Activity {
    private static final String TAG = "Detail";
    private String m_ServerAddress = "";                            //服务器IP
    private String m_DefaultStream = "";                            //默认码流类型
    /**
     * Ids for views built in code, so that RelativeLayout rules such as BELOW and RIGHT_OF can
     * refer to siblings; part buttons use their own range starting at 678.
     */
    public static final int ID_BASE = 2888;
    public static final int ID_TITLE = ID_BASE + 1;
    public static final int ID_IMAGE = ID_BASE + 2;
    public static final int ID_SV_INFO = ID_BASE + 3;
    public static final int ID_BTN_PLAY = ID_BASE + 4;
    public static final int ID_BTN_FAVORITE = ID_BASE + 5;
    /**
     * Passed to startActivityForResult and checked in onActivityResult to recognise the player's
     * return.
     */
    public static final int REQUEST_CODE = 0x00;

    /**
     * Cleared and refilled by the fetch thread, then read on the UI thread by AddParts and
     * PlayPart and sent whole to the player as an extra.
     */
    public ArrayList<PartRecord> m_PartRecordList = new ArrayList<PartRecord>();//分集节目列表
    /**
     * Handed to ImageDownloader for the poster bitmaps; onBackPressed recycles every non-null
     * entry and empties it.
     */
    public ArrayList<Bitmap> m_ImageList = new ArrayList<Bitmap>();

    private float m_DisplayWidth = 0;                               //显示宽度
    private float m_DisplayHeight = 0;                              //显示高度
    /**
     * Multiplies every hard-coded pixel size below; with a ratio of 1.5 the 360 by 270 poster box
     * becomes 540 by 405 pixels.
     */
    private float m_ZoomRatio = 1.0f;                               //缩放参数
    private String m_BGImage = "bg";                                //背景图片
    private String m_AppPackageName = "";                           //程序包名
    /**
     * Overwritten by PlayPart with the name of the stream it chose.
     */
    private String m_ProgramInitStream = "高清";
    private String m_ADIDir = "";
    private ProgramRecord m_ProgramRecord = null;                   //节目

    //播放器内核选择
    private String m_VodIjk = "系统默认";

    /**
     * Base poster box size before zooming; the downloader is given 20 less in each dimension so
     * the image fits inside the 10-pixel padding on every side.
     */
    private float m_PosterWidth = 360;                              //海报宽度
    private float m_PosterHeight = 270;                             //海报高度

    /**
     * Horizontal inset applied to the title, poster, metadata box and part strip, scaled by
     * m_ZoomRatio.
     */
    private int m_MarginLeftRight = 160;                //左右边缘间隔
    /**
     * Zero-based part index used by PlayPart; starts from m_InitPart, is changed by a part button
     * click and is replaced by the index the player returns.
     */
    private int m_nCurrentPartIndex = 0;
    /**
     * Resume position in milliseconds taken from the played-record table; 0 means play from the
     * start, and it is passed to the player as a string.
     */
    private int m_nCurrentInitPos = 0;
    private RelativeLayout m_MainLayout = null;
    private Button m_PlayBtn = null;
    private Button m_FavoriteBtn = null;
    private LinearLayout m_PartLayout = null;
    private LinearLayout m_MetaInfoLayout = null;
    private HorizontalScrollView m_PartScrollView = null;

    private static final int MSG_REQUEST_PROGRAMPART_OK = 20160204;

    /**
     * Built on the thread that constructs the activity, so handleMessage runs on the UI thread,
     * which lets AddParts touch views after the background fetch finishes.
     */
    public Handler m_RequestHttpHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_PROGRAMPART_OK) {
                AddParts();
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // InitData has to run before InitUI, which relies on the zoom ratio, background name and
        // package name it loads.
        setContentView(R.layout.detail);
        InitData();

        m_MainLayout = (RelativeLayout) findViewById(R.id.MainRelativeLayout);

        Intent intent = getIntent();
        // The extra must be present and m_InitPart must be a decimal integer string, otherwise the
        // dereference or Integer.valueOf throws and the screen never opens.
        m_ProgramRecord = (ProgramRecord) intent.getSerializableExtra(BUNDLE_KEY_PROGRAM_RECORD);
        m_nCurrentPartIndex = Integer.valueOf(m_ProgramRecord.m_InitPart);
        // InitUI must come first: it creates m_MetaInfoLayout, which AddMetaInfo fills, and the
        // play button and part layout that AddParts later uses.
        InitUI();
        AddMetaInfo();
        requestPartADI();//请求节目分集ADI
    }

    void InitData() {
        // The cast only succeeds when the manifest's application class is STBApp.
        STBApp appState = ((STBApp) getApplicationContext());

        m_ServerAddress = appState.getServerAddress();
        m_DefaultStream = appState.getDefaultStream();//默认码流
        m_DisplayWidth = appState.getDisplayWidth();
        m_DisplayHeight = appState.getDisplayHeight();
        m_ZoomRatio = appState.getZoomRatio();
        m_BGImage = appState.getBGImage();

        m_AppPackageName = appState.getAppPackageName();
        m_ADIDir = appState.getADIDir();

        //播放器内核选择
        m_VodIjk = appState.getVodIjk();
    }

    void InitUI() {
        // getIdentifier returns 0 when no drawable with that name exists in the package, and a
        // resource id of 0 leaves the layout without a background.
        m_MainLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

        // 节目名称
        TextView txtTitle = new TextView(DetailActivity.this);
        txtTitle.setText(m_ProgramRecord.m_Name);
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32 * m_ZoomRatio));
        txtTitle.setTextColor(Color.WHITE);
        txtTitle.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        txtTitle.setId(ID_TITLE);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        lp0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Left and right margins use the shared inset; top and bottom are fixed 30 and 10 pixels,
        // all scaled.
        lp0.setMargins((int) (m_MarginLeftRight * m_ZoomRatio), (int) (30 * m_ZoomRatio), (int) (m_MarginLeftRight * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        m_MainLayout.addView(txtTitle, lp0);

        //海报
        ImageView image = new ImageView(DetailActivity.this);
        image.setBackgroundResource(R.drawable.placeholder);
        // CENTER does not rescale, so the poster relies on the downloader having already resized
        // the bitmap to the inner box.
        image.setScaleType(ScaleType.CENTER);
        image.setPadding((int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        image.setId(ID_IMAGE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (m_PosterWidth * m_ZoomRatio),
                (int) (m_PosterHeight * m_ZoomRatio)
        );
        lp.setMargins((int) (m_MarginLeftRight * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        // Places the poster under the title, which is why the title's id must be set before this
        // rule resolves.
        lp.addRule(RelativeLayout.BELOW, ID_TITLE);
        m_MainLayout.addView(image, lp);
        ImageDownloader mImageDownloader = new ImageDownloader();
        // At ratio 1.0 the target is 340 by 250, which exactly fills the 360 by 270 box minus its
        // 10-pixel padding on each side.
        mImageDownloader.setNewSize((int) ((m_PosterWidth - 20) * m_ZoomRatio), (int) ((m_PosterHeight - 20) * m_ZoomRatio));
        mImageDownloader.setImageView(image);
        mImageDownloader.setImageList(m_ImageList);
        mImageDownloader.setScaleType(5);
        // No separator is inserted between host and path, so m_ThumbnailImageURL has to begin with
        // its own slash.
        String sPosterURL = String.format("http://%s%s", m_ServerAddress, m_ProgramRecord.m_ThumbnailImageURL);
//使用缩略图
        if (!"".equals(m_ProgramRecord.m_ThumbnailImageURL)) {
            mImageDownloader.execute(sPosterURL);
        }

        //元数据
        ScrollView svInfo = new ScrollView(this);
        svInfo.setId(ID_SV_INFO);
        svInfo.setVerticalScrollBarEnabled(false);
        // Given the poster's height so the metadata box lines up beside it; longer text scrolls
        // inside it.
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (m_PosterHeight * m_ZoomRatio));
        lp3.setMargins((int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (m_MarginLeftRight * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        lp3.addRule(RelativeLayout.BELOW, ID_TITLE);
        lp3.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
        m_MainLayout.addView(svInfo, lp3);
        // Swaps the background so a remote-control user can see when the metadata box holds focus
        // and can be scrolled.
        svInfo.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == true)
                    ((ScrollView) v).setBackgroundResource(R.drawable.classbtnlevel2sel);
                else
                    ((ScrollView) v).setBackgroundResource(R.drawable.classbtnlevel2);
            }
        });
        m_MetaInfoLayout = new LinearLayout(this);
        m_MetaInfoLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        svInfo.addView(m_MetaInfoLayout, lp4);

        // 播放
        m_PlayBtn = new Button(DetailActivity.this);
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(
                (int) (170 * m_ZoomRatio),
                (int) (70 * m_ZoomRatio));
        lp7.setMargins((int) (10 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        lp7.addRule(RelativeLayout.BELOW, ID_SV_INFO);
        lp7.addRule(RelativeLayout.RIGHT_OF, ID_IMAGE);
        m_MainLayout.addView(m_PlayBtn, lp7);
        m_PlayBtn.setText("播  放");
        m_PlayBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * m_ZoomRatio);
        m_PlayBtn.setTextColor(Color.YELLOW);
        m_PlayBtn.setBackgroundResource(R.drawable.btnsel);
        m_PlayBtn.setId(ID_BTN_PLAY);
        // An invisible view cannot keep focus, so AddParts makes the button visible and requests
        // focus again once at least one part has loaded.
        m_PlayBtn.requestFocus();
        m_PlayBtn.setVisibility(View.INVISIBLE);
        m_PlayBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((Button) v).setTextColor(Color.YELLOW);
                    ((Button) v).setBackgroundResource(R.drawable.btnsel);
                } else {
                    ((Button) v).setTextColor(Color.WHITE);
                    ((Button) v).setBackgroundResource(R.drawable.btn);
                }
            }
        });
        // Plays whichever part m_nCurrentPartIndex points to at that moment: the initial part, the
        // last part clicked, or the part the player returned.
        m_PlayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestFocusFromTouch moves focus to the tapped button even in touch mode, so
                // the focus-change styling also follows touches.
                v.requestFocusFromTouch();
                PlayPart();
            }
        });

        // 添加收藏
        m_FavoriteBtn = new Button(DetailActivity.this);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(
                (int) (170 * m_ZoomRatio),
                (int) (70 * m_ZoomRatio));
        lp8.setMargins((int) (10 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        lp8.addRule(RelativeLayout.BELOW, ID_SV_INFO);
        // Because the play button is INVISIBLE rather than GONE it still occupies its space, so
        // the favorite button keeps the same position before and after parts load.
        lp8.addRule(RelativeLayout.RIGHT_OF, ID_BTN_PLAY);
        m_MainLayout.addView(m_FavoriteBtn, lp8);
        m_FavoriteBtn.setText("收  藏");
        m_FavoriteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * m_ZoomRatio);
        m_FavoriteBtn.setTextColor(Color.WHITE);
        m_FavoriteBtn.setBackgroundResource(R.drawable.btn);
        m_FavoriteBtn.setId(ID_BTN_FAVORITE);
        // The label is chosen from the database at build time so a program that is already a
        // favorite opens showing "已收藏".
        if (IsAddedFavorite()) {
            m_FavoriteBtn.setText("已收藏");
        } else {
            m_FavoriteBtn.setText("收  藏");
        }

        m_FavoriteBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((Button) v).setTextColor(Color.YELLOW);
                    ((Button) v).setBackgroundResource(R.drawable.btnsel);
                } else {
                    ((Button) v).setTextColor(Color.WHITE);
                    ((Button) v).setBackgroundResource(R.drawable.btn);
                }
            }
        });
        m_FavoriteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocusFromTouch();
                // AddFavorite returns 0 when it inserted, 1 when the program ID is already a
                // favorite and 2 when the table already holds 50 rows. Each else-if branch runs
                // AddFavorite again; for results 1 and 2 it inserts nothing and so yields the same
                // code.
                if (AddFavorite() == 0) {
                    String strToast = String.format("节目: %s 收藏成功！", m_ProgramRecord.m_Name);
                    Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_LONG).show();
                    m_FavoriteBtn.setText("已收藏");
                } else if (1 == AddFavorite()) {
                    String strToast = String.format("节目: %s 已经在收藏中了！", m_ProgramRecord.m_Name);
                    Toast.makeText(getApplicationContext(), strToast, Toast.LENGTH_LONG).show();
                } else if (2 == AddFavorite()) {
                    Toast.makeText(getApplicationContext(), "收藏中节目已经达到上限50条了，请到收藏中删除部分节目再试！", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 分集列表
        m_PartScrollView = new HorizontalScrollView(DetailActivity.this);
        // Kept unfocusable until AddParts finds more than one part, so D-pad navigation cannot
        // land on an empty strip.
        m_PartScrollView.setFocusable(false);
        m_PartScrollView.setFocusableInTouchMode(false);
        m_PartScrollView.setHorizontalScrollBarEnabled(false);
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored below the play button; the favorite button sits on the same row, so both stay
        // above the part strip.
        lp11.addRule(RelativeLayout.BELOW, ID_BTN_PLAY);
        lp11.setMargins((int) (m_MarginLeftRight * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (m_MarginLeftRight * m_ZoomRatio), (int) (10 * m_ZoomRatio));
        m_MainLayout.addView(m_PartScrollView, lp11);
        m_PartLayout = new LinearLayout(this);
        m_PartLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp12.setMargins((int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio), (int) (0 * m_ZoomRatio));
        m_PartScrollView.addView(m_PartLayout, lp12);
    }

    /**
     * Fills the vertical layout inside the metadata ScrollView with actor, click count, duration
     * and synopsis; it requires InitUI to have created m_MetaInfoLayout.
     */
    void AddMetaInfo() {
        //演员
        TextView txtActor = new TextView(DetailActivity.this);
        txtActor.setText(String.format("演员:   %s", m_ProgramRecord.m_Actor));
        txtActor.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * m_ZoomRatio);
        txtActor.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        txtActor.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp11.setMargins((int) (10 * m_ZoomRatio), (int) (5 * m_ZoomRatio), (int) (10 * m_ZoomRatio), 0);
        m_MetaInfoLayout.addView(txtActor, lp11);

        //点击
        TextView txtClick = new TextView(DetailActivity.this);
        txtClick.setText(String.format("点击:   %s 次", m_ProgramRecord.m_Click));
        txtClick.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * m_ZoomRatio);
        txtClick.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        txtClick.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp12.setMargins((int) (10 * m_ZoomRatio), (int) (5 * m_ZoomRatio), (int) (10 * m_ZoomRatio), 0);
        m_MetaInfoLayout.addView(txtClick, lp12);

        //片长  ms--〉分钟
        int nDurationMs = Integer.parseInt(m_ProgramRecord.m_Duration);
        int nDuration = 0;
        // Rounds up to whole minutes: 5400000 ms gives 90, while 5400001 ms gives 91; a zero
        // duration shows 0 minutes.
        if ((nDurationMs % 60000) == 0) {
            nDuration = (nDurationMs / 60000);
        } else {
            nDuration = (nDurationMs / 60000) + 1;
        }
        TextView txtDuration = new TextView(DetailActivity.this);
        txtDuration.setText(String.format("片长:   %s 分钟", String.valueOf(nDuration)));
        txtDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * m_ZoomRatio);
        txtDuration.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        txtDuration.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams lp13 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp13.setMargins((int) (10 * m_ZoomRatio), (int) (5 * m_ZoomRatio), (int) (10 * m_ZoomRatio), 0);
        m_MetaInfoLayout.addView(txtDuration, lp13);

        //剧情简介
        TextView txtSynopsis = new TextView(DetailActivity.this);

        // Concatenating the Spanned from Html.fromHtml with a String calls toString, so tags are
        // removed and no styling survives; the eight leading spaces indent the first line.
        txtSynopsis.setText("        " + Html.fromHtml(m_ProgramRecord.m_Synopsis));
        txtSynopsis.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * m_ZoomRatio);
        txtSynopsis.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        txtSynopsis.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp5.setMargins((int) (10 * m_ZoomRatio), (int) (5 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio));

        m_MetaInfoLayout.addView(txtSynopsis, lp5);


    }

    /**
     * Runs the part-list download on a new thread so the network call stays off the UI thread; the
     * loop makes at most five attempts.
     */
    public void requestPartADI() {
        Thread mRequestPartADIThread = new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < 5; i++) {
                    HttpURLConnection conn = null;
                    try {
                        String sHTTPADI = String.format("http://%s/viewgood/adi/adi/%s/Package/%s_Package_%s.xml", m_ServerAddress, m_ADIDir, m_ADIDir, m_ProgramRecord.m_ID);
                        Log.d(TAG, "请求节目分集URL：" + sHTTPADI);
                        URL url = new URL(sHTTPADI);
                        conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        // Both timeouts are 10 seconds; a timeout surfaces as an IOException,
                        // which is caught and leads to the next attempt.
                        conn.setConnectTimeout(10 * 1000);
                        conn.setReadTimeout(10 * 1000);
                        conn.connect();
                        int responsecode = conn.getResponseCode();//返回响应码

                        if (responsecode == HttpURLConnection.HTTP_OK) {
                            InputStream in = conn.getInputStream();
                            // Cleared just before parsing so that the list holds only the parts
                            // from this response.
                            m_PartRecordList.clear();
                            new ParseXML().ParsePartADIXML(in, m_PartRecordList);
                        }
                        // Sent for any response code that comes back without an exception; for a
                        // non-200 code the list keeps whatever it held before and AddParts works
                        // from that.
                        SendMessage(MSG_REQUEST_PROGRAMPART_OK, 0);

                        // Ends the retry loop after the first attempt that throws nothing.
                        // Attempts that throw fall through to the catch blocks and the loop goes
                        // on; if all five throw, no message is sent and the play button stays
                        // hidden.
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        continue;
                    } finally {
                        // Runs on every exit from the attempt, including break and continue, so
                        // each connection is released before the next try.
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            }
        };
        mRequestPartADIThread.start();
    }

    /**
     * Called on the UI thread by the handler after a fetch. The play button appears for one or
     * more parts, and numbered part buttons appear only for two or more.
     */
    void AddParts() {
        int nPartCount = m_PartRecordList.size();
        if (nPartCount > 0) {
            m_PlayBtn.setVisibility(View.VISIBLE);
            m_PlayBtn.requestFocus();
            // 分集按钮的ID从678开始
            m_PlayBtn.setNextFocusDownId(678);
        }
        if (nPartCount > 1) {
            m_PartScrollView.setFocusable(true);
            m_PartScrollView.setFocusableInTouchMode(true);

            // Button i gets id 678 + i and links left and right to its neighbours; the first
            // button's left id, 677, and the last button's right id match no part button.
            for (int i = 0; i < nPartCount; i++) {
                Button btnPart = new Button(DetailActivity.this);
                btnPart.setBackgroundResource(R.drawable.btn);
                btnPart.setTextColor(Color.WHITE);
                // The label is one-based while the tag keeps the zero-based index: part 0 shows "
                // 1 " and carries tag 0.
                btnPart.setText(String.format(" %d ", i + 1));
                btnPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * m_ZoomRatio);
                btnPart.setTag(i);
                btnPart.setId(678 + i);
                btnPart.setNextFocusUpId(ID_BTN_PLAY);
                btnPart.setNextFocusLeftId(678 + i - 1);
                btnPart.setNextFocusRightId(678 + i + 1);

                LinearLayout.LayoutParams lp21 = new LinearLayout.LayoutParams(
                        (int) (160 * m_ZoomRatio),
                        (int) (70 * m_ZoomRatio));
                m_PartLayout.addView(btnPart, lp21);

                btnPart.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus == true) {
                            ((Button) v).setBackgroundResource(R.drawable.btnsel);
                            ((Button) v).setTextColor(Color.YELLOW);
                        } else {
                            ((Button) v).setBackgroundResource(R.drawable.btn);
                            ((Button) v).setTextColor(Color.WHITE);
                        }
                    }
                });

                btnPart.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        v.requestFocusFromTouch();
                        // The tag set above gives the list index of this part, which PlayPart then
                        // resolves to a PartRecord.
                        int nIndex = (Integer) v.getTag();
                        m_nCurrentPartIndex = nIndex;
                        PlayPart();
                    }
                });
            }
        }
    }

    /**
     * Plays the part at m_nCurrentPartIndex: an index beyond the list, or a part with no streams,
     * does nothing.
     */
    private void PlayPart() {
        if (m_nCurrentPartIndex < m_PartRecordList.size()) {
            PartRecord mPartRecord = m_PartRecordList.get(m_nCurrentPartIndex);
            if (mPartRecord.m_StreamArray.size() > 0) {
                int nStreamIndex = 0;
                // The loop does not stop at a match, so the last stream whose name equals the
                // default wins; with streams "A" and "B" and default "B" it picks 1, and with
                // default "C" it stays at 0.
                for (int i = 0; i < mPartRecord.m_StreamArray.size(); i++) {
                    StreamRecord streamRecord = mPartRecord.m_StreamArray.get(i);
                    if (m_DefaultStream.equals(streamRecord.m_Name)) {
                        nStreamIndex = i;
                    }
                }
                m_ProgramInitStream = mPartRecord.m_StreamArray.get(nStreamIndex).m_Name;
                Log.d(TAG, m_ProgramInitStream);
                PlayURL();
            }
        }
    }

    /**
     * Asks IsMemoryProgram for a saved position keyed by program ID, the part index in decimal and
     * m_AddTime.
     */
    private void PlayURL() {
        //初始化播放位置
        m_nCurrentInitPos = IsMemoryProgram(m_ProgramRecord.m_ID, "" + m_nCurrentPartIndex, m_ProgramRecord.m_AddTime);
        // A positive saved position brings up a resume dialog; no record, or a saved 0, starts the
        // player at once from the beginning.
        if (m_nCurrentInitPos > 0) {
            int nCurrentPos_second = m_nCurrentInitPos / 1000;
            int nMinute = (nCurrentPos_second % (3600)) / 60;
            int nSecond = (nCurrentPos_second % (3600)) % 60;
            // Worked example for m_nCurrentInitPos = 3725000 ms. That is 3725 s, so nHour = 1,
            // nMinute = (3725 % 3600) / 60 = 2 and nSecond = 3725 % 60 = 5, and the prompt reads
            // 1小时2分钟5秒.
            int nHour = m_nCurrentInitPos / 1000 / 3600;
            String sFormat = String.format("是否从节目《%s》第%d集 %d小时%d分钟%d秒位置开始播放？", m_ProgramRecord.m_Name, m_nCurrentPartIndex + 1, nHour, nMinute, nSecond);
            new AlertDialog.Builder(DetailActivity.this).
                    setTitle("提示").
                    setMessage(sFormat).
                    setIcon(R.drawable.icon).
                    setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ShowPlayerExActivity();
                        }
                    }).
                    setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Cancelling resets the position to 0 before launching, so the player
                            // starts at the beginning of the part.
                            m_nCurrentInitPos = 0;
                            ShowPlayerExActivity();
                        }
                    }).
                    create().show();
        } else {
            m_nCurrentInitPos = 0;
            ShowPlayerExActivity();
        }
    }

    /**
     * Only the exact value "系统默认" selects PlayerEx; any other setting selects PlayerExIJK. Both
     * branches send the same extras: the part list, the program record, the part index as an int,
     * and the position and program name as strings.
     */
    void ShowPlayerExActivity() {
        // 根据设置选择播放器内核
        if (m_VodIjk.equals("系统默认")) {
            Log.d(TAG, "vod player core system default");
            Intent intent1 = new Intent(DetailActivity.this, PlayerEx.class);
            intent1.putExtra("BUNDLE_KEY_PLAYER_PART_LIST", m_PartRecordList);
            intent1.putExtra(BUNDLE_KEY_PROGRAM_RECORD, m_ProgramRecord);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_KEY_PROGRAM_PART_INDEX", m_nCurrentPartIndex);
            bundle.putString("BUNDLE_KEY_CURRENT_POS", "" + m_nCurrentInitPos);
            bundle.putString("BUNDLE_KEY_PROGRAM_NAME", m_ProgramRecord.m_Name);
            Log.d(TAG, "" + m_nCurrentPartIndex + m_nCurrentInitPos + m_ProgramRecord.m_Name);

            intent1.putExtras(bundle);
            // Started for a result so that onActivityResult can store the position the player
            // stopped at.
            startActivityForResult(intent1, REQUEST_CODE);
        } else {
            Log.d(TAG, "vod player core self");
            Intent intent1 = new Intent(DetailActivity.this, PlayerExIJK.class);
            intent1.putExtra("BUNDLE_KEY_PLAYER_PART_LIST", m_PartRecordList);
            intent1.putExtra(BUNDLE_KEY_PROGRAM_RECORD, m_ProgramRecord);
            Bundle bundle = new Bundle();
            bundle.putInt("BUNDLE_KEY_PROGRAM_PART_INDEX", m_nCurrentPartIndex);
            bundle.putString("BUNDLE_KEY_CURRENT_POS", "" + m_nCurrentInitPos);
            bundle.putString("BUNDLE_KEY_PROGRAM_NAME", m_ProgramRecord.m_Name);
            Log.d(TAG, "" + m_nCurrentPartIndex + m_nCurrentInitPos + m_ProgramRecord.m_Name);

            intent1.putExtras(bundle);
            startActivityForResult(intent1, REQUEST_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return saves a position. The result data must carry
        // BUNDLE_KEY_CURRENT_POS and the part it was reached in, BUNDLE_KEY_PROGRAM_PART_INDEX.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String pos = bundle.getString("BUNDLE_KEY_CURRENT_POS");
            // getInt yields 0 when the key is missing; the returned index becomes the current
            // part, so it is stored with the position and used by the next play.
            m_nCurrentPartIndex = bundle.getInt("BUNDLE_KEY_PROGRAM_PART_INDEX");
            // Each return inserts a new row rather than updating an old one; IsMemoryProgram reads
            // newest first, so the latest position wins.
            AddPlayedRecord(pos);
        }
    }

    //在SQLite中查找播放过的节目记录
    int IsMemoryProgram(String sProgramId, String sPart, String sAddTime) {
        int nCurrentPosition = 0;
        SQLiteDatabase db = openOrCreateDatabase("playedrecords.db", Context.MODE_PRIVATE, null);
        if (db != null) {
            try {
                Cursor c = db.rawQuery("SELECT * FROM record order by _id desc", null);
                if (c != null) {

                    while (c.moveToNext()) {
                        String sProgramID = c.getString(c.getColumnIndex("programid"));
                        String sPosition = c.getString(c.getColumnIndex("currentpos"));
                        String sCurrentPart = c.getString(c.getColumnIndex("currentpart"));
                        String sInsertTime = c.getString(c.getColumnIndex("addtime"));
                        // sPart comes from "" + index and currentpart from String.format("%d",
                        // index), so both are the same plain decimal text, such as "3" for index
                        // 3.
                        if (sProgramId.equals(sProgramID) && sPart.equals(sCurrentPart)) {
                            if (sAddTime.equals("")) {
                                nCurrentPosition = Integer.valueOf(sPosition);
                                break;
                            } else {
                                if (sAddTime.equals(sInsertTime)) {
                                    nCurrentPosition = Integer.valueOf(sPosition);
                                    break;
                                }
                            }
                        }
                    }
                    c.close();
                }
                db.close();
            } catch (Exception e) {
                db.close();
            }

        }
        return nCurrentPosition;
    }

    /**
     * Appends one played-record row with the program's metadata, the current time, the returned
     * position, the part index and the default stream name.
     */
    void AddPlayedRecord(String sPosition) {
        SQLiteDatabase mDB4Insert = openOrCreateDatabase("playedrecords.db", Context.MODE_PRIVATE, null);
        try {
            // Serves only to check that the table exists: rawQuery throws for a missing table, and
            // the catch then creates it.
            Cursor cursor = mDB4Insert.rawQuery("SELECT * FROM record", null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            mDB4Insert.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY AUTOINCREMENT, programid VARCHAR,programname VARCHAR,programclass VARCHAR,programactor VARCHAR,programclick VARCHAR,programdirector VARCHAR,programscore VARCHAR,programduration VARCHAR,programsynopsis VARCHAR,programthumb VARCHAR,addtime VARCHAR,currentpos VARCHAR,currentpart VARCHAR,currentstream VARCHAR)");
        }

        Calendar ca = Calendar.getInstance();
        int nYear = ca.get(Calendar.YEAR);
        int nMonth = ca.get(Calendar.MONTH) + 1;
        int nDay = ca.get(Calendar.DAY_OF_MONTH);
        int nMinute = ca.get(Calendar.MINUTE);
        int nHour = ca.get(Calendar.HOUR_OF_DAY);
        int nSecond = ca.get(Calendar.SECOND);
        // Fields are not zero-padded, so minute 5 is written as "5" rather than "05".
        String addTime = String.format("%d年%d月%d日 %d:%d:%d", nYear, nMonth, nDay, nHour, nMinute, nSecond);
        String sCurrentPart = String.format("%d", m_nCurrentPartIndex);

        // NULL in the first column lets the AUTOINCREMENT _id take the next value, which is what
        // makes IsMemoryProgram's descending order newest first; the 14 placeholders match the 14
        // arguments.
        mDB4Insert.execSQL(
                "INSERT INTO record VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        m_ProgramRecord.m_ID,            // 节目ID
                        m_ProgramRecord.m_Name,        // 节目名称
                        m_ProgramRecord.m_ClassName,    // 节目分类
                        m_ProgramRecord.m_Actor,        // 演员
                        m_ProgramRecord.m_Click,        // 点击率
                        m_ProgramRecord.m_Director,    // 主持人
                        m_ProgramRecord.m_Score,        // 评分
                        m_ProgramRecord.m_Duration,    // 时长
                        m_ProgramRecord.m_Synopsis,    // 剧情简介
                        m_ProgramRecord.m_ThumbnailImageURL,    // 图片URL
                        addTime,    // 保存时间
                        sPosition,                // 自动播放进度
                        sCurrentPart,            // 集数
                        m_DefaultStream});        // 播放的码流
        mDB4Insert.close();
        Log.d(TAG, "加入记忆播放位置记录，m_ProgramRecord.m_ID=" + m_ProgramRecord.m_ID + ",位置=" + sPosition);

    }

    //是否添加收藏
    boolean IsAddedFavorite() {
        SQLiteDatabase mDB4Insert = openOrCreateDatabase(
                "playedrecords.db",
                Context.MODE_PRIVATE,
                null);
        if (mDB4Insert == null) {
            return false;
        }
        boolean bAdded = false;
        try {
            // rawQuery throws when the table has not yet been created, which is treated as "not a
            // favorite" without creating the table.
            Cursor cursor = mDB4Insert.rawQuery("SELECT * FROM favorite", null);
            if (cursor != null) {
                cursor.close();
                bAdded = true;
            }
        } catch (Exception e) {
            bAdded = false;
        }
        if (bAdded == false) {
            mDB4Insert.close();
            return false;
        }

        bAdded = false;
        if (mDB4Insert != null) {
            try {
                Cursor cursor = mDB4Insert.rawQuery("SELECT * FROM favorite where programid =?", new String[]{m_ProgramRecord.m_ID});
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        bAdded = true;
                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }

        mDB4Insert.close();

        return bAdded;
    }

    /**
     * Adds the program to the favorite table and returns 0 on insert, 1 when it is already there
     * and 2 when the table holds 50 or more rows; it creates the table on first use.
     */
    int AddFavorite() {
        SQLiteDatabase mDB4Insert = openOrCreateDatabase(
                "playedrecords.db",
                Context.MODE_PRIVATE,
                null);

        try {
            Cursor cursor = mDB4Insert.rawQuery("SELECT * FROM favorite", null);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // Reached only when the probe query threw, which is taken to mean that the favorite
            // table does not exist yet.
            mDB4Insert.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, programid VARCHAR,programname VARCHAR,programclass VARCHAR,programactor VARCHAR,programclick VARCHAR,programdirector VARCHAR,programscore VARCHAR,programduration VARCHAR,programsynopsis VARCHAR,programthumb VARCHAR,programpublish VARCHAR)");

        }

        // 重复收藏处理
        boolean bAdded = false;
        if (mDB4Insert != null) {
            try {
                Cursor cursor = mDB4Insert.rawQuery(
                        "SELECT * FROM favorite where programid =?",
                        new String[]{m_ProgramRecord.m_ID});
                if (cursor != null) {
                    // The program ID is bound as a parameter, so any characters in it are matched
                    // literally rather than read as SQL.
                    bAdded = cursor.getCount() > 0;
                    cursor.close();
                }
            } catch (Exception e) {

            }

        }

        if (bAdded == true) {
            mDB4Insert.close();
            return 1;
        }

        // 收藏个数超过最大值处理
        long nCount = 0;
        // If this count query throws, nCount stays 0 and the insert goes ahead.
        try {
            Cursor cursor = mDB4Insert.rawQuery("select count(*)from favorite", null);
            cursor.moveToFirst();
            nCount = cursor.getLong(0);
            cursor.close();
        } catch (Exception e) {
        }

        // With 49 rows the insert proceeds and the table reaches 50; from 50 rows on, every call
        // returns 2 without inserting.
        if (nCount >= 50) {
            mDB4Insert.close();
            return 2;
        }

        // Stores m_ThumbnailImageURL, as the played-record table does.
        mDB4Insert.execSQL(
                "INSERT INTO favorite VALUES (NULL,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        m_ProgramRecord.m_ID,            // 节目ID
                        m_ProgramRecord.m_Name,        // 节目名称
                        m_ProgramRecord.m_ClassName,    // 节目分类
                        m_ProgramRecord.m_Actor,        // 演员
                        m_ProgramRecord.m_Click,        // 点击率
                        m_ProgramRecord.m_Director,    // 主持人
                        m_ProgramRecord.m_Score,        // 评分
                        m_ProgramRecord.m_Duration,    // 时长
                        m_ProgramRecord.m_Synopsis,    // 剧情简介
                        m_ProgramRecord.m_ThumbnailImageURL,    // 图片URL
                        m_ProgramRecord.m_PublisherDate,    // 出品日期
                });
        mDB4Insert.close();
        return 0;
    }


    /**
     * Recycles each downloaded bitmap before leaving, so none of them may be drawn afterwards,
     * then returns RESULT_OK to the caller with an empty extras bundle.
     */
    @Override
    public void onBackPressed() {
        int nSize = m_ImageList.size();
        for (int i = 0; i < nSize; i++) {
            if (m_ImageList.get(i) != null) {
                m_ImageList.get(i).recycle();
            }
        }
        m_ImageList.clear();
        Intent intent = new Intent();

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Builds a Message and queues it on m_RequestHttpHandler, so it can be called from the fetch
     * thread; the handler looks only at what.
     */
    private void SendMessage(int what, int arg1) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        m_RequestHttpHandler.sendMessage(msg);
    }

    /**
     * Used both to read the incoming ProgramRecord and to forward it to the player activity.
     */
    public static final String BUNDLE_KEY_PROGRAM_RECORD = "BUNDLE_KEY_PROGRAM_RECORD";
}
