package app.contract

/**
 * The localized labels that CodeLabels shows for its codes.
 */
interface LocalizedStrings {
    fun labelOne(): String

    fun labelTwo(): String

    fun labelThree(): String

    fun labelThirtyOne(): String

    fun labelFormat(): String

    // Shown in place of a text that is missing or empty.
    fun fallbackText(): String

    // p11b: an invoice's payments (app.document.edit.PaymentFormatter, PaymentEditPresenter; the paid-of-total format takes the total, then the paid sum)
    fun paymentsTitle(): String
    fun recordPaymentButton(): String
    fun paidStatusText(): String
    fun outstandingSubtitle(): String
    fun overpaidSubtitle(): String
    fun paidOfTotalFormat(): String
    fun paymentsEmptyTitle(): String
    fun paymentsEmptyMessage(): String
    fun paymentCreatedMessage(): String
    fun paymentUpdatedMessage(): String
    fun paymentDeletedMessage(): String
    fun paymentCreateFailedMessage(): String
    fun paymentUpdateFailedMessage(): String
    fun paymentDeleteFailedMessage(): String
    // p11b: the payment editor (app.document.edit.ConfirmationService)
    fun editPaymentTitle(): String
    fun paymentSaveButton(): String
    fun paymentDiscardTitle(): String
    fun paymentDiscardMessage(): String
    fun paymentDiscardButton(): String
    fun paymentDeleteTitle(): String
    fun paymentDeleteMessage(): String
    fun paymentAmountLabel(): String
    fun paymentAmountRequired(): String
    fun paymentMethodTitle(): String
    fun paymentPaidAtLabel(): String
    fun paymentNotesLabel(): String
    // p11b: the document preview (app.document.edit.DocumentEditPresenter: %s is the document's type and number)
    fun documentDeletedFormat(): String
    fun documentDeleteFailedFormat(): String
    // p11b: the preview's menu, buttons and report (app.document.mapping DocumentActionsMapper, BaseActivity; app.format.EmailComposer: %s is the document's type and number, then the business)
    fun actionsMenuTitleFormat(): String
    fun copyLabel(): String
    fun printLabel(): String
    fun shareLabel(): String
    fun infoButtonText(): String
    fun convertToInvoiceButtonText(): String
    fun paymentsButtonText(): String
    fun sendButtonText(): String
    fun itemNameHeader(): String
    fun quantityHeader(): String
    fun subtotalHeader(): String
    fun taxHeader(): String
    fun signatureDisclaimer(): String
    fun signatureAltText(): String
    fun signedOnFormat(): String
    fun documentEmailSubjectFormat(): String
    fun documentEmailMessageFormat(): String
    // p11b: the preview's info sheet (app.document.mapping.ResultPresenter: its history of sent emails)
    fun infoPreviewTitle(): String
    fun historyHeader(): String
    fun createdByLabel(): String
    fun emailFromLabel(): String
    fun emailToLabel(): String
    fun copyToSenderLabel(): String
    fun emailSubjectLabel(): String
    fun resendButtonText(): String

    // Chat user picker (cy-users: app.documentlist.DocumentListMapper, app.presentation.mapper.SectionGrouper, session.UserKeyHandler)
    fun chatUsersTitle(): String
    fun createChatButton(): String
    fun chatUsersEmptyTitle(): String
    fun chatUsersEmptySubtitle(): String
    fun chatUsersEmptyStatus(): String
    fun currentUserNameFormat(): String
    fun pendingUserInfoFormat(): String
    fun userActionLabel(): String
    fun adminSection(): String
    fun managerSection(): String
    fun workerSection(): String
    fun subcontractorSection(): String
    fun userUnavailableMessage(): String

