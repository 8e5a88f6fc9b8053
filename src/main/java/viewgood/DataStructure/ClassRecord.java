/*
 * Describes one category node; its strings start empty, except the resource flag, which starts as
 * "0".
 */
package viewgood.DataStructure;

public class ClassRecord {
	public String	m_ID;
	public String	m_Name;
	public String	m_ChildLevel;
	public String	m_IsResource;

	public ClassRecord()
	{
		m_ID = "";
		m_Name = "";
		m_ChildLevel = "";
		m_IsResource = "0";
	}
}
