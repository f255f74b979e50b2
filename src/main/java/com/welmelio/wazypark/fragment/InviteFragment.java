/*
 * Invite screen that shares a referral text through messaging apps, a tweet intent, a Facebook
 * link share or the system share sheet, and lists friends who were already invited. onViewCreated
 * takes over the hosting MainActivity's toolbar and drawer, locks portrait, wires the buttons and
 * builds the share and friend-list dialogs. onClick builds the invite text, adding the stored
 * user's alias when there is one, and sends it to the chosen target. onResume fetches
 * InfoPermission again on each resume and stores the friends in mUsers. getAdapter hands mUsers to
 * the list dialog, and the see-friends button only opens that dialog when mUsers is not empty.
 */
package com.welmelio.wazypark.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.adapter.AdapterListUsersInvited;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespInfoPermission;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;
import java.util.List;

public class InviteFragment extends Fragment implements View.OnClickListener, ListDialog.ListDialogFactory {


    ImageButton mWhatsapp;
    ImageButton mTwitter;
    ImageButton mTelegram;
    ImageButton mFacebook;
    ImageButton mMessenger;
    ImageButton mOthers;
    Button mSeeFriends;

    CallbackManager mCallbackManager;
    ShareDialog mShareDialog;

    DrawerLayout mDrawerLayout;

    ImageButton mHome;
    TextView mTitle;

    ListDialog mNamesDialog;

    /**
     * Starts empty and is replaced only by a status-1 InfoPermission response, so until that
     * response arrives the see-friends button shows the no_friends alert.
     */
    private List<String> mUsers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v = inflater.inflate(R.layout.fragment_invite, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be MainActivity, because the drawer and toolbar are reached through that
        // cast.
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        }

        ((MainActivity) getActivity()).showToolBar();

