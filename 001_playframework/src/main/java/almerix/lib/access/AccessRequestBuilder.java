package almerix.lib.access;

import almerix.lib.access.datastructure.AccessRequest;

/**
 * Builds the access request for a manager from whatever carries the credentials; null when it can't.
 */
public interface AccessRequestBuilder {
    AccessRequest build(AccessManager am);
}
