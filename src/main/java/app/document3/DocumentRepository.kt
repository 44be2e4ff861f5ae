/*
 * Writes survey documents to the data store as batched answer deltas, and keeps the document list
 * entries and per-type number counters up to date. A mapper function turns each document, and each
 * of its repeat instances, into a path plus saved and updated answers; buildAnswers joins these
 * into one answer tree. persistDocument saves a document in place, while createCopy and
 * convertToInvoice first save the source through persistDocument and then write a new document
 * from a copy or invoice mapper. Each write path commits pending file operations or a batch before
 * it tracks analytics, and returns null when a commit fails.
 */
package app.document3

import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.answers.EltaTecData
import app.answers.ElementAnswerData
import app.answers.ElementAnswerValueData
import app.common.DateUtils
import app.crypto.AesCrypto
import app.data.DataStore
import app.data.DbPath
import app.document.DocumentTypeResolver
import documentlist.DocumentListItemData
import app.documents.SurveyDocument
import app.documents.types.ElementDefinitionInstance
import app.documents.types.InvoiceDocumentType
import app.files.LiveFileStorage
import app.format.DocumentFileNames
import app.observers.ReactiveKeyValueStore
import app.observers.StorageKey
import app.payment.PaymentStatus
import app.viewdata2.DocumentMetadataViewData

/**
 * The store, crypto, file storage, key-value store and tracker are shared by every save path.
 * Batches are created from collectionStore, and aesCrypto is passed into each document path it
 * builds.
 */
