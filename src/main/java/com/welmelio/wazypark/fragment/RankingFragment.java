/*
 * Shows a ranking screen with two tabs: a personal panel with the user's level, range and road
 * image, and a list of ranking positions for a weekly or an overall period. onViewCreated closes
 * the host drawer, binds the toolbar and layout views in initViews, then locks the screen to
 * portrait. initViews reads the stored user; if there is one, it requests the level
 * asynchronously, and if not, it shows anonymous placeholders. Each period's ranking is fetched
 * once, and the response and adapter are kept in fields for reuse. fillMyUser writes the user's
 * own row from whichever response is active, and both click targets go through onClickB.
 */
package com.welmelio.wazypark.fragment;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.adapter.AdapterRanking;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespLevel;
import com.welmelio.wazypark.connection.response.RespRanking;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

public class RankingFragment extends Fragment  implements View.OnClickListener{

    /**
     * Built in initViews from a loading text and an animation resource, and made non-cancelable so
     * it cannot be dismissed by back or an outside touch.
     */
    AlertDialog mLoadingDialog;

    private ListView mList;

    /**
     * Last ranking response for each period, set by the network callbacks and read again when the
     * same period is selected later.
     */
    private RespRanking mRespWeek;
    private RespRanking mRespAll;

    /**
     * mLinMe holds the personal level panel and mLinAll the ranking list. mLinPos is the user's
     * own-position row, which is visible only on the "all" tab when a user is stored.
     */
    private LinearLayout mLinMe;
    private LinearLayout mLinAll;
    private LinearLayout mLinPos;
    DrawerLayout mDrawerLayout;

    RadioGroup mRadioGroupUp;
    RadioButton mMe;
    RadioButton mAll;

    RadioGroup mRadioGroupRank;
    RadioButton mWeek;
    RadioButton mAllRank;

    TextView mLevel;
    TextView mPosition;
    TextView mTitle;
    TextView mAlias;

    TextView mMyPos;
    TextView mMyPoints;

    ImageView mImgLevel;
    ImageView mImgRoad;

    ImageButton mHome;

    /**
     * Stays null until that period's ranking loads with status 1, so a null adapter is what
     * triggers a fetch when the period is selected.
     */
    AdapterRanking mAdapterWeek;
    AdapterRanking mAdapterAll;

    Button mSeeLevels;