    // Display names of the team locales (LocaleNameResolver).
    fun localeNameSq(): String
    fun localeNameSqAl(): String
    fun localeNameAr(): String
    fun localeNameArDz(): String
    fun localeNameArBh(): String
    fun localeNameArEg(): String
    fun localeNameArIq(): String
    fun localeNameArJo(): String
    fun localeNameArKw(): String
    fun localeNameArLb(): String
    fun localeNameArLy(): String
    fun localeNameArMa(): String
    fun localeNameArOm(): String
    fun localeNameArQa(): String
    fun localeNameArSa(): String
    fun localeNameArSd(): String
    fun localeNameArSy(): String
    fun localeNameArTn(): String
    fun localeNameArAe(): String
    fun localeNameArYe(): String
    fun localeNameBe(): String
    fun localeNameBeBy(): String
    fun localeNameBg(): String
    fun localeNameBgBg(): String
    fun localeNameCa(): String
    fun localeNameCaEs(): String
    fun localeNameZh(): String
    fun localeNameZhCn(): String
    fun localeNameZhHk(): String
    fun localeNameZhSg(): String
    fun localeNameZhTw(): String
    fun localeNameHr(): String
    fun localeNameHrHr(): String
    fun localeNameCs(): String
    fun localeNameCsCz(): String
    fun localeNameDa(): String
    fun localeNameDaDk(): String
    fun localeNameNl(): String
    fun localeNameNlBe(): String
    fun localeNameNlNl(): String
    fun localeNameEn(): String
    fun localeNameEnAu(): String
    fun localeNameEnCa(): String
    fun localeNameEnIn(): String
    fun localeNameEnIe(): String
    fun localeNameEnMt(): String
    fun localeNameEnNz(): String
    fun localeNameEnPh(): String
    fun localeNameEnSg(): String
    fun localeNameEnZa(): String
    fun localeNameEnGb(): String
    fun localeNameEnUs(): String
    fun localeNameEt(): String
    fun localeNameEtEe(): String
    fun localeNameFi(): String
    fun localeNameFiFi(): String
    fun localeNameFr(): String
    fun localeNameFrBe(): String
    fun localeNameFrCa(): String
    fun localeNameFrFr(): String
    fun localeNameFrLu(): String
    fun localeNameFrCh(): String
    fun localeNameDe(): String
    fun localeNameDeAt(): String
    fun localeNameDeDe(): String
    fun localeNameDeGr(): String
    fun localeNameDeLu(): String
    fun localeNameDeCh(): String
    fun localeNameEl(): String
    fun localeNameElCy(): String
    fun localeNameElGr(): String
    fun localeNameHe(): String
    fun localeNameHeIl(): String
    fun localeNameHi(): String
    fun localeNameHiIn(): String
    fun localeNameHu(): String
    fun localeNameHuHu(): String
    fun localeNameIs(): String
    fun localeNameIsIs(): String
    fun localeNameId(): String
    fun localeNameIdId(): String
    fun localeNameGa(): String
    fun localeNameGaIe(): String
    fun localeNameIt(): String
    fun localeNameItIt(): String
    fun localeNameItCh(): String
    fun localeNameJa(): String
    fun localeNameJaJp(): String
    fun localeNameJaJpUCaJapaneseXLvariantJp(): String
    fun localeNameKo(): String
    fun localeNameKoKr(): String
    fun localeNameLv(): String
    fun localeNameLvLv(): String
    fun localeNameLt(): String
    fun localeNameLtLt(): String
    fun localeNameMk(): String
    fun localeNameMkMk(): String
    fun localeNameMs(): String
    fun localeNameMsMy(): String
    fun localeNameMt(): String
    fun localeNameMtMt(): String
    fun localeNameNo(): String
    fun localeNameNoNo(): String
    fun localeNameNnNo(): String
    fun localeNamePl(): String
    fun localeNamePlPl(): String
    fun localeNamePt(): String
    fun localeNamePtBr(): String
    fun localeNamePtPt(): String
    fun localeNameRo(): String
    fun localeNameRoRo(): String
    fun localeNameRu(): String
    fun localeNameRuRu(): String
    fun localeNameSr(): String
    fun localeNameSrBa(): String
    fun localeNameSrLatn(): String
    fun localeNameSrLatnBa(): String
    fun localeNameSrLatnMe(): String
    fun localeNameSrLatnRs(): String
    fun localeNameSrMe(): String
    fun localeNameSrCs(): String
    fun localeNameSrRs(): String
    fun localeNameSk(): String
    fun localeNameSkSk(): String
    fun localeNameSl(): String
    fun localeNameSlSi(): String
    fun localeNameEs(): String
    fun localeNameEsAr(): String
    fun localeNameEsBo(): String
    fun localeNameEsCl(): String
    fun localeNameEsCo(): String
    fun localeNameEsCr(): String
    fun localeNameEsCu(): String
    fun localeNameEsDo(): String
    fun localeNameEsEc(): String
    fun localeNameEsSv(): String
    fun localeNameEsGt(): String
    fun localeNameEsHn(): String
    fun localeNameEsMx(): String
    fun localeNameEsNi(): String
    fun localeNameEsPa(): String
    fun localeNameEsPy(): String
    fun localeNameEsPe(): String
    fun localeNameEsPr(): String
    fun localeNameEsEs(): String
    fun localeNameEsUs(): String
    fun localeNameEsUy(): String
    fun localeNameEsVe(): String
    fun localeNameSv(): String
    fun localeNameSvSe(): String
    fun localeNameTh(): String
    fun localeNameThTh(): String
    fun localeNameThThUNuThaiXLvariantTh(): String
    fun localeNameTr(): String
    fun localeNameTrTr(): String
    fun localeNameUk(): String
    fun localeNameUkUa(): String
    fun localeNameVi(): String
    fun localeNameViVn(): String

