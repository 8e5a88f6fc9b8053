/*
 * Holds one on-demand program's catalogue data and its resume state, all as strings. It is
 * Serializable, so the JVM can serialize a whole record.
 */
package viewgood.DataStructure;

import java.io.Serializable;

public class ProgramRecord implements Serializable {

	/**
	 * This value must stay the same for records serialized earlier to deserialize.
	 */
	private static final long		serialVersionUID = 7564623444945841798L;

	public String		m_ID;			//节目ID
	public String		m_FileID;		//文件ID
	public String		m_Actor;		//主演
	public String		m_Director;		//导演
	public String		m_PublisherDate;	//上映日期
	public String		m_ReleaseDateStart;		//上映开始日期
	public String		m_Synopsis;		//简介
	public String		m_PlayURL;	//返回视频地址，外网地址
	public String		m_Name;				//返回视频名称
	public String		m_Duration;		//返回视频时长
	public String		m_PosterImageURL;//返回视频海报图片
	public String		m_ThumbnailImageURL;//返回视频缩略图图片
	public String		m_Score;		//返回影片点评 1-10
	public String		m_ClassID;		//返回影片类别ID
	public String		m_ClassName;	//返回影片类别名称
	public String		m_Click;		//返回影片点击量
	public String		m_IsResource;	//当前节目是否本地资源 1-是本地资源 0-非本地资源
	public String		m_InitPos;			//初始化播放位置，用于观看断点续播功能，单位为秒
	public String		m_InitPart;			//初始化播放集号，用于观看断点续播功能
	public String		m_InitStream;		//初始化播放码流号，用于观看断点续播功能
	public String		m_AddTime;		//挂接点播当前时间毫秒数

	/**
	 * The constructor gives every field a non-null value. Most start empty, but the score starts
	 * at "10", and the resource flag and the three resume fields start at "0", so the resume
	 * position begins at 0 seconds.
	 */
	public ProgramRecord()
	{
		m_ID = "";
		m_FileID = "";
		m_Actor = "";
		m_Director = "";
		// The release date defaults to a fixed, non-empty timestamp in year-month-day
		// hour:minute:second form rather than to an empty string.
		m_PublisherDate = "1976-09-07 00:00:01";
		m_ReleaseDateStart = "";
		m_Synopsis = "";
		m_PlayURL = "";
		m_Name = "";
		m_Duration = "";
		m_PosterImageURL = "";
		m_ThumbnailImageURL = "";
		m_Score = "10";
		m_ClassID = "";
		m_ClassName = "";
		m_Click = "";
		m_IsResource = "0";
		m_InitPos = "0";
		m_InitPart = "0";
		m_InitStream = "0";
		m_AddTime = "";
	}
}
