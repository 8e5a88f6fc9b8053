/*
 * Builds a title-less login dialog in code, sized by the app's zoom ratio, and sends the typed
 * credentials to the server on a background thread. onCreateView first copies display metrics,
 * server address, virtual directory and remembered credentials from STBApp, then InitUI lays out
 * the widgets. requestLogin does the HTTP work and reports back only through m_MessageHandler,
 * which touches the UI. On error it shows an alert. On success it calls MainActivity.LoginOK with
 * both checkbox states and dismisses the dialog. The worker writes m_strLoginErrorInfo and the
 * handler reads it.
 */
package viewgood.spp61stb;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import viewgood.ClassLibrary.Common;

public class LoginDialogFragment extends DialogFragment
{
    private static final String TAG = "Login";
    private static final String LOGIN_ERROR_TEXT = "登录失败，请检查网络和服务器地址后重试！"; //登录请求不成功（出错或服务器没有正常回复）时提示的文字
    /**
     * These are the what codes for m_MessageHandler; they only need to differ from each other.
     */
    private static final int MSG_REQUEST_LOGIN_ERROR = 222;
    private static final int MSG_REQUEST_LOGIN_OK = 223;
    /**
     * Filled lazily from the application context, which is cast to STBApp, so the application
     * class must be STBApp.
     */
    public STBApp m_App = null;
    private String m_ServerAddress ="";
    private String m_VDir="";
    private float m_DisplayWidth=0, m_DisplayHeight=0, m_ZoomRatio=1.0f;
    private LinearLayout m_ContentLayout=null;
    private EditText  m_UserName=null;
    private EditText  m_UserPass=null;
    /**
     * Set by the worker thread just before MSG_REQUEST_LOGIN_ERROR is sent. The handler shows
     * whatever it holds when the message runs.
     */
    private String    m_strLoginErrorInfo="";
    private CheckBox  m_MemPass=null;
    private CheckBox  m_AutoLogin=null;
    private Button m_LoginBtn=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A caller may assign the app before showing the dialog; otherwise it is taken from the
        // host activity.
        if (m_App==null)
        {
            m_App = ((STBApp)getActivity().getApplicationContext());
        }

        // Copied once per view creation, so later changes in STBApp are not seen until the view is
        // rebuilt.
        m_DisplayWidth = m_App.getDisplayWidth();
        m_DisplayHeight = m_App.getDisplayHeight();
        m_ZoomRatio = m_App.getZoomRatio();
        m_ServerAddress = m_App.getServerAddress();
        m_VDir = m_App.getVDir();


