/*
 * Carries an app update's version code and name, download URL and notes; the code starts at 0.
 */
package viewgood.DataStructure;

public class UpdateRecord {
	public int 		m_VersionCode;
	public String	m_VersionName;
	public String	m_DownloadURL;
	public String	m_UpdateInfo;

	public UpdateRecord()
	{
		m_VersionCode = 0;
		m_VersionName = "";
		m_DownloadURL = "";
		m_UpdateInfo = "";
	}
}
