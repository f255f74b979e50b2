/*
 * Shows a code in a dialog as plain text, as a CODE_128 barcode or as a QR code, using the display
 * type passed to get() to choose the layout and the dialog style. get() stores the arguments in
 * the fragment's Bundle, and onCreate copies them into fields. onCreateDialog and onCreateView
 * both read the type afterwards, so onCreate must run first. Clicks on the close, copy and buy
 * buttons go to a listener taken from whichever target fragment or host activity implements
 * OnClickListenerDialogFactory.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmelio.wazypark.R;

public class CodeDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Display types for get()'s type argument: onCreateView switches on them and onCreateDialog
     * tests for TYPE_CODE_ALF. Any other value matches no case, so every view keeps its layout
     * default and no image is drawn.
     */
    public static final int TYPE_CODE_ALF = 0;
    public static final int TYPE_BARCODE = 1;
    public static final int TYPE_QR = 2;

    /**
     * Implemented by a target fragment or host activity to supply the click listener. It is asked
     * again on every click and receives the clicked view, so one listener can branch on the button
     * id or on this dialog's getRequestCode().
     */
    public interface OnClickListenerDialogFactory {
        View.OnClickListener getClickListener(CodeDialog dialog);
    }

    /**
     * Set in onAttach, and left null when no candidate implements the interface, in which case
     * clicks are ignored.
     */
    private OnClickListenerDialogFactory mFactory;

    private static final String ARG_MESSAGE = "arg_message";
    private static final String ARG_ID = "arg_id";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_ID_CAMPAIGN = "arg_id_campaign";
    private static final String ARG_TYPE_CAMPAIGN = "arg_type_campaign";

    private String mMessage;
    private int mId;
    private int mType;
    private int mIdCampaign;
    private int mTypeCampaign;

    /*
     Init the instance
     */
    public static CodeDialog get(String message, int id, int type, int idCampaign, int typeCampaign){
        // Arguments go in a Bundle so a recreated fragment gets them back; onCreate reads them,
        // and an instance built with the bare constructor has no arguments to read.
        Bundle extras = new Bundle();
        extras.putString(ARG_MESSAGE, message);
        extras.putInt(ARG_ID, id);
        extras.putInt(ARG_TYPE, type);
        extras.putInt(ARG_ID_CAMPAIGN, idCampaign);
        extras.putInt(ARG_TYPE_CAMPAIGN, typeCampaign);

        CodeDialog retVal = new CodeDialog();

        retVal.setArguments(extras);
        return retVal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mMessage = args.getString(ARG_MESSAGE);
        mId = args.getInt(ARG_ID);
        mType = args.getInt(ARG_TYPE);
        mIdCampaign = args.getInt(ARG_ID_CAMPAIGN);
        mTypeCampaign = args.getInt(ARG_TYPE_CAMPAIGN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_code, container, false);

        final ImageView img = (ImageView)rootView.findViewById(R.id.campaign_code_img);
        final TextView text = (TextView)rootView.findViewById(R.id.campaign_code);
        final TextView textCodeBarcode = (TextView)rootView.findViewById(R.id.campaign_barcode_code);
        TextView textYourCode = (TextView)rootView.findViewById(R.id.txt_your_code);
        TextView textBarcode = (TextView)rootView.findViewById(R.id.txt_barcode);
        final ImageButton close = (ImageButton)rootView.findViewById(R.id.close_code);
        ImageButton closeAlf = (ImageButton)rootView.findViewById(R.id.close_code_alf);
        LinearLayout linClose = (LinearLayout)rootView.findViewById(R.id.lin_close);
        LinearLayout linCloseAlf = (LinearLayout)rootView.findViewById(R.id.lin_close_alf);
        Button copy = (Button)rootView.findViewById(R.id.copy_button);
        Button buy = (Button)rootView.findViewById(R.id.buy_button);
        ImageView img1 = (ImageView)rootView.findViewById(R.id.img_campaign1);

        // Only campaign id 17 shows the extra campaign image; for every other id that view is
        // removed from the layout.
        if (mIdCampaign == 17){
            img1.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.logo_solred_repsol));
        }else{
            img1.setVisibility(View.GONE);
        }

        switch (mType){
            case TYPE_CODE_ALF:
                linClose.setVisibility(View.GONE);
                linCloseAlf.setVisibility(View.VISIBLE);
                copy.setVisibility(View.VISIBLE);
                // Campaign type 12 swaps the copy button for the buy button on text codes.
                if (mTypeCampaign == 12 ){
                    copy.setVisibility(View.GONE);
                    buy.setVisibility(View.VISIBLE);
                }
                img.setVisibility(View.GONE);
                textCodeBarcode.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(mMessage);
                // Long codes get a smaller font: a 15-character code is over 14 and is drawn at 22
                // sp, while a 14-character one keeps the size set by the layout.
                if (mMessage.length() > 14) text.setTextSize(22);
                textYourCode.setVisibility(View.VISIBLE);
                textBarcode.setVisibility(View.GONE);
                break;
            case TYPE_BARCODE:
                linClose.setVisibility(View.VISIBLE);
                linCloseAlf.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                textCodeBarcode.setVisibility(View.VISIBLE);
                textCodeBarcode.setText(mMessage);
                textYourCode.setVisibility(View.GONE);
                textBarcode.setVisibility(View.VISIBLE);
                MultiFormatWriter writer = new MultiFormatWriter();
                BitMatrix matrix = null;
                try {
                    // A WriterException here is only logged, so the image view stays visible but
                    // empty while the text below still shows the code.
                    matrix = writer.encode(mMessage, BarcodeFormat.CODE_128, 1200, 1200);
                    // Only the top 266 of the 1200 rows are drawn. A CODE_128 matrix repeats the
                    // same bars on every row, so the result is a wide, short strip.
                    img.setImageBitmap(toBitmap(matrix, 266, 1200));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_QR:
                linClose.setVisibility(View.VISIBLE);
                linCloseAlf.setVisibility(View.GONE);
                copy.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
                text.setVisibility(View.GONE);
                textCodeBarcode.setVisibility(View.GONE);
                textYourCode.setVisibility(View.VISIBLE);
                textBarcode.setVisibility(View.GONE);
                QRCodeWriter writerQR = new QRCodeWriter();
                BitMatrix matrixQR = null;
                try {
                    matrixQR = writerQR.encode(mMessage, BarcodeFormat.QR_CODE, 1200, 1200);
                    img.setImageBitmap(toBitmap(matrixQR, 1200, 1200));
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                break;
        }




        // All four buttons share this dialog as listener. onClick does not dismiss, so closing is
        // up to the listener the factory returns.
        close.setOnClickListener(this);
        closeAlf.setOnClickListener(this);
        copy.setOnClickListener(this);
        buy.setOnClickListener(this);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog retVal;

        // Reads mType, which onCreate has already set. Text codes use the default dialog theme and
        // image codes use the DialogCode style.
        if (mType == TYPE_CODE_ALF){
            retVal = new Dialog(getActivity() );
        }else{
            retVal = new Dialog(getActivity(), R.style.DialogCode);
        }

        retVal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (retVal.getWindow()!=null)
            retVal.getWindow().getAttributes().windowAnimations = R.style.SlideDialog_AnimBounce;
        return retVal;
    }

    public int getRequestCode()
    {
        // Returns the id passed to get(), letting a shared listener tell apart the dialogs it
        // serves.
        return mId;
    }


    /**
     * Paints matrix cell (x, y) black when set and white otherwise, into a bitmap w pixels wide
     * and h tall, so the matrix must cover at least w columns and h rows. RGB_565 has no alpha
     * channel, which black and white pixels do not need. Drawing 1200 by 1200 means 1,440,000
     * setPixel calls.
     */
    public static Bitmap toBitmap(BitMatrix matrix, int h, int w) {

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                bmp.setPixel(x, y, matrix.get(x,y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    @Override
    public void onClick(View v) {
        if (mFactory != null){
            View.OnClickListener listener = mFactory.getClickListener(this);
            if (listener != null){
                listener.onClick(v);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A context that is not an Activity leaves this null, so only a target fragment can then
        // supply the factory.
        Activity activity = null;
        if (context instanceof Activity)
        {
            activity = (Activity) context;
        }

        //A fragment has priority over an activity
        if (getTargetFragment() instanceof CodeDialog.OnClickListenerDialogFactory)
        {
            mFactory = (CodeDialog.OnClickListenerDialogFactory) getTargetFragment();
        }
        else if (activity instanceof CodeDialog.OnClickListenerDialogFactory)
        {
            mFactory = (CodeDialog.OnClickListenerDialogFactory) activity;
        }
    }


}
