/*
 * Represents one editable answer on a document form and keeps it in step with saved data, user
 * input and other elements. Text, number and flag answers are each held as a Value, and a Value's
 * set value takes priority over its fallback. setValue loads saved data into these states, while
 * setText, setNumber and setFlag mark them as set by the user. Optional helper objects, created
 * only for particular element keys or settings, feed changes in through onDependencyChanged.
 * buildValue turns the states back into answer data for dirty checks, change sets and saved state.
 * Changes are reported through coordinator.onElementChanged.
 */
package app.element

import app.answers.ElementAnswerData
import app.answers.ElementAnswerValueData
import app.collection.holders.BooleanFlagHolder
import app.collection.holders.DocumentTypeValueHolder
import app.collection.holders.FileUploadManager
import app.collection.holders.OptionalFlagHolder
import app.collection.holders.SingleValueHolder
import app.collection.holders.StoredBooleanState
import app.collection.holders.TwoKeyHolder
import app.data.DataStore
import app.documents.ElementCoordinator
import app.documents.types.ElementDefinitionInstance
import app.files.LiveFileStorage
import app.lifecycle.Lifecycle
import app.observers.ReactiveKeyValueStore
import app.saved.SavedStateRegistry
import app.state2.AnswerState
import app.state2.ElementState
import element.state.Acceptor

