/*
 * Runs a full-screen live player with a column of channel buttons and, beside it, the day's guide
 * for the playing channel. onCreate loads settings from the application object, builds both panels
 * and fetches the channel list on a background thread. m_MessageHandler turns that reply into
 * buttons and then selects the saved channel. Selecting a channel saves its index, asks for that
 * channel's guide and restarts playback. PlayVideo returns early until both a surface and a
 * channel list exist, and both surfaceCreated and SelectChannel call it, so whichever comes last
 * starts the stream.
 */
package viewgood.spp61stb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.BillRecord;
import viewgood.DataStructure.ChannelRecord;
import viewgood.DataStructure.StreamRecord;

/**
 * One instance owns the player, the surface holder and the channel state that its callbacks read;
 * the worker thread in requestADI touches none of these fields, only m_MessageHandler.
 */
public class LiveActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener
{
    private static final String TAG = "Live";

    /**
     * Offsets from ID_BASE keep these four IDs distinct from each other and from the channel
     * button IDs.
     */
    public static final int ID_BASE = 0xc48;
    public static final int ID_CHANNEL_SCROLL = ID_BASE + 1;
    public static final int ID_CHANNEL_LIST = ID_BASE + 2;
    public static final int ID_BILL_SCROLL = ID_BASE + 3;
    public static final int ID_BILL_LIST = ID_BASE + 4;
    /**
     * Channel button IDs start 100 above the base, so the first hundred buttons cannot collide
     * with the four panel IDs.
     */
    public static final int ID_CHANNEL_BTN_BASE = ID_BASE + 100;         //频道按钮，第i个频道为ID_CHANNEL_BTN_BASE+i

    //Data
    public STBApp m_App = null;
    private String m_ServerAddress = "";                //服务器地址
    private String m_ADIDir = "";                       //ADI目录
    private float m_ZoomRatio = 1.f;                    //缩放比例
    private String m_DefaultStream = "高清";             //默认码流名称
    private String m_DefaultLiveProtocol = "HLS";       //默认直播协议
    /**
     * Loaded from the application object, reset to 0 in AddChannel when it falls outside the list,
     * and written back by SelectChannel.
     */
    private int m_ChannelIndex = 0;                     //当前播放的频道索引
    /**
     * Set by PlayVideo even when it comes out empty, in which case no player is created.
     */
    private String m_URL = "";                          //当前播放的URL

    /**
     * Replaced wholesale by each channel-list reply; AddChannel rebuilds m_ChannelBtnList to
     * match, so button i and record i share an index.
     */
    private ArrayList<ChannelRecord> m_ChannelRecordList = new ArrayList<ChannelRecord>();     //频道列表
    private ArrayList<Button> m_ChannelBtnList = new ArrayList<Button>();                      //频道按钮

    //Media
    public MediaPlayer m_MediaPlayer = null;
    private SurfaceView m_Surface = null;
    private SurfaceHolder m_SurfaceHolder = null;       //Surface创建后才有，销毁时置空

    //UI
    private RelativeLayout m_MainRelativeLayout = null;
    private LinearLayout m_ChannelLayout = null;        //频道列表布局
    private LinearLayout m_BillLayout = null;           //节目单布局

