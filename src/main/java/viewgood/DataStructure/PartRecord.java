/*
 * Describes one episode of a program with its streams and marker points. It is Serializable, and
 * the StreamRecord and PointRecord elements it holds are Serializable too.
 */
package viewgood.DataStructure;

import java.io.Serializable;
import java.util.ArrayList;

public class PartRecord implements Serializable {

	/**
	 * Changing this constant makes data serialized earlier fail to deserialize.
	 */
	private static final long		serialVersionUID = 201505151045L;

	public String					m_ID;		//节目ID
	public String					m_Name;		//节目名称
	public String					m_RunTime;	//节目播放时长
	public String					m_UpdateTime;	//节目更新时间
	public String					m_FileID;	//文件ID
	public String					m_Chapter;
	public ArrayList<StreamRecord>	m_StreamArray;
	public ArrayList<PointRecord>	m_PointArray;

	public PartRecord()
	{
		m_ID = "";
		m_Name = "";
		m_RunTime = "";
		m_UpdateTime = "";
		m_FileID = "";
		// Times come in begin,end pairs, so the default "0,0" is one pair that starts and ends at
		// zero.
		m_Chapter = "0,0";//章节信息，format:beginTime,endTime,beginTime,endTime,...
		m_StreamArray = new ArrayList<StreamRecord>();
		m_PointArray = new ArrayList<PointRecord>();
	}
}
