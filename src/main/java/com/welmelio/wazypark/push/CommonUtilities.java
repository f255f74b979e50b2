package com.welmelio.wazypark.push;

/**
 * Helper class providing methods and constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

    /**
     * Base URL of the Demo Server.
     */
    static final String SERVER_URL = null;

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";

    /**
     * These are the exact intent extra keys and action name. Senders and receivers must use the
     * same strings, so changing one breaks matching on the other side.
     */
    public static final String EXTRA_REGISTRATION_ID = "com.welmelio.platepatrol.REGISTRATION_ID";
    public static final String EXTRA_NEED_UPDATE = "com.welmelio.platepatrol.NEED_UPDATE";
    public static final String ACTION_REGISTERED = "com.welmelio.platepatrol.REGISTERED";
}
