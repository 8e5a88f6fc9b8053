/*
 * Image view that decorates its picture according to focus. setImageBitmap can round the corners
 * and append a fading mirror strip below the image, then either scales the view up or fades it in.
 * onDraw layers overlays over the image in a fixed order: a corner label, then, when focused or
 * when m_bShowText is set, a type icon, a darkened bottom band, one or two caption lines, a yellow
 * border, a centered delete icon and a thin progress bar. Focus changes drive a scale animation
 * about the center. init must run before the first draw, because it creates the paints and
 * rectangle that onDraw uses.
 */
package viewgood.ClassLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class AlphaImageView extends ImageView{

	/**
	 * Fade-in length in milliseconds for setImageBitmap; the focus zoom animations use a fixed 200
	 * ms instead.
	 */
	public int m_Duration = 200;
	/**
	 * Read only by setImageBitmap, so it must be set before the bitmap is assigned; changing it
	 * later does not touch the current image.
	 */
	public boolean m_bRoundCorner = false;
	public boolean m_bShowAnimation = true;
	/**
	 * Like m_bRoundCorner, this takes effect only when setImageBitmap runs.
	 */
	public boolean m_bReflected = false;
	/**
	 * Corner radius in pixels, shared by the bitmap rounding and by the focus shade and border, so
	 * all three follow the same curve.
	 */
	public int m_RoundCornerradius = 8;
	
	private Rect m_Rect;
	private Paint m_PaintBorder = null;
	private Paint m_PaintBottom = null;
	private Paint m_PaintText = null;
	private Paint m_PaintLab = null;
	private Paint m_PaintDelIcon = null;
	private Paint m_PaintProgressBG = null;
	private Paint m_PaintProgress = null;
	private Paint m_PaintType = null;
	
	/**
	 * Caption; a \r\n separator splits it into two lines, and text with three or more lines is not
	 * drawn at all.
	 */
	public String m_Text = "";
	/**
	 * Scales caption sizes and bottom offsets in onDraw; at 1.5 the single-line caption is 24 px
	 * tall with its baseline 18 px above the bottom.
	 */
	public float m_ZoomRatio = 1.0f;
	/**
	 * Scale reached by the focus animation, applied about the view center.
	 */
	public float m_FocusZoomRatio = 1.2f;
	/**
	 * Height of the reflected bitmap as a multiple of the source height; 1.2 on a 100 px image
	 * gives 120 px, of which 20 rows are mirror.
	 */
	public float m_ReflectedRatio = 1.2f;
	
	Bitmap m_LabBitmap = null;
	Bitmap m_DelIconBitmap = null;
	Bitmap m_TypeIconBitmap = null;
	
	int m_nImageWidth = 0;
	int m_nImageHeight = 0;
	int m_nLabImageWidth = 0;
	int m_nLabImageHeight = 0;
	int m_nDelIconWidth = 0;
	int m_nDelIconHeight = 0;
	int m_nTypeImageWidth = 0;
	int m_nTypeImageHeight = 0;
	
	public boolean m_bShowText = false;
	
	/**
	 * Fraction of the view width filled by the progress bar; the bar is drawn only when this is
	 * above zero and the view is focused or showing text.
	 */
	public float m_ProgressRatio = 0.0f;
	
	public AlphaImageView(Context context) {
		super(context);
	}

	public AlphaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Creates the rectangle and paints that onDraw relies on; no constructor calls it, so callers
	 * must invoke it before the view first draws. setWillNotDraw(false) keeps onDraw being called.
	 */
	public void init() {
		setWillNotDraw(false);
		
		m_Rect = new Rect();
		m_PaintBorder = new Paint();
		m_PaintBorder.setAntiAlias(true);
		m_PaintBottom = new Paint();
		m_PaintBottom.setAntiAlias(true);
		m_PaintText = new Paint();
		m_PaintText.setAntiAlias(true);
		m_PaintLab = new Paint();
		m_PaintLab.setAntiAlias(true);
		
		m_PaintDelIcon = new Paint();
		m_PaintDelIcon.setAntiAlias(true);
		
		m_PaintProgress = new Paint();
		m_PaintProgress.setAntiAlias(true);
		m_PaintProgressBG = new Paint();
		m_PaintProgressBG.setAntiAlias(true);
		
		m_PaintType = new Paint();
		m_PaintType.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The label bitmap is drawn at its natural size in the top-left corner, whatever the focus
		// state.
		if(m_LabBitmap != null) {
			Rect rect = new Rect(0, 0, m_nLabImageWidth, m_nLabImageHeight);
			canvas.drawBitmap(m_LabBitmap, null, rect, m_PaintLab);
		}
		
		// Everything below needs focus or forced captions; the shade, border and delete icon
		// additionally require focus.
		if(hasFocus() || this.m_bShowText) {
			super.getDrawingRect(m_Rect);
			
			if(m_TypeIconBitmap != null) {
				// Right-aligned with a 10 px margin, touching the top edge.
				Rect rectType = new Rect(m_Rect.width() - m_nTypeImageWidth - 10, 0, m_Rect.width() - 10, m_nTypeImageHeight);
				canvas.drawBitmap(m_TypeIconBitmap, null, rectType, m_PaintType);
			}
			
			if(hasFocus()) {
				// The gradient spans only the bottom 60*zoom pixels, and CLAMP extends its
				// transparent first color upward, so filling the whole rounded rect darkens just
				// that band behind the caption.
				LinearGradient shadeGradient = new LinearGradient(m_Rect.left, m_Rect.bottom - (int)(60 * m_ZoomRatio), m_Rect.left, m_Rect.bottom, new int[] {0x00000000, 0x33000000, 0x88000000, 0x88000000, 0xaa000000}, null, Shader.TileMode.CLAMP);
				m_PaintBottom.setShader(shadeGradient);
				RectF arcRect = new RectF( m_Rect.left, m_Rect.top, m_Rect.right, m_Rect.bottom);
				canvas.drawRoundRect(arcRect, m_RoundCornerradius, m_RoundCornerradius, m_PaintBottom);
			}
    
			// Paint state is reset on every draw because the two-line branch leaves the text paint
			// smaller and yellow.
			m_PaintText.setColor(Color.WHITE);
			m_PaintText.setTextSize((int)(16 * m_ZoomRatio));
			m_PaintText.setTextAlign(Paint.Align.CENTER);
			m_PaintText.setShadowLayer(5, 3, 3, Color.BLACK);
			// The ellipsize width leaves a 10 px margin; with CENTER alignment, an x of right/2
			// centers each line.
			int nEllipsizeWidth = m_Rect.right - 10;
			
			String[] strsTexts = m_Text.split("\r\n");
			if(strsTexts.length == 1) {
				// Single line: 16*zoom text with its baseline 12*zoom above the bottom; in a 150
				// px tall view at zoom 1 the baseline is y=138.
				canvas.drawText(TextUtils.ellipsize(m_Text, new TextPaint(m_PaintText), nEllipsizeWidth, TextUtils.TruncateAt.END).toString(), m_Rect.right / 2, m_Rect.bottom - (int)(12 * m_ZoomRatio), m_PaintText);
			} else if(strsTexts.length == 2){
				String strLine1 = strsTexts[0];
				// Two lines: the first, at 16*zoom, sits 24*zoom above the bottom; the second is
				// smaller and yellow, at 10*zoom above the bottom.
				canvas.drawText(TextUtils.ellipsize(strLine1, new TextPaint(m_PaintText), nEllipsizeWidth, TextUtils.TruncateAt.END).toString(), m_Rect.right / 2, m_Rect.bottom - (int)(24 * m_ZoomRatio), m_PaintText);
				m_PaintText.setTextSize((int)(12 * m_ZoomRatio));
				m_PaintText.setColor(Color.YELLOW);
				String strLine2 = strsTexts[1];
				canvas.drawText(TextUtils.ellipsize(strLine2, new TextPaint(m_PaintText), nEllipsizeWidth, TextUtils.TruncateAt.END).toString(), m_Rect.right / 2, m_Rect.bottom - (int)(10 * m_ZoomRatio), m_PaintText);
			}

			// The border is stroked after the caption and shade so it stays on top of them.
			if (hasFocus()) {
				m_PaintBorder.setStyle(Paint.Style.STROKE);
				m_PaintBorder.setColor(Color.YELLOW);
				m_PaintBorder.setStrokeWidth(4);
				RectF arcRect = new RectF(m_Rect.left, m_Rect.top, m_Rect.right,
						m_Rect.bottom);
				canvas.drawRoundRect(arcRect, m_RoundCornerradius, m_RoundCornerradius,
						m_PaintBorder);
			}
    
    		if(hasFocus() && m_DelIconBitmap != null){
        		// Delete icon is drawn centered in the view
        		Rect rect = new Rect((m_Rect.right - m_nDelIconWidth) / 2, (m_Rect.bottom - m_nDelIconHeight) / 2, (m_Rect.right - m_nDelIconWidth) / 2 + m_nDelIconWidth, (m_Rect.bottom - m_nDelIconHeight) / 2 + m_nDelIconHeight);
        		canvas.drawBitmap(m_DelIconBitmap, null, rect, this.m_PaintDelIcon);
        	}
			
			// The track runs from x=5 to width-10 and from y=10 to 13, and the fill ends at
			// ratio*width-10. For a 200 px view at 0.5 the fill covers x=5 to 90; at 1.0 it
			// matches the track.
			if(m_ProgressRatio > 0) {
				int nWidth = m_Rect.width();

				RectF bgrectProgress = new RectF(5, 10, nWidth - 10, 13);
				LinearGradient bgradient = new LinearGradient(0, 0, nWidth, 3, new int[] {0x99555555, 0xBB555555, 0xDD555555}, null, Shader.TileMode.MIRROR);
				m_PaintProgressBG.setShader(bgradient);
				canvas.drawRoundRect(bgrectProgress, 2, 2, m_PaintProgressBG);

				RectF rectProgress = new RectF(5, 10, m_ProgressRatio * nWidth - 10, 13);
				// The green-to-red gradient spans the full width, so the color at the fill's end
				// shows how far it has advanced.
				LinearGradient gradient = new LinearGradient(0, 0, nWidth, 3, new int[] {0xFF00FF00, 0xFFFFFF00, 0xFFFF0000}, null, Shader.TileMode.MIRROR);
				m_PaintProgress.setShader(gradient);
				canvas.drawRoundRect(rectProgress, 2, 2, m_PaintProgress);
			}
		}
	}
	
	/**
	 * bm must be non-null, since its size is read first. Rounding runs before reflecting, so the
	 * mirror strip also has rounded corners.
	 */
	@Override  
	public void setImageBitmap(Bitmap bm) {  
		m_nImageWidth = bm.getWidth();
		m_nImageHeight = bm.getHeight();
		if(m_bRoundCorner) {
			if(m_bReflected) {
				super.setImageBitmap(createReflectedImage(toRoundCorner(bm, m_RoundCornerradius), m_ReflectedRatio));
			} else {
				super.setImageBitmap(toRoundCorner(bm, m_RoundCornerradius));
			}
		} else {
			if(m_bReflected) {
				super.setImageBitmap(createReflectedImage(bm, m_ReflectedRatio));
			} else {
				super.setImageBitmap(bm);
			}
		}
		
		// A focused view is raised and its enlarge animation restarted; an unfocused one fades in
		// from transparent over m_Duration ms when animation is enabled.
		if (hasFocus()) {
			bringToFront();
			zoomOut();
		} else if(m_bShowAnimation){
			AlphaAnimation alphaAnimation = new AlphaAnimation (0,1);  				
			alphaAnimation.setFillAfter(false);
			alphaAnimation.setFillBefore(true);
			alphaAnimation.setDuration (m_Duration);  
			alphaAnimation.setInterpolator(new AccelerateInterpolator());
			startAnimation(alphaAnimation);
		}
	}  
	
	/**
	 * The previous label bitmap is recycled before it is replaced, and a resource id of 0 only
	 * clears it. The size fields keep their old values after clearing, which is harmless because
	 * onDraw checks the bitmap for null.
	 */
	public void setLabImageResource(int nResId) {
		if(m_LabBitmap != null) {
			m_LabBitmap.recycle();
			m_LabBitmap = null;
		}
	
		if(nResId != 0) {
			m_LabBitmap = BitmapFactory.decodeResource(getResources(), nResId);
			m_nLabImageWidth = m_LabBitmap.getWidth();
			m_nLabImageHeight = m_LabBitmap.getHeight();
		}
		invalidate();
	}
	
	/**
	 * Same replace-and-recycle pattern as setLabImageResource, here for the type icon.
	 */
	public void setTypeIconResource(int nResId) {
		if(m_TypeIconBitmap != null) {
			m_TypeIconBitmap.recycle();
			m_TypeIconBitmap = null;
		}
	
		if(nResId != 0) {
			m_TypeIconBitmap = BitmapFactory.decodeResource(getResources(), nResId);
			m_nTypeImageWidth = m_TypeIconBitmap.getWidth();
			m_nTypeImageHeight = m_TypeIconBitmap.getHeight();
		}
		invalidate();
	}
	
	/**
	 * Same pattern for the delete icon; when focused, the view is also raised and its enlarge
	 * animation restarted.
	 */
	public void setDelIconResource(int nResId) {
		if(m_DelIconBitmap != null) {
			m_DelIconBitmap.recycle();
			m_DelIconBitmap = null;
		}
	
		if(nResId != 0) {
			m_DelIconBitmap = BitmapFactory.decodeResource(getResources(), nResId);
			m_nDelIconWidth = m_DelIconBitmap.getWidth();
			m_nDelIconHeight = m_DelIconBitmap.getHeight();
		}
		invalidate();
		if (hasFocus()) {
			bringToFront();
			zoomOut();
		}
	}
	
	/**
	 * Paints an opaque rounded rectangle onto a transparent ARGB bitmap of the same size, then
	 * draws the source with SRC_IN. Only pixels inside that shape keep their color, so the corners
	 * become transparent. The fill color matters only for its full alpha, and pixels is the corner
	 * radius.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        float roundPx = pixels;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerBitmap;
    }
	
	/**
	 * Builds a bitmap fRatio times taller: the original sits on top, and below a 1 px gap comes a
	 * vertically flipped copy of its bottom rows. For a 100 px image at 1.2, nOffset is 120, rows
	 * 80 to 99 are flipped and drawn from y=101, and a DST_IN gradient from alpha 0x90 at y=100
	 * down to 0 fades them out. fRatio must exceed 1.0 so the strip has at least one row, since
	 * createBitmap rejects zero height.
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage , float fRatio) {
		final int reflectionGap = 1;
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		
		int nOffset = (int)(height * fRatio);

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		
		int nEndHeight = nOffset - height;
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - nEndHeight,
				width, Math.min(height, nEndHeight), matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, nOffset,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		Paint paint = new Paint();
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight()
				+ reflectionGap, 0x90ffffff, 0x00ffffff, Shader.TileMode.MIRROR);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height + reflectionGap, width, bitmapWithReflection.getHeight(), paint);

		return bitmapWithReflection;
	}
	
	/**
	 * On gaining focus, the view is raised so its enlarged form overlaps its neighbours, then
	 * scaled up; on losing focus, it shrinks back to normal size.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			bringToFront();
			zoomOut();
		} else {
			zoomIn();
		}
	}
	
	/**
	 * Animates from m_FocusZoomRatio back to 1.0 about the center; with fillAfter false, the view
	 * shows its real size once the 200 ms end.
	 */
	private void zoomIn() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(m_FocusZoomRatio, 1.0f, m_FocusZoomRatio, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(false);
		scaleAnimation.setFillBefore(true);
		scaleAnimation.setDuration(200);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(scaleAnimation);
	}
	
	/**
	 * Animates from 1.0 to m_FocusZoomRatio about the center; fillAfter true holds the enlarged
	 * scale after the animation ends, until another animation replaces it.
	 */
	private void zoomOut() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, m_FocusZoomRatio, 1.0f, m_FocusZoomRatio, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setFillBefore(false);
		scaleAnimation.setDuration(200);
		scaleAnimation.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(scaleAnimation);
	}
}
