/*
 * Describes where each kind of stored file lives and whether its content is encrypted, as a
 * serializable sealed hierarchy. Each subclass builds its storage path from its keys when
 * constructed and passes a fixed encrypted flag to the base class. Callers can therefore read path
 * and encrypted from any reference without checking its kind. The serial names are what
 * kotlinx.serialization writes as the type discriminator, so changing one stops previously
 * serialized references from decoding.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Storage path of a file and whether its content is encrypted. */
@Serializable
@SerialName("com.allator.probuild.library.common.model.files.FileReference")
sealed class FileReference(
    val path: String,
    val encrypted: Boolean,
) {
    /**
     * Post attachments are stored unencrypted; for example, keys t, p, q, a give
     * "teams/t/posts/p/q/attachments/a".
     */
    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.FileReference.PostAttachments")
    data class PostAttachments(
        private val teamKey: String,
        private val projectKey: String,
        private val postKey: String,
        private val attachmentKey: String,
    ) : FileReference(
        "teams/$teamKey/posts/$projectKey/$postKey/attachments/$attachmentKey",
        encrypted = false,
    )

    /**
     * Uses the same keys as attachments but under "comments", with no attachments segment;
     * unencrypted.
     */
    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.FileReference.Comment")
    data class Comment(
        private val teamKey: String,
        private val projectKey: String,
        private val postKey: String,
        private val commentKey: String,
    ) : FileReference(
        "teams/$teamKey/comments/$projectKey/$postKey/$commentKey",
        encrypted = false,
    )

    /**
     * The document, element and file keys stay public while teamKey stays private; these files are
     * marked encrypted.
     */
    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.FileReference.EltaTecElementAnswer")
    data class EltaTecElementAnswer(
        private val teamKey: String,
        val eltaTecKey: String,
        val elementKey: String,
        val fileKey: String,
    ) : FileReference(
            "teams/$teamKey/documents/$eltaTecKey/elements/$elementKey/answer/files/$fileKey",
            encrypted = true,
        )

    /**
     * The path is used exactly as given rather than built from keys, so no layout is enforced;
     * marked encrypted.
     */
    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.FileReference.LegacyDocument")
    data class LegacyDocument(
        private val legacyPath: String,
    ) : FileReference(
        legacyPath,
        encrypted = true,
    )

    /**
     * Team resources sit directly under the team's teamResources folder and are marked encrypted.
     */
    @Serializable
    @SerialName("com.allator.probuild.library.common.model.files.FileReference.TeamResource")
    data class TeamResource(
        private val teamKey: String,
        val teamResourceKey: String,
    ) : FileReference(
        "teams/$teamKey/teamResources/$teamResourceKey",
        encrypted = true,
    )
}
