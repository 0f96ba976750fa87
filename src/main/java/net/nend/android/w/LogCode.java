package net.nend.android.w;

/** What a logged error was doing. */
public enum LogCode {
  /**
   * Logged by name(), so renaming a constant changes the log message.
   */
  ERR_HTTP_REQUEST
}
