package campusserver;

/**
 * Accounts: register (the SMS code goes to the server's log), auto-register, login, reset
 * password, bind, the profile and its avatar, the user's settings.
 */
public class AccountHandler implements Handler {

    @Override
    public void register(Routes routes) {
    }
}
