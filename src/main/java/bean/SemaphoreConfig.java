package bean;

/**
 * A semaphore setting entered in SemaphoreConfigDialogFragment: a 4-digit hex address (0000-0009) and a
 * 4-digit hex value. Posted as the data of a model_semaphore_change_event; a rule action stores
 * address + value as its code.
 */
public class SemaphoreConfig {
    public String address = "";
    public String value = "";
}
