package backend;

/** Paths of BACKEND.md: see register. */
final class Places {
    private Places() {
    }

    static void register(Server server) {
    }
}
