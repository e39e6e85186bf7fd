// Stand-in for the app's web service, for running and testing the app here: the report calls
// (graphReport for the report screens and the response list, getTableView for the response table).
package stubserver;

import static stubserver.Store.fail;
import static stubserver.Store.obj;
import static stubserver.Store.pick;

import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ReportsApi {
    private static final String[] FIXED_COLUMNS = {"Response Id", "Start Time", "Submit Time", "Time Zone", "Device Id", "Latitude", "Longitude"};
    private static final String[] FIXED_FIELDS = {"id", "start_time", "submit_time", "timezone", "device_id", "latitude", "longitude"};
    private final Store store;

    ReportsApi(Store store) {
        this.store = store;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("graphReport", this::graphReport);
        routes.put("getTableView", this::tableView);
    }

    /**
     * Body: userid, survey_form_id ("0" = the user's first form), from_date, to_date (yyyy-MM-dd,
     * optional). data: surveyforms (the user's forms), qquestions (id → question, [] when none) and,
     * when any response falls in the range, surveyrespones.all_responses (newest first, as the
     * response list numbers them). A failure carries
     * errorCode, which the report hub reads ("100" would mean a plan limit; never sent here).
     */
    private JSONObject graphReport(JSONObject body) throws JSONException {
        String userId = pick(body, "userid", "user_id");
        JSONArray forms = new JSONArray();
        for (JSONObject f : store.forms.values()) {
            if (f.getString("user_id").equals(userId) && !f.getString("status").equals("1")) forms.put(f);
        }
        String formId = pick(body, "survey_form_id", "surveyform_id", "id");
        JSONObject form = formId.isEmpty() || formId.equals("0") ? forms.optJSONObject(0) : store.form(formId);
        if (form == null) return fail("Survey form not found").put("errorCode", "404");
        boolean listed = false;
        for (int i = 0; i < forms.length(); i++) listed |= forms.getJSONObject(i).getString("id").equals(form.getString("id"));
        if (!listed) forms.put(form);
        JSONObject data = obj("surveyforms", forms, "qquestions", store.qquestions(form.getInt("id")));
        JSONArray all = new JSONArray(), oldestFirst = inRange(form.getInt("id"), body);
        for (int i = oldestFirst.length() - 1; i >= 0; i--) all.put(oldestFirst.get(i));
        if (all.length() > 0) data.put("surveyrespones", obj("all_responses", all));
        return obj("status", true, "msg", all.length() + " responses", "data", data);
    }

    /**
     * Body: id (form), from_date, to_date (surveyor_id is ignored). data: questions (7 fixed
     * column titles, then one per question), qid and qtype (per question column), responses (rows
     * of cell texts aligned with questions).
     */
    private JSONObject tableView(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, "id", "survey_form_id", "surveyform_id"));
        if (form == null) return fail("Survey form not found");
        JSONArray titles = new JSONArray(), qid = new JSONArray(), qtype = new JSONArray(), rows = new JSONArray();
        for (String c : FIXED_COLUMNS) titles.put(c);
        List<JSONObject> questions = store.questionsOf(form.getInt("id"));
        questions.removeIf(q -> q.optString("question_type_id").equals("0") || q.optString("question_type_id").equals("9"));
        for (JSONObject q : questions) {
            titles.put(q.getString("question_text"));
            qid.put(q.getString("id"));
            qtype.put(q.getString("question_type_id"));
        }
        JSONArray all = inRange(form.getInt("id"), body);
        if (all.length() == 0) return fail("No responses available in selected date range");
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            JSONObject raw = ResponsesApi.answers(r);
            JSONArray row = new JSONArray();
            for (String f : FIXED_FIELDS) row.put(r.optString(f));
            for (JSONObject q : questions) row.put(ResponsesApi.answerText(q, raw.opt(q.getString("id"))));
            rows.put(row);
        }
        return obj("status", true, "msg", all.length() + " responses", "data",
                obj("questions", titles, "qid", qid, "qtype", qtype, "responses", rows));
    }

    /** The form's responses whose receive date (createTime) lies within from_date..to_date (either may be absent). */
    private JSONArray inRange(int formId, JSONObject body) throws JSONException {
        String from = pick(body, "from_date"), to = pick(body, "to_date");
        JSONArray out = new JSONArray();
        for (JSONObject r : store.responsesOf(formId)) {
            String day = r.getString("createTime").substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) out.put(r);
        }
        return out;
    }
}
