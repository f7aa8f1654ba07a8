package app.production

/** A message the factory screen shows once (server answer, print result or error). */
data class ProductionMessage(val message: String)

fun create(message: String): ProductionMessage = ProductionMessage(message)

/**
 * What the factory screen shows: busy flags of the running request, and a message to show once.
 * An error may carry the retry to run when its dialog closes.
 */
data class ProductionInfoState(
    val updating: Boolean = false,
    val registering: Boolean = false,
    val printing: Boolean = false,
    val error: ProductionMessage? = null,
    val info: ProductionMessage? = null,
    val retry: (() -> Unit)? = null
) {
    /** A request to the server is running. */
    val isLoading: Boolean
        get() = updating || registering

    /** The printer is busy. */
    val isSaving: Boolean
        get() = printing
}
