/*
 * Constants class that declares no members.
 */
package com.bririrex.app.sdk.contast;

public class BrandConstant {
}