class DocumentRepository(
    private val collectionStore: DataStore,
    private val aesCrypto: AesCrypto,
    private val liveFileStorage: LiveFileStorage,
    private val keyValueStorage: ReactiveKeyValueStore,
    private val analytics: AnalyticsTracker,
) {

    /**
     * Result of buildAnswers: the top document's name, definition key and path key, plus every
     * path that must be written with its delta.
     */
    private data class DocumentAnswers(
        val name: String,
        val documentDefinitionKey: String,
        val eltaTecKey: String,
        val answerMap: Map<DbPath.Document, EltaTecDelta>,
    )

    /**
     * savedAnswer is passed as the batch key next to updatedAnswer. It is null for every document
     * created by copy or convert, and is the document's current answer when saving in place.
     */
    private data class EltaTecDelta(
        val savedAnswer: EltaTecData?,
        val updatedAnswer: EltaTecData,
    )

    /** Builds the database path for a document. */
    private fun toDocumentId(document: SurveyDocument): DbPath.Document {
        /**
         * The path takes its key from the document's own documentKey, so saving in place writes
         * back to the same path.
         */
        return DbPath.Document(
            teamKey = document.teamKey,
            eltaTecKey = document.documentKey,
            aesCrypto = aesCrypto,
        )
    }

    /**
     * Mapper for in-place saves: keeps only elements whose changeSet is non-null and stamps
     * lastModifiedAt with the current time. It never returns null even though its type allows it,
     * and missing payments become an empty map.
     */
    private val documentMapper: (SurveyDocument) -> Pair<DbPath.Document, EltaTecDelta>? = { document ->
        val documentPath = toDocumentId(document)
        val updatedInfo = document.documentInfo.buildTeamConfig().copy(lastModifiedAt = DateUtils.nowIso())
        val updatedAnswers = document.elements
            .mapNotNull { element -> element.changeSet?.let { element.elementId to it } }
            .toMap()

        documentPath to EltaTecDelta(
            savedAnswer = document.answer,
            updatedAnswer = EltaTecData(
                info = updatedInfo,
                elements = updatedAnswers,
                payments = document.payments ?: emptyMap(),
            ),
        )
    }

    /**
     * Helpers for copy and convert. They take the repository as an argument so they can read its
     * store, crypto and buildAnswerMap.
     */
    companion object {
        /** Maps aliased keys to canonical types (estimate -> invoice). */
        private val documentTypeAliases = mapOf(
            "V4_estimateGeneric" to "V4_invoiceGeneric",
            "V4_invoiceGenericItemsRepeat" to "V4_invoiceGenericItemsRepeat",
        )

        /**
         * Element keys kept by copies. It differs from itemAnswerKeys only by "invoiceNotes" and
         * the contract modal key, so a copy keeps its own notes and contract answers.
         */
        private val invoiceAnswerKeys = listOf(
            "client",
            "invoiceItemsRepeat",
            "invoiceTax",
            "summaryInvoiceTotal",
            "summaryItemSubtotal",
            "summaryTaxSubtotal",
            ElementDefinitionInstance.markupAmount.elementKey,
            ElementDefinitionInstance.markupUnit.elementKey,
            ElementDefinitionInstance.markupTotal.elementKey,
            ElementDefinitionInstance.discountAmount.elementKey,
            ElementDefinitionInstance.discountUnit.elementKey,
            ElementDefinitionInstance.discountTotal.elementKey,
            "invoiceNotes",
            "itemDescription",
            "itemName",
            "itemQuantity",
            "itemRate",
            "itemSubtotal",
            "itemTax",
            "itemTaxable",
            "itemTotal",
            ElementDefinitionInstance.invoiceContractModal.elementKey,
        )

        /**
         * Element keys kept by invoice conversion. Notes and the contract modal are left out;
         * buildAnswerMap supplies a contract answer instead.
         */
        private val itemAnswerKeys = listOf(
            "client",
            "invoiceItemsRepeat",
            "invoiceTax",
            "summaryInvoiceTotal",
            "summaryItemSubtotal",
            "summaryTaxSubtotal",
            ElementDefinitionInstance.markupAmount.elementKey,
            ElementDefinitionInstance.markupUnit.elementKey,
            ElementDefinitionInstance.markupTotal.elementKey,
            ElementDefinitionInstance.discountAmount.elementKey,
            ElementDefinitionInstance.discountUnit.elementKey,
            ElementDefinitionInstance.discountTotal.elementKey,
            "itemDescription",
            "itemName",
            "itemQuantity",
            "itemRate",
            "itemSubtotal",
            "itemTax",
            "itemTaxable",
            "itemTotal",
        )

        /** Maps an estimate to an invoice, keeping only shared questions. */
        private fun filterInvoiceDocument(
            repository: DocumentRepository,
            documentKey: String,
            createdAt: String,
            document: SurveyDocument,
        ): Pair<DbPath.Document, EltaTecDelta>? {
            // A definition key missing from the aliases makes this return null. For the top
            // document, buildAnswers and then convertToInvoice also return null; a repeat instance
            // is simply dropped.
            val definitionKey = documentTypeAliases[document.definitionKey] ?: return null
            // The new document's path key comes from collectionStore.databaseId, not from the
            // source's documentKey.
            val ref = DbPath.Document(
                teamKey = document.teamKey,
                eltaTecKey = repository.collectionStore.databaseId,
                aesCrypto = repository.aesCrypto,
            )

            // Metadata is reset for a new document: creation and modification times share
            // createdAt, completedAt is cleared, and convertedFrom records the source key.
            val info = document.documentInfo.buildTeamConfig()
            // createdBy receives the documentKey argument, which convertToInvoice fills with its
            // teamKey. A custom name survives only when hasCustomName is exactly true; false or
            // null takes the invoice type's default name.
            val updatedInfo = info.copy(
                createdAt = createdAt,
                createdBy = documentKey,
                documentDefinitionKey = definitionKey,
                name = if (info.hasCustomName == true) info.name else InvoiceDocumentType.instance.info.name,
                convertedFrom = document.documentKey,
                lastModifiedAt = createdAt,
                completedAt = null,
            )

            // Only answered elements whose id is in itemAnswerKeys are copied.
            val invoiceAnswers = document.elements
                .filter { element -> element.elementId in itemAnswerKeys }
                .mapNotNull { element -> element.changeSet?.let { element.elementId to it } }
                .toMap()

            // With +, the right-hand map wins on duplicate keys, so the generated number, date and
            // contract answers replace any copied answers under the same keys.
            return ref to EltaTecDelta(
                savedAnswer = null,
                updatedAnswer = EltaTecData(
                    info = updatedInfo,
                    elements = invoiceAnswers + repository.buildAnswerMap(document, InvoiceDocumentType.instance.info.type, true),
                ),
            )
        }

        /** Copies a document, keeping only the copyable questions. */
        private fun copyDocumentPair(
            repository: DocumentRepository,
            documentKey: String,
            createdAt: String,
            document: SurveyDocument,
        ): Pair<DbPath.Document, EltaTecDelta> {
            // Same path construction as the convert helper: the key comes from
            // collectionStore.databaseId.
            val ref = DbPath.Document(
                teamKey = document.teamKey,
                eltaTecKey = repository.collectionStore.databaseId,
                aesCrypto = repository.aesCrypto,
            )

            // Unlike conversion, this keeps the definition key and name unchanged and only resets
            // the creation metadata.
            val updatedInfo = document.documentInfo.buildTeamConfig().copy(
                createdAt = createdAt,
                createdBy = documentKey,
                convertedFrom = document.documentKey,
                lastModifiedAt = createdAt,
                completedAt = null,
            )

            // Keeps answered elements listed in invoiceAnswerKeys, including notes and the
            // contract modal.
            val invoiceAnswers = document.elements
                .filter { element -> element.elementId in invoiceAnswerKeys }
                .mapNotNull { element -> element.changeSet?.let { element.elementId to it } }
                .toMap()

            // A document without a type throws here, inside the mapper, before anything is
            // written.
            val documentType = document.documentType
                ?: throw IllegalStateException("documentType was unexpectedly null")

            // includeContract is false, so the contract answer comes from the copied elements
            // rather than being rebuilt. The number and date answers still override copied values.
            return ref to EltaTecDelta(
                savedAnswer = null,
                updatedAnswer = EltaTecData(
                    info = updatedInfo,
                    elements = invoiceAnswers + repository.buildAnswerMap(
                        document,
                        documentType.value,
                        false,
                    ),
                ),
            )
        }
    }

    /** Returns a mapper that filters and aliases for invoice conversion. */
    private fun createFilteredMapper(
        documentKey: String,
        createdAt: String,
    ): (SurveyDocument) -> Pair<DbPath.Document, EltaTecDelta>? = { document ->
        filterInvoiceDocument(
            this,
            documentKey,
            createdAt,
            document,
        )
    }

    /** Returns a mapper for copy operations with shared question preservation. */
    private fun createCopyMapper(
        documentKey: String,
        createdAt: String,
    ): (SurveyDocument) -> Pair<DbPath.Document, EltaTecDelta>? = { document ->
        copyDocumentPair(
            this,
            documentKey,
            createdAt,
            document,
        )
    }

    /**
     * Builds the answer tree of a document and its repeat instances
     * (only instances with unsaved changes when [saveUnsaved] is set).
     */
    private fun buildAnswers(
        document: SurveyDocument,
        saveUnsaved: Boolean,
        answerMapper: (SurveyDocument) -> Pair<DbPath.Document, EltaTecDelta>?,
    ): DocumentAnswers? {
        // A null mapping of the top document ends the build with null, so callers skip every
        // write.
        val mappedDocument = answerMapper(document) ?: return null
        // With saveUnsaved set, only repeat instances that have changes are mapped; otherwise all
        // of them are. Rows are keyed by their entry key. A duplicate key keeps the last mapping,
        // and a mapper that returns null leaves a null value.
        val nestedMappings: Map<String?, Pair<DbPath.Document, EltaTecDelta>?> = document.getRepeatElements()
            .flatMap { element -> element.documents.entries }
            .filter { !saveUnsaved || it.value.hasChanges() }
            .associate { it.key to answerMapper(it.value) }

        // Taken from the mapped top document. The definition key and name below come from it.
        var documentInfo = mappedDocument.second.updatedAnswer.info

        // Point repeat rows at the answer keys of their mapped instances
        val updatedMapped = mappedDocument.second.updatedAnswer.elements.mapValues { (_, answer) ->
            val updatedRows = answer.rows?.mapValues { (rowKey, row) ->
                val nestedKey = nestedMappings[rowKey]?.first?.eltaTecKey ?: row.documentKey
                // Example: row "r1" whose instance maps to a path keyed "b" gets documentKey "b".
                // Row "r2", filtered out or mapped to null, keeps its old documentKey.
                row.copy(documentKey = nestedKey)
            }
            // Answers without rows keep rows as null, and the answer is otherwise copied
            // unchanged.
            answer.copy(rows = updatedRows)
        }

        // The top document is written with its rewritten rows, keeping the mapper's savedAnswer
        // and payments.
        val answerMap = mutableMapOf(
            mappedDocument.first to EltaTecDelta(
                savedAnswer = mappedDocument.second.savedAnswer,
                updatedAnswer = EltaTecData(
                    info = documentInfo,
                    elements = updatedMapped,
                    payments = mappedDocument.second.updatedAnswer.payments,
                ),
            ),
        )

        // Instances mapped to null are dropped. Because putAll runs after the top entry, a nested
        // entry with the same path would replace it.
        answerMap.putAll(nestedMappings.values.filterNotNull().toMap())

        // A null info or definition key returns null after all mappers have already run.
        val definitionKey = documentInfo?.documentDefinitionKey ?: return null

        // A missing name becomes an empty string.
        return DocumentAnswers(
            name = documentInfo.name ?: "",
            documentDefinitionKey = definitionKey,
            eltaTecKey = mappedDocument.first.eltaTecKey,
            answerMap = answerMap,
        )
    }

    /** Constructs a lightweight list entry with current metadata. */
    private fun buildLegacyRecord(
        document: SurveyDocument,
    ): DocumentListItemData {
        // List entry for in-place saves, filled from the document's current metadata, number
        // element, total, client, project and payment summary. The name field is the literal
        // "LEGACY".
        return DocumentListItemData(
            name = "LEGACY",
            createdAt = document.documentInfo.getCreatedAt(),
            createdBy = document.documentInfo.getCreatedBy(),
            documentDefinitionKey = document.documentInfo.getDefinitionKey(),
            documentType = document.documentInfo.getSelectedOption()?.type,
            number = document.getDocumentNumberElement()?.numberValue,
            total = document.getQuestionElement(ElementDefinitionInstance.summaryInvoiceTotal.elementKey)?.numberValue,
            clientKey = document.getClientElement()?.path,
            clientName = document.getClientElement()?.validationState?.name,
            projectKey = document.documentInfo.projectSource?.getActiveLabel(),
            projectName = document.documentInfo.projectSource?.activeDescription,
            paymentStatus = document.getPaymentSummary()?.label,
        )
    }

    /**
     * List entry for newly created copies and conversions. Creation data and the type come from
     * the caller, and payment status is always the UNPAID label.
     */
    private fun buildUnpaidRecord(
        document: SurveyDocument,
        createdAt: String,
        createdBy: String?,
        documentType: String,
        documentKey: String,
        updatedAt: Double,
    ): DocumentListItemData {
        // The number field takes the updatedAt argument, which saveDocument fills with the
        // document count for the target type.
        return DocumentListItemData(
            name = "LEGACY",
            createdAt = createdAt,
            createdBy = createdBy,
            documentDefinitionKey = documentKey,
            documentType = documentType,
            number = updatedAt,
            total = document.getQuestionElement(ElementDefinitionInstance.summaryInvoiceTotal.elementKey)?.numberValue,
            clientKey = document.getClientElement()?.path,
            clientName = document.getClientElement()?.validationState?.name,
            projectKey = document.documentInfo.projectSource?.getActiveLabel(),
            projectName = document.documentInfo.projectSource?.activeDescription,
            paymentStatus = PaymentStatus.UNPAID.label,
        )
    }

    /**
     * Builds the common answer map for metadata (invoice number, date,
     * contract) shared by convert and copy operations.
     */
    private fun buildAnswerMap(
        document: SurveyDocument,
        documentType: String,
        includeContract: Boolean,
    ): Map<String, ElementAnswerData> {
        // The invoice number is countDocuments for the given type as a Double, so a count of 7
        // gives 7.0. The date is the current time in ISO form.
        val baseAnswers = mapOf(
            ElementDefinitionInstance.invoiceNumber.elementKey to ElementAnswerData(
                answer = ElementAnswerValueData(valueNumber = document.countDocuments(documentType).toDouble()),
            ),
            ElementDefinitionInstance.invoiceDate.elementKey to ElementAnswerData(
                answer = ElementAnswerValueData(valueString = DateUtils.nowIso()),
            ),
        )
        // Only conversion passes true. Copy keeps the contract answer it copied.
        val contractAnswers = if (includeContract) {
            // contractKey is null when the source has no contract modal element.
            mapOf(
                ElementDefinitionInstance.invoiceContractModal.elementKey to ElementAnswerData(
                    answer = ElementAnswerValueData(
                        contractKey = document.getQuestionElement(ElementDefinitionInstance.invoiceContractModal.elementKey)?.getDocumentUrl(documentType),
                    ),
                ),
            )
        } else {
            // Copies get no contract entry from here.
            emptyMap()
        }
        // Contract entries are added after the base answers; their keys do not overlap.
        return baseAnswers + contractAnswers
    }

    /** Shared save logic for convertToInvoice and createCopy. */
    private suspend fun saveDocument(
        teamKey: String,
        document: SurveyDocument,
        answerMapper: (SurveyDocument) -> Pair<DbPath.Document, EltaTecDelta>?,
        documentType: String,
        analyticsEvent: AnalyticsEvent,
        createdAt: String,
    ): DocumentMetadataViewData? {
        // saveUnsaved is false, so every repeat instance goes through the mapper, changed or not.
        val savedRecord = buildAnswers(
            document = document,
            saveUnsaved = false,
            answerMapper = answerMapper,
        ) ?: return null

        // The source document is saved first, and its result is not checked. The copy's deltas
        // were already built from the document before this save.
        persistDocument(document)

        // Batch top-level document data
        val batch = collectionStore.createBatch()

        // Each path is written with its new answer. savedAnswer, null for new documents, is passed
        // as the key.
        savedRecord.answerMap.forEach { (dbPath, answerPair) ->
            batch.set(
                collectionRef = dbPath,
                value = answerPair.updatedAnswer,
                key = answerPair.savedAnswer,
            )
        }

        // The list type is resolved from the new definition key, so a converted estimate lists
        // with the invoice type.
        val record = buildUnpaidRecord(
            document = document,
            createdAt = createdAt,
            createdBy = teamKey,
            documentType = DocumentTypeResolver().resolveDocumentType(savedRecord.documentDefinitionKey).info.type,
            documentKey = savedRecord.documentDefinitionKey,
            updatedAt = document.countDocuments(documentType).toDouble(),
        )

        // Computed by the same countDocuments call used for the new invoice number answer and the
        // list record's number.
        val nextDocumentNumber = document.countDocuments(documentType)
        // The list entry goes under the teamKey argument and under the all-items list, and the
        // type's counter is set. Everything commits together with the answers.
        batch.set(
            collectionRef = DbPath.DocumentsListItem(document.teamKey, teamKey, savedRecord.eltaTecKey),
            value = record,
            key = null,
        )
            .set(
                collectionRef = DbPath.DocumentsListAllItem(document.teamKey, savedRecord.eltaTecKey),
                value = record,
                key = null,
            )
            .set(
                collectionRef = DbPath.AutoIncrementingNumber(document.teamKey, documentType),
                value = nextDocumentNumber,
                key = null,
            )

        // A failed commit returns null and skips analytics.
        if (!batch.commit()) {
            return null
        }

        // Tracked only after a successful commit.
        analytics.trackEvent(analyticsEvent)

        // newDocument is always true here, and the key is the new document's path key.
        return DocumentMetadataViewData(
            name = savedRecord.name,
            eltaTecKey = savedRecord.eltaTecKey,
            newDocument = true,
        )
    }

    /** Creates a copy of a document. */
    suspend fun createCopy(
        teamKey: String,
        document: SurveyDocument,
    ): DocumentMetadataViewData? {
        // Checked before saving, so a missing type throws before persistDocument runs.
        val documentType = document.documentType
            ?: throw IllegalStateException("documentType was unexpectedly null")
        // One timestamp is shared by the mapper's creation fields and the list record, so both
        // agree.
        val now = DateUtils.nowIso()
        // The document's own type drives the counter and numbering, so a copy stays in its
        // source's numbering sequence.
        return saveDocument(
            teamKey = teamKey,
            document = document,
            answerMapper = createCopyMapper(
                documentKey = teamKey,
                createdAt = now,
            ),
            documentType = documentType.value,
            analyticsEvent = AnalyticsEvent.DOCUMENT_CREATED_COPY,
            createdAt = now,
        )
    }

    /** Converts an estimate to an invoice with only shared questions kept. */
    suspend fun convertToInvoice(
        teamKey: String,
        document: SurveyDocument,
    ): DocumentMetadataViewData? {
        // Shared by the converted document's metadata and its list record.
        val now = DateUtils.nowIso()
        // The invoice type is passed as documentType, so the counter, invoice number and contract
        // URL all use invoice numbering.
        return saveDocument(
            teamKey = teamKey,
            document = document,
            answerMapper = createFilteredMapper(teamKey, now),
            documentType = InvoiceDocumentType.instance.info.type,
            analyticsEvent = AnalyticsEvent.DOCUMENT_CREATED_CONVERT_TO_INVOICE,
            createdAt = now,
        )
    }

    /** Deletes a document and its list entries in one batch. */
    suspend fun deleteDocument(
        teamKey: String,
        userKey: String?,
        documentKey: String,
    ): Boolean {
        // Every path to delete is collected in one batch, so the commit covers all of them or
        // returns false.
        val batch = collectionStore.createBatch()
        // The document itself is addressed through its unencrypted path.
        batch.ensureCollection(DbPath.UnencryptedDocument(teamKey, documentKey))
        // The all-items list entry is always included.
        batch.ensureCollection(DbPath.DocumentsListAllItem(teamKey, documentKey))

        // With a null userKey, the per-user list entry is left out.
        if (userKey != null) {
            batch.ensureCollection(DbPath.DocumentsListItem(teamKey, userKey, documentKey))
        }

        // Returns the commit result. The deletion event is tracked only on success.
        return batch.commit().also { success ->
            if (success) {
                analytics.trackEvent(AnalyticsEvent.DOCUMENT_DELETED)
            }
        }
    }

    /** Persists a document's answers, files, list metadata, and tracks state changes. */
    suspend fun persistDocument(document: SurveyDocument): DocumentMetadataViewData? {
        // Saving is only supported when isWithFiles == true
        if (!document.preview) {
            // error throws IllegalStateException, so createCopy and convertToInvoice also throw
            // for such documents through their call here.
            error("Saving not supported when isWithFiles == false")
        }

        // Build a tree of answers
        val savedRecord = buildAnswers(
            document = document,
            saveUnsaved = true,
            answerMapper = documentMapper,
        )

        // A null result (no definition key) skips every write and analytics event, yet the method
        // still returns metadata below.
        if (savedRecord != null) {
            // Batch all answers
            val batch = collectionStore.createBatch()

            // Each changed path is written with its previous answer as the key.
            savedRecord.answerMap.forEach { (dbPath, answerPair) ->
                batch.set(dbPath, answerPair.updatedAnswer, answerPair.savedAnswer)
            }

            // The repeat instances' answers are in the batch under their own paths (buildAnswers);
            // an empty node there would delete them.
            // Pending live file operations are committed before the batch. If they fail, the
            // method returns null and none of the batched answers or list entries are written.
            if (!liveFileStorage.commitPendingOperations()) {
                // Nothing has been committed to the batch at this point.
                return null
            }

            // Needed for the counter and the flag storage keys. A null type throws here.
            val currentDocumentType = document.documentType
                ?: throw IllegalStateException("documentType was unexpectedly null")

            // Only unsaved documents update the counter and emit DOCUMENT_CREATED.
            if (!document.isSaved) {
                // No number element or number value means no counter write.
                document.getDocumentNumberElement()?.numberValue?.let {
                    // toLong truncates toward zero, so a number of 12.0 is stored as 12.
                    batch.set(
                        collectionRef = DbPath.AutoIncrementingNumber(
                            teamKey = document.teamKey,
                            documentType = currentDocumentType.value,
                        ),
                        value = it.toLong(),
                        key = null,
                    )
                }

                // Tracked here, before the batch commit below.
                analytics.trackEvent(AnalyticsEvent.DOCUMENT_CREATED)
            }

            // Built from the document's current state, after the answers were batched.
            val record = buildLegacyRecord(document)

            // Finally, batch updates to document list headers for current user and all users
            batch.set(
                collectionRef = DbPath.DocumentsListAllItem(document.teamKey, savedRecord.eltaTecKey),
                value = record,
                key = if (document.isSaved) DocumentListItemData() else null,
            )
            // The per-user entry is written only when the document has a creator key, which serves
            // as the user key.
            document.documentInfo.getCreatedBy()?.let { userKey ->
                batch.set(
                    collectionRef = DbPath.DocumentsListItem(
                        teamKey = document.teamKey,
                        userKey = userKey,
                        eltaTecKey = savedRecord.eltaTecKey,
                    ),
                    value = record,
                    key = if (document.isSaved) DocumentListItemData() else null,
                )
            }

            // Failure returns null, so none of the flag tracking below runs.
            if (!batch.commit()) {
                return null
            }

            // The flag storage keys are scoped by team and this document type.
            val type = currentDocumentType.value

            // Track includeProjectName changes
            document.getQuestionElement(ElementDefinitionInstance.includeProjectName.elementKey)?.flagValue?.let { value ->
                val key = StorageKey.DocumentIncludeProjectName(document.teamKey, type)

                // Storage is written and an event tracked only when the stored value differs from
                // the document's flag. A missing element or null flag skips the block.
                if (keyValueStorage.getBoolean(key) != value) {
                    // Remembers the latest choice for this team and document type.
                    keyValueStorage.setBoolean(key, value)

                    // One event per change, chosen by the new value.
                    analytics.trackEvent(
                        if (value) {
                            // Flag turned on.
                            AnalyticsEvent.DOCUMENT_INCLUDE_PROJECT_NAME_ENABLED
                        } else {
                            // Flag turned off.
                            AnalyticsEvent.DOCUMENT_INCLUDE_PROJECT_NAME_DISABLED
                        },
                    )
                }
            }

            // Track hideSubtotalColumn changes
            document.getQuestionElement(ElementDefinitionInstance.hideSubtotalColumn.elementKey)?.flagValue?.let { value ->
                val key = StorageKey.DocumentHideSubtotalColumn(document.teamKey, type)

                // Same change check as the project-name flag, for the subtotal column.
                if (keyValueStorage.getBoolean(key) != value) {
                    keyValueStorage.setBoolean(key, value)

                    analytics.trackEvent(
                        if (value) {
                            AnalyticsEvent.DOCUMENT_HIDE_SUBTOTAL_COLUMN_ENABLED
                        } else {
                            AnalyticsEvent.DOCUMENT_HIDE_SUBTOTAL_COLUMN_DISABLED
                        },
                    )
                }
            }

            // Track includeClientSignature changes
            document.getQuestionElement(ElementDefinitionInstance.includeClientSignature.elementKey)?.flagValue?.let { value ->
                val key = StorageKey.DocumentIncludeClientSignature(document.teamKey, type)

                // Same change check for the client signature flag.
                if (keyValueStorage.getBoolean(key) != value) {
                    keyValueStorage.setBoolean(key, value)

                    analytics.trackEvent(
                        if (value) {
                            AnalyticsEvent.DOCUMENT_INCLUDE_SIGNATURE_ENABLED
                        } else {
                            AnalyticsEvent.DOCUMENT_INCLUDE_SIGNATURE_DISABLED
                        },
                    )
                }
            }
        }

        // The name is empty when the team locale is null. The key is the document's own
        // documentKey, and newDocument reflects isNew even when nothing was written.
        return DocumentMetadataViewData(
            name = document.teamLocale?.let { DocumentFileNames.documentSummary(document, it) } ?: "",
            eltaTecKey = document.documentKey,
            newDocument = document.isNew,
        )
    }
}
