/*
 * A plain holder whose empty constructor leaves every int at 0 and the command string null.
 */
package viewgood.DataStructure;

public class SwitchRecord {
    public int		    m_ID;
    public String		m_CMD;
    public int		    m_UpID;
    public int		    m_DownID;
    public int		    m_resID;
    public int		    m_resIDChecked;
    public int		    m_resIDFocus;

    public SwitchRecord()
    {
    }
}
