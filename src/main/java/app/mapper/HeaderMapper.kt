/*
 * Builds a post header from a PostHeaderResult. It combines a localized date span for the creation
 * time, a creator summary from UserSummaryMapper and a label describing visibility.
 */
package app.mapper

import app.common.DateUtils
import app.instance.view.CachedViewProvider
import app.observable.ObservableValue
import app.post.viewdata.PostHeaderViewData
import app.posts.PostHeaderResult
import app.posts.PostViewModel2.Visibility
import app.presentation.mapper.UserSummaryMapper
import app.roles.Role as Role2
import app.roles.RoleLabels
import app.ui.summary.formatDateSpan
import localize.LocalizedState

class HeaderMapper(
    localizedContextResult: ObservableValue<*>
) : CachedViewProvider<LocalizedState, PostHeaderResult, PostHeaderViewData>(localizedContextResult) {

    private val textFactory = UserSummaryMapper()

    override fun createView(context: LocalizedState, state: PostHeaderResult): PostHeaderViewData {
        return buildHeader(context, state)
    }

    protected fun buildHeader(context: LocalizedState, result: PostHeaderResult): PostHeaderViewData {
        // No creation time gives null text. Otherwise the context's locale strings, locale tag and
        // time zone shape the span.
        val createdAtText = result.createdAt?.let { createdAt ->
            DateUtils.formatDateSpan(context.locale, createdAt, context.localeTag, context.timeZone)
        }

        val createdByData = textFactory.toSummary(result.createdBy)

        // RoleSet joins each role's localized name with " + ", so two roles give "A + B". Everyone
        // and Hidden use fixed labels.
        val labelsData = when (result.visibility) {
            Visibility.Everyone -> {
                context.locale.everyoneLabel()
            }
            is Visibility.RoleSet -> {
                result.visibility.roles.joinToString(separator = " + ") {
                    formatFilter(context, it)
                }
            }
            Visibility.Hidden -> {
                context.locale.hiddenLabel()
            }
        }

        return PostHeaderViewData(createdByData, createdAtText, labelsData)
    }

    /**
     * Looks up the localized name of one role through RoleLabels.
     */
    private fun formatFilter(context: LocalizedState, role: Role2): CharSequence {
        return RoleLabels.name(role, context.locale)
    }
}
