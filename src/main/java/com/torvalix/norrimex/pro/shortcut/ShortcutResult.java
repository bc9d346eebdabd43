/*
 * Carries the outcome of one shortcut run back to its caller: a success flag, a message, and a
 * status that the runner fills with a group icon resource.
 */
package com.torvalix.norrimex.pro.shortcut;

public class ShortcutResult {
  private int status;
  private boolean success;
  private String message;

  public ShortcutResult setStatus(int status) {
    this.status = status;
    return this;
  }

  public boolean isSuccess() {
    return success;
  }

  public ShortcutResult setSuccess(boolean success) {
    this.success = success;
    return this;
  }

  public String getMessage() {
    return message;
  }

  public ShortcutResult setMessage(String message) {
    this.message = message;
    return this;
  }
}
