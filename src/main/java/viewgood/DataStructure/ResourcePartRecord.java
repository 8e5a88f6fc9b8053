/*
 * Describes one episode entry of a resource: display name, image URL, source ID, episode name and
 * page, all starting empty.
 */
package viewgood.DataStructure;

public class ResourcePartRecord {
	public String	m_FileName;			//集数显示名称
	public String	m_JPG_HTTP_URL;		//集数对应的JPG图片
	public String	m_Episode_ID;		//当前资源数据源ID
	public String	m_Episode_Name;		//集数名称
	public String	m_Page;				//集数对应的图片在第几页

	public ResourcePartRecord()
	{
		m_FileName = "";
		m_JPG_HTTP_URL = "";
		m_Episode_ID = "";
		m_Episode_Name = "";
		m_Page = "";
	}
}
