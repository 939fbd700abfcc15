package my.com.dalrazo.Helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asks the Google Directions service for the driving route between two points and hands the
 * distance and duration texts of the first route's first leg to the listener.
 */
public class CalculateDistanceTime
{
    private taskCompleteListener mTaskListener;

    public interface taskCompleteListener
    {
        void taskCompleted(String[] result);
    }

    public CalculateDistanceTime(Context context)
    {
        // the request needs nothing from the caller's context
    }

    public void setLoadListener(taskCompleteListener taskListener)
    {
        mTaskListener = taskListener;
    }

    /**
     * Builds the directions URL from origin to destination and starts fetching it in the background;
     * the result reaches the listener on the main thread.
     */
    public String getDirectionsUrl(LatLng origin, LatLng dest)
    {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String mode = "mode=driving";

        String url = "https://maps.googleapis.com/maps/api/directions/json?" + str_origin + "&" + str_dest + "&" + mode;

        new DownloadTask().execute(url);

        return url;
    }

    private class DownloadTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String line;
            try
            {
                URL requestUrl = new URL(params[0]);
                URLConnection connect = requestUrl.openConnection();

                connect.setConnectTimeout(15000);
                connect.setReadTimeout(15000);

                BufferedReader reader = new BufferedReader(new InputStreamReader(connect.getInputStream()));
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                reader.close();

                return sb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return "Exception: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (result.startsWith("Exception"))
            {
                Log.i("distance_time", result);
                return;
            }

            try
            {
                JSONObject leg = new JSONObject(result).getJSONArray("routes").getJSONObject(0)
                        .getJSONArray("legs").getJSONObject(0);

                String distance = leg.getJSONObject("distance").getString("text");
                String duration = leg.getJSONObject("duration").getString("text");

                if (mTaskListener != null)
                {
                    mTaskListener.taskCompleted(new String[]{distance, duration});
                }
            }
            catch (Exception e)
            {
                // no route (e.g. status ZERO_RESULTS): nothing to show
                e.printStackTrace();
            }
        }
    }
}
