/*
 * Shows an ad page in a WebView over the game. onCreate finishes at once when no GLGame instance
 * exists. Otherwise it sizes a centered WebView from the landscape screen and starts AdLoaderTask
 * on its own thread with the chosen language. loadAdPage fills the URL template with language,
 * country, device, firmware and device id, encrypts the query and loads it. The activity finishes
 * on pause or back, and static fields such as adShowing, languageIndex and webView are shared with
 * its helper classes.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.Encrypter;
import com.solsatra.android.ANMP.GloftD3HM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftD3HM.utils.GoogleAnalyticsTracker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashScreenActivity extends Activity
{


    /**
     * Index into languageCodes; it persists between launches and is the default when the intent
     * carries no extras.
     */
    public static int languageIndex = 0;
    /**
     * Set true at the end of onCreate and false in finishSplash.
     */
    public static boolean adShowing = false;
    private Display display;
    /**
     * Both templates hold placeholder tokens (FROM, COUNTRY, LANG, UDIDPHONE, DEVICE, FIRMWARE,
     * VERSION) that are replaced by literal string substitution.
     */
    public static String hocScreenUrl = "http://ingameads.example/redir/ads/hocscreen.php?from=FROM&country=COUNTRY&lg=LANG&udid=UDIDPHONE&d=DEVICE&f=FIRMWARE&game_ver=VERSION&igp_rev=1002&os=android";
    public static String[] languageCodes = {"EN","FR","DE","IT","JP","KR","SP","RU","CN","BR"};
    public String splashUrl="https://ingameads.example/redir/ads/splashscreen_view.php?from="+
            "FROM"+"&country=COUNTRY"+"&lg=LANG"+"&udid=UDIDPHONE"+"&d=DEVICE"+"&f=FIRMWARE"+"&game_ver=VERSION"+"&igp_rev=1002&os=android";

    public static RelativeLayout layout;
    public static WebView webView;
    public String url="";
    /**
     * Defaults until onCreate reads the display; after that, screenWidth is always the longer
     * side.
     */
    static int screenWidth=800;
    static int screenHeight=480;
    /**
     * WebView size in pixels, set in onCreate and appended to the ad URL.
     */
    static int width,height;


    public SplashScreenActivity()
    {
        // SUtils receives the context at construction, before onCreate runs.
        SUtils.setContext(this);
    }
    private String getAndroidId()
    {
        String androidid = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // An empty id is reported as null.
        if (androidid.length() <= 0) return null;
        return androidid;
    }

    /**
     * Returns null when the telephony service gives no id or throws, since a null id fails the
     * length check inside the try.
     */
    private String getDeviceId2()
    {
        String deviceid = null;
        try
        {
            TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceid = tm.getDeviceId();
            if(deviceid.length() > 0)
            {
                return deviceid;
            }
        }catch(Exception ex){}
        return null;

    }

    private String getMacAddress2()
    {
        String macAddress = null;

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        try
        {
            WifiInfo info = wifiManager.getConnectionInfo();
            macAddress = info.getMacAddress();
            if ((macAddress == null)||(macAddress.length() <= 0)) return null;
            // The colons are removed, so six two-digit groups become twelve characters; null when
            // Wi-Fi gives no address or the call fails.
            macAddress = macAddress.replaceAll(":","");

        }catch(Exception ex){}


        return macAddress;
    }

    /**
     * Rewrites the url as base?data=crypt(query)&enc=1, sends a GET and joins the body's lines
     * without newlines. Returns null on any failure, including a url with no '?', where parts[1]
     * doesn't exist. The finally block closes the reader and shuts the client down on every path.
     */
    public static  String getHttpResponse(String url)
    {
        BufferedReader reader = null;
        HttpClient client = null;
        String result = null;
        try
        {
            String[] parts= url.split("[?]");

            url = parts[0] + "?data=" + Encrypter.crypt(parts[1]) + "&enc=1";

            client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

            StringBuffer sb = new StringBuffer("");
            String line="";
            while((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
            reader.close();
            result = sb.toString();
        } catch(Exception e)
        {
        }
        finally
        {
            try
            {
                if (reader!=null)
                    reader.close();
            }catch(Exception e){}
            if (client!=null)
                client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Failures, such as no launch intent for the package, are ignored.
     */
    public final void launchPackage(String packagename)
    {

        Intent launchIntent = null;

        try
        {
            launchIntent = this.getPackageManager().getLaunchIntentForPackage(packagename);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(launchIntent);
        }catch (Exception e)
        {
        }
    }

    /**
     * A null device id falls back to a fixed emulator id. Relies on onCreate having set width,
     * height and webView.
     */
    final void loadAdPage(int language, String from)
    {
        languageIndex = language;

        String udidPhone = Device.getDeviceId();
        if (udidPhone == null)
        {
            udidPhone = "GLOFT_EMU_001";
        }
        String country = Locale.getDefault().getCountry();
        String device = android.os.Build.MANUFACTURER+ "_"+ android.os.Build.MODEL;
        String firmware = android.os.Build.VERSION.RELEASE;

        url = splashUrl;
        url = url.replace("VERSION", "1.5.2");
        url = url.replace("LANG", languageCodes[languageIndex]);
        url = url.replace("COUNTRY", country);
        url = url.replace("FROM", from);
        url = url.replace("DEVICE", device);
        url = url.replace("FIRMWARE", firmware);
        url = url.replace("UDIDPHONE", udidPhone);

         // The WebView size is appended to the query and is encrypted along with it.
         url+="&width="+width; url+="&height="+height;

        // Spaces from the manufacturer, model or firmware are removed, so a model "A B" is sent as
        // "AB".
        url = url.replaceAll(" ","");
        String[] parts= url.split("[?]");

        // The whole query travels encrypted in the data parameter, flagged with enc=1.
        String encryptedUrl = parts[0] + "?data=" + Encrypter.crypt(parts[1]) + "&enc=1";

        webView.loadUrl(encryptedUrl);


    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a GLGame instance, the activity finishes before building any view.
        if (GLGame.instance==null)
        {
            finishSplash();
            return;
        }


        Intent intent=getIntent();

        int lang;

        if(intent.getExtras() != null)
        {
            // Extras without a language key give 0 here, which selects the first language code.
            lang = intent.getExtras().getInt("language");
        }
        else
        {
            lang = languageIndex;
        }
        // An out-of-range index falls back to 0 rather than overrunning languageCodes.
        if (lang < 0 || lang >= languageCodes.length)
        {
            lang = 0;
        }
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        // The swap makes width the longer side, so a 480x800 portrait screen is treated as
        // 800x480.
        if(screenHeight > screenWidth)
        {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
        layout=new RelativeLayout(this);

        webView = new WebView(this);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setInitialScale(100);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.setWebViewClient(new SplashWebViewClient(this));
        webView.setWebChromeClient(new SplashChromeClient(this));

        // On 800x480 the WebView is 640x400: 480 times 0.835 gives 400.8, which is truncated.
        int px=(int)(screenWidth*0.8d);
        int py=(int)(screenHeight*0.835d);

        width = px; height = py;

        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(px, py);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout.addView(webView,lp);
        setContentView(layout);
        // The loader runs off the UI thread; adShowing is set right after it starts.
        AdLoaderTask lTask = new AdLoaderTask(this, lang);
        Thread th = new Thread(lTask);
        th.start();
        adShowing=true;
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    final void finishSplash()
    {
        try
        {
            adShowing = false;
            finish();
        } catch(Exception e){}

    }

    /**
     * Any pause, including another activity coming to the front, closes the splash.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalyticsTracker.activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsTracker.activityStop(this);
    }

    @Override
    public void onBackPressed() {
        finishSplash();
    }

    private static String getSerial()
    {
        String serial = null;

        // Build.SERIAL exists only from API 9 on, and the value "unknown" is treated as absent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            serial = Build.SERIAL;
        if("unknown".equals(serial)) serial = null;

        return serial;
    }

    /**
     * Reads ro.serialno through reflection on SystemProperties.get; it returns null when the value
     * is empty or "unknown", or when the reflection fails.
     */
    private static String getSerialNo()
    {
        String serialnum = null;
        try
        {
            Class propertiesClass = Class.forName("android.os.SystemProperties");
            Method get = propertiesClass.getMethod("get", String.class);

            serialnum = (String)(get.invoke(propertiesClass, "ro.serialno"));
            if ((serialnum == null)||(serialnum.length() <= 0)) return null;
            if ("unknown".equals(serialnum)) return null;
            return serialnum;
        }
        catch (Exception e)
        {
        }

        return null;
    }


    void openMarket(String url)
    {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() == 0)
        {
            String newurl = url.replace("market://", "");
            intent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://market.android.com/"+newurl));
        }

        startActivity(intent);

    }

    void openYoutube(String url)
    {
        Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Same fallback for video links: the vnd.youtube: prefix is dropped and the remaining id
        // is opened as a web watch page.
        if (list.size() == 0)
        {
            String newurl = url.replace("vnd.youtube:", "");
            intent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+newurl));
        }

        startActivity(intent);
    }



}
