package backend;

/** Paths of BACKEND.md: see register. */
final class Channels {
    private Channels() {
    }

    static void register(Server server) {
    }
}
