/*
 * Android fragment that shows and edits the user's glove-box personal data. When the view is
 * created it fetches the user from "GloveBoxService/GetDataUser" and fills the text fields and the
 * three selection ids: gender, licence years and licence points. Three ListDialogs target this
 * fragment, which supplies their adapters and item listeners by request code. A pick in any of
 * them updates a label and its id field. The option lists are loaded in the background on every
 * resume and cached in fields. Save posts the field texts and the three ids to
 * "GloveBoxService/UpdateDataUser" and shows an alert according to the response status.
 */
package com.welmelio.wazypark.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.bodyrequest.BodyUpdateMyData;
import com.welmelio.wazypark.connection.response.RespGuMyData;
import com.welmelio.wazypark.connection.response.RespGuMyVehicle;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.model.Gender;
import com.welmelio.wazypark.model.GloveBoxUser;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.PointCarnet;
import com.welmelio.wazypark.model.YearCarnetType;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;

/**
 * Profile Data
 */

public class ProfileDataFragment extends Fragment implements ListDialog.ListDialogFactory, View.OnClickListener, AlertDialog.OnClickListenerDialogFactory {

    /**
     * Request codes for the three list dialogs; each dialog is built and targeted with its own
     * code, and getAdapter and getItemClickListener switch on dialog.getRequestCode() to tell them
     * apart.
     */
    final private static int RQ_GENDER = 1;

    final private static int RQ_YEARS_CARNET = 2;
    final private static int RQ_POINTS = 3;

    private EditText mName;
    private EditText mSurname;
    private EditText mBirth;
    private EditText mNif;
    private EditText mPostal;
    private TextView mGender;
    private TextView mYear;
    private TextView mPoints;

    private ListDialog mDialogGender;
    private ListDialog mDialogYears;
    private ListDialog mDialogPoints;
    /**
     * Cached option lists for the dialogs; null until LoadTask finishes or getAdapter fills them
     * on first use.
     */
    private ArrayList<ObjetoFilter> mGenders;
    private ArrayList<ObjetoFilter> mPointsA;
    private ArrayList<ObjetoFilter> mYears;
    /**
     * Selected ids that are sent on save; they stay 0 until loaded user data or a dialog pick sets
     * them, so saving before either sends 0.
     */
    private int mIdGender = 0;
    int mIdYearsCarnet = 0;
    int mIdPoint = 0;

    /**
     * Info button and eight icon rows, hidden in initViews unless the stored country is "ES".
     */
    Button mInfoBt;
    LinearLayout mIcons1;
    LinearLayout mIcons2;
    LinearLayout mIcons3;
    LinearLayout mIcons4;
    LinearLayout mIcons5;
    LinearLayout mIcons6;
    LinearLayout mIcons7;
    LinearLayout mIcons8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // Analytics
        Common.analytics(getActivity(), Events.EVENT_GUANTERA_DATOS, new ArrayMap<>());

