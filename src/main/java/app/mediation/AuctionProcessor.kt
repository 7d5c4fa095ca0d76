/*
 * Runs the load of an auction winner and turns its outcome into one asynchronous NetworkResult.
 * The two entry points take a marketplace (exchange) response or a programmatic response. Each
 * looks up its adapter in the shared pool under the pool's lock, sends a response-success event,
 * builds FetchOptions and hands off to startNetworkRequest; a missing adapter or waterfall model
 * is reported and fails the future instead. startNetworkRequest posts a LOADING status, starts the
 * adapter fetch wrapped in a timeout and sends a load-request event, then maps the outcome on the
 * scheduled executor to analytics events and a result through setAuctionResult. A second listener
 * on the timed-out fetch watches the original fetch, so a load that finishes after the timeout is
 * still reported as late.
 */
package app.mediation

import com.fyber.fairbid.ads.RequestFailure
import com.fyber.fairbid.common.concurrency.SettableFuture
import com.fyber.fairbid.common.lifecycle.FetchOptions
import com.fyber.fairbid.common.lifecycle.FetchResult
import com.fyber.fairbid.internal.Utils
import com.fyber.fairbid.mediation.Network
import com.fyber.fairbid.mediation.NetworkResult
import com.fyber.fairbid.mediation.abstr.NetworkAdapter
import com.fyber.fairbid.mediation.adapter.AdapterPool
import com.fyber.fairbid.mediation.display.NetworkModel
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.placements.Placement
import com.fyber.fairbid.sdk.testsuite.bus.EventBus
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Holds the placement, ad unit and request of one auction plus its collaborators. Both process
 * methods return and settle the single auctionResultFuture of the instance. The fallback flag is
 * written as an attribute on the marketplace response and load-request events.
 */
