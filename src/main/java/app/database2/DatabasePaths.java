/*
 * Builds Firebase Realtime Database locations as DatabasePath values for one signed-in user, or
 * for no user. Most builders join the team key from the user with fixed segments and the caller's
 * keys; the rest point at global, library, poll, release or the database's own .info locations.
 * Two name fields decide whether document paths use the plain document trees or the timesheet
 * document trees. Without a user, any builder that needs the team key throws
 * IllegalStateException, so an anonymous instance is limited to paths with no team in them.
 */
package app.database2;

import app.crypto2.StringEncryptor;
import app.injection.AppSettings;

import com.allator.probuild.app.model.users.User;

public class DatabasePaths {

    /**
     * Null only for anonymousDocuments(). Every call to teamKey(), userKey(), deviceKey() or
     * teamDataEncryptor() checks it, so the failure happens when a path is built, not when the
     * instance is made.
     */
    private final User user;
    /**
     * Used only after "global/" by globalElements, globalInfo and globalRoot.
     */
    private final String definitionsName;
    /**
     * Used after "teams/<team>/" by the document, element and answer builders, so one method
     * serves both document kinds.
     */
    private final String dataName;

    private DatabasePaths(User user, String definitionsName, String dataName) {
        this.user = user;
        this.definitionsName = definitionsName;
        this.dataName = dataName;
    }

    /**
     * Has the same names as forDocuments but no user, so only the paths that never call teamKey()
     * work, such as globalInfo, connectedState or poll.
     */
    public static DatabasePaths anonymousDocuments() {
        return new DatabasePaths(null, "documentDefinitions", "documents");
    }

    public static DatabasePaths forDocuments(User user) {
        return new DatabasePaths(user, "documentDefinitions", "documents");
    }

    /**
     * With team "t1", documentInfo("d1") gives "teams/t1/timesheetDocuments/d1/info" and
     * globalInfo("x") gives "global/timesheetDocumentDefinitions/x/info".
     */
    public static DatabasePaths forTimesheetDocuments(User user) {
        return new DatabasePaths(user, "timesheetDocumentDefinitions", "timesheetDocuments");
    }

    /**
     * Wraps the string and does no database work; the Firebase reference is made only when the
     * caller calls ref() on the result.
     */
    private DatabasePath ref(String path) {
        return new DatabasePath(path);
    }

    /**
     * Keys are joined as given, so each should be a single segment; a key with a "/" would point
     * deeper in the tree. With team "t1", document "d1" and element "e1" on the plain document
     * tree, the result is "teams/t1/documents/d1/elements/e1/answer/files".
     */
    public DatabasePath elementAnswerFiles(String documentKey, String elementKey) {
        return ref(
                "teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/elements/" + elementKey
                        + "/answer/files");
    }

    public DatabasePath teamResources() {
        return ref("teams/" + teamKey() + "/teamResources");
    }

    public DatabasePath elementRows(String documentKey, String elementKey) {
        return ref("teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/elements/" + elementKey
                + "/rows");
    }

    /**
     * The timesheet builders place one child per user under a timesheet; the clockedInAt,
     * clockedOutAt, clockedOutBattery and projectKey builders point at fields inside that child.
     */
    public DatabasePath timesheetEntry(String timesheetKey, String userKey) {
        return ref("teams/" + teamKey() + "/timesheets/" + timesheetKey + "/" + userKey);
    }

    public DatabasePath documentInfo(String documentKey) {
        return ref("teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/info");
    }

    public DatabasePath timesheetClockedInAt(String timesheetKey, String userKey) {
        return ref(
                "teams/" + teamKey() + "/timesheets/" + timesheetKey + "/" + userKey + "/clockedInAt");
    }

    public DatabasePath documentLastModifiedAt(String documentKey) {
        return ref("teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/info/lastModifiedAt");
    }

    public DatabasePath timesheetClockedOutAt(String timesheetKey, String userKey) {
        return ref(
                "teams/" + teamKey() + "/timesheets/" + timesheetKey + "/" + userKey + "/clockedOutAt");
    }

    public DatabasePath documentValidated(String documentKey) {
        return ref("teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/info/validated");
    }

    public DatabasePath timesheetClockedOutBattery(String timesheetKey, String userKey) {
        return ref("teams/" + teamKey() + "/timesheets/" + timesheetKey + "/" + userKey
                + "/clockedOutBattery");
    }

    public DatabasePath documentsListItem(String documentKey) {
        return ref("teams/" + teamKey() + "/documentsList/" + documentKey);
    }

