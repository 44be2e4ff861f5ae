// Stand-in for the app's HTTPS backend, which can't be had here: a small HTTP server inside this JVM on
// 127.0.0.1 that answers the calls of the app's network clients and works on the Realtime Database
// stand-in. Its sign-in (device code, verify, login) is a plain stand-in that issues a custom token for the
// Auth stand-in. Written from the app's calls; not the service's code.
package localbackend;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The local backend. {@link #start()} binds 127.0.0.1 on port 8081 (the system property
 * "localbackend.port" overrides it) and returns the base URL; the app reaches it when its "serverLocal"
 * setting is on (the "serverLocalUrl" setting names another address). Every device gets the sign-in code
 * "123456" (the system property "localbackend.secureCode" overrides it).
 *
 * Answers:
 * POST /api/v1/devices/request_secure_code          {countryCode, phoneNumber, ...} -> {deviceKey, phoneNumber}
 * POST /api/v1/devices/{deviceKey}/verify_secure_code {secureCode}            -> {deviceToken, userKey}
 * GET  /api/v1/users/{globalUserKey}/active_list                              -> {users: [team user, ...]}
 * POST /api/v1/users/{globalUserKey}/login           {users: [...]}           -> {firebaseToken}
 * POST /api/v1/users/{userKey}/change_password       {password, privateSecret} -> {}
 * POST /api/v1/teams/{teamKey}/create                {businessName, ...}      -> {user: team user}
 * POST /api/v1/users/create                          {teamKey, firstName, lastName, phoneNumber, roleKey}
 *                                                                              -> {createdUserKey}
 * POST /api/v1/phone_number_change/teams/{teamKey}/create_request {locale, globalUserKey, userKey, newPhoneNumber}
 *                                                                              -> {ok} (the request is kept)
 * POST /api/v1/attribution/{id}/create                                         -> {}
 * GET  /api/v1/teams/{teamKey}/logo                                            -> 404 (no logos are kept)
 A new team's workflows are run once the app sends them (the payroll export is mailed, see watchWorkflows).
 * Errors come back as HTTP 400 with {"error": code}, the codes the app's client turns into exceptions.
 */
public final class LocalBackend {

    private static final Pattern VERIFY = Pattern.compile("/api/v1/devices/([^/]+)/verify_secure_code");
    private static final Pattern ACTIVE_LIST = Pattern.compile("/api/v1/users/([^/]+)/active_list");
    private static final Pattern LOGIN = Pattern.compile("/api/v1/users/([^/]+)/login");
    private static final Pattern CHANGE_PASSWORD = Pattern.compile("/api/v1/users/([^/]+)/change_password");
    private static final Pattern TEAM_CREATE = Pattern.compile("/api/v1/teams/([^/]+)/create");
    private static final Pattern ATTRIBUTION = Pattern.compile("/api/v1/attribution/([^/]+)/create");
    private static final Pattern PHONE_CHANGE = Pattern.compile("/api/v1/phone_number_change/teams/([^/]+)/create_request");
    private static final Pattern LOGO = Pattern.compile("/api/v1/teams/([^/]+)/logo");
    private static final String KEY_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static HttpServer server;
    private static String baseUrl;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A device that asked for a code: its phone, and after verifying, its token and global user. */
    private static final class Device {
        String phoneNumber;
        String deviceToken;
        String globalUserKey;
        String publicKey;
    }

    /** One user of a team, as the active list reports it. */
    private static final class Member {
        String teamKey;
        String userKey;
        String teamName;
        String userName;
        String teamAESSecret;
        String passwordSalt;
        boolean passwordRequired;
        boolean passwordSetup;
        Map<String, String> secret;
    }

    private static final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** The server's own key pair; the app encrypts users' private secrets with its public half (a setting). */
    private static final KeyPair SERVER_KEY = newRsaPair();
    private static final Map<String, String> globalUserByPhone = new ConcurrentHashMap<>();
    private static final Map<String, List<Member>> membersByGlobalUser = new ConcurrentHashMap<>();

    private LocalBackend() {
    }

