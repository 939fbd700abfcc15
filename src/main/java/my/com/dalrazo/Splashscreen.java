/*
 * Shows a full-screen splash image, gathers what the next screen needs, then hands off to
 * MainActivity or to a screen chosen by push or deep-link data. onCreate reads push extras, asks
 * Firebase for the messaging token, starts a splash-image download and starts a five-second
 * CountDownProcess. When the timer ends, the token is posted if it has arrived by then, and
 * GetSettingTask then fetches merchant settings into fields and UniversalVariable. Those fields
 * become extras on the MainActivity intent, and an empty, failed or rejected response opens
 * MainActivity with no extras. The inner tasks read and write the activity's fields directly, and
 * navigation is started only from main-thread callbacks.
 */
package my.com.dalrazo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import my.com.dalrazo.Helper.CheckNetworkStatus;
import my.com.dalrazo.Helper.MCrypt;
import my.com.dalrazo.PushService.MyFcmListenerService;
import my.com.dalrazo.RedirectActivities.ContentLoadWebView;
import my.com.dalrazo.RedirectActivities.IntentFragActivity;
import my.com.dalrazo.RedirectActivities.NotificationDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splashscreen extends AppCompatActivity
{
  /**
   * Keys shared by the settings JSON read in GetSettingTask and the extras put on the MainActivity
   * intent, so renaming one changes both the parsing and the hand-off. Some, such as
   * TAG_COUNTRY_CODE, TAG_BANNED_PHONE, ANDROID_LINK and URL_IDENTIFIER, are only read from the
   * JSON here.
   */
  public static final String URL_IDENTIFIER = "allow_product_native_url", TAG_COM_HOST = "company_host", TAG_BANNED_PHONE = "banned_phone", TAG_BANNER = "pic1", TAG_EMAIL = "email", TAG_WHATSAPP = "whatsapp",
    TAG_MESSENGER = "facebook_messenger", TAG_COMPANY_NAME = "company_name", TAG_COUNTRY_CODE = "country_codes", TAG_SHARE_APP_URL = "share_app_download_link", TAG_CALL = "directcall", TAG_PHONE_VERIFIED = "phone_verified",
    TAG_THEME_COLOR = "mobile_theme", TAG_SHAKE_ACCOUNT = "active", ANDROID_REVIEW_STATE = "android_review", ANDROID_LINK = "android_link", TAG_VISITOR = "visitor";

  ImageView imgViewSplash;
  /**
   * Deep-link URI from the launching intent, or null; a host of "shakecampaigns" sends the user to
   * the shake campaign list in onDetectRedirectShakeOrNormal.
   */
  Uri data;
  /**
   * Filled from the TAG_COM_HOST array of the settings response and passed to MainActivity; it is
   * appended to, never cleared.
   */
  ArrayList<String> host_list;
  /**
   * data_type "0" means no push redirect, while "1", "2" and "3" pick a target in intentForMain,
   * using push_id or getURL. The settings strings stay null until GetSettingTask succeeds. mobile
   * and the tablet strings hold checked splash URLs, where "" means the bundled drawable is used.
   */
  String push_id = "0", osVer, data_type = "0", getURL = "", android_link, whatsApp_contact, fb_messenger, com_name, email_value, contact_value, fcm_token, visitor, share_url,
    banner, color, android_review, member_status, mobile = "", tablet_horizontal = "", tablet_vertical = "";

  /**
   * Kept as a field so onBackPressed can cancel it before it starts navigation.
   */
  CountDownProcess cdProcess;
  Bundle bundle;
  /**
   * Response code of the most recent splash image check; each of the three checks in
   * SplashScreenTask overwrites it.
   */
  int urlValidity;

  /**
   * Keys inside the "splash" object of the splash response: phone image, tablet image and vertical
   * tablet image.
   */
  final String TAG_MOBILE_SPLASH = "mobile", TAG_TABLET_SPLASH = "tablet", TAG_TABLET_VERTICAL = "tabletv";
  /**
   * Settings keys whose values go into UniversalVariable rather than onto the MainActivity intent.
   */
  public final String TAG_ON_OR_OFF_SLIDER = "onoff_slider",
    TAG_HIGHLIGHT = "highlight";
  /**
   * URL_IDENTIFIER value from the settings, also copied to UniversalVariable.store_identifier.
   */
  public String store_identifier = "";

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, or the framework throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.splash);

    bundle = getIntent().getExtras();
    data = getIntent().getData();

    // Notification channels exist only from API 26; creating a channel whose id already exists on
    // a later launch does not add a second one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      //Create Notification Channel
      String NOTIFICATION_CHANNEL_ID = "dalrazo_app";
      String channelName = "store.example";
      NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName,
        NotificationManager.IMPORTANCE_HIGH);


      NotificationManager manager = getSystemService(
        NotificationManager.class);
      manager.createNotificationChannel(chan);
    }

    // Push data arrives in one of two shapes: keys set by MyFcmListenerService, or plain string
    // extras read by the loop below.
    if (bundle != null)
    {
      //Push or URL function
      if (bundle.containsKey(MyFcmListenerService.INTENT_PUSH_ID))
      {
        // A missing key yields null here, not the "0" default.
        push_id = bundle.getString(MyFcmListenerService.INTENT_PUSH_ID, null);
        data_type = bundle.getString(MyFcmListenerService.INTENT_DATA_TYPE, null);
        getURL = bundle.getString(MyFcmListenerService.INTENT_PUSH_URL, null);
      }
      else
      {
        // Only "push_id", "type" and "url_link" are taken; other keys are just logged.
        // Bundle.getString returns null for a non-string value.
        for (String key : bundle.keySet())
        {
          String val = bundle.getString(key);
          switch (key)
          {
            case "push_id":
              push_id = val;
              break;
            case "type":
              data_type = val;
              break;
            case "url_link":
              getURL = val;
              break;
          }
          Log.i("payload", "Key: " + key + " Value: " + val);
        }
      }
    }

    // Stored before any task starts, because GetSettingTask and push_AsyncTask both send this id.
    UniversalVariable.android_device_id = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    Log.i("device_id", UniversalVariable.android_device_id);

    imgViewSplash = findViewById(R.id.splash_screen);
    host_list = new ArrayList<String>();
    osVer = Build.VERSION.RELEASE;

    FirebaseApp.initializeApp(this);

    // The token arrives asynchronously, and the listener is tied to this activity. fcm_token is
    // used only if it is set before CountDownProcess finishes; otherwise token registration is
    // skipped on this launch.
    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(Splashscreen.this,
      new OnSuccessListener<InstanceIdResult>()
      {
        @Override
        public void onSuccess(InstanceIdResult instanceIdResult)
        {
          fcm_token = instanceIdResult.getToken();
          Log.i("splash_at_token", "" + fcm_token);
        }
      });



    // With app_state 1 there is no download, timer or settings fetch: only push routing, then the
    // splash finishes at once. With data_type "0", intentForMain starts nothing.
    if (UniversalVariable.app_state == 1)
    { intentForMain(push_id, data_type, getURL); finish(); }

    else
    {
      // The splash image request runs alongside the timer; its result only picks the image and
      // never affects navigation.
      if (CheckNetworkStatus.isNetworkAvailable(this))
      { new SplashScreenTask().execute("https://apps.sitebuilder.example/menu/apps_splash.php?company_id=" + UniversalVariable.company_id + "&newpages=demo"); }
      else runOnWithoutServerSplash();

      // 5000 ms in total with 1000 ms ticks; all later navigation starts from onFinish.
      cdProcess = new CountDownProcess(5000, 1000);
      cdProcess.start();
    }

  }

  /**
   * Picks a bundled image by screen size class: the phone image for small or normal, the tablet
   * image for large or xlarge. An undefined size loads nothing.
   */
  private void runOnWithoutServerSplash()
  {
    if ((getResources().getConfiguration().screenLayout &
      Configuration.SCREENLAYOUT_SIZE_MASK) ==
      Configuration.SCREENLAYOUT_SIZE_NORMAL ||
      (getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK) ==
        Configuration.SCREENLAYOUT_SIZE_SMALL)
    {
      Picasso.get().load(R.drawable.msplash729028).into(imgViewSplash);
    }
    else if ((getResources().getConfiguration().screenLayout &
      Configuration.SCREENLAYOUT_SIZE_MASK) ==
      Configuration.SCREENLAYOUT_SIZE_LARGE ||
      (getResources().getConfiguration().screenLayout &
        Configuration.SCREENLAYOUT_SIZE_MASK)
        == Configuration.SCREENLAYOUT_SIZE_XLARGE)
    {
      Picasso.get().load(R.drawable.tvsplash729028).into(imgViewSplash);
    }
  }

  /**
   * Maps data_type to a screen: "1" is NotificationDetail with push_id, "2" is ContentLoadWebView
   * with the URL, "3" is the shake campaign list with the theme color. Each uses request code
   * 1999, so onActivityResult moves on to MainActivity afterwards. Any other value starts nothing.
   */
  private void intentForMain(String push_id, String data_type, String getURL)
  {
    Intent intent;
    switch (data_type)
    {
      case "1":
        intent = new Intent(this, NotificationDetail.class);
        intent.putExtra("push_id", push_id);
        startActivityForResult(intent, 1999);
        break;
      case "2":
        intent = new Intent(this, ContentLoadWebView.class);
        intent.putExtra("intent_url", getURL);
        startActivityForResult(intent, 1999);
        break;
      case "3":
        intent = new Intent(this, IntentFragActivity.class);
        intent.putExtra("data_type", "shake_cam_list");
        intent.putExtra("color_intent", color);
        startActivityForResult(intent, 1999);
        break;
    }
  }

  /**
   * Fallback when no settings are available; finishing removes the splash so Back does not return
   * to it.
   */
  void onEnterMainActivityWithoutData()
  {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent); finish();
  }

  /**
   * Runs once settings are loaded. A "shakecampaigns" deep link takes priority over push data,
   * then a non-"0" push type, and otherwise MainActivity with the settings. The instanceof test is
   * false for a null URI.
   */
  void onDetectRedirectShakeOrNormal()
  {
    Intent intent;
    if (data instanceof Uri && !data.toString().trim().isEmpty() && data.getHost().equals("shakecampaigns"))
    {
      intent = new Intent(this, IntentFragActivity.class);
      intent.putExtra("data_type", "shake_cam_list");
      intent.putExtra("color_intent", color);
      startActivityForResult(intent, 1999);
    }

    else
    {
      if (!data_type.equals("0"))
      { intentForMain(push_id, data_type, getURL); }
      else onReturnIntent(banner, color, whatsApp_contact, fb_messenger, com_name, email_value,
        contact_value, share_url, visitor, host_list, member_status, android_review);
    }
  }

  /**
   * Every caller passes the activity's own fields. The literal "member_has_details" matches the
   * key read from the settings JSON.
   */
  void onReturnIntent(String banner, String color, String whatsApp_contact, String fb_messenger,
                      String com_name, String email_value, String contact_value, String share_url,
                      String visitor, ArrayList<String> host_list, String member_status, String android_review)
  {
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra(TAG_BANNER, banner);
    intent.putExtra(TAG_THEME_COLOR, color);
    intent.putExtra(TAG_WHATSAPP, whatsApp_contact);
    intent.putExtra(TAG_MESSENGER, fb_messenger);
    intent.putExtra(TAG_COMPANY_NAME, com_name);
    intent.putExtra(TAG_EMAIL, email_value);
    intent.putExtra(TAG_CALL, contact_value);
    intent.putExtra(TAG_SHARE_APP_URL, share_url);
    intent.putExtra(TAG_VISITOR, visitor);
    intent.putStringArrayListExtra(TAG_COM_HOST, host_list);
    intent.putExtra("member_has_details", member_status);
    intent.putExtra(ANDROID_REVIEW_STATE, android_review);

    startActivity(intent);
    finish();
  }

  /**
   * Cancelling keeps onFinish from starting network work and opening MainActivity after the user
   * has left.
   */
  @Override public void onBackPressed()
  {
    super.onBackPressed();
    if (cdProcess != null) cdProcess.cancel();
  }

  /**
   * 1999 is the request code of every redirect, so when that screen returns, whatever its
   * resultCode, MainActivity opens with the loaded settings.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1999) onReturnIntent(banner, color, whatsApp_contact, fb_messenger, com_name, email_value,
      contact_value, share_url, visitor, host_list, member_status, android_review);
  }

  /**
   * POSTs a form body to the merchant settings endpoint and returns the raw text. Failures are
   * returned as "Exception: ..." strings, so onPostExecute can tell them apart from JSON.
   */
  private class GetSettingTask extends AsyncTask<String, Void, String>
  {
    @Override
    protected String doInBackground(String... uri)
    {

      String responseString = null;
      try
      {
        // The body is payload, the hex form of a fixed string encrypted by MCrypt, followed by
        // os_type=android and the device id, each URL-encoded and joined with "&".
        MCrypt mcrypt = new MCrypt();
        /* Encrypt */
        String encrypted = MCrypt.bytesToHex(mcrypt.encrypt("PAYLOAD_SECRET_PLACEHOLDER"));
        String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(encrypted, "UTF-8");
        data += "&" + URLEncoder.encode("os_type", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
        data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

        final URL sURL = new URL(uri[0]);
        final URLConnection urlConnection = sURL.openConnection();
        // 15-second limits for connecting and for reading; a timeout ends in the catch below.
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(15000);
        // Writing a body with doOutput set makes the HTTP request a POST.
        urlConnection.setDoOutput(true);

        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
        wr.write(data);
        wr.flush();
        wr.close();

        BufferedReader inputStream = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder sBuilder = new StringBuilder();
        String returnString;
        // readLine drops line breaks, so a multi-line response is joined into one string, which
        // JSON parsing accepts.
        while ((returnString = inputStream.readLine()) != null)
        {
          sBuilder.append(returnString);
        }
        inputStream.close();
        responseString = sBuilder.toString();
        // A literal "null" body is treated as empty, so onPostExecute takes the no-settings path.
        if (responseString.equals("null")) responseString = "";

      }
      catch (Exception e)
      {
        e.printStackTrace();
        responseString = "Exception: " + e.getMessage();
      }
      return responseString;
    }

    @Override
    protected void onPostExecute(String result)
    {
      super.onPostExecute(result);
      Log.i("splash_setting", result);
      if (result.trim().isEmpty())
      {
        onEnterMainActivityWithoutData();
        return;
      }
      if (result.startsWith("Exception"))
      {
        onEnterMainActivityWithoutData();
        return;
      }


      try
      {
        // Any missing key or wrong type throws JSONException and falls back to MainActivity
        // without extras, even if some fields and UniversalVariable values are already set.
        JSONObject json = new JSONObject(result);
        // With a status other than "1" it logs and opens MainActivity with no settings extras.
        if (json.getString("status").equals("1"))
        {

          JSONObject jsonObject = json.getJSONObject("data");

          banner = jsonObject.getString(TAG_BANNER);
          color = jsonObject.getString(TAG_THEME_COLOR);
          whatsApp_contact = jsonObject.getString(TAG_WHATSAPP);
          fb_messenger = jsonObject.getString(TAG_MESSENGER);
          com_name = jsonObject.getString(TAG_COMPANY_NAME);
          email_value = jsonObject.getString(TAG_EMAIL);
          contact_value = jsonObject.getString(TAG_CALL);
          share_url = jsonObject.getString(TAG_SHARE_APP_URL);
          visitor = jsonObject.getString(TAG_VISITOR);
          member_status = jsonObject.getString("member_has_details");
          android_link = jsonObject.getString(ANDROID_LINK);
          android_review = jsonObject.getString(ANDROID_REVIEW_STATE);
          store_identifier = jsonObject.getString(URL_IDENTIFIER);
          UniversalVariable.store_identifier = store_identifier;
          // Appends each code with a trailing comma onto whatever phone_prefix already holds:
          // ["60","65"] adds "60,65,".
          JSONArray jsonArray = jsonObject.getJSONArray(TAG_COUNTRY_CODE);
          for (int x = 0; x < jsonArray.length(); x++)
            UniversalVariable.phone_prefix = UniversalVariable.phone_prefix + jsonArray.getString(x) + ",";

          UniversalVariable.banned_phone = jsonObject.getString(TAG_BANNED_PHONE);
          UniversalVariable.phone_verified_state = jsonObject.getString(TAG_PHONE_VERIFIED);

          UniversalVariable.shake_account = jsonObject.getString(TAG_SHAKE_ACCOUNT);
          UniversalVariable.slider_status = jsonObject.getString(TAG_ON_OR_OFF_SLIDER);
          // Joins the highlight entries with "/;/" and no trailing separator: ["a","b","c"] adds
          // "a/;/b/;/c" to the current value.
          JSONArray highlightArray = jsonObject.getJSONArray(TAG_HIGHLIGHT);
          for (int x = 0; x < highlightArray.length(); x++)
          {
            if (x == highlightArray.length() - 1)
              UniversalVariable.hightlight_component = UniversalVariable.hightlight_component + highlightArray.getString(x);
            else
              UniversalVariable.hightlight_component = UniversalVariable.hightlight_component + highlightArray.getString(x) + "/;/";
          }

          JSONArray jsonArrayHost = jsonObject.getJSONArray(TAG_COM_HOST);
          for (int a = 0; a < jsonArrayHost.length(); a++)
            host_list.add(jsonArrayHost.getString(a));

          // Called only after every value is stored, so redirects and MainActivity extras see the
          // full settings.
          onDetectRedirectShakeOrNormal();
        }
        else
        {

          Log.i("intent_splash", "no_go");
          onEnterMainActivityWithoutData();
        }

      }
      catch (JSONException e)
      {
        e.printStackTrace();
        onEnterMainActivityWithoutData();
      }
    }
  }

  /**
   * Sends the messaging token to the push server. params are the URL, token, company id, device id
   * and OS version, in that order. The response only decides a toast; the settings fetch follows
   * either way, so a failed registration does not stop startup.
   */
  private class push_AsyncTask extends AsyncTask<String, String, String>
  {
    URLConnection urlConnection = null;

    @Override
    protected String doInBackground(String... params)
    {
      try
      {
        String data = "";
        URL p = new URL(params[0]);
        urlConnection = p.openConnection();
        urlConnection.setConnectTimeout(15000);
        urlConnection.setReadTimeout(15000);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        // Form field names expected by the server; the caller adds the "fcm:" prefix to the token.
        data += URLEncoder.encode("myGCMID", "UTF-8") + "=" + URLEncoder.encode(params[1], "UTF-8");
        data += "&" + URLEncoder.encode("myCompanyID", "UTF-8") + "=" + URLEncoder.encode(params[2], "UTF-8");
        data += "&" + URLEncoder.encode("myDeviceID", "UTF-8") + "=" + URLEncoder.encode(params[3], "UTF-8");
        data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(params[4], "UTF-8");

        OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
        wr.write(data);
        wr.flush();
        wr.close();
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        StringBuilder sb = new StringBuilder();

        String line = null;
        //Read Server Response
        while ((line = reader.readLine()) != null)
        {
          //Append server response in string
          sb.append(line);
        }
        reader.close();
        return sb.toString();
      }
      catch (Exception ex)
      {
        // Errors are returned as text rather than thrown, so onPostExecute still goes on to the
        // settings fetch.
        return ("Exception: " + ex.getMessage());
      }
    }

    @Override
    protected void onPostExecute(String s)
    {
      super.onPostExecute(s);

      if (s != null && UniversalVariable.app_state == 1)
      { Toast.makeText(Splashscreen.this, "Welcome", Toast.LENGTH_SHORT).show(); }

      // Network state is checked again because it may have changed during the request.
      if (CheckNetworkStatus.isNetworkAvailable(Splashscreen.this))
      { new GetSettingTask().execute("https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id); }
      else onEnterMainActivityWithoutData();
    }
  }

  /**
   * Five-second timer where only onFinish does any work.
   */
  private class CountDownProcess extends CountDownTimer
  {
    CountDownProcess(long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);
    }

    public void onTick(long millisUntilFinished)
    {
      //Called for every interval passed
    }

    /**
     * No network opens MainActivity without data. With a token, the token is registered and the
     * settings fetch follows. Without a token, the settings are fetched directly.
     */
    public void onFinish()
    {
      if (CheckNetworkStatus.isNetworkAvailable(Splashscreen.this))
      {
        if (fcm_token != null)
        {
          new push_AsyncTask().execute("https://www.vendor.example/customer/android_push.php",
            "fcm:" + fcm_token, UniversalVariable.company_id,
            UniversalVariable.android_device_id, osVer);
        }
        else
        {
          if (CheckNetworkStatus.isNetworkAvailable(Splashscreen.this))
          { new GetSettingTask().execute("https://www.vendor.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id); }
          else { onEnterMainActivityWithoutData(); }
        }
      }
      else
      {
        onEnterMainActivityWithoutData();
      }
    }
  }

  //check mobile // tablet
  private class SplashScreenTask extends AsyncTask<String, Void, Boolean>
  {
    @Override protected void onPreExecute()
    {
      super.onPreExecute();
    }

    /**
     * Reused by the three image checks; only the last URL and connection remain.
     */
    URL urlSplash;
    HttpsURLConnection urlConnectionSplash;

    /**
     * Downloads the splash JSON. For each of the mobile, tablet and tabletv keys, it checks over
     * HTTPS that the image URL answers 200 and stores that URL or "". Returns true only if the
     * whole sequence finishes without any exception, so one failed check makes onPostExecute use
     * the bundled image.
     */
    @Override
    protected Boolean doInBackground(String... uri)
    {
      HttpsURLConnection httpsURLConnection = null;
      BufferedReader bufferedReader = null;
      boolean status = false;
      try
      {
        URL url = new URL(uri[0]);
        // The cast needs an https URL; this endpoint is https.
        httpsURLConnection = (HttpsURLConnection)url.openConnection();

        httpsURLConnection.setConnectTimeout(10000);
        httpsURLConnection.setReadTimeout(10000);

        httpsURLConnection.connect();
        InputStream inputStream = httpsURLConnection.getInputStream();
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder stringBuilder = new StringBuilder();
        String inputLine;
        while ((inputLine = bufferedReader.readLine()) != null)
          stringBuilder.append(inputLine);

        // The body is read before the code is checked. A non-200 code that does not throw also
        // yields false.
        if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK)
        {
          JSONObject object = new JSONObject(stringBuilder.toString());
          JSONObject splash = object.getJSONObject("splash");

          if (splash.has(TAG_MOBILE_SPLASH))
          {
            urlSplash = new URL(splash.getString(TAG_MOBILE_SPLASH));
            if (urlSplash.getProtocol().equals("http"))
            {
              urlSplash = new URL(splash.getString(TAG_MOBILE_SPLASH).replaceFirst("http", "https"));
            }

            //check http request to https
            urlConnectionSplash = (HttpsURLConnection)urlSplash.openConnection();
            // getResponseCode performs the request without reading the image body; disconnect
            // frees the connection.
            urlValidity = urlConnectionSplash.getResponseCode();
            urlConnectionSplash.disconnect();

            // A URL is accepted only if it is non-empty, answered 200 and is not the fixed default
            // logo address. An accepted http URL is stored in its https form.
            if (!splash.getString(TAG_MOBILE_SPLASH).isEmpty() && urlValidity == HttpsURLConnection.HTTP_OK && !splash.getString(TAG_MOBILE_SPLASH).equals("https://vendor.example/m/logo/"))
              if(splash.getString(TAG_MOBILE_SPLASH).startsWith("http:"))
              mobile = splash.getString(TAG_MOBILE_SPLASH).replaceFirst("http","https");
              else
               mobile = splash.getString(TAG_MOBILE_SPLASH);
            else mobile = "";
          }
          else mobile = "";

          // Same check for the tablet image; the result goes to tablet_horizontal.
          if (splash.has(TAG_TABLET_SPLASH))
          {
            urlSplash = new URL(splash.getString(TAG_TABLET_SPLASH));
            if (urlSplash.getProtocol().equals("http"))
            { urlSplash = new URL(splash.getString(TAG_TABLET_SPLASH).replaceFirst("http", "https")); }

            urlConnectionSplash = (HttpsURLConnection)urlSplash.openConnection();
            urlValidity = urlConnectionSplash.getResponseCode();
            urlConnectionSplash.disconnect();

            if (!splash.getString(TAG_TABLET_SPLASH).isEmpty()
              && urlValidity == HttpsURLConnection.HTTP_OK
              && !splash.getString(TAG_TABLET_SPLASH).equals("https://vendor.example/m/logo/"))
              if(splash.getString(TAG_TABLET_SPLASH).startsWith("http:"))
                tablet_horizontal = splash.getString(TAG_TABLET_SPLASH).replaceFirst("http","https");
                else
              tablet_horizontal = splash.getString(TAG_TABLET_SPLASH);

            else tablet_horizontal = "";
          }
          else tablet_horizontal = "";

          // Same check for the vertical tablet image, which onPostExecute shows on large and
          // xlarge screens.
          if (splash.has(TAG_TABLET_VERTICAL))
          {
            urlSplash = new URL(splash.getString(TAG_TABLET_VERTICAL));
            if (urlSplash.getProtocol().equals("http"))
            { urlSplash = new URL(splash.getString(TAG_TABLET_VERTICAL).replaceFirst("http", "https")); }

            urlConnectionSplash = (HttpsURLConnection)urlSplash.openConnection();
            urlValidity = urlConnectionSplash.getResponseCode();
            urlConnectionSplash.disconnect();

            if (
              !splash.getString(TAG_TABLET_VERTICAL).isEmpty()
                && urlValidity == HttpsURLConnection.HTTP_OK &&
                !splash.getString(TAG_TABLET_VERTICAL).equals("https://vendor.example/m/logo/"))
              if(splash.getString(TAG_TABLET_VERTICAL).startsWith("http:"))
                tablet_vertical = splash.getString(TAG_TABLET_VERTICAL).replaceFirst("http","https");
                else
              tablet_vertical = splash.getString(TAG_TABLET_VERTICAL);

            else tablet_vertical = "";
          }
          else tablet_vertical = "";
          // Reached only when the response was 200 and every present key passed without an
          // exception.
          status = true;

        }
        else status = false;

      }
      catch (SocketTimeoutException ste)
      {
        ste.printStackTrace();
        status = false;
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
        status = false;
      }
      catch (JSONException e)
      {
        e.printStackTrace();
        status = false;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        status = false;
      }
      catch (Exception e)
      {
        e.printStackTrace();
        status = false;
      }
      finally
      {
        // Runs on every path, closing the connection and reader even after an exception.
        if (httpsURLConnection != null) httpsURLConnection.disconnect();
        if (bufferedReader != null)
        {
          try
          {
            bufferedReader.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
      return status;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
      super.onPostExecute(result);

      // The size class picks the phone or tablet image. NO_CACHE and NO_STORE bypass Picasso's
      // memory and disk caches, so each launch downloads the image again.
      if (result)
      {
        if ((getResources().getConfiguration().screenLayout &
          Configuration.SCREENLAYOUT_SIZE_MASK) ==
          Configuration.SCREENLAYOUT_SIZE_NORMAL ||
          (getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK) ==
            Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
          try
          {
            // "" means the check rejected or lacked the URL, so the bundled phone image is shown.
            if (mobile.equals(""))
            {
              Picasso.get().load(R.drawable.msplash729028)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(imgViewSplash);
            }
            else
            {
              Picasso.get().load(mobile)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(imgViewSplash);
            }

          }
          catch (IllegalArgumentException iae)
          {
            // If Picasso rejects the path with IllegalArgumentException, the bundled phone image
            // is loaded instead.
            iae.printStackTrace();
            Picasso.get().load(R.drawable.msplash729028)
              .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
              .memoryPolicy(MemoryPolicy.NO_CACHE).into(imgViewSplash);
          }


        }
        else if ((getResources().getConfiguration().screenLayout &
          Configuration.SCREENLAYOUT_SIZE_MASK) ==
          Configuration.SCREENLAYOUT_SIZE_LARGE ||
          (getResources().getConfiguration().screenLayout &
            Configuration.SCREENLAYOUT_SIZE_MASK)
            == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
          try
          {
            // Tablets show the vertical image, or the bundled tablet image when it is "".
            if (tablet_vertical.equals(""))
            {
              Picasso.get().load(R.drawable.tvsplash729028)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(imgViewSplash);
            }
            else
            {
              Picasso.get().load(tablet_vertical)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(imgViewSplash);
            }
          }
          catch (IllegalArgumentException iae)
          {
            iae.printStackTrace();
            Picasso.get().load(R.drawable.tvsplash729028)
              .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
              .memoryPolicy(MemoryPolicy.NO_CACHE).into(imgViewSplash);
          }

        }
      }
      else {runOnWithoutServerSplash();}

    }
  }


}
