// Stand-in for Play services' GooglePlayServicesNotAvailableException: declared, never thrown by the stand-ins.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
