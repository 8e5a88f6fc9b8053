package viewgood.DataStructure;

import android.view.View;

/**
 * Shared by ads and time points: m_bIsAD picks which one, and m_bIsRuned marks an entry already
 * handled.
 */
public class RichMediaRecord {
	public boolean		m_bIsRuned;		//该广告是否已经执行过
	public int			m_nID;
	public int			m_nResourceID;	//直播广告针对的资源ID
	public boolean		m_bIsAD;		//true-广告		false-打点
	public int			m_nMode;				//0-广告开屏页	1-浮层广告
	public int			m_nADType;		//0-普通广告 1-视频广告
	public int			m_nMediaType;	//0-图片 1-视频 2-flash 3-动画
	public String		m_strLinkURL;
	public int			m_nStartTimeType;
	/**
	 * A float holds whole numbers exactly only up to 16,777,216. Counted in microseconds, that is
	 * about 16.8 seconds.
	 */
	public float			m_fStartTime; 	//微秒
	public String		m_strOrgStartTime;	//从服务器获得的原始时间点，可能是 00:00:01 这样的时间点
	public float			m_fEndTime;		//微秒
	/**
	 * An int count of microseconds tops out at 2,147,483,647, about 35.8 minutes.
	 */
	public int			m_nDuration;	//微秒
	public float			m_fImageDisplayWidth;
	public float			m_fImageDisplayHeight;
	public String		m_strText;
	public boolean      m_bUseLoad;     //是否使用load接口进行加载 1是使用0否，1/0
	public String       m_strPlayURL;
	public String       m_strM3u8PlayURL;
	public String		m_strImageURL;
	public int			m_nBGColor;		//文字背景颜色
	public int			m_nBGAlpha;		//文字背景颜色alpha值
	public int			m_nTextColor;	//文字颜色
	public int			m_nScrollMode;	// 0-没有效果 1-从左到右 2-从右到左 3-从上到下 4-从下到上 5-固定居中
	public int			m_nScrollDuration;	//滚动时长，单位为秒
	public int			m_nViewLeft;	//滚动显示区域
	public int			m_nViewTop;
	public int			m_nViewRight;
	public int			m_nViewBottom;
	public int			m_nVideoInitPos;
	public View			m_view;
	public View			m_bgView;
	public String		m_strPackageGuid;
	public String		m_strTaskID;
	public long			m_lBeginTime;
	public long			m_lFinishTime;
	public int		m_nPlayCycle;				//视频类广告播放周期 0:一次播完,1:一直播放广告中,用于保持动画显示效果,2:一直播放广告中,通过按键关闭广告
	public String		m_strPlayCycleEndTime;		//视频类广告播放周期时间 当m_nPlayCycle为0时，m_strPlayCycleEndTime为一次播完广告到结束的时间点，其他时候表示一次播放后需要等待多久

	public RichMediaRecord()
	{
		m_bIsRuned = false;
		m_nID = -1;
		m_nResourceID = -1;
		m_bIsAD = true;
		m_nMode = 0;		//0-广告开屏页	1-浮层广告
		m_nADType = 0;		// 0-普通广告 1-视频广告
		m_nMediaType = 0;
		m_strLinkURL = "";
		m_nStartTimeType = 0;
		m_fStartTime = 0;
		m_strOrgStartTime = "0";
		m_fEndTime = 0;
		m_nDuration = 0;
		m_fImageDisplayWidth = 1;
		m_fImageDisplayHeight = 1;
		m_strText = "";
		m_bUseLoad = true;
		m_strPlayURL = "";
		m_strM3u8PlayURL = "";
		m_strImageURL = "";
		m_nBGColor =  0x99000000;	//文字背景颜色
		// The background color already carries alpha 0x99, while this separate alpha starts at 0.
		// Nothing here combines them.
		m_nBGAlpha =  0;	//文字背景颜色alpha值
		m_nTextColor = 0xffffffff;	//文字颜色
		m_nScrollMode = 0;	// 0-没有效果 1-从左到右 2-从右到左 3-从上到下 4-从下到上 5-固定居中
		m_nScrollDuration = 10;	//滚动时长，单位为秒
		m_nViewLeft = 0;	//滚动显示区域
		m_nViewTop = 0;
		// The default area is 20 by 20 from the origin, not empty as in ADRecord.
		m_nViewRight = 20;
		m_nViewBottom = 20;
		m_nVideoInitPos = 0;
		m_view = null;
		m_bgView = null;
		m_strPackageGuid = "";
		m_strTaskID = "";
		m_lBeginTime = 0;
		m_lFinishTime = 0;
		m_nPlayCycle = 0;
		m_strPlayCycleEndTime = "00:00:00";
	}
}
