/*
 * Tracks open activities in groups keyed by each AbstractActivity's getGroup value so that a whole
 * group can be finished at once. register adds a weak reference to the activity's group list,
 * creating the map and list lazily; unRegister removes that reference again; finishGroup calls
 * finish on every live activity in the group and then drops the group. Weak references let the
 * lists hold activities without keeping them from being collected.
 */
package com.welmelio.wazypark.util;

import android.app.Activity;
import android.util.SparseArray;

import com.welmelio.wazypark.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VirtualStackManager {

  private static VirtualStackManager mInstance;
  private SparseArray<List<WeakReference<Activity>>> mGroup;
  /**
   * Group being closed by finishGroup, read together with finishing by unRegister.
   */
  private int currentFinishing;
  private volatile boolean finishing;

  public static VirtualStackManager get() {
    if (mInstance == null) {
      mInstance = new VirtualStackManager();
    }
    return mInstance;
  }

  private VirtualStackManager() {
  }

  public WeakReference<Activity> register(AbstractActivity activity) {
    if (mGroup == null) {
      mGroup = new SparseArray<>();
    }
    List<WeakReference<Activity>> group = mGroup.get(activity.getGroup());
    if (group == null) {
      group = Collections.synchronizedList(new ArrayList<WeakReference<Activity>>());
      mGroup.put(activity.getGroup(), group);
    }
    WeakReference<Activity> newReference = new WeakReference<>((Activity) activity);
    group.add(newReference);
    // The returned reference is the token unRegister expects; WeakReference uses identity
    // equality, so only this exact object is removed.
    return newReference;
  }

  public void unRegister(WeakReference<Activity> reference) {
    if (reference != null) {
      Activity activity = reference.get();
      // While finishGroup is closing this activity's group, removal is skipped, since that group's
      // list is being iterated and is then dropped as a whole.
      if (!finishing || ((AbstractActivity) activity).getGroup() != currentFinishing) {
        List<WeakReference<Activity>> group = mGroup.get(((AbstractActivity) activity).getGroup());
        if (group != null) {
          group.remove(reference);
        }
      }
    }
  }

  public synchronized void finishGroup(AbstractActivity activity) {
    currentFinishing = activity.getGroup();
    finishing = true;
    if (mGroup == null) {
      activity.finish();
    }
    else {
      List<WeakReference<Activity>> group = mGroup.get(activity.getGroup());
      if (group != null) {
        Activity instance;
        for (WeakReference<Activity> item : group) {
          instance = item.get();
          // Entries whose activity was already collected return null and are passed over.
          if (instance != null) {
            instance.finish();
          }
        }
        // Removing the entry after the loop means later register calls for this group start a
        // fresh list.
        mGroup.remove(currentFinishing);
      }
    }
    finishing = false;
  }
}
