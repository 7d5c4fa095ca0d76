/*
 * Snapshot of a hub's user id and name, turned into a JSON object with 'id' and 'username' plus
 * any extras. The values are read once, at construction, so later changes in the hub are not
 * reflected.
 */
package app.logging;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo implements JsonSource {

    private final String userId;

    private final String username;

    private final Map<String, String> extras = new HashMap<>();

    public UserInfo(ReportHub user) {
        this.userId = user.getUserId();
        this.username = user.getUsername();
    }

    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject userMap = new JSONObject();
        // org.json drops a key put with null, so a missing id or username leaves that key out.
        userMap.put("id", userId)
                .put("username", username);

        // Extras are written after the fixed keys, so an extra named 'id' or 'username' replaces
        // it.
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            userMap.put(entry.getKey(), entry.getValue());
        }

        return userMap;
    }
}