    /** Starts the server once and returns its base URL, e.g. "http://127.0.0.1:8081". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port = Integer.parseInt(System.getProperty("localbackend.port", "8081"));
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", LocalBackend::handle);
            server.start();
            stampReceived();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject body = readBody(exchange);
            Matcher m;
            if (path.equals("/api/v1/devices/request_secure_code")) {
                reply(exchange, 200, requestCode(body));
            } else if ((m = VERIFY.matcher(path)).matches()) {
                reply(exchange, 200, verifyCode(m.group(1), body));
            } else if ((m = ACTIVE_LIST.matcher(path)).matches()) {
                reply(exchange, 200, activeList(m.group(1), deviceOf(exchange)));
            } else if ((m = LOGIN.matcher(path)).matches()) {
                reply(exchange, 200, login(m.group(1), body));
            } else if ((m = CHANGE_PASSWORD.matcher(path)).matches()) {
                reply(exchange, 200, changePassword(m.group(1), body, exchange));
            } else if ((m = PHONE_CHANGE.matcher(path)).matches()) {
                reply(exchange, 200, requestPhoneChange(m.group(1), body, exchange));
            } else if (path.equals("/api/v1/users/create")) {
                reply(exchange, 200, createUser(body, exchange));
            } else if ((m = TEAM_CREATE.matcher(path)).matches()) {
                reply(exchange, 200, createTeam(m.group(1), body, exchange));
            } else if ((m = ATTRIBUTION.matcher(path)).matches()) {
                // Kept, as the server keeps it: the install's attribution under its key.
                FirebaseDatabase.getInstance().getReference("attributions/" + m.group(1))
                        .setValue(GSON.fromJson(body.get("attribution"), Map.class));
                reply(exchange, 200, new JsonObject());
            } else if (LOGO.matcher(path).matches()) {
                reply(exchange, 404, error("not_found"));
            } else {
                reply(exchange, 404, error("not_found"));
            }
        } catch (ServiceError e) {
            reply(exchange, 400, error(e.getMessage()));
        } catch (RuntimeException e) {
            reply(exchange, 500, error("internal"));
        }
    }

    // ---- sign-in ----

    private static JsonObject requestCode(JsonObject body) {
        String phone = string(body, "phoneNumber");
        if (phone == null || phone.replaceAll("[^0-9]", "").isEmpty()) {
            throw new ServiceError("invalid_phone");
        }
        String country = string(body, "countryCode");
        Device device = new Device();
        device.phoneNumber = (country != null ? country + ":" : "") + phone.replaceAll("[^0-9+]", "");
        device.publicKey = string(body, "subjectPublicKeyInfo");
        String deviceKey = newKey();
        devices.put(deviceKey, device);
        JsonObject out = new JsonObject();
        out.addProperty("deviceKey", deviceKey);
        out.addProperty("phoneNumber", phone);
        return out;
    }

    private static JsonObject verifyCode(String deviceKey, JsonObject body) {
        Device device = devices.get(deviceKey);
        if (device == null) {
            throw new ServiceError("not_found");
        }
        String expected = System.getProperty("localbackend.secureCode", "123456");
        if (!expected.equals(string(body, "secureCode"))) {
            throw new ServiceError("invalid_access_code");
        }
        device.globalUserKey = globalUserByPhone.computeIfAbsent(device.phoneNumber, p -> newKey());
        device.deviceToken = newKey() + newKey();
        // A sign-in by code is a way in: the phone's users are marked signed in, as the log-in call marks them.
        markSignedIn(membersByGlobalUser.getOrDefault(device.globalUserKey, new ArrayList<>()));
        JsonObject out = new JsonObject();
        out.addProperty("deviceToken", device.deviceToken);
        out.addProperty("userKey", device.globalUserKey);
        return out;
    }

    private static JsonObject activeList(String globalUserKey, Device device) {
        JsonObject out = new JsonObject();
        List<Member> members = membersByGlobalUser.getOrDefault(globalUserKey, new ArrayList<>());
        out.add("users", GSON.toJsonTree(teamUsers(members, device)));
        return out;
    }

    /**
     * Issues a custom token naming the global user, and records the login in the database. A login that sends a
     * user's secret info (a new or password-protected key pair) stores it: the private secret comes encrypted
     * with the server's key.
     */
    private static JsonObject login(String globalUserKey, JsonObject body) {
        List<Member> members = membersByGlobalUser.getOrDefault(globalUserKey, new ArrayList<>());
        if (body.has("users")) {
            for (JsonElement entry : body.getAsJsonArray("users")) {
                JsonObject login = entry.getAsJsonObject();
                JsonElement info = login.get("userSecretInfo");
                for (Member member : members) {
                    if (info != null && info.isJsonObject() && member.userKey.equals(string(login, "userKey"))) {
                        JsonObject secretInfo = info.getAsJsonObject().getAsJsonObject("userPrivateSecretEncryptedWithServerSecret");
                        member.secret = new LinkedHashMap<>();
                        member.secret.put("publicSecret", string(info.getAsJsonObject(), "userPublicSecret"));
                        member.secret.put("privateSecret", decryptWithServerKey(string(secretInfo, "secret")));
                        member.passwordSetup = secretInfo.has("passwordProtected") && secretInfo.get("passwordProtected").getAsBoolean();
                        // the team's public record holds the user's public secret (the app reads it as
                        // UserData.publicSecret, e.g. for a chat's members).
                        FirebaseDatabase.getInstance().getReference("teams/" + member.teamKey + "/usersPublic/"
                                + member.userKey + "/publicSecret").setValue(member.secret.get("publicSecret"));
                    }
                }
            }
        }
        markSignedIn(members);
        JsonObject out = new JsonObject();
        out.addProperty("firebaseToken", customToken(globalUserKey));
        return out;
    }

