// Stand-in for the Facebook SDK's ShareDialog: there is no Facebook app or host here, so showing it does nothing.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Fragment fragment) {
    }

    public void show(ShareLinkContent content) {
    }
}
