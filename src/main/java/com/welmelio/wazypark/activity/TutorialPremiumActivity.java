/*
 * Shows a single screen whose button plays a scale animation once when it is created. Tapping the
 * button moves on to one of two FlowController destinations chosen by the "regMode" extra, the
 * same choice the tutorial's start control makes.
 */
package com.welmelio.wazypark.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.welmelio.wazypark.R;
import com.welmelio.wazypark.controller.FlowController;

public class TutorialPremiumActivity extends AbstractActivity implements View.OnClickListener {

    Animation mAnimScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuto_premium);

        mAnimScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);

        ImageButton bt = (ImageButton) findViewById(R.id.premium_park);
        bt.startAnimation(mAnimScale);
        bt.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.premium_park:
                // When the extra is absent, it defaults to false and the second destination is
                // used.
                if (getIntent().getBooleanExtra("regMode", false)){
                    FlowController.startActivity(this, 4, true, null, true);
                }else{
                    FlowController.startActivity(this, 1, true, null, false);
                }
                break;
        }
    }
}
