/*
 * Static helpers shared by the player screens: immersive-mode flags for a view, Handler message
 * shortcuts and the message codes those handlers switch on, conversions between epoch milliseconds
 * and compact yyyyMMddHHmmss strings, text and density measurement, and screen and status bar size
 * lookups. No instance state is kept; each method works only on its arguments, except that
 * DateTime2Long1, DateTime2Long and Long2DateTime first replace the process-wide default time zone
 * with GMT+8. Long2DateTime writes the same 14-digit form that DateTime2Long reads, so the two
 * formats must change together.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ParseException;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class Common {

	public static final int kProgramID = 20140829;

	/**
	 * Fixed table of five display labels, so any index into it must stay within 0–4.
	 */
	public static final String[] m_strVideoScale = { "比例缩放", "原始大小", "铺满窗口", "16:9", "4:3" };
	/**
	 * Six media-type labels; valid indices are 0–5.
	 */
	public static final String[] m_strMediaType = { "点播视频", "图片资源", "文字资源", "SWF", "直播视频", "拆条视频" };

	public static final int X_MOVE_DISTANCE = 100;
	public static final int Y_MOVE_DISTANCE = 100;
	/**
	 * The speeds are derived as twice the distances, so with the current values both are 200, and
	 * changing a distance also changes its speed.
	 */
	public static final int X_MOVE_SPEED = X_MOVE_DISTANCE * 2;
	public static final int Y_MOVE_SPEED = Y_MOVE_DISTANCE * 2;

	/**
	 * Codes placed in Message.what. They form two ranges, 0x001–0x016 and 0x064–0x06A, and every
	 * value must stay distinct so a handler's switch can tell them apart.
	 */
	public static final int MSG_HIDE_LOADING = 0x001;
	public static final int MSG_PLAY_AD_URL = 0x002;
	public static final int MSG_PLAY_VIDEO = 0x003;
	public static final int MSG_VIDEO_SIZE = 0x004;
	public static final int MSG_PLAY_POSITIVE = 0x005;
	public static final int MSG_PLAY_OVER = 0x006;
	public static final int MSG_PLAY_LOADERROR = 0x007;
	public static final int MSG_REFRESH_UI = 0x008;
	public static final int MSG_CLOSE_VIDEO = 0x009;
	public static final int MSG_STOP_POSITIVE = 0x00A;
	public static final int MSG_PLAY_PART = 0x00B;
	public static final int MSG_REQUEST_CHANNEL_OK = 0x00C;
	public static final int MSG_REQUEST_BILL_OK = 0x00D;
	public static final int MSG_RESTART_CHANNEL = 0x00E;
	public static final int MSG_START_CHECK_RESTART_CHANNEL_TIMER = 0x00F;
	public static final int MSG_REQUEST_POLLFILE_XML_OK = 0x010;
	public static final int MSG_PLAY_FILLFILE = 0x011;
	public static final int MSG_PLAY_POLLFILE = 0x012;
	public static final int MSG_REPLAY = 0x013;
	public static final int MSG_CHECKNETWORK_STATUS = 0x014;
	public static final int MSG_REQUEST_CHANNEL_STATUS = 0x015;
	public static final int MSG_REQUEST_CHANNEL_STATUS_ERROR = 0x016;
	public static final int MSG_REQUEST_AD_OK = 0x064;
	public static final int MSG_SHOW_AD_BEFORE = 0x065;
	public static final int MSG_SHOW_AD_INSIDE = 0x066;
	public static final int MSG_SHOW_AD_AFTER = 0x067;
	public static final int MSG_REMOVE_OAD_INSIDE = 0x068;
	public static final int MSG_SHOW_AD_PAUSE = 0x069;
	public static final int MSG_REMOVE_AD_PAUSE = 0x06A;

	public static final int STAGE_BEFORE = 1;
	public static final int STAGE_INSIDE = 2;
	public static final int STAGE_AFTER = 3;

	/**
	 * Hides both the status bar and the navigation bar. The LAYOUT_* flags lay the content out as
	 * if the bars were gone, so it does not shift when they reappear, and IMMERSIVE keeps them
	 * hidden until the user swipes from an edge. A null view is ignored.
	 */
	public static void HideSystemBar(View view) {
		int flag;
		if (view != null) {
			flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			view.setSystemUiVisibility(flag);
		}
	}

	/**
	 * Same pattern as HideSystemBar, but only the navigation bar is hidden and the status bar
	 * stays.
	 */
	public static void HideNavigationBar(View view) {
		int flag;
		if (view != null) {
			flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
			view.setSystemUiVisibility(flag);
		}
	}

	/**
	 * Only the status bar is hidden, through FULLSCREEN; the navigation bar stays.
	 */
	public static void HideStatusBar(View view) {
		int flag;
		if (view != null) {
			flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
			view.setSystemUiVisibility(flag);
		}
	}

	/**
	 * Formats epoch milliseconds as yyyyMMddHHmmss in the current default time zone, which is
	 * whatever the GMT+8 helpers below last set, if any of them has run. Calendar numbers months
	 * 0–11, hence the +1.
	 */
	public static String getCurrentSysTime(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int min = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int sec = calendar.get(Calendar.SECOND);
		int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Each field is padded to two digits, e.g. month 3 becomes "03", so a four-digit year
		// always gives a 14-character result.
		String strMonth = month >= 10 ? String.format("%d", month) : String.format("0%d", month);
		String strDate = day >= 10 ? String.format("%d", day) : String.format("0%d", day);
		String strHour = hour >= 10 ? String.format("%d", hour) : String.format("0%d", hour);
		String strMin = min >= 10 ? String.format("%d", min) : String.format("0%d", min);
		String strSec = sec >= 10 ? String.format("%d", sec) : String.format("0%d", sec);

		return String.format("%d%s%s%s%s%s", year, strMonth, strDate, strHour, strMin, strSec);
	}

	/**
	 * A new Message is built on each call and queued on the handler, so handleMessage runs on the
	 * handler's thread, not the caller's. The handler must not be null.
	 */
	public static void SendMessage(Handler handler, int what) {
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	public static void SendMessage(Handler handler, int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}

	public static void SendMessage(Handler handler, int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	/**
	 * obj travels by reference to the receiving thread, so later changes the sender makes to it
	 * are visible there.
	 */
	public static void SendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Builds one bitmap with the resource icon on the left and bold text to its right, separated
	 * by a fixed 20 px gap. For example, a 40x40 icon, 100 px of text and padding 5 give a width
	 * of 40+100+10+20 = 170 and a height of max(40, text height). RscID must decode to a bitmap,
	 * and textStr must not be null.
	 */
	public static Drawable CreateTextBmpDrawable(Resources res, int RscID, String textStr, int txColor,
			float fontSize, int padding) {
		int width, height;
		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setFakeBoldText(true);
		Bitmap drawableBmp = BitmapFactory.decodeResource(res, RscID);
		Rect tBound = new Rect();
		textPaint.getTextBounds(textStr, 0, textStr.length(), tBound);
		int offset = 0;
		width = drawableBmp.getWidth() + tBound.width() + 2 * padding + 20;
		height = Math.max(drawableBmp.getHeight(), tBound.height());
		Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		// The icon is drawn unscaled at x = padding and centred vertically, with its top at
		// (height - iconHeight)/2.
		canvas.drawBitmap(drawableBmp, new Rect(0, 0, drawableBmp.getWidth(), drawableBmp.getHeight()), new Rect(
				padding + offset, (height - drawableBmp.getHeight()) / 2 + offset, drawableBmp.getWidth() + padding
						+ offset, (height - drawableBmp.getHeight()) / 2 + drawableBmp.getHeight() + offset),
				textPaint);

		textPaint.setColor(txColor);
		Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
		// ascent is negative, so a baseline at (height - ascent - descent)/2 centres the glyph box
		// vertically.
		canvas.drawText(textStr, drawableBmp.getWidth() + padding + 20 + offset,
				(height - fmi.ascent - fmi.descent) / 2, textPaint);

		return new BitmapDrawable(res, dstBmp);
	}

	/**
	 * Reads one byte at a time until -1, then decodes all the bytes with the platform default
	 * charset. The stream is left open for the caller to close.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		StringBuffer out = new StringBuffer();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int n; (n = in.read()) != -1;) {
			b.write(n);
		}
		out.append(b.toString());
		return out.toString();
	}

	/**
	 * Case-insensitive indexOf starting at nStartOff. A null on either side returns -1, the same
	 * value as not found.
	 */
	public static int FindSubStringNoCase(String src, String dst, int nStartOff) {
		if (src != null && dst != null) {
			return src.toLowerCase().indexOf(dst.toLowerCase(), nStartOff);
		}
		return -1;
	}

	/**
	 * Adding 0.5 before truncating rounds positive values to the nearest pixel: at density 1.5, 11
	 * dp gives 16.5 + 0.5, which truncates to 17 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: at density 1.5, 17 px gives 11.33 + 0.5, which
	 * truncates to 11 dp.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Writes the tight bounds of str at the given size into the caller's rect instead of returning
	 * them.
	 */
	public static void getTextSize(String str, int textSize, Rect rect) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.getTextBounds(str, 0, str.length(), rect);
	}

	/**
	 * Returns the widest single-character advance, truncated to an int; an empty string gives 0.
	 */
	public static int getMaxCharWidth(String str, int textSize) {
		float max = 0;
		float[] widths = new float[str.length()];
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.getTextWidths(str, widths);

		int len = str.length();
		for (int i = 0; i < len; i++) {
			max = Math.max(max, widths[i]);
		}

		return (int) max;
	}

	/**
	 * Splits a count of seconds into hh:mm:ss, e.g. 3725 gives 01:02:05. Hours do not wrap at 24,
	 * so 90000 gives 25:00:00, and hours of 100 or more print unpadded.
	 */
	public static String Second2Time(int nTime) {
		String strTime;
		String strHour, strMin, strSec;
		int sec = nTime % 60;
		int min = (nTime / 60) % 60;
		int hour = nTime / (60 * 60);
		strHour = hour > 9 ? String.format("%d", hour) : String.format("0%d", hour);
		strMin = min > 9 ? String.format("%d", min) : String.format("0%d", min);
		strSec = sec > 9 ? String.format("%d", sec) : String.format("0%d", sec);
		strTime = String.format("%s:%s:%s", strHour, strMin, strSec);

		return strTime;
	}

	/**
	 * Finds the status bar height by reflection on the platform's internal dimension resource
	 * class. Any failure is printed, and the method returns 0, so 0 means the lookup failed.
	 */
	public static int getStatusBarHeight(Resources res) {

		Class<?> c = null;

		Object obj = null;

		Field field = null;

		int resId = 0, statusBarHeight = 0;

		try {

			c = Class.forName("com.android.internal.R$dimen");

			obj = c.newInstance();

			field = c.getField("status_bar_height");

			// The static field holds an int resource id. It is read through toString and parseInt,
			// then converted to pixels for the current density.
			resId = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = res.getDimensionPixelSize(resId);

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return statusBarHeight;

	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" as GMT+8 wall time into epoch milliseconds. Setting the default
	 * time zone affects every later Calendar and SimpleDateFormat in the process, not only this
	 * call.
	 */
	public static long DateTime2Long1(String strTime) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		TimeZone.setDefault(timeZone);
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// On a parse failure the exception is printed and the Calendar keeps the current time,
			// so bad input returns the present moment rather than an error.
			calendar.setTime(dateformat.parse(strTime));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * Same as DateTime2Long1 but for the compact yyyyMMddHHmmss form. Passing its result to
	 * Long2DateTime gives back the same 14 digits.
	 */
	public static long DateTime2Long(String strTime) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		TimeZone.setDefault(timeZone);
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			calendar.setTime(dateformat.parse(strTime));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return calendar.getTimeInMillis();
	}

	/**
	 * Formats milliseconds as yyyyMMddHHmmss in GMT+8, the inverse of DateTime2Long. Unlike
	 * getCurrentSysTime it forces the zone first, so the output does not depend on the device's
	 * zone setting.
	 */
	public static String Long2DateTime(long time) {
		TimeZone timeZone = TimeZone.getTimeZone("GMT+8");
		TimeZone.setDefault(timeZone);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int min = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int sec = calendar.get(Calendar.SECOND);

		String strMonth = month >= 10 ? String.format("%d", month) : String.format("0%d", month);
		String strDate = day >= 10 ? String.format("%d", day) : String.format("0%d", day);
		String strHour = hour >= 10 ? String.format("%d", hour) : String.format("0%d", hour);
		String strMin = min >= 10 ? String.format("%d", min) : String.format("0%d", min);
		String strSec = sec >= 10 ? String.format("%d", sec) : String.format("0%d", sec);

		return String.format("%d%s%s%s%s%s", year, strMonth, strDate, strHour, strMin, strSec);
	}

	// 得到屏幕宽度
	public static int getScreenWidth(WindowManager wm) {
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	// 得到屏幕高度
	public static int getScreenHeight(WindowManager wm) {
		// Chooses the height source by API level: below 13 it uses the plain metrics height; at 13
		// it calls getRealHeight and above 13 getRawHeight, both by reflection. If the reflective
		// call fails the method returns 0, not the metrics height.
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		int rawH = 0;

		final int version = Build.VERSION.SDK_INT;
		if (version < 13) {
			rawH = displayMetrics.heightPixels;
		} else if (version == 13) {
			try {
				Method mt = display.getClass().getMethod("getRealHeight");
				rawH = (Integer) mt.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (version > 13) {
			try {
				Method mt = display.getClass().getMethod("getRawHeight");
				rawH = (Integer) mt.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rawH;
	}
}
