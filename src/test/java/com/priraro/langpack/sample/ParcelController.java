/*
 * Declares a sample remote controller for the generators. One GET call takes a path parameter and
 * returns a Parcel as JSON, and the other takes the ParcelState enum as a query parameter and
 * returns an int.
 */
package com.priraro.langpack.sample;

import com.priraro.common.api.Description;
import com.priraro.common.api.RemoteAccessible;
import com.priraro.controller.spi.Controller;
import com.priraro.inject.Contract;

import javax.inject.Named;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Test controller; {@code @Contract} lists it in the service index.
 */
@Contract
@RemoteAccessible(namespace = "parcels")
public interface ParcelController extends Controller {
  @GET
  @Path("parcels/{code}")
  @Produces("application/json")
  Parcel getParcel(@PathParam("code") @Named("code") String code);

  /**
   * This description also contains the characters that end a block comment.
   */
  @GET
  @Path("count")
  @Description("Counts */ parcels")
  int countParcels(@QueryParam("state") @Named("state") ParcelState state);
}
