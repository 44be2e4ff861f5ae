/*
 * Names each database location the app reads or writes as a case of one sealed class. Each case
 * pairs a parent path and a child key with the kotlinx serializer for the value stored there and a
 * Dispatcher for that value's crypto. Callers build a case from team, user and record keys, join
 * path and key through fullPath, and then use serializer and crypto on the value found at that
 * location. Most cases keep the default pass-through transform, while UserPublic, TeamInfo,
 * Document and ChatListItem take an AesCrypto and plug in their own Dispatcher. Several cases
 * address nested parts of the same tree, so one record can be reached both as a whole and through
 * its children.
 */
package app.data

import app.answers.EltaTecData
import app.chat.model.ChatData
import app.chats.model.ChatsListItemData
import app.client2.ClientData
import app.contracts.data.ContractData
import app.contracts.data.DefaultContractsData
import app.crypto.AesCrypto
import app.crypto.Dispatcher
import app.crypto.ItemCipher
import app.crypto.PassThroughTransform
import app.crypto.RecordCipher
import app.crypto.ValueCipher
import app.crypto.ValueDecryptor
import com.allator.probuild.library.common.data.database.teams.teamResources.TeamResourceData as FileEntry
import app.itemdata.ItemData
import app.message.MessageData
import app.model2.PostData
import com.allator.probuild.library.common.data.database.teams.projects.ProjectData
import app.subscription2.SubscriptionData
import app.tax.TaxData
import app.teams.userpublic.UserPublicData
import app.workflow.WorkflowData
import documentlist.DocumentListItemData
import event.EventData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.*
import orders.GoogleOrderUploadedDetails
import orders.GooglePurchaseDetails
import orders.OrdersData
import orders.TrialOrderUploadedDetails
import teams.info.EmailSignaturesData
import teams.info.SelectedPlan
import teams.info.TeamInfoAccessByUserData
import teams.info.TeamInfoAccessData
import teams.info.TeamInfoData
import timesheet.TimesheetData

/**
 * Because the class is sealed, every location is one of the cases below, so a when over DbPath can
 * be exhaustive without an else branch. The cases are data classes, or a data object for
 * GlobalPaywall, so two instances with equal constructor values are equal and hash alike.
 */
sealed class DbPath {
    /**
     * This is the parent node, written without a trailing slash. Constructor values are
     * interpolated as given, so the layout fixes the nesting; for example,
     * Timesheet("t1","u2","s3") gives teams/t1/timesheets/u2.
     */
    abstract val path: String
    /**
     * This is the last segment under path. In some cases it is a caller's record key, and in
     * others it is a fixed child name such as info, access or orders.
     */
    abstract val key: String

    /**
     * The serializer is star-projected so that cases with different value types can share one
     * property. The concrete type is only known per case, so generic code must treat the decoded
     * value as Any or cast it.
     */
    abstract val serializer: KSerializer<*>

    /**
     * Cases that do not override this keep it. As a property initializer, it is built per
     * instance. Overrides stay within the Dispatcher type, so callers can apply crypto the same
     * way whatever case they hold.
     */
    open val crypto: Dispatcher = PassThroughTransform()

    /**
     * Each entry under usersPublic is keyed by user. The AesCrypto is a constructor property, so
     * it takes part in equals and hashCode.
     */
    data class UserPublic(val teamKey: String, val userKey: String, val aesCrypto: AesCrypto) : DbPath() {
        override val path: String = "teams/$teamKey/usersPublic"
        override val key: String = userKey
        override val serializer = UserPublicData.serializer()

        override val crypto = ItemCipher(aesCrypto)
    }

    /**
     * Addresses the team's whole info node. Access, AccessByUser and TeamInfoSelectedPlan address
     * children inside that node, so writing this record as a whole and writing those children
     * touch the same data.
     */
    data class TeamInfo(val teamKey: String, val aesCrypto: AesCrypto) : DbPath() {
        override val path: String = "teams/$teamKey"
        override val key: String = "info"
        override val serializer = TeamInfoData.serializer()

        /**
         * Uses RecordCipher, where UserPublic uses ItemCipher and ChatListItem uses ValueCipher,
         * so the crypto a value gets depends on which case is built.
         */
        override val crypto = RecordCipher(aesCrypto)
    }

    /**
     * The value is the chat's whole message map keyed by string, not a single message.
     */
    data class Messages(val teamKey: String, val chatKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/messages"
        override val key: String = chatKey
        override val serializer = MapSerializer(String.Companion.serializer(), MessageData.serializer())
    }

