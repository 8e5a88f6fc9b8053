/*
 * Holds the settings of one advertisement as public mutable fields with no behaviour: its display
 * mode, ad and media type, link and play URLs, start and end times, image size, text colours,
 * scroll effect and the rectangle it scrolls in. The constructor assigns all twenty fields, so a
 * new record has no null strings.
 */
package viewgood.DataStructure;

public class ADRecord {

    public int m_nID;
    public int m_nMode;
    public int m_nADType;
    public int m_nMediaType;
    public String	m_strLinkURL;
    public int m_nStartTimeType;
    public float	m_fStartTime;
    public float	m_fEndTime;
    public float	m_fImageDisplayWidth;
    public float	m_fImageDisplayHeight;
    public String m_strPlayURL;
    public int m_nBGColor;
    public int m_nTextColor;
    public int m_nScrollMode;
    public int m_nScrollDuration;
    public int m_nViewLeft;
    public int m_nViewTop;
    public int m_nViewRight;
    public int m_nViewBottom;
    public int m_nVideoInitPos;

    public ADRecord()
    {
        m_nID = -1;
        m_nMode = 0;		//0-启动时广告 1-首页广告 2-课程播放页广告 3-课程播放页叠加广告
        m_nADType = 0;		// 0-普通广告 1-视频广告
        m_nMediaType = 0;
        m_strLinkURL = "";
        m_nStartTimeType = 0;
        m_fStartTime = 0;
        m_fEndTime = 0;
        m_fImageDisplayWidth = 0;
        m_fImageDisplayHeight = 0;
        m_strPlayURL = "";
        // Both colours are ARGB ints: the 0x99 alpha byte makes the background partly transparent,
        // while the 0xff alpha of the text colour makes the text fully opaque.
        m_nBGColor =  0x99000000;	//文字背景颜色
        m_nTextColor = 0xffffffff;	//文字颜色
        m_nScrollMode = 0;	// 0-没有效果 1-从左到右 2-从右到左 3-从上到下 4-从下到上 5-固定居中
        m_nScrollDuration = 10;	//滚动时长，单位为秒
        m_nViewLeft = 0;	//滚动显示区域
        m_nViewTop = 0;
        m_nViewRight = 0;
        m_nViewBottom = 0;
        m_nVideoInitPos = 0;
    }
}
