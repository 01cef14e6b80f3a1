// Stand-in for the checker backend, for tests and local runs; this is not the real server.
package checkerbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 that answers the app's Api paths from in-memory data loaded from a
 * seed file. Every path takes a POST. The "auth" and "uid" headers are not checked; the caller is
 * the user named by the body's user._id, which may be a uid or a role mapping's _id.
 */
public final class CheckerBackend {
    public static final Path DEFAULT_SEED = Paths.get("stubs", "backend", "seed.json");
    private static final String OK = "REQUEST_SUCCESS";
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path seedFile;
    private State state;

    private CheckerBackend(int port, Path seedFile) throws IOException {
        this.seedFile = seedFile;
        this.state = State.load(seedFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 for any free one) with the seed at stubs/backend/seed.json. */
    public static CheckerBackend start(int port) {
        return start(port, DEFAULT_SEED);
    }

    public static CheckerBackend start(int port, Path seedFile) {
        try {
            return new CheckerBackend(port, seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The base URL the app's Api paths are relative to, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Drops every change and reloads the seed. */
    public synchronized void reset() {
        try {
            state = State.load(seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of the answer sheet as held now, in the JSON the app receives, or null. */
    public synchronized JsonObject sheet(String id) {
        JsonObject sheet = state.sheets.get(id);
        return sheet == null ? null : sheet.deepCopy();
    }

    /** The body of a stored file (answer sheet, checked sheet or upload) by the name the app uses, or null. */
    public synchronized byte[] file(String name) {
        byte[] body = state.files.get(name);
        return body == null ? null : body.clone();
    }

    public static void main(String[] args) {
        CheckerBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED);
        System.out.println(backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, JSON, json(error("METHOD_NOT_ALLOWED", "Only POST is served")));
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/rest/subjective/quiz/assessment/checker/upldata")) {
                Multipart form = new Multipart(body, exchange.getRequestHeaders().getFirst("Content-Type"));
                send(exchange, 200, JSON, json(upload(form)));
                return;
            }
            JsonObject request;
            try {
                request = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            } catch (JsonSyntaxException e) {
                request = null;
            }
            if (request == null) {
                send(exchange, 400, JSON, json(error("BAD_REQUEST", "The body is not a JSON object")));
                return;
            }
            if (path.equals("/rest/file/dmpd")) {
                byte[] file = file(text(request, "file", "fileName"));
                if (file == null) {
                    send(exchange, 404, JSON, json(error("NO_RECORD_FOUND", "No such file")));
                } else {
                    send(exchange, 200, "application/pdf", file);
                }
                return;
            }
            JsonObject answer;
            synchronized (this) {
                switch (path) {
                    case "/rest/auth/checkerlogin": answer = login(request); break;
                    case "/rest/subjective/quiz/assessment/examlist": answer = examList(request); break;
                    case "/rest/subjective/quiz/assessment/dontshow": answer = dontShow(request); break;
                    case "/rest/subjective/quiz/assessment/userlist": answer = userList(request); break;
                    case "/rest/subjective/quiz/assessment/userbatchbyexam": answer = batchByExam(request); break;
                    case "/rest/subjective/quiz/assessment/checker/assignme": answer = assignMe(request); break;
                    case "/rest/subjective/quiz/assessment/checker/update": answer = update(request); break;
                    default: answer = null;
                }
            }
            if (answer == null) {
                send(exchange, 404, JSON, json(error("NOT_FOUND", "No such path: " + path)));
            } else {
                send(exchange, 200, JSON, json(answer));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, JSON, json(error("SERVER_ERROR", String.valueOf(e))));
        }
    }

    private JsonObject login(JsonObject request) {
        String loginId = text(request, "auth", "loginId");
        String password = text(request, "auth", "password");
        JsonObject user = state.userByLogin(loginId);
        if (user == null) {
            return error("USER_NOT_FOUND", "No user with login id " + loginId);
        }
        String typed;
        try {
            typed = password == null ? null : new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            typed = null;
        }
        if (!user.get("password").getAsString().equals(typed)) {
            return error("INVALID_PASSWORD", "Wrong password");
        }
        JsonObject auth = request.getAsJsonObject("auth").deepCopy();
        auth.remove("password");
        JsonArray roles = new JsonArray();
        for (JsonElement r : user.getAsJsonArray("roles")) {
            JsonObject role = r.getAsJsonObject();
            JsonObject mapping = new JsonObject();
            mapping.addProperty("_id", role.get("_id").getAsString());
            mapping.addProperty("uid", user.get("uid").getAsString());
            mapping.addProperty("inst_id", role.get("inst_id").getAsString());
            mapping.addProperty("inst_name", state.institutes.get(role.get("inst_id").getAsString()));
            mapping.addProperty("roleid", role.get("roleid").getAsString());
            mapping.addProperty("roleName", role.get("roleName").getAsString());
            mapping.addProperty("fullname", user.get("fullname").getAsString());
            roles.add(mapping);
        }
        JsonObject answer = success();
        answer.add("auth", auth);
        answer.add("mappingUserInfoList", roles);
        return answer;
    }

    /** The institute's exams not hidden for the caller, with each exam's sheet counts. */
    private JsonObject examList(JsonObject request) {
        String instId = instId(request);
        JsonObject caller = state.person(text(request, "user", "_id"));
        String query = lower(text(request, "query"));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject exam : state.exams.values()) {
            String quizId = exam.get("quizId").getAsString();
            boolean hidden = caller != null && state.hidden.getOrDefault(uid(caller), new HashSet<>()).contains(quizId);
            if (exam.get("inst_id").getAsString().equals(instId) && !hidden
                    && exam.getAsJsonObject("quiz").get("title").getAsString().toLowerCase().contains(query)) {
                JsonObject row = exam.deepCopy();
                row.addProperty("noOfNotStarted", count(quizId, "NOT_STARTED"));
                row.addProperty("noOfInProgress", count(quizId, "IN_PROGRESS"));
                row.addProperty("noOfChecked", count(quizId, "COMPLETED"));
                row.addProperty("noOfNotStartedAnsAwaited", count(quizId, "NOT_STARTED_ANS_AWAITED"));
                rows.add(row);
            }
        }
        return page(request, caller, instId, rows);
    }

    private JsonObject dontShow(JsonObject request) {
        String quizId = text(request, "quiz", "_id");
        JsonObject caller = state.person(text(request, "user", "_id"));
        if (!state.exams.containsKey(quizId)) {
            return error("NO_RECORD_FOUND", "No exam " + quizId);
        }
        if (caller == null) {
            return error("USER_NOT_FOUND", "No user " + text(request, "user", "_id"));
        }
        int inProgress = count(quizId, "IN_PROGRESS");
        if (inProgress > 0) {
            return error("QUIZ_INPROGRESS", "This exam can not be removed while " + inProgress
                    + " answer sheet(s) are being checked");
        }
        state.hidden.computeIfAbsent(uid(caller), k -> new HashSet<>()).add(quizId);
        JsonObject answer = success();
        answer.addProperty("message", "The exam is no longer shown");
        return answer;
    }

    /** With query ONLY_UPLOADED: the institute's sheets with an answer uploaded and not completed. */
    private JsonObject userList(JsonObject request) {
        String instId = instId(request);
        boolean onlyUploaded = "ONLY_UPLOADED".equals(text(request, "query"));
        String name = lower(text(request, "queryKey"));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject sheet : state.sheets.values()) {
            if (sheet.get("inst_id").getAsString().equals(instId)
                    && (!onlyUploaded || (sheet.has("subjectiveExamTakenFile") && !status(sheet).equals("COMPLETED")))
                    && sheet.get("userName").getAsString().toLowerCase().contains(name)) {
                rows.add(sheet);
            }
        }
        return page(request, state.person(text(request, "user", "_id")), instId, rows);
    }

    /** One quiz's sheets in the status tempStr names ("" for all), by student name. */
    private JsonObject batchByExam(JsonObject request) {
        String quizId = text(request, "assessment", "quizId");
        String status = text(request, "tempStr");
        String name = lower(text(request, "query"));
        List<JsonElement> rows = new ArrayList<>();
        for (JsonObject sheet : state.sheetsOf(quizId)) {
            if ((status == null || status.isEmpty() || status.equals(status(sheet)))
                    && sheet.get("userName").getAsString().toLowerCase().contains(name)) {
                rows.add(sheet);
            }
        }
        JsonObject answer = page(request, state.person(text(request, "user", "_id")), instId(request), rows);
        if (!state.exams.containsKey(quizId)) {
            answer.addProperty("errorCode", "NO_RECORD_FOUND");
            answer.addProperty("message", "No exam " + quizId);
        }
        return answer;
    }

    /** Claims the sheet for the caller, unless another checker holds it. */
    private JsonObject assignMe(JsonObject request) {
        JsonObject sheet = state.sheets.get(text(request, "subjectiveChecker", "quizTakenId"));
        JsonObject caller = state.person(text(request, "user", "_id"));
        if (sheet == null) {
            return error("NO_RECORD_FOUND", "No answer sheet " + text(request, "subjectiveChecker", "quizTakenId"));
        }
        if (caller == null) {
            return withSheet(error("USER_NOT_FOUND", "No user " + text(request, "user", "_id")), sheet);
        }
        JsonObject held = heldByOther(sheet, caller);
        if (held != null) {
            return held;
        }
        if (!sheet.has("currentChecker")) {
            long startTime = request.getAsJsonObject("subjectiveChecker").has("startTime")
                    ? request.getAsJsonObject("subjectiveChecker").get("startTime").getAsLong() : System.currentTimeMillis();
            sheet.add("currentChecker", State.currentChecker(caller));
            sheet.add("subjectiveChecker", State.checkerRecord(sheet, caller, startTime));
        }
        if (status(sheet).equals("NOT_STARTED")) {
            sheet.addProperty("assessmentStatus", "IN_PROGRESS");
        }
        return withSheet(success(), sheet);
    }

    /** Stores the caller's marks, comment, grade and checker id on a sheet it holds; COMPLETED sends it to the student. */
    private JsonObject update(JsonObject request) {
        JsonObject given = request.getAsJsonObject("subjectiveChecker");
        JsonObject sheet = findSheet(text(request, "subjectiveChecker", "quizTakenId"), text(request, "subjectiveChecker", "_id"));
        JsonObject caller = state.person(text(request, "user", "_id"));
        if (sheet == null || given == null) {
            return error("NO_RECORD_FOUND", "No answer sheet " + text(request, "subjectiveChecker", "quizTakenId"));
        }
        if (!sheet.has("subjectiveChecker")) {
            return withSheet(error("NO_RECORD_FOUND", "Answer sheet " + sheet.get("_id").getAsString()
                    + " is not claimed by a checker"), sheet);
        }
        JsonObject held = caller == null ? withSheet(error("USER_NOT_FOUND", "No user " + text(request, "user", "_id")), sheet)
                : heldByOther(sheet, caller);
        if (held != null) {
            return held;
        }
        JsonObject record = sheet.getAsJsonObject("subjectiveChecker");
        for (String key : new String[]{"obtainedMarks", "checkerComment", "grade", "checkerId"}) {
            if (given.has(key) && given.get(key).isJsonPrimitive()) {
                record.addProperty(key, given.get(key).getAsString());
            }
        }
        if ("COMPLETED".equals(text(given, "assessmentStatus"))) {
            sheet.addProperty("assessmentStatus", "COMPLETED");
        }
        JsonObject answer = withSheet(success(), sheet);
        answer.add("subjectiveChecker", record.deepCopy());
        return answer;
    }

    /** Stores the checked sheet under a new name and makes it the sheet's checkedSolution. */
    private synchronized JsonObject upload(Multipart form) {
        byte[] file = form.parts.get("fileData");
        if (file == null) {
            return error("BAD_REQUEST", "No fileData part");
        }
        JsonObject sheet = findSheet(form.text("quizTaken"), form.text("checkerSolutionId"));
        if (sheet == null) {
            return error("NO_RECORD_FOUND", "No answer sheet " + form.text("quizTaken"));
        }
        if (!sheet.has("subjectiveChecker")) {
            return withSheet(error("NO_RECORD_FOUND", "Answer sheet " + sheet.get("_id").getAsString()
                    + " is not claimed by a checker"), sheet);
        }
        JsonObject caller = state.person(form.text("uid"));
        JsonObject held = caller == null ? withSheet(error("USER_NOT_FOUND", "No user " + form.text("uid")), sheet)
                : heldByOther(sheet, caller);
        if (held != null) {
            return held;
        }
        String name = "chk-" + sheet.get("_id").getAsString() + "-" + (++state.uploads);
        state.files.put(name, file);
        JsonObject record = sheet.getAsJsonObject("subjectiveChecker");
        record.addProperty("checkedSolution", name);
        record.addProperty("checkerUploadedDate", System.currentTimeMillis());
        return withSheet(success(), sheet);
    }

    /** The ALREADY_ACCEPTED_BY_OTHER_CHECKER answer when someone other than the caller holds the sheet, else null. */
    private JsonObject heldByOther(JsonObject sheet, JsonObject caller) {
        if (!sheet.has("currentChecker")) {
            return null;
        }
        JsonObject holder = sheet.getAsJsonObject("currentChecker");
        if (holder.get("_id").getAsString().equals(uid(caller))) {
            return null;
        }
        return withSheet(error("ALREADY_ACCEPTED_BY_OTHER_CHECKER", "This answer sheet is already being checked by "
                + holder.get("fullname").getAsString()), sheet);
    }

    private JsonObject findSheet(String id, String checkerRecordId) {
        if (id != null && state.sheets.containsKey(id)) {
            return state.sheets.get(id);
        }
        for (JsonObject sheet : state.sheets.values()) {
            if (checkerRecordId != null && sheet.has("subjectiveChecker")
                    && checkerRecordId.equals(text(sheet, "subjectiveChecker", "_id"))) {
                return sheet;
            }
        }
        return null;
    }

    /** One page of rows, as user.pageNumber and user.pageSize ask, with user.count the total. */
    private JsonObject page(JsonObject request, JsonObject caller, String instId, List<JsonElement> rows) {
        JsonObject requestUser = request.has("user") && request.get("user").isJsonObject() ? request.getAsJsonObject("user") : new JsonObject();
        int number = Math.max(1, requestUser.has("pageNumber") ? requestUser.get("pageNumber").getAsInt() : 1);
        int size = Math.max(1, requestUser.has("pageSize") ? requestUser.get("pageSize").getAsInt() : 20);
        JsonArray list = new JsonArray();
        for (int i = (number - 1) * size; i < Math.min(rows.size(), number * size); i++) {
            list.add(rows.get(i));
        }
        JsonObject user = new JsonObject();
        user.addProperty("_id", caller != null ? uid(caller) : text(requestUser, "_id"));
        user.addProperty("loginId", caller != null ? caller.get("loginId").getAsString() : text(requestUser, "loginId"));
        user.addProperty("inst_id", instId);
        user.addProperty("roleid", text(requestUser, "roleid"));
        user.addProperty("count", rows.size());
        JsonObject answer = success();
        answer.add("user", user);
        answer.add("assessmentList", list);
        return answer;
    }

    private int count(String quizId, String status) {
        int n = 0;
        for (JsonObject sheet : state.sheetsOf(quizId)) {
            if (status(sheet).equals(status)) {
                n++;
            }
        }
        return n;
    }

    private static String instId(JsonObject request) {
        String instId = text(request, "inst", "_id");
        return instId != null ? instId : text(request, "user", "inst_id");
    }

    private static String status(JsonObject sheet) {
        return sheet.get("assessmentStatus").getAsString();
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase();
    }

    /** The text at the path of object keys, or null where a key is missing or not a plain value. */
    private static String text(JsonObject object, String... path) {
        JsonElement e = object;
        for (String key : path) {
            if (e == null || !e.isJsonObject()) {
                return null;
            }
            e = e.getAsJsonObject().get(key);
        }
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", OK);
        return answer;
    }

    private static JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static JsonObject withSheet(JsonObject answer, JsonObject sheet) {
        answer.add("assessment", sheet.deepCopy());
        return answer;
    }

    private static byte[] json(JsonObject object) {
        return new Gson().toJson(object).getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
