/*
 * Lets the user type a place name, geocodes it with the platform Geocoder and opens the next
 * screen with the chosen coordinates. A search starts from the keyboard's search action or from
 * the search icon. makeSearch asks for up to seven matches and goes straight to workWithLocation
 * when there is exactly one. With more, it stores them in mDirections and shows a list dialog,
 * which gets its adapter and item listener from this fragment's ListDialog factory methods, keyed
 * by RQ_ADDRESS. mDirections must therefore be filled before the dialog is shown.
 */
package com.welmelio.wazypark.fragment;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterListAddressDialog;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.util.Common;

import java.io.IOException;
import java.util.List;

public class PointsSearchFragment extends Fragment implements View.OnClickListener, ListDialog.ListDialogFactory {
    /**
     * Request code given to the address dialog; getAdapter and getItemClickListener switch on it,
     * so any other code gets null from both.
     */
    private static final int RQ_ADDRESS = 1;

    // Layout
    ImageButton mClear;
    EditText mEditSearch;
    ImageView mSearch;

    private ListDialog mDialogAddress;
    /**
     * Geocoder matches from the last search that found more than one; getAdapter reads it when the
     * dialog builds its list.
     */
    private List<Address> mDirections;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_campaign_search, container, false);

        mEditSearch = (EditText) v.findViewById(R.id.edit_search);
        // Returns true only when the field has text and the action is IME_ACTION_SEARCH; otherwise
        // it returns false, so nothing is searched and the key is left to the default handling.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean retValue = false;
                if (!mEditSearch.getText().toString().isEmpty()) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        makeSearch(mEditSearch.getText().toString());
                        retValue = true;
                    }
                }
                return retValue;
            }
        });

        mClear = (ImageButton) v.findViewById(R.id.search_delete);
        mClear.setOnClickListener(this);

        mSearch = (ImageView) v.findViewById(R.id.im_search);
        mSearch.setOnClickListener(this);

        // Created once per view; the same instance is reused for every search with several
        // matches, which is why makeSearch checks isAdded before showing it.
        mDialogAddress = ListDialog.get(LanguageLoader.getInstance().get(getActivity(), R.string.search), null, RQ_ADDRESS, 1);
        // Makes this fragment the dialog's target fragment.
        mDialogAddress.setTargetFragment(this, 0);

        mEditSearch.requestFocus();

        // The keyboard is requested 200 ms after requestFocus rather than at once, so the new view
        // has time to be attached and focused before showSoftInput runs.
        mEditSearch.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mEditSearch, 0);
            }
        }, 200);

        return v;
    }

    @Override
    public void onClick(View view) {

        // Clearing only empties the field. The search icon passes the text as it is, without the
        // empty check that the editor action applies.
        switch (view.getId()) {
            case R.id.search_delete:
                mEditSearch.setText("");
                break;

            case R.id.im_search:
                makeSearch(mEditSearch.getText().toString());
                break;
        }

    }

    @SuppressWarnings("ConstantConditions")
    private void makeSearch(String text) {

        // Geocoder.getFromLocationName is synchronous, so the lookup runs on the UI thread that
        // delivered the click or editor action.
        Geocoder geocoder = new Geocoder(getActivity());
        try {
            // Asks for at most seven matches. With three results, for example, the list is kept
            // and the dialog is offered. With one, the next screen opens directly. With none, or a
            // null list, the search error alert is shown.
            List<Address> list = geocoder.getFromLocationName(text, 7);

            if (list != null) {
                if (list.size() > 1) {
                    mDirections = list;
                    // Prevents showing the same dialog instance twice if another search with
                    // several matches runs while it is still open.
                    if (!mDialogAddress.isAdded()) {
                        mDialogAddress.show(getChildFragmentManager(), "");
                    }
                } else if (!list.isEmpty()) {
                    workWithLocation((float) list.get(0).getLatitude(), (float) list.get(0).getLongitude());
                } else {
                    Common.showAlertSimple(getActivity(), R.string.error_search, getChildFragmentManager(), 0);
                }
            } else {
                Common.showAlertSimple(getActivity(), R.string.error_search, getChildFragmentManager(), 0);
            }
        } catch (IOException e) {
            // On an I/O failure the trace is printed and the user sees the error alert.
            e.printStackTrace();
            Common.showAlertSimple(getActivity(), R.string.error_search, getChildFragmentManager(), 0);
        } catch (Exception e) {
            Common.logError("Error", "Error dismissing dialog");
        }
    }

    /**
     * Handed to the address dialog by getItemClickListener. It relies on the adapter returning an
     * Address for each position, and passes that address's coordinates on.
     */
    private AdapterView.OnItemClickListener mAddressItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            ListView list = (ListView) parent;
            Address address = (Address) list.getItemAtPosition(position);

            workWithLocation((float) address.getLatitude(), (float) address.getLongitude());
        }
    };

    /**
     * Coordinates are narrowed from double to float. Latitude is stored under coordX and longitude
     * under coordY, then handed to FlowController with screen code 45.
     */
    private void workWithLocation(float latitude, float longitude) {

        Bundle extras = new Bundle();
        extras.putFloat("coordX", latitude);
        extras.putFloat("coordY", longitude);
        FlowController.startActivity(getActivity(), 45, false, extras, false);
    }


    @Override
    public View.OnClickListener getClickListener(ListDialog dialog) {
        // No button listener is supplied; a tap on an address item is the dialog's only handled
        // interaction.
        return null;
    }

    @Override
    public BaseAdapter getAdapter(ListDialog dialog) {
        BaseAdapter retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_ADDRESS:
                retVal = new AdapterListAddressDialog(getActivity(), mDirections);
                break;

            default:
                break;
        }
        return retVal;
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener(ListDialog dialog) {
        AdapterView.OnItemClickListener retVal = null;
        switch (dialog.getRequestCode()) {
            case RQ_ADDRESS:
                retVal = mAddressItemListener;
                break;

            default:
                break;
        }
        return retVal;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard that onCreateView opened, each time the fragment pauses.
        Functions.hideKeyBoard(getActivity(), mEditSearch);
    }
}
