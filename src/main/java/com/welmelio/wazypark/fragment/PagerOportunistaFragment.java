/*
 * Displays one offer's detail page. newInstance stores the OfferDetail parcel in the arguments,
 * onCreate reads it back, and onCreateView loads the photo with Glide, fills the text fields, and
 * renders description and conditions as HTML. It then decides which price views show and how,
 * based on the offer type and its numeric values.
 */
package com.welmelio.wazypark.fragment;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.model.OfferDetail;

public class PagerOportunistaFragment extends Fragment {

    private static final String OFFER = "offer";
    private OfferDetail offer;

    public static PagerOportunistaFragment newInstance(OfferDetail offer) {
        PagerOportunistaFragment fragment = new PagerOportunistaFragment();
        Bundle args = new Bundle();
        args.putParcelable(OFFER, offer);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null without arguments, and onCreateView reads the offer without a null check, so
        // the fragment needs to be created through newInstance.
        offer = getArguments() != null ? (OfferDetail) getArguments().getParcelable(OFFER) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_oportunista, container, false);
        ImageView photo = (ImageView) rootView.findViewById(R.id.campaign_icon);
        TextView textPhoto = (TextView) rootView.findViewById(R.id.campaign_promo);
        TextView desc = (TextView) rootView.findViewById(R.id.campaign_title);
        TextView longDesc = (TextView) rootView.findViewById(R.id.campaign_desc);
        TextView date = (TextView) rootView.findViewById(R.id.campaign_date);
        TextView precioPre = (TextView) rootView.findViewById(R.id.campaign_pr_before);
        TextView precioAfter = (TextView) rootView.findViewById(R.id.campaign_pr_after);
        TextView conditions = (TextView) rootView.findViewById(R.id.campaign_conditions);

        Glide.with(getActivity()).load(offer.getPhoto()).into(photo);
        textPhoto.setText(offer.getTextIconPhoto());
        desc.setText(offer.getTitle());
        // API 24 and up take the flag-based fromHtml; older versions use the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            longDesc.setText(Html.fromHtml(offer.getDescription(), Html.FROM_HTML_MODE_LEGACY));
        }else{
            longDesc.setText(Html.fromHtml(offer.getDescription()));
        }
        date.setText(offer.getDateFinish());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            conditions.setText(Html.fromHtml(offer.getConditions(), Html.FROM_HTML_MODE_LEGACY));
        }else{
            conditions.setText(Html.fromHtml(offer.getConditions()));
        }

        //Precios
        if (offer.getTypeOffer().equals("0") || offer.getTypeOffer().equals("1") || offer.getTypeOffer().equals("2")) {
            // Commas become dots before parsing, so "12,50" reads as 12.5. Both above zero shows
            // both prices with a euro sign. An original of 0 with a new price above 0 removes the
            // original view. Any other combination, such as both "0", hides both views but keeps
            // their space.
            if (Double.valueOf(offer.getOrigValue().replaceAll(",",".")) > 0 &&
                    Double.valueOf(offer.getNewValue().replaceAll(",", ".")) > 0) {
                precioPre.setText(offer.getOrigValue() + "€");
                precioAfter.setText(offer.getNewValue() + "€");
            } else if (Double.valueOf(offer.getOrigValue().replaceAll(",",".")) == 0 &&
                    Double.valueOf(offer.getNewValue().replaceAll(",", ".")) > 0) {
                precioPre.setVisibility(View.GONE);
                precioAfter.setText(offer.getNewValue() + "€");
            } else {
                precioPre.setVisibility(View.INVISIBLE);
                precioAfter.setVisibility(View.INVISIBLE);
            }

        } else {
            // A gift above zero is shown in the original-price view without a euro sign, and the
            // new-price view is removed; a gift of zero or less hides both views.
            if (Double.valueOf(offer.getGiftValue().replaceAll(",", ".")) > 0) {
                precioPre.setText(String.valueOf(offer.getGiftValue()));
                precioAfter.setVisibility(View.GONE);
            } else {
                precioPre.setVisibility(View.INVISIBLE);
                precioAfter.setVisibility(View.INVISIBLE);
            }
        }
        // precioPre is struck through only when the new price shows beside it, so a gift value
        // shown alone stays plain.
        if (precioAfter.getVisibility() == View.VISIBLE)
            precioPre.setPaintFlags(precioPre.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        return rootView;
    }
}
