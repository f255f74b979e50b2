package com.welmelio.wazypark.connection;

import android.text.TextUtils;

import com.welmelio.wazypark.connection.response.RespPayment;
import com.welmelio.wazypark.model.PaymentTPV;
import com.welmelio.wazypark.util.ConnConstants;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts the payment form of a RespPayment to the RedSys page (the url the payment carries, else
 * ConnConstants.REDSYS) and keeps the page it answers. Blocking: run it off the main thread.
 */
public class ConnRedSys {

    private RespPayment mPayment;
    private String mResponse;

    public ConnRedSys(RespPayment payment) {
        mPayment = payment;
    }

    public void makeConn() throws IOException {
        PaymentTPV p = mPayment.getPayment();
        FormBody body = new FormBody.Builder()
                .add("Ds_SignatureVersion", p.getDsSignatureVersion())
                .add("Ds_MerchantParameters", p.getDsMerchantParameters())
                .add("Ds_Signature", p.getDsSignature())
                .build();
        Request request = new Request.Builder()
                .url(TextUtils.isEmpty(p.getUrl()) ? ConnConstants.REDSYS : p.getUrl())
                .post(body)
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            mResponse = response.body() != null ? response.body().string() : null;
        }
    }

    /**
     * The HTML page RedSys answered, or null before makeConn or when it failed.
     */
    public String getResponse() {
        return mResponse;
    }
}
