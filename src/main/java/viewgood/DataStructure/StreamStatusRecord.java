/*
 * Reports one stream's ID, name, URL and state; the state starts as "0".
 */
package viewgood.DataStructure;

public class StreamStatusRecord {
	public String	m_ID;
	public String	m_Name;
	public String	m_URL;
	public String	m_State;

	public StreamStatusRecord()
	{
		m_ID = "";
		m_Name = "";
		m_URL = "";
		m_State = "0";
	}
}
