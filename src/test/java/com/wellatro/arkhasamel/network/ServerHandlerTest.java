/*
 * Starts a JDK HttpServer on a free loopback port and builds a Retrofit client with
 * ServerHandler's call adapter factory. It then calls aboutUs with a language segment that the
 * server reads back as the status to answer. Each call waits on a CompletableFuture that the one
 * MyCallback method that fires completes with its name, plus the status where there is one. The
 * network-error case comes last, after the server has stopped.
 */
package com.wellatro.arkhasamel.network;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.wellatro.arkhasamel.models.models.TermsModel;
import com.wellatro.arkhasamel.models.server.ServerResponse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** ServerHandler sorts every reply into exactly one of MyCallback's six outcomes. */
public class ServerHandlerTest {

    @Test
    public void repliesGoToTheirOutcome() throws Exception {
        // Port 0 lets the system pick a free port; client reads it back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path's language segment is the status to answer with; 299 answers an array where an object belongs.
            int code = Integer.parseInt(exchange.getRequestURI().getPath().split("/")[1]);
            // 299 is sent as a real 200, so only the body separates it from the success case; the
            // conversion failure this causes is expected to reach unexpectedError.
            byte[] body = (code == 299 ? "[]" : "{\"data\":{\"title\":\"T\"}}").getBytes(StandardCharsets.UTF_8);
            // The exact body length is declared, so the reply is sent with a fixed length.
            exchange.sendResponseHeaders(code == 299 ? 200 : code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            NetworkInterfaces api = client(server.getAddress().getPort());
            // A 200 with data.title "T" must reach success with the parsed title.
            assertEquals("success T", outcome(api, "200"));
            assertEquals("unauthenticated 401", outcome(api, "401"));
            assertEquals("clientError 422", outcome(api, "422"));
            assertEquals("serverError 500", outcome(api, "500"));
            assertEquals("unexpectedError", outcome(api, "299"));
        } finally {
            server.stop(0);
        }
        // The stopped server no longer accepts on that port, so the call fails with an IOException
        // and must land in networkError.
        assertEquals("networkError", outcome(client(server.getAddress().getPort()), "200"));
    }

    /**
     * The base URL ends in "/", as Retrofit requires for relative endpoint paths.
     */
    private static NetworkInterfaces client(int port) {
        return new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + port + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ServerHandler.ErrorHandlingCallAdapterFactory())
                .build()
                .create(NetworkInterfaces.class);
    }

    private static String outcome(NetworkInterfaces api, String lang) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        // Each callback completes the shared future, so a second outcome for the same call would
        // be ignored.
        api.aboutUs(lang).enqueue(new ServerHandler.MyCallback<ServerResponse<TermsModel>>() {
            @Override
            public void success(Response<ServerResponse<TermsModel>> response) {
                result.complete("success " + response.body().getData().getTitle());
            }

            @Override
            public void unauthenticated(Response<?> response) {
                result.complete("unauthenticated " + response.code());
            }

            @Override
            public void clientError(Response<?> response) {
                result.complete("clientError " + response.code());
            }

            @Override
            public void serverError(Response<?> response) {
                result.complete("serverError " + response.code());
            }

            @Override
            public void networkError(IOException e) {
                result.complete("networkError");
            }

            @Override
            public void unexpectedError(Throwable t) {
                result.complete("unexpectedError");
            }
        });
        // The 10-second limit makes a call whose callback never fires throw TimeoutException
        // instead of hanging the test.
        return result.get(10, TimeUnit.SECONDS);
    }
}
