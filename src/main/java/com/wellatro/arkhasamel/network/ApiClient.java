/*
 * Builds a Retrofit client whose OkHttp stack adds an Authorization header to each request, logs
 * request and response lines, allows 120 seconds each to connect, read and write, converts with
 * Gson and wraps calls in ServerHandler's error-handling adapter.
 */
package com.wellatro.arkhasamel.network;

import com.wellatro.arkhasamel.App;
import com.wellatro.arkhasamel.locadDb.PrefManger;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Taken from the arkhasamel.api.url system property when set, else the default; Retrofit
     * requires the base URL to end in a slash.
     */
    private static final String Url = System.getProperty("arkhasamel.api.url", "http://127.0.0.1:8080/");

    private static Retrofit retrofit;
    private ApiClient() {

    }


    /**
     * Each call builds a fresh OkHttp client and Retrofit and overwrites the static field;
     * instances returned earlier keep their own clients.
     */
    public static Retrofit getClient() {
        Interceptor headersInterceptor = chain -> {
            Request request = chain.request().newBuilder()
                    .header("Authorization", new PrefManger(App.getContext()).getAuthorization())
                    .build();
            return chain.proceed(request);
        };
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Not the headers: they carry the token
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client =
                new OkHttpClient.Builder()
                        .addInterceptor(headersInterceptor)
                        .addInterceptor(loggingInterceptor)
                        .connectTimeout(120, TimeUnit.SECONDS)
                        .readTimeout(120, TimeUnit.SECONDS)
                        .writeTimeout(120, TimeUnit.SECONDS)
                        .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(Url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ServerHandler.ErrorHandlingCallAdapterFactory())
                .build();
        return retrofit;
    }
}
