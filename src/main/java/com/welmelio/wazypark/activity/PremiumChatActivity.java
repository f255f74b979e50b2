/*
 * Runs a chat screen about one premium parking site, loading the chat detail from the server on
 * every resume. The "distType" extra picks the kind of chat: 10, which is also the default, or 11.
 * It shows the site's marker on the map and lists the messages through an adapter. It sends text,
 * recorded audio or a shared position through ConnSendMessage on a background task, and plays
 * audio messages with ExoPlayer. Two local broadcast receivers add incoming messages, update the
 * contact's status and show push dialogs. Whichever of mSitePremium or mSitePremiumSearch is
 * non-null picks the server endpoints. mTextToSend and outputFile are always set before
 * sendMessage reads them.
 */
package com.welmelio.wazypark.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterPremiumChat;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.ConnSendMessage;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespDetailChatOffer;
import com.welmelio.wazypark.connection.response.RespDetailChatRequest;
import com.welmelio.wazypark.connection.response.RespMessageSent;
import com.welmelio.wazypark.connection.response.RespServices;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.ChatMessage;
import com.welmelio.wazypark.model.PushObject;
import com.welmelio.wazypark.model.SitePremium;
import com.welmelio.wazypark.model.SitePremiumSearch;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UrlPreferences;
import com.welmelio.wazypark.util.VirtualStackManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map-ready callback, map info window adapter, list item listener, view click
 * listener and dialog listener factory, so every callback below reads and writes the same activity
 * fields.
 */
