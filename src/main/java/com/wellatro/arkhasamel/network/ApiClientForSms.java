/*
 * Builds the Retrofit instance that Repository.sendSms uses for the SMS gateway, kept apart from
 * the main API client because its base URL differs.
 */
package com.wellatro.arkhasamel.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientForSms {
    /**
     * Read once, when the class loads, from a system property, with the built-in address used when
     * the property is unset. Retrofit requires the base URL to end in a slash.
     */
    private static final String Url=System.getProperty("arkhasamel.sms.url", "https://www.hisms.ws/");

    private static Retrofit retrofit;
    private ApiClientForSms() {

    }


    /**
     * Each call builds a new OkHttpClient and Retrofit and overwrites the static field, so nothing
     * is reused between calls. The 120-second limit applies to connect, read and write alike.
     */
    public static Retrofit getClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The request URL carries the SMS account credentials, so it must not be logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient client =
                new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit;
    }
}
