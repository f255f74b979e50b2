/*
 * Shows a list dialog of the URLs in the urls array and tells the host activity whether the chosen
 * one changed. onAttach takes the host as the delegate. The click handler then compares the tapped
 * position with the index held by UrlPreferences. It stores the new position and calls
 * configureServices, or calls skipServicesConfiguration when they match.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.util.UrlPreferences;

public class ServicesConfigurationDialog extends DialogFragment
{
	private ServicesConfigurationDialogDelegate mDelegate;
	
	public interface ServicesConfigurationDialogDelegate
	{
		void skipServicesConfiguration();
		void configureServices();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		
        // If the context is not an Activity, activity stays null and so does mDelegate. An
        // Activity that does not implement the delegate interface makes the cast throw
        // ClassCastException.
        Activity activity = null;
        
        if (context instanceof Activity)
        {
        	activity = (Activity) context;
        }

        // Instantiate the ServicesConfigurationDialogDelegate so we can send events to the host
        	
        mDelegate = (ServicesConfigurationDialogDelegate) activity;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new android.app.AlertDialog.Builder(getActivity())
				.setTitle("¿A qué ruta quieres apuntar?")
				.setItems(getActivity().getResources().getStringArray(R.array.urls), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// -1 is handled as "no stored index": the tapped position is saved and
						// services are configured, just as when it differs. For example, stored 2
						// and tapped 2 skips; stored 2 and tapped 0 saves 0 and configures.
						int idx = UrlPreferences.getUrlIdx(getActivity());
						
						if (idx == -1)
						{
							UrlPreferences.setUrlIndex(getActivity(), which);
							
							mDelegate.configureServices();
						}
						else
						{
							if (idx != which)
							{
								UrlPreferences.setUrlIndex(getActivity(), which);
								
								// The configuration has changed.
								// Configure services with the new configuration.
								
								mDelegate.configureServices();
							}
							else
							{
								// The user hasn't selected a different configuration. Skip services configuration.
								
								mDelegate.skipServicesConfiguration();
							}
						}
					}
				})
				.setIcon(R.drawable.ic_launcher)
				.create();
	}
}
