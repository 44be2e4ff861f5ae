package app.form

import app.welvanex.LocaleIdentifier
import app.contract.LocalizedStrings

/**
 * Resolves [LocaleIdentifier] enum values to localized display names.
 *
 * Maps each locale identifier to its corresponding localized string from
 * [LocalizedStrings].
 *
 * @param localizedStrings The localized strings provider for resolving display names.
 */
public class LocaleNameResolver(
    private val localizedStrings: LocalizedStrings,
) {
    /**
     * Returns the localized display name for the given [localeIdentifier].
     */
    public fun displayName(localeIdentifier: LocaleIdentifier): String =
        when (localeIdentifier) {
            /**
             * Returns the localized name for Albanian.
             */
            LocaleIdentifier.SQ -> localizedStrings.localeNameSq()

            /**
             * Returns the localized name for Albanian (Albania).
             */
            LocaleIdentifier.SQ_AL -> localizedStrings.localeNameSqAl()

            /**
             * Returns the localized name for Arabic.
             */
            LocaleIdentifier.AR -> localizedStrings.localeNameAr()

            /**
             * Returns the localized name for Arabic (Algeria).
             */
            LocaleIdentifier.AR_DZ -> localizedStrings.localeNameArDz()

            /**
             * Returns the localized name for Arabic (Bahrain).
             */
            LocaleIdentifier.AR_BH -> localizedStrings.localeNameArBh()

            /**
             * Returns the localized name for Arabic (Egypt).
             */
            LocaleIdentifier.AR_EG -> localizedStrings.localeNameArEg()

            /**
             * Returns the localized name for Arabic (Iraq).
             */
            LocaleIdentifier.AR_IQ -> localizedStrings.localeNameArIq()

            /**
             * Returns the localized name for Arabic (Jordan).
             */
            LocaleIdentifier.AR_JO -> localizedStrings.localeNameArJo()

            /**
             * Returns the localized name for Arabic (Kuwait).
             */
            LocaleIdentifier.AR_KW -> localizedStrings.localeNameArKw()

            /**
             * Returns the localized name for Arabic (Lebanon).
             */
            LocaleIdentifier.AR_LB -> localizedStrings.localeNameArLb()

            /**
             * Returns the localized name for Arabic (Libya).
             */
            LocaleIdentifier.AR_LY -> localizedStrings.localeNameArLy()

            /**
             * Returns the localized name for Arabic (Morocco).
             */
            LocaleIdentifier.AR_MA -> localizedStrings.localeNameArMa()

            /**
             * Returns the localized name for Arabic (Oman).
             */
            LocaleIdentifier.AR_OM -> localizedStrings.localeNameArOm()

            /**
             * Returns the localized name for Arabic (Qatar).
             */
            LocaleIdentifier.AR_QA -> localizedStrings.localeNameArQa()

            /**
             * Returns the localized name for Arabic (Saudi Arabia).
             */
            LocaleIdentifier.AR_SA -> localizedStrings.localeNameArSa()

            /**
             * Returns the localized name for Arabic (Sudan).
             */
            LocaleIdentifier.AR_SD -> localizedStrings.localeNameArSd()

            /**
             * Returns the localized name for Arabic (Syria).
             */
            LocaleIdentifier.AR_SY -> localizedStrings.localeNameArSy()

            /**
             * Returns the localized name for Arabic (Tunisia).
             */
            LocaleIdentifier.AR_TN -> localizedStrings.localeNameArTn()

            /**
             * Returns the localized name for Arabic (UAE).
             */
            LocaleIdentifier.AR_AE -> localizedStrings.localeNameArAe()

            /**
             * Returns the localized name for Arabic (Yemen).
             */
            LocaleIdentifier.AR_YE -> localizedStrings.localeNameArYe()

            /**
             * Returns the localized name for Belarusian.
             */
            LocaleIdentifier.BE -> localizedStrings.localeNameBe()

            /**
             * Returns the localized name for Belarusian (Belarus).
             */
            LocaleIdentifier.BE_BY -> localizedStrings.localeNameBeBy()

            /**
             * Returns the localized name for Bulgarian.
             */
            LocaleIdentifier.BG -> localizedStrings.localeNameBg()

            /**
             * Returns the localized name for Bulgarian (Bulgaria).
             */
            LocaleIdentifier.BG_BG -> localizedStrings.localeNameBgBg()

            /**
             * Returns the localized name for Catalan.
             */
            LocaleIdentifier.CA -> localizedStrings.localeNameCa()

            /**
             * Returns the localized name for Catalan (Spain).
             */
            LocaleIdentifier.CA_ES -> localizedStrings.localeNameCaEs()

            /**
             * Returns the localized name for Chinese.
             */
            LocaleIdentifier.ZH -> localizedStrings.localeNameZh()

            /**
             * Returns the localized name for Chinese (China).
             */
            LocaleIdentifier.ZH_CN -> localizedStrings.localeNameZhCn()

            /**
             * Returns the localized name for Chinese (Hong Kong).
             */
            LocaleIdentifier.ZH_HK -> localizedStrings.localeNameZhHk()

            /**
             * Returns the localized name for Chinese (Singapore).
             */
            LocaleIdentifier.ZH_SG -> localizedStrings.localeNameZhSg()

            /**
             * Returns the localized name for Chinese (Taiwan).
             */
            LocaleIdentifier.ZH_TW -> localizedStrings.localeNameZhTw()

            /**
             * Returns the localized name for Croatian.
             */
            LocaleIdentifier.HR -> localizedStrings.localeNameHr()

            /**
             * Returns the localized name for Croatian (Croatia).
             */
            LocaleIdentifier.HR_HR -> localizedStrings.localeNameHrHr()

            /**
             * Returns the localized name for Czech.
             */
            LocaleIdentifier.CS -> localizedStrings.localeNameCs()

            /**
             * Returns the localized name for Czech (Czech Republic).
             */
            LocaleIdentifier.CS_CZ -> localizedStrings.localeNameCsCz()

            /**
             * Returns the localized name for Danish.
             */
            LocaleIdentifier.DA -> localizedStrings.localeNameDa()

            /**
             * Returns the localized name for Danish (Denmark).
             */
            LocaleIdentifier.DA_DK -> localizedStrings.localeNameDaDk()

            /**
             * Returns the localized name for Dutch.
             */
            LocaleIdentifier.NL -> localizedStrings.localeNameNl()

            /**
             * Returns the localized name for Dutch (Belgium).
             */
            LocaleIdentifier.NL_BE -> localizedStrings.localeNameNlBe()

            /**
             * Returns the localized name for Dutch (Netherlands).
             */
            LocaleIdentifier.NL_NL -> localizedStrings.localeNameNlNl()

            /**
             * Returns the localized name for English.
             */
            LocaleIdentifier.EN -> localizedStrings.localeNameEn()

            /**
             * Returns the localized name for English (Australia).
             */
            LocaleIdentifier.EN_AU -> localizedStrings.localeNameEnAu()

            /**
             * Returns the localized name for English (Canada).
             */
            LocaleIdentifier.EN_CA -> localizedStrings.localeNameEnCa()

            /**
             * Returns the localized name for English (India).
             */
            LocaleIdentifier.EN_IN -> localizedStrings.localeNameEnIn()

            /**
             * Returns the localized name for English (Ireland).
             */
            LocaleIdentifier.EN_IE -> localizedStrings.localeNameEnIe()

            /**
             * Returns the localized name for English (Malta).
             */
            LocaleIdentifier.EN_MT -> localizedStrings.localeNameEnMt()

            /**
             * Returns the localized name for English (New Zealand).
             */
            LocaleIdentifier.EN_NZ -> localizedStrings.localeNameEnNz()

            /**
             * Returns the localized name for English (Philippines).
             */
            LocaleIdentifier.EN_PH -> localizedStrings.localeNameEnPh()

            /**
             * Returns the localized name for English (Singapore).
             */
            LocaleIdentifier.EN_SG -> localizedStrings.localeNameEnSg()

            /**
             * Returns the localized name for English (South Africa).
             */
            LocaleIdentifier.EN_ZA -> localizedStrings.localeNameEnZa()

            /**
             * Returns the localized name for English (UK).
             */
            LocaleIdentifier.EN_GB -> localizedStrings.localeNameEnGb()

            /**
             * Returns the localized name for English (US).
             */
            LocaleIdentifier.EN_US -> localizedStrings.localeNameEnUs()

            /**
             * Returns the localized name for Estonian.
             */
            LocaleIdentifier.ET -> localizedStrings.localeNameEt()

            /**
             * Returns the localized name for Estonian (Estonia).
             */
            LocaleIdentifier.ET_EE -> localizedStrings.localeNameEtEe()

            /**
             * Returns the localized name for Finnish.
             */
            LocaleIdentifier.FI -> localizedStrings.localeNameFi()

            /**
             * Returns the localized name for Finnish (Finland).
             */
            LocaleIdentifier.FI_FI -> localizedStrings.localeNameFiFi()

            /**
             * Returns the localized name for French.
             */
            LocaleIdentifier.FR -> localizedStrings.localeNameFr()

            /**
             * Returns the localized name for French (Belgium).
             */
            LocaleIdentifier.FR_BE -> localizedStrings.localeNameFrBe()

            /**
             * Returns the localized name for French (Canada).
             */
            LocaleIdentifier.FR_CA -> localizedStrings.localeNameFrCa()

            /**
             * Returns the localized name for French (France).
             */
            LocaleIdentifier.FR_FR -> localizedStrings.localeNameFrFr()

            /**
             * Returns the localized name for French (Luxembourg).
             */
            LocaleIdentifier.FR_LU -> localizedStrings.localeNameFrLu()

            /**
             * Returns the localized name for French (Switzerland).
             */
            LocaleIdentifier.FR_CH -> localizedStrings.localeNameFrCh()

            /**
             * Returns the localized name for German.
             */
            LocaleIdentifier.DE -> localizedStrings.localeNameDe()

            /**
             * Returns the localized name for German (Austria).
             */
            LocaleIdentifier.DE_AT -> localizedStrings.localeNameDeAt()

            /**
             * Returns the localized name for German (Germany).
             */
            LocaleIdentifier.DE_DE -> localizedStrings.localeNameDeDe()

            /**
             * Returns the localized name for German (Greece).
             */
            LocaleIdentifier.DE_GR -> localizedStrings.localeNameDeGr()

            /**
             * Returns the localized name for German (Luxembourg).
             */
            LocaleIdentifier.DE_LU -> localizedStrings.localeNameDeLu()

            /**
             * Returns the localized name for German (Switzerland).
             */
            LocaleIdentifier.DE_CH -> localizedStrings.localeNameDeCh()

            /**
             * Returns the localized name for Greek.
             */
            LocaleIdentifier.EL -> localizedStrings.localeNameEl()

            /**
             * Returns the localized name for Greek (Cyprus).
             */
            LocaleIdentifier.EL_CY -> localizedStrings.localeNameElCy()

            /**
             * Returns the localized name for Greek (Greece).
             */
            LocaleIdentifier.EL_GR -> localizedStrings.localeNameElGr()

            /**
             * Returns the localized name for Hebrew.
             */
            LocaleIdentifier.HE -> localizedStrings.localeNameHe()

            /**
             * Returns the localized name for Hebrew (Israel).
             */
            LocaleIdentifier.HE_IL -> localizedStrings.localeNameHeIl()

            /**
             * Returns the localized name for Hindi.
             */
            LocaleIdentifier.HI -> localizedStrings.localeNameHi()

            /**
             * Returns the localized name for Hindi (India).
             */
            LocaleIdentifier.HI_IN -> localizedStrings.localeNameHiIn()

            /**
             * Returns the localized name for Hungarian.
             */
            LocaleIdentifier.HU -> localizedStrings.localeNameHu()

            /**
             * Returns the localized name for Hungarian (Hungary).
             */
            LocaleIdentifier.HU_HU -> localizedStrings.localeNameHuHu()

            /**
             * Returns the localized name for Icelandic.
             */
            LocaleIdentifier.IS -> localizedStrings.localeNameIs()

            /**
             * Returns the localized name for Icelandic (Iceland).
             */
            LocaleIdentifier.IS_IS -> localizedStrings.localeNameIsIs()

            /**
             * Returns the localized name for Indonesian.
             */
            LocaleIdentifier.ID -> localizedStrings.localeNameId()

            /**
             * Returns the localized name for Indonesian (Indonesia).
             */
            LocaleIdentifier.ID_ID -> localizedStrings.localeNameIdId()

            /**
             * Returns the localized name for Irish.
             */
            LocaleIdentifier.GA -> localizedStrings.localeNameGa()

            /**
             * Returns the localized name for Irish (Ireland).
             */
            LocaleIdentifier.GA_IE -> localizedStrings.localeNameGaIe()

            /**
             * Returns the localized name for Italian.
             */
            LocaleIdentifier.IT -> localizedStrings.localeNameIt()

            /**
             * Returns the localized name for Italian (Italy).
             */
            LocaleIdentifier.IT_IT -> localizedStrings.localeNameItIt()

            /**
             * Returns the localized name for Italian (Switzerland).
             */
            LocaleIdentifier.IT_CH -> localizedStrings.localeNameItCh()

            /**
             * Returns the localized name for Japanese.
             */
            LocaleIdentifier.JA -> localizedStrings.localeNameJa()

            /**
             * Returns the localized name for Japanese (Japan).
             */
            LocaleIdentifier.JA_JP -> localizedStrings.localeNameJaJp()

            /**
             * Returns the localized name for Japanese (Japan, Japanese calendar).
             */
            LocaleIdentifier.JA_JP_U_CA_JAPANESE_X_LVARIANT_JP -> localizedStrings.localeNameJaJpUCaJapaneseXLvariantJp()

            /**
             * Returns the localized name for Korean.
             */
            LocaleIdentifier.KO -> localizedStrings.localeNameKo()

            /**
             * Returns the localized name for Korean (South Korea).
             */
            LocaleIdentifier.KO_KR -> localizedStrings.localeNameKoKr()

            /**
             * Returns the localized name for Latvian.
             */
            LocaleIdentifier.LV -> localizedStrings.localeNameLv()

            /**
             * Returns the localized name for Latvian (Latvia).
             */
            LocaleIdentifier.LV_LV -> localizedStrings.localeNameLvLv()

            /**
             * Returns the localized name for Lithuanian.
             */
            LocaleIdentifier.LT -> localizedStrings.localeNameLt()

            /**
             * Returns the localized name for Lithuanian (Lithuania).
             */
            LocaleIdentifier.LT_LT -> localizedStrings.localeNameLtLt()

            /**
             * Returns the localized name for Macedonian.
             */
            LocaleIdentifier.MK -> localizedStrings.localeNameMk()

            /**
             * Returns the localized name for Macedonian (Macedonia).
             */
            LocaleIdentifier.MK_MK -> localizedStrings.localeNameMkMk()

            /**
             * Returns the localized name for Malay.
             */
            LocaleIdentifier.MS -> localizedStrings.localeNameMs()

            /**
             * Returns the localized name for Malay (Malaysia).
             */
            LocaleIdentifier.MS_MY -> localizedStrings.localeNameMsMy()

            /**
             * Returns the localized name for Maltese.
             */
            LocaleIdentifier.MT -> localizedStrings.localeNameMt()

            /**
             * Returns the localized name for Maltese (Malta).
             */
            LocaleIdentifier.MT_MT -> localizedStrings.localeNameMtMt()

            /**
             * Returns the localized name for Norwegian.
             */
            LocaleIdentifier.NO -> localizedStrings.localeNameNo()

            /**
             * Returns the localized name for Norwegian (Norway).
             */
            LocaleIdentifier.NO_NO -> localizedStrings.localeNameNoNo()

            /**
             * Returns the localized name for Norwegian Nynorsk (Norway).
             */
            LocaleIdentifier.NN_NO -> localizedStrings.localeNameNnNo()

            /**
             * Returns the localized name for Polish.
             */
            LocaleIdentifier.PL -> localizedStrings.localeNamePl()

            /**
             * Returns the localized name for Polish (Poland).
             */
            LocaleIdentifier.PL_PL -> localizedStrings.localeNamePlPl()

            /**
             * Returns the localized name for Portuguese.
             */
            LocaleIdentifier.PT -> localizedStrings.localeNamePt()

            /**
             * Returns the localized name for Portuguese (Brazil).
             */
            LocaleIdentifier.PT_BR -> localizedStrings.localeNamePtBr()

            /**
             * Returns the localized name for Portuguese (Portugal).
             */
            LocaleIdentifier.PT_PT -> localizedStrings.localeNamePtPt()

            /**
             * Returns the localized name for Romanian.
             */
            LocaleIdentifier.RO -> localizedStrings.localeNameRo()

            /**
             * Returns the localized name for Romanian (Romania).
             */
            LocaleIdentifier.RO_RO -> localizedStrings.localeNameRoRo()

            /**
             * Returns the localized name for Russian.
             */
            LocaleIdentifier.RU -> localizedStrings.localeNameRu()

            /**
             * Returns the localized name for Russian (Russia).
             */
            LocaleIdentifier.RU_RU -> localizedStrings.localeNameRuRu()

            /**
             * Returns the localized name for Serbian.
             */
            LocaleIdentifier.SR -> localizedStrings.localeNameSr()

            /**
             * Returns the localized name for Serbian (Bosnia and Herzegovina).
             */
            LocaleIdentifier.SR_BA -> localizedStrings.localeNameSrBa()

            /**
             * Returns the localized name for Serbian (Latin).
             */
            LocaleIdentifier.SR_LATN -> localizedStrings.localeNameSrLatn()

            /**
             * Returns the localized name for Serbian (Latin, Bosnia).
             */
            LocaleIdentifier.SR_LATN_BA -> localizedStrings.localeNameSrLatnBa()

            /**
             * Returns the localized name for Serbian (Latin, Montenegro).
             */
            LocaleIdentifier.SR_LATN_ME -> localizedStrings.localeNameSrLatnMe()

            /**
             * Returns the localized name for Serbian (Latin, Serbia).
             */
            LocaleIdentifier.SR_LATN_RS -> localizedStrings.localeNameSrLatnRs()

            /**
             * Returns the localized name for Serbian (Montenegro).
             */
            LocaleIdentifier.SR_ME -> localizedStrings.localeNameSrMe()

            /**
             * Returns the localized name for Serbian (Serbia and Montenegro).
             */
            LocaleIdentifier.SR_CS -> localizedStrings.localeNameSrCs()

            /**
             * Returns the localized name for Serbian (Serbia).
             */
            LocaleIdentifier.SR_RS -> localizedStrings.localeNameSrRs()

            /**
             * Returns the localized name for Slovak.
             */
            LocaleIdentifier.SK -> localizedStrings.localeNameSk()

            /**
             * Returns the localized name for Slovak (Slovakia).
             */
            LocaleIdentifier.SK_SK -> localizedStrings.localeNameSkSk()

            /**
             * Returns the localized name for Slovenian.
             */
            LocaleIdentifier.SL -> localizedStrings.localeNameSl()

            /**
             * Returns the localized name for Slovenian (Slovenia).
             */
            LocaleIdentifier.SL_SI -> localizedStrings.localeNameSlSi()

            /**
             * Returns the localized name for Spanish.
             */
            LocaleIdentifier.ES -> localizedStrings.localeNameEs()

            /**
             * Returns the localized name for Spanish (Argentina).
             */
            LocaleIdentifier.ES_AR -> localizedStrings.localeNameEsAr()

            /**
             * Returns the localized name for Spanish (Bolivia).
             */
            LocaleIdentifier.ES_BO -> localizedStrings.localeNameEsBo()

            /**
             * Returns the localized name for Spanish (Chile).
             */
            LocaleIdentifier.ES_CL -> localizedStrings.localeNameEsCl()

            /**
             * Returns the localized name for Spanish (Colombia).
             */
            LocaleIdentifier.ES_CO -> localizedStrings.localeNameEsCo()

            /**
             * Returns the localized name for Spanish (Costa Rica).
             */
            LocaleIdentifier.ES_CR -> localizedStrings.localeNameEsCr()

            /**
             * Returns the localized name for Spanish (Cuba).
             */
            LocaleIdentifier.ES_CU -> localizedStrings.localeNameEsCu()

            /**
             * Returns the localized name for Spanish (Dominican Republic).
             */
            LocaleIdentifier.ES_DO -> localizedStrings.localeNameEsDo()

            /**
             * Returns the localized name for Spanish (Ecuador).
             */
            LocaleIdentifier.ES_EC -> localizedStrings.localeNameEsEc()

            /**
             * Returns the localized name for Spanish (El Salvador).
             */
            LocaleIdentifier.ES_SV -> localizedStrings.localeNameEsSv()

            /**
             * Returns the localized name for Spanish (Guatemala).
             */
            LocaleIdentifier.ES_GT -> localizedStrings.localeNameEsGt()

            /**
             * Returns the localized name for Spanish (Honduras).
             */
            LocaleIdentifier.ES_HN -> localizedStrings.localeNameEsHn()

            /**
             * Returns the localized name for Spanish (Mexico).
             */
            LocaleIdentifier.ES_MX -> localizedStrings.localeNameEsMx()

            /**
             * Returns the localized name for Spanish (Nicaragua).
             */
            LocaleIdentifier.ES_NI -> localizedStrings.localeNameEsNi()

            /**
             * Returns the localized name for Spanish (Panama).
             */
            LocaleIdentifier.ES_PA -> localizedStrings.localeNameEsPa()

            /**
             * Returns the localized name for Spanish (Paraguay).
             */
            LocaleIdentifier.ES_PY -> localizedStrings.localeNameEsPy()

            /**
             * Returns the localized name for Spanish (Peru).
             */
            LocaleIdentifier.ES_PE -> localizedStrings.localeNameEsPe()

            /**
             * Returns the localized name for Spanish (Puerto Rico).
             */
            LocaleIdentifier.ES_PR -> localizedStrings.localeNameEsPr()

            /**
             * Returns the localized name for Spanish (Spain).
             */
            LocaleIdentifier.ES_ES -> localizedStrings.localeNameEsEs()

            /**
             * Returns the localized name for Spanish (United States).
             */
            LocaleIdentifier.ES_US -> localizedStrings.localeNameEsUs()

            /**
             * Returns the localized name for Spanish (Uruguay).
             */
            LocaleIdentifier.ES_UY -> localizedStrings.localeNameEsUy()

            /**
             * Returns the localized name for Spanish (Venezuela).
             */
            LocaleIdentifier.ES_VE -> localizedStrings.localeNameEsVe()

            /**
             * Returns the localized name for Swedish.
             */
            LocaleIdentifier.SV -> localizedStrings.localeNameSv()

            /**
             * Returns the localized name for Swedish (Sweden).
             */
            LocaleIdentifier.SV_SE -> localizedStrings.localeNameSvSe()

            /**
             * Returns the localized name for Thai.
             */
            LocaleIdentifier.TH -> localizedStrings.localeNameTh()

            /**
             * Returns the localized name for Thai (Thailand).
             */
            LocaleIdentifier.TH_TH -> localizedStrings.localeNameThTh()

            /**
             * Returns the localized name for Thai (Thailand, Thai numerals).
             */
            LocaleIdentifier.TH_TH_U_NU_THAI_X_LVARIANT_TH -> localizedStrings.localeNameThThUNuThaiXLvariantTh()

            /**
             * Returns the localized name for Turkish.
             */
            LocaleIdentifier.TR -> localizedStrings.localeNameTr()

            /**
             * Returns the localized name for Turkish (Turkey).
             */
            LocaleIdentifier.TR_TR -> localizedStrings.localeNameTrTr()

            /**
             * Returns the localized name for Ukrainian.
             */
            LocaleIdentifier.UK -> localizedStrings.localeNameUk()

            /**
             * Returns the localized name for Ukrainian (Ukraine).
             */
            LocaleIdentifier.UK_UA -> localizedStrings.localeNameUkUa()

            /**
             * Returns the localized name for Vietnamese.
             */
            LocaleIdentifier.VI -> localizedStrings.localeNameVi()

            /**
             * Returns the localized name for Vietnamese (Vietnam).
             */
            LocaleIdentifier.VI_VN -> localizedStrings.localeNameViVn()
        }
}
