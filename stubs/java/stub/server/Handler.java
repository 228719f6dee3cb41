// Stand-in for the app's remote servers (test/dev only): one route of the stand-in server.
package stub.server;

/**
 * Answers one request. Return {@link StubServer#ok}/{@link StubServer#fail} (JSON envelope),
 * a {@link Reply} (raw bytes, any status/content type), any other object (sent as plain JSON),
 * or null (HTTP 404). Handlers run holding {@link StubServer#LOCK}, so they may read and mutate
 * {@link StubServer#data()} freely. An exception gives HTTP 500.
 */
public interface Handler {
    Object handle(Req r) throws Exception;
}
