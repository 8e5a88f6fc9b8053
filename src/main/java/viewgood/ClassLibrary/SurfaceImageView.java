package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SurfaceImageView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder 	m_Holder;
	private DrawThread 		m_DrawThread;
	private volatile boolean	m_isSurfaceValid 	= false;
	private boolean			m_isScrolling 		= false;
	private boolean			m_isFirstDraw 		= true;				//第一次绘制，此时计算原点位置，之后不会在计算
	
	private float			m_xOffset			= 0;
	private int				m_yOffset			= 0;
	private float			m_MoveSpeed			= 0;
	private int				m_FramePerSecond	= 50;
	
	//Public Properties
	private Bitmap 			m_Bitmap			= null;
	private int				m_BGColor			= 0;
	
	private int				m_YAlignment		= 0;				//0center 1top 2button 3below formImage 4above formImage 5Coordinate
	private int				m_XAlignment		= 0;				//0center 1left 2right 3right nextside	4left nextside 5Coordinate
	private int				m_ScrollMode		= 0;				//0无滚动 1向左滚动 2向右滚动
	private float			m_imageDisplayWidth	= 0;				//像素值远大于1的 则是绝对宽度，如果是比例则小于1
	private float			m_imageDisplayHeight= 0;
	private int				m_MoveDuration		= 10000;			//字幕移动的时间 自动定义移动速度

	private String			m_imageURL			= "";
	
	private float			m_TopLeftPointX		= 0;
	private float			m_TopLeftPointY		= 0;
	
	public SurfaceImageView(Context context,AttributeSet attrs,int defStyleAttr, boolean isTop) {
		super(context, attrs, defStyleAttr);
		init(isTop);
	}
	public SurfaceImageView(Context context, AttributeSet attrs, boolean isTop) {
		super(context, attrs);
		init(isTop);
	}
	public SurfaceImageView(Context context,boolean isTop){
		super(context);
		init(isTop);
	}
	
	//所有初始化都写在这里面
	public void init(boolean isTop){
		
		if(isTop){
			this.setZOrderOnTop(true);
		}else{
			this.setZOrderMediaOverlay(true);
		}
		
		m_Holder =getHolder();//SurfaceHodler实例
		m_Holder.addCallback(this);//添加回调
		m_DrawThread =new DrawThread(m_Holder);//初始化描画线程
		
		m_Holder.setFormat(PixelFormat.TRANSPARENT);
	}
	
	/********************Public Properties Methods********************/
	public void setBGColor(int color){
		m_BGColor = color;
	}
	
	public void setBitmap(Bitmap bitmap){
		m_Bitmap = bitmap;
	}
	
	public void setXAlignment(int value){
		m_XAlignment = value;
	}
	
	public void setYAlignment(int value){
		m_YAlignment = value;
	}
	
	public void setScrollMode(int value){
		m_ScrollMode = value;
	}
	
	public void setImageDisplayWidth(float value){
		m_imageDisplayWidth = value;
	}
	
	public void setImageDisplayHeight(float value){
		m_imageDisplayHeight = value;
	}
	
	public void setTopLeftPointX(float value){
		m_TopLeftPointX = value;
	}
	
	public void setTopLeftPointY(float value){
		m_TopLeftPointY = value;
	}
	
	public void setMoveDuration(int value){
		m_MoveDuration = value;
	}
	
	/**
	 * Each call starts a new background download, and the bitmap is replaced when it completes.
	 */
	public void setImageURL(String url){
		m_imageURL = url;
		downloadImage();
	}
	/**********************End Public Properties Methods*************************/
	
	
	public void startScroll(){
		// This is remembered so that surfaceCreated can start drawing once the surface exists.
		m_isScrolling = true;
		//if surface is not ready then jump it
		if(!m_isSurfaceValid)return;
		//let a still running thread keep drawing
		m_DrawThread.canRun = true;
		//if this thread has not been started,we must initialize it and then start.If not ,it maybe started already
		if(!m_DrawThread.isAlive()){
			// A Java thread cannot be started twice, so one that has already exited is replaced by
			// a new instance.
			m_DrawThread = new DrawThread(m_Holder);
			m_DrawThread.start();
		}
	}
	
	public void stopScroll(){
		m_isScrolling = false;
		// The loop checks this only between frames, so the thread may draw one more frame. Calling
		// startScroll before it exits reuses the same thread.
		m_DrawThread.canRun = false;
		//如果不置为ture ，下次再开始的时候如果没有设置位置会没法重新计算起点位置
		m_isFirstDraw = true;
	}
	
	//Download image from internet
	public void downloadImage(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					/*m_imageURL现在是完整的URL格式,可能含有中文和特殊字符，因此要用utf8格式编码，
						再把URL结构所需的字符还原
					 */
					String strRealURL = URLEncoder.encode(m_imageURL,"utf-8");
					// URLEncoder turns spaces into "+", so every "+" must become %20 before %2B is
					// turned back into "+". Reversing that order would turn literal plus signs
					// into spaces. The other replacements restore the separators a URL needs.
					strRealURL = strRealURL.replaceAll("\\+","%20").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%2C", ",").replaceAll("%2B", "+").replaceAll("%26", "&");
					Log.d("SurfaceImage", "图片广告URL："+strRealURL);
					URL url = new URL(strRealURL);
					HttpURLConnection con = (HttpURLConnection)url.openConnection();
					//设置请求参数//设置请求方式
		        	con.setRequestMethod("GET");
		        	//设置连结超时时间
		        	con.setConnectTimeout(5000);
		        	//设置读取超时时间
		        	con.setReadTimeout(5000);
		        	con.connect();//向网站服务器发送请求
		        	
		        	//得到状态码
		            int code = con.getResponseCode();
		        	// Any other status leaves the current bitmap in place. If the bytes cannot be
		        	// decoded, decodeByteArray returns null and no image is drawn.
		        	if(code==200){
		        		//得到下载好的数据
		        		InputStream ins=con.getInputStream();
		        		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		        		int len=0;
		        		byte[] buffer=new byte[100];
		        		while(true){
		        			len=ins.read(buffer,0,100);
		        			if(len<=0)break;
		        			bos.write(buffer,0,len);
		        		}
		        			        		
						//把流变成byte[]
						byte[] data = bos.toByteArray();
						//把data变成imagebitmap
						m_Bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						ins.close();					        	
						bos.close();						
		        	}
		        	con.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private void DrawWanted(Canvas canvas){
		if(canvas==null)return;
        // The surface format is transparent, so clearing with CLEAR removes the previous frame.
        // Without it a scrolling image leaves trails.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);	//清除画布上的所有内容        
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);//设置画笔的锯齿效果 
        paint.setFilterBitmap(true);//抗锯齿

        int width 	= m_Holder.getSurfaceFrame().width();
        int height	= m_Holder.getSurfaceFrame().height();
        
		//绘制背景
		if(m_BGColor!=0)canvas.drawColor(m_BGColor);
        
        // Display size is resolved on the first frame and written back. 0 takes the bitmap's own
        // size, and a value up to 1 is a fraction of the surface, so 0.5 on 800 pixels gives 400.
        // After that the fields hold pixels, and later frames reuse them unchanged.
        if(m_Bitmap!=null){
        	//If value==0 then get bitmap original w/h ,it's absolutely.
        	if(m_imageDisplayWidth==0){
        		m_imageDisplayWidth = m_Bitmap.getWidth();
        	}else if(m_imageDisplayWidth<=1){
        		m_imageDisplayWidth = width * m_imageDisplayWidth;
        	}
        	if(m_imageDisplayHeight==0){
        		m_imageDisplayHeight = m_Bitmap.getHeight();
        	}else if(m_imageDisplayHeight<=1){
        		m_imageDisplayHeight = height * m_imageDisplayHeight;
        	}
        	        	
    		//是否是第一次描画，如果是就计算原点位置
    		if(m_isFirstDraw){
    			m_isFirstDraw = false;
    			
	        	//计算Bitmap需要显示在的位置
        		switch(m_XAlignment){
        			case 0:
        				m_xOffset = (width-(int)m_imageDisplayWidth)/2;
        				break;
        			case 1:
        				m_xOffset = 0;
        				break;
        			case 2:																//没有+offset时超出边界为贴边
        				m_xOffset = (width-(int)m_imageDisplayWidth);
        				break;
        			// Cases 3 and 4 place the image just outside the right or left edge so it can
        			// scroll in. Case 5 takes m_TopLeftPointX as a fraction of the width.
        			case 3:
        				m_xOffset = width ;
        				break;
        			case 4:
        				m_xOffset = -(int)m_imageDisplayWidth;
        				break;
        			case 5:
       					m_xOffset = (int)(width*m_TopLeftPointX);
        				break;
        		}
        		switch(m_YAlignment){
        			case 0:
        				m_yOffset = (height-(int)m_imageDisplayHeight)/2; 
        				break;									
					case 1:
						m_yOffset = 0;
						break;
				
					case 2:
						m_yOffset = (height-(int)m_imageDisplayHeight);
						break;
					case 3:																//invisible and then scroll to visble
						m_yOffset = height;
						break;
					case 4:
						m_yOffset = -(int)m_imageDisplayHeight;
						break;
					case 5:
						m_yOffset = (int)(height*m_TopLeftPointY) ;
						break;
				}
        	}        		
			
        	canvas.drawBitmap(m_Bitmap, null, new RectF(m_xOffset,m_yOffset,m_xOffset+(int)m_imageDisplayWidth,m_yOffset+(int)m_imageDisplayHeight), paint);	
		}
		//pixels to move per frame so that the width is crossed in m_MoveDuration
		m_MoveSpeed = 1000f/m_FramePerSecond*width/m_MoveDuration;	
    	// The speed keeps its fraction. At 50 frames per second on a 1080 wide surface with the
    	// default 10000 ms, 1000/50*1080/10000 gives 2.16 pixels per frame, and 400 pixels give 0.8.
    	switch(m_ScrollMode){
    		//无滚动 则不计算 什么都不做
    		case 1:
    			//if the rightside of bitmap disappeared in leftside then jump to the rightside put the bitmap out of screen.
    			if(m_xOffset < -m_imageDisplayWidth){
    				m_xOffset = width;
    			}else{
    				//keep moving left
    				m_xOffset = m_xOffset - m_MoveSpeed;
    			}
    			break;
    		case 2:
    			//if the left of bitmap disappeared in rightside then jump to the leftside put the bitmap out of screen.
    			if(m_xOffset > width){
    				m_xOffset = -(int)m_imageDisplayWidth;
    			}else{
    				//keep moving right
    				m_xOffset = m_xOffset + m_MoveSpeed;
    			}
    			break;
    	}
    		
        
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		//当Surface初次创建后启动ondraw
		m_isSurfaceValid=true;
		if(m_isScrolling)startScroll();
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		//当Surface的状态改变时设定下一个Surface大小，base on ondraw's W/H
		holder.setFixedSize(width,height);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//当Surface销毁时停止绘制，并等描画线程画完当前这一帧退出，返回之后surface就被销毁了
		m_isSurfaceValid=false;
		try {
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
			// The loop also ends when the surface is destroyed. surfaceCreated restarts it if
			// scrolling was requested.
			while(this.canRun && m_isSurfaceValid){
				try{
					//lockcanvas获取当前的cavas画布
					canvas=holder.lockCanvas();
					DrawWanted(canvas);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					//如果当前画布不为空，则解锁并提交画布
					if(canvas!=null){
						holder.unlockCanvasAndPost(canvas);
					}
				}
				try {
					// 1000/50 gives 20 ms between frames, on top of the time spent drawing.
					Thread.sleep(1000/m_FramePerSecond);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
			
	}
	
}
