package com.priraro.connection;

/**
 * A service that connects to a remote end.
 */
public interface ConnectionService {
  /**
   * Checks that the remote end is reachable.
   */
  void tryConnect();
}
