/*
 * Shows a "remaining seconds" advert countdown on a transparent SurfaceView placed above the
 * window. A background DrawThread locks the surface, draws left text, a red number and right text,
 * then posts the frame. A Timer started at construction lowers the number once per second after
 * setCountDown. startScroll starts the thread only when the surface exists; otherwise
 * surfaceCreated starts it later. surfaceDestroyed clears the valid flag and waits for the thread
 * to exit, and onDetachedFromWindow cancels the timer.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

// 课程广告倒计时，surface实现
public class SurfaceCountDownView extends SurfaceView implements SurfaceHolder.Callback{

	/**
	 * Gives a sleep of 1000/50 = 20 ms between frames.
	 */
	private int m_FramePerSecond = 50;
	private SurfaceHolder m_Holder;			//声明SurfaceHolder对象
	/**
	 * Written on the UI thread by the surface callbacks and read by the draw loop, so it is
	 * volatile.
	 */
	private volatile boolean m_isSurfaceValid = false; // 标记surface是否可用
	/**
	 * Records that display was requested, so surfaceCreated can start drawing later.
	 */
	private boolean m_isScrolling = false;
	private String m_TextFormat = "广告剩余时间 %d 秒"; // 值是 秒
	private float m_fontSize = 12.0f;
	private int m_textColor = Color.BLACK;
	private int m_bgColor = 0x00000000; //ARGB，完全透明
	
	private Timer m_timer = new Timer();
	private int m_nCountDownNumber = 0;
	private boolean m_bCountDown = false;
	
	private String m_strLeft = "广告剩余";
	private String m_strRight = " 秒";
	
	// 属性setter
	public void setCountDown(int nSeconds)
	{
		// The timer ticks on a fixed one-second schedule from construction, so the first decrement
		// after this call can come in under a second.
		m_bCountDown = true;
		m_nCountDownNumber = nSeconds;
	}
	
	public void setTextFormat(String strTextFormat)
	{
		m_TextFormat = strTextFormat;
	}
	
	public void setTextFontSize(float fontSize)
	{
		m_fontSize = fontSize;
	}
	
	public void setTextColor(int textColor)
	{
		m_textColor = textColor;
	}
	
	public void setBGColor(int bgcolor)
	{
		m_bgColor = bgcolor;
	}
	
	// 另开一个用来画图的线程
	class DrawThread extends Thread{

		public volatile boolean canRun = false;
		private SurfaceHolder holder;

		public DrawThread(SurfaceHolder holder) {
			super();
			canRun = true;
			this.holder = holder;
		}
	
		public void run() {
			// Ends when stopScroll clears canRun or the surface is destroyed.
			while (canRun && m_isSurfaceValid) {

				Canvas canvas = null;
				try {
					canvas = holder.lockCanvas();
					// A null canvas returns at once from the draw method and is never posted.
					DrawCountDownWanted(canvas);

				} catch (Exception e) {
					e.printStackTrace();
				}
				finally{
					// 做完画布更新操作后必须调用unlockCanvasAndPost方法，否则Surface无法及时更新
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
				try
				{
					// 按帧率延迟
					Thread.sleep(1000/m_FramePerSecond);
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
		
	public SurfaceCountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SurfaceCountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SurfaceCountDownView(Context context) {
		super(context);
		init();
	}

	// 函数，由构造函数调用，初始化一些东西
	public void init(){
		// 为SurfaceView设置当前窗口最上层，避免遮挡其他控件
		setZOrderOnTop(true);
		m_Holder = getHolder();
		m_Holder.addCallback(this);
		// Created but not started; startScroll starts a replacement when this thread is not alive.
		m_DrawThread = new DrawThread(m_Holder);
		m_Holder.setFormat(PixelFormat.TRANSPARENT); // 使surface为透明
		
		// 倒数计数器
        TimerTask task = new TimerTask() {  
            public void run() {  
            	if(m_bCountDown)
            	{
                	// 倒计数
                	m_nCountDownNumber--;            		
            	}
            }
        };  
        // Ticks every second from construction until the view leaves its window, but counts only
        // after setCountDown; the number keeps going below zero, and drawing stops at zero.
        m_timer.schedule(task, 1000, 1000);  
	}
	
	// 视图离开窗口（所在界面销毁）时停止倒数计数器，否则计时线程一直运行
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		m_timer.cancel();
	}
	
	// 用来开始显示
	public void startScroll(){
		m_isScrolling = true;
		// 如果当前surface可以用才会去start，surface的显示要求等surfaceCreated调用了之后才能操作
		if(!m_isSurfaceValid)
		{
			return;
		}
		
		// Keeps a thread that is still looping from exiting after an earlier stopScroll.
		m_DrawThread.canRun = true;
		if(!m_DrawThread.isAlive()){
			// 线程未运行则新建并启动
			m_DrawThread = new DrawThread(m_Holder);
			m_DrawThread.start();
		}
	}
	
	// 用来停止显示
	public void stopScroll(){
		m_isScrolling = false;
		// Only signals the loop; the thread stops after its current frame and sleep.
		m_DrawThread.canRun = false;
	}
	
	// 画面函数，绘画我们的图案
	private void DrawCountDownWanted(Canvas canvas){
		if (canvas == null) return;
		int backGroundColor = 0x00000000; // 完全透明，0~255
		// Cleared on every frame, so once the count reaches zero the surface is left fully
		// transparent.
		canvas.drawColor(backGroundColor, PorterDuff.Mode.CLEAR);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);  //抗锯齿效果
		int canvasHeight = m_Holder.getSurfaceFrame().height();
		int canvasWidth = m_Holder.getSurfaceFrame().width();
		
		if(m_bCountDown)
		{
			// Read once so the check and the drawn number agree even if the timer decrements in
			// between.
			int nCountNumber = m_nCountDownNumber;
			
			if(nCountNumber > 0)
			{
				// 有背景色才画
				if(m_bgColor != 0)
				{
					canvas.drawColor(m_bgColor);
				}
				
		        p.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
		    	p.setTextSize(m_fontSize);
		    	p.setColor(m_textColor);
		    	String strLeft = m_strLeft; // 左边需要文本
		      	Rect r = new Rect();
		      	p.getTextBounds(strLeft, 0, strLeft.length(), r);
		      	// A baseline of -r.top puts the top of the text at the top edge; for example,
		      	// r.top -11 gives y = 11.
		      	canvas.drawText(strLeft, 0, -r.top, p);
		    	
		    	p.setColor(Color.RED);
		    	// The leading space separates the number from the left text.
		    	String strCenter = String.format(" %d", nCountNumber);
		      	Rect r1 = new Rect();
		      	p.getTextBounds(strCenter, 0, strCenter.length(), r1);
		    	// Placed at the right bound of the left text; bounds are used here, not advance
		    	// widths.
		    	canvas.drawText(strCenter, r.right, -r.top, p); //文字显示
		    	
		    	p.setColor(m_textColor);
		    	String strRight = m_strRight; // 右边需要文本
		      	Rect r2 = new Rect();
		      	p.getTextBounds(strRight, 0, strRight.length(), r2);
		      	// Starts after both earlier parts; for example, right bounds of 60 and 20 put this
		      	// at x = 80.
		      	canvas.drawText(strRight, r.right + r1.right, -r.top, p);
			}
		}
	}
	
	// 初次定义Surface时会调用
	 public void surfaceCreated(SurfaceHolder holder) {		
		m_isSurfaceValid = true;
		// 如果之前已要求显示，那么就要等到surface可用的时候进行真正的绘画
		if(m_isScrolling)
		{
			// Restarts drawing when the surface comes back, for example after the view was hidden.
			startScroll(); // 可能是从隐藏恢复过来的，所以要继续显示
		}
	}

	// surface每次大小变化时会被调用
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		holder.setFixedSize(width, height);
	}

	// surface销毁时调用
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_isSurfaceValid = false;
		// 等描画线程画完当前这一帧并退出，返回之后surface就被销毁了
		try
		{
			// Blocks until the loop has seen the cleared flag and exited; join returns at once if
			// the thread was never started.
			m_DrawThread.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}
}