    /**
     * The segment is written out here, so this gives the same path for document and timesheet
     * instances, unlike globalInfo, which follows definitionsName.
     */
    public DatabasePath globalTimesheetDefinitionInfo(String timesheetDefinitionKey) {
        return ref(
                "global/timesheetDocumentDefinitions/" + timesheetDefinitionKey + "/info");
    }

    public DatabasePath documentsListEntry(String documentKey, String userKey) {
        return ref("teams/" + teamKey() + "/documentsList/" + documentKey + "/" + userKey);
    }

    /**
     * The segment is written out here rather than taken from dataName, so on a plain document
     * instance this still points into the timesheet document tree.
     */
    public DatabasePath timesheetElements(String timesheetDocumentKey) {
        return ref("teams/" + teamKey() + "/timesheetDocuments/" + timesheetDocumentKey + "/elements");
    }

    public DatabasePath event(String eventKey) {
        return ref("teams/" + teamKey() + "/events/" + eventKey);
    }

    public DatabasePath timesheetProjectKey(String timesheetKey, String userKey) {
        return ref(
                "teams/" + teamKey() + "/timesheets/" + timesheetKey + "/" + userKey + "/projectKey");
    }

    public DatabasePath events() {
        return ref("teams/" + teamKey() + "/events");
    }

    public DatabasePath timesheet(String timesheetKey) {
        return ref("teams/" + teamKey() + "/timesheets/" + timesheetKey);
    }

    public DatabasePath export(String exportKey) {
        return ref("teams/" + teamKey() + "/exports/" + exportKey);
    }

    public DatabasePath publicUsers() {
        return ref("teams/" + teamKey() + "/usersPublic");
    }

    public DatabasePath exports() {
        return ref("teams/" + teamKey() + "/exports");
    }

