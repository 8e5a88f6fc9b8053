/*
 * Holds one comment and nests its replies as CommentRecord objects in a list, so a thread forms a
 * tree.
 */
package viewgood.DataStructure;

import java.util.ArrayList;

public class CommentRecord {
	public String	m_ID;
	public String	m_User;
	public String	m_Content;
	public String	m_CreateDate;
	public String	m_Reply;
	public ArrayList<CommentRecord>		m_ReplyArray;

	public CommentRecord()
	{
		m_ID = "";
		m_User = "";
		m_Content = "";
		m_CreateDate = "";
		m_Reply = "";		//回复内容，只有回复类型才有该内容
		m_ReplyArray = new ArrayList<CommentRecord>();	//一级评论，下面有二级评论列表
	}
}
