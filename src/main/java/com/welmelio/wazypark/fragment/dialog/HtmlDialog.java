/*
 * Shows a title and an HTML message in a plain dialog with no title bar. get() stores both strings
 * as fragment arguments, and onCreate copies them into fields. onCreateView passes each string
 * through LanguageLoader.getInstance().get, then shows the title result in a text view and the
 * message result in a WebView.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class HtmlDialog extends DialogFragment {

    public interface OnClickListenerDialogFactory {

        View.OnClickListener getClickListener(HtmlDialog dialog);
    }

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_MESSAGE = "arg_message";

    private String mTitle;
    private String mMessage;

    /*
     Init the instance
     */
    public static HtmlDialog get(String title, String message)
    {
        Bundle extras = new Bundle();
        extras.putString(ARG_TITLE, title);
        extras.putString(ARG_MESSAGE, message);

        HtmlDialog retVal = new HtmlDialog();

        retVal.setArguments(extras);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mTitle = args.getString(ARG_TITLE);
        mMessage = args.getString(ARG_MESSAGE);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.dialog_html_alert, container, false);


        ((TextView)rootView.findViewById(R.id.title)).setText(LanguageLoader.getInstance().get(mTitle));

        WebView webView = (WebView)rootView.findViewById(R.id.web);


        // With a null base URL, relative links and resources in the HTML have no page to resolve
        // against. The content is read as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, LanguageLoader.getInstance().get(mMessage), "text/html", "utf-8", null);

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog retVal = new Dialog(getActivity());
        // The dialog's own title bar is removed, leaving the layout's title view as the only
        // title.
        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return retVal;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }


}
