/*
 * Declares an empty class that has no fields, methods or behaviour.
 */
package com.solrafen.snappii.application.configloader;

public class AppVariant {

}
