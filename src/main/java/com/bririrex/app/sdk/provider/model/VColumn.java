/*
 * Describes a column added to an existing table, with its default already written as SQL literal
 * text.
 */
package com.bririrex.app.sdk.provider.model;

/**
 * 建表之后新增的列：列名、SQL 类型、默认值（dftValue 为 null 时无默认值）。
 * dftValue 原样拼进 "ALTER TABLE ... DEFAULT "，所以文本默认值在这里加上引号，数字不加。
 */
public class VColumn {
    public String name;
    public String dataType;
    public String dftValue;

    public VColumn(String name, String dataType, String dftValue) {
        this.name = name;
        this.dataType = dataType;
        // Quotes are doubled before wrapping, so it's becomes 'it''s' and cannot end the literal
        // early.
        this.dftValue = dftValue == null ? null : "'" + dftValue.replace("'", "''") + "'";
    }

    public VColumn(String name, String dataType, int dftValue) {
        this.name = name;
        this.dataType = dataType;
        this.dftValue = String.valueOf(dftValue);
    }
}
