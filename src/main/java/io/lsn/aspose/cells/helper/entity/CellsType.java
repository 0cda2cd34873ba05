/*
 * Lists the six value classes a CellsHolder can carry, each kept by its fully qualified type name,
 * and of() maps such a name back to its constant.
 */
package io.lsn.aspose.cells.helper.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * <pre>
 * 功能说明：CellsHolder支持的类型
 * </pre>
 */
public enum CellsType {
    TYPE_STRING(String.class),
    TYPE_LONG(Long.class),
    TYPE_BIG_DECIMAL(BigDecimal.class),
    TYPE_INTEGER(Integer.class),
    TYPE_LOCAL_DATE(LocalDate.class),
    TYPE_LOCAL_DATE_TIME(LocalDateTime.class);

    private final String typeName;

    CellsType(Class<?> type) {
        this.typeName = type.getTypeName();
    }

    /**
     * @return the type whose name is typeName, or null when none matches
     */
    public static CellsType of(String typeName) {
        // Linear scan over the constants: "java.lang.Long" gives TYPE_LONG, while "long" or any
        // unlisted name, such as java.lang.Boolean, gives null.
        for (CellsType type : values()) {
            if (type.typeName.equals(typeName)) {
                return type;
            }
        }
        return null;
    }
}
