/*
 * A form element that never holds an answer: it is always valid, enabled and clean, has no change
 * set or files, and ignores restore, bind, unbind and validate. It registers with the lifecycle
 * when created and unregisters in release. Any dependency change is simply passed on to the
 * coordinator.
 */
package app.element

import app.answers.ElementAnswerData
import app.documents.ElementCoordinator
import app.documents.types.ElementDefinitionInstance
import app.form2.ElementDefinition
import app.lifecycle.Lifecycle
import app.state2.ElementState
import element.state.Acceptor

class ReadOnlyElement(
    elementDefinitionInstance: ElementDefinitionInstance,
    private val lifecycle: Lifecycle,
    elementCoordinator: ElementCoordinator
) : Element {

    private val coordinator = elementCoordinator

    init {
        lifecycle.addObserver(this)
    }

    override fun release() {
        lifecycle.removeObserver(this)
    }

    override fun restoreState(elementState: ElementState) {}
    override val isEnabled = true
    override val isDirty: Boolean = false
    override val changeSet: ElementAnswerData? = null
    override fun needsValidation(): Boolean = false


    override fun onDependencyChanged(dependency: Acceptor) = notifyChanged()

    private val coordinatorId = elementCoordinator.documentKey
    override val isValid: Boolean = true

    /**
     * Always false, because isValid is fixed to true.
     */
    override val isInvalid: Boolean get() = !isValid
    override fun unbind() {
    }

    override fun bind() {
    }

    /**
     * Reports validation as not checked and carries no answer values.
     */
    override fun getState(): ElementState =
        ElementState(false)

    override fun validate() {
    }

    private fun notifyChanged() {
        coordinator.onElementChanged(this)
    }

    override val elementDefinition: ElementDefinition = elementDefinitionInstance.elementDefinition
    override val elementId = elementDefinitionInstance.elementKey
    override val files: List<String>? = null
    val binding = ElementType.forElementDefinition(elementDefinition)
}
