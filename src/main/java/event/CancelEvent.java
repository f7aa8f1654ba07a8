package event;

/** The user cancelled a waiting dialog. */
public class CancelEvent {
}
