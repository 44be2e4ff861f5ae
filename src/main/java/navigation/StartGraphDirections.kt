package navigation

import android.os.Bundle
import app.navigation.NavigationActionArgs
import com.allator.probuild.R
import com.allator.probuild.app.documents.data.EmailComposerData

/*
 * The start directions of the feature graphs that NavigationActivity hosts. NavigationActivity
 * only takes their arguments, as the start arguments of the graph it opens. Each bundle key is
 * the one that the graph's start destination reads (its Args class or view model), which is not
 * always the name of the factory's parameter. The project, schedule, job and post graphs have
 * theirs in app.injection.
 */

/** Client edit: a null clientKey makes a new client. */
abstract class LoginGraphDirections private constructor() {
    private data class ActionStart(private val clientKey: String?) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_start

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("clientKey", this.clientKey)
            return result
        }
    }

    companion object {
        fun actionStart(clientKey: String?): NavigationActionArgs = ActionStart(clientKey)
    }
}

/** One client, by key. */
abstract class OnboardingGraphDirections private constructor() {
    private data class ActionStart(private val clientKey: String) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_start

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("clientKey", this.clientKey)
            return result
        }
    }

    companion object {
        fun actionStart(clientKey: String): NavigationActionArgs = ActionStart(clientKey)
    }
}

/**
 * The start of the list graphs (clients, contracts, documents, items, users): isSelecting opens
 * the list to pick one entry for the caller.
 */
private data class SelectingStart(private val isSelecting: Boolean) : NavigationActionArgs {
    override fun getActionId(): Int = R.id.action_start

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putBoolean("isSelecting", this.isSelecting)
        return result
    }
}

/** Client list. */
abstract class RegisterGraphDirections private constructor() {
    companion object {
        fun actionStart(isSelecting: Boolean): NavigationActionArgs = SelectingStart(isSelecting)
    }
}

/** Contract list. */
abstract class NotificationsGraphDirections private constructor() {
    companion object {
        fun actionStart(isSelecting: Boolean): NavigationActionArgs = SelectingStart(isSelecting)
    }
}

/** Document list. */
abstract class ReportGraphDirections private constructor() {
    companion object {
        fun actionStart(isSelecting: Boolean): NavigationActionArgs = SelectingStart(isSelecting)
    }
}

/** Item list. */
abstract class PreferencesGraphDirections private constructor() {
    companion object {
        fun actionStart(isSelecting: Boolean): NavigationActionArgs = SelectingStart(isSelecting)
    }
}

/** User list. */
abstract class TeamGraphDirections private constructor() {
    companion object {
        fun actionStart(isSelecting: Boolean): NavigationActionArgs = SelectingStart(isSelecting)
    }
}

/** Its start takes no arguments. */
abstract class DashboardGraphDirections private constructor() {
    companion object {
        fun actionStart(): NavigationActionArgs = object : NavigationActionArgs {
            override fun getActionId(): Int = R.id.action_start

            override fun getArguments(): Bundle = Bundle()
        }
    }
}

/**
 * Document edit: an existing document by key, or a new one from a definition key in a project.
 * All three keys are always put, null or not.
 */
abstract class DocumentGraphDirections private constructor() {
    private data class ActionStart(
        private val documentKey: String?,
        private val documentDefinitionKey: String?,
        private val projectKey: String?
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_start

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("documentKey", this.documentKey)
            result.putString("documentDefinitionKey", this.documentDefinitionKey)
            result.putString("projectKey", this.projectKey)
            return result
        }
    }

    companion object {
        fun actionStart(documentKey: String?, documentDefinitionKey: String?, projectKey: String?): NavigationActionArgs =
            ActionStart(documentKey, documentDefinitionKey, projectKey)
    }
}

/** A document opened by key, with the composer data of an email to send from it, if any. */
abstract class EmailComposerGraphDirections private constructor() {
    private data class ActionStart(
        private val documentKey: String,
        private val composerData: EmailComposerData?
    ) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_start

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("documentKey", this.documentKey)
            result.putParcelable("composerData", this.composerData)
            return result
        }
    }

    companion object {
        fun actionStart(documentKey: String, composerData: EmailComposerData?): NavigationActionArgs =
            ActionStart(documentKey, composerData)
    }
}

/** Project edit: a null projectKey makes a new project. */
abstract class MessagesGraphDirections private constructor() {
    private data class ActionStart(private val projectKey: String?) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_start

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("projectKey", this.projectKey)
            return result
        }
    }

    companion object {
        fun actionStart(projectKey: String?): NavigationActionArgs = ActionStart(projectKey)
    }
}

/** One user's profile, by key. */
abstract class UserGraphDirections private constructor() {
    private data class ActionStart(private val userKey: String) : NavigationActionArgs {
        override fun getActionId(): Int = R.id.action_start

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("userKey", this.userKey)
            return result
        }
    }

    companion object {
        fun actionStart(userKey: String): NavigationActionArgs = ActionStart(userKey)
    }
}
