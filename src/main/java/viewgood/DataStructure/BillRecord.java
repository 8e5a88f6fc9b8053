/*
 * Plain holder for one guide entry; LiveActivity displays only its start time, end time and name.
 */
package viewgood.DataStructure;

/**
 * One programme of a live channel's guide. There is no constructor, so every field starts null.
 */
public class BillRecord {
	public String	m_Date;			//节目日期
	public String	m_StartTime;		//开始时间
	public String	m_EndTime;		//结束时间
	public String	m_Week;			//星期
	public String	m_Name;			//节目名称
}
