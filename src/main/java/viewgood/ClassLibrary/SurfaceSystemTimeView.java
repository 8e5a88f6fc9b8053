/*
 * Draws a clock string in HH:MM:SS form on a transparent surface placed above the window. The
 * caller supplies a start time through setSystemDateTime, and a Timer thread advances it one
 * second per tick and formats it into m_strSysTime. A separate DrawThread repaints that string
 * about every 20 ms. startScroll and stopScroll run or halt the draw loop, while the surface
 * callbacks gate it: drawing starts only once the surface exists and ends when it is destroyed.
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

import java.sql.Date;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SurfaceSystemTimeView extends SurfaceView	implements SurfaceHolder.Callback {

	private SurfaceHolder 	m_Holder;
	private DrawThread 		m_DrawThread;
	/**
	 * The draw thread sleeps 1000/50 = 20 ms per frame, using integer division.
	 */
	private int				m_FramePerSecond 	= 50;
	private volatile boolean	m_isSurfaceValid 	= false;
	private boolean			m_isScrolling 		= false;
	
	//Public Properties
	private float			m_fontSize			= 30;
	private int 			m_textColor			= Color.BLACK;
	private int				m_bgColor			= Color.TRANSPARENT;
	
	/**
	 * Each instance creates its own Timer, which is cancelled in onDetachedFromWindow; a cancelled
	 * Timer cannot be scheduled again.
	 */
	private Timer			m_timer				= new Timer();
	private volatile long	m_longSystemDateTime= 0;
	/**
	 * Stays false until setSystemDateTime is called, so neither the tick nor the draw does any
	 * work before then.
	 */
	private boolean			m_bShow				= false;
	/**
	 * Written by the timer thread and read by the draw thread; volatile lets each frame see the
	 * latest string.
	 */
	private volatile String	m_strSysTime		= "";
	
	public SurfaceSystemTimeView(Context context) {
		super(context);
		init();
	}
	public SurfaceSystemTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SurfaceSystemTimeView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		this.setZOrderOnTop(true);
		
		m_Holder =getHolder();//SurfaceHodler实例
		m_Holder.addCallback(this);//添加回调
		m_DrawThread =new DrawThread(m_Holder);//初始化描画线程       
		m_Holder.setFormat(PixelFormat.TRANSPARENT);
				
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				if(m_bShow)
				{	
					//给系统时间增加1000毫秒
					m_longSystemDateTime += 1000;

					// Sets the default zone for the whole process on every tick, so it affects any
					// other code that uses TimeZone.getDefault.
					TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(m_longSystemDateTime));

					int year = cal.get(Calendar.YEAR);		//年
					int month = cal.get(Calendar.MONTH);		//月
					int day = cal.get(Calendar.DAY_OF_MONTH);		//日
					int minute = cal.get(Calendar.MINUTE);	//分
					int hour = cal.get(Calendar.HOUR_OF_DAY);	//时
					int second = cal.get(Calendar.SECOND);	//秒
					int weekday = cal.get(Calendar.DAY_OF_WEEK); //星期

					String strHour;
					String strMinute;
					String strSecond;
					
					{
						// Pads single digits by hand: hour 7 becomes "07", while 13 stays "13".
						if(hour < 10)
							strHour = String.format("0%d", hour);
						else 
							strHour = String.format("%d", hour);
						
						if(minute < 10)
							strMinute = String.format("0%d", minute);
						else
							strMinute = String.format("%d", minute);
							
						if(second < 10)
							strSecond = String.format("0%d", second);
						else
							strSecond = String.format("%d", second);
					}
					// For example, 9:05:30 yields "09:05:30".
					m_strSysTime = String.format("%s:%s:%s", strHour, strMinute, strSecond);
				}
			}
		};
		// This ticks every 1000 ms until the view leaves its window. The shown time never reads the
		// device clock: it is the value from setSystemDateTime advanced one second per tick, and
		// stopScroll does not halt it.
		m_timer.scheduleAtFixedRate(task, 0, 1000);
	}
	
	//视图离开窗口（所在界面销毁）时停止计时器，否则计时线程一直运行
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		m_timer.cancel();
	}
	
	/********************Public Properties Methods********************/
	public void setSystemDateTime(long longSystemDateTime){
		// m_strSysTime keeps its old value, or "" the first time, until the next tick formats the
		// new time.
		m_bShow = true;
		m_longSystemDateTime = longSystemDateTime;
	}
	
	public void setTextFontSize(float value){
		m_fontSize = value;
	}
	
	public void setTextColor(int value){
		m_textColor = value;
	}
	
	public void setBGColor(int value){
		m_bgColor = value;
	}
	/********************End Public Properties Methods********************/
	
	public void startScroll(){
		// Records the request so that surfaceCreated can start drawing if the surface does not
		// exist yet.
		m_isScrolling = true;
		//if surface is not ready then jump it
		if(!m_isSurfaceValid)return;
		//let a still running thread keep drawing
		m_DrawThread.canRun = true;
		//if this thread has not been started,we must initialize it and then start.If not ,it maybe started already
		if(!m_DrawThread.isAlive()){
			// A Thread can be started only once, so a finished thread is replaced with a new one.
			m_DrawThread = new DrawThread(m_Holder);
			m_DrawThread.start();
		}
	}
	
	public void stopScroll(){
		m_isScrolling = false;
		// The loop ends after its current frame; the thread is not joined here.
		m_DrawThread.canRun = false;
	}
	
	private void DrawSystemTimeWanted(Canvas canvas){
		if(canvas==null)return;
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	//清除画布上的所有内容        
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int height 	= m_Holder.getSurfaceFrame().height();
        int width 	= m_Holder.getSurfaceFrame().width();
        
		// A time of zero or less leaves the surface cleared and draws nothing.
		if(m_bShow && (m_longSystemDateTime > 0)){
			//设置字体大小
			paint.setTextSize(m_fontSize);
			paint.setColor(m_textColor);
						
			String text 	= m_strSysTime;
			Rect textRect 	= new Rect(); //文字的边界
			// textRect.top is negative, measured above the baseline. With a top of -22, the
			// baseline lands at y 22 and the text touches the top edge.
			paint.getTextBounds(text, 0, text.length(), textRect);

			//绘制背景
			if(m_bgColor!=0)canvas.drawColor(m_bgColor);
		
			paint.setShadowLayer(2f, 1, 1, Color.BLACK);
			canvas.drawText(text, 0, -textRect.top, paint);
		}
        
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//当Surface初次创建后启动ondraw
		m_isSurfaceValid=true;
		// Resumes drawing when startScroll was called before the surface existed.
		if(m_isScrolling)startScroll();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		//当Surface的状态改变时设定下一个Surface大小，base onDraw's W/H
		holder.setFixedSize(width,height);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//当Surface销毁时停止绘制，并等描画线程画完当前这一帧退出，返回之后surface就被销毁了
		m_isSurfaceValid=false;
		try {
			// Blocks the calling thread until the loop sees the flag, at most one frame plus a 20
			// ms sleep.
			m_DrawThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	class DrawThread extends Thread{
		private SurfaceHolder holder;
		public volatile boolean canRun=false;
		public DrawThread(SurfaceHolder holder){
			this.canRun=true;
			this.holder=holder;
		}
		public void run(){
			Canvas canvas=null;
			while(this.canRun && m_isSurfaceValid){
				try{
					//lockcanvas获取当前的cavas画布
					canvas=holder.lockCanvas();
					DrawSystemTimeWanted(canvas);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					//如果当前画布不为空，则解锁并提交画布
					if(canvas!=null){
						// Posts only a canvas that was actually locked, since lockCanvas can
						// return null.
						holder.unlockCanvasAndPost(canvas);	
					}
				}
				try {
					Thread.sleep(1000/m_FramePerSecond);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
			
	}
}
