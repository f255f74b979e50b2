package com.welmelio.wazypark.connection;

import android.app.Activity;

import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.ConnConstants;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one chat message as a multipart POST and keeps the JSON the server answers. Blocking: run
 * it off the main thread.
 */
public class ConnSendMessage {

    private String mFile;
    private String mUrl;
    private Activity mActivity;
    private String mIdChat;
    private String mText;
    private String mResponse;

    public ConnSendMessage(String file, String url, Activity activity, String idChat, String text) {
        mFile = file;
        mUrl = url;
        mActivity = activity;
        mIdChat = idChat;
        mText = text;
    }

    /**
     * type 1 sends the text, 2 the recorded audio file, 3 a position given as "latitude;longitude".
     */
    public void uploadFile(int type) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("idChat", mIdChat)
                .addFormDataPart("type", String.valueOf(type));
        if (type == 2) {
            File f = new File(mFile);
            body.addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("audio/3gpp"), f));
        } else {
            body.addFormDataPart("message", mText);
            if (type == 3) {
                String[] pos = mText.split(";");
                body.addFormDataPart("xCoordinate", pos[0]);
                body.addFormDataPart("yCoordinate", pos[1]);
            }
        }

        // Same user and language headers as RestConn.
        User user = (User) Common.getStorage(mActivity).getSerializable("storage_user", null);
        String idUser = "0";
        if (user != null) {
            idUser = user.getUserToken() != null && !user.getUserToken().isEmpty() ? user.getUserToken() : String.valueOf(user.getIdUser());
        }
        Request request = new Request.Builder()
                .url(mUrl)
                .addHeader("keyAccess", ConnConstants.KA)
                .addHeader("User-Agent", "Android")
                .addHeader("language", (String) Common.getValPrefs(mActivity, "lenguaje", "es_ES", 3))
                .addHeader("idUser", idUser)
                .addHeader("appVersion", "4.0.2")
                .addHeader("country", (String) Common.getValPrefs(mActivity, "country", "ES", 3))
                .post(body.build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            mResponse = response.body() != null ? response.body().string() : null;
        }
    }

    /**
     * The JSON the server answered (a RespMessageSent), or null before uploadFile or when it failed.
     */
    public String getResponse() {
        return mResponse;
    }
}
