/*
 * Draws one string on a transparent SurfaceView placed above the window, either centred and still
 * or moving horizontally or vertically, with a background thread redrawing it frame by frame. The
 * start and stop calls and the surface callbacks share two flags: m_isScrolling holds what the
 * caller asked for, and m_isSurfaceValid holds whether drawing is possible. A scroll requested
 * before the surface exists therefore begins in surfaceCreated. Each frame locks the canvas, runs
 * DrawWanted and posts the result. DrawWanted lays out positions on the first frame after a stop
 * or on first use, then moves them by a fixed step each frame.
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

public class SurfaceTextView extends SurfaceView implements SurfaceHolder.Callback
{
    private SurfaceHolder m_Holder;
    private DrawThread m_DrawThread;
    /**
     * Volatile because the surface callbacks write it while the drawing thread checks it on every
     * loop pass; false ends that loop.
     */
    private volatile boolean m_isSurfaceValid = false;
    private boolean m_isScrolling = false;
    /**
     * True until a frame lays out offsets and speed for the current mode; stopScroll sets it back
     * so the next start recomputes them from the current size, text and mode.
     */
    private boolean m_isFirstDraw = true;

    /**
     * Pen position: x is where the text starts and y is its baseline, or the baseline of the top
     * character in vertical modes.
     */
    private float m_xOffset = 0.0f;
    private float m_yOffset = 0.0f;
    private float m_MoveSpeed = 0.0f;
    private float m_FramePerSecond = 30.0f;

    private String m_Text = "";
    private float m_textFontSize = 12.0f;
    private int m_textColor = Color.BLACK;
    /**
     * Zero means no fill, so Color.TRANSPARENT, which is also zero, draws no background.
     */
    private int m_bgColor = 0;
    /**
     * 0 is static and centred, 1 to 4 scroll the whole string, 5 and 6 move a vertical column of
     * characters, and 7 shows that column static; any other value leaves only the cleared surface
     * and background.
     */
    private int m_ScrollMode = 0;
    /**
     * One surface width or height is crossed in m_MoveDuration * m_FramePerSecond frames.
     */
    private int m_MoveDuration = 10;


    public SurfaceTextView(Context context) {
        super(context);
        init();
    }

    public SurfaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The DrawThread made here is never started; it only gives stopScroll and surfaceDestroyed a
     * thread to flag and join, and startScroll replaces it with a started one.
     */
    public void init(){
        setZOrderOnTop(true);
        // 得到SurfaceHolder对象
        m_Holder = getHolder();
        // 添加回调函数接口, 用来监听Surface的创建和改变
        m_Holder.addCallback(this);
        // 创建画图线程
        m_DrawThread = new DrawThread(m_Holder);
        m_Holder.setFormat(PixelFormat.TRANSPARENT);
    }


    public void setText(String text){
        m_Text = text;
    }

    public void setTextFontSize(float fontSize){
        m_textFontSize = fontSize;
    }

    public void setTextColor(int color){
        m_textColor = color;
    }

    /**
     * A mode change during a scroll keeps the offsets laid out for the old mode until stopScroll
     * resets m_isFirstDraw.
     */
    public void setScrollMode(int scrollMode){
        m_ScrollMode = scrollMode;
    }

    public void setMoveDuration(int moveDuration){
        m_MoveDuration = moveDuration;
    }

    public void setBGColor(int color){
        m_bgColor = color;
    }


    //=============================================================================================================
    //    SurfaceTextView function
    // =============================================================================================================
    public void startScroll(){
        // Recorded before the surface check so that surfaceCreated can start the scroll later.
        m_isScrolling = true;
        if(!m_isSurfaceValid) return;

        // Setting the flag first keeps a running thread looping instead of replacing it; a
        // finished or never-started thread is not alive, so a new one is made, and its constructor
        // sets canRun itself.
        m_DrawThread.canRun = true;
        if (!m_DrawThread.isAlive()) {
            m_DrawThread = new DrawThread(m_Holder);
            m_DrawThread.start();
        }

    }

    public void stopScroll(){
        m_isScrolling = false;
        // The thread exits after its current frame and sleep; nothing here waits for it.
        m_DrawThread.canRun = false;
        m_isFirstDraw = true;
    }


    private void DrawWanted(Canvas canvas){
        if (canvas == null) {
            return;
        }
        // CLEAR mode makes every pixel fully transparent and erases the previous frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(m_textFontSize);
        textPaint.setColor(m_textColor);

        Rect textRect = new Rect();
        // Bounds are measured from the baseline, so textRect.top is negative for glyphs above it;
        // textHeight, taken from the whole string, is also the row height in vertical modes.
        textPaint.getTextBounds(m_Text, 0, m_Text.length(), textRect);
        int textWidth = textRect.width();
        int textHeight = textRect.height();
        int screenHeight = m_Holder.getSurfaceFrame().height();
        int screenWidth = m_Holder.getSurfaceFrame().width();

        // 绘制背景色
        if(m_bgColor!=0){
            canvas.drawColor(m_bgColor);
        }

        if(m_isFirstDraw){
            m_isFirstDraw = false;
            switch(m_ScrollMode){
                case 0: // static, centered
                    m_xOffset = (screenWidth - textWidth) / 2;
                    // Subtracting the negative top turns a centred box into a baseline. With
                    // screenHeight 100, top -20 and bottom 5: (100 - 25) / 2 = 37 in integer
                    // division, and 37 + 20 = 57, so the glyphs span 37 to 62.
                    m_yOffset = (screenHeight - textHeight) / 2 - textRect.top;
                    break;

                case 1: // 从右到左
                    // The speed is in pixels per frame, chosen so one screen width takes
                    // m_MoveDuration * 30 frames. For example, 1080 / (10 * 30) = 3.6 px. A
                    // duration of 0 makes this float division infinite.
                    m_MoveSpeed = screenWidth / (m_MoveDuration * m_FramePerSecond);
                    m_xOffset = screenWidth;
                    m_yOffset = (screenHeight - textHeight) / 2 - textRect.top;
                    break;

                case 2: // left to right
                    m_MoveSpeed = screenWidth / (m_MoveDuration * m_FramePerSecond);
                    m_xOffset = -textWidth;
                    m_yOffset = (screenHeight - textHeight) / 2 - textRect.top;
                    break;

                case 3: // top to bottom
                    m_MoveSpeed = screenHeight / (m_MoveDuration * m_FramePerSecond);
                    m_xOffset = (screenWidth - textWidth) / 2;
                    m_yOffset = (screenHeight - textHeight) / 2 - textRect.top;
                    break;

                case 4: // bottom to top
                    m_MoveSpeed = screenHeight / (m_MoveDuration * m_FramePerSecond);
                    m_xOffset = (screenWidth - textWidth) / 2;
                    m_yOffset = (screenHeight - textHeight) / 2 - textRect.top;
                    break;

                // Only y is set, because vertical modes work out x per character. The start puts
                // the whole column just above the top edge.
                case 5: // vertical text, moving down
                    m_MoveSpeed = screenHeight / (m_MoveDuration * m_FramePerSecond);
                    m_yOffset = - m_Text.length()*textHeight;
                    break;

                case 6: // vertical text, moving up
                    m_MoveSpeed = screenHeight / (m_MoveDuration * m_FramePerSecond);
                    m_yOffset = screenHeight;
                    break;

                default:
                    break;
            }
        }

        switch(m_ScrollMode){
            case 0: // static, centered
                canvas.drawText(m_Text, m_xOffset, m_yOffset, textPaint);
                break;
            case 1: // 从右到左
                canvas.drawText(m_Text, m_xOffset, m_yOffset, textPaint);
                // Wraps once the text is wholly past the left edge and restarts it at the right
                // edge.
                if (m_xOffset < -textWidth) {
                    m_xOffset = screenWidth;
                } else {
                    m_xOffset -= m_MoveSpeed;
                }
                break;

            case 2: // left to right, characters drawn in reverse order
                if (m_Text != null && m_Text.length() > 0) {
                    int len = m_Text.length();
                    float[] widths = new float[len];
                    float currleft = 0, oldleft = 0;
                    textPaint.getTextWidths(m_Text, widths);
                    // Walks from the last character to the first and places each after the widths
                    // already drawn. For "AB", B is drawn at m_xOffset and A at m_xOffset plus the
                    // width of B.
                    for (int j = len - 1; j >= 0; j--) {
                        currleft = currleft + widths[j];
                        canvas.drawText(m_Text.substring(j, j+1), m_xOffset+oldleft, m_yOffset, textPaint);
                        oldleft = currleft;
                    }
                }

                if (m_xOffset > screenWidth) {
                    m_xOffset = -textWidth;
                } else {
                    m_xOffset += m_MoveSpeed;
                }
                break;

            case 3: // top to bottom
                canvas.drawText(m_Text, m_xOffset, m_yOffset, textPaint);
                // The glyph top is below the bottom edge once the baseline exceeds screenHeight -
                // textRect.top; restarting at -textRect.bottom puts the glyph bottom on the top
                // edge.
                if (m_yOffset > screenHeight - textRect.top) {
                    m_yOffset = 0 - textRect.bottom;
                } else {
                    m_yOffset += m_MoveSpeed;
                }
                break;

            case 4: // bottom to top
                canvas.drawText(m_Text, m_xOffset, m_yOffset, textPaint);
                // Mirrors mode 3: once the glyph bottom is above the top edge, the glyph top is
                // moved to the bottom edge.
                if (m_yOffset < -textRect.bottom) {
                    m_yOffset = screenHeight - textRect.top;
                } else {
                    m_yOffset -= m_MoveSpeed;
                }
                break;

            case 5: // vertical text, moving down, characters drawn in reverse order
                if (m_Text != null && m_Text.length() > 0) {
                    int len = m_Text.length();
                    float[] widths = new float[len];
                    float currtop = 0, oldtop = 0;
                    textPaint.getTextWidths(m_Text, widths);
                    // Stacks characters with the last one on top, each row textHeight lower and
                    // centred by its own width; with textHeight 20, three rows sit at m_yOffset,
                    // +20 and +40.
                    for (int j = len - 1; j >= 0; j--) {
                        float txtStartX = (screenWidth - widths[j])/2;
                        canvas.drawText(m_Text.substring(j, j + 1), txtStartX, m_yOffset + oldtop, textPaint);
                        currtop = oldtop;
                        oldtop = currtop + textHeight;
                    }
                }

                float tlen = m_Text.length()*textHeight;
                // Restarts only after the top baseline passes the bottom edge, a full column
                // length above the top.
                if (m_yOffset > screenHeight) {
                    m_yOffset = -tlen;
                } else {
                    m_yOffset += m_MoveSpeed;
                }
                break;

            case 6: // vertical text, moving up
                if (m_Text != null && m_Text.length() > 0) {
                    int len = m_Text.length();
                    float[] widths = new float[len];
                    float currtop = 0, oldtop = 0;
                    textPaint.getTextWidths(m_Text, widths);
                    // Same stacking as mode 5 but in reading order, with the first character on
                    // top.
                    for (int j = 0; j < len; j++) {
                        float txtStartX = (screenWidth - widths[j])/2;
                        canvas.drawText(m_Text.substring(j, j+1), txtStartX, m_yOffset+ oldtop, textPaint);
                        currtop = oldtop;
                        oldtop = currtop + textHeight;
                    }
                }

                float tlenDowntoUp = m_Text.length()*textHeight;
                if (m_yOffset < -tlenDowntoUp) {
                    m_yOffset = screenHeight;
                } else {
                    m_yOffset -= m_MoveSpeed;
                }
                break;

            case 7: // static vertical text, centered
                if (m_Text != null && m_Text.length() > 0) {
                    int len = m_Text.length();
                    float[] widths = new float[len];
                    float currtop = 0, oldtop = 0;
                    textPaint.getTextWidths(m_Text, widths);
                    for (int j = 0; j < len; j++) {
                        float txtStartX = (screenWidth - widths[j])/2;
                        float tlenStaticVertical = m_Text.length()*textHeight;
                        // Recomputed every frame because this mode has no first-frame setup. With
                        // screenHeight 200, four rows of 20 and top -16, the first baseline is
                        // (200 - 80) / 2 + 16 = 76.
                        float txtStartY = (screenHeight - tlenStaticVertical)/2 - textRect.top;
                        canvas.drawText(m_Text.substring(j, j+1), txtStartX, txtStartY+oldtop, textPaint);
                        currtop = oldtop;
                        oldtop = currtop + textHeight;
                    }
                }
                break;

            default:
                break;
        }
    }


    // =============================================================================================================
    //  SurfaceHolder Callback
    // =============================================================================================================
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before startScroll, which returns early while it is false.
        m_isSurfaceValid = true;
        if(m_isScrolling){
            startScroll();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // setFixedSize设置SurfaceView大小为一常量
        holder.setFixedSize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so the thread returns at its next loop check; join then waits through the
        // frame in progress and its sleep.
        m_isSurfaceValid = false;
        // 等描画线程画完当前这一帧并退出，返回之后surface就被销毁了
        try {
            m_DrawThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws while canRun is true and the surface is valid, reading the outer view's fields
     * directly.
     */
    class DrawThread extends Thread {
        /**
         * Volatile because startScroll and stopScroll set it from the UI side.
         */
        public volatile boolean canRun = false;
        private SurfaceHolder holder;

        public DrawThread(SurfaceHolder sh) {
            canRun = true;
            holder = sh;
        }

        @Override
        public void run() {
            Canvas canvas;
            while (canRun) {
                if (!m_isSurfaceValid) {
                    // 如果surface无效则退出
                    return;
                }

                canvas = null;
                try {
                    // If lockCanvas returns null, save throws, the exception is printed, and the
                    // frame is skipped with nothing to unlock.
                    canvas = holder.lockCanvas();
                    canvas.save();
                    DrawWanted(canvas);
                    canvas.restore();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // 画布锁定后无论是否出错都要解锁提交，否则surface一直被锁住，之后每一帧都画不出来
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

                // set threading sleep duration
                try {
                    // At 30 frames per second this is 1000 / 30 - 10 = 23 ms, so each frame period
                    // is that sleep plus the drawing time.
                    Thread.sleep(1000 / (int)m_FramePerSecond - 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
