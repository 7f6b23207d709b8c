/*
 * Converts between keys and type codes as the identity, so either method returns its argument
 * unchanged, for example 5 gives 5.
 */
package com.bririrex.app.sdk.bz.report.model;

public class ReportTypeCode {
    public static int getTypeCodeByKey(int key){
        return key;
    }

    public static int getKeyByTypeCode(int typeCode){
        return typeCode;
    }

    public static int OTHER;
}
