/*
 * Holds one survey's display and reward settings: layout percentages, HTML content, colors for the
 * mediation top and bottom views, image assets and survey metrics. toSurveyParams passes the price
 * and metric fields on as a SurveyParams, and hasIntrusion reads the intrusion setting. As a plain
 * class rather than a data class it would compare by identity, so equals and hashCode are written
 * out over every property. toString prints intrusion through IntrusionText.of.
 */
package app.survey

import app.params.SurveyParams

class SurveyConfiguration(
    val containsSurvey: Boolean?,
    val intrusion: Int,
    val widthPercentage: Int,
    val heightPercentage: Int,
    val content: String,
    val surveyId: Int,
    val mobileData: String,
    val indicatorAsset: ImageAsset?,
    val backgroundColor: String,
    val shortSurvey: Boolean,
    val surveyPrice: Int,
    val videoEnabled: Boolean,
    val videoColor: String,
    val closeOnTouch: Boolean,
    val clearCache: Boolean,
    val hasAcceptedTerms: Boolean,
    val hasEmail: Boolean,
    val mediationTopViewBackgroundColor: String,
    val mediationTopViewSeparatorBackgroundColor: String,
    val mediationTopViewTextColor: String,
    val mediationBottomViewBackgroundColor: String,
    val mediationBottomViewSeparatorBackgroundColor: String,
    val mediationBottomViewTextColor: String,
    val mediationTopViewProgressBackgroundColor: String,
    val surveyLengthOfInterview: Int?,
    val surveyIncidenceRate: Int?,
    val surveyClass: String?,
    val rewardName: String?,
    val rewardValue: Int?,
    val errorHtmlContent: String,
    val remainingCompletes: Int?,
    val mediationTopLogoAsset: ImageAsset?,
    val assets: List<ImageAsset>,
) {

    /**
     * Passes seven fields into SurveyParams by position, so their order here has to follow the
     * order of the SurveyParams constructor parameters. Nullable metrics such as
     * surveyIncidenceRate pass through as null unchanged.
     */
    fun toSurveyParams(): SurveyParams {
        return SurveyParams(
            surveyPrice,
            surveyIncidenceRate,
            surveyLengthOfInterview,
            surveyClass,
            rewardName,
            rewardValue,
            remainingCompletes
        )
    }

    /**
     * True when the intrusion value is 2.
     */
    fun hasIntrusion() = intrusion == 2

    /**
     * Returns false at the first property that differs, in declaration order. indicatorAsset,
     * mediationTopLogoAsset and the assets list compare through ImageAsset's own equals, and
     * assets must hold equal items in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SurveyConfiguration) return false

        // containsSurvey is nullable, so null matches only null and is distinct from false.
        if (containsSurvey != other.containsSurvey) return false
        if (intrusion != other.intrusion) return false
        if (widthPercentage != other.widthPercentage) return false
        if (heightPercentage != other.heightPercentage) return false
        if (content != other.content) return false
        if (surveyId != other.surveyId) return false
        if (mobileData != other.mobileData) return false
        if (indicatorAsset != other.indicatorAsset) return false
        if (backgroundColor != other.backgroundColor) return false
        if (shortSurvey != other.shortSurvey) return false
        if (surveyPrice != other.surveyPrice) return false
        if (videoEnabled != other.videoEnabled) return false
        if (videoColor != other.videoColor) return false
        if (closeOnTouch != other.closeOnTouch) return false
        if (clearCache != other.clearCache) return false
        if (hasAcceptedTerms != other.hasAcceptedTerms) return false
        if (hasEmail != other.hasEmail) return false
        if (mediationTopViewBackgroundColor != other.mediationTopViewBackgroundColor) return false
        if (mediationTopViewSeparatorBackgroundColor != other.mediationTopViewSeparatorBackgroundColor) return false
        if (mediationTopViewTextColor != other.mediationTopViewTextColor) return false
        if (mediationBottomViewBackgroundColor != other.mediationBottomViewBackgroundColor) return false
        if (mediationBottomViewSeparatorBackgroundColor != other.mediationBottomViewSeparatorBackgroundColor) return false
        if (mediationBottomViewTextColor != other.mediationBottomViewTextColor) return false
        if (mediationTopViewProgressBackgroundColor != other.mediationTopViewProgressBackgroundColor) return false
        if (surveyLengthOfInterview != other.surveyLengthOfInterview) return false
        if (surveyIncidenceRate != other.surveyIncidenceRate) return false
        if (surveyClass != other.surveyClass) return false
        if (rewardName != other.rewardName) return false
        if (rewardValue != other.rewardValue) return false
        if (errorHtmlContent != other.errorHtmlContent) return false
        if (remainingCompletes != other.remainingCompletes) return false
        if (mediationTopLogoAsset != other.mediationTopLogoAsset) return false
        if (assets != other.assets) return false

        return true
    }

    /**
     * Combines properties as result = 31 * result + h in the order that equals checks them. Any
     * new property has to be added to equals, here and to toString at once, so that equal objects
     * keep hashing alike.
     */
    override fun hashCode(): Int {
        // A null containsSurvey starts result at 0, while true and false start it at the
        // Boolean.hashCode values 1231 and 1237.
        var result = containsSurvey?.hashCode() ?: 0
        // intrusion enters the hash through IntrusionHash.of rather than as the raw Int that
        // equals compares. Objects with equal intrusion values therefore hash alike only as long
        // as that call returns the same value for the same input.
        result = 31 * result + IntrusionHash.of(intrusion)
        // Plain Ints add their own value: with a result of r and a widthPercentage of 80, this
        // step gives 31 * r + 80.
        result = 31 * result + widthPercentage
        result = 31 * result + heightPercentage
        result = 31 * result + content.hashCode()
        result = 31 * result + surveyId
        result = 31 * result + mobileData.hashCode()
        result = 31 * result + (indicatorAsset?.hashCode() ?: 0)
        result = 31 * result + backgroundColor.hashCode()
        // Non-null Booleans add 1 or 0 here rather than 1231 or 1237.
        result = 31 * result + (if (shortSurvey) 1 else 0)
        result = 31 * result + surveyPrice
        result = 31 * result + (if (videoEnabled) 1 else 0)
        result = 31 * result + videoColor.hashCode()
        result = 31 * result + (if (closeOnTouch) 1 else 0)
        result = 31 * result + (if (clearCache) 1 else 0)
        result = 31 * result + (if (hasAcceptedTerms) 1 else 0)
        result = 31 * result + (if (hasEmail) 1 else 0)
        result = 31 * result + mediationTopViewBackgroundColor.hashCode()
        result = 31 * result + mediationTopViewSeparatorBackgroundColor.hashCode()
        result = 31 * result + mediationTopViewTextColor.hashCode()
        result = 31 * result + mediationBottomViewBackgroundColor.hashCode()
        result = 31 * result + mediationBottomViewSeparatorBackgroundColor.hashCode()
        result = 31 * result + mediationBottomViewTextColor.hashCode()
        result = 31 * result + mediationTopViewProgressBackgroundColor.hashCode()
        // A null and a 0 surveyLengthOfInterview both add 0 and so hash alike, though equals tells
        // them apart; unequal objects are allowed to share a hash.
        result = 31 * result + (surveyLengthOfInterview ?: 0)
        result = 31 * result + (surveyIncidenceRate ?: 0)
        result = 31 * result + (surveyClass?.hashCode() ?: 0)
        result = 31 * result + (rewardName?.hashCode() ?: 0)
        result = 31 * result + (rewardValue ?: 0)
        result = 31 * result + (errorHtmlContent.hashCode())
        result = 31 * result + (remainingCompletes ?: 0)
        result = 31 * result + (mediationTopLogoAsset?.hashCode() ?: 0)
        // List.hashCode mixes element hashes in order, so the same assets in another order usually
        // give a different hash. This matches the order-sensitive list comparison in equals.
        result = 31 * result + assets.hashCode()
        return result
    }

    /**
     * Prints properties in declaration order after a fixed prefix string, with intrusion shown
     * through IntrusionText.of rather than as its number.
     */
    override fun toString(): String {
        return "PollfishConfiguration(" +
                "containsSurvey=$containsSurvey, " +
                "intrusion=${IntrusionText.of(intrusion)}, " +
                "widthPercentage=$widthPercentage, " +
                "heightPercentage=$heightPercentage, " +
                "content=$content, " +
                "surveyId=$surveyId, " +
                "mobileData=$mobileData, " +
                "indicatorAsset=$indicatorAsset, " +
                "backgroundColor=$backgroundColor, " +
                "shortSurvey=$shortSurvey, " +
                "surveyPrice=$surveyPrice, " +
                "videoEnabled=$videoEnabled, " +
                "videoColor=$videoColor, " +
                "closeOnTouch=$closeOnTouch, " +
                "clearCache=$clearCache, " +
                "hasAcceptedTerms=$hasAcceptedTerms, " +
                "hasEmail=$hasEmail, " +
                "mediationTopViewBackgroundColor=$mediationTopViewBackgroundColor, " +
                "mediationTopViewSeparatorBackgroundColor=$mediationTopViewSeparatorBackgroundColor, " +
                "mediationTopViewTextColor=$mediationTopViewTextColor, " +
                "mediationBottomViewBackgroundColor=$mediationBottomViewBackgroundColor, " +
                "mediationBottomViewSeparatorBackgroundColor=$mediationBottomViewSeparatorBackgroundColor, " +
                "mediationBottomViewTextColor=$mediationBottomViewTextColor, " +
                "mediationTopViewProgressBackgroundColor=$mediationTopViewProgressBackgroundColor, " +
                "surveyLengthOfInterview=$surveyLengthOfInterview, " +
                "surveyIncidenceRate=$surveyIncidenceRate, " +
                "surveyClass=$surveyClass, " +
                "rewardName=$rewardName, " +
                "rewardValue=$rewardValue, " +
                "errorHtmlContent=$errorHtmlContent, " +
                "remainingCompletes=$remainingCompletes, " +
                "mediationTopLogoAsset=$mediationTopLogoAsset, " +
                "assets=$assets)"
    }


}
