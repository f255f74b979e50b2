/*
 * Turns address text into up to ten Address matches on a background thread. It uses the platform
 * Geocoder and, after an IOException, the HTTP geocoding endpoint. onPreExecute registers the task
 * id with the TaskExecutionListener on the UI thread before the lookup starts. Failures go through
 * publishProgress to onError and cancel the task; otherwise onPostExecute passes the list and
 * payload to onResult. Both paths then remove the id again.
 */
package com.welmelio.wazypark.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.welmelio.wazypark.geo.GeoUtils.IdentifiedTask;
import com.welmelio.wazypark.geo.GeoUtils.OnAddressReverseListener;
import com.welmelio.wazypark.geo.GeoUtils.TaskExecutionListener;
import com.welmelio.wazypark.geo.model.Response;
import com.welmelio.wazypark.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

class GetLocationTask extends AsyncTask<String, Exception, List<Address>> implements IdentifiedTask
{
	private Context						mContext;
	private OnAddressReverseListener	mListener;
	private Object						mPayload;
	private TaskExecutionListener		mTaskListener;
	private String						mId;

	public GetLocationTask(Context context, Object payload, TaskExecutionListener taskListener, OnAddressReverseListener listener)
	{
		mContext = context;
		mListener = listener;
		mPayload = payload;
		mTaskListener = taskListener;
		mId = String.valueOf(System.currentTimeMillis());
	}

	@Override
	protected void onPreExecute()
	{
		// Unlike notifyEndTask, this has no null check, so a task built with a null
		// TaskExecutionListener fails as soon as it is executed.
		mTaskListener.onTaskStart(this);
	}

	@Override
	protected List<Address> doInBackground(String... params)
	{
		Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
		// Get the current location from the input parameter list
		String loc = params[0];
		// Create a list to contain the result address
		List<Address> addresses = null;
		try
		{
			/*
			 * Return 10
			 * address.
			 */
			addresses = geocoder.getFromLocationName(loc, 10);
		} catch (IOException e1)
		{
			Log.e("LocationActivity", "IO Exception in getFromLocation()");
			// getFullLocationInfo catches its own exceptions and returns null, so a failed
			// fallback reaches onResult as null rather than onError.
			try
			{
				addresses = getFullLocationInfo(loc);
			} catch (Exception e)
			{
				publishProgress(e1);
			}

		} catch (IllegalArgumentException e2)
		{
			// Error message to post in the log
			String errorString = "Illegal arguments " + loc + " passed to address service";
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
		notifyEndTask();
		// Cancelling routes completion to onCancelled, so neither onPostExecute nor a second
		// notifyEndTask follows the error.
		cancel(true);
	}

	@Override
	protected void onPostExecute(List<Address> result)
	{
		if (mListener != null && !isCancelled())
		{
			mListener.onResult(result, mPayload);
		}
		notifyEndTask();
	}

	private void notifyEndTask()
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

	public static List<Address> getFullLocationInfo(String addr)
	{
		List<Address>		retVal			= null;
		HttpURLConnection	urlConnection	= null;
		try
		{
			// URLEncoder form-encodes the address, so "Gran Via 1" is sent as "Gran+Via+1"; the
			// language parameter follows the device locale.
			URL url = new URL("https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(addr, "UTF-8") + "&sensor=false&language=" + Locale.getDefault().getLanguage());

			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoOutput(true);

			urlConnection.setChunkedStreamingMode(0);
			urlConnection.connect();
			BufferedReader	br	= new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			StringBuilder	sb	= new StringBuilder();
			String			line;
			while ((line = br.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
			br.close();
			Gson gson = new Gson();
			Response r = gson.fromJson(sb.toString(), Response.class);
			// The list from buildResult is returned unchanged; an empty or unparsable body lands
			// in the catch and gives null.
			retVal=r.buildResult();
		} catch (Exception ex)
		{
			Common.logDebug("wazypark", "Error retrieving address");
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
