/*
 * Shows the device's saved favorites or play history, chosen by an intent extra, as a grid of
 * poster views read from the local SQLite database "playedrecords.db", and lets the user open a
 * program or delete entries. onCreate reads app settings and the flag, loads the rows into
 * m_ProgramRecordList, builds the title, info line and scroll area, then AddProgram rebuilds the
 * grid from that list. AddProgram clears the shared bitmap, view and layout state on each run, and
 * it is rerun after every deletion or reload. Delete mode is a single flag switched by long press,
 * the menu key and the back key. Focus is restored through a delayed Handler message.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import viewgood.ClassLibrary.AlphaImageView;
import viewgood.ClassLibrary.Common;
import viewgood.ClassLibrary.ImageDownloader;
import viewgood.DataStructure.ProgramRecord;

public class RecordAndFavoriteActivity extends Activity {
	private static final String TAG = RecordAndFavoriteActivity.class.getCanonicalName();
	/**
	 * Key of the boolean extra that picks the favorite table (true) or the record table (false);
	 * InitData reads it before any data is loaded.
	 */
	public static final String BUNDLE_KEY_IS_FAVORITE = "BUNDLE_KEY_IS_FAVORITE";
	
	public STBApp m_App = null;	
	private float m_DisplayWidth = 0;	
	private float m_DisplayHeight = 0;	
	/**
	 * Factor applied to most pixel sizes and margins in InitUI and AddProgram; the loading icon
	 * and the divider line's height are not scaled.
	 */
	private float m_ZoomRatio = 1;	
	private String m_BGImage = "bg";
	private String m_AppPackageName = "";
	private String m_AppVersionName = "1.0";
	private int    m_AppVersionCode = 1;
	
	
	// 服务器地址
	private String m_ServerAddress = "";	
	
	private int m_SearchedCount = 0;
	private int m_ImageWidth = 1;
	private int m_ImageHeight = 1;
	private int m_ProgramLeftMargin = 0;	
	private int m_ProgramRightMargin = 0;	
	private int m_NumberOfColumns = 5;
	/**
	 * Index of the focused poster, shared by m_ProgramRecordList and m_ProgramImageViewList; the
	 * focus listener sets it, the MSG_FOCUS handler restores it, and it is clamped after a
	 * deletion.
	 */
	private int m_CurrentFocusProgram = 0;	
	private int m_PageCount = 0;	
	private int m_CurrentPageNumber = 1;	
	/**
	 * While true, a click deletes the record instead of opening it; long press and the menu key
	 * turn it on, and long press and back turn it off.
	 */
	private boolean m_bDeleteMode = false;
	
	private RelativeLayout m_MainRelativeLayout = null;	
	private RelativeLayout m_ProgramLayout = null;	
	private ImageView m_LoadingImageView = null;	
	private TextView m_tvInfo = null;
	private ScrollView m_svProgram = null;
	
	
	public static final int ID_BASE = 24888;
	public static final int ID_TITLE = ID_BASE+1;
	public static final int ID_LINE = ID_BASE+6;	
	public static final int ID_POSTER_ID = ID_BASE+200;
	
	private static final int kMarginLeftRight = 160;
	/**
	 * Written as 4/3f so the division is float; 4/3 in integers would give 1.
	 */
	private static final float kImageHeightWidthRatio = 4/3f;	//Image height / width
	private static final int kImageInterval = 20;	//Interval between images in pixel
	
	//Number of program records per page
	private static final int kNumberPageSize = 10;
	
	// 收藏
	public boolean m_bFavorite = true;
	private String m_ModeName = "历   史";	
	
	private static final int MSG_FOCUS = 110;
	public static final int REQUEST_CODE = 222;
	public static final int REQUEST_DETAIL_SHOW = 223;
	
	/**
	 * Parallel lists: poster i in m_ProgramImageViewList shows record i, because posters are built
	 * in record order.
	 */
	public ArrayList<ProgramRecord> m_ProgramRecordList = new ArrayList<ProgramRecord>();	
	public ArrayList<Bitmap> m_ImageList = new ArrayList<Bitmap>();	
	public ArrayList<AlphaImageView> m_ProgramImageViewList = new ArrayList<AlphaImageView>();	
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	public Handler m_MessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
				case MSG_FOCUS:
					// 设置当前焦点		
					if(m_CurrentFocusProgram < m_ProgramImageViewList.size())
					{
						AlphaImageView iv = m_ProgramImageViewList.get(m_CurrentFocusProgram);
						// requestFocusFromTouch leaves touch mode so the focused poster is drawn
						// as focused; requestFocus then moves focus to it.
						iv.requestFocusFromTouch();
						iv.requestFocus();
					}
					
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.normalactivity);
		
		// InitData must run before readData, which chooses its table from m_bFavorite; InitUI must
		// run before AddProgram, which uses the views InitUI creates.
		InitData();
		readData();
		
		InitUI();
		AddProgram();
	}
	
	void InitData(){
		if (m_App == null){
			m_App = (STBApp)getApplicationContext();
		}
				
		m_ServerAddress = m_App.getServerAddress();
		
		m_DisplayWidth = m_App.getDisplayWidth();
		m_DisplayHeight = m_App.getDisplayHeight();
		m_ZoomRatio = m_App.getZoomRatio();
		m_BGImage = m_App.getBGImage();
		m_AppPackageName = m_App.getAppPackageName();
		m_AppVersionName = m_App.getAppVersionName();
		m_AppVersionCode = m_App.getAppVersionCode();
		Bundle extras = getIntent().getExtras();
		// getBoolean returns false when the key is absent, which selects history mode.
		m_bFavorite = extras.getBoolean(BUNDLE_KEY_IS_FAVORITE);
		Log.d(TAG, "m_bFavorite = "+m_bFavorite);
		if (m_bFavorite){
			m_ModeName = "收   藏";
		}
		
		m_MainRelativeLayout = (RelativeLayout) findViewById(R.id.MainRelativeLayout);
		
		// Stored unscaled; every use multiplies by m_ZoomRatio.
		m_ProgramLeftMargin = kMarginLeftRight;
		m_ProgramRightMargin = kMarginLeftRight;
	}
	
	// UI初始化
	void InitUI(){
		// 设置背景
		Resources resources = getResources();
		// Looks the background drawable up by name at runtime; getIdentifier returns 0 if no such
		// drawable exists.
		int id = resources.getIdentifier(m_BGImage, "drawable", m_AppPackageName);
		m_MainRelativeLayout.setBackgroundResource(id);
		
		// 标题
		TextView tvName = new TextView(this);		
		tvName.setText(m_ModeName);
		// The size is in pixels, so the text is scaled here by m_ZoomRatio and not by screen density.
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(32 * m_ZoomRatio));
		tvName.setTextColor(Color.WHITE);
		tvName.setShadowLayer(2, 1, 1, Color.BLACK);		
		tvName.setId(ID_TITLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		lp.setMargins((int)(kMarginLeftRight * m_ZoomRatio), (int)(30 * m_ZoomRatio),
				(int)(kMarginLeftRight * m_ZoomRatio), (int)(30 * m_ZoomRatio));
		m_MainRelativeLayout.addView(tvName, lp);
		
		// 显示分割用的渐变线
		LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setBackgroundResource(R.drawable.gradientline);
		linearlayout.setId(ID_LINE);
		// A 4-pixel, unscaled bar placed directly under the title by its id.
		RelativeLayout.LayoutParams fplp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 4);
		fplp.addRule(RelativeLayout.BELOW, ID_TITLE);
		m_MainRelativeLayout.addView(linearlayout, fplp);
		
		// 显示提示信息
		m_tvInfo = new TextView(this);
		m_tvInfo.setTextColor(Color.WHITE);
		m_tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * m_ZoomRatio);
		m_tvInfo.setGravity(Gravity.RIGHT);
		// No position rule, so the info line sits at the top left of the main layout and is pushed
		// down by its margins, with its text aligned right.
		RelativeLayout.LayoutParams lpInfo = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(40*m_ZoomRatio));
		lpInfo.setMargins((int)(kMarginLeftRight*m_ZoomRatio), (int)(50*m_ZoomRatio), (int)(40*m_ZoomRatio), 0);
		m_MainRelativeLayout.addView(m_tvInfo, lpInfo);
		
		// 滚动列表
		m_svProgram = new ScrollView(this);		
		m_svProgram.setVerticalScrollBarEnabled(false);
		// The visible grid area is a fixed 506 * zoom pixels high; taller grids scroll.
		RelativeLayout.LayoutParams fplpScroll = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(506*m_ZoomRatio));
		fplpScroll.setMargins((int)(m_ProgramLeftMargin*m_ZoomRatio), (int)(30*m_ZoomRatio), (int)(m_ProgramRightMargin*m_ZoomRatio), (int)(25*m_ZoomRatio));
		fplpScroll.addRule(RelativeLayout.BELOW, ID_LINE);
		m_MainRelativeLayout.addView(m_svProgram, fplpScroll);		
		
		LinearLayout linearlayoutScroll = new LinearLayout(this);
		linearlayoutScroll.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lpScroll = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		m_svProgram.addView(linearlayoutScroll, lpScroll);
		
			// Clipping is turned off so a poster may draw beyond its own bounds and the layout's
			// padding, for example when focus zooms it by 1.15.
			m_ProgramLayout = new RelativeLayout(this);
			m_ProgramLayout.setClipChildren(false);
			m_ProgramLayout.setClipToPadding(false);
			LinearLayout.LayoutParams PosterLP = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linearlayoutScroll.addView(m_ProgramLayout, PosterLP);
			
			// 正在载入图标
			m_LoadingImageView = new ImageView(this);			
			m_LoadingImageView.setVisibility(View.INVISIBLE);
			m_LoadingImageView.setImageResource(R.drawable.loading);
			// 120 x 120 pixels, unscaled, centred over the whole screen rather than the grid.
			RelativeLayout.LayoutParams lpLoading = new RelativeLayout.LayoutParams(120, 120);
			lpLoading.addRule(RelativeLayout.CENTER_VERTICAL);
			lpLoading.addRule(RelativeLayout.CENTER_HORIZONTAL);
			m_MainRelativeLayout.addView(m_LoadingImageView, lpLoading);
	}
	
	// 添加节目
	void AddProgram(){
				
		
		// Bitmaps from the previous build are recycled before the list is cleared; their views are
		// removed from the layout a few lines below.
		for (int i = 0; i < m_ImageList.size(); i++) {
			if (m_ImageList.get(i) != null){
				m_ImageList.get(i).recycle();
			}
		}
		m_ImageList.clear();
		
		m_ProgramImageViewList.clear();
		
		// 正在载入画面隐藏
		m_LoadingImageView.clearAnimation();
		m_LoadingImageView.setVisibility(View.INVISIBLE);
		
		// Guards against running before InitUI has created the grid container.
		if (m_ProgramLayout == null)
			return;
		m_ProgramLayout.removeAllViews();
		
		m_tvInfo.setText("");
		
		
		int nCount = m_ProgramRecordList.size();
		// Row count is the ceiling of nCount / columns: 12 records give 12/5 = 2 with remainder 2,
		// so 3 rows.
		int RowCount = nCount/m_NumberOfColumns;
		if ((nCount%m_NumberOfColumns)>0){
			RowCount = RowCount + 1; 
		}
		
		
		// Column count is the smaller of nCount and m_NumberOfColumns, so a list of 3 fills only 3
		// columns.
		int ColumnCount = m_NumberOfColumns;
		if (nCount>m_NumberOfColumns){
			ColumnCount = m_NumberOfColumns;
		}
		else {
			ColumnCount = nCount;
		}
		
		// Splits the width left after two side margins and six gaps among five columns: at width
		// 1280 and zoom 1, (1280 - 320 - 120) / 5 = 168, and height = 168 * 4/3 = 224.
		m_ImageWidth = (int)((m_DisplayWidth-(2*m_ProgramLeftMargin*m_ZoomRatio)-(m_ZoomRatio*kImageInterval*(m_NumberOfColumns+1)))/m_NumberOfColumns);
		m_ImageHeight = (int)(m_ImageWidth * kImageHeightWidthRatio);
		Log.d(TAG, "m_ImageWidth="+m_ImageWidth);		
		
		// An empty list leaves the grid and info text blank and posts no focus message.
		if (nCount>0){
			Log.d(TAG, "nCount = "+nCount);
			
			// 分页
			m_PageCount = m_SearchedCount /kNumberPageSize;
			if ((m_SearchedCount%kNumberPageSize)>0){
				m_PageCount = m_PageCount+1;
			}
			
			updateInfo();
			
			for (int VGroupItemIndex=0; VGroupItemIndex<RowCount; VGroupItemIndex++){
				for (int HGroupItemIndex=0; HGroupItemIndex<ColumnCount; HGroupItemIndex++){
					// The last row may be partial: with 12 records, row 2 stops after columns 0
					// and 1.
					if ((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)>=nCount)
						break;
					// 节目布局
					AlphaImageView iv = new AlphaImageView(this);	
					iv.m_bRoundCorner = true;
					iv.m_bReflected = true;
					iv.m_RoundCornerradius = 12;
					iv.m_ZoomRatio = m_ZoomRatio;
					iv.m_FocusZoomRatio = 1.15f;
					iv.m_bShowText = true;
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					Resources resources = getResources();
					int id = resources.getIdentifier("placeholder", "drawable", m_AppPackageName);
					iv.setImageResource(id);					
					// History posters show the name and add time on two lines; favorites show only
					// the name.
					if (!m_bFavorite){
						iv.m_Text = m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_Name + "\r\n" + m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_AddTime;
					}
					else {
						iv.m_Text = m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_Name;
					}
					
					if (m_bFavorite){
						// Adds 3*24*60*60*1000 = 259,200,000 to the parsed publish time, which is
						// a three-day window only when both values are in milliseconds; newer
						// favorites get the "newlab" badge.
						long PublishDateTime = Common.DateTime2Long1(m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_PublisherDate);
						if (m_App.getSystemDateTime()<(PublishDateTime+3*24*60*60*1000)){
							Resources rl = getResources();
							int NewLabID = rl.getIdentifier("newlab", "drawable", m_AppPackageName);
							iv.setLabImageResource(NewLabID);
						}
					}
					// Covers a rebuild while still in delete mode, for example after deleting one
					// poster, so the new posters show the delete icon at once.
					if (m_bDeleteMode){
						Resources rldel = getResources();
						int BtnDelID = rldel.getIdentifier("btndel", "drawable", m_AppPackageName);
						iv.setDelIconResource(BtnDelID);
						iv.setFocusableInTouchMode(true);
					}
					
					if (!m_bFavorite){
						// Both columns must hold integer text or Integer.valueOf throws. The ratio
						// is clamped to 0.1..1: position 1800 of 3600 gives 0.5, and 60 of 3600
						// gives 0.0167, raised to 0.1.
						float ts = Integer.valueOf(m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_Duration).intValue();
						float pos = Integer.valueOf(m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_InitPos).intValue();
						Log.d(TAG, "duration"+ts+"initPos"+pos);
						float pp = pos/ts;
						if (pp>1.0f){
							pp=1.0f;
						}
						if (pp<0.1f){
							pp=0.1f;
						}
						iv.m_ProgressRatio = pp;
					}
					
					iv.setClickable(true);
					iv.setFocusable(true);
					iv.setLongClickable(true);
					// The id serves layout and focus rules; the tag carries the record index that
					// every listener reads back.
					iv.setId(ID_POSTER_ID+VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex);
					iv.setTag((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex));
					iv.init();
					m_ProgramImageViewList.add(iv);
					
					// With an empty thumbnail path the placeholder image set above stays in place.
					if (!m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_ThumbnailImageURL.equals("")){
						// The stored path is appended directly after the server address.
						String ImageUrl = String.format("http://%s%s", m_ServerAddress,  m_ProgramRecordList.get((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)).m_ThumbnailImageURL);
						Log.d(TAG, ImageUrl);
						
						//任务下载图片
						ImageDownloader imageDownloader = new ImageDownloader();
						imageDownloader.setNewSize(m_ImageWidth, m_ImageHeight);
						imageDownloader.setScaleType(5);
						imageDownloader.setImageView(iv);
						imageDownloader.execute(ImageUrl);
						
						//记录需要保存的Bitmap
						imageDownloader.setImageList(m_ImageList);
					}
					
					// 设置邻居焦点
					if (((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)<(nCount-1))){
						iv.setNextFocusRightId(ID_POSTER_ID+VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex+1);						
					}
					else {
						iv.setNextFocusRightId(ID_POSTER_ID);
					}
					if (((VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex)>0)){
						iv.setNextFocusLeftId(ID_POSTER_ID+VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex-1);						
					}
					else {
						iv.setNextFocusLeftId(ID_POSTER_ID+nCount-1);
					}
					// When the current page number equals the page count, each poster in the last
					// row points Down at itself, so focus does not leave the grid.
					if (VGroupItemIndex == (RowCount-1)){
						if (m_CurrentPageNumber == m_PageCount){
							iv.setNextFocusDownId(ID_POSTER_ID+VGroupItemIndex*m_NumberOfColumns+HGroupItemIndex);
						}
					}
					
					// 位置设置
					RelativeLayout.LayoutParams piclp = new RelativeLayout.LayoutParams(m_ImageWidth,m_ImageHeight);
					// Row 0 chains posters with RIGHT_OF, column 0 stacks them with BELOW, and all
					// others use both; poster 0 has no rule and sits at the top left.
					if(VGroupItemIndex == 0 && HGroupItemIndex>0)
						piclp.addRule(RelativeLayout.RIGHT_OF, ID_POSTER_ID + VGroupItemIndex * m_NumberOfColumns +  HGroupItemIndex - 1);	
					if(HGroupItemIndex == 0 && VGroupItemIndex > 0)
						piclp.addRule(RelativeLayout.BELOW, ID_POSTER_ID + ( VGroupItemIndex - 1) * m_NumberOfColumns +  HGroupItemIndex);
					if ((VGroupItemIndex  >0) && (HGroupItemIndex>0)){
						piclp.addRule(RelativeLayout.RIGHT_OF, ID_POSTER_ID + VGroupItemIndex * m_NumberOfColumns +  HGroupItemIndex - 1);
						piclp.addRule(RelativeLayout.BELOW, ID_POSTER_ID + ( VGroupItemIndex - 1) * m_NumberOfColumns +  HGroupItemIndex);
					}
					// Left and top margins only, so each poster is spaced from the one to its left
					// and the one above.
					piclp.setMargins((int)(m_ZoomRatio*kImageInterval), (int)(m_ZoomRatio*kImageInterval), 0, 0);
					m_ProgramLayout.addView(iv, piclp);
					
					// 焦点变换事件					
					iv.setOnFocusChangeListener(new View.OnFocusChangeListener() {						
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (hasFocus){
								// Scrolls in steps of two rows: pos = (2 * height + 40 * zoom) *
								// (row / 2) with integer division, so rows 0-1 scroll to 0 and
								// rows 2-3 to 2*224 + 40 = 488 at zoom 1.
								int programid = (Integer)view.getTag();
								m_CurrentFocusProgram = programid;
								updateInfo();
								int VGroupIndex = programid/m_NumberOfColumns;
								// 自动滚动焦点节目
								int height = view.getHeight();							
								int pos =(int)(height*2+m_ZoomRatio*40)*(int)(VGroupIndex/2);							
								m_svProgram.smoothScrollTo(0, pos);
								
							}
							else {
								int programid = (Integer)view.getTag();
								Log.d(TAG, "失去焦点"+programid);
							}							
						}
					});
					
					// 按键事件
					iv.setOnKeyListener(new OnKeyListener() {						
						@Override
						public boolean onKey(View view, int keyCode, KeyEvent event) {
							// Only ACTION_UP is handled, so each press acts once; returning false
							// lets the key continue to default handling.
							if (event.getAction() == KeyEvent.ACTION_UP){
								// Menu
								if (keyCode == KeyEvent.KEYCODE_MENU){									
									// In delete mode the menu key asks before deleting everything;
									// otherwise it only enters delete mode and adds icons to the
									// existing posters without a rebuild.
									if (m_bDeleteMode){
										new AlertDialog.Builder(RecordAndFavoriteActivity.this)   
										.setTitle("提示")  
										.setMessage("是否删除所有节目？")  
										.setIcon(R.drawable.icon)   
										.setNegativeButton("取消",   
											   new DialogInterface.OnClickListener()   
											   {  
												   @Override  
												   public void onClick(DialogInterface dialog, int which) {  
													   dialog.dismiss();   													   
												   }  
											   })  
										.setPositiveButton("确定",   
											   new DialogInterface.OnClickListener()   
											   {  
												   @Override  
												   public void onClick(DialogInterface dialog, int which) {  
													   dialog.dismiss();   				
													   
													   // Deletes from the end, so each list removal in
													   // DeleteRecord leaves the lower indices still to be
													   // visited unchanged.
													   for (int i = m_ProgramRecordList.size()-1; i >=0 ; i--) {
														   DeleteRecord(i);
													   }
													   	
													   // Delete mode is left before the rebuild, so the new
													   // grid has no delete icons.
													   m_bDeleteMode = false;
													   AddProgram();
												   }  
											   })  
											.create()   
											.show();
									}
									else {
										m_bDeleteMode = true;
										for (int i = 0; i < m_ProgramImageViewList.size(); i++) {									
											AlphaImageView imgview = m_ProgramImageViewList.get(i);										
										
											Resources rldel = getResources();
											int BtnDelID = rldel.getIdentifier("btndel", "drawable", m_AppPackageName);
											imgview.setDelIconResource(BtnDelID);
										}
									}
									
									updateInfo();
								}
							}
							return false;
						}
					});
					
					// 短按事件
					iv.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View view) {
							// In delete mode a click does not move focus, so the deletion below
							// acts on the clicked index.
							if (!m_bDeleteMode){
								view.requestFocusFromTouch();
							}
							
							int programid = (Integer)view.getTag();
							if (m_bDeleteMode){
								Log.d(TAG, "size="+m_ProgramRecordList.size()+"Current="+m_CurrentFocusProgram);
								DeleteRecord(programid);
								Log.d(TAG, "size="+m_ProgramRecordList.size()+"Current="+m_CurrentFocusProgram);
								// Keeps focus in range: deleting the last of 5 while poster 4 is
								// focused leaves 4 records, so focus becomes 3; an empty list
								// gives 0.
								if (m_CurrentFocusProgram >= m_ProgramRecordList.size()){
									m_CurrentFocusProgram = m_ProgramRecordList.size()-1;
									if (m_CurrentFocusProgram < 0){
										m_CurrentFocusProgram = 0;
									}
								}
								Log.d(TAG, "size="+m_ProgramRecordList.size()+"Current="+m_CurrentFocusProgram);
								AddProgram();
							}
							else{
								// 去掉ID是空的事件
								if(!m_ProgramRecordList.get(programid).m_ID.equals("")){
									ShowDetailActivity(programid);
								}
							}
							
						}
					});
					
					// 长按事件
					iv.setOnLongClickListener(new OnLongClickListener() {						
						@Override
						public boolean onLongClick(View view) {
							if (!m_bDeleteMode){
								// Long press toggles delete mode and only changes icons and touch
								// focusability on the posters that already exist.
								m_bDeleteMode = true;
								for (int i = 0; i < m_ProgramImageViewList.size(); i++) {									
									AlphaImageView imgview = m_ProgramImageViewList.get(i);										
									Resources rldel = getResources();
									int BtnDelID = rldel.getIdentifier("btndel", "drawable", m_AppPackageName);
									imgview.setDelIconResource(BtnDelID);
									imgview.setFocusableInTouchMode(true);
								}
							}
							else {
								// 退出删除模式
								m_bDeleteMode = false;
								for (int i = 0; i < m_ProgramImageViewList.size(); i++) {									
									AlphaImageView imgview = m_ProgramImageViewList.get(i);										
									imgview.setDelIconResource(0);
									imgview.setFocusableInTouchMode(false);
								}
							}	
							updateInfo();
							return true;
						}
					});					
				}
			}
			
			// A 1-pixel transparent strip below the last poster adds one gap of space under the
			// bottom row inside the scroll content.
			LinearLayout linearlayoutdiv = new LinearLayout(this);
			RelativeLayout.LayoutParams piclpdiv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
			piclpdiv.addRule(RelativeLayout.BELOW, ID_POSTER_ID + nCount - 1);
			piclpdiv.setMargins(0, (int)(m_ZoomRatio*kImageInterval), 0, 0);
			linearlayoutdiv.setBackgroundColor(Color.TRANSPARENT);
			m_ProgramLayout.addView(linearlayoutdiv, piclpdiv);
			// Posts the focus request 500 ms later, so it runs after this method returns and after
			// the new posters are in the layout.
			SendMessageDelayed(MSG_FOCUS, 0, 0, 500);
		}
	}
	
	// 跳到详情页面
	void ShowDetailActivity(int index){
		// Records flagged "1" open ResourceReaderActivity without a result; all others open
		// DetailActivity and report back through onActivityResult.
		if (index < m_ProgramRecordList.size()){
			if (m_ProgramRecordList.get(index).m_IsResource.equals("1")){
				Intent intent = new Intent(this, ResourceReaderActivity.class);
				intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_ProgramRecordList.get(index));
				startActivity(intent);
			}
			else {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra("BUNDLE_KEY_PROGRAM_RECORD", m_ProgramRecordList.get(index));
				startActivityForResult(intent, REQUEST_DETAIL_SHOW);
			}			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only history mode reloads on RESULT_OK from the detail page; it reads the table again
		// and moves focus to the first poster.
		if (requestCode == REQUEST_DETAIL_SHOW){
			if (resultCode == RESULT_OK){
				if (!m_bFavorite){
					// 重新获取记录
					readData();
					m_CurrentFocusProgram = 0;
					AddProgram();
				}
			}
		}
	}
	
	/**
	 * Shows a 1-based position and the total, for example focus index 0 of 12 records shows "1 /
	 * 12", along with key hints for the current mode.
	 */
	void updateInfo(){
		int nCount = m_ProgramRecordList.size();	
		if (m_bDeleteMode){
			if (m_bFavorite){
				String text = String.format("按 [确定键] 删除单个节目，按 [菜单键]删除所有节目，按 [返回键] 退出删除模式     %d / %d 收藏节目", m_CurrentFocusProgram+1,nCount);
				m_tvInfo.setText(text);
			}
			else {
				String text = String.format("按 [确定键] 删除单个节目，按 [菜单键]删除所有节目，按 [返回键] 退出删除模式     %d / %d 播放记录", m_CurrentFocusProgram+1,nCount);
				m_tvInfo.setText(text);
			}
		}
		else {
			if (m_bFavorite){
				String text = String.format("按 [菜单键] 进入删除模式     %d / %d 收藏节目", m_CurrentFocusProgram+1,nCount);
				m_tvInfo.setText(text);
			}
			else {
				String text = String.format("按 [菜单键] 进入删除模式     %d / %d 播放记录", m_CurrentFocusProgram+1,nCount);
				m_tvInfo.setText(text);
			}
		}
	}
	
	void readData(){
		// Cleared first so a reload replaces the list instead of appending to it.
		m_ProgramRecordList.clear();
		// Opens the database in the app's private storage, creating it if absent; an exception,
		// such as a missing table, is caught and leaves whatever rows were read before it.
		SQLiteDatabase db = this.openOrCreateDatabase("playedrecords.db", Context.MODE_PRIVATE, null);
		if(db != null){
			try {				
				Cursor cursor = null;
				// Newest rows first, by descending _id.
				if (m_bFavorite)
					cursor = db.rawQuery("SELECT * FROM favorite order by _id desc", null);
				else
				{
					cursor = db.rawQuery("SELECT * FROM record order by _id desc", null);
					Log.d(TAG, "!m_bFavorite");
				}
				if (cursor != null) {
					while(cursor.moveToNext())
					{
						ProgramRecord programRecord = new ProgramRecord();
						programRecord.m_ID = cursor.getString(cursor.getColumnIndex("programid"));
						programRecord.m_Name = cursor.getString(cursor.getColumnIndex("programname"));
						programRecord.m_ClassName = cursor.getString(cursor.getColumnIndex("programclass"));
						programRecord.m_Actor = cursor.getString(cursor.getColumnIndex("programactor"));
						programRecord.m_Click = cursor.getString(cursor.getColumnIndex("programclick"));
						programRecord.m_Director = cursor.getString(cursor.getColumnIndex("programdirector"));
						programRecord.m_Score = cursor.getString(cursor.getColumnIndex("programscore"));
						programRecord.m_Duration = cursor.getString(cursor.getColumnIndex("programduration"));
						programRecord.m_Synopsis = cursor.getString(cursor.getColumnIndex("programsynopsis"));
						programRecord.m_ThumbnailImageURL = cursor.getString(cursor.getColumnIndex("programthumb"));
						
						// The two tables differ: favorites carry programpublish, and history rows
						// carry addtime, currentpart and currentpos.
						if (m_bFavorite){
							programRecord.m_PublisherDate = cursor.getString(cursor.getColumnIndex("programpublish"));
						}
						else {
							programRecord.m_AddTime = cursor.getString(cursor.getColumnIndex("addtime"));						
							programRecord.m_InitPart = cursor.getString(cursor.getColumnIndex("currentpart"));		
							programRecord.m_InitPos = cursor.getString(cursor.getColumnIndex("currentpos"));
						}						
						
						m_ProgramRecordList.add(programRecord);
					}
					cursor.close();
				}
				db.close();
			} catch (Exception e) {
				db.close();
			}
		}
	}
	
	void DeleteRecord(int index){
		SQLiteDatabase db = this.openOrCreateDatabase("playedrecords.db", Context.MODE_PRIVATE, null);
		if(db != null){
			try{
				// Favorites are deleted by programid, and history by addtime, so every history row
				// with that exact time is removed.
				if (m_bFavorite){
					db.delete("favorite", "programid = ?", new String[] {m_ProgramRecordList.get(index).m_ID});
				}
				else {
					db.delete("record", "addtime = ?", new String[] {m_ProgramRecordList.get(index).m_AddTime});
				}
				db.close();
				// The list entry is removed only after the delete call returns; if an exception is
				// thrown, the entry stays.
				m_ProgramRecordList.remove(index);
			} catch (Exception e) {
				db.close();
			}
		}
	}
	
	private void SendMessage(int what) {
		Message msg = new Message();
		msg.what=what;
		m_MessageHandler.sendMessage(msg);
	} 
	
	/**
	 * arg1 and arg2 are set on the message, but the MSG_FOCUS case does not read them.
	 */
	private void SendMessageDelayed(int what, int arg1, int arg2, int delay) {
		Message msg = new Message();
		msg.what=what;
		msg.arg1=arg1;
		msg.arg2=arg2;
		m_MessageHandler.sendMessageDelayed(msg, delay);
	} 	
	
	@Override
	public void onBackPressed() {
		// Back first leaves delete mode without a rebuild; a second press finishes the activity.
		if (m_bDeleteMode){
			m_bDeleteMode = false;
			for (int i = 0; i < m_ProgramImageViewList.size(); i++) {									
				AlphaImageView imgview = m_ProgramImageViewList.get(i);										
				imgview.setDelIconResource(0);
				imgview.setFocusableInTouchMode(false);
			}
			updateInfo();
		}	
		else
			finish();
	}
}
