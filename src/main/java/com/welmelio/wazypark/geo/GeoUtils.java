/*
 * Starts reverse geocoding, geocoding and directions requests as background tasks and tracks which
 * ones are running. Each public request method builds a new task that shares
 * taskExecutionListener, which adds and removes task ids in mRunningTask. isRunning and inEmpty
 * read that list. Only GetLocationTask reports its start, so only address lookups are ever added;
 * the other tasks only report their end.
 */
package com.welmelio.wazypark.geo;

import android.content.Context;
import android.location.Address;
import android.location.Location;

import com.welmelio.wazypark.connection.response.RespDirections;

import java.util.ArrayList;
import java.util.List;

public class GeoUtils
{
	private Context								mContext;
	/**
	 * Ids of started tasks, duplicates kept. Ids are creation times in milliseconds, so two tasks
	 * built in the same millisecond share one id.
	 */
	private List<String>						mRunningTask;
	private TaskExecutionListener				taskExecutionListener	= new TaskExecutionListener()
	{
		@Override
		public void onTaskStart(IdentifiedTask task)
		{
			mRunningTask.add(task.getId());
		}

		@Override
		public void onTaskEnd(IdentifiedTask task)
		{
			// List.remove(Object) drops only the first matching id and does nothing when none
			// matches.
			mRunningTask.remove(task.getId());
		}
	};

	public interface OnLocationReverseListener
	{
		public void onResult(List<Address> result, Object payload);

		public void onError(Exception exception, Object payload);
	}
	
	public interface OnAddressReverseListener
	{
		public void onResult(List<Address> result, Object payload);

		public void onError(Exception exception, Object payload);
	}

	public interface IdentifiedTask
	{
		public String getId();
	}

	public interface TaskExecutionListener
	{
		public void onTaskStart(IdentifiedTask task);

		public void onTaskEnd(IdentifiedTask task);
	}

	public GeoUtils(Context context)
	{
		mContext = context;
		mRunningTask = new ArrayList<String>();
	}

	/**
	 * Uses the Geocoder with the HTTP fallback enabled.
	 */
	public void reverseLocation(Location location, Object payload, OnLocationReverseListener listener)
	{
		new GetAddressTask(mContext, payload, taskExecutionListener, listener).execute(location);
	}
	
	/**
	 * With http false, a Geocoder IOException ends in onResult(null) rather than onError.
	 */
	public void reverseLocation(Location location, Object payload, OnLocationReverseListener listener,boolean http)
	{
		new GetAddressTask(mContext, payload, taskExecutionListener, listener,http).execute(location);
	}

	public void reverseAddress(String address, Object payload, OnAddressReverseListener listener)
	{
		new GetLocationTask(mContext, payload, taskExecutionListener, listener).execute(address);
	}

	public boolean isRunning(IdentifiedTask task)
	{
		return mRunningTask.contains(task.getId());
	}

	/**
	 * True when no tracked task is in the list.
	 */
	public boolean inEmpty()
	{
		return mRunningTask.isEmpty();
	}
	
	public interface OnDirectionsReverseListener
	{
		public void onResult(RespDirections result, Object payload);

		public void onError(Exception exception, Object payload);
	}
	
	/**
	 * url must be a complete directions request; it is fetched as given.
	 */
	public void reverseDirections(String url, Object payload, OnDirectionsReverseListener listener)
	{
		new GetDirectionsTask(mContext, payload, taskExecutionListener, listener).execute(url);
	}
}
