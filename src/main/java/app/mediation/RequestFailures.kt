package app.mediation

import java.util.concurrent.TimeoutException

/** An HTTP answer the SDK can't use, with its status code. */
open class FetchException(val statusCode: Int, message: String?) : Exception(message)

/** The server answered an error status. */
class HttpException(statusCode: Int, message: String?) : FetchException(statusCode, message)

/** The server's answer could not be read. */
class ParsingException(statusCode: Int, message: String?) : FetchException(statusCode, message)

/** Why an auction request gave no answer to load. */
sealed class AuctionFailures(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class InvalidResponse(message: String) : AuctionFailures(message)
    class ParseFailure : AuctionFailures("The programmatic answer could not be read")
    class ProgrammaticFailure(message: String) : AuctionFailures(message)
    class EmptyResponse(message: String) : AuctionFailures(message)
    /**
     * The message is the TimeoutException's own and may be null. The exception is kept as the
     * cause.
     */
    class Timeout(timeout: TimeoutException) : AuctionFailures(timeout.message, timeout)
    class Other(cause: Throwable) : AuctionFailures(cause.message, cause)

    companion object {
        @JvmStatic
        fun fromThrowable(throwable: Throwable): AuctionFailures = throwable as? AuctionFailures ?: Other(throwable)
    }
}

/** Why the auction's winner could not be loaded. */
sealed class AuctionFailure(message: String) : Exception(message) {
    class MarketplaceAdapterNotFound : AuctionFailure("The Marketplace adapter could not be found")
    class NetworkNotInWaterfall : AuctionFailure("The waterfall doesn't contain this network as a programmatic one")
    class ProgrammaticAdapterNotFound(pmnId: String) : AuctionFailure("The programmatic adapter $pmnId could not be found")
}

/** Why a placement request's auction gave no fill to take, with the reason its fallback is reported under. */
sealed class FetchErrors(val reason: FallbackReason, message: String?) : Exception(message) {
    class NoTmnFill : FetchErrors(FallbackReason.NO_TMN_FILL, "The auction chose the waterfall, which has no fill")
    class MarketplaceDisabled : FetchErrors(FallbackReason.MARKETPLACE_DISABLED, "The exchange is disabled for the ad type")
    class NoFill : FetchErrors(FallbackReason.NO_FILL, "The auction had no fill")
    /**
     * Only AuctionFailures.Timeout is reported as TIMEOUT. A bare TimeoutException, or any other
     * error, is reported as ERROR.
     */
    class GenericError(e: Throwable) :
        FetchErrors(if (e is AuctionFailures.Timeout) FallbackReason.TIMEOUT else FallbackReason.ERROR, e.message)
    class TmnFailure(message: String) : FetchErrors(FallbackReason.TMN_FAILURE, message)
    class ExchangeFailure(message: String) : FetchErrors(FallbackReason.EXCHANGE_FAILURE, message)

    companion object {
        @JvmStatic
        fun from(throwable: Throwable?): FetchErrors =
            throwable as? FetchErrors ?: GenericError(throwable ?: Exception("Unknown error"))
    }
}
