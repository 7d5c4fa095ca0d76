// Stand-in for the offer wall ad service's show error; only the type is used here.
package com.fyber.fairbid.ads.offerwall;

public class OfferWallError {
}
