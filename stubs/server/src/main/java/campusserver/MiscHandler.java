package campusserver;

/**
 * What the start and the main screen ask for: the nav page, the home guide and navigation, the
 * advert lists, the app version, the server's status and the device id; and feedback.
 */
public class MiscHandler implements Handler {

    @Override
    public void register(Routes routes) {
    }
}
