// Replacement for the Fast Android Networking library, written for this project: the members the
// app calls; the requests themselves run in ANRequest.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static void initialize(Context context) {
        ANRequest.initialize();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static boolean isRequestRunning(Object tag) {
        return ANRequest.isRequestRunning(tag);
    }

    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
