// Backend stand-in, Feed: endpoints to come.
package backend;

public final class Feed implements Backend.Area {

    @Override
    public void register(Backend b) {
    }
}
