/* Part of the server stand-in (see AppServer): the paths of one part of the app's API. */
package stubserver;

class LinkRoutes implements AppServer.Routes {
    @Override
    public void register(AppServer server) {
    }
}
