package com.app.lib.dropbox;

import com.app.lib.util.AppInfo;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DbxUserFilesRequests;

import java.util.Locale;

/**
 * Holds the single Dropbox client, created on first use with the given access token.
 */
public final class DropboxClient {

    /**
     * The client is created again whenever the token differs from the one it was made with. The
     * locale is the device default, e.g. "en_US".
     */
    public static void initClient(String accessToken) {
        if (client == null || !accessToken.equals(clientToken)) {
            String userLocale = Locale.getDefault().toString();
            DbxRequestConfig requestConfig = new DbxRequestConfig(AppInfo.getAppName() + "/6.20", userLocale, StandardHttpRequestor.INSTANCE);
            client = new DbxClientV2(requestConfig, accessToken);
            clientToken = accessToken;
        }
    }

    static private DbxClientV2 client;
    static private String clientToken;

    /**
     * Returns null until initClient has run.
     */
    public static DbxUserFilesRequests getFiles() { return client != null ? client.files() : null; }
}
