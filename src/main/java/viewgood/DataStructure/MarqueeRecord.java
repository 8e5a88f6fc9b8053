/*
 * Configures one scrolling banner, either as text with its own colour, size and style or as a
 * sequence of bitmaps shown frame by frame.
 */
package viewgood.DataStructure;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class MarqueeRecord {
	public int				m_Type;				//0-文字跑马灯  1-图片序列跑马灯
	public String			m_Text;				//跑马灯内容
	public String			m_LinkURL;			//跑马灯内容点击后跳转页面地址，空代表不进行跳转
	public int				m_TextColor;		//文字颜色
	public int				m_TextFontSize;		//文字字号
	public int				m_TextStyle;		//文字风格
	public int				m_ImageTargetWidth;		//图片需要从后台下载的目标宽度
	public int				m_ImageTargetHeight;	//图片需要从后台下载的目标高度
	/**
	 * Frames for the image type; at the default 1000 ms interval, 5 bitmaps take 5000 ms to show
	 * once.
	 */
	public ArrayList<Bitmap>  m_BitmapArray;
	public int				  m_ImageFrameDuration;	//图片每帧播放间隔毫秒数

	public MarqueeRecord()
	{
		m_Type = 0;
		m_Text = "";
		m_TextColor = 0;
		m_TextFontSize = 16;
		m_TextStyle = 0;
		m_ImageTargetWidth = 0;
		m_ImageTargetHeight = 0;
		m_LinkURL = "";
		m_BitmapArray = new ArrayList<Bitmap>();
		m_ImageFrameDuration = 1000;
	}
}
