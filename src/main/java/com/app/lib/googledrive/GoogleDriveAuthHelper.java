/*
 * Gets a Google Drive OAuth access token for an account and checks it against Google's tokeninfo
 * endpoint before handing it out. createCredential builds a credential for the app-data scope.
 * getToken asks that credential for a token and verifies it through isTokenValid, which sends the
 * URL-encoded token to tokeninfo and passes the response text to isTokenInfoValid for JSON
 * parsing. If the first token fails, it is passed to credential.a().b() and a second token is
 * fetched and checked; a second failure throws. Every check is a blocking network round trip, so
 * callers run getToken off the UI thread.
 */
package com.app.lib.googledrive;

import android.content.Context;
import android.util.JsonReader;

import com.a.a.ah.k;
import com.a.a.ah.o;
import com.a.a.cz.t;
import com.a.a.cz.w;
import com.a.a.cz.y;
import com.app.lib.util.IoUtils;
import com.app.lib.util.Logger;
import com.onegravity.sudoku.SudokuApplication;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;

abstract class GoogleDriveAuthHelper {

    /**
     * The single scope limits access to the app's own data folder in Drive; createCredential fails
     * its check if this list is empty.
     */
    private static final String[] scopes = { "https://www.googleapis.com/auth/drive.appdata" };

    /**
     * Check if the access token is still valid. If it is not, renew it and then return it.
     */
    static String getToken(String accountName) throws com.google.android.gms.auth.a, IOException {
        com.a.a.v.a credential = createCredential(accountName);

        String token = credential.d();
        if (!isTokenValid(token)) {
            // Only one retry is made: the failed token goes to credential.a().b() before a fresh
            // one is requested.
            credential.a().b(token);
            token = credential.d();
            if (!isTokenValid(token)) {
                throw new com.google.android.gms.auth.a("Invalid Authentication Token");
            }
        }

        return token;
    }

    /**
     * Check if the token is still valid. Returns true if the token is valid and false otherwise.
     */
    private static boolean isTokenValid(String token) throws IOException {
        // Encoding keeps characters such as '+' or '/' in the token from breaking the query
        // string.
        String encodedToken = URLEncoder.encode(token, "UTF-8");
        final String url = "https://www.googleapis.com/oauth2/v1/tokeninfo?access_token=" + encodedToken;
        w request = new w.a().a(url).a();

        t client = new t();
        y response = client.a(request).a();

        StringReader reader = new StringReader(response.e().e());
        return isTokenInfoValid(reader);
    }

    /**
     * Read and verify the token info. Returns true if the token info is valid and false otherwise.
     */
    private static boolean isTokenInfoValid(Reader reader) throws IOException {
        // The issued_to field of the response must equal this exact string, or the token is
        // rejected.
        final String GOOGLE_CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

        JsonReader jr = null;
        String error = null;
        String errorDesc = null;
        String issuedTo = null;
        // Starting at -1 means a response without expires_in fails the expiresIn > 0 test.
        long expiresIn = -1;
        try {
            jr = new JsonReader(reader);
            jr.beginObject();
            while (jr.hasNext()) {
                final String key = jr.nextName();
                if ("issued_to".equals(key)) {
                    issuedTo = jr.nextString();
                } else if ("audience".equals(key)) {
                    jr.nextString();
                } else if ("scope".equals(key)) {
                    jr.nextString();
                } else if ("expires_in".equals(key)) {
                    expiresIn = jr.nextLong();
                } else if ("error".equals(key)) {
                    error = jr.nextString();
                } else if ("error_description".equals(key)) {
                    errorDesc = jr.nextString();
                } else {
                    // Unknown keys are skipped, so extra fields in the response do not break
                    // parsing.
                    jr.skipValue();
                }
            }
            jr.endObject();

            // For example, {"issued_to": <matching id>, "expires_in": 3599} returns true, while
            // {"error": "invalid_token"} returns false because issuedTo stays null.
            if (issuedTo != null && issuedTo.equals(GOOGLE_CLIENT_ID) && expiresIn > 0) {
                // token is valid
                Logger.info("CloudSync");
                return true;
            }
            new StringBuilder("OAuth token is INVALID!, error = ").append(error).append(", error desc = ").append(errorDesc)
                    .append(", issued_to = ").append(issuedTo).append(", expires_in = ").append(expiresIn);
            Logger.warn("CloudSync");
        } finally {
            // The reader is closed even when parsing throws; the parse error still reaches the
            // caller.
            IoUtils.closeQuietly(jr);
        }

        return false;
    }

    /**
     * Create and return an authorization object, ready to be used to make Google Drive requests.
     */
    static com.a.a.v.a createCredential(final String accountName) {
        // The context comes from the application object, so no Activity is needed here.
        Context context = SudokuApplication.getContext();
        Collection<String> scopeList = Arrays.asList(scopes);
        com.a.a.ag.d.a(scopeList != null && scopeList.iterator().hasNext());
        // The credential receives the scopes as a single string that begins with "oauth2: ".
        String scope = "oauth2: " + o.a().a(scopeList);
        return new com.a.a.v.a(context, scope).a(new k()).a(accountName);
    }

}
