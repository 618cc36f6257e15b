/*
 * Maps an event code to the type name sent with the event.
 */
package events;

public class EventTypes {
    /**
     * "using" for the stay events (4 library, 5 auto-play, 6 mode select), which carry their
     * time span; null for the others.
     */
    public static String getType(String eventCode) {
        // With the literal on the left, a null code falls through to null instead of throwing.
        if ("4".equals(eventCode) || "5".equals(eventCode) || "6".equals(eventCode)) {
            return "using";
        }
        return null;
    }
}
