package app.device.command

/** A message for the user, shown once by the screen that reads it from its UI state. */
data class UserMessage(val message: String)
