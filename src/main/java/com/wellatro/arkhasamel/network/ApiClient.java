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
    private static final String Url = System.getProperty("arkhasamel.api.url", "http://127.0.0.1:8080/");

    private static Retrofit retrofit;
    private ApiClient() {

    }


    public static Retrofit getClient() {
        // Every request carries the signed-in user's token and asks for JSON, so the backend
        // answers 401 and 4xx with a JSON error body instead of a page.
        Interceptor headersInterceptor = chain -> {
            Request request = chain.request().newBuilder()
                    .header("Authorization", new PrefManger(App.getContext()).getAuthorization())
                    .header("Accept", "application/json")
                    .build();
            return chain.proceed(request);
        };
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BASIC logs only the request line and the reply code: the headers carry the token, and a
        // logged body would be written twice, upload progress included.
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
