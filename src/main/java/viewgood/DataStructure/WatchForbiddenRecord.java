/*
 * One forbidden-watch window for a user; the defaults cover the whole day, from 00:00:00 to
 * 23:59:59.
 */
package viewgood.DataStructure;

public class WatchForbiddenRecord {
	public String	m_UserID;
	public String	m_StartTime;	//开播时间
	public String	m_EndTime;		//结束时间
	public WatchForbiddenRecord()
	{
		m_UserID = "0";
		m_StartTime = "00:00:00";
		m_EndTime = "23:59:59";
	}
}
