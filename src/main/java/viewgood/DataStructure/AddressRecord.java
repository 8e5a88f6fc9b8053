/*
 * Carries one network configuration as five strings, IP through MAC, each starting empty rather
 * than null.
 */
package viewgood.DataStructure;

public class AddressRecord {
	public String	m_IP;
	public String	m_Mask;
	public String	m_DNS;
	public String	m_GateWay;
	public String	m_MAC;

	public AddressRecord()
	{
		m_IP = "";
		m_Mask = "";
		m_DNS = "";
		m_GateWay = "";
		m_MAC = "";
	}
}
