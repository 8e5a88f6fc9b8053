/*
 * One subtitle cue that keeps its times both as strings and as ints, plus its text.
 */
package viewgood.DataStructure;

public class SRTRecord {
	public String		m_StartTime;	//开始时间
	public String		m_EndTime;		//结束时间
	public String		m_Content;		//字幕内容
	public int			m_nStartTime;		//开始时间微秒
	public int			m_nEndTime;		//结束时间微秒

	public SRTRecord()
	{
		m_StartTime = "";
		m_EndTime = "";
		m_Content = "";
		m_nStartTime = 0;
		m_nEndTime = 0;
	}
}
