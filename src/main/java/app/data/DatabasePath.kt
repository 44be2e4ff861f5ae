/*
 * Defines each database location as a sealed set of path descriptors. Every subclass builds a
 * slash-separated path under teams/{teamKey} from its constructor keys and pairs it with the
 * serializer for the entries stored there. A reader takes path, serializer and encryption together
 * from one object. Encryption stays null unless a subclass overrides it, which only UsersPublic
 * and ChatsList do.
 */
package app.data

import app.chats.model.ChatsListItemData
import app.client2.ClientData
import app.crypto.AesCrypto
import app.crypto.Dispatcher
import app.crypto.ItemCipher
import app.crypto.ValueCipher
import app.itemdata.ItemData
import app.message.MessageData
import app.model2.PostData
import com.allator.probuild.library.common.data.database.teams.projects.ProjectData
import app.sentemail.SentEmailData
import app.teams.userpublic.UserPublicData
import documentlist.DocumentListItemData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import timesheet.TimesheetData

sealed class DatabasePath {
  abstract val path: String

  abstract val serializer: KSerializer<out Any>

  /**
   * Defaults to null, so entries at the path get no Dispatcher; only the two subclasses that take
   * an AesCrypto supply one.
   */
  open val encryption: Dispatcher? = null

  /**
   * Because these are data classes, two paths built from the same keys compare equal. The keys are
   * private, so callers see only the composed path.
   */
  data class PostList(
    private val teamKey: String,
    private val projectKey: String,
  ) : DatabasePath() {
    /**
     * Computed once at construction: teamKey "t1" and projectKey "p1" give "teams/t1/posts/p1".
     * Keys are inserted verbatim with no escaping.
     */
    override val path: String = "teams/${teamKey}/posts/${projectKey}"
    override val serializer: KSerializer<out Any> = PostData.serializer()
  }

  data class ProjectList(
    private val teamKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/projects"
    override val serializer: KSerializer<out Any> = ProjectData.serializer()
  }

  data class DocumentsListAll(
    private val teamKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/documentsListAll"
    override val serializer: KSerializer<out Any> = DocumentListItemData.serializer()
  }

  data class Items(
    private val teamKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/items"
    override val serializer: KSerializer<out Any> = ItemData.serializer()
  }

  /**
   * aesCrypto is a constructor property, so it takes part in equals and hashCode along with
   * teamKey.
   */
  data class UsersPublic(
    private val teamKey: String,
    private val aesCrypto: AesCrypto,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/usersPublic"
    override val serializer: KSerializer<out Any> = UserPublicData.serializer()
    /**
     * UsersPublic wraps its AesCrypto in an ItemCipher, while ChatsList wraps its own in a
     * ValueCipher.
     */
    override val encryption: Dispatcher = ItemCipher(aesCrypto)
  }

  data class CommentList(
    private val teamKey: String,
    private val projectKey: String,
    private val postKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/comments/${projectKey}/${postKey}"
    override val serializer: KSerializer<out Any> = MessageData.serializer()
  }

  /**
   * Per-user counterpart of DocumentsListAll: it uses the same entry serializer, but the path adds
   * a userKey segment.
   */
  data class DocumentsList(
    private val teamKey: String,
    private val userKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/documentsList/${userKey}"
    override val serializer: KSerializer<out Any> = DocumentListItemData.serializer()
  }

  data class ChatsList(
    private val teamKey: String,
    private val userKey: String,
    private val aesCrypto: AesCrypto,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/chatsList/${userKey}"
    override val serializer: KSerializer<out Any> = ChatsListItemData.serializer()
    override val encryption: Dispatcher = ValueCipher(aesCrypto)
  }

  data class Clients(
    private val teamKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/clients"
    override val serializer: KSerializer<out Any> = ClientData.serializer()
  }

  data class UserTimesheets(
    private val teamKey: String,
    private val userKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/timesheets/${userKey}"
    override val serializer: KSerializer<out Any> = TimesheetData.serializer()
  }

  data class TimesheetLocations(
    private val teamKey: String,
    private val userKey: String,
    private val timesheetKey: String,
  ) : DatabasePath() {
    /**
     * Nests two keys below locations, as in "teams/t1/locations/u1/s1".
     */
    override val path: String = "teams/${teamKey}/locations/${userKey}/${timesheetKey}"
    /**
     * Each entry here decodes as a plain String rather than a data class.
     */
    override val serializer: KSerializer<out Any> = String.serializer()
  }

  data class SentEmails(
    private val teamKey: String,
  ) : DatabasePath() {
    override val path: String = "teams/${teamKey}/sentEmails"
    override val serializer: KSerializer<out Any> = SentEmailData.serializer()
  }
}
