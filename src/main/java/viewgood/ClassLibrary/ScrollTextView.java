/*
 * Paints its own string, not the TextView text, in one of eight modes: centred, scrolling left,
 * right, down or up, a one-character-per-line column moving down or up, or a static centred
 * column. onDraw draws a frame and then invalidates, so frames follow one another. The first frame
 * fixes start offsets and speed from the view size and mode. Each later frame shifts the offset by
 * the time elapsed since the previous frame, wrapping it back once the text has left the view.
 * DrawThread can also drive redraws by calling invalidate in a timed loop.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

// TextView 实现文字滚动的效果
public class ScrollTextView extends TextView{

	/**
	 * Start offsets and speed are set only while this is true, so later changes to mode, duration,
	 * text or view size do not reset them.
	 */
	private boolean m_isFirstDraw = true; //表示是第一次绘制
	private float m_xOffset = 0.0f;
	private float m_yOffset = 0.0f;
	private float m_MoveSpeed = 0.0f; // 移动速度，每1/30秒的像素数
	private float m_FramePerSecond = 30.0f;
	/**
	 * Zero means no frame has been drawn yet, so the first frame moves nothing.
	 */
	private long m_lLastDrawTime = 0; // 上一帧的时间，毫秒
	
	private String m_Text = ""; // 要显示的文字
	private float m_textFontSize = 12;   // 文本大小
	private int m_textColor = Color.BLACK; // 颜色
	private int m_bgColor = 0x00000000; //ARGB，完全透明
	
	/**
	 * Modes 0 to 7 are handled in DrawWanted; any other value draws nothing.
	 */
	private int m_ScrollMode = 0; // 滚动方式
	/**
	 * Seconds the text takes to travel one view width or height; it is used only in the first
	 * frame.
	 */
	private int m_MoveDuration = 10; // 移动一次的时间，单位是秒
	
	// 属性setter
	public void setText(String strText)
	{
		m_Text = strText;
	}
	
	public void setTextFontSize(float textFontSize)
	{
		m_textFontSize = textFontSize;
	}
	
	public void setTextColor(int textColor)
	{
		m_textColor = textColor;
	}
	
	public void setScrollMode(int nScrollMode)
	{
		m_ScrollMode = nScrollMode;
	}
	
	public void setMoveDuration(int nDuration)
	{
		m_MoveDuration = nDuration;
	}
	
	public void setBGColor(int bgcolor)
	{
		m_bgColor = bgcolor;
	}
	
	// 线程类
	class DrawThread extends Thread{

		/**
		 * Clearing this ends the loop after the current sleep.
		 */
		public boolean canRun = false;
		

		public DrawThread() {
			super();
			canRun = true;
		}
	
		public void run() { 
			while (canRun) {
				try {
					invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try
				{
					// 按帧率延迟，并减去10ms
					Thread.sleep(1000/(int)(m_FramePerSecond) - 10);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

	}
		
	// 线程部分，used to draw wanted pic
	private DrawThread m_DrawThread;
		
	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ScrollTextView(Context context) {
		super(context);
		init();
	}

	// 函数，由构造函数调用，初始化一些东西
	public void init(){
		// A transparent view background lets the frame clear below show through.
		setBackgroundColor(0x00000000);//完全透明
	}
	
    @Override
    public void onDraw(Canvas canvas) {
    	DrawWanted(canvas);  
        // Requesting another draw from inside onDraw keeps frames coming at the display's rate, and
        // each frame advances the offset by the time since the previous one.
        this.invalidate();
    }
    
	// 画面函数，绘画我们的图案
	private void DrawWanted(Canvas canvas){
		if (canvas == null) return;

		// Paired with the restore at the end, so settings changed on the canvas during the frame
		// are undone.
		canvas.save();
		// Erases the previous frame, so moving text leaves no trail.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);  
		p.setTextSize(m_textFontSize);
		p.setColor(m_textColor);
		Rect r = new Rect();
      	// Bounds are relative to the baseline, so r.top is negative for text that rises above it.
      	p.getTextBounds(m_Text, 0, m_Text.length(), r);
     	int nWidth = r.width();  
        int nHeight = r.height(); 
        
        int canvasHeight = getHeight();  
        int canvasWidth = getWidth();  
        
        int bkColor = m_bgColor; // 背景色，方便调试，若为0则完全透明
        if (bkColor != 0) canvas.drawColor(bkColor);

    	if(m_isFirstDraw)
		{
			m_isFirstDraw = false;
			
			// 初始化各种属性
			switch (m_ScrollMode) {
			case 0:// 居中显示
				// Integer division; for example, width 300 and text width 101 give x = 99.
				m_xOffset = (canvasWidth - nWidth) / 2;
				// Subtracting r.top turns a vertically centred box into a baseline; with height
				// 100, text height 20 and r.top -15, y = 40 + 15 = 55.
				m_yOffset = ((canvasHeight - nHeight) / 2) - r.top;
				break;
			case 1:// 向左移动
				// Pixels per 1/30 s, e.g. width 300 over 10 s at 30 fps is 1 px per 1/30 s.
				m_MoveSpeed = canvasWidth / (m_MoveDuration * m_FramePerSecond); // 单位是像素/(1/30秒)
				// The text starts just off the right edge.
				m_xOffset = canvasWidth;
				m_yOffset = ((canvasHeight - nHeight) / 2) - r.top;
				break;
			case 2://向右移动
				m_MoveSpeed = canvasWidth / (m_MoveDuration * m_FramePerSecond); // 单位是像素/(1/30秒)
				// The text starts just off the left edge.
				m_xOffset = -nWidth;
				m_yOffset = ((canvasHeight - nHeight) / 2) - r.top;
				break;
			case 3://向下移动
				m_MoveSpeed = canvasHeight / (m_MoveDuration * m_FramePerSecond); // 单位是像素/(1/30秒)
				m_xOffset = (canvasWidth - nWidth) / 2;
				m_yOffset = ((canvasHeight - nHeight) / 2) - r.top;
				break;
				
			case 4://向上移动
				m_MoveSpeed = canvasHeight / (m_MoveDuration * m_FramePerSecond); // 单位是像素/(1/30秒)
				m_xOffset = (canvasWidth - nWidth) / 2;
				m_yOffset = ((canvasHeight - nHeight) / 2) - r.top;
				break;
			case 5://竖排向下移动
				m_MoveSpeed = canvasHeight / (m_MoveDuration * m_FramePerSecond); // 单位是像素/(1/30秒)
				// The column starts fully above the view, with one text height per character.
				m_yOffset = -nHeight * m_Text.length();
				break;
			case 6://竖排向上移动
				m_MoveSpeed = canvasHeight / (m_MoveDuration * m_FramePerSecond); // 单位是像素/(1/30秒)
				// The column starts just below the bottom edge.
				m_yOffset = canvasHeight;
				break;
			default:
				break;
			}
		}
    	
		// 按上一帧到这一帧的实际时间移动，显示刷新率高于30帧时每帧移动得更少
		long lNow = SystemClock.uptimeMillis();
		// Converts pixels per 1/30 s into pixels for the elapsed time; with speed 1 and 16 ms
		// elapsed, fMove = 1 * 16 * 30 / 1000 = 0.48 px.
		float fMove = (m_lLastDrawTime == 0) ? 0 : m_MoveSpeed * (lNow - m_lLastDrawTime) * m_FramePerSecond / 1000;
		m_lLastDrawTime = lNow;
		
		switch (m_ScrollMode) {
		case 0:// 居中显示
			canvas.drawText(m_Text, m_xOffset, m_yOffset, p); //文字显示
			break;
		case 1:// 向左移动
			canvas.drawText(m_Text, m_xOffset, m_yOffset, p); //文字显示
			// The text wraps only once its right end has passed the left edge.
			if (m_xOffset < (-nWidth)) {//移出画面左侧
				m_xOffset = canvasWidth;
			} else {
				m_xOffset -= fMove;
			}
			break;
		case 2:// 向右移动
			if(m_Text != null && m_Text.length() > 0)
			{
				int nCharCnt = m_Text.length();
				float[] widths = new float[nCharCnt];
				p.getTextWidths(m_Text, widths);	
				float nStartX = 0;
				// 倒着显示
				for (int i = nCharCnt - 1; i >= 0; i--) {
					// 一个字一个字显示
					String strTemp = m_Text.substring(i, i + 1);
					canvas.drawText(strTemp, m_xOffset + nStartX, m_yOffset, p); 
					nStartX += widths[i]; // 累加
				}  
			}
			
			if (m_xOffset > canvasWidth) {//向右移出画面
				m_xOffset = -nWidth;
			} else {
				m_xOffset += fMove;
			}
			break;
		case 3:// 向下移动
			canvas.drawText(m_Text, m_xOffset, m_yOffset, p); //文字显示
			// Wraps once the top of the text is below the bottom edge, restarting with its bottom
			// just above the top edge.
			if (m_yOffset > (canvasHeight - r.top)) {//移出画面下方
				m_yOffset = 0 - r.bottom;
			} else {
				m_yOffset += fMove;
			}
			break;
		case 4:// 向上移动
			canvas.drawText(m_Text, m_xOffset, m_yOffset, p); //文字显示
			// Wraps once the bottom of the text is above the top edge, restarting with its top
			// just below the bottom edge.
			if (m_yOffset < (-r.bottom)) {//移出画面上方
				m_yOffset = canvasHeight - r.top;
			} else {
				m_yOffset -= fMove;
			}
			break;
		case 5:
		{
			if(m_Text != null && m_Text.length() > 0)
			{
				int nCharCnt = m_Text.length();
				float[] widths = new float[nCharCnt];
				p.getTextWidths(m_Text, widths);
				float nStartY = 0.0f;
				float char_x = 0.0f;
				// The last character is drawn first at the top, so the column reads from bottom to
				// top.
				for (int i = nCharCnt - 1; i >= 0; i--) {
					// 使字符在画面水平居中
					char_x = (canvasWidth - (widths[i]))/2;
					
					String strTemp = m_Text.substring(i, i + 1);
					canvas.drawText(strTemp, char_x, m_yOffset + nStartY, p); 
					// Each row advances by the bounds height of the whole string, not by each
					// character's own height.
					nStartY +=nHeight; // 累加
				}  
			}
			float fTotalHeight = nHeight*(m_Text.length());//总高度
			if (m_yOffset > canvasHeight) {//移出画面下方
				m_yOffset = -fTotalHeight;
			} else {
				m_yOffset += fMove;
			}
		}
			break;
		case 6:
		{
			if(m_Text != null && m_Text.length() > 0)
			{
				int nCharCnt = m_Text.length();
				float[] widths = new float[nCharCnt];
				p.getTextWidths(m_Text, widths);
				float nStartY = 0.0f;
				float char_x = 0.0f;
				// Characters go from top to bottom in reading order.
				for (int i = 0; i < nCharCnt; i++) {
					// 使字符在画面水平居中
					char_x = (canvasWidth - (widths[i]))/2;

					String strTemp = m_Text.substring(i, i + 1);
					canvas.drawText(strTemp, char_x, m_yOffset + nStartY, p);
					nStartY +=nHeight; // 累加
				}
			}
			float fTotalHeight = nHeight*(m_Text.length());//总高度
			if (m_yOffset < -fTotalHeight) {//移出画面上方
				m_yOffset = canvasHeight;
			} else {
				m_yOffset -= fMove;
			}
		}
			break;
		// The offsets are not used here: the column is centred on every frame from the current
		// size, and nothing moves.
		case 7:
			if(m_Text != null && m_Text.length() > 0)
			{
				int nCharCnt = m_Text.length();
				float[] widths = new float[nCharCnt];
				p.getTextWidths(m_Text, widths);
				float nStartY = 0.0f;
				float char_x = 0.0f;
				float fTotalHeight = nHeight*(m_Text.length());//总高度
				for (int i = 0; i < nCharCnt; i++) {
					// 使字符在画面水平居中
					char_x = (canvasWidth - (widths[i]))/2;

					String strTemp = m_Text.substring(i, i + 1);
					// The column top is placed so that the total height is centred; r.top shifts
					// it from top edge to baseline.
					canvas.drawText(strTemp, char_x, (canvasHeight - fTotalHeight)/2 - r.top + nStartY, p);
					nStartY +=nHeight; // 累加
				}
			}
			break;
		default:
			break;
		}
		
        canvas.restore();        
	}
	
}
