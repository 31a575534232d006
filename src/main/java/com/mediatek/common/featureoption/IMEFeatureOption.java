/*
 * Holds build-time switches for input-method features and system locales, plus the product locale
 * list, the default Latin keyboard languages and the default input method name. The class has no
 * methods, and its fields do not depend on one another. The boolean and String fields are
 * compile-time constants, so Java copies their values into each class that reads them. A changed
 * value therefore takes effect in a reader only after that reader is recompiled.
 */
package com.mediatek.common.featureoption;

public final class IMEFeatureOption {
    /**
     * Input-method feature flags. Each one is a separate constant, and nothing in this class makes
     * the script-specific flags below depend on MTK_IME_SUPPORT further down.
     */
    public static final boolean MTK_IME_TURKISH_SUPPORT = false;
    public static final boolean MTK_IME_VIETNAM_SUPPORT = false;
    public static final boolean MTK_IME_ZHUYIN_SUPPORT = false;
    public static final boolean MTK_IME_STROKE_SUPPORT = true;
    public static final boolean MTK_IME_HANDWRITING_SUPPORT = true;
    /**
     * Locale switches come in pairs: a language flag and a language-plus-region flag. In the
     * values shown, a language flag is true exactly when at least one of its regional flags is
     * true. For example, JA and JA_JP are both false, while DE is true because DE_AT and DE_DE are
     * true even though DE_CH and DE_LI are false.
     */
    public static final boolean SYS_LOCALE_AR = true;
    public static final boolean SYS_LOCALE_AR_EG = true;
    public static final boolean SYS_LOCALE_BG = true;
    public static final boolean SYS_LOCALE_BG_BG = true;
    public static final boolean SYS_LOCALE_CS = true;
    public static final boolean SYS_LOCALE_CS_CZ = true;
    public static final boolean SYS_LOCALE_DA = true;
    public static final boolean SYS_LOCALE_DA_DK = true;
    public static final boolean SYS_LOCALE_DE = true;
    public static final boolean SYS_LOCALE_DE_AT = true;
    public static final boolean SYS_LOCALE_DE_CH = false;
    public static final boolean SYS_LOCALE_DE_DE = true;
    public static final boolean SYS_LOCALE_DE_LI = false;
    public static final boolean SYS_LOCALE_EL = true;
    public static final boolean SYS_LOCALE_EL_GR = true;
    public static final boolean SYS_LOCALE_EN = true;
    public static final boolean SYS_LOCALE_EN_AU = false;
    public static final boolean SYS_LOCALE_EN_GB = true;
    public static final boolean SYS_LOCALE_EN_NZ = false;
    public static final boolean SYS_LOCALE_EN_SG = false;
    public static final boolean SYS_LOCALE_EN_US = true;
    public static final boolean SYS_LOCALE_ES = true;
    public static final boolean SYS_LOCALE_ES_ES = true;
    public static final boolean SYS_LOCALE_ES_US = true;
    public static final boolean SYS_LOCALE_FI = true;
    public static final boolean SYS_LOCALE_FI_FI = true;
    public static final boolean SYS_LOCALE_FR = true;
    public static final boolean SYS_LOCALE_FR_BE = false;
    public static final boolean SYS_LOCALE_FR_CA = false;
    public static final boolean SYS_LOCALE_FR_CH = false;
    public static final boolean SYS_LOCALE_FR_FR = true;
    public static final boolean SYS_LOCALE_HR = true;
    public static final boolean SYS_LOCALE_HR_HR = true;
    public static final boolean SYS_LOCALE_HU = true;
    public static final boolean SYS_LOCALE_HU_HU = true;
    public static final boolean SYS_LOCALE_IN = true;
    public static final boolean SYS_LOCALE_IN_ID = true;
    public static final boolean SYS_LOCALE_IT = true;
    public static final boolean SYS_LOCALE_IT_CH = false;
    public static final boolean SYS_LOCALE_IT_IT = true;
    public static final boolean SYS_LOCALE_IW = true;
    public static final boolean SYS_LOCALE_IW_IL = true;
    public static final boolean SYS_LOCALE_JA = false;
    public static final boolean SYS_LOCALE_JA_JP = false;
    public static final boolean SYS_LOCALE_KM = true;
    public static final boolean SYS_LOCALE_KM_KH = true;
    public static final boolean SYS_LOCALE_KO = true;
    public static final boolean SYS_LOCALE_KO_KR = true;
    public static final boolean SYS_LOCALE_LT = true;
    public static final boolean SYS_LOCALE_LT_LT = true;
    public static final boolean SYS_LOCALE_LV = true;
    public static final boolean SYS_LOCALE_LV_LV = true;
    public static final boolean SYS_LOCALE_MS = true;
    public static final boolean SYS_LOCALE_MS_MY = true;
    public static final boolean SYS_LOCALE_MY = true;
    public static final boolean SYS_LOCALE_MY_MM = true;
    public static final boolean SYS_LOCALE_NB = true;
    public static final boolean SYS_LOCALE_NB_NO = true;
    public static final boolean SYS_LOCALE_NL = true;
    public static final boolean SYS_LOCALE_NL_BE = false;
    public static final boolean SYS_LOCALE_NL_NL = true;
    public static final boolean SYS_LOCALE_PL = true;
    public static final boolean SYS_LOCALE_PL_PL = true;
    public static final boolean SYS_LOCALE_PT = true;
    public static final boolean SYS_LOCALE_PT_BR = true;
    public static final boolean SYS_LOCALE_PT_PT = true;
    public static final boolean SYS_LOCALE_RO = true;
    public static final boolean SYS_LOCALE_RO_RO = true;
    public static final boolean SYS_LOCALE_RU = true;
    public static final boolean SYS_LOCALE_RU_RU = true;
    public static final boolean SYS_LOCALE_SK = true;
    public static final boolean SYS_LOCALE_SK_SK = true;
    public static final boolean SYS_LOCALE_SV = true;
    public static final boolean SYS_LOCALE_SV_SE = true;
    public static final boolean SYS_LOCALE_TH = true;
    public static final boolean SYS_LOCALE_TH_TH = true;
    public static final boolean SYS_LOCALE_TL = true;
    public static final boolean SYS_LOCALE_TL_PH = true;
    public static final boolean SYS_LOCALE_TR = true;
    public static final boolean SYS_LOCALE_TR_TR = true;
    public static final boolean SYS_LOCALE_UK = true;
    public static final boolean SYS_LOCALE_UK_UA = true;
    public static final boolean SYS_LOCALE_VI = true;
    public static final boolean SYS_LOCALE_VI_VN = true;
    public static final boolean SYS_LOCALE_ZH = true;
    public static final boolean SYS_LOCALE_ZH_CN = true;
    public static final boolean SYS_LOCALE_ZH_TW = true;
    /**
     * Tags here use language_REGION with an underscore. The 40 entries match, one to one, the
     * regional SYS_LOCALE flags set to true above. Adding or dropping a locale therefore means
     * changing both the flag and this list. As an array, this field is not a compile-time
     * constant, so readers see its contents at run time rather than an inlined copy.
     */
    public static final String[] PRODUCT_LOCALES = {
    "en_US",
    "es_ES",
    "zh_CN",
    "zh_TW",
    "ru_RU",
    "pt_BR",
    "fr_FR",
    "de_DE",
    "tr_TR",
    "it_IT",
    "in_ID",
    "ms_MY",
    "vi_VN",
    "ar_EG",
    "th_TH",
    "pt_PT",
    "nl_NL",
    "el_GR",
    "hu_HU",
    "tl_PH",
    "ro_RO",
    "cs_CZ",
    "iw_IL",
    "my_MM",
    "km_KH",
    "ko_KR",
    "pl_PL",
    "es_US",
    "bg_BG",
    "hr_HR",
    "lv_LV",
    "lt_LT",
    "sk_SK",
    "uk_UA",
    "de_AT",
    "da_DK",
    "fi_FI",
    "nb_NO",
    "sv_SE",
    "en_GB"
    };
    /**
     * Unlike PRODUCT_LOCALES, these entries use a hyphenated tag ("en-US") or a bare language code
     * ("fr", "ru"). They cannot be matched against that list as plain strings without converting
     * the separator and allowing for a missing region.
     */
    public static final String[] DEFAULT_LATIN_IME_LANGUAGES = {
        "en-US",
        "fr",
        "ru"
    };
    /**
     * A fully qualified class name stored as a plain String constant, so it is inlined into
     * readers just like the boolean flags.
     */
    public static final String DEFAULT_INPUT_METHOD = "com.android.inputmethod.latin.LatinIME";

    /**
     * MTK_IME_SUPPORT is false here while the Pinyin flag below is true, and the stroke and
     * handwriting flags above are also true. These are independent values; which of them wins is
     * decided wherever they are read.
     */
    public static final boolean MTK_IME_SUPPORT = false;

    public static final boolean MTK_IME_PINYIN_SUPPORT = true;
}
