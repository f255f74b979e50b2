package com.welmelio.wazypark.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.fragment.PremiumParkingFragment;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */

public class PremiumSectionsAdapter extends FragmentPagerAdapter {

    Context context;

    public PremiumSectionsAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return PremiumParkingFragment.PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return LanguageLoader.getInstance().get(context, R.string.premium_tab1);
            case 1:
                return LanguageLoader.getInstance().get(context, R.string.premium_tab2);
            case 2:
                return LanguageLoader.getInstance().get(context, R.string.premium_tab3);
        }
        return null;
    }
}
