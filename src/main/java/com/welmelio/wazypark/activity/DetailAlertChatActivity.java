/*
 * Shows the message thread for one notification and lets the user reply to it. onCreate reads the
 * notification from the "notific" extra; its origin id (mIdNotification) is the key for both
 * loading and replying. Every resume loads the thread from NotificationService/GetConversation
 * into an AdapterConversation. A successful reply to NotificationService/ReplyMessage clears the
 * input and reloads the thread, so the new message shows up.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterConversation;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespNotifications;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.model.Notificacion;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class DetailAlertChatActivity extends AbstractActivity implements View.OnClickListener {

    private ListView mList;
    private TextView mUser;
    private EditText mText;
    AdapterConversation mAdapter;
    Notificacion mNotif;
    int mIdNotification;
    int mAlertExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail_alert_chat);
        super.onCreate(savedInstanceState);
        // mContext is set here because the conversation callback and the adapter use it.
        mContext = this;
        // The intent must carry extras; getExtras() is dereferenced here and again below without a
        // null check.
        mNotif = (Notificacion) getIntent().getExtras().getSerializable("notific");
        if (mNotif != null) {
            mAlertExtra = mNotif.getIdAlert();
            mIdNotification = mNotif.getIdNotificationOrigin();
        } else {
            mAlertExtra = getIntent().getExtras().getInt("extraIdAlerta");
        }
        initViews();
        // Falls back to an empty alias when the "alias" extra is missing.
        mUser.setText(getIntent().getExtras().getString("alias", ""));
    }

    private void initViews() {
        mList = (ListView) findViewById(R.id.list);
        mUser = (TextView) findViewById(R.id.d_user);
        mText = (EditText) findViewById(R.id.a_message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The thread is fetched again on every resume, not only on first creation.
        makeConn();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(LanguageLoader.getInstance().get(getString(R.string.co_title)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // TextUtils.isEmpty treats null and zero-length text as empty, so an empty box
                // shows the c_fill alert; text of only spaces is still sent.
                if (!TextUtils.isEmpty(mText.getText())) {
                    // The server receives the notification id first and the message text second.
                    ArrayList<String> params = new ArrayList<>();
                    params.add(String.valueOf(mIdNotification));
                    params.add(mText.getText().toString());
                    RestConn conn = new RestConn();
                    conn.makeConnAsync(this, "NotificationService/ReplyMessage", true, params, RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespStatus resp = (RespStatus) response;
                            if (resp != null) {
                                // Status 0 shows the connection-error alert and keeps the typed
                                // text; status 1 clears the box and reloads; other statuses are
                                // ignored.
                                switch (resp.getStatus()) {
                                    case 0:
                                        Common.showAlertSimple(DetailAlertChatActivity.this, R.string.conn_ko_tittle, getSupportFragmentManager(), 0);
                                        break;
                                    case 1:
                                        mText.setText("");
                                        makeConn();
                                        break;
                                }
                            }
                        }
                    });
                } else {
                    Common.showAlertSimple(this, R.string.c_fill, getSupportFragmentManager(), 0);
                }
                break;
        }
    }

    private void makeConn() {
        RestConn conn = new RestConn();
        conn.makeConnAsync(DetailAlertChatActivity.this, "NotificationService/GetConversation", true, mIdNotification, RespNotifications.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespNotifications resp = (RespNotifications) response;
                // A null response or a null notification list keeps the previously shown adapter.
                if (resp != null && resp.getNotifications() != null) {
                    User user = (User) Common.getStorage(mContext).getSerializable("storage_user", null);
                    // The stored user's token is passed to the adapter together with the messages.
                    mAdapter = new AdapterConversation(mContext, resp.getNotifications(), user.getUserToken());
                    mList.setAdapter(mAdapter);
                }
            }
        });
    }
}
