package event;

/** Asks every home page to close (the app exits). */
public class ExitAppEvent {
}