class FormElement(
    collectionStore: DataStore,
    keyValueStorage: ReactiveKeyValueStore,
    fileStorage: LiveFileStorage,
    savedState: SavedStateRegistry,
    elementDefinitionInstance: ElementDefinitionInstance,
    private val lifecycle: Lifecycle,
    elementCoordinator: ElementCoordinator
) : Element {

    private val definition = elementDefinitionInstance

    private val coordinator = elementCoordinator

    override val elementDefinition by definition::elementDefinition

    override val elementId by definition::elementKey

    val coordinatorId by coordinator::documentKey

    /**
     * Falls back to an empty list when there is no file service, whereas files below gives null in
     * that case.
     */
    val fileList
        get() = (fileService?.getFileEntries()
            ?: emptyList())

    override val files: List<String>?
        get() = fileService?.getFileKeys()

    /**
     * Display text from setDisplayText, read only by updateEnabled.
     */
    private var text: String? = null
    /**
     * Stays false until validate runs or a restored state says validation was checked, so
     * needsValidation returns false before then.
     */
    private var validated = false
    /**
     * Last saved answer passed to setValue, used as the baseline for isDirty and buildValue.
     */
    private var currentValue: ElementAnswerValueData? = null
    /**
     * Becomes true on the first setValue call and gates isValid and syncProgress.
     */
    private var loaded = false
    /**
     * Built only when the definition has a required condition, and its boolean result decides
     * whether an empty answer needs validation.
     */
    private val primaryUpload = elementDefinition.conditions?.required?.let {
        expression.ExpressionElementCalculator(coordinator.documentKey, elementId, it, lifecycle, coordinator.elementValueDependencyGraph)
    }
    /**
     * Built from the answer condition, and its last result is written into the number answer.
     */
    private val secondaryUpload =
        elementDefinition.conditions?.answer?.let {
            expression.ExpressionElementCalculator(coordinator.documentKey, elementId, it, lifecycle, coordinator.elementValueDependencyGraph)
        }

    /**
     * Sums the configured operation element, and the sum is written into the number answer.
     */
    private val progress =
        elementDefinition.configuration?.operationElementKey?.let {
            expression.SumElementCalculator(it, lifecycle, coordinator.elementValueDependencyGraph)
        }

    /**
     * Each holder from here down is created only for one specific element key, and most also need
     * a document type, otherwise it is null and its handler never runs.
     */
    private val keyValueDependency = if (elementId == ElementDefinitionInstance.includeProjectName.elementKey) {
        coordinator.documentType?.let {
            app.collection.holders.OptionalFlagHolder(keyValueStorage, it.value, coordinator.teamKey)
        }
    } else null

    private val collectionDependency = if (elementId == ElementDefinitionInstance.invoiceContractModal.elementKey) {
        coordinator.documentType?.let {
            app.collection.holders.DocumentTypeValueHolder(lifecycle, collectionStore, coordinator.teamKey, it)
        }
    } else null

    /**
     * Only for documents that are not yet saved, this holder supplies a rate that reaches the
     * number answer through setHeight.
     */
    private val bundleDependency = if (!coordinator.isSaved && elementId == ElementDefinitionInstance.invoiceTax.elementKey) {
        app.collection.holders.ItemStateHolder(lifecycle, collectionStore, coordinator.teamKey)
    } else null

    private val fileDependency = if (elementId == ElementDefinitionInstance.hideSubtotalColumn.elementKey) {
        coordinator.documentType?.let {
            app.collection.holders.BooleanFlagHolder(keyValueStorage, it.value, coordinator.teamKey)
        }
    } else null

    private val flagDependency = if (elementId == ElementDefinitionInstance.includeClientSignature.elementKey) {
        coordinator.documentType?.let {
            app.collection.holders.StoredBooleanState(keyValueStorage, it.value, coordinator.teamKey)
        }
    } else null

    private val linkDependency = if (elementId == ElementDefinitionInstance.signoffSignature.elementKey) {
        app.collection.holders.ElementEnabledState(coordinator)
    } else null

    /**
     * Exists only when coordinator.preview is true. Without it, files is null, fileList is empty,
     * uploads and deletes do nothing, and isValid skips the file summary check.
     */
    private val fileService = if (coordinator.preview) {
        FileUploadManager(
            lifecycle,
            fileStorage,
            collectionStore,
            savedState,
            coordinator.teamKey,
            coordinator.documentKey,
            definition.elementKey,
            elementDefinition.configuration?.properties?.maxFiles
        )
    } else null

    /**
     * Holds the contract key, while pathField below holds the client key as its first key plus a
     * second key set through setPathParts.
     */
    private val nameField = SingleValueHolder(lifecycle, collectionStore, coordinator.teamKey)
    val nameState by nameField::value
    val name by nameField::key
    val isNameMissing get() = (name == null) || nameField.isReady

    private val pathField = TwoKeyHolder(lifecycle, collectionStore, coordinator.teamKey)
    val validationState by pathField::activeValue

    val path by pathField::activeKey
    val isPathMissing get() = (path == null) || pathField.isComplete

    private val selection = ElementType.forElementDefinition(elementDefinition)

    private var width: Double? = null
    private var height: Double? = null
    /**
     * Starts enabled unless the configuration marks the element hidden, so a missing configuration
     * also means enabled.
     */
    private var enabled = elementDefinition.configuration?.hidden != true

    fun getDocumentUrl(documentType: String) = collectionDependency?.getValueFor(documentType)

    fun getSelection() = selection

    /**
     * Each state starts with no set value, no fallback and isUpdated false.
     */
    private var textState = Value()
    private var flagState = Value()
    private var numberState = Value()

    /**
     * Collects every helper in one registry so that bind, unbind and release can dispatch to or
     * cancel all of them together. The nullable helpers are passed in as they are.
     */
    private val dependencies = element.state.ListenerRegistry().also {
        keyValueDependency.let(it::addListener)
        pathField.let(it::addListener)
        nameField.let(it::addListener)
        primaryUpload.let(it::addListener)
        secondaryUpload.let(it::addListener)
        progress.let(it::addListener)
        collectionDependency.let(it::addListener)
        bundleDependency.let(it::addListener)
        fileDependency.let(it::addListener)
        flagDependency.let(it::addListener)
        linkDependency.let(it::addListener)
        fileService.let(it::addListener)
    }

    init {
        // Registration is undone in release.
        lifecycle.addObserver(this)
    }

    /**
     * If the flag was never set but handleFlag set the fallback to true, flagValue is true.
     */
    val flagValue
        get() =
            (flagState.updatedValue
                ?: flagState.fallbackIfMissingValue) as Boolean?

    val numberValue
        get() =
            (numberState.updatedValue
                ?: numberState.fallbackIfMissingValue) as Double?

    val textValue get() = (textState.updatedValue ?: textState.fallbackIfMissingValue) as String?

    fun setWidth(width: Double?) {
        // The width is copied into the number answer only while the user has not set the number.
        // For example, after setNumber(5.0), setWidth(3.0) keeps 5.0 but still records a width of
        // 3.0.
        if (this.width != width) {
            if (!numberState.isUpdated) setNumberState(
                numberState.copy(updatedValue = width)
            )

            this.width = width
        }
    }

    /**
     * Follows the same rule as setWidth and is called from handleBundle with an item rate.
     */
    private fun setHeight(value: Double?) {
        if (height != value) {
            if (!numberState.isUpdated) setNumberState(
                numberState.copy(updatedValue = value)
            )

            height = value
        }
    }

    fun setClientKey(clientKey: String?) {
        pathField.setFirstKey(clientKey)
    }

    fun setContractKey(contractKey: String?) {
        nameField.setKey(contractKey)
    }

    /**
     * Only a changed value copies its fields into the states and notifies. handleValue runs on
     * every call but does its work only the first time.
     */
    fun setValue(value: ElementAnswerValueData?) {
        if (currentValue != value) {
            val previousValue = currentValue

            currentValue = value

            applyValueChange(
                previousValue,
                value
            )

            notifyChanged()
        }

        handleValue(value)
    }

    override fun release() {
        lifecycle.removeObserver(this)
        dependencies.cancelAll()
    }

    /**
     * Marks the flag as set by the user, unlike applyValueChange, so later saved-value loads keep
     * isUpdated true.
     */
    fun setFlag(flag: Boolean?) {
        setFlagState(
            flagState.copy(
                updatedValue = flag,
                isUpdated = true
            )
        )
    }

    /**
     * Goes through the user setters, so restored answers count as set by the user and block
     * setWidth and setHeight. Null fields are skipped and leave the current state in place.
     */
    override fun restoreState(elementState: ElementState) {
        validated = elementState.validationChecked

        elementState.answer?.valueString?.let(::setText)
        elementState.answer?.valueNumber?.let(::setNumber)
        elementState.answer?.valueBoolean?.let(::setFlag)
        elementState.answer?.clientKey?.let(pathField::setFirstKey)
        elementState.answer?.contractKey?.let(nameField::setKey)
    }

    fun setNumber(value: Double?) {
        setNumberState(
            numberState.copy(
                updatedValue = value,
                isUpdated = true
            )
        )
    }

    fun setText(text: String?) {
        setTextState(
            textState.copy(
                updatedValue = text,
                isUpdated = true
            )
        )
    }

    fun uploadFile(
        devicePath: String,
        filename: String,
        size: Long,
        contentType: String?) {
        fileService?.uploadFile(
            devicePath,
            filename,
            size,
            contentType
        )
    }

    fun setEnabled(enabled: Boolean) {
        if (this.enabled != enabled) {
            this.enabled = enabled

            notifyChanged()
        }
    }

    override val isEnabled: Boolean get() = enabled
    /**
     * With no saved answer the baseline is an empty answer, so any entered text, number, flag, key
     * or file makes the element dirty.
     */
    override val isDirty: Boolean
        get() {
            val saved = currentValue ?: ElementAnswerValueData()
            val current = buildValue()

            return saved != current
        }

    /**
     * Can change enabled only for the summary tax subtotal element, as updateEnabled shows.
     */
    fun setDisplayText(text: String?) {
        this.text = text

        updateEnabled()
    }

    fun setPathParts(
        group: String?,
        path: String?
    ) {
        pathField.setUseSecond(group)
        pathField.setSecondKey(path)
    }

    /**
     * True only after validation was requested, while enabled, when the required condition
     * evaluates to true and nothing is entered. For example, a required, enabled, validated
     * element with no answer returns true.
     */
    override fun needsValidation(): Boolean {
        return (
                validated &&
                        isEnabled &&
                        ((this.primaryUpload?.booleanResult) == true) &&
                        !hasContent()
                )
    }

    /**
     * Looks only at set values, not fallbacks, so a flag shown as true through its fallback still
     * counts as empty. Files count only if the list is not empty.
     */
    private fun hasContent() =
        !(
                (textState.updatedValue == null)
                        && (flagState.updatedValue == null)
                        && (numberState.updatedValue == null)
                        && pathField.firstKey == null
                        && nameField.key == null
                        && (fileService?.currentFiles.isNullOrEmpty())
                )

    /**
     * Same data as buildValue with the value field cleared.
     */
    override val changeSet: ElementAnswerData?
        get() = ElementAnswerData(
            buildValue().copy(
                value = null
            )
        )

    fun cancelUpload() {
        fileService?.removeAllFiles()
    }

    fun deleteFile(fileKey: String) {
        fileService?.removeFile(fileKey)
    }

    /**
     * Each branch compares the dependency with one helper, and a null helper never matches a
     * non-null dependency. The coordinator is notified even when no branch matches.
     */
    override fun onDependencyChanged(dependency: Acceptor) {
        when (dependency) {
            progress -> setNumber(progress?.getCurrentSum())
            secondaryUpload -> setNumber(secondaryUpload?.lastResult)
            keyValueDependency -> keyValueDependency?.let(::handleKeyValue)
            collectionDependency -> collectionDependency?.let(::handleCollection)
            bundleDependency -> bundleDependency?.let(::handleBundle)
            fileDependency -> fileDependency?.let(::handleFile)
            flagDependency -> flagDependency?.let(::handleFlag)
            linkDependency -> linkDependency?.let(::updateFromLink)
        }

        notifyChanged()
    }

    /**
     * Needs a first setValue, both key holders ready, and, when files are managed, summaries for
     * all of them.
     */
    override val isValid: Boolean
        get() = loaded &&
                nameField.isReady &&
                pathField.isComplete &&
                (fileService?.hasAllSummaries() ?: true)

    override val isInvalid: Boolean get() = needsValidation()

    /**
     * Dispatching null detaches the listeners, while bind dispatches this element and then pulls
     * in the current calculated numbers.
     */
    override fun unbind() {
        dependencies.dispatch(null)
    }

    override fun bind() {
        dependencies.dispatch(this)

        syncProgress()
    }

    override fun getState(): ElementState {
        val update = buildValue()

        return ElementState(
            validated,
            update.let {
                AnswerState(
                    it.valueString,
                    it.valueNumber,
                    it.valueBoolean,
                    it.clientKey,
                    it.contractKey
                )
            }
        )
    }

    /**
     * Checks the result before and after setting validated, and notifies only if it changed, so
     * repeated calls stay silent.
     */
    override fun validate() {
        val target = needsValidation()

        validated = true

        if (target != needsValidation()) {
            notifyChanged()
        }
    }

    /**
     * Copies currentValue so that fields not set here are kept, and value passes through
     * unchanged. Files are included only in file mode and only when the list is not empty,
     * otherwise they are null.
     */
    private fun buildValue(): ElementAnswerValueData {
        val current = currentValue ?: ElementAnswerValueData()

        val text =
            textState.updatedValue
                    as String?

        val number =
            numberState.updatedValue
                    as Double?

        val flag =
            flagState.updatedValue
                    as Boolean?

        val value = currentValue?.value

        val path = pathField.firstKey

        val name = nameField.key

        val files = if (isFileMode) {
            fileService?.currentFiles?.takeIf { it.isNotEmpty() }
        } else null

        val response =
            current.copy(
                value = value,
                valueString = text,
                valueNumber = number,
                valueBoolean = flag,
                files = files,
                clientKey = path,
                contractKey = name
            )

        return response
    }

    private fun notifyChanged() {
        coordinator.onElementChanged(this)
    }

    /**
     * Data class equality means notification happens only on a real change, as in the number and
     * text setters below.
     */
    private fun setFlagState(state: Value) {
        if (flagState != state) {
            flagState = state

            notifyChanged()
        }
    }

    private fun setNumberState(state: Value) {
        if (numberState != state) {
            numberState = state

            notifyChanged()
        }
    }

    private fun setTextState(state: Value) {
        if (textState != state) {
            textState = state

            notifyChanged()
        }
    }

    private val isFileMode: Boolean
        get() =
            elementDefinition.configuration?.dataType == "file"


    /**
     * A field that changed overwrites only updatedValue and keeps isUpdated and the fallback.
     * Files, client key and contract key are always passed on, even when unchanged.
     */
    private fun applyValueChange(
        previous: ElementAnswerValueData?,
        current: ElementAnswerValueData?) {
        if (previous?.valueString != current?.valueString) {
            setTextState(
                textState.copy(
                    updatedValue = current?.valueString
                )
            )
        }

        if (previous?.valueNumber !=
            current?.valueNumber
        ) {
            setNumberState(
                numberState.copy(
                    updatedValue = current?.valueNumber
                )
            )
        }

        if (previous?.valueBoolean !=
            current?.valueBoolean
        ) {
            setFlagState(
                flagState.copy(
                    updatedValue = current?.valueBoolean
                )
            )
        }

        fileService?.setCollectionFiles(
            current?.files
        )

        pathField.setFirstKey(
            current?.clientKey
        )

        nameField.setKey(
            current?.contractKey
        )
    }

    /**
     * Fills the contract key from the document type only if none is chosen and the document is
     * unsaved.
     */
    private fun handleCollection(holder: DocumentTypeValueHolder) {
        if (holder.isReady && (name == null ) && !coordinator.isSaved) {
            setContractKey(holder.value)
        }
    }

    /**
     * Seeds the flag from the holder only while it is unset and the document unsaved, then makes
     * false the fallback shown when no flag is set.
     */
    private fun handleFile(holder: BooleanFlagHolder) {
        if (holder.hasFlag) {
            if (flagValue == null && !coordinator.isSaved) {
                setFlag(holder.flag)
            }

            setFlagState(
                flagState.copy(
                    fallbackIfMissingValue = false
                )
            )
        }
    }

    /**
     * Same steps as handleFile, but for the optional flag holder.
     */
    private fun handleKeyValue(holder: OptionalFlagHolder) {
        if (holder.hasFlag) {
            if (flagValue == null && !coordinator.isSaved) {
                setFlag(holder.flag)
            }

            setFlagState(
                flagState.copy(
                    fallbackIfMissingValue = false
                )
            )
        }
    }

    /**
     * Like handleFile, except the fallback becomes true, so an unset flag reads as true.
     */
    private fun handleFlag(holder: StoredBooleanState) {
        if (holder.hasValue()) {
            if (flagValue == null && !coordinator.isSaved) {
                setFlag(holder.value)
            }

            setFlagState(
                flagState.copy(
                    fallbackIfMissingValue = true
                )
            )
        }
    }

    /**
     * Waits until the source is loaded. A null item passes null to setHeight.
     */
    private fun handleBundle(holder: app.collection.holders.ItemStateHolder
       ) {

        if (holder.isSourceLoaded()) {
            setHeight(holder.item?.rate)
        }
    }

    /**
     * On the first call only, a null saved value puts the configured default number into the
     * number state. Then loaded is set and the calculated numbers are applied.
     */
    private fun handleValue(currentValue: ElementAnswerValueData?) {
        if (!loaded) {
            if (currentValue == null) {
                setNumberState(
                    numberState.copy(
                        updatedValue = elementDefinition.configuration?.defaultValue?.valueNumber
                    )
                )
            }

            loaded = true

            syncProgress()

            notifyChanged()
        }
    }

    /**
     * Runs in order, so when both results are present the answer-condition result overwrites the
     * sum.
     */
    private fun syncProgress() {
        if (loaded) {
            progress?.getCurrentSum()?.let(::setNumber)
            secondaryUpload?.lastResult?.let(::setNumber)
        }
    }

    /**
     * For every other element, display text has no effect on enabled.
     */
    private fun updateEnabled() {
        if (elementId == ElementDefinitionInstance.summaryTaxSubtotal.elementKey) {
            setEnabled(
                !text.isNullOrEmpty()
            )
        }
    }

    /**
     * A holder with a value that is still null leaves enabled unchanged.
     */
    private fun updateFromLink(holder: app.collection.holders.ElementEnabledState) {
        if (holder.hasValue()) {
            holder.value?.let(::setEnabled)
        }
    }

    // A value set by the user or from saved data, the value shown when none is set, and whether it was set explicitly.
    private data class Value(
        val updatedValue: Any? = null,
        val fallbackIfMissingValue: Any? = null,
        val isUpdated: Boolean = false)
}
