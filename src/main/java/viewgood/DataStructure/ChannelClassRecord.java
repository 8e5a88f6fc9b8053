/*
 * Groups channels under one class ID and name; the channel list starts as an empty list rather
 * than null.
 */
package viewgood.DataStructure;

import java.util.ArrayList;

public class ChannelClassRecord {
	public String						m_ID;
	public String						m_Name;
	public ArrayList<ChannelRecord>		m_ChannelArray;

	public ChannelClassRecord()
	{
		m_ID = "";
		m_Name = "";
		m_ChannelArray = new ArrayList<ChannelRecord>();
	}
}
