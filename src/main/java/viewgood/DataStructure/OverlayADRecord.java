package viewgood.DataStructure;

import android.view.View;

public class OverlayADRecord {
	public int			m_nID;			//ID
	public int			m_nADType;		//0-静态广告 1-视频广告
	public float			m_fEndTime;
	public int			m_nMediaType;	//0-图片 1-视频 2-flash 3-动画
	public View			m_view;

	public OverlayADRecord()
	{
		m_nID = -1;
		// The default is 1 (video), whereas the other ad records start at 0.
		m_nADType = 1;
		m_fEndTime = 0;
		m_nMediaType = 0;
		m_view = null;
	}
}
