package almerix.lib.access;

import java.util.Map;

/**
 * The access managers of an application: a default one and any number under a name.
 */
public class AccessManagerFactory {
    private final AccessManager defaultAM;
    private final Map<String, AccessManager> namedAMs;

    public AccessManagerFactory(AccessManager defaultAM, Map<String, AccessManager> namedAMs) {
        this.defaultAM = defaultAM;
        this.namedAMs = namedAMs;
    }

    public AccessManager getAM() {
        return defaultAM;
    }

    public AccessManager getAM(String name) {
        return namedAMs.get(name);
    }
}
