/*
 * Lists OfferListDetail items, passed in through the fragment arguments, in a RecyclerView using
 * AdapterOportunistaList. newInstance puts the list into the arguments, onCreate reads it back
 * into mPois, and onCreateView gives that same list to the adapter. Because of this, positions
 * reported by clicks index straight into mPois. When a stored user exists, a click fetches the
 * offer's details from ServicesService/OfferDetail and opens the detail flow. Otherwise it opens
 * another flow titled with the points menu text.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterOportunistaList;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespOfferDetail;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.model.OfferListDetail;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class OportunistaListFragment extends Fragment {

    private static final String ARG_ITEMS = "itemsList";

    AdapterOportunistaList mAdapter;
    private ArrayList<OfferListDetail> mPois;

    /**
     * Use this factory rather than the constructor, so the list travels in the arguments and is
     * available again when the fragment is recreated.
     */
    public static OportunistaListFragment newInstance(ArrayList<OfferListDetail> items) {
        OportunistaListFragment fragment = new OportunistaListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPois stays null and is handed to the adapter as it is.
        if (getArguments() != null) {
            mPois = (ArrayList<OfferListDetail>) getArguments().getSerializable(ARG_ITEMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_oportunista_list, container, false);

        RecyclerView rec = (RecyclerView) v.findViewById(R.id.RecView);
        // A fixed size lets RecyclerView skip measuring itself again when item contents change.
        rec.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rec.setLayoutManager(mLayoutManager);

        mAdapter = new AdapterOportunistaList(getActivity(), mPois);
        mAdapter.setOnItemClickListener(new AdapterOportunistaList.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // A "storage_user" entry, written by the login screen on success, marks a
                // logged-in session. Without it the click goes to code 4 with the menu_points
                // title instead of loading details.
                User u = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);
                if(u!=null) {
                    // Declared final so the async callback can use the same item. position is the
                    // adapter index, and it matches mPois because the adapter was built from this
                    // list.
                    final OfferListDetail item = mPois.get(position);

                    RestConn r = new RestConn();
                    // Only the offer id is sent. On status 1 the tapped item, the returned company
                    // info and the returned offers are bundled, the analytics event is logged and
                    // code 46 starts. Status 0 shows the connection alert; other statuses do
                    // nothing.
                    r.makeConnAsync(getActivity(), "ServicesService/OfferDetail", true, item.getIdOffer(), RespOfferDetail.class, new RestConn.ConnListener() {
                        @Override
                        public void onConnectionComplete(Object response) {
                            RespOfferDetail resp = (RespOfferDetail) response;
                            if (resp != null) {
                                switch (resp.getStatus()) {
                                    case 0:
                                        Common.showAlertSimple(getActivity(), R.string.conn_ko_tittle, getChildFragmentManager(), 0);
                                        break;
                                    case 1:

                                        Bundle extras = new Bundle();
                                        extras.putParcelable("offer", item);
                                        extras.putParcelable("infoCompany", resp.getInfoCompany());
                                        extras.putSerializable("offers", resp.getOffers());

                                        Common.analytics(getActivity(), Events.EVENT_PUNTOS_LISTADO_OPORTUNISTA, new ArrayMap<String, String>());
                                        FlowController.startActivity(getActivity(), 46, false, extras, false);
                                        break;
                                }
                            }
                        }
                    });
                }
                else{
                    Bundle extras = new Bundle();
                    extras.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.menu_points)));
                    FlowController.startActivity(getActivity(), 4, false, extras, false);
                }
            }
        });

        rec.setAdapter(mAdapter);
        // Vertical, not reversed; this manager replaces the one set above and is the one in effect
        // once the view is returned.
        rec.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        return v;
    }
}