    // Location field with map links (P13, app.maps.MapLinks)
    fun locationLabel(): String
    fun addLocationButton(): String
    fun editLocationButton(): String
    fun deleteLocationButton(): String

    // Project preview (cy-mapper: app.mapper.ProjectMapper, ActionListBuilder, SettingsItemFactory, app.ui.summary.SummaryBuilder)
    fun postActionsText(): String
    fun createPostHint(): String
    fun noPostsTitle(): String
    fun noPostsMessage(): String
    fun noPostsActionText(): String
    fun deleteProjectTitle(): String
    fun deleteProjectMessage(): String
    fun deleteText(): String
    fun clockedInCountTemplate(): String
    fun editProjectMenuText(): String
    fun settingsDialogTitle(): String
    fun settingsDialogMessage(): String
    fun writeActionLabel(): String
    fun takePhotoActionLabel(): String
    fun photoActionLabel(): String
    fun selectPhotosActionLabel(): String
    fun createEstimateActionLabel(): String
    fun createInvoiceActionLabel(): String
    fun selectInvoiceOrEstimateActionLabel(): String
    fun selectFilesActionLabel(): String
    fun onlineAddMoreContentButtonText(): String
    fun addMoreContentButtonText(): String
    fun onlineAddMoreContentMenuTitle(): String
    fun addMoreContentMenuTitle(): String
    fun openFileTitle(): String
    fun shareFileTitle(): String
    fun saveCopyTitle(): String
    fun singlePhotoTitle(): String
    fun photosTitleFormat(): String
    fun singleFileTitle(): String
    fun filesTitleFormat(): String
    fun singleAttachmentTitle(): String
    fun allAttachmentsTitleFormat(): String
    fun defaultTitle(): String

    // Post list items (cy-mapper: app.mapper.DetailsMapper, HeaderMapper, DocumentContentMapper, app.roles.RoleLabels, app.ui.summary.SummaryDateFormatter)
    fun belowMediaCountSingle(): String
    fun belowMediaCountFormat(): String
    fun aboveMediaCountFormat(): String
    fun singleUserName(): String
    fun twoUserNames(): String
    fun manyUserNames(): String
    fun belowFileCountSingle(): String
    fun belowFileCountFormat(): String
    fun aboveFileCountFormat(): String
    fun uploadRemainingNone(): String
    fun uploadRemainingOne(): String
    fun uploadRemainingFormat(): String
    fun offlineMessage(): String
    fun waitingForDeviceOne(): String
    fun waitingForDeviceFormat(): String
    fun commentButtonText(): String
    fun menuTitle(): String
    fun editButtonText(): String
    fun sharePhotosLabel(): String
    fun shareFilesLabel(): String
    fun sendEmailLabel(): String
    fun deleteButtonText(): String
    fun openPostButtonText(): String
    fun everyoneLabel(): String
    fun hiddenLabel(): String
    fun viewActionLabel(): String
    fun editActionLabel(): String
    fun deleteActionLabel(): String
    fun commentMenuTitle(): String
    fun roleAdminName(): String
    fun roleManagerName(): String
    fun roleWorkerName(): String
    fun roleSubcontractorName(): String
    fun dateSpanFormat(): String

