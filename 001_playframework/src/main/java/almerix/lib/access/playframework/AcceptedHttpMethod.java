/*
 * Lists the HTTP methods that can be accepted: POST, GET or both.
 */
package almerix.lib.access.playframework;

public enum AcceptedHttpMethod {
    BOTH, POST, GET
}
