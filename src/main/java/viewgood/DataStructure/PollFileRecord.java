/*
 * Describes one file in a scheduled rotation on a channel, with planned and actual play windows as
 * strings and its streams in a list.
 */
package viewgood.DataStructure;

import java.util.ArrayList;

public class PollFileRecord {
	public String						m_FileID;	//文件ID
	public String						m_CatID;		//所属频道ID
	public String						m_BeginTime;	//播放开始时间
	public String						m_EndTime;		//播放结束时间
	public String						m_NowBeginTime;	//真正尝试播放的开始时间
	public String						m_NowEndTime;	//真正尝试播放的结束时间
	public String						m_Duration;	//文件时长
	public String						m_FileName;	//文件名称
	/**
	 * These long times start at 0 and are separate from the string times; nothing in this class
	 * keeps the two in step.
	 */
	public long							m_lBeginTime;
	public long							m_lEndTime;
	public ArrayList<StreamRecord>    	m_StreamArray;

	public PollFileRecord()
	{
		m_FileID = "";
		m_CatID = "";
		m_BeginTime = "";
		m_EndTime = "";
		m_NowBeginTime = "";
		m_NowEndTime = "";
		m_Duration = "";
		m_FileName = "";
		m_lBeginTime = 0;
		m_lEndTime = 0;
		m_StreamArray = new ArrayList<StreamRecord>();
	}
}
