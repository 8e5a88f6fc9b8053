/*
 * RelativeLayout that frames itself on every draw with a solid border m_BorderSize pixels thick in
 * m_BorderColor, painted inside its own bounds. The constructor calls setWillNotDraw(false)
 * because layouts skip onDraw by default. Children are drawn after onDraw, so they can cover the
 * frame.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class BorderRelativeLayout extends RelativeLayout
{
	private int m_BorderSize = 1;
	private int m_BorderColor = Color.WHITE;
	private Paint m_BorderPaint;
	
	public BorderRelativeLayout(Context context) {
		super(context);
		setWillNotDraw(false);
		m_BorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	public void setBorderSize(int nSize) {
		m_BorderSize = nSize;
		
		// 边框画在自身范围内，尺寸不变，只需重画
		invalidate();
	}
	
	public void setBorderColor(int nColor) {
		m_BorderColor = nColor;
		m_BorderPaint.setColor(m_BorderColor);
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)  { 
		super.onDraw(canvas); 
		int nWidth = this.getWidth();
		int nHeight = this.getHeight();
		// The color is reapplied on each draw so the paint always matches the field; a size of 0
		// gives empty rects and no visible border.
		m_BorderPaint.setColor(m_BorderColor);
		// Left, top, right and bottom edges
		canvas.drawRect(0, 0, m_BorderSize, nHeight, m_BorderPaint);
		canvas.drawRect(0, 0, nWidth, m_BorderSize, m_BorderPaint);
		canvas.drawRect(nWidth - m_BorderSize, 0, nWidth, nHeight, m_BorderPaint);
		canvas.drawRect(0, nHeight - m_BorderSize, nWidth, nHeight, m_BorderPaint);
	}
}