    /**
     * Access and AccessByUser are both children of teams/t/info and differ only by their fixed key
     * and data type.
     */
    data class Access(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/info"
        override val key: String = "access"
        override val serializer = TeamInfoAccessData.serializer()
    }

    data class AccessByUser(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/info"
        override val key: String = "accessByUser"
        override val serializer = TeamInfoAccessByUserData.serializer()
    }

    /**
     * Holds the map of all counters for the team. Its fullPath, teams/t1/autoIncrementingNumber,
     * is the path of AutoIncrementingNumber, whose key picks one Long entry; for example,
     * documentType invoice gives teams/t1/autoIncrementingNumber/invoice.
     */
    data class AllAutoIncrementingNumbers(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey"
        override val key: String = "autoIncrementingNumber"
        override val serializer = MapSerializer(String.Companion.serializer(), Long.serializer())
    }

    data class AutoIncrementingNumber(val teamKey: String, val documentType: String) : DbPath() {
        override val path: String = "teams/$teamKey/autoIncrementingNumber"
        override val key: String = documentType
        override val serializer = Long.serializer()
    }

    data class Client(val teamKey: String, val clientKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/clients"
        override val key: String = clientKey
        override val serializer = ClientData.serializer()
    }

    /**
     * One comment sits one level below the list that CommentsRef reads: for the same keys,
     * CommentsRef("t","p","q").fullPath equals this case's path.
     */
    data class CommentRef(val teamKey: String, val projectKey: String, val postKey: String, val commentKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/comments/$projectKey/$postKey"
        override val key: String = commentKey
        override val serializer = MessageData.serializer()
    }

    data class CommentsRef(val teamKey: String, val projectKey: String, val postKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/comments/$projectKey"
        override val key: String = postKey
        /**
         * Decodes all of the post's comments as a list of messages, while CommentRef decodes a
         * single entry at the next level down.
         */
        override val serializer = ListSerializer(MessageData.serializer())
    }

    data class Contract(val teamKey: String, val contractKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/contracts"
        override val key: String = contractKey
        override val serializer = ContractData.serializer()
    }

    data class DefaultContracts(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey"
        override val key: String = "defaultContracts"
        override val serializer = DefaultContractsData.serializer()
    }

    data class DefaultTax(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/taxes"
        override val key: String = "default"
        override val serializer = TaxData.serializer()
    }

    /**
     * Plugs ValueDecryptor into crypto. UnencryptedDocument has the same fullPath and serializer
     * but keeps the default pass-through instead.
     */
    data class Document(val teamKey: String, val eltaTecKey: String, val aesCrypto: AesCrypto) : DbPath() {
        override val path: String = "teams/$teamKey/documents"
        override val key: String = eltaTecKey
        override val serializer = EltaTecData.serializer()
        override val crypto = ValueDecryptor(aesCrypto)
    }

    /**
     * Reaches below a document record: for keys t, d and w, the fullPath is
     * teams/t/documents/d/info/workflows/w, and the stored value is a single Boolean.
     */
    data class DocumentInfoWorkflow(val teamKey: String, val eltaTecKey: String, val workflowKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/documents/$eltaTecKey/info/workflows"
        override val key: String = workflowKey
        override val serializer = Boolean.serializer()
    }

    data class DocumentsListAllItem(val teamKey: String, val eltaTecKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/documentsListAll"
        override val key: String = eltaTecKey
        override val serializer = DocumentListItemData.serializer()
    }

    /**
     * This per-user list entry sits one level deeper than DocumentsListAllItem because userKey is
     * added to the path. Both cases decode DocumentListItemData.
     */
    data class DocumentsListItem(val teamKey: String, val userKey: String, val eltaTecKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/documentsList/$userKey"
        override val key: String = eltaTecKey
        override val serializer = DocumentListItemData.serializer()
    }

    data class EmailSignatures(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey"
        override val key: String = "emailSignatures"
        override val serializer = EmailSignaturesData.serializer()
    }

    data class Event(val teamKey: String, val eventKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/events"
        override val key: String = eventKey
        override val serializer = EventData.serializer()
    }

    data class Item(val teamKey: String, val itemKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/items"
        override val key: String = itemKey
        override val serializer = ItemData.serializer()
    }

    /**
     * Google and trial orders are separate branches under orders. Here the order key sits in the
     * path, while uploadedDetails is the fixed key.
     */
    data class OrdersGoogleUploadedDetails(val teamKey: String, val orderKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/orders/google/$orderKey"
        override val key: String = "uploadedDetails"
        override val serializer = GoogleOrderUploadedDetails.serializer()
    }

