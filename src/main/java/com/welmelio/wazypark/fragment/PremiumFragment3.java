/*
 * Shows the user's chat conversations in a tab, split into "my chats" and "other chats" by a
 * two-button radio selector. Each resume, and each setCase call, fetches both lists from the
 * GetChats service, keeps them in two fields, builds a fresh adapter for the selected case and
 * records the unread-update count in preferences. Tapping a row opens that chat, while tapping its
 * delete control stores the row position and shows a confirmation dialog. The dialog's positive
 * button calls the DeleteChat service and, on success, removes the row locally. mCase and mPos are
 * the shared state that ties the selector, adapter clicks and dialog callbacks together.
 */
package com.welmelio.wazypark.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterChats;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGetChats;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.model.Chat;
import com.welmelio.wazypark.util.Common;

import java.util.ArrayList;

public class PremiumFragment3 extends PremiumParkingFragment.PlaceholderFragment implements AlertDialog.OnClickListenerDialogFactory {
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code given to the confirmation dialog, so getClickListener can tell the delete
     * dialog apart from others.
     */
    private static final int RQ_DELETE = 10;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private AdapterChats mAdapter;
    /**
     * Both lists stay null until the first successful refresh, then are replaced wholesale by each
     * later response.
     */
    private ArrayList<Chat> mItemsM, mItemsO;
    /**
     * Placeholder view made visible by checkEmpty when the selected list has no items.
     */
    private View mEmpty;
    /**
     * Row position of the chat awaiting delete confirmation; -1 means no row is pending.
     */
    private int mPos = -1;
    // 1 = my chats, 2 = other chats
    private int mCase = 1;
    private RadioButton mRbMy, mRbOther;

