// Stand-in for Play services' ActivityRecognitionResult: reads Intent extras "activity_recognition_types" and "activity_recognition_confidences" (int[] of equal length).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class ActivityRecognitionResult {
    private static final String EXTRA_TYPES = "activity_recognition_types";
    private static final String EXTRA_CONFIDENCES = "activity_recognition_confidences";

    private final List<DetectedActivity> mActivities;

    private ActivityRecognitionResult(List<DetectedActivity> activities) {
        mActivities = activities;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPES);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent))
            return null;
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<>();
        // Keeps the order of the extras, where Play services lists the most probable activity
        // first; a missing confidence becomes 100.
        for (int i = 0; i < types.length; i++)
            activities.add(new DetectedActivity(types[i], confidences != null && i < confidences.length ? confidences[i] : 100));
        return new ActivityRecognitionResult(activities);
    }

    public List<DetectedActivity> getProbableActivities() {
        return mActivities;
    }
}