    // Post attachments (cy-mapper: app.mapper.ReportViewDataMapper, app.format.RecordFormatter/ActivityLabels/InvoiceStatusLabels)
    fun fileUploadingStatus(): String
    fun fileDownloadingStatus(): String
    fun fileNotDownloadedStatus(): String
    fun fileShareActionText(): String
    fun fileSaveCopyActionText(): String
    fun documentDeletedMessage(): String
    fun fileSizeGigabytesFormat(): String
    fun fileSizeMegabytesFormat(): String
    fun fileSizeKilobytesFormat(): String
    fun fileSizeBytesFormat(): String
    fun estimateTypeLabel(): String
    fun invoiceTypeLabel(): String
    fun lineItemsTypeLabel(): String
    fun photoItemsTypeLabel(): String
    fun documentTypeLabel(): String
    fun documentNumberFormat(): String
    fun notSentLabel(): String
    fun activityFormat(): String
    fun emailSignedLabel(): String
    fun emailOpenedLabel(): String
    fun emailDeliveredLabel(): String
    fun emailDroppedLabel(): String
    fun emailSendFailedLabel(): String
    fun emailSendNoResponseLabel(): String
    fun emailSentLabel(): String
    fun serverSendingLabel(): String
    fun serverCreatePdfStuckLabel(): String
    fun serverCreatingPdfLabel(): String
    fun serverCreatePdfFailedLabel(): String
    fun serverCreatePdfQueuedLabel(): String
    fun clientUploadingLabel(): String
    fun unknownStatusLabel(): String
    fun unpaidLabel(): String
    fun partiallyPaidLabel(): String
    fun paidLabel(): String
    fun overpaidLabel(): String

    // Post preview page (cy-mapper: app.mapper.EditPageMapper)
    fun pageTitle(): String
    fun addCommentLabel(): String
    fun addCommentSendText(): String
    fun addPhotosHelperText(): String
    fun emptyCommentsText(): String
    fun jumpToCommentsText(): String

    // Projects tab (cy-proj: app.mapper.StatusListMapper/ArchiveActionMapper, app.posts.ProjectStatusLabels)
    fun projectsTitle(): String
    fun addProjectText(): String
    fun searchPlaceholder(): String
    fun filterText(): String
    fun filterActiveText(): String
    fun archiveDialogTitle(): String
    fun archiveDialogMessageTemplate(): String
    fun cancelText(): String
    fun archiveText(): String
    fun unarchiveText(): String
    fun filterTitle(): String
    fun filterStateTitle(): String
    fun activeFilterText(): String
    fun archivedFilterText(): String
    fun statusFilterTitle(): String
    fun clearText(): String
    fun applyText(): String
    fun emptyFilteredTemplate(): String
    fun noSearchResultsWithStatusTemplate(): String
    fun noSearchResultsTemplate(): String
    fun noProjectsWithStatusTemplate(): String
    fun emptyStateFilterTemplate(): String
    fun emptyCanCreateMessage(): String
    fun emptyMessage(): String
    fun noResultsTitle(): String
    fun noProjectsTitle(): String
    fun createProjectText(): String
    fun noClientText(): String
    fun oneMemberText(): String
    fun memberCountTemplate(): String
    fun archivedLabel(): String
    fun projectActionsTitle(): String
    fun statusLeadText(): String
    fun statusInProgressText(): String
    fun statusCompleteText(): String
    fun statusPaidText(): String

    // Post e-mail (cy-actions: app.actions.PostActionsController); %s is the project name.
    fun emailSubjectFormat(): String

    // Document names (cy-repo: app.format.DocumentFileNames); %1$s is the title, %2$s the client.
    fun documentSummaryFormat(): String

    // Document report and file names (cy-dmm: app.document.mapping.DocumentModelMapper, app.format.PaymentMethodLabels)
    fun cashPaymentLabel(): String
    fun creditCardPaymentLabel(): String
    fun chequePaymentLabel(): String
    fun bankPaymentLabel(): String
    fun otherPaymentLabel(): String
    // %1$s is the payment date, %2$s the payment method.
    fun paymentLineFormat(): String
    fun fullyPaidText(): String