    /** Marks each of these users signed in (their public record's lastLoggedIn), as the server does on every way in. */
    private static void markSignedIn(List<Member> members) {
        for (Member member : members) {
            FirebaseDatabase.getInstance().getReference("teams/" + member.teamKey + "/usersPublic/" + member.userKey
                    + "/lastLoggedIn").setValue(ServerValue.TIMESTAMP);
        }
    }

    /**
     * A signed-in user's new password, from the user's device: the private secret protected with it (sent encrypted
     * with the server's key) replaces the one kept for that user, which from now on is password-protected, so a login
     * opens it with the new password only.
     */
    private static JsonObject changePassword(String userKey, JsonObject body, HttpExchange exchange) {
        Device device = deviceOf(exchange);
        for (Member member : membersByGlobalUser.getOrDefault(device != null ? device.globalUserKey : "", new ArrayList<>())) {
            if (member.userKey.equals(userKey)) {
                if (string(body, "privateSecret") == null) {
                    throw new ServiceError("invalid_data");
                }
                member.secret.put("privateSecret", decryptWithServerKey(string(body, "privateSecret")));
                member.passwordSetup = true;
                return new JsonObject();
            }
        }
        throw new ServiceError("device_forbidden");
    }

    private static JsonObject createTeam(String teamKey, JsonObject body, HttpExchange exchange) {
        Device device = deviceOf(exchange);
        String globalUserKey = device != null ? device.globalUserKey : null;
        if (globalUserKey == null) {
            throw new ServiceError("device_forbidden");
        }
        Member member = new Member();
        member.teamKey = teamKey;
        member.userKey = newKey();
        member.teamName = string(body, "businessName");
        String first = string(body, "ownerFirstName");
        String last = string(body, "ownerLastName");
        member.userName = ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
        member.teamAESSecret = newAesKey();
        member.passwordSalt = new BigInteger(100, RANDOM).toString(36);
        member.passwordRequired = body.has("passwordRequired") && body.get("passwordRequired").getAsBoolean();
        member.passwordSetup = false;
        member.secret = secretPair();
        membersByGlobalUser.computeIfAbsent(globalUserKey, k -> new ArrayList<>()).add(member);

        // The team's name and a user's names are kept encrypted with the team's key, as the app reads them.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("name", member.teamName != null ? encryptAes(member.teamAESSecret, member.teamName) : null);
        info.put("locale", string(body, "locale"));
        info.put("currency", string(body, "currency"));
        info.put("timezone", string(body, "timezone"));
        info.put("passwordRequired", member.passwordRequired);
        info.put("createdAt", now());
        // The business's payroll: the pay period that the app's business editor shows by default (TeamInfoModel:
        // fixed length, seven days, from its anchor date) and the timesheet definition that its timesheets are
        // documents of (the app reads the key, as in TimesheetFragment, MapActivity and TeamInfoWatcher).
        Map<String, Object> payroll = new LinkedHashMap<>();
        payroll.put("periodType", "fixedLength");
        payroll.put("periodFrequency", 7);
        payroll.put("lastPeriodClosedAt", "2020-06-19T09:00:00.000Z");
        payroll.put("timesheetDocumentDefinitionKey", "timesheet");
        info.put("payroll", payroll);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("firstName", first != null ? encryptAes(member.teamAESSecret, first) : null);
        userInfo.put("lastName", last != null ? encryptAes(member.teamAESSecret, last) : null);
        // the owner's phone number (the signed-in device's) and country, kept as users/create keeps a user's.
        int colon = device.phoneNumber.indexOf(':');
        userInfo.put("phoneNumber", encryptAes(member.teamAESSecret, device.phoneNumber.substring(colon + 1)));
        if (colon > 0) {
            userInfo.put("countryCode", encryptAes(member.teamAESSecret, device.phoneNumber.substring(0, colon)));
        }
        Map<String, Object> roles = new HashMap<>();
        roles.put("admin", true);
        Map<String, Object> userPublic = new LinkedHashMap<>();
        userPublic.put("info", userInfo);
        userPublic.put("roles", roles);
        userPublic.put("owner", true);
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("teams/" + teamKey + "/info", info);
        update.put("teams/" + teamKey + "/usersPublic/" + member.userKey, userPublic);
        // The global roles and permissions (features) that a team's access settings build on; the app only reads
        // them (RoleMap, PermissionMap), so the server that creates a business holds them.
        update.put("global/roles", globalRoles());
        update.put("global/features", globalFeatures());
        // The timesheet definition that the payroll names: its one workflow mails the team's timesheets of a pay
        // period to the team's email (the team overview's export, PayrollTimesheetFragment).
        update.put("global/timesheetDocumentDefinitions/timesheet/info", Map.of("name", "Timesheet", "version", 1,
            "workflows", Map.of("emailTimesheets", Map.of("name", "Email timesheets", "orderWeight", 1, "teamEmailRequired", true))));
        // Its one element: the entry's notes (a multi-line text question), which the clock-out's notes dialog fills.
        update.put("global/timesheetDocumentDefinitions/timesheet/elements", Map.of("notesMultiline", Map.of(
            "elementType", "question", "orderWeight", 1,
            "configuration", Map.of("type", "text", "dataType", "string", "label", "Notes", "properties", Map.of("multiline", true)))));
        FirebaseDatabase.getInstance().getReference().updateChildren(update);
        // Signing up is a way in: the owner is marked signed in, as the log-in call marks a user.
        markSignedIn(List.of(member));
        watchWorkflows(member);
        watchDeletion(teamKey);

        JsonObject out = new JsonObject();
        out.add("user", GSON.toJsonTree(teamUsers(List.of(member), device).get(0)));
        return out;
    }

