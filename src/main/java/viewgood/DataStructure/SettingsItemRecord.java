/*
 * Describes one settings menu entry: label, bundle ID, left and right drawables for normal and
 * selected states, text size, a command code and sub-menu strings.
 */
package viewgood.DataStructure;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class SettingsItemRecord {
	public String		m_Name;						//选项名称
	public String		m_BUNDLE_ID;				//BUNDLE_ID
	public String		m_DrawableLeftName;					//选项图片名称
	public Drawable 	m_DrawableLeftImage;			//选项图片
	public Drawable 	m_DrawableLeftImageSel;			//选项图片Selection状态
	public Drawable 	m_DrawableRightImage;			//选项图片
	public Drawable 	m_DrawableRightImageSel;		//选项图片Selection状态
	public int			m_TextSize;					//字号
	public int			m_CMD;
	public ArrayList<String>		m_SubMenuArray;


	/**
	 * All four drawables start null, so code must check them before use; the text size defaults to
	 * 22, the command to 0 and the sub-menu list to empty.
	 */
	public SettingsItemRecord()
	{
		m_Name = "";
		m_BUNDLE_ID = "";
		m_DrawableLeftName = "";
		m_DrawableLeftImage = null;
		m_DrawableLeftImageSel = null;
		m_DrawableRightImage = null;
		m_DrawableRightImageSel = null;
		m_TextSize = 22;
		m_CMD = 0;
		m_SubMenuArray = new ArrayList<String>();
	}
}
