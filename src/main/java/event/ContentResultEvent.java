package event;

/** A content the user picked, handed back on the bus to the screen that asked (requestId). */
public class ContentResultEvent {
    public int requestId;
    public Object data;
}
