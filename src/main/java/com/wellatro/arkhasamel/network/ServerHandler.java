package com.wellatro.arkhasamel.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lets NetworkInterfaces return MyCall instead of Call, and sorts every reply into one of the six
 * MyCallback outcomes by its HTTP status.
 */
public class ServerHandler {

    private ServerHandler() {

    }

    /**
     * Exactly one method is called for each enqueued call.
     */
    public interface MyCallback<T> {
        /**
         * Called for a 2xx response.
         */
        void success(Response<T> response);

        /**
         * Called for a 401 response.
         */
        void unauthenticated(Response<?> response);

        /**
         * Called for any 4xx response except 401.
         */
        void clientError(Response<?> response);

        /**
         * Called for a 5xx response.
         */
        void serverError(Response<?> response);

        /**
         * Called when the request could not reach the server or its reply could not be read.
         */
        void networkError(IOException e);

        /**
         * Called for anything else, such as a reply that cannot be converted.
         */
        void unexpectedError(Throwable t);
    }

    public interface MyCall<T> {
        void enqueue(MyCallback<T> callback);
    }

    /**
     * Registered on the Retrofit builder in ApiClient. Without it Retrofit cannot build a MyCall.
     */
    public static class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != MyCall.class) {
                return null;
            }
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalStateException("MyCall must have a generic type (e.g., MyCall<ServerResponse<Object>>)");
            }
            Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            // On a device Retrofit hands back its main-thread executor. Off Android it has none, and
            // the callbacks then run on OkHttp's thread, which is why the screens use runOnUiThread.
            Executor callbackExecutor = retrofit.callbackExecutor();
            return new ErrorHandlingCallAdapter<>(responseType, callbackExecutor);
        }
    }

    private static final class ErrorHandlingCallAdapter<R> implements CallAdapter<R, MyCall<R>> {
        private final Type responseType;
        private final Executor callbackExecutor;

        ErrorHandlingCallAdapter(Type responseType, Executor callbackExecutor) {
            this.responseType = responseType;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public Type responseType() {
            return responseType;
        }

        @Override
        public MyCall<R> adapt(Call<R> call) {
            return new MyCallAdapter<>(call, callbackExecutor);
        }
    }

    private static final class MyCallAdapter<T> implements MyCall<T> {
        private final Call<T> call;
        private final Executor callbackExecutor;

        MyCallAdapter(Call<T> call, Executor callbackExecutor) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
        }

        @Override
        public void enqueue(final MyCallback<T> callback) {
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    deliver(() -> {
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
                            callback.unexpectedError(new RuntimeException("Unexpected response " + response));
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    deliver(() -> {
                        if (t instanceof IOException) {
                            callback.networkError((IOException) t);
                        } else {
                            callback.unexpectedError(t);
                        }
                    });
                }
            });
        }

        private void deliver(Runnable runnable) {
            if (callbackExecutor != null) {
                callbackExecutor.execute(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
