/*
 * Runs a five-page swipeable tutorial with a row of dots that marks the current page, and shows a
 * "next" control that changes to a "start" control on the last page. onCreate fills the adapter,
 * attaches the page listener and then builds the dots that the listener indexes. The start control
 * either closes the screen when the "ajustes" extra is true, or moves on to one of two
 * FlowController destinations chosen by the "regMode" extra.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.adapter.PagerAdapter;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.PagerFragment;

/**
 * General Tutorial Activity
 * Select what page adds to adapter and for each one what content has.
 */
public class TutorialActivity extends AbstractActivity {

    ViewPager mPager = null;

    /**
     * False unless the launching intent carries "ajustes" set to true; it decides whether the
     * start control finishes or navigates.
     */
    private boolean mAjustes = false;
    private PagerAdapter mPagerAdapter;
    private LinearLayout mPagerIndicator;
    /**
     * One dot per adapter page; mDotsCount holds the same count and bounds the listener's loop.
     */
    private ImageView[] mDots;
    private int mDotsCount;
    private TextView mStart, mNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Extras can be null when the screen is started without any, so the guard keeps the
        // default of false.
        if(getIntent().getExtras() != null){
            mAjustes = getIntent().getExtras().getBoolean("ajustes",false);
        }

        mStart = (TextView) findViewById(R.id.empezar);
        mNext = (TextView) findViewById(R.id.next);
        mPager = (ViewPager) findViewById(R.id.pager);

        mPagerIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        // Pages appear in the order of these calls, not in the order their resource names suggest.
        mPagerAdapter.addFragment(PagerFragment.newInstance(R.drawable.tutorial_1,getString(R.string.t_title_one),getString(R.string.t_subtitle_one)));
        mPagerAdapter.addFragment(PagerFragment.newInstance(R.drawable.tutorial_2,getString(R.string.t_title_two),getString(R.string.t_subtitle_two)));
        mPagerAdapter.addFragment(PagerFragment.newInstance(R.drawable.tutorial_3,getString(R.string.t_title_three),getString(R.string.t_subtitle_three)));
        mPagerAdapter.addFragment(PagerFragment.newInstance(R.drawable.tutorial_5,getString(R.string.t_title_five),getString(R.string.t_subtitle_five)));
        mPagerAdapter.addFragment(PagerFragment.newInstance(R.drawable.tutorial_4,getString(R.string.t_title_four),getString(R.string.t_subtitle_four)));
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is highlighted, so exactly one dot is
                // marked at a time.
                for(int i = 0; i< mDotsCount; i++){
                    mDots[i].setImageDrawable(ContextCompat.getDrawable(TutorialActivity.this,R.drawable.nonselecteditem_dot));
                }
                mDots[position].setImageDrawable(ContextCompat.getDrawable(TutorialActivity.this,R.drawable.selecteditem_dot));

                // With five pages the last index is 4. Next is made INVISIBLE rather than GONE, so
                // it keeps its space in the layout.
                if (position == mPagerAdapter.getCount()-1){
                    mStart.setVisibility(View.VISIBLE);
                    mNext.setVisibility(View.INVISIBLE);
                }else{
                    mStart.setVisibility(View.INVISIBLE);
                    mNext.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the adapter is filled because it sizes the dots from getCount().
        setPageIndicator();
    }

    /**
     * Adds one dot per page with 4-pixel left and right margins, then highlights dot 0 itself
     * because the listener only reacts to later page changes.
     */
    private void setPageIndicator() {
        mDotsCount = mPagerAdapter.getCount();
        mDots = new ImageView[mDotsCount];
        for(int i = 0; i<mDotsCount;i++){
            mDots[i] = new ImageView(this);
            mDots[i].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4,0,4,0);

            mPagerIndicator.addView(mDots[i], params);
        }
        mDots[0].setImageDrawable(ContextCompat.getDrawable(this,R.drawable.selecteditem_dot));
    }

    /**
     * The start control finishes when the screen was opened from settings, and otherwise
     * navigates. The next control advances one page.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.empezar:
                if(mAjustes){
                    finish();
                }else{
                    if (getIntent().getBooleanExtra("regMode", false)){
                        FlowController.startActivity(this, 4, true, null, true);
                    }else{
                        FlowController.startActivity(this, 1, true, null, false);
                    }
                }
                break;
            case R.id.next:
                // Advances one page; on the last page this control is invisible and start is shown
                // instead.
                mPager.setCurrentItem(mPager.getCurrentItem()+1);
                break;
        }
    }
}
