/*
 * Empty class used as the argument type of the response callback interfaces.
 */
package barcodescanner.listeners;

public class ResponseArgs {

}
