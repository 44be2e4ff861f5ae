package app.element

import app.answers.ElementAnswerData
import app.form2.ElementDefinition
import app.lifecycle.LifecycleObserver
import app.state2.ElementState
import element.state.Acceptor
import element.state.Visitor

/**
 * One element of a form document. Holders it depends on visit it when they change; the element
 * then recomputes in onDependencyChanged.
 */
interface Element : LifecycleObserver, Visitor {

    val elementDefinition: ElementDefinition

    val elementId: String

    val files: List<String>?

    val isEnabled: Boolean

    /** True when the entered answer differs from the saved one. */
    val isDirty: Boolean

    /** The answer to store, or null when the element holds none. */
    val changeSet: ElementAnswerData?

    val isValid: Boolean

    val isInvalid: Boolean

    fun release()

    fun restoreState(elementState: ElementState)

    fun needsValidation(): Boolean

    fun onDependencyChanged(dependency: Acceptor)

    fun unbind()

    fun bind()

    fun getState(): ElementState

    fun validate()

    override fun visit(node: Acceptor) = onDependencyChanged(node)

    /** An element takes its holders' values while the screen it belongs to runs (the lifecycle it observes). */
    override fun onStart() = bind()

    override fun onStop() = unbind()
}