internal class AuctionProcessor(
  val placement: Placement,
  val adUnit: AdUnit,
  val mediationRequest: MediationRequest,
  private val adapterPool: AdapterPool,
  private val screenUtils: ScreenUtils,
  val fetchResultFactory: FetchResult.Factory,
  val analyticsReporter: AnalyticsReporter,
  private val clockHelper: Utils.ClockHelper,
  private val scheduledExecutor: ScheduledExecutorService,
  val fallback: Boolean,
  val logger: DescriptorLogger,
) {
  /**
   * Provides an asynchronous result of the mediation process
   */
  private val auctionResultFuture = SettableFuture.create<NetworkResult?>()

  /**
   * The returned future completes with the loaded result, or it is already failed with
   * MarketplaceAdapterNotFound when the pool has no marketplace adapter.
   */
  fun processExchangeResponse(auctionResponse: MarketplaceAuctionResult): SettableFuture<NetworkResult?> {
    val auctionData = auctionResponse.auctionData
    val marketplaceResponse = auctionResponse.marketplaceAuctionResponse

    val price = marketplaceResponse.price
    // The marketplace response has no waterfall entry, so a model is built from the placement. Its
    // bid is the returned price and its network id is -1.
    val networkModel = NetworkModel(
      name = Network.FYBERMARKETPLACE.canonicalName,
      networkId = -1,
      adType = placement.adType,
      type = NetworkModel.EXCHANGE,
      adUnitId = adUnit.number,
      instanceId = placement.name,
      cappingRules = listOf(),
      instanceData = mapOf(),
      rate = 0.0,
      pricingValue = price,
      budget = 0.0,
      maxCpm = 0.0,
      metadata = JsonConfigMap.DEFAULT,
      fetchTimeout = 0
    )
    // The pool is looked up by the canonical marketplace name set on the model just above.
    val adapterCanonicalName = networkModel.name

    // The lookup holds the pool object's monitor, so it is serialized with any other code that
    // locks the same pool.
    val adapter = synchronized(adapterPool) {
      adapterPool.getAdapter(adapterCanonicalName, true)
    }

    if (adapter != null) {
      val eventData = AnalyticsEvent.AUCTION_FMP_RESPONSE_SUCCESS
      // The network argument is null because the marketplace bid has no waterfall network model;
      // the event still carries ad unit, request and bid data.
      val event = AnalyticsReporter.createEventWithNetwork(
        analyticsReporter.withAutoRequestingState(
          analyticsReporter.eventFactory.create(eventData),
          placement.adType,
          placement.id
        ),
        null,
        adUnit,
        mediationRequest,
        auctionData
      )
      event.privacyParams = analyticsReporter.privacyParamsFactory.create()
      event.attributes["fallback"] = fallback
      // This response event is sent before startNetworkRequest runs, so it always precedes the FMP
      // load-request event for the same auction.
      analyticsReporter.eventSender.sendEventBlocking(event)

      // Only marketplaceResponse is set here and pmnAd stays unset, so startNetworkRequest derives
      // isPmn as false and takes the marketplace (FMP) reporting path.
      val fetchOptions = FetchOptions.Builder(
        networkModel.name,
        placement.adType,
        screenUtils
      ).apply {
        instanceId = networkModel.instanceId
        isAuction = true
        this.marketplaceResponse = marketplaceResponse
        this.placement = this@AuctionProcessor.placement
        bannerOptions = mediationRequest.getInternalBannerOptions()
      }
        .build()

      logger.log("processExchangeResponse [" + placement.adType + "]")
      // The demand source is the bid's request id. The timeout comes from the ad unit setting
      // exchange_load_timeout and falls back to 10 seconds.
      startNetworkRequest(
        adapter,
        networkModel,
        fetchOptions,
        auctionData,
        auctionData.requestId(),
        adUnit.settings.get("exchange_load_timeout", 10)
      )
    } else {
      analyticsReporter.reportAuctionFmpResponseFailure(
        placement,
        adUnit,
        mediationRequest,
        auctionData,
        "The Marketplace adapter could not be found",
        fallback
      )

      // No fetch was started, so no load status is posted and only the failure report and this
      // exception record the outcome.
      auctionResultFuture.setException(AuctionFailure.MarketplaceAdapterNotFound())
    }
    return auctionResultFuture
  }

  /**
   * The adapter is found by the bid's pmnId and must be a ProgrammaticNetworkAdapter; a null
   * adapter or one of another type both end in ProgrammaticAdapterNotFound.
   */
  fun processProgrammaticResponse(auctionResponse: ProgrammaticAuctionResult): SettableFuture<NetworkResult?> {
    val pmnAd = auctionResponse.pmnAd
    val auctionData = auctionResponse.bidInfo

    logger.log("processProgrammaticResponse called for : [$pmnAd]")
    val pmnId = pmnAd.pmnId

    val adapter = synchronized(adapterPool) {
      adapterPool.getAdapter(pmnId, true)
    }

    if (adapter is ProgrammaticNetworkAdapter) {
      val networks = auctionResponse.networkModels
      // find takes the first model whose name equals the adapter's canonical name; later
      // duplicates are ignored, and no match leads to NetworkNotInWaterfall.
      val networkModel = networks.find { it.name == adapter.canonicalName }

      if (networkModel != null) {
        val eventData = AnalyticsEvent.AUCTION_PMN_RESPONSE_SUCCESS
        val event = AnalyticsReporter.createEventWithNetwork(
          analyticsReporter.withAutoRequestingState(
            analyticsReporter.eventFactory.create(eventData),
            placement.adType,
            placement.id
          ),
          networkModel,
          adUnit,
          mediationRequest,
          auctionData
        )

        event.privacyParams = analyticsReporter.privacyParamsFactory.create()
        analyticsReporter.eventSender.sendEventBlocking(event)

        // Setting pmnAd below is what makes startNetworkRequest treat this load as programmatic.
        val fetchOptions = FetchOptions.Builder(
          networkModel.name,
          placement.adType,
          screenUtils,
        ).apply {
          instanceId = networkModel.instanceId
          isAuction = true
          this.pmnAd = pmnAd
          this.placement = this@AuctionProcessor.placement
          bannerOptions = mediationRequest.getInternalBannerOptions()
        }.build()

        logger.log(
          ("processExchangeAdResponseProgrammatic success for network: "
            + pmnId + " [" + placement.adType + "]")
        )

        // The source is the marketing name followed by " bidder". The timeout is fetchTimeout in
        // milliseconds cut down by integer division: 2500 gives 2 seconds and 800 gives 0.
        startNetworkRequest(
          adapter, networkModel, fetchOptions,
          auctionData, adapter.marketingName.toString() + " bidder",
          networkModel.fetchTimeout / 1000
        )
      } else {
        analyticsReporter.reportAuctionPmnResponseFailure(
          placement,
          adUnit,
          mediationRequest,
          auctionData,
          "The waterfall doesn't contain this network as a programmatic one"
        )

        logger.log("There was an issue retrieving the proper network configuration from the waterfall")
        // The waterfall model is missing, so nothing is fetched and the future fails with this
        // error.
        auctionResultFuture.setException(AuctionFailure.NetworkNotInWaterfall())
      }
    } else {
      analyticsReporter.reportAuctionPmnResponseFailure(
        placement,
        adUnit,
        mediationRequest,
        auctionData,
        "The programmatic adapter could not be found"
      )

      logger.log("processExchangeAdResponseProgrammatic cannot find PMN adapter for $pmnId")
      auctionResultFuture.setException(AuctionFailure.ProgrammaticAdapterNotFound(pmnId))
    }
    return auctionResultFuture
  }

  private fun addFetchTimeout(
    instanceFetch: InstanceFetch,
    fetchCompletionTimeoutInSeconds: Int,
    isPmn: Boolean,
    networkModel: NetworkModel,
    auctionData: BidInfo,
    beforeFetch: Long
  ): SettableFuture<FetchResult> {
    // Wraps the fetch in a timeout; when the timeout fires, the late outcome of the fetch is still reported
    return FutureUtils
      .withTimeout(
        instanceFetch.future,
        scheduledExecutor,
        fetchCompletionTimeoutInSeconds.toLong(),
        TimeUnit.SECONDS
      )
      .apply {
        // Runs on scheduledExecutor whenever the timed future completes. The processor is passed
        // explicitly because the companion helpers are static and need its reporter, clock and
        // executor.
        addListener(
          { result: FetchResult?, error: Throwable? ->
            handleFetchError(
              instanceFetch,
              this@AuctionProcessor,
              beforeFetch,
              isPmn,
              networkModel,
              auctionData,
              result,
              error
            )
          },
          scheduledExecutor
        )
      }
  }

  /**
   * Posts LOADING, then starts the fetch with its timeout wrapper, then sends the load-request
   * event. The listener added last settles the auction from the timed future on scheduledExecutor.
   */
  private fun startNetworkRequest(
    adapter: NetworkAdapter,
    networkModel: NetworkModel,
    fetchOptions: FetchOptions,
    auctionData: BidInfo,
    source: String?,
    fetchCompletionTimeoutInSeconds: Int
  ) {
    logger.log("startNetworkRequest calling adapter start: " + adapter.canonicalName + "["
      + fetchOptions.adType + "] fo = " + fetchOptions)

    val loadStatus = PmnLoadStatus(
      PmnLoadStatus.LoadState.LOADING,
      networkModel.name,
      fetchOptions.networkInstanceId
    )

    postLoadStatus(loadStatus)
    // Read before adapter.fetch, so both the on-time latency and the late-load latency measure
    // from the same start, including the fetch call itself.
    val beforeFetch = clockHelper.currentTimeMillis
    // Only processProgrammaticResponse sets pmnAd, so this flag tells the programmatic path from
    // the marketplace path.
    val isPmn = fetchOptions.pmnAd != null
    val instanceFetch = adapter.fetch(fetchOptions)
    val loadFuture = addFetchTimeout(
      instanceFetch,
      fetchCompletionTimeoutInSeconds,
      isPmn, networkModel, auctionData,
      beforeFetch
    )

    // The programmatic request event carries the network model. The marketplace one passes null
    // and adds the fallback attribute.
    var event: EventRecord
    if (isPmn) {
      val eventData = AnalyticsEvent.PMN_LOAD_REQUEST

      event = AnalyticsReporter.createEventWithNetwork(
        analyticsReporter.withAutoRequestingState(
          analyticsReporter.eventFactory.create(eventData),
          placement.adType,
          placement.id
        ),
        networkModel,
        adUnit,
        mediationRequest,
        auctionData
      )
      event.privacyParams = analyticsReporter.privacyParamsFactory.create()
    } else {
      val eventData = AnalyticsEvent.FMP_LOAD_REQUEST

      event = AnalyticsReporter.createEventWithNetwork(
        analyticsReporter.withAutoRequestingState(
          analyticsReporter.eventFactory.create(eventData),
          placement.adType,
          placement.id
        ),
        null,
        adUnit,
        mediationRequest,
        auctionData
      )
      event.privacyParams = analyticsReporter.privacyParamsFactory.create()
      event.attributes["fallback"] = fallback
    }
    analyticsReporter.eventSender.sendEventBlocking(event)

    // Network has finished loading for this auction
    loadFuture.addListener(
      { fetchResult, error ->
        if (fetchResult == null && error != null) {
          // Reached only when there is no result and an error, which covers a timeout raised by
          // the wrapper; the bid fetch error is reported on the matching path.
          if (isPmn) {
            analyticsReporter
              .reportPmnBidFetchError(
                placement,
                networkModel,
                adUnit,
                mediationRequest,
                auctionData,
                "The following error arose when fetching the network: ${error.message}"
              )
          } else {
            analyticsReporter.reportFmpBidFetchError(
              placement,
              adUnit,
              mediationRequest,
              auctionData,
              "The following error arose when fetching the network: ${error.message}"
            )
          }
          // The winner's load ended with an error (a timeout among them): the auction gets its failure.
          setAuctionResult(fetchOptions, networkModel, if (FutureUtils.isTimeout(error)) fetchResultFactory.timeout
            else fetchResultFactory.unknown, adapter, auctionData, source, mediationRequest.requestId)
          // The failure result has already been settled, so the success reporting below must not
          // run for this outcome.
          return@addListener
        }

        // Past the error branch, a fetch with a result counts as a bid-fetch success even if the
        // result itself carries a failure. Whether the ad actually loaded is recorded by the load
        // event further down.
        if (isPmn && fetchResult != null) {
          analyticsReporter.reportPmnBidFetchSuccess(
            auctionData,
            placement,
            networkModel,
            adUnit,
            mediationRequest
          )
        } else {
          analyticsReporter.reportFmpBidFetchSuccess(
            auctionData,
            placement,
            adUnit,
            mediationRequest
          )
        }

        // Measured when the listener runs. For example, a fetch started at 1000 ms with the
        // listener running at 1350 ms gives 350.
        val requestLatency = clockHelper.currentTimeMillis - beforeFetch

        val networkFetchResult: NetworkResult
        if (isPmn) {
          // A successful result maps to PMN_LOAD_SUCCESS. A failed result with a fetchFailure is
          // mapped by PmnFailureHandler. A failure without fetchFailure, or a missing result,
          // yields null.
          val pmnEventData = if (fetchResult != null) {
            if (fetchResult.isSuccess) {
              AnalyticsEvent.PMN_LOAD_SUCCESS
            } else {
              fetchResult.fetchFailure?.let {
                PmnFailureHandler.getPmnEventBasedOnFailure(
                  it
                )
              }
            }
          } else {
            null
          }

          // A missing result gives LOAD_FAILURE and success gives LOAD_SUCCESS. Any other failure
          // is left to PmnFailureHandler, which also gets the earlier LOADING status.
          val loadState = when {
            fetchResult == null -> PmnLoadStatus.LoadState.LOAD_FAILURE
            fetchResult.isSuccess -> PmnLoadStatus.LoadState.LOAD_SUCCESS
            else -> PmnFailureHandler.getPmnLoadStateWhenNoFill(fetchResult.fetchFailure, loadStatus.status)
          }

          // Reuses the network name and instance id of the LOADING status, so bus receivers can
          // pair the final state with the start.
          postLoadStatus(PmnLoadStatus(loadState, loadStatus.networkName, loadStatus.networkInstanceId))

          val pmnEvent = AnalyticsReporter.createEventWithNetwork(
            analyticsReporter.withAutoRequestingState(
              analyticsReporter.eventFactory.create(pmnEventData!!),
              placement.adType,
              placement.id
            ),
            networkModel,
            adUnit,
            mediationRequest,
            auctionData
          )
          pmnEvent.privacyParams = analyticsReporter.privacyParamsFactory.create()
          pmnEvent.attributes["latency"] = requestLatency

          analyticsReporter.eventSender.sendEventBlocking(pmnEvent)

          // A missing result is replaced by the factory's unknown result, so the NetworkResult
          // always wraps some FetchResult.
          networkFetchResult = setAuctionResult(fetchOptions, networkModel, fetchResult ?: fetchResultFactory.unknown,
            adapter, auctionData, source, mediationRequest.requestId)

          // The Bid is built here only for the log line that follows.
          val winningBid = Bid(
            networkFetchResult,
            clockHelper.currentTimeMillis,
            source!!
          )
          logger.log("startNetworkRequest won programmatic [" + placement.adType + "] bid=" + winningBid)

          auctionResultFuture.set(networkFetchResult)
        } else {
          // Success maps to FMP_LOAD_SUCCESS and a failure maps through its error type. A missing
          // result is mapped as INTERNAL_ERROR.
          val eventData = if (fetchResult != null) {
            if (fetchResult.isSuccess) {
              AnalyticsEvent.FMP_LOAD_SUCCESS
            } else {
              PmnFailureHandler.getEventBasedOnFailure(
                fetchResult.fetchFailure!!.errorType, true
              )
            }
          } else {
            PmnFailureHandler.getEventBasedOnFailure(RequestFailure.INTERNAL_ERROR, true)
          }

          // As with the other marketplace events, no network model is attached.
          val networkEvent = AnalyticsReporter.createEventWithNetwork(
            analyticsReporter.withAutoRequestingState(
              analyticsReporter.eventFactory.create(eventData),
              placement.adType,
              placement.id
            ),
            null,
            adUnit,
            mediationRequest,
            auctionData
          )
          networkEvent.privacyParams = analyticsReporter.privacyParamsFactory.create()
          networkEvent.attributes["latency"] = requestLatency
          analyticsReporter.eventSender.sendEventBlocking(networkEvent)

          // Same substitution as the programmatic path: a missing result becomes the factory's
          // unknown result.
          networkFetchResult = setAuctionResult(fetchOptions, networkModel, fetchResult ?: fetchResultFactory.unknown,
            adapter, auctionData, source, mediationRequest.requestId)

          val winningBid = Bid(
            networkFetchResult,
            clockHelper.currentTimeMillis,
            source
          )
          logger.log("startNetworkRequest won [" + placement.adType + "] bid=" + winningBid)

          auctionResultFuture.set(networkFetchResult)
        }
      },
      scheduledExecutor
    )
  }

  /**
   * Settles the auction's result with the winner's load: the adapter's own fetch result, the bid's price and the
   * demand source.
   */
  fun setAuctionResult(
    fetchOptions: FetchOptions,
    networkModel: NetworkModel,
    fetchResult: FetchResult,
    networkAdapter: NetworkAdapter,
    auctionData: BidInfo,
    demandSource: String?,
    requestId: Int
  ): NetworkResult {
    logger.log("setAuctionResult for ${fetchOptions.networkName}: $fetchResult")
    // The pricing value comes from the bid data's price, not from the model. The demand source is
    // whatever the caller passed: the request id for marketplace loads, "<marketing name> bidder"
    // for programmatic ones.
    val networkResult = NetworkResult.Builder(fetchResult, networkModel, networkAdapter, requestId)
      .setPricingValue(auctionData.getPrice())
      .setDemandSource(demandSource)
      .build()
    // Every listener branch calls this method, so the future is already settled here before the
    // branch continues.
    auctionResultFuture.set(networkResult)
    return networkResult
  }

  /**
   * Static helpers shared by the listeners; they get the processor as an argument instead of
   * capturing it.
   */
  companion object {
    /**
     * Publishes a load status only when something is registered for that bus id; the status object
     * travels as the message's obj.
     */
    internal fun postLoadStatus(loadStatus: PmnLoadStatus) {
      // 19 is the event bus id of the PMN load status
      if (EventBus.hasReceivers(19)) {
        val messageBus = EventBus.eventBusMainThread
        val message = messageBus.obtainMessage(19)
        message.obj = loadStatus
        messageBus.sendMessage(message)
      }
    }

    /**
     * Called for every completion of the timed future, so it must ignore anything that is not a
     * timeout.
     */
    private fun handleFetchError(
      instanceFetch: InstanceFetch,
      processor: AuctionProcessor,
      beforeFetchTime: Long,
      isPmn: Boolean,
      network: NetworkModel,
      auctionData: BidInfo,
      result: FetchResult?,
      error: Throwable?
    ) {
      /* Only timeouts are handled here, i.e. the timed-out future reports a TimeoutException.
         Other errors are handled by the load listener. */
      if (!FutureUtils.isTimeout(error)) {
        return
      }

      // Report the outcome of the original fetch once it completes after the timeout
      instanceFetch.future.addListener(
        { fetchResult, lateError ->
          reportLateFetch(
            processor,
            beforeFetchTime,
            isPmn,
            network,
            auctionData,
            fetchResult,
            lateError
          )
        },
        processor.scheduledExecutor
      )
    }

    /**
     * Reports the late outcome of a fetch that outlived its timeout. A missing result with an
     * error gives a late-load error with the error's message. A missing result without an error
     * reports nothing. A failed result gives "The fetch was unsuccessful", and success gives a
     * late-load success event with latency.
     */
    private fun reportLateFetch(
      processor: AuctionProcessor,
      beforeFetch: Long,
      isPmn: Boolean,
      networkModel: NetworkModel,
      auctionData: BidInfo,
      fetchResult: FetchResult?,
      error: Throwable?
    ) {
      // A canceled fetch is not reported as a late load
      if (fetchResult != null && fetchResult.fetchFailure != null && fetchResult.fetchFailure!!.errorType == RequestFailure.CANCELED) {
        return
      }

      // Counts from the original fetch start. For example, a start at 1000 ms and a late
      // completion at 13000 ms give 12000, beyond the 10-second default exchange timeout.
      val latency = processor.clockHelper.currentTimeMillis - beforeFetch

      // Brings the processor's reporter, placement, adUnit and mediationRequest into scope for the
      // reports below.
      with(processor) {
        if (isPmn) {
          if (fetchResult == null) {
            if (error != null) {
              analyticsReporter.reportPmnLateLoadError(
                networkModel,
                placement,
                adUnit,
                mediationRequest,
                auctionData,
                errorMessage = "The following error arose when fetching the" +
                  " network: ${error.message}",
                latency = latency
              )
            }
          } else if (!fetchResult.isSuccess) {
            analyticsReporter.reportPmnLateLoadError(
              networkModel,
              placement,
              adUnit,
              mediationRequest,
              auctionData,
              errorMessage = "The fetch was unsuccessful",
              latency = latency
            )
          } else {
            // Programmatic late events carry the network model; the marketplace events further
            // down pass null instead.
            val eventData = AnalyticsEvent.PMN_LATE_LOAD_SUCCESS

            val event = AnalyticsReporter.createEventWithNetwork(
              analyticsReporter.withAutoRequestingState(
                analyticsReporter.eventFactory.create(eventData),
                placement.adType,
                placement.id
              ),
              networkModel,
              adUnit,
              mediationRequest,
              auctionData
            )
            event.privacyParams = analyticsReporter.privacyParamsFactory.create()
            event.attributes["latency"] = latency
            analyticsReporter.eventSender.sendEventBlocking(event)
          }
        } else {
          if (fetchResult == null) {
            if (error != null) {
              analyticsReporter.reportFmpLateLoadError(
                placement,
                adUnit,
                mediationRequest,
                auctionData,
                errorMessage = "The following error arose when fetching the" +
                  " network: ${error.message}",
                latency = latency
              )
            }
          } else if (!fetchResult.isSuccess) {
            analyticsReporter.reportFmpLateLoadError(
              placement,
              adUnit,
              mediationRequest,
              auctionData,
              errorMessage = "The fetch was unsuccessful",
              latency = latency
            )
          } else {
            // The late-success event gets the same privacy params and latency attribute as the
            // programmatic one, but no network model.
            val eventData = AnalyticsEvent.FMP_LATE_LOAD_SUCCESS
            val event = AnalyticsReporter.createEventWithNetwork(
              analyticsReporter.withAutoRequestingState(
                analyticsReporter.eventFactory.create(eventData),
                placement.adType,
                placement.id
              ),
              null,
              adUnit,
              mediationRequest,
              auctionData
            )

            event.privacyParams = analyticsReporter.privacyParamsFactory.create()
            event.attributes["latency"] = latency
            analyticsReporter.eventSender.sendEventBlocking(event)
          }
        }
      }
    }
  }

  /**
   * A snapshot of one network's load state, sent through postLoadStatus. The LOADING status and
   * the final status of a load share name and instance id.
   */
  class PmnLoadStatus(
    val status: LoadState,
    val networkName: String,
    val networkInstanceId: String
  ) {
    override fun toString(): String {
      return ("PmnLoadStatus{"
          + "status=" + status
          + ", networkName='" + networkName + '\''
          + ", networkInstanceId='" + networkInstanceId + '\''
          + '}')
    }

    /**
     * This class sets LOADING, LOAD_SUCCESS and LOAD_FAILURE directly. The other states can only
     * arrive through PmnFailureHandler.getPmnLoadStateWhenNoFill.
     */
    enum class LoadState {
      LOADING,
      LOAD_SUCCESS,
      LOAD_FAILURE,
      LOAD_TIMEOUT,
      UNKNOWN_ERROR
    }
  }
}
