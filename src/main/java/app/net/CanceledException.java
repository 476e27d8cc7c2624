/*
 * IOException subtype that the cancellation checkpoints throw; the retry rule in onFailure never
 * retries on it.
 */
package app.net;

import java.io.IOException;

public class CanceledException extends IOException{

}
