/*
 * Unchecked exception for plugin failures, carrying either a message or a cause.
 */
package app.plugin;

public final class PluginException extends RuntimeException {
    public PluginException(String message){
        super(message);
    }
    public PluginException(Throwable cause){
        super(cause);
    }
}
