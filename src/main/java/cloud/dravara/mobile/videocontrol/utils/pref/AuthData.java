package cloud.dravara.mobile.videocontrol.utils.pref;

/** The saved sign-in: login, password, "stay signed in" and the user id the cloud gave. */
public class AuthData {
    private final String login;
    private final String pass;
    private final boolean alive;
    private final Integer id;

    public AuthData(String login, String pass, boolean alive) {
        this(login, pass, alive, null);
    }

    public AuthData(String login, String pass, boolean alive, Integer id) {
        this.login = login;
        this.pass = pass;
        this.alive = alive;
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public String getPass() {
        return pass;
    }

    public boolean isAlive() {
        return alive;
    }

    public Integer getId() {
        return id;
    }
}
