/*
 * Presents a list in a dialog with an optional subtitle, action button and text filter, and
 * reports item taps, button taps and cancellation to the caller. Four get overloads put title,
 * subtitle, request code, choice mode, button label and filter flag into the arguments; onCreate
 * reads them, onCreateView builds and shows or hides the views, and onViewCreated asks the factory
 * for the list adapter. onAttach looks up two callback sources, one for the adapter and click
 * listeners and one for the cancel listener, each preferring the target fragment over the host
 * activity. Item and button taps forward to their listener and then dismiss the dialog.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.view.QButton;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.AdapterFilterList;
import com.welmelio.wazypark.util.Common;

public class ListDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnCancelListener {

    public static final int TYPE_SINGLE_BUTTON = 0;
    public static final int TYPE_DUAL_BUTTON = 1;

    private String mTitle;
    private String mSubtitle;
    private String mButton;

    /**
     * The -1 is replaced in onCreate: getInt returns 0 for a missing key, so only the
     * five-argument get with a nonzero filter shows the filter box.
     */
    private int mFilter=-1;


    /**
     * Passed straight to ListView.setChoiceMode, so callers must give one of the ListView
     * CHOICE_MODE constants.
     */
    private int mChoiceMode;

    /**
     * Caller-chosen request code returned by getRequestCode, letting one factory serve several
     * ListDialogs and tell them apart.
     */
    private int mId;

    /**
     * getAdapter is called once in onViewCreated; the two listener getters are called on each tap,
     * so they may return different listeners over time or null to ignore the tap.
     */
    public interface ListDialogFactory {
        BaseAdapter getAdapter(ListDialog fragment);

        AdapterView.OnItemClickListener getItemClickListener(ListDialog fragment);

        View.OnClickListener getClickListener(ListDialog fragment);
    }

    /**
     * Kept separate so a caller implements it only when it needs to react to cancellation.
     */
    public interface ListDialogCancelFactory{
        DialogInterface.OnCancelListener getCancelListener(ListDialog fragment);
    }

    private ListDialogFactory mFactory;
    private ListDialogCancelFactory mFactoryC;

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_CHOICE_MODE = "arg_type";
    private static final String ARG_ID = "arg_id";
    private static final String ARG_SUBTITLE = "arg_subtitle";
    private static final String ARG_BUTTON = "arg_button";
    private static final String ARG_FILTER = "arg_filter";

    private ListView mList;

    /**
     * Example: get("t", "s", 3, ListView.CHOICE_MODE_SINGLE) stores no button label or filter, so
     * onCreate reads null and 0 and both the button and the filter box stay hidden.
     */
    public static ListDialog get(String title, String subtitle,int reqCode, int choiceMode) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putInt(ARG_ID, reqCode);
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        ListDialog retVal = new ListDialog();
        retVal.setArguments(args);
        return retVal;
    }

    public static ListDialog get(String title, String subtitle,int reqCode, int choiceMode,int filter) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putInt(ARG_ID, reqCode);
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        args.putInt(ARG_FILTER,filter);

        ListDialog retVal = new ListDialog();
        retVal.setArguments(args);
        return retVal;
    }

    /**
     * No subtitle is stored here, so onCreate reads null and the subtitle view is hidden.
     */
    public static ListDialog get(String title, int reqCode, int choiceMode,String button) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ID, reqCode);
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        args.putString(ARG_BUTTON, button);

        ListDialog retVal = new ListDialog();
        retVal.setArguments(args);
        return retVal;
    }

    public static ListDialog get(String title,String subtitle,int reqCode, int choiceMode,String button) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_SUBTITLE, subtitle);
        args.putInt(ARG_ID, reqCode);
        args.putInt(ARG_CHOICE_MODE, choiceMode);
        args.putString(ARG_BUTTON, button);

        ListDialog retVal = new ListDialog();
        retVal.setArguments(args);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        this.mTitle = args.getString(ARG_TITLE);
        this.mId = args.getInt(ARG_ID);
        this.mChoiceMode = args.getInt(ARG_CHOICE_MODE);
        this.mSubtitle = args.getString(ARG_SUBTITLE);
        this.mButton = args.getString(ARG_BUTTON);
        this.mFilter = args.getInt(ARG_FILTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_list, container, false);

        QButton button = (QButton) rootView.findViewById(R.id.button);
        button.setOnClickListener(this);

        // Any non-null label, even an empty one, shows the button; only null hides it.
        if(this.mButton != null){
            button.setText(LanguageLoader.getInstance().get(this.mButton));
            button.setVisibility(View.VISIBLE);
        }else{
            button.setVisibility(View.GONE);
        }

        EditText mEditFilter = (EditText)rootView.findViewById(R.id.d_filter);

        if(this.mFilter != 0){
            mEditFilter.setVisibility(View.VISIBLE);

            mEditFilter.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Filtering needs the adapter to be an AdapterFilterList; any other adapter
                    // makes the cast throw, which is logged so typing does not crash the dialog.
                    try{
                        ((AdapterFilterList)mList.getAdapter()).getFilter().filter(s.toString());
                    }catch(Exception e){
                        Common.logError(e.toString());
                    }
                }
            });
        }else{
            mEditFilter.setVisibility(View.GONE);
        }

        TextView title = (TextView) rootView.findViewById(R.id.title);
        title.setText(LanguageLoader.getInstance().get(this.mTitle));

        // A null or empty subtitle hides the view entirely so it takes no space.
        if(!TextUtils.isEmpty(this.mSubtitle)){
            TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle);
            subtitle.setText(LanguageLoader.getInstance().get(this.mSubtitle));
            rootView.findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
        }else{
            rootView.findViewById(R.id.subtitle).setVisibility(View.GONE);
        }


        // Kept in a field so the filter watcher, onViewCreated and getList can reach the same
        // ListView.
        this.mList = (ListView) rootView.findViewById(R.id.list);

        this.mList.setChoiceMode(this.mChoiceMode);
        this.mList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is attached only after the view exists and depends on mFactory having been
        // found in onAttach.
        this.mList.setAdapter(this.mFactory.getAdapter(this));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Unlike the other dialogs here, this one uses the DialogList style.
        Dialog retVal = new Dialog(getActivity(),R.style.DialogList);
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return retVal;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Activity activity = null;

        if (context instanceof Activity){
            activity=(Activity) context;
        }

        // Any exception during the lookup is logged, and the factory fields keep whatever was
        // already assigned.
        try {
            if (this.getTargetFragment() instanceof ListDialogFactory) {
                this.mFactory = (ListDialogFactory) this.getTargetFragment();
            } else if (activity instanceof ListDialogFactory) {
                this.mFactory = (ListDialogFactory) activity;
            }

            if (this.getTargetFragment() instanceof ListDialogCancelFactory) {
                this.mFactoryC = (ListDialogCancelFactory) this.getTargetFragment();
            } else if (activity instanceof ListDialogCancelFactory) {
                this.mFactoryC = (ListDialogCancelFactory) activity;
            }
        }catch(Exception e){
            Common.logError(e.toString());
        }
    }

    public int getRequestCode() {
        return this.mId;
    }

    @Override
    public void onClick(View v) {

        if (this.mFactory != null) {
            View.OnClickListener listener = this.mFactory.getClickListener(this);

            if(listener != null){
                listener.onClick(v);
            }
        }

        this.dismiss();
    }

    /**
     * Called when the user cancels, for example with the back key, and not when dismiss() is
     * called, so item and button taps never reach this listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        super.onCancel(dialog);

        if (this.mFactoryC != null) {
            DialogInterface.OnCancelListener listener = this.mFactoryC.getCancelListener(this);

            if(listener != null){
                listener.onCancel(dialog);
            }
        }

    }

    /**
     * Returns null until onCreateView has run.
     */
    public ListView getList() {
        return this.mList;
    }

    @Override
    public void onItemClick(AdapterView<?> list, View v, int position, long id) {

        // The listener gets the original AdapterView, position and id, and the dialog then closes
        // on every item tap, whatever the choice mode.
        if (this.mFactory != null) {
            AdapterView.OnItemClickListener listener = this.mFactory.getItemClickListener(this);

            if(listener != null){
                listener.onItemClick(list, v, position, id);
            }
        }

        this.dismiss();
    }

}
