/*
 * Callback that delivers a response string and an authentication flag to its implementer.
 */
package barcodescanner.listeners;

public interface ICreateAccountResponse {
   void iCreateAccountResponseRecieved(String response, boolean isAuthenticate);
}