    /**
     * Its path is the fullPath of OrdersGoogleUploadedDetails for the same keys, so
     * purchaseDetails is a field inside those uploaded details.
     */
    data class OrdersGoogleUploadedDetailsPurchaseDetails(val teamKey: String, val orderKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/orders/google/$orderKey/uploadedDetails"
        override val key: String = "purchaseDetails"
        override val serializer = GooglePurchaseDetails.serializer()
    }

    /**
     * Addresses the whole orders node, which contains the google and trial branches that the cases
     * carrying an orderKey address.
     */
    data class Orders(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey"
        override val key: String = "orders"
        override val serializer = OrdersData.serializer()
    }

    data class OrdersTrialUploadedDetails(val teamKey: String, val orderKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/orders/trial/$orderKey"
        override val key: String = "uploadedDetails"
        override val serializer = TrialOrderUploadedDetails.serializer()
    }

    data class Post(val teamKey: String, val projectKey: String, val postKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/posts/$projectKey"
        override val key: String = postKey
        override val serializer = PostData.serializer()
    }

    /**
     * Holds the list of posts for one project. Its fullPath, teams/t/posts/p, equals the path of
     * Post, which addresses a single post by postKey.
     */
    data class Posts(val teamKey: String, val projectKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/posts"
        override val key: String = projectKey
        override val serializer = ListSerializer(PostData.serializer())
    }

    data class Project(val teamKey: String, val projectKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/projects"
        override val key: String = projectKey
        override val serializer = ProjectData.serializer()
    }

    /**
     * This case is not nested under teams: the team key is the child key under the top-level
     * subscriptionCurrent node, giving subscriptionCurrent/t1 for team t1.
     */
    data class SubscriptionCurrent(val teamKey: String) : DbPath() {
        override val path: String = "subscriptionCurrent"
        override val key: String = teamKey
        override val serializer: KSerializer<*> = SubscriptionData.serializer()
    }

    /**
     * FileEntry is an import alias for TeamResourceData, so the value is a map from string to
     * those entries.
     */
    data class TeamResources(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey"
        override val key: String = "teamResources"
        override val serializer = MapSerializer(String.Companion.serializer(), FileEntry.serializer())
    }

    data class Timesheet(val teamKey: String, val userKey: String, val timesheetKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/timesheets/$userKey"
        override val key: String = timesheetKey
        override val serializer = TimesheetData.serializer()
    }

    /**
     * Locations are stored in their own tree keyed by user and timesheet, not inside the timesheet
     * record, and each value is a plain string.
     */
    data class TimesheetLocation(val teamKey: String, val userKey: String, val timesheetKey: String, val locationKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/locations/$userKey/$timesheetKey"
        override val key: String = locationKey
        override val serializer = String.Companion.serializer()
    }

    /**
     * Same location and serializer as Document, but without ValueDecryptor. Which of the two is
     * built decides whether crypto is applied at teams/$teamKey/documents/$eltaTecKey.
     */
    data class UnencryptedDocument(val teamKey: String, val eltaTecKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/documents"
        override val key: String = eltaTecKey
        override val serializer = EltaTecData.serializer()
    }

    data class Chat(val teamKey: String, val chatKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/chats"
        override val key: String = chatKey
        override val serializer = ChatData.serializer()
    }

    data class Workflow(val teamKey: String, val workflowKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/workflows"
        override val key: String = workflowKey
        override val serializer = WorkflowData.serializer()
    }

    data class TeamInfoSelectedPlan(val teamKey: String) : DbPath() {
        override val path: String = "teams/$teamKey/info"
        override val key: String = "selectedPlan"
        override val serializer = SelectedPlan.serializer()
    }

    /**
     * Uses ValueCipher over the per-user chat list entry. Because this is a data class, two
     * instances with the same keys are still unequal if their AesCrypto values differ.
     */
    data class ChatListItem(val teamKey: String, val userKey: String, val chatKey: String, val aesCrypto: AesCrypto) : DbPath() {
        override val path: String = "teams/$teamKey/chatsList/$userKey"
        override val key: String = chatKey
        override val serializer = ChatsListItemData.serializer()

        override val crypto = ValueCipher(aesCrypto)
    }

    /**
     * A single shared instance with no team scope. Its fullPath is global/paywall/isDisabled, and
     * the value there is one Boolean.
     */
    data object GlobalPaywall : DbPath() {
        override val path: String = "global/paywall"
        override val key: String = "isDisabled"
        override val serializer = Boolean.serializer()
    }
    /**
     * Computed on every access rather than stored, and joined with one slash; for example,
     * Client("t1","c9") gives teams/t1/clients/c9.
     */
    val fullPath get() = "$path/$key"
}
