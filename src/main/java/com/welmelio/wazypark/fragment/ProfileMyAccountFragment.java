/*
 * Shows the user's account screen (alias, email, a completion percentage with an animated progress
 * bar and a level image) and lets the user save a new alias, change the password, or move to the
 * data, cars and insurance sections through the hosting ProfileActivity. Each onResume fetches the
 * user from "UserService/GetData" and fills the views through loadData. Saving and password
 * changes go through RestConn async calls, and their status codes choose an alert shown in the
 * child fragment manager. Every response is dropped once the fragment is no longer added. The
 * boolean argument set by newInstance makes onResume scroll to the bottom of the screen.
 */
package com.welmelio.wazypark.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QTextView;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespDatosUsuario;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.PassDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.ProgressBarAnimation;

import java.util.ArrayList;

/**
 * Acts as the factory for both AlertDialog and PassDialog, so the dialogs it shows ask it for
 * their button listeners.
 */
public class ProfileMyAccountFragment extends Fragment implements View.OnClickListener,AlertDialog.OnClickListenerDialogFactory, PassDialog.OnClickListenerDialogFactory {
    View mRootView;
    /**
     * Bundle key for the flag that onCreate copies into mGuantera.
     */
    private static final String ARG_GUANTERA = "arg_guantera";
    /**
     * Request code given to the success alerts; getClickListener(AlertDialog) uses it to pick
     * mRegOkClickListener.
     */
    private static final int RQ_SAVE_OK = 2;
    /**
     * Request code set on the PassDialog together with this fragment as its target.
     */
    private static final int RQ_PASS = 3;
    private boolean mGuantera = false;
    private ScrollView mScroll;
    /**
     * Keeps the flag in the arguments bundle rather than in a field, so it is read again when the
     * system recreates the fragment.
     */
    public static ProfileMyAccountFragment newInstance(boolean guantera) {
        ProfileMyAccountFragment fragment = new ProfileMyAccountFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_GUANTERA,guantera);
        fragment.setArguments(args);
        return fragment;
    }

    public ProfileMyAccountFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments (plain constructor), mGuantera stays false and the screen does not
        // scroll down.
        if (getArguments() != null) {
            mGuantera = getArguments().getBoolean(ARG_GUANTERA);
        }
    }

    ProfileMyAccountFragment mCont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mCont = this;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        mRootView = inflater.inflate(R.layout.fragment_profile_my_account, container,false);
        // initViews reads the buttons from mRootView, so mRootView must be assigned before this
        // call.
        initViews(mRootView);

        if (getActivity() != null) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        return mRootView;
    }

    private QTextView mMail;
    private EditText mAlias;
    private QTextView mPercent;
    private ProgressBar mProgress;
    private ImageView mUserImg;
    Button mBtData;
    Button mBtCars;
    Button mBtIns;
    Button mPassBt;
    Button mSaveBt;
    TextView mTitle;
    LinearLayout mLinBottom;
    private void initViews(View v){
        mScroll = (ScrollView)v.findViewById(R.id.scroll);
        mPercent = (QTextView)v.findViewById(R.id.bt_percent);
        mAlias = (EditText)v.findViewById(R.id.p_alias);

        // Rejects whitespace and 'ñ' in the alias
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Scans only the inserted range [start, end), not text already in the field.
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        // Returning "" drops the whole insertion, so pasting "ab c" inserts
                        // nothing at all, not "abc".
                        return "";
                    }
                    // Compares against the lowercase ñ code point only.
                    if (source.charAt(i)=='\u00f1'){
                        return "";
                    }
                }
                // null tells the framework to accept the input unchanged.
                return null;
            }
        };

        // setFilters replaces any filters already on the field, such as a length limit from the
        // layout.
        mAlias.setFilters(new InputFilter[] { filter });

        mMail = (QTextView)v.findViewById(R.id.p_mail);
        mProgress = (ProgressBar)v.findViewById(R.id.progressbar1);
        mUserImg = (ImageView)v.findViewById(R.id.img_user);

        mBtData = (Button)mRootView.findViewById(R.id.bt_data);
        mBtCars = (Button)mRootView.findViewById(R.id.bt_cars);
        mBtIns = (Button)mRootView.findViewById(R.id.bt_ins);
        mSaveBt = (Button)mRootView.findViewById(R.id.bt_save);
        mPassBt = (Button)mRootView.findViewById(R.id.bt_pass);
        mBtData.setOnClickListener(this);
        mBtCars.setOnClickListener(this);
        mBtIns.setOnClickListener(this);
        mSaveBt.setOnClickListener(this);
        mPassBt.setOnClickListener(this);
        mLinBottom = (LinearLayout)mRootView.findViewById(R.id.lin_bottom);
        // The bottom row stays visible only when the stored "country" value is "ES"; with nothing
        // stored the default "ES" also keeps it visible.
        if (!(Common.getValPrefs(getActivity(), "country", "ES", 3).equals("ES"))){
            mLinBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // These three branches cast the host to ProfileActivity, so this fragment must live
            // inside that activity or the cast throws.
            case R.id.bt_data:
                ((ProfileActivity)getActivity()).showData();
                break;
            case R.id.bt_cars:
                ((ProfileActivity)getActivity()).showCars();
                break;
            case R.id.bt_ins:
                ((ProfileActivity)getActivity()).showIns();
                break;
            case R.id.bt_save:
                RestConn r = new RestConn();
                // Sends the raw alias text as the request body; the filter above has already kept
                // whitespace and ñ out of it.
                r.makeConnAsync(getActivity(), "UserService/Modify", true, mAlias.getText().toString(), RespDatosUsuario.class, new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespDatosUsuario resp = (RespDatosUsuario)response;
                        // No alert is shown once the fragment has left its activity.
                        if (resp!=null && isAdded()){
                            // Status 1 means success, 0 and -1 show different error alerts, and
                            // any other value shows nothing.
                            switch (resp.getStatus()){
                                case 0:
                                    Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                    break;
                                case 1:
                                    Common.showAlertSimple(getActivity(),R.string.r_register_ok,getChildFragmentManager(),RQ_SAVE_OK);
                                    // Caches the user returned by the server under "storage_user"
                                    // after the success alert is queued.
                                    Common.getStorage(getActivity()).putSerializable("storage_user",resp.getUser());
                                    break;
                                case -1:
                                    Common.showAlertSimple(getActivity(),R.string.r_register_ko1,getChildFragmentManager(),0);
                                    break;
                            }
                        }
                    }
                });
                break;
            case R.id.bt_pass:
                // A failure while building or showing the dialog is only logged; the user sees no
                // message.
                try{
                    PassDialog passDialog = PassDialog.get(getString(R.string.m_modify_pass));
                    passDialog.setTargetFragment(this, RQ_PASS);
                    passDialog.show(getFragmentManager(), "");
                }catch(Exception e){
                    Common.logError(e.toString());
                }
                break;
        }
    }

    /**
     * Builds the label as the number, "% " and the localized word, so 45 gives "45% " followed by
     * that word.
     */
    private void loadData(User user){

        mPercent.setText(String.valueOf(user.getCompletedGloveBox() + "% " + LanguageLoader.getInstance().get(getActivity(), R.string.completed)));
        // Below 20 the label is dark purple, otherwise white: 19 gives morado_oscuro and 20 gives
        // white.
        if (user.getCompletedGloveBox() < 20){
            mPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.morado_oscuro));
        }else{
            mPercent.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        mAlias.setText(user.getAlias());
        mMail.setText(user.getEmail());
        // Animates the bar from 0 up to the percentage over 1500 ms on every load, so each resume
        // replays it from empty.
        ProgressBarAnimation anim = new ProgressBarAnimation(mProgress,0,user.getCompletedGloveBox());
        anim.setDuration(1500);
        mProgress.startAnimation(anim);
        mUserImg.setImageDrawable(Common.getLevelResHeaderMenu(getActivity(), user.getIdLevel()));

    }

    @Override
    public void onResume(){
        // Runs on every resume, so coming back from the data, cars or insurance screens reloads
        // the percentage.
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "UserService/GetData", true, null, RespDatosUsuario.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespDatosUsuario resp = (RespDatosUsuario)response;
                // Nothing is drawn once the fragment has left its activity.
                if (resp!=null && isAdded()){
                    // With a null user the views keep whatever they showed before.
                    if (resp.getUser()!=null){
                        loadData(resp.getUser());
                    }
                }
            }
        });
        // The 500 ms delay gives the layout time before scrolling. It is posted without waiting
        // for the data request to finish.
        if (mGuantera){
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            },500);
        }
        super.onResume();
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        View.OnClickListener retVal = null;

        // Any other request code gets null.
        if (dialog.getRequestCode()==RQ_SAVE_OK) retVal = mRegOkClickListener;

        return retVal;
    }

    private View.OnClickListener mRegOkClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

        }
    };
    @Override
    public View.OnClickListener getClickListener(final PassDialog dialog) {
        View.OnClickListener listener = null;

        // Fields are checked when the dialog asks for the listener. If they fail, a toast is shown
        // and null is returned.
        if (dialog.checkFields()){


            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> params = new ArrayList<String>();
                    // Sends the MD5 digests, not the plain passwords: old password first, then the
                    // new one. Both are read from the dialog at click time.
                    params.add(Common.MD5Digest(dialog.getPass()));
                    params.add(Common.MD5Digest(dialog.getPassNew()));

                    RestConn r = new RestConn();
                    r.makeConnAsync(getActivity(), "UserService/ModifyPassword", true, params, RespStatus.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespStatus resp = (RespStatus)response;
                            // No alert is shown once the fragment has left its activity.
                            if (resp!=null && isAdded()){
                                // 0 shows the login error text, 1 shows the success alert with
                                // RQ_SAVE_OK, and -1 reports a wrong old password.
                                switch (resp.getStatus()){
                                    case 0:
                                        Common.showAlertSimple(getActivity(), R.string.l_login_ko1, getChildFragmentManager(), 0);
                                        break;
                                    case 1:
                                        Common.showAlertSimple(getActivity(),R.string.m_modify_ok,getChildFragmentManager(),RQ_SAVE_OK);
                                        break;
                                    case -1:
                                        Common.showAlertSimple(getActivity(), R.string.pass_old_error, getChildFragmentManager(), 0);
                                        break;
                                }
                            }
                        }
                    });
                }
            };
        }else{
            Common.toast(getActivity(), getString(R.string.fill_fields_correctly), Toast.LENGTH_LONG);
        }


        return listener;
    }
}
