/*
 * A display result marked as a banner result, wrapping the given error.
 */
package app.mediation

import com.fyber.fairbid.common.lifecycle.DisplayResult

class BannerDisplayResult(error: DisplayResult.Error) :
    DisplayResult(error) {

    override fun isBannerResult(): Boolean = true
}
