// Stand-in for the app's web service, for running and testing the app here: the in-memory data
// (accounts from accounts.json, forms, questions, skip logic, responses) and the upload folder.
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {
    final Path uploadDir;
    JSONArray users = new JSONArray();
    JSONArray surveyors = new JSONArray();
    String demoUserId = "";
    /** Form id → surveyform object (as sent in surveyform's data.surveyform, plus user_id and the pages). */
    final Map<Integer, JSONObject> forms = new LinkedHashMap<>();
    /** Question id → question object (as sent in questionnaire and qquestions). */
    final Map<Integer, JSONObject> questions = new LinkedHashMap<>();
    /** Form id → welcome page {image, heading_text, button_text}; form id → thank-you page {image, heading_text, is_social, is_branding, redirect_url}. */
    final Map<Integer, JSONObject> welcome = new LinkedHashMap<>(), thankyou = new LinkedHashMap<>();
    /** Responded question id → skip logic {else_qqid, case}. */
    final Map<Integer, JSONObject> logic = new LinkedHashMap<>();
    /** Response id → {id, surveyform_id, raw_response, start_time, submit_time, createTime, ...}. */
    final Map<Integer, JSONObject> responses = new LinkedHashMap<>();
    int nextForm = 1, nextQuestion = 1, nextChoice = 1, nextResponse = 1, nextFile = 1;

    Store(Path uploadDir) {
        this.uploadDir = uploadDir.toAbsolutePath().normalize();
    }

    /** Loads accounts.json and creates its seed forms through the same code the endpoints use. */
    void seed(FormsApi formsApi) throws IOException {
        Path file = Paths.get(System.getProperty("stubserver.accounts", "stubs/server/accounts.json"));
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
            users = data.getJSONArray("users");
            surveyors = data.getJSONArray("surveyors");
            demoUserId = data.getString("demo_userid");
            JSONArray seeds = data.getJSONArray("seed_forms");
            for (int i = 0; i < seeds.length(); i++) {
                JSONObject seed = seeds.getJSONObject(i);
                JSONObject created = formsApi.addSurvey(seed);
                JSONArray qs = seed.getJSONArray("questions");
                for (int j = 0; j < qs.length(); j++) {
                    formsApi.addQuestion(qs.getJSONObject(j).put("survey_form_id", created.getString("surveyform_id")));
                }
            }
        } catch (JSONException e) {
            throw new IOException("Bad accounts file " + file.toAbsolutePath(), e);
        }
    }

    // ---- small JSON helpers ----

    static JSONObject obj(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1] == null ? JSONObject.NULL : keysAndValues[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok(String msg) {
        return obj("status", true, "msg", msg);
    }

    static JSONObject fail(String msg) {
        return obj("status", false, "msg", msg);
    }

    /** The first of the keys that holds a non-empty value, as text; "" when none does. */
    static String pick(JSONObject body, String... keys) {
        for (String k : keys) {
            Object v = body.opt(k);
            if (v != null && v != JSONObject.NULL && !String.valueOf(v).isEmpty()) return String.valueOf(v);
        }
        return "";
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- lookups ----

    JSONObject user(String id) throws JSONException {
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    JSONObject form(String id) {
        return forms.get(toInt(id));
    }

    /** The form's questions in display order (question_no, then id). */
    List<JSONObject> questionsOf(int formId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : questions.values()) {
            if (q.getString("survey_form_id").equals(String.valueOf(formId))) list.add(q);
        }
        list.sort(Comparator.comparingInt((JSONObject q) -> toInt(q.optString("question_no")))
                .thenComparingInt(q -> toInt(q.optString("id"))));
        return list;
    }

    /** Numbers the form's questions 1..n in display order. */
    void renumber(int formId) throws JSONException {
        int n = 1;
        for (JSONObject q : questionsOf(formId)) q.put("question_no", String.valueOf(n++));
    }

    /** Question id → question object, for the reports' qquestions; an empty array when there are none. */
    Object qquestions(int formId) throws JSONException {
        JSONObject all = new JSONObject();
        for (JSONObject q : questionsOf(formId)) all.put(q.getString("id"), q);
        return all.length() == 0 ? new JSONArray() : all;
    }

    List<JSONObject> responsesOf(int formId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : responses.values()) {
            if (r.getString("surveyform_id").equals(String.valueOf(formId))) list.add(r);
        }
        return list;
    }

    // ---- files ----

    /** Writes Base64 data (line breaks and a data: prefix allowed) to uploads/<folder>/, returns the file name. */
    String saveBase64(String folder, String prefix, String base64) throws IOException {
        String data = base64.contains(",") && base64.startsWith("data:") ? base64.substring(base64.indexOf(',') + 1) : base64;
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        String name = prefix.replaceAll("[^A-Za-z0-9_-]", "_") + "_" + (nextFile++) + "." + extension(bytes);
        Path dir = uploadDir.resolve("uploads").resolve(folder);
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), bytes);
        return name;
    }

    private static String extension(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        if (b.length > 3 && b[0] == '%' && b[1] == 'P' && b[2] == 'D') return "pdf";
        return "png";
    }
}
