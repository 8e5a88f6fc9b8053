/*
 * Builds a settings screen driven by D-pad focus: a left column of option buttons, a right column
 * listing the choices of the current option, and a hidden bar for editing the server address.
 * onCreate runs InitData, InitSettingsItemData, InitUI and AddSettingsOptionButtons in that order,
 * since each step reads fields the earlier ones fill. m_SettingsItemArray is the shared state: a
 * record's index is its option button's tag and ID offset, and m_nCurrentSettingsBtnIndex picks
 * the record whose choices ShowContent lists. Picking a choice updates the record's m_Name and
 * calls SaveOption, which writes every record to the default shared preferences and pushes known
 * keys into the application object. Confirming the address saves, returns RESULT_OK and closes the
 * activity.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import viewgood.ClassLibrary.Common;
import viewgood.DataStructure.SettingsItemRecord;

public class SettingsActivity extends Activity
{
	private final static String TAG = "Settings";
	/**
	 * View IDs are assigned by hand to views built in code, so focus links and RelativeLayout
	 * rules can name them. Option buttons take ID_BTN_OPTION_BASE + index (24888 + 222 = 25110 for
	 * index 0) and choice buttons ID_BTN_CONTENT_BASE + index (25443 for index 0), so option
	 * indexes must stay below 333 for the two ranges not to meet.
	 */
	public final static int ID_BASE	= 24888;
	public final static int ID_TITLE = ID_BASE + 1;
	public final static int ID_OPTION_VIEW = ID_BASE + 2;
	public final static int ID_SERVERADD_BAR = ID_BASE + 3;
	public final static int ID_SERVERADD_EDIT = ID_BASE + 4;
	public final static int ID_OK_BTN = ID_BASE + 5;
	public final static int ID_LINE = ID_BASE + 6;
	public final static int ID_BTN_OPTION_BASE = ID_BASE + 222;
	public final static int ID_BTN_CONTENT_BASE = ID_BASE + 555;
	public final static int ID_CHANGE_IP = ID_BASE + 556;

	/**
	 * Application object, cast from getApplicationContext in InitData; source of the start-up
	 * values and target of the setters called in SaveOption.
	 */
	public STBApp m_App = null;
	private float m_DisplayWidth = 0.0f;
	private float m_DisplayHeight = 0.0f;
	/**
	 * Scale factor from the application; every pixel size, margin and text size here is multiplied
	 * by it, e.g. 24-pixel text becomes 36 pixels at a ratio of 1.5.
	 */
	private float m_ZoomRatio = 1.0f;
	private String m_BGImage = "bg";
	private String m_AppPackageName = "";
	private String m_AppVersionName = "1.0";
	private int m_AppVersionCode = 1;
	/**
	 * Server address read from the application at start, replaced by the edit text when the
	 * address is confirmed, and written by SaveOption under its own key.
	 */
	private String m_ServerAddress = "";


	/**
	 * Unscaled left and right margin in pixels for the title, the address bar and the option area.
	 */
	private int m_MarginLeftRight = 100;

	/**
	 * Settings records in display order. The server-address record must stay last, because the
	 * focus and click handlers recognize it only as the last index.
	 */
	private ArrayList<SettingsItemRecord> m_SettingsItemArray = new ArrayList<SettingsItemRecord> ();

	/**
	 * Option buttons, parallel to m_SettingsItemArray by index.
	 */
	private ArrayList<Button> m_SettingsButtonList = new ArrayList<Button>();
	/**
	 * Choice buttons now shown for the current record, indexed like that record's m_SubMenuArray
	 * and rebuilt by ShowContent.
	 */
	private ArrayList<Button> m_SettingsContentList = new ArrayList<Button>();


	private RelativeLayout m_MainRelativeLayout = null;


	/**
	 * Row holding the address edit and the OK button; created INVISIBLE and made visible only by
	 * clicking the last option or by the hidden key sequence.
	 */
	private RelativeLayout m_AddressBarLayout = null;
	private LinearLayout m_LayoutSettingsBtnList = null;
	private LinearLayout m_LayoutSettingsContentList = null;
	private EditText m_ServerAddressEdit = null;

	/**
	 * Check-mark images for the choice that equals the record's value: the plain one when
	 * unfocused, the Sel one when focused. m_DrawableHolder is a transparent drawable of matching
	 * size that pads the other side or blanks the mark.
	 */
	private Drawable m_DrawableCheck = null;
	private Drawable m_DrawableCheckSel = null;
	private Drawable m_DrawableHolder = null;
	/**
	 * Index of the record whose choices are listed; set by the option buttons' focus and click
	 * handlers and read by ShowContent and the choice handlers.
	 */
	private int m_nCurrentSettingsBtnIndex = 0;

	/**
	 * Progress through the hidden key sequence on the first option button (MENU, LEFT, UP, LEFT
	 * reveals the address bar); values run 0 to 3.
	 */
	private int m_KeyCheckCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout resource only has to supply MainRelativeLayout; every other view is added to
		// it in code.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		m_MainRelativeLayout = (RelativeLayout)findViewById(R.id.MainRelativeLayout);

		// Order matters: InitData sets m_App and m_ZoomRatio used for the records, InitUI creates
		// the two list layouts that AddSettingsOptionButtons fills, and AddSettingsOptionButtons
		// calls ShowContent for the first record.
		InitData ();
		InitSettingsItemData ();
		InitUI ();
		AddSettingsOptionButtons();
	}

	/**
	 * Caches values from the application object and prepares the check-mark drawables; must run
	 * before InitSettingsItemData and InitUI, which use m_App and m_ZoomRatio.
	 */
	void InitData ()
	{
		// Keeps an m_App that is already set; otherwise the cast throws if the application class
		// is not STBApp.
		if (m_App == null)
			m_App = (STBApp) getApplicationContext();

		m_ServerAddress = m_App.getServerAddress ();
		m_DisplayWidth = m_App.getDisplayWidth();
		m_DisplayHeight = m_App.getDisplayHeight();
		m_ZoomRatio = m_App.getZoomRatio();
		m_BGImage = m_App.getBGImage();
		m_AppPackageName = m_App.getAppPackageName();
		m_AppVersionName = m_App.getAppVersionName ();
		m_AppVersionCode = m_App.getAppVersionCode ();


		//生成checkbox对象
		m_DrawableCheck = Common.CreateTextBmpDrawable (getResources(), R.drawable.check, "", Color.WHITE, 24.0f * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		// Bounds are required because buttons use setCompoundDrawables, which draws with the
		// drawable's existing bounds instead of measuring it; without them the image would have
		// zero size.
		m_DrawableCheck.setBounds(0, 0, m_DrawableCheck.getMinimumWidth(), m_DrawableCheck.getMinimumHeight());

		m_DrawableCheckSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.checksel, "", Color.WHITE, 24.0f * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		m_DrawableCheckSel.setBounds(0, 0, m_DrawableCheckSel.getMinimumWidth(), m_DrawableCheckSel.getMinimumHeight());


		// Transparent placeholder sized like the focused check mark, so a centered choice row is
		// padded equally on both sides whether or not it shows a mark.
		m_DrawableHolder = new ColorDrawable(Color.TRANSPARENT);
		m_DrawableHolder.setBounds(0, 0, m_DrawableCheckSel.getMinimumWidth(), m_DrawableCheckSel.getMinimumHeight());

	}

	/**
	 * Rebuilds the records. Each one gets its current value (m_Name) from the application, the
	 * preferences key SaveOption stores it under, a left icon with its label drawn in and a
	 * focused variant, right arrow images, and the choices ShowContent lists. The check mark is
	 * placed by string equality, so a value the application returns that matches no choice text
	 * shows no mark.
	 */
	void InitSettingsItemData ()
	{
		// Clearing first makes a repeat call replace the records instead of appending a second
		// set.
		m_SettingsItemArray.clear();
		SettingsItemRecord item = null;

		item = new SettingsItemRecord ();
		item.m_Name = m_App.getDefaultVideoMode ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_VIDEO_MODE";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "默认视频比例";
		// The label is drawn into the icon by Common.CreateTextBmpDrawable, white for the normal
		// state; the focused variant uses black to stand out on the yellow highlight. Text size is
		// 24 times the zoom ratio, e.g. 36 at 1.5.
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.scale, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.scalesel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		// Arrow images also get bounds from their minimum size, for the same setCompoundDrawables
		// reason.
		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		// Choices are the first five entries of Common.m_strVideoScale; their texts are what this
		// record's m_Name is compared with.
		item.m_SubMenuArray.add(Common.m_strVideoScale[0]);
		item.m_SubMenuArray.add(Common.m_strVideoScale[1]);
		item.m_SubMenuArray.add(Common.m_strVideoScale[2]);
		item.m_SubMenuArray.add(Common.m_strVideoScale[3]);
		item.m_SubMenuArray.add(Common.m_strVideoScale[4]);
		m_SettingsItemArray.add(item);



		item = new SettingsItemRecord ();
		item.m_Name = m_App.getDefaultStream ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_DEFAULT_STREAM";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "默认视频品质";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.definition, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.definitionsel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		// Choosing one of these stores its text exactly as shown, so the stored value is the
		// display string.
		item.m_SubMenuArray.add("标清");
		item.m_SubMenuArray.add("高清");
		item.m_SubMenuArray.add("超清");
		m_SettingsItemArray.add(item);



		item = new SettingsItemRecord ();
		item.m_Name = m_App.getVodIjk ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_VOD_IJK";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "点播内核";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.seekstep, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.seekstepsel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		item.m_SubMenuArray.add("系统默认");
		item.m_SubMenuArray.add("内置内核");
		m_SettingsItemArray.add(item);


		item = new SettingsItemRecord ();
		item.m_Name = m_App.getDefaultVideoProtocol ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_DEFAULT_VIDEO_PROTOCOL";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "点播协议";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.protocol, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.protocolsel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		item.m_SubMenuArray.add("mp4 over http");
		item.m_SubMenuArray.add("HLS");
		m_SettingsItemArray.add(item);


		item = new SettingsItemRecord ();
		item.m_Name = m_App.getDefaultLiveProtocol ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "直播协议";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.protocol, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.protocolsel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		item.m_SubMenuArray.add("HLS");
		item.m_SubMenuArray.add("TS over http");
		m_SettingsItemArray.add(item);

		item = new SettingsItemRecord ();
		item.m_Name = m_App.getAutoStart ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_AUTOSTART";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "开机自启动";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.autostart, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.autostartsel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		item.m_SubMenuArray.add("是");
		item.m_SubMenuArray.add("否");
		m_SettingsItemArray.add(item);



		item = new SettingsItemRecord ();
		item.m_Name = m_App.getFirstShow ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_FIRST_SHOW";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "应用默认启动";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.autostart, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.autostartsel, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		item.m_SubMenuArray.add("首页");
		item.m_SubMenuArray.add("直播");
		m_SettingsItemArray.add(item);




		// The server-address record has no choices and is added last; any new record has to be
		// inserted before it to keep the last-index checks pointing here.
		item = new SettingsItemRecord ();
		// Its m_Name is the address at start-up and labels its option button; confirming a new
		// address updates m_ServerAddress, not this field.
		item.m_Name = m_App.getServerAddress ();
		item.m_BUNDLE_ID = "BUNDLE_KEY_CHANGE_IP";
		item.m_TextSize = 24;
		item.m_DrawableLeftName = "服务器地址";
		item.m_DrawableLeftImage = Common.CreateTextBmpDrawable (getResources(), R.drawable.ip_normal, item.m_DrawableLeftName, Color.WHITE, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImage.setBounds(0, 0, item.m_DrawableLeftImage.getMinimumWidth(), item.m_DrawableLeftImage.getMinimumHeight());
		item.m_DrawableLeftImageSel = Common.CreateTextBmpDrawable (getResources(), R.drawable.ip_selected, item.m_DrawableLeftName, Color.BLACK, item.m_TextSize * m_ZoomRatio, (int)(20.0f * m_ZoomRatio));
		item.m_DrawableLeftImageSel.setBounds(0, 0, item.m_DrawableLeftImageSel.getMinimumWidth(), item.m_DrawableLeftImageSel.getMinimumHeight());

		item.m_DrawableRightImage = this.getResources().getDrawable(R.drawable.rightarrow);
		item.m_DrawableRightImage.setBounds(0, 0, item.m_DrawableRightImage.getMinimumWidth(), item.m_DrawableRightImage.getMinimumHeight());
		item.m_DrawableRightImageSel = this.getResources().getDrawable(R.drawable.rightarrowsel);
		item.m_DrawableRightImageSel.setBounds(0, 0, item.m_DrawableRightImageSel.getMinimumWidth(), item.m_DrawableRightImageSel.getMinimumHeight());
		m_SettingsItemArray.add(item);
	}

	/**
	 * Writes the server address and every record's value to the default shared preferences, and
	 * copies the values of the keys checked below into the application object through its setters.
	 */
	void SaveOption ()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(m_App);// 创建sp对象
		SharedPreferences.Editor editor = sp.edit();

		// The address goes under its own key from m_ServerAddress, apart from the last record,
		// whose key receives that record's m_Name.
		editor.putString("BUNDLE_KEY_SERVER_ADDRESS", m_ServerAddress);
		for (int i = 0; i < m_SettingsItemArray.size(); i ++)
		{
			SettingsItemRecord item = m_SettingsItemArray.get(i);
			// A record with an empty key is not written, so a record can exist for display only.
			if (item.m_BUNDLE_ID.equals("") == false)
			{
				editor.putString(item.m_BUNDLE_ID, item.m_Name);
			}

			// Each check is independent; a key that matches none of them, such as the
			// server-address record's, is stored in preferences only.
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_DEFAULT_STREAM"))
				m_App.setDefaultStream(item.m_Name);
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_VIDEO_MODE"))
				m_App.setDefaultVideoMode(item.m_Name);
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_DEFAULT_VIDEO_PROTOCOL"))
				m_App.setDefaultVideoProtocol(item.m_Name);
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_AUTOSTART"))
				m_App.setAutoStart (item.m_Name);

			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_SEEKSTEP"))
				m_App.setSeekStep (item.m_Name);
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_VOD_IJK"))
				m_App.setVodIjk (item.m_Name);
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_DEFAULT_LIVE_PROTOCOL"))
				m_App.setDefaultLiveProtocol(item.m_Name);
			if (item.m_BUNDLE_ID.equals("BUNDLE_KEY_FIRST_SHOW"))
				m_App.setFirstShow (item.m_Name);

		}

		// commit writes synchronously, so the values are stored before finish() runs in the
		// address handlers.
		editor.commit();

	}


	/**
	 * Builds the fixed part of the screen: the title, a separator below it, the hidden address bar
	 * below the separator, and under that a horizontal area split into the option column and the
	 * choice column. RelativeLayout rules place each view by the constant IDs set on its
	 * neighbours.
	 */
	void InitUI () {
		// The background is found by name in the app package; getIdentifier returns 0 when no
		// drawable has that name, and setBackgroundResource(0) then leaves no background.
		m_MainRelativeLayout.setBackgroundResource(getResources().getIdentifier(m_BGImage, "drawable", m_AppPackageName));

		//标题
		TextView tv = new TextView(this);
		tv.setText("设  置");
		tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int )(32 * m_ZoomRatio));
		tv.setTextColor(Color.WHITE);
		tv.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		tv.setId(ID_TITLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Margins scale with the zoom ratio: at 1.5 the 100-pixel side margins become 150 and the
		// 30-pixel top and bottom become 45.
		lp.setMargins( (int)(m_MarginLeftRight * m_ZoomRatio), (int)(30 * m_ZoomRatio), (int)(m_MarginLeftRight * m_ZoomRatio), (int)(30 * m_ZoomRatio));

		m_MainRelativeLayout.addView(tv, lp);

		//分割线
		LinearLayout ll = new LinearLayout (this);
		ll.setBackgroundResource(R.drawable.gradientline);
		ll.setId(ID_LINE);
		// The separator's height is a fixed 4 pixels, not scaled by the zoom ratio.
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 4);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		m_MainRelativeLayout.addView(ll, lp);

		//服务器地址输入栏
		m_AddressBarLayout = new RelativeLayout (this);
		m_AddressBarLayout.setId(ID_SERVERADD_BAR);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_LINE);
		lp.setMargins( (int)(m_MarginLeftRight * m_ZoomRatio), (int)(0 * m_ZoomRatio), (int)(m_MarginLeftRight * m_ZoomRatio), (int)(0 * m_ZoomRatio));
		m_MainRelativeLayout.addView(m_AddressBarLayout, lp);
		// INVISIBLE rather than GONE keeps the bar's space, so the option area below it does not
		// move when the bar is shown.
		m_AddressBarLayout.setVisibility(View.INVISIBLE);

		m_ServerAddressEdit = new EditText (this);
		m_ServerAddressEdit.setId(ID_SERVERADD_EDIT);
		m_ServerAddressEdit.setText (m_ServerAddress);
		m_ServerAddressEdit.setHint("请输入服务IP或者域名！");
		m_ServerAddressEdit.setPadding ((int )(20 * m_ZoomRatio), 0, 0, 0);
		m_ServerAddressEdit.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 24 * m_ZoomRatio);
		m_ServerAddressEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		m_ServerAddressEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		// D-pad up, left and down keep focus on the edit; right moves to the OK button.
		m_ServerAddressEdit.setNextFocusUpId(ID_SERVERADD_EDIT);
		m_ServerAddressEdit.setNextFocusLeftId(ID_SERVERADD_EDIT);
		m_ServerAddressEdit.setNextFocusDownId(ID_SERVERADD_EDIT);
		m_ServerAddressEdit.setNextFocusRightId(ID_OK_BTN);


		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The edit fills the width left of the OK button, which is anchored to the right edge.
		lp.addRule(RelativeLayout.LEFT_OF, ID_OK_BTN);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins( (int)(0 * m_ZoomRatio), (int)(0 * m_ZoomRatio), (int)(5 * m_ZoomRatio), (int)(0 * m_ZoomRatio));

		m_AddressBarLayout.addView(m_ServerAddressEdit, lp);
		m_ServerAddressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the soft keyboard confirms just as the OK button does: store the address
				// in the application, save all settings, return RESULT_OK with an empty intent and
				// close. Returning false leaves the default editor action handling in place.
				if (actionId==EditorInfo.IME_ACTION_DONE) {
					m_ServerAddress = m_ServerAddressEdit.getText().toString();
					m_App.setServerAddress(m_ServerAddress);
					SaveOption();
					Intent itt = new Intent();
					setResult(Activity.RESULT_OK, itt);
					finish();
				}
				return false;
			}
		});

		Button okbtn = new Button (this);
		okbtn.setText("GO!!!");
		okbtn.setTextColor(Color.WHITE);
		okbtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int )(20 * m_ZoomRatio));
		okbtn.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		okbtn.setBackgroundResource(R.drawable.btn);
		okbtn.setPadding(0,0,0,0);
		okbtn.setId(ID_OK_BTN);
		// The button is 150 by 60 pixels, scaled by the zoom ratio.
		lp = new RelativeLayout.LayoutParams((int )(150 * m_ZoomRatio), (int)(60 * m_ZoomRatio));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.setMargins( (int)(0 * m_ZoomRatio), (int)(0 * m_ZoomRatio), (int)(0 * m_ZoomRatio), (int)(0 * m_ZoomRatio));
		m_AddressBarLayout.addView(okbtn, lp);
		// Left returns focus to the edit; the other directions keep it on the button.
		okbtn.setNextFocusUpId(ID_OK_BTN);
		okbtn.setNextFocusLeftId(ID_SERVERADD_EDIT);
		okbtn.setNextFocusDownId(ID_OK_BTN);
		okbtn.setNextFocusRightId(ID_OK_BTN);

		// Focused: btnsel background and yellow text; unfocused: btn background and white text.
		okbtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					Button button = (Button) v;
					button.setBackgroundResource(R.drawable.btnsel);
					button.setTextColor(Color.YELLOW);
				} else {
					Button button = (Button) v;
					button.setBackgroundResource(R.drawable.btn);
					button.setTextColor(Color.WHITE);
				}
			}
		});

		//确定设置服务期地址按钮点击事件
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same confirm sequence as the Done action; setResult comes before finish() so the
				// caller receives RESULT_OK.
				m_ServerAddress = m_ServerAddressEdit.getText().toString();
				m_App.setServerAddress(m_ServerAddress);
				SaveOption();
				Intent itt = new Intent();
				setResult(Activity.RESULT_OK, itt);
				finish();
			}
		});

		// Horizontal container under the address bar; its bottom margin is 100 scaled pixels, 150
		// at a ratio of 1.5.
		LinearLayout mainlayout = new LinearLayout (this);
		mainlayout.setId(ID_OPTION_VIEW);
		mainlayout.setOrientation(LinearLayout.HORIZONTAL);
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.BELOW, ID_SERVERADD_BAR);
		lp.setMargins( (int)(m_MarginLeftRight * m_ZoomRatio), (int)(10 * m_ZoomRatio), (int)(m_MarginLeftRight * m_ZoomRatio), (int)(100 * m_ZoomRatio));
		m_MainRelativeLayout.addView(mainlayout, lp);

		ScrollView optionList = new ScrollView (this);
		optionList.setVerticalScrollBarEnabled(false);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both columns have weight 1, so the option list and the choice list split the width
		// evenly.
		llp.weight = 1.f;
		mainlayout.addView(optionList, llp);

		m_LayoutSettingsBtnList = new LinearLayout (this);
		m_LayoutSettingsBtnList.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		optionList.addView(m_LayoutSettingsBtnList, fp);

		ScrollView contentList = new ScrollView (this);
		// Semi-transparent black (alpha 0x55) behind the choice column.
		contentList.setBackgroundColor(0x55000000);
		contentList.setVerticalScrollBarEnabled(false);
		llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		llp.weight = 1.f;
		mainlayout.addView(contentList, llp);

		m_LayoutSettingsContentList = new LinearLayout (this);
		m_LayoutSettingsContentList.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentList.addView(m_LayoutSettingsContentList, clp);

	}


	/**
	 * Creates one option button per record, wires its focus links and handlers, and shows the
	 * first record's choices. Layouts and lists are emptied first so the method can be rerun.
	 * Button i gets tag i and ID ID_BTN_OPTION_BASE + i; the handlers use the tag to find the
	 * record.
	 */
	void AddSettingsOptionButtons ()
	{
		m_LayoutSettingsBtnList.removeAllViews();
		m_LayoutSettingsContentList.removeAllViews();
		m_SettingsButtonList.clear();
		m_SettingsContentList.clear();

		LinearLayout.LayoutParams lp = null;
		int nCount =  m_SettingsItemArray.size();
		for (int i = 0; i < nCount; i++)
		{
			SettingsItemRecord item = m_SettingsItemArray.get(i);
			Button btn = new Button (this);
			btn.setText(item.m_Name);
			btn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int )(item.m_TextSize * m_ZoomRatio));
			btn.setPadding(0, 0, (int)(20.0f * m_ZoomRatio), (int)(0.0f * m_ZoomRatio));
			btn.setGravity (Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			btn.setId(ID_BTN_OPTION_BASE + i);
			btn.setTag(i);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (60.0f * m_ZoomRatio));
			m_LayoutSettingsBtnList.addView(btn, lp);
			m_SettingsButtonList.add(btn);

			// The first button is highlighted by hand and ShowContent called directly, because its
			// focus listener is attached only further down and so does not react to this
			// requestFocus. m_nCurrentSettingsBtnIndex is still 0 here, so the first record's
			// choices are listed.
			if (i == 0)
			{
				btn.requestFocus();
				ShowContent();
				btn.setTextColor(Color.BLACK);
				btn.setBackgroundColor(0xccffff00);
				btn.setCompoundDrawables(item.m_DrawableLeftImageSel, null, item.m_DrawableRightImageSel, null);
				// Only the first option button watches the hidden sequence, on key release. MENU
				// toggles the counter between 0 and 1 and shows the version toast each time; LEFT
				// moves 1 to 2, UP moves 2 to 3, and LEFT at 3 shows the address bar, focuses the
				// edit with the cursor at the end, and leaves the counter at 3. A LEFT or UP out
				// of sequence resets to 0; other keys leave it alone. Returning false keeps normal
				// focus movement.
				btn.setOnKeyListener(new View.OnKeyListener(){
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(event.getAction() == KeyEvent.ACTION_UP) {
							//菜单键
							if(keyCode == KeyEvent.KEYCODE_MENU) {
								if (m_KeyCheckCount == 0)
									m_KeyCheckCount = 1;
								else
									m_KeyCheckCount = 0;
								ShowVersionInfo ();
							}

							//左方向键
							if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								if (m_KeyCheckCount == 1)
									m_KeyCheckCount = 2;
								else if (m_KeyCheckCount == 3) {
									m_AddressBarLayout.setVisibility(View.VISIBLE);
									m_ServerAddressEdit.requestFocus();
									m_ServerAddressEdit.setSelection(m_ServerAddressEdit.getText().toString().length());
								} else
									m_KeyCheckCount = 0;
							}

							//上方向键
							if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
								if (m_KeyCheckCount == 2)
									m_KeyCheckCount = 3;
								else
									m_KeyCheckCount = 0;
							}
						}
						return false;
					}
				});

			}
			else
			{
				btn.setTextColor(Color.WHITE);
				btn.setBackgroundColor(Color.TRANSPARENT);
				btn.setCompoundDrawables(item.m_DrawableLeftImage, null, item.m_DrawableRightImage, null);
			}

			// Focus links form a vertical chain: up from the first and down from the last stay in
			// place, left stays on the button, and right goes to the first choice button. With the
			// eight records built here, button 7 links up to 25116 and down to itself.
			if (i == 0)
			{
				btn.setNextFocusUpId(ID_BTN_OPTION_BASE + i);
				btn.setNextFocusLeftId(ID_BTN_OPTION_BASE + i);
				btn.setNextFocusDownId(ID_BTN_OPTION_BASE + i + 1);
				btn.setNextFocusRightId(ID_BTN_CONTENT_BASE);
			}
			else if (i == (nCount - 1))
			{
				btn.setNextFocusUpId(ID_BTN_OPTION_BASE + i - 1);
				btn.setNextFocusLeftId(ID_BTN_OPTION_BASE + i);
				btn.setNextFocusDownId(ID_BTN_OPTION_BASE + i);
				btn.setNextFocusRightId(ID_BTN_CONTENT_BASE);
			}
			else
			{
				btn.setNextFocusUpId(ID_BTN_OPTION_BASE + i - 1);
				btn.setNextFocusLeftId(ID_BTN_OPTION_BASE + i);
				btn.setNextFocusDownId(ID_BTN_OPTION_BASE + i + 1);
				btn.setNextFocusRightId(ID_BTN_CONTENT_BASE);
			}
			// On focus gain the button takes the highlight and makes its record current. For the
			// last record the choice column is emptied, and for the others ShowContent rebuilds
			// it. Losing focus restores the plain look.
			btn.setOnFocusChangeListener(new Button.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Button button = (Button) v;
					int id = (Integer)button.getTag();
					SettingsItemRecord item = m_SettingsItemArray.get(id);
					if (hasFocus)
					{
						button.setTextColor(Color.BLACK);
						button.setBackgroundColor(0xccffff00);
						button.setCompoundDrawables(item.m_DrawableLeftImageSel, null, item.m_DrawableRightImageSel, null);
						m_nCurrentSettingsBtnIndex = id;

						if (m_nCurrentSettingsBtnIndex == (m_SettingsItemArray.size() - 1))
						{
							m_LayoutSettingsContentList.removeAllViews();
							m_SettingsContentList.clear();
						}
						else
							ShowContent();
					} else {
						button.setTextColor(Color.WHITE);
						button.setBackgroundColor(Color.TRANSPARENT);
						button.setCompoundDrawables(item.m_DrawableLeftImage, null, item.m_DrawableRightImage, null);
					}
				}
			});

			// A click highlights this button and makes its record current. On the last record it
			// opens the address bar, focuses the edit with the cursor at the end, and empties the
			// choice column. Every other option button is then reset to the plain look.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Button button = (Button) v;
					int id = (Integer)button.getTag();
					SettingsItemRecord item = m_SettingsItemArray.get(id);
					button.setTextColor(Color.BLACK);
					button.setBackgroundColor(0xccffff00);
					button.setCompoundDrawables(item.m_DrawableLeftImageSel, null, item.m_DrawableRightImageSel, null);
					m_nCurrentSettingsBtnIndex = id;

					if (m_nCurrentSettingsBtnIndex == (m_SettingsItemArray.size() - 1))
					{
						m_AddressBarLayout.setVisibility(View.VISIBLE);
						m_ServerAddressEdit.requestFocus();
						m_ServerAddressEdit.setSelection(m_ServerAddressEdit.getText().toString().length());

						m_LayoutSettingsContentList.removeAllViews();
						m_SettingsContentList.clear();
					}
					else
						ShowContent();

					//修改其他按钮的状态
					for (int i = 0; i < m_SettingsItemArray.size(); i ++)
					{
						button = m_SettingsButtonList.get(i);
						if (i != id)
						{
							item = m_SettingsItemArray.get(i);
							button.setTextColor(Color.WHITE);
							button.setBackgroundColor(Color.TRANSPARENT);
							button.setCompoundDrawables(item.m_DrawableLeftImage, null, item.m_DrawableRightImage, null);
						}
					}


				}
			});

		}



	}

	/**
	 * Shows a long toast with the server address and the version code; called on each MENU release
	 * on the first option button.
	 */
	void ShowVersionInfo ()
	{
		Toast.makeText (SettingsActivity.this, "Server Address:" + m_ServerAddress + "\r\nCurrent Version Code: " + m_AppVersionCode, Toast.LENGTH_LONG).show();
	}

	/**
	 * Rebuilds the choice column for m_nCurrentSettingsBtnIndex: one button per entry of the
	 * record's m_SubMenuArray, with tag i and ID ID_BTN_CONTENT_BASE + i. An index outside the
	 * record list leaves the column empty.
	 */
	void ShowContent ()
	{
		m_LayoutSettingsContentList.removeAllViews();
		m_SettingsContentList.clear();
		LinearLayout.LayoutParams lp = null;

		if (m_nCurrentSettingsBtnIndex < m_SettingsItemArray.size())
		{
			SettingsItemRecord item = m_SettingsItemArray.get(m_nCurrentSettingsBtnIndex);
			int nSubMenuCount = item.m_SubMenuArray.size();

			for (int i = 0; i < nSubMenuCount; i++)
			{
				Button btn = new Button (this);
				btn.setText(item.m_SubMenuArray.get(i));
				btn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int )(18 * m_ZoomRatio));
				btn.setGravity (Gravity.CENTER);
				// Side padding of 100 scaled pixels narrows the area used by the centered text and
				// the check mark.
				btn.setPadding((int)(100.0f * m_ZoomRatio), 0, (int)(100.0f * m_ZoomRatio), 0);
				btn.setTag(i);
				btn.setId(ID_BTN_CONTENT_BASE + i);

				// Up from the first and down from the last choice stay in place, right stays, and
				// left returns to the current record's option button; e.g. for record 2 every
				// choice links left to 25112.
				if (i == 0)
				{
					btn.setNextFocusUpId(ID_BTN_CONTENT_BASE + i);
					btn.setNextFocusLeftId(ID_BTN_OPTION_BASE + m_nCurrentSettingsBtnIndex);
					btn.setNextFocusDownId(ID_BTN_CONTENT_BASE + i + 1);
					btn.setNextFocusRightId(ID_BTN_CONTENT_BASE + i);
				}
				else if (i == (nSubMenuCount - 1))
				{
					btn.setNextFocusUpId(ID_BTN_CONTENT_BASE + i - 1);
					btn.setNextFocusLeftId(ID_BTN_OPTION_BASE + m_nCurrentSettingsBtnIndex);
					btn.setNextFocusDownId(ID_BTN_CONTENT_BASE + i);
					btn.setNextFocusRightId(ID_BTN_CONTENT_BASE + i);

				}
				else
				{
					btn.setNextFocusUpId(ID_BTN_CONTENT_BASE + i - 1);
					btn.setNextFocusLeftId(ID_BTN_OPTION_BASE + m_nCurrentSettingsBtnIndex);
					btn.setNextFocusDownId(ID_BTN_CONTENT_BASE + i + 1);
					btn.setNextFocusRightId(ID_BTN_CONTENT_BASE + i);
				}

				btn.setTextColor(Color.WHITE);
				btn.setBackgroundColor(Color.TRANSPARENT);

				//比较是否需要设置CheckBox
				if (item.m_Name.equals(item.m_SubMenuArray.get(i)))
				{
					btn.setCompoundDrawables(m_DrawableHolder, null, m_DrawableCheck, null);
				}



				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (60.0f * m_ZoomRatio));
				m_LayoutSettingsContentList.addView(btn, lp);
				m_SettingsContentList.add(btn);

				// Reads the current record at event time and compares against the button's text.
				// After a click has changed m_Name, the newly chosen button keeps the check mark
				// when focus leaves it, and the old one does not.
				btn.setOnFocusChangeListener(new Button.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						Button button = (Button) v;
						int id = (Integer)button.getTag();
						String strName = button.getText().toString();
						SettingsItemRecord item = m_SettingsItemArray.get(m_nCurrentSettingsBtnIndex);

						if (hasFocus)
						{
							button.setTextColor(Color.BLACK);
							button.setBackgroundColor(0xccffff00);
							if (item.m_Name.equals(strName))
							{
								button.setCompoundDrawables(m_DrawableHolder, null, m_DrawableCheckSel, null);
							}
						} else {
							button.setTextColor(Color.WHITE);
							button.setBackgroundColor(Color.TRANSPARENT);
							if (item.m_Name.equals(strName))
							{
								button.setCompoundDrawables(m_DrawableHolder, null, m_DrawableCheck, null);
							}
						}
					}
				});

				// Selecting a choice gives the clicked button the focused look and focused check
				// and strips the mark from every other choice (placeholders on both sides). It
				// then puts the new text on the current record's option button, updates the
				// record's m_Name, saves all settings and runs DealCMD with the record's m_CMD.
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Button button = (Button) v;
						String strName = button.getText().toString();
						int id = (Integer)button.getTag();

						for (int i = 0; i < m_SettingsContentList.size(); i ++)
						{
							button = m_SettingsContentList.get(i);
							if (i == id)
							{
								button.setTextColor(Color.BLACK);
								button.setBackgroundColor(0xccffff00);
								button.setCompoundDrawables(m_DrawableHolder, null, m_DrawableCheckSel, null);
							} else {
								button.setTextColor(Color.WHITE);
								button.setBackgroundColor(Color.TRANSPARENT);
								button.setCompoundDrawables(m_DrawableHolder, null, m_DrawableHolder, null);
							}
						}

						for (int i = 0; i < m_SettingsButtonList.size(); i ++)
						{
							button = m_SettingsButtonList.get(i);
							// The option button is matched by ID, ID_BTN_OPTION_BASE plus the
							// current index, rather than by list position.
							if (button.getId() == (ID_BTN_OPTION_BASE + m_nCurrentSettingsBtnIndex))
							{
								button.setText(strName);
							}
						}

						SettingsItemRecord item = m_SettingsItemArray.get(m_nCurrentSettingsBtnIndex);
						// SaveOption writes m_Name, so m_Name has to be updated before the save
						// call.
						item.m_Name = strName;
						SaveOption();
						DealCMD (item.m_CMD);

					}
				});
			}
		}
	}

	/**
	 * Runs a record's m_CMD after a choice is saved; every value, 0 included, reaches the default
	 * branch and does nothing.
	 */
	void DealCMD (int cmd)
	{
		switch (cmd)
		{
			case 0:
			default:
				break;
		}
	}

}
