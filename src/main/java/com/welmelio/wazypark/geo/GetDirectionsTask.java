/*
 * Fetches a directions URL on a background thread and parses the JSON body into RespDirections
 * with Gson. getDirections handles its own errors, so a failed request comes back as a null result
 * that onPostExecute passes to onResult with the payload. onProgressUpdate reports an error and
 * cancels the task. Either end path tells the TaskExecutionListener that this task ended.
 */
package com.welmelio.wazypark.geo;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.welmelio.wazypark.connection.response.RespDirections;
import com.welmelio.wazypark.geo.GeoUtils.IdentifiedTask;
import com.welmelio.wazypark.geo.GeoUtils.OnDirectionsReverseListener;
import com.welmelio.wazypark.geo.GeoUtils.TaskExecutionListener;
import com.welmelio.wazypark.util.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class GetDirectionsTask extends AsyncTask<String, Exception, RespDirections> implements IdentifiedTask
{
	private Context						mContext;
	private OnDirectionsReverseListener	mListener;
	private Object						mPayload;
	private TaskExecutionListener		mTaskListener;
	private String						mId;
	/**
	 * Holds the parsed response; it stays null when getDirections fails.
	 */
	private RespDirections mResp=null;

	public GetDirectionsTask(Context context, Object payload, TaskExecutionListener taskListener, OnDirectionsReverseListener listener)
	{
		mContext = context;
		mListener = listener;
		mPayload = payload;
		mTaskListener = taskListener;
		mId = String.valueOf(System.currentTimeMillis());
	}

	@Override
	protected RespDirections doInBackground(String... params)
	{
		
		try
		{
			// getDirections catches every exception itself, so this catch only sees failures
			// outside it, such as an empty params array.
			mResp=getDirections(params[0]); 
		}
		catch (Exception e)
		{
			 Log.d("Background Task", e.toString());
		}
		
		return mResp;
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
		cancel(true);
	}

	@Override
	protected void onPostExecute(RespDirections result)
	{
		// The isCancelled check keeps a result from reaching the listener after the task was
		// cancelled.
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
	 * Reads the whole body line by line, ending each line with a newline, then parses it in one
	 * piece. A failure anywhere is logged and gives null.
	 */
	private static RespDirections getDirections(String url)
	{

		RespDirections	retVal			= null;
		HttpURLConnection	urlConnection	= null;
		try
		{

			// The url is used verbatim, so query values must already be encoded.
			URL u2 = new URL(url);

			urlConnection = (HttpURLConnection) u2.openConnection();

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
			retVal = gson.fromJson(sb.toString(), RespDirections.class);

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
