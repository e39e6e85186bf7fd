// Stand-in for the app's web service, for running and testing the app here: the form and question
// calls (lists, one form, the question editor, welcome/thank-you pages, skip logic, settings, copies).
package stubserver;

import static stubserver.Store.copy;
import static stubserver.Store.fail;
import static stubserver.Store.now;
import static stubserver.Store.obj;
import static stubserver.Store.ok;
import static stubserver.Store.pick;
import static stubserver.Store.toInt;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FormsApi {
    /**
     * The keys a call may name its form under, handed to pick in this order.
     */
    private static final String[] FORM_ID = {"survey_form_id", "surveyform_id", "id"};
    private final Store store;

    FormsApi(Store store) {
        this.store = store;
    }

    /**
     * Several calls share one handler. templates lists the demo user's forms through formList. The
     * four logo and background calls go to setImage with the field and an upload flag. Both page
     * getters go to getPage with their own map.
     */
    void register(Map<String, StubServer.Handler> routes) {
        routes.put("surveyforms", b -> formList(pick(b, "userid", "user_id")));
        routes.put("templates", b -> formList(store.demoUserId));
        routes.put("surveyform", this::surveyform);
        routes.put("addSurvey", this::addSurvey);
        routes.put("surveyform_copy", this::copyForm);
        routes.put("update_survey_name", this::updateName);
        routes.put("upload_survey_logo", b -> setImage(b, "logo", true));
        routes.put("remove_survey_logo", b -> setImage(b, "logo", false));
        routes.put("upload_survey_background", b -> setImage(b, "background_image", true));
        routes.put("remove_survey_background", b -> setImage(b, "background_image", false));
        routes.put("update_ga_code_status", this::updateGa);
        routes.put("addQuestion", this::addQuestion);
        routes.put("deleteQuestion", this::deleteQuestion);
        routes.put("editQuestionGetDetails", this::editGet);
        routes.put("editQuestionPostDetails", this::editPost);
        routes.put("updateScreenQuestionOnServer", this::reorder);
        routes.put("getWelcomePage", b -> getPage(b, store.welcome));
        routes.put("getThankyouPage", b -> getPage(b, store.thankyou));
        routes.put("setWelcomePage", this::setWelcome);
        routes.put("setThankyouPage", this::setThankyou);
        routes.put("getSkipLogic", this::getSkipLogic);
        routes.put("saveSkipLogic", this::saveSkipLogic);
    }

    // ---- forms ----

    /** data: the account's forms not deleted (status "0" active, "1" deleted, "2" inactive, as the report hub reads it). */
    private JSONObject formList(String userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject f : store.forms.values()) {
            // user_id must match exactly, and only status "1" is left out, so forms with status
            // "2" are still listed.
            if (f.getString("user_id").equals(userId) && !f.getString("status").equals("1")) list.put(f);
        }
        return obj("status", true, "msg", list.length() + " forms", "data", list);
    }

    /** Body: surveyform_id. data: {surveyform, questionnaire, welcome_page?, thankyou_page?}. */
    private JSONObject surveyform(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, FORM_ID));
        if (form == null) return fail("Survey form not found");
        // The id is stored as a string such as "5", and org.json's getInt parses it to 5 for the
        // int-keyed maps.
        int id = form.getInt("id");
        JSONObject data = obj("surveyform", form, "questionnaire", new JSONArray(store.questionsOf(id)));
        // These keys appear only once that page has been saved, or copied along with the form.
        if (store.welcome.containsKey(id)) data.put("welcome_page", store.welcome.get(id));
        if (store.thankyou.containsKey(id)) data.put("thankyou_page", store.thankyou.get(id));
        return obj("status", true, "data", data);
    }

    /** Body: userid, name, description. Answer: surveyform_id and data (the new form). */
    JSONObject addSurvey(JSONObject body) throws JSONException {
        String userId = pick(body, "userid", "user_id");
        String name = pick(body, "name", "survey_name", "title");
        // The owner id is not checked against the accounts.
        if (name.isEmpty()) return fail("Survey name cannot be empty");
        // This is a post-increment: the form takes the counter's current value, and the next form
        // gets one more.
        int id = store.nextForm++;
        // unique_key is the first eight characters of a random UUID, which are hex digits. A new
        // form starts with status "0" and has no logo, background or tracking code.
        JSONObject form = obj("id", String.valueOf(id), "user_id", userId, "name", name,
                "description", pick(body, "description"), "unique_key", UUID.randomUUID().toString().substring(0, 8),
                "logo", "", "background_image", "", "is_landscape", "0", "saveLocation", "0",
                "ga_status", "0", "ga_code", "", "status", "0", "createTime", now(), "updateTime", now());
        store.forms.put(id, form);
        // surveyform_id is a string, and EditorTestSupport.newForm reads it with getString.
        return obj("status", true, "msg", "Survey created", "surveyform_id", String.valueOf(id), "data", form);
    }

    /** Body: userid, surveyform_id. Copies the form with its questions, pages and skip logic into userid's account. */
    private JSONObject copyForm(JSONObject body) throws JSONException {
        JSONObject from = store.form(pick(body, FORM_ID));
        if (from == null) return fail("Survey form not found");
        int oldId = from.getInt("id"), id = store.nextForm++;
        // The copy keeps the source's name, description, images and settings. It takes the new id,
        // the owner named in the body, a fresh unique_key and status "0", so copying a deleted
        // form gives one that is listed.
        JSONObject form = copy(from).put("id", String.valueOf(id)).put("user_id", pick(body, "userid", "user_id"))
                .put("unique_key", UUID.randomUUID().toString().substring(0, 8)).put("status", "0")
                .put("createTime", now()).put("updateTime", now());
        store.forms.put(id, form);
        if (store.welcome.containsKey(oldId)) store.welcome.put(id, copy(store.welcome.get(oldId)));
        if (store.thankyou.containsKey(oldId)) store.thankyou.put(id, copy(store.thankyou.get(oldId)));
        // newIds maps old question id strings to new ones. "0" and "-1" map to themselves, so
        // references holding these default values pass through unchanged.
        Map<String, String> newIds = new HashMap<>();
        newIds.put("0", "0");
        newIds.put("-1", "-1");
        List<JSONObject> old = store.questionsOf(oldId);
        // Every new id is handed out before any question is copied, so a reference to a question
        // later in the form is still found. Example: questions 10 and 11 with nextQuestion at 40
        // become 40 and 41, and a grouping_parent_qqid of "11" becomes "41".
        for (JSONObject q : old) newIds.put(q.getString("id"), String.valueOf(store.nextQuestion++));
        for (JSONObject q : old) {
            // A parent id that is not in the old form becomes "0". createTime and updateTime are
            // reset, and every other field comes over from the source question.
            JSONObject c = copy(q).put("id", newIds.get(q.getString("id"))).put("survey_form_id", String.valueOf(id))
                    .put("grouping_parent_qqid", newIds.getOrDefault(q.getString("grouping_parent_qqid"), "0"))
                    .put("clubbing_parent_qqid", newIds.getOrDefault(q.getString("clubbing_parent_qqid"), "0"))
                    .put("createTime", now()).put("updateTime", now());
            JSONArray dq = c.getJSONArray("dquestion");
            // Each dependency entry is pointed at the copied question, and an id the map does not
            // know becomes "0".
            for (int i = 0; i < dq.length(); i++) dq.getJSONObject(i).put("id", newIds.getOrDefault(dq.getJSONObject(i).getString("id"), "0"));
            store.questions.put(c.getInt("id"), c);
            // Rules are looked up by the old question id and stored under the new one. An else or
            // then target outside the form becomes "-1", and a condition's qqid becomes "0".
            JSONObject rule = store.logic.get(q.getInt("id"));
            if (rule != null) {
                rule = copy(rule);
                rule.put("else_qqid", newIds.getOrDefault(rule.getString("else_qqid"), "-1"));
                JSONArray cases = rule.getJSONArray("case");
                for (int i = 0; i < cases.length(); i++) {
                    JSONObject k = cases.getJSONObject(i);
                    k.put("then_qqid", newIds.getOrDefault(k.getString("then_qqid"), "-1"));
                    JSONArray conds = k.getJSONArray("conditions");
                    for (int j = 0; j < conds.length(); j++) conds.getJSONObject(j).put("qqid", newIds.getOrDefault(conds.getJSONObject(j).getString("qqid"), "0"));
                }
                store.logic.put(c.getInt("id"), rule);
            }
        }
        return obj("status", true, "msg", "Survey copied", "surveyform_id", String.valueOf(id), "data", form);
    }

    /** Body: id (or surveyform_id), name, optional description. */
    private JSONObject updateName(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, FORM_ID));
        if (form == null) return fail("Survey form not found");
        String name = pick(body, "name", "survey_name");
        if (name.isEmpty()) return fail("Survey name cannot be empty");
        form.put("name", name).put("updateTime", now());
        // description changes only when its key is sent: an empty value clears it, and a missing
        // key leaves it as it was.
        if (body.has("description")) form.put("description", body.optString("description"));
        return obj("status", true, "msg", "Survey name updated", "data", form);
    }

    /** Body: survey form id and, when uploading, Base64 image (logo/image/background_image). Sets the form's relative path. */
    private JSONObject setImage(JSONObject body, String field, boolean upload) throws JSONException, IOException {
        JSONObject form = store.form(pick(body, FORM_ID));
        if (form == null) return fail("Survey form not found");
        String path = "";
        if (upload) {
            // The Base64 text may come under the field's own key or any of the others listed, so
            // one handler takes both logo and background uploads.
            String base64 = pick(body, field, "image", "file", "logo", "background_image");
            if (base64.isEmpty()) return fail("No image sent");
            // saveBase64 gets "surveyform" and a name such as logo_5 for form 5, and the form
            // stores the returned name behind uploads/surveyform/.
            path = "uploads/surveyform/" + store.saveBase64("surveyform", field + "_" + form.getString("id"), base64);
        }
        // Removing stores "" whether or not an image was set. The answer repeats the path under
        // the field's own key.
        form.put(field, path).put("updateTime", now());
        return obj("status", true, "msg", upload ? "Uploaded" : "Removed", field, path, "data", form);
    }

    /** Body: id, ga_code, ga_status. */
    private JSONObject updateGa(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, "id", "surveyform_id", "survey_form_id"));
        if (form == null) return fail("Survey form not found");
        String status = pick(body, "ga_status");
        if (status.equals("1") && pick(body, "ga_code").isEmpty()) return fail("Enter the tracking code first");
        // Any status other than "1" is stored as "0", so a sent "2" becomes "0". ga_code is
        // replaced by what was sent even when tracking is switched off.
        form.put("ga_status", status.equals("1") ? "1" : "0").put("ga_code", pick(body, "ga_code")).put("updateTime", now());
        return ok("Updated");
    }

    // ---- questions ----

    /** Body as NewQuestionActivity and the copy in the editor send it (survey_form_id, qtype, text, ...). */
    JSONObject addQuestion(JSONObject body) throws JSONException {
        // Only these two keys name the form here; an "id" key is not read as a form id.
        JSONObject form = store.form(pick(body, "survey_form_id", "surveyform_id"));
        if (form == null) return fail("Survey form not found");
        if (pick(body, "text").isEmpty()) return fail("Question Text cannot be empty");
        int formId = form.getInt("id"), id = store.nextQuestion++;
        String no = pick(body, "question_no");
        // Without question_no the question goes last. The form's questions are counted before this
        // one is stored, so the first question of an empty form gets "1".
        JSONObject q = obj("id", String.valueOf(id), "survey_form_id", String.valueOf(formId),
                "question_no", no.isEmpty() ? String.valueOf(store.questionsOf(formId).size() + 1) : no,
                "isCompulsory", "0", "dquestion", new JSONArray(), "status", "0", "createTime", now());
        // fill gets an empty choice list, so every choice of a new question takes a fresh id from
        // nextChoice.
        fill(q, body, new JSONArray());
        store.questions.put(id, q);
        // renumber runs after the put so that it sees the new question.
        store.renumber(formId);
        form.put("updateTime", now());
        return obj("status", true, "msg", "Question added", "qqid", String.valueOf(id), "data", q);
    }

    /** Body: qqid. Removes the question, its group/clubbed children and their skip logic. */
    private JSONObject deleteQuestion(JSONObject body) throws JSONException {
        String qqid = pick(body, "qqid", "id");
        JSONObject q = store.questions.get(toInt(qqid));
        if (q == null) return fail("Question not found");
        // Removing through the values view removes the map entries. The match is by id string and
        // covers the question itself and any question that names it as grouping or clubbing
        // parent, one level down.
        store.questions.values().removeIf(c -> c.optString("id").equals(qqid)
                || c.optString("grouping_parent_qqid").equals(qqid) || c.optString("clubbing_parent_qqid").equals(qqid));
        // retainAll on the key view drops each rule whose question no longer exists.
        store.logic.keySet().retainAll(store.questions.keySet());
        // q was read before the removal, so its form id is still at hand for renumbering.
        store.renumber(toInt(q.getString("survey_form_id")));
        return ok("Question deleted");
    }

    /** Body: id. data.survey_qq: the stored question. */
    private JSONObject editGet(JSONObject body) throws JSONException {
        JSONObject q = store.questions.get(toInt(pick(body, "id", "qqid")));
        if (q == null) return fail("Question not found");
        return obj("status", true, "msg", "", "data", obj("survey_qq", q));
    }

    /** Body: qqid, question {qtype, text, isrequired, ...as addQuestion}, dependon {qqid[, answer]}. */
    private JSONObject editPost(JSONObject body) throws JSONException {
        JSONObject q = store.questions.get(toInt(pick(body, "qqid", "id")));
        // The question fields come nested under "question", while the id stays at the top level of
        // the body.
        JSONObject b = body.optJSONObject("question");
        if (q == null || b == null) return fail("Question not found");
        if (pick(b, "text").isEmpty()) return fail("Question Text cannot be empty");
        // Only a stored choice list, which is a JSONArray, is passed on as old choices, so sent
        // choices that name their old ids keep those ids and images. Any other stored shape gives
        // an empty list.
        Object old = q.opt("question");
        // fill rewrites every field it sets from this body, so an old parent or screen_no is not
        // kept unless it is sent again. Only isCompulsory stays as it was when isrequired is
        // absent.
        fill(q, b, old instanceof JSONArray ? (JSONArray) old : new JSONArray());
        JSONObject dep = body.optJSONObject("dependon");
        String depId = dep == null ? "" : pick(dep, "qqid");
        // A missing dependon, or a qqid of "" or "0", clears the dependency. Otherwise the
        // dependency is replaced by one entry with the sent id and answer.
        q.put("dquestion", depId.isEmpty() || depId.equals("0") ? new JSONArray()
                : new JSONArray().put(obj("id", depId, "answer", pick(dep, "answer"))));
        return ok("Question saved");
    }

    /** Body: survey form id and questions: ids (or {id|qqid, screen_no?}) in the new order. */
    private JSONObject reorder(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, FORM_ID));
        // The order may come as questions or qqids. Each item is either a bare id or an object
        // with id or qqid and an optional screen_no.
        JSONArray order = body.optJSONArray("questions");
        if (order == null) order = body.optJSONArray("qqids");
        if (form == null || order == null) return fail("Survey form or question order missing");
        for (int i = 0; i < order.length(); i++) {
            JSONObject item = order.optJSONObject(i);
            JSONObject q = store.questions.get(toInt(item == null ? order.getString(i) : pick(item, "id", "qqid")));
            // Ids that are unknown or belong to another form are skipped but still use up their
            // position. Example: ["12", "99", "10"] with 99 not in this form sets 12 to "1" and 10
            // to "3" before renumber runs.
            if (q == null || !q.getString("survey_form_id").equals(form.getString("id"))) continue;
            q.put("question_no", String.valueOf(i + 1));
            if (item != null && !pick(item, "screen_no").isEmpty()) q.put("screen_no", pick(item, "screen_no"));
        }
        store.renumber(form.getInt("id"));
        return ok("Order saved");
    }

    /** Sets the question's fields from an add/edit body; old choices keep their ids when the body names them. */
    private void fill(JSONObject q, JSONObject b, JSONArray oldChoices) throws JSONException {
        // The type decides the shape of the stored "question" field below; a type not listed
        // stores an empty array.
        int type = toInt(pick(b, "qtype", "question_type_id"));
        q.put("question_type_id", String.valueOf(type));
        q.put("question_text", pick(b, "text"));
        // isCompulsory is set only when isrequired is sent, with "1" kept as "1" and any other
        // value stored as "0".
        if (b.has("isrequired")) q.put("isCompulsory", pick(b, "isrequired").equals("1") ? "1" : "0");
        q.put("grouping_parent_qqid", orDefault(pick(b, "gparent_qqid", "grouping_parent_qqid"), "0"));
        q.put("clubbing_parent_qqid", orDefault(pick(b, "cparent_qqid", "clubbing_parent_qqid"), "0"));
        q.put("screen_no", orDefault(pick(b, "screen_no"), "1"));
        q.put("updateTime", now());
        switch (type) {
            case 1:
                // Each limit falls back to its default when empty: 100 characters, isTextbox "0"
                // and every character class allowed. The regex pattern is always stored empty.
                q.put("question", obj("response_characters_limit", orDefault(pick(b, "characters_limit"), "100"),
                        "isTextbox", orDefault(pick(b, "is_textbox"), "0"),
                        "response_small_letters_allowed", orDefault(pick(b, "small_letters_allowed"), "1"),
                        "response_capital_letters_allowed", orDefault(pick(b, "capital_letters_allowed"), "1"),
                        "response_special_charaters_allowed", orDefault(pick(b, "special_charaters_allowed"), "1"),
                        "response_numbers_allowed", orDefault(pick(b, "numbers_allowed"), "1"),
                        "response_regex_pattern", ""));
                break;
            case 2: case 3: case 4: case 6:
                q.put("question", choices(b.optJSONArray("choices"), oldChoices));
                break;
            case 5: {
                boolean nps = pick(b, "is_nps").equals("1");
                // For NPS the scale comes from scale2 when it is sent, else from scale. Other
                // scales use scale, and "5" when it is empty.
                String scale = nps ? orDefault(pick(b, "scale2"), pick(b, "scale")) : pick(b, "scale");
                // NPS prefers labels2. Otherwise labels is used when present, with labels2 as the
                // last resort.
                Object labels = nps && b.has("labels2") ? b.opt("labels2") : b.has("labels") ? b.opt("labels") : b.opt("labels2");
                // Two end labels on an NPS scale of more than two points are spread to one label
                // per point. Example: ["Bad", "Good"] with scale2 "5" becomes ["Bad", "null",
                // "null", "null", "Good"], stored as Bad,null,null,null,Good.
                if (nps && labels instanceof JSONArray && ((JSONArray) labels).length() == 2 && toInt(orDefault(scale, "5")) > 2) {
                    labels = npsLabels((JSONArray) labels, toInt(orDefault(scale, "5")));
                }
                q.put("question", obj("scale", orDefault(scale, "5"), "labels", joined(labels),
                        "isNps", nps ? "1" : "0", "shape", orDefault(pick(b, "shape"), "0")));
                break;
            }
            case 7:
                // Date defaults to on and time to off. A limit that is empty, or the text "null",
                // is stored as JSON null.
                q.put("question", obj("use_date", orDefault(pick(b, "useDate"), "1"), "use_time", orDefault(pick(b, "useTime"), "0"),
                        "min_date", nullIfEmpty(pick(b, "minDate")), "max_date", nullIfEmpty(pick(b, "maxDate")),
                        "min_time", nullIfEmpty(pick(b, "minTime")), "max_time", nullIfEmpty(pick(b, "maxTime"))));
                break;
            case 8:
                q.put("question", fileQuestion(b));
                break;
            case 11:
                q.put("question", contact(b));
                break;
            default:
                q.put("question", new JSONArray());
        }
    }

    private JSONArray choices(JSONArray sent, JSONArray old) throws JSONException {
        Map<String, JSONObject> oldById = new HashMap<>();
        // Old choices are indexed by id, so a sent choice that names an old id can keep it.
        for (int i = 0; i < old.length(); i++) oldById.put(old.getJSONObject(i).getString("id"), old.getJSONObject(i));
        JSONArray out = new JSONArray();
        for (int i = 0; sent != null && i < sent.length(); i++) {
            JSONObject c = sent.getJSONObject(i);
            String text = pick(c, "text", "choice");
            // A choice without text is dropped and takes no id.
            if (text.isEmpty()) continue;
            JSONObject kept = oldById.get(pick(c, "id"));
            // A new choice takes the next nextChoice value, and a kept choice also keeps its
            // image. Example: old choice "7" and sent [{id "7", text "A"}, {text "B"}] with
            // nextChoice at 20 give ids "7" and "20". Old choices that are not sent are dropped.
            out.put(obj("id", kept != null ? kept.getString("id") : String.valueOf(store.nextChoice++), "choice", text,
                    "choice_image", kept != null ? kept.optString("choice_image") : "",
                    "is_choice_other", pick(c, "choice_other", "is_choice_other").equals("1") ? "1" : "0"));
        }
        return out;
    }

    private static JSONObject fileQuestion(JSONObject b) throws JSONException {
        String img = pick(b, "is_img", "is_image"), doc = pick(b, "is_doc", "is_document");
        String audio = pick(b, "is_audio"), video = pick(b, "is_video");
        // When no kind is switched on, images are switched on.
        if (!"1".equals(img) && !"1".equals(doc) && !"1".equals(audio) && !"1".equals(video)) img = "1";
        String ext = joined(b.opt("extensions"));
        // joined gives null when extensions is absent, so both absence and an empty value fall
        // back to the lists of the enabled kinds.
        if (ext == null || ext.isEmpty()) {
            // Each enabled kind adds its list with a leading comma, and substring(1) removes the
            // first one. At least one kind is "1" here, so the text is never empty. Example: only
            // is_doc "1" gives pdf,doc,docx,xls,xlsx,txt.
            ext = ("1".equals(img) ? ",jpg,jpeg,png,gif" : "") + ("1".equals(doc) ? ",pdf,doc,docx,xls,xlsx,txt" : "")
                    + ("1".equals(audio) ? ",mp3,wav,m4a" : "") + ("1".equals(video) ? ",mp4,3gp" : "");
            ext = ext.substring(1);
        }
        // A kind flag left empty is stored as "0". sub_type defaults to "2", and both counts
        // default to "1".
        return obj("sub_type", orDefault(pick(b, "subtype", "sub_type"), "2"), "is_image", orDefault(img, "0"),
                "is_document", orDefault(doc, "0"), "is_audio", orDefault(audio, "0"), "is_video", orDefault(video, "0"),
                "response_extensions_allowed", ext, "response_min_count", orDefault(pick(b, "minCount"), "1"),
                "response_max_count", orDefault(pick(b, "maxCount"), "1"));
    }

    /** Contact fields: caption (or null when not shown) and <field>_compulsory. Without *_show keys every field is shown. */
    private static JSONObject contact(JSONObject b) throws JSONException {
        // Each row holds the stored key, the key prefix used in the body and the default caption.
        String[][] fields = {{"name", "name", "Name"}, {"phone", "phone", "Phone"}, {"email", "email", "Email"},
                {"date_of_birth", "dob", "Date of Birth"}, {"date_of_anniversary", "doa", "Date of Anniversary"}};
        boolean anyShow = false;
        // has tests only that the key is present. So one *_show key of any value switches every
        // field to being shown only when its own *_show is "1".
        for (String[] f : fields) anyShow |= b.has(f[1] + "_show");
        JSONObject out = new JSONObject();
        for (String[] f : fields) {
            boolean show = !anyShow || pick(b, f[1] + "_show").equals("1");
            // A shown field keeps the sent caption or its default, and a hidden one is stored as
            // JSON null and is never compulsory. Example: sending only name_show "1" shows Name
            // and nulls the other four.
            out.put(f[0], show ? orDefault(pick(b, f[1]), f[2]) : JSONObject.NULL);
            out.put(f[0] + "_compulsory", show && pick(b, f[1] + "_compulsory").equals("1") ? "1" : "0");
        }
        out.put("send_thankyou_sms", orDefault(pick(b, "send_thankyou_sms"), "0"));
        out.put("send_thankyou_email", orDefault(pick(b, "send_thankyou_email"), "0"));
        return out;
    }

    // ---- welcome and thank-you pages ----

    private JSONObject getPage(JSONObject body, Map<Integer, JSONObject> pages) {
        // The page is looked up by form id without checking that the form exists.
        JSONObject page = pages.get(toInt(pick(body, FORM_ID)));
        return page == null ? fail("Not set yet") : obj("status", true, "data", page);
    }

    /** Body: survey_form_id, welcome_text, button_text, filename, welcome_image (Base64, optional). */
    private JSONObject setWelcome(JSONObject body) throws JSONException, IOException {
        JSONObject form = store.form(pick(body, FORM_ID));
        if (form == null) return fail("Survey form not found");
        int id = form.getInt("id");
        // The old page is passed in so its image stays when no new one is sent.
        String image = pageImage(body, "welcome_image", store.welcome.get(id), id);
        // The page is replaced whole, with heading_text read from welcome_text or heading_text.
        // Fields that are not sent are not kept from the old page.
        store.welcome.put(id, obj("image", image, "heading_text", pick(body, "welcome_text", "heading_text"),
                "button_text", pick(body, "button_text")));
        return ok("Welcome page saved");
    }

    /** Body: survey_form_id, heading_text, is_social, is_branding, redirect_url, filename, thankyou_image (Base64, optional). */
    private JSONObject setThankyou(JSONObject body) throws JSONException, IOException {
        JSONObject form = store.form(pick(body, FORM_ID));
        if (form == null) return fail("Survey form not found");
        int id = form.getInt("id");
        String image = pageImage(body, "thankyou_image", store.thankyou.get(id), id);
        // The whole page is replaced, with is_social and is_branding defaulting to "0".
        store.thankyou.put(id, obj("image", image, "heading_text", pick(body, "heading_text"),
                "is_social", orDefault(pick(body, "is_social"), "0"), "is_branding", orDefault(pick(body, "is_branding"), "0"),
                "redirect_url", pick(body, "redirect_url")));
        return ok("Thank you page saved");
    }

    /** The new image's file name under uploads/surveyform/, else the page's current one, else "". */
    private String pageImage(JSONObject body, String key, JSONObject old, int formId) throws IOException {
        String base64 = pick(body, key);
        // The file name base is the sent filename, else the key, with the form id appended, such
        // as thankyou_image_5. The name saveBase64 returns is kept without the uploads/surveyform/
        // prefix that setImage adds.
        if (!base64.isEmpty()) return store.saveBase64("surveyform", orDefault(pick(body, "filename"), key) + "_" + formId, base64);
        return old == null ? "" : old.optString("image");
    }

    // ---- skip logic ----

    /** Body: surveyform_id. data: {question id: {else_qqid, case}} or [] when the form has none. */
    private JSONObject getSkipLogic(JSONObject body) throws JSONException {
        JSONObject form = store.form(pick(body, FORM_ID));
        // A missing form still answers with data set to an empty array.
        if (form == null) return obj("status", false, "msg", "Survey form not found", "data", new JSONArray());
        JSONObject data = new JSONObject();
        // Only questions now in the form are read, so a rule stored under any other id is not
        // sent.
        for (JSONObject q : store.questionsOf(form.getInt("id"))) {
            JSONObject rule = store.logic.get(q.getInt("id"));
            if (rule != null) data.put(q.getString("id"), rule);
        }
        return obj("status", true, "data", data.length() == 0 ? new JSONArray() : data);
    }

    /** Body: responded_qqid, else_qqid, case [{case_no, conditions[...], then_qqid}]. An empty case removes the logic. */
    private JSONObject saveSkipLogic(JSONObject body) throws JSONException {
        int qid = toInt(pick(body, "responded_qqid"));
        // Only the answered question must exist. The cases are stored as sent, without checking
        // their targets.
        if (!store.questions.containsKey(qid)) return fail("Question not found");
        JSONArray cases = body.optJSONArray("case");
        if (cases == null || cases.length() == 0) {
            store.logic.remove(qid);
            return ok("Skip logic removed");
        }
        // else_qqid defaults to "-1", the same value copyForm uses for a target it cannot map.
        store.logic.put(qid, obj("else_qqid", orDefault(pick(body, "else_qqid"), "-1"), "case", cases));
        return ok("Skip logic saved");
    }

    // ---- value helpers ----

    /** NPS end texts as the editor and the runners read them: one label per point, the ends set, "null" between. */
    private static JSONArray npsLabels(JSONArray ends, int points) throws JSONException {
        // The caller ensures two ends and more than two points. Example: points 3 gives [first,
        // "null", last].
        JSONArray out = new JSONArray().put(ends.getString(0));
        for (int i = 2; i < points; i++) out.put("null");
        return out.put(ends.getString(1));
    }

    private static String orDefault(String value, String fallback) {
        // value must not be null, since isEmpty is called on it.
        return value.isEmpty() ? fallback : value;
    }

    /** "" and "null" (a copied JSON null) become JSON null. */
    private static Object nullIfEmpty(String value) {
        return value.isEmpty() || value.equals("null") ? JSONObject.NULL : value;
    }

    /** A JSON array of strings joined with commas; a string as is; null when absent or "null" (a copied JSON null). */
    private static String joined(Object labels) {
        // Only an array holding just the text "null" counts as null; ["null", "x"] is joined as
        // usual.
        if (labels == null || labels == JSONObject.NULL || String.valueOf(labels).equals("[\"null\"]")) return null;
        if (!(labels instanceof JSONArray)) return String.valueOf(labels);
        JSONArray a = (JSONArray) labels;
        StringBuilder sb = new StringBuilder();
        // Example: ["a", "b"] gives a,b, and an empty array gives "".
        for (int i = 0; i < a.length(); i++) sb.append(i == 0 ? "" : ",").append(a.optString(i));
        return sb.toString();
    }
}
