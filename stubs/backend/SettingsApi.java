// Stand-in backend (see Backend.java): the consultant's settings and profile.
package backend;

final class SettingsApi {

    void register(Backend backend) {
    }
}
