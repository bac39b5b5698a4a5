package plobalapps.android.baselib.callbacks;

import android.os.Bundle;

import plobalapps.android.baselib.model.ConfigModel;

/** Progress and outcome of a request that a screen made. */
public interface ApiResponseListener {
    default void onRequestStarted() {
    }

    default void onRequestFinished() {
    }

    default void onResponse(String methodName, String response, ConfigModel configModel) {
    }

    default void onError(String errorCode, Bundle errorMessage) {
    }

    /** A reply that came back as a Bundle. */
    default void onResponse(Bundle response) {
    }
}