    /**
     * Both replies carry their records in obj. A guide reply carries its channel index in arg1 and
     * is dropped when another channel has been chosen since it was asked for.
     */
    @SuppressLint("HandlerLeak")
    public Handler m_MessageHandler = new Handler()
    {
        // A Handler built with no looper uses the looper of the thread that creates it. As a field
        // initializer, that is the thread constructing the activity, the main thread, so
        // AddChannel and AddBill may touch views here.
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Common.MSG_REQUEST_CHANNEL_OK:
                {
                    // The cast relies on requestADI sending an ArrayList of ChannelRecord with
                    // this what. A non-200 reply sends an empty list, which clears the buttons and
                    // starts nothing.
                    m_ChannelRecordList = (ArrayList<ChannelRecord>) msg.obj;
                    AddChannel();
                }
                break;
                case Common.MSG_REQUEST_BILL_OK:
                {
                    if (msg.arg1 == m_ChannelIndex)
                        AddBill((ArrayList<BillRecord>) msg.obj);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //保持屏幕被点亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.liveplayerex);
        m_MainRelativeLayout = (RelativeLayout) findViewById(R.id.MainRelativeLayout);

        // InitData must run before InitUI, which sizes every panel by m_ZoomRatio, and both must
        // run before the request, whose reply fills m_ChannelLayout.
        InitData();
        InitUI();

        //请求频道列表
        String requestURL = String.format("http://%s/viewgood/adi/adi/%s/Channel/%s_Channel_List.xml", m_ServerAddress, m_ADIDir, m_ADIDir);
        // arg1 is passed as 0 here because the handler checks it only on guide replies.
        requestADI(requestURL, Common.MSG_REQUEST_CHANNEL_OK, 0);
    }

    void InitData()
    {
        // Casts the application context, so the application class must be STBApp or this throws.
        if (m_App == null)
            m_App = (STBApp) getApplicationContext();

        // Every setting is read once here. Later changes made elsewhere are not seen, except that
        // SelectChannel writes the channel index back.
        m_ServerAddress = m_App.getServerAddress();
        m_ADIDir = m_App.getADIDir();
        m_ZoomRatio = m_App.getZoomRatio();
        m_DefaultStream = m_App.getDefaultStream();
        m_DefaultLiveProtocol = m_App.getDefaultLiveProtocol();
        m_ChannelIndex = m_App.getChannelIndex();
    }

    void InitUI()
    {
        //SurfaceView
        m_Surface = (SurfaceView) findViewById(R.id.surfaceview);
        // Registering this callback is what eventually starts playback, through surfaceCreated.
        m_Surface.getHolder().addCallback(this);

        //频道列表
        ScrollView ChannelScrollView = new ScrollView(this);
        ChannelScrollView.setId(ID_CHANNEL_SCROLL);
        ChannelScrollView.setVerticalScrollBarEnabled(false);
        ChannelScrollView.setBackgroundColor(0x55000000);
        // Sizes scale with m_ZoomRatio and are truncated to whole pixels: at 1.5 the channel
        // column is 390 px wide with 60 px margins.
        RelativeLayout.LayoutParams paramChannelScrollView = new RelativeLayout.LayoutParams((int)(260*m_ZoomRatio), RelativeLayout.LayoutParams.MATCH_PARENT);
        paramChannelScrollView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramChannelScrollView.setMargins((int)(40*m_ZoomRatio),(int)(40*m_ZoomRatio),0,(int)(40*m_ZoomRatio));
        m_MainRelativeLayout.addView(ChannelScrollView, paramChannelScrollView);

        m_ChannelLayout = new LinearLayout(this);
        m_ChannelLayout.setId(ID_CHANNEL_LIST);
        m_ChannelLayout.setOrientation(LinearLayout.VERTICAL);
        // The inner layout wraps its content height, so the ScrollView can scroll once the buttons
        // outgrow the column.
        ChannelScrollView.addView(m_ChannelLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        //节目单
        ScrollView BillScrollView = new ScrollView(this);
        BillScrollView.setId(ID_BILL_SCROLL);
        BillScrollView.setVerticalScrollBarEnabled(false);
        BillScrollView.setBackgroundColor(0x55000000);
        RelativeLayout.LayoutParams paramBillScrollView = new RelativeLayout.LayoutParams((int)(400*m_ZoomRatio), RelativeLayout.LayoutParams.MATCH_PARENT);
        // The guide panel is anchored by the column's ID, so ID_CHANNEL_SCROLL must stay set on
        // the channel ScrollView.
        paramBillScrollView.addRule(RelativeLayout.RIGHT_OF, ID_CHANNEL_SCROLL);
        paramBillScrollView.setMargins((int)(10*m_ZoomRatio),(int)(40*m_ZoomRatio),0,(int)(40*m_ZoomRatio));
        m_MainRelativeLayout.addView(BillScrollView, paramBillScrollView);

        m_BillLayout = new LinearLayout(this);
        m_BillLayout.setId(ID_BILL_LIST);
        m_BillLayout.setOrientation(LinearLayout.VERTICAL);
        BillScrollView.addView(m_BillLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    //添加频道按钮
    void AddChannel()
    {
        // Clearing both the views and the button list keeps position i of m_ChannelBtnList equal
        // to the tag i set below when a second channel list arrives.
        m_ChannelLayout.removeAllViews();
        m_ChannelBtnList.clear();

        int size = m_ChannelRecordList.size();
        for (int i = 0; i < size; ++i)
        {
            Button btn = new Button(this);
            btn.setBackgroundResource(R.drawable.channelbtn);
            btn.setTextColor(Color.WHITE);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24*m_ZoomRatio));
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(0, 0, 0, 0);
            btn.setText(m_ChannelRecordList.get(i).m_Name);
            btn.setId(ID_CHANNEL_BTN_BASE + i);
            // The tag, not the view ID, carries the index that both listeners read back.
            btn.setTag(i);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(60*m_ZoomRatio));
            m_ChannelLayout.addView(btn, param);
            m_ChannelBtnList.add(btn);

            btn.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    // This fires on both gaining and losing focus, so it refreshes only this
                    // button; SelectChannel refreshes the rest.
                    RefreshChannelBtn((Integer) view.getTag());
                }
            });

