/*
 * Declares no fields; an instance of it holds no answer data.
 */
package com.solrafen.snappii.network.responses;

public class UserRemoveResponse {
}
