/*
 * Declares a class whose constructor takes start options and the device, screen, id, app-info and
 * tracking-id helpers, and keeps none of them.
 */
package com.fyber.fairbid.http.requests

import app.mediation.AppInfo
import app.mediation.DeviceStore
import app.mediation.FairBidStartOptions
import app.mediation.IdUtils
import app.mediation.ScreenUtils
import app.mediation.TrackingIdsUtils
import com.fyber.fairbid.internal.Utils

class UrlParametersProvider(
    startOptions: FairBidStartOptions,
    utils: Utils,
    deviceStore: DeviceStore,
    screenUtils: ScreenUtils,
    idUtils: IdUtils,
    appInfo: AppInfo,
    trackingIdsUtils: TrackingIdsUtils,
)
