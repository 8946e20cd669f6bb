// Backend stand-in, Services: endpoints to come.
package backend;

public final class Services implements Backend.Area {

    @Override
    public void register(Backend b) {
    }
}
