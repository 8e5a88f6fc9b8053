/*
 * Describes one option entry: visibility, label, normal and selected image resource IDs, text size
 * and its bound button. The image IDs start at 0.
 */
package viewgood.DataStructure;

import android.widget.Button;

public class OptionItemRecord {
	public boolean		m_bShow;				//是否显示
	public String		m_Name;					//选项名称
	public int			m_DrawableImageID;		//选项图片ID
	public int			m_DrawableImageSelID;	//选项图片Selection状态ID
	public int			m_TextSize;		//字号
	public Button		m_Btn;

	public OptionItemRecord()
	{
		m_bShow = true;
		m_Name = "";
		m_DrawableImageID = 0;
		m_DrawableImageSelID = 0;
		m_TextSize = 18;
		m_Btn = null;
	}
}
