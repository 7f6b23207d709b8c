/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.bririrex.app.sdk.bz.devmgr.service;

public class SingleDevMgr {
}