    /**
     * Loaded from storage under "storage_user"; null means anonymous, which skips the level
     * request and hides the own-position row.
     */
    User mUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        return inflater.inflate(R.layout.fragment_ranking, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host is cast to MainActivity to reach its drawer, so this fragment only works inside
        // that activity.
        mDrawerLayout = ((MainActivity) getActivity()).getDrawer();
        if(mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mDrawerLayout.closeDrawers();
        }

        initViews(view);

        if(getActivity()!=null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initViews(View view){

        ((MainActivity)getActivity()).showToolBar();
        Toolbar toolBar = ((MainActivity)getActivity()).getToolBar();

        mHome = (ImageButton)toolBar.findViewById(R.id.home_bt);
        mHome.setOnClickListener(this);
        mHome.setVisibility(View.VISIBLE);

        ImageButton info = (ImageButton)toolBar.findViewById(R.id.info_points);
        info.setVisibility(View.GONE);

        mTitle = (TextView)toolBar.findViewById(R.id.title);

        mMyPos = (TextView)view.findViewById(R.id.my_position);
        mAlias = (TextView)view.findViewById(R.id.my_alias);
        mMyPoints = (TextView)view.findViewById(R.id.my_points);

        // Every visible text is looked up through LanguageLoader using the resource string as the
        // key.
        mTitle.setText(LanguageLoader.getInstance().get(getString(R.string.menu_ranking)));

        mList = (ListView)view.findViewById(R.id.list);

        mRadioGroupUp = (RadioGroup) view.findViewById(R.id.lin_buttons);
        mMe = (RadioButton) view.findViewById(R.id.bt_me);
        mAll = (RadioButton) view.findViewById(R.id.bt_all);

        mRadioGroupRank = (RadioGroup) view.findViewById(R.id.lin_ranking_time);
        mWeek = (RadioButton) view.findViewById(R.id.bt_week);
        mAllRank = (RadioButton) view.findViewById(R.id.bt_total);

        mMe.setText(LanguageLoader.getInstance().get(getString(R.string.ranking_seg_yo)));
        mAll.setText(LanguageLoader.getInstance().get(getString(R.string.ranking_seg_all)));

        mWeek.setText(LanguageLoader.getInstance().get(getString(R.string.ranking_week)));
        mAllRank.setText(LanguageLoader.getInstance().get(getString(R.string.ranking_total)));

        mLinMe = (LinearLayout)view.findViewById(R.id.me);
        mLinAll = (LinearLayout)view.findViewById(R.id.all);
        mLinPos = (LinearLayout)view.findViewById(R.id.lin_my_pos);

        mLevel = (TextView)view.findViewById(R.id.txt_level);
        mPosition = (TextView)view.findViewById(R.id.txt_position);

        mImgLevel = (ImageView)view.findViewById(R.id.img_level);
        mImgRoad = (ImageView)view.findViewById(R.id.road);

        mSeeLevels = (Button)view.findViewById(R.id.see_levels);
        mSeeLevels.setOnClickListener(this);

        mLoadingDialog = LoadingDialog.get(getActivity(), R.string.dialog_connection_loading, R.raw.ripple);
        mLoadingDialog.setCancelable(false);

        mUser = (User)Common.getStorage(getActivity()).getSerializable("storage_user", null);

        if(mUser!=null){
            RestConn r = new RestConn();
            // The level request sends no body. With status 1, it fills the level and range texts,
            // writes the level id back into the stored user, and maps the level id and road image
            // to drawables through Common. Any other status shows a connection alert, and a null
            // response is ignored.
            r.makeConnAsync(getActivity(), "PointsService/GetLevel", true, null, RespLevel.class, new RestConn.ConnListener() {
                @Override
                public void onConnectionComplete(Object response) {
                    RespLevel resp = (RespLevel) response;
                    if(resp!=null){
                        if(resp.getStatus()==1){
                            mLevel.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.ranking_level_android)), resp.getLevel().getName()));
                            mPosition.setText(String.format(LanguageLoader.getInstance().get(getString(R.string.ranking_range_android)),
                                    resp.getLevel().getPosition()));
                            mUser.setIdLevel(resp.getLevel().getIdLevel());
                            // The updated user is saved again under the same key, so later reads
                            // of "storage_user" see the new level id.
                            Common.getStorage(getActivity()).putSerializable("storage_user", mUser);

                            int drawable = Common.getLevelRank(resp.getLevel().getIdLevel());
                            mImgLevel.setImageDrawable(ContextCompat.getDrawable(getActivity(),drawable));

                            int roadDraw = Common.getLevelRoad(resp.getLevel().getRoadImage());
                            mImgRoad.setImageDrawable(ContextCompat.getDrawable(getActivity(), roadDraw));

                        }else{
                            Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(),0);
                        }
                    }
                }
            });
        }else{

            // Anonymous users get fixed texts and the first avatar and road images instead of a
            // server call.
            mLevel.setText(LanguageLoader.getInstance().get(getString(R.string.ranking_level_anonymous)));
            mPosition.setText(LanguageLoader.getInstance().get(getString(R.string.ranking_range_anonymous)));
            mImgLevel.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.avatares_wazy_01));
            mImgRoad.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.img_road_01));
            mLinPos.setVisibility(View.GONE);
        }

        // This listener is attached before mMe.setChecked(true), so that call runs it once and
        // sets the starting panel visibility, tab colors and analytics event.
        mRadioGroupUp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.bt_me){
                    mLinMe.setVisibility(View.VISIBLE);
                    mLinAll.setVisibility(View.GONE);
                    mLinPos.setVisibility(View.GONE);
                    mMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                    mAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.stats_light_green));

                    Common.analytics(getActivity(), Events.EVENT_RANKING_YO, new ArrayMap<String, String>());

                }else{
                    mLinMe.setVisibility(View.GONE);
                    mLinAll.setVisibility(View.VISIBLE);
                    // The own-position row needs mUser because fillMyUser reads its alias.
                    if(mUser!=null) {
                        mLinPos.setVisibility(View.VISIBLE);
                    }else{
                        mLinPos.setVisibility(View.GONE);
                    }

                    mMe.setTextColor(ContextCompat.getColor(getActivity(), R.color.stats_light_green));
                    mAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                    Common.analytics(getActivity(), Events.EVENT_RANKING_ALL, new ArrayMap<String, String>());
                }
            }
        });

        mMe.setChecked(true);

        mRadioGroupRank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.bt_week){
                    if(mAdapterWeek!=null){
                        mList.setAdapter(mAdapterWeek);
                        // The cached path refills the own row because both periods write the same
                        // text views, so the other period may have left its values there.
                        if(mRespWeek.getRanking()!=null && mRespWeek.getRanking().getMyPosition()!=null && mUser!=null){
                            fillMyUser(mRespWeek);
                        }
                    }else {
                        RestConn r = new RestConn();
                        // The week button sends "1" as the request body and the total button sends
                        // "2"; otherwise both branches follow the same steps.
                        r.makeConnAsync(getActivity(), "PointsService/Ranking", true, "1", RespRanking.class, new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                mRespWeek = (RespRanking) response;
                                if(mRespWeek!=null){
                                    if(mRespWeek.getStatus()==1){

                                        // Anonymous users give the adapter a two-space alias
                                        // instead of a real one.
                                        String alias = "  ";
                                        if(mUser!=null){
                                            alias = mUser.getAlias();
                                            if(mRespWeek.getRanking().getMyPosition()!=null) {
                                                fillMyUser(mRespWeek);
                                            }
                                        }
                                        // The adapter is only created on status 1, so a failed
                                        // load leaves mAdapterWeek null and the next selection of
                                        // this period tries again.
                                        mAdapterWeek = new AdapterRanking(getActivity(), mRespWeek.getRanking().getPositions(), alias);
                                        mList.setAdapter(mAdapterWeek);
                                    }else{
                                        Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                    }
                                }
                            }
                        });

                    }
                }else if(checkedId == R.id.bt_total){

                    if(mAdapterAll!=null){
                        mList.setAdapter(mAdapterAll);
                        if(mRespAll.getRanking()!=null && mRespAll.getRanking().getMyPosition()!=null && mUser!=null){
                            fillMyUser(mRespAll);
                        }
                    }else{
                        RestConn r = new RestConn();
                        r.makeConnAsync(getActivity(), "PointsService/Ranking", true, "2", RespRanking.class, new RestConn.ConnListener() {
                            @Override
                            public void onConnectionComplete(Object response) {
                                mRespAll = (RespRanking) response;
                                if(mRespAll!=null) {
                                    if (mRespAll.getStatus() == 1) {

                                        String alias = "  ";
                                        if(mUser!=null){
                                            alias = mUser.getAlias();
                                            if(mRespAll.getRanking().getMyPosition()!=null) {
                                                fillMyUser(mRespAll);
                                            }
                                        }
                                        mAdapterAll = new AdapterRanking(getActivity(), mRespAll.getRanking().getPositions(), alias);
                                        mList.setAdapter(mAdapterAll);
                                    } else {
                                        Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        // Checking the total button runs the period listener at once, so the overall ranking loads
        // as soon as the screen opens.
        mAllRank.setChecked(true);
    }

    private void fillMyUser(RespRanking resp){
        mMyPos.setText(resp.getRanking().getMyPosition().getPosition());
        String alias = "@"+mUser.getAlias();
        mAlias.setText(alias);
        mMyPoints.setText(resp.getRanking().getMyPosition().getPoints());
    }

    /**
     * Each button logs an analytics event with an empty parameter map, then asks FlowController to
     * start another screen. Home passes true as the third argument and the levels button passes
     * false.
     */
    public void onClickB(View v) {

        switch (v.getId()) {

            case R.id.see_levels:
                Common.analytics(getActivity(), Events.EVENT_RANKING_VER_NIVELES, new ArrayMap<String, String>());
                FlowController.startActivity(getActivity(), 12,false,null, false);
                break;

            case R.id.home_bt:
                Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<String, String>());
                FlowController.startActivity(getActivity(), 35,true,null, false);
                break;
        }
    }

    /**
     * Both click targets registered in initViews come through here.
     */
    @Override
    public void onClick(View v) {
        onClickB(v);
    }
}
