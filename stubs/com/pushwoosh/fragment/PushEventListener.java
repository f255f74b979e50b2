// Stand-in for Pushwoosh's PushEventListener: the callbacks the stand-in PushFragment makes on the activity.
package com.pushwoosh.fragment;

public interface PushEventListener {
    void doOnRegistered(String registrationId);

    void doOnRegisteredError(String errorId);

    void doOnUnregistered(String registrationId);

    void doOnUnregisteredError(String errorId);

    void doOnMessageReceive(String message);
}
