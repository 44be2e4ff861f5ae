/*
 * Builds string identifiers for saved resources: each subclass passes its parts to the base class,
 * which prefixes them with the subclass's simple name and joins everything with slashes. For
 * example, TeamItemKey("t1", "i9").key is "TeamItemKey/t1/i9". The prefix keeps keys with
 * identical parts apart, so DocumentKey and DocumentMetaKey built from the same arguments still
 * differ.
 */
package app.saved

sealed class ResourceKey(vararg ss: String?) {

  /**
   * Computed once at construction; joinToString writes a null part as the text "null", so
   * TeamItemKey("t1", null) gives "TeamItemKey/t1/null".
   */
  val key = "${this::class.simpleName}/${ss.joinToString("/")}"

  class TeamItemKey(teamKey: String, itemKey: String?) : ResourceKey(teamKey, itemKey)
  class TeamSettingKey(teamKey: String, settingKey: String?) : ResourceKey(teamKey, settingKey)
  class TeamMemberKey(teamKey: String, memberKey: String?) : ResourceKey(teamKey, memberKey)
  class DocumentKey(teamKey: String, documentKey: String) : ResourceKey(teamKey, documentKey)
  class ElementKey(teamKey: String, documentKey: String, elementKey: String) : ResourceKey(teamKey, documentKey, elementKey)
  class TeamLabelKey(teamKey: String, labelKey: String?) : ResourceKey(teamKey, labelKey)
  class TeamRootKey(teamKey: String) : ResourceKey(teamKey)
  class DocumentMetaKey(teamKey: String, documentKey: String) : ResourceKey(teamKey, documentKey)
  class TeamSummaryKey(teamKey: String) : ResourceKey(teamKey)
  class ProjectItemKey(teamKey: String, projectKey: String, itemKey: String?) : ResourceKey(teamKey, projectKey, itemKey)
  class ProjectSettingKey(teamKey: String, projectKey: String, settingKey: String?) : ResourceKey(teamKey, projectKey, settingKey)
  class TeamBillingKey(teamKey: String) : ResourceKey(teamKey)
  class TeamInviteKey(teamKey: String) : ResourceKey(teamKey)
  class TeamAuditKey(teamKey: String) : ResourceKey(teamKey)
  class TeamReportKey(teamKey: String) : ResourceKey(teamKey)
  class UserPreferenceKey(teamKey: String, userKey: String) : ResourceKey(teamKey, userKey)
  class TeamUsageKey(teamKey: String) : ResourceKey(teamKey)
  class UserProfileKey(teamKey: String, userKey: String) : ResourceKey(teamKey, userKey)
}
