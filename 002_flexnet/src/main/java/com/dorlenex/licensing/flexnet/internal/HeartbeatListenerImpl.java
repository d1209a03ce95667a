/*
 * Tracks heartbeat reconnection events from the FlexNet library for one license source, printing
 * each event and keeping a disconnected flag that LicenseProviderImpl reads before every checkout.
 * Attempted or failed reconnections go to standard error and turn the flag on once an event
 * reports five or more retries; a successful reconnection turns it off again.
 */
package com.dorlenex.licensing.flexnet.internal;

import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * Custom listener that logs heartbeat reconnection attempts and considers the license disconnected
 * after 5 failed retry attempts.
 */
class HeartbeatListenerImpl implements HeartbeatListener {

  private final String licenseSource;
  /**
   * Formatted timestamp of the last printed message; any message whose timestamp equals it is
   * skipped.
   */
  private String lastLoggedEventDate;
  private boolean disconnected;

  HeartbeatListenerImpl(String licenseSource) {
    this.licenseSource = licenseSource;
  }

  boolean isDisconnected() {
    return this.disconnected;
  }

  @Override
  public void reconnectAttempted(HeartbeatEvent event) {
    reconnectFailed(event, "Reconnection failed to license server");
  }

  @Override
  public void reconnectFailed(HeartbeatEvent event) {
    reconnectFailed(event, "Reconnection permanently failed to license server");
  }

  @Override
  public void reconnectSucceeded(HeartbeatEvent event) {
    this.disconnected = false;
    log(System.out, "Reconnection succeeded to license server", event);
  }

  private void reconnectFailed(HeartbeatEvent event, String message) {
    PrintStream err = System.err;
    log(err, message, event);
    // The flag check makes the warning print once per disconnection, e.g. events at retries 5, 6
    // and 7 print it only at 5.
    if (!this.disconnected && (event.getRetryAttempts() >= 5)) {
      // connection will never resume, provide a warning
      err.println("Too many attempts at reconnecting to license server. Licenses are now disabled.");
      this.disconnected = true;
    }
  }

  private void log(PrintStream stream, String message, HeartbeatEvent event) {
    String date = DateFormat.getDateTimeInstance().format(new Date());
    if (date.equals(this.lastLoggedEventDate)) {
      // prevent dual trace on same second
      return;
    }
    this.lastLoggedEventDate = date;
    stream.println(message + ' ' + this.licenseSource + " on " + date + " (retry " + event.getRetryAttempts() + ')');
  }
}
