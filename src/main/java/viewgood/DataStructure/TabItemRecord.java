/*
 * Describes one tab bar entry: visibility, label, background and icon image names for normal and
 * selected states, text size, command, class index and its TextImageButton.
 */
package viewgood.DataStructure;

import viewgood.ClassLibrary.TextImageButton;

public class TabItemRecord {
	public boolean		m_bShow;				//是否显示
	public String		m_Name;					//选项名称
	public String		m_DrawableBGImage;			//选项图片
	public String		m_DrawableBGImageSel;			//选项图片
	public String		m_DrawableIconImage;			//选项图片
	public String		m_DrawableIconImageSel;			//选项图片
	public int			m_TextSize;					//字号
	public TextImageButton			m_TabBarBtn;
	public int		m_CMD;
	public int			m_ClassIndex;


	public TabItemRecord()
	{
		m_bShow = true;
		m_Name = "";
		m_DrawableBGImage = "";
		m_DrawableBGImageSel = "";
		m_DrawableIconImage = "";
		m_DrawableIconImageSel = "";
		m_TextSize = 18;
		// The button starts null and has to be assigned before it can be used.
		m_TabBarBtn = null;
		m_CMD = 0;
		m_ClassIndex = 0;
	}
}
