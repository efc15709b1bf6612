/*
 * JUnit calls startServer before a subclass's first test and stopServer after its last, so that
 * class's tests share one server and whatever state it keeps.
 */
package standin;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that talk to the stand-in server: one server on a free port per test class. */
public abstract class StandInTest {

    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
