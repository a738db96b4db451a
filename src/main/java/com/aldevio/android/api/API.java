/*
 * Retrofit interface whose static get builds a client from the stored server address on every call
 * and delivers callbacks on the main thread.
 */
package com.aldevio.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.utils.MyPreferenceManager;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The tracking server's API, at the address stored in the app's preferences.
 */
public interface API {
    /**
     * The relative path resolves against the base address, and the queries follow the parameter
     * order, e.g. /get_events?api_key=key&lang=en&page=0.
     */
    @GET("get_events")
    Call<GetEventsResult> getEvents(@Query("api_key") String apiKey, @Query("lang") String lang, @Query("page") int page);

    static API get(Context context) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(new MyPreferenceManager(context).getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(API.class);
    }
}