public class PremiumChatActivity extends AbstractActivity implements OnMapReadyCallback, AlertDialog.OnClickListenerDialogFactory,
        GoogleMap.InfoWindowAdapter, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code given to the push AlertDialog; getClickListener maps this code back to
     * mPushListener.
     */
    private static final int RQ_PUSH = 2;

    /**
     * Request code for SharePositionActivity, matched in onActivityResult to send the chosen
     * position.
     */
    private static final int RQ_SHARE = 3;

    /**
     * Request code passed to requestPermissions when checkPermissions finds the microphone or
     * storage permission missing.
     */
    private static final int RQ_REC_PERMISSION = 12;

    /**
     * Shown by initViews while the map loads and dismissed by onMapReady; sendMessage's
     * onPostExecute also dismisses it.
     */
    private android.app.AlertDialog mLoadingDialog;

    private TextView mStatus, mEmpty, mTxtUser, mTxtTime, mTxtPrice, mTxtEuro, mTitle;

    /**
     * Built on the background thread of each sendMessage call and read afterwards in onPostExecute
     * to get the server's reply.
     */
    private ConnSendMessage mConnSend;

    /**
     * Payload for the next sendMessage call: typed text, or "lat;lng" after a position is shared.
     */
    String mTextToSend = "";

    /**
     * Filled only by the distType 10 detail response; when non-null it makes sendMessage and
     * onPause use the SitePremium endpoints.
     */
    private SitePremium mSitePremium;

    /**
     * Filled only by the distType 11 detail response; onPause uses it for the offer-site exit
     * call.
     */
    private SitePremiumSearch mSitePremiumSearch;

    private ListView mList;

    /**
     * Live only between finger down and release on the mic button; finishRecord, cancelRecord and
     * onPause release it and set it back to null.
     */
    private MediaRecorder mAudioRecorder;

    /**
     * Attachment panel that the clip button opens and closes with showClip and hideClip.
     */
    private LinearLayout mLinClip;

    /**
     * mRecord and mSend take turns being visible, driven by the TextWatcher on mText, so only one
     * of them is on screen at a time.
     */
    private ImageButton mGo, mRecord, mSend;

    EditText mText;

    /**
     * Null until onMapReady runs; loadInfo adds the marker and moves the camera through it.
     */
    GoogleMap mMapa;

    /**
     * Single recording file path, overwritten by each recording and handed to ConnSendMessage on
     * every send, even for text.
     */
    private String outputFile = null;

    /**
     * Inflates the layout before initViews looks up views, then requests the map asynchronously so
     * onMapReady can dismiss the loading dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_premium);
        // The file sits in a "wzy" folder under external storage; initRecord creates that folder
        // if it is missing.
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wzy/recording.3gp";
        initViews();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        mContext = this;
    }

    private void initViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mStatus = (TextView) findViewById(R.id.status);
        mEmpty = (TextView) findViewById(R.id.empty_chat);
        mTxtUser = (TextView) findViewById(R.id.txt_user);
        mTxtTime = (TextView) findViewById(R.id.txt_time);
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtEuro = (TextView) findViewById(R.id.euro);
        mList = (ListView) findViewById(R.id.list);
        mLinClip = (LinearLayout) findViewById(R.id.lin_clip);
        mLinClip.setOnClickListener(this);
        Button clipLocation = (Button) findViewById(R.id.clip_location);
        clipLocation.setOnClickListener(this);
        mRecord = (ImageButton) findViewById(R.id.ic_speak);
        mGo = (ImageButton) findViewById(R.id.go);
        ImageButton mClip = (ImageButton) findViewById(R.id.clip);
        mClip.setOnClickListener(this);
        mSend = (ImageButton) findViewById(R.id.ic_send);
        mSend.setOnClickListener(this);
        // Returns true for every event so the button keeps receiving the gesture; without that,
        // ACTION_UP would not arrive after ACTION_DOWN.
        mRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When a permission is missing, the system request is shown and the touch does
                // nothing, so the user has to press again after granting.
                if (checkPermissions()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            try {
                                initRecord();
                                mRecord.setImageResource(R.drawable.ic_micro_pressed);
                            } catch (Exception e) {
                                Common.toast(PremiumChatActivity.this, getString(R.string.error_audio), Toast.LENGTH_LONG);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            try {
                                mRecord.setImageResource(R.drawable.ic_micro);
                                // Sliding the finger up off the button cancels the recording
                                if (event.getY() < -50) {
                                    cancelRecord();
                                } else {
                                    finishRecord();
                                }
                            } catch (Exception e) {
                                Common.toast(PremiumChatActivity.this, getString(R.string.error_audio), Toast.LENGTH_LONG);
                            }
                            break;
                    }
                }
                return true;
            }
        });

        // Not cancelable, so the user waits on it until onMapReady dismisses it.
        mLoadingDialog = LoadingDialog.get(this, R.string.getting_pos, R.raw.gps);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
        mText = (EditText) findViewById(R.id.text);
        mText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Text from the keyboard's send action goes out as message type 1; empty text is
                // skipped, but the action is still reported as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mTextToSend = mText.getText().toString();
                    if (!TextUtils.isEmpty(mTextToSend)) {
                        sendMessage(false, 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        mText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String t = charSequence.toString();
                if (TextUtils.isEmpty(t.trim())) {
                    mRecord.setVisibility(View.VISIBLE);
                    mSend.setVisibility(View.GONE);
                } else {
                    mRecord.setVisibility(View.GONE);
                    mSend.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns true only when both storage and microphone are granted; otherwise it asks for every
     * missing one in a single request and returns false.
     */
    private boolean checkPermissions() {
        boolean res = true;
        int permissionRecord = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO);
        int storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    RQ_REC_PERMISSION);
            res = false;
        }
        return res;
    }

    /**
     * Records AAC audio in a 3GP container from the microphone into outputFile. A prepare or start
     * failure is only logged, and the start toast appears anyway.
     */
    private void initRecord() {
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            mAudioRecorder = new MediaRecorder();
            mAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            File records = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "wzy");
            // Creates the "wzy" folder so setOutputFile can point inside it.
            if (!records.exists()) {
                records.mkdirs();
            }
            mAudioRecorder.setOutputFile(outputFile);
            try {
                mAudioRecorder.prepare();
                mAudioRecorder.start();
            } catch (Exception e) {
                Common.logError(e.toString());
            }
            Common.toast(getApplicationContext(), getString(R.string.start_recording), Toast.LENGTH_LONG);
        } else {
            Common.toast(this, "This device doesn't have a mic!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Stops and frees the recorder, then uploads outputFile as message type 2. Any exception here,
     * including one from a recorder that was never created, reaches the touch listener's catch and
     * shows the audio error toast.
     */
    private void finishRecord() {
        mAudioRecorder.stop();
        mAudioRecorder.reset();
        mAudioRecorder.release();
        mAudioRecorder = null;
        Common.toast(getApplicationContext(), getString(R.string.finish_recording), Toast.LENGTH_LONG);
        sendMessage(true, 0);
    }

    /**
     * Deletes the recording file and discards the recorder without sending anything. Exceptions
     * are only logged, so the user sees no error.
     */
    private void cancelRecord() {
        try {
            File file = new File(outputFile);
            file.delete();
            mAudioRecorder.stop();
            mAudioRecorder.reset();
            mAudioRecorder.release();
            mAudioRecorder = null;
            Common.toast(getApplicationContext(), getString(R.string.cancel_recording), Toast.LENGTH_LONG);
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMapa = googleMap;
        mMapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        //Ajustes del mapa
        mMapa.getUiSettings().setZoomControlsEnabled(false);
        mMapa.getUiSettings().setCompassEnabled(true);
        mMapa.getUiSettings().setMyLocationButtonEnabled(false);
        //Poner adaptador de la ventana de información del POI seleccionado
        mMapa.setInfoWindowAdapter(this);
        try {
            mLoadingDialog.dismiss();
        } catch (Exception e) {
            Common.logError(e.toString());
        }
    }

    /**
     * Picks the detail endpoint and response class from distType, sending the "idChat" extra
     * (default "0"): 10 uses DetailChatSitePremium, 11 uses DetailChatOfferSite, and any other
     * value loads nothing. Because onResume calls it, the chat reloads each time the screen
     * returns.
     */
    private void prepareChat() {
        if (getIntent().getExtras() != null) {
            RestConn conn = new RestConn();
            switch (getIntent().getExtras().getInt("distType", 10)) {
                case 10:
                    Common.analytics(this, Events.EVENT_HUECOS_PREMIUM_CHAT_VENTA, new ArrayMap<String, String>());
                    conn.makeConnAsync(this, "SiteService/DetailChatSitePremium", true,
                            getIntent().getExtras().getString("idChat", "0"),
                            RespDetailChatRequest.class, new RestConn.ConnListener() {
                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespDetailChatRequest resp = (RespDetailChatRequest) response;
                                    // A null response leaves the screen as it was, with no marker,
                                    // list or header text.
                                    if (resp != null) {
                                        mSitePremium = resp.getSite();
                                        int poiRes = R.drawable.poi_premium_vender;
                                        loadInfo(poiRes,
                                                mSitePremium.getxCoord(), mSitePremium.getyCoord(),
                                                resp.getMessages(),
                                                resp.getStatusConn(), resp.getLastConn(),
                                                resp.getAlias());
                                        mTxtUser.setText(mSitePremium.getAlias());
                                        mTxtTime.setText(mSitePremium.getDate());
                                        mTxtPrice.setText(mSitePremium.getPrice());
                                        // The go button only gets a click listener once the site's
                                        // coordinates are known.
                                        goTo(mSitePremium.getxCoord(), mSitePremium.getyCoord());
                                    }
                                }
                            });
                    break;
                case 11:
                    Common.analytics(this, Events.EVENT_HUECOS_PREMIUM_CHAT_RESERVA, new ArrayMap<String, String>());
                    conn.makeConnAsync(this, "SiteService/DetailChatOfferSite", true,
                            getIntent().getExtras().getString("idChat", "0"),
                            RespDetailChatOffer.class, new RestConn.ConnListener() {
                                @Override
                                public void onConnectionComplete(Object response) {
                                    RespDetailChatOffer resp = (RespDetailChatOffer) response;
                                    if (resp != null) {
                                        mSitePremiumSearch = resp.getSite();
                                        int poiRes = R.drawable.poi_premium_reservar;
                                        loadInfo(poiRes,
                                                mSitePremiumSearch.getxCoord(), mSitePremiumSearch.getyCoord(),
                                                resp.getMessages(),
                                                resp.getStatusConn(), resp.getLastConn(), resp.getAlias());
                                        mTxtUser.setText(mSitePremiumSearch.getAlias());
                                        mTxtTime.setText(mSitePremiumSearch.getDate());
                                        mTxtPrice.setText(mSitePremiumSearch.getPrice());
                                        // Offer chats hide both the price and the euro sign.
                                        mTxtPrice.setVisibility(View.GONE);
                                        mTxtEuro.setVisibility(View.GONE);
                                        goTo(mSitePremiumSearch.getxCoord(), mSitePremiumSearch.getyCoord());
                                    }
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Captures the coordinates in the listener's closure, so a later call replaces the target of
     * the go button.
     */
    private void goTo(final float x, final float y) {
        mGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMaps(x, y);
            }
        });
    }

    /**
     * Passes x as latitude and y as longitude, plus the shown user alias, to FlowController to
     * open the map screen.
     */
    private void goMaps(float x, float y) {
        LatLng latLng = new LatLng(x, y);
        Bundle extras = new Bundle();
        extras.putParcelable("position", latLng);
        extras.putBoolean("chatMap", true);
        extras.putString("extraAliasUser", mTxtUser.getText().toString());
        FlowController.startActivity(this, 51, false, extras, false);
    }

    /**
     * Needs mMapa from onMapReady and a stored user. The adapter gets the current user's token so
     * it can compare each message's sender with it.
     */
    private void loadInfo(int poiRes, float x, float y, ArrayList<ChatMessage> messages,
                          int statusConn, String lastConn, String alias) {
        mMapa.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(poiRes)).
                position(new LatLng(x, y)));
        // Centres the camera on the site at zoom 15.5.
        mMapa.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(x, y), 15.5f));
        User u = (User) Common.getStorage(this).getSerializable("storage_user", null);
        mAdapter = new AdapterPremiumChat(mContext, messages, String.valueOf(u.getUserToken()));
        mList.setAdapter(mAdapter);
        if (messages.isEmpty()) {
            mEmpty.setVisibility(View.VISIBLE);
        } else {
            mEmpty.setVisibility(View.GONE);
        }
        mTitle.setText(alias);
        // statusConn 0 shows "last seen" with lastConn, or the no-status text when lastConn is
        // null; 1 shows online; any other value leaves the status text unchanged.
        switch (statusConn) {
            case 0:
                if (lastConn != null) {
                    mStatus.setText(LanguageLoader.getInstance()
                            .get(getString(R.string.status_last)) + ": " + lastConn);
                } else {
                    mStatus.setText(LanguageLoader.getInstance()
                            .get(getString(R.string.status_none)));
                }
                break;
            case 1:
                mStatus.setText(LanguageLoader.getInstance()
                        .get(getString(R.string.status_online)));
                break;
        }
        // Item clicks are enabled only after mAdapter exists, because onItemClick reads from it.
        mList.setOnItemClickListener(this);
    }

    /**
     * Returning null here and from getInfoContents makes the map use its default info window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Undoes onResume: it frees the recorder and player, tells the server the user left the chat,
     * unregisters both receivers and removes the chatType and idChat prefs that onResume wrote.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        RestConn conn = new RestConn();
        // Uses the same default of 10 as prepareChat. The exit call is made only once the matching
        // site has been loaded.
        if (getIntent().getExtras().getInt("distType", 10) == 10) {
            if (mSitePremium != null) {
                conn.makeConnAsync(this, "SiteService/ExitChatSitePremium", false,
                        mSitePremium.getIdChat(), RespStatus.class, null);
            }
        } else if (mSitePremiumSearch != null) {
            conn.makeConnAsync(this, "SiteService/ExitChatOfferSite", false,
                    mSitePremiumSearch.getIdChat(), RespStatus.class, null);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushReceiver);
        Common.removeValPrefs(this, "chatType");
        Common.removeValPrefs(this, "idChat");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPushAReceiver);
    }

    /**
     * Uploads in the background with type 1 for text (recorded false, pos 0), 2 for audio
     * (recorded true) and 3 for a position (pos not 0). The reply status decides the result: -1
     * shows the blocked toast, 1 appends the returned message and clears the input, and anything
     * else shows the error toast.
     */
    private void sendMessage(final boolean recorded, final int pos) {
        new AsyncTask<Integer, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(final Integer... params) {
                try {
                    // The SitePremium endpoint is used only when mSitePremium is loaded;
                    // otherwise, even before any detail arrives, the offer-site endpoint is used.
                    if (mSitePremium != null) {
                        mConnSend = new ConnSendMessage(outputFile,
                                UrlPreferences.getBaseUrl(PremiumChatActivity.this) +
                                        "SiteService/SendMessageSitePremium",
                                PremiumChatActivity.this,
                                getIntent().getExtras().getString("idChat", "0"),
                                mTextToSend);
                    } else {
                        mConnSend = new ConnSendMessage(outputFile,
                                UrlPreferences.getBaseUrl(PremiumChatActivity.this) +
                                        "SiteService/SendMessageOfferSite",
                                PremiumChatActivity.this,
                                getIntent().getExtras().getString("idChat", "0"),
                                mTextToSend);
                    }
                    // 1 = text, 2 = recorded audio, 3 = shared position
                    if (!recorded) {
                        if (pos == 0) {
                            mConnSend.uploadFile(1);
                        } else {
                            mConnSend.uploadFile(3);
                        }
                    } else {
                        mConnSend.uploadFile(2);
                    }

                } catch (Exception e) {
                    System.out.println("ERROR");
                }
                return null;
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                String resp = mConnSend.getResponse();
                Gson gson = new Gson();
                // Gson returns null for a null reply, and in that case no toast or update happens.
                RespMessageSent sent = gson.fromJson(resp, RespMessageSent.class);
                if (sent != null) {
                    switch (sent.getStatus()) {
                        case -1:
                            Common.toast(PremiumChatActivity.this,
                                    getString(R.string.chat_blocked), Toast.LENGTH_LONG);
                            break;
                        case 1:
                            updateChat(sent.getMessages());
                            mText.setText("");
                            break;
                        default:
                            Common.toast(PremiumChatActivity.this,
                                    getString(R.string.error_message), Toast.LENGTH_LONG);
                            break;
                    }
                }
            }
        }.execute();
    }

    /**
     * Created in loadInfo; updateChat, onItemClick and messageAlreadyAdded all read it.
     */
    AdapterPremiumChat mAdapter;

    /**
     * Only one player exists at a time: initExoPlayer replaces it and onPause releases it.
     */
    SimpleExoPlayer mPlayer;

    /**
     * Adapter position of the audio row currently marked as playing, or -1 when none is.
     */
    private int mLastPlayed = -1;

    /**
     * Appends the message to the adapter and hides the empty-chat label, since the list now has at
     * least one item.
     */
    private void updateChat(ChatMessage messages) {
        mAdapter.addItem(messages);
        mEmpty.setVisibility(View.GONE);
    }

    /**
     * An audio row toggles playback. For example, tapping row 3 plays it and sets mLastPlayed to
     * 3; tapping row 3 again stops it and resets to -1; tapping row 5 while row 3 plays resets row
     * 3's icons and plays row 5. A row with coordinates opens the map instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ChatMessage m = mAdapter.getItem(position);
        ImageView playM = (ImageView) view.findViewById(R.id.play_m);
        ImageView playO = (ImageView) view.findViewById(R.id.play_o);
        if (m.getAudio() != null) {
            try {
                if (mLastPlayed != -1) {
                    mAdapter.updateItem(mLastPlayed, false);
                    View v = mAdapter.getViewByPosition(mLastPlayed, mList);
                    ImageView playMLast = (ImageView) v.findViewById(R.id.play_m);
                    ImageView playOLast = (ImageView) v.findViewById(R.id.play_o);
                    playMLast.setImageResource(R.drawable.ic_play);
                    playOLast.setImageResource(R.drawable.ic_play);
                }
                // On the first tap mPlayer is still null; the exception is caught and logged, and
                // the steps after it still run.
                mPlayer.stop();
            } catch (Exception e) {
                Common.logError(e.toString());
            }
            if (mLastPlayed != position) {
                mAdapter.updateItem(position, true);
                mLastPlayed = position;
                User u = (User) Common.getStorage(this).getSerializable("storage_user", null);
                // Chooses which play icon to switch to pause, depending on whether the sender's id
                // equals the current user's token.
                if (m.getIdUser().equals(u.getUserToken())) {
                    initExoPlayer(m.getAudio(), position, playM);
                } else {
                    initExoPlayer(m.getAudio(), position, playO);
                }
            } else {
                mLastPlayed = -1;
            }
        } else if (!TextUtils.isEmpty(m.getxCoord()) && !TextUtils.isEmpty(m.getyCoord())) {
            // The coordinate strings are parsed as floats; text that is not a number throws
            // NumberFormatException.
            goMaps(Float.valueOf(m.getxCoord()), Float.valueOf(m.getyCoord()));
        }
    }

    /**
     * Builds a media source from the audio URL and a player with a bandwidth-driven track
     * selector. It shows the pause icon, and resets the row when playback ends. prepare must come
     * before setPlayWhenReady(true) so playback starts as soon as the source is ready.
     */
    private void initExoPlayer(String audio, final int position, final ImageView play) {
        Handler handler = new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(handler, null);
        MediaSource source = new ExtractorMediaSource(Uri.parse(audio),
                new DefaultDataSourceFactory(this, "Android-ExoPlayer", bandwidthMeter),
                new DefaultExtractorsFactory(), null, null);
        Handler mainHandler = new Handler();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);
        // Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();
        play.setImageResource(R.drawable.ic_pause);
        // Create the player
        mPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        mPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(final Timeline timeline, final Object o) {
            }

            @Override
            public void onLoadingChanged(final boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {
                // 4 is ExoPlayer's ended state, so a finished clip gets its row unmarked and its
                // play icon back.
                if (playbackState == 4) {
                    mAdapter.updateItem(position, false);
                    play.setImageResource(R.drawable.ic_play);
                }
            }

            @Override
            public void onPlayerError(final ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity() {
            }
        });
        mPlayer.prepare(source);
        mPlayer.setPlayWhenReady(true);
    }

    /**
     * Reloads the chat and registers both receivers. It stores the chat type (10 or 11) and idChat
     * in prefs; onPause removes them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        prepareChat();
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushReceiver,
                new IntentFilter("newChatNotification"));
        if (getIntent().getExtras().getInt("distType", 10) == 10) {
            Common.putValPrefs(this, "chatType", 10, 2);
        } else {
            Common.putValPrefs(this, "chatType", 11, 2);
        }
        Common.putValPrefs(this, "idChat", getIntent().getExtras().getString("idChat", "0"), 3);
        LocalBroadcastManager.getInstance(this).registerReceiver(mPushAReceiver,
                new IntentFilter("newNotification"));

    }

    /**
     * Handles "newChatNotification" broadcasts. typeNotification 1 adds an incoming message, 2
     * marks the contact online, and any other value, including a missing one, shows "last seen"
     * with the lastConn extra.
     */
    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            PushObject pushObject;
            if (extras != null) {
                switch (extras.getInt("typeNotification", 0)) {
                    case 1:
                        pushObject = (PushObject) extras.get("extraObject");
                        if (pushObject != null) {
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setIdMessage(pushObject.getIdMessage());
                            chatMessage.setDate(pushObject.getDate());
                            chatMessage.setIdUser("");
                            // The push type picks which field holds the content: "Audio" stores
                            // the message as an audio URL, "Coordinates" fills the position and
                            // map image, and anything else is plain text.
                            switch (pushObject.getTypeMessage()) {
                                case "Audio":
                                    chatMessage.setAudio(pushObject.getMessage());
                                    break;
                                case "Coordinates":
                                    chatMessage.setxCoord(pushObject.getxCoord());
                                    chatMessage.setyCoord(pushObject.getyCoord());
                                    chatMessage.setUrlImgMap(pushObject.getUrlImgMap());
                                    break;
                                default:
                                    chatMessage.setMessage(pushObject.getMessage());
                                    break;
                            }
                            // A message whose id is already listed is skipped, so the same message
                            // never appears twice.
                            if (!messageAlreadyAdded(pushObject.getIdMessage())) {
                                updateChat(chatMessage);
                            }
                        }
                        break;
                    case 2:
                        mStatus.setText(LanguageLoader.getInstance()
                                .get(getString(R.string.status_online)));
                        break;
                    default:
                        String lastConn = extras.getString("lastConn", "");
                        mStatus.setText(LanguageLoader
                                .getInstance().get(getString(R.string.status_last)) + ": " + lastConn);
                        break;
                }
            }
        }
    };

    /**
     * Scans every adapter item linearly and stops at the first matching id; each listed message
     * needs a non-null id for the equals call.
     */
    private boolean messageAlreadyAdded(String idMessage) {
        boolean found = false;
        for (ChatMessage m : mAdapter.getItems()) {
            if (m.getIdMessage().equals(idMessage)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Handles "newNotification" broadcasts by keeping their extras in mPushExtras for
     * mPushListener and showing a dialog with request code RQ_PUSH.
     */
    private BroadcastReceiver mPushAReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPushExtras = intent.getExtras();
            if (mPushExtras != null) {
                String title = mPushExtras.getString("extraTitle", "");
                String message = mPushExtras.getString("extraMensaje", "");
                AlertDialog.get(title, message,
                        RQ_PUSH, 1).setPossitiveText(getString(R.string.see_more)).
                        setNegativeText(getString(R.string.close)).
                        show(getSupportFragmentManager(), "");
            }
        }
    };

    private Bundle mPushExtras;

    /**
     * The dialog asks for its listener by request code; only RQ_PUSH gets one, and other codes get
     * null.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_PUSH:
                retVal = mPushListener;
                break;
        }
        return retVal;
    }

    /**
     * Only the positive button does anything. extraNotif -1 goes home and restarts with extraNotif
     * 2; extraNotif 2 first fetches services, then finishes the activity group and starts the
     * target; any other value, including a missing one (0), starts the target with the push
     * extras.
     */
    private View.OnClickListener mPushListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.possitive:
                    if (mPushExtras != null) {
                        if (mPushExtras.getInt("extraNotif", 0) != -1) {
                            if (mPushExtras.getInt("extraNotif", 0) == 2) {
                                final Bundle extra = new Bundle();
                                extra.putInt("extraNotif", mPushExtras.getInt("extraNotif", 0));
                                extra.putInt("extraClass", mPushExtras.getInt("extraClass", 0));
                                RestConn conn = new RestConn();
                                conn.makeConnAsync(PremiumChatActivity.this,
                                        "ServicesService/GetServices", true, null,
                                        RespServices.class, new RestConn.ConnListener() {
                                            @Override
                                            public void onConnectionComplete(Object response) {
                                                RespServices resp = (RespServices) response;
                                                // The services response is put in the bundle as is,
                                                // even when it is null.
                                                extra.putSerializable("services", resp);
                                                VirtualStackManager.get().finishGroup(PremiumChatActivity.this);
                                                FlowController.startActivity(PremiumChatActivity.this,
                                                        1,
                                                        true, extra, false, true);
                                            }
                                        });
                            } else {
                                FlowController.startActivity(PremiumChatActivity.this, 1,
                                        true, mPushExtras, false, false);
                            }
                        } else {
                            Common.eventHome(PremiumChatActivity.this);
                            Bundle extras = new Bundle();
                            extras.putInt("extraNotif", 2);
                            FlowController.startActivity(PremiumChatActivity.this, 1,
                                    true, extras, false);
                        }
                    }
                    break;
            }

        }
    };

    @Override
    public void onClick(View view) {
        // The send button sends without an empty check, because the TextWatcher shows it only when
        // the input has non-space characters.
        switch (view.getId()) {
            case R.id.ic_send:
                mTextToSend = mText.getText().toString();
                sendMessage(false, 0);
                break;
            case R.id.lin_clip:
            // Both the panel and its location button close the panel and open the position picker.
            case R.id.clip_location:
                hideClip();
                Intent intent = new Intent(this, SharePositionActivity.class);
                startActivityForResult(intent, RQ_SHARE);
                break;
            case R.id.clip:
                if (mLinClip.getVisibility() == View.VISIBLE) {
                    hideClip();
                } else {
                    showClip();
                }
                break;
        }
    }

    /**
     * A shared position arrives as a LatLng and is sent as "lat;lng" text with pos 1, which makes
     * it type 3. For example, 40.4 and -3.7 become "40.4;-3.7". A cancelled result sends nothing.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RQ_SHARE:
                if (resultCode == RESULT_OK) {
                    LatLng latLng = (LatLng) data.getExtras().get("position");
                    if (latLng != null) {
                        mTextToSend = latLng.latitude + ";" + latLng.longitude;
                        sendMessage(false, 1);
                    }
                }
                break;
        }
    }

    /**
     * On Lollipop and later, reveals the panel as a circle growing from its top-left corner; if
     * the animation fails, the panel is still shown. Older versions just show it.
     */
    private void showClip() {
        int centerX = (mLinClip.getLeft() + mLinClip.getRight()) / 2;
        int centerY = (mLinClip.getTop() + mLinClip.getBottom()) / 2;

        // For a 300×120 panel, the final radius is 300.
        int finalRadius = Math.max(mLinClip.getWidth(), mLinClip.getHeight());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Animator anim = ViewAnimationUtils.createCircularReveal(mLinClip, 0, 0, 0, finalRadius);
                mLinClip.setVisibility(View.VISIBLE);
                anim.start();
            } catch (Exception e) {
                Common.logError(e.toString());
                mLinClip.setVisibility(View.VISIBLE);
            }
        } else {
            mLinClip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On Lollipop and later, shrinks the panel with a circle from radius width down to 0 and hides
     * it with GONE when the animation ends. Older versions set it INVISIBLE straight away.
     */
    private void hideClip() {
        int centerX = (mLinClip.getLeft() + mLinClip.getRight()) / 2;
        int centerY = (mLinClip.getTop() + mLinClip.getBottom()) / 2;

        int initialRadius = mLinClip.getWidth();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator anim = ViewAnimationUtils.createCircularReveal(mLinClip, 0, centerY,
                    initialRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    try {
                        mLinClip.setVisibility(View.GONE);
                    } catch (Exception e) {
                        Log.e("wazypark", e.toString());
                    }
                }
            });
            anim.start();
        } else {
            mLinClip.setVisibility(View.INVISIBLE);
        }
    }
}
