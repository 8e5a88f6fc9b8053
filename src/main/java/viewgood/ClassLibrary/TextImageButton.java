/*
 * Builds a clickable, focusable button from three child views: a full-width background image of
 * fixed height at the bottom, an icon centered vertically at the left, and a shadowed label to the
 * right of the icon. The constructor sets all images, text and styling; the setters afterwards
 * only change the image, icon, text or color of those existing children.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextImageButton extends RelativeLayout{
	
	private ImageView m_BGImage;
	private ImageView m_IconImage;
	private TextView m_Text;
	
	public TextImageButton(Context context, int bgResId, int iconResId, 
			  String text, int textSizeNormal, int bgHeight, int textSize, 
			  int textColor, int textBottomMargin, Typeface typeface, int nPadding) {
			super(context);
					
			m_BGImage = new ImageView(context);
			m_IconImage = new ImageView(context);
			m_Text = new TextView(context);
			
			setImageResource(bgResId);
			m_BGImage.setPadding(0, 0, 0, 0);
			m_BGImage.setScaleType(ImageView.ScaleType.FIT_XY);
				
			setIconResource(iconResId);
			m_IconImage.setPadding(0, 0, 0, 0);
			m_IconImage.setScaleType(ImageView.ScaleType.FIT_XY);
			// Fixed ids let the label rule refer to the icon. The RIGHT_OF rule below must use the
			// same 997.
			m_IconImage.setId(997);		
			
			setText(text);
			setTextColor(textColor);
			m_Text.setGravity(Gravity.CENTER);
			m_Text.setId(998);
			m_Text.setPadding(0, 0, 0, 0);
			// Text size is in raw pixels, so callers pass values already scaled for the screen.
			m_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);  		
			if(typeface != null) {
				m_Text.setTypeface(typeface);    			
			}
			// Black shadow with radius 2, shifted one pixel right and down.
			m_Text.setShadowLayer(2, 1, 1, Color.BLACK);

			setClickable(true);
			setFocusable(true); 
			
			// Children are added as background, icon, label, so each later one draws over the
			// earlier ones.
			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
							bgHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			addView(m_BGImage, params);
			
			params = 
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
							LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(0, 0, 0, 0);
			addView(m_IconImage, params);
			
			params = 
					new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
							LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.addRule(RelativeLayout.RIGHT_OF,997);
			// A 20 px gap separates the label from the icon, and textBottomMargin raises it off
			// the bottom edge.
			params.setMargins(20, 0, 0, textBottomMargin);
			addView(m_Text, params);
			
	}
	
	public void setImageResource(int resId)
	{		
		m_BGImage.setImageResource(resId);
	}
	
	public void setIconResource(int nResId) {
		m_IconImage.setImageResource(nResId);
	}
	
	public void setText(int nResId) {
		m_Text.setText(nResId);
	}
	
	public void setText(CharSequence strText)
	{		
		m_Text.setText(strText);
	}
		
	public void setTextColor(int nTextColor) {
		
		m_Text.setTextColor(nTextColor);
	}
	
	/**
	 * Returns a String copy of whatever CharSequence the label currently holds.
	 */
	public String getText() {
		return m_Text.getText().toString();
	}
}
