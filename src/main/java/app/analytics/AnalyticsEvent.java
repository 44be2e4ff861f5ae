/*
 * Defines the fixed set of analytics event constants, each paired with a string passed through its
 * constructor and read back by getEventName. In every constant listed, the string is the
 * constant's own name in lower case, e.g. PAYWALL_START_TRIAL holds "paywall_start_trial". The
 * name and the string are stored separately, so renaming a constant leaves its string unchanged,
 * while editing a string changes what getEventName returns for that constant. The constants carry
 * no other state, and there is no lookup from string back to constant here.
 */
package app.analytics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AnalyticsEvent {
   AUTH_OPTION_CREATE_BUSINESS_SELECTED("auth_option_create_business_selected"),
   AUTH_OPTION_LOG_IN_SELECTED("auth_option_log_in_selected"),
   AUTH_INPUT_PHONE_NUMBER("auth_input_phone_number"),
   AUTH_INPUT_VERIFICATION_CODE("auth_input_verification_code"),
   AUTH_LIST_BUSINESSES("auth_list_businesses"),
   AUTH_COMPLETED_SUCCESSFULLY("auth_completed_successfully"),
   CLIENT_LIST_EXPORTED("client_list_exported"),
   COMMENT_CREATED("comment_created"),
   COMMENT_UPDATED("comment_updated"),
   COMMENT_DELETED("comment_deleted"),
   CONTRACT_CREATED("contract_created"),
   CONTRACT_COPY_CREATED("contract_copy_created"),
   CONTRACT_DELETED("contract_deleted"),
   DOCUMENT_CREATED("document_created"),
   DOCUMENT_CREATED_COPY("document_created_copy"),
   DOCUMENT_CREATED_CONVERT_TO_INVOICE("document_created_convert_to_invoice"),
   DOCUMENT_DELETED("document_deleted"),
   PAYMENT_CREATED("payment_created"),
   PAYMENT_DELETED("payment_deleted"),
   DOCUMENT_SENT("document_sent"),
   DOCUMENT_RESEND("document_resend"),
   DOCUMENT_SHARED("document_shared"),
   DOCUMENT_SIGNED("document_signed"),
   DOCUMENT_PREVIEW_INFO_TAPPED("document_preview_info_tapped"),
   DOCUMENT_LIST_EXPORTED("document_list_exported"),
   DOCUMENT_INCLUDE_PROJECT_NAME_ENABLED("document_include_project_name_enabled"),
   DOCUMENT_INCLUDE_PROJECT_NAME_DISABLED("document_include_project_name_disabled"),
   DOCUMENT_HIDE_SUBTOTAL_COLUMN_ENABLED("document_hide_subtotal_column_enabled"),
   DOCUMENT_HIDE_SUBTOTAL_COLUMN_DISABLED("document_hide_subtotal_column_disabled"),
   DOCUMENT_INCLUDE_SIGNATURE_ENABLED("document_include_signature_enabled"),
   DOCUMENT_INCLUDE_SIGNATURE_DISABLED("document_include_signature_disabled"),
   /**
    * The five onboarding constants, numbered 0 through 4, differ only by the trailing digit, and
    * their strings carry the same digit.
    */
   ONBOARDING_PAGE_VIEWED_0("onboarding_page_viewed_0"),
   ONBOARDING_PAGE_VIEWED_1("onboarding_page_viewed_1"),
   ONBOARDING_PAGE_VIEWED_2("onboarding_page_viewed_2"),
   ONBOARDING_PAGE_VIEWED_3("onboarding_page_viewed_3"),
   ONBOARDING_PAGE_VIEWED_4("onboarding_page_viewed_4"),
   TEAM_USER_DELETED("team_user_deleted"),
   USER_ADDED("user_added"),
   USER_ADD_NETWORKING_ERROR("user_add_networking_error"),
   USER_PHONE_NUMBER_CHANGE_INITIATED("user_phone_number_change_initiated"),
   USER_PHONE_NUMBER_CHANGE_NETWORK_ERROR("user_phone_number_change_network_error"),
   USER_PHONE_NUMBER_VERIFY_COMPLETED("user_phone_number_verify_completed"),
   USER_PHONE_NUMBER_VERIFY_NETWORK_ERROR("user_phone_number_verify_network_error"),
   USER_INVITE_SMS("user_invite_sms"),
   USER_INVITE_SHARE("user_invite_share"),
   USER_INVITE_COPY("user_invite_copy"),
   USER_INVITE_SKIPPED("user_invite_skipped"),
   BUSINESS_DELETED("business_deleted"),
   CLIENT_CREATED("client_created"),
   CLIENT_DELETED("client_deleted"),
   ITEM_CREATED("item_created"),
   ITEM_DELETED("item_deleted"),
   PROJECT_CREATED("project_created"),
   PROJECT_DELETED("project_deleted"),
   PROJECT_EDIT_ARCHIVED("project_edit_archived"),
   PROJECT_EDIT_UNARCHIVED("project_edit_unarchived"),
   PROJECT_LIST_ARCHIVED("project_list_archived"),
   PROJECT_LIST_UNARCHIVED("project_list_unarchived"),
   REVIEW_REQUESTED("review_requested"),
   PAYWALL_MORE_INFO("paywall_more_info"),
   PAYWALL_START_TRIAL("paywall_start_trial"),
   PAYWALL_UPGRADE("paywall_upgrade"),
   PAYWALL_DOWNGRADE_TO_BASIC("paywall_downgrade_to_basic"),
   PAYWALL_NO_THANKS("paywall_no_thanks"),
   PAYWALL_SIGN_OUT_INITIATED("paywall_sign_out_initiated"),
   PAYWALL_SIGN_OUT_CONFIRMED("paywall_sign_out_confirmed"),
   PAYWALL_USER_DELETED("paywall_user_deleted"),
   PAYWALL_ALL_USER_DELETION_COMPLETED("paywall_all_user_deletion_completed"),
   SUBSCRIPTION_START_TRIAL("subscription_start_trial"),
   CHAT_CREATED("chat_created"),
   REFERRAL_SEND_INITIATED("referral_send_initiated"),
   POST_CREATED("post_created"),
   POST_DELETED("post_deleted"),
   POST_EMAIL_SENT("post_email_sent"),
   POST_FILES_SHARED("post_files_shared"),
   POST_PHOTOS_SHARED("post_photos_shared"),
   POST_FILE_OPENED("post_file_opened"),
   POST_FILE_SHARED("post_file_shared"),
   POST_FILE_COPY_DOWNLOADED("post_file_copy_downloaded");

   /**
    * Built from values() with Kotlin's enumEntries helper, so it holds every constant in
    * declaration order. Moving a constant in the list above changes its position here and its
    * ordinal, but not its string.
    */
   private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
   /**
    * Assigned once per constant in the constructor and final afterwards, so the string can't
    * change at runtime.
    */
   private final String eventName;

   /**
    * Enum constructors are implicitly private, so the strings in the constant list above are the
    * only values this field ever holds.
    */
   AnalyticsEvent(String eventName) {
      this.eventName = eventName;
   }

   /**
    * Returns the stored string as it is, with no use of name() or ordinal(), so only the
    * constructor argument decides the result.
    */
   public final String getEventName() {
      return this.eventName;
   }
}
