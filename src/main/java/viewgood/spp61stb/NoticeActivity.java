/*
 * Shows a list of notices downloaded from a server as XML. onCreate reads settings from the
 * application object, builds a fixed header (title, gradient line, an empty scrolling list) and
 * then starts a background thread that fetches and parses the notice file into m_NoticeRecordList.
 * When a request finishes, the thread posts MSG_REQUEST_NOTICE_OK to m_MessageHandler, which calls
 * AddNotice to rebuild one bordered card per record. Moving focus onto a card gives it a thick
 * yellow border and shows only that card's selection icon. The card's tag index links it to its
 * icon in m_NoticeSelImageList. InitData must run before InitUI because every size is scaled by
 * m_ZoomRatio.
 */
package viewgood.spp61stb;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import viewgood.ClassLibrary.BorderRelativeLayout;
import viewgood.ClassLibrary.ParseXML;
import viewgood.DataStructure.NoticeRecord;

public class NoticeActivity extends Activity {
	public static final String		BUNDLE_KEY_NOTICE_RECORD	= "BUNDLE_KEY_NOTICE_RECORD";
	/**
	 * Ids for views in the main RelativeLayout; the BELOW rules in InitUI find the title and line
	 * by these values, so each must be distinct.
	 */
	public static final int			ID_BASE						= 0xb48;
	public static final int			ID_TITLE					= ID_BASE + 1;
	public static final int			ID_LINE						= ID_BASE + 6;

	/**
	 * Sent after a request finishes without an exception, whether or not the status was 200.
	 */
	private static final int		MSG_REQUEST_NOTICE_OK		= 0x74;
	private static final String		TAG							= "Notice";

	private String					m_ServerAddress				= "";
	private float					m_DisplayWidth				= 0;
	private float					m_DisplayHeight				= 0;
	private float					m_ZoomRatio					= 1.0f;
	private String					m_BGImage					= "bg";
	private String					m_AppPackageName			= "";
	private String					m_ADIDir					= "";
	/**
	 * Unscaled base margin; it is multiplied by m_ZoomRatio before use, so 100 at ratio 1.5 gives
	 * 150 px.
	 */
	private int						m_MarginLeftRight			= 100;		// 左右边距像素数目

	/**
	 * The download thread fills this through ParseXML and AddNotice reads it; it is cleared before
	 * each parse.
	 */
	private ArrayList<NoticeRecord>	m_NoticeRecordList			= new ArrayList<NoticeRecord>();
	/**
	 * Selection icons in the order their cards were built, so entry i belongs to the card whose
	 * tag is i.
	 */
	private ArrayList<ImageView>	m_NoticeSelImageList		= new ArrayList<ImageView>();
	private RelativeLayout			m_MainLayout				= null;							// 主RelativeLayout
	/**
	 * The ScrollView's single child; AddNotice empties and refills it with the cards.
	 */
	private LinearLayout			m_MetaInfoLayout			= null;							// 公告列表LinearLayout