        // Has to run before the dialog window gets its content view, which happens after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.linearfragment, null);
        m_ContentLayout = (LinearLayout) view.findViewById(R.id.FragmentLinearLayout);
        // Wrap content lets the dialog take the fixed widths set in InitUI, e.g. 480 times the
        // zoom ratio for the title bar.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.WRAP_CONTENT,
                 ViewGroup.LayoutParams.WRAP_CONTENT);
        m_ContentLayout.setLayoutParams(llp);
        m_ContentLayout.setBackgroundColor(Color.WHITE);
        InitUI();
        Log.d(TAG,"onCreateView");
        return view;
    }

    /**
     * Adds widgets to m_ContentLayout from top to bottom: title bar, banner, user name, password,
     * checkbox row, login button. Every pixel size is a base value times m_ZoomRatio. At ratio 1.5
     * the title bar is 720 by 60 px and the title text is 33 px.
     */
    void InitUI()
    {
        RelativeLayout TitleLayout = new RelativeLayout(getActivity());
        TitleLayout.setBackgroundColor(0xFF28AAE6);
        LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams((int) (480 * m_ZoomRatio), (int) (40 * m_ZoomRatio));
        m_ContentLayout.addView(TitleLayout, tllp);

        TextView  LoginTitle = new TextView(getActivity());
        LoginTitle.setText("登录");
        LoginTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22 * m_ZoomRatio);
        LoginTitle.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams tltlp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tltlp.addRule(RelativeLayout.CENTER_VERTICAL);
        tltlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TitleLayout.addView(LoginTitle, tltlp);


        ImageView loginbanner = new ImageView(getActivity());
        loginbanner.setImageResource(R.drawable.loginbanner);
        LinearLayout.LayoutParams bllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bllp.gravity = Gravity.CENTER;
        m_ContentLayout.addView(loginbanner, bllp);

        m_UserName= new EditText(getActivity());
        m_UserName.setHint("请输入用户名！");
        m_UserName.setHintTextColor(0xFF238745);
        m_UserName.setInputType(InputType.TYPE_CLASS_TEXT);
        m_UserName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        m_UserName.setTypeface(Typeface.SANS_SERIF);
        m_UserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * m_ZoomRatio);

        // Both fields are prefilled from STBApp only when remember password was set.
        if (m_App.getMemPass())
            m_UserName.setText(m_App.getUserName());
        LinearLayout.LayoutParams ullp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ullp.setMargins((int) (10 * m_ZoomRatio), 0, (int) (10 * m_ZoomRatio), 0);
        m_ContentLayout.addView(m_UserName, ullp);

        m_UserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done on the name field moves focus to the password. Returning false lets the
                // default Done handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    m_UserPass.requestFocus();
                }
                return false;
            }
        });

        m_UserPass= new EditText(getActivity());
        m_UserPass.setHint("请输入用户密码！");
        m_UserPass.setHintTextColor(0xFF238745);
        m_UserPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        m_UserPass.setImeOptions(EditorInfo.IME_ACTION_DONE);

        m_UserPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * m_ZoomRatio);
        m_UserPass.setTypeface(Typeface.SANS_SERIF);

        if (m_App.getMemPass())
           m_UserPass.setText(m_App.getUserPass());

        LinearLayout.LayoutParams uallp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        uallp.setMargins((int) (10 * m_ZoomRatio), 0, (int) (10 * m_ZoomRatio), 0);
        m_ContentLayout.addView(m_UserPass, uallp);
        m_UserPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    // Done on the password hides the keyboard and submits, with the same
                    // empty-name check as the login button.
                    m_LoginBtn.requestFocus();
                    ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(m_UserPass.getWindowToken(), 0);
                    if (m_UserName.getText().toString().equals(""))
                    {
                        ShowAlertDlg("请输入用户名！");
                        m_UserName.requestFocus();
                    }
                    else
                        requestLogin();
                }
                return false;
            }
        });

        // The checkbox row puts remember password at the left edge and auto login at the right
        // edge.
        RelativeLayout CheckBoxLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams cllp =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        m_ContentLayout.addView(CheckBoxLayout, cllp);

        m_MemPass = new CheckBox(getActivity());
        m_MemPass.setText("记住密码");
        m_MemPass.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * m_ZoomRatio) ;
        m_MemPass.setTextColor(0xFF238745) ;
        m_MemPass.setChecked(m_App.getMemPass());
        RelativeLayout.LayoutParams mplp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mplp.addRule(RelativeLayout.CENTER_VERTICAL);
        mplp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mplp.setMargins((int) (10 * m_ZoomRatio), 0, (int) (10 * m_ZoomRatio), 0);
        CheckBoxLayout.addView(m_MemPass, mplp);

        m_AutoLogin = new CheckBox(getActivity());
        m_AutoLogin.setText("自动登录");
        m_AutoLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * m_ZoomRatio) ;
        m_AutoLogin.setTextColor(0xFF238745) ;
        m_AutoLogin.setChecked(m_App.getAutoLogin());
        RelativeLayout.LayoutParams alp =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alp.addRule(RelativeLayout.CENTER_VERTICAL);
        alp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        alp.setMargins((int) (10 * m_ZoomRatio), 0, (int) (10 * m_ZoomRatio), 0);
        CheckBoxLayout.addView(m_AutoLogin, alp);
        // Auto login implies a remembered password: checking it forces remember on and locks it.
        // Unchecking only unlocks remember; it does not clear it.
        m_AutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked) {
                    m_MemPass.setChecked(true);
                    m_MemPass.setEnabled(false);
                }
                else
                    m_MemPass.setEnabled(true);
            }
        });

        m_LoginBtn = new Button(getActivity());
        m_LoginBtn.setBackgroundColor(0xFF555555);
        m_LoginBtn.setText("登录");
        m_LoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * m_ZoomRatio) ;
        m_LoginBtn.setTextColor(Color.WHITE);
        m_LoginBtn.setPadding(0,0,0,0);
        LinearLayout.LayoutParams lbllp = new LinearLayout.LayoutParams( (int) (140 * m_ZoomRatio), (int) (40 * m_ZoomRatio));
        lbllp.gravity = Gravity.CENTER;
        lbllp.setMargins((int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (10 * m_ZoomRatio), (int) (20 * m_ZoomRatio));
        m_ContentLayout.addView(m_LoginBtn, lbllp);
        // The solid background set above replaces the button's default state drawable, so focus is
        // shown by swapping colors here.
        m_LoginBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                Button tb = (Button)v;
                if (hasFocus)
                {
                    tb.setBackgroundColor(0xFF28AAE6);
                    tb.setTextColor(Color.BLACK);
                }
                else
                {
                    tb.setBackgroundColor(0xFF555555);
                    tb.setTextColor(Color.WHITE);
                }
            }
        });

        m_LoginBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty name is caught locally and no request is sent; an empty password is
                // still sent.
                if (m_UserName.getText().toString().equals(""))
                {
                    ShowAlertDlg("请输入用户名！");
                    m_UserName.requestFocus();
                }
                else
                {
                    requestLogin();
                }
            }
        });

    }



     /**
      * Tries up to five times on a new worker thread. Any HTTP response ends the loop after
      * exactly one message. A 200 reply with a Msg key gives an error carrying the server's text,
      * and a 200 reply without one gives success. Any other status gives the generic error. An
      * IOException or JSONException, including one from a missing UserName, UserGUID or UserID
      * key, moves on to the next try.
      */
     public void requestLogin()
     {
         new Thread()
         {
            public  void run()
            {
                    super.run();
                    for (int i = 0; i < 5; i ++)
                    {
                        try
                        {
                            // A fresh random UUID is sent as the Cookies parameter on every
                            // attempt.
                            UUID vuuid = UUID.randomUUID();

                            // URLEncoder turns spaces into +, so they are rewritten to %20; e.g.
                            // "a b" becomes a%20b.
                            String urlPath = String.format("http://%s/%s/pad/portal/Get_UserLogin_Client.ashx?UserName=%s&PassWord=%s&Cookies=%s",
                                    m_ServerAddress,
                                    m_VDir,
                                    URLEncoder.encode(m_UserName.getText().toString(), "utf-8").replaceAll("\\+","%20"),
                                    URLEncoder.encode(m_UserPass.getText().toString(), "utf-8").replaceAll("\\+","%20"),
                                    vuuid.toString());

                            // 日志中不输出密码
                            Log.d(TAG,urlPath.substring(0, urlPath.indexOf("&PassWord=")));

                            URL url = new URL(urlPath);
                            // 使用URL创建一个HttpURLConnection的实例
                            HttpURLConnection  conn = (HttpURLConnection) url.openConnection();
                            // 设置连接超时时间和读取超时时间
                            conn.setRequestMethod("GET");
                            // Each try can wait up to 5 s to connect and 5 s on a read before it
                            // throws and the loop retries.
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.connect();
                            if (conn.getResponseCode() == 200)
                            {
                                InputStream is = conn.getInputStream();
                                // The whole body is read into one string and must parse as a
                                // single JSON object.
                                String strJson = Common.inputStream2String(is);

                                JSONObject jsonObject = new JSONObject(strJson);
                                if (jsonObject.has("Msg"))
                                {
                                    m_strLoginErrorInfo = jsonObject.getString("Msg");
                                    SendMessage(MSG_REQUEST_LOGIN_ERROR);
                                }
                                else
                                {
                                    m_App.setUserName(jsonObject.getString("UserName"));
                                    // isNull is true for a missing key or a JSON null, and either
                                    // case falls back to UserName.
                                    if (!jsonObject.isNull("NickName"))
                                        m_App.setUserNickName(jsonObject.getString("NickName"));
                                    else
                                        m_App.setUserNickName(jsonObject.getString("UserName"));
                                    // The stored password is the typed text, not anything taken
                                    // from the reply.
                                    m_App.setUserPass(m_UserPass.getText().toString());
                                    m_App.setUserGUID(jsonObject.getString("UserGUID"));
                                    m_App.setUserID(jsonObject.getString("UserID"));
                                    m_App.setbLogin(true);
                                    SendMessage(MSG_REQUEST_LOGIN_OK);
                                }

                            }
                            else
                            {
                                m_strLoginErrorInfo = LOGIN_ERROR_TEXT;
                                SendMessage(MSG_REQUEST_LOGIN_ERROR);
                            }
                            conn.disconnect();
                            // Leaving here after any HTTP response, good or bad, means no retry
                            // and no second message.
                            break;

                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        catch (JSONException e)
                        {

                        }

                        // Only the fifth try can reach the generic error here; an earlier throw
                        // simply falls through to the next iteration.
                        if (i == 4)
                        {
                            m_strLoginErrorInfo = LOGIN_ERROR_TEXT;
                            SendMessage(MSG_REQUEST_LOGIN_ERROR);
                        }
                    }
            }
        }.start();
    }
    /**
     * Posting to m_MessageHandler moves the UI work off the worker thread onto the handler's
     * looper.
     */
    private void SendMessage(int what)
    {
        Message msg = new Message();
        msg.what = what;
        m_MessageHandler.sendMessage(msg);
    }
    private void SendMessage(int what, int arg1)
    {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        m_MessageHandler.sendMessage(msg);
    }
    /**
     * Created along with the fragment, so it runs on the looper of the thread that built the
     * fragment; both login outcomes end here.
     */
    public Handler m_MessageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // 对话框已关闭（或界面已重建）后才收到的回复，不再提示
            if (getActivity() == null)
                return;

            switch (msg.what)
            {
               case MSG_REQUEST_LOGIN_ERROR:
                   ShowAlertDlg(m_strLoginErrorInfo);
                   m_UserPass.requestFocus();
                   break;
                case MSG_REQUEST_LOGIN_OK:
                    // The cast requires the dialog to be hosted by MainActivity.
                    MainActivity mainActivity=(MainActivity)getActivity();
                    // The checkboxes are read when the reply arrives, so toggling them during the
                    // request changes what is passed.
                    mainActivity.LoginOK(m_MemPass.isChecked(), m_AutoLogin.isChecked());
                    dismissAllowingStateLoss();     // 回复到达时首页可能已退到后台（状态已保存）
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * The alert cannot be cancelled, so only its button closes it. A new one is built on the host
     * activity on every call.
     */
    void ShowAlertDlg(String msg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
