/*
 * Probes one server address on its own thread by fetching a fixed XML path over HTTP, with a
 * three-second connect timeout and a three-second read timeout. Each run makes exactly one
 * AddServerAddress call on MainActivity. It passes the address itself on a 200 response, and an
 * empty string on any other status or any thrown error. That call runs on this worker thread, not
 * the UI thread.
 */
package viewgood.spp61stb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

//检测服务器是否可用
public class CheckServerThread extends Thread
{
    private String m_strAddress="";
    private MainActivity m_Main;

    public CheckServerThread(String strAddress, MainActivity main)
    {
        super();

        m_strAddress=strAddress;
        m_Main=main;
    }
    public void run()
    {
        HttpURLConnection conn = null;
        boolean bConnection=false;
        try
        {

            // The address goes straight into the authority, so it may carry a port, e.g.
            // host:8080.
            String urlPath = String.format("http://%s/viewgood/adi/adi/stb/Class/stb_Class_1.xml",m_strAddress);

            URL url = new URL(urlPath);

            // 使用URL创建一个HttpURLConnection的实例
            conn = (HttpURLConnection) url.openConnection();
            // 设置连接超时时间和读取超时时间
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.connect();
            if(conn.getResponseCode()==200)
                bConnection=true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
        }
        finally
        {
            // 出错时也要断开连接，释放套接字
            if(conn!=null)
                conn.disconnect();
        }
        if(bConnection==true)
            m_Main.AddServerAddress(m_strAddress);
        else
            m_Main.AddServerAddress("");
    }
}