    public DatabasePath publicUser(String userKey) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey);
    }

    public DatabasePath publicUserActiveTimesheet(String userKey, String timesheetKey) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey + "/activeTimesheets/"
                + timesheetKey);
    }

    public DatabasePath publicUserActiveTimesheets(String userKey) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey + "/activeTimesheets");
    }

    /**
     * The device key of the current device, if there is a current user.
     *
     * @return Device key.
     * @throws IllegalStateException In case the device key is not available because in an anonymous state.
     *                               Use default path provider if you have a user object.
     */
    public String deviceKey() {
        // Same guard and message as teamKey(); the device key comes from the user, not from any
        // path.
        if (user == null) {
            throw new IllegalStateException("Anonymous path provider, use default path provider if you have a user object.");
        }
        return user.getDeviceKey();
    }

    public DatabasePath presenceConnection(String userKey, String connectionId) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey + "/presence/connections/" + connectionId);
    }

    /**
     * The string encryptor for the current team, if there is a current user.
     *
     * @return StringEncryptor.
     * @throws IllegalStateException In case the string encryptor is not available because in an anonymous state.
     *                               Use default path provider if you have a user object.
     */
    public StringEncryptor teamDataEncryptor() {
        if (user == null) {
            throw new IllegalStateException("Anonymous path provider, use default path provider if you have a user object.");
        }
        return user.getTeamDataEncryptor();
    }

    public DatabasePath publicUserDevice(String userKey, String deviceKey) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey + "/devices/" + deviceKey);
    }

    /**
     * The shared guard for every team-scoped builder; it gives the key stored on the user with no
     * check that the key is non-null or non-empty.
     */
    public String teamKey() {
        if (user == null) {
            throw new IllegalStateException("Anonymous path provider, use default path provider if you have a user object.");
        }
        return user.getTeamKey();
    }

    public DatabasePath publicUserInfo(String userKey) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey + "/info");
    }

    public DatabasePath presenceLastOnline(String userKey) {
        return ref("teams/" + teamKey() + "/usersPublic/" + userKey + "/presence/lastOnline");
    }

    public String userKey() {
        if (user == null) {
            throw new IllegalStateException("Anonymous path provider, use default path provider if you have a user object.");
        }
        return user.getUserKey();
    }

    public DatabasePath workflow(String workflowKey) {
        return ref("teams/" + teamKey() + "/workflows/" + workflowKey);
    }

    /**
     * Needs no user, so it works on an anonymous instance; the middle segment comes from
     * definitionsName.
     */
    public DatabasePath globalElements(String documentDefinitionKey) {
        return ref("global/" + definitionsName + "/" + documentDefinitionKey + "/elements");
    }

    public DatabasePath workflowEventSentAt(String workflowKey) {
        return ref("teams/" + teamKey() + "/workflows/" + workflowKey + "/eventSentAt");
    }

    public DatabasePath globalInfo(String definitionKey) {
        return ref("global/" + definitionsName + "/" + definitionKey + "/info");
    }

    public DatabasePath workflows() {
        return ref("teams/" + teamKey() + "/workflows");
    }

    public DatabasePath globalRoot() {
        return ref("global/" + definitionsName);
    }

    /**
     * Always the document definitions access node, for both kinds of instance; the team-level node
     * is documentDefinitionsAccess().
     */
    public DatabasePath globalDefinitionsAccess() {
        return ref("global/documentDefinitionsAccess");
    }

    public DatabasePath globalFeatureDefaultAccess(String featureKey) {
        return ref("global/features/" + featureKey + "/defaultAccess");
    }

    public DatabasePath globalFeatures() {
        return ref("global/features");
    }

    public DatabasePath globalRoles() {
        return ref("global/roles");
    }

    public DatabasePath globalTimesheetDefinitions() {
        return ref("global/timesheetDocumentDefinitions");
    }

    /**
     * .info/connected is the Realtime Database's built-in location holding the client's current
     * connection state as a boolean.
     */
    public DatabasePath connectedState() {
        return ref(".info/connected");
    }

    public DatabasePath activeContract(String userKey) {
        return ref("teams/" + teamKey() + "/activeContracts/" + userKey);
    }

    /**
     * .info/serverTimeOffset is the Realtime Database's built-in location holding the estimated
     * gap in milliseconds between server and client clocks.
     */
    public DatabasePath serverTimeOffset() {
        return ref(".info/serverTimeOffset");
    }

    public DatabasePath activeContracts() {
        return ref("teams/" + teamKey() + "/activeContracts");
    }

    public boolean requiresPassword() {
        return user.isPasswordRequired();
    }

    /**
     * The chat key is used as given; chat, message and chatsList paths for one chat all share it,
     * so callers must pass the same string to each.
     */
    public DatabasePath chat(String sortedChatKey) {
        return ref("teams/" + teamKey() + "/chats/" + sortedChatKey);
    }

    public DatabasePath item(String itemKey) {
        return ref("teams/" + teamKey() + "/items/" + itemKey);
    }

    public DatabasePath chatLastSeenTyping(String sortedChatKey) {
        return ref("teams/" + teamKey() + "/chats/" + sortedChatKey + "/lastSeenTyping");
    }

    public DatabasePath items() {
        return ref("teams/" + teamKey() + "/items");
    }

    public DatabasePath chatUserLastReadMessage(String sortedChatKey, String userKey) {
        return ref("teams/" + teamKey() + "/chats/" + sortedChatKey + "/userStates/" + userKey
                + "/lastReadMessageKey");
    }

    /**
     * Reads the key from the settings object at call time and needs no user.
     */
    public DatabasePath libraryResource(AppSettings settings) {
        return ref(
                "library/libraryResources/" + settings.getResourceKey());
    }

    public DatabasePath chatUserStates(String sortedChatKey) {
        return ref("teams/" + teamKey() + "/chats/" + sortedChatKey + "/userStates");
    }

    public DatabasePath location(String locationCategory, String locationKey) {
        return ref(
                "teams/" + teamKey() + "/locations/" + locationCategory + "/" + locationKey);
    }

    public DatabasePath chatUsers(String sortedChatKey) {
        return ref("teams/" + teamKey() + "/chats/" + sortedChatKey + "/users");
    }

    public DatabasePath message(String sortedChatKey, String messageKey) {
        return ref("teams/" + teamKey() + "/messages/" + sortedChatKey + "/" + messageKey);
    }

    public DatabasePath chats() {
        return ref("teams/" + teamKey() + "/chats");
    }

    public DatabasePath messages(String sortedChatKey) {
        return ref("teams/" + teamKey() + "/messages/" + sortedChatKey);
    }

    public DatabasePath chatListEntry(String sortedChatKey) {
        return ref("teams/" + teamKey() + "/chatsList/" + sortedChatKey);
    }

    /**
     * Top-level location outside any team, so polls and pollAnswers() are shared by all teams and
     * work without a user.
     */
    public DatabasePath poll(String pollKey) {
        return ref("polls/" + pollKey);
    }

    public DatabasePath chatListItem(String sortedChatKey, String userKey) {
        return ref("teams/" + teamKey() + "/chatsList/" + sortedChatKey + "/" + userKey);
    }

    public DatabasePath pollAnswers() {
        return ref("pollAnswers");
    }

    public DatabasePath chatListLastMessageCreatedAt(String sortedChatKey, String userKey) {
        return ref("teams/" + teamKey() + "/chatsList/" + sortedChatKey + "/" + userKey
                + "/lastMessageCreatedAt");
    }

    public DatabasePath post(String postKey) {
        return ref("teams/" + teamKey() + "/posts/" + postKey);
    }

    public DatabasePath chatListLastRead(String sortedChatKey, String userKey) {
        return ref("teams/" + teamKey() + "/chatsList/" + sortedChatKey + "/" + userKey
                + "/lastReadMessageKey");
    }

    public DatabasePath project(String projectKey) {
        return ref("teams/" + teamKey() + "/projects/" + projectKey);
    }

    public DatabasePath chatListName(String sortedChatKey, String userKey) {
        return ref("teams/" + teamKey() + "/chatsList/" + sortedChatKey + "/" + userKey + "/name");
    }

    public DatabasePath projects() {
        return ref("teams/" + teamKey() + "/projects");
    }

    public DatabasePath client(String clientKey) {
        return ref("teams/" + teamKey() + "/clients/" + clientKey);
    }

    public DatabasePath androidReleases() {
        return ref("releases/android");
    }

    public DatabasePath clients() {
        return ref("teams/" + teamKey() + "/clients");
    }

    /**
     * Keyed by team directly under its own root rather than under "teams/", giving
     * "subscriptionCurrent/t1" for team "t1".
     */
    public DatabasePath currentSubscription(
    ) {
        return ref("subscriptionCurrent/" + teamKey());
    }

    public DatabasePath contract(String contractKey) {
        return ref("teams/" + teamKey() + "/contracts/" + contractKey);
    }

    public DatabasePath team() {
        return ref("teams/" + teamKey());
    }

    public DatabasePath contractName(String contractKey) {
        return ref("teams/" + teamKey() + "/contracts/" + contractKey + "/name");
    }

    public DatabasePath documentDefinitionsAccess() {
        return ref("teams/" + teamKey() + "/documentDefinitionsAccess");
    }

    public DatabasePath contractText(String contractKey) {
        return ref("teams/" + teamKey() + "/contracts/" + contractKey + "/text");
    }

    public DatabasePath teamInfo() {
        return ref("teams/" + teamKey() + "/info");
    }

    public DatabasePath contracts() {
        return ref("teams/" + teamKey() + "/contracts");
    }

    public DatabasePath teamAccess(String featureKey) {
        return ref("teams/" + teamKey() + "/info/access/" + featureKey);
    }

    public DatabasePath defaultContracts() {
        return ref("teams/" + teamKey() + "/defaultContracts");
    }

    public DatabasePath teamAccessByUser(String userKey) {
        return ref("teams/" + teamKey() + "/info/accessByUser/" + userKey);
    }

    public DatabasePath defaultContractEstimate() {
        return ref("teams/" + teamKey() + "/defaultContracts/estimate");
    }

    public DatabasePath teamEmail() {
        return ref("teams/" + teamKey() + "/info/email");
    }

    public DatabasePath defaultContractInvoice() {
        return ref("teams/" + teamKey() + "/defaultContracts/invoice");
    }

    public DatabasePath payrollLastPeriodClosedAt() {
        return ref("teams/" + teamKey() + "/info/payroll/lastPeriodClosedAt");
    }

    /**
     * Root of one document on the tree chosen by dataName; documentInfo, elementAnswer and the
     * other document builders all sit below it.
     */
    public DatabasePath documentRef(String documentKey) {
        return ref("teams/" + teamKey() + "/" + dataName + "/" + documentKey);
    }

    public DatabasePath teamResource(String resourceKey) {
        return ref("teams/" + teamKey() + "/teamResources/" + resourceKey);
    }

    public DatabasePath elementAnswer(String documentKey, String elementKey) {
        return ref(
                "teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/elements/" + elementKey + "/answer");
    }

    /**
     * Adds a prefix rather than a child, so avatarResource("u1") and teamResource("avatar_u1")
     * point at the same node.
     */
    public DatabasePath avatarResource(String resourceKey) {
        return ref("teams/" + teamKey() + "/teamResources/avatar_" + resourceKey);
    }

    public DatabasePath elementAnswerFile(String documentKey, String elementKey, String fileKey) {
        return ref("teams/" + teamKey() + "/" + dataName + "/" + documentKey + "/elements/" + elementKey
                + "/answer/files/" + fileKey);
    }

    /**
     * A fixed child of the team resources node, so it is a sibling of the entries from
     * teamResource and avatarResource.
     */
    public DatabasePath logoResource() {
        return ref("teams/" + teamKey() + "/teamResources/logo");
    }


}
