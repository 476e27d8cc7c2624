/*
 * Base for the dispatchers, each supplying a session id, a name and a numeric type.
 */
package ms.events;

public abstract class EventChannel  {

    public abstract String getSessionId();

    public abstract String getName();

    public abstract int getType();
}
