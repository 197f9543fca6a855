package com.dorvivia.smartshared.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dorvivia.smartshared.AppTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import standin.StandInServer;
import standin.phone.Device;

public class TokenUpdaterTest extends AppTest {

    @Test
    public void launcherStoresTheTokens() {
        launch();
        AppPreferences prefs = new AppPreferences(app);
        // The launch alone fetches and stores the tokens.
        assertEquals("Update Token Success", toast());
        assertFalse(prefs.getOauthToken().isEmpty());
        assertFalse(prefs.getOauthTokenSecret().isEmpty());
    }

    @Test
    public void errorAnswersAreShownAndNothingIsStored() {
        backendAnswers("{\"error\":true,\"msg\":\"Too many requests\"}");
        launch();
        AppPreferences prefs = new AppPreferences(app);
        assertEquals("Update Token Failed, Too many requests", toast());
        assertEquals("", prefs.getOauthToken());

        // A success answer must hold both tokens.
        backendAnswers("{\"error\":false,\"oauth_token\":\"abc\"}");
        // The updater is made directly, without a new launch, and gets the answer set just above.
        new TokenUpdater(app, true);
        Device.settle();
        // A success answer without oauth_token_secret counts as failed.
        assertEquals("Update Token Failed, oauth not found", toast());
        assertEquals("", prefs.getOauthToken());
    }

    /** Makes the backend answer every request with the given JSON, encoded as it encodes its answers. */
    private static void backendAnswers(String json) {
        for (HttpServer server : (HttpServer[]) System.getProperties().get("standin.servers")) {
            // createContext throws if "/" already has a context, so the old one is removed first.
            server.removeContext("/");
            server.createContext("/", ex -> {
                byte[] body = StandInServer.encode(ex.getRequestHeaders().getFirst("X-Client-Name"), json).getBytes(UTF_8);
                // The length sent must equal the bytes written after it, and the headers must go
                // before the body.
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
    }
}
