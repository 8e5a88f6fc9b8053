/*
 * Names one downloadable subtitle file with its URL and extension fields, all starting empty.
 */
package viewgood.DataStructure;

public class SRTFileRecord {
	public String		m_Name;	//字幕文件名称
	public String		m_URL;	//字幕文件下载URL
	public String		m_ExtName;	//字幕文件名称
	public String		m_ExtID;	//字幕文件ID

	public SRTFileRecord()
	{
		m_Name = "";
		m_URL = "";
		m_ExtName = "";
		m_ExtID = "";
	}
}