    /**
     * Stores the section number in the fragment arguments, so it survives the framework
     * re-creating the fragment.
     */
    public static PremiumFragment3 newInstance(int section) {
        PremiumFragment3 f = new PremiumFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, section);
        f.setArguments(args);
        return f;
    }

    public PremiumFragment3() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_premium3, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        mEmpty = (View) rootView.findViewById(R.id.empty);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        RadioGroup mRgType = (RadioGroup) rootView.findViewById(R.id.rgSelector);
        mRbMy = (RadioButton) rootView.findViewById(R.id.chat_mine);
        mRbMy.setText(LanguageLoader.getInstance().get(getString(R.string.chats_mine)));
        mRbOther = (RadioButton) rootView.findViewById(R.id.chat_other);
        mRbOther.setText(LanguageLoader.getInstance().get(getString(R.string.chats_other)));

        // Switching tabs swaps the highlight colours and rebuilds the adapter from the
        // already-fetched list, without a network call; any exception is only logged.
        mRgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.chat_mine: {
                        try {
                            mRbMy.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            mRbOther.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            mCase = 1;
                            prepareList(mItemsM);
                        } catch (Exception e) {
                            Log.e("wazypark", e.toString());
                        }
                        break;
                    }
                    case R.id.chat_other: {
                        try {
                            mCase = 2;
                            mRbMy.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                            mRbOther.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                            prepareList(mItemsO);
                        } catch (Exception e) {
                            Log.e("wazypark", e.toString());
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches both chat lists every time the fragment becomes visible again.
        refresh();
    }

    /**
     * Needs onCreateView to have run, because it touches the radio buttons. Checking a button
     * fires the selector listener, which re-renders from cached data before refresh replaces it
     * with fresh data.
     */
    public void setCase(int c) {
        mCase = c;
        if (mCase == 1) {
            mRbMy.setChecked(true);
        } else if (mCase == 2) {
            mRbOther.setChecked(true);
        }
        refresh();
    }

    /**
     * Chooses the list by mCase; any value other than 1 or 2 leaves the placeholder's visibility
     * unchanged.
     */
    private void checkEmpty() {
        switch (mCase) {
            case 1: {
                if (mItemsM.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                if (mItemsO.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.GONE);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Removes the pending row from the list matching mCase and animates its removal, then
     * re-checks whether the placeholder should show; nothing happens when mPos is -1.
     */
    private void deleteChat() {
        if (mPos != -1) {
            if (mCase == 1) {
                mItemsM.remove(mPos);
            } else {
                mItemsO.remove(mPos);
            }
            mAdapter.notifyItemRemoved(mPos);
            checkEmpty();
        }
    }

    @Override
    public View.OnClickListener getClickListener(AlertDialog dialog) {
        // Only the delete dialog gets a listener; any other request code returns null.
        switch (dialog.getRequestCode()) {
            case RQ_DELETE: {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Only the positive button acts; any other button in the dialog falls
                            // through with no effect.
                            case R.id.possitive: {
                                final Chat item;
                                // The chat is captured now, so the network callback can later find
                                // it by identity even if the lists have been reloaded.
                                if (mCase == 1) {
                                    item = mItemsM.get(mPos);
                                } else {
                                    item = mItemsO.get(mPos);
                                }
                                ArrayList<String> params = new ArrayList<String>();
                                // The request parameters are, in order, the chat id and its site
                                // type.
                                params.add(item.getIdChat());
                                params.add(item.getTypeSite());
                                RestConn r = new RestConn();
                                r.makeConnAsync(getActivity(), "SiteService/DeleteChat", true, params, RespStatus.class, new RestConn.ConnListener() {
                                    @Override
                                    public void onConnectionComplete(Object response) {
                                        RespStatus resp = (RespStatus) response;
                                        if (resp != null) {
                                            // A null response is ignored. Status 0 shows an error
                                            // alert, 1 means deleted, and any other status does
                                            // nothing.
                                            switch (resp.getStatus()) {
                                                case 0: {
                                                    Common.showAlertSimple(getActivity(), R.string.error_delete_chat, getChildFragmentManager(), 0);
                                                    break;
                                                }
                                                case 1: {
                                                    // The position is looked up again, because a refresh
                                                    // may have replaced the lists or moved the row since
                                                    // the dialog opened. If the chat is not in the list
                                                    // for the current mCase, it is removed from the
                                                    // other list, without touching the adapter.
                                                    mPos = (mCase == 1 ? mItemsM : mItemsO).indexOf(item);
                                                    if (mPos != -1) {
                                                        deleteChat();
                                                    } else {
                                                        (mCase == 1 ? mItemsO : mItemsM).remove(item);
                                                    }
                                                    break;
                                                }
                                                default: {
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                });
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                };
            }
            default:
                return null;
        }
    }

    public void refresh() {
        RestConn r = new RestConn();
        // Called without parameters. When the response is null, the lists, adapter and preferences
        // are all left as they were.
        r.makeConnAsync(getActivity(), "SiteService/GetChats", true, null, RespGetChats.class, new RestConn.ConnListener() {
            @Override
            public void onConnectionComplete(Object response) {
                RespGetChats r = (RespGetChats) response;
                if (r != null) {
                    mItemsM = r.getMyChats();
                    mItemsO = r.getOtherChats();
                    // Attaches the layout manager that onCreateView created, so the list gets it
                    // once data arrives.
                    mRecyclerView.setLayoutManager(mLinearLayoutManager);
                    if (mCase == 1) {
                        prepareList(mItemsM);
                    } else {
                        prepareList(mItemsO);
                    }
                    // For example, 3 updates stores 3 under "numMessages" and true under
                    // "updates". A count of 0 or less removes both keys instead.
                    if (r.getUpdates() > 0) {
                        Common.putValPrefs(getActivity(), "numMessages", r.getUpdates(), 2);
                        Common.putValPrefs(getActivity(), "updates", true, 1);
                    } else {
                        Common.removeValPrefs(getActivity(), "numMessages");
                        Common.removeValPrefs(getActivity(), "updates");
                    }
                }
            }
        });
    }

    /**
     * Builds a new adapter on every call. The click listener captures this exact list, so
     * positions it reports index into the list shown, not whichever list mCase names later.
     */
    private void prepareList(final ArrayList<Chat> items) {
        mAdapter = new AdapterChats(getActivity(), items);
        mAdapter.setOnItemClickListener(new AdapterChats.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Chat c = items.get(position);
                switch (v.getId()) {
                    // Deletion waits for confirmation: the position is stored here, and the dialog
                    // reports back through getClickListener with RQ_DELETE.
                    case R.id.delete: {
                        mPos = position;
                        AlertDialog.get(PremiumFragment3.this.getString(R.string.sure_delete_chat), RQ_DELETE, 1).show(PremiumFragment3.this.getChildFragmentManager(), "");
                        break;
                    }
                    default: {
                        Bundle extras = new Bundle();
                        int type;
                        // A site type of "SitePremium" gives distType 10, and every other type,
                        // such as any other string, gives 11. The value is passed to the chat
                        // screen along with the chat id.
                        if (c.getTypeSite().equals("SitePremium")) {
                            type = 10;
                        } else {
                            type = 11;
                        }
                        extras.putInt("distType", type);
                        extras.putString("idChat", c.getIdChat());
                        FlowController.startActivity(PremiumFragment3.this.getActivity(), 50, false, extras, false);
                        break;
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Called after each adapter rebuild, so the placeholder always matches the list just
        // shown.
        checkEmpty();
    }
}
