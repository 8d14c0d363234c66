// Stand-in for the document-conversion client's configuration: the one default client.
package com.cloudmersive.client.invoker;

public class Configuration {

    private static final ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
