// Backend stand-in, Cars: endpoints to come.
package backend;

public final class Cars implements Backend.Area {

    @Override
    public void register(Backend b) {
    }
}