    // p12: project edit (app.mapper.ComposeMapper, app.actions.EditPresenter)
    fun clientLabel(): String
    fun clientChangeButton(): String
    fun selectClientButton(): String
    fun clientRemoveButton(): String
    fun createProjectTitle(): String
    fun createProjectMessage(): String
    fun saveProjectTitle(): String
    fun saveProjectMessage(): String
    fun confirmText(): String
    fun newProjectTitle(): String
    fun editableProjectTitle(): String
    fun readOnlyProjectTitle(): String
    fun newProjectSaveButton(): String
    fun editProjectSaveButton(): String
    fun nameLabel(): String
    fun nameRequiredError(): String
    fun descriptionLabel(): String
    fun archiveProjectMessage(): String
    fun archiveConfirmText(): String
    fun saveSuccessMessage(): String
    fun saveFailedMessage(): String
    fun saveChangesSuccessMessage(): String
    fun saveChangesFailedMessage(): String
    fun unarchiveSuccessMessage(): String
    fun unarchiveFailedMessage(): String
    // p12: project members (app.mapper.ListingMapper)
    fun membersTitle(): String
    fun editMembersText(): String
    // p12: post preview (app.posts.PostPreviewPresenter)
    /** The user is no longer a member of the post's project. */
    fun commentStatus(): String
    /** The post or its project was deleted. */
    fun uploadStatus(): String
    // p11a: document lists (app.document.mapping ListActionsMapper, SummaryPresenter, SettingFactory's delete dialog; %s is the query or the document's name)
    fun nameHeader(): String
    fun createdAtHeader(): String
    fun clientHeader(): String
    fun projectHeader(): String
    fun emailStatusHeader(): String
    fun totalHeader(): String
    fun mainActionText(): String
    fun createInvoiceActionText(): String
    fun createEstimateActionText(): String
    fun exportMenuTitle(): String
    fun exportButtonText(): String
    fun viewAllButtonText(): String
    fun deleteLabel(): String
    fun userDocumentsLabel(): String
    fun allDocumentsLabel(): String
    fun noResultsSubtitleFormat(): String
    fun createDocumentButtonText(): String
    fun emptyTitle(): String
    fun emptySubtitle(): String
    fun createEstimateButtonText(): String
    fun createInvoiceButtonText(): String
    fun clientFallback(): String
    fun projectFallback(): String
    fun titleTemplate(): String
    fun messageTemplate(): String
    fun cancelButtonText(): String
    fun confirmButtonText(): String
    // p11a: the team list's CSV export (app.document.edit.ExportPresenter): its column headers and file name (%s is the team's name)
    fun titleHeader(): String
    fun amountDueHeader(): String
    fun documentNumberHeader(): String
    fun customerNameHeader(): String
    fun dueDateHeader(): String
    fun statusHeader(): String
    fun searchMatchHeader(): String
    fun fileNameFormat(): String
    // p12: the post editor's messages (app.actions.ActionRouter)
    fun postCreateSuccess(): String
    fun postSaveSuccess(): String
    fun postCreateFailure(): String
    fun postSaveFailure(): String
    fun postDeleteSuccess(): String
    fun postDeleteFailure(): String
    fun fileAddFailedText(): String
    fun newPostTitle(): String
    fun editPostTitle(): String
    fun newPostSaveButton(): String
    fun editPostSaveButton(): String
    fun messageLabel(): String
    fun messageHelper(): String
    fun visibilityTitle(): String
    fun documentNameFormat(): String
    fun documentNameFallback(): String
    fun deletePostButton(): String
    fun confirmTitle(): String
    fun confirmMessage(): String
    fun cancelButton(): String
    fun discardTitle(): String
    fun discardMessage(): String

