/*
 * Places credential or return-URL data can be read from: form, cookie, header or JSON.
 */
package almerix.lib.access.playframework;

public enum DataMethod {
    FORM, COOKIE, HEADER, JSON
}