    /**
     * What the server mailed: for each payroll export that it ran, the team's email, the workflow and the range; for
     * each document sent to a customer, the address, the workflow and the PDF's file name.
     */
    public static final List<String> mailed = new CopyOnWriteArrayList<>();

    /**
     * Runs a team's workflows once the app sends them (their eventSentAt set), told apart by their
     * workflowDefinitionKey: send_to_customer mails the document's PDF (data/pdfFilename) to data/emailTo and records
     * the email under sentEmails, as the app reads a document's send status, and sets the document's list entries to the
     * sent status (emailSent, its time and sentEmailKey); any other is the payroll export, which
     * mails the timesheets of its range to the team's email. Each is recorded in {@link #mailed}, then marked started
     * (a sent document also not failed) with its one step finished, which the app reports as finished.
     */
    private static void watchWorkflows(Member member) {
        FirebaseDatabase.getInstance().getReference("teams/" + member.teamKey).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot team) {
                for (DataSnapshot workflow : team.child("workflows").getChildren()) {
                    if (workflow.hasChild("eventSentAt") && !workflow.hasChild("startedAt")) {
                        String now = now();
                        String at = "workflows/" + workflow.getKey() + "/";
                        Map<String, Object> update = new LinkedHashMap<>();
                        if ("send_to_customer".equals(workflow.child("workflowDefinitionKey").getValue())) {
                            Object to = workflow.child("data/emailTo").getValue();
                            mailed.add(to + ": " + workflow.child("workflowName").getValue() + " "
                                + workflow.child("data/pdfFilename").getValue());
                            String sentEmailKey = team.getRef().child("sentEmails").push().getKey();
                            update.put("sentEmails/" + sentEmailKey,
                                Map.of("workflowKey", workflow.getKey(), "sentAt", now, "toAddress", String.valueOf(to), "state", "sent"));
                            // The document's entries on the team's list and its user's list move on to the sent status.
                            Object document = workflow.child("data/documentKey").getValue();
                            List<String> entries = new ArrayList<>(List.of("documentsListAll/" + document));
                            for (DataSnapshot user : team.child("documentsList").getChildren()) {
                                entries.add("documentsList/" + user.getKey() + "/" + document);
                            }
                            for (String entry : entries) {
                                if (team.hasChild(entry)) {
                                    update.put(entry + "/sendStatus", "emailSent");
                                    update.put(entry + "/sendStatusDate", now);
                                    update.put(entry + "/sentEmailKey", sentEmailKey);
                                }
                            }
                            update.put(at + "failed", false);
                        } else {
                            Object email = team.child("info/email").getValue();
                            DataSnapshot export = team.child("exports/" + workflow.getKey());
                            mailed.add((email != null ? decryptAes(member.teamAESSecret, (String) email) : null) + ": "
                                + workflow.child("workflowName").getValue() + " " + export.child("startDate").getValue()
                                + " - " + export.child("endDate").getValue());
                        }
                        update.put(at + "startedAt", now);
                        update.put(at + "steps/email", Map.of("name", "Email", "state", "complete", "orderWeight", 1, "finishedAt", now));
                        team.getRef().updateChildren(update);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * What the server adds to the records that the app writes and then waits for: the time it received a chat, a
     * chat message, a post and a post's comment (receivedServerSide), and, once an upload to storage ends, the
     * object's generation on the record kept at the same path (a chat photo, a post's attachment, a document's file).
     */
    private static void stampReceived() {
        FirebaseDatabase.getInstance().getReference("teams").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot team, String previous) {
                onChildChanged(team, previous);
            }

            @Override
            public void onChildChanged(DataSnapshot team, String previous) {
                Map<String, Object> update = new LinkedHashMap<>();
                String now = now();
                unstamped(team.child("chats"), "chats", 1, update, now);
                unstamped(team.child("messages"), "messages", 2, update, now);
                unstamped(team.child("posts"), "posts", 2, update, now);
                unstamped(team.child("comments"), "comments", 3, update, now);
                if (!update.isEmpty()) {
                    team.getRef().updateChildren(update);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot team) {
            }

            @Override
            public void onChildMoved(DataSnapshot team, String previous) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        FirebaseStorage.onFinalize.add((path, generation) -> {
            com.google.firebase.database.DatabaseReference record = FirebaseDatabase.getInstance().getReference(path);
            record.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot data) {
                    if (data.hasChildren()) {
                        record.child("generation").setValue(generation);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        });
    }

    /** Puts now as receivedServerSide of each record (depth levels under node, at its path) that has none. */
    private static void unstamped(DataSnapshot node, String at, int depth, Map<String, Object> update, String now) {
        for (DataSnapshot child : node.getChildren()) {
            if (depth > 1) {
                unstamped(child, at + "/" + child.getKey(), depth - 1, update, now);
            } else if (child.hasChildren() && !child.hasChild("receivedServerSide")) {
                update.put(at + "/" + child.getKey() + "/receivedServerSide", now);
            }
        }
    }

    /**
     * Once a business is deleted (its info's deletedAt set), its users are no longer active: the active list leaves
     * them out, and the reads open on the business are denied (the app's listeners get PERMISSION_DENIED).
     */
    private static void watchDeletion(String teamKey) {
        FirebaseDatabase.getInstance().getReference("teams/" + teamKey + "/info/deletedAt").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    for (List<Member> members : membersByGlobalUser.values()) {
                        members.removeIf(m -> m.teamKey.equals(teamKey));
                    }
                    FirebaseDatabase.getInstance().denyListeners("teams/" + teamKey);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** The roles of app.roles.Role by key, in their order. */
    private static Map<String, Object> globalRoles() {
        String[][] roles = {{"admin", "Admin"}, {"manager", "Manager"}, {"worker", "Worker"}, {"subcontractor", "Subcontractor"}};
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < roles.length; i++) {
            out.put(roles[i][0], Map.of("name", roles[i][1], "orderWeight", i + 1));
        }
        return out;
    }

    /** The permissions that a team's info/access holds (TeamInfoAccessData), each with the roles allowed by default. */
    private static Map<String, Object> globalFeatures() {
        String[][] features = {
            {"createAndEditProjects", "Create and edit projects", "Add projects and change their details", "admin manager"},
            {"createAndEditClients", "Create and edit clients", "Add clients and change their details", "admin manager"},
            {"createAndEditDocuments", "Create and edit documents", "Write estimates, invoices and forms", "admin manager"},
            {"editTimesheets", "Edit timesheets", "Change the hours of their own timesheets", "admin manager"},
            {"manageTimesheets", "Manage timesheets", "See and change everyone's timesheets", "admin"},
            {"mandatoryTimesheetNotes", "Timesheet notes required", "A note is needed to clock out", ""},
            {"teamMap", "Team map", "See where the team is clocked in", "admin manager"}};
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < features.length; i++) {
            Map<String, Object> access = new LinkedHashMap<>();
            for (String role : new String[] {"admin", "manager", "worker", "subcontractor"}) {
                access.put(role, features[i][3].contains(role));
            }
            out.put(features[i][0], Map.of("name", features[i][1], "description", features[i][2], "orderWeight", i + 1, "defaultAccess", access));
        }
        return out;
    }

    /** The team users as the device sees them: the team key and the user's private secret encrypted with its key. */
    /**
     * Adds a user to a team that the calling device's user belongs to: the phone's global user (made if new, with
     * the caller's country) gets a member of the team, stored like the owner's, with the one role asked for.
     */
    private static JsonObject createUser(JsonObject body, HttpExchange exchange) {
        Device device = deviceOf(exchange);
        String teamKey = string(body, "teamKey");
        Member caller = null;
        for (Member member : membersByGlobalUser.getOrDefault(device != null ? device.globalUserKey : "", new ArrayList<>())) {
            if (member.teamKey.equals(teamKey)) {
                caller = member;
            }
        }
        if (caller == null) {
            throw new ServiceError("device_forbidden");
        }
        String phone = string(body, "phoneNumber");
        String digits = phone != null ? phone.replaceAll("[^0-9+]", "") : "";
        if (digits.replace("+", "").length() < 4) {
            throw new ServiceError("phone_number_invalid");
        }
        String country = device.phoneNumber.contains(":") ? device.phoneNumber.substring(0, device.phoneNumber.indexOf(':') + 1) : "";
        String globalUserKey = globalUserByPhone.computeIfAbsent(country + digits, p -> newKey());
        List<Member> members = membersByGlobalUser.computeIfAbsent(globalUserKey, k -> new ArrayList<>());
        for (Member member : members) {
            if (member.teamKey.equals(teamKey)) {
                throw new ServiceError("phone_number_already_exists");
            }
        }
        String first = string(body, "firstName");
        String last = string(body, "lastName");
        Member member = new Member();
        member.teamKey = teamKey;
        member.userKey = newKey();
        member.teamName = caller.teamName;
        member.userName = ((first != null ? first : "") + " " + (last != null ? last : "")).trim();
        member.teamAESSecret = caller.teamAESSecret;
        member.passwordSalt = caller.passwordSalt;
        member.passwordRequired = caller.passwordRequired;
        member.secret = secretPair();
        members.add(member);

        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("firstName", first != null ? encryptAes(member.teamAESSecret, first) : null);
        userInfo.put("lastName", last != null ? encryptAes(member.teamAESSecret, last) : null);
        userInfo.put("phoneNumber", encryptAes(member.teamAESSecret, digits));
        if (!country.isEmpty()) {
            userInfo.put("countryCode", encryptAes(member.teamAESSecret, country.substring(0, country.length() - 1)));
        }
        Map<String, Object> roles = new HashMap<>();
        roles.put(string(body, "roleKey"), true);
        Map<String, Object> userPublic = new LinkedHashMap<>();
        userPublic.put("info", userInfo);
        userPublic.put("roles", roles);
        FirebaseDatabase.getInstance().getReference("teams/" + teamKey + "/usersPublic/" + member.userKey).setValue(userPublic);

        JsonObject out = new JsonObject();
        out.addProperty("createdUserKey", member.userKey);
        return out;
    }

    /**
     * A request to change a team user's phone number, made by a member of the team: kept under
     * phoneNumberChangeRequests/{teamKey} (the business confirms it from its email, which this stand-in doesn't send).
     * A number that a user of the team already has is refused.
     */
    private static JsonObject requestPhoneChange(String teamKey, JsonObject body, HttpExchange exchange) {
        // Signed in through Firebase: the bearer token's uid is the global user, whose verified device gives the
        // country of the numbers.
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String caller = null;
        if (header != null && header.startsWith("Bearer ")) {
            String[] parts = header.substring(7).split("\\.");
            try {
                caller = string(JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                        .getAsJsonObject(), "uid");
            } catch (RuntimeException e) {
                caller = null;
            }
        }
        Device device = null;
        for (Device d : devices.values()) {
            if (caller != null && caller.equals(d.globalUserKey)) {
                device = d;
            }
        }
        boolean member = false;
        for (Member m : membersByGlobalUser.getOrDefault(device != null ? device.globalUserKey : "", new ArrayList<>())) {
            member |= m.teamKey.equals(teamKey);
        }
        if (!member) {
            throw new ServiceError("device_forbidden");
        }
        String phone = string(body, "newPhoneNumber");
        String digits = phone != null ? phone.replaceAll("[^0-9+]", "") : "";
        if (digits.replace("+", "").length() < 4) {
            throw new ServiceError("phone_number_invalid");
        }
        String country = device.phoneNumber.contains(":") ? device.phoneNumber.substring(0, device.phoneNumber.indexOf(':') + 1) : "";
        String existing = globalUserByPhone.get(country + digits);
        for (Member m : membersByGlobalUser.getOrDefault(existing != null ? existing : "", new ArrayList<>())) {
            if (m.teamKey.equals(teamKey)) {
                throw new ServiceError("phone_number_already_exists");
            }
        }
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("userKey", string(body, "userKey"));
        request.put("newPhoneNumber", digits);
        request.put("requestedBy", string(body, "globalUserKey"));
        request.put("locale", string(body, "locale"));
        request.put("createdAt", now());
        FirebaseDatabase.getInstance().getReference("phoneNumberChangeRequests/" + teamKey).push().setValue(request);
        JsonObject out = new JsonObject();
        out.addProperty("ok", true);
        return out;
    }

    private static List<Map<String, Object>> teamUsers(List<Member> members, Device device) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Member member : members) {
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("teamName", member.teamName);
            user.put("userName", member.userName);
            user.put("teamKey", member.teamKey);
            user.put("userKey", member.userKey);
            user.put("teamAESSecret", encryptFor(device, member.teamAESSecret));
            user.put("passwordSalt", member.passwordSalt);
            user.put("passwordRequired", member.passwordRequired);
            user.put("passwordSetup", member.passwordSetup);
            Map<String, String> secret = new LinkedHashMap<>(member.secret);
            secret.put("privateSecret", encryptFor(device, secret.get("privateSecret")));
            user.put("secret", secret);
            out.add(user);
        }
        return out;
    }

    /** The device, from the "Token" Authorization header (Base64 "deviceKey:secret"). */
    private static Device deviceOf(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null) {
            return null;
        }
        String value = header.replaceFirst("^\\S+\\s+", "");
        try {
            String decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            Device device = devices.get(decoded.split(":", 2)[0]);
            if (device != null) {
                return device;
            }
        } catch (IllegalArgumentException e) {
            // Not Base64: look the value up as it is below.
        }
        for (Device device : devices.values()) {
            if (device.deviceToken != null && header.contains(device.deviceToken)) {
                return device;
            }
        }
        return devices.size() == 1 ? devices.values().iterator().next() : null;
    }

