// Stand-in for the document-conversion client: it holds the authentications by name ("Apikey").
package com.cloudmersive.client.invoker;

import com.cloudmersive.client.invoker.auth.ApiKeyAuth;

import java.util.HashMap;
import java.util.Map;

public class ApiClient {

    private final Map<String, ApiKeyAuth> authentications = new HashMap<>();

    public ApiClient() {
        authentications.put("Apikey", new ApiKeyAuth());
    }

    public ApiKeyAuth getAuthentication(String authName) {
        return authentications.get(authName);
    }
}
