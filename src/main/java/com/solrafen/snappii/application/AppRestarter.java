package com.solrafen.snappii.application;

public interface AppRestarter {
}
