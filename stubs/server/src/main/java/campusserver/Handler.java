package campusserver;

/**
 * One area's requests (account, space, chat, group, activity, store, live, circle, wifi, misc):
 * it adds its routes to the table in register. CampusServer.HANDLERS lists the areas.
 */
public interface Handler {
    void register(Routes routes);
}
