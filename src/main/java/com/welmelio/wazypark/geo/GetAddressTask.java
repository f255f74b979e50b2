/*
 * Turns a Location into at most one Address on a background thread. It first tries the platform
 * Geocoder and, after an IOException, optionally the HTTP geocoding endpoint. Failures go through
 * publishProgress, so onProgressUpdate calls onError on the UI thread and cancels the task;
 * otherwise onPostExecute hands the list and payload to onResult. Either path reports the end to
 * the TaskExecutionListener, but the start is never reported.
 */
package com.welmelio.wazypark.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.welmelio.wazypark.geo.GeoUtils.IdentifiedTask;
import com.welmelio.wazypark.geo.GeoUtils.OnLocationReverseListener;
import com.welmelio.wazypark.geo.GeoUtils.TaskExecutionListener;
import com.welmelio.wazypark.geo.model.Response;
import com.welmelio.wazypark.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

class GetAddressTask extends AsyncTask<Location, Exception, List<Address>> implements IdentifiedTask
{
	private Context						mContext;
	private OnLocationReverseListener	mListener;
	private Object						mPayload;
	private TaskExecutionListener		mTaskListener;
	/**
	 * Creation time in milliseconds as a string, used as the task id.
	 */
	private String						mId;
	/**
	 * Whether a Geocoder IOException may fall back to getFullLocationInfo; the four-argument
	 * constructor sets it true.
	 */
	private boolean mHttp;

	public GetAddressTask(Context context, Object payload, TaskExecutionListener taskListener, OnLocationReverseListener listener)
	{
		mContext = context;
		mListener = listener;
		mPayload = payload;
		mTaskListener = taskListener;
		mId = String.valueOf(System.currentTimeMillis());
		mHttp=true;

	}
	
	public GetAddressTask(Context context, Object payload, TaskExecutionListener taskListener, OnLocationReverseListener listener,boolean http)
	{
		mContext = context;
		mListener = listener;
		mPayload = payload;
		mTaskListener = taskListener;
		mId = String.valueOf(System.currentTimeMillis());
		mHttp=http;

	}

	@Override
	protected List<Address> doInBackground(Location... params)
	{
		Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
		// Get the current location from the input parameter list
		Location loc = params[0];
		// Create a list to contain the result address
		List<Address> addresses = null;
		// Geocoder may return an empty list, which reaches onResult unchanged.
		try
		{
			/*
			 * Return 1 address.
			 */
			addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
		} catch (IOException e1)
		{
			Log.e("LocationActivity", "IO Exception in getFromLocation()");
			// Fall back to the HTTP geocoding service
			if(mHttp)
			{
				addresses=getFullLocationInfo(String.valueOf(loc.getLatitude()), String.valueOf(loc.getLongitude()));
				
			}
			// With mHttp false this is skipped, so the listener gets onResult(null) instead of
			// onError.
			if (mHttp && addresses == null)
			{
				publishProgress(e1);
			}
		} catch (IllegalArgumentException e2)
		{
			// Error message to post in the log
			String errorString = "Illegal arguments " + Double.toString(loc.getLatitude()) + " , " + Double.toString(loc.getLongitude()) + " passed to address service";
			Log.e("LocationActivity", errorString);
			publishProgress(e2);
		}
		return addresses;
	}
	
	
	@Override
	protected void onProgressUpdate(Exception... values)
	{
		Exception e = values[0];
		if (mListener != null)
		{
			mListener.onError(e, mPayload);
		}
		notifyEnd();
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute. So no onResult
		// follows the error and notifyEnd is not called twice.
		cancel(true);
	}

	@Override
	protected void onPostExecute(List<Address> result)
	{
		if (mListener != null && !isCancelled())
		{
			mListener.onResult(result, mPayload);
		}
		notifyEnd();
	}

	private void notifyEnd()
	{
		if (mTaskListener != null)
		{
			mTaskListener.onTaskEnd(this);
		}
	}

	@Override
	public String getId()
	{
		return mId;
	}
	
	/**
	 * Any exception, including a failed connection or an unparsable body, is logged and turns into
	 * a null result; nothing is thrown.
	 */
	public static List<Address> getFullLocationInfo(String lat, String longi)
	{

		List<Address> retVal=null;
		HttpURLConnection urlConnection = null;
		try
		{

			// Decimal separators may be localized
			lat = lat.replace(',', '.');
			// Both coordinates have commas turned into dots, so a localized "40,41" becomes
			// "40.41" and still forms a valid latlng pair.
			longi = longi.replace(',', '.');
			// The language parameter follows the device locale, for example "es", so address text
			// comes back in that language.
			URL url = new URL("https://maps.google.com/maps/api/geocode/json?latlng=" + lat + "," + longi + "&sensor=false&language=" + Locale.getDefault().getLanguage());

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoOutput(true);

			urlConnection.setChunkedStreamingMode(0);
			urlConnection.connect();

			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
			br.close();
			Gson gson = new Gson();
			Response res = gson.fromJson(sb.toString(), Response.class);

			// Gson returns null for an empty body, so this call then throws and the catch yields
			// null.
			retVal=res.buildResult();

		} catch (Exception ex)
		{
			Common.logDebug("wazypark","Error retrieving address");
		} finally
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
		}
		return retVal;
	}
}
