/*
 * One page of a tutorial pager. newInstance stores an image resource, a title and a subtitle in
 * the arguments, and onCreate copies them into fields. onCreateView then shows the image and
 * passes both texts through LanguageLoader before displaying them.
 */
package com.welmelio.wazypark.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class PagerFragment extends Fragment {
    private static final String TITLE = "title", SUBTITLE = "subtitle", IMAGE_RES = "imageRes";

    private int imageResource;
    private String title, subtitle;

    public static PagerFragment newInstance(int imageResource, String title, String subtitle) {
        PagerFragment fragment = new PagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(IMAGE_RES, imageResource);
        bundle.putString(TITLE, title);
        bundle.putString(SUBTITLE, subtitle);
        fragment.setArguments(bundle);
        // A retained instance keeps its fields across configuration changes, so onCreate does not
        // run again then.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The defaults, the launcher icon and empty texts, apply only when the fragment was
        // created without arguments.
        imageResource = getArguments() != null ? getArguments().getInt(IMAGE_RES) : R.drawable.ic_launcher;
        title = getArguments() != null ? getArguments().getString(TITLE) : "";
        subtitle = getArguments() != null ? getArguments().getString(SUBTITLE) : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_page_tuto, container, false);

        ImageView image = ((ImageView) rootView.findViewById(R.id.image_tuto));
        // Set as the background, so the drawable is stretched to the view's bounds rather than
        // scaled as image content.
        image.setBackgroundResource(imageResource);

        TextView title = (TextView) rootView.findViewById(R.id.title_tuto);
        // The stored texts go through LanguageLoader.get before display, the same way the login
        // hints do.
        title.setText(LanguageLoader.getInstance().get(this.title));

        TextView subtitle = (TextView) rootView.findViewById(R.id.subtitle_tuto);
        subtitle.setText(LanguageLoader.getInstance().get(this.subtitle));

        return rootView;
    }
}
