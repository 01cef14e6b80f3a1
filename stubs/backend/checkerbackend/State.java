// Stand-in for the checker backend, for tests and local runs; this is not the real server.
package checkerbackend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The stand-in's data, made from seed.json: users, exams, answer sheets, the files it serves and
 * the exams each user has hidden. Sheets are kept in the JSON shape the app reads.
 */
final class State {
    final Map<String, String> institutes = new HashMap<>();
    /** By uid. */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Exam rows by quiz id, in seed order. */
    final Map<String, JsonObject> exams = new LinkedHashMap<>();
    /** Answer sheets by _id, in seed order. */
    final Map<String, JsonObject> sheets = new LinkedHashMap<>();
    /** Quiz ids each uid has hidden. */
    final Map<String, Set<String>> hidden = new HashMap<>();
    /** File bodies by the name the app asks for. */
    final Map<String, byte[]> files = new HashMap<>();
    int uploads;

    static State load(Path seedFile) throws IOException {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8), JsonObject.class);
        State s = new State();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("institutes").entrySet()) {
            s.institutes.put(e.getKey(), e.getValue().getAsString());
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            s.users.put(u.getAsJsonObject().get("uid").getAsString(), u.getAsJsonObject());
        }
        JsonObject names = seed.getAsJsonObject("students");
        for (JsonElement e : seed.getAsJsonArray("exams")) {
            JsonObject exam = e.getAsJsonObject();
            int repeat = exam.has("repeat") ? exam.get("repeat").getAsInt() : 0;
            long start = Instant.parse(exam.get("start").getAsString()).toEpochMilli();
            if (repeat == 0) {
                s.addExam(exam, exam.get("key").getAsString(), exam.get("title").getAsString(), start, names);
            }
            for (int i = 1; i <= repeat; i++) {
                s.addExam(exam, String.format("%s%02d", exam.get("key").getAsString(), i),
                        exam.get("title").getAsString() + " " + i, start + (i - 1) * 7 * 86400000L, names);
            }
        }
        return s;
    }

    private void addExam(JsonObject d, String key, String title, long start, JsonObject names) {
        String quizId = "quiz-" + key;
        int total = d.get("totalMarks").getAsInt();
        long duration = d.get("examDuration").getAsLong();
        int flexibleHours = d.get("flexibleHours").getAsInt();
        long end = start + duration * 60000L + flexibleHours * 3600000L;

        JsonObject quiz = new JsonObject();
        quiz.addProperty("_id", quizId);
        quiz.addProperty("title", title);
        quiz.addProperty("cname", d.get("cname").getAsString());
        quiz.addProperty("totalMarks", total);
        quiz.addProperty("examDuration", duration);
        quiz.addProperty("quizDate", format("dd MMM yyyy", start));
        quiz.addProperty("quizStartTime", format("hh:mm a", start));
        quiz.addProperty("dquizStartTime", start);
        quiz.addProperty("dquizEndTime", end);
        quiz.addProperty("flexibleHours", flexibleHours);
        JsonObject resultType = new JsonObject();
        resultType.addProperty("display", d.get("resultType").getAsString());
        quiz.add("resultType", resultType);
        quiz.addProperty("reportType", d.get("reportType").getAsString());
        quiz.addProperty("checkerAccess", d.get("checkerAccess").getAsString());
        quiz.addProperty("studentAccess", d.get("studentAccess").getAsString());
        JsonArray checkerList = new JsonArray();
        for (JsonElement uid : d.getAsJsonArray("checkers")) {
            JsonObject checker = new JsonObject();
            checker.addProperty("_id", uid.getAsString());
            checker.addProperty("fullname", users.get(uid.getAsString()).get("fullname").getAsString());
            checkerList.add(checker);
        }
        quiz.add("checkerList", checkerList);
        quiz.addProperty("sharedWithNoOfBatches", d.get("sharedWithNoOfBatches").getAsInt());

        JsonObject row = new JsonObject();
        row.addProperty("_id", "exam-" + key);
        row.addProperty("quizId", quizId);
        row.addProperty("quizName", title);
        row.addProperty("inst_id", d.get("inst_id").getAsString());
        row.addProperty("totalMarks", (double) total);
        row.add("quiz", quiz);
        exams.put(quizId, row);

        JsonArray first = names.getAsJsonArray("first");
        JsonArray last = names.getAsJsonArray("last");
        int n = 0;
        for (JsonElement g : d.getAsJsonArray("sheets")) {
            JsonObject group = g.getAsJsonObject();
            String status = group.get("status").getAsString();
            boolean upload = group.has("upload") ? group.get("upload").getAsBoolean() : !status.equals("NOT_STARTED_ANS_AWAITED");
            for (int c = 0; c < group.get("count").getAsInt(); c++) {
                n++;
                String id = String.format("%s-%03d", key, n);
                String name = first.get((n - 1) % first.size()).getAsString() + " "
                        + last.get((n - 1) / first.size() % last.size()).getAsString();
                JsonObject sheet = new JsonObject();
                sheet.addProperty("_id", id);
                sheet.addProperty("quizId", quizId);
                sheet.addProperty("quizName", title);
                sheet.addProperty("inst_id", row.get("inst_id").getAsString());
                sheet.addProperty("totalMarks", (double) total);
                sheet.add("quiz", quiz);
                sheet.addProperty("userId", String.format("stu-%03d", n));
                sheet.addProperty("userName", name);
                sheet.addProperty("assessmentStatus", status);
                if (upload) {
                    sheet.addProperty("answerUploadedDate", start + duration * 60000L - (n % 30) * 60000L);
                    sheet.addProperty("subjectiveExamTakenFile", "ans-" + id);
                    files.put("ans-" + id, pdf(title, "Answer sheet of " + name, "Sheet " + id,
                            "Q1. The answer is written here.", "Q2. And the second answer here."));
                }
                if (group.has("checker")) {
                    JsonObject user = users.get(group.get("checker").getAsString());
                    sheet.add("currentChecker", currentChecker(user));
                    JsonObject record = checkerRecord(sheet, user, end + 86400000L);
                    if (group.has("marks") && group.get("marks").getAsBoolean()) {
                        int marks = total * (35 + n * 17 % 60) / 100;
                        boolean pass = marks * 100 >= total * 40;
                        record.addProperty("obtainedMarks", String.valueOf(marks));
                        record.addProperty("grade", pass ? "Pass" : "Fail");
                        if (status.equals("COMPLETED")) {
                            record.addProperty("checkerComment", pass ? "Well done" : "Needs more practice");
                        }
                    }
                    if (group.has("checked") && group.get("checked").getAsBoolean()) {
                        record.addProperty("checkedSolution", "chk-" + id);
                        record.addProperty("checkerUploadedDate", end + 86400000L + 3600000L);
                        files.put("chk-" + id, pdf(title, "Checked sheet of " + name, "Sheet " + id,
                                "Checked by " + user.get("fullname").getAsString()));
                    }
                    sheet.add("subjectiveChecker", record);
                }
                sheets.put(id, sheet);
            }
        }
        quiz.addProperty("sharedWithNoOfStudent", n);
    }

    static JsonObject currentChecker(JsonObject user) {
        JsonObject c = new JsonObject();
        c.addProperty("_id", user.get("uid").getAsString());
        c.addProperty("loginId", user.get("loginId").getAsString());
        c.addProperty("fullname", user.get("fullname").getAsString());
        return c;
    }

    /** A new checker record of the user on the sheet, as a claim makes it. */
    static JsonObject checkerRecord(JsonObject sheet, JsonObject user, long startTime) {
        JsonObject r = new JsonObject();
        r.addProperty("_id", "sc-" + sheet.get("_id").getAsString());
        r.addProperty("checkerId", user.get("uid").getAsString());
        r.addProperty("quizTakenId", sheet.get("_id").getAsString());
        r.addProperty("startTime", startTime);
        r.addProperty("totalMarks", String.valueOf(sheet.get("totalMarks").getAsInt()));
        return r;
    }

    /** The user with this uid, or the user owning the role mapping with this _id. */
    JsonObject person(String id) {
        if (id == null) {
            return null;
        }
        if (users.containsKey(id)) {
            return users.get(id);
        }
        for (JsonObject u : users.values()) {
            for (JsonElement role : u.getAsJsonArray("roles")) {
                if (id.equals(role.getAsJsonObject().get("_id").getAsString())) {
                    return u;
                }
            }
        }
        return null;
    }

    JsonObject userByLogin(String loginId) {
        for (JsonObject u : users.values()) {
            if (u.get("loginId").getAsString().equals(loginId)) {
                return u;
            }
        }
        return null;
    }

    List<JsonObject> sheetsOf(String quizId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sheet : sheets.values()) {
            if (sheet.get("quizId").getAsString().equals(quizId)) {
                list.add(sheet);
            }
        }
        return list;
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    /** A one-page A4 PDF showing the given lines in Helvetica. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 20 TL 72 770 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") ' ");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
