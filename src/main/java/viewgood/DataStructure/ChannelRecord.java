/*
 * Describes one live channel with its stream list and class ID. Only the channel type, live list
 * and video count get defaults; ID, name, URLs, brief and class ID stay null until set.
 */
package viewgood.DataStructure;

import java.util.ArrayList;

public class ChannelRecord {
	public String	m_ID;
	public String	m_Name;
	public String	m_StreamURL;
	public String	m_Channeltype = "0";
	public String	m_PosterImageURL;
	public String	m_Brief;
	public String	m_ChannelFileLiveURL = "" ;	 //多画面直播资源列表顺序
	public String	m_VideoCount = "0";	//视频路数
	public ArrayList<StreamRecord>		m_StreamArray;
	public String	m_ClassID;

	public ChannelRecord()
	{
		m_StreamArray = new ArrayList<StreamRecord>();
	}
}
