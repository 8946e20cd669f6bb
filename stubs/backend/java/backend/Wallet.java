// Backend stand-in, Wallet: endpoints to come.
package backend;

public final class Wallet implements Backend.Area {

    @Override
    public void register(Backend b) {
    }
}
