/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package com.veltaren.api.entity;

public class DeviceShareRecord {
}
