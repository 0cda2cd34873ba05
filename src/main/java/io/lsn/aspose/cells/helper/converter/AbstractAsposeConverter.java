package io.lsn.aspose.cells.helper.converter;

import java.lang.annotation.Annotation;

/**
 * <pre>
 * 功能说明：自定义转换器, 子类需提供public无参构造方法
 * </pre>
 */
public abstract class AbstractAsposeConverter<T> {

    /**
     * @param value     the cell's text
     * @param cellsData the field's CellsData or CellsDataHolder annotation
     */
    public abstract T valueOf(String value, Annotation cellsData);
}