    // ---- tokens and keys ----

    /** header.claims.signature with a "uid" claim, as the Auth stand-in reads it; not signed. */
    public static String customToken(String uid) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        JsonObject claims = new JsonObject();
        claims.addProperty("uid", uid);
        claims.addProperty("iat", System.currentTimeMillis() / 1000);
        return enc.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + enc.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".local";
    }

    /**
     * Encrypts for the device with the public key it sent (Base64 X.509), RSA OAEP (SHA-1, MGF1), in chunks
     * of at most 214 characters, each Base64, joined by ":", as the app's SecretCrypto decrypts it.
     */
    private static String encryptFor(Device device, String text) {
        if (device == null || device.publicKey == null) {
            throw new ServiceError("device_forbidden");
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(device.publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            List<String> chunks = new ArrayList<>();
            for (int i = 0; i < text.length(); i += 214) {
                byte[] chunk = text.substring(i, Math.min(text.length(), i + 214)).getBytes(StandardCharsets.UTF_8);
                chunks.add(Base64.getEncoder().encodeToString(cipher.doFinal(chunk)));
            }
            return String.join(":", chunks);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/CBC with a random IV, as "iv_cipherText" in Base64, as the app's AesCipher reads it. */
    private static String encryptAes(String base64Key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(cipher.getIV()) + "_" + Base64.getEncoder().encodeToString(encrypted);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptAes(String base64Key, String ivAndCipherText) {
        try {
            String[] parts = ivAndCipherText.split("_", 2);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(base64Key), "AES"),
                new javax.crypto.spec.IvParameterSpec(Base64.getDecoder().decode(parts[0])));
            return new String(cipher.doFinal(Base64.getDecoder().decode(parts[1])), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Now as the app's times read (DateUtils: yyyy-MM-dd'T'HH:mm:ss.SSS'Z', UTC, milliseconds). */
    static String now() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
    }

    private static String newKey() {
        StringBuilder key = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            key.append(KEY_CHARS.charAt(RANDOM.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    private static String newAesKey() {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    /** The server's public secret as the app keeps secrets (the "serverSecretPublic" setting). */
    public static String serverPublicSecret() {
        try {
            RSAPublicKeySpec pub = KeyFactory.getInstance("RSA").getKeySpec(SERVER_KEY.getPublic(), RSAPublicKeySpec.class);
            return pub.getModulus().toString(36) + "_" + pub.getPublicExponent().toString(36);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptWithServerKey(String chunks) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, SERVER_KEY.getPrivate());
            StringBuilder out = new StringBuilder();
            for (String chunk : chunks.split(":")) {
                out.append(new String(cipher.doFinal(Base64.getDecoder().decode(chunk)), StandardCharsets.UTF_8));
            }
            return out.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair newRsaPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RSA pair as the app keeps secrets: modulus and exponent in base 36, joined by "_". */
    private static Map<String, String> secretPair() {
        try {
            KeyPair pair = newRsaPair();
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPublicKeySpec pub = factory.getKeySpec(pair.getPublic(), RSAPublicKeySpec.class);
            RSAPrivateKeySpec priv = factory.getKeySpec(pair.getPrivate(), RSAPrivateKeySpec.class);
            Map<String, String> out = new LinkedHashMap<>();
            out.put("publicSecret", pub.getModulus().toString(36) + "_" + pub.getPublicExponent().toString(36));
            out.put("privateSecret", priv.getModulus().toString(36) + "_" + priv.getPrivateExponent().toString(36));
            return out;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private static final class ServiceError extends RuntimeException {
        ServiceError(String code) {
            super(code);
        }
    }

    private static JsonObject error(String code) {
        JsonObject out = new JsonObject();
        out.addProperty("error", code);
        return out;
    }

    private static String string(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            String text = bytes.toString(StandardCharsets.UTF_8.name()).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            JsonElement parsed = JsonParser.parseString(text);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
