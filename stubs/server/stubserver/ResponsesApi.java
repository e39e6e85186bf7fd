// Stand-in for the app's web service, for running and testing the app here: the response calls
// (formsubmit, one response, delete, clear all, PDF of one response made with pdfbox).
package stubserver;

import static stubserver.Store.fail;
import static stubserver.Store.now;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.pick;
import static stubserver.Store.toInt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ResponsesApi {
    private final Store store;

    ResponsesApi(Store store) {
        this.store = store;
    }

    void register(Map<String, StubServer.Handler> routes) {
        routes.put("formsubmit", this::submit);
        routes.put("individual_response", this::individual);
        routes.put("delete_individual_response", this::delete);
        routes.put("clear_all_responses", this::clearAll);
        routes.put("downloadIndividualReportPdf", this::pdf);
    }

    /**
     * Body: surveyform_id, start_time, answer {question id: value}, and from the classic runner
     * timezone, device_id, submit_time, latitude, longitude. Answers are kept keyed by question id
     * in raw_response ("[]" when none): choices as [{"choice_id":"7"}], ranking as ["id",...], date/time and contact
     * as objects, files as [{"name":"<file under uploads/responses/>"}], the rest as text.
     */
    private JSONObject submit(JSONObject body) throws JSONException, IOException {
        JSONObject form = store.form(pick(body, "surveyform_id", "survey_form_id"));
        if (form == null) return fail("Survey form not found");
        JSONObject answers = body.optJSONObject("answer");
        if (answers == null) return fail("No answers sent");
        int id = store.nextResponse++;
        JSONObject raw = new JSONObject();
        for (Iterator<String> it = answers.keys(); it.hasNext(); ) {
            String qid = it.next();
            JSONObject q = store.questions.get(toInt(qid));
            Object value = stored(q == null ? "" : q.getString("question_type_id"), answers.get(qid), id + "_" + qid);
            if (value != null) raw.put(qid, value);
        }
        String time = now();
        store.responses.put(id, obj("id", String.valueOf(id), "surveyform_id", form.getString("id"),
                "raw_response", raw.length() == 0 ? "[]" : raw.toString(), "start_time", pick(body, "start_time"),
                "submit_time", pick(body, "submit_time").isEmpty() ? time : pick(body, "submit_time"),
                "createTime", time, "timezone", pick(body, "timezone"), "device_id", pick(body, "device_id"),
                "latitude", pick(body, "latitude"), "longitude", pick(body, "longitude"),
                "surveyor_id", pick(body, "surveyor_id", "surveyor_account_id")));
        return obj("status", true, "msg", "Response saved", "response_id", String.valueOf(id));
    }

    /** The value kept in raw_response for one answer, or null for an empty answer. */
    private Object stored(String type, Object v, String fileName) throws JSONException, IOException {
        if (v == null || v == JSONObject.NULL || String.valueOf(v).isEmpty()) return null;
        switch (type) {
            case "2": case "3": case "4": {
                JSONArray out = new JSONArray();
                JSONArray in = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
                for (int i = 0; i < in.length(); i++) {
                    JSONObject o = in.optJSONObject(i);
                    String choice = o != null ? pick(o, "choice_id") : in.getString(i);
                    if (!choice.isEmpty() && !choice.equals("0")) out.put(obj("choice_id", choice));
                }
                return out.length() == 0 ? null : out;
            }
            case "6":
                return v instanceof JSONArray ? v : null;
            case "7": case "11":
                if (v instanceof String && ((String) v).startsWith("{")) v = new JSONObject((String) v);
                if (v instanceof JSONObject && ((JSONObject) v).has("phone") && !((JSONObject) v).has("calling_code")) {
                    ((JSONObject) v).put("calling_code", "");
                }
                return v;
            case "8": {
                JSONArray out = new JSONArray();
                JSONArray in = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
                for (int i = 0; i < in.length(); i++) {
                    if (in.optJSONObject(i) != null) out.put(in.getJSONObject(i));
                    else if (!in.getString(i).isEmpty()) out.put(obj("name", store.saveBase64("responses", "response_" + fileName, in.getString(i))));
                }
                return out.length() == 0 ? null : out;
            }
            default:
                return String.valueOf(v);
        }
    }

    /** Body: response_id. data: {response (the stored response), qquestions of its form}. */
    private JSONObject individual(JSONObject body) throws JSONException {
        JSONObject r = store.responses.get(toInt(pick(body, "response_id", "id")));
        if (r == null) return fail("Response not found");
        return obj("status", true, "msg", "", "data",
                obj("response", r, "qquestions", store.qquestions(toInt(r.getString("surveyform_id")))));
    }

    /** Body: response_id. */
    private JSONObject delete(JSONObject body) {
        return store.responses.remove(toInt(pick(body, "response_id", "id"))) == null ? fail("Response not found") : ok("Deleted successfully");
    }

    /** Body: surveyform_id. Removes every response of the form. */
    private JSONObject clearAll(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, "surveyform_id", "survey_form_id"));
        if (form == null) return fail("Survey form not found");
        int n = store.responsesOf(form.getInt("id")).size();
        store.responses.values().removeIf(r -> r.optString("surveyform_id").equals(form.optString("id")));
        return ok(n + " responses deleted");
    }

    /** Body: response_id. Answer: the PDF bytes (also kept as uploads/reports/response_<id>.pdf); JSON when not found. */
    private Object pdf(JSONObject body) throws JSONException, IOException {
        JSONObject r = store.responses.get(toInt(pick(body, "response_id", "id")));
        if (r == null) return fail("Response not found");
        JSONObject form = store.form(r.getString("surveyform_id"));
        JSONObject raw = answers(r);
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[] {"B", form.getString("name") + " - response " + r.getString("id")});
        lines.add(new String[] {"", "Started " + r.getString("start_time") + ", submitted " + r.getString("submit_time")});
        int n = 1;
        for (JSONObject q : store.questionsOf(form.getInt("id"))) {
            if (q.getString("question_type_id").equals("0") || q.getString("question_type_id").equals("9")) continue;
            lines.add(new String[] {"B", (n++) + ". " + q.getString("question_text")});
            String answer = answerText(q, raw.opt(q.getString("id")));
            lines.add(new String[] {"", answer.isEmpty() ? "skipped" : answer});
        }
        byte[] bytes = renderPdf(lines);
        Path dir = store.uploadDir.resolve("uploads/reports");
        Files.createDirectories(dir);
        Files.write(dir.resolve("response_" + r.getString("id") + ".pdf"), bytes);
        return bytes;
    }

    /** The stored answers of a response; raw_response is "[]" (as the app expects) when none was given. */
    static JSONObject answers(JSONObject r) throws JSONException {
        String raw = r.getString("raw_response");
        return raw.startsWith("{") ? new JSONObject(raw) : new JSONObject();
    }

    /** Lines of {"B" for bold or "", text}, wrapped and paged on A4. */
    private static byte[] renderPdf(List<String[]> lines) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPageContentStream cs = null;
            float y = 0;
            for (String[] line : lines) {
                PDFont font = line[0].equals("B") ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA;
                String text = line[1].replaceAll("[^\\x20-\\x7E\\xA0-\\xFF]", "?");
                List<String> wrapped = new ArrayList<>();
                while (text.length() > 90) {
                    int cut = text.lastIndexOf(' ', 90);
                    cut = cut <= 0 ? 90 : cut;
                    wrapped.add(text.substring(0, cut));
                    text = text.substring(cut).trim();
                }
                wrapped.add(text);
                for (String w : wrapped) {
                    if (cs == null || y < 50) {
                        if (cs != null) cs.close();
                        PDPage page = new PDPage();
                        doc.addPage(page);
                        cs = new PDPageContentStream(doc, page);
                        y = page.getMediaBox().getHeight() - 50;
                    }
                    cs.beginText();
                    cs.setFont(font, 11);
                    cs.newLineAtOffset(50, y);
                    cs.showText(w);
                    cs.endText();
                    y -= 16;
                }
                if (line[0].isEmpty()) y -= 6;
            }
            if (cs != null) cs.close();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** One stored answer as readable text (choice labels, rating, date, files, contact fields); "" when empty. */
    static String answerText(JSONObject q, Object v) throws JSONException {
        if (v == null || v == JSONObject.NULL) return "";
        String type = q.getString("question_type_id");
        Object details = q.opt("question");
        StringBuilder sb = new StringBuilder();
        if ((type.equals("2") || type.equals("3") || type.equals("4") || type.equals("6")) && v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, choices = details instanceof JSONArray ? (JSONArray) details : new JSONArray();
            for (int i = 0; i < a.length(); i++) {
                String id = a.optJSONObject(i) != null ? a.getJSONObject(i).optString("choice_id") : a.getString(i);
                String label = id;
                for (int j = 0; j < choices.length(); j++) {
                    if (choices.getJSONObject(j).getString("id").equals(id)) label = choices.getJSONObject(j).getString("choice");
                }
                sb.append(i == 0 ? "" : ", ").append(label);
            }
        } else if (type.equals("5") && details instanceof JSONObject) {
            JSONObject d = (JSONObject) details;
            int value = toInt(String.valueOf(v));
            if (d.optString("isNps").equals("1")) sb.append(value - 1);
            else if (d.optString("shape").equals("3") && d.optString("scale").equals("2")) sb.append(value == 1 ? "Yes" : "No");
            else sb.append(value).append(" / ").append(d.optString("scale"));
        } else if (type.equals("7") && v instanceof JSONObject) {
            sb.append((((JSONObject) v).optString("dateInput") + " " + ((JSONObject) v).optString("timeInput")).trim());
        } else if (type.equals("8") && v instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                sb.append(i == 0 ? "" : ", ").append(((JSONArray) v).getJSONObject(i).optString("name"));
            }
        } else if (type.equals("11") && v instanceof JSONObject) {
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                if (!k.equals("calling_code")) sb.append(sb.length() == 0 ? "" : ", ").append(k).append(": ").append(((JSONObject) v).optString(k));
            }
        } else {
            sb.append(v);
        }
        return sb.toString();
    }
}