        // Loads the current user once per view creation; a null response leaves every field empty
        // and every id at 0.
        RestConn r = new RestConn();
        r.makeConnAsync(getActivity(), "GloveBoxService/GetDataUser", true, null, RespGuMyData.class,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        RespGuMyData resp = (RespGuMyData) response;
                        if (resp != null) {
                            loadData(resp.getUser());
                        }
                    }
                });

    }

    /**
     * Expects a non-null user, since it is dereferenced without a check. Points, gender and
     * licence years are optional: when one is null its label and id keep their previous values.
     */
    private void loadData(GloveBoxUser user) {
        mName.setText(user.getName());
        mSurname.setText(user.getSurname());
        mBirth.setText(user.getYear());
        mNif.setText(user.getNif());

        if (user.getPointsCarnet() != null) {
            mPoints.setText(String.valueOf(user.getPointsCarnet().getPoints()));
            // The point id arrives as a string and is parsed, so a non-numeric id throws
            // NumberFormatException here.
            mIdPoint = Integer.parseInt(user.getPointsCarnet().getIdPoint());
        }

        mPostal.setText(user.getZip());

        if (user.getGender() != null) {
            mGender.setText(user.getGender().getGender());
            mIdGender = user.getGender().getIdGender();
        }

        if (user.getYearsCarnet() != null) {
            mYear.setText(user.getYearsCarnet().getDescription());
            mIdYearsCarnet = user.getYearsCarnet().getIdYear();
        }

    }

    /**
     * Binds the views and sets this fragment as click listener for the points, gender, year,
     * terms, info and save views. It must run before loadData or onClick, which use these fields.
     */
    private void initViews(View view) {

        mName = (EditText) view.findViewById(R.id.gu_name);
        mSurname = (EditText) view.findViewById(R.id.gu_surname);
        mBirth = (EditText) view.findViewById(R.id.gu_birth);
        mNif = (EditText) view.findViewById(R.id.gu_nif);
        mPoints = (TextView) view.findViewById(R.id.gu_points);
        mPoints.setOnClickListener(this);
        mPostal = (EditText) view.findViewById(R.id.gu_postal);
        mGender = (TextView) view.findViewById(R.id.gu_gender);
        mGender.setOnClickListener(this);
        mYear = (TextView) view.findViewById(R.id.gu_year);
        mYear.setOnClickListener(this);
        TextView terms = (TextView) view.findViewById(R.id.new_terms);
        terms.setOnClickListener(this);

        // Each dialog is created once per view and reused; onClick only shows it again.
        mDialogGender =
                ListDialog.get(getString(R.string.r2_gender),
                        getString(R.string.r2_gender_sub),
                        RQ_GENDER,
                        1);
        mDialogGender.setTargetFragment(this, RQ_GENDER);

        mDialogYears =
                ListDialog.get(getString(R.string.gu_carnet_year),
                        "",
                        RQ_YEARS_CARNET,
                        1);
        mDialogYears.setTargetFragment(this, RQ_YEARS_CARNET);

        mDialogPoints =
                ListDialog.get(getString(R.string.gu_points_carnet),
                        "",
                        RQ_POINTS,
                        1);
        mDialogPoints.setTargetFragment(this, RQ_POINTS);

        terms.setVisibility(View.VISIBLE);

        mInfoBt = (Button) view.findViewById(R.id.bt_info);
        mInfoBt.setOnClickListener(this);

        Button save = (Button) view.findViewById(R.id.save);
        save.setOnClickListener(this);

        mIcons1 = (LinearLayout) view.findViewById(R.id.icons1);
        mIcons2 = (LinearLayout) view.findViewById(R.id.icons2);
        mIcons3 = (LinearLayout) view.findViewById(R.id.icons3);
        mIcons4 = (LinearLayout) view.findViewById(R.id.icons4);
        mIcons5 = (LinearLayout) view.findViewById(R.id.icons5);
        mIcons6 = (LinearLayout) view.findViewById(R.id.icons6);
        mIcons7 = (LinearLayout) view.findViewById(R.id.icons7);
        mIcons8 = (LinearLayout) view.findViewById(R.id.icons8);

        // Reads the "country" preference with "ES" as its default. A stored "FR" hides the info
        // button and all icon rows, while a missing value falls back to "ES" and keeps them shown.
        if(!Common.getValPrefs(getActivity(), "country", "ES", 3).equals("ES")) {
            mInfoBt.setVisibility(View.GONE);
            mIcons1.setVisibility(View.GONE);
            mIcons2.setVisibility(View.GONE);
            mIcons3.setVisibility(View.GONE);
            mIcons4.setVisibility(View.GONE);
            mIcons5.setVisibility(View.GONE);
            mIcons6.setVisibility(View.GONE);
            mIcons7.setVisibility(View.GONE);
            mIcons8.setVisibility(View.GONE);
        }

    }

    /**
     * Starts a new LoadTask on every resume, so the cached option lists are reloaded each time the
     * fragment returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadTask load = new LoadTask();
        load.execute();
    }

    /**
     * An alert with request code 1 moves focus to the name field; for every alert this returns
     * null, so no custom click listener is supplied.
     */
    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        switch (dialog.getRequestCode()) {
            case 1: {
                mName.requestFocus();
                break;
            }
        }
        return null;
    }

    /**
     * Dispatches taps by view id; unknown ids fall to the empty default.
     */
    @Override
    public void onClick(View v) {
        Bundle extras;
        switch (v.getId()) {
            case R.id.new_terms: {
                extras = new Bundle();
                // Opens FlowController screen 2 with the localized terms URL and title as extras.
                extras.putString("url", LanguageLoader.getInstance().get(getActivity(), R.string.splash_url_terms));
                extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
                FlowController.startActivity(getActivity(), 2, false, extras, false);
                break;
            }
            case R.id.save: {
                Common.analytics(getActivity(), Events.EVENT_GUANTERA_DATOS_GUARDAR, new ArrayMap<>());

                // Builds the request from the raw text of the fields, unvalidated. Gender goes as
                // a string, while years and points go as ints taken from the stored ids, not from
                // the labels.
                BodyUpdateMyData b = new BodyUpdateMyData(mName.getText().toString(),
                        mSurname.getText().toString(),
                        String.valueOf(mIdGender),
                        mNif.getText().toString(),
                        mPostal.getText().toString(),
                        mBirth.getText().toString(),
                        mIdYearsCarnet,
                        mIdPoint
                );

                RestConn r = new RestConn();
                r.makeConnAsync(getActivity(), "GloveBoxService/UpdateDataUser", true, b, RespGuMyVehicle.class,
                        new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                RespGuMyVehicle resp = (RespGuMyVehicle) response;
                                if (resp != null) {
                                    // Status 0 shows the connection-failure alert and 1 the
                                    // success alert; any other status, or a null response, shows
                                    // nothing.
                                    switch (resp.getStatus()) {
                                        case 0:  {Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0); break;}
                                        case 1: {Common.showAlertSimple(getActivity(), R.string.m_modify_ok, getChildFragmentManager(), 1); break;}
                                    }
                                }
                            }
                        });

                break;
            }
            case R.id.gu_year: {
                // The isAdded guard stops a second show of the same dialog instance on a quick
                // double tap, which the fragment manager would reject because the fragment is
                // already added.
                if (!mDialogYears.isAdded()) {
                    mDialogYears.show(getFragmentManager(), "");
                    mDialogYears.setCancelable(true);
                }
                break;
            }
            case R.id.gu_gender: {
                if (!mDialogGender.isAdded()) {
                    mDialogGender.show(getFragmentManager(), "");
                    mDialogGender.setCancelable(true);
                }
                break;
            }
            case R.id.bt_info: {
                // Opens FlowController screen 20 with no extras.
                FlowController.startActivity(getActivity(), 20, false, null, false);
                break;
            }
            case R.id.gu_points: {
                if (!mDialogPoints.isAdded()) {
                    mDialogPoints.show(getFragmentManager(), "");
                    mDialogPoints.setCancelable(true);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * List dialogs get no extra click listener; row taps go through getItemClickListener.
     */
    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        return null;
    }
    /**
     * Uses the cached list when LoadTask has already filled it. Otherwise it loads the list
     * synchronously on the calling thread and caches it, so a later call reuses it. An unknown
     * request code returns a null adapter.
     */
    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        UtilsLoader u = new UtilsLoader(getActivity());
        switch (dialog.getRequestCode()) {
            case RQ_GENDER: {
                if (mGenders != null) {
                    retVal = new AdapterFilterList(getActivity(), mGenders);
                } else {
                    ArrayList<ObjetoFilter> genders = new ArrayList<>();
                    genders.addAll(u.getGenders());
                    retVal = new AdapterFilterList(getActivity(), genders);
                    mGenders = genders;
                }
                break;
            }
            case RQ_YEARS_CARNET: {
                if (mYears != null) {
                    retVal = new AdapterFilterList(getActivity(), mYears);
                } else {
                    ArrayList<ObjetoFilter> years = new ArrayList<>();
                    years.addAll(u.getYearsCarnet());
                    retVal = new AdapterFilterList(getActivity(), years);
                    mYears = years;
                }
                break;
            }
            case RQ_POINTS: {
                if (mPointsA != null) {
                    retVal = new AdapterFilterList(getActivity(), mPointsA);
                } else {
                    ArrayList<ObjetoFilter> points = new ArrayList<>();
                    points.addAll(u.getPointsCarnet());
                    retVal = new AdapterFilterList(getActivity(), points);
                    mPointsA = points;
                }
                break;
            }
        }

        return retVal;
    }
    /**
     * Maps each request code to its item listener; an unknown code returns null.
     */
    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_GENDER: {
                retVal = mGenderItemListener;
                break;
            }
            case RQ_YEARS_CARNET: {
                retVal = mYearsItemListener;
                break;
            }
            case RQ_POINTS: {
                retVal = mPointsItemListener;
                break;
            }
        }
        return retVal;
    }

    /**
     * Casts the tapped item to Gender, which relies on the list from getGenders holding Gender
     * objects. It updates the visible label and the id sent on save.
     */
    private AdapterView.OnItemClickListener mGenderItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;

            Gender gender = (Gender) list.getItemAtPosition(position);

            mGender.setText(gender.getGender());

            mIdGender = gender.getIdGender();

        }

    };

    /**
     * Same pattern for licence years: the item is cast to YearCarnetType and its id is kept for
     * save.
     */
    private AdapterView.OnItemClickListener mYearsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;

            YearCarnetType gender = (YearCarnetType) list.getItemAtPosition(position);

            mYear.setText(gender.getDescription());

            mIdYearsCarnet = gender.getIdYear();

        }

    };

    /**
     * Same pattern for points: the item is cast to PointCarnet.
     */
    private AdapterView.OnItemClickListener mPointsItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListView list = (ListView) parent;

            PointCarnet point = (PointCarnet) list.getItemAtPosition(position);

            mPoints.setText(point.getPoints());

            // The point id is a string here too, parsed as in loadData.
            mIdPoint = Integer.parseInt(point.getIdPoint());
        }

    };

    /**
     * Loads all three option lists off the main thread and then hands them to the fragment in
     * onPostExecute. The fragment's list fields are therefore written only on the main thread,
     * where getAdapter also reads them.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

        private ArrayList<ObjetoFilter> genders;
        private ArrayList<ObjetoFilter> points;
        private ArrayList<ObjetoFilter> years;

        /**
         * Each run builds fresh lists; the Boolean result is always null and onPostExecute ignores
         * it.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            UtilsLoader u = new UtilsLoader(getActivity());
            genders = new ArrayList<>();
            points = new ArrayList<>();
            years = new ArrayList<>();
            genders.addAll(u.getGenders());
            points.addAll(u.getPointsCarnet());
            years.addAll(u.getYearsCarnet());

            return null;

        }

        /**
         * Replaces the cached lists wholesale; adapters already created keep whatever lists they
         * were given.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            mGenders = genders;
            mPointsA = points;
            mYears = years;
        }
    }
}
