// Stand-in for the attendance server, whose PHP scripts are not part of this project. It serves the
// three scripts the app calls, on 127.0.0.1:8765 (the app's app_server_url), from the employees and
// locations in a small data file, and keeps the report-in and report-out records in memory while it
// runs. Replies follow the app's reading of them: JSON values URL-encoded, errors as an HTTP status
// with a plain-text message.
//
// Run: java stubs/AttendanceServer.java [data file] [picture folder] [port]

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class AttendanceServer {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter DATE_DISPLAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TIME_DISPLAY = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DATETIME_DISPLAY = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

    record Location(String id, String name, String latitude, String longitude, String radiusMeters,
                    String deactivatedAt, LocalTime reportingOutStart, LocalTime reportingOutEnd) {}

    record Employee(String id, String name, String mobilePhoneNumber, Location location, String deactivatedAt) {}

    record Report(LocalDateTime time, String mobileDeviceType, String mobileDeviceId, String latitude,
                  String longitude, Path picture) {}

    record Reply(int status, String body) {}

    final Map<String, Employee> employees = new HashMap<>();
    // Keyed by employee id and reporting date.
    final Map<String, Report> reportsIn = new HashMap<>();
    final Map<String, Report> reportsOut = new HashMap<>();
    final Path pictures;

    AttendanceServer(Path data, Path pictures) throws IOException {
        this.pictures = Files.createDirectories(pictures);
        Map<String, Location> locations = new HashMap<>();
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split(",", -1);
            if (f[0].equals("L"))
                locations.put(f[1], new Location(f[1], f[2], f[3], f[4], f[5], f[6],
                        LocalTime.parse(f[7]), LocalTime.parse(f[8])));
            else if (f[0].equals("E"))
                employees.put(f[1], new Employee(f[1], f[2], f[3], locations.get(f[4]), f[5]));
        }
    }

    public static void main(String[] args) throws IOException {
        AttendanceServer stub = new AttendanceServer(
                Path.of(args.length > 0 ? args[0] : "stubs/attendance-data.csv"),
                Path.of(args.length > 1 ? args[1] : "target/stub-pictures"));
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ap_selrilia_attendance_employee_reporting_info_get.php/", e -> stub.serve(e, stub::reportingInfo));
        server.createContext("/ap_selrilia_attendance_employee_report_in.php/", e -> stub.serve(e, stub::reportIn));
        server.createContext("/ap_selrilia_attendance_employee_report_out.php/", e -> stub.serve(e, stub::reportOut));
        server.start();
        System.out.println("Attendance server stand-in on http://127.0.0.1:" + port);
    }

    synchronized void serve(HttpExchange exchange, Function<Map<String, String>, Reply> script) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2)
                parameters.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }
        Reply reply = script.apply(parameters);
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Reply reportingInfo(Map<String, String> parameters) {
        String number = parameters.getOrDefault("mobilePhoneNumber", "").replaceAll("[^0-9]", "");
        Employee employee = employees.values().stream()
                .filter(e -> e.mobilePhoneNumber().equals(number)).findFirst().orElse(null);
        if (employee == null)
            return new Reply(410, "No employee has the mobile number " + number);

        LocalDateTime now = LocalDateTime.now();
        Location location = employee.location();
        String key = employee.id() + "/" + now.format(DATE);
        Report in = reportsIn.get(key);
        Report out = reportsOut.get(key);
        LocalTime time = now.toLocalTime();

        Map<String, String> info = new LinkedHashMap<>();
        info.put("employeeId", employee.id());
        info.put("employeeName", employee.name());
        info.put("employeeDeactivationDatetimeDisplay", deactivationDisplay(employee.deactivatedAt(), now));
        info.put("locationId", location.id());
        info.put("locationName", location.name());
        info.put("locationLatitude", location.latitude());
        info.put("locationLongitude", location.longitude());
        info.put("locationRadiusMeters", location.radiusMeters());
        info.put("locationDeactivationDatetimeDisplay", deactivationDisplay(location.deactivatedAt(), now));
        info.put("reportingDate", now.format(DATE));
        info.put("reportingDateDisplay", now.format(DATE_DISPLAY));
        info.put("reportingInTimeDisplay", in == null ? "" : in.time().format(TIME_DISPLAY));
        info.put("mobileDeviceType", in == null ? "" : in.mobileDeviceType());
        info.put("mobileDeviceId", in == null ? "" : in.mobileDeviceId());
        info.put("reportingOutTimeDisplay", out == null ? "" : out.time().format(TIME_DISPLAY));
        info.put("reportingOutAllowed", time.isBefore(location.reportingOutStart()) || time.isAfter(location.reportingOutEnd()) ? "N" : "Y");
        info.put("reportingOutStartTimeDisplay", location.reportingOutStart().format(TIME_DISPLAY));
        info.put("reportingOutEndTimeDisplay", location.reportingOutEnd().format(TIME_DISPLAY));
        info.put("reportingOutTimeExpired", time.isAfter(location.reportingOutEnd()) ? "Y" : "N");
        return new Reply(200, toJson(info));
    }

    Reply reportIn(Map<String, String> parameters) {
        Employee employee = employees.get(parameters.get("employeeId"));
        if (employee == null)
            return new Reply(410, "No employee has the id " + parameters.get("employeeId"));
        String key = employee.id() + "/" + parameters.get("reportingDate");
        if (reportsIn.containsKey(key))
            return new Reply(409, "Already reported in on " + parameters.get("reportingDate"));
        Report report = new Report(LocalDateTime.now(), parameters.get("mobileDeviceType"),
                parameters.get("mobileDeviceId"), parameters.get("reportingInLatitude"),
                parameters.get("reportingInLongitude"), savePicture(key, "in", parameters));
        reportsIn.put(key, report);
        return new Reply(200, toJson(Map.of("reportingInTimeDisplay", report.time().format(TIME_DISPLAY))));
    }

    Reply reportOut(Map<String, String> parameters) {
        Employee employee = employees.get(parameters.get("employeeId"));
        if (employee == null)
            return new Reply(410, "No employee has the id " + parameters.get("employeeId"));
        String key = employee.id() + "/" + parameters.get("reportingDate");
        if (!reportsIn.containsKey(key))
            return new Reply(409, "Not reported in on " + parameters.get("reportingDate"));
        if (reportsOut.containsKey(key))
            return new Reply(409, "Already reported out on " + parameters.get("reportingDate"));
        Report report = new Report(LocalDateTime.now(), null, null, parameters.get("reportingOutLatitude"),
                parameters.get("reportingOutLongitude"), savePicture(key, "out", parameters));
        reportsOut.put(key, report);
        return new Reply(200, toJson(Map.of("reportingOutTimeDisplay", report.time().format(TIME_DISPLAY))));
    }

    // Both reports send the photo as reportInPicture, Base64 with line breaks and not URL-encoded,
    // so the form decoding has turned each "+" into a space.
    Path savePicture(String key, String direction, Map<String, String> parameters) {
        byte[] jpeg = Base64.getMimeDecoder().decode(parameters.getOrDefault("reportInPicture", "").replace(' ', '+'));
        Path picture = pictures.resolve(key.replace('/', '-') + "-" + direction + ".jpg");
        try {
            Files.write(picture, jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return picture;
    }

    static String deactivationDisplay(String deactivatedAt, LocalDateTime now) {
        if (deactivatedAt.isEmpty() || LocalDateTime.parse(deactivatedAt).isAfter(now))
            return "";
        return LocalDateTime.parse(deactivatedAt).format(DATETIME_DISPLAY);
    }

    static String toJson(Map<String, String> values) {
        return values.entrySet().stream()
                .map(e -> "\"" + e.getKey() + "\": \"" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) + "\"")
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
