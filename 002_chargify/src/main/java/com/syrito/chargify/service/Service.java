/*
 * Marker bound that limits which interfaces ChargifyRemoteFacade.createService accepts as proxy
 * types.
 */
package com.syrito.chargify.service;

public interface Service {

}
