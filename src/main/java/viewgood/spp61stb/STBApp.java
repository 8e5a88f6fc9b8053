/*
 * Holds the set-top-box player's app-wide settings and login state in memory, in one Android
 * Application subclass. Each value starts from a default set on its field and is read or replaced
 * through a plain getter and setter pair. Android creates the Application before any activity.
 * onCreate stores the instance in a static field, so getAppContext can supply a Context to code
 * that has none. Nothing here loads or persists values, so anything other than a default has to be
 * set again after each process start.
 */
package viewgood.spp61stb;

import android.app.Application;
import android.content.Context;

public class STBApp extends Application {
	/**
	 * Stays null until onCreate runs, so getAppContext returns null if it is called before then.
	 */
	private static STBApp sInstance;

	private String m_ServerAddress = "";
	/**
	 * The default stream and the default video mode are stored as display text labels, not as
	 * numeric codes or enum values.
	 */
	private String m_DefaultStream = "高清";
	private String m_DefaultVideoMode = "比例";
	private String m_DefaultVideoProtocol = "mp4 over http";
	/**
	 * Until a setter changes them, the user fields report a guest identity: name, nickname and
	 * password are all "guest", the ID is the string "4", the GUID is empty and the login flag is
	 * false.
	 */
	private boolean m_Login = false;
	private String m_UserName = "guest";
	private String m_UserNickName = "guest";
	private String m_UserPass = "guest";
	private String m_UserGUID = "";
	private String m_UserID = "4";
	private boolean m_MemPass = false;
	private boolean m_AutoLogin = false;
	private String m_VDir = "spm";
	/**
	 * Zero until setSystemDateTime is called; this class never updates it on its own.
	 */
	private long m_SystemDateTime = 0;
	/**
	 * This flag is a string holding "0", not a boolean, and m_AutoStart below likewise holds the
	 * text "false".
	 */
	private String m_IsShowSysTime="0";
	private String m_NoticeServerIP = "";
	private int m_NoticeServerPort = 80;
	/**
	 * Width and height start at 0 and keep that value until their setters run, while the zoom
	 * ratio starts at 1.0f.
	 */
	private float m_DisplayWidth = 0;
	private float m_DisplayHeight = 0;
	private float m_ZoomRatio = 1.0f;
	private int m_ChannelIndex = 0;
	private String m_BGImage = "bg";
	private String m_AppPackageName = "";
	private String m_AutoStart="false";
	private String m_ADIDir="stb";
	private String m_AppVersionName="1.0";
	private int m_AppVersionCode=1;
	/**
	 * The seek step is text with a unit suffix, such as "10s", not a number of seconds.
	 */
	private String m_SeekStep="10s"; 
	/**
	 * A plain count of days, defaulting to 3, which callers can read and replace through
	 * getNewLabDays and setNewLabDays.
	 */
	private int m_NewLabDays= 3;
	private String m_DefaultLiveProtocol = "HLS";
	private String m_FirstShow = "";
	private boolean m_bSupportAD = false;
	private String m_VodIjk = "";
	public String getVodIjk(){return m_VodIjk;}
	public void setVodIjk(String ijk){
		m_VodIjk = ijk;
	}
	public boolean getSupportAD(){return m_bSupportAD;}
	public void setSupportAD(boolean bAd){m_bSupportAD = bAd;}
	public String getFirstShow(){return m_FirstShow;}
	public void setFirstShow(String firstShow){m_FirstShow = firstShow;}
	public String getDefaultLiveProtocol(){return m_DefaultLiveProtocol;}
	public void setDefaultLiveProtocol(String protocol){m_DefaultLiveProtocol = protocol;}
	
	public int getNewLabDays(){return m_NewLabDays;}
	public void setNewLabDays(int labDays){m_NewLabDays=labDays;}
	public String getSeekStep(){return m_SeekStep;}
	public void setSeekStep(String seekStep){m_SeekStep=seekStep;}
	
