// Stand-in for the app's web service, for running and testing the app here: the accounts calls
// (login, surveyor_login, update_surveyor), checked against the users and surveyors of accounts.json.
package stubserver;

import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.pick;

import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountsApi {
    private final Store store;

    AccountsApi(Store store) {
        this.store = store;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("login", this::login);
        routes.put("surveyor_login", this::surveyorLogin);
        routes.put("update_surveyor", this::updateSurveyor);
    }

    /** Body: email, password (service is ignored). Answer: status, msg and the user's fields. */
    private JSONObject login(JSONObject body) throws JSONException {
        String email = pick(body, "email");
        for (int i = 0; i < store.users.length(); i++) {
            JSONObject u = store.users.getJSONObject(i);
            // The email matches without regard to case and the password must match exactly. The
            // first matching user in array order wins, and an unknown email and a wrong password
            // get the same answer.
            if (u.getString("email").equalsIgnoreCase(email) && u.getString("password").equals(pick(body, "password"))) {
                // The name, phone and company fields are read with optString, so a user without
                // them answers "" instead of failing. demo_userid comes from the Store and is the
                // same for every user.
                return obj("status", true, "msg", "Login successful", "user_id", u.getString("id"),
                        "email", u.getString("email"), "first_name", u.optString("first_name"),
                        "last_name", u.optString("last_name"), "phone", u.optString("phone"),
                        "company_name", u.optString("company_name"), "demo_userid", store.demoUserId);
            }
        }
        return fail("Wrong email or password");
    }

    /** Body: email (or username), password. Answer: status, msg, surveyor_account_id, is_new_surveyor, owner_userid, ... */
    private JSONObject surveyorLogin(JSONObject body) throws JSONException {
        // A surveyor may sign in under either key. owner_userid in the answer is copied from the
        // surveyor's user_id field.
        String email = pick(body, "email", "username");
        for (int i = 0; i < store.surveyors.length(); i++) {
            JSONObject s = store.surveyors.getJSONObject(i);
            if (s.getString("email").equalsIgnoreCase(email) && s.getString("password").equals(pick(body, "password"))) {
                return obj("status", true, "msg", "Login successful", "surveyor_account_id", s.getString("id"),
                        "is_new_surveyor", s.getString("is_new_surveyor"), "name", s.optString("name"),
                        "email", s.getString("email"), "owner_userid", s.getString("user_id"),
                        "demo_userid", store.demoUserId);
            }
        }
        return fail("Wrong email or password");
    }

    /** Body: surveyor_account_id (or id), password. Sets the password and is_new_surveyor "0". */
    private JSONObject updateSurveyor(JSONObject body) throws JSONException {
        String id = pick(body, "surveyor_account_id", "id");
        String password = pick(body, "password", "new_password");
        for (int i = 0; i < store.surveyors.length(); i++) {
            JSONObject s = store.surveyors.getJSONObject(i);
            if (s.getString("id").equals(id)) {
                // The empty check runs only after an id has matched, so an unknown id with an
                // empty password gets "Surveyor not found".
                if (password.isEmpty()) return fail("Password cannot be empty");
                s.put("password", password).put("is_new_surveyor", "0");
                return obj("status", true, "msg", "Password updated", "surveyor_account_id", id, "is_new_surveyor", "0");
            }
        }
        return fail("Surveyor not found");
    }
}
