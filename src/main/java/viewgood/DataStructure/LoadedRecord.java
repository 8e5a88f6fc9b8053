package viewgood.DataStructure;

import java.util.ArrayList;

public class LoadedRecord {
	public String	m_Result;		//返回是否成功的标志 true-成功 false-失败
	public String	m_Protocol;		//直播协议 1-TS over RTP 2-TS over HTTP 3-HLS 4-FLV
	public String	m_StreamURL;	//流地址
	public String	m_Msg;			//信息
	public String	m_PlaySessionId;	//本次播放Guid，通过该Guid可以唯一确认本次播放
	public ArrayList<WatchForbiddenRecord>	m_WatchForbiddenArray;	//禁播时间段

	public LoadedRecord()
	{
		// The defaults describe a failed load: result "false" with a parse-error message. The
		// result is a string, so compare it with equals.
		m_Result = "false";
		m_Protocol = "";
		m_StreamURL = "";
		m_Msg = "无法解析负载XML！";
		m_PlaySessionId = "";
		m_WatchForbiddenArray = new ArrayList<WatchForbiddenRecord>();	//禁播时间段
	}
}
