/*
 * Empty marker class with no fields, so its type alone is the message.
 */
package com.veltaren.phone.event;

public class LocationEvent {
}
