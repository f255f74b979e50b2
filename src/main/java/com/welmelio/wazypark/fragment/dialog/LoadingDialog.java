/*
 * Builds a plain AlertDialog, not a fragment, showing an animated image and a localized message;
 * the caller shows and dismisses the returned dialog itself.
 */
package com.welmelio.wazypark.fragment.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.framework.library.language.LanguageLoader;
import com.welmelio.wazypark.R;

public class LoadingDialog {

    /**
     * Both message and gif are resource ids; the message id is resolved through LanguageLoader
     * with the given context.
     */
    public static AlertDialog get(Context context,int message,int gif){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogView = inflater.inflate(R.layout.dialog_loading, null);

        ImageView gifView = (ImageView) dialogView.findViewById(R.id.loading);

        // Wrapping the view in GlideDrawableImageViewTarget lets Glide play an animated GIF, and
        // DiskCacheStrategy.SOURCE caches the undecoded source data.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(gifView);

        Glide.with(context)
                .load(gif)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageViewTarget);

        TextView messageView = (TextView) dialogView.findViewById(R.id.message);
        messageView.setText(LanguageLoader.getInstance().get(context,message));

        dialogBuilder.setView(dialogView);
        // Cancelable, so the back key can close the dialog before the caller dismisses it.
        dialogBuilder.setCancelable(true);

        return dialogBuilder.create();
    }
}
