/*
 * Empty model used as the item type of the location result list adapter.
 */
package com.zenletia.fakegpslocation.models;

public class LocationResult {
}
