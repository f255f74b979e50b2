/*
 * Shows the signed-in user's notifications and lets the user start a new alert. Each resume
 * fetches the list from the server into mOrig, and prepareFilter rebuilds the adapter from it
 * according to mItemPosition. LoadTask fills mAlerts with alert types in the background, for the
 * per-type filters. mNotif holds the tapped or long-pressed item, and the later server callbacks,
 * the delete dialog listener and goToDetail all read it. Tapping an unread item first marks it
 * read on the server. A long press asks for confirmation, deletes the item, then reloads.
 */
package com.welmelio.wazypark.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterNotifications;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespNotifications;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.AlertType;
import com.welmelio.wazypark.model.Notificacion;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

public class AlertsActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, AlertDialog.OnClickListenerDialogFactory, AdapterView.OnItemLongClickListener {
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist while the base
        // class's onCreate runs.
        setContentView(R.layout.activity_alerts);

        super.onCreate(savedInstanceState);

		// mAlerts is filled on a worker thread, and nothing signals when it is ready;
		// prepareFilter only reads it for positions 2 and up.
		LoadTask load = new LoadTask();
		load.execute();
		
		initViews();

        mList.setEmptyView(mEmpty);
        mList.setOnItemClickListener(this);
        mList.setOnItemLongClickListener(this);
	}

    private ViewStub mEmpty;
    private ArrayList<AlertType> mAlerts;
    RecyclerView v;

    private void initViews() {
        mList = (ListView) findViewById(R.id.list);
        mEmpty = (ViewStub) findViewById(R.id.empty);

        mList.setEmptyView(mEmpty);
    }

    @Override
    public void onClick(View v) {
        //First check information user
        User mUser = (User) Common.getStorage(this).getSerializable("storage_user", null);
        Bundle extras;
        // With no stored user, every button leads to the same screen with a translated title,
        // whichever button was pressed.
        if (mUser != null) {
	        switch (v.getId()) {
                case R.id.police:
                    // Each button sends a fixed type code with the translated name of its string
                    // resource; an id not listed here does nothing.
                    String alias = LanguageLoader.getInstance().get(getString(R.string.a_police));
                    startAlertActivity(3, alias);
                    break;
                case R.id.thief:
                    alias = LanguageLoader.getInstance().get(getString(R.string.a_thief));
                    startAlertActivity(2, alias);
                    break;
                case R.id.others:
                    alias = LanguageLoader.getInstance().get(getString(R.string.a_chats));
                    startAlertActivity(5, alias);
                    break;
                case R.id.site:
                    alias = LanguageLoader.getInstance().get(getString(R.string.a_site));
                    startAlertActivity(7, alias);
                    break;
	        }
        } else {
            extras = new Bundle();
            extras.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.a_title)));
            FlowController.startActivity(this, 4, false, extras, false);
        }
    }

	/**
	 * Passes the type and its translated name under the keys "alertType" and "alertTypeName".
	 * The message alert (5) opens the plate form, the others the map.
	 */
	private void startAlertActivity(int alertType, String alertTypeName)
	{
		Bundle extrs=new Bundle();
		extrs.putInt("alertType", alertType);
		extrs.putString("alertTypeName", alertTypeName);
		FlowController.startActivity(this, alertType == 5 ? 31 : 30, false, extrs,false);	
	}

    private Notificacion mNotif;
    private ListView mList;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept in a field because the async reply and goToDetail read it later; a newer tap
        // replaces it.
        mNotif = (Notificacion) mList.getAdapter().getItem(position);
        // Items already read open straight away, with no server call.
        if (mNotif.getRead()) {
            goToDetail();
        } else {
            User user = (User) Common.getStorage(this).getSerializable("storage_user", null);
            // A token equal to "0" is handled like a missing user: the item opens without being
            // marked read.
            if (user!=null && !user.getUserToken().equals("0")) {
                // Parameter order is id, type, table, as ApiServices.notificationRead takes them.
                ArrayList<String> params = new ArrayList<String>();
                params.add(String.valueOf(mNotif.getIdNotification()));
                params.add(String.valueOf(mNotif.getType()));
                params.add(mNotif.getTable());
                RestConn r = new RestConn();
                r.makeConnAsync(this, "NotificationService/NotificationRead", true, params, RespStatus.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespStatus resp = (RespStatus) response;
                        // A null reply does nothing. Status 0 shows the connection error, and any
                        // status other than 0 or 1 is ignored.
                        if (resp!=null) {
                            if (resp.getStatus()==0)
                                Common.showAlertSimple(AlertsActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                            else if (resp.getStatus()==1) {
                                // For type 5 the reply only shows the message text in a dialog,
                                // and no detail screen opens.
                                if (mNotif.getType()==5) {
                                    AlertDialog.get(mNotif.getMessage(), 0, 0).show(getSupportFragmentManager(), "");
                                } else {
                                    goToDetail();
                                }
                            }
                        }
                    }
                });
            } else {
                goToDetail();
            }
        }
    }

    /**
     * Position 0 or -1 shows everything, 1 shows unread only, and n ≥ 2 shows alert type
     * mAlerts[n-2]; for example, position 3 keeps the items whose idAlertType equals
     * mAlerts.get(1)'s. Each call builds a new adapter from mOrig, which must already be loaded.
     */
    private void prepareFilter() {
        if (mItemPosition==0 || mItemPosition==-1) {
            mAdapter = new AdapterNotifications(this, mOrig);
            mList.setAdapter(mAdapter);
        } else if (mItemPosition==1) {
            ArrayList<Notificacion> mItems = new ArrayList<Notificacion>();
            for (Notificacion notif : mOrig) {
                if (!notif.getRead())
                    mItems.add(notif);
            }
            mAdapter = new AdapterNotifications(this, mItems);
            mList.setAdapter(mAdapter);
        } else {
            AlertType alert = mAlerts.get(mItemPosition-2);
            ArrayList<Notificacion> mItems = new ArrayList<Notificacion>();
            for (Notificacion notif : mOrig) {
                if (notif.getIdAlertType()==alert.getIdAlertType())
                    mItems.add(notif);
            }
            mAdapter = new AdapterNotifications(this, mItems);
            mList.setAdapter(mAdapter);
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
        // Runs on every resume, so coming back from a detail or alert screen refreshes the list.
        makeConn();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.m_alert_d)));
	}

    private void makeConn() {
        RestConn r = new RestConn();

        r.makeConnAsync(this, "NotificationService/GetNotificationsByUser", true, null, RespNotifications.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespNotifications resp = (RespNotifications) response;
                mNumNotific = 0;
                // On a null reply or a null list, the previous mOrig and adapter stay as they
                // were. Otherwise the new adapter applies the current filter, and mItemPosition is
                // left unchanged.
                if (resp != null && resp.getNotifications() != null) {
                    // Making the ViewStub visible inflates it; the ListView's empty-view handling
                    // then shows or hides it according to the new adapter's count.
                    mEmpty.setVisibility(View.VISIBLE);
                    mOrig = resp.getNotifications();
                    prepareFilter();
                }
            }
        });
    }

    /**
     * Sends the whole notification plus the alias of its origin user. Alert type 5 opens screen 33
     * and the others open 32, the same split on 5 as startAlertActivity.
     */
    private void goToDetail() {
        Bundle extras = new Bundle();
        extras.putSerializable("notific", mNotif);
        extras.putString("alias", mNotif.getUserOrigin().getAlias());
        if (mNotif.getIdAlertType() == 5) {
            FlowController.startActivity(this, 33, false, extras, false);
        } else {
            FlowController.startActivity(this, 32, false, extras, false);
        }
    }

    /**
     * Returns null and has no onPostExecute, so its only effect is assigning mAlerts.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params) {
            UtilsLoader u = new UtilsLoader(AlertsActivity.this);
            mAlerts = u.getAlertTypes();
            return null;
		}
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections are ignored until the first server load has created an adapter; after that,
        // the position is stored and the list is filtered again.
        if (mAdapter!=null) {
            mItemPosition = position;
            prepareFilter();
        }
    }

    private ArrayList<Notificacion> mOrig;
    int mNumNotific = 0;
    /**
     * -1 means nothing has been selected yet, and prepareFilter treats it like 0.
     */
    int mItemPosition = -1;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private AdapterNotifications mAdapter;

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Stored so that the confirm listener from getClickListener knows which item to delete.
        mNotif = (Notificacion) mList.getAdapter().getItem(position);

        // Request code 11 routes this dialog's buttons back to case 11 of getClickListener.
        AlertDialog.get(getString(R.string.delete_notif), 11, 1).show(getSupportFragmentManager(), "");

        // Returning true consumes the long press.
        return true;
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;

        // Request code 11 gets the delete listener, 1234512345 goes to the base class, and any
        // other code gets null.
        switch (dialog.getRequestCode()) {
            case 11:
                retVal = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.possitive:
                                // The order is id, type and alert-type id; the read call sends the
                                // table in the third place instead.
                                ArrayList<String> params = new ArrayList<String>();
                                params.add(String.valueOf(mNotif.getIdNotification()));
                                params.add(String.valueOf(mNotif.getType()));
                                params.add(String.valueOf(mNotif.getIdAlertType()));

                                RestConn r = new RestConn();

                                r.makeConnAsync(AlertsActivity.this, "NotificationService/DeleteNotification", true, params, RespStatus.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespStatus resp = (RespStatus) response;
                                        // A null reply is ignored and status 0 shows the
                                        // connection error. Status 1 refetches, and the current
                                        // filter is kept because mItemPosition is unchanged.
                                        if (resp == null) {
                                            return;
                                        }

                                        switch (resp.getStatus()) {
                                            case 0:
                                                Common.showAlertSimple(AlertsActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                                break;
                                            case 1:
                                                makeConn();
                                                break;
                                        }
                                    }
                                });
                                break;
                        }
                    }
                };
                break;
            case 1234512345:
                retVal = super.getClickListener(dialog);
                break;
            default: break;
        }

        return retVal;
    }
}
