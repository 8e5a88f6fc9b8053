/*
 * Holds one city's weather for a date, with temperature and day and night image strings, all
 * starting empty.
 */
package viewgood.DataStructure;

public class WeatherRecord {
	public String	m_City;
	public String	m_CityID;
	public String	m_Date;
	public String	m_Weather;
	public String	m_Temperature;
	public String	m_ImageDay;
	public String	m_ImageNight;

	public WeatherRecord()
	{
		m_City = "";
		m_CityID = "";
		m_Date = "";
		m_Weather = "";
		m_Temperature = "";
		m_ImageDay = "";
		m_ImageNight = "";
	}
}
