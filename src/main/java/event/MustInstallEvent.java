package event;

/** The user declined an update that must be installed: the app closes (see FindNewVersionDialogActivity). */
public class MustInstallEvent {
}
