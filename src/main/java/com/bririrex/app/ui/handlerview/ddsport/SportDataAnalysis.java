/*
 * Declares a class that has no fields or methods.
 */
package com.bririrex.app.ui.handlerview.ddsport;

public class SportDataAnalysis {

}
