package viewgood.DataStructure;

/**
 * There is no constructor, so every field starts null rather than empty.
 */
public class NoticeRecord {
	public String	m_ID;		//公告ID
	public String	m_Title;	//公告标题
	public String	m_Body;		//公告内容
	public String	m_AvailableDays;	//公告可用时间
	public String	m_ModifyTime;		//公告最后修改时间
	public String	m_CreateDate;		//公告创建时间
}
