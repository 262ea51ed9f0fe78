package serverstub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the server stand-in: the app's users (sign-up, login with a password check, changes,
 * logout, removal, new passwords), the OAuth provider of data sources that need the user's
 * consent, and the preview config for a signed-in user.
 */
public class Users {

    public static class User {
        public int id;
        public String email;
        public String password;
        public String name;
        public String userType = "member";
        public String guid = UUID.randomUUID().toString();
    }

    private final List<User> users = new ArrayList<>();
    private final Set<String> passwordResets = new HashSet<>();
    private final Map<String, String> oauthStarted = new LinkedHashMap<>();
    private final Set<String> oauthGranted = new HashSet<>();
    private final AppServer server;

    Users(AppServer server) {
        this.server = server;
    }

    void register(Map<String, AppServer.Command> commands) {
        commands.put("addUser", this::add);
        commands.put("login", this::login);
        commands.put("updateUser", this::update);
        commands.put("logout", p -> Map.of("success", true));
        commands.put("deleteAccount", p -> remove(p.get("userId"), p.get("userGUID")));
        commands.put("removeUser", p -> remove(p.get("userId"), null));
        commands.put("forgotPassword", p -> {
            byEmail(p.get("email"));
            passwordResets.add(p.get("email"));
            return Map.of("success", true);
        });
        commands.put("startOAuth", p -> {
            String token = UUID.randomUUID().toString();
            oauthStarted.put(token, p.get("userId") + "/" + p.get("datasourceId"));
            return Map.of("url", server.base() + "/oauth/" + token);
        });
        commands.put("verifyOAuth", p -> Map.of("result", oauthGranted.contains(p.get("userId") + "/" + p.get("dataSourceId")) ? "True" : "False"));
    }

    public synchronized List<User> getUsers() {
        return new ArrayList<>(users);
    }

    public synchronized boolean isPasswordResetFor(String email) {
        return passwordResets.contains(email);
    }

    /**
     * The user completed the provider's page for that OAuth start.
     */
    synchronized void grant(String token) {
        if (oauthStarted.containsKey(token)) {
            oauthGranted.add(oauthStarted.get(token));
        }
    }

    /**
     * Refuses a request for the production branch whose user id names no user.
     */
    synchronized void previewUser(Map<String, String> params) throws AppServer.ApiError {
        int userId = Integer.parseInt(params.get("userId"));
        User user = users.stream().filter(u -> u.id == userId).findFirst().orElse(null);
        if (user == null && params.containsKey("production")) {
            throw new AppServer.ApiError(6, "No such user");
        }
    }

    private synchronized Object add(Map<String, String> params) throws AppServer.ApiError {
        if (users.stream().anyMatch(u -> u.email.equalsIgnoreCase(params.get("email")))) {
            throw new AppServer.ApiError(4, "A user with this email already exists");
        }
        User user = new User();
        user.id = users.isEmpty() ? 1 : users.get(users.size() - 1).id + 1;
        user.email = params.get("email");
        user.password = params.get("password");
        user.name = params.get("name");
        users.add(user);
        return answer(user);
    }

    private synchronized Object login(Map<String, String> params) throws AppServer.ApiError {
        User user = byEmail(params.get("email"));
        if (!user.password.equals(params.get("password"))) {
            throw new AppServer.ApiError(3, "Wrong email or password");
        }
        return answer(user);
    }

    private synchronized Object update(Map<String, String> params) throws AppServer.ApiError {
        User user = users.stream().filter(u -> String.valueOf(u.id).equals(params.get("userId"))).findFirst()
                .orElseThrow(() -> new AppServer.ApiError(6, "No such user"));
        if (!user.password.equals(params.get("oldPassword"))) {
            throw new AppServer.ApiError(3, "Wrong password");
        }
        user.email = params.get("newEmail");
        user.name = params.get("newName");
        if (params.get("newPassword") != null) {
            user.password = params.get("newPassword");
        }
        return answer(user);
    }

    private synchronized Object remove(String userId, String guid) throws AppServer.ApiError {
        if (!users.removeIf(u -> String.valueOf(u.id).equals(userId) && (guid == null || guid.equals(u.guid)))) {
            throw new AppServer.ApiError(6, "No such user");
        }
        return Map.of("success", true);
    }

    private User byEmail(String email) throws AppServer.ApiError {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(String.valueOf(email))).findFirst()
                .orElseThrow(() -> new AppServer.ApiError(6, "No user with this email"));
    }

    private static Object answer(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("id", user.id);
        data.addProperty("email", user.email);
        data.addProperty("name", user.name);
        data.addProperty("userType", user.userType);
        data.addProperty("guid", user.guid);
        return Map.of("data", data);
    }
}