	/**
	 * Created with the no-argument Handler constructor during activity construction, so it is
	 * bound to the main thread's looper and AddNotice runs where views may be changed.
	 */
	public Handler					m_MessageHandler			= new Handler()
																{

																	@Override
																	public void handleMessage( Message msg )
																	{
																		// Any other message code is only passed on to the
																		// base handler.
																		if ( msg.what == MSG_REQUEST_NOTICE_OK )
																		{
																			AddNotice();
																		}
																		super.handleMessage( msg );
																	}

																};

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.notice );

		InitData();

		// Must be looked up after setContentView and before InitUI, which adds every view to this
		// layout.
		m_MainLayout = ( RelativeLayout )findViewById( R.id.MainRelativeLayout );

		InitUI();

		// Started last, so the empty list is already on screen; the records arrive later through
		// m_MessageHandler.
		requestNotice();
	}

	void InitData()
	{
		// The cast requires the application context to be an STBApp; any other type throws
		// ClassCastException here.
		STBApp App = ( STBApp )getApplicationContext();

		m_ServerAddress = App.getServerAddress();

		m_DisplayWidth = App.getDisplayWidth();

		m_DisplayHeight = App.getDisplayHeight();

		m_ZoomRatio = App.getZoomRatio();

		m_BGImage = App.getBGImage();

		m_AppPackageName = App.getAppPackageName();

		m_ADIDir = App.getADIDir();

	}

	void InitUI()
	{
		// The drawable is found by name at run time; getIdentifier returns 0 when no such drawable
		// exists, which leaves the layout without a background.
		m_MainLayout.setBackgroundResource( getResources().getIdentifier( m_BGImage, "drawable", m_AppPackageName ) );

		// 公告
		TextView TitleView = new TextView( this );
		{
			TitleView.setText( "公  告" );

			// Size in raw pixels scaled by zoom: 32 at ratio 1.5 becomes 48 px.
			TitleView.setTextSize( TypedValue.COMPLEX_UNIT_PX, ( int )( 32 * m_ZoomRatio ) );

			TitleView.setTextColor( Color.WHITE );

			TitleView.setShadowLayer( 2, 1, 1, Color.BLACK );

			TitleView.setId( ID_TITLE );

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT );
			{
				lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
				lp.addRule( RelativeLayout.ALIGN_PARENT_TOP );
				// At ratio 1.5 this gives 150 px left and right and 45 px above and below the
				// title.
				lp.setMargins(
						( int )( m_MarginLeftRight * m_ZoomRatio ), // 左
						( int )( 30 * m_ZoomRatio ), // 上
						( int )( m_MarginLeftRight * m_ZoomRatio ), // 右
						( int )( 30 * m_ZoomRatio ) ); // 下
			}
			m_MainLayout.addView( TitleView, lp );
		}

		// gradient line
		{
			LinearLayout line = new LinearLayout( this );

			line.setBackgroundResource( R.drawable.gradientline );

			line.setId( ID_LINE );

			// Fixed 4 px height, not scaled by m_ZoomRatio.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					4 );
			{
				lp.addRule( RelativeLayout.BELOW, ID_TITLE );
			}
			m_MainLayout.addView( line, lp );
		}

		// NoticeList
		ScrollView NoticeScrollView = new ScrollView( this );
		{
			NoticeScrollView.setId( 12345 );
			NoticeScrollView.setVerticalScrollBarEnabled( false );

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT );
			{
				lp.setMargins(
						( int )( m_MarginLeftRight * m_ZoomRatio ), // 左
						( int )( 10 * m_ZoomRatio ), // 上
						( int )( m_MarginLeftRight * m_ZoomRatio ), // 右
						( int )( 20 * m_ZoomRatio ) ); // 下

				// Placed under the line, so the list fills the area left below the header.
				lp.addRule( RelativeLayout.BELOW, ID_LINE );
			}
			m_MainLayout.addView( NoticeScrollView, lp );

			m_MetaInfoLayout = new LinearLayout( this );
			{
				m_MetaInfoLayout.setOrientation( LinearLayout.VERTICAL );

				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT );
				{

				}
				// A ScrollView holds only one child, so all cards go into this vertical layout.
				NoticeScrollView.addView( m_MetaInfoLayout, lp1 );
			}
		}
	}

	/**
	 * Rebuilds the list from m_NoticeRecordList. Each record becomes a card holding a title, time,
	 * HTML body, notice icon and selection icon, with transparent spacers between cards.
	 */
	void AddNotice()
	{
		// Removes the previous cards so that rebuilding does not duplicate them.
		m_MetaInfoLayout.removeAllViews();

		for ( int i = 0; i < m_NoticeRecordList.size(); i++ )
		{

			BorderRelativeLayout tempLayout = new BorderRelativeLayout( this );
			{
				tempLayout.setFocusable( true );
				// Focusable in touch mode as well, so focus, and with it the highlight, follows
				// touch as well as key navigation.
				tempLayout.setFocusableInTouchMode( true );

				// ARGB value with alpha 0x55, a translucent black behind the card text.
				tempLayout.setBackgroundColor( 0x55000000 );

				tempLayout.setBorderSize( 1 );

				tempLayout.setBorderColor( Color.WHITE );

				// Stored index that the focus listener reads to choose which selection icon to
				// show.
				tempLayout.setTag( i );

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT );
				{
					// At ratio 1 each card sits 40 px below the view before it and 30 px in from
					// each side.
					lp.setMargins(
							( int )( 30 * m_ZoomRatio ), // 左
							( int )( 40 * m_ZoomRatio ), // 上
							( int )( 30 * m_ZoomRatio ), // 右
							( int )( 0 * m_ZoomRatio ) ); // 下
				}
				m_MetaInfoLayout.addView( tempLayout, lp );

				// The first card starts highlighted and takes focus, matching its icon, which is
				// set visible below.
				if ( i == 0 )
				{
					tempLayout.setBorderSize( 4 );

					tempLayout.setBorderColor( Color.YELLOW );

					tempLayout.requestFocus();
				}

				// 焦点变化时切换边框并只显示当前项的选中图标
				tempLayout.setOnFocusChangeListener( new View.OnFocusChangeListener()
				{

					@Override
					public void onFocusChange( View v, boolean hasFocus )
					{
						BorderRelativeLayout TempLayout = ( BorderRelativeLayout )v;

						// The tag set when the card was built, unboxed to find this card's icon.
						int index = ( Integer )( v.getTag() );

						if ( hasFocus )
						{
							TempLayout.setBorderSize( 4 );
							TempLayout.setBorderColor( Color.YELLOW );

							// Shows the icon at the focused card's index and hides all others, so
							// at most one icon is visible after a focus change.
							for ( int i = 0; i < m_NoticeSelImageList.size(); i++ )
							{
								if ( i == index )
									m_NoticeSelImageList.get( i ).setVisibility( View.VISIBLE );
								else
									m_NoticeSelImageList.get( i ).setVisibility( View.INVISIBLE );
							}
						}
						else
						{
							// Losing focus only restores the thin white border; the icon stays
							// until another card gains focus.
							TempLayout.setBorderSize( 1 );
							TempLayout.setBorderColor( Color.WHITE );
						}
					}
				} );

				// Adds a spacer after every card except the last, 10 px tall at ratio 1.
				if ( i != m_NoticeRecordList.size() - 1 )
				{
					View view = new View( this );
					{
						view.setBackgroundColor( Color.TRANSPARENT );

						ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								( int )( 10 * m_ZoomRatio ) );
						{

						}
						view.setLayoutParams( lp1 );
					}
					m_MetaInfoLayout.addView( view );
				}

				// 公告标题
				TextView title = new TextView( this );
				{
					title.setText( m_NoticeRecordList.get( i ).m_Title );

					title.setTextColor( Color.YELLOW );

					title.setShadowLayer( 2, 1, 1, Color.BLACK );

					title.setTextSize( TypedValue.COMPLEX_UNIT_PX, ( int )( 24 * m_ZoomRatio ) );

					// Ids 450 to 454 repeat in every card. Each card is its own RelativeLayout, so
					// BELOW rules resolve among the views of the same card.
					title.setId( 450 );

					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT );
					{
						lp1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
						lp1.addRule( RelativeLayout.ALIGN_PARENT_TOP );
						lp1.setMargins(
								( int )( 60 * m_ZoomRatio ), // 左
								( int )( 20 * m_ZoomRatio ), // 上
								( int )( 60 * m_ZoomRatio ), // 右
								0 ); // 下
					}
					tempLayout.addView( title, lp1 );
				}

				// 修改时间
				TextView ModifyTime = new TextView( this );
				{
					ModifyTime.setText( m_NoticeRecordList.get( i ).m_ModifyTime );

					ModifyTime.setTextColor( Color.GRAY );

					ModifyTime.setShadowLayer( 2, 1, 1, Color.BLACK );

					ModifyTime.setTextSize( TypedValue.COMPLEX_UNIT_PX, ( int )( 18 * m_ZoomRatio ) );

					ModifyTime.setId( 451 );

					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT );
					{
						lp1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
						lp1.addRule( RelativeLayout.BELOW, 450 );
						lp1.setMargins(
								( int )( 60 * m_ZoomRatio ), // 左
								0, // 上
								( int )( 60 * m_ZoomRatio ), // 右
								0 ); // 下
					}
					tempLayout.addView( ModifyTime, lp1 );
				}

				// 通告内容
				TextView body = new TextView( this );
				{
					// The body is parsed as HTML, so markup in the record shows as styled text
					// instead of raw tags.
					body.setText( Html.fromHtml( m_NoticeRecordList.get( i ).m_Body ) );

					body.setTextColor( Color.WHITE );

					body.setShadowLayer( 2, 1, 1, Color.BLACK );

					body.setTextSize( TypedValue.COMPLEX_UNIT_PX, ( int )( 20 * m_ZoomRatio ) );

					body.setId( 452 );

					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT );
					{
						lp1.addRule( RelativeLayout.BELOW, 451 );
						lp1.setMargins(
								( int )( 60 * m_ZoomRatio ), // 左
								( int )( 20 * m_ZoomRatio ), // 上
								( int )( 60 * m_ZoomRatio ), // 右
								0 ); // 下
					}
					tempLayout.addView( body, lp1 );
				}

				// 公告图标
				ImageView noteImage = new ImageView( this );
				{
					// There is no alignment rule, so the icon sits at the card's top-left, offset
					// 20 by 25 px at ratio 1.
					noteImage.setImageResource( R.drawable.notice );

					noteImage.setId( 453 );

					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT );
					{
						lp1.setMargins(
								( int )( 20 * m_ZoomRatio ), // 左
								( int )( 25 * m_ZoomRatio ), // 上
								( int )( 0 * m_ZoomRatio ), // 右
								0 ); // 下
					}
					tempLayout.addView( noteImage, lp1 );
				}

				// 选中标记
				ImageView NoticeSelView = new ImageView( this );
				{
					NoticeSelView.setImageResource( R.drawable.noticesel );

					NoticeSelView.setId( 454 );

					// Hidden by default; only the first card's icon is shown, to match its initial
					// focus.
					NoticeSelView.setVisibility( View.INVISIBLE );

					if ( i == 0 )
						NoticeSelView.setVisibility( View.VISIBLE );

					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT );
					{
						lp1.setMargins(
								( int )( 20 * m_ZoomRatio ), // 左
								( int )( 25 * m_ZoomRatio ), // 上
								( int )( 20 * m_ZoomRatio ), // 右
								( int )( 20 * m_ZoomRatio ) ); // 下

						// Pinned to the card's bottom-right corner.
						lp1.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
						lp1.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
					}
					tempLayout.addView( NoticeSelView, lp1 );

					m_NoticeSelImageList.add( NoticeSelView );
				}
			}
		}
	}

	/**
	 * Makes up to five attempts on a new thread. The loop stops at the first attempt that
	 * completes without an exception. If all five fail, no message is sent and the list stays
	 * empty.
	 */
	public void requestNotice()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				for ( int i = 0; i < 5; i++ ) // 重试
				{
					HttpURLConnection con = null;
					try
					{
						// Request path built from the server address and ADI directory read in
						// InitData.
						String requestUrl = String.format( "http://%s/viewgood/adi/adi/%s/Notice/Notice.xml", m_ServerAddress, m_ADIDir );

						URL url = new URL( requestUrl );

						con = ( HttpURLConnection )url.openConnection();

						con.setRequestMethod( "GET" );

						// Each attempt is limited by a 5 second connect timeout and a 5 second
						// read timeout.
						con.setConnectTimeout( 5 * 1000 );

						con.setReadTimeout( 5 * 1000 );

						con.connect();

						int resultCode = con.getResponseCode();

						// Any other status leaves the list untouched, but the message below is
						// still sent, so AddNotice redraws whatever the list holds.
						if ( HttpURLConnection.HTTP_OK == resultCode )
						{
							InputStream in = con.getInputStream();

							// Clears old records before parsing so a reply is not appended to
							// earlier results.
							m_NoticeRecordList.clear();

							new ParseXML().ParseNoticeADIXML( in, m_NoticeRecordList );
						}

						SendMessage( MSG_REQUEST_NOTICE_OK, 0 );

						// Reached only without an exception; a failure skips this and moves on to
						// the next attempt.
						break;
					}
					catch ( IOException e )
					{
						e.printStackTrace();
					}
					catch ( SAXException e )
					{
						e.printStackTrace();
					}
					catch ( ParserConfigurationException e )
					{
						e.printStackTrace();
					}
					finally
					{
						// Runs on every attempt, success or failure, so each connection is
						// released before the next try.
						if ( con != null )
						{
							con.disconnect();
						}
					}
				}
			}
		}.start();
	}

	private void SendMessage( int what )
	{
		Message message = new Message();
		message.what = what;
		m_MessageHandler.sendMessage( message );
	}

	/**
	 * arg1 is filled in, but the handler decides only on what.
	 */
	private void SendMessage( int what, int arg1 )
	{
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		m_MessageHandler.sendMessage( message );
	}
}