        // The home button and title belong to the activity's shared toolbar, so this fragment sets
        // their listener, visibility and text each time its view is created.
        Toolbar toolBar = ((MainActivity) getActivity()).getToolBar();
        mHome = (ImageButton) toolBar.findViewById(R.id.home_bt);
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);

        ImageButton btPoints = (ImageButton) toolBar.findViewById(R.id.info_points);
        btPoints.setVisibility(View.GONE);

        mTitle = (TextView) toolBar.findViewById(R.id.title);
        mTitle.setText(LanguageLoader.getInstance().get(getString(R.string.menu_wazy)));

        if(getActivity() != null)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mSeeFriends = (Button) view.findViewById(R.id.b_list);
        mSeeFriends.setOnClickListener(this);

        mWhatsapp = (ImageButton) view.findViewById(R.id.b_whatsapp);
        mWhatsapp.setOnClickListener(this);
        mTwitter = (ImageButton) view.findViewById(R.id.b_twitter);
        mTwitter.setOnClickListener(this);
        mTelegram = (ImageButton) view.findViewById(R.id.b_telegram);
        mTelegram.setOnClickListener(this);
        mFacebook = (ImageButton) view.findViewById(R.id.b_facebook);
        mFacebook.setOnClickListener(this);
        mMessenger = (ImageButton) view.findViewById(R.id.b_messenger);
        mMessenger.setOnClickListener(this);
        mOthers = (ImageButton) view.findViewById(R.id.b_others);
        mOthers.setOnClickListener(this);

        mCallbackManager = CallbackManager.Factory.create();
        // The share dialog is bound to this fragment and is used by the Facebook button.
        mShareDialog = new ShareDialog(this);

        // The dialog's rows come from getAdapter when it is shown, so it lists whatever mUsers
        // holds at that time.
        mNamesDialog = ListDialog.get(LanguageLoader.getInstance().get(getString(R.string.see_friends_title)), 0, 1, LanguageLoader.getInstance().get(getString(R.string.possitive)));
        mNamesDialog.setTargetFragment(this, 0);

        Common.analytics(getActivity(), Events.EVENT_PRESUME, new ArrayMap<String, Object>());

    }


    private void share(String packageName, String text) {
        // ACTION_SEND restricted to one package still goes through a chooser titled "Share with";
        // callers check that the package is installed first.
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.setPackage(packageName);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        getActivity().startActivity(Intent.createChooser(myIntent, "Share with"));
    }


    @Override
    public void onClick(View v) {
        // The invite text is built on every click before the switch, even for the home and list
        // buttons that never use it. With a stored user the localized invite_text is formatted
        // with the alias; otherwise the generic share text is used.
        User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
        String text;
        if (user != null) {
            text = String.format(LanguageLoader.getInstance().get(getActivity(), R.string.invite_text), user.getAlias());
        } else {
            text = LanguageLoader.getInstance().get(getActivity(),R.string.s_share_text);

        }

        switch (v.getId()) {
            case R.id.home_bt:
                Common.analytics(getActivity(),Events.EVENT_HOME_CLICK, new ArrayMap<String,Object>());
                FlowController.startActivity(getActivity(), 35, true, null, false);
                break;
            case R.id.b_whatsapp:
                // On each share button the success analytics event is logged only when a user is
                // stored, whether or not the share then goes through.
                if(user != null) {
                    Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, Object>());
                }

                // A missing app gives a toast instead of an intent that could not be resolved.
                if (Common.isAppAvailable(getActivity(), "com.whatsapp")) {
                    share("com.whatsapp", text);
                } else {
                    Common.toast(getActivity(), "WhatsApp not Installed", Toast.LENGTH_LONG);
                }
                break;
            case R.id.b_twitter:
                if(user != null) {
                    Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, Object>());
                }

                // The text is URL-encoded so that spaces and symbols survive in the query
                // parameter of the tweet intent.
                String tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s", Common.urlEncode(text));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                // Narrow down to official Twitter app, if available:
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                // Each match whose package starts with com.twitter overwrites the package, so the
                // last one wins. When nothing matches, the intent stays implicit and any handler
                // of the URL can open it.
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                        intent.setPackage(info.activityInfo.packageName);
                    }
                }

                startActivity(intent);

                break;

            case R.id.b_messenger:
                if(user != null) {
                    Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, Object>());
                }

                if (Common.isAppAvailable(getActivity(), "com.facebook.orca")) {
                    share("com.facebook.orca", text);
                } else {
                    Common.toast(getActivity(), "Facebook Messenger not Installed", Toast.LENGTH_LONG);
                }
                break;

            case R.id.b_telegram:
                if(user != null) {
                    Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, Object>());
                }

                if (Common.isAppAvailable(getActivity(), "org.telegram.messenger")) {
                    share("org.telegram.messenger", text);
                } else {
                    Common.toast(getActivity(), "Telegram not Installed", Toast.LENGTH_LONG);
                }
                break;

            case R.id.b_facebook:
                if(user != null) {
                    Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, Object>());
                }

                // Posts a link share with the invite text as its description; the dialog comes
                // from the Facebook SDK.
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle("wazypark")
                        .setContentDescription(
                                text)
                        .setContentUrl(Uri.parse("http://www.carpark-app.example"))
                        .build();

                mShareDialog.show(linkContent);


                break;

            case R.id.b_others:
                if(user != null) {
                    Common.analytics(getActivity(), Events.EVENT_PRESUME_OK, new ArrayMap<String, Object>());
                }

                Common.shareText(getActivity(), text);
                break;

            case R.id.b_list:

                // The storage is checked again here, because listing friends needs a logged-in
                // user; without one a no_login alert is shown.
                Object object = Common.getStorage(getActivity()).getSerializable("storage_user", null);

                if(object != null) {

                    Common.analytics(getActivity(), Events.EVENT_PRESUME_VER_INVITACIONES, new ArrayMap<String, Object>());

                    // An empty list covers both "no friends yet" and "InfoPermission has not
                    // answered or failed".
                    if (!mUsers.isEmpty()) {

                        // The isAdded check stops repeated taps from showing the dialog twice.
                        if (!mNamesDialog.isAdded()) {
                            mNamesDialog.show(getFragmentManager(), "");
                        }

                    } else {
                        int message = R.string.no_friends;
                        AlertDialog a = AlertDialog.get(getString(message), 0, 0);
                        a.setTargetFragment(InviteFragment.this, 0);
                        a.show(getFragmentManager(), "");

                    }

                }else{
                    int message = R.string.no_login;
                    AlertDialog a = AlertDialog.get(getString(message), 0, 0);
                    a.setTargetFragment(InviteFragment.this, 0);
                    a.show(getFragmentManager(), "");
                }
                break;
        }
    }

    @Override
    public android.view.View.OnClickListener getClickListener(ListDialog dialog) {
        // The friend list is display only, so it gets no button or row listeners.
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        return new AdapterListUsersInvited(getActivity(), mUsers);
    }

    @Override
    public android.widget.AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so the friend list is refreshed after coming back from a share
        // app.
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "UserService/InfoPermission", true,
                null,RespInfoPermission.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespInfoPermission resp = (RespInfoPermission)response;
                        if (resp != null) {
                            switch (resp.getStatus()) {
                                case 1:
                                    // Replaces the list rather than merging into it; the dialog
                                    // picks up the new list the next time it is shown.
                                    mUsers = resp.getUserPermission().getFriends();
                                    break;
                                case 0:
                                    //ERROR
                                    if (!isAdded()) {
                                        break;
                                    }
                                    AlertDialog a = AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0);
                                    a.setTargetFragment(InviteFragment.this, 0);
                                    a.show(getFragmentManager(), "");
                                    break;
                            }
                        }
                    }
                });
    }





}
