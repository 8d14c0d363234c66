// Stand-in for the document-conversion client's error: a conversion that could not be done, with its reason.
package com.cloudmersive.client.invoker;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