	public int getAppVersionCode(){return m_AppVersionCode;}
	public void setAppVersionCode(int versionCode){m_AppVersionCode=versionCode;}
	public String getAppVersionName(){return m_AppVersionName;}
	public void setAppVersionName(String versionName){m_AppVersionName = versionName;}
	public String getADIDir(){return m_ADIDir;}
	public void setADIDir(String adiDir){m_ADIDir=adiDir;}
	public String getAutoStart(){return m_AutoStart;}
	public void setAutoStart(String autoStart){m_AutoStart = autoStart;}
	public String getDefaultVideoProtocol(){return m_DefaultVideoProtocol;}
	public void setDefaultVideoProtocol(String videoProtocol){m_DefaultVideoProtocol = videoProtocol;}
	public String getAppPackageName(){return m_AppPackageName;}
	public void setAppPackageName(String appPackageName){m_AppPackageName = appPackageName;}
	public String getBGImage(){return m_BGImage;}
	public void setBGImage(String bgImage){m_BGImage = bgImage;}
	public int getChannelIndex(){return m_ChannelIndex;}
	public void setChannelIndex(int channelIndex){m_ChannelIndex = channelIndex;}
	public boolean getAutoLogin(){return m_AutoLogin;}
	public void setAutoLogin(boolean bAutoLogin){m_AutoLogin=bAutoLogin;}
	public boolean getMemPass(){return m_MemPass;}
	public void setMemPass(boolean bMemPass){m_MemPass=bMemPass;}
	public float getZoomRatio(){return m_ZoomRatio;}
	public void setZoomRatio(float zoomRatio){m_ZoomRatio = zoomRatio;}
	public float getDisplayHeight(){return m_DisplayHeight;}
	public void setDisplayHeight(float h){m_DisplayHeight = h;}
	public float getDisplayWidth(){return m_DisplayWidth;}
	public void setDisplayWidth(float w){m_DisplayWidth = w;}
	public int getNoticeServerPort(){return m_NoticeServerPort;}
	public void setNoticeServerPort(int port){m_NoticeServerPort=port;}
	public String getNoticeServerIP(){return m_NoticeServerIP;}
	public void setNoticeServerIP(String serverIP){m_NoticeServerIP=serverIP;}
	public String getIsShowSysTime(){return m_IsShowSysTime;}
	public void setIsShowSysTime(String isShow){m_IsShowSysTime = isShow;}
	public long getSystemDateTime(){return m_SystemDateTime;}
	public void setSystemDateTime(long dateTime){m_SystemDateTime=dateTime;}
	public String getVDir(){return m_VDir;}
	public void setVDir(String vDir){m_VDir=vDir;}
	public String getServerAddress(){return m_ServerAddress;}
	public boolean getbLogin(){return m_Login;}
	public String getUserName(){return m_UserName;}
	public String getUserNickName(){return m_UserNickName;}
	public String getUserPass(){return m_UserPass;}
	public String getUserGUID(){return m_UserGUID;}
	public String getUserID(){return m_UserID;}
	public void setServerAddress(String serverAddr){m_ServerAddress=serverAddr;}
	public void setbLogin(boolean bLogin){m_Login=bLogin;}
	public void setUserName(String userName){m_UserName=userName;}
	public void setUserNickName(String userNickName){m_UserNickName=userNickName;}
	public void setUserPass(String userPass){m_UserPass=userPass;}
	public void setUserGUID(String userGUID){m_UserGUID=userGUID;}
	public void setUserID(String userID){m_UserID=userID;}
	public String getDefaultStream(){return m_DefaultStream;}
	public void setDefaultStream(String defaultStream){m_DefaultStream = defaultStream;}
	public String getDefaultVideoMode(){return m_DefaultVideoMode;}
	public void setDefaultVideoMode(String defaultVideoMode){m_DefaultVideoMode = defaultVideoMode;}

	@Override
	public void onCreate() {
		// The framework's own setup runs first, and only then is the static reference published.
		super.onCreate();
		sInstance = this;
    } 
	/**
	 * Returns the Application object itself as the Context, so the value stays valid for the whole
	 * process rather than for any single activity.
	 */
	public static Context getAppContext() {
		return sInstance;
	}
}