    // p09: the user list (app.presentation.mapper UserListScreenMapper, InviteActionMapper, ResendActionMapper; %s is the query or the user's name)
    fun userListTitle(): String
    fun editableUserListTitle(): String
    fun addUserButtonTitle(): String
    fun searchHint(): String
    fun noSearchResultsTitle(): String
    fun noSearchResultsMessage(): String
    fun inviteActionTitle(): String
    fun inviteActionMessage(): String
    fun inviteActionSelfTitle(): String
    fun inviteActionSelfMessage(): String
    fun inviteActionFailedTitle(): String
    fun inviteActionFailedMessage(): String
    fun resendActionTitle(): String
    fun resendActionMessage(): String
    fun okText(): String
    // p09: the project member editor (app.mapper.RoleMapper)
    fun editMembersTitle(): String
    fun addMembersText(): String
    fun adminRoleHint(): String
    fun unsavedChangesTitle(): String
    fun unsavedChangesMessage(): String
    fun unsavedChangesCancelText(): String
    fun unsavedChangesConfirmText(): String
    // p09: the onboarding walkthrough's buttons (app.invite.result.InviteResultMapper)
    fun onboardingSkipText(): String
    fun onboardingLetsGoText(): String
    fun onboardingShowMeText(): String
    // p11a: the form editor (app.document.mapping.FormMapper); %s in discardMessage is the document's name
    fun addSignatureLabel(): String
    fun changeSignatureLabel(): String
    fun removeSignatureLabel(): String
    fun archivedProjectText(): String
    fun notAddedProjectText(): String
    fun cancelLabel(): String
    fun confirmLabel(): String
    fun changeClientLabel(): String
    fun selectClientLabel(): String
    fun removeClientLabel(): String
    fun clientDetailText(): String
    fun changeContractLabel(): String
    fun selectContractLabel(): String
    fun removeContractLabel(): String
    fun changeDefaultsLabel(): String
    fun discountTitle(): String
    fun markupTitle(): String
    fun markupHint(): String
    fun markupUnitHint(): String
    fun photoFallbackText(): String
    fun repeatItemText(): String
    fun repeatPhotoText(): String
    fun rowItemTitle(): String
    fun saveLabel(): String
    fun savingLabel(): String
    // p11a: the form editor's messages (app.document.edit.FormActions); %s is the document's summary
    fun subtitleFormat(): String
    fun titleFormat(): String
    fun rootDocumentMessage(): String
    fun documentMessage(): String
    fun rootEmptyMessage(): String
    fun documentEmptyMessage(): String

    // p10: the item list, the price list (app.timesheet.presentation.TimesheetResultMapper); noResultsMessage's %s is the query.
    fun timesheetTitle(): String
    fun timesheetTitleShort(): String
    fun createItemText(): String
    fun descriptionHeader(): String
    fun taxableHeader(): String
    fun rateHeader(): String
    fun noItemsTitle(): String
    fun noItemsSubtitle(): String
    fun noItemsActionText(): String
    fun noResultsMessage(): String
    fun yes(): String
    fun no(): String


    // p10: the client list (app.localized.mapping.ListingMapper) and its CSV export (app.client.SearchDispatcher);
    // noSearchResultsFormat's %s is the query, exportSubjectFormat's the business name.
    fun clientsTitle(): String
    fun selectClientTitle(): String
    fun clientSearchHint(): String
    fun noClientsTitle(): String
    fun noClientsMessage(): String
    fun emptyStateActionLabel(): String
    fun noSearchResultsFormat(): String
    fun createClientLabel(): String
    fun emailLabel(): String
    fun mobilePhoneLabel(): String
    fun homePhoneLabel(): String
    fun addressLabel(): String
    fun notesHeader(): String
    fun exportSubjectFormat(): String

    // p10: the client editor (app.localized.mapping.DetailMapper, app.client.ClientProfileEditor's messages)
    fun newClientTitle(): String
    fun editClientTitle(): String
    fun clientTitle(): String
    fun importContactLabel(): String
    fun deleteDialogTitle(): String
    fun deleteDialogMessage(): String
    fun discardDialogTitle(): String
    fun discardDialogMessage(): String
    fun discardLabel(): String
    fun informationSectionTitle(): String
    fun clientNameLabel(): String
    fun clientNameRequiredError(): String
    fun addressSectionTitle(): String
    fun otherSectionTitle(): String
    fun saveClientFailedMessage(): String
    fun deleteClientFailedMessage(): String

    // p09: the business profile: the default tax's name when a rate is saved (app.welvanex.WelvaNexViewModel), the save and delete errors (company.profile.CompanyProfileActions)
    fun displayName(): String
    fun teamSaveFailedMessage(): String
    fun teamDeleteFailedMessage(): String

    companion object {
        /** The strings for a platform locale tag; English serves every tag. */
        fun fromLocale(localeTag: String): LocalizedStrings = EnglishStrings
    }
}
