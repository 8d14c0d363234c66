// Stand-in for the document-conversion client's API-key authentication: it holds the key set by the app.
package com.cloudmersive.client.invoker.auth;

public class ApiKeyAuth {

    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
