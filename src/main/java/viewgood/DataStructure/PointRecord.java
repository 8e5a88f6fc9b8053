/*
 * One marker on the play timeline, holding its time as a string and its display name; both start
 * empty.
 */
package viewgood.DataStructure;

import java.io.Serializable;

public class PointRecord implements Serializable {

	private static final long		serialVersionUID = 201604141314L;
	public String					m_Point;	//打点时间
	public String					m_Name;		//打点显示名称

	public PointRecord()
	{
		m_Point = "";
		m_Name = "";
	}
}
