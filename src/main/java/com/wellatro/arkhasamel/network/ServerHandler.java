/*
 * Adapts Retrofit so service methods declared to return MyCall get an object whose enqueue starts
 * the request and routes its outcome to a MyCallback. For each method, Retrofit asks
 * ErrorHandlingCallAdapterFactory for an adapter, and the adapter wraps the raw Call. When the
 * call ends, enqueue sorts a reply by status code, or a failure by exception type, into exactly
 * one callback method.
 */
package com.wellatro.arkhasamel.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets NetworkInterfaces return MyCall instead of Call, and sorts every reply into one of the six
 * MyCallback outcomes by its HTTP status. The callbacks run on OkHttp's thread.
 */
public class ServerHandler {

    public interface MyCallback<T> {
        void success(Response<T> response);

        void unauthenticated(Response<?> response);

        void clientError(Response<?> response);

        void serverError(Response<?> response);

        void networkError(IOException e);

        void unexpectedError(Throwable t);
    }

    public interface MyCall<T> {
        void enqueue(MyCallback<T> callback);
    }

    public static class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit this factory does not handle the method, so Retrofit
            // tries its other adapter factories.
            if (getRawType(returnType) != MyCall.class) {
                return null;
            }
            // The return type must carry a type argument, as in MyCall<ServerResponse<X>>. That
            // argument is the type the body is converted into, and a raw MyCall fails this cast.
            Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, MyCall<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public MyCall<Object> adapt(Call<Object> call) {
                    // Every enqueue on the returned MyCall starts the same wrapped Call, and
                    // Retrofit lets a Call run only once.
                    return callback -> enqueue(call, callback);
                }
            };
        }
    }

    private static <T> void enqueue(Call<T> call, MyCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                int code = response.code();
                if (code >= 200 && code < 300) {
                    callback.success(response);
                } else if (code == 401) {
                    callback.unauthenticated(response);
                } else if (code >= 400 && code < 500) {
                    callback.clientError(response);
                } else if (code >= 500 && code < 600) {
                    callback.serverError(response);
                } else {
                    // Codes outside the ranges above, such as 1xx or 3xx, are reported as an error
                    // built from the response.
                    callback.unexpectedError(new RuntimeException("Unexpected response " + response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // IOException covers transport failures such as no connection or a timeout.
                // Anything else, for example a converter's runtime exception, goes to
                // unexpectedError.
                if (t instanceof IOException) {
                    callback.networkError((IOException) t);
                } else {
                    callback.unexpectedError(t);
                }
            }
        });
    }
}
