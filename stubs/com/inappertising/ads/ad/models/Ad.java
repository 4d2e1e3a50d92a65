/*
 * Stand-in for the ad SDK's ad model, an outside ad service not rebuilt here.
 */
package com.inappertising.ads.ad.models;

public class Ad {
}
