/*
 * Declares a remotely accessible controller contract for reading and placing a customer's orders.
 * Both methods share the path customers/{customerId}/orders and differ only by HTTP method.
 */
package com.example.controller;

import com.example.model.Order;
import com.priraro.common.api.Description;
import com.priraro.common.api.RemoteAccessible;
import com.priraro.controller.spi.Controller;
import com.priraro.inject.Contract;
import com.priraro.inject.Optional;

import java.util.List;

import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * Finds and places the orders of a customer. {@code @Contract} puts it in the service index, where
 * the controller schema factory finds it.
 */
@Contract
@RemoteAccessible(namespace = "shop")
@Description("Finds and places orders")
public interface OrderController extends Controller {

  /**
   * paid and limit are optional query parameters of boxed types, so under JAX-RS an absent one
   * arrives as null.
   */
  @GET
  @Path("customers/{customerId}/orders")
  @Produces("application/json")
  @Description("The orders of a customer, newest first")
  List<Order> getOrders(@PathParam("customerId") @Named("customerId") String customerId,
      @QueryParam("paid") @Named("paid") @Optional Boolean paid,
      @QueryParam("limit") @Named("limit") @Optional Integer limit);

  @POST
  @Path("customers/{customerId}/orders")
  @Consumes("application/json")
  @Produces("application/json")
  @Description("Places an order for a customer")
  Order placeOrder(@PathParam("customerId") @Named("customerId") String customerId,
      @Named("order") Order order);
}