            btn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Moving focus to the touched button first lets the focus listener show it as
                    // selected.
                    view.requestFocusFromTouch();
                    SelectChannel((Integer) view.getTag());
                }
            });
        }

        if (size > 0)
        {
            // A saved index that no longer fits the list, say 7 with 5 channels, falls back to the
            // first channel. An empty list selects nothing, so nothing plays.
            if (m_ChannelIndex < 0 || m_ChannelIndex >= size)
                m_ChannelIndex = 0;
            SelectChannel(m_ChannelIndex);
        }
    }

    //按钮背景：有焦点为选中图，否则正在播放的频道为播放图
    void RefreshChannelBtn(int index)
    {
        // index must be a valid button position; callers pass a tag, a loop counter or an index
        // already checked against the list.
        Button btn = m_ChannelBtnList.get(index);
        // Focus wins over playing, so the playing channel's button shows the playing background
        // only while another button holds focus.
        if (btn.isFocused())
            btn.setBackgroundResource(R.drawable.channelbtnsel);
        else if (index == m_ChannelIndex)
            btn.setBackgroundResource(R.drawable.channelbtnfoc);
        else
            btn.setBackgroundResource(R.drawable.channelbtn);
        // Setting a background resource can apply the drawable's own padding, so the padding is
        // zeroed again after every change.
        btn.setPadding(0, 0, 0, 0);
    }

    //切换频道：记下频道索引，请求节目单并播放
    void SelectChannel(int index)
    {
        // index must lie within the channel list. It is stored first because RefreshChannelBtn,
        // GetChannelURL and the guide-reply check all read m_ChannelIndex.
        m_ChannelIndex = index;
        // The preference is written only when the index changes. commit writes synchronously on
        // the main thread.
        if (m_App.getChannelIndex() != index)
        {
            m_App.setChannelIndex(index);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(m_App);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(MainActivity.BUNDLE_KEY_CHANNEL_INDEX, index);
            editor.commit();
        }

        // requestFocus fires the listeners of the old and new focused buttons, but the previously
        // playing button may be neither, hence the loop over every button.
        m_ChannelBtnList.get(index).requestFocus();
        for (int i = 0; i < m_ChannelBtnList.size(); ++i)
            RefreshChannelBtn(i);

        //请求当天节目单（服务器时间，东八区）
        long dateTime = m_App.getSystemDateTime();
        // A server time of 0 falls back to the device clock.
        if (dateTime == 0)
            dateTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The date is taken in GMT+8 whatever the device's zone: 17:00 UTC formats as the next
        // day, because it is already 01:00 there.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String strDate = sdf.format(new Date(dateTime));

        // The old guide is cleared at once, so it is not shown while the new one loads or if the
        // request fails.
        m_BillLayout.removeAllViews();
        String requestURL = String.format("http://%s/viewgood/adi/adi/%s/Channel/%s_EPG_%s_%s.xml",
                m_ServerAddress, m_ADIDir, m_ADIDir, m_ChannelRecordList.get(index).m_ID, strDate);
        requestADI(requestURL, Common.MSG_REQUEST_BILL_OK, index);

        // Playback starts without waiting for the guide; the two do not depend on each other.
        PlayVideo();
    }

    //添加节目单
    void AddBill(ArrayList<BillRecord> billRecordList)
    {
        // Cleared again because two replies for the same channel can both pass the handler's
        // check, for example when that channel is selected twice.
        m_BillLayout.removeAllViews();
        for (int i = 0; i < billRecordList.size(); ++i)
        {
            BillRecord r = billRecordList.get(i);
            TextView tv = new TextView(this);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22*m_ZoomRatio));
            tv.setShadowLayer(2, 1, 1, Color.BLACK);
            tv.setPadding((int)(10*m_ZoomRatio), (int)(5*m_ZoomRatio), (int)(10*m_ZoomRatio), (int)(5*m_ZoomRatio));
            // Each line reads start-end, two spaces, then the name, such as "08:00-09:00  News"; a
            // null field prints as null.
            tv.setText(String.format("%s-%s  %s", r.m_StartTime, r.m_EndTime, r.m_Name));
            m_BillLayout.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    //当前频道的直播URL：默认码流（否则第一个），按直播协议取地址
    String GetChannelURL()
    {
        // Assumes m_ChannelIndex is within the list; PlayVideo checks the upper bound before
        // calling.
        ChannelRecord channel = m_ChannelRecordList.get(m_ChannelIndex);
        if (channel.m_StreamArray.size() == 0)
            return "";

        // The first stream is the fallback when no stream carries the default stream's name.
        StreamRecord stream = channel.m_StreamArray.get(0);
        for (int i = 0; i < channel.m_StreamArray.size(); ++i)
        {
            if (m_DefaultStream.equals(channel.m_StreamArray.get(i).m_Name))
            {
                stream = channel.m_StreamArray.get(i);
                break;
            }
        }

        String strURL = "";
        // Only these two protocol names yield a URL; any other setting gives an empty result, and
        // nothing plays.
        if (m_DefaultLiveProtocol.equals("HLS"))
            strURL = stream.m_LivehlsURL;
        else if (m_DefaultLiveProtocol.equals("TS over http"))
            strURL = stream.m_TSoverHttpURL;

        if (strURL.equals(""))
            return "";
        // The stream path is appended directly after the server address, so it must begin with a
        // slash to form a valid URL.
        return String.format("http://%s%s", m_ServerAddress, strURL);
    }

    //播放当前频道
    void PlayVideo()
    {
        // Releasing the old player first means at most one MediaPlayer exists, even when
        // SelectChannel and surfaceCreated both call this.
        CloseVideo();
        // Before the channel list arrives the list is empty, so index 0 fails this check and
        // playback waits for AddChannel.
        if (m_SurfaceHolder == null || m_ChannelIndex >= m_ChannelRecordList.size())
            return;

        m_URL = GetChannelURL();
        Log.d(TAG, "直播协议：" + m_DefaultLiveProtocol + "，播放URL：" + m_URL);
        if (m_URL.equals(""))
            return;

        try
        {
            m_MediaPlayer = new MediaPlayer();
            m_MediaPlayer.setOnPreparedListener(this);
            m_MediaPlayer.setDataSource(m_URL);
            m_MediaPlayer.setDisplay(m_SurfaceHolder);
            m_MediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            m_MediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync returns at once; onPrepared starts the player later.
            m_MediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            // After any of these failures, m_MediaPlayer stays set but unprepared, and the next
            // CloseVideo releases it.
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
    }

    void CloseVideo()
    {
        if (m_MediaPlayer != null)
        {
            m_MediaPlayer.reset();
            m_MediaPlayer.release();
            // Nulling the field makes onPrepared ignore any callback that still arrives from this
            // player.
            m_MediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        Log.d(TAG, "onPrepared");
        // A player that a later PlayVideo call has replaced is not started.
        if (mp == m_MediaPlayer)
            m_MediaPlayer.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The holder is stored before PlayVideo, which needs it. If no channel list has arrived
        // yet, PlayVideo returns and AddChannel starts playback later.
        m_SurfaceHolder = holder;
        PlayVideo();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared first, so any PlayVideo call before the next surfaceCreated returns without
        // creating a player.
        m_SurfaceHolder = null;
        CloseVideo();
    }

    //上下键切换频道，首尾相接；在分发给焦点之前处理，以免频道列表自己移动焦点
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyCode = event.getKeyCode();
        int size = m_ChannelBtnList.size();
        // Both key-down and key-up of these keys are consumed, so no view sees them. Only key-down
        // switches channels, and the repeated key-downs of a held key keep switching.
        if (size > 0 && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // Adding size keeps the remainder non-negative and makes the list wrap: with 5
                // channels, up from 0 gives (0 + 5 - 1) % 5 = 4, and down from 4 gives 0.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                    SelectChannel((m_ChannelIndex + size - 1) % size);
                else
                    SelectChannel((m_ChannelIndex + 1) % size);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed()
    {
        // Releasing here and again in onDestroy does no harm, because CloseVideo does nothing once
        // the field is null.
        CloseVideo();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Covers exits other than the back key; nulling the holder first keeps any later PlayVideo
        // from creating a player.
        m_SurfaceHolder = null;
        CloseVideo();
        super.onDestroy();
    }

    /**
     * Fetches requestURL on a background thread, up to 5 tries (only an exception retries), and
     * sends what with arg1 and the parsed records in obj: the channel list for
     * MSG_REQUEST_CHANNEL_OK, the guide otherwise.
     */
    void requestADI(final String requestURL, final int what, final int arg1)
    {
        // A new thread is started for every request and is not stopped when the activity closes;
        // its reply still goes to m_MessageHandler.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // With 5 s connect and read timeouts, five failed tries can take about 50 s before
                // the thread gives up, and then no message is sent at all.
                for (int i = 0; i < 5; ++i)
                {
                    try
                    {
                        Log.d(TAG, "请求URL：" + requestURL);
                        URL url = new URL(requestURL);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(5000);
                        conn.connect();
                        int code = conn.getResponseCode();
                        // Fresh lists are made on each try, so a parse that failed partway leaves
                        // nothing behind for the next try.
                        ArrayList<ChannelRecord> channelRecordList = new ArrayList<ChannelRecord>();
                        ArrayList<BillRecord> billRecordList = new ArrayList<BillRecord>();
                        // Any status other than 200 sends an empty list, with no retry.
                        if (code == 200)
                        {
                            InputStream is = conn.getInputStream();
                            ParseXML parser = new ParseXML();
                            if (what == Common.MSG_REQUEST_CHANNEL_OK)
                                parser.ParseChannelADIXML(is, channelRecordList);
                            else
                                parser.ParseBillADIXML(is, billRecordList);
                        }
                        conn.disconnect();
                        Common.SendMessage(m_MessageHandler, what, arg1, 0,
                                what == Common.MSG_REQUEST_CHANNEL_OK ? channelRecordList : billRecordList);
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
}
