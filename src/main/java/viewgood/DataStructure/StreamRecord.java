/*
 * Describes one stream, with a URL for each delivery format (MP4, HLS, live HLS, FLV and TS over
 * HTTP) plus state and recording flags. It is Serializable, so it can be serialized inside
 * PartRecord.
 */
package viewgood.DataStructure;

import java.io.Serializable;

public class StreamRecord implements Serializable {

	private static final long		serialVersionUID = 201602041452L;

	public String	m_ID;
	public String	m_Name;
	public String	m_Type;
	public String	m_mp4URL;
	public String	m_hlsURL;
	public String	m_LivehlsURL;
	public String	m_FLVURL;
	public String	m_TSoverHttpURL;
	public String	m_State;		//1-可以直接连接 0-通过接口等待编码器发送码流，取得可用码流后才能播放
	public String	m_IsStore;		//1-有录像资料，0-该码流无录像资料


	public StreamRecord()
	{
		m_ID = "";
		m_Name = "";
		m_Type = "";
		m_mp4URL = "";
		m_hlsURL = "";
		m_LivehlsURL = "";
		m_FLVURL = "";
		m_TSoverHttpURL = "";
		m_State = "";
		m_IsStore = "";
	}
}
