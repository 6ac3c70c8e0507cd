package backend;

import java.io.File;

/** Backend replacement: the chat side of the backend: the users' accounts on prosody, the app's XMPP server. */
public final class Xmpp {
    private Xmpp() {
    }

    /**
     * Creates the chat account name@localhost with this password, as the real backend does when it
     * creates a user: through stubs/prosody/start.sh (-Dprosody.start names it), which registers it
     * with prosodyctl. A failure is written to the console; the user is kept.
     */
    public static void register(String name, String password) {
        String script = System.getProperty("prosody.start", "stubs/prosody/start.sh");
        try {
            Process process = new ProcessBuilder("bash", script, name + ":" + password)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
            if (process.waitFor() != 0) {
                System.out.println("Could not create the chat account " + name + " (" + new File(script).getAbsolutePath() + ")");
            }
        } catch (Exception e) {
            System.out.println("Could not create the chat account " + name + ": " + e);
        }
    }
}
